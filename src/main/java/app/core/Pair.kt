/*
 * Holds two values; pairs with equal components are equal, hash alike and print as (first,
 * second).
 */
package app.core

import java.io.Serializable

// Container for two values.
class Pair<A, B>(val first: A, val second: B) : Serializable {

	override fun toString() = "($first, $second)"

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is Pair<*, *>) return false
		return first == other.first && second == other.second
	}

	/**
	 * Null components count as 0, so (null, null) hashes to 0.
	 */
	override fun hashCode() = (first?.hashCode() ?: 0) * 31 + (second?.hashCode() ?: 0)
}
