/*
 * Shows one card from its argument bundle: title, content and background colour. Taps anywhere on
 * the view go to a callback that the host may set at any time.
 */
package com.minodor.oncue.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minodor.oncue.R;

/**
 * The presenter's card: title and content on the card's colour, taken from its arguments
 * (CardData.getBundle()). A tap is reported to the callback.
 */
public class Fragment_Card extends Fragment {

    public interface Fragment_CardCallback {
        public void onClicked();
    }

    /**
     * A plain field, null until setCallback is called and not kept when the system recreates the
     * fragment, so the host has to set it again on each new instance.
     */
    private Fragment_CardCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        Bundle args = getArguments();

        ((TextView) view.findViewById(R.id.text_title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.text_content)).setText(args.getString("content"));
        // A missing "color" key reads as 0, which is fully transparent.
        view.setBackgroundColor(args.getInt("color"));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that comes before a callback is set is dropped.
                if (callback != null) {
                    callback.onClicked();
                }
            }
        });
        return view;
    }

    public void setCallback(Fragment_CardCallback callback) {
        this.callback = callback;
    }
}
