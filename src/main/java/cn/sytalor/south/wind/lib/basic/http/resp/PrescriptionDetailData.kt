/*
 * Holds one prescription's details as mutable, nullable fields: patient data, diagnosis,
 * department, drug list, pharmacist ids, status and doctor. The class is open, so subclasses can
 * add fields, and it is Serializable.
 */
package cn.sytalor.south.wind.lib.basic.http.resp

import java.io.Serializable

open class PrescriptionDetailData : Serializable {
    var address: String? = null
    var name: String? = null
    var gender: String? = null
    var age: String? = null
    var diagnose: String? = null
    var weight: String? = null
    var costLevel: String? = null
    var department: String? = null
    var drugs: List<DrugItem>? = null

    var firstPharmacistId: String? = null
    var secondPharmacistId: String? = null

    var presId: String? = null
    var status: String? = null
    var statusName: String? = null

    var doctorName: String? = null

    var medicalCardNum: String? = null

}
