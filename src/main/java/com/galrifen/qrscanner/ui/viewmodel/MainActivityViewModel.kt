/*
 * BaseViewModel subclass that runs the base cleanup, then disposes its optional RxJava Disposable
 * when cleared.
 */
package com.galrifen.qrscanner.ui.viewmodel

import com.galrifen.qrscanner.base.BaseViewModel
import io.reactivex.disposables.Disposable

class MainActivityViewModel : BaseViewModel() {
    private var disposable: Disposable? = null
    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }
}
