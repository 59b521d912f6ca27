package com.ibm.team.integration.auth.sdk.internal;

import com.ibm.team.integration.auth.sdk.IAuthenticatorResponseWriter;
import com.ibm.team.integration.auth.sdk.nls.Messages;
import com.ibm.team.integration.core.common.http.ServletRequestUtil;
import com.ibm.team.integration.core.common.json.IJSONSerializable;
import com.ibm.team.integration.core.common.json.JSONObject;
import com.ibm.team.integration.serviceability.common.localization.IMessage;
import com.ibm.team.integration.serviceability.common.localization.MessageBundle;
import com.ibm.team.integration.serviceability.common.logging.ILog;
import com.ibm.team.integration.serviceability.common.logging.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A HTTP Response writer that can be used for writing data directly to the
 * {@link HttpServletResponse}.
 */
public final class AuthenticatorResponseWriter implements
        IAuthenticatorResponseWriter {

    private final ILog _logger = Log
            .getLogger(AuthenticatorResponseWriter.class);
    private static final MessageBundle _messages = Messages.bundle;

    /**
     * Use a {@link javax.servlet.ServletOutputStream} on the provided
     * HttpServletResponse in order to serialize the given object as a JSON
     * string to the content (Message-Body). All non-ASCII characters are
     * serialized with UTF-8 encoding.
     * 
     * There are several important assumptions for this method: The
     * 'Content-Type' of the response is always the 'application/json' and the
     * given {@code responseBody} shall be representable in JSON.
     * 
     * @param servletResponse
     *            an instance of {@link HttpServletResponse} that provides the
     *            target ServletOutputStream and shall not have been committed
     *            before; otherwise a debug message is logged and the method
     *            returns.
     * @param status
     *            the HTTP response status code
     * @param responseBody
     *            the {@link IJSONSerializable} instance that will be serialized
     *            to the content (body) of the given HTTP response; if null is
     *            specified, a {@link IllegalArgumentException} exception is
     *            thrown.
     */
    @Override
    public void serializeJsonResponse(
                HttpServletResponse servletResponse,
                int status,
                IJSONSerializable responseBody)
            throws IOException
    {
        this._logger.debug("Entering serializeResponse"); //$NON-NLS-1$

        // A null response is handled like a committed one. Nothing is written and no exception is
        // raised, so callers cannot tell the two cases apart.
        if (servletResponse == null || servletResponse.isCommitted())
        {
            this._logger.debug("The referenced response has already been committed"); //$NON-NLS-1$
            return;
        }
        // All validation done - set the status
        servletResponse.setStatus(status);
        // A null body is a caller error and raises IllegalArgumentException rather than producing
        // an empty body. By this point the status has already been applied.
        if (responseBody == null)
        {
            this._logger.debug("No responseBody has been specified"); //$NON-NLS-1$
            throw new IllegalArgumentException(
                    "No responseBody has been specified"); //$NON-NLS-1$
        }
        this._logger.debug("Status: %d; Response Body:\n%s", status, responseBody); //$NON-NLS-1$

        // Content type and charset must be set before the output stream is obtained and written
        // to. Headers cannot change once the response is committed.
        final String contentType = "application/json"; //$NON-NLS-1$
        servletResponse.setContentType(contentType);
        servletResponse.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
        // Get the raw output stream
        final OutputStream stream = servletResponse.getOutputStream();
        // The writer encodes with the same charset that was declared in the header, so the
        // declared and actual encodings agree.
        final OutputStreamWriter writer =
                new OutputStreamWriter(stream, "UTF-8"); //$NON-NLS-1$
        responseBody.serialize(writer, true);
    }

    /**
     * Chooses the content type from Accept and the charset from Accept-Charset, then delegates to
     * the overload that builds and writes the body. httpRequest must be non-null because its
     * header is read directly.
     */
    @Override
    public void sendError(HttpServletRequest httpRequest,
            HttpServletResponse httpResponse, int httpStatus,
            String errorCode, String errorDescription,
            String errorMessageExplanation,
            String errorMessageUserAction) {
		this._logger.debug("Entering sendError"); //$NON-NLS-1$

		// Determine the content type to send
		String contentType = "text/plain"; //$NON-NLS-1$
		// Only the declared type changes. The body written by the delegate is JSON in both cases.
		if (ServletRequestUtil.isMimeTypeAcceptable(httpRequest,
				"application/json", null)) { //$NON-NLS-1$
			contentType = "application/json"; //$NON-NLS-1$
		}

        String charset = "UTF-8"; //$NON-NLS-1$
        final String acceptableCharsets =
                httpRequest.getHeader("Accept-Charset"); //$NON-NLS-1$

        // An exact upper-case "UTF-8" keeps the default. The upper-cased copy below also catches
        // spellings such as "utf-8". For example, "iso-8859-1, utf-8;q=0.5" stays UTF-8.
        if (acceptableCharsets != null &&
                !acceptableCharsets.contains("UTF-8") //$NON-NLS-1$
        )
        {
            // This is a charset other than utf-8; determine if we can honor it.
            final String acceptableCharsets_Upper =
                    acceptableCharsets.toUpperCase(Locale.ENGLISH);

            // ISO-8859-1 is chosen only when it is listed and UTF-8 is not. "iso-8859-1" gives
            // ISO-8859-1, while "windows-1252" falls back to UTF-8.
            if (!acceptableCharsets_Upper.contains("UTF-8") && //$NON-NLS-1$
                    acceptableCharsets_Upper.contains("ISO-8859-1")) //$NON-NLS-1$
            {
                // Since the client does not accept UTF-8, but does accept
                // ISO-8859-1, then we can return the response in that format
                charset = "ISO-8859-1"; //$NON-NLS-1$
            }

            // Otherwise, we just send it back in UTF-8.
        }

        this._logger.debug("contentType: \"%s\"; charset: \"%s\"; status: %d; code: \"%s\"; message: \"%s\"", //$NON-NLS-1$
                contentType, charset, httpStatus, errorCode, errorDescription);
        sendError(httpResponse, contentType, charset, httpStatus, errorCode,
                errorDescription, errorMessageExplanation,
                errorMessageUserAction);
	}

    /**
     * The code and message are validated before the committed check, so a blank value throws even
     * when nothing could be written. contentType is only checked afterwards.
     */
    @Override
    public void sendError(
                HttpServletResponse httpResponse,
                String contentType,
                String charset,
                int httpStatus,
                String errorCode,
                String errorDescription,
                String errorMessageExplanation,
                String errorMessageUserAction)
    {
        this._logger.debug("Entering sendError"); //$NON-NLS-1$

        // Blank means empty after trim, so "  " is rejected. These two checks throw
        // IllegalStateException, whereas contentType throws IllegalArgumentException.
        if (errorCode == null || errorCode.trim().length() == 0)
        {
            throw new IllegalStateException(
                    "code must not be null or empty"); //$NON-NLS-1$
        }
        if (errorDescription == null || errorDescription.trim().length() == 0)
        {
            throw new IllegalStateException(
                    "message must not be null or empty"); //$NON-NLS-1$
        }
        if (httpResponse == null || httpResponse.isCommitted())
        {
            this._logger.debug("sendError - response already committed"); //$NON-NLS-1$
            return;
        }
        if (contentType == null || contentType.trim().length() == 0)
        {
            throw new IllegalArgumentException(
                    "contentType must not be null or empty"); //$NON-NLS-1$
        }
        // Only null is defaulted. An unsupported name reaches OutputStreamWriter and surfaces as
        // UnsupportedEncodingException, an IOException handled below, after status and headers are
        // already set.
        if (charset == null)
        {
            charset = "UTF-8"; //$NON-NLS-1$
        }
        // All validation done - set the status
        httpResponse.setStatus(httpStatus);
        // All validation done - set the content type
        httpResponse.setContentType(contentType);
        // All validation done- Set the character encoding
        httpResponse.setCharacterEncoding(charset);
        this._logger.debug("contentType: \"%s\"; charset: \"%s\"; status: %d; code: \"%s\"; message: \"%s\"", //$NON-NLS-1$
                contentType, charset, httpStatus, errorCode, errorDescription);
        // Get the raw output stream
        final Writer writer;
        try
        {
            final OutputStream outputStream = httpResponse.getOutputStream();
            writer = new OutputStreamWriter(outputStream, charset);
        }
        catch (final IOException e1)
        {
            // IO failures are logged at fatal level and swallowed. This method never throws
            // IOException, so the caller gets no signal that the body was not written.
            this._logger.fatal(
                    _messages.message("SSOSDK.ContainerError"), //$NON-NLS-1$
                    e1);
            return;
        }

        // Send out message
        final JSONObject responseBody = new JSONObject();
        responseBody.put("error_code", errorCode);
        responseBody.put("error_message", errorDescription);
        // Optional fields are left out of the JSON entirely when null rather than written as null.
        if (errorMessageExplanation != null)
        {
            responseBody.put("error_message_explanation", errorMessageExplanation); //$NON-NLS-1$
        }
        if (errorMessageUserAction != null)
        {
            responseBody.put("error_message_useraction", errorMessageUserAction); //$NON-NLS-1$
        }
        this._logger.debug("contentType: \"%s\"; charset: \"%s\"; status: %d; responseBody: \"%s\"", //$NON-NLS-1$
                contentType, charset, httpStatus, responseBody);
        try
        {
            responseBody.serialize(writer, true);
        }
        catch (final IOException e1)
        {
            this._logger.fatal(
                    _messages.message("SSOSDK.ContainerError"), //$NON-NLS-1$
                    e1);
        }
    }
    
    /**
     * The client message becomes error_message. If it resolves to null or blank, the delegate
     * throws IllegalStateException.
     */
    @Override
    public void sendError(
                HttpServletRequest request,
                HttpServletResponse httpResponse,
                IMessage message,
                int httpStatus,
                String errorCode)
    {
        final String clientMessage = message.getClientString(request);
        final String clientMessageExplanation =
                message.getClientStringExplanation(request);
        final String clientMessageUserAction =
                message.getClientStringUserAction(request);

        sendError(
            request,
            httpResponse,
            httpStatus,
            errorCode,
            clientMessage,
            clientMessageExplanation,
            clientMessageUserAction);
    }

}
