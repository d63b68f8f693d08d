/*
 * Runs an H5 game page in the inherited WebView and keeps it alive in the background, showing a
 * system overlay button with the current game's name and icon while the activity is paused. The
 * game id, name and icon come from the launching intent, from later intents, and from game-detail
 * responses fetched when the page navigates to a URL with a different gid. The overlay is added in
 * onPause, but only when overlay permission is granted, and removed in onResume and onDestroy. The
 * back key sends the task to the background instead of finishing.
 */
package com.game.box.main.game

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.game.base.BaseApplication
import com.game.base.app.HsmConstance
import com.game.base.app.SpsConstance
import com.game.base.callback.AppWebViewClient
import com.game.base.http.Status
import com.game.base.image.loadCircleImage
import com.game.base.jetpack.vm.GameViewModel
import com.game.box.R
import com.game.box.main.popup.SystemTipsPopup
import com.game.box.main.toGameH5Activity
import com.game.box.main.web.WebViewActivity

class GameH5Activity : WebViewActivity() {

    /**
     * Inflated once with no parent and reused for every pause; a non-null windowToken means it is
     * currently attached to the window manager.
     */
    private val mFloatingView: View by lazy {
        LayoutInflater.from(this).inflate(R.layout.view_service_floating, null)
    }
    private val mWindowManager: WindowManager by lazy {
        getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }
    private val mLayoutParams: WindowManager.LayoutParams by lazy {
        createLayoutParams()
    }
    /**
     * Watches page navigations so the overlay reflects the game actually being played, not just
     * the one the activity was launched with.
     */
    private val mAppWebViewClient: WebViewClient = object : AppWebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            val gid = Uri.parse(url).getQueryParameter("gid") ?: return
            // mGameId changes only when the details response arrives, so another page start with
            // the same new gid before then requests it again.
            if (mGameId == gid) {
                return
            }
            mViewModel.gameDetails(gid)
        }
    }
    private val mSystemTipsPopup: SystemTipsPopup by lazy {
        // Confirm opens the overlay permission settings, otherwise the game is closed
        SystemTipsPopup(activity = this, listener = { confirm: Boolean ->
            if (confirm) {
                startActivity(
                    Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
                )
            } else {
                finish()
            }
        })
    }

    private val mViewModel: GameViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.application))
            .get(GameViewModel::class.java)
    }

    /**
     * Read by showFloatingWindow; they may still be null if the intent lacked the extras and no
     * details have arrived.
     */
    private var mGameId: String? = null
    private var mGameName: String? = null
    private var mGameIcon: String? = null

    override fun initView() {
        super.initView()
        mWebView.webViewClient = mAppWebViewClient
    }

    override fun initData() {
        mGameId = intent?.extras?.getString("KEY_GAME_ID")
        mGameName = intent?.extras?.getString("KEY_GAME_TITLE")
        mGameIcon = intent?.extras?.getString("KEY_GAME_ICON")
        mWebView.loadUrl(httpUrl(mGameId))
    }

    override fun initViewMode() {
        // Only a SUCCESS with non-null nested data overwrites the fields; any other status keeps
        // the previous values.
        mViewModel.gameDetailsLiveData.observe(this, { body ->
            when (body.status) {
                Status.SUCCESS -> {
                    val data = body.data?.data
                    data ?: return@observe
                    mGameId = data.id
                    mGameName = data.name
                    mGameIcon = data.icon
                }
                else -> {
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        closeFloatingWindow()
    }

    override fun onPause() {
        super.onPause()
        // Below API 23, or without permission, no overlay is shown while paused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                showFloatingWindow()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val gid = intent?.extras?.getString("KEY_GAME_ID")
        // A repeat of the current id keeps the running page and only refreshes the title and icon;
        // a different id loads a new page.
        if (mGameId != gid) {
            mWebView.loadUrl(httpUrl(gid))
        }
        mGameId = gid
        mGameName = intent?.extras?.getString("KEY_GAME_TITLE")
        mGameIcon = intent?.extras?.getString("KEY_GAME_ICON")
    }

    /**
     * Back never finishes the activity: without overlay permission it shows the prompt and
     * consumes the key, otherwise the task is moved back so the game keeps running.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    mSystemTipsPopup.setMessage("是否开启悬浮窗口？")
                        .setButtonText("去开启", "直接退出")
                        .setVisibleClose()
                        .showPopupWindow()
                    return true
                }
            }
            moveTaskToBack(true)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Removed before super so the view is not left attached to the window manager after the
        // activity is gone.
        closeFloatingWindow()
        super.onDestroy()
    }

    private fun httpUrl(gid: String?): String {
        // A missing uid becomes an empty string, and the signature suffix is computed from that
        // same value.
        val uid = SpsConstance.uid ?: ""
        return "https://www.game-portal.example/?ct=h5login&uid=$uid&gid=$gid&type=1${
            HsmConstance.httpSignLink1(uid)
        }"
    }

    private fun showFloatingWindow() {

        // Listeners are reset on each show so a tap passes the id, name and icon current at that
        // time.
        mFloatingView.setOnClickListener {
            toGameH5Activity(gameName = mGameName, gameIcon = mGameIcon, gameId = mGameId)
        }
        mFloatingView.findViewById<ImageView>(R.id.ivFloatingClose).setOnClickListener {
            finish()
        }
        mFloatingView.findViewById<TextView>(R.id.tvFloatingName).text = mGameName
        // A null icon URL falls back to the bundled mipmap, which is also used as the placeholder
        // and error image.
        mFloatingView.findViewById<ImageView>(R.id.ivFloatingIcon)
            .loadCircleImage(mGameIcon ?: R.mipmap.ic_80008, R.mipmap.ic_80008, R.mipmap.ic_80008)
        // addView on a view that is already attached throws, so an attached view only has its
        // layout updated.
        if (mFloatingView.windowToken != null) {
            mWindowManager.updateViewLayout(mFloatingView, mLayoutParams)
            return
        }
        mWindowManager.addView(mFloatingView, mLayoutParams)
    }

    private fun closeFloatingWindow() {
        if (mFloatingView.windowToken != null) {
            mWindowManager.removeView(mFloatingView)
        }
    }
}

// Layout of the overlay window shown while the game runs in the background
private fun createLayoutParams(): WindowManager.LayoutParams = WindowManager.LayoutParams().apply {
    type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // TYPE_APPLICATION_OVERLAY is required for overlays from API 26; older versions use
        // TYPE_PHONE.
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
    } else {
        WindowManager.LayoutParams.TYPE_PHONE
    }
    format = PixelFormat.RGBA_8888
    // Not focusable, so keys go to the app in front; not touch modal, so touches outside the
    // button reach the windows behind it.
    flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    width = WindowManager.LayoutParams.WRAP_CONTENT
    height = WindowManager.LayoutParams.WRAP_CONTENT
    gravity = Gravity.START or Gravity.CENTER_VERTICAL
}
