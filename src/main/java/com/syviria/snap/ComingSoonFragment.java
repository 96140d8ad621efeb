/*
 * Builds the page of a tab that is not available yet: one centred line of text saying it comes
 * soon, made in code with no layout file.
 */
package com.syviria.snap;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * A tab whose page is not there yet: says that it comes soon.
 */
public class ComingSoonFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The returned TextView is the fragment's whole view, created in code instead of inflated,
        // so the inflater and container go unused.
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.coming_soon);
        return text;
    }
}
