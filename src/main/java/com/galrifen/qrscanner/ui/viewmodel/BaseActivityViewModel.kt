/*
 * Plain ViewModel that disposes its held RxJava Disposable, if set, when it is cleared.
 */
package com.galrifen.qrscanner.ui.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable

class BaseActivityViewModel : ViewModel() {

    private var disposable: Disposable? = null

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }


}
