/*
 * Builds a new list of key-value entries on each call: a detailed version string first, then the
 * app's version code.
 */
package cn.sytalor.pharmacist.config

import cn.sytalor.core.util.CoreAppInfoUtil

import com.sytalor.common.bean.CommHideValueBean

object HideValueUtil {

    /**
     * 生成集合(按照需求添加更多key - value)
     */
    fun packageList(): ArrayList<CommHideValueBean> {

        val list: ArrayList<CommHideValueBean> = ArrayList()

        val versionBean = CommHideValueBean()
        versionBean.keyName = "详细版本"
        // Both parts of this string are fixed literals, so it only changes when this line is
        // edited.
        versionBean.value = String.format("V%s.%s", "5.0.01", "4c1d311")

        val versionCodeBean = CommHideValueBean()
        versionCodeBean.keyName = "VersionCode"
        versionCodeBean.value = CoreAppInfoUtil.getVersionCode().toString()

        list.add(versionBean)
        list.add(versionCodeBean)

        return list
    }


}
