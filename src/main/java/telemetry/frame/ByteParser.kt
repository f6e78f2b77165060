package telemetry.frame

import app.telemetry.decoder.TelemetryDecoder

/**
 * Takes a byte stream one value at a time and hands whole packets to the decoder.
 */
abstract class ByteParser(val decoder: TelemetryDecoder) {
    abstract fun consume(value: Int)
}
