package com.veltator.talkinghomes.android.interfaces;

public interface EventCallback {
    /**
     * Like AcButtonEventCallback, but it also passes speed as a String.
     */
    void onEvent(int AppId, int switchID, String str, String speed);
}
