// Stand-in for the ironSource SDK's InitializationListener: told when init has finished.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
