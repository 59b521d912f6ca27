/*
 * Gathers the state of one scan of a stream: the scan requests, the flags parsed from the scan
 * arguments, caches of language definitions and configuration utilities, the excluded components,
 * the parts to scan, and running counters kept in an IScanSummary. The constructor stores the
 * services, builds the log and parses the arguments, then resolves the excluded components and the
 * parts to scan, and only then writes the startup log lines. Repository failures in those steps go
 * into the constructor status rather than being thrown, so callers must check getConstructorStatus
 * before relying on the object. Most settings come from the first scan request, while the parts
 * map merges the scan lists of every request. Each counter increment sets a changed flag that the
 * caller clears with resetScanSummaryChangedFlag.
 */
package com.ibm.team.enterprise.scd.internal.service.scan;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.enterprise.scd.common.ScanArgumentParser;
import com.ibm.team.enterprise.scd.common.Status;
import com.ibm.team.enterprise.scd.common.model.IComponentEntry;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanSummary;
import com.ibm.team.enterprise.scd.common.model.ScanScope;
import com.ibm.team.enterprise.scd.common.model.ScanType;
import com.ibm.team.enterprise.scd.internal.common.model.ScdFactory;
import com.ibm.team.enterprise.scd.internal.service.CancelledScanChecker;
import com.ibm.team.enterprise.scd.internal.service.ScdServiceUtil;
import com.ibm.team.enterprise.scd.internal.service.logging.IScanLog;
import com.ibm.team.enterprise.scd.internal.service.logging.Scan2FileLog;
import com.ibm.team.enterprise.scd.internal.service.logging.ScanLogFactory;
import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.enterprise.scd.internal.service.resource.StreamHelper;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class ScanInfo
{
  /**
   * Must hold at least one request, since the constructor and most queries read element 0.
   */
  private IScanRequest[]                             scanRequests;
  private IWorkspace                                 stream;
  private StreamHelper                               streamHelper;
  private CancelledScanChecker                       cancelledScanChecker; 
  /**
   * Only stored and returned here, through its setter and getter.
   */
  private String                                     streamResourceIfModifiedSince;
  private IServerSideSystemDefinitionService         serverSideSystemDefinitionService; 
  private IRepositoryItemService                     repositoryItemService; 
  private IScmService                                scmService;
  /**
   * Has no value until setScanWorkspaces is called, and isForcedShare dereferences it, so it must
   * be set before that call.
   */
  private ScanWorkspaces                             scanWorkspaces;
  private IServerSideVersionedContentService         serverSideVersionedContentService;
  private boolean                                    warningsIssued;
  /**
   * Set by the orphaned-fragments argument or by dump code "o"; ordinary scans leave it false.
   */
  private boolean                                    nonScanOperation;
  private boolean                                    fullDumpArg;
  private boolean                                    modifiedDumpArg;
  private boolean                                    previewArg;
  private boolean                                    debugArg;
  private boolean                                    deleteArg;
  private boolean                                    orphanedFragmentArg;
  private boolean                                    timestampsArg;
  /**
   * Holds the text after the URL marker or the "uuid:" marker of the share argument, and stays
   * null when there is no share argument or neither marker is found.
   */
  private String                                     shareSeedStreamId;
  private int                                        numberOfComponentsShared;
  /**
   * Starts at 30000 and is replaced by the indexing-timeout argument, which is given in seconds.
   */
  private long                                       indexingTimeout;   // milliseconds
  private IScanLog                                   scanLog;
  
  /**
   * Passed in as maxSize and only returned here.
   */
  private long                                       resourceMaxSize;
  private IScanSummary                               scanSummary;
  /**
   * Raised by every counter change and cleared only by resetScanSummaryChangedFlag, so it reports
   * changes since the last reset.
   */
  private boolean                                    isScanSummaryChanged;
  /**
   * Collects argument parse errors, share and timeout errors, and repository exceptions from
   * construction.
   */
  private Status                                     constructorStatus;
  /**
   * Keyed by language definition UUID, and shared by getLanguageDefinition and
   * populatePartsToScanMap so each definition is fetched once.
   */
  private Map<UUID, ILanguageDefinition>             languageDefinitionCache;
  /**
   * Keyed by the file prefix from ScanUtil.getFilePrefix, so files with the same prefix reuse one
   * default definition lookup.
   */
  private Map<String, ILanguageDefinition>           defaultLanguageDefinitionCache;
  /**
   * One ConfigurationUtility per component id, reused across FILE-scope entries in the same
   * component.
   */
  private Map<UUID, IConfigurationUtility>           configurationUtilityCache;
  /**
   * Maps each component id to its name, taken from the first request's component entries.
   */
  private Map<UUID, String>                          excludedComponents;
  /**
   * Keyed by item id; each value is an ILanguageDefinition, IComponent or IFileItem, depending on
   * the scope of the request that added it.
   */
  private Map<UUID, Object>                          partsToScanMap;
  
  public ScanInfo(IScanRequest[] scanRequests,
                  IWorkspace stream, 
                  long maxSize, 
		  CancelledScanChecker cancelledScanChecker, 
                  IServerSideSystemDefinitionService definitionService,
		  IRepositoryItemService itemService, 
		  IScmService scmService,
		  IServerSideVersionedContentService versionedContentService) 
  {
    this.scanRequests = scanRequests; 
    this.stream = stream;
    this.resourceMaxSize = maxSize;
    this.cancelledScanChecker = cancelledScanChecker;
    this.serverSideSystemDefinitionService = definitionService;
    this.repositoryItemService = itemService; 
    this.scmService = scmService;
    this.serverSideVersionedContentService = versionedContentService;
    languageDefinitionCache = new HashMap<UUID, ILanguageDefinition>();
    defaultLanguageDefinitionCache = new HashMap<String, ILanguageDefinition>();
    configurationUtilityCache = new HashMap<UUID, IConfigurationUtility>();
    // Set before initializeLog runs, so a parsed timeout argument overrides this default rather
    // than being overwritten by it.
    indexingTimeout = 30000L;  // default
    this.constructorStatus = new Status(); 
    this.scanSummary = ScdFactory.eINSTANCE.createScanSummary();
    // Must run before the try block, because populatePartsToScanMap writes debug lines to scanLog
    // and needs the debug setting already applied.
    initializeLog();
    try 
    {
      // make sure both excludedComponents and partsToScanMap are populated before logging statements 
      populateExcludedComponentsList();
      populatePartsToScanMap(); 
      logStartupStatements();
    } 
    catch (TeamRepositoryException tre) 
    {
      // Later steps in the try block are skipped, so the maps and startup log may be incomplete;
      // the error is only visible through getConstructorStatus.
      constructorStatus.addException(tre);
    }
  }

  /**
   * 
   * This method logs the standard statements at the beginning of a scan 
   * @throws TeamRepositoryException 
   * 
   */
  private void logStartupStatements() throws TeamRepositoryException
  {
    // log stream to be scanned 
    scanLog.log(NLS.bind(Messages.getCommonString("ScanService.SCAN_REQUESTED"), stream.getName())); //$NON-NLS-1$

    // log type - reset or update
    String type = (scanRequests[0].getType()==ScanType.RESET)?"Reset":"Update"; //$NON-NLS-1$ //$NON-NLS-2$
    scanLog.log(NLS.bind(Messages.getCommonString("ScanService.SCAN_TYPE"), type)); //$NON-NLS-1$

    // log scope of scan
    String scope = "Stream"; //$NON-NLS-1$ 
    // Any scope other than COMPONENT, LANGDEF or FILE keeps the "Stream" label.
    if (scanRequests[0].getScope()==ScanScope.COMPONENT) 
    {
      scope = "Component"; //$NON-NLS-1$ 
    }
    else if (scanRequests[0].getScope()==ScanScope.LANGDEF)
    {
      scope = "Language Definition"; //$NON-NLS-1$ 
    }
    else if (scanRequests[0].getScope()==ScanScope.FILE)
    {
      scope = "File"; //$NON-NLS-1$ 
    }
    scanLog.log(NLS.bind(Messages.getCommonString("ScanService.SCAN_SCOPE"), scope)); //$NON-NLS-1$
    
    // log parts to scan
    if (scanRequests[0].getScope()!=ScanScope.STREAM) 
    {
      if (scanRequests[0].getScope()==ScanScope.COMPONENT) 
      {
        scanLog.log("Components to process:"); //$NON-NLS-1$ 
      }
      else if (scanRequests[0].getScope()==ScanScope.LANGDEF)
      {
        scanLog.log("Language definitions to process:"); //$NON-NLS-1$ 
      }
      else if (scanRequests[0].getScope()==ScanScope.FILE)
      {
        scanLog.log("Files to process:"); //$NON-NLS-1$ 
      }
     
      // Names come out in HashMap iteration order, not in the order of the scan lists.
      logPartsToScanList(); 
    }
    
    // log scan requestor 
    IAuditable requestor = null; 
    if (scanRequests[0].getRequestor()!=null) 
    {
      // The requestor may be a contributor or a build result; the fetched item is cast to
      // IAuditable so both cases can be told apart below.
      requestor = (IAuditable) repositoryItemService.fetchItem(scanRequests[0].getRequestor(), IRepositoryItemService.COMPLETE);  
    }
    if (requestor !=null) 
    {
      if (requestor instanceof IContributor) 
      {
        scanLog.log(NLS.bind(Messages.getCommonString("ScanService.USER_SCAN_REQUESTOR"), ((IContributor)requestor).getName()));
      }
      else if (requestor instanceof IBuildResult) 
      {
        scanLog.log(NLS.bind(Messages.getCommonString("ScanService.BUILD_SCAN_REQUESTOR"), ((IBuildResult)requestor).getLabel()));
      }
      else 
      {
        scanLog.log(Messages.getCommonString("ScanService.UNKNOWN_SCAN_REQUESTOR"));
      }
    }
    else 
    {
      // A request with no requestor handle is logged as a background scan.
      scanLog.log(Messages.getCommonString("ScanService.BACKGROUND_SCAN_REQUESTOR"));
    }
    
    // log wait time 
    scanLog.log(NLS.bind(Messages.getCommonString("ScanService.MAX_WAIT_TIME"), scanRequests[0].getMaxWaitTimeToScan()));
    
    // log continue on error condition 
    scanLog.log(NLS.bind(Messages.getCommonString("ScanService.CONTINUE_ON_ERROR"), Boolean.toString(scanRequests[0].isContinueOnError())));
    
    // log scan arguments 
    scanLog.log(NLS.bind(Messages.getCommonString("ScanService.SCAN_ARGUMENTS"), scanRequests[0].getScanArguments())); //$NON-NLS-1$
    
  } // end of method 

  
  /**
   * Reads the counters as they stand at the time of the call, so it is meant for the end of a
   * scan; the shared count comes from setNumberOfComponentsShared, not from the summary.
   */
  public void logScanStatistics()
  {
    scanLog.log(NLS.bind(Messages.getCommonString("ScanService.TOTAL_COMPONENTS_PROCESSED"), scanSummary.getNumberComponentsProcessed()));
    scanLog.log(NLS.bind(Messages.getCommonString("ScanService.TOTAL_COMPONENTS_SHARED"), numberOfComponentsShared));
    scanLog.log(NLS.bind(Messages.getCommonString("ScanService.TOTAL_FILES_PROCESSED"), scanSummary.getNumberFilesProcessed())); //$NON-NLS-1$
    scanLog.log(NLS.bind(Messages.getCommonString("ScanService.TOTAL_FILES_SCANNED"), scanSummary.getNumberFilesScanned())); //$NON-NLS-1$
    scanLog.log(NLS.bind(Messages.getCommonString("ScanService.TOTAL_FILES_DELETED"), scanSummary.getNumberFilesDeleted())); //$NON-NLS-1$
    scanLog.log(NLS.bind(Messages.getCommonString("ScanService.TOTAL_FILES_SKIPPED"), scanSummary.getNumberFilesSkipped())); //$NON-NLS-1$
    
  } // end of method logScanStatistics 
  
  
  public IWorkspace getStream() 
  {
    return stream; 
  }
  
  public IScanRequest[] getScanRequests() 
  {
    return scanRequests; 
  }
  
  /**
   * Only the first request's scope is reported, even when several requests were merged into the
   * parts map.
   */
  public ScanScope getScanScope() 
  {
    return scanRequests[0].getScope(); 
  }

  public ScanType getScanType() 
  {
    return scanRequests[0].getType(); 
  }
  
  public String getStreamResourceIfModifiedSince() 
  {
    return streamResourceIfModifiedSince; 
  }
  
  public void setStreamResourceIfModifiedSince(String stamp)
  {
    streamResourceIfModifiedSince = stamp; 
  }
  
  private void initializeLog() 
  {
    // The log is chosen from the first request before any arguments are parsed.
    scanLog = ScanLogFactory.getLog(scanRequests[0]);
    
    // parse any arguments 
    ScanArgumentParser parser = new ScanArgumentParser(constructorStatus); 
    // Parse errors are recorded in constructorStatus rather than thrown.
    parser.parse(scanRequests[0].getScanArguments());
    // Status is fresh at this point, so only parser errors can fail this test; on failure every
    // argument flag stays false and the timeout keeps its 30000 default.
    if (constructorStatus.isOK()) 
    {
      debugArg = parser.isDebugOn();  
      previewArg = parser.isPreviewOn();
      deleteArg = parser.isDeleteOn();
      timestampsArg = parser.isLogTimestampsOn();
      orphanedFragmentArg = parser.isOrphanedFragmentsOn();
      if (orphanedFragmentArg)
      {
        nonScanOperation = true; 
      }
      
      // "a" gives a full dump, "m" a modified-only dump, and "o" a full dump with no scan; any
      // other code is ignored without an error.
      String dumpCode = parser.getOptionValue(ScanArgumentParser.Option.DUMP);
      if (dumpCode != null)
      {
        if (dumpCode.equals("a")) //$NON-NLS-1$
        {
          fullDumpArg = true; 
        }
        else if (dumpCode.equals("m")) //$NON-NLS-1$
        {
          modifiedDumpArg = true; 
        } 
        else if (dumpCode.equals("o")) //$NON-NLS-1$
        {
          fullDumpArg = true;
          nonScanOperation = true; 
        }
      }
      
      String shareArg = parser.getOptionValue(ScanArgumentParser.Option.SHARE); 
      if (shareArg != null) 
      {
        // the share argument may be a stream URL or a "uuid:" prefixed stream id
        String urlMarker = "resource/itemOid/com.ibm.team.scm.Workspace/"; //$NON-NLS-1$
        String uuidMarker = "uuid:"; //$NON-NLS-1$
        // lastIndexOf takes the text after the last marker, e.g.
        // ".../resource/itemOid/com.ibm.team.scm.Workspace/_abc123" gives "_abc123", and
        // "uuid:_abc123" gives "_abc123".
        int idx = shareArg.lastIndexOf(urlMarker);
        if (idx > -1)
        {
          shareSeedStreamId = shareArg.substring(urlMarker.length() + idx);
        }
        else 
        {
          idx = shareArg.lastIndexOf(uuidMarker);
          if (idx > -1)
          {
            shareSeedStreamId = shareArg.substring(uuidMarker.length() + idx);
          } 
          else 
          {  
            // With neither marker the id stays null, so isForcedShare later returns false.
            constructorStatus.addError(NLS.bind(
                Messages.getCommonString("ScanInfo.UNABLE_TO_RETRIEVE_SHARE_STREAM_UUID"), shareArg)); //$NON-NLS-1$
          }
        }
      }
      
      String timeout = parser.getOptionValue(ScanArgumentParser.Option.INDEXING_TIMEOUT);
      if (timeout != null) 
      {
        try 
        { 
          // The argument is in seconds, e.g. "45" gives 45000 milliseconds.
          indexingTimeout = Long.parseLong(timeout) * 1000l;  // convert to milliseconds 
        }
        catch (NumberFormatException nfe)
        {
          // A non-numeric value leaves the 30000 default in place.
          constructorStatus.addError(Messages.getCommonString("ScanInfo.INDEXING_TIMEOUT_EXCEPTION"));  //$NON-NLS-1$
        }
      }
    }
    
    // Runs even when parsing failed, in which case debug and timestamps are both set to false;
    // other log types do not receive these settings.
    if (scanLog instanceof Scan2FileLog)
    {
      ((Scan2FileLog)scanLog).setDebugEnabled(debugArg);
      ((Scan2FileLog)scanLog).setLogTimestamps(timestampsArg);
    }
    
  } // end of method 
    
  /**
   * Returns the same processed-files count that incrementTotalFilesToProcess adds to.
   */
  public long getTotalFilesToProcess() 
  {
    return scanSummary.getNumberFilesProcessed(); 
  }
  
  public void incrementTotalFilesToProcess(long numFilesToBeIncremented) 
  {
    // A negative count is treated as unset and cleared first, so -1 followed by an increment of 5
    // gives 5, not 4.
    if (scanSummary.getNumberFilesProcessed() < 0) 
    {
      scanSummary.setNumberFilesProcessed(0);
    }
    scanSummary.setNumberFilesProcessed(scanSummary.getNumberFilesProcessed() + numFilesToBeIncremented);
    isScanSummaryChanged = true;
  }
  
  
  public boolean isWarningsIssued() 
  {
    return warningsIssued;
  }
  
  public void setWarningsIssued(boolean warnings) 
  {
    warningsIssued = warnings; 
  }
  
  public long getFilesScanned() 
  {
    return scanSummary.getNumberFilesScanned(); 
  }
  
  /**
   * Unlike the processed counters, this one and the deleted and skipped counters are not cleared
   * when negative.
   */
  public void incrementFilesScanned() 
  {
    scanSummary.setNumberFilesScanned(scanSummary.getNumberFilesScanned() + 1);
    isScanSummaryChanged = true;
  }
  
  public long getFilesDeleted() 
  {
    return scanSummary.getNumberFilesDeleted(); 
  }
  
  public void incrementFilesDeleted() 
  {
    scanSummary.setNumberFilesDeleted(scanSummary.getNumberFilesDeleted() + 1);
    isScanSummaryChanged = true;
  }
  
  public long getFilesSkipped() 
  {
    return scanSummary.getNumberFilesSkipped(); 
  }
  
  public void incrementFilesSkipped() 
  {
    scanSummary.setNumberFilesSkipped(scanSummary.getNumberFilesSkipped() + 1);
    isScanSummaryChanged = true;
  }

  public int getComponentsProcessed() 
  {
    return scanSummary.getNumberComponentsProcessed(); 
  }
  
  public void incrementComponentsProcessed()
  {
    // A negative count is cleared to 0 before the increment, so -1 becomes 1.
    if (scanSummary.getNumberComponentsProcessed() < 0) 
    {
      scanSummary.setNumberComponentsProcessed(0); 
    }
    scanSummary.setNumberComponentsProcessed(scanSummary.getNumberComponentsProcessed() + 1);
    isScanSummaryChanged = true;
  }
  
  public IScanSummary getScanSummary() 
  {
    return scanSummary;
  }
  
  public boolean isPreviewScan() 
  {
    return this.previewArg;
  }
  
  public boolean isNonScanOperation() 
  {
    return this.nonScanOperation; 
  }
  
  public boolean isFullDump() 
  {
    return fullDumpArg;
  }
  
  public boolean isModifiedDump()
  {
    return modifiedDumpArg;
  }
  
  public boolean isScanSummaryChanged() 
  {
    return isScanSummaryChanged;
  }
  
  /**
   * Lets the caller mark the current counts as handled, so the next increment raises the flag
   * again.
   */
  public void resetScanSummaryChangedFlag()
  {
    isScanSummaryChanged = false;
  }
  
  /**
   * Only the exact value -1 is replaced by 0, and the changed flag is raised only when a
   * replacement happens.
   */
  public void resetTotalComponentFileProcessed() 
  {
    if (scanSummary.getNumberFilesProcessed() == -1) 
    {
      scanSummary.setNumberFilesProcessed(0);
      isScanSummaryChanged = true;
    }
    if (scanSummary.getNumberComponentsProcessed() == -1) 
    {
      scanSummary.setNumberComponentsProcessed(0);
      isScanSummaryChanged = true;
    }
  }
    
  /**
   * Uses the language definition UUID from the file's user properties; without one, it falls back
   * to the default definition for the file name. Each lookup goes through its cache first. A null
   * result is also stored, but because get returns null for it, the service is asked again on the
   * next call.
   */
  public ILanguageDefinition getLanguageDefinition(IVersionable fileItem, String fileName) throws TeamRepositoryException 
  {
    ILanguageDefinition langDef = null; 
    // A null fileItem returns null without a lookup.
    if (fileItem != null) 
    {
      String languageDefUUID = (String) fileItem.getUserProperties().get("team.enterprise.language.definition"); //$NON-NLS-1$
      if (languageDefUUID == null) 
      {
        langDef = defaultLanguageDefinitionCache.get(ScanUtil.getFilePrefix(fileName));
        if (langDef == null) 
        {
          langDef = serverSideSystemDefinitionService.getDefaultLanguageDefinition(fileName);
          defaultLanguageDefinitionCache.put(ScanUtil.getFilePrefix(fileName), langDef);
        }
      } 
      else 
      {
        // The property value is parsed as a UUID.
        UUID ldUUID = UUID.valueOf(languageDefUUID);
        langDef = languageDefinitionCache.get(ldUUID);
        if (langDef == null) 
        {
          langDef = serverSideSystemDefinitionService.getLanguageDefinition(ldUUID);
          languageDefinitionCache.put(ldUUID, langDef);
        } 
      }
    }
    return langDef;
  }
  
  /**
   * Any non-null definition passes, except in LANGDEF scope, where it must be one of the requested
   * definitions.
   */
  public boolean isLDScannable(ILanguageDefinition langDef) 
  {
    boolean scannable = false; 
    if (langDef != null) 
    {
      if (scanRequests[0].getScope() == ScanScope.LANGDEF) 
      {
        if (partsToScanMap.containsKey(UUID.valueOf(langDef.getUuid()))) 
        {
          scannable = true; 
        }
      }
      else 
      {
        scannable = true;
      }
    }
    return scannable; 
  }

  /**
   * In COMPONENT scope only requested components pass; in every other scope any non-null handle
   * passes.
   */
  public boolean isComponentScannable(IComponentHandle componentHandle) 
  {
    boolean scannable = false; 
    if (componentHandle != null) 
    {
      if (scanRequests[0].getScope() == ScanScope.COMPONENT) 
      {
        if (partsToScanMap.containsKey(componentHandle.getItemId())) 
        {  
          scannable = true; 
        } 
      }
      else 
      {
        scannable = true; 
      }
    }
    return scannable;
  }

  /**
   * In FILE scope only requested files pass; in every other scope any non-null handle passes.
   */
  public boolean isFileScannable(IFileItemHandle fileItemHandle) 
  {
    boolean scannable = false; 
    if (fileItemHandle != null) 
    {
      if (scanRequests[0].getScope() == ScanScope.FILE) 
      {
        if (partsToScanMap.containsKey(fileItemHandle.getItemId())) 
        {  
          scannable = true; 
        } 
      }
      else 
      {
        scannable = true; 
      }
    }
    return scannable;
  }

  /**
   * All three must hold: LANGDEF scope on the first request, the delete argument, and the
   * definition in the parts map. Any null definition returns false.
   */
  public boolean isDeleteLangDef(ILanguageDefinition langDef) 
  {
    if (langDef == null) return false; 
    // deletable if scope is set to language definition, the arg list contains the
    // delete parameter and the langdef is in the list of languages to delete
    if ((scanRequests[0].getScope() == ScanScope.LANGDEF) &&
        (deleteArg == true) &&
        (partsToScanMap.containsKey(UUID.valueOf(langDef.getUuid()))))
    {
      return true; 
    }
    else 
    {
      return false;
    }
  }
  
  /**
   * Goes through every request and uses each request's own scope. The scannability checks, by
   * contrast, read only the first request's scope. A UUID listed twice overwrites its earlier
   * entry.
   */
  private void populatePartsToScanMap() throws TeamRepositoryException 
  {
    scanLog.debug("ScanInfo.populatePartsToScanMap+"); //$NON-NLS-1$
    partsToScanMap = new HashMap<UUID, Object>();
    
    for (int i=0; i < scanRequests.length; i++)
    {
      scanLog.debug("Scan list size for scan request " + i + " = " + scanRequests[i].getScanList().size()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      for (UUID uuid : scanRequests[i].getScanList()) 
      {
        if (scanRequests[i].getScope()==ScanScope.LANGDEF) 
        {
          // Checks the cache shared with getLanguageDefinition, so a definition already fetched is
          // not fetched again.
          ILanguageDefinition langDef = languageDefinitionCache.get(uuid); 
          if (langDef == null) 
          {
            langDef = serverSideSystemDefinitionService.getLanguageDefinition(uuid);
            languageDefinitionCache.put(uuid, langDef); 
          }
          if (langDef != null) 
          {  
            partsToScanMap.put(uuid, langDef);
          }
          else 
          {
            // A definition that cannot be found is logged and left out, and the loop goes on.
            scanLog.error(NLS.bind(Messages.getCommonString("ScanService.UNABLE_TO_RETRIEVE_LANG_DEF"), uuid)); //$NON-NLS-1$
          }
        }
        else if (scanRequests[i].getScope()==ScanScope.COMPONENT) 
        {
          // The handle is built from the bare UUID, and the full component is fetched to obtain
          // its name for logging.
          IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(uuid, null);
          IComponent component = (IComponent) repositoryItemService.fetchItem(componentHandle, IRepositoryItemService.COMPLETE);  
          partsToScanMap.put(component.getItemId(), component);
        }
        else if (scanRequests[i].getScope()==ScanScope.FILE) 
        {
          IFileItemHandle fileHandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(uuid, null);
          // The file's component is looked up within the scanned stream; without one, the file
          // cannot be fetched.
          IComponentHandle componentHandle = ScdServiceUtil.getComponentForFile(stream, fileHandle, null, scmService);
          if (componentHandle == null) 
          {
            // The exception stops the whole population loop and ends up in the constructor status.
            throw new TeamRepositoryException(NLS.bind(Messages.getCommonString("ScanInfo.NO_COMPONENT_FOR_FILE"), fileHandle.getItemId().getUuidValue()));
          }
          // Files in the same component reuse one ConfigurationUtility.
          IConfigurationUtility config = configurationUtilityCache.get(componentHandle.getItemId());
          if (config == null) 
          {
            config = new ConfigurationUtility(componentHandle, scmService, serverSideVersionedContentService, stream); 
            configurationUtilityCache.put(componentHandle.getItemId(), config); 
          }
          IFileItem file = (IFileItem) config.fetchCompleteItem(fileHandle);
          partsToScanMap.put(fileHandle.getItemId(), file);
        }
      }
    }
    scanLog.debug("ScanInfo.populateSPartsToScanMap-");
  } // end of method 

  /**
   * Returns a new list, so changes to it do not affect the map.
   */
  public List<Object> getPartsToScanList() 
  {
    return new ArrayList<Object>(partsToScanMap.values()); 
  }
  
  public void logPartsToScanList() 
  {
    for (Object part : partsToScanMap.values()) 
    {
      String name = null; 
      if (part instanceof ILanguageDefinition) 
      {
        name = ((ILanguageDefinition)part).getName();
      }
      else if (part instanceof IComponent) 
      {
        name = ((IComponent)part).getName(); 
      }
      else if (part instanceof IFileItem) 
      {
        name = ((IFileItem)part).getName(); 
      }
      // A value of any other type is logged as " - null".
      scanLog.log(" - " + name);
    }
  }

  private void populateExcludedComponentsList() throws TeamRepositoryException 
  {
    excludedComponents = new HashMap<UUID, String>();
    
    // Only the first request's component entries are read; each one is fetched in full to get its
    // name.
    for (IComponentEntry el : scanRequests[0].getComponents())
    {
      IComponent component = 
        (IComponent) repositoryItemService.fetchItem(el.getComponent(), IRepositoryItemService.COMPLETE);  
      excludedComponents.put(el.getComponent().getItemId(), component.getName());
    }
  }
  
  public boolean isComponentExcludedFromScan(IComponentHandle componentHandle) throws TeamRepositoryException 
  {
    // True only for components listed in the first request's component entries.
    return excludedComponents.containsKey(componentHandle.getItemId()); 
  }
  
  public String getExcludedComponentName(IComponentHandle componentHandle) 
  {
    // Returns null for a component that is not excluded.
    return excludedComponents.get(componentHandle.getItemId()); 
  }
  
  public IScanLog getScanLog()
  {
    return scanLog;
  }
  
  /**
   * Reads the first request only.
   */
  public boolean isContinueOnError()
  {
    return scanRequests[0].isContinueOnError();
  }
  
  public boolean isDebugEnabled()
  {
    return debugArg;
  }
  
  public boolean isDeleteScan()
  {
    return deleteArg;
  }
  
  public boolean isOrphanedFragmentsScan()
  {
    return orphanedFragmentArg;  
  }
  
  public boolean isForcedShare()
  {
    // Requires STREAM scope, a share id parsed from the arguments, and no change reported for the
    // sync workspace. scanWorkspaces must already be set when the first two conditions hold.
    if ((scanRequests[0].getScope() == ScanScope.STREAM) &&
        (getShareSeedStreamId() != null) && 
        (scanWorkspaces.didSyncWorkspaceChange() == false))
    {
      return true; 
    }
    else 
    {
      return false; 
    }
  }
  
  public StreamHelper getStreamHelper() 
  {
    return streamHelper;
  }
  
  public void setStreamHelper(StreamHelper streamHelper) 
  {
    this.streamHelper = streamHelper;
  }
  
  public CancelledScanChecker getCancelledScanChecker() 
  {
    return cancelledScanChecker;
  }
  
  public String getShareSeedStreamId()
  {
    return shareSeedStreamId;
  }
  
  public ScanWorkspaces getScanWorkspaces()
  {
    return scanWorkspaces;
  }
  
  public void setScanWorkspaces(ScanWorkspaces scanWorkspaces)
  {
    this.scanWorkspaces = scanWorkspaces;
  }
  
  public long getResourceMaxSize() 
  {
    return resourceMaxSize;
  }

  public int getNumberOfComponentsShared() 
  {
    return numberOfComponentsShared;
  }

  /**
   * Only stored here; logScanStatistics reports it.
   */
  public void setNumberOfComponentsShared(int numberOfComponentsShared) 
  {
    this.numberOfComponentsShared = numberOfComponentsShared;
  }

  public long getIndexingTimeout() 
  {
    return indexingTimeout;
  }

  /**
   * Check isOK on the returned status before scanning, because construction problems are not
   * thrown.
   */
  public Status getConstructorStatus() 
  {
    return constructorStatus; 
  }
  
}
