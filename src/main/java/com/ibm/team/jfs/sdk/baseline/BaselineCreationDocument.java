package com.ibm.team.jfs.sdk.baseline;

import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.resource.service.internal.util.ResourceUtil;
import com.ibm.team.jfs.sdk.baseline.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.io.InputStream;

/**
 * A document that is used to create a baseline. This document can be sent to a custom server resource in order
 * to create a {@link BaselineRequest} on the server, and to return a {@link BaselineCreationDocument} from
 * within the server resource. The custom server-side resource is responsible for processing the
 * {@link BaselineRequest} and creating a {@link BaselineCreationDocument} that will be returned to the client to
 * create the baseline.
 */
public class BaselineCreationDocument {

    private String name;
    private String contextUri;
    private InputStream content;
    private String contentType;
    private String characterEncoding;
    private long contentLength;

    /**
     * The null check comes first, so ResourceUtil.isValidName never receives null. The name cannot
     * be changed after construction.
     */
    public BaselineCreationDocument(String name) {
        if (name == null) {
            throw new IllegalArgumentException(Messages.getServerString("BaselineCreationDocument.NullBaselineName")); //$NON-NLS-1$
        }
        if (!ResourceUtil.isValidName(name)) {
            throw new IllegalArgumentException(Messages.getServerString("BaselineCreationDocument.invalidSlug")); //$NON-NLS-1$
        }
        this.name = name;
    }

    /**
     * @return Returns the character encoding for this content, may be <code>null</code>.
     */
    public String getCharacterEncoding() {
        return characterEncoding;
    }

    /**
     * @return the content
     */
    public InputStream getContent() {
        return content;
    }

    /**
     * @return the contentLength
     */
    public long getContentLength() {
        return contentLength;
    }

    /**
     * @return the contentType
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * @return The server-based URI of the resource this {@link BaselineCreationDocument}'s baseline will be stored in.
     *         <code>null</code> for the root context.
     */
    public String getContextUri() {
        return contextUri;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param characterEncoding The character encoding of the baseline content.
     */
    public void setCharacterEncoding(String characterEncoding) {
        // Not validated. Null means the encoding is unspecified.
        this.characterEncoding = characterEncoding;
    }

    /**
     * @param content The input stream containing the baseline content.
     */
    public void setContent(InputStream content) {
        this.content = content;
    }

    /**
     * @param contentLength The length of the content.
     */
    public void setContentLength(long contentLength) {
        // Not checked against the stream's real size or for negative values. It stays 0 until set.
        this.contentLength = contentLength;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(String contentType) {
        // Two checks run in order. First the value must be well-formed, then it must match RDF
        // XML. Null fails the first check. On either failure the previous content type is kept.
        if (contentType == null || !ContentTypes.validateContentType(contentType + "")) { //$NON-NLS-1$
            throw new IllegalArgumentException(NLS.bind(
                    Messages.getClientString("BaselineCreationDocument.InvalidContentTypeForBaselineCreationDocument"), //$NON-NLS-1$
                    contentType, new Object[0]));
        }
        // A well-formed type such as text/plain passes the first check but is rejected here; only
        // RDF XML content is accepted.
        if (!ContentTypes.isContentTypeMatch(contentType, ContentTypes.CT_APP_RDF_XML)) {
            throw new IllegalArgumentException(NLS.bind(
                    Messages.getClientString("BaselineCreationDocument.UnsupportedContentTypeForBaselineCreationDocument"), //$NON-NLS-1$
                    contentType, new Object[0]));
        }
        this.contentType = contentType;
    }

    /**
     * Set the context where the baseline created by this document will be created.
     * 
     * @param contextUri The server-based URI of the resource this {@link BaselineCreationDocument}'s baseline will be
     *            stored in.
     */
    public void setContextUri(String contextUri) {
        // Not validated. Null means the root context.
        this.contextUri = contextUri;
    }
}
