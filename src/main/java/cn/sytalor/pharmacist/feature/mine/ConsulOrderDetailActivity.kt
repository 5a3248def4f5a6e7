/*
 * Shows a consultation order's detail screen, filling the title, status, appointment time,
 * pharmacist and patient fields, prices, order number, creation time and close reason with fixed
 * literal text in initView rather than with loaded data.
 */
package cn.sytalor.pharmacist.feature.mine

import cn.sytalor.pharmacist.R
import cn.sytalor.pharmacist.base.BaseMvpActivity
import kotlinx.android.synthetic.main.aty_consult_order_detail.*

/**
 * 咨询订单详情
 */
class ConsulOrderDetailActivity : BaseMvpActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.aty_consult_order_detail
    }

    override fun initView() {
        super.initView()

        setTitlebarTitle("订单详情")
        tvOrderType.text = "已完成" //订单状态

        tvAppointmentTime.text = "预约时间：2019/05/09 12:30-14:00" //预约时间
        tvPharmacistName.text = "李明" //药师姓名
        tvPharmacistPosition.text = "执业医师" //医生职位
        tvOrderPrice.text = "¥49.00" // 订单价格
        tvPracticalPrice.text = "¥45.00" // 实际金额
        tvPatientName.text = "王芳" // 患者姓名
        tvPatientInfo.text = "男   55岁" // 患者信息
        tvOrderNum.text = "12345678910124535" //订单编号
        tvOrderCreateTime.text = "2019/05/19 10:15:56" // 创建时间

        tvOrderCloseReason.text = "医生超时未接诊关闭，系统已退款"
    }

    override fun initListener() {
        super.initListener()
        // Tapping the consultation record entry only shows its own label as a toast; nothing is
        // opened or loaded here.
        tvConsultRecord.setOnClickListener { v -> showToast(tvConsultRecord.text.toString()) }
    }
}
