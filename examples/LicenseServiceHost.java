// Example host: serves LicenseServiceProvider over SOAP 1.1 / HTTP on the JDK alone, the part
// the SOAP service host that loads the provider plays. Start it after the build with
//   java -cp target/classes examples/LicenseServiceHost.java [port]
import MITI.providers.license.LicenseServiceProvider;
import MITI.sf.common.ServiceProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LicenseServiceHost
{
  /**
   * SOAP 1.1 envelope namespace, used to find the request Body and to create the response
   * Envelope, Body and Fault.
   */
  static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

  public static void main(String[] args) throws Exception
  {
    // The optional first argument is the port, 8080 by default; a non-numeric argument makes
    // parseInt throw before the server starts.
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    ServiceProvider provider = new LicenseServiceProvider();
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed so getElementsByTagNameNS matches the request's Body by
    // namespace rather than by prefix.
    factory.setNamespaceAware(true);

    HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
    server.createContext("/" + provider.getName(), exchange -> {
      int status = 200;
      ByteArrayOutputStream answer = new ByteArrayOutputStream();
      try {
        Document response = factory.newDocumentBuilder().newDocument();
        Element envelope = response.createElementNS(SOAP_NS, "soap:Envelope");
        Element body = response.createElementNS(SOAP_NS, "soap:Body");
        // appendChild returns the child it appended, so this chain places Body inside Envelope.
        response.appendChild(envelope).appendChild(body);
        try {
          Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
          // A request without a SOAP Body gives item(0) null, which is passed on to the provider.
          Element requestBody = (Element)request.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
          // The SOAPAction header names the operation; getFirst yields null when the header is
          // absent.
          provider.executeServiceCall(requestBody, body, exchange.getRequestHeaders().getFirst("SOAPAction"));
        } catch (Exception e) {
          // A parse or provider failure becomes a SOAP Fault with status 500, after anything the
          // provider already wrote into the body.
          status = 500;
          Element fault = (Element)body.appendChild(response.createElementNS(SOAP_NS, "soap:Fault"));
          fault.appendChild(response.createElement("faultcode")).setTextContent("soap:Server");
          fault.appendChild(response.createElement("faultstring")).setTextContent(e.getMessage());
        }
        // The response is serialized into a buffer first so its length is known before the headers
        // are sent.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(response), new StreamResult(answer));
      } catch (Exception e) {
        // The handler may throw only IOException, so failures in building or serializing the
        // response are wrapped unchecked.
        throw new RuntimeException(e);
      }
      exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
      exchange.sendResponseHeaders(status, answer.size());
      try (OutputStream out = exchange.getResponseBody()) {
        answer.writeTo(out);
      }
    });
    server.start();
    System.out.println("Listening on http://localhost:" + port + "/" + provider.getName());
  }
}
