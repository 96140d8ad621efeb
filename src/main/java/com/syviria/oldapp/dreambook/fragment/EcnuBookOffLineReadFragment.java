package com.syviria.oldapp.dreambook.fragment;

/**
 * The offline reader of an ECNU (East China Normal University press) book: the normal book's
 * reader, which takes the ECNU layout and stops at the book's offline length.
 */
public class EcnuBookOffLineReadFragment extends NormalBookOffLineReadFragment {
}
