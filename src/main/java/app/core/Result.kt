package app.core

import java.io.Serializable

// Contains either a success value with type 'T' or a failure exception.
class Result<out T> : Serializable {
	/**
	 * Any value that is not a Failure, including null, yields null.
	 */
	companion object {
		// Returns the encapsulated exception if this Result is failure, or null if it is success.
		@JvmStatic
		fun exceptionOrNull(result: Any?) = (result as? Failure)?.exception
	}

	// Represents a failure via an exception.
	class Failure(val exception: Throwable) : Serializable {
		/**
		 * Delegates to the exception's equals, which for Throwable is identity unless overridden.
		 */
		override fun equals(other: Any?) = other is Failure && exception == other.exception

		override fun hashCode() = exception.hashCode()

		override fun toString() = "Failure($exception)"
	}
}
