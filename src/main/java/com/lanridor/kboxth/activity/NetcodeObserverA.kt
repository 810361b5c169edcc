package com.lanridor.kboxth.activity

import com.lanridor.kboxth.model.Netcode

import e.a.s
import e.a.y.b_2

/**
 * Receives Netcode events but ignores them: every callback body is empty.
 */
class NetcodeObserverA : s<Netcode> {

    override fun onSubscribe(d: b_2) {

    }

    override fun onNext(t: Netcode) {

    }

    override fun onError(e: Throwable) {

    }

    override fun onComplete() {

    }
}
