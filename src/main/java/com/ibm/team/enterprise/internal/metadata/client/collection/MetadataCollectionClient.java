/*
 * Client-side wrapper that forwards metadata and stream-scanning requests to an
 * IMetadataCollectionService obtained from the client library context. Each remote call is wrapped
 * in an IServiceRunnable and run through the context's cancelable-service mechanism with the
 * caller's progress monitor. Scanning status travels as a JSON array of objects whose UUID, name
 * and scanFlag fields are strings. setScanningStatus and the two info methods read that array from
 * the service, convert it to or from maps or StreamScanningStatusInfo objects, and send the whole
 * array back. updateAllMetadata and updateMetadata swallow TeamRepositoryException, while the
 * other service calls pass it on to the caller.
 */
package com.ibm.team.enterprise.internal.metadata.client.collection;

import com.ibm.team.enterprise.metadata.client.collection.IMetadataCollectionClient;
import com.ibm.team.enterprise.metadata.collection.common.service.IMetadataCollectionService;
import com.ibm.team.enterprise.metadata.collection.common.helper.StreamScanningStatusInfo;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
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

public class MetadataCollectionClient extends EventSource implements IMetadataCollectionClient {

  private final IClientLibraryContext fContext;

  public MetadataCollectionClient(IClientLibraryContext context) {
    fContext = context;
  }

  protected IClientLibraryContext getContext() {
    return fContext;
  }

  protected ITeamRepository getRepository() {
    return fContext.teamRepository();
  }

  /**
   * The cast is unchecked, so the caller's Class argument alone decides the returned type.
   */
  protected <T> T getService(Class<T> clazz) {
    return (T) getContext().getServiceInterface(clazz);
  }

  @Override
  public String getSourceFileMetadata(final String streamUUID, final String componentUUID, final String fileItemUUID,
      IProgressMonitor progressMonitor)
      throws TeamRepositoryException {
    // The runnable ignores the monitor it is handed; cancellation is left to the context's
    // callCancelableService.
    String metadataString = (String) callCancelableService(progressMonitor, new IServiceRunnable() {
      @Override
      public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
        String result = getService().getSourceFileMetadata(streamUUID, componentUUID, fileItemUUID);
        return result;
      }
    });
    return metadataString;
  }

  @Override
  public void setSourceFileMetadata(final String streamUUID, final String componentUUID, final String fileItemUUID,
      final String metadataString, IProgressMonitor progressMonitor) throws TeamRepositoryException {
    callCancelableService(progressMonitor, new IServiceRunnable() {
      @Override
      public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
        getService().setSourceFileMetadata(streamUUID, componentUUID, fileItemUUID, metadataString);
        return null;
      }
    });
  }

  /**
   * The service's result string is returned unchanged, and resetType is passed through without any
   * checking here.
   */
  @Override
  public String reset2(final String[] streamUUIDs, final int resetType, IProgressMonitor progressMonitor)
      throws TeamRepositoryException {
    String resetId = (String) callCancelableService(progressMonitor, new IServiceRunnable() {
      @Override
      public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
        String result = getService().reset2(streamUUIDs, resetType);
        return result;
      }
    });
    return resetId;
  }

  @Override
  public String update(final String[] streamUUIDs, IProgressMonitor progressMonitor) throws TeamRepositoryException {
    String updateId = (String) callCancelableService(progressMonitor, new IServiceRunnable() {
      @Override
      public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
        String result = getService().update(streamUUIDs);
        return result;
      }
    });
    return updateId;
  }

  /**
   * The status array comes straight from the service, and the id given here is passed to it as is.
   */
  @Override
  public String[] getResetOrUpdateStatus(final String resetId, IProgressMonitor progressMonitor)
      throws TeamRepositoryException {
    String[] messages = (String[]) callCancelableService(progressMonitor, new IServiceRunnable() {
      @Override
      public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
        String result[] = getService().getResetOrUpdateStatus(resetId);
        return result;
      }
    });
    return messages;
  }

  /**
   * Every remote call in this class goes through this one method, so overriding it changes how all
   * of them are run.
   */
  protected Object callCancelableService(IProgressMonitor progressMonitor, IServiceRunnable serviceRunnable)
      throws TeamRepositoryException {
    return getContext().callCancelableService(serviceRunnable, progressMonitor);
  }


  /**
   * A TeamRepositoryException from the service is caught and dropped, so the caller gets no sign
   * that the update failed.
   */
  @Override
  public void updateAllMetadata(IProgressMonitor progressMonitor) {
    try {
      callCancelableService(progressMonitor, new IServiceRunnable() {
        @Override
        public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
          getService().updateAllMetadata();
          return null;
        }
      });
    } catch (TeamRepositoryException e) {
      // @ignore
    }
  }

  @Override
  public String getScanningStatusForStreams(final IProjectAreaHandle projectHandle, IProgressMonitor progressMonitor)
      throws TeamRepositoryException {
    String jsonString = (String) callCancelableService(progressMonitor, new IServiceRunnable() {
      @Override
      public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
        // Equivalent to calling getService(), since both look up IMetadataCollectionService.
        String result = getService(IMetadataCollectionService.class).getScanningStatusForStreams(projectHandle);
        return result;
      }
    });
    return jsonString;
  }

  @Override
  public void updateScanningStatusForStreams(final String jsonString, IProgressMonitor progressMonitor)
      throws TeamRepositoryException {
    callCancelableService(progressMonitor, new IServiceRunnable() {
      @Override
      public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
        getService(IMetadataCollectionService.class).updateScanningStatusForStreams(jsonString);
        return null;
      }
    });
  }

  protected IMetadataCollectionService getService() {
    return getService(IMetadataCollectionService.class);
  }

  /**
   * The call runs with a null monitor. Any Exception from the service is caught inside the
   * runnable, and a TeamRepositoryException from the call itself is also dropped.
   */
  @Override
  public void updateMetadata(final IWorkspaceHandle[] streams, final boolean force) throws Exception {
    try {
      callCancelableService(null, new IServiceRunnable() {
        @Override
        public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
          try {
            getService().updateMetadata(streams, force);
          } catch (Exception e) {
            //@ignore
          }
          return null;
        }
      });
    } catch (TeamRepositoryException e) {
      // @ignore
    }
  }

  @Override
  public boolean isScanningSet(IWorkspace stream) {
    // Reads the stream's own property rather than the service's JSON list; a missing property
    // gives parseBoolean(null), which is false.
    return Boolean.parseBoolean((String) stream.getProperties().get("team.enterprise.scan.stream"));
  }

  /**
   * Fetches the project area's scanning list, changes or adds this stream's scanFlag, and writes
   * the list back only when something changed.
   */
  @Override
  public void setScanningStatus(IWorkspace stream, boolean status, IProgressMonitor monitor)
      throws TeamRepositoryException
  {
    // The stream's owner must be a project area handle, or this cast throws ClassCastException.
    IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) stream.getOwner();
    String jsonString = getScanningStatusForStreams(projectAreaHandle, monitor);

    JSONArray jsonArray = null;
    try {
      jsonArray = JSONArray.parse(new StringReader(jsonString));
    } catch (IOException e) {
      throw new TeamRepositoryException(e);
    }
    // The parsed JSONArray is used directly as a list of string maps, so later edits change the
    // parsed objects themselves.
    List<Map<String, String>> scanningStatusStreamMaps = jsonArray;

    boolean dirty = false;
    String targetStreamUuid = stream.getItemId().getUuidValue();
    if (scanningStatusStreamMaps != null) {
      int size = scanningStatusStreamMaps.size();
      for (int i = 0; i < size; i++) {
        Map<String, String> scanningStatusStreamMap = scanningStatusStreamMaps.get(i);
        // Example: with the list [{UUID:"a", scanFlag:"false"}], target "a" and status true, the
        // flag becomes "true" and dirty is set.
        if (scanningStatusStreamMap.get("UUID").equals(targetStreamUuid)) {
          boolean scanFlag = Boolean.parseBoolean(scanningStatusStreamMap.get("scanFlag"));
          if (scanFlag != status) {
            scanningStatusStreamMap.put("scanFlag", Boolean.toString(status));
            dirty = true;
          }
          // Only the first matching entry is examined; any later entry with the same UUID is left
          // as it is.
          break;
        }
      }
    }
    else {
      // A new single-entry list is built only when enabling; disabling a stream with no list
      // leaves nothing to write.
      if (status) {
        // add this stream onto the list
        scanningStatusStreamMaps = new ArrayList<Map<String, String>>(1);

        Map<String, String> scanningStatusStreamMap = new HashMap<String, String>();
        scanningStatusStreamMap.put("UUID", targetStreamUuid);
        scanningStatusStreamMap.put("name", stream.getName());
        scanningStatusStreamMap.put("scanFlag", Boolean.TRUE.toString());
        scanningStatusStreamMaps.add(scanningStatusStreamMap);
        dirty = true;
      }
    }

    // Skipping the write when nothing changed avoids a needless service call.
    if (dirty) {
      // Entries may be plain HashMaps from the new-list branch, so each one is copied into a
      // JSONObject before serializing.
      JSONArray resultJsonArray = new JSONArray();
      for (Map<String,String> scanningStatusStreamMap : scanningStatusStreamMaps) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putAll(scanningStatusStreamMap);
        resultJsonArray.add(jsonObject);
      }

      updateScanningStatusForStreams(resultJsonArray.toString(), monitor);
    }
  }

  @Override
  public List<StreamScanningStatusInfo> getStreamScanningStatusInfos(IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor)
      throws TeamRepositoryException
  {
    // Each JSON entry becomes one StreamScanningStatusInfo, kept in list order.
    String jsonString = getScanningStatusForStreams(projectAreaHandle, monitor);
    try {
      JSONArray jsonArray = JSONArray.parse(new StringReader(jsonString));
      List<Map<String, String>> scanningStatusStreamMaps = jsonArray;

      List<StreamScanningStatusInfo> scanningStatusInfos = new ArrayList<StreamScanningStatusInfo>();
      for (Map<String, String> scanningStatusStreamMap : scanningStatusStreamMaps) {
        UUID uuid = UUID.valueOf(scanningStatusStreamMap.get("UUID"));
        String name = scanningStatusStreamMap.get("name");
        // A missing or non-"true" scanFlag parses as false.
        boolean scanFlag = Boolean.parseBoolean(scanningStatusStreamMap.get("scanFlag"));
        scanningStatusInfos.add(new StreamScanningStatusInfo(uuid, name, scanFlag));
      }
      return scanningStatusInfos;
    } catch (IOException e) {
      throw new TeamRepositoryException(e);
    }
  }

  @Override
  public void updateStreamScanningStatusInfos(List<StreamScanningStatusInfo> scanningStatusInfos, IProgressMonitor monitor)
      throws TeamRepositoryException
  {
    JSONArray jsonArray = new JSONArray();
    // One map is reused for every entry; this works because putAll copies its entries into a new
    // JSONObject before clear() runs again.
    Map<String, String> map = new HashMap<String, String>();
    for (StreamScanningStatusInfo scanningStatusInfo : scanningStatusInfos) {
      map.clear();
      map.put("UUID", scanningStatusInfo.getStreamUUID().getUuidValue());
      map.put("name", scanningStatusInfo.getStreamName());
      map.put("scanFlag", Boolean.toString(scanningStatusInfo.isSetForScanning()));

      JSONObject jsonObject = new JSONObject();
      jsonObject.putAll(map);
      jsonArray.add(jsonObject);
    }

    // The full list goes out in a single call; an empty input list sends an empty JSON array.
    updateScanningStatusForStreams(jsonArray.toString(), monitor);
  }

}
