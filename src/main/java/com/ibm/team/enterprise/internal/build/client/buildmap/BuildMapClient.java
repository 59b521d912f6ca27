/*
 * Client-side access to build maps that forwards each request to the IBuildMapService looked up
 * from the client library context given at construction. Most public methods wrap a single service
 * call in an IServiceRunnable and run it through the context's callCancelableService with the
 * caller's monitor. The exceptions are getBuildMapStatesLimit, which calls the service directly,
 * and the URI overload of getBuildMap, which delegates to getBuildMapState. Build maps returned by
 * getBuildMap and getBuildMapState pass through initUnsetCollections, so unset persistent
 * many-valued features come back as empty lists. The context is the only state held.
 */
package com.ibm.team.enterprise.internal.build.client.buildmap;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLogHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.client.buildmap.IBuildMapClient;
import com.ibm.team.enterprise.common.client.util.URIUtilities;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemHandle;

import java.net.URI;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class BuildMapClient implements IBuildMapClient
{
    /**
     * Used both to look up the service and to run every cancelable call.
     */
    private final IClientLibraryContext context;

    public BuildMapClient(IClientLibraryContext context)
    {
        this.context=context;
    }

    protected IBuildMapService getService()
    {
        // The service interface is looked up again on every call, not cached in a field.
        return (IBuildMapService) context.getServiceInterface(IBuildMapService.class);
    }

    /*
     * Sets every unset persistent multi-valued feature to an empty list.
     */
    protected IBuildMap initUnsetCollections(IBuildMap bm)
    {
        // A null result from the service passes straight through, so callers of getBuildMap can
        // receive null.
        if (bm==null)
            return null;
        // The fetched item is unprotected so that eSet below may change it, and protect() near the
        // end makes it read-only again before it is returned.
        ItemUtil.unprotect((ItemHandle)bm);
        // All structural features are used, which includes those inherited from supertypes.
        List<?> features=((EObject)bm).eClass().getEAllStructuralFeatures();
        for (Iterator<?> i=features.iterator();i.hasNext();)
        {
            EStructuralFeature feature=(EStructuralFeature) i.next();
            // Only features that are many-valued, unset and persistent are filled in.
            if (feature.isMany())
            {
                if (!((EObject)bm).eIsSet(feature))
                {
                    // Features that are already set stay as they are, even when empty. Transient
                    // features stay unset.
                    if (ItemUtil.isPersistent(((EObject)bm).eClass(), feature))
                    {
                        ((EObject)bm).eSet(feature, Collections.EMPTY_LIST);                        
                    }
                }
            }
        }
        bm.protect();
        return bm;
    }

    public void delete(final IBuildMapHandle handle, IProgressMonitor monitor) throws TeamRepositoryException
    {
        // callCancelableService runs the runnable with the monitor. The runnable's own monitor
        // parameter hides the outer one.
        context.callCancelableService(new IServiceRunnable<Object>()
        {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                getService().delete(handle);
                return null;
            }
        }, monitor);
    }

    public void deleteHistory(final IBuildMapHandle handle, IProgressMonitor monitor) throws TeamRepositoryException
    {
        context.callCancelableService(new IServiceRunnable<Object>()
        {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                getService().deleteHistory(handle);
                return null;
            }
        }, monitor);
    }

    public void deleteBuildLogs(final Set<IBuildLogHandle> buildLogs, IProgressMonitor monitor) 
    throws TeamRepositoryException {
    	// The Boolean result is discarded, because the method returns void.
    	context.callCancelableService(new IServiceRunnable<Boolean>()
        {
			public Boolean run(IProgressMonitor monitor) throws TeamRepositoryException {
				// A null or empty set makes no service call. Otherwise each log is deleted in its
				// own call, in set iteration order. If one call throws, the loop stops, and the
				// logs already deleted stay deleted.
				if ((buildLogs != null) && (buildLogs.size() > 0)) {
					for (IBuildLogHandle buildLog : buildLogs) {
						getService().deleteBuildLog(buildLog);
					}
				}
				return true;
			}
		}, monitor);
	}

    public void deleteBuildMapState(final IBuildMapHandle handle, IProgressMonitor monitor) throws TeamRepositoryException
    {
        context.callCancelableService(new IServiceRunnable<Object>()
        {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // Deletes the map's state through deleteState. delete and deleteHistory above use
                // separate service operations.
                getService().deleteState(handle);
                return null;
            }
        }, monitor);
    }

    public IBuildMap getBuildMap(final IBuildMapHandle handle, IProgressMonitor monitor) throws TeamRepositoryException
    {
        return context.callCancelableService(new IServiceRunnable<IBuildMap>()
        {
            public IBuildMap run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                IBuildMap bm; 
                bm = getService().fetchComplete(handle);
                return initUnsetCollections(bm);
            }
        }, monitor);
    }
    
    public IBuildMap getBuildMap(final UUID buildableFileUUID, final UUID buildDefinitionUUID, IProgressMonitor monitor) throws TeamRepositoryException
    {
        return context.callCancelableService(new IServiceRunnable<IBuildMap>()
        {
            public IBuildMap run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                IBuildMap bm = null;
                // Finds the map from the buildable file and build definition UUIDs. If no map
                // exists, the method returns null without fetching anything.
                IBuildMapHandle handle = getService().getBuildMapHandle(buildableFileUUID, buildDefinitionUUID);
            	if (handle == null){
            	   return null;
            	} else {
            	    // Checks for cancellation between the two service round trips.
            	    // OperationCanceledException is unchecked, so it is thrown without being
            	    // declared.
            	    if (monitor != null && monitor.isCanceled()) throw new OperationCanceledException();
                    bm = getService().fetchComplete(handle);
            	}
                return initUnsetCollections(bm);
            }
        }, monitor);
    }
    
    public IBuildMap getBuildMap(URI buildMapURI, IProgressMonitor monitor) throws TeamRepositoryException
    {
    	IItemHandle itemHandle = URIUtilities.getItemHandle(buildMapURI);
    	// A URI that resolves to any other kind of item handle gives null.
    	IBuildMapHandle buildMapHandle = itemHandle instanceof IBuildMapHandle ? (IBuildMapHandle) itemHandle : null;
    	// The handle is fetched as a state through fetchStateComplete, not through fetchComplete
    	// as in the other getBuildMap overloads.
    	return buildMapHandle != null ? getBuildMapState(buildMapHandle, monitor) : null;

    }

    public IBuildMap getBuildMapState(final IBuildMapHandle stateHandle, IProgressMonitor monitor) throws TeamRepositoryException
    {
        return context.callCancelableService(new IServiceRunnable<IBuildMap>()
        {
            public IBuildMap run(IProgressMonitor monitor) throws TeamRepositoryException
            {
            	IBuildMap bm = null;
            	// Fetches a single state (history entry) of a map in full, then fills in its empty
            	// collections as getBuildMap does.
            	bm = getService().fetchStateComplete(stateHandle);
                return initUnsetCollections(bm);
            }
        }, monitor);
    }

    public Map<String,IAuditableHandle> getBuildMapStates(final UUID buildableFileUUID, final UUID buildDefinitionUUID, IProgressMonitor monitor) throws TeamRepositoryException
    {
        return context.callCancelableService(new IServiceRunnable<Map<String,IAuditableHandle>>()
        {
            public Map<String,IAuditableHandle> run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                IBuildMapHandle handle = getService().getBuildMapHandle(buildableFileUUID, buildDefinitionUUID);
                // LinkedHashMap keeps the order in which fetchStatesArray returned the states.
                Map<String,IAuditableHandle> bmh = new LinkedHashMap<String,IAuditableHandle>();
                IAuditableHandle[] h = getService().fetchStatesArray(handle);
                // The labels are read as a parallel array, so labels[n] names h[n].
                String[] labels = getService().fetchBuildNamesArray(h);
                // Duplicate build names collapse into one entry that holds the later handle. For
                // example, h = [A, B] with labels ["b1", "b1"] gives the map {"b1" = B}, which is
                // smaller than the array.
                for (int n=0;n<h.length;n++)
                    bmh.put(labels[n], h[n]);
                return bmh;
            }
        }, monitor);
    }
    
    public int getBuildMapStatesLimit()
    {
        // This call is not wrapped in callCancelableService, so it takes no monitor.
        return getService().getBuildMapStatesLimit();
    }

    public IBuildMapHandle[] getBuildMapHandles(final IBuildDefinitionHandle buildDefinition, IProgressMonitor monitor) throws TeamRepositoryException
    {
        return context.callCancelableService(new IServiceRunnable<IBuildMapHandle[]>()
        {
            public IBuildMapHandle[] run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                return getService().getBuildMapHandles(buildDefinition);
            }
        }, monitor);
    }

    public IBuildMap[] getBuildMapStates(final IBuildMapHandle buildMapHandle, IProgressMonitor monitor) throws TeamRepositoryException {    	
        return context.callCancelableService(new IServiceRunnable<IBuildMap[]>() {
            public IBuildMap[] run(IProgressMonitor monitor) throws TeamRepositoryException {
                // The states are returned exactly as the service sends them. initUnsetCollections
                // is not applied here.
                return getService().getBuildMapStates(buildMapHandle);
            }
        }, monitor);
    }
    
    public Integer getBuildMapStateCount(final IBuildMapHandle buildMapHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        return context.callCancelableService(new IServiceRunnable<Integer>() {
            public Integer run(IProgressMonitor monitor) throws TeamRepositoryException {
                return getService().getBuildMapStateCount(buildMapHandle);
            }
        }, monitor);
    }

    public IBuildMapHandle saveBuildMap(final IBuildMap buildMap, IProgressMonitor monitor) throws TeamRepositoryException
    {
        return context.callCancelableService(new IServiceRunnable<IBuildMapHandle>()
        {
            public IBuildMapHandle run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // Returns the handle the service assigns to the saved map.
                return getService().save(buildMap);
            }
        }, monitor);
    }
}
