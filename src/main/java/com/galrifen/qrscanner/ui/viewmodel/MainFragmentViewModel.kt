/*
 * ViewModel type shared by the tutorial fragments. When cleared, it runs the base cleanup, then
 * disposes any held Disposable.
 */
package com.galrifen.qrscanner.ui.viewmodel

import com.galrifen.qrscanner.base.BaseViewModel
import io.reactivex.disposables.Disposable

class MainFragmentViewModel : BaseViewModel() {
    private var disposable: Disposable? = null
    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }
}
