package app.sound

import androidx.lifecycle.MutableLiveData

/** The live session's status as the backend last reported it. */
class StatusEventLiveData<T> : MutableLiveData<T>()
