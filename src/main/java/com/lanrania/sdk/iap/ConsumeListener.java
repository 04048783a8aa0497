package com.lanrania.sdk.iap;

/** Told when the connection to the store's purchase service is set up or lost. */
public interface ConsumeListener {
    void onSetupFinished(IapResult result);

    void onDisconnected();
}
