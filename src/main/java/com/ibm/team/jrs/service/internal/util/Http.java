/*
 * Static helpers for servlet request handling, grouped by task: reading a request body, writing
 * caching and location headers (ETag, Last-Modified, Expires, Location, Content-Location), writing
 * small HTML error pages, checking conditional request headers, and parsing URLs, query strings
 * and comma lists. Conditional checks run in two stages that both return a ValidationResponse.
 * validateConditionalHeaders checks only that the headers are well formed and consistent before
 * any lookup. validateConditionalMatch then compares them against a found item's ETag and
 * modification date. Both stages split ETags with splitETagHeader and parse dates with Formatter,
 * and the quoted form from getETag is the form the matching compares against.
 */
package com.ibm.team.jrs.service.internal.util;

import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.commons.http.HttpException;
import com.ibm.team.repository.common.IItem;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class Http
{
    /**
     * The constant names must equal the method strings returned by HttpServletRequest.getMethod,
     * because validateConditionalMatch maps them with Method.valueOf, which throws
     * IllegalArgumentException for any other name.
     */
    public static enum Method
    {
        GET, HEAD, PUT, POST, DELETE, OPTIONS;
    }

    /**
     * Reads the whole request input stream into a String, 1024 bytes at a time, until read returns
     * -1. Each chunk is decoded with the platform default charset.
     */
    public static String getBody(HttpServletRequest request)
            throws IOException
    {
        int nLen = request.getContentLength();
        StringBuffer queryText = null;

        // getContentLength returns -1 when the length is unknown, so the buffer then starts at
        // 1024 characters instead of the declared length plus one.
        if (nLen != -1)
            queryText = new StringBuffer(nLen + 1);
        else
            queryText = new StringBuffer(1024);
        ServletInputStream sis = request.getInputStream();

        byte[] buf = new byte[1024];

        int nlen = sis.read(buf);
        for (; nlen != -1;)
        {
            queryText.append(new String(buf, 0, nlen));
            nlen = sis.read(buf);
        }

        return queryText.toString();
    }

    /**
     * The ETag is the item's state UUID wrapped in double quotes, which is the form
     * splitETagHeader keeps, so values from here compare directly with parsed If-Match and
     * If-None-Match lists. A null item gives an empty string, not a quoted value.
     */
    public static String getETag(IItem item)
    {
        if (item != null)
            return new StringBuilder("\"").append(item.getStateId().getUuidValue()).append("\"").toString();
        return "";
    }

    /**
     * Passing an IResource where an IItem is expected compiles only because IResource is an IItem,
     * so one object supplies both the ETag and the Last-Modified date.
     */
    public static void setStandardHeaders(HttpServletResponse response, IResource resource)
    {
        setETag(response, resource);
        setLastModified(response, resource);
    }

    public static void setETag(HttpServletResponse response, IItem item)
    {
        response.setHeader("ETag", getETag(item));
    }

    public static void setLastModified(HttpServletResponse response)
    {
        setLastModified(response, new Date(System.currentTimeMillis()));
    }

    /**
     * The item's modified() value goes to the Date overload below, so it is formatted the same way
     * as any other Last-Modified date.
     */
    public static void setLastModified(HttpServletResponse response, IItem item)
    {
        setLastModified(response, item.modified());
    }

    public static void setLastModified(HttpServletResponse response, Date date)
    {
        response.setHeader("Last-Modified", Formatter.toInternetString(date));
    }

    public static void setExpires(HttpServletResponse response, Date date)
    {
        response.setHeader("Expires", Formatter.toInternetString(date));
    }

    /**
     * Expiry is counted from the start of the current local day, not from the current instant.
     * Calling it with Calendar.DAY_OF_MONTH and 2 at 15:30 gives midnight two days later.
     */
    public static void setExpires(HttpServletResponse response, int field, int addValue)
    {
        final Calendar now = Calendar.getInstance();

        // Building the calendar from year, month and day only sets the time to 00:00:00.000.
        final GregorianCalendar expires = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        expires.add(field, addValue);

        setExpires(response, expires.getTime());
    }

    public static void setLongExpires(HttpServletResponse response)
    {
        setExpires(response, Calendar.YEAR, 1); // 1 year by default
    }

    public static void setContentLocation(HttpServletResponse response, String location)
    {
        response.setHeader("Content-Location", location);
    }

    /**
     * The relative location is joined to the fixed prefix as given, without the Atom.uriSafe pass
     * that the Location setters apply.
     */
    public static void setAbsContentLocation(HttpServletResponse response, String relativeLocation)
    {
        response.setHeader("Content-Location", new StringBuilder("/jazz/resources/").append(relativeLocation).toString());
    }

    public static void setLocation(HttpServletResponse response, String location)
    {
        response.setHeader("Location", Atom.uriSafe(location));
    }

    /**
     * Only the relative part goes through Atom.uriSafe. The "/jazz/resources/" prefix is added
     * afterwards unchanged.
     */
    public static void setAbsLocation(HttpServletResponse response, String relativeLocation)
    {
        response.setHeader("Location", new StringBuilder("/jazz/resources/").append(Atom.uriSafe(relativeLocation)).toString());
    }

    /**
     * Writes a small HTML page whose body tag carries the status as an httpStatus attribute, and
     * escapes the message so it cannot add markup. A null message reaches StringBuilder.append as
     * null and shows as the text "null".
     */
    public static void setError(HttpServletResponse response, int statusCode, String message)
            throws IOException
    {
        final String errorMessage = new StringBuilder("<html>\n  <head><title>")
                .append(statusCode).append("</title></head>\n")
                .append("  <body httpStatus=\"").append(statusCode).append("\">\n")
                .append("    <h1>HTTP ").append(statusCode).append("</h1>\n")
                .append("    <p>").append(escapeHtml(message)).append("</p>\n")
                .append("  </body>\n")
                .append("</html>\n")
                .toString();

        response.getOutputStream().write(Atom.bytes(errorMessage));
        response.setStatus(statusCode);
        response.getOutputStream().flush();
    }

    /**
     * Replaces the five HTML-significant characters with entities and copies every other character
     * unchanged. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. It returns null for
     * null input, so callers cannot tell that case from a null result.
     */
    private static String escapeHtml(String text)
    {
        if (text == null)
            return null;

        final StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            final char c = text.charAt(i);
            switch (c)
            {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Same page as the three-argument setError, with the application code added both as a
     * jrsStatus attribute and after the status in the heading. The code and the message are
     * escaped separately.
     */
    public static void setError(HttpServletResponse response, int statusCode, String jrsCode, String message)
            throws IOException
    {
        final String errorMessage = new StringBuilder("<html>\n  <head><title>")
                .append(statusCode).append("</title></head>\n")
                .append("  <body httpStatus=\"").append(statusCode).append("\" jrsStatus=\"").append(escapeHtml(jrsCode)).append("\">\n")
                .append("    <h1>HTTP ").append(statusCode).append(" : ").append(escapeHtml(jrsCode)).append("</h1>\n")
                .append("    <p>").append(escapeHtml(message)).append("</p>\n")
                .append("  </body>\n")
                .append("</html>\n")
                .toString();

        response.getOutputStream().write(Atom.bytes(errorMessage));
        response.setStatus(statusCode);
        response.getOutputStream().flush();
    }

    /**
     * The content type comes from the exception and is set before any bytes are written. The
     * exception's response content is then escaped into the page's paragraph.
     */
    public static void setError(HttpServletResponse response, HttpException e)
            throws IOException
    {
        response.setContentType(e.getResponseContentType());
        setError(response, e.getStatusCode(), e.getResponseContent());
    }

    /**
     * Each method name is appended with a trailing comma, and the last comma is cut off. GET and
     * PUT give the header value GET,PUT, and an empty array gives an empty Allow header. The 405
     * page follows.
     */
    public static void sendMethodNotAllowed(HttpServletResponse response, Method[] allowedMethods)
            throws IOException
    {
        StringBuffer allowed = new StringBuffer();

        for (int i = 0; i < allowedMethods.length; i++)
        {
            allowed.append(new StringBuilder(allowedMethods[i].name()).append(",").toString());
        }

        if (allowed.length() > 0)
        {
            response.setHeader("Allow", allowed.substring(0, allowed.length() - 1));
        }
        else
        {
            response.setHeader("Allow", "");
        }

        setError(response, HttpServletResponse.SC_METHOD_NOT_ALLOWED, "Method not allowed.");
    }

    /**
     * Unlike sendMethodNotAllowed, this keeps the comma after every name, so GET and PUT give
     * GET,PUT, and an empty array gives an empty string.
     */
    public final static String buildAllowedMethodsMessage(Method[] allowedMethods)
    {
        StringBuffer allowed = new StringBuffer();

        for (int i = 0; i < allowedMethods.length; i++)
        {
            allowed.append(new StringBuilder(allowedMethods[i].name()).append(",").toString());
        }

        return allowed.toString();
    }

    /**
     * Carries an HTTP status code and message as a result of conditional-header checks. The static
     * factories fix the status, and callers decide from it whether to continue or reply.
     */
    public static final class ValidationResponse
    {
        public int statusCode = HttpServletResponse.SC_OK;
        public String message = "";

        public ValidationResponse(int statusCode, String message)
        {
            super();

            this.statusCode = statusCode;
            this.message = message;
        }

        public static ValidationResponse Valid()
        {
            return new ValidationResponse(HttpServletResponse.SC_OK, "");
        }

        public static ValidationResponse NotModified()
        {
            return new ValidationResponse(HttpServletResponse.SC_NOT_MODIFIED, "");
        }

        public static ValidationResponse BadRequest(String message)
        {
            return new ValidationResponse(HttpServletResponse.SC_BAD_REQUEST, message);
        }

        public static ValidationResponse Conflict(String message)
        {
            return new ValidationResponse(HttpServletResponse.SC_CONFLICT, message);
        }

        public static ValidationResponse PreconditionFailed(String message)
        {
            return new ValidationResponse(HttpServletResponse.SC_PRECONDITION_FAILED, message);
        }

        /**
         * Only status 200 counts as valid. NotModified (304) results are not valid here, even
         * though they mean the request conditions matched.
         */
        public boolean isValid()
        {
            if (this.statusCode == HttpServletResponse.SC_OK)
                return true;

            return false;
        }

        /**
         * These overloads compare status codes only, so two responses with different messages but
         * the same code are equal. They take a ValidationResponse or an int, so they do not
         * replace Object.equals.
         */
        public boolean equals(ValidationResponse other)
        {
            if (this.statusCode == other.statusCode)
                return true;

            return false;
        }

        public boolean equals(int sc)
        {
            if (this.statusCode == sc)
                return true;

            return false;
        }
    }

    /**
     * The header should be formatted as follows: etags = "If-Match" ":" ( "*"
     * | 1#entity-tag ) Parameters: HeaderValue - The header value to split.
     * 
     * @param headerValue
     * @return A list of quoted etags parsed out of the headerValue, or null
     *         if there were no legal etags specified.
     */
    private static List<String> splitETagHeader(String headerValue)
            throws IllegalArgumentException
    {
        final List<String> etags = new ArrayList<String>();

        if (headerValue != null)
        {
            // A bare asterisk is kept as the single list element "*". An asterisk mixed with tags
            // fails the pattern below.
            if (headerValue.equals("*"))
            {
                etags.add("*");
            }
            else if (!headerValue.matches("(\\\"[^\\\"]+\\\",?\\s*)+"))
            {
                throw new IllegalArgumentException(new StringBuilder("Invalid value specified for etag, value: ").append(headerValue).toString());
            }
            else
            {
                // Each match includes its surrounding quotes, so "a", "b" yields the two strings
                // "a" and "b" with quotes kept, ready to compare with getETag output.
                final Pattern etagPattern = Pattern.compile("(\\\"[^\\\"]+\\\")");
                final Matcher etagMatcher = etagPattern.matcher(headerValue);

                while (etagMatcher.find())
                {
                    etags.add(etagMatcher.group());
                }
            }
        }

        // An empty list is turned into null. After the checks above this happens only when the
        // header was absent, so null means the header was not sent.
        return (etags.size() > 0) ? etags : null;
    }

    /**
     * Provides detailed validation of conditional headers. This method should
     * be called prior to doing a resource lookup.
     * 
     * @param request
     * @param someHeaderRequired
     *            Determines if all of the standard conditional headers are
     *            required - at least one of the 4 conditionals are required
     *            (If-Match, If-None-Match, If-Modified-Since,
     *            If-Unmodified-Since) or an error is generated.
     */
    public static ValidationResponse validateConditionalHeaders(HttpServletRequest request, boolean someHeaderRequired)
    {
        // The checks run in a fixed order and return the first failure: ETag syntax, the
        // required-header rule, then date syntax and ordering. No resource data is needed, so this
        // can run before the lookup.
        final String ifModified = request.getHeader("If-Modified-Since");
        final String ifUnmodified = request.getHeader("If-Unmodified-Since");

        List<String> ifMatchList = null;
        List<String> ifNoneMatchList = null;

        try
        {
            // Malformed ETag syntax becomes a 400 response instead of letting splitETagHeader's
            // IllegalArgumentException escape.
            ifMatchList = splitETagHeader(request.getHeader("If-Match"));
        }
        catch (IllegalArgumentException e)
        {
            return ValidationResponse.BadRequest("The ETag specified for If-Match is not legally formed (see http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html).");
        }

        try
        {
            ifNoneMatchList = splitETagHeader(request.getHeader("If-None-Match"));
        }
        catch (IllegalArgumentException e)
        {
            return ValidationResponse.BadRequest("The ETag specified for If-None-Match is not legally formed (see http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html).");
        }

        // With someHeaderRequired set, a request with none of the four conditional headers is
        // rejected as 400.
        if (someHeaderRequired && ifMatchList == null && ifNoneMatchList == null && ifModified == null && ifUnmodified == null)
            return ValidationResponse.BadRequest("No conditional headers were supplied, at least one is required.");

        // The lists are equal only with the same tags in the same order, so "a","b" against
        // "b","a" passes this check.
        if (ifMatchList != null && ifNoneMatchList != null && ifMatchList.equals(ifNoneMatchList))
            return ValidationResponse.BadRequest("The ETags specified for If-Match and If-None-Match may not be equal.");

        // This compares the raw header strings, so the same instant written in two different forms
        // is not caught here. The parsed-date ordering check below still applies.
        if (ifModified != null && ifUnmodified != null && ifModified.equals(ifUnmodified))
            return ValidationResponse.BadRequest("The dates specified for If-Modified-Since and If-Unmodified-Since may not be equal.");

        Date ifModifiedDate = null;

        if (ifModified != null)
        {
            try
            {
                ifModifiedDate = Formatter.parseInternetString(ifModified);
            }
            catch (ParseException e)
            {
                return ValidationResponse.BadRequest(new StringBuilder("If-Modified-Since (").append(ifModified).append(") contained an invalid date value.").toString());
            }
        }

        Date ifUnmodifiedDate = null;

        if (ifUnmodified != null)
        {
            try
            {
                ifUnmodifiedDate = Formatter.parseInternetString(ifUnmodified);
            }
            catch (ParseException e)
            {
                return ValidationResponse.BadRequest(new StringBuilder("If-Unmodified-Since (").append(ifUnmodified).append(") contained an invalid date value.").toString());
            }
        }

        // A range is rejected only when the modified-since date is strictly later than the
        // unmodified-since date. Equal parsed dates pass.
        if (ifModifiedDate != null && ifUnmodifiedDate != null)
        {
            if (ifModifiedDate.after(ifUnmodifiedDate))
                return ValidationResponse.BadRequest("If-Modified-Since may not specify a date greater than If-Unmodified-Since.");
        }

        return ValidationResponse.Valid();
    }

    /**
     * Validates the ETag values supplied via conditional headers. This will
     * gnerate all of the response values used for standard conditional header
     * responses.
     * 
     * @param request
     * @param resource
     * @param someHeaderRequired
     */
    public static ValidationResponse validateConditionalMatch(HttpServletRequest request, IItem resource, boolean someHeaderRequired, String etag)
    {
        // The ETag headers are parsed the same way as in validateConditionalHeaders. The result is
        // then decided from the item's modification date first, then from the ETag lists, with
        // If-Match taking precedence over If-None-Match. The etag argument must be in the quoted
        // form from getETag for list membership to succeed.
        final String ifModified = request.getHeader("If-Modified-Since");
        final String ifUnmodified = request.getHeader("If-Unmodified-Since");
        List<String> ifMatchList = null;
        List<String> ifNoneMatchList = null;
        try
        {
            ifMatchList = splitETagHeader(request.getHeader("If-Match"));
        }
        catch (IllegalArgumentException e)
        {
            return ValidationResponse.BadRequest("The ETag specified for If-Match is not legally formed (see http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html).");
        }

        try
        {
            ifNoneMatchList = splitETagHeader(request.getHeader("If-None-Match"));
        }
        catch (IllegalArgumentException e)
        {
            return ValidationResponse.BadRequest("The ETag specified for If-None-Match is not legally formed (see http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html).");
        }

        // This starts as 200 and is replaced by 304 when a date condition holds. It is returned
        // only when neither ETag list decides the result.
        ValidationResponse defaultResponse = ValidationResponse.Valid();

        if (resource != null)
        {

            Date modified = null;
            try
            {
                // The item date is formatted and parsed back with the same Formatter used for
                // header dates, so both sides of each comparison have the same precision.
                modified = Formatter.parseInternetString(Formatter.toInternetString((Date) resource.modified()));
            }
            catch (ParseException e1)
            {
                String message = "An error occurred while trying to get the modified date of a resource!";
                if (resource.modified() == null){
                    message += " resource.modified() was null!!";
                }else{
                    message += " resource.modified() = " + resource.modified();
                }
                message += " ParserException.getMessage() = " + e1.getMessage();
                System.err.println(message);
            }

            try
            {
                // If-Modified-Since at or before the item's modification date sets the default to
                // 304. A later date returns 412 at once.
                if (ifModified != null)
                {
                    final Date ifModifiedDate = Formatter.parseInternetString(ifModified);
                    if (ifModifiedDate.before(modified) || ifModifiedDate.equals(modified))
                        defaultResponse = ValidationResponse.NotModified();
                    else
                        return ValidationResponse.PreconditionFailed("If-Modified-Since was greater than the resource modification date.");
                }

                if (ifUnmodified != null)
                {
                    final Date ifUnmodifiedDate = Formatter.parseInternetString(ifUnmodified);
                    // If-Unmodified-Since at or after the modification date sets the default to
                    // 304. An earlier one returns 412 with both dates in the message.
                    if (!(ifUnmodifiedDate.after(modified) || ifUnmodifiedDate.equals(modified)))
                        return ValidationResponse.PreconditionFailed(new StringBuilder("If-Unmodified-Since was less than to the resource modification date. If-Unmodified-Since: ").append(ifUnmodifiedDate).append(" Resource-Modified: ").append(modified).toString());
                    else
                        defaultResponse = ValidationResponse.NotModified();
                }
            }
            catch (ParseException e)
            {
                // Do nothing.
            }

            // A match on the etag, or a wildcard, returns 304. A mismatch returns 412 for GET and
            // HEAD and 409 for every other method, with the list and etag shown in the message.
            if (ifMatchList != null)
            {
                if (ifMatchList.contains(etag) || ifMatchList.contains("*"))
                    return ValidationResponse.NotModified();
                else
                {
                    if (Method.valueOf(request.getMethod()) == Method.GET || Method.valueOf(request.getMethod()) == Method.HEAD)
                        return ValidationResponse.PreconditionFailed(new StringBuilder("If-Match (").append(ifMatchList).append(") was not equal to the resource ETag (").append(etag).append(") and was not a wildcard.").toString());
                    else
                        return ValidationResponse.Conflict(new StringBuilder("If-Match (").append(ifMatchList).append(") was not equal to the resource ETag (").append(etag).append(") and was not a wildcard.").toString());
                }
            }
            else if (ifNoneMatchList != null)
            {
                // If-None-Match is consulted only when If-Match was absent. Containing the etag
                // returns 304, and a wildcard without the etag returns 412. Any other list falls
                // through to the default.
                if (ifNoneMatchList.contains(etag))
                    return ValidationResponse.NotModified();
                else if (ifNoneMatchList.contains("*"))
                    return ValidationResponse.PreconditionFailed("If-None-Match was specified as a wildcard, this will match nothing.");
            }

            return defaultResponse;
        }
        else
        {
            // With no resource, the only accepted form is If-None-Match: * without If-Match, which
            // returns the default 200. Every other combination is a 400.
            if (ifMatchList == null && ifNoneMatchList != null && ifNoneMatchList.contains("*"))
                return defaultResponse;

            return ValidationResponse.BadRequest("No ETag was specified (set If-None-Match: *).");
        }
    }

    /**
     * The list always starts with localhost and 127.0.0.1. If the local host resolves, it adds the
     * short host name when the name has a dot, then the host name, canonical name and address.
     * Entries may repeat, such as when the host name is already short.
     */
    public final static List<String> getSystemLocalNames()
    {
        final List<String> localNames = new ArrayList<String>();

        localNames.add("localhost");
        localNames.add("127.0.0.1");

        try
        {
            final InetAddress addr = InetAddress.getLocalHost();
            String hn = addr.getHostName();

            if (hn.indexOf(".") >= 0)
            {
                hn = hn.substring(0, hn.indexOf("."));
                localNames.add(hn);
            }

            localNames.add(addr.getHostName());
            localNames.add(addr.getCanonicalHostName());
            localNames.add(addr.getHostAddress());
        }
        catch (UnknownHostException e)
        {
            // Do nothing, proceed with localhost values.
        }

        return localNames;
    }

    public final static URL makeBaseURL(String baseUrl)
            throws MalformedURLException
    {
        try
        {
            return new URL(baseUrl);
        }
        catch (MalformedURLException e)
        {
            try
            {
                return new URL("http", "localhost", 80, new StringBuilder("/jazz/").append(baseUrl).toString());
            }
            catch (MalformedURLException e1)
            {
                throw e; // Re-throw the original.
            }
        }
    }

    /**
     * Produces a server-relative path for candidates that point at this host, and the full URL for
     * all others. localNames is usually the list from getSystemLocalNames, and host matching is
     * exact string equality.
     */
    public final static String constructAbsoluteUrlPath(List<String> localNames, URL absoluteBaseUrl, String candidate)
            throws MalformedURLException
    {
        String fragment = "";
        // The fragment is saved with its leading "#" because URL.getPath excludes it, and the
        // local-path branch appends it again.
        final int fragmentIndex = candidate.indexOf("#");

        if (fragmentIndex >= 0)
        {
            fragment = candidate.substring(fragmentIndex);
        }

        URL absoluteCandidateUrl = null;

        try
        {
            absoluteCandidateUrl = new URL(candidate);
        }
        catch (MalformedURLException e)
        {
            try
            {
                absoluteCandidateUrl = new URL(absoluteBaseUrl, candidate);
            }
            catch (MalformedURLException e1)
            {
                throw e1;
            }
        }

        final String host = absoluteCandidateUrl.getHost();

        // A local host is shortened to a path only when the base path starts with /jazz/. The
        // example above then returns /jazz/resources/x#f.
        if (localNames.contains(host) && absoluteBaseUrl.getPath().startsWith("/jazz/"))
        {
            return new StringBuilder(absoluteCandidateUrl.getPath()).append(fragment).toString();
        }

        // The full URL form already carries the fragment.
        return absoluteCandidateUrl.toString();
    }

    public static String[] parseArgumentList(String arguments)
    {
        // String.split drops trailing empty strings, so "a,b," gives a and b. An inner empty item,
        // as in "a,,b", stays as an empty string.
        String[] ret = arguments.split(",");

        if (ret.length > 0 && "".equals(ret[ret.length - 1]))
        {
            final String[] temp = new String[ret.length - 1];

            System.arraycopy(temp, 0, ret, 0, temp.length);

            ret = temp;
        }

        return ret;
    }

    /**
     * Placing the text after "foo?" makes java.net.URI parse it as a query, and getQuery returns
     * it with percent escapes decoded, so a%20b becomes "a b". Characters URI does not allow, such
     * as a raw space, make URI.create throw IllegalArgumentException.
     */
    private static String decodeQueryParameter(String parameterString)
    {
        final URI uri = URI.create(new StringBuilder("foo?").append(parameterString).toString());

        return uri.getQuery();
    }

    /**
     * Each name maps to the values in order of appearance. a=1&a=2&b gives a mapped to 1 and 2,
     * and b mapped to a one-element array holding null. Values are never URL-decoded twice, and
     * "+" is not turned into a space.
     */
    public static HashMap<String, String[]> parseQueryString(String queryString)
    {

        // StringTokenizer skips empty tokens, so "a=1&&b=2" yields just two parameters.
        final StringTokenizer tokenizer = new StringTokenizer(queryString, "&");
        final HashMap<String, String[]> ret = new HashMap<String, String[]>();

        String currentToken;
        int equalsIndex;
        while (tokenizer.hasMoreTokens())
        {
            currentToken = tokenizer.nextToken();

            equalsIndex = currentToken.indexOf('=');

            String parameterName = null;
            String parameterValue = null;

            // With no "=" or a trailing "=", the value is null. Otherwise the text splits at the
            // first "=", so a=b=c gives name a and value b=c.
            if (equalsIndex < 0)
            {
                parameterName = decodeQueryParameter(currentToken);
            }
            else if (equalsIndex == currentToken.length() - 1)
            {
                parameterName = decodeQueryParameter(currentToken.substring(0, currentToken.length() - 1));
            }
            else
            {
                parameterName = decodeQueryParameter(currentToken.substring(0, equalsIndex));
                parameterValue = decodeQueryParameter(currentToken.substring(equalsIndex + 1));
            }

            // A repeated name copies its array into one a slot longer and puts the new value last,
            // so the order of repeated values is kept.
            final String[] currentValues = ret.get(parameterName);

            if (currentValues == null)
            {
                ret.put(parameterName, new String[] { parameterValue });
            }
            else
            {
                final String[] newValues = new String[currentValues.length + 1];

                System.arraycopy(currentValues, 0, newValues, 0, currentValues.length);

                newValues[newValues.length - 1] = parameterValue;

                ret.put(parameterName, newValues);
            }
        }

        return ret;
    }

    /**
     * One shared empty array is returned for every absent or empty parameter, so callers must not
     * rely on getting a distinct array.
     */
    private static String[] EMPTY_STRINGS = new String[0];

    /**
     * A missing or empty parameter yields no arguments. Otherwise the raw parameter value is split
     * on commas.
     */
    public static String[] getParameterArguments(String parmName, HttpServletRequest request)
    {
        final String parmValue = request.getParameter(parmName);

        if (parmValue != null && !"".equals(parmValue))
        {
            return parseArgumentList(parmValue);
        }

        return EMPTY_STRINGS;
    }

    /**
     * The four-argument URI constructor quotes characters that are illegal in a path, so "a b"
     * becomes "a%20b". Text that cannot form a valid URI throws URISyntaxException.
     */
    public static String encodeSafeUri(String uri)
            throws URISyntaxException
    {
        final URI newUri = new URI(null, null, uri, null);
        return newUri.toString();
    }

    public static int getPageSize(HttpServletRequest request)
    {
        return getPageSize(request, 100);
    }

    /**
     * The pageSize parameter is capped at 100. Any value at or below 100, including zero or a
     * negative number, is returned as given.
     */
    public static int getPageSize(HttpServletRequest request, int defaultSize)
    {
        final String pageSizeStr = request.getParameter("pageSize");
        int pageSize = 100;
        if (pageSizeStr != null)
        {
            // A non-numeric pageSize makes Integer.valueOf throw NumberFormatException, which
            // propagates to the caller.
            final int sizeParm = Integer.valueOf(pageSizeStr);
            pageSize = (sizeParm <= pageSize) ? sizeParm : pageSize;
        }
        return pageSize;
    }
}
