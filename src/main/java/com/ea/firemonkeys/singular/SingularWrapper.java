package com.ea.firemonkeys.singular;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Keep;

import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularLinkHandler;
import com.singular.sdk.SingularLinkParams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// Wrapper around Singular SDK to be consumed by the native app
@Keep
public class SingularWrapper
{
    public static final String TAG = "SingularWrapper" ;

    /**
     * Implemented in native code; called with each Singular link the SDK resolves.
     */
    private static native void HandleSingularDeepLink( String aDeeplink,
                                                       String aPassthrough,
                                                       boolean aIsDeferred );

    @Keep
    public static void Init(Activity activity)
    {
        SingularConfig config = new SingularConfig("YOUR_SINGULAR_API_KEY", "YOUR_SINGULAR_SECRET");

        // The link handler has to be on the config before Singular.init reads it, so a link in the
        // launching intent is handled at startup.
        config.withSingularLink(activity.getIntent(), new SingularLinkHandler() {
            @Override
            public void onResolved(SingularLinkParams singularLinkParams) {
                SingularWrapper.HandleSingularDeepLink(singularLinkParams.getDeeplink(),
                        singularLinkParams.getPassthrough(),
                        singularLinkParams.isDeferred());
            }
        });

        Singular.init(activity.getApplicationContext(), config);
    }

    @Keep
    public static void EnableEvents(boolean enable)
    {
        // Disabling only stops tracking, so enabling must both opt in and resume, or tracking
        // stays stopped.
        if( enable )
        {
            Singular.trackingOptIn();
            Singular.resumeAllTracking();
        }
        else
        {
            Singular.stopAllTracking();
        }
    }

    @Keep
    public static void SetCustomUserId(String customId)
    {
        Singular.setCustomUserId(customId);
    }

    @Keep
    public static void LimitDataSharing(boolean shouldLimit)
    {
        Singular.limitDataSharing(shouldLimit);
    }


    @Keep
    public static void LogEvent(String aevent)
    {
        Singular.event(aevent);
    }

    @Keep
    public static void LogEventParams(String name, HashMap<String, String> attributes)
    {
        try
        {
            JSONObject attributesJson = new JSONObject();
            // An empty map sends the event with an empty JSON object; a null map throws
            // NullPointerException, which is not caught here.
            for (String key : attributes.keySet())
            {
                // JSONObject.put with a null value removes the key, so null-valued attributes are
                // left out.
                attributesJson.put(key, attributes.get(key));
            }

            Singular.eventJSON(name, attributesJson);
        }
        catch(JSONException e)
        {
            // On JSONException the event is not sent; the error is only logged.
            Log.e (TAG, e.toString(), e);
        }
    }

    @Keep
    public static void SendIAPEvent(String productId, double revenue)
    {
        Singular.revenue(productId, revenue);
    }
}
