package com.ibm.team.lpa.common.http.clients;

import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.NLS;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Superclass that is used to extract XML information
 * from an {@link HttpResponse}. It will push the content 
 * from the entity from the HttpResponse up into an SAX 
 * parser via {@link XmlResponseHandler#parse(InputStream)}. 
 * 
 * Subclasses will need to override the methods 
 * listed below in order to retrieve various information
 * from the tree. These methods return SAX handlers needed 
 * by the parser:
 * <li>{@link XmlResponseHandler#getContentHandler()}
 * <li>{@link XmlResponseHandler#getDTDHandler()}
 * <li>{@link XmlResponseHandler#getEntityResolver()}
 * <li>{@link XmlResponseHandler#getErrorHandler()}
 * <li>{@link XmlResponseHandler#getDerivedObject()}
 * 
 */

public abstract class XmlResponseHandler<T> implements ResponseHandler<T>
{
    private static final String NLS_INVALID_RESPONSE = "LpaTask.UnexpectedResponseCode"; //$NON-NLS-1$
    private static final String NLS_MISSING_CONTENT  = "XmlResponseHandler.MissingContent"; //$NON-NLS-1$
    private static final String NLS_XML_PARSE_ERROR  = "XmlResponseHandler.ParseError"; //$NON-NLS-1$

    /**
     * One factory is shared by all handlers; each parse still gets its own parser from
     * getParser().
     */
    protected static final SAXParserFactory _factory = SAXParserFactory.newInstance();
    protected final HttpRequest             _request;

    static { // initialize the parser factory
        try {
            // External general and parameter entities are switched off, so they are not expanded
            // from outside sources during parsing.
            _factory.setFeature("http://xml.org/sax/features/external-general-entities", false);   //$NON-NLS-1$
            _factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);   //$NON-NLS-1$
            _factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch ( SAXException e) {
            // A factory that rejects any of these features fails class initialisation, so no
            // handler can be created with it unconfigured.
            throw new RuntimeException(e);
        } catch ( ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
        // Applies to every parser created later, since parsers take the factory's settings when
        // they are built.
        _factory.setNamespaceAware(true);
    }

    public XmlResponseHandler(HttpRequest request) {
        _request = request;
    }

    /**
     * Implementation used internally that extracts the response 
     * body based on the http status code. Will parse the XML 
     * response body recursively and executes the subclasses 
     * handlers. After the response is successfully processed 
     * then the method {@link XmlResponseHandler#getDerivedObject()}
     * is called.
     */
    @Override
    public T handleResponse(HttpResponse response) throws ClientProtocolException, IOException
    {
        // Order matters: the status is checked before the body is read, and getDerivedObject runs
        // only after a parse that did not throw.
        try {
            validate(response);
            InputStream inStr = getInputStream(response);
            parse(inStr);
            return getDerivedObject();
        } finally {
            // The response is finalized on every path, including failed validation or parsing.
            HttpResponseUtil.finalize(response);
        }
    }

    /**
     * Method returns an object from the parsed 
     * XML content from the http response
     * 
     * @return an object of type T
     */
    abstract public T getDerivedObject();

    /**
     * Validates if the response is good. If it isn't then
     * then we throw an exception. At this point we only allow 
     * a status code of 200.
     */
    protected void validate(HttpResponse response) throws ClientProtocolException, IOException {
        // Only 200 passes; any other status, including other 2xx codes such as 204, throws.
        int sc = response.getStatusLine().getStatusCode();
        if (sc == HttpStatus.SC_OK) {
            return; // response is good
        }
        // The cause carries the response body when there is one, otherwise the reason phrase;
        // reading the body consumes the entity.
        throw new HttpInternalServerErrorException(
                NLS.bind(Messages.getServerString(NLS_INVALID_RESPONSE), _request.getRequestLine().getUri(), response.getStatusLine().toString()),  
                new HttpResponseException(response.getStatusLine().getStatusCode(), response.getEntity() == null ? response.getStatusLine().getReasonPhrase() : EntityUtils.toString(response.getEntity())));
    }

    /**
     * Gets an InputStream from the parsed {@link HttpResponse}. If no
     * data could be fetched then an error will be thrown.
     * 
     * @param response the HttpResponse
     * 
     * @return an InputStream of the body of the HttpResponse
     */
    protected InputStream getInputStream(HttpResponse response) throws ClientProtocolException, IOException {
        // A missing entity and an entity with null content are both treated as missing content.
        HttpEntity entity = response.getEntity();  // get the entity put in place by HttpClient
        if (entity != null) {
            InputStream is = entity.getContent();
            if (is != null) {
                return is;
            }
        }
        throw new HttpInternalServerErrorException(
                Messages.getServerString(NLS_MISSING_CONTENT), 
                new HttpResponseException(response.getStatusLine().getStatusCode(), response.getEntity() == null ? response.getStatusLine().getReasonPhrase() : EntityUtils.toString(response.getEntity())));
    }

    /**
    * @param is    InputStream holding the XML contents to be parsed
    *
    * @throws IOException if parse or IO failure
    */
    public void parse(InputStream is) throws IOException 
    {
        try { 
            XMLReader reader = getReader();
            reader.parse(new InputSource(is));
        }
        catch ( IOException e ) {
            // IO, SAX and parser configuration failures all map to the same parse error message.
            throw new HttpInternalServerErrorException(Messages.getServerString(NLS_XML_PARSE_ERROR), e);
        }
        catch ( SAXException e ) {
            throw new HttpInternalServerErrorException(Messages.getServerString(NLS_XML_PARSE_ERROR), e);
        }
        catch ( ParserConfigurationException e ) {
            throw new HttpInternalServerErrorException(Messages.getServerString(NLS_XML_PARSE_ERROR), e);
        }
        finally {
            try {
                // The stream is closed whether or not parsing succeeded; close failures are
                // ignored so they cannot hide the parse result.
                is.close();
            } catch (IOException e) {}
        }
    }

    protected SAXParserFactory getFactory() {
        return _factory;
    }

    protected SAXParser getParser() throws ParserConfigurationException, SAXException {
        return getFactory().newSAXParser();
    }

    protected XMLReader getReader() throws SAXException, ParserConfigurationException {
        SAXParser saxParser = getParser();
        // The handlers come from the subclass hooks, called once per reader, so each parse uses
        // whatever instances those hooks return at that point.
        XMLReader xmlReader = saxParser.getXMLReader(); 
        xmlReader.setContentHandler(getContentHandler());
        xmlReader.setDTDHandler(getDTDHandler());
        xmlReader.setEntityResolver(getEntityResolver());
        xmlReader.setErrorHandler(getErrorHandler());
        return xmlReader;
    }

    abstract protected ErrorHandler getErrorHandler();
    abstract protected EntityResolver getEntityResolver();
    abstract protected DTDHandler getDTDHandler();
    abstract protected ContentHandler getContentHandler();
}
