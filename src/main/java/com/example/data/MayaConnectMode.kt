/*
 * Lists the two connection modes: local network or cloud.
 */
package com.example.data

enum class MayaConnectMode {
    LOCAL_NETWORK,
    CLOUD,
}
