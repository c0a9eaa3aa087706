package c.l

import androidx.lifecycle.MutableLiveData

/** androidx's MutableLiveData, under the name the code imports it by; h posts a value from any thread. */
class i_2<T> : MutableLiveData<T>() {
    fun h(value: T) = postValue(value)
}
