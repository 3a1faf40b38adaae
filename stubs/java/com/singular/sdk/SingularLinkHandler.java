// Stand-in for the Singular SDK's link callback.
package com.singular.sdk;

public interface SingularLinkHandler
{
    void onResolved(SingularLinkParams params);
}
