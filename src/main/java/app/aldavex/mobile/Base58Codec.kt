/*
 * Encodes bytes as Base58 text by treating the input as one big-endian number and keeping each
 * leading zero byte as a '1'.
 */
package app.aldavex.mobile

object Base58Codec {
  private const val ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"

  fun encode(input: ByteArray): String {
    if (input.isEmpty()) return ""
    var zeros = 0
    while (zeros < input.size && input[zeros] == 0.toByte()) zeros++
    val encoded = StringBuilder()
    val value = input.copyOf()
    var start = zeros
    while (start < value.size) {
      // Divides what is left of the number by 58 in place, and each remainder is the next lowest
      // digit. For example, [0, 1] appends '2', then '1', and reversing gives "12".
      val carry = divmod(value, start, 256, 58)
      if (value[start] == 0.toByte()) start++
      encoded.append(ALPHABET[carry])
    }
    repeat(zeros) { encoded.append('1') }
    return encoded.reverse().toString()
  }

  private fun divmod(number: ByteArray, startAt: Int, base: Int, divisor: Int): Int {
    var remainder = 0
    for (index in startAt until number.size) {
      val digit = number[index].toInt() and 0xff
      val temp = remainder * base + digit
      number[index] = (temp / divisor).toByte()
      remainder = temp % divisor
    }
    return remainder
  }
}
