/*
 * Defines a client for sending mail and reading mail-service status. Two overloads take a sender,
 * recipient, subject and body. One accessor yields a service URL string, one yields an XML DOM
 * Document, and two yield an int and a boolean. The constructor and each method have a single
 * statement that throws java.lang.Error, so no object of this class is ever completed and no call
 * returns normally. No field is written anywhere in this class, and no method calls another.
 */
package com.ibm.team.lpa.common.jfs.clients;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import unnamed.HttpContext;
import unnamed.HttpParams;
import unnamed.HttpResponse;
import unnamed.Log;

/**
 * Any subclass constructor must chain to the single constructor, which throws, so subclasses
 * cannot be instantiated either.
 */
public class JFSMailerClient 
{
	/**
	 * Private and static with no initializer and no assignment in this class, so it stays null for
	 * as long as the class is loaded.
	 */
	private static Log _logger;
	/**
	 * These instance fields can never be observed through a live object, because the constructor
	 * throws before it returns.
	 */
	private String XMLNS_JFS;
	private String MAILER_NAME;
	private String XMLNS_J0;
	private String SERVICE_STATUS;
	private String SERVICE_QUEUED;
	private HttpContext _context;
	private HttpContext _adminContext;
	private HttpClient _client;
	private String _jfsMailerServiceUrl;
	/**
	 * Both handlers are protected static with no initializer, so they are null unless code in this
	 * package or a subclass assigns them; nothing here does.
	 */
	protected static ResponseHandler<Document> mailerStatusHandler;
	protected static ResponseHandler<HttpResponse> _bufferedResponseHandler;

	/**
	 * Throws before any field is set, and the params and context arguments are never read.
	 */
	public JFSMailerClient(HttpParams params, HttpContext context)
	{
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.commons cannot be resolved\n\tThe import org.apache.commons cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.entity cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tLog cannot be resolved to a type\n\tLogFactory cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe type new ResponseHandler<Document>(){} must implement the inherited abstract method ResponseHandler<Document>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tThe type new ResponseHandler<HttpResponse>(){} must implement the inherited abstract method ResponseHandler<HttpResponse>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tLog cannot be resolved to a type\n\tJfsGet cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tStringEntity cannot be resolved to a type\n\tStringEntity cannot be resolved to a type\n\tHTTP cannot be resolved\n\tHttpConstants cannot be resolved\n\tLog cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpBadRequestException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpUnauthorizedException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpServiceUnavailableException cannot be resolved to a type\n");
	}

    /**
     * Declared to throw IOException, but it throws Error, which is unchecked and extends Throwable
     * rather than Exception, so a caller's catch (IOException) or catch (Exception) block will not
     * catch it.
     */
    public HttpResponse sendSMTPMessage(String from, String to, String subject, String message) throws IOException
    {
    	throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
    }

    /**
     * Behaves like the four-argument overload. It does not delegate to that overload, the extra
     * context argument is not read, and it throws at once.
     */
    public HttpResponse sendSMTPMessage(String from, String to, String subject, String message, HttpContext context) throws IOException
    {
    	throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tStringEntity cannot be resolved to a type\n\tStringEntity cannot be resolved to a type\n\tHTTP cannot be resolved\n\tHttpConstants cannot be resolved\n\tLog cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpBadRequestException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpUnauthorizedException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpServiceUnavailableException cannot be resolved to a type\n");
    }

	/**
	 * Returns no URL, and the _jfsMailerServiceUrl field is not read.
	 */
	public String getMailerServiceUrl()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Callers that expect a Document must be ready for an Error to propagate, since the body
	 * throws before producing any result.
	 */
	public Document getMailerStatus() throws IOException
	{
		throw new Error("Unresolved compilation problems: \n\tLog cannot be resolved to a type\n\tJfsGet cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n");
	}

	/**
	 * None of the checked exceptions declared here comes from the body; the only thing it throws
	 * is the Error.
	 */
	public int getMailerServiceQueue() throws IllegalStateException, ParserConfigurationException, SAXException, IOException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Does not consult getMailerStatus or getMailerServiceQueue; it throws directly without
	 * computing a boolean.
	 */
	public boolean isMailerServiceRunning() throws IllegalStateException, ParserConfigurationException, SAXException, IOException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
}
