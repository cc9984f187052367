/*
 * Builds a login and registration form in code: phone and password fields, login and register
 * buttons, a membership refresh button and a status line. Both submit buttons go through submit,
 * which checks the input locally and then runs LoginTask on a new thread with mode "log" or "reg".
 * When the stored config already holds a phone number, the form is prefilled with it and the
 * status shows that number with its membership level.
 */
package dev.selsanor.launcher.account

import android.app.Activity
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.core.LoginClickListener
import app.core.LoginTask
import dev.selsanor.launcher.SelsaNorApp

class LoginActivity : Activity() {

    @JvmField val baseUrl = "http://203.0.113.10/api/"
    /**
     * Matches 11 digits that start with 1 followed by 3–9. For example, 13812345678 matches and
     * 12012345678 does not.
     */
    val phonePattern = "^1[3-9]\\d{9}$".toRegex()

    lateinit var phoneEt: EditText
    lateinit var pwdEt: EditText
    lateinit var status: TextView
    lateinit var regBtn: Button
    lateinit var loginBtn: Button

    fun submit(mode: String) {
        val phone = phoneEt.text.toString().trim()
        val pwd = pwdEt.text.toString()
        // Each failed check shows a message in status and returns before any button is disabled.
        if (phone.length != 11 || !phonePattern.matches(phone)) { status.text = "手机号必须是 11 位数字（1 开头）"; return }
        if (pwd.length < 6) { status.text = "密码至少 6 位"; return }
        val isRegister = mode == "reg"
        // Both buttons are disabled before the worker starts, so further taps cannot launch
        // another request while this one runs.
        status.text = if (isRegister) "注册中…" else "登录中…"; loginBtn.isEnabled = false; regBtn.isEnabled = false
        Thread(LoginTask(this, mode, phone, pwd, isRegister)).start()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(120, 140, 120, 60) }
        root.addView(TextView(this).apply { text = "登录 / 注册小爪桌面"; textSize = 28f; setTextColor(0xFFEAF6FF.toInt()); setPadding(0, 0, 0, 30) })
        // Digits-only keyboard with an 11-character cap, the same length that submit requires.
        phoneEt = EditText(this).apply { hint = "手机号（11 位）"; inputType = InputType.TYPE_CLASS_NUMBER; filters = arrayOf(InputFilter.LengthFilter(11)); setTextColor(0xFFEAF6FF.toInt()); setHintTextColor(0xFF7E8CA0.toInt()) }
        root.addView(phoneEt, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = 20 })
        // Masked input, capped at 32 characters; submit also requires at least 6.
        pwdEt = EditText(this).apply { hint = "密码（至少 6 位）"; inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD; filters = arrayOf(InputFilter.LengthFilter(32)); setTextColor(0xFFEAF6FF.toInt()); setHintTextColor(0xFF7E8CA0.toInt()) }
        root.addView(pwdEt, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = 24 })
        val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        loginBtn = Button(this).apply { text = "登录" }; regBtn = Button(this).apply { text = "注册" }
        row.addView(loginBtn, LinearLayout.LayoutParams(0, -2, 1f).apply { rightMargin = 16 })
        row.addView(regBtn, LinearLayout.LayoutParams(0, -2, 1f))
        root.addView(row)
        root.addView(Button(this).apply { text = "刷新会员状态"; setOnClickListener(LoginClickListener(this@LoginActivity, 0)) }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = 16 })
        status = TextView(this).apply { text = "未登录"; textSize = 16f; setTextColor(0xFF9FB2C8.toInt()); setPadding(0, 26, 0, 0) }
        root.addView(status)
        val cfg = (application as SelsaNorApp).config
        if (cfg.phone().isNotEmpty()) {
            phoneEt.setText(cfg.phone())
            // Only the membership value "vip" shows as member; any other value shows as ordinary.
            status.text = "已登录：${cfg.phone()}（${if (cfg.membership() == "vip") "会员" else "普通会员"}）"
        }
        loginBtn.setOnClickListener { submit("log") }
        regBtn.setOnClickListener { submit("reg") }
        setContentView(root)
    }
}
