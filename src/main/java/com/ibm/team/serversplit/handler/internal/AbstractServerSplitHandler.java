package com.ibm.team.serversplit.handler.internal;

import com.ibm.team.repository.service.AbstractService;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Abstract handler which defines common methods for implementations.
 * Extends AbstractService, so this provides some common methods like getService().
 */
public abstract class AbstractServerSplitHandler extends AbstractService {
    
    protected String name;

    /**
     * Used both as the EMF package lookup key in getItemTypesToCopy and as the plugin id of every
     * status this handler creates.
     */
    protected String namespaceURI;

    protected String itemTypeURI;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    
    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name= name;
    }
    
    /**
     * The componentId argument is stored as the namespace URI.
     */
    public final void setNamespaceURI(String componentId) {
        this.namespaceURI= componentId;
    }
    
    /***
     * 
     * @return namespaceURI of this component handler
     */
    public final String getNamespaceURI() {
        return this.namespaceURI;
    }
    
    public String getItemTypeURI() {
        return itemTypeURI;
    }

    public void setItemTypeURI(String itemType) {
        this.itemTypeURI= itemType;
    }

    /**
     * To be used if the operation outcome is successful.
     * 
     * @return an OK status for this handler's namespace
     */
    protected IStatus createOKStatus() {
        // The status has an empty message.
        return new Status(Status.OK, namespaceURI, "");
    }
    
    /**
     * To be used if the operation outcome is error.
     * 
     * @param message the error message
     * @return an error status for this handler's namespace
     */
    protected IStatus createErrorStatus(String message) {
        return new Status(Status.ERROR, namespaceURI, message);
    }
}
