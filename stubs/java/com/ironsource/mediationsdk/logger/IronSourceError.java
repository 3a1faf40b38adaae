// Stand-in for the ironSource SDK's IronSourceError: an error code with its message.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int mCode;
    private final String mMessage;

    public IronSourceError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "errorCode:" + mCode + ", errorMessage:" + mMessage;
    }
}
