/*
 * Error whose exception is kept only as its cause, with no property.
 */
package app.base

class WrappedError(exception: Exception? = null) : Error(exception)
