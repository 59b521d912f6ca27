package com.ibm.team.jfs.sdk.baseline;

import com.ibm.team.repository.common.IContributorHandle;

import java.io.InputStream;
import java.util.Date;

/**
 * A baseline, made of an XML file referencing a number of Jazz resources.
 * 
 * @see IBaselineService
 */
public interface IBaseline {

    /**
     * @return A character encoding such as <code>UTF-8</code>.
     */
    String getCharacterEncoding();

    /**
     * @return An input stream containing the baseline's RDF XML content.
     */
    InputStream getContent();

    /**
     * @return The context URI of this {@link IBaseline}, <code>null</code> for the root context.
     */
    String getContextUri();

    /**
     * @return The length of the baseline's content.
     */
    long getContentLength();

    /**
     * @return The content type of the baseline's content.
     */
    String getContentType();

    /**
     * @return The date when this {@link IBaseline} was created.
     */
    Date getCreated();

    /**
     * @return An optional description of this {@link IBaseline}.
     */
    String getDescription();

    /**
     * @return The date when this {@link IBaseline} was issued.
     */
    Date getIssued();

    /**
     * @return The creator of this {@link IBaseline}.
     */
    IContributorHandle getCreator();

    /**
     * @return The name of this {@link IBaseline}.
     */
    String getName();

    /**
     * @return A query used to scope the resources used for this {@link IBaseline}, <code>null</code> if all the
     *         resources persisted in the context of this {@link IBaseline} have to be snapshotted.
     */
    String getQuery();

    /**
     * @return The URI of the resource required to be present within this {@link IBaseline}, can be <code>null</code>.
     */
    String getRequired();

    /**
     * @return A human-readable title for this baseline, may be <code>null</code>.
     */
    String getTitle();

    /**
     * @return The absolute URI of the resource this {@link IBaseline} controls in the global JFS context.
     */
    String getUri();
}
