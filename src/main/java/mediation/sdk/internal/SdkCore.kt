/*
 * Stores the game id from initialize and an installation id kept in private shared preferences;
 * awaitInitialization succeeds only once a nonempty game id is stored, and both methods call the
 * listener on the calling thread.
 */
package mediation.sdk.internal

import android.content.Context

import com.unity3d.mediation.IInitializationListener
import com.unity3d.mediation.errors.SdkInitializationError

import java.util.UUID

/**
 * Holds the game id the SDK is initialized with and this installation's id.
 */
class SdkCore {
    @Volatile
    private var gameId = ""
    @Volatile
    private var installationId = ""

    fun initialize(context: Context, gameId: String, listener: IInitializationListener) {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // The first run creates a random UUID and saves it with apply(); later runs reuse the
        // saved id.
        installationId = preferences.getString(INSTALLATION_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(INSTALLATION_ID, it).apply() }
        // Written after installationId, so any thread that sees this volatile game id also sees
        // the installation id.
        this.gameId = gameId
        listener.onInitializationComplete()
    }

    fun awaitInitialization(listener: IInitializationListener) {
        if (gameId.isEmpty()) {
            listener.onInitializationFailed(SdkInitializationError.NOT_INITIALIZED, "The SDK is not initialized.")
        } else {
            listener.onInitializationComplete()
        }
    }

    fun getGameId() = gameId

    fun getInstallationId() = installationId

    companion object {
        private const val PREFERENCES = "com.unity3d.mediation.sdk"
        private const val INSTALLATION_ID = "installationId"
    }
}
