package crazydude.com.telemetry.service

/**
 * Holds the connection states that the screen shows.
 */
class DataService {
    enum class ConnectionState {
        DISCONNECTED,
        REPLAY
    }
}
