/*
 * Wraps a stored IResource as an IBaseline, reading content type, modification time, creator and
 * URI straight from the resource and getting the stream through BaselineService. Description,
 * issued date, query, required URI and title are held in fields filled only through the public
 * setters. When the object is built with initializeUsingContent true, the first of those getters
 * calls getContent once before answering. Context URI and name are computed on first request and
 * then cached in their fields.
 */
package com.ibm.team.jfs.sdk.baseline.internal;

import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.internal.Resource;
import com.ibm.team.jfs.resource.service.internal.util.ResourceUtil;
import com.ibm.team.jfs.sdk.baseline.IBaseline;
import com.ibm.team.repository.common.IContributorHandle;

import java.io.InputStream;
import java.util.Date;

/**
 * Represents a baseline, made of an XML file referencing a number of Jazz resources.
 */
public class Baseline implements IBaseline {

    private String contextUri;
    private int contentLength;
    private String description;
    private boolean initializeUsingContent;
    private Date issued;
    private String name;
    private String query;
    private String required;
    private IResource resource;
    private BaselineService service;
    private String title;

    /**
     * Passing true for initializeUsingContent makes the first metadata getter trigger a content
     * retrieval; false returns the fields as they are, null until set.
     */
    public Baseline(IResource resource, BaselineService service, boolean initializeUsingContent) {
        this.resource = resource;
        this.service = service;
        this.initializeUsingContent = initializeUsingContent;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.jfs.sdk.baseline.IBaseline#getCharacterEncoding()
     */
    @Override
    public String getCharacterEncoding() {
        String charEncoding = resource.getContent().getCharacterEncoding();
        // A null or empty encoding on the stored content falls back to UTF-8, so callers always
        // get a non-null name.
        return charEncoding != null && !"".equals(charEncoding) ? charEncoding : "UTF-8"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.jfs.sdk.baseline.IBaseline#getContent()
     */
    @Override
    public InputStream getContent() {
        // The flag is cleared before retrieving, so later metadata getters do not retrieve again
        // even if this retrieval fails; direct calls to getContent still retrieve each time.
        initializeUsingContent = false;
        return service.retrieveContent(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.jfs.sdk.baseline.IBaseline#getContentLength()
     */
    @Override
    public long getContentLength() {
        // Widened from the int field; 0 until setContentLength is called.
        return contentLength;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.jfs.sdk.baseline.IBaseline#getContentType()
     */
    @Override
    public String getContentType() {
        return resource.getContentType();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.jfs.sdk.baseline.IBaseline#getContextUri()
     */
    @Override
    public String getContextUri() {
        if (contextUri == null) {
            // Asked of the service only while the field is null; a null answer leaves it null, so
            // the service is asked again next time.
            contextUri = service.getAbsoluteContextUri(this);
        }
        return contextUri;
    }

    /**
     * @see com.ibm.team.jfs.sdk.baseline.IBaseline#getCreated()
     */
    @Override
    public Date getCreated() {
        return resource.getModified();
    }

    /**
     * @see com.ibm.team.jfs.sdk.baseline.IBaseline#getCreator()
     */
    @Override
    public IContributorHandle getCreator() {
        // The cast needs the wrapped resource to be a Resource; any other IResource type throws
        // ClassCastException here.
        return ((Resource) this.resource).getCreator();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.jfs.sdk.baseline.IBaseline#getDescription()
     */
    @Override
    public String getDescription() {
        if (initializeUsingContent) {
            getContent();
        }
        return description;
    }

    /**
     * @see com.ibm.team.jfs.sdk.baseline.IBaseline#getIssued()
     */
    @Override
    public Date getIssued() {
        if (initializeUsingContent) {
            getContent();
        }
        return issued;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.jfs.sdk.baseline.IBaseline#getName()
     */
    @Override
    public String getName() {
        if (name == null) {
            String uri = getUri();
            // The name is the last path segment: for a URI ending in /baselines/b1 this yields b1;
            // with no slash, lastIndexOf gives -1 and the whole URI is kept.
            int lastSlashIndex = uri.lastIndexOf("/"); //$NON-NLS-1$
            this.name = uri.substring(lastSlashIndex + 1);
        }
        return name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.jfs.sdk.baseline.IBaseline#getQuery()
     */
    @Override
    public String getQuery() {
        if (initializeUsingContent) {
            getContent();
        }
        return query;
    }

    /**
     * @see com.ibm.team.jfs.sdk.baseline.IBaseline#getRequired()
     */
    @Override
    public String getRequired() {
        if (initializeUsingContent) {
            getContent();
        }
        return required;
    }

    public IResource getResource() {
        return resource;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.jfs.sdk.baseline.IBaseline#getTitle()
     */
    @Override
    public String getTitle() {
        if (initializeUsingContent) {
            getContent();
        }
        return title;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.jfs.sdk.baseline.IBaseline#getUri()
     */
    @Override
    public String getUri() {
        // Recomputed from the resource URI on each call rather than cached, unlike the name
        // derived from it.
        return ResourceUtil.computeOriginalUri(resource.getUri());
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIssued(Date issued) {
        this.issued = issued;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
