package com.pay.dialog.contract;

import android.os.Bundle;

/**
 * The int passed to onFailure tells which request failed: 0 sms code, 1 phone bind, 2 account
 * info, 3 real-name, 4 logout, 5 register.
 */
public interface ResultCallback {

    void onSuccess(int i, Bundle msg);

    void onFailure(int i, String msg);

    void onPhoneBound(Bundle msg);

    void onAccountInfo(Bundle msg);

    void onVerified(Bundle msg);

    void onLogoutSuccess(Bundle msg);

    void onRegistered(Bundle msg);
}
