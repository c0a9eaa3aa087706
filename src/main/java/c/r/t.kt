package c.r

import androidx.lifecycle.MutableLiveData

/** androidx's MutableLiveData, under the name the code imports it by; p posts a value. */
open class t<T> : MutableLiveData<T>() {
    fun p(value: T) = postValue(value)
}
