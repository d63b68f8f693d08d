/*
 * Startup for the whole process: stores the Application instance in a static, then runs
 * Utils.init, rxHttpInitial and umInitial, and sets the default pull-to-refresh header.
 */
package com.game.base

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.game.base.app.rxHttpInitial
import com.game.base.app.umInitial
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class BaseApplication : Application() {
    companion object {
        lateinit var application: BaseApplication
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the initialisers run, so code they call can already read application.
        application = this
        Utils.init(this)
        rxHttpInitial()
        umInitial()
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { c, _ -> MaterialHeader(c) }
    }
}
