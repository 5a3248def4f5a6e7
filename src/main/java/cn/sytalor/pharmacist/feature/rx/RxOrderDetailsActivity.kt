/*
 * Shows the details of one prescription order, fetched by the id that showTotalDetails puts in the
 * launching Intent. On start, initView binds every view into the nullable fields and calls
 * getData, which requests the details on an IO thread and handles the reply on the main thread. A
 * successful reply goes to fillLayout, which runs the section fill methods in order and then makes
 * the root scroll view visible. Text fields go through showText or showDiseaseText, which turn
 * empty values into fixed placeholders. Three inner adapters draw the drug, prescription-history
 * and complaint-image lists.
 */
package cn.sytalor.pharmacist.feature.rx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.sytalor.core.rx.RxScheduler
import cn.sytalor.ep.yqw.R
import cn.sytalor.http.lib.http.AbstractNetWorkOperationObserver
import cn.sytalor.http.lib.http.NetWorkOperationUtil
import cn.sytalor.pharmacist.base.BaseMvpActivity
import cn.sytalor.pharmacist.bean.PrescriptionOrderDetailData
import cn.sytalor.pharmacist.bean.RxCheckInfo
import cn.sytalor.pharmacist.http.AppApi
import cn.sytalor.pharmacist.http.resp.PrescriptionOrderDetailResp
import cn.sytalor.photo.util.PhotoGlideUtil
import cn.sytalor.south.module.chat.feature.RxJumper
import cn.sytalor.south.wind.lib.basic.http.req.GetPrescriptionDetailsReq
import cn.sytalor.south.wind.lib.basic.http.resp.DrugItem
import com.sytalor.common.adapter.CommBaseRecyclerViewAdapter
import com.sytalor.common.widget.CommRecyclerItemView
import io.reactivex.disposables.Disposable

class RxOrderDetailsActivity : BaseMvpActivity() {
    /**
     * Every view field stays null until findView runs, so each use goes through a safe call or a
     * null check.
     */
    private var tvOrderNum: TextView? = null
    private var tvOrderDate: TextView? = null
    private var tvOrderStatus: TextView? = null
    private var tvDrugstoreName: TextView? = null
    private var tvDrugstoreEmp: TextView? = null
    private var llOrderInfoBar: View? = null
    private var ivOrderInfoExpand: View? = null
    private var llPatientInfoBar: View? = null
    private var ivPatientInfoExpand: View? = null
    private var tvPatientName: TextView? = null
    private var tvPatientGender: TextView? = null
    private var tvPatientAge: TextView? = null
    private var tvIdCard: TextView? = null
    private var tvMedicineCardSn: TextView? = null
    private var tvPayType: TextView? = null
    private var tvPhoneNum: TextView? = null
    private var llAnamnesisInfoBar: View? = null
    private var ivAnamnesisInfoExpand: View? = null
    private var tvAllergyDrug: TextView? = null
    private var tvIsSpecificNation: TextView? = null
    private var tvSGPTStatus: TextView? = null
    private var tvRenalStatus: TextView? = null
    private var tvGxyStatus: TextView? = null
    private var tvTnbStatus: TextView? = null
    private var tvHeartDiseasesStatus: TextView? = null
    private var tvOtherIllness: TextView? = null
    private var llMainSuitInfoBar: View? = null
    private var ivMainSuitInfoExpand: View? = null
    private var tvMainSuit: TextView? = null
    private var llMainSuitImg: View? = null
    private var rlvImg: RecyclerView? = null
    private var llDrugsInfoBar: View? = null
    private var ivDrugsInfoExpand: View? = null
    private var rlvDrugs: RecyclerView? = null
    private var llRxInfoBar: View? = null
    private var ivRxInfoExpand: View? = null
    private var ivRxIcon: View? = null
    private var rlvRxInfo: RecyclerView? = null
    private var llDoctorInfoBar: View? = null
    private var ivDoctorInfoExpand: View? = null
    private var tvDoctorName: TextView? = null
    private var tvWatchDoctor: View? = null
    private var tvDoctorPhone: TextView? = null
    private var tvCallPhone: View? = null

    companion object {
        /**
         * The same extra key is written by showTotalDetails and read by getData and by the
         * prescription icon's click handler, so all three must agree on it.
         */
        private const val RX_ID = "rxId"
        @JvmStatic
        fun showTotalDetails(aty: Activity?, rxId: String?) {
            // A null Activity makes the launch a no-op; a null rxId is still put in the Intent and
            // is later read back as an empty string.
            if (aty == null) {
                return
            }
            val intent = Intent(aty, RxOrderDetailsActivity::class.java)
            intent.putExtra(RX_ID, rxId)
            aty.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int = R.layout.aty_rx_details

    /**
     * findView must run before getData, because the reply callback fills the fields that findView
     * assigns.
     */
    override fun initView() {
        super.initView()
        setTitlebarTitle("订单详情")
        findView()
        getData()
    }

    private fun findView() {
        tvOrderNum = findViewById(R.id.tvOrderNum)
        tvOrderDate = findViewById(R.id.tvOrderDate)
        tvOrderStatus = findViewById(R.id.tvOrderStatus)
        tvDrugstoreName = findViewById(R.id.tvDrugstoreName)
        tvDrugstoreEmp = findViewById(R.id.tvDrugstoreEmp)
        llOrderInfoBar = findViewById(R.id.llOrderInfoBar)
        ivOrderInfoExpand = findViewById(R.id.ivOrderInfoExpand)
        llPatientInfoBar = findViewById(R.id.llPatientInfoBar)
        ivPatientInfoExpand = findViewById(R.id.ivPatientInfoExpand)
        tvPatientName = findViewById(R.id.tvPatientName)
        tvPatientGender = findViewById(R.id.tvPatientGender)
        tvPatientAge = findViewById(R.id.tvPatientAge)
        tvIdCard = findViewById(R.id.tvIdCard)
        tvMedicineCardSn = findViewById(R.id.tvMedicineCardSn)
        tvPhoneNum = findViewById(R.id.tvPhoneNum)
        tvPayType = findViewById(R.id.tvPayType)
        llAnamnesisInfoBar = findViewById(R.id.llAnamnesisInfoBar)
        ivAnamnesisInfoExpand = findViewById(R.id.ivAnamnesisInfoExpand)
        tvAllergyDrug = findViewById(R.id.tvAllergyDrug)
        tvIsSpecificNation = findViewById(R.id.tvIsSpecificNation)
        tvSGPTStatus = findViewById(R.id.tvSGPTStatus)
        tvRenalStatus = findViewById(R.id.tvRenalStatus)
        tvGxyStatus = findViewById(R.id.tvGxyStatus)
        tvTnbStatus = findViewById(R.id.tvTnbStatus)
        tvHeartDiseasesStatus = findViewById(R.id.tvHeartDiseasesStatus)
        tvOtherIllness = findViewById(R.id.tvOtherIllness)
        llMainSuitInfoBar = findViewById(R.id.llMainSuitInfoBar)
        ivMainSuitInfoExpand = findViewById(R.id.ivMainSuitInfoExpand)
        tvMainSuit = findViewById(R.id.tvMainSuit)
        rlvImg = findViewById(R.id.rlvImg)
        llMainSuitImg = findViewById(R.id.llMainSuitImg)
        llDrugsInfoBar = findViewById(R.id.llDrugsInfoBar)
        ivDrugsInfoExpand = findViewById(R.id.ivDrugsInfoExpand)
        rlvDrugs = findViewById(R.id.rlvDrugs)
        llRxInfoBar = findViewById(R.id.llRxInfoBar)
        ivRxInfoExpand = findViewById(R.id.ivRxInfoExpand)
        ivRxIcon = findViewById(R.id.ivRxIcon)
        rlvRxInfo = findViewById(R.id.rlvRxInfo)
        llDoctorInfoBar = findViewById(R.id.llDoctorInfoBar)
        ivDoctorInfoExpand = findViewById(R.id.ivDoctorInfoExpand)
        tvDoctorName = findViewById(R.id.tvDoctorName)
        tvWatchDoctor = findViewById(R.id.tvWatchDoctor)
        tvDoctorPhone = findViewById(R.id.tvDoctorPhone)
        tvCallPhone = findViewById(R.id.tvCallPhone)
    }

    /**
     * The fill order matters for ivRxIcon: fillRxLayout gives it an empty listener, and the
     * assignment below then replaces it.
     */
    private fun fillLayout(data: PrescriptionOrderDetailData) {
        //订单信息，患者信息，既往病史，主诉，处方，药品，医生信息
        fillOrderInfo(data)
        fillPatientInfo(data)
        fillPMHInfo(data)
        fillMainSuit(data)
        fillRxLayout(data)
        fillDrugLayout(data)
        fillDoctorInfo(data)
        //电子处方单跳转
        ivRxIcon?.setOnClickListener {
            RxJumper.startAction(this, intent?.getStringExtra(RX_ID) ?: "")
        }

        val layoutRoot: NestedScrollView = findViewById(R.id.nlRoot)
        layoutRoot.visibility = View.VISIBLE
    }

    private fun fillDrugLayout(data: PrescriptionOrderDetailData) {
        // A null drugs list counts as empty: the list is hidden and the method returns before any
        // adapter is made.
        if (data.drugs?.isNotEmpty() == true) {
            rlvDrugs?.visibility = View.VISIBLE
        } else {
            rlvDrugs?.visibility = View.GONE
            return
        }
        // A fresh adapter and layout manager are made on each call, so calling this method again
        // replaces the old list.
        val adapter = DrugInfoAdapter(this)
        rlvDrugs?.run {
            setAdapter(adapter)
            //列表嵌套在滚动布局中，自身不滚动
            layoutManager = object : LinearLayoutManager(this@RxOrderDetailsActivity) {
                override fun canScrollVertically(): Boolean = false
            }
        }
        adapter.setListData(data.drugs)
    }

    private fun fillDoctorInfo(data: PrescriptionOrderDetailData) {
        showText(tvDoctorName, data.doctorName)
        showText(tvDoctorPhone, data.doctorMobile)
        // showText writes "--" only when the mobile number is null or empty, so this listener is
        // attached only when a number was given. If tvDoctorPhone is null, the comparison is also
        // true.
        if (tvDoctorPhone?.text != "--") {
            tvCallPhone?.setOnClickListener { }
        }
        tvWatchDoctor?.setOnClickListener { }
    }

    private fun fillRxLayout(data: PrescriptionOrderDetailData) {
        // fillLayout replaces this empty listener after this method returns; moving that
        // assignment above the fillRxLayout call would leave the icon with this empty one.
        ivRxIcon?.setOnClickListener { }
        if (data.presHistory?.isNotEmpty() == true) {
            rlvRxInfo?.visibility = View.VISIBLE
        } else {
            rlvRxInfo?.visibility = View.GONE
            return
        }
        val adapter = RxInfoAdapter(this)
        rlvRxInfo?.run {
            setAdapter(adapter)
            //列表嵌套在滚动布局中，自身不滚动
            layoutManager = object : LinearLayoutManager(this@RxOrderDetailsActivity) {
                override fun canScrollVertically(): Boolean = false
            }
        }
        adapter.setListData(data.presHistory)
    }

    private fun fillMainSuit(data: PrescriptionOrderDetailData) {
        showText(tvMainSuit, data.mainSuit)
        // The complaint text is filled first, so it shows even when there are no images and the
        // method returns early.
        if (data.mainSuitImgs?.isNotEmpty() == true) {
            rlvImg?.visibility = View.VISIBLE
        } else {
            rlvImg?.visibility = View.GONE
            return
        }
        // Images are laid out in one horizontal row, and vertical scrolling is turned off so the
        // row does not fight the outer scroll view.
        rlvImg?.layoutManager = object : LinearLayoutManager(this@RxOrderDetailsActivity, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollVertically(): Boolean = false
        }
        val adapter = ImgAdapter(this)
        rlvImg?.adapter = adapter
        adapter.setListData(data.mainSuitImgs)
    }

    private fun fillPMHInfo(data: PrescriptionOrderDetailData) {
        showDiseaseText(tvAllergyDrug, data.allergy)
        // specificNation is a flag: only "1" gives "是", and any other value, null included, gives
        // "否", which showDiseaseText then shows in the grey colour.
        showDiseaseText(tvIsSpecificNation, if ("1" == data.specificNation) "是" else "否")
        showDiseaseText(tvSGPTStatus, data.hasHypohepatia)
        showDiseaseText(tvRenalStatus, data.renalStatus)
        showDiseaseText(tvGxyStatus, data.hypertensionHis)
        showDiseaseText(tvTnbStatus, data.tnbStatus)
        showDiseaseText(tvHeartDiseasesStatus, data.heartStatus)
        showDiseaseText(tvOtherIllness, data.otherDiseaseStatus)
    }

    /**
     * Maps a history answer to either a plain "否" or a highlighted value. Null, empty, "否", "无"
     * and "0" all show "否" in color66. Any other text is shown as it is in colorff6333, so "无" is
     * shown grey as "否", while a drug name such as "青霉素" is shown in the highlight colour.
     */
    private fun showDiseaseText(tv: TextView?, text: String?) {
        if (tv == null) {
            return
        }
        if (TextUtils.isEmpty(text) || "否" == text || "无" == text || "0" == text) {
            tv.text = "否"
            tv.setTextColor(resources.getColor(R.color.color66))
        } else {
            tv.text = text
            tv.setTextColor(resources.getColor(R.color.colorff6333))
        }
    }

    private fun fillPatientInfo(data: PrescriptionOrderDetailData) {
        showText(tvPatientName, data.name)
        // Only "1" maps to "男"; any other gender value, null included, is shown as "女".
        showText(tvPatientGender, if ("1" == data.gender) "男" else "女")
        // The appended "岁" means this string is never empty, so the "--" fallback never applies to
        // age.
        showText(tvPatientAge, data.age.toString() + "岁")
        showText(tvIdCard, data.patientIdCard)
        showText(tvMedicineCardSn, data.medicalCardNum)
        showText(tvPayType, data.payType)
        showText(tvPhoneNum, data.patientMobile)
    }

    /**
     * Null or empty text is shown as "--". fillDoctorInfo tests for this exact placeholder to
     * decide whether the phone can be called.
     */
    private fun showText(tv: TextView?, text: String?) {
        if (tv == null) {
            return
        }
        if (TextUtils.isEmpty(text)) {
            tv.text = "--"
        } else {
            tv.text = text
        }
    }

    private fun fillOrderInfo(data: PrescriptionOrderDetailData) {
        showText(tvOrderNum, data.orderNum)
        showText(tvOrderDate, data.createTime)
        showText(tvOrderStatus, data.statusName)
        showText(tvDrugstoreName, data.drugStore)
        showText(tvDrugstoreEmp, data.drugStoreEmp)
    }

    /**
     * 获取数据
     */
    private fun getData() {
        // The dialog opened here is closed at the end of onResponse, on both the success and the
        // failure path.
        showDialog()

        // A missing id is sent as an empty string. ioMainScheduler puts the request on an IO
        // thread and the callback on the main thread, which the view updates in fillLayout need.
        NetWorkOperationUtil.getApi(AppApi::class.java)
                .getRxDetails(GetPrescriptionDetailsReq(intent?.getStringExtra(RX_ID) ?: ""))
                .compose(RxScheduler.ioMainScheduler())
                .subscribe(object : AbstractNetWorkOperationObserver<PrescriptionOrderDetailResp>(rxLifeManager) {
                    // There are three outcomes: a transport failure shows msg or the default
                    // toast; a reply with isSuccess false or no data shows the same kind of toast;
                    // and a null response shows nothing apart from closing the dialog.
                    override fun onResponse(isSuccess: Boolean, response: PrescriptionOrderDetailResp?, msg: String?, disposable: Disposable?) {
                        if (isSuccess) {
                            if (response != null) {
                                if (response.isSuccess && response.data != null) {
                                    // data was checked for null on the line above, so the non-null
                                    // assertion holds at this point.
                                    fillLayout(response.data!!)
                                } else {
                                    showToast(msg ?: "服务器内部错误")
                                }
                            }
                        } else {
                            showToast(msg ?: "服务器内部错误")
                        }
                        dismissDialog()
                    }
                })
    }

    /**
     * Builds an HTML fragment with the label in grey and the value right after it. A null value is
     * written by the string template as the text "null", so ("用法：", null) ends in "</font>null".
     */
    private fun getHtmlStyleText(label: String, text: String?): String {
        return "<font color= '#a8a8a8'>$label</font>$text"
    }

    /**
     * Each drug row is one TextView holding five HTML lines: name, specification, usage, dosage
     * and total.
     */
    private inner class DrugInfoAdapter(context: Context?) : CommBaseRecyclerViewAdapter<DrugItem>(context) {
        override fun getRVItemViewLayoutID(viewType: Int): Int {
            return R.layout.item_rx_detail_drug_info
        }

        override fun bindData(item: CommRecyclerItemView?, bean: DrugItem?, position: Int) {
            val drugName = getHtmlStyleText("名称：", bean?.drugName)
            // The specification text starts as spec, is replaced by pack when pack is not empty,
            // and then gets "/unit" appended when packUnitName is not empty. For example, spec
            // "10mg", pack "10mg×20" and unit "盒" give "10mg×20/盒".
            var drugPack = bean?.spec
            if (bean?.pack?.isNotEmpty() == true) {
                drugPack = bean?.pack
            }
            if (bean?.packUnitName?.isNotEmpty() == true) {
                drugPack = "$drugPack/${bean?.packUnitName}"
            }
            drugPack = getHtmlStyleText("规格：", drugPack)
            val drugUsages = getHtmlStyleText("用法：", bean?.usage)
            val drugDoseage = getHtmlStyleText("用量：", bean?.dosage)
            // The count and the unit are joined with no separator, so 2 and "盒" give "2盒". A null
            // part is left out.
            val drugTotalCount = getHtmlStyleText("总量：", "${bean?.totalCount ?: ""}${bean?.packUnitName ?: ""}")
            // The five fragments are joined with <br> and parsed by Html.fromHtml, so the grey
            // font tags are shown as styling.
            item?.getView<TextView>(R.id.tvDrugInfo)?.text = Html.fromHtml("$drugName<br>$drugPack<br>$drugUsages<br>$drugDoseage<br>$drugTotalCount")
        }

    }

    /**
     * Each history entry fills a date line from time and a text line from info, with no
     * placeholder for empty values.
     */
    private inner class RxInfoAdapter(context: Context) : CommBaseRecyclerViewAdapter<RxCheckInfo>(context) {
        override fun getRVItemViewLayoutID(viewType: Int): Int {
            return R.layout.item_rx_simple_info
        }

        override fun bindData(item: CommRecyclerItemView, bean: RxCheckInfo, position: Int) {
            item.getView<TextView>(R.id.tvDate)?.text = bean.time
            item.getView<TextView>(R.id.tvInfo)?.text = bean.info
        }

    }

    /**
     * Each string in mainSuitImgs is passed to PhotoGlideUtil.loadRoundImage and shown with
     * rounded corners; rows whose layout lacks ivImg are left blank.
     */
    private inner class ImgAdapter(context: Context) : CommBaseRecyclerViewAdapter<String>(context) {
        override fun getRVItemViewLayoutID(viewType: Int): Int {
            return R.layout.item_img
        }

        override fun bindData(item: CommRecyclerItemView, bean: String, position: Int) {
            val view: ImageView? = item.getView(R.id.ivImg)
            if (view != null) {
                PhotoGlideUtil.loadRoundImage(mContext, bean, view)
            }
        }

    }
}
