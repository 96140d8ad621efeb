package com.syviria.oldapp.dreambook.fragment;

/**
 * The AR mode of a colour egg: the normal book's AR screen (needNextShow tells that more eggs
 * follow this one).
 */
public class ColorEggBookOnLineReadFragment extends NormalBookOnLineReadFragment {
}
