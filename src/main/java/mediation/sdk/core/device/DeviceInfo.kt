package mediation.sdk.core.device

import java.util.Locale

class DeviceInfo {
    /**
     * The device's region (country) code.
     */
    fun getRegionCode(): String = Locale.getDefault().country
}
