/*
 * A load failure with a message and an optional cause.
 */
package mediation.sdk.internal

class LoadException(message: String, cause: Throwable? = null) : Exception(message, cause)
