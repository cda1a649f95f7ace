/*
 * Wraps one java.util.logging logger named com.unity3d.mediation, exposing the finer and severe
 * levels, with an optional throwable for severe.
 */
package com.unity3d.mediation.logger

import java.util.logging.Level

object Logger {
    private val logger = java.util.logging.Logger.getLogger("com.unity3d.mediation")

    fun finer(message: String) = logger.finer(message)

    fun severe(message: String) = logger.severe(message)

    fun severe(message: String, throwable: Throwable) = logger.log(Level.SEVERE, message, throwable)
}
