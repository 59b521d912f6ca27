package com.ibm.team.jfs.sdk.baseline;

import com.ibm.team.jfs.resource.service.internal.util.ResourceUtil;
import com.ibm.team.jfs.sdk.baseline.internal.nls.Messages;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * An object that is used to create a baseline. This document can be sent to a custom server resource in order
 * to create a {@link BaselineRequest} on the server, and to return a {@link BaselineCreationDocument} from
 * within the server resource. The custom server-side resource is responsible for processing the
 * {@link BaselineRequest} and creating a {@link BaselineCreationDocument} that will be returned to the client to
 * create the baseline.
 */
public class BaselineRequest {

    private String contextUri;
    private String description;
    private String name;
    private String query;
    private String required;
    private String title;

    /**
     * Constructs a {@link BaselineRequest} for a baseline with the given name.
     * 
     * @param baselineName The name of the baseline to be created.
     */
    public BaselineRequest(String baselineName) {
        // Null is rejected before ResourceUtil.isValidName runs, so the name is always non-null
        // and valid once the request exists.
        if (baselineName == null) {
            throw new IllegalArgumentException(Messages.getServerString("BaselineRequest.NullBaselineName")); //$NON-NLS-1$
        }
        if (!ResourceUtil.isValidName(baselineName)) {
            throw new IllegalArgumentException(Messages.getServerString("BaselineRequest.invalidSlug")); //$NON-NLS-1$
        }
        this.name = baselineName;
    }

    /**
     * @return The server-based URI of the resource this {@link BaselineRequest}'s baseline will be
     *         stored in. <code>null</code> for the root context.
     */
    public String getContextUri() {
        return contextUri;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the query associated with this {@link BaselineRequest}. If non-<code>null</code>,
     * the query specifies the scope of resources that will be snapshotted into this {@link BaselineRequest}'s
     * baseline.
     * 
     * @return The query used to scope the resources used for the baseline.
     */
    public String getQuery() {
        return this.query;
    }

    /**
     * Get the required server-based URI of whatever must be included within this {@link BaselineRequest}'s baseline.
     * 
     * @return The URI to be required for the baseline.
     */
    public String getRequired() {
        return required;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the context of the resource within which this baseline should be created.
     * 
     * @param contextUri The server-based URI of the resource this {@link BaselineRequest}'s baseline will be
     *            stored in.
     */
    public void setContextUri(String contextUri) {
        // Unlike setRequired, this is not checked for URI syntax. Null means the root context.
        this.contextUri = contextUri;
    }

    /**
     * Set the description for this {@link BaselineRequest}'s baseline.
     * 
     * @param description The description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Set a query to limit the resources used for this {@link BaselineRequest}'s baseline.
     * 
     * @param query The query.
     */
    public void setQuery(String query) {
        // Not parsed here. Null means every resource in the context is included.
        this.query = query;
    }

    /**
     * Set a URI that must be included within this {@link BaselineRequest}'s baseline.
     * 
     * @param required The URI to be required for this {@link BaselineRequest}'s baseline.
     * @throws IllegalArgumentException if the passed URI is not <code>null</code> and is not a valid URI.
     */
    public void setRequired(String required) {
        // Null is allowed and clears the value. A non-null value is parsed only to check its
        // syntax. The parsed URI is discarded and the string is stored unchanged.
        if (required != null) {
            try {
                // java.net.URI accepts relative references, so "foo" passes while "a b" fails
                // because of the space. The value is not required to be absolute.
                new URI(required);
            }
            catch (URISyntaxException e) {
                // The parser's message is passed on. When this throws, the previous value of
                // required is kept.
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        this.required = required;
    }

    /**
     * Set the title for this {@link BaselineRequest}'s baseline.
     * 
     * @param title The title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

}
