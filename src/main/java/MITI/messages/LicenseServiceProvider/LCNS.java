/*
 * Defines the license service's message catalogue as a TextLiteralsCollection whose static
 * constants each carry an id, a name, a text template, parameter definitions, a level and possible
 * causes. The static initializer calls loadLocalizations on a throwaway instance, and the base
 * class gets the constants keyed by id through listAllTextLiterals. The two nested MessageLiteral
 * subclasses give each constant a global code with the LCNS prefix, text with four string
 * parameters or with none, logging through MIRLogger, and a "[code] text" string. The license
 * provider wraps that string in its ServiceFaultException.
 */
package MITI.messages.LicenseServiceProvider;

import MITI.util.log.LogEvent;
import MITI.util.log.MIRLogger;
import MITI.util.text.MessageLiteral;
import MITI.util.text.PossibleCause;
import MITI.util.text.TextLiteralParameter;
import MITI.util.text.TextLiteralsCollection;

import java.util.Map;

public class LCNS extends TextLiteralsCollection
{
  /**
   * Put in front of every global code the nested classes report, so a literal whose base code is X
   * reports "LCNS_" followed by X.
   */
  public static final String PREFIX = "LCNS";

  protected String getDocumentId()
  {
    return "LicenseServiceProvider";
  }

  /**
   * Literal whose text takes four string parameters, bound by index 0 to 3 to match the {0} to {3}
   * placeholders in its template.
   */
  public static class MessageInstance_String_String_String_String extends MessageLiteral {
    public MessageInstance_String_String_String_String(String id, String name, String text, TextLiteralParameter[] parameters, String level, PossibleCause[] causes) {
      super(id, name, text, parameters, level, causes);
    }

    public String getGlobalCode() {
      return new StringBuffer().append(PREFIX).append("_").append(super.getGlobalCode()).toString();
    }

    /**
     * Each call gets a fresh parameter holder from prapareForParameters, so values from earlier
     * calls do not carry over; valueN goes into slot N before the text is built.
     */
    public final String toString(String value0, String value1, String value2, String value3) {
      Object parameterValues = prapareForParameters();
      setParameterValue(parameterValues, 0, value0);
      setParameterValue(parameterValues, 1, value1);
      setParameterValue(parameterValues, 2, value2);
      setParameterValue(parameterValues, 3, value3);
      return createParametrizedText(parameterValues);
    }

    /**
     * The other three log overloads delegate here. The event carries the formatted text, this
     * literal's level and its prefixed code, and a stack trace only when a throwable is given.
     */
    public final void log(MIRLogger logger, Throwable throwable, String value0, String value1, String value2, String value3)
    {
      String text = toString(value0, value1, value2, value3);
      LogEvent event = new LogEvent(text, getLevel(), getGlobalCode(), null);
      if (throwable != null)
        event.setStackTrace(throwable);
      logger.log(event);
    }

    /**
     * Sends to the default logger from MIRLogger.getLogger() with no stack trace.
     */
    public final void log(String value0, String value1, String value2, String value3) {
      log(MIRLogger.getLogger(), null, value0, value1, value2, value3);
    }

    public final void log(MIRLogger logger, String value0, String value1, String value2, String value3)
    {
      log(logger, null, value0, value1, value2, value3);
    }

    public final void log(Throwable throwable, String value0, String value1, String value2, String value3) {
      log(MIRLogger.getLogger(), throwable, value0, value1, value2, value3);
    }

    /**
     * Used as exception text, for example "[LCNS_" plus the base code, then "] " and the formatted
     * text.
     */
    public final String getMessage(String value0, String value1, String value2, String value3) {
      return new StringBuffer().append("[").append(getGlobalCode()).append("] ").append(toString(value0, value1, value2, value3)).toString();
    }
  }

  /**
   * Literal with no parameters; toString returns its text as stored.
   */
  public static class MessageInstance extends MessageLiteral
  {
    public MessageInstance(String id, String name, String text, TextLiteralParameter[] parameters, String level, PossibleCause[] causes)
    {
      super(id, name, text, parameters, level, causes);
    }

    public String getGlobalCode() {
      return new StringBuffer().append(PREFIX).append("_").append(super.getGlobalCode()).toString();
    }

    public final String toString() {
      return getText();
    }

    /**
     * Same logging path as the four-parameter variant, but without parameter formatting.
     */
    public final void log(MIRLogger logger, Throwable throwable)
    {
      String text = toString();
      LogEvent event = new LogEvent(text, getLevel(), getGlobalCode(), null);
      if (throwable != null)
        event.setStackTrace(throwable);
      logger.log(event);
    }

    public final void log() {
      log(MIRLogger.getLogger(), null);
    }

    public final void log(MIRLogger logger) {
      log(logger, null);
    }

    public final void log(Throwable throwable) {
      log(MIRLogger.getLogger(), throwable);
    }

    /**
     * Same "[code] text" form as the parameterized variant; the license provider passes it to
     * ServiceFaultException.
     */
    public final String getMessage() {
      return new StringBuffer().append("[").append(getGlobalCode()).append("] ").append(toString()).toString();
    }
  }

  /**
   * The parameters are, in order, the client major and minor versions followed by the server's,
   * matching the call in LicenseServiceProvider.getVersion.
   */
  public static final MessageInstance_String_String_String_String INCOMPATIBLE_VERSION = new MessageInstance_String_String_String_String("1", "INCOMPATIBLE_VERSION", "Client interface version '{0}.{1}' is not compatible with server inteface version '{2}.{3}'.", new TextLiteralParameter[] { new TextLiteralParameter("0", "String", ""), new TextLiteralParameter("1", "String", ""), new TextLiteralParameter("2", "String", ""), new TextLiteralParameter("3", "String", "") }, "FATAL", new PossibleCause[] { new PossibleCause("1", "Client and server are from different installations.", "Make sure client and server are installed from the same or compatible installation."), new PossibleCause("2", "Installation is corrupted.", "Reinstall the product.") });
  /**
   * Ids "1" to "5" become the map keys in listAllTextLiterals, so each new constant needs an id
   * that no other constant uses.
   */
  public static final MessageInstance INVALID_OEM_TOKEN = new MessageInstance("2", "INVALID_OEM_TOKEN", "Invalid OEM patner token.", null, "ERROR", new PossibleCause[] { new PossibleCause("1", "Installation is corrupted.", "Reinstall the product.") });
  public static final MessageInstance INVALID_CHALLENGE_RESPONSE = new MessageInstance("3", "INVALID_CHALLENGE_RESPONSE", "Invalid challenge response.", null, "ERROR", null);
  public static final MessageInstance INVALID_AUTHENTICATION_TOKEN = new MessageInstance("4", "INVALID_AUTHENTICATION_TOKEN", "Invalid authentication token.", null, "ERROR", null);
  public static final MessageInstance EXPIRED_OEM_TOKEN = new MessageInstance("5", "EXPIRED_OEM_TOKEN", "Expired OEM patner token.", null, "ERROR", new PossibleCause[] { new PossibleCause("1", "Client aplication did not refresh internal OEM token.", "Restart the client application.") });

  /**
   * Static initializers run in textual order, so this runs once after every constant above is
   * assigned and loadLocalizations never sees a null constant.
   */
  static
  {
    new LCNS().loadLocalizations();
  }

  /**
   * Every constant must be put here under its id, or the collection will not know about it.
   */
  protected void listAllTextLiterals(Map literals)
  {
    literals.put(INCOMPATIBLE_VERSION.getId(), INCOMPATIBLE_VERSION);
    literals.put(INVALID_OEM_TOKEN.getId(), INVALID_OEM_TOKEN);
    literals.put(INVALID_CHALLENGE_RESPONSE.getId(), INVALID_CHALLENGE_RESPONSE);
    literals.put(INVALID_AUTHENTICATION_TOKEN.getId(), INVALID_AUTHENTICATION_TOKEN);
    literals.put(EXPIRED_OEM_TOKEN.getId(), EXPIRED_OEM_TOKEN);
  }
}
