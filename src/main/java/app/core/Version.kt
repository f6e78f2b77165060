/*
 * Packs three components of 0..255 into one integer code that drives ordering, equality and
 * hashing; the constructor rejects any other value.
 */
package app.core

// Version made of major, minor and patch components, format: 0.0.0
class Version(
	val major: Int,
	val minor: Int,
	val patch: Int
) : Comparable<Version> {

	init {
		require(major in 0..0xff && minor in 0..0xff && patch in 0..0xff) {
			"Version components are out of range: $major.$minor.$patch"
		}
	}

	/**
	 * Each component takes 8 bits, e.g. 1.5.0 gives 65536 + 1280 + 0 = 66816.
	 */
	val code: Int = (major shl 16) + (minor shl 8) + patch

	override fun compareTo(other: Version): Int {
		// Codes stay within 0..0xFFFFFF, so the difference fits in an Int.
		return code - other.code
	}

	override fun equals(other: Any?): Boolean {
		return this === other || (other is Version && code == other.code)
	}

	override fun hashCode(): Int {
		return code.hashCode()
	}

	override fun toString(): String {
		return "$major.$minor.$patch"
	}

	companion object {
		val CURRENT = Version(1, 5, 0)
	}
}
