package cn.sytalor.pharmacist.feature.mine

import cn.sytalor.pharmacist.feature.order.ConsultOrdersFragment

/**
 * The "咨询" tab of my orders is the consult order list.
 */
typealias AllConsultOrdersFragment = ConsultOrdersFragment
