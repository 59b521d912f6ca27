/*
 * Exposes developer mode as the inverse of the JVM-wide system property
 * com.ibm.team.repository.neverSerializeExceptions. The local methods return booleans, and the
 * REST variants wrap the local result in an OK StatusDTO whose id is 1 for true and 0 for false.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeveloperModeRestService extends AbstractService implements IDeveloperModeRestService {
    
    static final Log LOG  = LogFactory.getLog(DeveloperModeRestService.class);

    @Override
    protected void activate() {
        super.activate();
    }

    @SuppressWarnings("nls")
    @Override
    public Boolean getDevModeLocal() throws TeamRepositoryException {
        String oldValue = System.getProperty("com.ibm.team.repository.neverSerializeExceptions");
        // A missing property parses as false, so this returns true by default.
        return !Boolean.parseBoolean(oldValue);
    }
    
    @SuppressWarnings("nls")
    @Override
    public Boolean postDevModeLocal(DevMode newMode) {
        // The stored value is the negation of newMode.mode, and that stored property value is what
        // gets returned; for example, mode true stores and returns false.
        Boolean newModeBoolean = !(newMode.mode);
        // setProperty changes the value for the whole JVM, not just for this service or request.
        System.setProperty("com.ibm.team.repository.neverSerializeExceptions", newModeBoolean.toString());
        return newModeBoolean;
    }
    
    @Override
    public StatusDTO postDevMode(DevMode newMode) throws TeamRepositoryException {
        Boolean retVal = postDevModeLocal(newMode);
        StatusDTO status = getStatus(retVal);
        return status;
    }

    @Override
    public StatusDTO getDevMode() throws TeamRepositoryException {
        boolean devMode = getDevModeLocal();
        StatusDTO status = getStatus(devMode);
        return status;
    }

    private StatusDTO getStatus(Boolean value){
        StatusDTO status = DtoFactory.eINSTANCE.createStatusDTO();
        status.setCode(StatusCode.OK_LITERAL);
        status.setId(value?1:0);
        return status;
    }

}
