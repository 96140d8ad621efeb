/*
 * Clears cached images and the app cache folder on request and reports the space freed.
 * newInstance stores the "auto" flag as an argument, and onCreateView shows the no-remind box only
 * when that flag is set. onClick saves that choice, clears the cache when the clear button was
 * pressed, then closes.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

import java.io.File;

/**
 * Offers to clear the cached images when the storage runs low. Opened by the app itself
 * (auto), it also offers not to ask again ("is_clear_cache").
 */
public class ClearCacheDialog extends DialogFragment implements View.OnClickListener {

    private CheckBox mNoRemind;

    public static ClearCacheDialog newInstance(boolean auto) {
        ClearCacheDialog dialog = new ClearCacheDialog();
        Bundle args = new Bundle();
        args.putBoolean("auto", auto);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_clear_cache, container, false);
        mNoRemind = (CheckBox) view.findViewById(R.id.cb_clear_no_remind);
        // Missing arguments count as not auto, so the box stays hidden.
        boolean auto = getArguments() != null && getArguments().getBoolean("auto");
        mNoRemind.setVisibility(auto ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_clear_cache).setOnClickListener(this);
        view.findViewById(R.id.btn_clear_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        // This is read for either button, so a checked box turns the prompt off even when the user
        // cancels.
        if (mNoRemind.isChecked()) {
            PreferenceKit.putBoolean(context, "is_clear_cache", false);
        }
        if (v.getId() == R.id.btn_clear_cache) {
            // Each root folder is emptied but kept (self is false), and the two byte counts are
            // added. Dividing by 1024×1024 turns them into megabytes: 5,242,880 bytes gives 5.
            long freed = delete(new File(MXRConstant.IMAGE_ROOT_PATH), false) + delete(context.getCacheDir(), false);
            Toast.makeText(context, context.getString(R.string.clear_cache_done, freed / (1024f * 1024f)),
                    Toast.LENGTH_SHORT).show();
        }
        // Allowing state loss lets the dialog close even if the screen has already saved its
        // state.
        dismissAllowingStateLoss();
    }

    /** deletes what the folder holds (and the folder when asked); @return the bytes freed */
    private static long delete(File file, boolean self) {
        long freed = 0;
        // listFiles gives null for a plain file or an unreadable folder, so the recursion stops
        // there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                freed += delete(child, true);
            }
        }
        if (self) {
            // A folder counts as zero bytes. A file's length is taken before deletion and added
            // only if the delete succeeds.
            long length = file.isFile() ? file.length() : 0;
            if (file.delete()) {
                freed += length;
            }
        }
        return freed;
    }
}
