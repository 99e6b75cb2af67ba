/*
 * Sets the same value again so observers fire after in-place changes; call it on the main thread
 * only.
 */
package com.meltetix.kegel.ConvenientExtensions

import androidx.lifecycle.MutableLiveData

fun <T : Any> MutableLiveData<T>.notifyObserver() {
    this.value = this.value
}
