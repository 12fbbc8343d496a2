/*
 * Keeps the given Contract in a public field; BasePresenter's weak reference stays unset until
 * setTarget.
 */
package com.pay.dialog.presenter;

import com.pay.dialog.contract.Contract;

public class ContractPresenter extends BasePresenter<Contract> {

    public Contract target;

    public ContractPresenter(Contract target) {
        this.target = target;
    }

}
