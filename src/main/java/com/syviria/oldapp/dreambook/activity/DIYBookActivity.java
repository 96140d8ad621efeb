package com.syviria.oldapp.dreambook.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import java.util.ArrayList;

/**
 * Making a picture book of one's own (DIY): started from the shelf's menu and from a DIY
 * book's reader.
 * From the shelf it opens with its title. The reader hands its book ("book": bookGUID, bookName,
 * bookAuthor, updateBookCover): a picture picked from the gallery becomes the cover (the file of
 * the book's first page), the name and author are kept in the local database, and the reader gets
 * isAlterCover, bookName and bookAuthor back.
 */
public class DIYBookActivity extends ToolbarActivity implements View.OnClickListener {

    private static final int PICK_COVER = 1;

    private String mBookGUID;
    /** the picture picked for the cover, null while none is */
    private String mCoverPicture;
    private EditText mNameView;
    private EditText mAuthorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle book = getIntent().getBundleExtra("book");
        setContentView(book == null ? R.layout.activity_shelf_titled : R.layout.activity_diy_book);
        setTitle(R.string.shelf_menu_make_book);
        if (book == null) {
            return;
        }
        mBookGUID = book.getString("bookGUID");
        mNameView = (EditText) findViewById(R.id.et_diy_name);
        mAuthorView = (EditText) findViewById(R.id.et_diy_author);
        mNameView.setText(book.getString("bookName"));
        mAuthorView.setText(book.getString("bookAuthor"));
        showCover(getCoverPath());
        findViewById(R.id.btn_diy_cover).setOnClickListener(this);
        findViewById(R.id.btn_diy_finish).setOnClickListener(this);
    }

    /** the file of the book's first page, its cover; null when it has no page */
    private String getCoverPath() {
        ArrayList<PageMarker> markers = JSONBuild.getInstance().getDIYMarkers(
                ARUtil.getInstance().getBookAbsolutePath(mBookGUID) + MXRConstant.MARKER_CONFIG_PATH);
        return markers.isEmpty() ? null : markers.get(0).getURL(mBookGUID);
    }

    private void showCover(String path) {
        ((ImageView) findViewById(R.id.iv_diy_cover)).setImageBitmap(
                path == null ? null : ARUtil.getInstance().createChangedImage(path));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_diy_cover) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_COVER);
            } catch (ActivityNotFoundException e) {
                Log.e("DreamBook", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
            }
        } else if (v.getId() == R.id.btn_diy_finish) {
            finishWithBook();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_COVER && resultCode == RESULT_OK && data != null) {
            mCoverPicture = ARUtil.getInstance().getRealPathFromURI(this, data.getData());
            showCover(mCoverPicture);
        }
    }

    /** writes the picked cover and keeps the name and author, then hands them to the reader */
    private void finishWithBook() {
        String cover = getCoverPath();
        boolean isAlterCover = mCoverPicture != null && cover != null;
        if (isAlterCover) {
            // cut to the old cover's shape: the pages added later are cut to the cover's
            Size size = ARUtil.getInstance().getMarkerSizeByPath(cover);
            ARUtil.getInstance().savePicture(cover, ARUtil.getInstance().clipImage(size.getWidth(), size.getHeight(),
                    ARUtil.getInstance().createChangedImage(mCoverPicture),
                    ARUtil.getInstance().getImageOrientation(mCoverPicture)), 100);
        }
        String name = mNameView.getText().toString().trim();
        String author = mAuthorView.getText().toString().trim();
        // as the reader keeps them: an empty name or author leaves the old one
        Book book = MXRDBManager.getInstance(this).getBook(mBookGUID);
        if (book != null) {
            if (!TextUtils.isEmpty(name)) {
                book.setBookName(name);
            }
            if (!TextUtils.isEmpty(author)) {
                book.setBookAuthor(author);
            }
            MXRDBManager.getInstance(this).updateBook(book);
        }
        setResult(RESULT_OK, new Intent().putExtra("isAlterCover", isAlterCover)
                .putExtra("bookName", name).putExtra("bookAuthor", author));
        finish();
    }
}
