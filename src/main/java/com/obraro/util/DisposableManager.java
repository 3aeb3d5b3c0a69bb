/*
 * Gathers Rx subscriptions so that one call ends them all.
 */
package com.obraro.util;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class DisposableManager {
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public void add(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * Terminal: after this, add disposes each new Disposable at once instead of keeping it.
     */
    public void dispose() {
        compositeDisposable.dispose();
    }
}
