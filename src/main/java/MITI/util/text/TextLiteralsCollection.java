package MITI.util.text;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class TextLiteralsCollection
{
  protected abstract String getDocumentId();

  protected abstract void listAllTextLiterals(Map literals);

  // Replaces the built-in texts by those of the resource bundle named after the
  // document id, beside the collection, for the current locale, where there is one.
  public void loadLocalizations()
  {
    ResourceBundle bundle;
    try {
      bundle = ResourceBundle.getBundle(getClass().getPackage().getName() + "." + getDocumentId());
    } catch (MissingResourceException e) {
      return;
    }
    Map literals = new HashMap();
    listAllTextLiterals(literals);
    for (Iterator it = literals.values().iterator(); it.hasNext();) {
      MessageLiteral literal = (MessageLiteral)it.next();
      if (bundle.containsKey(literal.getId()))
        literal.setText(bundle.getString(literal.getId()));
    }
  }
}
