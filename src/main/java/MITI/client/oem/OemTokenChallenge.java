/*
 * Converts between byte arrays and lowercase hex text, two digits per byte with the high nibble
 * first. hexToBytes accepts either letter case and throws IllegalArgumentException for an odd
 * length or any non-hex character.
 */
package MITI.client.oem;

public class OemTokenChallenge
{
  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  public static String bytesToHex(byte[] bytes)
  {
    StringBuffer buffer = new StringBuffer(bytes.length * 2);
    for (int i = 0; i < bytes.length; i++)
      buffer.append(HEX_DIGITS[(bytes[i] >> 4) & 0xF]).append(HEX_DIGITS[bytes[i] & 0xF]);
    return buffer.toString();
  }

  public static byte[] hexToBytes(String hex)
  {
    if (hex.length() % 2 != 0)
      throw new IllegalArgumentException("Invalid hexadecimal string.");
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      int high = Character.digit(hex.charAt(2 * i), 16);
      int low = Character.digit(hex.charAt(2 * i + 1), 16);
      if (high < 0 || low < 0)
        throw new IllegalArgumentException("Invalid hexadecimal string.");
      bytes[i] = (byte)((high << 4) | low);
    }
    return bytes;
  }
}
