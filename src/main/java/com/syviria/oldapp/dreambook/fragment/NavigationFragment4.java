/*
 * Inflates the guide's enter page and wires its single button to leave the guide for the main
 * screen.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;

/**
 * The guide's last page, after the age page: its button opens the main screen and ends the guide.
 */
public class NavigationFragment4 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_enter, container, false);
        view.findViewById(R.id.btn_enter_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main activity is started before the guide's activity finishes, so Back from
                // the main screen does not return to the guide.
                startActivity(new Intent(getActivity(), MainManageActivity.class));
                getActivity().finish();
            }
        });
        return view;
    }
}
