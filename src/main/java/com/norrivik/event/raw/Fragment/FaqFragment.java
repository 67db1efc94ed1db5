package com.norrivik.event.raw.Fragment;

import android.os.Bundle;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;


public class FaqFragment extends g {


    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)m()).toolbarTitle.setText("FAQ");

        return inflater.inflate(R.layout.fragment_faq, container, false);
    }




}
