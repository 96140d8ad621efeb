/*
 * Builds one radio button per entry of MINUTES inside the rg_rest_mind group, checks the one whose
 * seconds match the stored "alarm_time", and on a tap stores that choice in seconds through
 * PreferenceKit and closes. When nothing is stored yet, the default of -1 matches no entry, so no
 * button starts checked.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

/**
 * The rest reminder's setting: after how many minutes of use the rest screen opens next; the
 * choice is stored as "alarm_time" (seconds), which AppWork's alarm reads.
 */
public class RestMindDialog extends DialogFragment {

    /**
     * The offered intervals in minutes; each is stored multiplied by 60, so 15 becomes 900
     * seconds.
     */
    private static final int[] MINUTES = {15, 30, 45, 60};

    public static RestMindDialog newInstance() {
        return new RestMindDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rest_mind, container, false);
        RadioGroup group = (RadioGroup) view.findViewById(R.id.rg_rest_mind);
        int seconds = PreferenceKit.getInt(getContext(), "alarm_time", -1);
        for (final int minutes : MINUTES) {
            RadioButton button = new RadioButton(getContext());
            button.setText(getString(R.string.rest_mind_minutes, minutes));
            group.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The comparison is in seconds: a stored 1800 checks only the 30-minute button, and a
            // stored value outside the list leaves every button unchecked.
            button.setChecked(minutes * 60 == seconds);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceKit.putInt(getContext(), "alarm_time", minutes * 60);
                    dismiss();
                }
            });
        }
        return view;
    }
}
