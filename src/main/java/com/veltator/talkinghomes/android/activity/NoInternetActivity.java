package com.veltator.talkinghomes.android.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltator.talkinghomes.android.R;

/**
 * Shown in content_frame when no network is up. A Fragment despite its name.
 */
public class NoInternetActivity extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.no_internet_layout, container, false);
    }
}
