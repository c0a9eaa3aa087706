package c.r

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** androidx's ViewModelProvider, under the name the code imports it by. */
class d0 {
    /** ViewModelProvider.Factory, whose create the code names a. */
    interface b_2 : ViewModelProvider.Factory {
        fun <T : a0?> a(modelClass: Class<T>): T

        override fun <T : ViewModel> create(modelClass: Class<T>): T = a(modelClass)
    }
}
