/*
 * Client-side library that forwards metadata collection operations to the server's
 * IMetadataCollectionService. Each remote operation wraps one service call in an anonymous
 * IServiceRunnable and routes it through callCancelableService, which passes it to the client
 * library context along with the caller's progress monitor. The only state is the context given at
 * construction, which supplies the repository and the service proxy. Per-stream scanning flags
 * travel as a JSON array of objects with string fields "UUID", "name" and "scanFlag".
 * setScanningStatus and the StreamScanningStatusInfo methods parse that array or build it, and
 * send the whole array back.
 */
package com.ibm.team.enterprise.internal.metadata.collection.client;

import com.ibm.team.enterprise.metadata.collection.client.IMetadataCollectionClient;
import com.ibm.team.enterprise.metadata.collection.common.helper.StreamScanningStatusInfo;
import com.ibm.team.enterprise.metadata.collection.common.service.IMetadataCollectionService;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class MetadataCollectionClient extends EventSource implements IMetadataCollectionClient{

    /**
     * Supplied by the factory; every service lookup and cancelable call goes through it.
     */
    private IClientLibraryContext fContext;

     public MetadataCollectionClient(IClientLibraryContext context) {
        this.fContext = context;
    }

    protected IClientLibraryContext getContext(){
        return fContext;
    }

    protected ITeamRepository getRepository() {
        return this.fContext.teamRepository();
    }

	/**
	 * The cast to T is unchecked and relies on the context returning a proxy of the requested
	 * interface.
	 */
	protected <T> T getService(Class<T> clazz) {
		return (T) getContext().getServiceInterface(clazz);
	}

	/*
     * Calls to server
     */
	public String  getSourceFileMetadata(final String streamUUID, final String componentUUID, final String fileItemUUID,IProgressMonitor progressMonitor) throws TeamRepositoryException{

        // The runnable captures the final parameters; its Object result is cast back to String
        // here.
        String metadataString = (String) callCancelableService( progressMonitor,
                new IClientLibraryContext.IServiceRunnable() {
                    public Object run(IProgressMonitor ipm) throws TeamRepositoryException {
                    	String metadataString = getService().getSourceFileMetadata(streamUUID, componentUUID, fileItemUUID);
                        return metadataString;
                    }
                });
        return metadataString;
	}

	public void setSourceFileMetadata(final String streamUUID, final String componentUUID, final String fileItemUUID, final String metadataString, IProgressMonitor progressMonitor)  throws TeamRepositoryException{
	    callCancelableService( progressMonitor, new IClientLibraryContext.IServiceRunnable() { public Object run(IProgressMonitor ipm) throws TeamRepositoryException
	        {
	        	getService().setSourceFileMetadata(streamUUID, componentUUID, fileItemUUID, metadataString);
	        	return null;} });
	}

	 /**
	  * resetType is passed to the service unchanged, and the id string the service returns is
	  * handed back as is.
	  */
	 public String reset2(final String[] streamUUIDs, final int resetType, IProgressMonitor progressMonitor) throws TeamRepositoryException {
         String resetId =  (String)callCancelableService( progressMonitor, new IClientLibraryContext.IServiceRunnable() {
                 public Object run(IProgressMonitor ipm) throws TeamRepositoryException {
                     String resetId = getService().reset2(streamUUIDs, resetType);
                     return resetId; }
             });
         return resetId;
     }

     /**
      * Same pattern as reset2 but calls the service's update, returning its id string.
      */
     public String update(final String[] streamUUIDs, IProgressMonitor progressMonitor) throws TeamRepositoryException {
         String updateId =  (String)callCancelableService( progressMonitor, new IClientLibraryContext.IServiceRunnable() {
                 public Object run(IProgressMonitor ipm) throws TeamRepositoryException {
                     String updateId = getService().update(streamUUIDs);
                     return updateId; }
             });
         return updateId;
     }

     /**
      * Returns the service's message array for the given id without change.
      */
     public String[] getResetOrUpdateStatus(final String resetId, IProgressMonitor progressMonitor) throws TeamRepositoryException{
         String[] messages =  (String[])callCancelableService( progressMonitor, new IClientLibraryContext.IServiceRunnable() {
                 public Object run(IProgressMonitor ipm) throws TeamRepositoryException {
                     String[] messages = getService().getResetOrUpdateStatus(resetId);
                     return messages; }
             });
         return messages;
     }

     /**
      * Every server call in this class passes through here, so the context receives each runnable
      * together with the monitor.
      */
     protected Object callCancelableService(IProgressMonitor progressMonitor, IClientLibraryContext.IServiceRunnable serviceRunnable) throws TeamRepositoryException{
         return getContext().callCancelableService(serviceRunnable, progressMonitor);
     }

     /**
      * Declares no checked exception: a TeamRepositoryException from the call is caught here and
      * not rethrown.
      */
     public void updateAllMetadata(IProgressMonitor progressMonitor) {
         try {
             callCancelableService( progressMonitor, new IClientLibraryContext.IServiceRunnable() {
                 public Object run(IProgressMonitor ipm) throws TeamRepositoryException {
                     getService().updateAllMetadata();
                     return null; }
             });
         } catch (TeamRepositoryException e) {}
     }

 	/**
 	 * Returns the stored JSON text unparsed; setScanningStatus and getStreamScanningStatusInfos
 	 * parse it as an array of string-valued objects.
 	 */
 	public String getScanningStatusForStreams(final IProjectAreaHandle projectHandle,  IProgressMonitor progressMonitor) throws TeamRepositoryException
 	{
         String jsonString = (String) callCancelableService( progressMonitor,
                 new IClientLibraryContext.IServiceRunnable() {
                     public Object run(IProgressMonitor ipm) throws TeamRepositoryException {
                     	String scanForProjectArea = getService(IMetadataCollectionService.class).getScanningStatusForStreams(projectHandle);
                         return scanForProjectArea;
                     }} );

      	 return jsonString;

 	}

 	/**
 	 * Sends the whole JSON array string; the builders in this class emit the same three fields
 	 * that the readers expect.
 	 */
 	public void updateScanningStatusForStreams(final String jsonString, IProgressMonitor progressMonitor) throws TeamRepositoryException
 	{
         callCancelableService( progressMonitor, new IClientLibraryContext.IServiceRunnable()
         {  public Object run(IProgressMonitor ipm) throws TeamRepositoryException {
        	 getService(IMetadataCollectionService.class).updateScanningStatusForStreams(jsonString);
             return null;}
         	} );


 	}


    protected IMetadataCollectionService getService() {
        return (IMetadataCollectionService) getService(IMetadataCollectionService.class);
    }

    /**
     * Passes a null monitor; exceptions from the service call are caught inside the runnable, and
     * a TeamRepositoryException from the context call is caught outside it.
     */
    public void updateMetadata(final IWorkspaceHandle[] streams, final boolean force) throws Exception {
         try {
             callCancelableService( null, new IClientLibraryContext.IServiceRunnable() {
                 public Object run(IProgressMonitor ipm) throws TeamRepositoryException {
                     try {
                        getService().updateMetadata(streams, force);
                    } catch (Exception e) {
                    }
                     return null; }
             });
         } catch (TeamRepositoryException e) {}
    }

	/**
	 * Reads the stream's own property, not the service's JSON; Boolean.parseBoolean yields true
	 * only for "true" ignoring case, so a missing property gives false.
	 */
	public boolean isScanningSet(IWorkspace stream) {
		return Boolean.parseBoolean((String) stream.getProperties().get("team.enterprise.scan.stream"));
	}

	/**
	 * Read-modify-write: fetch the JSON for the stream's project area, change at most one entry,
	 * and send the full array back only if something changed.
	 */
	public void setScanningStatus(IWorkspace stream, boolean status, IProgressMonitor monitor) throws TeamRepositoryException {

		IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)stream.getOwner();

		String jsonString = getScanningStatusForStreams(projectAreaHandle, monitor);

		JSONArray jsonArray = null;
		try {
			jsonArray = JSONArray.parse(new StringReader(jsonString));
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		// The parsed array is used as a list of string maps, so the matching entry is edited in
		// place and then reserialized.
		List<Map<String, String>> scanningStatusStreamMaps = jsonArray;

		boolean dirty = false;
		String targetStreamUuid = stream.getItemId().getUuidValue();

		// Example: stored [{"UUID":"A","scanFlag":"false"}], stream A, status true: the entry
		// becomes "true", dirty is set and the array is written back. If no entry matches, the
		// loop ends with dirty false and nothing is sent.
		if (scanningStatusStreamMaps != null) {
			int size = scanningStatusStreamMaps.size();
			for (int i = 0; i < size; ++i)
			{
				Map<String, String> scanningStatusStreamMap = scanningStatusStreamMaps.get(i);
				// Only the first entry whose UUID matches is examined; break ends the scan there.
				if (scanningStatusStreamMap.get("UUID").equals(targetStreamUuid)) {
					boolean scanFlag = Boolean.parseBoolean(scanningStatusStreamMap.get("scanFlag"));
					if (scanFlag != status) {
						scanningStatusStreamMap.put("scanFlag", Boolean.toString(status));
						dirty = true;
					}
					break;
				}
			}
		} else if (status) {
			// No scanning status information stored.  We will only set if flag is true.
			scanningStatusStreamMaps = new ArrayList<Map<String, String>>(1);
			// The new single entry takes its name from the stream, matching the fields the readers
			// expect.
			Map<String, String> scanningStatusStreamMap = new HashMap<String, String>();
			scanningStatusStreamMap.put("UUID", targetStreamUuid);
			scanningStatusStreamMap.put("name", stream.getName());
			scanningStatusStreamMap.put("scanFlag", Boolean.TRUE.toString());
			scanningStatusStreamMaps.add(scanningStatusStreamMap);
			dirty = true;
		}

		// Each map is copied into a fresh JSONObject so the serialized array carries its fields.
		if (dirty) {
			JSONArray resultJsonArray = new JSONArray();
			for (Map<String, String> scanningStatusStreamMap: scanningStatusStreamMaps) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.putAll(scanningStatusStreamMap);
				resultJsonArray.add(jsonObject);
			}
			updateScanningStatusForStreams(resultJsonArray.toString(), monitor);
		}

	}

	/**
	 * Converts each stored entry, in array order, into a StreamScanningStatusInfo; "UUID" must
	 * hold a string that UUID.valueOf accepts.
	 */
	public List<StreamScanningStatusInfo> getStreamScanningStatusInfos(IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor)
			throws TeamRepositoryException {

		String jsonString = getScanningStatusForStreams(projectAreaHandle, monitor);

		try {
			// An IOException from parsing is rethrown wrapped in a TeamRepositoryException.
			JSONArray jsonArray = JSONArray.parse(new StringReader(jsonString));
			List<Map<String, String>> scanningStatusStreamMaps = jsonArray;
			List<StreamScanningStatusInfo> scanningStatusInfos = new ArrayList<StreamScanningStatusInfo>();
			for(Map<String, String> scanningStatusStreamMap: scanningStatusStreamMaps) {
				UUID uuid = UUID.valueOf(scanningStatusStreamMap.get("UUID"));
				String name = scanningStatusStreamMap.get("name");
				boolean scanFlag = Boolean.parseBoolean(scanningStatusStreamMap.get("scanFlag"));
				scanningStatusInfos.add(new StreamScanningStatusInfo(uuid, name, scanFlag));
			}
			return scanningStatusInfos;
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Builds the whole array from the given infos and sends it in one call, so the array holds
	 * only the streams in this list.
	 */
	public void updateStreamScanningStatusInfos(List<StreamScanningStatusInfo> scanningStatusInfos, IProgressMonitor monitor)  throws TeamRepositoryException {
		JSONArray jsonArray = new JSONArray();
		Map<String, String> map = new HashMap<String, String>();
		for (StreamScanningStatusInfo scanningStatusInfo: scanningStatusInfos) {
			// One map is reused each pass; clearing it first and copying it via putAll into a new
			// JSONObject keeps each entry separate.
			map.clear();
			map.put("UUID", scanningStatusInfo.getStreamUUID().getUuidValue());
			map.put("name", scanningStatusInfo.getStreamName());
			map.put("scanFlag", Boolean.toString(scanningStatusInfo.isSetForScanning()));
			JSONObject jsonObject = new JSONObject();
			jsonObject.putAll(map);
			jsonArray.add(jsonObject);
		}
		updateScanningStatusForStreams(jsonArray.toString(), monitor);
	}
}
