/*
 * Empty interface used as the target type by ContractPresenter and PayPresenter.
 */
package com.pay.dialog.contract;

public interface Contract {
}
