// Stand-in for the Tapjoy SDK's TJPlacementListener: a placement's content callbacks.
package com.tapjoy;

public interface TJPlacementListener {
    void onRequestFailure(TJPlacement placement, TJError error);

    void onContentReady(TJPlacement placement);

    void onContentShow(TJPlacement placement);

    void onContentDismiss(TJPlacement placement);
}
