package c.r

/** androidx's ViewModel, under the name the code imports it by. */
typealias a0 = androidx.lifecycle.ViewModel
