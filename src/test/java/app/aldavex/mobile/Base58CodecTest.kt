/*
 * Checks that Base58Codec.encode turns each leading zero byte into "1", matches a known text's
 * encoding, handles empty input and leaves its input array unchanged.
 */
package app.aldavex.mobile

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class Base58CodecTest {
    @Test
    fun encodesLeadingZerosAndKnownValuesWithoutChangingTheInput() {
        val input = byteArrayOf(0, 0, 1)
        assertEquals("112", Base58Codec.encode(input))
        assertArrayEquals(byteArrayOf(0, 0, 1), input)
        assertEquals("StV1DL6CwTryKyV", Base58Codec.encode("hello world".toByteArray()))
        assertEquals("", Base58Codec.encode(ByteArray(0)))
    }
}
