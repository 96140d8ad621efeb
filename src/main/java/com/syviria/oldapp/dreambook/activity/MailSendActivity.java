/*
 * Looks up the book by the "guid" extra in the local database and shows its name with its mail
 * material. When there is material, it also shows an address field and a button that builds a
 * mailto Intent and opens the chooser. With no book or empty material it shows the "none" text and
 * stops, so this screen never shows the input or the button.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

/**
 * Sends the book's mail material (its mail address in the catalogue) to an address the reader
 * types, through the system's mail app.
 */
public class MailSendActivity extends ReaderPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reader_ui_mail_send);
        // When getBook returns null, the name falls back to an empty string and the material to
        // null, which leads to the "none" text below.
        final Book book = MXRDBManager.getInstance(this).getBook(getIntent().getStringExtra("guid"));
        final String name = book == null ? "" : book.getBookName();
        final String material = book == null ? null : book.getBookMailURL();
        setText(TextUtils.isEmpty(material) ? getString(R.string.reader_ui_mail_none, name) : name + "\n" + material);
        // Returning here skips showInput and setAction, so a book without material offers nothing
        // to send.
        if (TextUtils.isEmpty(material)) {
            return;
        }
        final EditText address = showInput(R.string.reader_ui_mail_address);
        setAction(R.string.reader_ui_mail_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String to = address.getText().toString().trim();
                // The trimmed text must match the platform's email pattern; otherwise the field
                // shows an error and no Intent is built.
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(to).matches()) {
                    address.setError(getString(R.string.reader_ui_mail_address));
                    return;
                }
                // ACTION_SENDTO with a mailto URI limits the targets to mail apps; the book name
                // becomes the subject and the material the body.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
                intent.putExtra(Intent.EXTRA_SUBJECT, name);
                intent.putExtra(Intent.EXTRA_TEXT, material);
                startActivity(Intent.createChooser(intent, getString(R.string.reader_ui_mail_send)));
            }
        });
    }
}
