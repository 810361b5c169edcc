/*
 * Receives Netcode values from an RxJava stream as an Observer and takes no action on
 * subscription, values, errors or completion.
 */
package com.lanridor.kboxth.activity

import com.lanridor.kboxth.model.Netcode

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class HistorySaveObserver : Observer<Netcode> {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: Netcode) {

    }

    override fun onError(e: Throwable) {

    }

    override fun onComplete() {

    }
}
