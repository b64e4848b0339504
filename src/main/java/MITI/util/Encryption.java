/*
 * Seals and opens byte arrays with AES-GCM and packs longs into big-endian bytes. encrypt draws a
 * fresh random IV for every call, and decrypt reads it back from the front, so any change to the
 * sealed bytes fails the tag check.
 */
package MITI.util;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES-GCM with a key held here, so that what one run seals another opens;
// sealed bytes are the random IV followed by the cipher text and its tag.
public class Encryption
{
  private static final SecretKeySpec KEY = new SecretKeySpec(new byte[] { 109, -29, -86, -107, -54, -59, -1, -105, -110, -8, 46, -110, 66, -92, -86, 26 }, "AES");
  private static final int IV_LENGTH = 12;
  /**
   * The tag is 128 bits, so sealing 8 bytes yields 12 + 8 + 16 = 36 bytes.
   */
  private static final int TAG_LENGTH = 16;
  private static final SecureRandom RANDOM = new SecureRandom();

  // Big-endian, 8 bytes.
  public static void convertLongToBytes(long value, byte[] data, int offset)
  {
    for (int i = 7; i >= 0; i--) {
      // The lowest byte lands at offset + 7; the unsigned shift moves the next byte down without
      // copying the sign.
      data[offset + i] = (byte)value;
      value >>>= 8;
    }
  }

  public static long convertBytesToLong(byte[] data, int offset)
  {
    long value = 0;
    for (int i = 0; i < 8; i++)
      value = (value << 8) | (data[offset + i] & 0xFF);
    return value;
  }

  public static byte[] encrypt(byte[] data)
  {
    byte[] iv = new byte[IV_LENGTH];
    RANDOM.nextBytes(iv);
    byte[] cipherText = crypt(Cipher.ENCRYPT_MODE, iv, data, 0);
    byte[] sealed = Arrays.copyOf(iv, IV_LENGTH + cipherText.length);
    System.arraycopy(cipherText, 0, sealed, IV_LENGTH, cipherText.length);
    return sealed;
  }

  // Throws IllegalArgumentException for bytes that encrypt did not seal.
  public static byte[] decrypt(byte[] data)
  {
    // Fewer than 28 bytes cannot hold an IV and a tag.
    if (data.length < IV_LENGTH + TAG_LENGTH)
      throw new IllegalArgumentException("Invalid encrypted data.");
    // The sealed array doubles as the IV source, since only its first 12 bytes are read for the
    // IV, and the offset skips them for decryption.
    return crypt(Cipher.DECRYPT_MODE, data, data, IV_LENGTH);
  }

  private static byte[] crypt(int mode, byte[] iv, byte[] data, int offset)
  {
    try {
      // A new Cipher per call, because Cipher instances are not thread-safe and GCM forbids
      // reusing an IV.
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(mode, KEY, new GCMParameterSpec(8 * TAG_LENGTH, iv, 0, IV_LENGTH));
      return cipher.doFinal(data, offset, data.length - offset);
    } catch (GeneralSecurityException e) {
      // Tag mismatches and all other crypto failures surface as one IllegalArgumentException
      // message.
      throw new IllegalArgumentException("Invalid encrypted data.", e);
    }
  }
}
