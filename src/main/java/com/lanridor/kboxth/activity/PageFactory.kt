package com.lanridor.kboxth.activity

import j.a.a.b.b.r.f_2
import j.a.a.b.c.a

class PageFactory: a() {
    /**
     * Returns a new f_2 on every call; no instance is shared.
     */
    override fun f(): f_2 {
        return f_2()
    }
}
