/*
 * Keeps each service's system question list both in memory and in the ContactProvider table, where
 * it is stored as one JSON string in system_question_state. Reads try the in-memory map first and
 * fall back to parsing the stored JSON, but a list read from the database is not put into the map.
 * Saving writes to both places. A state update swaps one bean in the list and writes the whole
 * list back to the database.
 */
package cn.sytalor.south.module.chat.utils

import android.content.ContentValues
import android.text.TextUtils

import cn.sytalor.core.util.CoreGsonUtil
import cn.sytalor.south.module.chat.db.ContactProvider
import cn.sytalor.south.module.chat.http.resp.InquirySystemQuesBean
import cn.sytalor.south.wind.lib.basic.BasicLibApp

import com.google.gson.reflect.TypeToken

import kotlin.jvm.JvmStatic

object InquirySystemQuesAnswerUtil {

    /**
     * The map holds the list objects themselves, so a caller that changes a returned list also
     * changes the cached copy.
     */
    private val quesCacheMap = LinkedHashMap<String, ArrayList<InquirySystemQuesBean>>() // 问答列表缓存，Key为serviceId

    @JvmStatic
    fun sortInquiryQuesList(list: List<InquirySystemQuesBean>): ArrayList<InquirySystemQuesBean> {
        val result = ArrayList<InquirySystemQuesBean>()
        // sortedBy sorts in ascending order and is stable, so beans with equal sort keep their
        // input order. The input list is left unchanged.
        result.addAll(list.sortedBy { it.sort })
        return result
    }

    @JvmStatic
    fun getInquirySystemQues(serviceId: String): ArrayList<InquirySystemQuesBean>? {
        if (quesCacheMap.containsKey(serviceId) && quesCacheMap[serviceId] != null) {
            return quesCacheMap[serviceId]
        }
        return getInquiryQuesFromDb(serviceId)
    }

    private fun getInquiryQuesFromDb(serviceId: String): ArrayList<InquirySystemQuesBean>? {
        val res = ContactProvider.querySysQues(BasicLibApp.mApplication, serviceId)
        // A null or empty stored value means nothing was saved for this service.
        if (TextUtils.isEmpty(res)) {
            return null
        }
        try {
            val list = CoreGsonUtil.json2bean<ArrayList<InquirySystemQuesBean>>(res, object : TypeToken<ArrayList<InquirySystemQuesBean>>() {}.type)
            if (list != null) {
                return list
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    @JvmStatic
    fun saveSystemQuesList(list: ArrayList<InquirySystemQuesBean>, serviceId: String) {
        quesCacheMap[serviceId] = list
        updateInquiryQues2DB(list, serviceId)
    }

    @JvmStatic
    fun updateSystemQuesState(bean: InquirySystemQuesBean, orderId: String) {
        var list = getInquirySystemQues(orderId)
        if (list != null) {
            for ((index, b) in list.withIndex()) {
                // Beans with an empty officeVisitQuestionnaireId never match. Only the first match
                // is replaced, and if nothing matches, nothing is written.
                if (!TextUtils.isEmpty(bean.officeVisitQuestionnaireId) && bean.officeVisitQuestionnaireId == b.officeVisitQuestionnaireId) {
                    list[index] = bean // 找到这条记录，更新掉
                    if (quesCacheMap.containsKey(orderId) && quesCacheMap[orderId] != null) {
                        // If list came from the cache, it is this same object, so this set repeats
                        // the one above. If it came from the database, the map has no entry and
                        // this step is skipped.
                        quesCacheMap[orderId]?.set(index, bean)
                    }
                    updateInquiryQues2DB(list, orderId)
                    return
                }
            }
        }
    }

    private fun updateInquiryQues2DB(list: ArrayList<InquirySystemQuesBean>, serviceId: String) {
        val values = ContentValues()
        values.put("system_question_state", CoreGsonUtil.bean2json(list))
        // This only updates existing rows whose service_id equals serviceId, so a service without
        // a row gets nothing stored.
        BasicLibApp.mApplication.contentResolver.update(ContactProvider.CONTENT_URI, values, "service_id =?", arrayOf(serviceId))
    }
}
