package mediation.sdk.internal

import android.app.Activity

/**
 * The activity that the loader hands to the ad networks.
 */
class AdActivityHolder(val activity: Activity)
