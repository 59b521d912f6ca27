/*
 * Task run after the outermost transaction that applies friend changes to discovery service
 * contributions. Each TaskParam in the data array either removes the contributions of an
 * application id or updates them from a root services URL, application id, name and internal flag.
 * It does nothing on servers that do not provide core integration services, and nothing when the
 * transaction fails.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.async.AbstractPostOutermostTransactionTask;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.BasicEObjectImpl;

public class FriendsConfigUpdateTask extends AbstractPostOutermostTransactionTask {

    /**
     * The task id is the simple class name.
     */
    public static String TASKID = FriendsConfigUpdateTask.class.getSimpleName();
    
    /**
     * The fields are package-private and carry no EMF features; transactionSucceeded reads them
     * directly.
     */
    public static class TaskParam extends BasicEObjectImpl {
        String scrUrl;
        String appId, appName;
        boolean internal;
        boolean remove;
    }
    
    public FriendsConfigUpdateTask() {
    }

    @Override
    public String getTaskId() {
        return TASKID;
    }

    @Override
    public void transactionSucceeded(EObject data[], boolean wasReadOnlyTransaction) {
        
        // Running this on a provider that isn't also jts, is useless.
        IServerDescriptionService serverDescriptionService = (IServerDescriptionService)
                getService(IServerDescriptionService.class);
        if (!serverDescriptionService.providesCoreIntegrationServices()) {
            return;
        }
        
        // This check comes after the server check, so a server without core integration services
        // returns quietly even when data is null.
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("The data argument must not be null or empty"); //$NON-NLS-1$
        }
        
        IDiscoveryUpdateService discoveryService = (IDiscoveryUpdateService) getService(IDiscoveryUpdateService.class);
        
        // The cast requires the caller to pass an actual TaskParam array; an EObject array that
        // merely holds TaskParams would throw ClassCastException.
        for (TaskParam param : (TaskParam[]) data) {
            try {
                if (param.remove) {
                    discoveryService.removeServiceContributions(param.appId);
                } else {
                    discoveryService.updateServiceContributions(param.scrUrl, param.appId, param.appName, param.internal, false);
                }
            } catch (Exception e) {
                // A failure on one entry is printed, and the loop goes on to the next entry.
                e.printStackTrace();
            }
        }        
    }

    @Override
    public void transactionFailed(EObject[] data) {
    }

}
