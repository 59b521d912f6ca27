/*
 * HTTP client for a token server's REST service, addressed relative to a base URL given at
 * construction. Each operation resolves the fixed service path against the base URL, adds action
 * query parameters where needed, and sends a GET or PUT through one shared HttpClient. A non-200
 * response becomes an exception whose message comes from the body's errorMessage field, or from
 * the localized status line when the body is not JSON. Successful bodies are parsed as JSON to
 * read counts, expirations or lease ids. shutdown releases the client's connections.
 */
package com.ibm.team.repository.service.internal.license.token;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ITokenCheckoutResult;
import com.ibm.team.repository.service.TokenLeaseNotFoundException;
import com.ibm.team.repository.service.TokensNotGrantedException;
import com.ibm.team.repository.service.internal.license.nls.Messages;
import com.ibm.team.repository.service.internal.util.HttpClientUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.HttpClients;

public class JazzTokenClient {
	

	/**
	 * Relative path with no leading slash, so it is appended to the base URL's path instead of
	 * replacing it.
	 */
	public static final String JAZZ_TOKEN_SERVICE = "service/com.ibm.team.jfs.license.internal.token.IJazzLicenseTokenRestService"; //$NON-NLS-1$


	private HttpClient m_httpClient = null;
	private URL m_server = null;

	public JazzTokenClient(final String serverURL) {
		super();
		String tmpServerURL = serverURL;
		if (!serverURL.endsWith("/"))
		{
			tmpServerURL += "/";
		}
		try {
            m_server = new URL(tmpServerURL);
        } catch (MalformedURLException e) {
            // A malformed URL surfaces as an unchecked IllegalArgumentException with a localized
            // message that includes the adjusted URL.
            throw new IllegalArgumentException(NLS.bind(com.ibm.team.repository.service.internal.license.nls.Messages.getClientString("JazzLicenseTokenClient.InvalidURL"), tmpServerURL), e); //$NON-NLS-1$
        }
		// HttpClients.createSystem builds a client configured from JVM system properties, such as
		// proxy settings.
		m_httpClient = HttpClients.createSystem();
	}

	@SuppressWarnings("deprecation")
	public void shutdown()
	{
		// Closes the connections held by the client. The deprecated connection manager accessor is
		// the reason for the warning suppression.
		m_httpClient.getConnectionManager().shutdown();
	}

	/**
	 * The outer catch covers URL building and sending the request. The inner catch covers reading
	 * the response and building the error, and the response is cleaned up in every case. The
	 * freeTokens number is read as a Long and narrowed to int.
	 */
	public int getFreeTokenCount() throws TeamRepositoryException {
		try {
			URL url = new URL(m_server, JAZZ_TOKEN_SERVICE);
			HttpGet get = new HttpGet(url.toExternalForm());
			HttpResponse response = execute(get);
			try {
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				    throw createTeamRepositoryExceptionFromResponse("JazzTokenClient.free.error", response); //$NON-NLS-1$
				}
				
				JSONObject jObj = toJSON(response);
				return ((Long)jObj.get("freeTokens")).intValue(); //$NON-NLS-1$
			} catch (final IOException ex) {
				throw new TeamRepositoryException(ex);
			} finally {
				HttpClientUtil.cleanupResponse(response);
			}
		} catch (final IOException ex) {
			throw new TeamRepositoryException(ex);
		} 
	}
	
	/**
	 * Sends the same GET as getFreeTokenCount; only the JSON field and the error message key
	 * differ.
	 */
	public int getUsedTokenCount() throws TeamRepositoryException {
        try {
            URL url = new URL(m_server, JAZZ_TOKEN_SERVICE);
            HttpGet get = new HttpGet(url.toExternalForm());
            HttpResponse response = execute(get);
            try {
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    throw createTeamRepositoryExceptionFromResponse("JazzTokenClient.used.error", response); //$NON-NLS-1$
                }
                
                JSONObject jObj = toJSON(response);
                return ((Long)jObj.get("usedTokens")).intValue(); //$NON-NLS-1$
            } catch (IOException ex) {
                throw new TeamRepositoryException(ex);
            } finally {
                HttpClientUtil.cleanupResponse(response);
            }
        } catch (IOException ex) {
            throw new TeamRepositoryException(ex);
        } 
    }

	/**
	 * PUT with action=checkin and uuid=tokenId as query parameters. Only the status code is
	 * checked, and the body is not read on success.
	 */
	public void returnTokens(String tokenId) throws TeamRepositoryException {
		try
		{
			final Map<String, String> params = new HashMap<String, String>();
			params.put(ITokenConstants.ACTION, ITokenConstants.CHECKIN);
			
			params.put(ITokenConstants.UUID, tokenId);

			URL url = new URL(m_server, addParams(JAZZ_TOKEN_SERVICE, params));
			HttpPut put = new HttpPut(url.toExternalForm());
			HttpResponse response = execute(put);
			try {
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    throw createTeamRepositoryExceptionFromResponse("JazzTokenClient.checkin.error", response); //$NON-NLS-1$
				}				
			} catch (final IOException ex) {
				throw new TeamRepositoryException(ex);
			} finally {
				HttpClientUtil.cleanupResponse(response);
			}
		} catch (final IOException ex) {
			throw new TeamRepositoryException(ex);
		}
	}

    /**
     * Formats the localized message for errorKey, passing the decoded status line as its argument.
     */
    private String decodeResponseMessage(final String errorKey,
            HttpResponse response) throws UnsupportedEncodingException {
        return NLS.bind(Messages.getClientString(errorKey), decodeResponseMessage(response));
    }

    private String decodeResponseMessage(HttpResponse response)
            throws UnsupportedEncodingException {
        // A status line such as "HTTP/1.1 404 Not Found" is URL-decoded, so any "+" becomes a
        // space and "%xx" sequences become characters.
        return URLDecoder.decode(response.getStatusLine().toString(), "utf-8");
    }

    /**
     * The message is built in two steps. The status-line message is computed first as a fallback,
     * then replaced by the body's errorMessage field if the body parses as JSON.
     */
    private TeamRepositoryException createTeamRepositoryExceptionFromResponse(
            final String errorKey, HttpResponse response) throws IOException {
        String errorMsg = decodeResponseMessage(errorKey, response);
        try {
            JSONObject jObj = toJSON(response);
            errorMsg = (String) jObj.get(ITokenConstants.ERROR_MSG); 
            
        } catch (final IOException ex) {
        	// keep the status line message if the body is not JSON
        }
        return new TeamRepositoryException(errorMsg); 
    }

	/**
	 * PUT with action=checkout, numTokens and licenseId. Every failure, including I/O errors,
	 * surfaces as TokensNotGrantedException. The fallback message logic is repeated inline because
	 * this method throws a different exception type from
	 * createTeamRepositoryExceptionFromResponse.
	 */
	public ITokenCheckoutResult checkoutTokens(final int numTokens,
			final String licenseId) throws TokensNotGrantedException {
		try
		{
			final Map<String, String> parms = new HashMap<String, String>();
			parms.put(ITokenConstants.ACTION, ITokenConstants.CHECKOUT);
			parms.put(ITokenConstants.NUM_TOKENS, String.valueOf(numTokens));
			parms.put(ITokenConstants.LICENSE_ID, licenseId);

			URL url = new URL(m_server, addParams(JAZZ_TOKEN_SERVICE, parms));
			HttpRequestBase put = new HttpPut(url.toExternalForm());
			HttpResponse response = execute(put);
			try {
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					String msg = decodeResponseMessage("JazzTokenClient.checkout.error", response); //$NON-NLS-1$
					try {
						JSONObject jObj = toJSON(response);
						msg = (String) jObj.get(ITokenConstants.ERROR_MSG); 
						
					} catch (final IOException ex) {
						// ignore exceptions caught here, we expect response to
						// be json
						// but we default to the basic http error
					}
					throw new TokensNotGrantedException(msg);
				}
				JSONObject jObj = toJSON(response);
				// A 200 body is converted into a lease by toLease.
				return toLease(jObj);
				
			} catch (final IOException ex) {
				throw new TokensNotGrantedException(ex);
			} finally {
				HttpClientUtil.cleanupResponse(response);
			}
		} catch (final IOException ex) {
			throw new TokensNotGrantedException(ex);
		}
	}
	
	/**
	 * Appends "?" and then name=value pairs joined by "&", in HashMap iteration order, which is
	 * not fixed. For example, {action=checkout, numTokens=2} may yield
	 * "...?numTokens=2&action=checkout". Names are appended unencoded, a null value is written as
	 * "null", and in values a space becomes "+" and "&" becomes "%26".
	 */
	private String addParams(String baseUrl, final Map<String, String> parms) throws UnsupportedEncodingException {
		StringBuffer baseUrlBuffer = new StringBuffer(baseUrl);
		baseUrlBuffer.append("?"); //$NON-NLS-1$
		Iterator<Map.Entry<String, String>> iterator = parms.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			String parmName = entry.getKey();
			// values are encoded so they cannot add or alter query parameters
			String parmValue = entry.getValue() == null ? null : URLEncoder.encode(entry.getValue(), "UTF-8"); //$NON-NLS-1$
			baseUrlBuffer.append(
					parmName).append("=").append(parmValue) //$NON-NLS-1$
			.append((iterator.hasNext()?"&":"")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return baseUrlBuffer.toString();
	}

	private HttpResponse execute(HttpRequestBase request) throws IOException
	{
		// Every request gets HttpClientUtil's locale header before it is sent.
		HttpClientUtil.addLocaleHeader(request);
		return m_httpClient.execute(request);
	}
	
	private JSONObject toJSON(HttpResponse response) throws IOException {
		// No charset is passed, so the body is decoded with the platform default charset.
		return JSONObject.parse(new InputStreamReader(response.getEntity().getContent()));

	}

	/**
	 * PUT with action=renew and uuid. A 404 becomes TokenLeaseNotFoundException naming the uuid.
	 * Other non-200 codes go through createTeamRepositoryExceptionFromResponse. On success, the
	 * body's expiration value is returned.
	 */
	public long renewTokens(String uuid) throws TeamRepositoryException, TokenLeaseNotFoundException {
		try
		{
			final Map<String, String> parms = new HashMap<String, String>();
			parms.put(ITokenConstants.ACTION, ITokenConstants.RENEW);
			parms.put(ITokenConstants.UUID, uuid);

			URL url = new URL(m_server, addParams(JAZZ_TOKEN_SERVICE, parms));
			HttpRequestBase put = new HttpPut(url.toExternalForm());
			HttpResponse response = execute(put);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
					throw new TokenLeaseNotFoundException(NLS.bind(Messages.getClientString("JazzTokenClient.leaseNotFound.error"), uuid));
				}
				throw createTeamRepositoryExceptionFromResponse("JazzTokenClient.renew.error", response);
			} else {
				JSONObject jResponse = toJSON(response);
				return (Long)jResponse.get(ITokenConstants.EXPIRATION);
			}
		}
		catch(final IOException ex) {
			throw new TeamRepositoryException(ex);
		}
	}

	/**
	 * A missing expiration becomes TOKENS_NEVER_EXPIRE (-1). For example, the body {"uuid":"x"}
	 * yields a result with uuid "x" and expiration -1.
	 */
	private ITokenCheckoutResult toLease(JSONObject jObj) {
		Long expDate = (Long)jObj.get(ITokenConstants.EXPIRATION);
		if (expDate == null)
		{
			expDate = ITokenConstants.TOKENS_NEVER_EXPIRE;
		}
		String uuid = (String)jObj.get(ITokenConstants.UUID);
		return new TokenCheckoutResult(uuid, expDate);
	}
}
