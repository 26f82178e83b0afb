/*
 * Holds global settings that are set at app start; the intro video flag is off until then.
 */
package com.talrerel.osmose.core.model.configuration

object ModelConfiguration {
    var isIntroductiveVideoEnabled = false
}
