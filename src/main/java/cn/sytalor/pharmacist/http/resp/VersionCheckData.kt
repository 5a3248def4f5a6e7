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
     * Version names are compared part by part, as numbers where both parts are numbers. A running
     * "2.0.1" against a newest "2.1.0" gives true, "1.10.0" against "1.9.0" false, and a null
     * newest name gives false.
     */
    fun needUpdate(): Boolean {
        if (androidNewestVersionName == null) return false
        if (compareVersionName(CoreAppInfoUtil.getVersionName(), androidNewestVersionName) < 0) return true
        return false
    }

    /**
     * This uses the same comparison against the lowest allowed version name. A null name never
     * forces an update.
     */
    fun needForceUpdate(): Boolean {
        if (androidLowestVersionName == null) return false
        if (compareVersionName(CoreAppInfoUtil.getVersionName(), androidLowestVersionName) < 0) return true
        return false
    }

    /**
     * Missing parts count as "0", so "2.1" equals "2.1.0"; parts that are not both numbers compare
     * as strings.
     */
    private fun compareVersionName(name: String, other: String): Int {
        val parts = name.split(".")
        val otherParts = other.split(".")
        for (i in 0 until maxOf(parts.size, otherParts.size)) {
            val part = parts.getOrElse(i) { "0" }
            val otherPart = otherParts.getOrElse(i) { "0" }
            val number = part.toIntOrNull()
            val otherNumber = otherPart.toIntOrNull()
            val result = if (number != null && otherNumber != null) number.compareTo(otherNumber) else part.compareTo(otherPart)
            if (result != 0) return result
        }
        return 0
    }

    /**
     * This includes the private version fields, which have no public getter.
     */
    override fun toString(): String {
        return "VersionCheckData(androidApkUrl=$androidApkUrl, androidNewestVersionName=$androidNewestVersionName, androidLowestVersionName=$androidLowestVersionName, ioslowestVersionName=$ioslowestVersionName, updateInfo=$updateInfo)"
    }
}
