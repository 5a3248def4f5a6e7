/*
 * Message record whose properties are all nullable strings starting as null, including the times
 * and the read, received and push statuses. Every property except msgTypeName has a private
 * setter, so code outside the class can assign only msgTypeName. The rest stay null unless
 * something writes their backing fields directly.
 */
package cn.sytalor.pharmacist.bean

class MsgCenterBean {
    /**
     * The only property with a public setter.
     */
    var msgTypeName: String? = null
    var roleName: String? = null
        private set
    var data: String? = null
        private set
    var content: String? = null
        private set
    var createTime: String? = null
        private set
    var readedStatus: String? = null
        private set
    var readedTime: String? = null
        private set
    var bname: String? = null
        private set
    var code: String? = null
        private set
    var deleted: String? = null
        private set
    var userId: String? = null
        private set
    var employeeId: String? = null
        private set
    var hospitalId: String? = null
        private set
    var id: String? = null
        private set
    var name: String? = null
        private set
    var pushId: String? = null
        private set
    var pushMethod: String? = null
        private set
    var pushStatus: String? = null
        private set
    var pushTime: String? = null
        private set
    var receivedStatus: String? = null
        private set
    var receivedTime: String? = null
        private set
    var remark: String? = null
        private set
    var updateTime: String? = null
        private set
}
