/*
 * One mutable record that MainActivity fills and republishes through LiveData; its zero, false and
 * null starting values are what the screen shows before any data.
 */
package telemetry.frame

import app.telemetry.decoder.FlightMode

/**
 * The latest telemetry values, as the bindings show them.
 */
class TelemetryData {
    @JvmField var satellites = 0
    @JvmField var current = 0f
    @JvmField var voltage = 0f
    @JvmField var voltageDrop = 0f
    @JvmField var altitude = 0f
    @JvmField var distance = 0f
    @JvmField var armed = false
    @JvmField var headingMode = false
    @JvmField var primaryFlightMode: FlightMode? = null
    @JvmField var secondaryFlightMode: FlightMode? = null
}
