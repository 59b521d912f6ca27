package com.ibm.team.scm.client.content;

import com.ibm.team.internal.repository.rcp.streams.DigestComputingInputStream;
import com.ibm.team.internal.repository.rcp.streams.TeeInputStream;
import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedBufferedOutputStream;
import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayOutputStream;
import com.ibm.team.repository.client.IRetryPolicy;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.ConnectionUtil;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.ThreadCheck;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.serialize.IDeserializer2;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.IAbortableHttpRequest;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.common.transport.ITeamService;
import com.ibm.team.repository.common.transport.TeamServiceCallContextImpl;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.transport.client.AuthenticationException;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.RequestResponsePair;
import com.ibm.team.scm.client.content.util.VersionedContentManagerByteArrayInputStreamPovider;
import com.ibm.team.scm.client.internal.content.BufferedRequestEntity;
import com.ibm.team.scm.client.internal.content.MonitoredInputStream;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.ContentStatusResponse;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IVersionedContent;
import com.ibm.team.scm.common.IVersionedContentService;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.VersionedContent;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.sql.Timestamp;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.io.ChunkedInputStream;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Implements basic versioned content functionality: storing and retrieving client-side content.<br>
 * Subclasses may add their own HTTP headers and query parameters to the versioned content requests.
 * 
 * @see IVersionableHandle
 * @see IVersionedContent
 */
public class BasicVersionedContentManager<StoreContext, RetrieveContext, SessionType> {
	
    static {
        /*
         * Service methods used to report call statistics.
         */
        try {
            // Each lookup asks for a no-argument method of that name. If any is missing, class
            // initialization fails with the wrapped exception and the class cannot be used at all.
            // The Method objects are only passed on as identifiers to the statistics and
            // retry-policy calls; they are never invoked here.
            fetchMethod = IVersionedContentService.class.getDeclaredMethod("fetchContent");
            storeMethod = IVersionedContentService.class.getDeclaredMethod("storeContent");
            getCleanupPeriodMethod = IVersionedContentService.class.getDeclaredMethod("getCleanupPeriod");
            deleteMethod = IVersionedContentService.class.getDeclaredMethod("deleteContent");
            getContentStatusMethod = IVersionedContentService.class.getDeclaredMethod("getContentStatus");
        } catch (final NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }
    
    protected final static Method fetchMethod;
    protected final static Method storeMethod;
    protected final static Method getCleanupPeriodMethod;
    protected final static Method deleteMethod;
    protected final static Method getContentStatusMethod;
    
    protected static final String versionedContentServiceName = IVersionedContentService.class.getName();
    
    /**
     * volatile, so a limit set on one thread is seen by sessions created on another. 0 makes
     * createSession return synchronous sessions.
     */
    private static volatile int maxSimultaneousDownloads = 10;

    
    protected final ITeamServer server;

    /**
     * This is the limit on I/O retries when fetching and resuming content; for example, 3 allows
     * up to four attempts for a single GET.
     */
    protected static final int MAX_IO_RETRIES = 3;

    /**
     * getDeclaredField looks only at the repository's own runtime class, so that class itself must
     * declare "teamServer". Either failure becomes a RuntimeException, which also makes the
     * constructor fail.
     */
    protected ITeamServer getTeamServer(IClientLibraryContext context) {
        try {
            Field f = context.teamRepository().getClass().getDeclaredField("teamServer"); //$NON-NLS-1$
            f.setAccessible(true);
            return (ITeamServer)f.get(context.teamRepository());
        } catch (IllegalAccessException e) {
            // This should not happen
            throw new RuntimeException(e);
        } catch (NoSuchFieldException e) {
            // This should not happen
            throw new RuntimeException(e);
        }
    }

    protected final IClientLibraryContext ctx;

    protected BasicVersionedContentManager(final IClientLibraryContext context) {
        ctx = context;
        // The server is looked up once here and kept for the life of this manager.
        server = getTeamServer(ctx);
    }

    /**
     * A utility class to encapsulate length calculation
     */
    protected class StreamLengthUtility {

        /**
         * This is an inner class so that run can use the enclosing manager's
         * wrapInputStreamForUpload and repository.
         */
        protected final InputStream input;
        protected byte[] inputBytes;
        /**
         * -1 means "not computed yet" or "the last run failed". Each getter runs the computation
         * while length is still -1.
         */
        protected long length = -1;
        protected ContentHash contentHashCode;
        protected final StoreContext context;

        public StreamLengthUtility(final InputStream is, final StoreContext context) {
            this.input = is;
            this.context = context;
        }

        /**
         * Reads the whole upload-wrapped stream once, computing its size and hash. Content that
         * ends before the 32 KiB buffer is full is kept in memory, so the upload can replay it
         * without opening the source again. The input is always closed: on success a close failure
         * is reported, and on failure it is ignored and length goes back to -1.
         */
        public void run() throws TeamRepositoryException {

            final int bufferSize = (16 * 1024) * 2;
            final byte[] content = new byte[bufferSize];
            int r = -1;
            boolean success = false;
            InputStream hashInput;
            DigestComputingInputStream hashCalculator;
            try {
                hashInput = wrapInputStreamForUpload(input,  context);
                hashCalculator = ContentHash.getDigestComputingStream(hashInput);
                int lengthSoFar = 0;
                // One read may return fewer bytes than asked for, so the buffer is filled in a
                // loop until it is full or the stream ends.
                while (lengthSoFar != content.length) {
                    r = hashCalculator.read(content, lengthSoFar, content.length - lengthSoFar);
                    if (r == -1) {
                        break;
                    }
                    lengthSoFar += r;
                }

                /*
                 * If we get here, then either we've hit EOF already and the whole input is in the buffer, or the
                 * input is large and we've filled the buffer.
                 */
                if (r == -1) {
                    // inputBytes is set only after end of stream was seen, so a non-null value
                    // means the whole content is in memory. It is non-null only for content
                    // shorter than 32,768 bytes, and readers must bound it by length, not by the
                    // array length.
                    inputBytes = content; // n.b., This may be larger than the actual length (hole at the end)
                } else {
                    // this misses the rare case of an input that is exactly as long as the buffer
                    while ((r = hashCalculator.read(content)) != -1) {
                    }
                }
                // Size and digest come from the digest stream, so they count every byte read,
                // including the bytes drained after the buffer filled. For example, a 50,000-byte
                // input reads 32,768 bytes, drains 17,232 more, and gives length 50,000 with
                // inputBytes left null.
                length = hashCalculator.getContentSize();
                contentHashCode = ContentHash.valueOf(hashCalculator.getFinalDigest());
                success = true;
            } catch (final IOException e) {
                throw new TeamRepositoryException(teamRepository(), e.getMessage(), e);
            } finally {
                /*
                 * Ensure that we close the stream no matter what.
                 */
                if (success) {
                    try {
                        input.close();
                    } catch (final IOException e) {
                        throw new TeamRepositoryException(teamRepository(), e.getMessage(), e);
                    }
                } else {
                    length = -1;
                    try {

                        input.close();
                    } catch (final IOException e) {
                    }
                }
            }
        }

        public long getStreamLength() throws TeamRepositoryException {
            if (length == -1) {
                run();
            }
            return length;
        }

        public byte[] getInputBytes() throws TeamRepositoryException {
            if (length == -1) {
                run();
            }
            return inputBytes;
        }

        public ContentHash getContentHashCode() throws TeamRepositoryException {
            if (length == -1) {
                run();
            }
            return contentHashCode;
        }

        /**
         * Only the buffer is released. length and the hash stay valid after cleanup.
         */
        public void cleanup() throws TeamRepositoryException {
            inputBytes = null;
        }
    }

    /**
     * Takes in the raw input stream for content upload and potentially wraps it to perform other work on the bytes.
     * 
     * @param in
     *            Input stream of content for upload
     * @param context
     *            Context for the store operation
     * @return The original stream or the wrapped stream
     * @throws TeamRepositoryException
     * @throws IOException
     */
    protected InputStream wrapInputStreamForUpload(final InputStream in, final StoreContext context)
        throws TeamRepositoryException, IOException {
        // The hash and length sent with an upload are computed over the stream this returns. When
        // the content is read a second time for the upload, it is wrapped again, so the wrapping
        // must give the same bytes for the same input.
        return in;
    }

    protected ITeamRepository teamRepository() {
        return ctx.teamRepository();
    }

    protected BasicVersionedContentManager<StoreContext, RetrieveContext, SessionType>.StreamLengthUtility getStreamLengthUtility(final InputStream in,  final StoreContext context) {
        return new StreamLengthUtility(in, context);
    }

    /**
     * Primary method for storing content. Optionally uses a predecessor hint to accelerate store operations.
     * 
     * @param streamProvider
     *            An object that provides the input streams and knows how to wrap the would-be stream with a stream that
     *            performs any needed preparation of the bytes to be stored to the server.
     * @param predecessorHintHash
     *            Hash for predecessor of content being stored, or null if no such hint is available
     * @param context
     *            Context for the store operation
     * @param monitor
     *            Progress monitor for storing content
     * @return the stored IVersionedContent object
     * 
     * @throws TeamRepositoryException
     *             on communication failure or servers-side errors
     */
    protected IVersionedContent storeContent(AbstractVersionedContentManagerInputStreamProvider streamProvider, final ContentHash predecessorHintHash, final StoreContext context, final IProgressMonitor monitor)
        throws TeamRepositoryException {
        if (streamProvider == null) {
            throw new IllegalArgumentException();
        }
        try {
            BasicVersionedContentManager<StoreContext, RetrieveContext, SessionType>.StreamLengthUtility slu = null;
            // This first stream is used only to measure and hash. It is closed before the upload
            // opens its own stream.
            InputStream in = streamProvider.getInputStream(1);
            try {
                slu = getStreamLengthUtility(in, context);
                // Run explicitly so that a read failure surfaces here. On success, the getters
                // below return the stored results without reading again.
                slu.run();
                final long length = slu.getStreamLength();
                final ContentHash hash = slu.getContentHashCode();
                in.close();
                in = null;

                AbstractVersionedContentManagerInputStreamProvider storeProvider;
                final byte[] bytes = slu.getInputBytes();
                // bytes holds content that has already been upload-wrapped. The in-memory provider
                // below therefore applies only the caller's wrapInputStream; running
                // wrapInputStreamForUpload again would wrap the bytes twice. The int cast is safe
                // because such content is under 32,768 bytes.
                if (bytes != null) {
                    final AbstractVersionedContentManagerInputStreamProvider wrapped = streamProvider;
                    storeProvider = new VersionedContentManagerByteArrayInputStreamPovider(bytes, 0, (int) length) {
                        @Override
                        public InputStream wrapInputStream(InputStream in) throws IOException, TeamRepositoryException {
                            return wrapped.wrapInputStream(in);
                        }
                        
                    };
                } else {
                    final AbstractVersionedContentManagerInputStreamProvider wrapped = streamProvider;
                    // Large content is read again from the caller's provider. It is wrapped for
                    // upload first and then by the caller, so in both branches the caller's
                    // wrapping sees the same bytes that were hashed.
                    storeProvider = new AbstractVersionedContentManagerInputStreamProvider() {

                        @Override
                        public InputStream getInputStream(int flags) throws IOException, TeamRepositoryException {
                            return wrapped.getInputStream(flags);
                        }

                        // The caller's provider is disposed by storeContent itself, so the
                        // delegate must not dispose it as well.
                        @Override
                        public void dispose() throws IOException, TeamRepositoryException {
                            // nothing to do
                        }

                        @Override
                        public InputStream wrapInputStream(InputStream in) throws IOException, TeamRepositoryException {
                            in = wrapInputStreamForUpload(in, context);
                            return wrapped.wrapInputStream(in);
                        }

                    };
                }
                
                final IVersionedContent result = internalStoreContent(storeProvider, length, predecessorHintHash, hash, context, monitor);

                slu.cleanup();
                slu = null;
                
                // Disposing on the success path lets its failures propagate. Clearing the
                // reference keeps the outer finally from disposing twice, and that finally
                // silently disposes only on the failure path.
                streamProvider.dispose();
                streamProvider = null;
                return result;
            } finally {
                try {
                    try {
                        // in is null once it has been closed normally, so this only closes it
                        // after a failure.
                        if (in != null) {
                            in.close();
                        }
                    } finally {
                        if (slu != null) {
                            slu.cleanup();
                        }
                    }
                } catch (final IOException e) {
                    // Silently close
                } catch (final TeamRepositoryException e) {
                    // Silently clean up
                }
            }
        } catch (final IOException e) {
            throw new TeamRepositoryException(teamRepository(), e.getMessage(), e);
        } finally {
            if (streamProvider != null) {
                try {
                    streamProvider.dispose();
                } catch (TeamRepositoryException e) {
                    // Silently close
                } catch (IOException e) {
                    // Silently close
                }
            }
        }
    }

    /**
     * Returns the URI for content store operations. Subclasses must override this to add any additional query
     * parameters they need. Any implementation of this method should always at least extend and call the
     * implementation in this class.
     * 
     * @param in
     *            Client-side input stream for content to be stored
     * @param length
     *            Length of content in stream
     * @param predecessorHintHash
     *            Client hint on predecessor, or null if not available
     * @param contentHashCode
     *            Content hash for content being stored
     * @param context
     *            Custom store method context object
     * @return URI for storing content
     * @throws TeamRepositoryException
     *             on client-side failure
     */
    protected URI getStoreURI(AbstractVersionedContentManagerInputStreamProvider in, final long length, final ContentHash predecessorHintHash, final ContentHash contentHashCode, final StoreContext context) throws TeamRepositoryException {
        // No separator is inserted before "service", so the repository URL's path must end in "/".
        // For example, "/ccm/" gives
        // "/ccm/service/com.ibm.team.scm.common.IVersionedContentService/content".
        try {
            URI uri = new URI(this.server.getRepositoryURL());
            String queryParms = new StringBuilder("hashcode=") //$NON-NLS-1$
                    .append(contentHashCode.toString()).toString();
            if (predecessorHintHash != null) {
                queryParms = new StringBuilder(queryParms).append("&predecessorHintHash=").append(predecessorHintHash.toString()).toString(); //$NON-NLS-1$
            }
            // For example, content of 3,221,225,472 bytes adds "&length=3221225472". Smaller
            // content sends no length parameter.
            if (length > Integer.MAX_VALUE) {
                queryParms = new StringBuilder(queryParms).append("&length=").append(Long.toString(length)).toString(); //$NON-NLS-1$
            }
            final String path = new StringBuilder(String.valueOf(uri.getPath()))
                .append("service").append("/").append(IVersionedContentService.class.getName()).append("/").append("content") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                .toString();
            
            // The repository URL's own query comes first; for example, "a=b" and "hashcode=X" give
            // "a=b&hashcode=X".
            String existingQuery = uri.getQuery();
            if (existingQuery != null && existingQuery.trim().length() != 0) {
                // Append existing query string to query string passed in
                queryParms = new StringBuilder(existingQuery.trim()).append('&').append(queryParms).toString();
            }
            // Scheme and authority are dropped, so the URI holds only a path, query and fragment.
            // This constructor percent-quotes characters that are not legal in a path or query,
            // but keeps "&" and "=".
            uri = new java.net.URI(null, null, path, queryParms, uri.getFragment());
            return uri;
        } catch (final URISyntaxException e) {
            throw new TeamRepositoryException(teamRepository(), e.getMessage(), e);
        }
    }

    /**
     * Generates the content type header for content uploads. Subclasses may override this to provide meaningful content
     * types.
     * 
     * @param in
     *            Client-side input stream for content to be stored
     * @param length
     *            Length of content in stream
     * @param predecessorHintHash
     *            Client hint on predecessor, or null if not available
     * @param contentHashCode
     *            Content hash for content being stored
     * @param uri
     *            URI from getStoreURI()
     * @param context
     *            Custom store method context object
     * @return content type string for Content-Type header
     */
    protected String getContentType(AbstractVersionedContentManagerInputStreamProvider in, final long length, final ContentHash predecessorHintHash, final ContentHash contentHashCode, final URI uri, final StoreContext context) {
        return "application/octet-stream";
    }

    /**
     * Performs the actual content PUT, setting the input stream as the body.
     * 
     * @param in
     *            Client-side input stream for content to be stored
     * @param length
     *            Length of content in stream
     * @param predecessorHintHash
     *            Client hint on predecessor, or null if not available
     * @param contentHashCode
     *            Content hash for content being stored
     * @param uri
     *            URI from getStoreURI()
     * @param context
     *            Custom store method context object
     * @throws TeamRepositoryException
     */
    protected void invokeContentPut(AbstractVersionedContentManagerInputStreamProvider in, final long length, final ContentHash predecessorHintHash, final ContentHash contentHashCode, final URI uri, final StoreContext context)
        throws TeamRepositoryException {
        final HttpPut put = new HttpPut();
        final BufferedRequestEntity requestEntity = new BufferedRequestEntity(in, length, getContentType(in, length,
            predecessorHintHash, contentHashCode, uri, context), 16 * 1024);
        put.setEntity(requestEntity);
        addContentStoreHeaders(put, in, length, predecessorHintHash, contentHashCode, uri, context);
        final RequestResponsePair method = new RequestResponsePair(put);
        try {
            // No response body is read, so the call context can be torn down as soon as the call
            // returns.
            final int result = executeMethod(method, true);
            // Only 201 Created counts as stored. A 404 has already been turned into an exception
            // by executeMethod.
            if (result != HttpStatus.SC_CREATED) {
                throw new TeamRepositoryException("Unexpected result code: " + result);
            }
        } finally {
            // The response is closed even on success, which releases the connection.
            HttpClientUtils.closeQuietly(method.getResponse());
        }
    }

    /**
     * With tearDownOnSuccess false, a call that returns normally leaves the call context set up
     * for reading the response, and the caller must call tearDownCall itself. If the method
     * throws, the context has already been torn down here.
     */
    protected int executeMethod(final RequestResponsePair method, final boolean tearDownOnSuccess) throws TeamRepositoryException {
        boolean success = false;
        boolean returning = false;
        TeamServiceCallContextImpl.setUpCall(new IAbortableHttpRequest() {
            public String getURI() {
                return method.getRequest().getURI().toString();
            }

            public void abort() {
                method.getRequest().abort();
            }
        });
        try {
            final int code = ((RemoteTeamServer) server).executeMethod(method);
            // Marks that the server call itself returned. The catch below uses it to tell
            // transport failures apart from exceptions raised by the 404 handling.
            success = true;

            // A 404 response carries a serialized exception in its body. It is rethrown, wrapped
            // first if it is not a TeamRepositoryException.
            if (code == HttpStatus.SC_NOT_FOUND) {
                final Throwable t = deserializeException(method);
                if (t instanceof TeamRepositoryException) {
                    throw (TeamRepositoryException) t;
                }
                throw new TeamRepositoryException(t);
            }
            returning = true;
            return code;
        } catch (final TeamServiceException e) {
            // Only a failure of the call itself is reinterpreted. If the server call returned
            // (success is true), the exception came from the 404 handling above and is rethrown
            // unchanged. It is also rethrown unchanged when a response exists whose status differs
            // from the one the exception carries.
            if (!success && (method.getResponse() == null ||
                             e.getStatusCode() == method.getResponse().getStatusLine().getStatusCode())) {
                Throwable cause = e.getCause();
                Throwable noCause; // cause without excessive nesting
                // An exception that already has a cause is rethrown as is. The one exception is an
                // AuthenticationException whose cause is a PermissionDeniedException with no
                // further cause. For that case, noCause is the innermost exception, and a failure
                // to read the server's own exception gets attached to it.
                if (null != cause) {
                    if (!(e instanceof AuthenticationException)
                            || !(cause instanceof PermissionDeniedException)
                            || null != cause.getCause()) {
                        throw e;
                    }
                    noCause = cause;
                } else {
                    cause = noCause = e;
                }
                success = false;
                try {
                    // The body may hold the server's serialized exception; if it parses, it
                    // replaces e. With no response at all, reading the body fails, and e is
                    // rethrown with that failure attached as the innermost cause.
                    cause = deserializeException(method);
                    success = true;
                } catch (final Exception ex) {
                    cause = ex;
                }
                if (success) {
                    if (!(cause instanceof TeamRepositoryException)) {
                        cause = new TeamRepositoryException(cause);
                    }
                    throw (TeamRepositoryException) cause;
                } else {
                    try {
                        // initCause throws if the cause was already set, even if it was set to
                        // null. In that case e is rethrown without the extra detail.
                        noCause.initCause(cause);
                    } catch (final RuntimeException ex) {
                    }
                    throw e;
                }
            }
            throw e;
        } finally {
            /*
             * Tear down the call context unless the call returned cleanly and the caller keeps it for reading the
             * response.
             */
            if (tearDownOnSuccess || !returning || isCancelledInContext()) {
                TeamServiceCallContextImpl.tearDownCall();
            }
        }
    }

    private static boolean isCancelledInContext() {
        final TeamServiceCallContextImpl c = TeamServiceCallContextImpl.getCurrent();
        if (c != null) {
            return c.isCanceled();
        }
        return false;
    }

    /**
     * Deserialize the exception that is in the response body.
     * 
     * @param method
     * @return the deserialized exception.
     * @throws TeamRepositoryException
     */
    protected Throwable deserializeException(final RequestResponsePair method) throws TeamRepositoryException {
        // Every byte the deserializer reads is copied into bOut, so the raw body can still be
        // reported if parsing fails.
        final UnsynchronizedByteArrayOutputStream bOut = new UnsynchronizedByteArrayOutputStream();
        final InputStream in;
        final Reader r;
        try {
            final HttpEntity entity = method.getResponse().getEntity();
            // Checking login first reports a lost session instead of the general missing-response
            // error.
            if (entity == null) {
                ensureLoggedIn();
                bOut.close();
                throw new TeamRepositoryException("Expected a response");  //$NON-NLS-1$
            }
            in = entity.getContent();
            // The body is decoded as UTF-8, whatever charset the response declares.
            r = new InputStreamReader(new TeeInputStream(in, new OutputStream[] { bOut }), HttpUtil.CharsetEncoding.UTF8.toCharset());
        } catch (final IOException e) {
            bOut.close();
            throw new TeamRepositoryException("Couldn't create stream from response body.", e); //$NON-NLS-1$
        }
        try {
            // Exception classes are resolved with the class loader of the runtime class, which is
            // a subclass's loader when this class is subclassed.
            return IDeserializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, null).deserializeException(r, getClass().getClassLoader(), null);
        } catch(final SerializeException e) {
            try {
                // Reads in 32,768-byte steps and checks the size only between reads, so the
                // captured body can go past 4,194,304 bytes by up to one read.
                final byte[] buf = new byte[32 * 1024];
                // Read up to 4 MB of the body so it can be reported
                while (bOut.size() < 4 * 1024 * 1024 && in.read(buf) != -1) {
                }
            } catch (final IOException ex) {
                // Just report the original error
                throw new TeamRepositoryException(e);
            }
            final StringBuilder b = new StringBuilder();
            b.append(method.getResponse().getStatusLine().toString());
            b.append("\r\n"); //$NON-NLS-1$
            for (final Header h : method.getResponse().getAllHeaders()) {
                b.append(h.toString());
            }
            // Trailing headers exist only for chunked transfer, so they are read only from a
            // chunked stream.
            if (in instanceof ChunkedInputStream) {
                for (final Header h : ((ChunkedInputStream)in).getFooters()) {
                    b.append(h.toString());
                }
            }
            boolean renderedAsText = false;
            try {
                // Render an HTML response as text
                final Header[] headers = method.getResponse().getHeaders("Content-Type"); //$NON-NLS-1$
                // The body is shown as text only when there is exactly one Content-Type header, it
                // is text/html, and it names a charset. Any failure while decoding falls back to
                // the hex dump.
                if (headers != null && headers.length == 1) {
                    final String contentType = headers[0].getValue().trim();
                    if (isTextHtml(contentType)) {
                        final String charset = getCharset(contentType);
                        if (charset != null) {
                            final String html = new String(bOut.getBuffer(), charset);
                            b.append("\r\n"); //$NON-NLS-1$
                            b.append(html);
                            renderedAsText = true;
                        }
                    }
                }
            } catch (final Throwable ex) {
                // Something wrong with it, just use the hex dump
            }
            if (!renderedAsText) {
                b.append("\r\n"); //$NON-NLS-1$
                final byte[] bytes = bOut.getBuffer();
                final int len = bOut.size();
                for (int i = 0; i < len; i++) {
                    final int val = bytes[i] & 0xff;
                    // Each byte becomes two lowercase hex digits with no separators; for example,
                    // bytes 0x0A and 0xFF give "0aff".
                    b.append(Integer.toHexString(val >> 4));
                    b.append(Integer.toHexString(val & 0xF));
                }
            }
            // The parse failure stays attached as the cause, after the status line, headers and
            // body.
            throw new TeamRepositoryException(b.toString(), e);
        }
    }

    /**
     * Returns the value after "=" in the first part that starts with "charset"; for example,
     * "text/html; charset=UTF-8" gives "UTF-8". A part with no "=" or with several "=" is skipped.
     * Quotes are kept, and null means no charset was found.
     */
    private String getCharset(final String contentType) {
        final String[] split = contentType.split(";"); //$NON-NLS-1$
        for (final String part : split) {
            if (part.trim().startsWith("charset")) { //$NON-NLS-1$
                final String[] keyValue = part.split("="); //$NON-NLS-1$
                if (keyValue.length == 2) {
                    return keyValue[1].trim();
                }
            }
        }
        return null;
    }

    /**
     * The match is case-sensitive, so "Text/HTML" does not count as HTML.
     */
    private boolean isTextHtml(final String contentType) {
        return contentType.startsWith("text/html"); //$NON-NLS-1$
    }

    /**
     * Adds the necessary headers needed to perform the Content store request. Subclasses must override this to add any
     * additional headers they need. Any implementation of this method should always at least extend and call the
     * implementation in this class.
     * 
     * @param put
     *            HTTPPut object being modified
     * @param in
     *            Client-side input stream for content to be stored
     * @param length
     *            Length of content in stream
     * @param predecessorHintHash
     *            Client hint on predecessor, or null if not available
     * @param contentHashCode
     *            Content hash for content being stored
     * @param uri
     *            URI from getStoreURI()
     * @param context
     *            Custom store method context object
     * @throws TeamRepositoryException
     */
    protected void addContentStoreHeaders(final HttpPut put, AbstractVersionedContentManagerInputStreamProvider in, final long length, final ContentHash predecessorHintHash, final ContentHash contentHashCode, final URI uri, final StoreContext context)
        throws TeamRepositoryException {
        // Content above Integer.MAX_VALUE (2,147,483,647 bytes) is sent chunked, not with a
        // Content-Length. getStoreURI adds &length= in the same case, so the size is still sent.
        // The cast requires the PUT's entity to extend AbstractHttpEntity.
        if (length > Integer.MAX_VALUE) {
            ((AbstractHttpEntity) put.getEntity()).setChunked(true);
        }
        put.setHeader("Content-Type", getContentType(in, length, predecessorHintHash, contentHashCode, uri, context)); //$NON-NLS-1$
        put.setURI(uri);

        put.setHeader("User-Agent", getClass().getName()); //$NON-NLS-1$
        put.setHeader("Accept", HttpUtil.MediaType.JSON.toString());  //$NON-NLS-1$
        put.setHeader("Accept-Charset", HttpUtil.CharsetEncoding.UTF8.toString()); //$NON-NLS-1$
        addServiceVersionHeaderForStore(put, context);
        setAcceptLanguageHeader(put);
        setUseridHeader(put);
    }

    /**
     * Add required X-com-ibm-team-service-version header
     * 
     * @param request
     * @param ctx
     */
    protected void addServiceVersionHeaderForStore(final HttpRequestBase request, final StoreContext ctx) {
        addServiceVersionHeader(request, IVersionedContentService.class.getName());
    }

    /**
     * Add required X-com-ibm-team-service-version header
     * 
     * @param request
     * @param serviceName
     */
    protected void addServiceVersionHeader(final HttpRequestBase request, final String serviceName) {
        // When the service is unknown or its version is empty, the header is simply left out.
        final ITeamService teamService = server.getServiceByName(serviceName);
        if (teamService == null) {
            return;
        }
        final String version = teamService.getVersion();
        if (version != null && version.length() > 0) {
            request.setHeader("X-com-ibm-team-service-version", version); //$NON-NLS-1$
        }
    }

    /**
     * Delete content for a hash regardless of what version(s) of the content is being used.
     * 
     * @param hash Hash of content to delete
     * @param force passed to the server as the force parameter of the delete request
     * @param monitor Progress monitor
     * @throws TeamRepositoryException
     */
    protected void deleteContent(final ContentHash hash, final boolean force, final IProgressMonitor monitor) throws TeamRepositoryException {
        final SubMonitor progress = SubMonitor.convert(monitor, 100);
        final URI uri = getDeleteContentURI(hash, force);
        try {
            ctx.callCancelableService(new IClientLibraryContext.IServiceRunnable<Object>() {
                public Object run(final IProgressMonitor progressMonitor) throws TeamRepositoryException {
                    final long start = System.currentTimeMillis();
                    final Method method = getDeleteMethodForStatistics();
                    final String serviceName = getDeleteServiceNameForStatistics();
                    // preInvoke sits outside the try. If its checks throw, postInvoke does not
                    // run, and preInvoke's increment happens only after those checks pass, so the
                    // being-called statistic stays balanced.
                    preInvoke();
                    boolean success = false;
                    boolean connectionError = false;
                    try {
                        invokeDeleteContent(uri);
                        success = true;
                    } catch (final TeamRepositoryException e) {
                        // onServiceError throws NotLoggedInException when the session has gone.
                        // That exception then replaces e.
                        connectionError = onServiceError(e);
                        throw e;
                    } catch (final RuntimeException e) {
                        connectionError = onServiceError(e);
                        throw e;
                    } finally {
                        postInvoke(System.currentTimeMillis() - start, !success, connectionError, method, serviceName);
                    }
                    return null;
                }
            } , progress.newChild(100));
        } finally {
            // The caller's monitor is marked done whether the delete succeeded or failed.
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    /**
     * Returns the URI for content delete operations. Subclasses must override this to add any additional query
     * parameters they need. Any implementation of this method should always at least extend and call the
     * implementation in this class.
     * 
     * @param hash Hash of content to delete
     * @param force passed to the server as the force parameter of the delete request
     * @return URI for deleting content
     * @throws TeamRepositoryException
     *             on client-side failure
     */
    protected URI getDeleteContentURI(final ContentHash hash, final boolean force)
        throws TeamRepositoryException {
        try {
            URI uri = new URI(this.server.getRepositoryURL());
            final String path = new StringBuilder(String.valueOf(uri.getPath()))
                .append("service").append("/").append(IVersionedContentService.class.getName()).append("/").append("content") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                .append("/")
                .append(hash.toString())
                .toString();
            // For example, force true gives ".../content/<hash>?force=true", with any query from
            // the repository URL placed first.
            String queryParms = new StringBuilder("force=") //$NON-NLS-1$
                .append(Boolean.toString(force)).toString();
            String existingQuery = uri.getQuery();
            if (existingQuery != null && existingQuery.trim().length() != 0) {
                // Append existing query string to query string passed in
                queryParms = new StringBuilder(existingQuery.trim()).append('&').append(queryParms).toString();
            }
            uri = new java.net.URI(null, null, path, queryParms, uri.getFragment());
            return uri;
        } catch (final URISyntaxException e) {
            throw new TeamRepositoryException(teamRepository(), e.getMessage(), e);
        }
    }

    /**
     * Return the com.ibm.team.repository.method statistic
     * @return the com.ibm.team.repository.method statistic
     */
    protected Method getDeleteMethodForStatistics() {
        return deleteMethod;
    }

    /**
     * Return the com.ibm.team.repository.service statistic
     * @return the com.ibm.team.repository.service statistic
     */
    protected String getDeleteServiceNameForStatistics() {
        return versionedContentServiceName;
    }

    /**
     * Performs the actual content DELETE
     * 
     * @param uri URI from getDeleteContentURI()
     * @throws TeamRepositoryException
     */
    protected void invokeDeleteContent(final URI uri)
        throws TeamRepositoryException {
        final HttpDelete delete = new HttpDelete();
        final RequestResponsePair method = new RequestResponsePair(delete);
        addDeleteContentHeaders(delete, uri);
        try {
            final int result = executeMethod(method, true);
            if (result != HttpStatus.SC_OK) {
                throw new TeamRepositoryException("Unexpected result code: " + result);
            }
        } finally {
            HttpClientUtils.closeQuietly(method.getResponse());
        }
    }

    /**
     * Adds the necessary headers needed to perform the Content delete request. Subclasses must override this to add any
     * additional headers they need. Any implementation of this method should always at least extend and call the
     * implementation in this class.
     * 
     * @param delete
     *            HTTPDelete object being modified
     * @param uri
     *            URI from getDeleteContentURI()
     * @throws TeamRepositoryException
     */
    protected void addDeleteContentHeaders(final HttpDelete delete, final URI uri)
        throws TeamRepositoryException {
        delete.setURI(uri);
        delete.setHeader("User-Agent", getClass().getName()); //$NON-NLS-1$
        delete.setHeader("Accept", HttpUtil.MediaType.JSON.toString());  //$NON-NLS-1$
        // setHeader followed by addHeader leaves two Accept headers: JSON first, then any type.
        delete.addHeader("Accept", HttpUtil.MediaType.ANY.toString());  //$NON-NLS-1$
        delete.setHeader("Accept-Charset", HttpUtil.CharsetEncoding.UTF8.toString()); //$NON-NLS-1$
        addServiceVersionHeaderForDeleteContent(delete);
        setAcceptLanguageHeader(delete);
        setUseridHeader(delete);
    }

    /**
     * Add required X-com-ibm-team-service-version header
     *
     * @param request
     */
    protected void addServiceVersionHeaderForDeleteContent(final HttpRequestBase request) {
        addServiceVersionHeader(request, IVersionedContentService.class.getName());
    }
    
    /**
     * Retrieve the cleanup period from the server.
     * 
     * @param monitor Progress monitor
     * @throws TeamRepositoryException
     */
    protected long getCleanupPeriod(final IProgressMonitor monitor) throws TeamRepositoryException {
        final SubMonitor progress = SubMonitor.convert(monitor, 100);
        final URI uri = getRetrieveCleanupPeriodURI();
        try {
            return ctx.callCancelableService(new IClientLibraryContext.IServiceRunnable<Long>() {
                public Long run(final IProgressMonitor progressMonitor) throws TeamRepositoryException {
                    final long start = System.currentTimeMillis();
                    final Method method = getCleanupPeriodMethodForStatistics();
                    final String serviceName = getCleanupPeriodServiceNameForStatistics();
                    preInvoke();
                    boolean success = false;
                    boolean connectionError = false;
                    try {
                        final long result = invokeGetCleanupPeriod(uri);
                        success = true;
                        return result;
                    } catch (final TeamRepositoryException e) {
                        connectionError = onServiceError(e);
                        throw e;
                    } catch (final RuntimeException e) {
                        connectionError = onServiceError(e);
                        throw e;
                    } finally {
                        postInvoke(System.currentTimeMillis() - start, !success, connectionError, method, serviceName);
                    }
                }
            } , progress.newChild(100));
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    /**
     * Returns the URI for retrieve cleanup period operations. Subclasses must override this to add any additional query
     * parameters they need. Any implementation of this method should always at least extend and call the
     * implementation in this class.
     * 
     * @return URI for retrieving cleanup period
     * @throws TeamRepositoryException
     *             on client-side failure
     */
    protected URI getRetrieveCleanupPeriodURI()
        throws TeamRepositoryException {
        try {
            URI uri = new URI(this.server.getRepositoryURL());
            final String path = new StringBuilder(String.valueOf(uri.getPath()))
                .append("service").append("/").append(IVersionedContentService.class.getName()).append("/").append("cleanupPeriod") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                .toString();
            uri = new java.net.URI(null, null, path, uri.getQuery(), uri.getFragment());
            return uri;
        } catch (final URISyntaxException e) {
            throw new TeamRepositoryException(teamRepository(), e.getMessage(), e);
        }
    }

    /**
     * Return the com.ibm.team.repository.method statistic
     * @return the com.ibm.team.repository.method statistic
     */
    protected Method getCleanupPeriodMethodForStatistics() {
        return getCleanupPeriodMethod;
    }

    /**
     * Return the com.ibm.team.repository.service statistic
     * @return the com.ibm.team.repository.service statistic
     */
    protected String getCleanupPeriodServiceNameForStatistics() {
        return versionedContentServiceName;
    }

    /**
     * Performs the actual get of cleanup period from the server.
     * 
     * @param uri URI from getRetrieveCleanupPeriodURI()
     * @throws TeamRepositoryException
     */
    protected long invokeGetCleanupPeriod(final URI uri)
        throws TeamRepositoryException {
        final HttpGet get = new HttpGet();
        final RequestResponsePair method = new RequestResponsePair(get);
        addGetCleanupPeriodHeaders(get, uri);
        try {
            // If executeMethod throws, it has already torn down the call context. On a normal
            // return it has not, so the inner finally does that.
            final int result = executeMethod(method, false);
            try {
                if (result != HttpStatus.SC_OK) {
                    throw new TeamRepositoryException("Unexpected result code: " + result);
                }
                final CloseableHttpResponse response = method.getResponse();
                final HttpEntity entity = response.getEntity();
                if (entity == null) {
                    ensureLoggedIn();
                    throw new TeamRepositoryException("Expected a response"); //$NON-NLS-1$
                }

                // The response body is the number in decimal text

                final int MAX_LEN = 256; // a bit more than enough to hold the decimal representation of Long.MAX_VALUE
                // getContentLength returns -1 when the length is unknown. Any announced length of
                // 256 or more is rejected before reading.
                final long len = entity.getContentLength();
                if (len >= MAX_LEN) {
                    throw new TeamRepositoryException("Response too long: " + len); //$NON-NLS-1$
                }
                final byte[] buffer;
                // For example, an announced length of 19 gives a 20-byte buffer, and reading a
                // 20th byte proves the body is longer than announced.
                if (len >= 0) {
                    // one extra byte so that a body longer than announced is detected
                    buffer = new byte[(int)len + 1];
                } else {
                    // content length is not known, just read
                    buffer = new byte[MAX_LEN];
                }
                final InputStream in = entity.getContent();
                if (in == null) {
                    // A null content stream is treated like a missing body, with the login checked
                    // first.
                    ensureLoggedIn();
                    throw new TeamRepositoryException("Expected a response"); //$NON-NLS-1$
                }
                int pos = 0;
                for (;;) {
                    final int read;
                    if ((read = in.read(buffer, pos, buffer.length - pos)) == -1) {
                        break;
                    }
                    pos += read;
                    // A full buffer counts as too long. With an unknown length, that means at most
                    // 255 bytes are accepted.
                    if (pos == buffer.length) {
                        throw new TeamRepositoryException("Response too long"); //$NON-NLS-1$
                    }
                }
                in.close();
                try {
                    // The charset comes from the response's Content-Type. A Content-Type without a
                    // charset leaves it null, and the resulting exception is reported below as a
                    // bad response.
                    final String responseString = ContentType.getOrDefault(entity).getCharset().decode(ByteBuffer.wrap(buffer, 0, pos)).toString();
                    // The text is parsed as it stands, with no trimming. For example, "3600" gives
                    // 3600, while "3600\n" or an empty body is reported as a bad response.
                    return Long.valueOf(responseString);
                } catch (final RuntimeException e) {
                    throw new TeamRepositoryException("Bad response", e); //$NON-NLS-1$
                }
            } finally {
                TeamServiceCallContextImpl.tearDownCall();
            }
        } catch (final IOException e) {
            throw new TeamRepositoryException(e);
        } finally {
            HttpClientUtils.closeQuietly(method.getResponse());
        }
    }

    /**
     * Adds the necessary headers needed to perform the get cleanup period request. Subclasses must override this to add any
     * additional headers they need. Any implementation of this method should always at least extend and call the
     * implementation in this class.
     * 
     * @param getRequest
     *            HTTPGet object being modified
     * @param uri
     *            URI from getRetrieveCleanupPeriodURI()
     * @throws TeamRepositoryException
     */
    protected void addGetCleanupPeriodHeaders(final HttpRequestBase getRequest, final URI uri)
        throws TeamRepositoryException {
        getRequest.setURI(uri);

        getRequest.setHeader("User-Agent", getClass().getName()); //$NON-NLS-1$
        getRequest.setHeader("Accept", HttpUtil.MediaType.JSON.toString());  //$NON-NLS-1$
        getRequest.addHeader("Accept", HttpUtil.MediaType.ANY.toString());  //$NON-NLS-1$
        getRequest.setHeader("Accept-Charset", HttpUtil.CharsetEncoding.UTF8.toString()); //$NON-NLS-1$
        addServiceVersionHeaderForGetCleanupPeriod(getRequest);
        setAcceptLanguageHeader(getRequest);
        setUseridHeader(getRequest);
    }

    /**
     * Add required X-com-ibm-team-service-version header
     *
     * @param request
     */
    protected void addServiceVersionHeaderForGetCleanupPeriod(final HttpRequestBase request) {
        addServiceVersionHeader(request, IVersionedContentService.class.getName());
    }
    
    /**
     * Gets the status of content on the server
     * 
     * @param v Array of IVersionableHandles corresponding to each of the the IVersionedContent items for which you want the status.
     * @param h Array of the content hashes that correspond to each IVersionableHandle.
     * @param monitor Progress monitor
     * @return an array, in the same order as v and h, of objects giving the status of content on the server.
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException if an array or a hash is null, a handle has no state id,
     * or arrays v and h are unequal length
     */
    protected ContentStatusResponse[] getContentStatus(final IVersionableHandle[] v,
        final ContentHash[] h, final IProgressMonitor monitor) throws TeamRepositoryException {

        /*
         * Validate v and h
         */
        if (v == null)
            throw new IllegalArgumentException();
        if (h == null)
            throw new IllegalArgumentException();
        if (v.length != h.length)
            throw new IllegalArgumentException();
        // A null handle is allowed and is sent as a null versionableHandle. A non-null handle must
        // carry a state id, because the request body includes it.
        for (final IVersionableHandle vh : v) {
            if (vh != null && vh.getStateId() == null) {
                throw new IllegalArgumentException();
            }
        }
        for (final ContentHash ch : h) {
            if (ch == null)
                throw new IllegalArgumentException();
        }

        /*
         * If the size of the requested status is reasonable do a simple, single call
         */
        final int MAX_STATUS = 1024;
        // Up to 1024 items go in one request using the caller's monitor. Larger requests are
        // split, with one unit of progress per item.
        if (v.length <= MAX_STATUS) {
            return getContentStatusChunk(v, h, monitor);
        }

        /*
         * Otherwise request the status in chunks of at most MAX_STATUS items.
         */
        final SubMonitor progress = SubMonitor.convert(monitor, v.length);
        IVersionableHandle[] vchunk = new IVersionableHandle[MAX_STATUS];
        ContentHash[] hchunk = new ContentHash[MAX_STATUS];
        final ContentStatusResponse[] result = new ContentStatusResponse[v.length];
        int remaining = v.length;
        int i = 0;
        // For example, 2500 items are sent as chunks of 1024, 1024 and 452, and results are copied
        // back at offsets 0, 1024 and 2048, so the caller's order is kept.
        while (remaining != 0) {
            final int len = Math.min(remaining, MAX_STATUS);
            // Each chunk request sends the whole arrays, so the final, shorter chunk needs arrays
            // of exactly its length, not arrays with stale entries from the previous chunk.
            if (len != MAX_STATUS) {
                // shrink bucket size to reflect how much actually needs to be put into it
                hchunk = new ContentHash[len];
                vchunk = new IVersionableHandle[len];
            }
            System.arraycopy(v, i, vchunk, 0, len);
            System.arraycopy(h, i, hchunk, 0, len);
            final ContentStatusResponse[] chunkresult = getContentStatusChunk(vchunk, hchunk, progress.newChild(len));
            // Chunk results are copied back at the same offset as their inputs.
            System.arraycopy(chunkresult, 0, result, i, len);
            remaining -= len;
            i += len;
        }
        if (monitor != null) {
            monitor.done();
        }
        return result;
    }

    /**
     * Gets the status of content on the server
     * 
     * @param v Array of IVersionableHandles corresponding to each of the the IVersionedContent items for which you want the status
     * @param h Array of the content hashes that correspond to each IVersionableHandle.
     * @param monitor Progress monitor
     * @return an array, in the same order as v and h, of objects giving the status of content on the server.
     * @throws TeamRepositoryException
     */
    protected ContentStatusResponse[] getContentStatusChunk(final IVersionableHandle[] v,
        final ContentHash[] h, final IProgressMonitor monitor) throws TeamRepositoryException {
        final SubMonitor progress = SubMonitor.convert(monitor, 100);
        final URI uri = getRetrieveContentStatusURI(v, h);
        try {
            return ctx.callCancelableService(new IClientLibraryContext.IServiceRunnable<ContentStatusResponse[]>() {
                public ContentStatusResponse[] run(final IProgressMonitor progressMonitor) throws TeamRepositoryException {
                    final long start = System.currentTimeMillis();
                    final Method method = getContentStatusMethodForStatistics(v, h);
                    final String serviceName = getContentStatusServiceNameForStatistics(v, h);
                    preInvoke();
                    boolean success = false;
                    boolean connectionError = false;
                    try {
                        final ContentStatusResponse[] result = invokeGetContentStatus(uri, v, h);
                        success = true;
                        return result;
                    } catch (final TeamRepositoryException e) {
                        connectionError = onServiceError(e);
                        throw e;
                    } catch (final RuntimeException e) {
                        connectionError = onServiceError(e);
                        throw e;
                    } finally {
                        postInvoke(System.currentTimeMillis() - start, !success, connectionError, method, serviceName);
                    }
                }
            } , progress.newChild(100));
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    /**
     * Returns the URI for retrieve content status operations. Subclasses must override this to add any additional query
     * parameters they need. Any implementation of this method should always at least extend and call the
     * implementation in this class.
     * 
     * @param v Array of IVersionableHandles corresponding to each of the the IVersionedContent items for which you want the status
     * @param h Array of the content hashes that correspond to each IVersionableHandle.
     * @return URI for retrieving content status
     * @throws TeamRepositoryException
     *             on client-side failure
     */
    protected URI getRetrieveContentStatusURI(final IVersionableHandle[] v, final ContentHash[] h)
        throws TeamRepositoryException {
        try {
            URI uri = new URI(this.server.getRepositoryURL());
            final String path = new StringBuilder(String.valueOf(uri.getPath()))
                .append("service").append("/").append(IVersionedContentService.class.getName()).append("/").append("contentStatus") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                .toString();
            uri = new java.net.URI(null, null, path, uri.getQuery(), uri.getFragment());
            return uri;
        } catch (final URISyntaxException e) {
            throw new TeamRepositoryException(teamRepository(), e.getMessage(), e);
        }
    }

    /**
     * Return the com.ibm.team.repository.method statistic
     * @return the com.ibm.team.repository.method statistic
     */
    protected Method getContentStatusMethodForStatistics(final IVersionableHandle[] v, final ContentHash[] h) {
        return getContentStatusMethod;
    }

    /**
     * Return the com.ibm.team.repository.service statistic
     * @return the com.ibm.team.repository.service statistic
     */
    protected String getContentStatusServiceNameForStatistics(final IVersionableHandle[] v, final ContentHash[] h) {
        return versionedContentServiceName;
    }

    /**
     * Performs the actual get of status of content on the server.
     * 
     * @param uri URI from getRetrieveContentStatusURI()
     * @param v Array of IVersionableHandles corresponding to each of the the IVersionedContent items for which you want the status
     * @param h Array of the content hashes that correspond to each IVersionableHandle.
     * @throws TeamRepositoryException
     */
    protected ContentStatusResponse[] invokeGetContentStatus(final URI uri, final IVersionableHandle[] v, final ContentHash[] h)
        throws TeamRepositoryException {
        final HttpPost post = new HttpPost();
        final RequestResponsePair method = new RequestResponsePair(post);
        addGetContentStatusHeaders(post, uri, v, h);
        addGetContentStatusBody(post, uri, v, h);
        try {
            final int result = executeMethod(method, false);
            try {
                if (result != HttpStatus.SC_OK) {
                    throw new TeamRepositoryException("Unexpected result code: " + result);
                }
                final CloseableHttpResponse response = method.getResponse();
                final HttpEntity entity = response.getEntity();
                // Checking login first reports a lost session instead of the general
                // missing-response error.
                if (entity == null) {
                    ensureLoggedIn();
                    throw new TeamRepositoryException("Expected a response"); //$NON-NLS-1$
                }

                final Charset entityCharset = ContentType.getOrDefault(entity).getCharset();
                final InputStream in = entity.getContent();
                if (in == null) {
                    ensureLoggedIn();
                    throw new TeamRepositoryException("Expected a response"); //$NON-NLS-1$
                }
                // Malformed or unmappable bytes raise an error instead of being replaced silently.
                // That error is an IOException and ends up as a TeamRepositoryException below.
                final InputStreamReader r = new InputStreamReader(in, entityCharset.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT));

                final JSONArray results = JSONArray.parse(r);
                r.close();
                // The number of statuses comes from the server's array, not from the number of
                // items asked for.
                final int len = results.size();
                final ContentStatusResponse[] statuses = new ContentStatusResponse[len];
                for (int i = 0; i < len; i++) {
                    final JSONObject jo = (JSONObject)results.get(i);
                    // The status travels as the ordinal of IVersionedContentService.ContentStatus.
                    // Reordering its constants on either side changes what each number means, and
                    // an ordinal with no matching constant is rejected.
                    final int ord = ((Number)jo.get("contentStatus")).intValue(); //$NON-NLS-1$
                    IVersionedContentService.ContentStatus status = null;
                    for (final IVersionedContentService.ContentStatus s : IVersionedContentService.ContentStatus.values()) {
                        if (s.ordinal() == ord) {
                            status = s;
                            break;
                        }
                    }
                    if (status == null) {
                        throw new TeamRepositoryException("Unexpected content status value " + ord); //$NON-NLS-1$
                    }
                    IContributorHandle deletedBy;
                    Timestamp deletedDate;
                    // Only DELETED entries carry deletedBy, as a UUID string, and deletedDate, as
                    // milliseconds since the epoch. Every other status leaves both null.
                    if (status == IVersionedContentService.ContentStatus.DELETED) {
                        final UUID deletedByUUID = UUID.valueOf((String)jo.get("deletedBy")); //$NON-NLS-1$
                        deletedBy = (IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(deletedByUUID, null);
                        deletedDate = new Timestamp(((Number)jo.get("deletedDate")).longValue()); //$NON-NLS-1$
                    } else {
                        deletedBy = null;
                        deletedDate = null;
                    }
                    statuses[i] = new ContentStatusResponse(status, deletedDate, deletedBy);
                }
                return statuses;
            } finally {
                // executeMethod left the call context open for reading, and this finally closes it
                // once the body has been parsed or an error was thrown.
                TeamServiceCallContextImpl.tearDownCall();
            }
        } catch (final IOException e) {
            throw new TeamRepositoryException(e);
        } finally {
            HttpClientUtils.closeQuietly(method.getResponse());
        }
    }

    /**
     * Adds the necessary headers needed to perform the get content status request. Subclasses must override this to add any
     * additional headers they need. Any implementation of this method should always at least extend and call the
     * implementation in this class.
     * 
     * @param postRequest
     *            HTTP Post object being modified
     * @param uri
     *            URI from getRetrieveContentStatusURI()
     * @param v Array of IVersionableHandles corresponding to each of the the IVersionedContent items for which you want the status
     * @param h Array of the content hashes that correspond to each IVersionableHandle.
     * @throws TeamRepositoryException
     */
    protected void addGetContentStatusHeaders(final HttpRequestBase postRequest, final URI uri, final IVersionableHandle[] v, final ContentHash[] h)
        throws TeamRepositoryException {
        postRequest.setURI(uri);

        postRequest.setHeader("User-Agent", getClass().getName()); //$NON-NLS-1$
        postRequest.setHeader("Accept", HttpUtil.MediaType.JSON.toString());  //$NON-NLS-1$
        postRequest.addHeader("Accept", HttpUtil.MediaType.ANY.toString());  //$NON-NLS-1$
        postRequest.setHeader("Accept-Charset", HttpUtil.CharsetEncoding.UTF8.toString()); //$NON-NLS-1$
        addServiceVersionHeaderForGetContentStatus(postRequest);
        setAcceptLanguageHeader(postRequest);
        setUseridHeader(postRequest);
    }

    protected void addGetContentStatusBody(final HttpPost post, final URI uri, final IVersionableHandle[] v, final ContentHash[] h)
        throws TeamRepositoryException {

        // Each item becomes {"contentHash": ..., "versionableHandle": {"itemType": ..., "itemId":
        // ..., "stateId": ...}}, or a null versionableHandle for a null handle. Indexing h with
        // v's indices relies on the equal lengths checked in getContentStatus.
        final JSONArray a = new JSONArray(v.length);
        for (int i = 0; i < v.length; i++) {
            final JSONObject arg = new JSONObject();
            arg.put("contentHash", h[i].toString()); //$NON-NLS-1$
            final IVersionableHandle vh = v[i];
            if (vh == null) {
                arg.put("versionableHandle", null); //$NON-NLS-1$
            } else {
                final JSONObject item = new JSONObject();
                item.put("itemType", ItemUtil.itemType2String(vh.getItemType())); //$NON-NLS-1$
                item.put("itemId", vh.getItemId().getUuidValue()); //$NON-NLS-1$
                item.put("stateId", vh.getStateId().getUuidValue()); //$NON-NLS-1$
                arg.put("versionableHandle", item); //$NON-NLS-1$
            }
            a.add(arg);
        }
        byte[] content;
        try {
            content = a.toString(false).getBytes(HttpUtil.CharsetEncoding.UTF8.toString());
        } catch (final UnsupportedEncodingException e) {
            // 'can't happen' since UTF-8 should always be supported
            throw new IllegalStateException("UTF-8 should always be available", e); //$NON-NLS-1$
        }
        // The body is JSON encoded as UTF-8, and the entity's Content-Type says so explicitly.
        post.setEntity(new ByteArrayEntity(content, ContentType.create(HttpUtil.MediaType.JSON.toString(), HttpUtil.CharsetEncoding.UTF8.toCharset())));
    }
    /**
     * Add required X-com-ibm-team-service-version header
     *
     * @param request
     */
    protected void addServiceVersionHeaderForGetContentStatus(final HttpRequestBase request) {
        addServiceVersionHeader(request, IVersionedContentService.class.getName());
    }
    
    /**
     * Secondary method for storing content. Subclasses may wish to override this method to make server calls
     * under the correct context, for instance.
     * 
     * @param in
     *            An object that provides the input streams
     * @param length
     *            Length of content
     * @param predecessorHintHash
     *            Hash for predecessor of content being stored, or null if no such hint is available
     * @param contentHashCode
     *            Hash code for the content. This is the hash of the contents of the file, not of the file
     * @param context
     *            Context for the store operation
     * @param monitor
     *            Progress monitor for storing content
     * @return The created IVersionedContent
     * @throws TeamRepositoryException
     *             on communication failure or servers-side errors
     */
    protected IVersionedContent internalStoreContent(final AbstractVersionedContentManagerInputStreamProvider in, final long length, final ContentHash predecessorHintHash, final ContentHash contentHashCode, final StoreContext context, final IProgressMonitor monitor)
        throws TeamRepositoryException {
        try {
            // The URI is built outside the service call, so a malformed URI is not recorded as a
            // failed call.
            final URI uri = getStoreURI(in, length, predecessorHintHash, contentHashCode, context);
            final SubMonitor progress = SubMonitor.convert(monitor, 100);
            // The service call gets a zero-work child and reports no progress itself. Upload
            // progress comes from the MonitoredInputStream created in wrapInputStream.
            final IProgressMonitor cancellationChild = progress.newChild(0);

            final AbstractVersionedContentManagerInputStreamProvider provider = new AbstractVersionedContentManagerInputStreamProvider() {

                @Override
                public InputStream getInputStream(int flags) throws IOException, TeamRepositoryException {
                    return in.getInputStream(flags);
                }

                // The delegate's owner disposes it, so this wrapper has nothing to release.
                @Override
                public void dispose() throws IOException, TeamRepositoryException {
                    // nothing to do
                }

                @Override
                public InputStream wrapInputStream(InputStream stream) throws IOException, TeamRepositoryException {
                    // Each wrapped stream gets the full 100 units, replacing whatever work was
                    // left from an earlier stream.
                    progress.setWorkRemaining(100);
                    return new MonitoredInputStream(in.wrapInputStream(stream), length, progress.newChild(100));
                }

            };
            final IClientLibraryContext.IServiceRunnable<ITeamRestServiceClient.IRestClientConnection.Response> runnable = new IClientLibraryContext.IServiceRunnable<ITeamRestServiceClient.IRestClientConnection.Response>() {
                public ITeamRestServiceClient.IRestClientConnection.Response run(final IProgressMonitor progressMonitor) throws TeamRepositoryException {
                    final long start = System.currentTimeMillis();
                    final Method method = getStoreMethodForStatistics(length, predecessorHintHash, contentHashCode, context);
                    final String serviceName = getStoreServiceNameForStatistics(length, predecessorHintHash, contentHashCode, context);
                    preInvoke();
                    boolean success = false;
                    boolean connectionError = false;
                    try {
                        invokeContentPut(provider, length, predecessorHintHash, contentHashCode, uri, context);
                        success = true;
                    } catch (final TeamRepositoryException e) {
                        connectionError = onServiceError(e);
                        throw e;
                    } catch (final RuntimeException e) {
                        connectionError = onServiceError(e);
                        throw e;
                    } finally {
                        postInvoke(System.currentTimeMillis() - start, !success, connectionError, method, serviceName);
                    }
                    return null;
                }
            };
            ctx.callCancelableService(runnable, cancellationChild);
            progress.done();
            // The result is built from the values sent, not from the server's response.
            return createVersionedContent(contentHashCode, predecessorHintHash, length, context);
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    /**
     * Return the com.ibm.team.repository.method statistic for the store operation
     * 
     * @return the com.ibm.team.repository.method statistic for the store operation
     */
    protected Method getStoreMethodForStatistics(final long length, final ContentHash predecessorHintHash, final ContentHash contentHashCode, final StoreContext context) {
        return storeMethod;
    }

    /**
     * Return the com.ibm.team.repository.service statistic for the store operation
     * 
     * @return the com.ibm.team.repository.service statistic for the store operation
     */
    protected String getStoreServiceNameForStatistics(final long length, final ContentHash predecessorHintHash, final ContentHash contentHashCode, final StoreContext context) {
        return versionedContentServiceName;
    }

    /**
     * Instantiates an IVersionedContent. Subclasses of BasicVersionedContentManager may wish to extend this to create
     * an extended IVersionedContent object.
     * 
     * @param hash
     * @param predecessorHintHash
     * @param size
     * @param context
     * @return new IVersionedContent instance
     */
    protected IVersionedContent createVersionedContent(final ContentHash hash, final ContentHash predecessorHintHash, final long size, final StoreContext context) {
        final VersionedContent vc = ScmFactory.eINSTANCE.createVersionedContent();
        vc.setHash(hash);
        vc.setPredecessorHint(predecessorHintHash);
        vc.setSize(size);
        return vc;
    }

    /**
     * Primary method for retrieving content and writing to an output stream. The output stream is closed.
     * 
     * @param versionable
     *            Versionable handle for item whose content will be retrieved
     * @param content
     * @param outStream
     *            Output stream to which the retrieved content will be written
     * @param context
     *            Context for the retrieve operation
     * @param monitor
     *            Progress monitor for retrieving content
     * @throws TeamRepositoryException
     *             on communication failure, security exception, or servers-side errors
     */
    protected void retrieveContent(final IVersionableHandle versionable, final IVersionedContent content, OutputStream outStream, final RetrieveContext context, final IProgressMonitor monitor)
        throws TeamRepositoryException {
        // outStream is checked before the try. After that, the caller's stream is closed in every
        // case, including when a later argument check throws. A close failure on the success path
        // is reported, while on the failure path it is ignored.
        if (outStream == null) {
            throw new IllegalArgumentException();
        }
        try {
            if (content == null) {
                throw new IllegalArgumentException();
            }
            if (versionable == null) {
                throw new IllegalArgumentException();
            }
            if (versionable.getItemId() == null) {
                throw new IllegalArgumentException();
            }
            if (versionable.getStateId() == null) {
                throw new IllegalArgumentException();
            }
            internalRetrieveContent(versionable, content, outStream, context, monitor);
            outStream.close();
            outStream = null;
        } catch (final IOException e) {
            throw new TeamRepositoryException(teamRepository(), e.getMessage(), e);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (final IOException e) {
                }
            }
        }
    }

    /**
     * Primary method for retrieving content as an input stream. Consumer bears responsibility for closing the input
     * stream.
     * 
     * @param versionable
     *            Versionable handle for item whose content will be retrieved
     * @param content
     * @param context
     *            Context for the retrieve operation
     * @param monitor
     *            Progress monitor for retrieving content
     * @return input stream to access the retrieved content
     * @throws TeamRepositoryException
     *             on communication failure, security exception, or servers-side errors
     */
    protected InputStream retrieveContentStream(final IVersionableHandle versionable, final IVersionedContent content, final RetrieveContext context, final IProgressMonitor monitor)
        throws TeamRepositoryException {
        // The caller owns the returned stream and must read it to the end for the hash check to
        // run.
        if (content == null) {
            throw new IllegalArgumentException();
        }
        if (versionable.getItemId() == null) {
            throw new IllegalArgumentException();
        }
        if (versionable.getStateId() == null) {
            throw new IllegalArgumentException();
        }
        return internalRetrieveContentStream(versionable, content, context, monitor);
    }

    /**
     * Retrieves an input stream to access the content; the stream checks the content hash at its end.
     * 
     * @param item
     * @param content
     * @param context
     * @param monitor
     * @return input stream to access the content
     * @throws TeamRepositoryException
     */
    protected InputStream internalRetrieveContentStream(final IVersionableHandle item, final IVersionedContent content, final RetrieveContext context, final IProgressMonitor monitor)
        throws TeamRepositoryException {
        final SubMonitor progress = SubMonitor.convert(monitor, 100);
        final URI uri = getRetrieveURI(item, content, context);
        boolean success = false;
        // The context that exists before the call lets the runnable tell whether the current
        // context was created for this call.
        final TeamServiceCallContextImpl outerCtx = TeamServiceCallContextImpl.getCurrent();
        // 5 of the 100 units cover making the request. The SubMonitor itself goes to the
        // MonitoredInputStream below for the download.
        final InputStream in = ctx.callCancelableService(new IClientLibraryContext.IServiceRunnable<InputStream>() {
            public InputStream run(final IProgressMonitor progressMonitor) throws TeamRepositoryException {
                long start = System.currentTimeMillis();
                long end = 0;
                int tries = 0;
                final Method method = getRetrieveMethodForStatistics(item, content, context);
                final String serviceName = getRetrieveServiceNameForStatistics(item, content, context);
                final IRetryPolicy retryPolicy = ctx.teamRepository().getRetryPolicy();
                int maxRetries = retryPolicy.getMaxRetries(serviceName, method);
                preInvoke();
                TeamServiceCallContextImpl ctx = TeamServiceCallContextImpl.getCurrent();
                if (ctx == outerCtx) {
                    // only hand a call context created for this call to the stream
                    ctx = null;
                }
                {
                    boolean outerSuccess = false;
                    InputStream in = null;
                    try {
                        boolean connectionError = false;
                        boolean success = false;
                        // Each failed attempt is retried while the policy says the failure is
                        // retryable and the attempt count is within getMaxRetries. For example, a
                        // limit of 2 allows three attempts in total.
                        while (!success) {
                            try {
                                in = invokeContentGet(item, content, uri, context, ctx, retryPolicy, serviceName, method, progress);
                                success = true;
                            } catch (final TeamRepositoryException e) {
                                connectionError = onServiceError(e);
                                if (++tries > maxRetries || !retryPolicy.isRetryable(serviceName, method, e)) {
                                    throw e;
                                }
                                // end is taken before the pause, so the time spent waiting is not
                                // counted as call time.
                                end = System.currentTimeMillis();
                                TeamServiceCallContextImpl.setUpPause();
                                try {
                                    retryPolicy.pauseBeforeRetry(serviceName, method, tries);
                                } finally {
                                    TeamServiceCallContextImpl.tearDownPause();
                                }
                            } catch (final RuntimeException e) {
                                connectionError = onServiceError(e);
                                throw e;
                            } finally {
                                if (end == 0) {
                                    end = System.currentTimeMillis();
                                }
                                postInvoke(end - start, !success, connectionError, method, serviceName);
                                // Retry statistics are recorded once the attempt count is above
                                // one.
                                if (tries > 1) {
                                    reportRetryStatistics(teamRepository(), serviceName, method);
                                }
                                // This finally runs after the pause in the catch block. Resetting
                                // start here also keeps the pause out of the next attempt's time.
                                start = System.currentTimeMillis();
                                end = 0;
                            }
                        }
                        outerSuccess = true;
                        return in;
                    } finally {
                        // in is non-null only after a successful request. This closes it only when
                        // something fails after that point.
                        if (!outerSuccess && in != null) {
                            try {
                                in.close();
                            } catch (final Throwable e) {
                            }
                        }
                    }
                }
            }
        }, progress.newChild(5));
        {
            try {
                final ContentHash expected = content.getHash();
                // The hash is checked when the underlying stream reports its end. A mismatch makes
                // that read throw an IOException, so callers must read to end of stream for the
                // check to happen. After a successful check, reads return -1 without touching the
                // source.
                final InputStream in2 = new DigestComputingInputStream(in, ContentHash.getHashDigest()) {

                    private boolean checkedHash = false;

                    @Override
                    public int read() throws IOException {
                        if (checkedHash) {
                            return -1;
                        }
                        final int r = super.read();
                        if (r == -1) {
                            checkHash();
                        }
                        return r;
                    }

                    private void checkHash() throws IOException {
                        final ContentHash actual = ContentHash.valueOf(getFinalDigest());
                        if (!actual.equals(expected)) {
                            throw new IOException("Expected content hash of " + expected.toString() + //$NON-NLS-1$
                                " but got " + actual.toString());  //$NON-NLS-1$
                        }
                        checkedHash = true;
                    }

                    @Override
                    public int read(final byte[] b, final int off, final int len) throws IOException {
                        if (checkedHash) {
                            return -1;
                        }
                        final int r = super.read(b, off, len);
                        if (r == -1) {
                            checkHash();
                        }
                        return r;
                    }
                };
                // The expected size comes from the content's metadata, not from the response.
                final MonitoredInputStream in3 = new MonitoredInputStream(in2, content.getSize(), progress);
                success = true;
                return in3;
            } finally {
                // don't leave the stream open if we're not successful
                if (!success) {
                    try {
                        in.close();
                    } catch (final Throwable e) {
                    }
                }
            }
        }
    }

    /**
     * Return the com.ibm.team.repository.method statistic for the retrieve operation
     * 
     * @param item
     * @return the com.ibm.team.repository.method statistic for the retrieve operation
     */
    protected Method getRetrieveMethodForStatistics(final IVersionableHandle item, final IVersionedContent content, final RetrieveContext context) {
        return fetchMethod;
    }

    /**
     * Return the com.ibm.team.repository.service statistic for the retrieve operation
     * 
     * @param item
     * @return the com.ibm.team.repository.service statistic for the retrieve operation
     */
    protected String getRetrieveServiceNameForStatistics(final IVersionableHandle item, final IVersionedContent content, final RetrieveContext context) {
        return versionedContentServiceName;
    }

    /**
     * Returns the URI for content retrieval operations. Subclasses must override this to add any additional query
     * parameters they need. Any implementation of this method should always at least extend and call the
     * implementation in this class.
     * 
     * @param handle
     * @param content
     * @param context
     *            Context object specific to the retrieve operation
     * @return URI for retrieving content
     * @throws TeamRepositoryException
     *             on client-side failure
     */
    protected URI getRetrieveURI(IVersionableHandle handle, final IVersionedContent content, final RetrieveContext context)
        throws TeamRepositoryException {
        try {
            URI uri = new URI(this.server.getRepositoryURL());
            // For example, ".../content/<namespace URI>/<type name>/<item id>/<state id>/<hash>".
            // Any "/" in the namespace URI becomes extra path segments.
            final String path =
                new StringBuilder(String.valueOf(uri.getPath()))
                    .append("service")
                    .append("/")
                    .append(IVersionedContentService.class.getName())
                    .append("/")
                    .append("content")
                    .append("/")
                    .append(handle.getItemType().getNamespaceURI())
                    .append("/")
                    .append(handle.getItemType().getName())
                    .append("/")
                    .append(handle.getItemId().getUuidValue())
                    .append("/")
                    .append(handle.getStateId().getUuidValue())
                    .append("/")
                    .append(content.getHash())
                    .toString();
            uri = new java.net.URI(null, null, path, uri.getQuery(), uri.getFragment());
            return uri;
        } catch (final URISyntaxException e) {
            throw new TeamRepositoryException(teamRepository(), e.getMessage(), e);
        }
    }

    /**
     * Perform actions needed before the core of a service method is invoked.
     * 
     * @throws TeamRepositoryException
     */
    protected void preInvoke() throws TeamRepositoryException {
        // The thread, cancellation and login checks all run before the statistic is raised. In
        // debug mode 1 each call first sleeps for the connection timeout in seconds; for example,
        // 60 gives a 60,000 ms sleep. An interrupt ends the sleep early.
        ThreadCheck.checkLongOpsAllowed();
        TeamServiceCallContextImpl.checkCancelable();
        ensureLoggedIn();
        final TeamRepository repository = (TeamRepository) teamRepository();
        repository.statistics().incStatisticValue("com.ibm.team.repository.beingCalledContext", //$NON-NLS-1$
            repository, "debugBeingCalledFlag", 1); //$NON-NLS-1$
        if (repository.getDebugMode() == 1) {
            try {
                Thread.sleep(repository.getConnectionTimeout() * 1000);
            } catch (final InterruptedException e) {
            }
        }
    }

    /**
     * Process a system-level exception in a service call. This routine ensures the connection status is consistent and
     * returns a flag identifying whether or not it was a connection error.
     * 
     * @param exception
     * @return true if an exception accesing the server was found
     * @throws TeamRepositoryException
     *             if not logged in
     */
    protected boolean onServiceError(final Exception exception) throws TeamRepositoryException {
        // When the session has gone, NotLoggedInException is thrown before any connection-error
        // bookkeeping.
        ensureLoggedIn();
        final boolean connectionError = ConnectionUtil.setConnectionError(exception, (TeamRepository) teamRepository());
        if (exception instanceof TeamRepositoryException) {
            ((TeamRepositoryException)exception).setOrigin(teamRepository());
        }
        return connectionError;
    }

    /**
     * Updates the error state and call statistics after a service call.
     * 
     * @param elapsedTime
     * @param errorOccured
     * @param connectionError
     * @param method
     * @param serviceName
     */
    protected void postInvoke(final long elapsedTime, final boolean errorOccured, final boolean connectionError,
        final Method method, final String serviceName) {
        final TeamRepository repository = (TeamRepository) teamRepository();
        // Only a successful call clears the repository's error state. A failed call leaves
        // whatever onServiceError recorded.
        if (!errorOccured) {
            repository.setErrorState(0, null);
        }
        repository.statistics().decStatisticValue("com.ibm.team.repository.beingCalledContext", repository, "debugBeingCalledFlag", 1); //$NON-NLS-1$ //$NON-NLS-2$
        reportCallStatistics(repository, serviceName, method, connectionError, elapsedTime);
    }

    private void reportCallStatistics(final ITeamRepository repository, final String serviceName, final Method serviceMethod, final boolean connectionError, final long elapsedTime) {
        // Elapsed time is recorded only for calls that reached the server. Call counts are
        // recorded for every call.
        if (!connectionError) {
            repository.statistics().incStatisticValue("com.ibm.team.repository.statistics.serviceMethod", serviceMethod, "serviceMethodElapsedTime", elapsedTime); //$NON-NLS-1$ //$NON-NLS-2$
            repository.statistics().incStatisticValue("com.ibm.team.repository.statistics.service", serviceName, "serviceElapsedTime", elapsedTime); //$NON-NLS-1$ //$NON-NLS-2$
            repository.statistics().incStatisticValue("com.ibm.team.repository.totalContext", repository, "totalServiceElapsedTime", elapsedTime); //$NON-NLS-1$ //$NON-NLS-2$
        }
        repository.statistics().incStatisticValue("com.ibm.team.repository.statistics.serviceMethod", serviceMethod, "serviceMethodCallCount", 1); //$NON-NLS-1$ //$NON-NLS-2$
        repository.statistics().incStatisticValue("com.ibm.team.repository.statistics.service", serviceName, "serviceCallCount", 1); //$NON-NLS-1$ //$NON-NLS-2$
        repository.statistics().incStatisticValue("com.ibm.team.repository.totalContext", repository, "totalServiceCallCount", 1); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private void reportRetryStatistics(final ITeamRepository repository, final String serviceName, final Method serviceMethod) {
        repository.statistics().incStatisticValue("com.ibm.team.repository.statistics.serviceMethod", serviceMethod, //$NON-NLS-1$
            "serviceMethodRetryCount", 1); //$NON-NLS-1$
        repository.statistics().incStatisticValue("com.ibm.team.repository.statistics.service", serviceName, //$NON-NLS-1$
            "serviceRetryCount", 1); //$NON-NLS-1$
        repository.statistics().incStatisticValue("com.ibm.team.repository.totalContext", repository, //$NON-NLS-1$
            "totalServiceRetryCount", 1); //$NON-NLS-1$
    }

    /**
     * @throws NotLoggedInException if the repository is not logged in
     */
    protected void ensureLoggedIn() throws NotLoggedInException {
        if (!teamRepository().loggedIn()) {
            final String uri = teamRepository().getRepositoryURI();
            final NotLoggedInException e = new NotLoggedInException(uri);
            e.setOrigin(teamRepository());
            throw e;
        }
    }

    /**
     * Sends an open-ended Range from startingOffset; for example, offset 1048576 sends
     * "bytes=1048576-". Offset 0 sends no Range and expects 200, while any other offset expects
     * 206. On success the caller owns the response and the call context.
     */
    protected RequestResponsePair invokePartialContentGet(final IVersionableHandle handle, final IVersionedContent content, URI uri, final long startingOffset, final RetrieveContext context)
        throws TeamRepositoryException {
        final HttpGet get = new HttpGet();
        addContentRetrieveHeaders(get, handle, content, uri, context);
        if (startingOffset != 0) {
            get.setHeader("Range", "bytes=" + Long.toString(startingOffset) + "-"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        {
            boolean success = false;
            final RequestResponsePair method = new RequestResponsePair(get);
            try {
                final int result = executeMethod(method, false);
                if ((startingOffset == 0 && result != HttpStatus.SC_OK) || (startingOffset != 0 && result != HttpStatus.SC_PARTIAL_CONTENT)) {
                    throw new TeamRepositoryException("Unexpected result code: " + result);
                }
                success = true;
                return method;
            } finally {
                // Aborting first keeps a partly read or unread body from going back to the
                // connection pool.
                if (!success) {
                    try {
                        /*
                         * The error path catches both, successful execution of the call followed by an error, and an
                         * exception throw from executing the call. We may have partial content.
                         */
                        method.getRequest().abort();
                    } finally {
                        try {
                            HttpClientUtils.closeQuietly(method.getResponse());
                        } finally {
                            TeamServiceCallContextImpl.tearDownCall();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the body of a full GET wrapped in a stream that resumes broken downloads. The call
     * context opened by executeMethod stays up for reading on success and is torn down here on
     * failure.
     */
    protected InputStream invokeContentGet(final IVersionableHandle handle, final IVersionedContent content, final URI uri, final RetrieveContext context, final TeamServiceCallContextImpl serviceCallCtx, final IRetryPolicy retryPolicy, final String serviceName, final Method serviceMethod, final IProgressMonitor monitor) throws TeamRepositoryException {
        HttpGet get = new HttpGet();

        RequestResponsePair method = new RequestResponsePair(get);

        boolean success = false;
        try {
            for (int tries = 0;;) {
                addContentRetrieveHeaders(get, handle, content, uri, context);
                final int result;
                try {
                    result = executeMethod(method, false);
                } catch (final TeamServiceException e) {
                    // The attempt is counted before the cause is checked. With MAX_IO_RETRIES of
                    // 3, executeMethod runs at most four times: the first try plus three retries.
                    if (++tries > MAX_IO_RETRIES) {
                        throw e;
                    }
                    // Only retry when the failure was caused by an I/O error
                    if (!isCauseIOException(e)) {
                        throw e;
                    }
                    // Releases the failed request's connection before the next attempt. The retry
                    // uses a fresh HttpGet, and headers are added to it again at the top of the
                    // loop.
                    method.getRequest().abort();
                    HttpClientUtils.closeQuietly(method.getResponse());
                    // Continue around the loop and retry with a fresh request
                    get = new HttpGet();
                    method = new RequestResponsePair(get);
                    continue;
                }
                // Any status other than 200 fails. The finally block then aborts the request and
                // tears down the call context.
                if (result != HttpStatus.SC_OK) {
                    throw new TeamRepositoryException("Unexpected result code: " + result);
                }

                final ITeamRepository repository = teamRepository();
                final int maxNonIORetries = retryPolicy.getMaxRetries(serviceName, serviceMethod);
                // The returned stream resumes with a Range request from the current position when
                // the connection breaks or ends early. position counts the bytes delivered to the
                // reader and never goes past content.getSize().
                final InputStream in = new ReleasingAndAbortingCancellableInputStream(method.getRequest(), method.getResponse().getEntity(), serviceCallCtx, monitor) {
                    // originalEx keeps the first I/O error, which is the one reported once
                    // resuming gives up. ioTries and retryableTries count consecutive failed
                    // resumes and go back to zero as soon as any data is delivered.
                    IOException originalEx;
                    long position;
                    int retryableTries;
                    int ioTries;

                    @Override
                    public int read() throws IOException {
                        int byteRead;
                        do {
                            try {
                                byteRead = super.read();
                            } catch (final IOException e) {
                                // An I/O error at exactly the expected size means every byte has
                                // arrived. It is logged and treated as end of stream, not as a
                                // failure.
                                if (position == content.getSize()) {
                                    // the connection was terminated after all content was read
                                    final String msg = Messages.BasicVersionedContentManager_3;
                                    LogFactory.getLog(BasicVersionedContentManager.this.getClass().getName()).warn(msg, e);
                                    return -1;
                                }
                                // the server didn't send enough bytes before terminating the response.
                                throw e;
                            }
                            if (byteRead != -1) {
                                break;
                            }
                            // End of stream before the expected size is a short response, so the
                            // stream tries to resume instead of returning -1.
                            if (position == content.getSize()) {
                                return -1;
                            }
                            // we have a pre-mature end of stream, or a broken connection, try to re-establish
                            reAcquireStream();
                        } while (true);
                        // A byte arriving when position already equals the size means the server
                        // sent more than the expected content. It is logged and dropped, and end
                        // of stream is reported.
                        if (position == content.getSize()) {
                            final String msg =  Messages.BasicVersionedContentManager_0;
                            LogFactory.getLog(BasicVersionedContentManager.this.getClass().getName()).error(msg, new IOException(msg));
                            return -1;
                        }
                        // A delivered byte shows the connection works again, so both failure
                        // counters start over.
                        ioTries = retryableTries = 0;
                        position++;
                        return byteRead;
                    }

                    private void reAcquireStream() throws IOException {
                        Exception cause = null;
                        long start = 0;
                        long elapsed = 0;
                        boolean connectionError = false;
                        // ioTries is raised once on entry. Attempts continue while both counters
                        // are within their limits. For example, if every attempt fails with an I/O
                        // error and nothing is delivered in between, the attempts made at ioTries
                        // 1, 2 and 3 are tried, and the loop ends at 4.
                        for (ioTries++; ioTries <= MAX_IO_RETRIES && retryableTries <= maxNonIORetries;) {
                            pushContext();
                            try {
                                // The first warning after a premature end may log a null cause,
                                // because originalEx is set only by readError.
                                LogFactory.getLog(BasicVersionedContentManager.this.getClass().getName()).warn(Messages.BasicVersionedContentManager_2, cause == null ? originalEx : cause);
                                // try to resume
                                start = System.currentTimeMillis();
                                elapsed = 0;
                                connectionError = false;
                                // Asks for the rest of the content from position. On success,
                                // resetStream switches the stream to the new request and entity,
                                // and reading continues from there.
                                final RequestResponsePair partialGet = invokePartialContentGet(handle, content, uri, position, context);
                                resetStream(partialGet.getRequest(), partialGet.getResponse().getEntity());
                                // resume successful, get back to reading
                                return;
                            } catch (final TeamRepositoryException tre) {
                                try {
                                    connectionError = onServiceError(tre);
                                } catch (final TeamRepositoryException tre2) {
                                }
                                elapsed = System.currentTimeMillis() - start;
                                // I/O failures count against the I/O retries, other retryable failures against the retry policy
                                if (maxNonIORetries == 0 || isCauseIOException(tre)) {
                                    // When the retry policy allows no retries, every failure
                                    // counts against the I/O limit. Otherwise only failures with
                                    // an IOException somewhere in their cause chain do.
                                    ioTries++;
                                } else {
                                    if (retryPolicy.isRetryable(serviceName, serviceMethod, tre)) {
                                        retryableTries++;
                                        if (retryableTries <= maxNonIORetries) {
                                            retryPolicy.pauseBeforeRetry(serviceName, serviceMethod, retryableTries);
                                        }
                                    } else {
                                        // A failure the retry policy won't retry ends resuming at
                                        // once. The finally block still records the attempt.
                                        reportFailure(originalEx, tre);
                                    }
                                }
                                cause = tre;
                            } finally {
                                popContext();
                                // One attempt to resume -- success or failure
                                if (start != 0) {
                                    // Every resume attempt, successful or not, counts both as a
                                    // call and as a retry in the statistics.
                                    if (elapsed == 0) {
                                        elapsed = System.currentTimeMillis() - start;
                                    }
                                    reportCallStatistics(repository, serviceName, serviceMethod, connectionError, elapsed);
                                    reportRetryStatistics(repository, serviceName, serviceMethod);
                                }
                            }
                        }
                        // not successful
                        reportFailure(originalEx, cause);
                    }

                    private void reportFailure(final IOException originalIOError, final Exception cause) throws IOException, EOFException {
                        // We failed, and this is what we report as a failure to read the contents
                        if (originalIOError != null) {
                            // The first I/O error is preferred, because it describes the actual
                            // break. Without one, an EOFException stands for the short response,
                            // and the last resume failure is attached as its cause.
                            throw originalIOError;
                        }
                        final EOFException ex = new EOFException(Messages.BasicVersionedContentManager_1);
                        if (cause != null) {
                            ex.initCause(cause);
                        }
                        throw ex;
                    }

                    @Override
                    public int read(final byte[] b, final int off, final int len) throws IOException {
                        int bytesRead;
                        do {
                            try {
                                bytesRead = super.read(b, off, len);
                            } catch (final IOException e) {
                                if (position == content.getSize()) {
                                    // the connection was terminated after all content was read
                                    final String msg = Messages.BasicVersionedContentManager_3;
                                    LogFactory.getLog(BasicVersionedContentManager.this.getClass().getName()).warn(msg, e);
                                    return -1;
                                }
                                // the server didn't send enough bytes before terminating the response.
                                throw e;
                            }
                            if (bytesRead != -1) {
                                // bytesRead of 0 is passed on as is; only -1 is treated as end of
                                // stream.
                                break;
                            }
                            if (position == content.getSize()) {
                                // all content has been read, so EOF is correct
                                return -1;
                            }
                            // we have a pre-mature end of stream, or a broken connection, try to re-establish
                            reAcquireStream();
                        } while (true);
                        // Truncates an overrun to the expected size. For example, with size 1000
                        // and position 990, a read of 20 returns 10 and sets position to 1000. Any
                        // later read that still gets bytes then returns -1.
                        if (position + bytesRead > content.getSize()) {
                            final String msg = Messages.BasicVersionedContentManager_0;
                            LogFactory.getLog(BasicVersionedContentManager.this.getClass().getName()).error(msg, new IOException(msg));
                            bytesRead = (int) (content.getSize() - position);
                            if (bytesRead == 0) {
                                return -1;
                            }
                            // After truncation, position is pinned at the size, so every later
                            // read either returns -1 or is truncated to nothing.
                            position = content.getSize();
                            return bytesRead;
                        }
                        // A zero-length read delivers nothing, so it neither resets the failure
                        // counters nor moves position.
                        if (bytesRead != 0) {
                            ioTries = retryableTries = 0;
                            position += bytesRead;
                        }
                        return bytesRead;
                    }

                    @Override
                    public long skip(final long n) throws IOException {
                        long skipped;
                        try {
                            skipped = super.skip(n);
                        } catch (final IOException e) {
                            if (position == content.getSize()) {
                                // the connection was terminated after all content was read
                                final String msg = Messages.BasicVersionedContentManager_3;
                                LogFactory.getLog(BasicVersionedContentManager.this.getClass().getName()).warn(msg, e);
                                return 0;
                            }
                            // the server didn't send enough bytes before terminating the response.
                            throw e;
                        }
                        // Unlike read, skip never resumes. A premature end just shows up as a skip
                        // of 0.
                        if (skipped != 0) {
                            ioTries = retryableTries = 0;
                        }
                        // Clamped like read: with size 1000 and position 995, a skip of 10 reports
                        // 5 and sets position to 1000.
                        if (skipped + position > content.getSize()) {
                            final String msg = Messages.BasicVersionedContentManager_0;
                            LogFactory.getLog(BasicVersionedContentManager.this.getClass().getName()).error(msg, new IOException(msg));
                            skipped = content.getSize() - position;
                            position = content.getSize();
                            return skipped;
                        } else {
                            position += skipped;
                            // it can be zero
                            return skipped;
                        }
                    }

                    @Override
                    protected void readError(final IOException e) throws IOException {
                        // This is the base class's hook for a failed read; returning normally
                        // means resetStream has put a fresh stream in place. Only the first error
                        // is kept, so later failures while resuming don't replace the one
                        // reported.
                        if (originalEx == null) {
                            originalEx = e;
                        }
                        // Once every byte has arrived there is nothing to resume, so the error is
                        // passed on.
                        if (position == content.getSize()) {
                            // all content has been read, nothing to resume
                            throw e;
                        }
                        // try to resume reading at the current position
                        long start = 0;
                        // ioTries is raised once for the error that caused this call. With
                        // MAX_IO_RETRIES of 3 and ioTries at 0 on entry, at most three resume
                        // requests are made if all of them fail with I/O errors.
                        long elapsed = 0;
                        boolean connectionError = false;
                        Exception ex = e;
                        ioTries++;
                        while (true) {
                            if (ioTries > MAX_IO_RETRIES || retryableTries > maxNonIORetries) {
                                // Out of retries
                                throw originalEx;
                            }
                            LogFactory.getLog(BasicVersionedContentManager.this.getClass().getName()).warn(Messages.BasicVersionedContentManager_2, ex);
                            try {
                                start = System.currentTimeMillis();
                                final RequestResponsePair partialGet = invokePartialContentGet(handle, content, uri, position, context);
                                resetStream(partialGet.getRequest(), partialGet.getResponse().getEntity());
                            } catch (final TeamRepositoryException tre) {
                                try {
                                    connectionError = onServiceError(tre);
                                } catch (final TeamRepositoryException tre2) {
                                }
                                elapsed = System.currentTimeMillis() - start;
                                // I/O failures count against the I/O retries, other retryable failures against the retry policy
                                if (maxNonIORetries == 0 || isCauseIOException(tre)) {
                                    // Same counting rule as in reAcquireStream, except that a
                                    // non-retryable failure rethrows the original read error.
                                    ioTries++;
                                } else {
                                    if (retryPolicy.isRetryable(serviceName, serviceMethod, tre)) {
                                        retryableTries++;
                                        if (retryableTries <= maxNonIORetries) {
                                            retryPolicy.pauseBeforeRetry(serviceName, serviceMethod, retryableTries);
                                        }
                                    } else {
                                        // A failure that may not be retried ends resuming with the
                                        // original read error, not with the resume failure.
                                        throw originalEx;
                                    }
                                }
                                ex = tre;
                                continue;
                            } finally {
                                // One attempt to resume -- success or failure
                                if (start != 0) {
                                    if (elapsed == 0) {
                                        elapsed = System.currentTimeMillis() - start;
                                    }
                                    reportCallStatistics(repository, serviceName, serviceMethod, connectionError, elapsed);
                                    reportRetryStatistics(repository, serviceName, serviceMethod);
                                }
                            }
                            // Successful!
                            return;
                        }
                    }

                    @Override
                    public boolean markSupported() {
                        // mark and reset are refused because resuming swaps the underlying stream.
                        // A marked position could not be restored across that swap.
                        return false;
                    }

                    @Override
                    public void mark(final int readlimit) {
                    }

                    @Override
                    public void reset() throws IOException {
                        throw new IOException("mark/reset not supported");
                    }
                };
                // From here the returned stream owns the request and response. The finally block
                // releases them only when no stream was handed out.
                success = true;
                return in;
            }
        } catch (final IOException e) {
            throw new TeamRepositoryException(e);
        } finally {
            if (!success) {
                try {
                    /*
                     * The error path catches both, successful execution of the call followed by an error, and an
                     * exception throw from executing the call. We may have partial content.
                     */
                    method.getRequest().abort();
                } finally {
                    try {
                        HttpClientUtils.closeQuietly(method.getResponse());
                    } finally {
                        TeamServiceCallContextImpl.tearDownCall();
                    }
                }
            }
        }
    }

    /**
     * The search starts at the cause, not at e itself. For example, a TeamRepositoryException
     * caused by a TeamServiceException caused by a SocketException returns true.
     */
    private boolean isCauseIOException(final TeamRepositoryException e) {
        Throwable ex = e;
        do {
            ex = ex.getCause();
            if (ex == null) {
                return false;
            }
            if (ex instanceof IOException) {
                return true;
            }
        } while (true);
    }

    /**
     * Adds the necessary headers needed to perform the Content retrieval request. Subclasses must override this to add
     * any additional headers they need. Any implementation of this method should always at least extend and call the
     * implementation in this class.
     * 
     * @param getRequest
     *            HTTPGet object being modified
     * @param handle
     * @param content
     * @param uri
     * @param context
     * @throws TeamRepositoryException
     */
    protected void addContentRetrieveHeaders(final HttpRequestBase getRequest, final IVersionableHandle handle, final IVersionedContent content, final URI uri, final RetrieveContext context)
        throws TeamRepositoryException {
        getRequest.setURI(uri);

        getRequest.setHeader("User-Agent", getClass().getName()); //$NON-NLS-1$
        getRequest.setHeader("Accept", HttpUtil.MediaType.JSON.toString());  //$NON-NLS-1$
        getRequest.addHeader("Accept", HttpUtil.MediaType.ANY.toString());  //$NON-NLS-1$
        getRequest.setHeader("Accept-Charset", HttpUtil.CharsetEncoding.UTF8.toString()); //$NON-NLS-1$
        setAcceptLanguageHeader(getRequest);
        addServiceVersionHeaderForRetrieve(getRequest, context);
        setUseridHeader(getRequest);
    }

    /**
     * Add required X-com-ibm-team-service-version header
     *
     * @param request
     * @param ctx
     */
    protected void addServiceVersionHeaderForRetrieve(final HttpRequestBase request, final RetrieveContext ctx) {
        addServiceVersionHeader(request, IVersionedContentService.class.getName());
    }

    /**
     * Core method for retrieving content for an item.
     * 
     * @param handle
     * @param content
     * @param out
     * @param context
     * @param monitor
     * @throws TeamRepositoryException
     */
    protected void internalRetrieveContent(final IVersionableHandle handle, final IVersionedContent content, final OutputStream out, final RetrieveContext context, final IProgressMonitor monitor)
        throws TeamRepositoryException {
        InputStream inStream = internalRetrieveContentStream(handle, content, context, monitor);
        try {
            // Writes go through a 32,768-byte buffer, and flushToStream pushes the last part to
            // out before the input is closed.
            final UnsynchronizedBufferedOutputStream bOut = new UnsynchronizedBufferedOutputStream(out,
                16 * 1024 * 2);
            // The hash check happens inside this copy, when the content stream reports its end.
            read(inStream, bOut);
            bOut.flushToStream();
            inStream.close();
            inStream = null; // don't auto-close in finally
        } catch (final IOException e) {
            final TeamRepositoryException tre = new TeamRepositoryException(e);
            tre.setOrigin(teamRepository());
            throw tre;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (final IOException e) {
                }
            }
            // The caller's monitor is marked done on both success and failure.
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    /**
     * Utility method to read from InputStream and write to OutputStream
     * 
     * @param in
     * @param out
     * @throws IOException
     */
    protected static void read(final InputStream in, final OutputStream out) throws IOException {
        // Copies until end of stream. out is neither flushed nor closed.
        final byte[] bytes = new byte[16 * 1024 * 2];
        int len = in.read(bytes);
        while (len != -1) {
            out.write(bytes, 0, len);
            len = in.read(bytes);
        }
    }

    /**
     * Factory for asynchronous download session creation
     * 
     * @param threads
     * @param allowFailures
     * @param sessionName
     * @param totalWork
     * @param monitor
     * @return the download session
     */
    protected SessionType createAsyncSession(
        final int threads, final boolean allowFailures, final String sessionName, final long totalWork, final IProgressMonitor monitor) {
        return (SessionType)new BasicAsyncVersionedContentManagerSession<>(threads, allowFailures, sessionName, totalWork, this, monitor);
    }

    /**
     * Factory for synchronous download session creation
     * 
     * @param allowFailures
     * @param sessionName
     * @param totalWork
     * @param monitor
     * @return a new sync session
     */
    protected SessionType createSyncSession(
        final boolean allowFailures, final String sessionName, final long totalWork, final IProgressMonitor monitor) {
        return (SessionType) new BasicSynchronousVersionedContentManagerSession<>(sessionName, totalWork, this, monitor);
    }

    protected SessionType createSession(
        final int threads, final boolean allowFailures, final String sessionName, final long totalWork, final IProgressMonitor monitor) {
        // Zero threads gives a synchronous session, and any positive count gives an asynchronous
        // session with that many threads.
        if (threads < 0) {
            throw new IllegalArgumentException("Maximum number of threads must be zero or more.");
        }
        if (threads == 0) {
            return createSyncSession(allowFailures, sessionName, totalWork, monitor);
        }
        return createAsyncSession(threads, allowFailures, sessionName, totalWork, monitor);
    }

    protected SessionType createSession(
        final String sessionName, final boolean allowFailures, final long totalWork, final IProgressMonitor monitor) {
        // The limit is read when the session is created, so a later change to it affects only
        // sessions created afterwards.
        return createSession(BasicVersionedContentManager.maxSimultaneousDownloads, allowFailures, sessionName, totalWork, monitor);
    }

    /**
     * Sets the maximum number of simultaneous downloads allowed when creating content download session.
     * 
     * @param count
     *            the number of threads
     */
    public static void setMaxSimultaneousDownloads(final int count) {
        if (count < 0) {
            throw new IllegalArgumentException("Maximum number of threads must be zero or more.");
        }
        BasicVersionedContentManager.maxSimultaneousDownloads = count;
    }

    /**
     * Gets maximum number of simultaneous downloads allowed when creating content download session
     * 
     * @return the maximum number of simultaneous downloads
     */
    public static int getMaxSimultaneousDownloads() {
        return BasicVersionedContentManager.maxSimultaneousDownloads;
    }

    protected static void setAcceptLanguageHeader(final HttpRequestBase request) {
        if (request == null) {
            throw new IllegalArgumentException("method must not be null"); //$NON-NLS-1$
        }
        // Built from the JVM default locale at each call; for example, en_US gives "en-US", and a
        // variant is appended with another "-".
        final Locale locale = Locale.getDefault();
        final StringBuffer buffer = new StringBuffer(locale.getLanguage());
        final String country = locale.getCountry();
        if (country.length() > 0) {
            buffer.append('-').append(country);
        }
        final String variant = locale.getVariant();
        if (variant.length() > 0) {
            buffer.append('-').append(variant);
        }
        request.setHeader("Accept-Language", buffer.toString()); //$NON-NLS-1$
    }

    protected void setUseridHeader(final HttpRequestBase request) {
        // With no user id, the header is left out. Otherwise the id is URL-encoded; for example,
        // "user name" becomes "user+name".
        String userid = server.getUserid();
        if (userid == null) {
            return;
        }
        try {
            userid = URLEncoder.encode(userid, HttpUtil.CharsetEncoding.UTF8.toString());
        } catch (final UnsupportedEncodingException e) {
            // 'can't happen' since UTF-8 should always be supported
        }
        request.setHeader("X-com-ibm-team-userid", userid); //$NON-NLS-1$
    }
}
