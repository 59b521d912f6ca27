package com.ibm.team.lpa.common.jfs.clients;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.http.HttpUnauthorizedException;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.util.XmlUtil;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Client for the mailer service, whose URL is looked up once from the root services. Status reads
 * always use the admin context; sends use it unless a context is passed in.
 */
public class JFSMailerClient {
	private static final Log _logger = LogFactory.getLog(JFSMailerClient.class);

	private final String XMLNS_JFS = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/";
	private final String MAILER_NAME = "mailer";
	private final String XMLNS_J0 = "http://galbenia.net/xmlns/foundation/1.0/";
	private final String SERVICE_STATUS = "status";
	private final String SERVICE_QUEUED = "queued";

	private final HttpContext _context;
	private final HttpContext _adminContext;
	private final HttpClient _client;

	private final String _jfsMailerServiceUrl;

	/**
	 * Only a 200 is parsed. Any other status, or a parse failure (printed, then dropped), ends in
	 * HttpInternalServerErrorException. The response is finalized whether or not parsing succeeds.
	 */
	protected static final ResponseHandler<Document> mailerStatusHandler = new ResponseHandler<Document>() {
		public Document handleResponse(final HttpResponse response)
				throws ClientProtocolException, IOException {
			if (response.getStatusLine().getStatusCode() == 200) {
				try {
					return XmlUtil.parse(response.getEntity().getContent());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					HttpResponseUtil.finalize(response);
				}
			}
			throw new HttpInternalServerErrorException(
					"Error retrieving current user.");
		}
	};

	/**
	 * Finalizes before returning, so callers here read only the status line of the returned
	 * response.
	 */
	protected static final ResponseHandler<HttpResponse> _bufferedResponseHandler = new ResponseHandler<HttpResponse>() {
		public HttpResponse handleResponse(final HttpResponse response)
				throws ClientProtocolException, IOException {
			HttpResponseUtil.finalize(response);
			return response;
		}
	};

	/**
	 * The mailer URL is resolved here and never refreshed. The admin context is derived from the
	 * given context.
	 */
	public JFSMailerClient(HttpParams params, HttpContext context) {
		_context = context;
		_client = CommonContextUtil.getHttpClient(_context);
		_jfsMailerServiceUrl = CommonContextUtil
				.getJfsRootServicesUtil(_context).getService(XMLNS_JFS,
						MAILER_NAME);
		_adminContext = CommonContextUtil.getAdminContext(context);
	}

	public String getMailerServiceUrl() {
		return _jfsMailerServiceUrl;
	}

	/**
	 * Retrieve the status of the JFSMailer as an XML format
	 * 
	 * @return the status of the JFSMailer
	 * @throws IOException
	 */
	public Document getMailerStatus() throws IOException {
		try {
			_logger.debug("Retrieving JFSMailer status");
			// Runs under the admin context, not the context given to the constructor.
			return _client.execute(new JfsGet(getMailerServiceUrl(), "*"),
					mailerStatusHandler, _adminContext);
		} catch (URISyntaxException e) {
			throw new HttpInternalServerErrorException(
					"Invalid Mailer Service URL: " + getMailerServiceUrl(), e);
		}
	}

	/**
	 * Determine the status of the mailer queue
	 * 
	 * @return the number of messages currently in the queue
	 * @throws IllegalStateException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public int getMailerServiceQueue() throws IllegalStateException,
			ParserConfigurationException, SAXException, IOException {
		Document JfsServiceStatusDoc = getMailerStatus();
		NodeList statusNode = JfsServiceStatusDoc.getElementsByTagNameNS(
				XMLNS_J0, SERVICE_QUEUED);
		// Uses only the first "queued" element in the j0 namespace. If the element or its text
		// child is absent, this throws NullPointerException; non-numeric text throws
		// NumberFormatException.
		return Integer.parseInt(statusNode.item(0).getFirstChild()
				.getTextContent());
	}

	/**
	 * Determine whether the mailer service is running or not
	 * 
	 * @return true if the mailer service is running, false if it is not
	 * @throws IllegalStateException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public boolean isMailerServiceRunning() throws IllegalStateException,
			ParserConfigurationException, SAXException, IOException {
		Document JfsServiceStatusDoc = getMailerStatus();
		NodeList statusNode = JfsServiceStatusDoc.getElementsByTagNameNS(
				XMLNS_J0, SERVICE_STATUS);

		// retrieve the text contents of the status node
		// and perform null and value checks
		String running = statusNode.item(0).getFirstChild().getTextContent();
		// Only the exact, case-sensitive text "running" counts. Any other value, such as "Running"
		// or "stopped", gives false.
		if (running != null && running.equals("running"))
			return true;
		else
			return false;
	}

	/**
	 * Send a SMTP formatted message to the JFSMailer Client. Uses admin context
	 * to authenticate HttpPost transaction.
	 * 
	 * @param from
	 *            senders email
	 * @param to
	 *            user's email
	 * @param subject
	 *            header of email message
	 * @param message
	 *            body of email message
	 * @return the response of the mailer client
	 * @throws IOException
	 */
	public HttpResponse sendSMTPMessage(String from, String to, String subject,
			String message) throws IOException {
		// Authenticates with the admin context.
		return sendSMTPMessage(from, to, subject, message, _adminContext);
	}

	/**
	 * Send a SMTP formatted message to the JFSMailer Client. Uses the given
	 * context to authenticate HttpPost transaction.
	 * 
	 * @param from
	 *            senders email
	 * @param to
	 *            user's email
	 * @param subject
	 *            header of email message
	 * @param message
	 *            body of email message
	 * @param context
	 *            Http Context
	 * @return the response of the mailer client
	 * @throws IOException
	 */
	public HttpResponse sendSMTPMessage(String from, String to,
			String subject, String message, HttpContext context)
			throws IOException {
		// Header values pass through headerValue so that a value cannot add extra header lines.
		// The blank line (CRLF CRLF) ends the headers, and the body follows unchanged as UTF-8
		// text.
		StringEntity msgEntity = new StringEntity("From: " + headerValue(from)
				+ "\r\n" + "To: " + headerValue(to) + "\r\n" + "Subject: "
				+ headerValue(subject) + "\r\n\r\n" + message, "UTF-8");
		msgEntity.setContentType("text/plain");
		HttpPost request = new HttpPost(getMailerServiceUrl());
		request.setEntity(msgEntity);

		_logger.debug("Sending a SMTP message to JFSMailer Service");
		HttpResponse response = _client.execute(request, _bufferedResponseHandler,
				context);

		// validate the response; throw exception if bad request
		if (response.getStatusLine().getStatusCode() == 400) {
			throw new HttpBadRequestException(
					"SMTP message was not formatted correctly.");

		// throw exception if unauthorized
		} else if (response.getStatusLine().getStatusCode() == 401
				|| response.getStatusLine().getStatusCode() == 403) {
			throw new HttpUnauthorizedException(
					"Mailer Client is unauthorized to send a SMTP message.");
		// throw exception if the e-mail service is down
		} else if (response.getStatusLine().getStatusCode() == 503) {
			throw new HttpServiceUnavailableException(
					"The e-mail server is down at the moment, please try again later.");
		} else {
			return response;
		}
	}

	/**
	 * Collapses each run of CR/LF into one space, e.g. "a\r\n\r\nb" becomes "a b". Null stays
	 * null, and concatenation then writes it into the header as "null".
	 */
	private static String headerValue(String value) {
		return value == null ? null : value.replaceAll("[\\r\\n]+", " ");
	}
}
