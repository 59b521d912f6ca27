/*
 * Serves a batched HTTP request: a POST whose multipart/http body carries several embedded HTTP
 * requests, each run through an IRequestHandler, with each reply written as one part of a
 * multipart response. process checks the method, content type, boundary and X-Jazz-Force-Ordering
 * header, then loops over a PartIterator. One PartServletRequest and one PartServletResponse are
 * reused for every part: each is initialized from the current part and cleared after it. An error
 * in one part is reported inside that part, while a missing Content-ID or an EOFException fails
 * the whole response, and finalizeResponse closes the multipart body after the loop.
 */
package com.ibm.team.repository.servlet.internal.batch;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.util.IRequestHandler;
import com.ibm.team.repository.servlet.BatchRequestConstants;
import com.ibm.team.repository.servlet.internal.Messages;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpException;

public class BatchRequestProcessor extends BatchRequestConstants
{
    public BatchRequestProcessor()
    {
    }

    /**
     * Returns the value of parameter lparam from a Content-Type string, or null when the header is
     * null, the parameter is absent, no '=' follows it, or the value is empty. Whitespace around
     * '=' is skipped, and the value may be double-quoted, single-quoted or bare. For example,
     * "multipart/http; boundary = \"abc\"" gives abc, and
     * "multipart/http;boundary=xyz;version=1.1" gives xyz.
     */
    public static String extractContentTypeParam(String ctype, String lparam)
    {
        if (ctype == null)
        {
            return null;
        }

        // The search runs on a lower-cased copy, so lparam must be given in lower case. A match at
        // index 0 counts as not found, since the parameter is expected after the media type.
        int s = ctype.toLowerCase().indexOf(lparam);
        if (s > 0)
        {
            int l = ctype.length();
            s += lparam.length();
            // c starts at 0, so if the name runs to the end of the string the '=' test below fails
            // and null is returned.
            char c = 0;
            while (s < l && ((c = ctype.charAt(s)) == ' ' || c == '\t'))
            {
                s++;
            }
            if (c != '=')
            {
                return null;
            }
            s++;
            while (s < l && ((c = ctype.charAt(s)) == ' ' || c == '\t'))
            {
                s++;
            }
            if (s >= l)
            {
                return null;
            }
            switch(ctype.charAt(s))
            {
                // it could be quoted
                case '\"':
                    // Takes every character up to the closing quote, or to the end of the string
                    // if there is none. An empty quoted value breaks out and ends in null.
                    s++;
                    int s2 = s;
                    while (s < l && ((c = ctype.charAt(s)) != '\"'))
                    {
                        s++;
                    }
                    if (s > s2)
                    {
                        return ctype.substring(s2, s);
                    }
                    break;
                case '\'':
                    s++;
                    int s3 = s;
                    while (s < l && ((c = ctype.charAt(s)) != '\''))
                    {
                        s++;
                    }
                    if (s > s3)
                    {
                        return ctype.substring(s3, s);
                    }
                    break;
                default:
                    int s4 = s;
                    // A bare value ends at the first ';', ',', space or tab, or at the end of the
                    // string.
                    while (s < l && ((c = ctype.charAt(s)) != ';' && c != ',' && c != ' ' && c != '\t'))
                    {
                        s++;
                    }
                    if (s > s4)
                    {
                        return ctype.substring(s4, s);
                    }
                    break;
            }
        }
        return null;
    }

    public void process(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
            IRequestHandler handler) throws IOException
    {
        String method = servletRequest.getMethod();
        // Only POST carries a batch body; any other method gets 405 with the method named in the
        // message.
        if (!"POST".equals(method))
        {
            servletResponse.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED,
                    NLS.bind(Messages.getClientString("BatchRequestProcessor.PostMethodOnly"), method));
            return;
        }

        String contentType = servletRequest.getHeader("Content-Type");
        // A request with no Content-Type passes this test, but it then has no boundary and gets
        // 400 below.
        if (contentType != null && !contentType.startsWith("multipart/http"))
        {
            servletResponse.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE,
            		NLS.bind(Messages.getClientString("BatchRequestProcessor.MultiPartOnly"), servletRequest.getContentType()));
        	return;
        }

        String boundary = extractContentTypeParam(contentType, "boundary");
        if (boundary == null)
        {
            servletResponse.sendError(HttpServletResponse.SC_BAD_REQUEST,
                    NLS.bind(Messages.getClientString("BatchRequestProcessor.MissingBoundary"), servletRequest.getContentType()));
            return;
        }

        String forceOrderingHeader = servletRequest.getHeader("X-Jazz-Force-Ordering");
        boolean forceOrdering = false;
        // Only "true" or "false", in any letter case, are accepted. An absent header means false,
        // because Boolean.parseBoolean(null) returns false.
        if (forceOrderingHeader != null &&
        		!"true".equals(forceOrderingHeader.toLowerCase()) && !"false".equals(forceOrderingHeader.toLowerCase()))
        {
            servletResponse.sendError(HttpServletResponse.SC_BAD_REQUEST,
                    NLS.bind(Messages.getClientString("BatchRequestProcessor.InvalidForceOrderingValue"), forceOrderingHeader));
            return;
        }
        forceOrdering = Boolean.parseBoolean(forceOrderingHeader);

        // The response reuses the request's boundary, so the parts written by PartServletResponse
        // are split by the same delimiter.
        servletResponse.setContentType(
        		new StringBuilder("multipart/http;version=1.1;msgtype=response;boundary=")
        			.append(boundary)
        			.toString());
        servletResponse.setCharacterEncoding("UTF-8");

        PartIterator iterator = null;
        InputStream batchServletInput = servletRequest.getInputStream();
        try
        {
            iterator = new PartIterator(batchServletInput, servletRequest.getCharacterEncoding(), boundary);
            // These two wrappers are created once and reused for every part. The finally block
            // clears them so no state carries into the next part.
            PartServletRequest partRequest = new PartServletRequest(servletRequest);
            PartServletResponse partResponse = new PartServletResponse(boundary, servletResponse);

            int partStatus = 0;
            do
            {
                try
                {
                    partStatus = iterator.readNextPart();
                    // no further part was read
                    if ((partStatus & 1) == 0)
                    {
                        break;
                    }
                    // A part without a Content-ID aborts the whole batch with 400. The inner and
                    // outer finally blocks still run, so the part is flushed and cleared and the
                    // input is closed.
                    if (iterator.getPartContentID() == null)
                    {
                        servletResponse.sendError(HttpServletResponse.SC_BAD_REQUEST,
                                NLS.bind(Messages.getClientString("BatchRequestProcessor.NoValidContentID"), iterator.getPartCount()));
                        return;
                    }

                    partRequest.initialize(iterator);
                    partResponse.initialize(partRequest);

                    handler.service(partRequest, partResponse);
                }
                catch (URISyntaxException e)
                {
                    // Parse and handler errors are written into this part's own response, and the
                    // loop goes on to the next part.
                    partResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                }
                catch (HttpException e)
                {
                    partResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                }
                catch (ServletException e)
                {
                    // The root cause's message is reported when there is one, because it is
                    // usually more specific than the wrapping ServletException.
                    Throwable cause = e.getRootCause() != null ? e.getRootCause() : e;
                    partResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, cause.getMessage());
                }
                finally
                {
                    // The buffer is flushed only if the handler did not commit the response
                    // itself. This keeps each part written out before clear() resets the wrapper
                    // for reuse.
                    if (!partResponse.isCommitted())
                    {
                        partResponse.flushBuffer();
                    }
                    partRequest.clear();
                    partResponse.clear();
                }
            }
            // stop after the last part
            while ((partStatus & 2) == 0);
            // Reached only when the loop ends by its own condition; a break after a status without
            // bit 1 also lands here.
            finalizeResponse(partResponse, boundary);
        }
        catch (EOFException e)
        {
            // An EOFException thrown anywhere in the loop fails the whole batch with 400. Other
            // IOExceptions propagate to the caller after the input is closed.
            servletResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        }
        finally
        {
            try
            {
                batchServletInput.close();
            }
            catch (IOException e)
            {
                // A failure to close the request input is ignored so that it cannot hide the
                // result already sent.
                ;
            }
        }
    }

    /**
     * Ends the multipart body after the last part. It writes the original boundary, encoded in the
     * part response's character encoding, between two BATCH_RESPONSE_DASHDASH writes and then
     * BATCH_RESPONSE_CRLF. It then flushes and closes the batch stream and sets status 200.
     */
    private void finalizeResponse(PartServletResponse servletResponse, String origBoundary) throws IOException
    {
        try
        {
            OutputStream os = servletResponse.getBatchOutput();
            os.write(BATCH_RESPONSE_DASHDASH);
            os.write(origBoundary.getBytes(servletResponse.getCharacterEncoding()));
            os.write(BATCH_RESPONSE_DASHDASH);
            os.write(BATCH_RESPONSE_CRLF);
            os.flush();
            os.close();
            servletResponse.setStatus(HttpServletResponse.SC_OK);
        }
        catch (IOException e)
        {
            // An IOException here is swallowed, so the status is not set to 200 when writing the
            // closing delimiter fails.
            ;
        }
    }

}
