/*
 * Checks small value types: Version ordering and packing, Pair equality with nulls, Result's
 * exception lookup, and that PreferenceState can be made as a ViewModel.
 */
package app.core

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.ui.state.PreferenceState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreValuesTest {

    @Test
    fun versionsCompareByTheirCode() {
        // The code packs one byte per component: 1 × 65536 + 5 × 256 + 0 = 66816.
        assertEquals(66816, Version.CURRENT.code)
        assertEquals("1.5.0", Version.CURRENT.toString())
        // Version(1, 4, 255) packs to 66815, one below 1.5.0, and Version(1, 255, 255) packs to
        // 131071, one below 2.0.0's 131072.
        assertTrue(Version(1, 4, 255) < Version(1, 5, 0))
        assertTrue(Version(2, 0, 0) > Version(1, 255, 255))
        assertEquals(Version(1, 5, 0), Version.CURRENT)
        assertEquals(Version(1, 5, 0).hashCode(), Version.CURRENT.hashCode())
    }

    @Test(expected = IllegalArgumentException::class)
    fun versionComponentsMustFitInAByte() {
        // 256 does not fit in a byte, so the constructor must throw.
        Version(1, 256, 0)
    }

    @Test
    fun pairsCompareTheirComponentsNullsIncluded() {
        assertEquals(Pair(null, "a"), Pair(null, "a"))
        assertEquals(Pair(null, "a").hashCode(), Pair(null, "a").hashCode())
        // A null component counts as 0 in the hash, and for equality the order of the components
        // matters, as the next line shows.
        assertEquals(0, Pair(null, null).hashCode())
        assertNotEquals(Pair("a", null), Pair(null, "a"))
        assertEquals("(1, null)", Pair(1, null).toString())
    }

    @Test
    fun onlyAFailureHasAnException() {
        val error = IllegalStateException()
        assertSame(error, Result.exceptionOrNull(Result.Failure(error)))
        assertNull(Result.exceptionOrNull("value"))
        assertNull(Result.exceptionOrNull(null))
    }

    @Test
    fun preferenceStateIsAViewModelThatStartsEnabled() {
        // NewInstanceFactory builds through a public no-argument constructor, so PreferenceState
        // must have one.
        val state = ViewModelProvider(ViewModelStore(), ViewModelProvider.NewInstanceFactory()).get(PreferenceState::class.java)
        assertTrue(state.enabled)
    }
}
