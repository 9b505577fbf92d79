/*
 * Base for this app's ViewModels, which are also lifecycle observers. When the ViewModel is
 * cleared it disposes every RxJava Disposable held in its subscription list and skips the list
 * when it is null or empty.
 */
package com.galrifen.qrscanner.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.Disposable

abstract class BaseViewModel : ViewModel(), LifecycleObserver {
    private var subscription: MutableList<Disposable>? = null

    private val loadingVisibility: MutableLiveData<Int> = MutableLiveData()
    private val errorMessage: MutableLiveData<String> = MutableLiveData()




    override fun onCleared() {
        super.onCleared()
        if(subscription!=null){
            if (!subscription!!.isEmpty()) {
                for (item in subscription!!) {
                    item.dispose()
                }
            }
        }
    }

}
