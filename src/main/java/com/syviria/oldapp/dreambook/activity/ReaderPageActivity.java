package com.syviria.oldapp.dreambook.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.manager.PicassoManager;

/**
 * The common form of the screens that the reader starts (layout activity_reader_page): under the
 * title, a picture, a text, an input and one button, each shown only when the screen sets it.
 */
public abstract class ReaderPageActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_page);
    }

    protected void setText(CharSequence text) {
        ((TextView) findViewById(R.id.tv_reader_page_text)).setText(text);
    }

    /** shows the picture of the file, or the cover at the web address; false when there is none */
    protected boolean setImage(String path) {
        boolean web = URLUtil.isNetworkUrl(path);
        Bitmap bitmap = path == null || web ? null : BitmapFactory.decodeFile(path);
        boolean shown = web || bitmap != null;
        ImageView image = (ImageView) findViewById(R.id.iv_reader_page_image);
        image.setImageBitmap(bitmap);
        if (web) {
            PicassoManager.getInstance().displayBookIcon(path, image);
        }
        image.setVisibility(shown ? View.VISIBLE : View.GONE);
        return shown;
    }

    protected EditText showInput(int hint) {
        EditText input = (EditText) findViewById(R.id.et_reader_page_input);
        input.setHint(hint);
        input.setVisibility(View.VISIBLE);
        return input;
    }

    protected void setAction(int text, View.OnClickListener listener) {
        TextView button = (TextView) findViewById(R.id.btn_reader_page_action);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
