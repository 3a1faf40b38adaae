// Stand-in for the Singular SDK's configuration: keeps the keys and the link to resolve at init.
package com.singular.sdk;

import android.content.Intent;

public class SingularConfig
{
    final String apiKey;
    final String secret;
    Intent linkIntent;
    SingularLinkHandler linkHandler;

    public SingularConfig(String apiKey, String secret)
    {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler)
    {
        linkIntent = intent;
        linkHandler = handler;
        return this;
    }
}
