package com.veltator.talkinghomes.android.interfaces;

public interface EventCallback {
    /**
     * Like AcButtonEventCallback, but it also passes the switch state, "1" on or "0" off, as a String.
     */
    void onEvent(int groupPosition, int childPosition, String applianceId, String status);
}
