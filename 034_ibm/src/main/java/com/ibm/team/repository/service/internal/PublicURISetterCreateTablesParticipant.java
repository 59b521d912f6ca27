/*
 * Runs after table creation and asks the server description service to store the public URI in the
 * database. The outcome is reported as an IStatus instead of being thrown. A missing service and
 * any exception from the call both become ERROR statuses with localized messages, and success
 * yields an OK status with an empty message.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.db.createtables.AbstractCreateTablesParticipant;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.internal.nls.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A simple participant class for create tables that simply calls the
 * server description service setPublicUriInDatabase() method after
 * the tables are created.
 * 
 * See IBaseServerDescriptionService.setPublicUriInDatabase() for functional
 * details of what this method does.
 */
public class PublicURISetterCreateTablesParticipant extends AbstractCreateTablesParticipant {
    /**
     * Plugin id attached to every status this participant returns.
     */
    private static final String COMPONENT_ID = "com.ibm.team.repository.service";
    
    private IStatus createErrorStatus(String message) {
        return new Status(IStatus.ERROR,COMPONENT_ID,message);
    }

    private IStatus createErrorStatus(String message, Throwable throwable) {
        return new Status(IStatus.ERROR,COMPONENT_ID,message, throwable);
    }
    
    private IStatus createOKStatus() {
        return new Status(IStatus.OK,COMPONENT_ID,"");
    }
    
    @Override
    public IStatus postCreateTables() throws TeamRepositoryException {
        IBaseServerDescriptionService serverDescriptionService = getService(IBaseServerDescriptionService.class);
        // A missing service is reported as an error status, so table creation sees a failure
        // result instead of an exception.
        if (serverDescriptionService == null) {            
            String message = Messages.getServerString("SetPublicURICreateTablesParticipant.BaseServerDescriptionServiceIsNull");
            return createErrorStatus(message);
        }
        
        try { 
            serverDescriptionService.setPublicUriInDatabase();
        } catch (Exception e) {
            String message = Messages.getServerString("SetPublicURICreateTablesParticipant.ErrorSettingPublicUrl"); 
            return createErrorStatus(message, e);
        }

        return createOKStatus();
    }
}
