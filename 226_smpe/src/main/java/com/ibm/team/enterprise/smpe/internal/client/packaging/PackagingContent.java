/*
 * Turns SCM folders and files into packaging items in two passes that share instance state.
 * createPackagingFolderMap walks each component's folders and keeps those whose parent is named
 * zOSsrc. For each kept folder it records one folder packaging item per matching language, keyed
 * by folder uuid. createPackagingFileList then matches each content file to an item through its
 * parent folder and builds a file packaging item. It fills relfile and part status on details with
 * a distlib and updates the FMID items and relfile type sets passed in. The folder pass must run
 * first, or every file is skipped as having no folder entry.
 */
package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.build.extensions.client.util.SCMFileUtils;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.FileUtilities;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.client.nls.Messages;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingTools;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingDataset;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingDetail;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingItem;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingItemFile;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingItemFolder;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
import com.ibm.team.enterprise.systemdefinition.common.model.Mcstype;
import com.ibm.team.enterprise.systemdefinition.common.model.PartStatus;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Calculates packaging folder and file item content
 */
public class PackagingContent {

    private final String simpleName;
    private final IDebugger dbg;
    private final ITeamRepository repository;
    private final IWorkspaceConnection wsConnection;
    private final IProgressMonitor monitor;
    private final PackagingTools packagingTools;
    /**
     * File names matched exactly against each packaging file name; a match only sets the item's
     * ignore flag, and the file is still added to the item list.
     */
    private final List<String> ignoreFiles;
    private final List<IVersionable> contentList;
    private final Map<String, IComponent> componentMap;
    /**
     * Cache of folder versionables by uuid, checked before fetching a parent folder from the
     * workspace.
     */
    private final Map<String, IVersionable> folderMap;
    private final Map<String, Map<String, IVersionable>> componentFolderMap;
    private final Map<String, IPackagingItem> packagingLanguageMap;
    private final Map<String, IPackagingFmidItem> packagingFmidItemMap;
    /**
     * Looked up by fmid uuid, then distlib uuid; each pair reached by a packaged detail must be
     * present, since the lookup result is dereferenced directly.
     */
    private final Map<String, Map<String, Integer>> packagingRelfileMap;
    /**
     * Same keying as the relfile map; the sets are changed in place, so the caller sees any types
     * added while building file items.
     */
    private final Map<String, Map<String, Set<Mcstype>>> packagingRelfileTypeMap;
    /**
     * Filled by createPackagingFolderMap: folder uuid to a map of language key to folder packaging
     * item.
     */
    private final Map<String, Map<String, IPackagingItem>> packagingFolderMap = new HashMap<String, Map<String, IPackagingItem>>();
    /**
     * File packaging items in content list order, filled by createPackagingFileList.
     */
    private final List<IPackagingItem> packagingItemList = new ArrayList<IPackagingItem>();

    /**
     * Constructor for a PackagingContent object
     * 
     * @param repository
     *            The RTC repository
     * @param wsConnection
     *            The RTC workspace connection
     * @param ignoreFiles
     *            A list of files to be ignored in this content
     * @param contentList
     *            A list of file items that will be packaged
     * @param componentMap
     *            A map of component key to handle
     * @param folderMap
     *            A map of folder uuid to versionable
     * @param componentFolderMap
     *            A map of component key to folder versionables
     * @param packagingDatasetMap
     *            A map of uuid to packaging dataset item
     * @param packagingLanguageMap
     *            A map of name to packaging language item
     * @param packagingFmidItemMap
     *            A map of uuid to packaging fmid item
     * @param packagingRelfileMap
     *            A map of fmid uuid and distlib uuid to relfile number
     * @param packagingRelfileTypeMap
     *            A map of fmid uuid and distlib uuid to relfile types
     * @param monitor
     *            The progress monitor
     * @param dbg
     *            The debugger object
     */
    public PackagingContent(ITeamRepository repository, IWorkspaceConnection wsConnection, List<String> ignoreFiles, List<IVersionable> contentList,
            Map<String, IComponent> componentMap, Map<String, IVersionable> folderMap, Map<String, Map<String, IVersionable>> componentFolderMap, 
            Map<String, IPackagingDataset> packagingDatasetMap, Map<String, IPackagingItem> packagingLanguageMap, 
            Map<String, IPackagingFmidItem> packagingFmidItemMap, Map<String, Map<String, Integer>> packagingRelfileMap,
            Map<String, Map<String, Set<Mcstype>>> packagingRelfileTypeMap, IProgressMonitor monitor, IDebugger dbg) {
        this.repository = repository;
        this.wsConnection = wsConnection;
        this.ignoreFiles = ignoreFiles;
        this.contentList = contentList;
        this.componentMap = componentMap;
        this.folderMap = folderMap;
        this.componentFolderMap = componentFolderMap;
        this.packagingLanguageMap = packagingLanguageMap;
        this.packagingFmidItemMap = packagingFmidItemMap;
        this.packagingRelfileMap = packagingRelfileMap;
        this.packagingRelfileTypeMap = packagingRelfileTypeMap;
        // The dataset map is only handed to PackagingTools, which builds the folder and file
        // items; this class does not keep it.
        this.packagingTools = new PackagingTools(packagingDatasetMap, true, dbg);
        this.monitor = monitor;
        this.dbg = dbg;
        this.simpleName = getClass().getSimpleName();
        if (dbg.isFlow()) {
            Debug.setup(dbg, new String[] {simpleName});
        }
    }

    /**
     * Creates a map for each folder in the content list for use in the content merge phase
     * 
     * @throws TeamRepositoryException
     */
    public final void createPackagingFolderMap() throws TeamRepositoryException {
        final String method = new MethodName() {}.getName();
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] {simpleName, method});
        }
        for (String componentKey : componentMap.keySet()) {
            IComponent component = componentMap.get(componentKey);
            String componentName = component.getName();
            // Reset per component; set when a folder directly under the root is seen, and reused
            // for the zOSsrc subfolders that come after it in the iteration.
            String projectName = "";
            for (IVersionable componentFolder : componentFolderMap.get(componentKey).values()) {
                IFolder folderParent;
                // The zOSsrc folder itself gets no packaging item; only its direct children do.
                if (componentFolder.getName().equalsIgnoreCase("zOSsrc")) {
                    continue;
                }
                // Uses the cached versionable when present, so the workspace is queried only for
                // parents missing from the cache.
                if (folderMap.containsKey(getUuid(componentFolder.getParent()))) {
                    folderParent = (IFolder) folderMap.get(getUuid(componentFolder.getParent()));
                } else {
                    folderParent = SCMFileUtils.getFolder(wsConnection, componentMap.get(componentKey), componentFolder.getParent());
                }
                // An empty parent name marks the root, so this folder is taken as the project
                // folder.
                if (folderParent.getName().equals("")) {
                    projectName = componentFolder.getName();
                } else if (!folderParent.getName().equals("zOSsrc")) {
                    if (dbg.isDebug()) {
                        Debug.debug(dbg, new String[] {simpleName, method, NLS.bind(Messages.PKG_CONTENT_SKIPPING_FOLDER, componentFolder.getName())});
                    }
                    continue;
                } else {
                    IFolder uiProxy = (IFolder) componentFolder;
                    String folderName = componentFolder.getName();
                    // Example: component C, project P and folder COBOL give the extended name
                    // [C][P][COBOL].
                    String folderNameExtended = new StringBuilder().append("[").append(componentName).append("]").append("[").append(projectName).append("]").append("[")
                        .append(folderName).append("]").toString();
                    Map<String, IPackagingItem> folderLanguageMap = new HashMap<String, IPackagingItem>();
                    Map<String, IPackagingItem> folderPackagingItemMap = new HashMap<String, IPackagingItem>();
                    // Language keys are looked up in upper case, so a folder named cobol matches
                    // the language keyed COBOL.
                    if (packagingLanguageMap.containsKey(folderName.toUpperCase())) {
                        // Add existing as first preference
                        folderLanguageMap.put(folderName.toUpperCase(), packagingLanguageMap.get(folderName.toUpperCase()));
                    }
                    // Add any override folder mappings as second preference
                    for (String overrideKey : packagingLanguageMap.keySet()) {
                        IPackagingItem packagingLanguage = packagingLanguageMap.get(overrideKey);
                        if (Verification.isNonBlank(packagingLanguage.getFolders())) {
                            // Example: a language keyed COPY with folders "COBOL,ASM" is also
                            // mapped for a folder named cobol; entries are not trimmed, so "COBOL,
                            // ASM" would not match ASM.
                            List<String> overrideFolders = Arrays.asList(packagingLanguage.getFolders().split(","));
                            for (String overrideFolder : overrideFolders) {
                                // Skips the language whose key is the folder's own name, which was
                                // already added above.
                                if (overrideFolder.equalsIgnoreCase(folderName) && !overrideKey.equalsIgnoreCase(folderName)) {
                                    folderLanguageMap.put(overrideKey, packagingLanguage);
                                }
                            }
                        }
                    }
                    // Prepare packaging folder item
                    for (String languageKey : folderLanguageMap.keySet()) {
                        IPackagingItem packagingLanguage = folderLanguageMap.get(languageKey);
                        // One folder item is built per language key, so a single folder can carry
                        // several items with different language settings.
                        PackagingItemFolder packagingFolder = (PackagingItemFolder) packagingTools.createPackagingFolderItem(uiProxy, repository, packagingLanguage);
                        packagingFolder.setComponentHandle(componentMap.get(componentKey));
                        packagingFolder.setComponentName(componentName);
                        packagingFolder.setFolderVersionable(componentFolder);
                        packagingFolder.setFolderName(folderName);
                        packagingFolder.setFolderNameExtended(folderNameExtended);
                        packagingFolder.setProjectName(projectName);
                        folderPackagingItemMap.put(languageKey, packagingFolder);
                    }
                    // A zOSsrc child with no matching language still gets an empty map, so its
                    // files reach the language lookup below instead of being skipped as outside
                    // zOSsrc.
                    packagingFolderMap.put(uiProxy.getItemId().getUuidValue(), folderPackagingItemMap);
                }
            }
        }
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] {simpleName, method});
        }
    }

    /**
     * Creates a packaging file item for every file item in the content list
     * 
     * @throws TeamRepositoryException
     */
    public final void createPackagingFileList() throws TeamRepositoryException {
        final String method = new MethodName() {}.getName();
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] {simpleName, method});
        }
        // Files whose parent handle is null are passed over without a debug message.
        for (IVersionable layoutFile : contentList) {
            IFileItem uiProxy = (IFileItem) layoutFile;
            IPackagingItem packagingFolder = null;
            IFolderHandle folderHandle = uiProxy.getParent();
            String fileName = layoutFile.getName();
            if (folderHandle != null) {
                // No entry means the parent was not a direct child of zOSsrc when the folder map
                // was built.
                if (!packagingFolderMap.containsKey(folderHandle.getItemId().getUuidValue())) {
                    if (dbg.isDebug()) {
                        Debug.debug(dbg, new String[] {simpleName, method, NLS.bind(Messages.PKG_CONTENT_SKIPPING_FILE_NOZOSSRC, layoutFile.getName())});
                    }
                } else {
                    // A language definition property on the file takes precedence over matching by
                    // file type.
                    if (uiProxy.getUserProperties().containsKey("team.enterprise.language.definition")) {
                        String languageUuid = (String) uiProxy.getUserProperties().get("team.enterprise.language.definition");
                        if (packagingFolderMap.get(folderHandle.getItemId().getUuidValue()).containsKey(languageUuid)) {
                            packagingFolder = packagingFolderMap.get(folderHandle.getItemId().getUuidValue()).get(languageUuid);
                        }
                        if (packagingFolder == null && packagingLanguageMap.containsKey(FileUtilities.toFileTypeUpperCase(fileName))) {
                            // Add existing if not in override
                            packagingFolder = packagingLanguageMap.get(languageUuid);
                        }
                    } else {
                        // The upper-cased file type is used as the language key into the folder's
                        // item map.
                        String fileType = FileUtilities.toFileTypeUpperCase(fileName);
                        if (packagingFolderMap.get(folderHandle.getItemId().getUuidValue()).containsKey(fileType)) {
                            packagingFolder = packagingFolderMap.get(folderHandle.getItemId().getUuidValue()).get(fileType);
                        }
                        // When the folder has no item for this type, the global language item for
                        // the type is used instead.
                        if (packagingFolder == null && packagingLanguageMap.containsKey(FileUtilities.toFileTypeUpperCase(fileName))) {
                            // Add existing if not in override
                            packagingFolder = packagingLanguageMap.get(fileType);
                        }
                    }
                    if (packagingFolder != null) {
                        // Parent folder has a matching packaging item
                        // Create a packaging file item 
                        PackagingItemFile packagingFile = (PackagingItemFile) packagingTools.createPackagingFileItem(uiProxy, repository, packagingFolder);
                        packagingFile.setFileVersionable(layoutFile);
                        packagingFile.setFileName(fileName);
                        // Details without a distlib are left unchanged.
                        for (IPackagingDetail packagingDetail : packagingFile.getDetails()) {
                            if (packagingDetail.hasDistlib()) {
                                String fmidItem;
                                // A detail-level FMID override makes the relfile and type lookups
                                // use the override's uuid instead of the file's FMID.
                                if (packagingDetail.hasFmidoverride()) {
                                    fmidItem = packagingDetail.getFmidoverride().getUuid();
                                } else {
                                    fmidItem = packagingFile.getFmid().getUuid();
                                }
                                String distlibItem = packagingDetail.getDistlib().getUuid();
                                // A missing fmid entry in the relfile map raises
                                // NullPointerException here.
                                packagingDetail.setRelfile(packagingRelfileMap.get(fmidItem).get(distlibItem));
                                packagingDetail.setPartStatus(PartStatus.ADD_LITERAL);
                                // Records the MCS type against its fmid and distlib pair, so the
                                // shared set ends up listing every type placed in that relfile.
                                if (!packagingRelfileTypeMap.get(fmidItem).get(distlibItem).contains(packagingDetail.getMcstype())) {
                                    packagingRelfileTypeMap.get(fmidItem).get(distlibItem).add(packagingDetail.getMcstype());
                                }
                            }
                        }
                        packagingItemList.add(packagingFile);
                        // Change referenced flag for Fmid
                        if (!packagingFmidItemMap.get(packagingFile.getFmid().getUuid()).isReferenced() && packagingFile.isShipped() && !packagingFile.isIgnore() && !packagingFile.getItemtype().equals(Itemtype.JCLIN_LITERAL)) {
                            packagingFmidItemMap.get(packagingFile.getFmid().getUuid()).setReferenced(true);
                        }
                        // A JCLIN file sets its FMID's JCLIN id to the upper-cased name and flags
                        // the override; with several JCLIN files for one FMID, the last one
                        // processed wins.
                        if (packagingFile.isJclin()) {
                            packagingFmidItemMap.get(packagingFile.getFmid().getUuid()).setJclinId(FileUtilities.toFileNameUpperCase(packagingFile.getFileName()));
                            packagingFmidItemMap.get(packagingFile.getFmid().getUuid()).setJclinOverride(true);
                        }
                        // Runs after the FMID reference update, so a file ignored only through
                        // ignoreFiles can still have marked its FMID referenced.
                        if (Verification.isNonEmpty(ignoreFiles) && ignoreFiles.contains(packagingFile.getFileName())) {
                            packagingFile.setIgnore(true);
                        }
                    } else {
                        if (dbg.isDebug()) {
                            Debug.debug(dbg, new String[] {simpleName, method, NLS.bind(Messages.PKG_CONTENT_SKIPPING_FILE_NOFOLDER, layoutFile.getName())});
                        }
                    }
                }
            }
        }
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] {simpleName, method});
        }
    }

    /**
     * Return the packaging folder map
     */
    public final Map<String, Map<String, IPackagingItem>> getPackagingFolderMap() {
        // Returns the live map rather than a copy.
        return packagingFolderMap;
    }

    /**
     * Return the packaging file item list
     */
    public final List<IPackagingItem> getPackagingItemList() {
        // Returns the live list, so changes made by callers show up in later calls and in the
        // sorted copy.
        return packagingItemList;
    }

    /**
     * Return a sorted copy of the packaging file item list
     */
    public final List<IPackagingItem> getPackagingItemListSorted() {
        // Sorts a copy so the stored list keeps content order.
        List<IPackagingItem> packagingList = new ArrayList<IPackagingItem>(packagingItemList);
        Collections.sort(packagingList, new Comparator<IPackagingItem>() {
            public int compare(IPackagingItem packagingFile1, IPackagingItem packagingFile2) {
                // Sort key is file name, a slash, then folder path; e.g. PGM.cbl/x sorts before
                // PGM.cbl/y, so equal names are ordered by folder path.
                String v1 = new StringBuilder().append(packagingFile1.getFileName()).append("/").append(packagingFile1.toFolderPath()).toString();
                String v2 = new StringBuilder().append(packagingFile2.getFileName()).append("/").append(packagingFile2.toFolderPath()).toString();
                return v1.compareTo(v2);
            }
        });
        return packagingList;
    }

    /**
     * Return the uuid of the ItemHandle
     * 
     * @param itemHandle
     */
    private final String getUuid(IItemHandle itemHandle) {
        // Expects a non-null handle; a null one raises NullPointerException.
        return itemHandle.getItemId().getUuidValue();
    }
}
