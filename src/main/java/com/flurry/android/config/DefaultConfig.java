/*
 * Loads a bundled default config through a Transport built for "default_config.json" and keeps the
 * first variant it holds as the fallback Variant for key lookups. loadDefaultAppConfig must run
 * before getProperty returns anything but null, and before toString, which dereferences the
 * variant.
 */
package com.flurry.android.config;

import android.content.Context;

import com.flurry.android.config.transport.Transport;
import com.flurry.android.config.transport.TransportFactory;
import com.flurry.android.impl.core.log.Flog;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultConfig {
    private static final String TAG = DefaultConfig.class.getSimpleName();

    private Variant mVariant;
    private TransportFactory mTransportFactory = new TransportFactory();


    public void loadDefaultAppConfig(Context context) {
        // The transport is run on the calling thread, so its state and payload are read only after
        // run returns.
        Transport transport = mTransportFactory.createTransport(context, "default_config.json");
        transport.run();

        InputStream inputStream = null;
        if (transport.getState() == ConfigState.SUCCEED) {
            try {
                String jsonStr = transport.getPayload();
                Flog.d(TAG, "Default Config: " + jsonStr);
                JSONObject json;
                json = new JSONObject(jsonStr);
                JSONArray variantArray = json.optJSONArray("variants");
                // Only the first variant entry is used; any later ones are ignored.
                if (variantArray != null && variantArray.length() > 0) {
                    JSONObject tmp = variantArray.optJSONObject(0);
                    if (tmp != null) {
                        mVariant = ConfigParser.parseVariant(tmp);
                    }
                }
            } catch (Exception e) {
                // Any parse failure is logged and swallowed, leaving mVariant as it was before the
                // call.
                Flog.w(TAG, "Invalid json format in default config file.", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // After loading, a failed or empty file still leaves an empty APP variant unless one was
        // already set earlier.
        if (mVariant == null) {
            mVariant = new Variant(Namespace.APP);
        }

    }


    public Variant getVariant() {
        return mVariant;
    }

    public void setVariant(Variant variant) {
        mVariant = variant;
    }

    /**
     * Returns null for a null key or while no variant is set; otherwise whatever the variant maps
     * the key to.
     */
    public ConfigItem getProperty(String key) {
        if (key == null || mVariant == null) {
            return null;
        }

        return mVariant.get(key);
    }

    @Override
    public String toString() {
        return "Variant: {" + mVariant.toString() + "}";
    }

}
