package com.pay.dialog.contract;

import android.os.Bundle;

/**
 * The int passed to onFailure tells which request failed: 0 sms code, 1 phone bind, 2 account
 * info, 3 formal registration, 4 phone unbind, 5 password change.
 */
public interface ResultCallback {

    void onSuccess(int i, Bundle msg);

    void onFailure(int i, String msg);

    void onPhoneBound(Bundle msg);

    void onAccountInfo(Bundle msg);

    void onFormalRegistered(Bundle msg);

    void onPhoneUnbound(Bundle msg);

    void onPasswordChanged(Bundle msg);
}
