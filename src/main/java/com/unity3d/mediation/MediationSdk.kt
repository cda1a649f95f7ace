package com.unity3d.mediation

import android.content.Context

import mediation.sdk.internal.ServiceLocator

/**
 * The SDK's start: initialize it once with the game id before loading ads.
 */
object MediationSdk {
    fun initialize(context: Context, gameId: String, listener: IInitializationListener) {
        ServiceLocator.instance.getSdk().initialize(context, gameId, listener)
    }
}
