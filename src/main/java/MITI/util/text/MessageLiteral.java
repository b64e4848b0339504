/*
 * Holds one coded message: an id, a name, text with {n} placeholders, parameter descriptions, a
 * level and causes. The text can be replaced by a localized one through the package-private
 * setter. Subclasses build output by preparing a value array, filling it by index, then
 * substituting.
 */
package MITI.util.text;

public class MessageLiteral
{
  private final String id;
  private final String name;
  private String text;
  private final TextLiteralParameter[] parameters;
  private final String level;
  private final PossibleCause[] causes;

  public MessageLiteral(String id, String name, String text, TextLiteralParameter[] parameters, String level, PossibleCause[] causes)
  {
    this.id = id;
    this.name = name;
    this.text = text;
    this.parameters = parameters;
    this.level = level;
    this.causes = causes;
  }

  public String getId() {
    return id;
  }

  public String getText() {
    return text;
  }

  void setText(String text) {
    this.text = text;
  }

  public String getLevel() {
    return level;
  }

  public String getGlobalCode() {
    return id;
  }

  // One value per parameter, filled by setParameterValue.
  protected Object prapareForParameters() {
    // With null parameters the array is empty, so placeholders stay in the text.
    return new Object[parameters == null ? 0 : parameters.length];
  }

  protected void setParameterValue(Object parameterValues, int index, Object value) {
    ((Object[])parameterValues)[index] = value;
  }

  // Replaces each {n} of the text by value n; quotes stay as they are.
  protected String createParametrizedText(Object parameterValues) {
    Object[] values = (Object[])parameterValues;
    String result = text;
    for (int i = 0; i < values.length; i++)
      result = result.replace("{" + i + "}", String.valueOf(values[i]));
    return result;
  }
}
