/*
 * Tracks one pending add or remove of a backlink on a remote OSLC resource. loadExistingState must
 * run first: it walks the target description's resource versions in order and keeps the first
 * operation that initializes and loads without error. writeModications and revertModications then
 * delegate to that operation, and do nothing while none has been kept. Equality and hashing use
 * only the backlink and the operation type.
 */
package com.ibm.team.calm.foundation.common.linking;

import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.internal.Messages;
import com.ibm.team.calm.foundation.common.internal.linking.CALMBackLink;
import com.ibm.team.calm.foundation.common.internal.linking.CALMBackLinkOperation;
import com.ibm.team.calm.foundation.common.internal.linking.HttpClientWrapper;
import com.ibm.team.calm.foundation.common.internal.linking.IHttpAccess;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Manages a single backlink. This class is used to store the
 * in progress modifications of remote OSLC resources.
 */
public class CALMBackLinkUpdate
{
    private final CALMBackLink fBackLink;
    private final CALMBackLinkUpdater.OperationType fType;
    
    /**
     * Null until loadExistingState succeeds, and assigned nowhere else.
     */
    private CALMBackLinkOperation fCurrentOp;
    
    private final IHttpClient fHttpAccess;
    
    public CALMBackLinkUpdate(CALMBackLink backLink, CALMBackLinkOperation.OperationType type, IHttpAccess httpAccess)
    {
    	// Converts the older operation type with toNew and wraps the IHttpAccess so both
    	// constructors store the same field types.
    	this(backLink, type.toNew(), new HttpClientWrapper(httpAccess));
    }
    
    public CALMBackLinkUpdate(CALMBackLink backLink, CALMBackLinkUpdater.OperationType type, IHttpClient httpAccess)
    {
        fBackLink = backLink;
        fType = type;
        fHttpAccess = httpAccess;
    }
    
    public CALMBackLinkUpdater.OperationType getType()
    {
        return fType;
    }
    
    public CALMBackLinkOperation getUpdateOperation()
    {
        return fCurrentOp;
    }
    
    public void loadExistingState() throws TeamRepositoryException
    {
        OSLCResourceDescription resourceDescription = fBackLink.getLinkType().getTargetResourceDescription();
        List<OSLCResourceDescription.ResourceVersion> resourceVersions = resourceDescription.getResourceVersions();
        
        StringBuilder errorMessage = new StringBuilder();
        // An explicit iterator lets the catch block ask whether another version remains.
        for (Iterator<OSLCResourceDescription.ResourceVersion> it = resourceVersions.iterator(); it.hasNext(); )
        {
            OSLCResourceDescription.ResourceVersion curVersion = it.next();
            CALMBackLinkOperation curUpdateOp = curVersion.createCALMBackLinkOperation();
            // Versions that give no operation are skipped; an empty list, or one where no version
            // gives an operation, returns quietly with fCurrentOp still null.
            if (curUpdateOp == null)
            {
                continue;
            }
            
            try
            {
            	// The operation must be initialized with the link, type and client before it can
            	// load state.
            	curUpdateOp.initialize(fBackLink, fType, fHttpAccess);
                curUpdateOp.loadExistingState();
                // The first version that loads wins, and later versions are never tried.
                fCurrentOp = curUpdateOp;
                break;
            }
            catch (NotLoggedInException ex)
            {
                // Login failure is not version-specific, so it aborts at once instead of trying
                // the next version.
                throw ex;
            }
            catch (UnsupportedVersionException ex)
            {
                // Messages build up so the final error can list every unsupported version, e.g. v1
                // and v2 both failing gives two lines.
                errorMessage.append('\n').append(ex.getMessage());
                
                // The error is thrown only when the version that failed is the last in the list;
                // an earlier failure followed by a success discards the collected messages.
                if (it.hasNext())
                {
                    continue;
                }
                
                String message = NLS.bind(Messages.getString("CALMBackLinkUpdate.ERROR_ACCESSING_RESOURCE"), //$NON-NLS-1$
                    fBackLink.getSourceURL(), errorMessage.toString());
                throw new TeamRepositoryException(message, ex);
            }
        }
    }
    
    public void writeModications() throws TeamRepositoryException
    {
        // Calls before a successful load, or after one that found no operation, do nothing.
        if (fCurrentOp != null)
        {
            fCurrentOp.writeModications();
        }
    }
    
    public void revertModications() throws TeamRepositoryException
    {
        if (fCurrentOp != null)
        {
            fCurrentOp.revertModications();
        }
    }
    
    @Override
    public int hashCode()
    {
        // Same fields as equals, so equal updates hash alike; fCurrentOp and the client are left
        // out.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fBackLink == null) ? 0 : fBackLink.hashCode());
        result = prime * result + ((fType == null) ? 0 : fType.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CALMBackLinkUpdate other = (CALMBackLinkUpdate) obj;
        if (fBackLink == null)
        {
            if (other.fBackLink != null)
                return false;
        }
        else if (!fBackLink.equals(other.fBackLink))
            return false;
        // Enum constants are singletons, so identity comparison suffices.
        if (fType != other.fType)
            return false;
        return true;
    }
}
