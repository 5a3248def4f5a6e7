/*
 * Basic user profile: nickname, avatar, gender, id, name and age, each a read-only nullable string
 * that starts as null.
 */
package cn.sytalor.south.wind.lib.basic.http.resp

import java.io.Serializable

class SimpleUserInfoData : Serializable {
    val userNickname: String? = null
    val userAvatar: String? = null
    val userGender: String? = null
    val userId: String? = null
    val userName: String? = null
    val userAge: String? = null
}
