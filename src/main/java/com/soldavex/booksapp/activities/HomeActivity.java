/*
 * Launcher activity that inflates the home layout, puts the book index fragment into its
 * container, and relays permission answers to whatever fragment sits in that container. The
 * fragment is added only on a fresh start, so a recreated activity keeps the fragment the
 * FragmentManager restores instead of stacking a second one on top.
 */
package com.soldavex.booksapp.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.soldavex.booksapp.fragments.home.BookIndexPageFragment;

import islamicbooks.talimulQuran.R;

/**
 * The launcher: hosts the home screen.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new BookIndexPageFragment())
                    .commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment asks through this activity, so its answer arrives here.
        getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
