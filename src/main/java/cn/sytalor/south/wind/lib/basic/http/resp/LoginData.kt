package cn.sytalor.south.wind.lib.basic.http.resp

/**
 * 登录
 */
class LoginData(
    val access_token: String?,
    val refresh_token: String?,
    val scope: String?,
    val token_type: String?,
    val userName: String?,
    val expires_in: String?,
    val userId: String?,
    val jti: String?
)
