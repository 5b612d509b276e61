/*
 * Reports network access when any interface is up and is not loopback.
 */
package tv.vhx.util

import java.net.NetworkInterface

object ConnectivityHelper {
    val hasNetworkAccess: Boolean
        get() = NetworkInterface.getNetworkInterfaces().asSequence().any { it.isUp && !it.isLoopback }
}
