/*
 * Error that carries a possibly null Exception both as its cause and as a property.
 */
package app.base

class ExceptionError(val exception: Exception? = null) : Error(exception)
