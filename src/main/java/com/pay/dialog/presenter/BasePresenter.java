/*
 * Holds a presenter's target through a WeakReference, so the presenter alone does not keep it
 * reachable; clear drops it and setTarget replaces it.
 */
package com.pay.dialog.presenter;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<T> {

    protected Reference<T> reference;

    /**
     * 解除关联
     */
    public void clear() {
        if (reference != null) {
            reference.clear();
            reference = null;
        }
    }

    /**
     * 设置关联Target
     */
    public void setTarget(T target) {
        reference = new WeakReference<>(target);
    }
}
