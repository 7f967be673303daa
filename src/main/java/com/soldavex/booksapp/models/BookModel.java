package com.soldavex.booksapp.models;

/**
 * One row of the home list: a chapter, or a store link.
 */
public class BookModel {
    public String book_id;
    public String book_name;
    public String tag;
    // Download path, relative to GlobalVariable.baseUrl()
    public String download_url;
    // Preview URL, the reader's web fallback
    public String url;

    public BookModel(String book_id, String book_name, String tag, String download_url, String url) {
        this.book_id = book_id;
        this.book_name = book_name;
        this.tag = tag;
        this.download_url = download_url;
        this.url = url;
    }
}
