package com.veltator.talkinghomes.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's ShadowTabHost, which adds no tab views to the TabWidget, so the real TabHost
 * code runs. It extends ShadowViewGroup because a View's shadow must be a ShadowView.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
