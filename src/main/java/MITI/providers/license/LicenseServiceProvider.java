/*
 * Handles license service requests: executeServiceCall picks a handler by the local name of the
 * request body's first element, either a version check or one of three OEM token operations. A
 * token is a byte record of random value, expiration, state, local host name and partner token,
 * encrypted with Encryption and hex-encoded. The client first gets a "Challenge" token that lives
 * five minutes and sends it back XOR-encoded with its partner token. The server decodes and
 * validates it and then issues a "Valid" token that lives one day. Later verify calls check that
 * token against the partner token. Validation compares the host name stored in the token with the
 * local one, so only a host with the same name accepts the tokens. Failures reach the caller as
 * ServiceFaultException with LCNS message text.
 */
package MITI.providers.license;

import MITI.client.oem.OemTokenChallenge;
import MITI.messages.LicenseServiceProvider.LCNS;
import MITI.messages.SfCommon.SFCM;
import MITI.sf.common.ServiceFaultException;
import MITI.sf.common.ServiceProvider;
import MITI.util.Encryption;
import MITI.util.XmlUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import org.w3c.dom.Element;

public class LicenseServiceProvider extends ServiceProvider
{
  public static final String MAJOR_VERSION = "5";
  public static final String MINOR_VERSION = "1";
  public static final String SERVICE_PROVIDER_NAME = "license";
  /**
   * 300000 ms is five minutes, the lifetime given to challenge tokens.
   */
  private static long CHALLENGE_TTL = 300000L;

  /**
   * 86400000 ms is 24 hours, the lifetime of valid tokens; validateOemLicenseToken also uses it as
   * the width of its acceptance window.
   */
  private static long TOKEN_TTL = 86400000L;
  /**
   * The state bytes stored in a token. Validation compares them byte by byte, so a challenge token
   * is never accepted where a valid token is required, and the reverse. getBytes uses the platform
   * default charset.
   */
  public static final byte[] TOKEN_STATE_CHALLENGE = "Challenge".getBytes();
  public static final byte[] TOKEN_STATE_VALID = "Valid".getBytes();
  /**
   * Stored in the token and compared during validation whenever the local host name cannot be
   * resolved.
   */
  private static String UNKNOWN_HOST = "UNKNOWN";
  private static final SecureRandom RANDOM = new SecureRandom();

  public static final String NS_PREFIX = "lic";
  public static final String NS_URL = "http://metaintegration.com/integration/license/5";
  public static final String GET_VERSION_REQUEST = "GetVersionRequest";
  public static final String GET_VERSION_RESPONSE = "GetVersionResponse";
  public static final String GET_OEM_LICENSE_TOKEN_CHALLENGE_REQUEST = "GetOemLicenseTokenChallengeRequest";
  public static final String GET_OEM_LICENSE_TOKEN_CHALLENGE_RESPONSE = "GetOemLicenseTokenChallengeResponse";
  public static final String GET_OEM_LICENSE_TOKEN_REQUEST = "GetOemLicenseTokenRequest";
  public static final String GET_OEM_LICENSE_TOKEN_RESPONSE = "GetOemLicenseTokenResponse";
  public static final String VERIFY_OEM_LICENSE_TOKEN_REQUEST = "VerifyOemLicenseTokenRequest";
  public static final String VERIFY_OEM_LICENSE_TOKEN_RESPONSE = "VerifyOemLicenseTokenResponse";
  public static final String ATTR_MAJOR = "major";
  public static final String ATTR_MINOR = "minor";
  public static final String ATTR_OEM_PARTNER_TOKEN = "oemPartnerToken";
  public static final String ATTR_CHALLENGE = "challenge";
  public static final String ATTR_CHALLENGE_RESPONSE = "challengeResponse";
  public static final String ATTR_TOKEN = "temporaryLicenseToken";

  public void executeServiceCall(Element request, Element response, String operation)
    throws ServiceFaultException
  {
    // Any body element name other than the four request names produces a fault built from
    // SFCM.UNKNOWN_SERVICE.
    String localName = XmlUtil.getFirstElement(request).getLocalName();
    if (GET_VERSION_REQUEST.equals(localName))
      getVersion(request, response);
    else if (GET_OEM_LICENSE_TOKEN_CHALLENGE_REQUEST.equals(localName))
      generateOemLicenseTokenChallenge(request, response);
    else if (GET_OEM_LICENSE_TOKEN_REQUEST.equals(localName))
      generateOemLicenseToken(request, response);
    else if (VERIFY_OEM_LICENSE_TOKEN_REQUEST.equals(localName))
      verifyOemLicenseToken(request, response);
    else
      throw new ServiceFaultException(SFCM.UNKNOWN_SERVICE.getMessage(localName));
  }

  protected ServiceProvider getServiceProvider() {
    return this;
  }

  public String getName() { return SERVICE_PROVIDER_NAME; }

  private void getVersion(Element request, Element response)
    throws ServiceFaultException
  {
    String major = XmlUtil.getSoapBodyMessageAttributeValue(request, ATTR_MAJOR);
    String minor = XmlUtil.getSoapBodyMessageAttributeValue(request, ATTR_MINOR);

    // If major is missing or empty, any client is accepted. Otherwise major must equal "5",
    // ignoring case, and minor is rejected only when it compares greater than "1" as a string:
    // client 5.0 or 5.1 passes, 5.2 or 4.9 faults.
    if ((major != null) && (major.length() > 0)) {
      if (!major.equalsIgnoreCase(MAJOR_VERSION))
        throw new ServiceFaultException(LCNS.INCOMPATIBLE_VERSION.getMessage(major, minor, MAJOR_VERSION, MINOR_VERSION));
      if ((minor != null) && (minor.length() > 0) && (minor
        .compareToIgnoreCase(MINOR_VERSION) > 0)) {
        throw new ServiceFaultException(LCNS.INCOMPATIBLE_VERSION.getMessage(major, minor, MAJOR_VERSION, MINOR_VERSION));
      }
    }
    // The response always reports the server's own version, whether or not the client sent one.
    XmlUtil.addChildElement(response, XmlUtil.NS_LICENSE, GET_VERSION_RESPONSE, new String[] { ATTR_MAJOR, MAJOR_VERSION, ATTR_MINOR, MINOR_VERSION });
  }

  private void generateOemLicenseTokenChallenge(Element request, Element response) throws ServiceFaultException
  {
    String partnerToken = XmlUtil.getSoapBodyMessageAttributeValue(request, "oemPartnerToken");

    if ((partnerToken == null) || (partnerToken.length() == 0)) {
      throw new ServiceFaultException(LCNS.INVALID_OEM_TOKEN.getMessage());
    }
    // The challenge is an ordinary token in the "Challenge" state that expires five minutes from
    // now; it is sent back as hex under the "challenge" attribute.
    long expiration = System.currentTimeMillis() + CHALLENGE_TTL;
    String challenge = generateOemLicenseToken(expiration, partnerToken, TOKEN_STATE_CHALLENGE);

    XmlUtil.addChildElement(response, XmlUtil.NS_LICENSE, "GetOemLicenseTokenChallengeResponse", new String[] { "challenge", challenge });
  }

  private void generateOemLicenseToken(Element request, Element response)
    throws ServiceFaultException
  {
    String partnerToken = XmlUtil.getSoapBodyMessageAttributeValue(request, "oemPartnerToken");

    if ((partnerToken == null) || (partnerToken.length() == 0)) {
      throw new ServiceFaultException(LCNS.INVALID_OEM_TOKEN.getMessage());
    }
    String challengeResponse = XmlUtil.getSoapBodyMessageAttributeValue(request, "challengeResponse");

    if ((challengeResponse == null) || (challengeResponse.length() == 0)) {
      throw new ServiceFaultException(LCNS.INVALID_CHALLENGE_RESPONSE.getMessage());
    }
    String token = null;
    try {
      // Undoes the client's XOR encoding, validates the result as a challenge token, and requires
      // that its stored partner token equal the one in the request. Any IllegalArgumentException
      // from these steps, including the one thrown explicitly here, becomes a
      // ServiceFaultException with the same message.
      String challenge = decodeOemTokenChallengeResponse(partnerToken, challengeResponse);
      String challengePartnerToken = validateOemLicenseToken(challenge, TOKEN_STATE_CHALLENGE);
      if (!partnerToken.equals(challengePartnerToken)) {
        throw new IllegalArgumentException(LCNS.INVALID_CHALLENGE_RESPONSE.getMessage());
      }
      long expiration = System.currentTimeMillis() + TOKEN_TTL;
      // Only a challenge that passed validation gets here; the new token is in the "Valid" state
      // and expires 24 hours from now.
      token = generateOemLicenseToken(expiration, partnerToken, TOKEN_STATE_VALID);
    }
    catch (IllegalArgumentException e) {
      throw new ServiceFaultException(e.getMessage());
    }

    XmlUtil.addChildElement(response, XmlUtil.NS_LICENSE, "GetOemLicenseTokenResponse", new String[] { "temporaryLicenseToken", token });
  }

  private void verifyOemLicenseToken(Element request, Element response)
    throws ServiceFaultException
  {
    String partnerToken = XmlUtil.getSoapBodyMessageAttributeValue(request, "oemPartnerToken");

    if ((partnerToken == null) || (partnerToken.length() == 0)) {
      throw new ServiceFaultException(LCNS.INVALID_OEM_TOKEN.getMessage());
    }
    String licenseToken = XmlUtil.getSoapBodyMessageAttributeValue(request, "temporaryLicenseToken");

    if ((licenseToken == null) || (licenseToken.length() == 0)) {
      throw new ServiceFaultException(LCNS.INVALID_AUTHENTICATION_TOKEN.getMessage());
    }

    // Checks the token for the "Valid" state, its time window and the host name, and returns the
    // partner token stored inside it, which must match the one in the request.
    String tokenPartner = validateOemLicenseToken(licenseToken, TOKEN_STATE_VALID);
    if (!partnerToken.equals(tokenPartner)) {
      throw new ServiceFaultException(LCNS.INVALID_CHALLENGE_RESPONSE.getMessage());
    }

    // Sends back the partner token read from the license token.
    XmlUtil.addChildElement(response, XmlUtil.NS_LICENSE, "VerifyOemLicenseTokenResponse", new String[] { "oemPartnerToken", tokenPartner });
  }

  // Token layout before encryption: random, expiration, state length + state,
  // host length + host, partner token length + partner token.
  static String generateOemLicenseToken(long expiration, String partnerToken, byte[] state)
  {
    // Size check, with 24 bytes covering the random value, the expiration and the state length:
    // state "Valid" (5 bytes), host "srv1" (4) and a 10-byte partner token give 24+5+8+4+8+10 = 59
    // bytes before encryption.
    long random = RANDOM.nextLong();
    byte[] partnerBytes = partnerToken.getBytes();
    byte[] hostBytes = getLocalHost().getBytes();
    byte[] data = new byte[24 + state.length + 8 + hostBytes.length + 8 + partnerBytes.length];
    int i = 0;

    // Each long takes 8 bytes at index i, so i moves forward by 8 after each one.
    Encryption.convertLongToBytes(random, data, i);
    i += 8;
    Encryption.convertLongToBytes(expiration, data, i);
    i += 8;

    Encryption.convertLongToBytes(state.length, data, i);
    i += 8;
    for (int j = 0; j < state.length; j++) {
      data[(i++)] = state[j];
    }

    Encryption.convertLongToBytes(hostBytes.length, data, i);
    i += 8;
    for (int j = 0; j < hostBytes.length; j++) {
      data[(i++)] = hostBytes[j];
    }

    Encryption.convertLongToBytes(partnerBytes.length, data, i);
    i += 8;
    for (int j = 0; j < partnerBytes.length; j++) {
      data[(i++)] = partnerBytes[j];
    }

    // The encrypted bytes are hex-encoded, so the returned string has two characters for each
    // encrypted byte.
    data = Encryption.encrypt(data);

    return OemTokenChallenge.bytesToHex(data);
  }

  private static String getLocalHost() {
    String hostName = null;
    try {
      hostName = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      hostName = UNKNOWN_HOST;
    }

    return hostName;
  }

  // Returns the partner token stored in the token after checking expiration, state and host.
  static String validateOemLicenseToken(String token, byte[] state) {
    String localHost = getLocalHost();
    byte[] data = OemTokenChallenge.hexToBytes(token);
    data = Encryption.decrypt(data);
    // Starts at 8 to skip the random value, which is never checked.
    int i = 8;
    if (i >= data.length) {
      throw new IllegalArgumentException(LCNS.INVALID_OEM_TOKEN.getMessage());
    }

    long expiration = Encryption.convertBytesToLong(data, i);
    i += 8;
    long now = System.currentTimeMillis();
    // A token is called expired only if its expiration is more than TOKEN_TTL before now. It is
    // rejected as invalid if the expiration is more than three TOKEN_TTLs ahead. For example, a
    // fresh valid token at now+24h passes, while one stamped now+4 days is rejected.
    if (expiration < now - TOKEN_TTL) {
      throw new IllegalArgumentException(LCNS.EXPIRED_OEM_TOKEN.getMessage());
    }
    if (expiration > now + 3L * TOKEN_TTL) {
      throw new IllegalArgumentException(LCNS.INVALID_OEM_TOKEN.getMessage());
    }
    if (i >= data.length) {
      throw new IllegalArgumentException(LCNS.INVALID_OEM_TOKEN.getMessage());
    }

    long length = Encryption.convertBytesToLong(data, i);
    i += 8;
    // The stored state must have the same length and the same bytes as the required state.
    if (length != state.length) {
      throw new IllegalArgumentException(LCNS.INVALID_OEM_TOKEN.getMessage());
    }

    for (int j = 0; j < length; j++) {
      if (data[(j + i)] != state[j]) {
        throw new IllegalArgumentException(LCNS.INVALID_OEM_TOKEN.getMessage());
      }
    }
    i = (int)(i + length);

    if (i >= data.length) {
      throw new IllegalArgumentException(LCNS.INVALID_OEM_TOKEN.getMessage());
    }

    length = Encryption.convertBytesToLong(data, i);
    i += 8;
    // The host name in the token must equal this machine's current name, as returned by
    // getLocalHost, including the UNKNOWN fallback.
    String value = new String(data, i, (int)length);

    if (!localHost.equals(value)) {
      throw new IllegalArgumentException(LCNS.INVALID_OEM_TOKEN.getMessage());
    }
    i = (int)(i + length);

    if (i >= data.length) {
      throw new IllegalArgumentException(LCNS.INVALID_OEM_TOKEN.getMessage());
    }

    // The partner token is the last field; it is read and returned, and any bytes after it are
    // ignored.
    length = Encryption.convertBytesToLong(data, i);
    i += 8;

    value = new String(data, i, (int)length);
    i = (int)(i + length);

    return value;
  }

  // Reverses the client's XOR of the challenge with the partner token bytes and 0x12.
  static String decodeOemTokenChallengeResponse(String partnerToken, String challengeResponse)
  {
    // The response is hex; each byte is XORed with the partner token's bytes, restarting from the
    // first byte after the last, and with 0x12. For example, 0x41 ^ 'a' (0x61) ^ 0x12 = 0x32.
    // Callers reject an empty partner token before calling.
    byte[] responseBytes = OemTokenChallenge.hexToBytes(challengeResponse);
    byte[] keyBytes = partnerToken.getBytes();

    int k = 0;
    byte[] decoded = new byte[responseBytes.length];
    for (int j = 0; j < responseBytes.length; j++) {
      decoded[j] = ((byte)((responseBytes[j] ^ keyBytes[(k++)] ^ 0x12) & 0xFF));
      if (k >= keyBytes.length) {
        k = 0;
      }
    }
    // Encoded back to hex so validateOemLicenseToken can read it as a token string.
    return OemTokenChallenge.bytesToHex(decoded);
  }
}
