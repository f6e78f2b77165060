/*
 * Turns a stream of single byte values into decoded telemetry packets through a four-state machine
 * driven by consume. A '$' and then a 'T' sync the stream. The type byte then picks a payload
 * length and packet type. DATA bytes fill the shared buffer while a running XOR is kept. When the
 * trailing checksum byte arrives, a zero XOR sends the payload to the decoder, and the parser
 * waits for the next '$'.
 */
package telemetry.frame

import app.telemetry.decoder.LtmDecoder
import app.telemetry.decoder.TelemetryDecoder
import kotlin.experimental.xor

/**
 * Parses frames of the form '$', 'T', type, payload, checksum byte.
 * The checksum is the XOR of the payload bytes; a valid frame XORs to zero.
 */
internal class FrameParser(dataDecoder: TelemetryDecoder) : ByteParser(dataDecoder) {
    /**
     * Set in TYPE before DATA is entered, so it is assigned before any read.
     */
    private lateinit var packetType: PacketType
    /**
     * Payload byte count for the current type; the checksum byte arrives when position equals
     * length.
     */
    private var length = 0
    private val buffer: ByteArray
    /**
     * Next free buffer index, which is also the number of payload bytes stored so far.
     */
    private var position = 0
    /**
     * Running XOR of the payload bytes and, at the end, of the checksum byte itself.
     */
    private var checksum: Byte = 0
    private var state: ParseState

    /**
     * Builds the parser around an LtmDecoder that reports to the given listener.
     */
    constructor(dataListener: TelemetryDecoder.Listener) : this(LtmDecoder(dataListener))

    override fun consume(value: Int) {

        when (state) {

            ParseState.HEADER -> {
                if (value.toChar() == '$') {
                    // Counters reset at each start byte so the next payload fills the buffer from
                    // index 0.
                    length = 0
                    position = 0
                    state = ParseState.HEADER2
                }
            }

            ParseState.HEADER2 -> {
                if (value.toChar() == 'T') {
                    state = ParseState.TYPE
                } else if (value.toChar() != '$') {
                    state = ParseState.HEADER
                }
            }

            ParseState.TYPE -> when (value.toChar()) {
                'G' -> {
                    length = 14
                    state = ParseState.DATA
                    packetType = PacketType.GPS
                }
                'A' -> {
                    length = 6
                    state = ParseState.DATA
                    packetType = PacketType.ATTITUDE
                }
                'S' -> {
                    length = 7
                    state = ParseState.DATA
                    packetType = PacketType.STATUS
                }
                'O' -> {
                    length = 14
                    state = ParseState.DATA
                    packetType = PacketType.ORIGIN
                }
                'N' -> {
                    length = 6
                    state = ParseState.DATA
                    packetType = PacketType.NAVIGATION
                }
                'X' -> {
                    length = 6
                    state = ParseState.DATA
                    packetType = PacketType.EXTRA
                }
                else -> {
                    // An unknown type letter drops the frame and resyncs on the next '$'.
                    state = ParseState.HEADER
                }
            }

            ParseState.DATA -> {
                if (position == 0) {
                    // The first payload byte seeds the XOR, so no value from an earlier frame
                    // carries over.
                    checksum = value.toByte()
                } else {
                    checksum = checksum xor value.toByte()
                }
                // The byte after the payload is the checksum; it is not stored.
                if (position == length) {
                    if (checksum.toInt() == 0) {
                        when (packetType) {
                            PacketType.GPS -> {
                                decoder.decode(Packet(LtmDecoder.TYPE_GPS_POSITION, 0, buffer))
                            }
                            PacketType.ATTITUDE -> {
                                decoder.decode(Packet(LtmDecoder.TYPE_ATTITUDE, 0, buffer))
                            }
                            PacketType.STATUS -> {
                                // The STATUS payload is split: bytes 0 to 1 are altitude, 2 to 3
                                // throttle and byte 6 status, while bytes 4 to 5 are not
                                // forwarded.
                                decoder.decode(Packet(LtmDecoder.TYPE_ALTITUDE, 0, buffer.copyOfRange(0, 2)))
                                decoder.decode(Packet(LtmDecoder.TYPE_THROTTLE, 0, buffer.copyOfRange(2, 4)))
                                decoder.decode(Packet(LtmDecoder.TYPE_STATUS, 0, buffer.copyOfRange(6, 7)))
                            }
                            else -> {}
                        }
                    }
                    // Valid or not, the frame ends here and the parser waits for a fresh '$'.
                    state = ParseState.HEADER
                    return
                }
                // Here position is below length, at most 13, so the 14-byte buffer is never
                // overrun.
                buffer[position] = value.toByte()
                position += 1
            }
        }
    }

    init {
        state = ParseState.HEADER
        // Sized to the longest payload, 14 bytes for GPS and ORIGIN.
        buffer = ByteArray(14)
    }
}
