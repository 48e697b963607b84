/*
 * Tests a byte buffer that writes values in sequence and reads them back in the same order. A
 * Parcel built from a size is written with chained calls, and one built from toByteArray reads the
 * values back with the matching read calls, each read moving position as far as its write did.
 * Nullable, enum, object and list forms round-trip, including null and empty cases. Further tests
 * fix the byte order, rewinding with reset and the failure on a bad enum ordinal.
 */
package com.cyvazo.sdk.common.utils.parcel

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class ParcelTest {

    enum class Color { RED, GREEN }

    data class Point(val x: Int, val y: Int)

    @Test
    fun valuesWrittenInSequenceReadBackEqual() {
        /**
         * Parcel(2) is given far less room than the values written after it, and the round trip
         * still holds.
         */
        val written = Parcel(2)
            .writeBoolean(true).writeNullableBoolean(false).writeNullableBoolean(null)
            .writeChar('é').writeFloat(1.5f).writeInt(-7)
        written.writeIntArray(intArrayOf(3, Int.MIN_VALUE))
        written.writeLong(Long.MIN_VALUE + 5).writeNullableInt(9).writeNullableInt(null)
            .writeNullableLong(-1L).writeNullableLong(null).writeNullableFloat(-0.25f).writeNullableFloat(null)
            .writeNullableString("héllo").writeNullableString(null)
        written.writeEnum(Color.GREEN)
        written.writeNullableEnum(Color.RED)
        written.writeNullableEnum<Color>(null)
        /**
         * The lambda writes the object's fields through the same parcel, so readNullableObject
         * must read them back in that order.
         */
        written.writeNullableObject(Point(1, -2)) { written.writeInt(it.x).writeInt(it.y) }
            .writeNullableObject<Point>(null) {}
            .writeNullableList(listOf("a", null)) { written.writeNullableString(it) }
            .writeNullableList(emptyList<String>()) {}
            .writeNullableList<String>(null) {}

        val read = Parcel(written.toByteArray())
        assertEquals(true, read.readBoolean())
        assertEquals(false, read.readNullableBoolean())
        assertNull(read.readNullableBoolean())
        assertEquals('é', read.readChar())
        assertEquals(1.5f, read.readFloat(), 0f)
        assertEquals(-7, read.readInt())
        assertArrayEquals(intArrayOf(3, Int.MIN_VALUE), read.readIntArray())
        assertEquals(Long.MIN_VALUE + 5, read.readLong())
        assertEquals(9, read.readNullableInt())
        assertNull(read.readNullableInt())
        assertEquals(-1L, read.readNullableLong())
        assertNull(read.readNullableLong())
        assertEquals(-0.25f, read.readNullableFloat())
        assertNull(read.readNullableFloat())
        assertEquals("héllo", read.readNullableString())
        assertNull(read.readNullableString())
        assertEquals(Color.GREEN, read.readEnum<Color>())
        assertEquals(Color.RED, read.readNullableEnum<Color>())
        assertNull(read.readNullableEnum<Color>())
        assertEquals(Point(1, -2), read.readNullableObject { Point(read.readInt(), read.readInt()) })
        assertNull(read.readNullableObject { Point(read.readInt(), read.readInt()) })
        assertEquals(listOf("a", null), read.readNullableList { read.readNullableString() })
        assertEquals(emptyList<String>(), read.readNullableList { read.readNullableString() })
        assertNull(read.readNullableList { read.readNullableString() })
        /**
         * Equal positions show that each read used exactly the bytes its write produced.
         */
        assertEquals(written.position, read.position)
    }

    @Test
    fun intIsLittleEndianAndLongBigEndian() {
        val bytes = Parcel(12).writeInt(0x01020304).writeLong(0x0102030405060708L).toByteArray()
        // 0x01020304 comes out as 4, 3, 2, 1, while the long keeps bytes 1 through 8 in order, so
        // the two widths use opposite byte orders.
        assertArrayEquals(byteArrayOf(4, 3, 2, 1, 1, 2, 3, 4, 5, 6, 7, 8), bytes)
    }

    @Test
    fun resetRewindsSoTheNextWriteOverwrites() {
        val parcel = Parcel(8).writeInt(1).writeInt(2)
        parcel.reset()
        // Only the four bytes of 3 remain, so toByteArray ends at the write position and not at
        // the end of the earlier writes.
        assertArrayEquals(byteArrayOf(3, 0, 0, 0), parcel.writeInt(3).toByteArray())
    }

    @Test
    fun readEnumOfAnOrdinalBeyondTheConstantsThrows() {
        val parcel = Parcel(Parcel(4).writeInt(2).toByteArray())
        // Color has ordinals 0 and 1, so the stored 2 matches no constant.
        assertThrows(IndexOutOfBoundsException::class.java) { parcel.readEnum<Color>() }
    }
}
