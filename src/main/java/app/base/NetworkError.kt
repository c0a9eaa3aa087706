/*
 * Error wrapping a non-null RetrofitException, kept both as cause and property.
 */
package app.base

import co.classplus.app.data.network.retrofit.RetrofitException

class NetworkError(val exception: RetrofitException) : Error(exception)
