// Stand-in for the Google Mobile Ads SDK ad request, written for this project's callers.
// It serves no ads: it only holds what the caller put into it (test devices, network extras).
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An immutable ad request, made with its Builder.
 */
public final class AdRequest
{
    private final Set<String> testDevices;
    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder)
    {
        testDevices = Collections.unmodifiableSet(new LinkedHashSet<>(builder.testDevices));
        networkExtras = new HashMap<>();
        for(Map.Entry<Class<?>, Bundle> entry : builder.networkExtras.entrySet())
        {
            networkExtras.put(entry.getKey(), new Bundle(entry.getValue()));
        }
    }

    /**
     * The extras given for the network whose adapter class is given, or null when none were.
     */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass)
    {
        Bundle extras = networkExtras.get(adapterClass);
        return extras == null ? null : new Bundle(extras);
    }

    /**
     * Builds an AdRequest.
     */
    public static final class Builder
    {
        private final Set<String> testDevices = new LinkedHashSet<>();
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder()
        {
        }

        public Builder addTestDevice(String deviceId)
        {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras)
        {
            networkExtras.put(adapterClass, new Bundle(extras));
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest(this);
        }
    }
}
