package app.bitset;

import java.util.Arrays;

/**
 * Growable sequence of bits that can be appended to (single bits, other vectors or the low bits of
 * an {@code int}) and read back by index.
 */

public final class BitVector implements Cloneable {

  /**
   * Bit i is stored in words[i / 32] at bit position i % 32, lowest bit first; size counts the
   * bits actually appended.
   */
  private int[] words;
  private int size;

  public BitVector() {
    size = 0;
    words = new int[1];
  }

  // Ensure that the BitVector can hold at least the given size.
  private void ensureCapacity(int size) {
    // words.length << 5 is the capacity in bits, 32 per word. Growth is exact rather than
    // doubling, so a later append may copy the array again.
    if (size > words.length << 5) {
      int[] newBits = wordsFor(size);
      System.arraycopy(words, 0, newBits, 0, words.length);
      words = newBits;
    }
  }

  private static int[] wordsFor(int size) {
    // Rounds up to whole words: 33 bits gives (33 + 31) / 32 = 2 words.
    return new int[(size+31) / 32];
  }

  public void add(boolean bit) {
    ensureCapacity(size + 1);
    if (bit) {
      // size & 0x1F equals size % 32 for non-negative sizes. A false bit only advances size
      // because the grown slots start at zero.
      words[size/32] |= 1 << (size & 0x1F);
    }
    ++size;
  }

  public void append(BitVector bits) {
    final int max = bits.size;
    // Grows once up front so the per-bit add calls below never reallocate.
    ensureCapacity(size + max);
    for (int i = 0; i < max; i++) {
      add(bits.get(i));
    }
  }

  public void addBits(int value, int numBits) {
    if (numBits < 0 || numBits > 32) {
      throw new IllegalArgumentException("Num bits must be between 0 and 32");
    }
    ensureCapacity(size + numBits);
    // Appends the low numBits bits of value, most significant first: addBits(5, 3) appends 1, 0,
    // 1. numBits 0 appends nothing.
    for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--) {
      add(((value >> (numBitsLeft - 1)) & 0x01) == 1);
    }
  }

  @Override
  public BitVector clone() {
    return new BitVector(words.clone(), size);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BitVector)) {
      return false;
    }
    BitVector other = (BitVector) o;
    return size == other.size && Arrays.equals(words, other.words);
  }

  public boolean get(int i) {
    // Checks only the array bounds, not size. A bit past size in the last word reads as false.
    return (words[i/32] & (1 << (i & 0x1F))) != 0;
  }

  public int getSize() {
    return size;
  }

  @Override
  public int hashCode() {
    return 31 * size + Arrays.hashCode(words);
  }

  /**
   * @return The number of bytes needed to hold the BitVector.
   */
  public int getByteSize() {
    // Rounds up to whole bytes: 9 bits need 2 bytes.
    return (size + 7) / 8;
  }

  /**
   * @param offset The bit-wise offset to begin reading from within the internal buffer.
   * @param array The array to write bytes into.
   * @param arrayOffset The offset within the target array to start writing at.
   * @param numBytes The number of bytes to write out.
   */
  public void toBytes(int offset, byte[] array, int arrayOffset, int numBytes) {
    for (int x = 0; x < numBytes; x++) {
      int theByte = 0;
      for (int j = 0; j < 8; j++) {
        if (get(offset)) {
          // The first bit read goes to 0x80, so each output byte is filled most significant bit
          // first.
          theByte |= 1 << (7 - j);
        }
        offset++;
      }
      array[arrayOffset + x] = (byte) theByte;
    }
  }

  public void xor(BitVector other) {
    if (size != other.size) {
      throw new IllegalArgumentException("Sizes don't match");
    }
    for (int i = 0; i < words.length; i++) {
      words[i] ^= other.words[i];
    }
  }

  @Override
  public String toString() {
    // Capacity is one char per bit plus a space before each group of 8.
    StringBuilder result = new StringBuilder(1 + size + (size / 8));
    for (int i = 0; i < size; i++) {
      if ((i & 0x07) == 0) {
        result.append(' ');
      }
      result.append(get(i) ? 'X' : '.');
    }
    return result.toString();
  }

  /**
   * Keeps the given array as its own storage. clone passes a fresh copy so the two vectors do not
   * share words.
   */
  BitVector(int[] words, int size) {
    this.words = words;
    this.size = size;
  }
}
