/*
 * Serializes values into a growable byte array and reads them back, using one cursor for both
 * directions. Values are read back correctly only in the same order and with the same types used
 * to write them. Ints are little-endian and longs are big-endian. Nullable values carry a marker
 * byte or a -1 length. Reading past the written data fails with an array index exception.
 */
package com.cyvazo.sdk.common.utils.parcel

internal class Parcel {

    constructor(size: Int) {
        buffer = ByteArray(size)
    }

    var buffer: ByteArray
        private set
    var position: Int = 0
        private set

    private fun ensureCapacity(count: Int) {
        // The >= keeps at least one spare byte. For example, with size 10, position 6 and count 4,
        // the buffer grows to max(15, 11) = 15.
        if (position + count >= buffer.size) {
            // grow by half, but always enough for the requested bytes
            val newSize = maxOf(buffer.size + buffer.size / 2, position + count + 1)
            val newBuffer = ByteArray(newSize)
            // Only bytes before position are copied, since writes only append at the cursor.
            System.arraycopy(buffer, 0, newBuffer, 0, position)
            buffer = newBuffer
        }
    }

    fun writeBoolean(boolean: Boolean): Parcel {
        ensureCapacity(1)
        buffer[position++] = if (boolean) 1 else 0
        return this
    }

    /**
     * Any nonzero byte reads as true.
     */
    fun readBoolean(): Boolean = buffer[position++] != 0.toByte()

    fun writeNullableBoolean(boolean: Boolean?): Parcel {
        ensureCapacity(1)
        buffer[position++] = when (boolean) {
            true -> 1
            false -> 0
            // readNullableBoolean treats any negative byte as null.
            null -> -1
        }
        return this
    }

    fun readNullableBoolean(): Boolean? {
        val value = buffer[position++].toInt()
        return when {
            value < 0 -> null
            value == 0 -> false
            else -> true
        }
    }

    fun writeChar(char: Char): Parcel {
        // Each char takes four bytes. readChar keeps only the low 16 bits, which is all a char
        // code uses.
        return writeInt(char.code)
    }

    fun readChar(): Char {
        return readInt().toChar()
    }

    fun writeFloat(float: Float): Parcel {
        // The float is stored as its IEEE bit pattern in an int.
        return writeInt(float.toBits())
    }

    fun readFloat(): Float {
        return Float.fromBits(readInt())
    }

    fun writeNullableFloat(float: Float?): Parcel {
        return writeNullableInt(float?.toBits())
    }

    fun readNullableFloat(): Float? {
        return readNullableInt()?.let { Float.fromBits(it) }
    }

    fun writeInt(int: Int): Parcel {
        ensureCapacity(4)
        // For example, 0x01020304 is written as the bytes 04 03 02 01.
        buffer[position++] = (int shr 0).toByte()
        buffer[position++] = (int shr 8).toByte()
        buffer[position++] = (int shr 16).toByte()
        buffer[position++] = (int shr 24).toByte()
        return this
    }

    fun readInt(): Int {
        // Masking with 0xFF undoes the sign extension from Byte.toInt, so bytes of 0x80 and above
        // don't fill the high bits with ones.
        return (buffer[position++].toInt() and 0xFF) or
                ((buffer[position++].toInt() and 0xFF) shl 8) or
                ((buffer[position++].toInt() and 0xFF) shl 16) or
                ((buffer[position++].toInt() and 0xFF) shl 24)
    }

    fun writeNullableInt(int: Int?): Parcel {
        if (int != null) {
            // A non-null value is one marker byte plus four bytes; null is the marker alone, and
            // the reader treats both false and null markers as null.
            writeNullableBoolean(true)
            writeInt(int)
        } else {
            writeNullableBoolean(false)
        }
        return this
    }

    fun readNullableInt(): Int? {
        val isNotNull = readNullableBoolean()
        return if (isNotNull == true) {
            readInt()
        } else {
            null
        }
    }

    fun writeIntArray(array: IntArray) {
        // All the space is reserved up front, so the writes in the loop never regrow the buffer.
        ensureCapacity(array.size * 4 + 4)
        writeInt(array.size)
        for (x in array) {
            writeInt(x)
        }
    }

    fun readIntArray(): IntArray {
        val size = readInt()
        return IntArray(size) {
            readInt()
        }
    }

    /**
     * Unlike writeInt this is big-endian. The loop fills from position+7 back to position, so
     * 0x0102030405060708 is written as 01 through 08.
     */
    fun writeLong(long: Long): Parcel {
        ensureCapacity(8)

        var value = long

        for (i in 0..7) {
            buffer[position + (7 - i)] = (value and 0xFFL).toByte()
            value = value shr 8
        }
        position += 8
        return this
    }

    fun readLong(): Long {
        // The infix and and shl have equal precedence and apply left to right, so each byte is
        // masked before it is shifted.
        return (buffer[position++].toLong() and 0xFFL shl 56) or
                (buffer[position++].toLong() and 0xFFL shl 48) or
                (buffer[position++].toLong() and 0xFFL shl 40) or
                (buffer[position++].toLong() and 0xFFL shl 32) or
                (buffer[position++].toLong() and 0xFFL shl 24) or
                (buffer[position++].toLong() and 0xFFL shl 16) or
                (buffer[position++].toLong() and 0xFFL shl 8) or
                (buffer[position++].toLong() and 0xFFL)
    }

    fun writeNullableLong(long: Long?): Parcel {
        if (long != null) {
            writeNullableBoolean(true)
            writeLong(long)
        } else {
            writeNullableBoolean(false)
        }
        return this
    }

    fun readNullableLong(): Long? {
        val isNotNull = readNullableBoolean()
        return if (isNotNull == true) {
            readLong()
        } else {
            null
        }
    }

    fun writeNullableString(string: String?): Parcel {
        if (string != null) {
            // The length counts UTF-16 chars, each written as four bytes, so "ab" takes 4 + 8 = 12
            // bytes.
            writeInt(string.length)
            for (c in string) {
                writeChar(c)
            }
        } else {
            writeInt(-1)
        }
        return this
    }

    fun readNullableString(): String? {
        val length = readInt()
        if (length < 0) return null

        return CharArray(length) { readChar() }.concatToString()
    }

    fun <T : Enum<T>> writeEnum(enum: T) {
        // Only the ordinal is stored, so reordering the enum's constants changes what stored data
        // decodes to.
        writeInt(enum.ordinal)
    }

    inline fun <reified T : Enum<T>> readEnum(): T {
        // A reified type is needed for enumValues, and an ordinal out of range throws.
        return enumValues<T>()[readInt()]
    }

    fun <T : Enum<T>> writeNullableEnum(enum: T?) {
        val intValue = if (enum != null) {
            enum.ordinal
        } else {
            -1
        }
        writeInt(intValue)
    }

    inline fun <reified T : Enum<T>> readNullableEnum(): T? {
        // Only exactly -1 maps to null; any other negative value throws on indexing.
        return when (val intValue = readInt()) {
            -1 -> null
            else -> enumValues<T>()[intValue]
        }
    }

    fun <T> writeNullableObject(obj: T?, mapper: (T) -> Unit): Parcel {
        if (obj != null) {
            writeNullableBoolean(true)
            // The mapper must write the object's parts into this parcel, and the reading mapper
            // must read them back in the same order.
            mapper(obj)
        } else {
            writeNullableBoolean(false)
        }
        return this
    }

    fun <T> readNullableObject(mapper: () -> T): T? {
        return if (readNullableBoolean() == true) mapper() else null
    }

    fun <T> writeNullableList(list: List<T>?, mapper: (T) -> Unit): Parcel {
        if (list != null) {
            // An empty list writes size 0; null writes -1.
            writeInt(list.size)
            list.forEach(mapper)
        } else {
            writeInt(-1)
        }
        return this
    }

    fun <T> readNullableList(mapper: () -> T): List<T>? {
        val size = readInt()
        return if (size >= 0) {
            buildList(size) {
                repeat(size) {
                    add(mapper())
                }
            }
        } else {
            null
        }
    }

    fun reset() {
        // Only the cursor is rewound; old bytes stay and are overwritten by later writes.
        position = 0
    }

    fun toByteArray(): ByteArray {
        // The copy is trimmed to the written length, not the buffer's capacity.
        val byteArray = ByteArray(position)
        System.arraycopy(buffer, 0, byteArray, 0, position)
        return byteArray
    }

    constructor(byteArray: ByteArray) {
        // The array is used as given, not copied, and reading starts at index 0.
        buffer = byteArray
    }
}
