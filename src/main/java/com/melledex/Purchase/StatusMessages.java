/*
 * Builds a waiting screen whose title and message come from the fragment arguments, so they
 * survive the fragment being recreated. The no-argument checking fills in a default title and
 * message; the other takes both from the caller.
 */
package com.melledex.Purchase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melledex.R;

/**
 * The waiting screen shown while the shop is asked.
 */
public class StatusMessages extends Fragment {

    public static StatusMessages checking() {
        return checking("شکیبا باشید", "در حال بررسی");
    }

    public static StatusMessages checking(String title, String message) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        StatusMessages fragment = new StatusMessages();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both texts are read from the arguments, so the fragment has to be built through a
        // checking factory; without arguments, getArguments() is null here.
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        ((TextView) view.findViewById(R.id.tv_status_title)).setText(getArguments().getString("title"));
        ((TextView) view.findViewById(R.id.tv_status_message)).setText(getArguments().getString("message"));
        return view;
    }
}
