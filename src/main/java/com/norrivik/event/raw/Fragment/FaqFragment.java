/*
 * Shows a fixed FAQ layout and sets the host's toolbar title; the cast assumes the fragment sits
 * in MainActivity and throws a ClassCastException otherwise.
 */
package com.norrivik.event.raw.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;


public class FaqFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)getActivity()).toolbarTitle.setText("FAQ");

        return inflater.inflate(R.layout.fragment_faq, container, false);
    }




}
