/*
 * Builds the packaging metadata for a driver run from source-control folders and files, checks the
 * packaging user properties set on them, and stores the results back on the owning task for later
 * steps. setPackagingFolderItemMap walks each component's folders, matches each folder to language
 * definitions and produces, per folder UUID, one folder item per matched item type.
 * setPackagingFileItemList then resolves each content file to its parent folder's item for the
 * file's type, or else to a language item, overlays the file's own properties and updates the
 * shared FMID entries. The two log methods print either result to the build log or to a file. Each
 * must run after the method that fills its data, and the file pass needs the folder map first.
 */
package com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task;

import com.ibm.team.build.extensions.client.util.FileUtilities;
import com.ibm.team.build.extensions.client.util.SCMFileUtils;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.StringUtil;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.common.IPackagingEnumerations;
import com.ibm.team.enterprise.zos.systemdefinition.common.IPackagingItem;
import com.ibm.team.enterprise.zos.systemdefinition.common.IPackagingProperties;
import com.ibm.team.enterprise.zos.systemdefinition.common.internal.impl.Packaging;
import com.ibm.team.enterprise.zos.systemdefinition.common.internal.impl.PackagingFileItem;
import com.ibm.team.enterprise.zos.systemdefinition.common.internal.impl.PackagingFmidItem;
import com.ibm.team.enterprise.zos.systemdefinition.common.internal.impl.PackagingFolderItem;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no packaging data itself; every input map and list is read from the task, and each result
 * is handed back to it through a setter.
 */
public class DriverContent {

	/**
	 * Debugger whose trace and debug flags gate every Debug call in this class.
	 */
	private final IDebugger dbg;
	/**
	 * Label used in all debug output for this instance.
	 */
	private final String simpleName;
	/**
	 * Owning task acting as the shared work area: workspace connection, folder and content lists,
	 * language and FMID maps, logging options and the built results.
	 */
	private final AbstractDriverTask task;

	/**
	 * Instantiate a new instance of this class.
	 */
	protected DriverContent(AbstractDriverTask task, IDebugger dbg) {
		this.task = task;
		this.dbg = dbg;
		// getClass() rather than a literal keeps the label correct when the instance is a
		// subclass.
		this.simpleName = getClass().getSimpleName();
		// Debug registration happens only in debug mode; the trace calls in the methods below
		// check their own flag.
		if (dbg.isDebug()) {
			Debug.setup(dbg, simpleName);
		}
	}

	/**
	 * Within the workspace, create a map of the Packaging FolderItem map.
	 *
	 * @throws TeamRepositoryException
	 */
	final protected void setPackagingFolderItemMap() throws TeamRepositoryException {

		// Output is keyed by folder item UUID, then by upper-cased item type, so the file pass can
		// find a file's folder item with two lookups. The method throws on the first folder whose
		// properties fail validation; nothing is stored on the task in that case, since the setter
		// call comes after the loops.
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName() {}.getName());
		}

		// Packaging data attributes
		IWorkspaceConnection wsConnection = task.getWorkspaceConnection();
		// Each component handle maps to the folders found in that component; the project folder
		// name used below reflects only project folders already passed in this list.
		Map<IComponentHandle, List<IVersionable>> folderMap = task.getFolderMap();
		task.getPackagingDsDefMap();
		// Lookups below upper-case the folder name, so keys are matched in upper case; each
		// language also gives an item type and a comma-separated folder list.
		Map<String, IPackagingItem> packagingLanguageMap = task.getPackagingLanguageMap();
		// FMID entries keyed by FMID; used here only to validate fmid properties, and in the file
		// pass to record references and JCLIN members.
		Map<String, PackagingFmidItem> packagingVersionMap = task.getPackagingVersionMap();

		// Map of [folder UUID, Map (item type, PackagingFolderItem)]
		Map<UUID, Map<String, IPackagingItem>> packagingFolderItemMap = new HashMap<>();

		// Iterate across the components
		for (IComponentHandle componentHandle : folderMap.keySet()) {

			// The component name is used only to build the bracketed folder name for messages and
			// logs.
			String componentName = task.toComponent(componentHandle).getName();
			// Reset for each component so one component's project folder never labels another
			// component's folders.
			String projectFolder = "";

			// Iterate across the version-able items, aka folders
			for (IVersionable versionable : folderMap.get(componentHandle)) {

				// Ignore the zOSsrc folder
				if (versionable.getName().equalsIgnoreCase("zOSsrc")) {
					// A folder named zOSsrc, in any letter case, gets no map entry and does not
					// change projectFolder.
					continue;
				}

				// A folder whose parent has no name is the project folder
				IFolder iFolder = SCMFileUtils.getFolder(wsConnection, componentHandle, versionable.getParent());
				// The parent is fetched from the repository for each folder; a parent with an
				// empty name is treated as the component root, which makes this folder the project
				// folder.
				if (iFolder.getName().equals("")) {
					// Remembered for the bracketed names of later folders in the same component;
					// the project folder itself gets no map entry.
					projectFolder = versionable.getName();
					continue;
				}

				// Working variables
				IFolder folder = (IFolder) versionable;
				String folderName = versionable.getName();
				// Example: component Comp, project folder Proj and folder COBOL give
				// "[Comp][Proj][COBOL]", which labels every error message and log line for this
				// folder.
				String folderNameExtended = new StringBuilder("[")//
						.append(componentName)//
						.append("][")//
						.append(projectFolder)//
						.append("][")//
						.append(folderName)//
						.append("]")//
						.toString();
				// Item type to language item, filled by both matching rules below; a later put
				// under the same key replaces an earlier one.
				Map<String, IPackagingItem> folderLanguageMap = new HashMap<>();
				// One folder item per key of folderLanguageMap; it is stored under the folder's
				// UUID even when empty.
				Map<String, IPackagingItem> folderPackagingItemMap = new HashMap<>();

				// Prepare a key-value pairs map for user properties
				Map<String, String> folderProperties = folder.getUserProperties();
				// A missing user property takes the default, while a present but empty one stays
				// empty; ignore defaults to the literal "false", the others to
				// IPackagingProperties constants.
				String ignore = getPropertyValue(folderProperties, "team.enterprise.packaging.folder.ignore", "false");
				String alias = getPropertyValue(folderProperties, "team.enterprise.packaging.folder.alias", IPackagingProperties.DEFAULT_FOLDERITEM_ALIAS);
				String clazz = getPropertyValue(folderProperties, "team.enterprise.packaging.folder.class", IPackagingProperties.DEFAULT_FOLDERITEM_CLASS);
				String csect = getPropertyValue(folderProperties, "team.enterprise.packaging.folder.csect", IPackagingProperties.DEFAULT_FOLDERITEM_CSECT);
				String delete = getPropertyValue(folderProperties, "team.enterprise.packaging.folder.delete", IPackagingProperties.DEFAULT_FOLDERITEM_DELETE);
				String disttype = getPropertyValue(folderProperties, "team.enterprise.packaging.folder.disttype", IPackagingProperties.DEFAULT_FOLDERITEM_DISTTYPE);
				String fmid = getPropertyValue(folderProperties, "team.enterprise.packaging.folder.fmid", IPackagingProperties.DEFAULT_FOLDERITEM_FMID);
				String hfsData = getPropertyValue(folderProperties, "team.enterprise.packaging.folder.hfsdata", IPackagingProperties.DEFAULT_FOLDERITEM_HFSDATA);
				String hfsPath = getPropertyValue(folderProperties, "team.enterprise.packaging.folder.hfspath", IPackagingProperties.DEFAULT_FOLDERITEM_HFSPATH);
				String linkParm = getPropertyValue(folderProperties, "team.enterprise.packaging.folder.linkparm", IPackagingProperties.DEFAULT_FOLDERITEM_LINKPARM);
				String module = getPropertyValue(folderProperties, "team.enterprise.packaging.folder.module", IPackagingProperties.DEFAULT_FOLDERITEM_MODULE);
				String sourceUpdate = getPropertyValue(folderProperties, "team.enterprise.packaging.folder.sourceupdate", IPackagingProperties.DEFAULT_FOLDERITEM_SOURCEUPDATE);
				String transform = getPropertyValue(folderProperties, "team.enterprise.packaging.folder.transform", IPackagingProperties.DEFAULT_FOLDERITEM_TRANSFORM);
				String vpl = getPropertyValue(folderProperties, "team.enterprise.packaging.folder.vpl", IPackagingProperties.DEFAULT_FOLDERITEM_VPL);

				// Validate folder string properties
				if (!ignore.equals("false") && !Verification.isTrueFalse(ignore)) {
					// Here "false" is exempt from the check; any other value, a blank one
					// included, must pass Verification.isTrueFalse, unlike the checks below, which
					// skip blank values.
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_FOLDERITEM_INVALID_IGNORE, folderNameExtended, new Object[] { ignore }));
				}
				// Delete, sourceupdate, transform and vpl accept the looser isTrueFalseIsh forms
				// and are normalized with toOneZero when stored.
				if (Verification.isNonBlank(delete) && !Verification.isTrueFalseIsh(delete)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_FOLDERITEM_INVALID_DELETE, folderNameExtended, new Object[] { delete }));
				}
				if (Verification.isNonBlank(disttype)) {
					try {
						// Enum check only: valueOf throws for an unknown name, and the error is
						// rethrown with the offending value and the bracketed folder name.
						IPackagingEnumerations.Disttype.valueOf(disttype.toUpperCase());
					} catch (Exception e) {
						throw new TeamRepositoryException(NLS.bind(Messages.PKG_FOLDERITEM_INVALID_DISTTYPE, folderNameExtended, new Object[] { disttype }), e);
					}
				}
				// A non-blank FMID must already be a key of the FMID map; the comparison is
				// case-sensitive.
				if (Verification.isNonBlank(fmid) && !packagingVersionMap.containsKey(fmid)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_FOLDERITEM_INVALID_FMID, folderNameExtended, new Object[] { fmid }));
				}
				if (Verification.isNonBlank(hfsData)) {
					try {
						// Same enum check as disttype, but hfsData is stored later as written,
						// without upper-casing.
						IPackagingEnumerations.HfsData.valueOf(hfsData.toUpperCase());
					} catch (Exception e) {
						throw new TeamRepositoryException(NLS.bind(Messages.PKG_FOLDERITEM_INVALID_HFSDATA, folderNameExtended, new Object[] { hfsData }), e);
					}
				}
				if (Verification.isNonBlank(sourceUpdate) && !Verification.isTrueFalseIsh(sourceUpdate)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_FOLDERITEM_INVALID_SOURCEUPDATE, folderNameExtended, new Object[] { sourceUpdate }));
				}
				if (Verification.isNonBlank(transform) && !Verification.isTrueFalseIsh(transform)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_FOLDERITEM_INVALID_TRANSFORM, folderNameExtended, new Object[] { transform }));
				}
				if (Verification.isNonBlank(vpl) && !Verification.isTrueFalseIsh(vpl)) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_FOLDERITEM_INVALID_VPL, folderNameExtended, new Object[] { vpl }));
				}

				// Look for file type that corresponds to the folder name
				if (packagingLanguageMap.containsKey(folderName.toUpperCase())) {
					// First rule: a language whose key equals the upper-cased folder name, e.g.
					// folder cobol matching key COBOL, is stored under that key.
					IPackagingItem packagingLanguage = packagingLanguageMap.get(folderName.toUpperCase());
					folderLanguageMap.put(folderName.toUpperCase(), packagingLanguage);
				}

				// Look for file type that specifies the folder name
				for (String packagingLanguageKey : packagingLanguageMap.keySet()) {

					// Second rule: any language whose folder list names this folder,
					// case-insensitively, is stored under its upper-cased item type.
					IPackagingItem packagingLanguage = packagingLanguageMap.get(packagingLanguageKey);

					// Initialize list of folders within packaging
					List<String> languageFolderList = new ArrayList<>(Arrays.asList(packagingLanguage.getFolder().split(",")));
					if (languageFolderList.size() > 0) {
						// Iterate over the folder specifications within packaging
						for (String languageFolder : languageFolderList) {
							// Add the language when it lists this folder and is not already keyed by the folder name
							if (languageFolder.equalsIgnoreCase(folderName) && !packagingLanguageKey.equalsIgnoreCase(folderName)) {
								// Skipping the language already keyed by the folder name keeps it
								// from a second entry under its item type. Example: folder COPY
								// listed by a language with item type CPY adds key CPY, while a
								// language keyed COPY is stored only by the first rule.
								folderLanguageMap.put(packagingLanguage.getItemType().toUpperCase(), packagingLanguage);
							}
						}
					}
				}

				// Create a packaging folder item for each defined item type within the folder
				for (String languageFolder : folderLanguageMap.keySet()) {

					// Create a PackagingFolderItem from the language item
					PackagingFolderItem packagingFolderItem = new PackagingFolderItem(folderLanguageMap.get(languageFolder));

					// Every item of this folder gets the same folder identity and the same
					// validated folder properties; only the language item it starts from differs.
					packagingFolderItem.setComponentHandle(componentHandle);
					packagingFolderItem.setFolderVersionable(versionable);
					packagingFolderItem.setFolderName(folderName);
					packagingFolderItem.setFolderNameExtended(folderNameExtended);
					packagingFolderItem.setIgnore(ignore);
					packagingFolderItem.setAlias(alias);
					packagingFolderItem.setClazz(clazz);
					packagingFolderItem.setCsect(csect);
					packagingFolderItem.setDelete(Verification.toOneZero(delete));
					// Disttype is stored upper-cased, while hfsData below keeps the case it was
					// given.
					packagingFolderItem.setDisttype(StringUtil.toUpper(disttype));
					packagingFolderItem.setFmid(fmid);
					packagingFolderItem.setHfsData(hfsData);
					packagingFolderItem.setHfsPath(hfsPath);
					packagingFolderItem.setLinkParm(linkParm);
					packagingFolderItem.setModule(module);
					packagingFolderItem.setSourceUpdate(Verification.toOneZero(sourceUpdate));
					packagingFolderItem.setTransform(Verification.toOneZero(transform));
					packagingFolderItem.setVpl(Verification.toOneZero(vpl));

					// Keyed by the upper-cased key from folderLanguageMap, which the file pass
					// compares with the upper-cased file type.
					folderPackagingItemMap.put(languageFolder, packagingFolderItem);
				}
				// Stored per folder UUID even when no language matched, so a file under such a
				// folder falls through to the language map in the file pass.
				packagingFolderItemMap.put(folder.getItemId(), folderPackagingItemMap);
			}
		}

		// Save work area for common use
		task.setPackagingFolderItemMap(packagingFolderItemMap);

		if (dbg.isTrace()) {
			Debug.lvmth(dbg, simpleName, new MethodName() {}.getName());
		}
	}

	/**
	 * Within the workspace, log the Packaging FolderItem map.
	 *
	 * @throws TeamRepositoryException
	 */
	final protected void logPackagingFolderItemMap() throws TeamRepositoryException {

		// Logs only when the task's flag is set; a blank file name sends each entry to the task
		// log, otherwise all entries go to one writer supplied by the task.
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName() {}.getName());
		}

		if (task.getLogPackagingFolderItem()) {

			// Filled by setPackagingFolderItemMap; a folder whose inner map is empty logs nothing.
			Map<UUID, Map<String, IPackagingItem>> packagingFolderItemMap = task.getPackagingFolderItemMap();

			if (!Verification.isNonBlank(task.getLogPackagingFolderItemFile())) {
				for (UUID packagingFolderItemMapKey : packagingFolderItemMap.keySet()) {
					for (String item : packagingFolderItemMap.get(packagingFolderItemMapKey).keySet()) {
						IPackagingItem packagingItem = packagingFolderItemMap.get(packagingFolderItemMapKey).get(item);
						// Each line is labelled with the bracketed folder name, so all item types
						// of one folder share that label.
						task.log(task.getLogStringItem(packagingItem.getFolderNameExtended(), packagingItem));
					}
				}
			}
			else {
				try {
					// The writer comes from the task using the configured folder and file name;
					// all items are written before it is closed.
					BufferedWriter bw = task.getLogWriter(task.getLogPackagingFolderItemFolder(), task.getLogPackagingFolderItemFile());
					for (UUID packagingFolderItemMapKey : packagingFolderItemMap.keySet()) {
						for (String item : packagingFolderItemMap.get(packagingFolderItemMapKey).keySet()) {
							IPackagingItem packagingItem = packagingFolderItemMap.get(packagingFolderItemMapKey).get(item);
							bw.write(task.getLogStringItem(packagingItem.getFolderNameExtended(), packagingItem));
						}
					}
					// Close is reached only when every write succeeded.
					bw.close();
				} catch(IOException e) {
					// An IOException is printed to standard error and not rethrown, so the step
					// continues without the log file.
					e.printStackTrace();
				}
			}
		}

		if (dbg.isTrace()) {
			Debug.lvmth(dbg, simpleName, new MethodName() {}.getName());
		}
	}

	/**
	 * Within the workspace, create the Packaging FileItem list.
	 *
	 * @throws TeamRepositoryException
	 */
	final protected void setPackagingFileItemList() throws TeamRepositoryException {

		// Needs the folder item map and the FMID map from the task; it throws on the first file
		// with no matching item or an invalid property, and then no list is stored on the task.
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName() {}.getName());
		}

		// Packaging data attributes
		List<String> ignoreFiles = task.getIgnoreFiles();
		// Every entry is cast to IFileItem below, so the content list must hold only files.
		List<IVersionable> contentList = task.getContentList();
		task.getPackagingDsDefMap();
		// Built by setPackagingFolderItemMap, which therefore has to run first.
		Map<UUID, Map<String, IPackagingItem>> packagingFolderItemMap = task.getPackagingFolderItemMap();
		Map<String, IPackagingItem> packagingLanguageMap = task.getPackagingLanguageMap();
		Map<String, PackagingFmidItem> packagingVersionMap = task.getPackagingVersionMap();

		// List of PackagingFileItem
		List<IPackagingItem> packagingFileItemList = new ArrayList<>();

		// Iterate over the filtered result
		for (IVersionable versionable : contentList) {

			// The parent may be null, which skips the folder-level lookup.
			IFileItem file = (IFileItem) versionable;
			IFolderHandle parent = file.getParent();
			IPackagingItem folderPackagingItem = null;

			String fileName = versionable.getName();
			// Stays empty unless the parent was found in the folder map, so the error below can
			// report an empty type.
			String fileType = "";

			// Determine if we have folder-level packaging data
			// 1) Does the file item's parent exist in the map?
			// 2) Does the file type exist that corresponds to this folder?
			if ((parent != null) && packagingFolderItemMap.containsKey(parent.getItemId())) {
				Map<String, IPackagingItem> folderPackagingItemMap = packagingFolderItemMap.get(parent.getItemId());
				// The upper-cased file type is the key compared with the folder items' upper-cased
				// item types.
				fileType = FileUtilities.toFileTypeUpperCase(fileName);
				if (folderPackagingItemMap.containsKey(fileType)) {
					// A folder-level match takes precedence over the plain language definition.
					folderPackagingItem = folderPackagingItemMap.get(fileType);
				}
			}

			// Match not found, look for language match
			if ((folderPackagingItem == null) && packagingLanguageMap.containsKey(FileUtilities.toFileTypeUpperCase(fileName))) {
				// Fallback to the language keyed by the file type, e.g. for files in a folder with
				// no matching language or directly under the project folder.
				folderPackagingItem = packagingLanguageMap.get(FileUtilities.toFileTypeUpperCase(fileName));
			}

			// Abort, no match found
			if (folderPackagingItem == null) {
				// Each file must resolve to one of the two sources; there is no default item.
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_FILEITEM_INVALID_FOLDER, fileName, new Object[] { fileType }));
			}


			// Prepare a key-value pairs map for user properties
			Map<String, String> fileProperties = versionable.getUserProperties();
			// The new file item starts from the matched folder or language item, and the file's
			// own properties are applied onto it below.
			PackagingFileItem packagingFileItem = new PackagingFileItem(folderPackagingItem);
			// File properties use their own IPackagingProperties defaults; jclin alone defaults to
			// the literal "false".
			String ignore = getPropertyValue(fileProperties, "team.enterprise.packaging.file.ignore", IPackagingProperties.DEFAULT_FILEITEM_IGNORE);
			String jclin = getPropertyValue(fileProperties, "team.enterprise.packaging.file.jclin", "false");
			String alias = getPropertyValue(fileProperties, "team.enterprise.packaging.file.alias", IPackagingProperties.DEFAULT_FILEITEM_ALIAS);
			String clazz = getPropertyValue(fileProperties, "team.enterprise.packaging.file.class", IPackagingProperties.DEFAULT_FILEITEM_CLASS);
			String csect = getPropertyValue(fileProperties, "team.enterprise.packaging.file.csect", IPackagingProperties.DEFAULT_FILEITEM_CSECT);
			String delete = getPropertyValue(fileProperties, "team.enterprise.packaging.file.delete", IPackagingProperties.DEFAULT_FILEITEM_DELETE);
			String disttype = getPropertyValue(fileProperties, "team.enterprise.packaging.file.disttype", IPackagingProperties.DEFAULT_FILEITEM_DISTTYPE);
			String fmid = getPropertyValue(fileProperties, "team.enterprise.packaging.file.fmid", IPackagingProperties.DEFAULT_FILEITEM_FMID);
			String hfsData = getPropertyValue(fileProperties, "team.enterprise.packaging.file.hfsdata", IPackagingProperties.DEFAULT_FILEITEM_HFSDATA);
			String hfsPath = getPropertyValue(fileProperties, "team.enterprise.packaging.file.hfspath", IPackagingProperties.DEFAULT_FILEITEM_HFSPATH);
			String linkParm = getPropertyValue(fileProperties, "team.enterprise.packaging.file.linkparm", IPackagingProperties.DEFAULT_FILEITEM_LINKPARM);
			String module = getPropertyValue(fileProperties, "team.enterprise.packaging.file.module", IPackagingProperties.DEFAULT_FILEITEM_MODULE);
			String sourceUpdate = getPropertyValue(fileProperties, "team.enterprise.packaging.file.sourceupdate", IPackagingProperties.DEFAULT_FILEITEM_SOURCEUPDATE);
			String transform = getPropertyValue(fileProperties, "team.enterprise.packaging.file.transform", IPackagingProperties.DEFAULT_FILEITEM_TRANSFORM);
			String vpl = getPropertyValue(fileProperties, "team.enterprise.packaging.file.vpl", IPackagingProperties.DEFAULT_FILEITEM_VPL);

			// Validate file string properties
			if (Verification.isNonBlank(ignore) && !Verification.isTrueFalse(ignore)) {
				// Unlike the folder pass, a blank ignore value is accepted here; only non-blank
				// ignore and jclin values must be strict true/false.
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_FILEITEM_INVALID_IGNORE, fileName, new Object[] { ignore }));
			}
			if (Verification.isNonBlank(jclin) && !Verification.isTrueFalse(jclin)) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_FILEITEM_INVALID_JCLIN, fileName, new Object[] { jclin }));
			}
			if (Verification.isNonBlank(delete) && !Verification.isTrueFalseIsh(delete)) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_FILEITEM_INVALID_DELETE, fileName, new Object[] { delete }));
			}
			if (Verification.isNonBlank(disttype)) {
				try {
					IPackagingEnumerations.Disttype.valueOf(disttype.toUpperCase());
				} catch (Exception e) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_FILEITEM_INVALID_DISTTYPE, fileName, new Object[] { disttype }), e);
				}
			}
			// A non-blank FMID must name an entry in the FMID map.
			if (Verification.isNonBlank(fmid) && !packagingVersionMap.containsKey(fmid)) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_FILEITEM_INVALID_FMID, fileName, new Object[] { fmid }));
			}
			if (Verification.isNonBlank(hfsData)) {
				try {
					IPackagingEnumerations.HfsData.valueOf(hfsData.toUpperCase());
				} catch (Exception e) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_FILEITEM_INVALID_HFSDATA, fileName, new Object[] { hfsData }), e);
				}
			}
			if (Verification.isNonBlank(sourceUpdate) && !Verification.isTrueFalseIsh(sourceUpdate)) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_FILEITEM_INVALID_SOURCEUPDATE, fileName, new Object[] { sourceUpdate }));
			}
			if (Verification.isNonBlank(transform) && !Verification.isTrueFalseIsh(transform)) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_FILEITEM_INVALID_TRANSFORM, fileName, new Object[] { transform }));
			}
			if (Verification.isNonBlank(vpl) && !Verification.isTrueFalseIsh(vpl)) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_FILEITEM_INVALID_VPL, fileName, new Object[] { vpl }));
			}

			packagingFileItem.setFileVersionable(versionable);
			packagingFileItem.setFileName(fileName);
			// Properties are set as the strings read above; delete, sourceupdate, transform and
			// vpl go through toOneZero, while disttype and hfsData keep the case given.
			packagingFileItem.setIgnore(ignore);
			packagingFileItem.setJclin(jclin);
			packagingFileItem.setAlias(alias);
			packagingFileItem.setClazz(clazz);
			packagingFileItem.setCsect(csect);
			packagingFileItem.setDelete(Verification.toOneZero(delete));
			packagingFileItem.setDisttype(disttype);
			packagingFileItem.setFmid(fmid);
			packagingFileItem.setHfsData(hfsData);
			packagingFileItem.setHfsPath(hfsPath);
			packagingFileItem.setLinkParm(linkParm);
			packagingFileItem.setModule(module);
			packagingFileItem.setSourceUpdate(Verification.toOneZero(sourceUpdate));
			packagingFileItem.setTransform(Verification.toOneZero(transform));
			packagingFileItem.setVpl(Verification.toOneZero(vpl));

			// Save to filtered results
			packagingFileItemList.add(packagingFileItem);

			// Reference the FMIDs linked to files
			if (!task.isVersionReferencingComplete() && !packagingVersionMap.get(packagingFileItem.getFmid()).isReferenced()) {
				// Runs only while the task reports referencing as incomplete: the first file whose
				// FMID is not yet referenced marks that FMID and calls
				// setVersionReferencingComplete. The lookup uses the FMID set on this item, which
				// must be a key of the map.
				packagingVersionMap.get(packagingFileItem.getFmid()).setReferenced(true);
				task.setVersionReferencingComplete();
			}

			// Pick off the FMID(s) for the JCLIN member(s)
			if (packagingFileItem.isJclin()) {
				// The JCLIN member name is the file name through toFileNameUpperCase; when several
				// JCLIN files share an FMID, each later one calls these setters again.
				packagingVersionMap.get(packagingFileItem.getFmid()).setJclinId(FileUtilities.toFileNameUpperCase(packagingFileItem.getFileName()));
				packagingVersionMap.get(packagingFileItem.getFmid()).setJclinOverride(true);
			}

			// Mark files from the ignore list as ignored
			if (!ignoreFiles.isEmpty() && ignoreFiles.contains(packagingFileItem.getFileName())) {
				// Exact, case-sensitive match on the file name; it runs after validation, so it
				// overrides the ignore property.
				packagingFileItem.setIgnore("true");
			}
		}

		// Save work area for common use
		task.setPackagingFileItemList(packagingFileItemList);

		if (dbg.isTrace()) {
			Debug.lvmth(dbg, simpleName, new MethodName() {}.getName());
		}
	}

	/**
	 * Within the workspace, log the Packaging FileItem list.
	 *
	 * @throws TeamRepositoryException
	 */
	final protected void logPackagingFileItemList() throws TeamRepositoryException {

		// Same output rules as logPackagingFolderItemMap, labelled by file name;
		// setPackagingFileItemList must have stored the list first.
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName() {}.getName());
		}

		if (task.getLogPackagingFileItem()) {

			if (!Verification.isNonBlank(task.getLogPackagingFileItemFile())) {
				for (IPackagingItem packagingItem : task.getPackagingFileItemList()) {
					task.log(task.getLogStringItem(packagingItem.getFileName(), packagingItem));
				}
			} else {
				try {
					BufferedWriter bw = task.getLogWriter(task.getLogPackagingFileItemFolder(), task.getLogPackagingFileItemFile());
					for (IPackagingItem packagingItem : task.getPackagingFileItemList()) {
						bw.write(task.getLogStringItem(packagingItem.getFileName(), packagingItem));
					}
					// Close is reached only when every write succeeded.
					bw.close();
				} catch(IOException e) {
					// Failures print to standard error and are not rethrown.
					e.printStackTrace();
				}
			}
		}

		if (dbg.isTrace()) {
			Debug.lvmth(dbg, simpleName, new MethodName() {}.getName());
		}
	}

	// Private methods

	private String getPropertyValue(Map<String, String> propertyMap, String propertyName, String propertyDefault) {
		// containsKey rather than a null check: a present key keeps its value even when empty, and
		// only an absent key takes the default.
		String result = propertyMap.containsKey(propertyName) ? propertyMap.get(propertyName) : propertyDefault;
		if (dbg.isDebug()) {
			Debug.inout(dbg, dbg.getDebugLevel(), simpleName, new MethodName() {}.getName(), result);
		}
		return result;
	}

	private List<String> getPropertyValueList(Map<String, String> propertyMap, String propertyName) {
		// An absent property yields a new empty list; a present one is parsed by
		// Packaging.getArrayList.
		List<String> result = propertyMap.containsKey(propertyName) ? Packaging.getArrayList(propertyMap.get(propertyName)) : new ArrayList<String>();
		if (dbg.isDebug()) {
			// Only the list size is logged, not its contents.
			Debug.inout(dbg, dbg.getDebugLevel(), simpleName, new MethodName() {}.getName(), result.size());
		}
		return result;
	}
}
