/*
 * Carries a Status with optional data, plus an error or exception for the failure case.
 */
package app.base

import co.classplus.app.ui.base.Status

data class Resource<T>(

    val status: Status,

    val data: T?,

    val error: Error? = null,

    val exception: Exception? = null

) {
    companion object{

        fun<T> loading(data: T? = null): Resource<T> {
            return Resource(Status.LOADING, data)
        }

        fun<T> success(data: T?): Resource<T> {
            return Resource(Status.SUCCESS, data)
        }

        /**
         * exception and error both give ERROR, each filling only its own field; called with no
         * arguments, both fields stay null.
         */
        fun<T> exception(exception: Exception? = null, data: T? = null): Resource<T> {
            return Resource(Status.ERROR, exception = exception, data = data)
        }

        fun<T> error(error: Error? = null, data: T? = null): Resource<T> {
            return Resource(Status.ERROR, error = error, data = data)
        }

    }
}
