/*
 * Debug screen whose button opens ChatActivity for a fixed user, passing the chat JID and a
 * ChatParams with isDebug set to true.
 */
package cn.sytalor.pharmacist.feature.test

import android.content.Intent

import cn.sytalor.pharmacist.R
import cn.sytalor.pharmacist.base.BaseMvpActivity
import cn.sytalor.south.module.chat.feature.ChatActivity
import cn.sytalor.south.wind.lib.basic.bean.ChatParams
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil

import kotlinx.android.synthetic.main.aty_test_chat.*

class TestChatActivity : BaseMvpActivity() {

    override fun getLayoutResId(): Int = R.layout.aty_test_chat

    override fun initView() {
        super.initView()
        setTitlebarTitle("测试聊天")
    }

    override fun initListener() {
        super.initListener()
        btnToChat.setOnClickListener {
            val uuid = "user_45954"
            val alias =  "问诊中"
            val chatParams = ChatParams(alias, "", "0", "0", "3");
            chatParams.isDebug = true ;
            val intent = Intent(this@TestChatActivity, ChatActivity::class.java);
            // The JID is the user id, "@" and the stored xmpp_domain string. If xmpp_domain is
            // "d", this gives "user_45954@d".
            intent.putExtra("keyChatJid", uuid + "@" + SharedPreferenceUtil.getString("xmpp_domain"));
            intent.putExtra("intent_params",  chatParams);
            startActivity(intent);
        }
    }
}
