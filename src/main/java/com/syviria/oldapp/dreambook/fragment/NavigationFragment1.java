/*
 * Shows the first guide picture. The shared fragment_navigation_page layout is inflated, and its
 * root, which must be an ImageView for the cast to hold, gets the navigation_page1 drawable.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syviria.oldapp.dreambook.R;

/**
 * Guide page 1 of NavigationActivity: its picture.
 */
public class NavigationFragment1 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        ImageView view = (ImageView) inflater.inflate(R.layout.fragment_navigation_page, container, false);
        view.setImageResource(R.drawable.navigation_page1);
        return view;
    }
}
