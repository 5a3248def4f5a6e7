/*
 * Lets the user view their profile and change the avatar. initView fills the avatar, name and sex
 * from shared preferences. Picking a photo stores its local path in the avatar row's tag, and that
 * tag is the only state linking the picker to the save step. The right title-bar "保存" menu starts
 * the chain updateAvatar → upload file → updateInfo → server update. On success it writes the new
 * URL back to preferences and closes the screen.
 */
package cn.sytalor.pharmacist.feature.mine

import cn.finalteam.rxgalleryfinal.bean.ImageCropBean
import cn.sytalor.core.rx.RxScheduler
import cn.sytalor.http.lib.http.AbstractNetWorkOperationObserver
import cn.sytalor.http.lib.http.NetWorkOperationUtil
import cn.sytalor.pharmacist.R
import cn.sytalor.pharmacist.base.BaseMvpActivity
import cn.sytalor.pharmacist.http.AppApi
import cn.sytalor.pharmacist.http.req.UpdateAvatarReq
import cn.sytalor.photo.util.PhotoChooseUtil
import cn.sytalor.photo.util.PhotoGlideUtil
import cn.sytalor.south.wind.lib.basic.http.base.OperationApiResp
import cn.sytalor.south.wind.lib.basic.util.DefaultUploadImgUrlHandler
import cn.sytalor.south.wind.lib.basic.util.FrontSingleUploadCallback
import cn.sytalor.south.wind.lib.basic.util.FrontUploadImgUtil
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil

import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.aty_mine_info.*

/**
 * 个人资料页面
 */
class MineInfoActivity : BaseMvpActivity() {

    override fun getLayoutResId(): Int = R.layout.aty_mine_info

    override fun initView() {
        super.initView()
        setTitlebarTitle("个人资料")
        // Save only drives the avatar flow; name and sex are shown but never sent.
        setTvMenuRight(0,"保存") { updateAvatar() }

        //头像
        PhotoGlideUtil.loadCircleImage(this, SharedPreferenceUtil.getString("USER_AVATAR_URL"),
          R.drawable.default_avatar_doctor, ivAvatar)
        //姓名
        miName.setTvRightText(SharedPreferenceUtil.getString("NAME"))
        //性别
        miSex.setTvRightText(if (SharedPreferenceUtil.getString("GENDER") == "1") "男" else "女")

    }

    /**
     * 更换头像
     */
    private fun updateAvatar() {
        // The progress dialog opens before any check, so each branch below must dismiss it, either
        // directly, through uploadFail, or in updateInfo's response.
        showDialog()
        //上传头像
        val tag = llAvatar.tag
        // The tag is set only by the photo picker in initListener, so a null tag means no new
        // photo was chosen and nothing is saved.
        if (tag != null && tag is String) {
            // Skips the upload when the tag equals the stored avatar value.
            if (tag == SharedPreferenceUtil.getString("USER_AVATAR_URL")) {
                dismissDialog()
                return
            }

            FrontUploadImgUtil.uploadImg(tag, "", object : FrontSingleUploadCallback {
                override fun callback(isSuccess: Boolean, result: String?, reason: String?) {
                    if (isSuccess) {
                        // A successful upload with a null result reaches the elvis branch and is
                        // reported as a failure. When result is present, let returns Unit and the
                        // elvis is not taken.
                        result?.let {
                            // Turns the raw upload result into the avatar value. A null or blank
                            // value counts as a failed upload.
                            val avatar = DefaultUploadImgUrlHandler.handleUrl(it)
                            if (!avatar.isNullOrBlank()){
                                updateInfo(avatar)
                            }else{
                                uploadFail(reason)
                            }
                        } ?: uploadFail(reason)
                    } else {
                        uploadFail(reason)
                    }
                }
            })
        } else {
            dismissDialog()
        }
    }

    // Sends the uploaded avatar value to the server. The observer is tied to rxLifeManager.
    private fun updateInfo(avatar: String) {
        NetWorkOperationUtil.getApi(AppApi::class.java)
          .updateAvatar(UpdateAvatarReq(avatar))
          .compose(RxScheduler.ioMainScheduler())
          .subscribe(object : AbstractNetWorkOperationObserver<OperationApiResp>(rxLifeManager) {
              override fun onResponse(isSuccess: Boolean, response: OperationApiResp?, msg: String?, disposable: Disposable?) {
                  dismissDialog()
                  // Preferences change and the screen closes only when a response exists and
                  // isOk() holds. Otherwise the server message, or a fixed fallback text, is shown
                  // and the user stays on the page.
                  response?.takeIf { it.isOk() }?.let {
                      //存入SP
                      SharedPreferenceUtil.putString("USER_AVATAR_URL", avatar)
                      showToast("更新头像成功")
                      finish()
                  } ?: showToast(msg ?: "服务器内部错误")
              }
          })
    }

    // Closes out a failed upload: shows the reason, or the fallback text when it is null, and
    // releases the dialog opened in updateAvatar.
    private fun uploadFail(msg: String?) {
        showToast("更新头像失败：${msg ?: "服务器内部错误"}")
        dismissDialog()
    }

    override fun initListener() {
        super.initListener()
        llAvatar.setOnClickListener {
            PhotoChooseUtil.chooseOnePhoto(this, object : PhotoChooseUtil.IChoosePhotoNoCrop {
                override fun onResult(bean: ImageCropBean) {
                    // The uncropped original path is kept; it is shown at once and uploaded later
                    // only if the user saves.
                    val originalPath = bean.originalPath
                    //显示圆角头像
                    PhotoGlideUtil.loadCirclePatientAvatar(this@MineInfoActivity, originalPath, ivAvatar)
                    //保存
                    llAvatar.tag = originalPath
                }
            })
        }
    }
}
