package com.syviria.oldapp.dreambook.view.dialog;

import android.support.v4.app.DialogFragment;

/**
 * The reader's unlock offer for the book being read, shown under the tag "BookUnlockDialog"; the
 * reader asks only whether it is on screen.
 */
public class BookUnlockDialog extends DialogFragment {
}
