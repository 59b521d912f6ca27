/*
 * Implements the build map client by sending each operation to the IBuildMapService found through
 * the client library context. Every method except getBuildMapStatesLimit wraps its work in a
 * runnable passed to callCancelableService together with the caller's progress monitor. The
 * runnable then makes one or more service calls. Every build map the server returns, whether
 * current or a past state, goes through initUnsetCollections before it reaches the caller.
 * getBuildMapStatesLimit calls the service directly, with no runnable and no monitor.
 */
package com.ibm.team.enterprise.build.buildmap.client.internal;

import com.ibm.team.enterprise.build.buildmap.client.IBuildMapClient;
import com.ibm.team.enterprise.build.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLogHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemHandle;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class BuildMapClient implements IBuildMapClient { 

  /**
   * Set once by the constructor and used both to look up the service and to run cancelable calls.
   */
  private IClientLibraryContext context;
  
  public BuildMapClient(IClientLibraryContext context) {
      this.context = context;
  }

  /**
   * Looks the service up on each call rather than holding it in a field.
   */
  protected IBuildMapService getService() {
	  return (IBuildMapService) context.getServiceInterface(IBuildMapService.class);
  }
  
  public IBuildMap getBuildMap(final IBuildMapHandle handle, IProgressMonitor monitor)
                                                              throws TeamRepositoryException
  {
	  // fetchComplete may return null; initUnsetCollections passes null through, so the caller
	  // gets null when no map exists.
	  return (IBuildMap) context.callCancelableService(new IClientLibraryContext.IServiceRunnable<IBuildMap>() {
		  public IBuildMap run(IProgressMonitor monitor)
		  throws TeamRepositoryException {
			  IBuildMap bm = getService().fetchComplete(handle);
			  return initUnsetCollections(bm);
		  }
	  }, monitor); 
  } 
  
  public IBuildMap getBuildMap(final UUID buildableFileUUID, final UUID buildDefinitionUUID, final IProgressMonitor monitor)
          throws TeamRepositoryException
  {
	  return (IBuildMap)context.callCancelableService(new IClientLibraryContext.IServiceRunnable<IBuildMap>() {
		  public IBuildMap run(final IProgressMonitor monitor)
		  throws TeamRepositoryException {
			  // Finding the handle and fetching the full model are separate server calls; with no
			  // handle, the fetch is skipped and null is returned.
			  IBuildMapHandle handle = getService().getBuildMapHandle(buildableFileUUID, buildDefinitionUUID);
			  if (handle == null)
				  return null;
			  // Checks the runnable's monitor between the two server calls, so a cancel after the
			  // lookup stops before the full fetch.
			  if (monitor != null && (monitor.isCanceled()))
				  throw new OperationCanceledException();
			  IBuildMap bm = getService().fetchComplete(handle); 
			  return initUnsetCollections(bm);
		  }
	  }, monitor); 

  }
  
  public IBuildMapHandle saveBuildMap(final IBuildMap buildMap, IProgressMonitor monitor)
                                                                 throws TeamRepositoryException
  {
	  return (IBuildMapHandle)context.callCancelableService(new IClientLibraryContext.IServiceRunnable<IBuildMapHandle>() {  
		  public IBuildMapHandle run(IProgressMonitor monitor)
		  throws TeamRepositoryException {
			  // Returns the server's handle unchanged; the buildMap argument is not passed through
			  // initUnsetCollections.
			  return getService().save(buildMap);
		  }
	  }, monitor);
  } 
  
  public IBuildMap getBuildMapState(final IBuildMapHandle stateHandle, IProgressMonitor monitor)
                                             throws TeamRepositoryException 
  { 
	  return (IBuildMap)context.callCancelableService(new IClientLibraryContext.IServiceRunnable<IBuildMap>() {
		  public IBuildMap run(IProgressMonitor monitor)
		  throws TeamRepositoryException {
			  // A historical state gets the same collection initialization as a current map.
			  IBuildMap bm = getService().fetchStateComplete(stateHandle);
			  return initUnsetCollections(bm);
		  }
	  }, monitor);
  } 

  /**
  * Initialize attributes that have no values to be empty collections.
  */ 
  protected IBuildMap initUnsetCollections(IBuildMap bm) { 
    // A null model is returned as is, without the unprotect and protect steps.
    if (bm == null) return null;

    // Temporarily turn off the protection while calling into EMF.
    ItemUtil.unprotect((ItemHandle) bm);
      
    // getEAllStructuralFeatures includes inherited features, so collections declared on supertypes
    // are covered too.
    for (Iterator /*EStructuralFeature*/ i = ((EObject) bm).eClass().getEAllStructuralFeatures().iterator();
                                                                   i.hasNext();) 
     { 
        EStructuralFeature feature = (EStructuralFeature) i.next(); 
        // Only features that are many-valued, currently unset and persistent according to ItemUtil
        // are assigned the empty list. Single-valued, already-set and non-persistent features are
        // left untouched.
        if (feature.isMany() && !((EObject) bm).eIsSet(feature) && ItemUtil.isPersistent(((EObject) bm).eClass(), feature)) { 
            ((EObject) bm).eSet(feature, Collections.EMPTY_LIST); 
        } 
    }

    // Restores the protection removed before the loop; the same object, changed in place, is
    // returned.
    bm.protect(); 
    return bm; 
 } 
  
  
  public void deleteBuildLogs(final Set<IBuildLogHandle> buildLogs, IProgressMonitor monitor)
		                         throws TeamRepositoryException
  {
	  context.callCancelableService(new IClientLibraryContext.IServiceRunnable<Boolean>() {
		  public Boolean run(IProgressMonitor monitor)
		  throws TeamRepositoryException {
			  // A null or empty set makes no service calls. Otherwise each handle is deleted with
			  // its own call; an exception ends the loop, and logs already deleted stay deleted.
			  if (buildLogs != null && buildLogs.size() > 0 ) {
				  for (Iterator iter = buildLogs.iterator(); iter.hasNext();) {
					  IBuildLogHandle buildLog = (IBuildLogHandle)iter.next();
					  getService().deleteBuildLog(buildLog);
				  }
			  }
			  // deleteBuildLogs discards this Boolean.
			  return true;
		  }
	  }, monitor);  

  }
  
  public Map<String, IAuditableHandle> getBuildMapStates(final UUID buildableFileUUID, final UUID buildDefinitionUUID, IProgressMonitor monitor)
                                               throws TeamRepositoryException
   {
	   return (Map)context.callCancelableService(new IClientLibraryContext.IServiceRunnable<Map<String, IAuditableHandle>>() {
		   public Map<String, IAuditableHandle> run(IProgressMonitor monitor)
		   throws TeamRepositoryException {
			  
			   IBuildMapHandle handle = getService().getBuildMapHandle(buildableFileUUID, buildDefinitionUUID);
			   // LinkedHashMap keeps the order of the handles returned by fetchStatesArray.
			   Map<String, IAuditableHandle> bmh = new LinkedHashMap<String, IAuditableHandle>();
			   IAuditableHandle[] handles = getService().fetchStatesArray(handle);
			  
               // labels[i] is used as the build name for handles[i]. If two labels match, for
               // example ["b1","b1"], the map holds one entry whose value is handles[1], kept in
               // the position of the first put.
               String[] labels = getService().fetchBuildNamesArray(handles);
               //Make a label - handle map
               for (int i=0; i < handles.length; i++)
            	   bmh.put(labels[i], handles[i]);
               return bmh;
		   }
	   }, monitor);
   }
  
  /**
   * Runs directly on the calling thread, with no monitor and no cancellation.
   */
  public int getBuildMapStatesLimit() {
	  return getService().getBuildMapStatesLimit();
  }

}
