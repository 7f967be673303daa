/*
 * Binds a list of BookModel rows to item_book views: each row shows the chapter name and a
 * download marker. A tap goes to the caller's listener with the model and the row's position. The
 * marker check looks for the same <tag>.pdf in the app's external files directory that
 * DownloadService writes, so a finished download hides the marker on the next bind.
 */
package com.soldavex.booksapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.booksapp.models.BookModel;

import islamicbooks.talimulQuran.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The home list: a row a chapter with its title, marked while its PDF is not downloaded.
 */
public class BooksAdapter extends RecyclerView.Adapter<BooksAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(BookModel model, int position);
    }

    private final ArrayList<BookModel> books;
    private final OnItemClickListener listener;

    public BooksAdapter(ArrayList<BookModel> books, OnItemClickListener listener) {
        this.books = books;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BookModel model = books.get(position);
        holder.title.setText(model.book_name);
        // Store rows have no tag and no file.
        File file = new File(holder.itemView.getContext().getExternalFilesDir(null), model.tag + ".pdf");
        // For tag "chapter_01" the marker stays visible until chapter_01.pdf exists, while a row
        // with an empty tag never shows it, whatever is on disk.
        holder.downloadMarker.setVisibility(model.tag.isEmpty() || file.exists() ? View.GONE : View.VISIBLE);
        // The position is read when the tap happens, not captured at bind time, so it follows rows
        // that have moved since binding.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(model, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, downloadMarker;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.book_title);
            downloadMarker = itemView.findViewById(R.id.download_marker);
        }
    }
}
