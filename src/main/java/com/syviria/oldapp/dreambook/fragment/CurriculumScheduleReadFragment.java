/*
 * Extends the parent AR screen by adding two text labels to its root after the parent has built
 * it. A lock notice sits in the top-left corner, shown or hidden from the activity's lock state.
 * An answer button sits in the bottom-right and stays hidden until setAnswerViewVisible is called.
 * Tapping the answer button hides it again and sends ShowAnswer to Unity, so each call to
 * setAnswerViewVisible allows one tap.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.unity3d.player.UnityPlayer;

/**
 * The AR mode of a course book: the normal book's AR screen, with a mark over it while the book
 * is locked, and the answer button once the engine asks for answers.
 */
public class CurriculumScheduleReadFragment extends NormalBookOnLineReadFragment {

    private TextView mMarkBackgroundView;
    private TextView mAnswerView;

    public static CurriculumScheduleReadFragment newInstance(String guid, int pageCount) {
        CurriculumScheduleReadFragment fragment = new CurriculumScheduleReadFragment();
        Bundle args = new Bundle();
        args.putString("guid", guid);
        args.putInt("pageCount", pageCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A null view from the parent means no labels are added and both fields stay null, which
        // is why the public setters check for null.
        if (view == null) {
            return null;
        }
        // Must run after super.onCreateView, because addLabel adds to mRootView, which the parent
        // fills in there.
        mMarkBackgroundView = addLabel(getString(R.string.reader_ui_course_locked), Gravity.TOP | Gravity.START);
        mMarkBackgroundView.setVisibility(mContext.getIsLocked() ? View.VISIBLE : View.GONE);
        mAnswerView = addLabel(getString(R.string.reader_ui_answer), Gravity.BOTTOM | Gravity.END);
        mAnswerView.setVisibility(View.GONE);
        mAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnswerView.setVisibility(View.GONE);
                UnityPlayer.UnitySendMessage("Game", "ShowAnswer", "");
            }
        });
        return view;
    }

    /**
     * Each label goes straight into the parent's root FrameLayout with the given gravity, above
     * the Unity view; the padding is in pixels.
     */
    private TextView addLabel(String text, int gravity) {
        TextView label = new TextView(mContext);
        label.setText(text);
        label.setTextColor(0xFFFFFFFF);
        label.setBackgroundResource(R.color.reader_ui_popup);
        label.setPadding(24, 12, 24, 12);
        mRootView.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return label;
    }

    /** all the course's pages are open now */
    public void setMarkBackgroundGone(int pageCount) {
        if (mMarkBackgroundView != null) {
            mMarkBackgroundView.setVisibility(View.GONE);
        }
    }

    public void setAnswerViewVisible() {
        if (mAnswerView != null) {
            mAnswerView.setVisibility(View.VISIBLE);
        }
    }
}
