/*
 * Reads the last-updated time from a TCF consent string by decoding the first dot-separated
 * segment as URL-safe Base64 and taking 36 bits starting at bit 42. Any failure while parsing is
 * logged at error level and becomes a null result.
 */
package com.taltator.addapptr.internal.tcfdecoder.decoder

import android.util.Base64
import android.util.Log
import com.taltator.addapptr.internal.module.Logger
import java.util.Date

object TCStringDecoder {
    /** Bit offset of the last-updated field within the first consent string segment. */
    private const val LAST_UPDATED_OFFSET = 42

    fun getLastUpdated(consentString: String): Date? =
        try {
            val segments = consentString.split('.')
            // The last-updated field is a 36-bit value in deciseconds.
            val lastUpdatedMilliseconds =
                Base64.decode(segments[0], Base64.URL_SAFE).readBits36(LAST_UPDATED_OFFSET) * 100
            Date(lastUpdatedMilliseconds)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(
                        "TCStringDecoder",
                        "Exception encountered when parsing consent string for update timestamp"
                    ),
                    e
                )
            }
            null
        }

    /**
     * Assembles a 36-bit big-endian field that may start mid-byte. For offset 42, byteIndex is 5
     * and bitOffset is 2, so 6 bits come from byte 5 and the else branch runs.
     */
    private fun ByteArray.readBits36(offset: Int): Long {
        val byteIndex = offset ushr 3
        val bitOffset = offset % 8
        val bitsInFirstByte = 8 - bitOffset
        // bitsInFirstByte below 4 means bitOffset 5 to 7, and the field then spans six bytes.
        // Offset 42 never takes this path.
        return if (bitsInFirstByte < 4) {
            val upperBits = ((unsafeReadLsb(this[byteIndex], bitOffset, bitsInFirstByte).toLong() and 0xffL) shl 28) or
                ((this[byteIndex + 1].toLong() and 0xffL) shl (bitOffset + 20)) or
                ((this[byteIndex + 2].toLong() and 0xffL) shl (bitOffset + 12)) or
                ((this[byteIndex + 3].toLong() and 0xffL) shl (bitOffset + 4))
            val fifthByte = this[byteIndex + 4].toLong() and 0xffL
            val shift = bitOffset - 4
            (unsafeReadMsb(this[byteIndex + 5], 0, shift).toLong() and 0xffL) or
                (upperBits or (fifthByte shl shift))
        } else {
            // For offset 42, unsafeReadLsb moves the low 6 bits of byte 5 up by 2, and the shift
            // by 28 then places them at bits 30 to 35. Byte 6 lands at bits 22 to 29 and byte 7 at
            // bits 14 to 21. Masking with 0xff after toLong stops negative bytes from
            // sign-extending.
            val upperBits = ((unsafeReadLsb(this[byteIndex], bitOffset, bitsInFirstByte).toLong() and 0xffL) shl 28) or
                ((this[byteIndex + 1].toLong() and 0xffL) shl (bitOffset + 20)) or
                ((this[byteIndex + 2].toLong() and 0xffL) shl (bitOffset + 12))
            val fourthByte = this[byteIndex + 3].toLong() and 0xffL
            // With shift 6, byte 8 fills bits 6 to 13, and the top 6 bits of byte 9 fill bits 0 to
            // 5, completing all 36 bits.
            val shift = bitOffset + 4
            (unsafeReadMsb(this[byteIndex + 4], 0, shift).toLong() and 0xffL) or
                (upperBits or (fourthByte shl shift))
        }
    }

    // Keeps the lowest `length` bits and shifts them left by `offset`.
    private fun unsafeReadLsb(value: Byte, offset: Int, length: Int): Byte =
        if (length != 0) ((value.toInt() and ((1 shl length) - 1)) shl offset).toByte() else value

    // Reads `length` bits starting `offset` bits from the most significant end.
    private fun unsafeReadMsb(value: Byte, offset: Int, length: Int): Byte =
        if (length == 0) 0 else ((value.toInt() ushr (8 - length - offset)) and ((1 shl length) - 1)).toByte()
}
