/*
 * Turns the driver's SCM folders and content files into packaging items and then logs or reports
 * them, with all shared state held on the AbstractDriverTask passed to the constructor.
 * getPackagingFolderMap reads the task's folder map and language map and fills the task's
 * packaging folder map, keyed by folder UUID and then by language key. getPackagingFileList reads
 * that folder map, so it must run afterwards. It builds one PackagingItemFile per content file,
 * assigns relfiles from the task's FMID and relfile maps, and appends the items to the task's item
 * list. The two log methods only read these results, writing each one to the task log or to a file
 * the task names.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util;

import com.ibm.team.build.extensions.client.util.SCMFileUtils;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.FileUtilities;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingTools;
import com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task.AbstractDriverTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingDataset;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingDetail;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingItem;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingItemFile;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingItemFolder;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
import com.ibm.team.enterprise.systemdefinition.common.model.PartStatus;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionLogString;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;

import org.apache.tools.ant.Project;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.SortedSet;

/**
 * Collects the packaging folder and file items of a packaging driver and logs them.
 */
public class DriverContent {

    /**
     * Tracing and debug switches; each method checks isFlow or isDebug before it emits anything.
     */
    private final IDebugger dbg;
    /**
     * Short class name used as the first element of every trace and debug record.
     */
    private final String simpleName;
    /**
     * Task that supplies the inputs (repository, workspace connection, folder, language, FMID and
     * relfile maps) and receives the results.
     */
    private final AbstractDriverTask task;
    /**
     * Creates the folder and file packaging items; it is built from the task's packaging dataset
     * map, so that map must already be set when this class is constructed.
     */
    private final PackagingTools packagingTools;

    public DriverContent(AbstractDriverTask task, IDebugger dbg) {
        this.task = task;
        this.dbg = dbg;
        
        // The dataset map is read once here, so later changes to the task's map are seen only if
        // PackagingTools keeps a reference to it rather than a copy.
        this.packagingTools = new PackagingTools(task.getPackagingDatasetMap(), dbg);
        this.simpleName = this.getClass().getSimpleName();
        if (this.dbg.isFlow()) {
            Debug.setup(this.dbg, new String[] { this.simpleName });
        }

    }


    /**
     * <p>
     * Method <b>getPackagingFolderMap</b> creates a PackagingItemFolder for each
     * resource defining folder directly under a zOSsrc folder and for each
     * language the folder maps to, and adds them to the task's packaging folder
     * map keyed by folder UUID and language.
     * </p>
     * 
     * @throws TeamRepositoryException
     */

    @SuppressWarnings("nls")
    public final void getPackagingFolderMap()
            throws TeamRepositoryException {
        // The empty anonymous MethodName subclass yields the enclosing method's name for the
        // enter, debug and leave records.
        final String method = new MethodName() {}.getName();
        if (this.dbg.isFlow()) {
            Debug.enter(this.dbg, new String[] { this.simpleName, method });
        }

        ITeamRepository repository = this.task.getRepository();
        IWorkspaceConnection wsConnection = this.task.getWorkspaceConnection();
        
        Map<IComponentHandle, List<IVersionable>> folderMap = this.task.getFolderMap();
        
        Map<String, IPackagingItem> packagingLanguageMap = this.task.getPackagingLanguageMap();

        // Results are gathered in a local map and merged into the task only after every component
        // has been processed, so an exception thrown during the SCM lookups leaves the task's map
        // unchanged.
        Map<String, Map<String, IPackagingItem>> packagingFolderMap = new HashMap<String, Map<String, IPackagingItem>>();
        
        for (IComponentHandle componentHandle : folderMap.keySet()) {
        	// Component name is fetched once per component and copied into every folder item built
        	// for it.
        	String componentName = task.getComponent(componentHandle).getName();
        	
        	// Process each folder of the component
        	String projectName = "";
        	// projectName keeps the most recent project folder seen in this component's list, so a
        	// project folder must come before its zOSsrc children for their items to get the right
        	// project name.
        	for (IVersionable folderVersionable : folderMap.get(componentHandle)) {
        		
        		// zOSsrc folders themselves are never packaged; only their children are. This
        		// match ignores case.
        		if (folderVersionable.getName().equalsIgnoreCase("zOSsrc")) {
        			continue;
        		}
        		
        		// Folders directly under the root are projects,
        		// all others must be direct children of a zOSsrc folder
        		IFolder parentFolder;
        		// The parent is taken from the in-memory folder list when present and fetched from
        		// the workspace through SCMFileUtils only otherwise, which avoids a repository
        		// call for most folders.
        		if (task.containsVersionable(folderMap.get(componentHandle), folderVersionable.getParent())) {
                    parentFolder = (IFolder) task.getVersionable(folderMap.get(componentHandle), folderVersionable.getParent());
        		} else {
        			parentFolder = SCMFileUtils.getFolder(wsConnection, componentHandle, folderVersionable.getParent());
        		}
        		// A parent with an empty name marks a project folder, whose name is kept for the
        		// zOSsrc children that follow, and the project folder itself is not packaged.
        		if (parentFolder.getName().equals("")) {        			
        			projectName = folderVersionable.getName();
        			continue;
        		} else if (!parentFolder.getName().equals("zOSsrc")) {
        			if (this.dbg.isDebug()) {
                        Debug.debug(this.dbg, new String[] { this.simpleName, method, "skip", 
                        		NLS.bind(Messages.PKG_CONTENT_SKIP_FOLDER_NOZOSSRCZF, folderVersionable.getName())});
                    }
        			continue;
        		}
        		
        		// Only folders with a resource definition are packaged
        		if (!folderVersionable.getUserProperties().containsKey("team.enterprise.resource.definition")){
        			// Folders lacking the team.enterprise.resource.definition user property are
        			// skipped, with a debug record giving the folder name.
        			if (this.dbg.isDebug()) {
                        Debug.debug(this.dbg, new String[] { this.simpleName, method, "skip",
                                NLS.bind(Messages.PKG_CONTENT_SKIP_FOLDER_NORESOURCE, folderVersionable.getName()) });
                    }
        			continue;
        		}
    	    	// The cast holds because folderMap lists only folder versionables.
    	    	IFolder folder = (IFolder) folderVersionable;
				String folderName = folderVersionable.getName();
				StringBuilder sb =  new StringBuilder(); 
				sb.append("["); sb.append(componentName); sb.append("]");
				sb.append("["); sb.append(projectName);   sb.append("]"); 
				sb.append("["); sb.append(folderName);    sb.append("]");
				// For component "Comp", project "Proj" and folder "COBOL" the extended name is
				// "[Comp][Proj][COBOL]"; the folder log uses it as the label of each folder item.
				String folderNameExtended =  sb.toString(); 

	        	// folderLanguageMap collects every language the folder maps to, keyed by the key
	        	// under which the folder item is later stored; folderPackagingItemMap holds the
	        	// resulting items under the same keys.
	        	Map<String, IPackagingItem> folderLanguageMap = new HashMap<String, IPackagingItem>();
				Map<String, IPackagingItem> folderPackagingItemMap = new HashMap<String, IPackagingItem>();
				
				// Priority 1: folder named after a language
				if (packagingLanguageMap.containsKey(folderName.toUpperCase())){
					// A direct name match is stored twice, under the upper-cased folder name and
					// under the language's UUID, so one folder yields two items for the same
					// language and a file can later find it by either key.
					IPackagingItem languageItem = packagingLanguageMap.get(folderName.toUpperCase());
					folderLanguageMap.put(folderName.toUpperCase(), languageItem);
					folderLanguageMap.put(languageItem.getLanguage().getItemId().getUuidValue(), languageItem);						
				}
				
				// Priority 2: languages listing the folder in their folder definitions
				for (String possibleLanguageItemId : packagingLanguageMap.keySet()){
					// Each language's folders property is a comma-separated list; for example
					// "cobol,copy" matches a folder named "COBOL" because the comparison ignores
					// case.
					IPackagingItem possibleLanguageItem = packagingLanguageMap.get(possibleLanguageItemId);
					if (Verification.isNonBlank(possibleLanguageItem.getFolders())){					
						List<String> folderDefinitions = Arrays.asList(possibleLanguageItem.getFolders().split(","));
						for (String folderDefinition : folderDefinitions) {
							// The key check keeps a language already added in Priority 1 under the
							// folder's own name from being put in the map a second time.
							if (folderDefinition.equalsIgnoreCase(folderName) && ! possibleLanguageItemId.equalsIgnoreCase(folderName)){
								folderLanguageMap.put(possibleLanguageItemId, possibleLanguageItem);
							}
						}
					}
				}
				
				// Create folder items here
				if (folderLanguageMap.size() == 0){
					// A folder with no matching language is only reported in debug output and gets
					// no entry in the packaging folder map, so its files fail the folder lookup in
					// getPackagingFileList.
					if (this.dbg.isDebug()) {
                        Debug.debug(this.dbg, new String[] { this.simpleName, method, "skip",
                                NLS.bind(Messages.PKG_CONTENT_SKIP_FOLDER_NOLANGUAGE, folderVersionable.getName()) });
                    }
		        } else {
		        	// One PackagingItemFolder is created per language entry, so a folder mapped to
		        	// three keys produces three items that share the same folder data.
		        	for (String languageItemId : folderLanguageMap.keySet()){
		        		IPackagingItem languageItem = folderLanguageMap.get(languageItemId);
		        		// The cast assumes createPackagingFolderItem returns a
		        		// PackagingItemFolder, since the setters below exist only on that class.
		        		PackagingItemFolder item = (PackagingItemFolder)this.packagingTools.createPackagingFolderItem(folder, repository, languageItem);
		        				
			        	item.setComponentHandle(componentHandle);
			        	item.setComponentName(componentName);
			        	item.setFolderVersionable(folderVersionable);
			        	item.setFolderName(folderName);
			        	item.setFolderNameExtended(folderNameExtended);
			        	item.setProjectName(projectName);
			        	
			        	folderPackagingItemMap.put(languageItemId, item);
			        	
		        	}
		        	// The inner map is stored only when at least one language was found. A UUID
		        	// already present from an earlier call is replaced by the putAll below.
		        	packagingFolderMap.put(folder.getItemId().getUuidValue(), folderPackagingItemMap);
		        }
		        
        	}
                	
        }
        
        // putAll merges into the task's map, so entries from earlier calls stay unless this run
        // produced the same folder UUID.
        this.task.getPackagingFolderMap().putAll(packagingFolderMap);

        if (this.dbg.isFlow()) {
            Debug.leave(this.dbg, new String[] { this.simpleName, method });
        }

    }


    /**
     * Log the packaging items in the map
     * @NLS_NOT_REQUIRED
     */
    @SuppressWarnings("nls")
    public final void logPackagingFolderMap()
            throws TeamRepositoryException {
        if (this.dbg.isFlow()) {
            Debug.enter(this.dbg, new String[] { this.simpleName, new MethodName() {}.getName() });
        }

		// item tracks the entry being written so that the catch block below can name it in the
		// error message.
		IPackagingItem item = null;		
        
		try {

	        // Logging and reporting are switched separately, so either, both or neither may run in
	        // one call.
	        if (this.task.isLogPackagingFolder()) {
	        	
	        	// A blank log file name sends output to the task log; otherwise it goes to the
	        	// named file in the configured log folder.
	        	if (!Verification.isNonBlank(this.task.getLogPackagingFolderFile())) {
	        		// Outer entries are folders and inner entries are language keys, both in the
	        		// order the task's sorted-set helpers define, so the output order is stable
	        		// between runs.
	        		SortedSet<Entry<String, Map<String, IPackagingItem>>> sortedPackagingFolderMap = this.task.getPackagingFolderSortedSet();
	        		for (Entry<String, Map<String, IPackagingItem>> packagingFolderMapEntry : sortedPackagingFolderMap){
	        			SortedSet<Entry<String, IPackagingItem>> sortedPackagingItemMap = this.task.getPackagingItemSortedSet(packagingFolderMapEntry.getValue());
	        			for (Entry<String, IPackagingItem> packagingItemMapEntry : sortedPackagingItemMap){
	        				item = packagingItemMapEntry.getValue();
	            			this.task.log(this.task.getLogStringItem(packagingItemMapEntry.getValue().getFolderNameExtended(), packagingItemMapEntry.getValue()));
	        			}
					}
					
	        	} else {
	        		// try-with-resources closes the writer even if a write fails. An IOException
	        		// is printed here and does not reach the outer catch, so reporting still runs.
	        		try (BufferedWriter bw = this.task.getLogWriter(this.task.getLogPackagingFolderFolder(), this.task.getLogPackagingFolderFile())) {
	        			SortedSet<Entry<String, Map<String, IPackagingItem>>> sortedPackagingFolderMap = this.task.getPackagingFolderSortedSet();
		        		for (Entry<String, Map<String, IPackagingItem>> packagingFolderMapEntry : sortedPackagingFolderMap){
	        			SortedSet<Entry<String, IPackagingItem>> sortedPackagingItemMap = this.task.getPackagingItemSortedSet(packagingFolderMapEntry.getValue());
	        			for (Entry<String, IPackagingItem> packagingItemMapEntry : sortedPackagingItemMap){
	        				item = packagingItemMapEntry.getValue();
	            			bw.write(this.task.getLogStringItem(packagingItemMapEntry.getValue().getFolderNameExtended(), packagingItemMapEntry.getValue()));
	        				}    				
	        			}
	        		} catch (IOException e) {
						e.printStackTrace();
					}	        		
	        	}
	                		                
	        }
	        
	        // The report has two passes over the same sorted data: an item section and then a
	        // detail section, each opened by its own header line.
	        if (this.task.isReportPackagingFolder()) {
	        
	        	if (!Verification.isNonBlank(this.task.getReportPackagingFolderFile())) {
			            
		        	// Without a report file name, both report sections go to the task log.
		        	this.task.log(this.task.getReportStringItemPath("Packaging Folder Item Report"));
		        	SortedSet<Entry<String, Map<String, IPackagingItem>>> sortedPackagingFolderMap = this.task.getPackagingFolderSortedSet();
	        		for (Entry<String, Map<String, IPackagingItem>> packagingFolderMapEntry : sortedPackagingFolderMap){
	        			SortedSet<Entry<String, IPackagingItem>> sortedPackagingItemMap = this.task.getPackagingItemSortedSet(packagingFolderMapEntry.getValue());
	        			for (Entry<String, IPackagingItem> packagingItemMapEntry : sortedPackagingItemMap){
	        				item = packagingItemMapEntry.getValue();
	        				// Each report line is built from the folder path, the language key and
	        				// the item.
	        				this.task.log(this.task.getReportStringItemPath(packagingItemMapEntry.getValue().toFolderPath(), packagingItemMapEntry.getKey(), packagingItemMapEntry.getValue()));
	        			}
					}
	        		            
		            this.task.log(this.task.getReportStringDetailPath("Packaging Folder Detail Report"));
		            // The sorted set is fetched again for the detail pass instead of reusing the
		            // one from the item pass.
		            sortedPackagingFolderMap = this.task.getPackagingFolderSortedSet();
	        		for (Entry<String, Map<String, IPackagingItem>> packagingFolderMapEntry : sortedPackagingFolderMap){
	        			SortedSet<Entry<String, IPackagingItem>> sortedPackagingItemMap = this.task.getPackagingItemSortedSet(packagingFolderMapEntry.getValue());
	        			for (Entry<String, IPackagingItem> packagingItemMapEntry : sortedPackagingItemMap){
	        				item = packagingItemMapEntry.getValue();
	        				this.task.log(this.task.getReportStringDetailPath(packagingItemMapEntry.getValue().toFolderPath(), packagingItemMapEntry.getKey(), packagingItemMapEntry.getValue()));
	        			}
					}
		            
		        } else {
		        	// With a report file name, both sections go to one file in the report folder,
		        	// the item header first and the detail header after the items.
		        	try (BufferedWriter bw = this.task.getLogWriter(this.task.getReportPackagingFolderFolder(), this.task.getReportPackagingFolderFile())) {
			        	bw.write(this.task.getReportStringItemPath("Packaging Folder Item Report"));
	        			SortedSet<Entry<String, Map<String, IPackagingItem>>> sortedPackagingFolderMap = this.task.getPackagingFolderSortedSet();
		        		for (Entry<String, Map<String, IPackagingItem>> packagingFolderMapEntry : sortedPackagingFolderMap){
		        			SortedSet<Entry<String, IPackagingItem>> sortedPackagingItemMap = this.task.getPackagingItemSortedSet(packagingFolderMapEntry.getValue());
		        			for (Entry<String, IPackagingItem> packagingItemMapEntry : sortedPackagingItemMap){
		        				item = packagingItemMapEntry.getValue();
		        				bw.write(this.task.getReportStringItemPath(packagingItemMapEntry.getValue().toFolderPath(), packagingItemMapEntry.getKey(), packagingItemMapEntry.getValue()));
		        			}
						}
			            
			            bw.write(this.task.getReportStringDetailPath("Packaging Folder Detail Report"));
			            sortedPackagingFolderMap = this.task.getPackagingFolderSortedSet();
		        		for (Entry<String, Map<String, IPackagingItem>> packagingFolderMapEntry : sortedPackagingFolderMap){
		        			SortedSet<Entry<String, IPackagingItem>> sortedPackagingItemMap = this.task.getPackagingItemSortedSet(packagingFolderMapEntry.getValue());
		        			for (Entry<String, IPackagingItem> packagingItemMapEntry : sortedPackagingItemMap){
		        				item = packagingItemMapEntry.getValue();
		        				bw.write(this.task.getReportStringDetailPath(packagingItemMapEntry.getValue().toFolderPath(), packagingItemMapEntry.getKey(), packagingItemMapEntry.getValue()));
		        			}
						}
			            
		        	} catch (IOException e) {
						e.printStackTrace();
					}
		        	
		        }
	        
	        }
        
		} catch (Exception e) {
			// Any other exception ends all remaining logging and reporting for this call. It is
			// logged as an error naming the last item reached, or whatever
			// SystemDefinitionLogString.getName gives for null if it failed before the first item.
			this.task.log(NLS.bind(Messages.PKG_LOGGING_EXCEPTION, Messages.PKG_LOGGING_EXCEPTION_F, SystemDefinitionLogString.getName(item)) , Project.MSG_ERR);
			e.printStackTrace();			
		
		}
        
        if (this.dbg.isFlow()) {
            Debug.leave(this.dbg, new String[] { this.simpleName, new MethodName() {}.getName() });
        }

    }



	/**
	 * <p>
     * Method <b>getPackagingFileList</b> finalizes the packagingItemList (output):
     * Takes the content files (input), resolves the packaging folder item of each
     * file, packages the file as PackagingItemFile, assigns relfiles to details with
     * a distribution library and puts the item to packagingItemList
     * </p>
     * 
     * @throws TeamRepositoryException
     * 
     * @NLS_NOT_REQUIRED
     */
    
    @SuppressWarnings("nls")
    public final void getPackagingFileList()
            throws TeamRepositoryException {
        final String method = new MethodName() {}.getName();
        if (this.dbg.isFlow()) {
            Debug.enter(this.dbg, new String[] { this.simpleName, method });
        }
        
        ITeamRepository repository = this.task.getRepository();
        
        // Names on this list do not exclude files; matching items are still built but are flagged
        // as ignored further down.
        List<String> ignoreFiles = this.task.getIgnoreFiles();
        
        List<IVersionable> contentList = this.task.getContentList();
        
        // Items are collected locally and added to the task only at the end, so an exception for
        // one file leaves the task's item list without any items from this call.
        List<IPackagingItem> packagingItemList = new ArrayList<IPackagingItem>();
        		
        Map<String, Map<String, IPackagingItem>> packagingFolderMap = this.task.getPackagingFolderMap();
        
        Map<String, IPackagingItem> packagingLanguageMap = this.task.getPackagingLanguageMap();
        
        Map<String, IPackagingFmidItem> packagingFmidItemMap = this.task.getPackagingFmidItemMap();
        
        // Maps each FMID UUID to its distribution-library UUIDs and their relfile numbers; the
        // relfile step below requires an entry for every FMID a detail uses.
        Map<String, Map<String, Integer>> packagingRelfileMap = this.task.getPackagingRelfileMap();
        
        for (IVersionable contentFile : contentList) {
        	// Content entries are expected to be file items; the cast fails for any other
        	// versionable.
        	IFileItem fileItem = (IFileItem)contentFile;
        	IPackagingItem folderItem = null;

        	// A file with no parent folder is skipped before any lookup.
        	IFolderHandle parent = fileItem.getParent();
        	String fileName = contentFile.getName();
        	
        	// This file is not within the enterprise sources
        	if (parent == null) {
                continue;
        	}
        	
        	// Files whose parent folder got no packaging entry are skipped unless the task itself
        	// recognises the file as a packaging file.
        	if (!packagingFolderMap.containsKey(parent.getItemId().getUuidValue()) && !this.task.isPackagingFile(fileItem)) {
        		if (this.dbg.isDebug()) {
                    Debug.debug(this.dbg, new String[] { this.simpleName, method, "skip",
                            NLS.bind(Messages.PKG_CONTENT_SKIP_FILE, contentFile.getName()) });
                }
                continue;
        	}
        	
        	
        	// FileItem is associated to a language
        	if (fileItem.getUserProperties().containsKey("team.enterprise.language.definition")) {
        		// User defined attribute direct from SD folder
        		String languageItemId = (String)fileItem.getUserProperties().get("team.enterprise.language.definition");
        		// The explicit language property takes precedence over the file type; the folder's
        		// UUID selects the inner map built by getPackagingFolderMap.
        		String folderItemId = parent.getItemId().getUuidValue();
        		
        		// First lookup
        		if(packagingFolderMap.get(folderItemId) != null && packagingFolderMap.get(folderItemId).containsKey(languageItemId)) {
        			// First lookup uses the folder item for this folder and language, which
        			// carries the folder, project and component data set there.
        			folderItem = packagingFolderMap.get(folderItemId).get(languageItemId);
        		}
        		// Second lookup
        		if (folderItem == null && packagingLanguageMap.containsKey(FileUtilities.toFileTypeUpperCase(fileName))){
        			// The fallback uses the language-level item from the language map when the
        			// folder has no item for this key; in this branch it is keyed by the property
        			// value, while the guard tests the file-type key.
        			folderItem = packagingLanguageMap.get(languageItemId);
        		}
			} else {
	        	// No language, user defined attribute, use file type mapping
	    		String languageItemId = FileUtilities.toFileTypeUpperCase(fileName);
	    		// Without a language property, the upper-cased file type from
	    		// FileUtilities.toFileTypeUpperCase is the lookup key.
	    		String folderItemId = parent.getItemId().getUuidValue();

	    		// First lookup
	    		if(packagingFolderMap.get(folderItemId) != null && packagingFolderMap.get(folderItemId).containsKey(languageItemId)) {
	    			folderItem = packagingFolderMap.get(folderItemId).get(languageItemId);
	    		}
	    		// Second lookup
        		if (folderItem == null && packagingLanguageMap.containsKey(FileUtilities.toFileTypeUpperCase(fileName))){
	        		// Here the guard and the fetch use the same file-type key, so the fallback
	        		// finds the language item whenever the key exists.
	        		folderItem = packagingLanguageMap.get(languageItemId);
	        	}
			} 
        	
        	// A file that matches neither the folder nor the language map ends the whole method
        	// with an exception naming the file.
        	if (folderItem == null){
            	throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONTENT_NOFOLDER, fileName));
        	}
        	
        	// The new file item takes its packaging data from the folder or language item chosen
        	// above.
        	IPackagingItem fileItemPackaging = this.packagingTools.createPackagingFileItem(fileItem, repository, folderItem);
        	
        	((PackagingItemFile)fileItemPackaging).setFileVersionable(contentFile);
        	((PackagingItemFile)fileItemPackaging).setFileName(fileName);
        	
        	// Resolve relfiles for details with a distribution library
        	for (IPackagingDetail detailItem : fileItemPackaging.getDetails()) {
        		
        		// Only details with a distribution library get a relfile; other details keep
        		// whatever createPackagingFileItem gave them.
        		if (detailItem.hasDistlib()) {
        			String fmidId = null;
        			// Find FMID
        			if (detailItem.hasFmidoverride()) {
        				// A detail-level FMID override takes precedence over the file's FMID when
        				// choosing which relfile table applies.
        				fmidId = detailItem.getFmidoverride().getUuid();
        			} else {
        				fmidId = fileItemPackaging.getFmid().getUuid();
        			}
        			// The distribution library's UUID is the default relfile key for this FMID.
        			String distlibId = detailItem.getDistlib().getUuid();
        			String relfileId = null;
        			Integer relfile = null;
        							
        			// Find relfile
        			if (detailItem.hasRelfileOverride()){
        				// Use configured relfile
        				relfile = detailItem.getRelfileOverride();
        				// The above relfile is only valid for the below relfileId
        				for(Entry<String, Integer> entry : packagingRelfileMap.get(fmidId).entrySet()) {
        					// The override is mapped back to the first distribution library with
        					// that number; for example, with entries A→1 and B→2, override 2 gives
        					// relfileId B, and an unused number leaves relfileId null.
        					if (Objects.equals(entry.getValue(), relfile)) {
        						relfileId = entry.getKey();
        						break;
        					}
        				}				
        			} else {
        				// Use relfile of the distribution library
        				relfile = packagingRelfileMap.get(fmidId).get(distlibId);
        				// Without an override, the library's own entry gives the number; an
        				// unmapped library leaves relfile null.
        				relfileId = distlibId;
        			}
        			
        			// Both the number and its library key must be known before the detail is
        			// marked as added.
        			if (relfile != null && relfileId != null){
        				detailItem.setRelfile(relfile);
        				detailItem.setPartStatus(PartStatus.ADD_LITERAL);
        				// Remember the MCS type per relfile
        				if (!this.task.getPackagingRelfileTypeMap().get(fmidId).get(relfileId).contains(detailItem.getMcstype())){
        					// Each MCS type is recorded once per FMID and relfile. The type map
        					// must already hold a collection for this FMID and relfile key.
        					this.task.getPackagingRelfileTypeMap().get(fmidId).get(relfileId).add(detailItem.getMcstype());
        				}
        			} else {
        				// The exception names the distribution library, the file and whichever of
        				// relfile and relfileId were found, so a missing mapping can be traced.
        				String distlib = ((IPackagingDataset)detailItem.getDistlib()).getName();
        				throw new TeamRepositoryException(NLS.bind(Messages.PKG_CONTENT_NORELFILE, distlib, fileName, LogString.valueOf(relfile), LogString.valueOf(relfileId)));
        			}
			        
        		}

        	}
        	
        	// The item is kept even when its FMID is marked referenced or it is flagged ignored
        	// below.
        	packagingItemList.add(fileItemPackaging);
			
			
			// Once the task records version referencing as complete, this check is skipped for
			// every later file in this and later calls.
			if (!this.task.isVersionReferencingComplete() && !packagingFmidItemMap.get(fileItemPackaging.getFmid().getUuid()).isReferenced()){
				
				// Mark the FMID as referenced by the first shipped class file
				if (fileItemPackaging.isShipped() && !fileItemPackaging.isIgnore() && this.task.isClass(fileItemPackaging) && !fileItemPackaging.getItemtype().equals(Itemtype.JCLIN_LITERAL) ){
					// Only the first file that is shipped, not ignored, a class as the task
					// defines it and not of JCLIN item type marks its FMID as referenced and
					// completes referencing.
					packagingFmidItemMap.get(fileItemPackaging.getFmid().getUuid()).setReferenced(true);
					this.task.setVersionReferencingComplete();
				}
				 
			}
			
            // A JCLIN file sets its FMID's JCLIN id to the upper-cased file name; if an FMID has
            // several, the last one processed wins.
            if (fileItemPackaging.isJclin()) {
            	packagingFmidItemMap.get(fileItemPackaging.getFmid().getUuid()).setJclinId(FileUtilities.toFileNameUpperCase(((PackagingItemFile)fileItemPackaging).getFileName()));
            	packagingFmidItemMap.get(fileItemPackaging.getFmid().getUuid()).setJclinOverride(true);
            }
        	
            // The ignore flag is set only after the referencing check above, so that check sees
            // just the ignore state that createPackagingFileItem set.
            if (!ignoreFiles.isEmpty() && ignoreFiles.contains(((PackagingItemFile)fileItemPackaging).getFileName()) ) {
            	((PackagingItemFile)fileItemPackaging).setIgnore(true);
            }
        	
        	
        }

        // Items are appended, so repeated calls add items again instead of replacing those already
        // on the task's list.
        this.task.getPackagingItemList().addAll(packagingItemList);
        
        if (this.dbg.isFlow()) {
            Debug.leave(this.dbg, new String[] { this.simpleName, method });
        }

    }

    
    /**
     * Log the packaging items in the list
     * @NLS_NOT_REQUIRED
     */
    @SuppressWarnings("nls")
    public final void logPackagingFileList()
            throws TeamRepositoryException {
        if (this.dbg.isFlow()) {
            Debug.enter(this.dbg, new String[] { this.simpleName, new MethodName() {}.getName() });
        }

		// item records the file being written so that the catch block below can name it.
		IPackagingItem item = null;		
        
		try {

	        // As in the folder log, the log and report switches act independently.
	        if (this.task.isLogPackagingFile()) {
	        	
		        // A blank log file name sends output to the task log; otherwise it goes to the
		        // named file in the log folder.
		        if (!Verification.isNonBlank(this.task.getLogPackagingFileFile())) {			            
		            // The task's sorted view of the item list is used, so output order does not
		            // depend on the order of the content list.
		            for (IPackagingItem packagingItem : this.task.getPackagingItemListSorted()) {
		    			item = packagingItem;
		    			this.task.log(this.task.getLogStringItem(packagingItem.getFileName(), packagingItem));
		            }
		        } else {
		        	// The writer is closed by try-with-resources; an IOException is printed here
		        	// and reporting still runs.
		        	try (BufferedWriter bw = this.task.getLogWriter(this.task.getLogPackagingFileFolder(), this.task.getLogPackagingFileFile())) {
			            for (IPackagingItem packagingItem : this.task.getPackagingItemListSorted()) {
			    			item = packagingItem;
			    			bw.write(this.task.getLogStringItem(packagingItem.getFileName(), packagingItem));
			            }
		        	} catch (IOException e) {
						e.printStackTrace();
					}	        	
		        }
	        }

	        if (this.task.isReportPackagingFile()) {
	        	
		        if (!Verification.isNonBlank(this.task.getReportPackagingFileFile())) {			            
		        	// The item report comes first and the detail report second, each over the full
		        	// sorted list.
		        	this.task.log(this.task.getReportStringItemPath("Packaging File Item Report"));
		            for (IPackagingItem packagingItem : this.task.getPackagingItemListSorted()) {
		    			item = packagingItem;
		            	// LogString.valueOf wraps the folder path, so an item without one still
		            	// produces a report line.
		            	this.task.log(this.task.getReportStringItemPath(LogString.valueOf(packagingItem.toFolderPath()), packagingItem.getFileName(), packagingItem));
		            }
		            
		            this.task.log(this.task.getReportStringDetailPath("Packaging File Detail Report"));
		            for (IPackagingItem packagingItem : this.task.getPackagingItemListSorted()) {
		    			item = packagingItem;
		            	this.task.log(this.task.getReportStringDetailPath(LogString.valueOf(packagingItem.toFolderPath()), packagingItem.getFileName(), packagingItem));
		            }
		            
		        } else {
		        	// With a report file name, both sections and their headers are written to one
		        	// file in the report folder.
		        	try (BufferedWriter bw = this.task.getLogWriter(this.task.getReportPackagingFileFolder(), this.task.getReportPackagingFileFile())) {
			        	bw.write(this.task.getReportStringItemPath("Packaging File Item Report"));
			            for (IPackagingItem packagingItem : this.task.getPackagingItemListSorted()) {
			    			item = packagingItem;
			            	bw.write(this.task.getReportStringItemPath(LogString.valueOf(packagingItem.toFolderPath()), packagingItem.getFileName(), packagingItem));
			            }
			            
			            bw.write(this.task.getReportStringDetailPath("Packaging File Detail Report"));
			            for (IPackagingItem packagingItem : this.task.getPackagingItemListSorted()) {
			    			item = packagingItem;
			            	bw.write(this.task.getReportStringDetailPath(LogString.valueOf(packagingItem.toFolderPath()), packagingItem.getFileName(), packagingItem));
			            }
			            
		        	} catch (IOException e) {
						e.printStackTrace();
					}
		        	
		        }
	        
	        }
                
		} catch (Exception e) {
			// Any other exception stops the remaining logging and reporting and is logged as an
			// error naming the last file item reached.
			this.task.log(NLS.bind(Messages.PKG_LOGGING_EXCEPTION, Messages.PKG_LOGGING_EXCEPTION_I, SystemDefinitionLogString.getName(item)) , Project.MSG_ERR);
			e.printStackTrace();			
			
		}        
        
        if (this.dbg.isFlow()) {
            Debug.leave(this.dbg, new String[] { this.simpleName, new MethodName() {}.getName() });
        }

    }
    

}
