/*
 * Checked exception whose message carries a failed service call's reason.
 */
package MITI.sf.common;

public class ServiceFaultException extends Exception
{
  public ServiceFaultException(String message)
  {
    super(message);
  }
}
