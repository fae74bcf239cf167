package com.veltator.talkinghomes.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.veltator.talkinghomes.android.activity.MainActivity;

import gateway.HomeGateway;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Plays the host's part: the gateway stand-in, the phone's network state and app time. */
public abstract class AppHarness {
    public static final String IMEI = "356938035643809";
    protected HomeGateway gateway;
    protected Context app = RuntimeEnvironment.getApplication();

    protected void startGateway(String dataFile) throws Exception {
        gateway = new HomeGateway(dataFile);
        gateway.start();
    }

    @After
    public void stopGateway() throws Exception {
        if (gateway != null) gateway.stop();
    }

    /** The phone on the home Wi-Fi (or off it, or with no network at all when wifi and up are false). */
    protected void phone(String imei, boolean wifi, boolean up) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (wifi) ((ShadowWifiInfo) Shadow.extract(info)).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        if (wifi) shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        shadowOf(cm).setActiveNetworkInfo(up ? ni : null);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    /** Points the app's saved gateway setting at this machine ("" for none) and launches it. */
    protected MainActivity launch(String savedIp) {
        app.getSharedPreferences("Register", Context.MODE_PRIVATE).edit().putString("lastSavedIP", savedIp).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets app time pass while the gateway and the broker answer on their own threads. */
    protected static void run(long appMillis) {
        for (long t = 0; t < appMillis; t += 100) step();
    }

    protected static boolean until(BooleanSupplier done, long appMillis) {
        for (long t = 0; t < appMillis; t += 100) {
            if (done.getAsBoolean()) return true;
            step();
        }
        return done.getAsBoolean();
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
