/*
 * Holds the account details for a user: profile fields, chat server connection settings (host,
 * domain, account, password, port) and file server addresses. It implements Serializable, so every
 * property type must be serializable too.
 */
package cn.sytalor.south.wind.lib.basic.http.resp

import java.io.Serializable

/**
 * Only account is non-null. When they are not supplied, xmppPort defaults to 5222 and both file
 * server addresses default to null.
 */
class AccountInfoData(
    /**
     * ih医院id
     */
    var account: String,

    /**
     * 用户手机号
     */
    var phone: String?,

    /**
     * 用户名称
     */
    var name: String?,

    /**
     * 用户头像地址
     */
    var avatarUrl: String?,

    /**
     * xmpp服务地址
     */
    var xmppHost: String?,

    /**
     * 性别
     */
    var gender: String?,

    /**
     * xmpp域
     */
    var xmppDomain: String?,

    /**
     * xmpp账号
     */
    var xmppAccount: String?,

    /**
     * xmpp密码
     */
    var xmppPassword: String?,

    /**
     * xmpp端口号
     */
    var xmppPort: Int? = 5222,

    /**
     * 附件服务器地址
     */
    var fileServerUrl: String? = null,

    /**
     * im文件上传地址
     */
    var imFileServerUrl: String? = null,
    ):Serializable
