/*
 * Collects the files of one component, keyed by file item UUID, and processes them in a single
 * pass against the component's stored metadata. For a file marked for deletion it removes any
 * existing metadata model and counts the file as deleted or skipped. For every other file it runs
 * the file scanner and stores the resulting model. Counters, the cancellation check and the stream
 * helper come from the shared ScanInfo. The component is opened through the stream helper before
 * the loop and closed after it, which stores the updated resources.
 */
package com.ibm.team.enterprise.scd.internal.service.scan;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.metadata.scanner.common.ScanFileDesc;
import com.ibm.team.enterprise.metadata.scanner.common.service.IMetadataScannerService;
import com.ibm.team.enterprise.scd.internal.service.logging.IScanLog;
import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.enterprise.scd.internal.service.resource.ComponentHelper;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A set of up to 1 component and its files to be processed for metadata
 */
public class ComponentContext {
	
	private IConfigurationUtility configurationUtility;
	private IComponent component;
	private ScanInfo scanInfo;
	private IScanLog scanLog;
	
	/**
	 * Keyed by the file item's UUID string, so putting a second descriptor for the same file
	 * replaces the first; the HashMap gives no fixed processing order.
	 */
	private Map<String, ScanFileDesc> files;
	
	private FileScanner fileScanner;

	public ComponentContext(ScanInfo scanInfo, IComponent component, IConfigurationUtility configurationUtility, 
			IMetadataScannerService scannerService, IServerSideVersionedContentService serverSideVersionedContentService, 
			JfsClientUtil jfsClientUtil) {
		this.configurationUtility = configurationUtility;
		this.component = component;
		this.scanInfo = scanInfo;
		this.scanLog = scanInfo.getScanLog();

		this.files = new HashMap<String, ScanFileDesc>();
		
		this.fileScanner = new FileScanner(scanLog, scannerService, serverSideVersionedContentService, jfsClientUtil);
	}
	
	/**
	 * Update the component's metadata
	 * @throws TeamRepositoryException
	 */
	public void scan() throws TeamRepositoryException {
		scanLog.debug("ComponentContext.updateComponentMetadata+");
		
		// The component id comes from the configuration utility's handle, not from the component
		// field, and the same id is used to open the component here and to close it after the
		// loop.
		String componentId = configurationUtility.getComponentHandle().getItemId().getUuidValue();
		
		ComponentHelper helper = scanInfo.getStreamHelper().openComponent(componentId);
		
		scanLog.debug("Scanning stream = "+scanInfo.getStreamHelper().getStreamId()+" component = "+component.getName());
		scanLog.debug("Processing files...");
		
		
		//Iterate over the modified files and process
		for (Iterator<ScanFileDesc> iter = files.values().iterator(); iter.hasNext();) {
			
			//Check for cancellation
			scanInfo.getCancelledScanChecker().terminateIfCancelled();
			
			ScanFileDesc file = iter.next();
			
			scanLog.debug("Processing file "+file.getFilePath());
			
			
			String fileId = file.getFileItem().getItemId().getUuidValue();
			//Slug derived from the file's item id only
			String fileSlug = ResourceUtil.getSCDSlug(fileId, null, null);

			String fileResourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/"+fileSlug;
			scanLog.debug("File resource URI = "+fileResourceURI);
			
			
			try {
				if (file.isDelete()) {
					scanLog.debug("Action: Delete");
					
					//Default filePath to UUID, for display in console. 
					String defaultFilePath = "[UUID:"+file.getFileItem().getItemId().getUuidValue()+"]";
					
					String filePath = file.getFilePath();
					
					//get the deleted file's existing metadata resource model, if present 					
					Model fileModel = helper.getFileMetadata(fileId);
					// A deletion touches storage, and counts as deleted, only when metadata
					// already exists; with no stored model the file is just logged and counted as
					// skipped.
					if (fileModel != null) {
						if(filePath == null || filePath.length() == 0) {
							//Attempt to get the file path from the existing metadata
							Property p = fileModel.getProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "filePath");
							Resource rsrc = fileModel.createResource(fileResourceURI);
							Statement s = fileModel.getProperty(rsrc, p);
							if(s != null) {
								filePath = s.getString();
							} else {
								filePath = defaultFilePath;   
							}
						}
						//Log console message before delete
						scanLog.log(NLS.bind(Messages.getCommonString("ScanMetadata.DELETE_FILE_SCD"), filePath));
							
						// delete the associated metadata record
						helper.deleteFileMetadata(fileId, fileModel);
						
						scanInfo.incrementFilesDeleted();
					}
					else {
						if(filePath == null || filePath.length() == 0) {
							filePath = defaultFilePath;
						}
						scanLog.log(NLS.bind(Messages.getCommonString("ScanMetadata.SKIP_DELETE_FILE_SCD"), filePath));
						scanInfo.incrementFilesSkipped();
					}
				}
				else {
					scanLog.debug("Action: Scan");
					
					//Log console message before scanning
					scanLog.log(NLS.bind(Messages.getCommonString("ScanMetadata.SCAN_FILE"), file.getFilePath(), file.getLanguageDefinition().getName()));
					
					// The continue-on-error setting is passed through to the file scanner; a null
					// model means nothing is stored for this file, though it is still counted
					// below.
					Model fileModel = fileScanner.scanFile(file, fileResourceURI, configurationUtility, scanInfo.isContinueOnError());
					
					scanInfo.setWarningsIssued(file.isWarningIssued());
					// A file the scanner marked as skipped counts as skipped rather than scanned,
					// even though the scanner ran on it.
					if (file.isSkipped()) {
						scanInfo.incrementFilesSkipped();
					} else {
						scanInfo.incrementFilesScanned();
					}
					
					if (fileModel != null) {
						//put the file's metadata in jfs under an SCD file resource record. 	
						helper.putFileMetadata(fileId, fileModel);
					}
				}
				
			} catch (Exception e) {
				// Any failure is logged with the file path and rethrown, which ends the loop and
				// leaves closeComponent below unreached for this pass.
				scanLog.error(NLS.bind(Messages.getCommonString("ScanMetadata.ERROR_PROCESSING_FILE"), file.getFilePath()), e);
				throw new TeamRepositoryException(e);
			}
			
			scanLog.debug("Finished processing file "+file.getFilePath());
		}
		
		scanLog.debug("Finished processing files");
		
		//Store the updated component resources into JFS
		scanLog.debug("Storing component resources to JFS");
		// Reached only after every file was processed without an exception; the modified-dump flag
		// from ScanInfo is handed to the helper.
		scanInfo.getStreamHelper().closeComponent(componentId , scanInfo.isModifiedDump());
		
		scanLog.debug("ComponentContext.updateComponentMetadata-");
	}	
	
	public IComponentHandle getComponentHandle() {return configurationUtility.getComponentHandle();}
	
	public Map<String, ScanFileDesc> getFiles() {return files;}
	
	public void putFile(ScanFileDesc fileDesc) {
		// Uses the same UUID key as the scan loop's file id, so adding a file again overwrites its
		// earlier entry.
		files.put(fileDesc.getFileItem().getItemId().getUuidValue(), fileDesc);
	}

	public IConfigurationUtility getConfigurationUtility() {return configurationUtility;}
	public ScanInfo getScanInfo() {return scanInfo;}
	public IComponent getComponent() {return component;}
}
