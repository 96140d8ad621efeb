package com.syviria.oldapp.dreambook.activity;

/**
 * The books of a tag (extras "tagID", "tagName"): the same screen as BooksActivity under
 * another name.
 */
public class LabelBooksActivity extends BooksActivity {
}
