/*
 * Message catalog with the prefix SFCM that declares one coded message taking a String value. It
 * registers that message for localization and loads localized texts once, when the class is
 * initialized.
 */
package MITI.messages.SfCommon;

import MITI.util.text.MessageLiteral;
import MITI.util.text.PossibleCause;
import MITI.util.text.TextLiteralParameter;
import MITI.util.text.TextLiteralsCollection;

import java.util.Map;

public class SFCM extends TextLiteralsCollection
{
  public static final String PREFIX = "SFCM";

  protected String getDocumentId()
  {
    return "SfCommon";
  }

  /**
   * getMessage wraps the filled text in its global code, so id "1" with value "Foo" gives
   * "[SFCM_1] Unknown service request 'Foo'.".
   */
  public static class MessageInstance_String extends MessageLiteral {
    public MessageInstance_String(String id, String name, String text, TextLiteralParameter[] parameters, String level, PossibleCause[] causes) {
      super(id, name, text, parameters, level, causes);
    }

    public String getGlobalCode() {
      return new StringBuffer().append(PREFIX).append("_").append(super.getGlobalCode()).toString();
    }

    public final String toString(String value0) {
      // Each call gets its own value array, so concurrent callers never share parameter values.
      Object parameterValues = prapareForParameters();
      setParameterValue(parameterValues, 0, value0);
      return createParametrizedText(parameterValues);
    }

    public final String getMessage(String value0) {
      return new StringBuffer().append("[").append(getGlobalCode()).append("] ").append(toString(value0)).toString();
    }
  }

  public static final MessageInstance_String UNKNOWN_SERVICE = new MessageInstance_String("1", "UNKNOWN_SERVICE", "Unknown service request '{0}'.", new TextLiteralParameter[] { new TextLiteralParameter("0", "String", "") }, "ERROR", null);

  /**
   * Static initializers run in textual order, so UNKNOWN_SERVICE is already set here; placed above
   * it, listAllTextLiterals would fail on a null field.
   */
  static
  {
    new SFCM().loadLocalizations();
  }

  protected void listAllTextLiterals(Map literals)
  {
    literals.put(UNKNOWN_SERVICE.getId(), UNKNOWN_SERVICE);
  }
}
