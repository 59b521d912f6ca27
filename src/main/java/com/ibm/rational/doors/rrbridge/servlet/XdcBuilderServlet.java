package com.ibm.rational.doors.rrbridge.servlet;

import com.ibm.rational.doors.rrbridge.IConstants;
import com.ibm.rational.doors.rrbridge.logging.Logger;
import com.ibm.rational.doors.rrbridge.logging.LoggerFactory;
import com.ibm.rational.doors.rrbridge.logging.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The <code>XdcBuilderServlet</code> builds an inline XDC file and provides it to the 
 * end user for download.
 */
public class XdcBuilderServlet extends HttpServlet implements IConstants
{
  private static final long serialVersionUID = 1L;
  
  private static final String DEFAULT_XDC_FILENAME = "doors.xdc";
  /**
   * The <code>logger</code> is used to log and debug error and status messages.  The
   * message format comes from the {link com.ibm.rational.doors.rrbridge.logging.Message}
   * enum.  This variable is instantiated in the constructor and never modified.
   */
  private final Logger logger;
  
  /**
   * Constructor for the Servlet. The logger is initialized by using the {@link LoggerFactory} 
   * and this class as the specific class being logged.
   */
  public XdcBuilderServlet()
  {
    this(LoggerFactory.getInstance().getLogger(XdcBuilderServlet.class));
  }
  
  /**
   * Constructor for the Servlet. 
   * 
   * @param logger
   */
  XdcBuilderServlet(final Logger logger)
  {
    super();
    this.logger = logger;
  }
  
  protected void doGet(final HttpServletRequest request, 
                       final HttpServletResponse response)
  throws ServletException, IOException
  {
    try
    {
      logger.traceEntry();
      
      final ZipOutputStream zipOut = (new ZipOutputStream(response.getOutputStream()));
      
      final String xdcFilename = getXdcFileName();

      // Create and add the inline XDC file
      InputStream xdcIs = getServletContext().getResourceAsStream("/".concat(xdcFilename));
      xdcIs =  transformXdc (xdcIs, request);
      addZipEntry(xdcFilename, xdcIs, zipOut);
      
      zipOut.close();
    }
    catch (final Exception e)
    {
      logger.error(e, Message.FAILED_TO_BUILD_ETL_ZIP);
      throw new ServletException(e);
    }
    finally
    {
      logger.traceExit();
    }
  }
    
    /**
 * Returns the XDC file name (without path) to be used.
 * @return
 */
String getXdcFileName()
    {
      String xdcFilename = System.getProperty("doors.xdc.filename");
      if (xdcFilename == null)
      {
        xdcFilename = DEFAULT_XDC_FILENAME;
      }
      return xdcFilename;
    }
    
    /**
 * Adds a entry to the zip file.
 * @param entryName
 * @param inputStream
 * @param zipOut
 * @throws IOException
 */
void addZipEntry(final String entryName, final InputStream inputStream, final ZipOutputStream zipOut) throws IOException
    {
      try
      {
        logger.traceEntry();
        final ZipEntry entry = new ZipEntry(entryName);
        zipOut.putNextEntry(entry);
        byte[] buf = new byte[1024];
        int len;
        while ((len = inputStream.read(buf)) > 0)
        {
          zipOut.write(buf, 0 , len);
        }
        zipOut.closeEntry();
      }
      finally
      {
        logger.traceExit();
      }
    }
    
    /**
 * Transforms the XDC file using DOM, XPath and the servlet request provided.
 * @param xdcIs
 * @param request
 * @return
 * @throws SAXException
 * @throws IOException
 * @throws XPathExpressionException
 * @throws TransformerException
 */
InputStream transformXdc(InputStream xdcIs, final HttpServletRequest request)
    throws SAXException, IOException, XPathExpressionException,
    TransformerException
    {

      try
      {
        logger.traceEntry();
        // Load up the document using Xerces
        final DOMParser parser = new DOMParser();
        parser.parse(new InputSource(xdcIs));

        final XPath xpath = XPathFactory.newInstance().newXPath();    
        final XPathExpression expr = 
          xpath.compile("//ResourceGroup[@name='DOORS']");
        final Document document = parser.getDocument();
        final Element element = (Element) expr.evaluate(document, XPathConstants.NODE);

        final StringBuffer requestUrl = request.getRequestURL();
        final StringBuilder publishUrl = new StringBuilder(
                requestUrl.substring(0, requestUrl.lastIndexOf("/")));
        publishUrl.append("/publish");

        // Fix document
        element.setAttribute("url", publishUrl.toString());
        element.setAttribute("authentication", 
                request.getSession().getAttribute("dwa.rrv1.xdc.authentication").toString());
        element.setAttribute("authtype", "2");
        
        final InputStream xdcDocumentIs = documentToInputStream (document);
        return xdcDocumentIs;
      }
      finally
      {
        logger.traceExit();
      }
    }
    
    /**
 * Converts a DOM <code>Document</code> to an <code>InputStream</code>.
 * @param document
 * @return
 * @throws TransformerException
 */
InputStream documentToInputStream(final Document document) throws TransformerException
    {
      try
      {
        logger.traceEntry();
        // Convert the document back to an inputstream
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        final Result outputTarget = new StreamResult(outputStream);
        final Transformer transformer = 
        TransformerFactory.newInstance().newTransformer();
    
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(document), outputTarget);
    
        final InputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        return inputStream;
      }
      finally
      {
        logger.traceExit();
      }
    }
}
