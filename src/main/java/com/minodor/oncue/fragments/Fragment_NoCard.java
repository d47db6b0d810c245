package com.minodor.oncue.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minodor.oncue.R;

/**
 * Shown in the tablet's card pane while the presentation has no card.
 */
public class Fragment_NoCard extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_card, container, false);
    }
}
