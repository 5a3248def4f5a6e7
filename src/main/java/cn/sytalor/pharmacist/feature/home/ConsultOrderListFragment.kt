package cn.sytalor.pharmacist.feature.home

import cn.sytalor.pharmacist.feature.order.ConsultOrdersFragment

/**
 * The home page's consult tab is the consult order list.
 */
typealias ConsultOrderListFragment = ConsultOrdersFragment
