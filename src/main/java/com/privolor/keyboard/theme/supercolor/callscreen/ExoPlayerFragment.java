/*
 * Keeps only the URL in the fragment arguments, which survive recreation. onCreateView builds a
 * center-cropped ImageView that Picasso fills from that URL asynchronously.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

/**
 * Shows the preview at a URL. The only previews passed are of type "preview_img", which are shown
 * as an image, so the type is not kept.
 */
public class ExoPlayerFragment extends Fragment {
    private static final String ARG_URL = "url";

    /**
     * The type argument is neither stored nor read.
     */
    public static ExoPlayerFragment newInstance(String url, String type) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        ExoPlayerFragment fragment = new ExoPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView preview = new ImageView(inflater.getContext());
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // requireArguments throws for a fragment that was not created through newInstance.
        Picasso.get().load(requireArguments().getString(ARG_URL)).into(preview);
        return preview;
    }
}
