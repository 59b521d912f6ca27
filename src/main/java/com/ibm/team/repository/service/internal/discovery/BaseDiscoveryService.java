/*
 * Serves one discovery document over HTTP GET, building it once through the subclass's
 * createContent and keeping it in a cache guarded by a private lock. perform_GET takes the cached
 * Content, sets the ETag and Expires headers, and then picks the output format from the Accept
 * header. That format is the stored RDF/XML text as is, another RDF syntax, or JSON, the last two
 * produced by parsing the text into a Jena model. Subclasses may override getETag so that a
 * changed tag rebuilds the cache. The configuration helpers delegate to a resolver that exists
 * only between activate and deactivate, and every failure is written back as a small HTML page.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.jfs.internal.http.Formatter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.http.HttpEntity;

public abstract class BaseDiscoveryService extends TeamRawService
{
    // TODO: ensure the file is encoded using this encoding (e.g. Eclipse default
    // file encoding).
    public final static String CONTENT_ENCODING = HttpUtil.CharsetEncoding.UTF8.toString();
    public static final String BUNDLE_NAME = "com.ibm.team.repository.service";

    /**
     * perform_GET serves a request only when its uri equals this value.
     */
    private final static String EMPTY = "";

    /**
     * Wrapped as lists so the Accept-header loop can test each media type with contains.
     */
    private static final List<String> SUPPORTED_RDF_CONTENT_TYPES =
        Arrays.asList(RDFEntity.SUPPORTED_CONTENT_TYPES);
    private static final List<String> SUPPORTED_JSON_CONTENT_TYPES =
        Arrays.asList(JSONEntity.SUPPORTED_CONTENT_TYPES);

    /**
     * Guards cachedContent in getServiceContent and reloadContent; Java monitors are reentrant, so
     * reloadContent can call getServiceContent while already holding it.
     */
    private final Object lock = new Object();

    /**
     * A null value means the content has not been built yet or was invalidated, and the next
     * getServiceContent call rebuilds it.
     */
    private Content cachedContent;

    /**
     * Created in activate and cleared in deactivate, so the location and file helpers below work
     * only while the service is active.
     */
    private ConfigFileLocationResolver configResolver;

    protected void activate()
    {
        super.activate();
        configResolver =
            new ConfigFileLocationResolver((IProvisionService)getService(IProvisionService.class));
    }

    protected void deactivate()
    {
        super.deactivate();
        cachedContent = null;
        configResolver = null;
    }

    protected void reloadContent() throws TeamRepositoryException
    {
        synchronized (lock)
        {
            cachedContent = null;
            // Clearing and rebuilding under the same lock means no other thread can read the
            // cleared cache in between.
            getServiceContent();
        }
    }

    /**
     * Returning null means the cached content is never invalidated by tag; an override should
     * return the current tag of the underlying source.
     */
    protected String getETag() throws TeamRepositoryException
    {
        return null;
    }
    
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        // Any non-empty sub-path is refused with 403 before any content is built.
        if (! uri.equals(EMPTY)) {
            setError(response, HttpServletResponse.SC_FORBIDDEN, Messages.getClientString("BaseDiscoveryService.InvalidURLFormat")); //$NON-NLS-1$
            return;
        }

        Content content;
        try
        {
            content = getServiceContent();
        }
        catch (TeamRepositoryException e)
        {
            // A failure in createContent is reported as a 500 whose body is the stack trace, built
            // by the Throwable overload of setError.
            setError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
            return;
        }
        
        setETag(response, content.getEtag());

        // indicate that we want this to be cached for a relatively short amount of time (session
        // age) so that any edits will occur hopefully quickly)
        int numDays = expiresLater() ? 1 : 0;
        // With the default expiresLater this adds 0 days, so Expires is the current time truncated
        // to whole seconds.
        setExpires(response, Calendar.DATE, numDays);

        // Determine based on the configuration and accept header if we should output "raw"
        // rdf+xml or if we should output any RDF in any supported RDF format
        String acceptHeaderValue = request.getHeader("Accept"); //$NON-NLS-1$
        String contentType = null;
        boolean useJson = false;

        try
        {
            // Any exception thrown while parsing or inspecting the header is swallowed below and
            // leaves contentType null.
            MediaRange[] acceptableMediaTypes = MediaRange.parse(acceptHeaderValue);

            if (!acceptableMediaTypes[0].equals("*/*")) //$NON-NLS-1$
            {
                // Ranges are tried in header order and the first supported one wins; for each
                // range the RDF list is checked before the JSON list.
                for (MediaRange mediaRange : acceptableMediaTypes)
                {
                    if (SUPPORTED_RDF_CONTENT_TYPES.contains(mediaRange.getType()))
                    {
                        contentType = mediaRange.getType();
                        break;
                    }
                    else if (SUPPORTED_JSON_CONTENT_TYPES.contains(mediaRange.getType()))
                    {
                        contentType = mediaRange.getType();
                        useJson = true;
                        break;
                    }
                }
            }
            else {
                contentType = "application/rdf+xml"; //$NON-NLS-1$
            }
        }
        catch (Exception e)
        {
            // Ignore - in this case the contentType will be null
        }

        // Also reached when no listed range is supported, so RDF/XML is the fallback for every
        // unmatched header.
        if (contentType == null) {
            contentType = "application/rdf+xml"; //$NON-NLS-1$
        }

        response.setContentType(contentType);
        response.setCharacterEncoding(CONTENT_ENCODING);

        // The stored text is already RDF/XML, so it is written directly without parsing.
        if (contentType.equalsIgnoreCase("application/rdf+xml")) //$NON-NLS-1$
        {
            response.getOutputStream().write(content.getContent().getBytes(CONTENT_ENCODING));
        }
        else
        {
            // Rather than implementing the conversion, use the already existing
            // JSON implementation that has the conversion from RDF/XML implemented
            Model model = ModelFactory.createMemModelMaker().createFreshModel();
            ByteArrayInputStream is =
                new ByteArrayInputStream(content.getContent().getBytes(CONTENT_ENCODING));
            // Jena reads RDF/XML by default when no language is given, so the stored text is
            // parsed in its own format.
            model.read(is, /* base */""); //$NON-NLS-1$
            HttpEntity entity =
                useJson ?
                    JSONEntity.createJSONEntity(model) :
                    RDFEntity.createRDFEntity(model, /* lang */"", contentType); //$NON-NLS-1$
            entity.writeTo(response.getOutputStream());
            model.close();
        }
        response.getOutputStream().flush();
    }

    protected boolean expiresLater() {
        return false;
    }

    protected Content getServiceContent() throws TeamRepositoryException
    {
        synchronized (lock)
        {
            // The cache is dropped only when the subclass supplies a non-null tag that differs.
            // For example, a cached "a" with getETag returning "b" is rebuilt, while getETag
            // returning null keeps "a".
            if(cachedContent != null) {
                String eTag = getETag();
                if (eTag != null && !cachedContent.getEtag().equals(eTag)) {
                    cachedContent = null;
                }
            }

            if (cachedContent == null)
            {
                // If createContent throws, the assignment never happens, so the cache stays null
                // and the next call tries again.
                cachedContent = createContent();
            }
            return cachedContent;
        }
    }

    protected abstract Content createContent() throws TeamRepositoryException;

    protected abstract Log getLogger();

    // Configuration access

    protected URL getLocationFromConfigProperty(String propertyKey) throws MalformedURLException
    {
        String configPropertyValue = getStringConfigProperty(propertyKey);

        return configResolver.getLocationFromConfigPropertyValue(propertyKey, configPropertyValue);
    }

    // ServicesContentResolver

    protected URL computeDefaultLocation(String servicesResource) throws MalformedURLException
    {
        return configResolver.computeDefaultLocation(servicesResource);
    }

    protected boolean fileExists(URL location)
    {
        return configResolver.fileExists(location);
    }

    protected File getFileFromLocation(URL location)
    {
        return configResolver.getFileFromLocation(location);
    }

    protected String getResourceContents(InputStream stream) throws IOException
    {
        // A null stream is rejected up front rather than failing later inside the reader.
        if (stream == null)
        {
            throw new IllegalArgumentException("stream must not be null"); //$NON-NLS-1$
        }

        // TODO there is no reason to do this in multiple pieces. just read the whole document into a
        // StringBuilder.
        StringBuffer buffer = new StringBuffer(8 * 1024);
        char[] chars = new char[8 * 1024];
        // The stream is always decoded as UTF-8, whatever encoding the resource declares.
        Reader reader = new InputStreamReader(stream, CONTENT_ENCODING);
        try
        {
            int length;
            while ((length = reader.read(chars)) != -1)
            {
                buffer.append(chars, 0, length);
            }
        }
        finally
        {
            // Closing the InputStreamReader also closes the wrapped stream, even when reading
            // fails.
            reader.close();
        }

        return buffer.toString();
    }

    protected void setError(HttpServletResponse response, int code, Throwable ex) throws IOException
    {
        // The stack trace is printed into a string so that it becomes the message text of the HTML
        // error page.
        StringWriter stringWriter = new StringWriter();
        try
        {
            PrintWriter writer = new PrintWriter(stringWriter);
            try
            {
                ex.printStackTrace(writer);
            }
            finally
            {
                writer.close();
            }
        }
        finally
        {
            stringWriter.close();
        }

        String message = stringWriter.getBuffer().toString();
        setError(response, code, message);
    }

    protected void setError(HttpServletResponse response, int statusCode, String message)
            throws IOException
    {
        // The message is escaped before it goes into the HTML body, so markup characters in
        // exception text are not sent as raw tags.
        String escapedMessage =
            XMLEscapeUtil.decodeControlChars(XMLEscapeUtil.convert(message));
        String errorMessage =
            new StringBuilder().append("<html>\n") //$NON-NLS-1$
            .append("  <head><title>").append(statusCode).append("</title></head>\n") //$NON-NLS-1$ //$NON-NLS-2$
            .append("  <body httpStatus=\"").append(statusCode).append("\">\n") //$NON-NLS-1$ //$NON-NLS-2$
            .append("    <h1>HTTP ").append(statusCode).append("</h1>\n") //$NON-NLS-1$ //$NON-NLS-2$
            .append("    <p>").append(escapedMessage).append("</p>\n") //$NON-NLS-1$ //$NON-NLS-2$
            .append("  </body>\n") //$NON-NLS-1$
            .append("</html>\n") //$NON-NLS-1$
            .toString();

        // The status is set before the body is written; the body itself is UTF-8 bytes from
        // bytes().
        response.setStatus(statusCode);
        response.getOutputStream().write(bytes(errorMessage));
        response.getOutputStream().flush();
    }

    protected byte[] bytes(String content)
    {
        try
        {
            // UTF-8 support is required on every Java platform, so the catch branch below
            // returning an empty array is not reached in practice.
            return content.getBytes("UTF-8"); //$NON-NLS-1$
        }
        catch (UnsupportedEncodingException e)
        {
            // should not happen, we know UTF-8 is supported
            return new byte[0];
        }
    }

    // HTTP Header Support

    protected void setETag(HttpServletResponse response, String value)
    {
        // The value is wrapped in double quotes, as HTTP entity tags require; "abc" is sent as
        // "\"abc\"".
        response.setHeader("ETag", String.format("\"%s\"", value)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected void setExpires(HttpServletResponse response, Date date)
    {
        // see the Expires header in HTTP 1.1
        response.setHeader("Expires", Formatter.toInternetString(date)); //$NON-NLS-1$
    }

    protected void setExpires(HttpServletResponse response, int addField, int addValue)
    {
        Calendar calendar = Calendar.getInstance();
        // Rebuilding the calendar from its fields drops the milliseconds. For example,
        // 10:15:30.750 plus 1 DATE becomes 10:15:30.000 on the next day.
        GregorianCalendar dateBasis =
            new GregorianCalendar(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
        // addField is a Calendar field constant and addValue may be zero or negative; zero yields
        // the current second.
        dateBasis.add(addField, addValue);
        setExpires(response, dateBasis.getTime());
    }

    // nested helper classes

    public static class Content
    {
        private String etag;
        private String content;

        public Content(String etag, String content)
        {
            // Both values are required, so getEtag().equals in getServiceContent and
            // getContent().getBytes in perform_GET never see null.
            if (etag == null)
            {
                throw new IllegalArgumentException("ETag cannot be null"); //$NON-NLS-1$
            }
            if (content == null)
            {
                throw new IllegalArgumentException("Content cannot be null"); //$NON-NLS-1$
            }
            this.etag = etag;
            this.content = content;
        }

        public String getContent()
        {
            return this.content;
        }

        public String getEtag()
        {
            return this.etag;
        }
    }
}
