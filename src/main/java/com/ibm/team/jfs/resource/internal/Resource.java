/*
 * Declares the full resource model type, combining Auditable, its own ResourceHandle type and the
 * public IResource. It carries attributes for the URI, content, content type, archive state and
 * context URI, plus server-side data such as creator, times, ancestry, copy and merge sources,
 * expiry and storage area. Every attribute except the ancestor list has get, set, unset and isSet
 * methods.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Auditable;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * A resource whose content is available via the IContent interface.
 */
public interface Resource extends Auditable, ResourceHandle, IResource {
    //Normal attributes
    
    String getUri();
    void setUri(String newUri);
    void unsetUri();
    boolean isSetUri();
    
    IContent getContent();
    void setContent(IContent newContent);
    void unsetContent();
    boolean isSetContent();
    
    String getContentType();
    void setContentType(String newContentType);
    void unsetContentType();
    boolean isSetContentType();
    
    /**
     * isArchived returns a primitive boolean, so an unset archive state still reads as true or
     * false; isSetArchived tells it apart from an explicit false.
     */
    boolean isArchived();
    void setArchived(boolean newArchived);
    void unsetArchived();
    boolean isSetArchived();
    
    String getContextUri();
    void setContextUri(String newContextUri);
    void unsetContextUri();
    boolean isSetContextUri();
    
    //Server attributes
    
    IContributorHandle getCreator();
    void setCreator(IContributorHandle newCreator);
    void unsetCreator();
    boolean isSetCreator();
        
    /**
     * Creation time is a java.sql.Timestamp while expiry is a java.util.Date; a Timestamp can be
     * passed where a Date is expected, but not the reverse.
     */
    Timestamp getCreated();
    void setCreated(Timestamp newCreated);
    void unsetCreated();
    boolean isSetCreated();
    
    /**
     * The raw List has no setter; only reading, unsetting and the isSet check are declared for
     * ancestors.
     */
    List getAncestors();
    void unsetAncestors();
    boolean isSetAncestors();
    
    String getMergePredecessorUri();
    void setMergePredecessorUri(String newMergePredecessorUri);
    void unsetMergePredecessorUri();
    boolean isSetMergePredecessorUri();

    String getCopiedFromUri();
    void setCopiedFromUri(String newCopiedFromUri);
    void unsetCopiedFromUri();
    boolean isSetCopiedFromUri();
    
    Date getExpiresOn();
    void setExpiresOn(Date newExpiresOn);
    void unsetExpiresOn();
    boolean isSetExpiresOn();
    
    IResourceHandle getStorageArea();
    void setStorageArea(IResourceHandle newStorageArea);
    void unsetStorageArea();
    boolean isSetStorageArea();
    
    //Server attributes - Exposed through IResource
    
    String getChangeId();
    void setChangeId(String newChangeId);
    void unsetChangeId();
    boolean isSetChangeId();
    
}
