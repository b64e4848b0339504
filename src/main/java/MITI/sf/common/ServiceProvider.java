package MITI.sf.common;

import org.w3c.dom.Element;

// Base of the providers a SOAP service host calls: it hands each request's SOAP Body
// and the response's SOAP Body to executeServiceCall.
public abstract class ServiceProvider
{
  public abstract void executeServiceCall(Element request, Element response, String operation)
    throws ServiceFaultException;

  public abstract String getName();
}
