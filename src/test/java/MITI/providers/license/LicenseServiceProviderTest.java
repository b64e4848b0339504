/*
 * JUnit tests that call LicenseServiceProvider directly, as the host does, by building a SOAP Body
 * with one message element and reading the first element of the response Body. They cover the
 * version handshake and the OEM token flow: challenge, client answer, license token, verification.
 * They also check the faults each step reports, unknown requests, and logging of coded messages to
 * standard error. Helpers chain: licenseToken fetches a challenge, answers it as a client would,
 * and trades the answer for a token.
 */
package MITI.providers.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import MITI.client.oem.OemTokenChallenge;
import MITI.messages.LicenseServiceProvider.LCNS;
import MITI.sf.common.ServiceFaultException;
import MITI.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LicenseServiceProviderTest
{
  /**
   * A detached document with the Body as its root is enough, since the provider receives only Body
   * elements.
   */
  private static Element newBody() throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Document document = factory.newDocumentBuilder().newDocument();
    Element body = document.createElementNS("http://schemas.xmlsoap.org/soap/envelope/", "soap:Body");
    document.appendChild(body);
    return body;
  }

  // Calls the provider as the host does and returns the response message element.
  private static Element call(String request, String... namesAndValues) throws Exception
  {
    Element body = newBody();
    Element response = newBody();
    XmlUtil.addChildElement(body, LicenseServiceProvider.NS_URL, request, namesAndValues);
    new LicenseServiceProvider().executeServiceCall(body, response, null);
    return XmlUtil.getFirstElement(response);
  }

  /**
   * Only ServiceFaultException counts as a fault; any other exception propagates and fails the
   * test.
   */
  private static String fault(String request, String... namesAndValues) throws Exception
  {
    try {
      call(request, namesAndValues);
    } catch (ServiceFaultException e) {
      return e.getMessage();
    }
    fail("no fault");
    return null;
  }

  /**
   * Token content errors surface as IllegalArgumentException rather than a fault; other exception
   * types propagate.
   */
  private static String rejected(String partnerToken, String token) throws Exception
  {
    try {
      call("VerifyOemLicenseTokenRequest", "oemPartnerToken", partnerToken, "temporaryLicenseToken", token);
    } catch (IllegalArgumentException e) {
      return e.getMessage();
    }
    fail("token accepted");
    return null;
  }

  private static String challenge(String partnerToken) throws Exception
  {
    return call("GetOemLicenseTokenChallengeRequest", "oemPartnerToken", partnerToken).getAttribute("challenge");
  }

  // What a client does: the challenge's bytes XORed with the partner token's bytes, cycled, and 0x12.
  private static String answer(String challenge, String partnerToken)
  {
    byte[] bytes = OemTokenChallenge.hexToBytes(challenge);
    byte[] key = partnerToken.getBytes();
    for (int j = 0; j < bytes.length; j++)
      bytes[j] ^= key[j % key.length] ^ 0x12;
    return OemTokenChallenge.bytesToHex(bytes);
  }

  private static String licenseToken(String partnerToken) throws Exception
  {
    String response = answer(challenge(partnerToken), partnerToken);
    return call("GetOemLicenseTokenRequest", "oemPartnerToken", partnerToken, "challengeResponse", response).getAttribute("temporaryLicenseToken");
  }

  @Test
  public void versionHandshake() throws Exception
  {
    Element version = call("GetVersionRequest");
    assertEquals("GetVersionResponse", version.getLocalName());
    assertEquals("5", version.getAttribute("major"));
    assertEquals("1", version.getAttribute("minor"));
    // The server is 5.1: a 5.0 client is accepted, and the reply still reports minor 1.
    assertEquals("1", call("GetVersionRequest", "major", "5", "minor", "0").getAttribute("minor"));
    // An older major (4.0) and a newer minor (5.2) are both refused with the server version in the
    // message.
    assertEquals("[LCNS_1] Client interface version '4.0' is not compatible with server inteface version '5.1'.", fault("GetVersionRequest", "major", "4", "minor", "0"));
    assertEquals("[LCNS_1] Client interface version '5.2' is not compatible with server inteface version '5.1'.", fault("GetVersionRequest", "major", "5", "minor", "2"));
  }

  @Test
  public void licenseTokenRoundTrip() throws Exception
  {
    Element verified = call("VerifyOemLicenseTokenRequest", "oemPartnerToken", "partner-A", "temporaryLicenseToken", licenseToken("partner-A"));
    assertEquals("VerifyOemLicenseTokenResponse", verified.getLocalName());
    assertEquals("partner-A", verified.getAttribute("oemPartnerToken"));
  }

  @Test
  public void licenseTokenFaults() throws Exception
  {
    assertEquals(LCNS.INVALID_OEM_TOKEN.getMessage(), fault("GetOemLicenseTokenChallengeRequest", "oemPartnerToken", ""));
    String challenge = challenge("partner-A");
    assertEquals(LCNS.INVALID_CHALLENGE_RESPONSE.getMessage(), fault("GetOemLicenseTokenRequest", "oemPartnerToken", "partner-A", "challengeResponse", ""));
    // A challenge issued to partner-A, answered with partner-B's bytes but sent as partner-A,
    // fails as undecryptable data.
    assertEquals("Invalid encrypted data.", fault("GetOemLicenseTokenRequest", "oemPartnerToken", "partner-A", "challengeResponse", answer(challenge, "partner-B")));
    // The same answer sent as partner-B gets past decryption but fails the match.
    assertEquals(LCNS.INVALID_CHALLENGE_RESPONSE.getMessage(), fault("GetOemLicenseTokenRequest", "oemPartnerToken", "partner-B", "challengeResponse", answer(challenge, "partner-B")));
  }

  @Test
  public void verificationRejects() throws Exception
  {
    // A token issued to partner-A is refused when presented by partner-B.
    assertEquals(LCNS.INVALID_CHALLENGE_RESPONSE.getMessage(), fault("VerifyOemLicenseTokenRequest", "oemPartnerToken", "partner-B", "temporaryLicenseToken", licenseToken("partner-A")));
    // A challenge is not accepted in place of a license token.
    assertEquals(LCNS.INVALID_OEM_TOKEN.getMessage(), rejected("partner-A", challenge("partner-A")));
    assertEquals("Invalid hexadecimal string.", rejected("partner-A", "not a token"));
    // 40 hex digits decode to 20 bytes, below the 28-byte minimum, so decrypt refuses them before
    // any cipher work.
    assertEquals("Invalid encrypted data.", rejected("partner-A", "00112233445566778899aabbccddeeff00112233"));
    // A zero first argument yields a token the provider reports as expired.
    String expired = LicenseServiceProvider.generateOemLicenseToken(0L, "partner-A", LicenseServiceProvider.TOKEN_STATE_VALID);
    assertEquals(LCNS.EXPIRED_OEM_TOKEN.getMessage(), rejected("partner-A", expired));
  }

  @Test
  public void unknownRequest() throws Exception
  {
    // The element's local name becomes the value of the SFCM unknown-service message.
    assertEquals("[SFCM_1] Unknown service request 'Foo'.", fault("Foo"));
  }

  @Test
  public void loggedMessageReachesLogger()
  {
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream standardError = System.err;
    // Autoflush so the captured text is complete; the finally block restores the real stream even
    // if logging throws.
    System.setErr(new PrintStream(err, true));
    try {
      LCNS.EXPIRED_OEM_TOKEN.log(new IllegalStateException("cause"));
    } finally {
      System.setErr(standardError);
    }
    String logged = err.toString();
    // The line follows the logger's level, code, text layout, and the passed throwable's trace
    // follows it, with frames from this test method.
    assertTrue(logged, logged.startsWith("ERROR LCNS_5: Expired OEM patner token."));
    assertTrue(logged, logged.contains("java.lang.IllegalStateException: cause"));
    assertTrue(logged, logged.contains("at MITI.providers.license.LicenseServiceProviderTest"));
  }
}
