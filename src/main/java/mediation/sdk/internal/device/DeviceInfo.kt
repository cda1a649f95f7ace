/*
 * Joins the device maker, model and Android release into one label.
 */
package mediation.sdk.internal.device

import android.os.Build

class DeviceInfo {
    fun getInfo() = "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}"
}
