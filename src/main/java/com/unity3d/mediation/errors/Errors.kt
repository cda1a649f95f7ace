/*
 * Error codes passed to the app's load, show and initialization failure callbacks.
 */
package com.unity3d.mediation.errors

enum class LoadError {
    NETWORK_ERROR,
    UNKNOWN,
    SDK_NOT_INITIALIZED,
    NO_FILL,
    TIMEOUT
}

enum class ShowError {
    AD_NOT_LOADED,
    AD_NETWORK_ERROR
}

enum class SdkInitializationError {
    NOT_INITIALIZED
}
