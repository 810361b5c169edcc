package com.lanridor.kboxth.activity

import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

class EmptyDanmakuParser: BaseDanmakuParser() {
    /**
     * Returns a new Danmakus on every call; no instance is shared.
     */
    override fun parse(): Danmakus {
        return Danmakus()
    }
}
