/*
 * DOM helpers that read the message element of a SOAP Body and append namespaced message elements
 * with unqualified attributes.
 */
package MITI.util;

import MITI.providers.license.LicenseServiceProvider;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlUtil
{
  public static final String NS_LICENSE = LicenseServiceProvider.NS_URL;

  public static Element getFirstElement(Element parent)
  {
    // Text and comment nodes, such as whitespace between tags, are skipped; null when no element
    // child exists.
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node.getNodeType() == Node.ELEMENT_NODE)
        return (Element)node;
    }
    return null;
  }

  // The named attribute of the message element in a SOAP Body; empty when absent.
  public static String getSoapBodyMessageAttributeValue(Element body, String name)
  {
    // Throws NullPointerException when the Body has no element child.
    return getFirstElement(body).getAttribute(name);
  }

  public static void addChildElement(Element parent, String namespace, String localName, String[] namesAndValues)
  {
    Element child = parent.getOwnerDocument().createElementNS(namespace, localName);
    // Entries pair as name then value, so an odd trailing name is ignored: {"a", "1", "b"} sets
    // only a.
    for (int i = 0; i + 1 < namesAndValues.length; i += 2)
      child.setAttributeNS(null, namesAndValues[i], namesAndValues[i + 1]);
    parent.appendChild(child);
  }
}
