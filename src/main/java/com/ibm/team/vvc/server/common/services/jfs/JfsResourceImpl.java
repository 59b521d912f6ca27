/*
 * Holds one storage-area resource in memory: its name, its content bytes, and metadata such as
 * content type, ETag, Last-Modified, creator and security context. sync copies these values from
 * the body and headers of an Apache HTTP request or response. The to* methods build views of the
 * stored bytes, including a string, a stream, JSON, a Jena model, Java objects and an HTTP entity.
 * The setContents overloads turn their input into bytes and all end in setContents(byte[]).
 * Fronting and storage URIs are not stored; they are worked out on each call through the system
 * context's storage-area service.
 */
package com.ibm.team.vvc.server.common.services.jfs;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.json.IJSONSerializable;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.internal.RequestContextFactory;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;
import com.ibm.team.vvc.shared.common.util.ServerObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.nio.entity.NByteArrayEntity;
import org.eclipse.core.runtime.Assert;

/**
 * A base JfsNode. It has a uri, a mime-type, and a byte array
 * 
 */
public class JfsResourceImpl implements JfsResource {

    /**
     * Used to record the encoding failures in toStringContent and setContents(String) before they
     * are rethrown.
     */
    protected final ServerLog LOG = ServerLog.getLog(getClass());

    /**
     * @uml.property name="resourceName"
     */
    private String resourceName;

    /**
     * @uml.property name="storageArea" multiplicity="(1 1)"
     */
    private final JfsStorageArea storageArea;

    /**
     * @uml.property name="securityContext"
     */
    private String securityContext;

    /**
     * @uml.property name="creator"
     */
    private String creator;

    /**
     * @uml.property name="created"
     */
    private String created;

    /**
     * @uml.property name="eTag"
     */
    private String eTag;

    /**
     * @uml.property name="LastModified"
     */
    private String lastModified;

    /**
     * @uml.property name="headersForRequest"
     */
    private Header[] headersForRequest;

    /**
     * @uml.property name="contentType"
     */
    private String contentType;

    /**
     * @uml.property name="contentEncoding"
     */
    private String contentEncoding;

    /**
     * @uml.property name="rawContents"
     */
    private byte[] rawContents;

    /**
     * Null-tolerant equality: two nulls are equal, a null and a non-null are not, and otherwise
     * o1.equals(o2) decides.
     */
    private static boolean safeEquals(Object o1, Object o2) {
        if (o1 == null) {
            if (o2 == null) {
                return true;
            } else {
                return false;
            }
        } else {
            return o1.equals(o2);
        }
    }

    public JfsResourceImpl(final String resourceName,
            final JfsStorageArea storageArea) {
        // Starts as "text/plain" with no security context, and the null contents become NO_BYTES.
        this(resourceName, storageArea, null, "text/plain", null);
    }

    public JfsResourceImpl(final String resourceName,
            final JfsStorageArea storageArea, final String securityContext,
            final String contentType, byte[] contents) {
        // storageArea is required because equals, hashCode, getFrontingUri and getStorageUri all
        // dereference it; contentType is required so that setContents(Model) sees a value at
        // construction.
        Assert.isNotNull(storageArea);
        Assert.isNotNull(contentType);
        this.resourceName = resourceName;
        this.storageArea = storageArea;
        this.securityContext = securityContext;
        this.contentType = contentType;
        setContents(contents);
    }

    @Override
    public void sync(final HttpResponse response) {
        // A null response is ignored and leaves every field as it was.
        if (response == null) {
            return;
        }
        HttpEntity entity = response.getEntity();
		sync(entity, response);
    }

    @Override
    public void sync(final HttpRequest request) {
        if (request == null) {
            return;
        }
        HttpEntity entity = null;
        // Only entity-enclosing requests such as POST or PUT carry a body; for any other request
        // only the headers are synced.
        if (request instanceof HttpEntityEnclosingRequest) {
            entity = ((HttpEntityEnclosingRequest) request).getEntity();
        }
        sync(entity, request);
    }

	/**
	 * Reads the entity's content type, encoding and body first, then the headers, and finally
	 * clears headersForRequest. A header that is missing or has no value leaves the matching field
	 * unchanged, so values from an earlier sync remain.
	 */
	private void sync(HttpEntity entity, HttpMessage messageHolder) {
        Header header = null;
        String headerValue = null;
        if (entity != null) {
            header = entity.getContentType();
            if (header != null && ((headerValue = header.getValue()) != null)) {
                MediaRange[] mrs = MediaRange.parse(headerValue);
                if ((mrs != null) && mrs.length > 0) {
                    // Only the type of the first parsed media range is kept; any further ranges
                    // are ignored.
                    this.setContentType(mrs[0].getType());
                }
            }

            header = entity.getContentEncoding();
            if (header != null && ((headerValue = header.getValue()) != null)) {
                this.setContentEncoding(headerValue);
            }
            try {
                InputStream is = entity.getContent();
                if (is != null) {
                    // The whole body stream is read into memory and replaces rawContents; if the
                    // entity has no stream, the old contents stay.
                    this.setContents(is);
                }
            } catch (IOException e) {

                throw new ServerRuntimeException(e);
            }
        }

        if (((header = messageHolder.getFirstHeader("ETag")) != null)
                && ((headerValue = header.getValue()) != null)) {
            this.eTag = headerValue;
        }

        if (((header = messageHolder.getFirstHeader("Last-Modified")) != null)
                && ((headerValue = header.getValue()) != null)) {
            this.lastModified = headerValue;
        }

        if (((header = messageHolder.getFirstHeader("X-Jazz-Owning-Context")) != null)
                && ((headerValue = header.getValue()) != null)) {
            this.setSecurityContext(headerValue);
        }

        // X-Jazz-Creator always wins. X-Last-Modified-User is used only when no creator is known
        // yet: a first sync that carries only X-Last-Modified-User sets the creator, but a later
        // sync with a different modifier does not replace it.
        if (((header = messageHolder.getFirstHeader("X-Jazz-Creator")) != null)
                && ((headerValue = header.getValue()) != null)) {
            this.setCreator(headerValue);
        } else if (this.getCreator() == null
                && ((header = messageHolder
                        .getFirstHeader("X-Last-Modified-User")) != null)
                && ((headerValue = header.getValue()) != null)) {
            // use the user that last modified this resource
            this.setCreator(headerValue);
        }

        if (((header = messageHolder.getFirstHeader("X-Jazz-Created")) != null)
                && ((headerValue = header.getValue()) != null)) {
            this.setCreated(headerValue);
        }

        // A Location header, for example after a create, replaces resourceName with the name the
        // storage-area service derives from that storage URI.
        if (((header = messageHolder.getFirstHeader("Location")) != null)
                && ((headerValue = header.getValue()) != null)) {
            this.resourceName = RequestContextFactory.getSystemContext()
                    .getStorageAreaService().getResourceNameFromStorageUri(headerValue);
        }

        // Drops request-specific headers so that they are not sent again with a later request.
        this.headersForRequest = null;
    }

    /**
     * @uml.property name="resourceName"
     */
    @Override
	public String getResourceName() {
        return resourceName;
    }

    /**
     * @uml.property name="resourceName"
     */
    public final void setResourceName(final String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * @uml.property name="storageArea"
     */
    @Override
	public JfsStorageArea getStorageArea() {
        return storageArea;
    }

    @Override
	public String getFrontingUri() {
    	// Derived each time from the storage name and resource name; nothing is cached, so a later
    	// setResourceName or a Location header in sync changes the result.
    	return RequestContextFactory.getSystemContext().getStorageAreaService().getFrontingUriFromResourceName(getStorageArea().getStorageName(), getResourceName());
    }

    @Override
	public String getStorageUri() {
    	return RequestContextFactory.getSystemContext().getStorageAreaService().getStorageUriFromResourceName(getStorageArea().getStorageName(), getResourceName());
    }

    /**
     * @uml.property name="securityContext"
     */
    @Override
	public String getSecurityContext() {
        return securityContext;
    }

    /**
     * @uml.property name="securityContext"
     */
	public void setSecurityContext(final String securityContext) {
        this.securityContext = securityContext;
    }

    /**
     * @uml.property name="creator"
     */
	public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * @uml.property name="creator"
     */
    @Override
	public String getCreator() {
        return creator;
    }

    /**
     * @uml.property name="created"
     */
    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * @uml.property name="created"
     */
    @Override
	public String getCreated() {
        return created;
    }

    /**
     * @uml.property name="contentType"
     */
    @Override
	public String getContentType() {
        return contentType;
    }

    /**
     * @uml.property name="contentType"
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * @uml.property name="contentEncoding"
     */
    @Override
	public String getContentEncoding() {
        return contentEncoding;
    }

    /**
     * @uml.property name="contentEncoding"
     */
    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    /**
     * @uml.property name="eTag"
     */
    @Override
	public String getETag() {
        return eTag;
    }

    /**
     * @uml.property name="eTag"
     */
	public void setETag(String eTag) {
        this.eTag = eTag;
    }

    /**
     * @uml.property name="lastModified"
     */
    @Override
	public Date getLastModified() {
        // Parsed from the stored header text on each call; when no Last-Modified value has been
        // set, the result is null.
        if (lastModified != null) {
            return DateUtil.parseTimeRFC2616(lastModified);
        }
        return null;
    }

    /**
     * @uml.property name="lastModified"
     */
	public void setLastModified(Date lastModified) {
        // HTTP date strings have whole-second precision, so a Date set here and read back through
        // getLastModified loses its milliseconds.
        this.lastModified = DateUtils.formatDate(lastModified);
    }

    /**
     * @uml.property name="contentLength"
     */
    @Override
	public int getContentLength() {
        // Safe to read without a null check because rawContents always holds at least the empty
        // NO_BYTES array.
        return rawContents.length;
    }

    /**
     * @uml.property name="rawContents"
     */
    public boolean hasContents() {
        // False both for a freshly built resource with null contents and after any setContents
        // call that was given null.
        if (rawContents.length != 0) {
            return true;
        }
        return false;
    }

    /**
     * @uml.property name="rawContents"
     */
    @Override
	public byte[] toBytes() {
        // Returns the stored array itself, so changes a caller makes to it change this resource's
        // contents.
        return rawContents;
    }

    @Override
	public String toStringContent() {
        try {
            // Always decodes as UTF-8; neither contentType nor contentEncoding affects this.
            final String result = new String(toBytes(), "UTF-8");
            return result;
        } catch (UnsupportedEncodingException e) {
            LOG.error(e, null);
            throw new ServerRuntimeException(e);
        }
    }

    @Override
	public InputStream toInputStream() {
        return new ByteArrayInputStream(toBytes());
    }

    @Override
	public Object toJson() throws ServerRuntimeException {
        return ConverterUtil.toJson(toInputStream());
    }

    @Override
	public Model toRdf() throws ServerRuntimeException {
        // The stored content type selects the RDF parser, and the base URI is the empty string.
        return ConverterUtil.toRdf(this.toInputStream(), "", getContentType());
    }

    @Override
	public <T extends ServerObject> Collection<T> toRdfToJava(
            final RdfSerializer.CreationFactory<T> pojoFactory)
            throws ServerRuntimeException {
        Collection<T> retVal = RdfSerializer
                .load(toInputStream(), pojoFactory);
        // Resource metadata is copied onto the object only when exactly one object was loaded;
        // with zero or two or more objects, each is returned as deserialized.
        if (retVal.size() == 1) {
            // also sync any resource meta-data to those objects that are
            // ServerObjects single T
            T firstObject = retVal.iterator().next();
            firstObject.setETag(eTag);
            firstObject.setCreator(getCreator());
            firstObject.setModified(getLastModified());
            firstObject.setSecurityContext(getSecurityContext());
        }
        return retVal;
    }

    @Override
	public <T> T toXmlToJava(final Class<T> Type) throws ServerRuntimeException {
        return ConverterUtil.toXmlToJava(toInputStream(), Type);
    }

    @Override
	public HttpEntity toHttpEntity() throws ServerRuntimeException {
        // The entity receives only the bytes; contentType and contentEncoding are not passed to it
        // here.
        return new NByteArrayEntity(toBytes());
    }

    @Override
	public void setContents(byte[] contents) throws ServerRuntimeException {
        // Every setContents overload funnels null into this replacement, which keeps rawContents
        // non-null.
        if (contents == null) {
            contents = ConverterUtil.NO_BYTES;
        }
        rawContents = contents;
    }

    @Override
	public void setContents(InputStream inputStream)
            throws ServerRuntimeException {
        if (inputStream == null) {
            setContents((byte[]) null);
            return;
        }
        // Buffers the entire stream into memory before storing it.
        setContents(ConverterUtil.toByteArray(inputStream));
    }

    @Override
	public void setContents(final String contents) throws ServerRuntimeException {
        if (contents == null) {
            setContents((byte[]) null);
            return;
        }
        try {
            final byte[] bytes = contents.getBytes("UTF-8");
            setContents(bytes);
        } catch (UnsupportedEncodingException e) {
            // should not occur?
            LOG.error(e, null);
            throw new ServerRuntimeException(e);
        }
    }

    @Override
	public void setContents(final IJSONSerializable json) {
        if (json == null) {
            setContents((byte[]) null);
            return;
        }
        // The object's JSON text is stored as UTF-8 through setContents(String).
        setContents(json.toString(false));
    }

    @Override
	public void setContents(final Model model) throws ServerRuntimeException {
        if (model == null) {
            setContents((byte[]) null);
            return;
        }

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Picks the output syntax and can change this resource's contentType as a side effect.
        // With null or an unlisted type such as "text/turtle", the content type becomes
        // "application/rdf+xml". Only "application/ntriples" and "application/rdf+xml" are kept as
        // they are.
        String effectiveContentType = getContentType();
        if (effectiveContentType == null) {
            effectiveContentType = "application/rdf+xml";
            setContentType(effectiveContentType);
        } else if ("application/ntriples".equals(effectiveContentType)
                || "application/rdf+xml".equals(effectiveContentType)) {
            // ntriples and rdf+xml are valid outputs
            ;
        } else {
            // default all other rdf to rdf+xml
            effectiveContentType = "application/rdf+xml";
            setContentType(effectiveContentType);
        }
        // The chosen content type is mapped to a Jena writer language name through ConverterUtil's
        // table.
        RDFWriter writer = model
                .getWriter(ConverterUtil.rdfContentTypeToLanguageMap
                        .get(effectiveContentType));
        if ("application/rdf+xml".equals(effectiveContentType)) {
            // With this Jena RDF/XML writer property set, the writer emits URIs it would otherwise
            // reject, instead of failing.
            writer.setProperty("allowBadURIs", Boolean.TRUE);
        }
        writer.write(model, baos, "");
        final byte[] bytes = baos.toByteArray();
        setContents(bytes);

    }

    @Override
	public void setContentsFromRdfJava(final Object objectToSave)
            throws ServerRuntimeException {
        // A null object clears the contents to NO_BYTES instead of being serialized.
        if (objectToSave == null) {
            setContents((byte[]) null);
            return;
        }

        setContents(RdfSerializer.serialize(objectToSave));
    }

    @Override
	public boolean equals(final Object o) {
        // Identity is the resource name plus the storage name. Contents and metadata are ignored
        // here, and deepEquals compares those.
        if (!(o instanceof JfsResource)) {
            return false;
        }
        JfsResource p = (JfsResource) o;
        if (safeEquals(getResourceName(), p.getResourceName())
                && safeEquals(getStorageArea().getStorageName(), p
                        .getStorageArea().getStorageName())) {
            return true;
        }
        return false;
    }

    @Override
	public int hashCode() {
        // Combines the storage area's own hash with the resource name's hash, and a null name
        // counts as 0. For example, a storage hash of 2 and a name hash of 5 give 31 * 2 + 5 = 67.
        return 31 * getStorageArea().hashCode()
                + (getResourceName() == null ? 0 : getResourceName().hashCode());
    }

    @Override
	public boolean deepEquals(final JfsResource that) {
        if (that == null) {
            return false;
        }
        if (that == this) {
            return true;
        }
        // Beyond name and storage, compares encoding, content type, ETag, parsed Last-Modified
        // date and security context. The content bytes, creator and created values are not
        // compared.
        if (equals(that) && safeEquals(getContentEncoding(), that.getContentEncoding())
                && safeEquals(getContentType(), that.getContentType())
                && safeEquals(getETag(), that.getETag())
                && safeEquals(getLastModified(), that.getLastModified())
                && safeEquals(getSecurityContext(), that.getSecurityContext())) {
            return true;
        }

        return false;
    }

    @Override
	public void toRdfToJava(Object pojo) throws ServerRuntimeException {
        // for this calls the baseNs should always be the dynamic dialog's stub,
        // and the java pojo semantics from the dialog ontology should always
        // provide the model contract
        RdfSerializer.load(pojo, toInputStream());
    }

    /**
     * @uml.property name="headersForRequest"
     */
    public Header[] getHeadersForRequest() {
        // Returns null after any sync until setHeadersForRequest is called again.
        return headersForRequest;
    }

    /**
     * @uml.property name="headersForRequest"
     */
    public void setHeadersForRequest(Header[] headersForRequest) {
        this.headersForRequest = headersForRequest;
    }

}
