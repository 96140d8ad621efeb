/*
 * Changes only the reading screen's window brightness. The bar starts at the window's current
 * override, or at the system value when there is none, and each move of the bar writes a new
 * override into the window's attributes. The confirm button just closes the dialog; the chosen
 * value stays on the window.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.syviria.oldapp.dreambook.R;

/**
 * The reader's brightness: a bar from dim to bright that sets the brightness of the reading
 * screen's window (the system's setting stays as it is).
 */
public class LightControlDialog extends ReaderMessageDialog implements SeekBar.OnSeekBarChangeListener {

    /**
     * The bar's range of 0..255 matches the system brightness scale. 10 is the floor, so the
     * window is never set fully dark.
     */
    private static final int MAX = 255;
    private static final int MIN = 10;

    private final Activity mActivity;

    public LightControlDialog(Context context) {
        super(context, context.getString(R.string.reader_ui_brightness));
        mActivity = context instanceof Activity ? (Activity) context : null;
        SeekBar bar = new SeekBar(context);
        bar.setId(R.id.sb_reader_brightness);
        bar.setMax(MAX);
        bar.setProgress(currentBrightness(context));
        // After the listener is attached, the bar is inserted at child index 4 of the message's
        // parent, which must already have at least four children or addView throws.
        bar.setOnSeekBarChangeListener(this);
        ((ViewGroup) findViewById(R.id.tv_reader_dialog_message).getParent()).addView(bar, 4);
        setButton(R.id.btn_reader_dialog_confirm, R.string.reader_ui_confirm, dismissing());
    }

    private static int currentBrightness(Context context) {
        if (context instanceof Activity) {
            float brightness = ((Activity) context).getWindow().getAttributes().screenBrightness;
            // A negative value means the window follows the system (no override), so the system
            // setting is read instead, with 127 when it is absent. For example, an override of 0.5
            // gives round(127.5) = 128.
            if (brightness >= 0) {
                return Math.round(brightness * MAX);
            }
        }
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, MAX / 2);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mActivity != null) {
            WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
            // Example: progress 3 becomes max(3, 10) / 255 ≈ 0.039, and progress 255 gives 1.0.
            // Without an Activity nothing is applied.
            params.screenBrightness = Math.max(progress, MIN) / (float) MAX;
            mActivity.getWindow().setAttributes(params);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
