package cn.sytalor.pharmacist.utils

/**
 * Receives the bean whose countdown ran out; ClockViewGroup calls it, then stops ticking.
 */
interface TimeOutCallback {
    fun timeout(bean: ClockBean)
}
