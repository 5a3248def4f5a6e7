/*
 * Shows one prescription for a pharmacist to audit. The id arrives as an intent extra, initView
 * requests the details, and the response fills the labelled text rows, the drug list adapter and
 * the bottom audit bar. The bar's visibility depends on the stored PORTAL_ID, the prescription's
 * first and second pharmacist ids and its status. Pass sends audit status 0 with no reason, while
 * fail first asks for a reason and sends status 1. A successful audit posts a sticky
 * RefreshRxOrderList event and closes the screen.
 */
package cn.sytalor.pharmacist.feature.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.sytalor.core.rx.RxScheduler
import cn.sytalor.http.lib.http.AbstractNetWorkOperationObserver
import cn.sytalor.http.lib.http.NetWorkOperationUtil
import cn.sytalor.pharmacist.R
import cn.sytalor.pharmacist.base.BaseMvpActivity
import cn.sytalor.pharmacist.feature.rx.RxOrderDetailsActivity
import cn.sytalor.south.wind.lib.basic.events.RefreshRxOrderList
import cn.sytalor.south.wind.lib.basic.http.Api
import cn.sytalor.south.wind.lib.basic.http.base.OperationApiResp
import cn.sytalor.south.wind.lib.basic.http.req.CheckPrescriptionReq
import cn.sytalor.south.wind.lib.basic.http.req.GetPrescriptionDetailsReq
import cn.sytalor.south.wind.lib.basic.http.resp.DrugItem
import cn.sytalor.south.wind.lib.basic.http.resp.GetPrescriptionDetailsResp
import cn.sytalor.south.wind.lib.basic.http.resp.PrescriptionDetailData
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil

import com.sytalor.common.adapter.CommBaseRecyclerViewAdapter
import com.sytalor.common.widget.CommRecyclerItemView

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

class RxPreviewDetailActivity : BaseMvpActivity() {

	companion object {
		private const val KEY_ID = "presId"
		@JvmStatic
		fun checkRxDetail(aty:Activity,presId:String){
			val intent = Intent(aty, RxPreviewDetailActivity::class.java)
			intent.putExtra(KEY_ID, presId)
			aty.startActivity(intent)
		}
	}

	private var mAdapter: DrugInfoAdapter? = null
	/**
	 * Set once in initView from the intent; checkRx only toasts and sends nothing while it is
	 * null.
	 */
	private var mPresId: String? = null


	private fun getPresDetails(presId: String) {
		showDialog()
		NetWorkOperationUtil.getApi(Api::class.java).getPrescriptionDetails(GetPrescriptionDetailsReq(presId))
				.compose(RxScheduler.ioMainScheduler())
				.subscribe(object : AbstractNetWorkOperationObserver<GetPrescriptionDetailsResp>(rxLifeManager) {
					// A successful call with null data skips fillLayout and only toasts msg, so
					// llChildRoot is not made visible; the progress dialog is dismissed on every
					// path.
					override fun onResponse(isSuccess: Boolean, response: GetPrescriptionDetailsResp?, msg: String?, disposable: Disposable?) {
						if (isSuccess&&response!=null) {
							if (response.data!=null) {
								fillLayout(response.data!!)
							}else{
								showToast(msg)
							}
						}else{
							showToast(msg)
						}
						dismissDialog()
					}
				})
	}

	/**
	 * Gender "1" maps to 男 and any other value, null included, to 女. A null drug list is replaced
	 * by an empty one so stale rows are cleared, and handleState runs last.
	 */
	private fun fillLayout(data: PrescriptionDetailData) {
		findViewById<LinearLayout>(R.id.llChildRoot).visibility = View.VISIBLE
		setTextContent(findViewById(R.id.tvHealthCardNo), "医保卡/就诊卡号：", data.medicalCardNum)
		setTextContent(findViewById(R.id.tvCostType), "费别：",data.costLevel)
		setTextContent(findViewById(R.id.tvName),"姓名：", data.name)
		setTextContent(findViewById(R.id.tvAge), "年龄：",data.age)
		setTextContent(findViewById(R.id.tvSex), "性别：", if("1"==data.gender) "男" else "女")
		setTextContent(findViewById(R.id.tvWeight), "体重：",data.weight)
		setTextContent(findViewById(R.id.tvDepartment),"科室：", data.department)
		setTextContent(findViewById(R.id.tvDoctorName), "医生：",data.doctorName)
		setTextContent(findViewById(R.id.tvAddressAndPhoneNum), "住址/电话：",data.address)
		setTextContent(findViewById(R.id.tvDiagnose), "临床诊断：",data.diagnose)
		val drugList = data.drugs
		if (drugList != null) {
			mAdapter?.setListData(drugList)
		}else{
			mAdapter?.setListData(ArrayList<DrugItem>())
		}
		handleState(data)

	}

	private fun handleState(data: PrescriptionDetailData) {
		//处于	10或12待审核状态的处方才显示底部操作栏
		// 若不是当前操作人审核 则显示 当前处方已被其他人员审核字样

		//处于10状态，查看firstPharmacistId是否等于当前人员，是则显示作为底部
		//若不等于，再查看secondPharmaId是否等于当前人员，是则底部显示
		// 若两者均不是，则显示当前处方已被其它药师受理字！！！
		val statusStr = data.status ?: run {
			findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
			return
		}
		// The first-pharmacist branch wins: when the portal id equals both ids, only status "10"
		// shows the bar and "12" hides it. Example: the id matches only secondPharmacistId and the
		// status is "12", so the bar is shown.
		val portalId = SharedPreferenceUtil.getString("PORTAL_ID")
		if (portalId==data.firstPharmacistId) {
			if ("10"==statusStr) {
				showBottom()
			}else{
				findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
			}
		}else{
			if ((portalId==data.secondPharmacistId)){
				if ("12"==statusStr) {
					showBottom()
				}else{
					findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
				}
			} else{
				showToast("该处方已被其他药师受理")
				findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
			}
		}
	}

	/**
	 * Used by both matching branches of handleState, so revealing the bar always comes with the
	 * accept toast.
	 */
	private fun showBottom() {
		findViewById<LinearLayout>(R.id.llBottom).visibility = View.VISIBLE
		showToast("您已受理该处方，请尽快审核")
	}

	/**
	 * Null and empty values both render as "--", for example an empty weight gives 体重：--.
	 */
	private fun setTextContent(tv: TextView, title:String,content: String?) {
		if (content!=null) {
			tv.text = getProcessText(title,if (TextUtils.isEmpty(content)) "--" else content)
		}else{
			tv.text=getProcessText(title,"--")
		}
	}

	override fun getLayoutResId(): Int=R.layout.aty_rx_preview_detail

	override fun initView() {
		super.initView()
		mPresId = intent.getStringExtra(KEY_ID)
		setTitlebarTitle("处方详情")
		// Reads the extra again instead of mPresId; both hold the same value after this method.
		setTvMenuRight(0, "订单详情", View.OnClickListener {
			RxOrderDetailsActivity.showTotalDetails(this,intent.getStringExtra(KEY_ID))
		})
		mAdapter = DrugInfoAdapter(this)
		findViewById<RecyclerView>(R.id.rcvDrugInfo).adapter = mAdapter

		mPresId?.let { getPresDetails(it) }

	}


	private fun getProcessText(label:String,text:String): Spanned {
		return Html.fromHtml(getHtmlStyleText(label, text))
	}

	/**
	 * Wraps only the label in a grey font tag and appends the value as is, so any markup in the
	 * value is parsed by Html.fromHtml. Callers join several such pieces with <br> to build
	 * multi-line text.
	 */
	private fun getHtmlStyleText(label: String, text: String?):String{
		return "<font color= '#a8a8a8'>" +label + "</font>" + text.toString()
	}

	inner class DrugInfoAdapter(context: Context?) : CommBaseRecyclerViewAdapter<DrugItem>(context) {
		override fun bindData(item: CommRecyclerItemView?, bean: DrugItem?, position: Int) {
			//药品名称
			var drugInfo: String? = getHtmlStyleText("名称：", bean?.drugName)
			//规格包装单位
			val specStr = bean?.spec
			var packStr: String? = bean?.pack
			val unitStr = bean?.packUnitName
			// An empty pack falls back to spec, and a non-empty unit is appended after a slash.
			// Example: pack "", spec "10mg*20" and unit 盒 give "10mg*20/盒".
			if (packStr == null || packStr.isEmpty()) {
				packStr = specStr
			}
			if (unitStr != null && unitStr.isNotEmpty()) {
				packStr = "$packStr/$unitStr"
			}
			drugInfo = "$drugInfo<br>${getHtmlStyleText("规格：", packStr)}"
			//用法
			drugInfo = "$drugInfo<br>${getHtmlStyleText("用法：", bean?.usage)}"
			//用量
			drugInfo = "$drugInfo<br>${getHtmlStyleText("用量：", bean?.dosage)}"
			//总量
			drugInfo = "$drugInfo<br>${getHtmlStyleText("总量：", "${bean?.totalCount ?: ""}${bean?.packUnitName ?: ""}")}"
			// The total joins totalCount and packUnitName, each blank when null, so 2 and 盒 give
			// 2盒. The whole joined HTML string is parsed once for the item's text view.
			item?.getView<TextView>(R.id.tvDrugInfo)?.text =Html.fromHtml(drugInfo)
		}

		override fun getRVItemViewLayoutID(type: Int): Int = R.layout.item_rx_detail_drug_info

	}


	override fun initListener() {
		super.initListener()
		findViewById<TextView>(R.id.tvAuditNoPass).setOnClickListener { inputNoGoResult() }
		// Pass sends audit status 0 with a null reason straight away, with no confirmation step.
		findViewById<TextView>(R.id.tvAuditPass).setOnClickListener { checkRx(0,null)}
	}

	/**
	 * The dialog cannot be cancelled by back or outside touch, so it closes only through Cancel or
	 * a Confirm with a reason. Its views are looked up after show(), because an AlertDialog builds
	 * its content only when shown. A blank trimmed reason keeps the dialog open with a toast.
	 */
	private fun inputNoGoResult() {
		val dialog = AlertDialog.Builder(this)
				.setView(R.layout.dialog_no_pass)
				.setCancelable(false)
				.create()
		dialog.setCanceledOnTouchOutside(false)
		dialog.show()
		val tvCancel = dialog.findViewById<View>(R.id.tvCancel)
		val tvConfirm = dialog.findViewById<View>(R.id.tvConfirm)
		val etReason: EditText? = dialog.findViewById<EditText>(R.id.etReason)
		tvCancel?.setOnClickListener { dialog.dismiss() }
		tvConfirm?.setOnClickListener {
			if (TextUtils.isEmpty(etReason?.text?.trim().toString())) {
				showToast("请输入处方审核不通过理由")
			}else{
				checkRx(1,etReason?.text?.trim().toString())
				dialog.dismiss()
			}
		}
		etReason?.postDelayed({
			showKeyboard(etReason)
		},100)
	}
	/**
	 * Makes the field focusable, focuses it and asks the input method to show. Any exception is
	 * printed and swallowed, and a null field does nothing.
	 */
	fun showKeyboard(editText: EditText?) {
		if (editText != null) {
			try {
				//设置可获得焦点
				editText.isFocusable = true
				editText.isFocusableInTouchMode = true
				//请求获得焦点
				editText.requestFocus()
				//调用系统输入法
				val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				inputManager.showSoftInput(editText, 0)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

	private fun checkRx(checkStatus: Int, reason: String?) {
		// The request is sent only when mPresId is set; otherwise the elvis branch shows the
		// empty-id toast.
		mPresId?.let {
			showDialog()
			NetWorkOperationUtil.getApi(Api::class.java)
					.checkPrescription(CheckPrescriptionReq(it, checkStatus, reason))
					.compose(RxScheduler.ioMainScheduler())
					.subscribe(object : AbstractNetWorkOperationObserver<OperationApiResp>(rxLifeManager){
						// Success is judged by resp.isOk() rather than isSuccess. The event is
						// posted sticky, so a list screen that registers later still receives it
						// before this screen finishes.
						override fun onResponse(isSuccess: Boolean, resp: OperationApiResp?, msg: String?, disposable: Disposable?) {
							dismissDialog()
							if (resp!=null&&resp.isOk()) {
								showToast("处方审核成功")
								EventBus.getDefault().postSticky(RefreshRxOrderList())
								finish()
							}else{
								showToast(msg?:"服务器内部错误")
							}
						}
					})

		}?:showToast("处方id为空")

	}
}
