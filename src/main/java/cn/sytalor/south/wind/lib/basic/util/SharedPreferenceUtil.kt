package cn.sytalor.south.wind.lib.basic.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import cn.sytalor.south.wind.lib.basic.http.resp.AccountInfoData

import kotlin.jvm.JvmStatic

/**
 * App-wide key/value store (the default SharedPreferences of the application). Members are static
 * for the Java callers of the chat module. initPreference must run first (PharmacistApplication).
 */
object SharedPreferenceUtil {

    private lateinit var mPreferences: SharedPreferences

    @JvmStatic
    fun initPreference(context: Context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
    }

    /**
     * Logged in while the token saved by AccountUtil.saveLoginToken is there; clearLoginToken
     * blanks it.
     */
    @JvmStatic
    fun isLogin(): Boolean {
        return getString("TOKEN").isNotEmpty()
    }

    /**
     * Empty string when the key is unset.
     */
    @JvmStatic
    fun getString(key: String): String {
        return getString(key, "")
    }

    @JvmStatic
    fun getString(key: String, defValue: String): String {
        return mPreferences.getString(key, defValue) ?: defValue
    }

    @JvmStatic
    fun getInt(key: String, defValue: Int): Int {
        return mPreferences.getInt(key, defValue)
    }

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return mPreferences.getBoolean(key, defValue)
    }

    @JvmStatic
    fun putString(key: String, value: String?) {
        mPreferences.edit().putString(key, value).apply()
    }

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        mPreferences.edit().putBoolean(key, value).apply()
    }

    /**
     * Writes every entry in one edit.
     */
    @JvmStatic
    fun putStringMap(map: Map<String, String>) {
        val editor = mPreferences.edit()
        map.forEach { editor.putString(it.key, it.value) }
        editor.apply()
    }

    /**
     * Saves the account fields under the keys their readers use. Null fields are skipped, so their
     * keys keep the last value (or the reader's default). The xmpp account and password are not
     * copied: XmppOperationUtil.saveAccountInfo derives and saves them, with XMPP_IS_REGISTER.
     */
    @JvmStatic
    fun updateAccountInfo(data: AccountInfoData) {
        val editor = mPreferences.edit()
        editor.putString("ACCOUNT", data.account)
        data.phone?.let { editor.putString("MOBILE", it) }
        data.name?.let { editor.putString("NAME", it) }
        data.avatarUrl?.let { editor.putString("USER_AVATAR_URL", it) }
        data.gender?.let { editor.putString("GENDER", it) }
        data.xmppHost?.let { editor.putString("xmpp_server", it) }
        data.xmppDomain?.let { editor.putString("xmpp_domain", it) }
        data.xmppPort?.let { editor.putInt("xmpp_port", it) }
        data.imFileServerUrl?.let { editor.putString("IM_FILE_SERVER_URL", it) }
        editor.apply()
    }

    /**
     * Removes every key, including the server and message settings.
     */
    @JvmStatic
    fun clearAll() {
        mPreferences.edit().clear().apply()
    }
}
