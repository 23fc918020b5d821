package com.zendelia.visx.sdk.util

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID
import java.util.regex.Pattern

/**
 * UUIDType5 provides an implementation of UUID Version 5, Named-based UUIDs.
 *
 * UUID Version 5 uses a 160-bit (SHA-1) hash value of name and namespace.
 */
object UUIDType5 {

    // UUID pattern constant used to check if given id is a valid UUID string
    val UUID_PATTERN = Pattern.compile("^[{]?[0-9a-fA-F]{8}-([0-9a-fA-F]{4}-){3}[0-9a-fA-F]{12}[}]?$")

    // UTF-8 charset to be used on any byte array conversion
    val utf8Charset = StandardCharsets.UTF_8

    // VIS.X namespace UUID
    val namespace: UUID = UUID.fromString("fc78ff86-5260-4ffa-9f29-4f3ce784d5bb")

    /**
     * Generates a type 5 UUID based on the given name and namespace
     *
     * @param namespace namespace UUID hashed together with the name
     * @param name any string which will be used to generate the UUID
     *
     * @return a UUID based on the given String name and namespace
     */
    fun generateNameBasedUuid(namespace: UUID, name: String): UUID {

        /**
         * The name is hashed as UTF-8, so the same name always yields the same UUID for a given
         * namespace.
         */
        val nameUuidBytes = name.toByteArray(utf8Charset)
        /**
         * Every Java platform must provide SHA-1, so the catch turns a checked exception into an
         * error that should never occur.
         */
        val sha1UuidDigest: MessageDigest = try {
            MessageDigest.getInstance("SHA-1")
        } catch (e: NoSuchAlgorithmException) {
            throw InternalError("SHA-1 not supported")
        }

        val tempByteArray = ByteArray(16)
        val mostSignificantBits = namespace.mostSignificantBits
        val leastSignificantBits = namespace.leastSignificantBits

        /**
         * Writes the namespace as 16 big-endian bytes: index 0 takes bits 63..56 of the most
         * significant half, index 8 bits 63..56 of the least significant half.
         */
        repeat(16) {
            if (it < 8) {
                tempByteArray[it] = (mostSignificantBits shr ((7 - it) * 8) and 0xff).toByte()
            } else {
                tempByteArray[it] = (leastSignificantBits shr ((15 - it) * 8) and 0xff).toByte()
            }
        }
        /**
         * The namespace bytes must be hashed before the name; reversing the order gives a
         * different UUID.
         */
        sha1UuidDigest.update(tempByteArray)
        sha1UuidDigest.update(nameUuidBytes)
        val nameDigest = sha1UuidDigest.digest()
        /**
         * Keeps the low nibble and sets the high nibble to 5, e.g. 0xA7 becomes 0x57.
         */
        nameDigest[6] = (nameDigest[6].toInt() and 0x0f or (5 and 0x0f shl 4)).toByte() // clear version and set to 5
        /**
         * Keeps the low six bits and sets the top two to 10, e.g. 0xFF becomes 0xBF.
         */
        nameDigest[8] = (nameDigest[8].toInt() and 0x3f or (0x2 shl 6)).toByte() // set to IETF variant

        /**
         * Only the first 16 of the 20 SHA-1 digest bytes are used; bytes 16 to 19 are dropped.
         */
        var msb: Long = 0
        var lsb: Long = 0
        for (i in 0..7) msb = (msb shl 8) or (nameDigest[i].toInt() and 0xff).toLong()
        for (i in 8..15) lsb = (lsb shl 8) or (nameDigest[i].toInt() and 0xff).toLong()

        return UUID(msb, lsb)
    }
}
