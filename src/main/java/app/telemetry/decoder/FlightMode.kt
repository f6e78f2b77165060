/*
 * Decoders pass up to two of these to onStatus, and either may be null. Kotlin's toString gives
 * the constant's name, so Recorder's strings and the tests compare HORIZON and not the display
 * word in modeName.
 */
package app.telemetry.decoder

/**
 * Flight modes named by the decoders; modeName is the word shown in the title.
 */
enum class FlightMode(@JvmField val modeName: String) {
    ACRO("Acro"),
    ANGLE("Angle"),
    HORIZON("Horizon"),
    MANUAL("Manual"),
    STABILIZE("Stabilize"),
    ALTHOLD("AltHold"),
    CRUISE("Cruise"),
    MISSION("Mission"),
    WAYPOINT("Waypoint"),
    RTH("RTH"),
    LOITER("Loiter"),
    HOLD("Hold"),
    TAKEOFF("Takeoff"),
    AUTONOMOUS("Autonomous"),
    FAILSAFE("Failsafe"),
    CIRCLE("Circle"),
    TRAINING("Training"),
    FBWA("FBWA"),
    FBWB("FBWB"),
    AUTOTUNE("Autotune"),
    AVOID_ADSB("Avoid ADSB"),
    GUIDED("Guided"),
    INITIALISING("Initialising"),
    QSTABILIZE("QStabilize"),
    QHOVER("QHover"),
    QLOITER("QLoiter"),
    QLAND("QLand"),
    QRTL("QRTL"),
    QAUTOTUNE("QAutotune"),
    QACRO("QAcro")
}
