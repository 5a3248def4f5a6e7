package cn.sytalor.pharmacist.http.resp

import cn.sytalor.core.util.CoreAppInfoUtil

import java.io.Serializable

class VersionCheckData : Serializable {
    val androidApkUrl: String? = ""
    private val androidNewestVersionName: String? = ""
    private val androidLowestVersionName: String? = ""
    val ioslowestVersionName: String? = ""
    val updateInfo: String? = ""

    /**
     * Version names are compared as strings. A running "2.0.1" against a newest "2.1.0" gives
     * true, and a null newest name gives false.
     */
    fun needUpdate(): Boolean {
        if (androidNewestVersionName == null) return false
        if (CoreAppInfoUtil.getVersionName().compareTo(androidNewestVersionName) < 0) return true
        return false
    }

    /**
     * This uses the same comparison against the lowest allowed version name. A null name never
     * forces an update.
     */
    fun needForceUpdate(): Boolean {
        if (androidLowestVersionName == null) return false
        if (CoreAppInfoUtil.getVersionName().compareTo(androidLowestVersionName) < 0) return true
        return false
    }

    /**
     * This includes the private version fields, which have no public getter.
     */
    override fun toString(): String {
        return "VersionCheckData(androidApkUrl=$androidApkUrl, androidNewestVersionName=$androidNewestVersionName, androidLowestVersionName=$androidLowestVersionName, ioslowestVersionName=$ioslowestVersionName, updateInfo=$updateInfo)"
    }
}
