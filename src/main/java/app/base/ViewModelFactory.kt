package app.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import javax.inject.Inject
import javax.inject.Provider

import timber.log.Timber

class ViewModelFactory @Inject constructor(
    private val creators: MutableMap<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {


    /**
     * An exact class match wins; otherwise the first registered key that is a subtype of
     * modelClass is used, so with several subtypes the choice follows map iteration order.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
       Timber.e("Received Map: \n ${creators.entries}")
        var creator = creators[modelClass]
        if (creator == null) {
            // loop through the allowable keys (aka allowed classes which extend ViewModel)
            for ((key, value) in creators) {
                // if it's assignable from, it must be the same or a subtype...this is what we want
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }
        }
        if (creator == null) {
            // Only classes registered in the map, or supertypes of one, can be built.
            throw IllegalArgumentException("unknown model class $modelClass")
        }
        return try {
            // The unchecked cast defers a type mismatch to the caller; other provider failures are
            // rethrown wrapped in RuntimeException.
            creator.get() as T
        } catch (e: ClassCastException) {
            throw e
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
