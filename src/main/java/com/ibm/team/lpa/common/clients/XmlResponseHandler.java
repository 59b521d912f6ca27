package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.NLS;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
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
 * Response Handler that aborts processing of the request if the returned XML has
 * an error.
 * 
 * @param <T> type of the object derived from the response
 */
public abstract class XmlResponseHandler<T> implements ResponseHandler<T>
{
    /**
     * NLS constants for validate(HttpResponse) method.
     */
    private static final String NLS_INVALID_RESPONSE = "LpaTask.UnexpectedResponseCode"; //$NON-NLS-1$

    /**
     * NLS constants for getInputStream(HttpResponse) method.
     */
    private static final String NLS_MISSING_CONTENT = "XmlResponseHandler.MissingContent"; //$NON-NLS-1$

    /**
     * NLS constants for parse(InputStream) method.
     */
    private static final String NLS_XML_PARSE_ERROR = "XmlResponseHandler.ParseError"; //$NON-NLS-1$

    /**
     * One factory is shared by all handlers; each parse gets its own parser from it.
     */
    protected static final SAXParserFactory _factory = SAXParserFactory.newInstance();
    
    static
    {
    	try
		{
			// External general and parameter entities are not resolved. If the feature cannot be
			// set, loading the class fails.
			_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e)
		{
			throw new RuntimeException(e);
		}
		catch (ParserConfigurationException e)
		{
			throw new RuntimeException(e);
		}
    	_factory.setNamespaceAware(true);
    }

    /**
     * Original request sent.
     */
    protected final HttpRequest _request;

    /**
     * Creates a new handler for the given request.
     * 
     */
    public XmlResponseHandler(HttpRequest request)
    {
        _request = request;
    }
   
    /**
     * @see org.apache.http.client.ResponseHandler#handleResponse(HttpResponse)
     */
    public T handleResponse(HttpResponse response) throws ClientProtocolException, IOException
    {
    	try
        {
	        // Order matters: the status is checked before the body is read, and parsing must
	        // finish before the derived object is built.
	        validate(response);
	        InputStream inStr = getInputStream(response);
	        parse(inStr);
	        return getDerivedObject();
        }
        finally
        {
        	// This runs on every path, including validation and parse failures.
        	HttpResponseUtil.finalize(response);
        }
    }

    /**
     * Returns derived response object.
     */
    public abstract T getDerivedObject();

    /**
     * Validates the response returns a 200 value.
     * 
     * @throws ClientProtocolException
     * @throws IOException
     */
    protected void validate(HttpResponse response) throws ClientProtocolException, IOException
    {
        int sc = response.getStatusLine().getStatusCode();
        // Only exactly 200 is accepted; 201 or 204 fail as well.
        if (sc != 200)
        {
            // The response body, or the reason phrase if there is no entity, is read into the
            // cause message.
            throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString(NLS_INVALID_RESPONSE),
                _request.getRequestLine().getUri(), response.getStatusLine().toString()),
                new HttpResponseException(response.getStatusLine().getStatusCode(),
                    response.getEntity() == null ? response.getStatusLine().getReasonPhrase() : EntityUtils
                        .toString(response.getEntity())));
        }
    }

    /**
     * Returns the content stream of the response, failing if there is none.
     */
    protected InputStream getInputStream(HttpResponse response) throws ClientProtocolException, IOException
    {
        HttpEntity entity = response.getEntity();
        // Both a missing entity and a null content stream are treated as missing content.
        if(entity != null)
        {
        	InputStream is = entity.getContent();
            if(is != null)
                return is;
        }
        throw new HttpInternalServerErrorException(Messages.getServerString(NLS_MISSING_CONTENT),
            new HttpResponseException(response.getStatusLine().getStatusCode(),
                response.getEntity() == null ? response.getStatusLine().getReasonPhrase() : EntityUtils
                    .toString(response.getEntity())));
    }

    /**
     * Parses the stream with the configured handlers and closes it.
     */
    public void parse(InputStream is) throws IOException
    {
        // All three parser failures become the same server error, with the cause kept.
        try
        {
            // set parser and set handlers
            XMLReader reader = getReader();
            // Parse
            reader.parse(new InputSource(is));
        }
        catch (IOException e)
        {
            throw new HttpInternalServerErrorException(Messages.getServerString(NLS_XML_PARSE_ERROR), e);
        }
        catch (SAXException e)
        {
            throw new HttpInternalServerErrorException(Messages.getServerString(NLS_XML_PARSE_ERROR), e);
        }
        catch (ParserConfigurationException e)
        {
            throw new HttpInternalServerErrorException(Messages.getServerString(NLS_XML_PARSE_ERROR), e);
        } finally {
        	// The stream is always closed, even on success. Errors while closing are ignored, so
        	// they never hide a parse error.
        	try {
        		is.close();
        	} catch (IOException e) { // ignored
        	}
        }

    }

    /**
     * Returns the shared, namespace-aware parser factory.
     */
    protected SAXParserFactory getFactory()
    {
        return _factory;
    }

    /**
     * Returns a new parser instance.
     * 
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    protected SAXParser getParser() throws ParserConfigurationException, SAXException
    {
        return getFactory().newSAXParser();
    }

    /**
     * Creates and configures a parser.
     * 
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    protected XMLReader getReader() throws SAXException, ParserConfigurationException
    {
        // A new parser and reader are built per call, and the handlers are asked for again each
        // time.
        SAXParser saxParser = getParser();
        XMLReader xmlReader = saxParser.getXMLReader();
        xmlReader.setContentHandler(getContentHandler());
        xmlReader.setDTDHandler(getDTDHandler());
        xmlReader.setEntityResolver(getEntityResolver());
        xmlReader.setErrorHandler(getErrorHandler());
        return xmlReader;
    }

    protected abstract ErrorHandler getErrorHandler();

    protected abstract EntityResolver getEntityResolver();

    protected abstract DTDHandler getDTDHandler();

    protected abstract ContentHandler getContentHandler();

}
