/*
 * Starts DNS-SD browsing for HTTP services over TCP and resolves each one reported. A resolved
 * service's host address and port go into MainActivity's static gateway fields, and the address is
 * committed to the Register preferences as lastSavedIP. Each resolution overwrites the one before
 * it. discoverServices must run before stopDiscovery, which uses the listener it stored.
 */
package com.veltator.talkinghomes.android.asynctasks;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import com.veltator.talkinghomes.android.activity.MainActivity;

/**
 * Looks for the home gateway on the local network with DNS-SD. The first service that resolves
 * becomes the gateway address and is saved as "lastSavedIP" in the "Register" preferences.
 */
public class NsdWrapper {

    public static final String SERVICE_TYPE = "_http._tcp.";

    private Context context;
    private NsdManager nsdManager;
    /**
     * The listener is null before discoverServices runs, after a failed start and after
     * stopDiscovery; stopDiscovery checks it to skip the stop call.
     */
    private NsdManager.DiscoveryListener discoveryListener;

    public NsdWrapper(Context context) {
        this.context = context;
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    public void discoverServices() {
        discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String serviceType) {
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                // Every found service is resolved, with no check beyond the browse type.
                nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                        Log.e("NsdWrapper", "resolve failed " + errorCode);
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo serviceInfo) {
                        // Only the address is saved to preferences; the port is kept just in the
                        // static field.
                        MainActivity.m_strDomcomIP = serviceInfo.getHost().getHostAddress();
                        MainActivity.m_nDomcomPort = serviceInfo.getPort();
                        // commit writes the preference synchronously before returning.
                        context.getSharedPreferences("Register", Context.MODE_PRIVATE).edit()
                                .putString("lastSavedIP", MainActivity.m_strDomcomIP).commit();
                    }
                });
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                // The manager drops a listener that failed to start, so stopDiscovery must skip it.
                discoveryListener = null;
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            }
        };
        // The field is assigned before this call, so a start failure reported through the listener
        // can clear it.
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    /**
     * Does nothing when discovery did not start.
     */
    public void stopDiscovery() {
        if (discoveryListener != null) {
            nsdManager.stopServiceDiscovery(discoveryListener);
            // Cleared, so a second call does nothing.
            discoveryListener = null;
        }
    }
}
