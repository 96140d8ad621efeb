package com.syviria.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's ViewAnimator (the reader's page switcher) runs the platform's own code: Robolectric's
 * ShadowViewAnimator counts the child shown apart from the view, so ViewSwitcher.getNextView, which
 * reads the view's own count, always answered the same child and every second page stayed blank.
 */
@Implements(ViewAnimator.class)
public class ShadowPageSwitcher extends ShadowViewGroup {
}
