/*
 * Shows the patient details for one order. showPatientDetails starts this screen with the order id
 * as an Intent extra, and initView reads that extra back and passes it to getPatientDetails. When
 * the extra is absent, initView shows a toast and finishes instead.
 */
package cn.sytalor.pharmacist.feature.consult

import android.app.Activity
import android.content.Intent

import cn.sytalor.pharmacist.R
import cn.sytalor.pharmacist.base.BaseMvpActivity

class PatientDetailsActivity : BaseMvpActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.aty_patient_details
    }

    private var mOrderId: String? = null

    override fun initView() {
        super.initView()
        setTitlebarTitle("患者信息")
        mOrderId = intent.getStringExtra(KEY_ORDER_ID)
        if (mOrderId != null) {
            getPatientDetails(mOrderId)
        } else {
            showToast("订单id不能为空")
            finish()
        }
    }


    private fun getPatientDetails(orderId: String?) {
    }

    companion object {

        /**
         * showPatientDetails writes the extra under this key and initView reads it under the same
         * key, so both sides must keep using this constant.
         */
        private const val KEY_ORDER_ID = "oderId"

        @JvmStatic
        fun showPatientDetails(aty: Activity, oderId: String) {
            val intent = Intent(aty, PatientDetailsActivity::class.java)
            intent.putExtra(KEY_ORDER_ID, oderId)
            aty.startActivity(intent)
        }
    }
}
