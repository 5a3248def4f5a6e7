/*
 * Base for activities that keep an XMPP service bound while in the foreground and show a top
 * status bar for network and connection trouble. onCreate starts the service through
 * XmppOperationUtil, onResume binds it and joins the shared XMPPReceiver listener list, and
 * onPause undoes both, so the binding lasts from resume to pause. When the binding arrives, the
 * activity registers for connection callbacks and logs in with stored credentials if it is not yet
 * authenticated. Connection and network callbacks both update the bar through setNewErrorView and
 * then call the overridable hooks. mNetErrorView is created in setContentView, which must run
 * before onResume uses it.
 */
package cn.sytalor.south.module.chat.feature;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sytalor.core.util.CoreToastUtil;
import cn.sytalor.pharmacist.base.BaseMvpActivity;
import cn.sytalor.south.module.chat.R;
import cn.sytalor.south.module.chat.listeners.XMPPConnectionStatusListener;
import cn.sytalor.south.module.chat.receiver.XMPPReceiver;
import cn.sytalor.south.module.chat.services.XMPPService;
import cn.sytalor.south.module.chat.utils.NetWorkUtils;
import cn.sytalor.south.module.chat.utils.XmppOperationUtil;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

/**
 * Activity基类，主要是绑定,解除绑定服务
 *
 */
public abstract class XmppBaseActivity extends BaseMvpActivity implements XMPPConnectionStatusListener, XMPPReceiver.NetChangeChangeListener {
    public static final String TAG = XmppBaseActivity.class.getSimpleName();
    protected XMPPService xmppService;
    /**
     * The binder is cast to XMPPService.XMPPBinder, so the bound service must return that type.
     */
    protected ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.i(TAG, " [XMPPService]->onServiceConnected");
            xmppService = ((XMPPService.XMPPBinder) binder).getService();
            xmppService.registerConnectionStatusCallback(XmppBaseActivity.this);
            // If the service is not authenticated, it logs in with the values stored under
            // XMPP_ACCOUNT and XMPP_PASSWORD, each defaulting to an empty string. Otherwise the
            // error bar is hidden.
            if (!xmppService.isAuthenticated()) {
                String account = SharedPreferenceUtil.getString("XMPP_ACCOUNT", "");
                String password = SharedPreferenceUtil.getString("XMPP_PASSWORD", "");
                xmppService.Login(account, password);
            } else {
                mNetErrorView.setVisibility(View.GONE);
                Log.i(TAG, " [XMPPService] 已登录");
            }
            // The subclass hook runs after callback registration and the login attempt, so
            // overrides see a non-null xmppService.
            XmppBaseActivity.this.onServiceConnected();
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, " [XMPPService]->onServiceDisconnected");
            // The system calls this only when the connection is lost unexpectedly. A normal unbind
            // clears the service through destroyXMPPService instead.
            xmppService.unRegisterConnectionStatusCallback();
            xmppService = null;
        }

    };
    /**
     * Status bar placed as the first child of the root view; it stays null until setContentView
     * runs.
     */
    protected View mNetErrorView;
    protected TextView errorInfoTv;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the service on each create; binding comes later in onResume.
        XmppOperationUtil.startService();
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // The view is inflated without a parent, so layout params are set explicitly below.
        mNetErrorView = View.inflate(this, R.layout.net_status_bar_info_top, null);
        errorInfoTv = (TextView) mNetErrorView.findViewById(R.id.net_status_bar_info_top);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mNetErrorView.setLayoutParams(lp);
        mNetErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Tapping the bar opens the system wireless settings screen through an explicit
                // component, launched in a new task.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"));
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Hidden until onResume or a callback reports a problem.
        mNetErrorView.setVisibility(View.GONE);
        // Index 0 puts the bar above the other content. If getRootView returns null, the bar is
        // created but never attached.
        if (getRootView() != null) {
            getRootView().addView(mNetErrorView, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bind here pairs with the unbind in onPause. The XMPPReceiver list is static, so the
        // add and remove must stay paired or a paused activity keeps getting network callbacks.
        bindXMPPService();
        XMPPReceiver.mListeners.add(this);
        // A network state of 0 counts as no network, the same test onNetChange uses.
        if (NetWorkUtils.getNetworkState(XmppBaseActivity.this) == 0) {
            mNetErrorView.setVisibility(View.VISIBLE);
        } else {
            mNetErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindXMPPService();
        XMPPReceiver.mListeners.remove(this);
    }

    protected void unbindXMPPService() {
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound, for
            // example on a second unbind. The catch only logs it, and destroyXMPPService is then
            // skipped.
            unbindService(mServiceConnection);
            // Clears the callback and the reference here because onServiceDisconnected does not
            // fire on a normal unbind.
            destroyXMPPService();
            Log.i(TAG, getClass().getSimpleName() + " [XMPPService] Unbind");
        } catch (IllegalArgumentException e) {
            Log.i(TAG, getClass().getSimpleName() + " [XMPPService] not bound!");
        }
    }

    /**
     * 释放XMPPService
     */
    private void destroyXMPPService() {
        if (xmppService != null) {
            xmppService.unRegisterConnectionStatusCallback();
            xmppService = null;
        }
    }

    protected void bindXMPPService() {
        Log.i(TAG, getClass().getSimpleName() + " [XMPPService] Bind");
        // BIND_AUTO_CREATE creates the service if needed. xmppService stays null until
        // onServiceConnected arrives asynchronously.
        bindService(new Intent(this, XMPPService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }


    protected boolean isConnected() {
        // False both before the binding arrives and after unbinding, since xmppService is null
        // then.
        return xmppService != null && xmppService.isAuthenticated();
    }

    public XMPPService getService() {
        return xmppService;
    }

    /**
     * Empty hook; override it to act once the service is bound and the login check has run.
     */
    protected void onServiceConnected() {
    }

    /**
     * 连接状态变化：-1 已断开，2 在另一台设备登录
     */
    @Override
    public void onConnectionStatusChanged(int connectionStatus, String message) {
        // States 0 and 1 both set the connecting text, but 0 hides the bar and 1 shows it. Every
        // case leaves the bar non-clickable, and unknown values leave it unchanged.
        switch (connectionStatus) {
            case -1:
                Log.w(TAG, "XMPP服务已断开");
                setNewErrorView(View.VISIBLE, false, R.string.net_error_disconnect);
                break;
            case 0:
                setNewErrorView(View.GONE, false, R.string.net_error_connecting);
                break;
            case 1:
                setNewErrorView(View.VISIBLE, false, R.string.net_error_connecting);
                break;
            case 2:
                //另一台设备登录
                setNewErrorView(View.VISIBLE, false, R.string.net_error_other_login);
                CoreToastUtil.showLong(R.string.net_error_other_login);
                break;
            default:
                break;

        }
        // Runs for every status value, including ones the switch ignores.
        doConnectionStatusChange(connectionStatus);

    }

    @Override
    public void onNetChange() {
        // doNetChange gets false only for state 0. Both branches make the bar clickable; the
        // no-network branch shows it and a toast, the other hides it.
        if (NetWorkUtils.getNetworkState(this) == 0) {
            CoreToastUtil.showLong(R.string.net_error_tip);
            setNewErrorView(View.VISIBLE, true, R.string.net_error_tip);
            doNetChange(false);
        } else {
            setNewErrorView(View.GONE, true, R.string.net_error_tip);
            doNetChange(true);
        }
    }

    /**
     * visibility takes a View visibility constant. A stringId of 0 keeps the current text, and lookup
     * failures are printed, not thrown.
     */
    public void setNewErrorView(int visibility, boolean clickable, int stringId) {
        // Visibility and clickability are applied even when the text lookup fails.
        mNetErrorView.setVisibility(visibility);
        mNetErrorView.setClickable(clickable);
        if (stringId != 0) {
            try {
                errorInfoTv.setText(getResources().getString(stringId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty by default; called after the bar is updated for each connection status.
     */
    protected void doConnectionStatusChange(int connectionStatus) {
    }

    /**
     * Empty by default; receives true when a network is present and false for state 0.
     */
    protected void doNetChange(boolean state) {
    }


}
