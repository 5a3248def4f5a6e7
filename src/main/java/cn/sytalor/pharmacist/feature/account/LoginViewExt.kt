/*
 * Infix helpers that set a view's enabled, selected, text, visibility or click listener, and add
 * or remove a Disposable on an RxLifeManager, so calls read as `view visible true`.
 */
package cn.sytalor.pharmacist.feature.account

import android.view.View
import android.widget.TextView

import cn.sytalor.core.rx.RxLifeManager

import io.reactivex.disposables.Disposable

/*
 * Infix shorthands used by LoginActivity, e.g. `tv isEnabled false`, `layout visible true`.
 */

infix fun TextView.isEnabled(enabled: Boolean) {
    this.isEnabled = enabled
}

infix fun TextView.text(text: CharSequence) {
    this.text = text
}

infix fun View.isSelected(selected: Boolean) {
    this.isSelected = selected
}

/**
 * true: VISIBLE, false: GONE.
 */
infix fun View.visible(visible: Boolean) {
    // GONE also gives up the view's layout space, unlike INVISIBLE.
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

infix fun View.onClick(listener: View.OnClickListener) {
    this.setOnClickListener(listener)
}

infix fun RxLifeManager.add(disposable: Disposable) {
    this.add(disposable)
}

infix fun RxLifeManager.remove(disposable: Disposable) {
    this.remove(disposable)
}
