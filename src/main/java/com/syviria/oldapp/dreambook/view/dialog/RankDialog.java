/*
 * newInstance stores the title and grade as arguments, and onCreateView copies them into two text
 * views; the close text dismisses.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * The user's rank title (the grade the reading coins give), under a heading.
 */
public class RankDialog extends DialogFragment {

    /**
     * These argument keys are shared by newInstance and onCreateView. The dialog must be built
     * through newInstance, or getArguments is null when the view is made.
     */
    private static final String TITLE = "title";
    private static final String GRADE = "grade";

    public static RankDialog newInstance(Context context, String title, int userId, String grade) {
        RankDialog dialog = new RankDialog();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(GRADE, grade);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the view exists so that the no-title style and its theme apply.
        setStyle(STYLE_NO_TITLE, R.style.vipCustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rank, container, false);
        ((TextView) view.findViewById(R.id.tv_rank_title)).setText(getArguments().getString(TITLE));
        ((TextView) view.findViewById(R.id.tv_rank_grade)).setText(getArguments().getString(GRADE));
        // Only dismisses; nothing is sent back to the caller.
        view.findViewById(R.id.tv_rank_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
