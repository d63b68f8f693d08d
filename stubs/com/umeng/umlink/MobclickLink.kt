// Stand-in for Umeng's deep-link SDK (com.umeng.umlink): hands the link's Uri to the listener.
package com.umeng.umlink

import android.content.Context
import android.net.Uri

interface UMLinkListener {
    fun onInstall(map: HashMap<String?, String?>?, uri: Uri?)
    fun onLink(path: String?, map: HashMap<String?, String?>?)
    fun onError(error: String?)
}

object MobclickLink {
    fun getInstallParams(context: Context, listener: UMLinkListener) = listener.onInstall(HashMap(), null)

    fun handleUMLinkURI(context: Context, uri: Uri?, listener: UMLinkListener) = listener.onInstall(HashMap(), uri)
}
