/*
 * Walks AccessActivity's form fragments against PortalServer's user "xiaoben" (uid 1001, password
 * 123456): one-key login, password change, forgotten-password reset, registration, phone verify
 * and rebind, and nickname change. The activity starts from an AccessAction extra. Each step fills
 * up to three edit fields of the current AccessFormFragment, presses submit, then waits for the
 * next fragment, a toast, finishing, or a stored SpsConstance value. The @Before step sets the
 * agreement flag and rxHttpInitial before every test.
 */
package com.game.box.main.access

import android.content.Intent
import android.app.AlertDialog
import com.game.PortalTest
import com.game.base.BaseApplication
import com.game.base.app.AccessAction
import com.game.base.app.AfbConstance
import com.game.base.app.SpsConstance
import com.game.base.app.rxHttpInitial
import com.game.base.entity.IsLogin
import com.game.base.http.Status
import com.game.box.R
import com.game.box.main.mine.MineUserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AccessTest : PortalTest() {
    /**
     * Runs before each test, so every activity starts with the agreement read and the HTTP client
     * set up.
     */
    @Before
    fun agree() {
        SpsConstance.isReadAgree = true
        rxHttpInitial()
    }

    /**
     * The action extra decides which form the activity shows first.
     */
    private fun open(action: AccessAction) = Robolectric.buildActivity(AccessActivity::class.java,
        Intent(BaseApplication.application, AccessActivity::class.java).putExtra("KEY_ACCESS_ACTION", action)).setup().get()

    /**
     * Looked up again on each access, so after a submit it returns whatever form replaced the old
     * one. The cast fails if the body holds something other than an AccessFormFragment.
     */
    private val AccessActivity.form get() = supportFragmentManager.findFragmentById(R.id.flAccessBody) as AccessFormFragment

    private fun AccessActivity.submit(vararg values: String) = form.mViewBinding.run {
        // zip stops at the shorter list, so submit("yijian") fills only the first field and leaves
        // the others unchanged.
        listOf(etAccessForm1, etAccessForm2, etAccessForm3).zip(values).forEach { (edit, value) -> edit.setText(value) }
        tvAccessFormSubmit.performClick()
    }

    private fun AccessActivity.sendCode(phone: String) {
        form.mViewBinding.etAccessForm1.setText(phone)
        form.mViewBinding.tvAccessFormCode.performClick()
        // Waits until the code request succeeds, so the server has issued a code before the form
        // is submitted.
        waitUntil { form.mViewModel.accessGetCodeLiveData.value?.status == Status.SUCCESS }
    }

    /** The login screen without the one-key page: shown after user 1001 changes the password to 654321. */
    private fun loginScreen() = open(AccessAction.PWD_CHANGE).apply {
        // Needs SpsConstance.uid set beforehand; both callers set 1001.
        submit("123456", "654321", "654321")
        waitUntil { form is AccessLoginFragment }
    }

    private fun AccessActivity.oneKey() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { isFinishing }
    }

    @Test
    fun oneKeyLoginSavesTheUserAndLoginAuthReturnsTheUid() {
        val auth = open(AccessAction.LOGIN_AUTH).apply { oneKey() }
        // In LOGIN_AUTH mode the activity finishes with result code 100 and the new uid "1002",
        // which is also stored.
        assertEquals(100, shadowOf(auth).resultCode)
        assertEquals("1002", shadowOf(auth).resultIntent.getStringExtra("uid"))
        assertEquals("1002", SpsConstance.uid)
        // Clears the user so that the next one-key login runs as a fresh login for the same
        // number.
        SpsConstance.clearUser()
        open(AccessAction.LOGIN).oneKey()
        val next = shadowOf(BaseApplication.application).nextStartedActivity
        // The first one-key login of this user goes on to set a username. After "yijian" is set,
        // the next login goes on to set a password instead.
        assertEquals(AccessAction.SETTING_USERNAME, next.getSerializableExtra("KEY_ACCESS_ACTION"))
        open(AccessAction.SETTING_USERNAME).apply { submit("yijian"); waitUntil { isFinishing } }
        SpsConstance.clearUser()
        open(AccessAction.LOGIN).oneKey()
        val pwd = shadowOf(BaseApplication.application).nextStartedActivity
        assertEquals(AccessAction.PWD_SETTING, pwd.getSerializableExtra("KEY_ACCESS_ACTION"))
    }

    @Test
    fun changedPasswordIsTheOnlyOneThatLogsIn() {
        SpsConstance.uid = "1001"
        val act = open(AccessAction.PWD_CHANGE)
        // A wrong old password keeps the change form open.
        act.submit("000000", "654321", "654321")
        toasted("原密码错误")
        assertTrue(act.form is AccessPwdChangeFragment)
        act.submit("123456", "654321", "654321")
        waitUntil { act.form is AccessLoginFragment }
        // A successful change logs the user out by clearing the uid.
        assertNull(SpsConstance.uid)
        // The old password 123456 no longer works, and the activity stays open on the login form.
        act.submit("xiaoben", "123456")
        toasted("密码错误")
        assertTrue(act.form is AccessLoginFragment)
        assertFalse(act.isFinishing)
        var login: IsLogin? = null
        // The observer is registered before the submit, so the IsLogin post from the login is
        // caught.
        AfbConstance.observe(act, IsLogin::class.java) { login = it }
        act.submit("xiaoben", "654321")
        waitUntil { login?.isLogin == true }
        assertEquals("1001", SpsConstance.uid)
        assertTrue(act.isFinishing)
    }

    @Test
    fun forgottenPasswordIsResetWithTheSmsCode() {
        SpsConstance.uid = "1001"
        val act = loginScreen()
        act.form.mViewBinding.tvAccessLoginPwdForget.performClick()
        waitUntil { act.form is AccessPwdForgetFragment }
        // The code is rejected before any code was requested. After sendCode, the same "1234" is
        // accepted.
        act.submit("13800000000", "1234", "222222")
        toasted("验证码错误")
        act.sendCode("13800000000")
        act.submit("13800000000", "1234", "222222")
        waitUntil { act.form is AccessLoginFragment }
        // The password reset to 222222 logs in as uid 1001.
        act.submit("xiaoben", "222222")
        waitUntil { SpsConstance.uid == "1001" }
    }

    @Test
    fun registeredUserIsLoggedIn() {
        SpsConstance.uid = "1001"
        val act = loginScreen()
        act.form.mViewBinding.tvAccessLoginRegister.performClick()
        waitUntil { act.form is AccessRegisterFragment }
        // "xiaoben" already exists on the server, so registration is expected to fail first.
        act.submit("xiaoben", "abc123")
        toasted("用户已存在")
        act.submit("newbie", "abc123")
        waitUntil { act.isFinishing }
        assertEquals("newbie", SpsConstance.userInfo?.user_name)
        // The new account gets its own uid, so the stored uid is no longer 1001.
        assertFalse(SpsConstance.uid == "1001")
    }

    @Test
    fun verifiedPhoneIsReplacedByTheBoundOne() {
        SpsConstance.uid = "1001"
        // Verifying the current phone opens the bind form, and the new number needs a code of its
        // own.
        val act = open(AccessAction.PHONE_VERIFY)
        act.sendCode("13800000000")
        act.submit("13800000000", "1234")
        waitUntil { act.form is AccessPhoneBindFragment }
        act.sendCode("13700000000")
        act.submit("13700000000", "1234")
        waitUntil { act.isFinishing }
        assertEquals("13700000000", SpsConstance.userInfo?.phone)
    }

    @Test
    fun nicknameChangeShowsOnTheUserPageUntilLogout() {
        SpsConstance.uid = "1001"
        val act = open(AccessAction.SETTING_NICKNAME)
        // The nickname is stored in userInfo, shown on the user page, and the logout there clears
        // the uid.
        act.submit("大笨")
        waitUntil { act.isFinishing }
        assertEquals("大笨", SpsConstance.userInfo?.pet_name)
        val mine = Robolectric.buildActivity(MineUserActivity::class.java).setup().get()
        assertEquals("昵称：大笨", mine.mViewBinding.tvMineUserNickname.text.toString())
        mine.mViewBinding.tvMineUserLogout.performClick()
        waitUntil { mine.isFinishing }
        assertNull(SpsConstance.uid)
    }
}
