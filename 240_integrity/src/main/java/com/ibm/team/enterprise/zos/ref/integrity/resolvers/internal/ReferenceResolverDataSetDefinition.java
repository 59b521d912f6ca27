/*
 * Finds and rewrites references to data set definitions held in z/OS folder and file properties,
 * in SMPE packaging of z/OS language definitions, in z/OS translators and in version definition
 * FMID items. extendedReferencesTo loads every project, language definition, translator and
 * version definition once. For each data set definition it builds a tree rooted at a
 * DataSetDefinitionTreeNode and returns only the roots that gained children. reReference takes
 * such first-level nodes and swaps an old data set definition for a new one in each referencing
 * artifact. Folder and file properties are written back directly, while system definitions are
 * saved through the model client and refetched. It returns a list of per-change success or failure
 * messages.
 */
package com.ibm.team.enterprise.zos.ref.integrity.resolvers.internal;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceResolver2;
import com.ibm.team.enterprise.ref.integrity.internal.search.ITreeNodeLoader;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceTreeNode;
import com.ibm.team.enterprise.ref.integrity.internal.search.TreeNodeLoaderRegistry;
import com.ibm.team.enterprise.ref.integrity.nodes.FileTreeNode;
import com.ibm.team.enterprise.ref.integrity.nodes.FolderTreeNode;
import com.ibm.team.enterprise.ref.integrity.nodes.ProjectTreeNode;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.Packaging;
import com.ibm.team.enterprise.systemdefinition.common.model.IConcatenation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDDAllocation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IFmidItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingDetailDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingDetailDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.enterprise.systemdefinition.ui.util.MessagingTools;
import com.ibm.team.enterprise.zos.ref.integrity.internal.Activator;
import com.ibm.team.enterprise.zos.ref.integrity.internal.Utils;
import com.ibm.team.enterprise.zos.ref.integrity.internal.nls.Messages;
import com.ibm.team.enterprise.zos.ref.integrity.query.dsd.internal.DataSetDefinitionTreeNode;
import com.ibm.team.enterprise.zos.ref.integrity.query.langdefs.internal.LanguageDefinitionTreeNode;
import com.ibm.team.enterprise.zos.ref.integrity.query.translators.internal.TranslatorTreeNode;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.widgets.Display;

/**
 * This class is responsible for finding (and later altering) references to
 * Data Set Definition artifacts.
 *
 * Searching currently occurs in the following artifacts:
 * <ul>
 * <li>z/OS folders with a Resource Definition property that references the data set definition
 * <li>z/OS files and folders with a SMPE Package Distribution Library property that references the data set definition
 * <li>z/OS files and folders with a SMPE Package Distribution Location property that references the data set definition
 * <li>z/OS files and folders with a SMPE Package System Library property that references the data set definition
 * <li>z/OS Language Definition SMPE Packaging items that reference the data set definition
 * <li>z/OS Translator items that reference the data set definition
 * <li>Version Definition FMID items that reference the data set definition
 * </ul>
 */
public class ReferenceResolverDataSetDefinition implements IReferenceResolver2 {


    /**
     * {@inheritDoc}
     * 
     * @see com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceResolver2#getLoglabel()
     */
	public String getLoglabel() {
        // The returned message constant serves as this resolver's label in logs.
        return Messages.SystemZLangDefReferenceResolver_0;
    }

	/**
	 * Gathers every z/OS language definition from every project area in the repository. If the
	 * project areas cannot be read, an error dialog is shown and logged, and the loop runs over
	 * the empty initial list, so an empty result comes back. If a query fails partway, the
	 * definitions gathered from earlier project areas are still returned.
	 */
	private List<ISystemDefinition> getLanguageDefinitions(ITeamRepository teamRepository,
			ISystemDefinitionModelClient client) {
		List<ISystemDefinition> langDefs = new ArrayList<ISystemDefinition>();
		List<IProjectArea> projectAreas = new ArrayList<IProjectArea>();
		try {
			// When this throws, projectAreas keeps its empty initial value rather than becoming
			// null, so the loop below simply does nothing.
			projectAreas = Utils.getProjectAreas(teamRepository);
		} catch (TeamRepositoryException e) {
			MessagingTools.openErrorDialog(Display.getCurrent().getActiveShell(),
					Messages.ReferenceResolverDataSetDefinition, Messages.ReferenceResolverDataSetDefinition_0,
					new Status(IStatus.ERROR, "com.ibm.team.enterprise.zos.ref.integrity", e.getLocalizedMessage())); //$NON-NLS-1$
			Activator.log(Messages.ReferenceResolverDataSetDefinition_0, e);
		}

		try {
			for (IProjectArea projectArea : projectAreas) {
				// Null project areas in the returned list are skipped rather than queried.
				if (projectArea != null) {
					List<ISystemDefinition> languageDefinitions = client
							.findSystemDefinitionsComplete(IZosLanguageDefinition.ITEM_TYPE, projectArea, -1, false,
									new NullProgressMonitor());
					// A null query result is treated like an empty one.
					if (languageDefinitions != null)
						langDefs.addAll(languageDefinitions);
				}

			}
			return langDefs;
		} catch (TeamRepositoryException e) {
			MessagingTools.openErrorDialog(Display.getCurrent().getActiveShell(),
					Messages.ReferenceResolverDataSetDefinition, Messages.ReferenceResolverDataSetDefinition_1,
					new Status(IStatus.ERROR, "com.ibm.team.enterprise.zos.ref.integrity", e.getLocalizedMessage())); //$NON-NLS-1$
			Activator.log(Messages.ReferenceResolverDataSetDefinition_1, e);
		}
		// Reached only after a query failure, and returns whatever was accumulated before it.
		return langDefs;
	}

	/**
	 * Same pattern as getLanguageDefinitions, but queries z/OS translators and reports query
	 * failures with its own message constant.
	 */
	private List<ISystemDefinition> getTranslatorDefinitions(ITeamRepository teamRepository,
			ISystemDefinitionModelClient client) {
		List<ISystemDefinition> transDefs = new ArrayList<ISystemDefinition>();
		List<IProjectArea> projectAreas = new ArrayList<IProjectArea>();
		try {
			projectAreas = Utils.getProjectAreas(teamRepository);
		} catch (TeamRepositoryException e) {
			MessagingTools.openErrorDialog(Display.getCurrent().getActiveShell(),
					Messages.ReferenceResolverDataSetDefinition, Messages.ReferenceResolverDataSetDefinition_0,
					new Status(IStatus.ERROR, "com.ibm.team.enterprise.zos.ref.integrity", e.getLocalizedMessage())); //$NON-NLS-1$
			Activator.log(Messages.ReferenceResolverDataSetDefinition_0, e);
		}

		try {
			for (IProjectArea projectArea : projectAreas) {
				if (projectArea != null) {
					List<ISystemDefinition> translatorDefinitions = client
							.findSystemDefinitionsComplete(IZosTranslator.ITEM_TYPE, projectArea, -1, false,
									new NullProgressMonitor());
					if (translatorDefinitions != null)
						transDefs.addAll(translatorDefinitions);
				}

			}
			return transDefs;
		} catch (TeamRepositoryException e) {
			MessagingTools.openErrorDialog(Display.getCurrent().getActiveShell(),
					Messages.ReferenceResolverDataSetDefinition, Messages.ReferenceResolverDataSetDefinition_3,
					new Status(IStatus.ERROR, "com.ibm.team.enterprise.zos.ref.integrity", e.getLocalizedMessage())); //$NON-NLS-1$
			Activator.log(Messages.ReferenceResolverDataSetDefinition_3, e);
		}
		return transDefs;
	}

	/**
	 * Same pattern as getLanguageDefinitions, but queries version definitions and reports query
	 * failures with its own message constant.
	 */
	private List<ISystemDefinition> getVersionDefinitions(ITeamRepository teamRepository,
			ISystemDefinitionModelClient client) {
		List<ISystemDefinition> verDefs = new ArrayList<ISystemDefinition>();
		List<IProjectArea> projectAreas = new ArrayList<IProjectArea>();
		try {
			projectAreas = Utils.getProjectAreas(teamRepository);
		} catch (TeamRepositoryException e) {
			MessagingTools.openErrorDialog(Display.getCurrent().getActiveShell(),
					Messages.ReferenceResolverDataSetDefinition, Messages.ReferenceResolverDataSetDefinition_0,
					new Status(IStatus.ERROR, "com.ibm.team.enterprise.zos.ref.integrity", e.getLocalizedMessage())); //$NON-NLS-1$
			Activator.log(Messages.ReferenceResolverDataSetDefinition_0, e);
		}

		try {
			for (IProjectArea projectArea : projectAreas) {
				if (projectArea != null) {
					List<ISystemDefinition> versionDefinitions = client
							.findSystemDefinitionsComplete(IVersionDefinition.ITEM_TYPE, projectArea, -1, false,
									new NullProgressMonitor());
					if (versionDefinitions != null)
						verDefs.addAll(versionDefinitions);
				}

			}
			return verDefs;
		} catch (TeamRepositoryException e) {
			MessagingTools.openErrorDialog(Display.getCurrent().getActiveShell(),
					Messages.ReferenceResolverDataSetDefinition, Messages.ReferenceResolverDataSetDefinition_2,
					new Status(IStatus.ERROR, "com.ibm.team.enterprise.zos.ref.integrity", e.getLocalizedMessage())); //$NON-NLS-1$
			Activator.log(Messages.ReferenceResolverDataSetDefinition_2, e);
		}
		return verDefs;
	}

	/**
     * {@inheritDoc}
     * 
     * @see com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceResolver2#referencesTo(java.util.List,
     *      com.ibm.team.repository.client.ITeamRepository)
     */
	public List<ReferenceTreeNode> referencesTo(List<ISystemDefinition> dataSetDefinitions, ITeamRepository teamRepository) throws Exception {
		// A null build definition is passed, so translator entries that use substitution variables
		// can never match through this entry point.
		return extendedReferencesTo(dataSetDefinitions, teamRepository, null);
	}
	
    /**
     * {@inheritDoc}
     */
	public List<String> reReference(ArrayList<ReferenceTreeNode> currentReferences, ISystemDefinition newTarget,
			ISystemDefinition oldTarget, ITeamRepository teamRepository) {
		// The client is used only to save and refetch the language definitions, translators and
		// version definitions changed below.
		ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(teamRepository);
		// Collects one localized line per change or failure, and is handed back to the caller as
		// the result.
		List<String> log = new ArrayList<String>();
		
		// Prepare For instanceOf check on Version Definition TreeNode
        TreeNode vdtn = null;
        // A version definition node is obtained through the registry with a null value, only so
        // that its runtime class can be compared against the incoming nodes. If the loader returns
        // null, that comparison is always false and version nodes are passed over.
        try {
			TreeNodeLoaderRegistry treeNodeLoaderRegistry = TreeNodeLoaderRegistry.getInstance();
			ITreeNodeLoader nodeLoader2 = treeNodeLoaderRegistry.getLoader("VersionDefinitionTreeNode"); //$NON-NLS-1$
			vdtn = (TreeNode) nodeLoader2.getTreeNode(null);
        } catch (Exception e) {
        	Status error = new Status(IStatus.ERROR, "com.ibm.team.enterprise.zos.ref.integrity", Messages.SystemZDSDReferenceResolver_01); //$NON-NLS-1$
        	Activator.log(error);
        	Activator.log(e);
        	log.add(Messages.SystemZDSDReferenceResolver_00);
    		return log;
        }
		
		// Check if parameters are DSDs		
		if (oldTarget instanceof IDataSetDefinition) {
			IDataSetDefinition oldDataSetDefinition = (IDataSetDefinition) oldTarget;
			
			if (newTarget instanceof IDataSetDefinition) {
				IDataSetDefinition newDataSetDefinition = (IDataSetDefinition) newTarget;
				
				// Property values on folders and files store the definition as a UUID string, so
				// string comparisons use these. System definition fields hold handles and are
				// compared with sameItemId instead.
				String oldDataSetDefinitionUuid = oldDataSetDefinition.getItemId().getUuidValue();
				String newDataSetDefinitionUuid = newDataSetDefinition.getItemId().getUuidValue();	
						
				
				// Each node is handled by the first type test it passes, in the order folder,
				// file, language definition, translator, version definition. Nodes of any other
				// type are left alone.
				for (ReferenceTreeNode firstLevelChild : currentReferences) {
					
					if (firstLevelChild instanceof FolderTreeNode) {
						
						// The folder node's value is the workspace resource whose versionable
						// properties are read and written.
						IResource folder = (IResource) firstLevelChild.getValue();
						
						// Four properties are read: the resource definition, which holds a bare
						// UUID, and three SMPE packaging properties holding JSON objects.
						String dsdef = Utils.getArtifactVersionableProperty( folder, "team.enterprise.resource.definition" ); //$NON-NLS-1$
						String folderDistlib = Utils.getArtifactVersionableProperty( folder, "team.enterprise.smpe.packagingdetail.folder.distlib" ); //$NON-NLS-1$
						String folderLocation = Utils.getArtifactVersionableProperty( folder, "team.enterprise.smpe.packagingdetail.folder.location" ); //$NON-NLS-1$
						String folderSyslib = Utils.getArtifactVersionableProperty( folder, "team.enterprise.smpe.packagingdetail.folder.syslib" ); //$NON-NLS-1$
		
						JSONObject folderDistlibJsonObject = Packaging.getJsonObject( folderDistlib );
						JSONObject folderLocationJsonObject = Packaging.getJsonObject( folderLocation );
						JSONObject folderSyslibJsonObject = Packaging.getJsonObject( folderSyslib );
		
						// Search folder dsdef property
						if (oldDataSetDefinitionUuid.equals( dsdef )) {
							// The new UUID is written over the whole property. An OK status logs a
							// success line, and any other severity logs a failure line and records
							// the status.
							IStatus status = Utils.setArtifactVersionableProperty( (IResource) folder, newDataSetDefinitionUuid, "team.enterprise.resource.definition" ); //$NON-NLS-1$
							if (status.getSeverity() == IStatus.OK)
							{
								log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_04, ((IResource) folder).getName(), oldDataSetDefinition.getName(), newDataSetDefinition.getName()) );
							}
							else
							{
								log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_05, ((IResource) folder).getName(), oldDataSetDefinition.getName()) );
								Activator.log(status);
							}
						}
						
						// Search folder packaging details properties
						if (folderDistlibJsonObject.containsValue( oldDataSetDefinitionUuid )) {
		
							// Every key whose value equals the old UUID is repointed, so
							// {"a":"OLD","b":"X"} becomes {"a":"NEW","b":"X"}, and several keys
							// holding OLD are all changed.
							for (Object key : folderDistlibJsonObject.keySet()) {
								if (folderDistlibJsonObject.get( key ).equals( oldDataSetDefinitionUuid )) {
									folderDistlibJsonObject.put( key, newDataSetDefinitionUuid );
								}
							}
		
							// Before storing, the regex \s strips all whitespace from the
							// serialized JSON, so {"a": "NEW"} is written as {"a":"NEW"}.
							IStatus status = Utils.setArtifactVersionableProperty( (IResource) folder, folderDistlibJsonObject.toString().replaceAll( "\\s", "" ), "team.enterprise.smpe.packagingdetail.folder.distlib" ); //$NON-NLS-1$
							if (status.getSeverity() == IStatus.OK)
							{	
								log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_06, ((IResource) folder).getName(), oldDataSetDefinition.getName(), newDataSetDefinition.getName()) );
							}
							else
							{
								log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_07, ((IResource) folder).getName(), oldDataSetDefinition.getName()) );
								Activator.log(status);
							}
						}
		
						// The location property gets the same find, replace and write treatment as
						// the distlib property above, with its own log messages.
						if (folderLocationJsonObject.containsValue( oldDataSetDefinitionUuid )) {
		
							for (Object key : folderLocationJsonObject.keySet()) {
								if (folderLocationJsonObject.get( key ).equals( oldDataSetDefinitionUuid )) {
									folderLocationJsonObject.put( key, newDataSetDefinitionUuid );
								}
							}
		
							IStatus status = Utils.setArtifactVersionableProperty( (IResource) folder, folderLocationJsonObject.toString().replaceAll( "\\s", "" ), "team.enterprise.smpe.packagingdetail.folder.location" ); //$NON-NLS-1$
							
							if (status.getSeverity() == IStatus.OK)
							{	
								log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_08, ((IResource) folder).getName(), oldDataSetDefinition.getName(), newDataSetDefinition.getName()) );
							}
							else
							{
								log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_09, ((IResource) folder).getName(), oldDataSetDefinition.getName()) );
								Activator.log(status);
							}
						}
		
						// The syslib property gets the same treatment, with its own log messages.
						if (folderSyslibJsonObject.containsValue( oldDataSetDefinitionUuid )) {
		
							for (Object key : folderSyslibJsonObject.keySet()) {
								if (folderSyslibJsonObject.get( key ).equals( oldDataSetDefinitionUuid )) {
									folderSyslibJsonObject.put( key, newDataSetDefinitionUuid );
								}
							}
		
							IStatus status = Utils.setArtifactVersionableProperty( (IResource) folder, folderSyslibJsonObject.toString().replaceAll( "\\s", "" ), "team.enterprise.smpe.packagingdetail.folder.syslib" ); //$NON-NLS-1$
							
							if (status.getSeverity() == IStatus.OK)
							{	
								log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_10, ((IResource) folder).getName(), oldDataSetDefinition.getName(), newDataSetDefinition.getName()) );
							}
							else
							{
								log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_11, ((IResource) folder).getName(), oldDataSetDefinition.getName()) );
								Activator.log(status);
							}
						}
		
					}
					else if (firstLevelChild instanceof FileTreeNode) {
		
						// Files carry only the three SMPE packaging properties, and there is no
						// resource definition property to check here.
						IResource file = (IResource) firstLevelChild.getValue();
		
						String fileDistlib = Utils.getArtifactVersionableProperty( file, "team.enterprise.smpe.packagingdetail.file.distlib" ); //$NON-NLS-1$
						String fileLocation = Utils.getArtifactVersionableProperty( file, "team.enterprise.smpe.packagingdetail.file.location" ); //$NON-NLS-1$
						String fileSyslib = Utils.getArtifactVersionableProperty( file, "team.enterprise.smpe.packagingdetail.file.syslib" ); //$NON-NLS-1$
		
						JSONObject fileDistlibJsonObject = Packaging.getJsonObject( fileDistlib );
						JSONObject fileLocationJsonObject = Packaging.getJsonObject( fileLocation );
						JSONObject fileSyslibJsonObject = Packaging.getJsonObject( fileSyslib );
		
						// Search file packaging properties
						if (fileDistlibJsonObject.containsValue( oldDataSetDefinitionUuid )) {
		
							for (Object key : fileDistlibJsonObject.keySet()) {
								if (fileDistlibJsonObject.get( key ).equals( oldDataSetDefinitionUuid )) {
									fileDistlibJsonObject.put( key, newDataSetDefinitionUuid );
								}
							}
		
							// Stored with whitespace stripped, in the same way as the folder
							// properties.
							IStatus status = Utils.setArtifactVersionableProperty( (IResource) file, fileDistlibJsonObject.toString().replaceAll( "\\s", "" ), "team.enterprise.smpe.packagingdetail.file.distlib" ); //$NON-NLS-1$
							
							if (status.getSeverity() == IStatus.OK)
							{	
								log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_12, ((IResource) file).getName(), oldDataSetDefinition.getName(), newDataSetDefinition.getName()) );
							}
							else
							{
								log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_13, ((IResource) file).getName(), oldDataSetDefinition.getName()) );
								Activator.log(status);
							}
						}
		
						// Same find and replace for the file location property.
						if (fileLocationJsonObject.containsValue( oldDataSetDefinitionUuid )) {
		
							for (Object key : fileLocationJsonObject.keySet()) {
								if (fileLocationJsonObject.get( key ).equals( oldDataSetDefinitionUuid )) {
									fileLocationJsonObject.put( key, newDataSetDefinitionUuid );
								}
							}
		
							IStatus status = Utils.setArtifactVersionableProperty( (IResource) file, fileLocationJsonObject.toString().replaceAll( "\\s", "" ), "team.enterprise.smpe.packagingdetail.file.location" ); //$NON-NLS-1$
							
							if (status.getSeverity() == IStatus.OK)
							{	
								log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_14, ((IResource) file).getName(), oldDataSetDefinition.getName(), newDataSetDefinition.getName()) );
							}
							else
							{
								log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_15, ((IResource) file).getName(), oldDataSetDefinition.getName()) );
								Activator.log(status);
							}
						}
		
						// Same find and replace for the file syslib property.
						if (fileSyslibJsonObject.containsValue( oldDataSetDefinitionUuid )) {
		
							for (Object key : fileSyslibJsonObject.keySet()) {
								if (fileSyslibJsonObject.get( key ).equals( oldDataSetDefinitionUuid )) {
									fileSyslibJsonObject.put( key, newDataSetDefinitionUuid );
								}
							}
		
							IStatus status = Utils.setArtifactVersionableProperty( (IResource) file, fileSyslibJsonObject.toString().replaceAll( "\\s", "" ), "team.enterprise.smpe.packagingdetail.file.syslib" ); //$NON-NLS-1$

							if (status.getSeverity() == IStatus.OK)
							{	
								log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_16, ((IResource) file).getName(), oldDataSetDefinition.getName(), newDataSetDefinition.getName()) );
							}
							else
							{
								log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_17, ((IResource) file).getName(), oldDataSetDefinition.getName()) );
								Activator.log(status);
							}
						}
					}
						
					// Check if firstLevelChild is a Language Definition TreeNode
					else if (firstLevelChild instanceof LanguageDefinitionTreeNode) {
						
						// Changes are made on working copies of the language definition and its
						// SMPE packaging item, and the packaging details are rebuilt below.
						IZosLanguageDefinition languageDefinition = (IZosLanguageDefinition) firstLevelChild.getValue();
						IZosLanguageDefinition langWorkingCopy = (IZosLanguageDefinition) languageDefinition.getWorkingCopy();
						IPackagingItemDefinition packagingItemDefinition = (IPackagingItemDefinition) langWorkingCopy.getSmpePackaging();
						IPackagingItemDefinition packagingItemDefinitionWorkingCopy = (IPackagingItemDefinition) packagingItemDefinition
								.getWorkingCopy();
						
						// if Language Definition contains SMPE Packaging with Package Details
						if (Verification.isNonEmpty(packagingItemDefinitionWorkingCopy.getDetails())) {
							// Every detail's working copy is collected whether it changed or not,
							// so the rebuilt list keeps the original count and order.
							List<IPackagingDetailDefinitionHandle>	updatedDetailDefs = new ArrayList<IPackagingDetailDefinitionHandle>(packagingItemDefinitionWorkingCopy.getDetails().size());
							
							// for each Package Detail in the packaging
							Iterator<IPackagingDetailDefinition> detailItr = packagingItemDefinitionWorkingCopy.getDetails().iterator();
							while (detailItr.hasNext()) {
								IPackagingDetailDefinition detailDef = detailItr.next();
								// Get a modifiable version
								IPackagingDetailDefinition detailDefWorkingCopy = (IPackagingDetailDefinition) detailDef.getWorkingCopy();
						

								// The distlib, location and syslib slots are checked on their own,
								// so a single detail can have more than one slot repointed.
								if (oldDataSetDefinition.sameItemId(detailDefWorkingCopy.getDistlib())) {
									detailDefWorkingCopy.setDistlib(newDataSetDefinition);
								}		
								if (oldDataSetDefinition.sameItemId(detailDefWorkingCopy.getLocation())) {
									detailDefWorkingCopy.setLocation(newDataSetDefinition);
								}		
								if (oldDataSetDefinition.sameItemId(detailDefWorkingCopy.getSyslib())) {
									detailDefWorkingCopy.setSyslib(newDataSetDefinition);
								}

								// Add Detail to our list of modified details
								updatedDetailDefs.add(detailDefWorkingCopy);	

							}	
							
							// Set our list of updated details into the packaging
							packagingItemDefinitionWorkingCopy.getPackagingDetails().clear();
							packagingItemDefinitionWorkingCopy.getPackagingDetails().addAll(updatedDetailDefs);
						}
						
						// Save the modified Language Definition
						try {
							// The language definition is saved and reported as updated whether or
							// not any detail changed.
							ISystemDefinitionHandle handle = client.saveSystemDefinition(langWorkingCopy, new NullProgressMonitor());
							// The saved item is fetched back and stored on the node, so the tree
							// now shows the repository state rather than the earlier object.
							IZosLanguageDefinition savedLanguage = (IZosLanguageDefinition) client.fetchSystemDefinitionComplete(handle,
									false, new NullProgressMonitor());
							firstLevelChild.setValue(savedLanguage);
							log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_18, languageDefinition.getName(), oldDataSetDefinition.getName(), newDataSetDefinition.getName()) );
						} catch (TeamRepositoryException e) {
							// A failed save logs a failure line and the exception, and processing
							// moves on to the next node.
							log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_19, languageDefinition.getName(), oldDataSetDefinition.getName()) );
							Activator.log(e);
						}						
					}
					
					// Check if firstLevelChild is a Translator TreeNode
					else if(firstLevelChild instanceof TranslatorTreeNode) {
						
						IZosTranslator translator = (IZosTranslator) firstLevelChild.getValue();
						IZosTranslator transWorkingCopy = (IZosTranslator) translator.getWorkingCopy();
						// Unlike language and version definitions, a translator is saved only when
						// at least one reference was replaced.
						boolean modified = false; // Determines if we need to persist changes to the Translator
						
						// First the translator's own main data set definition handle is checked.
						if (oldDataSetDefinition.sameItemId(transWorkingCopy.getDataSetDefinition())) {
							transWorkingCopy.setDataSetDefinition(newDataSetDefinition);
							modified = true;
							// A success line is logged when each change is made, before saving. If
							// the save later fails, a failure line is added as well.
							log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_20, transWorkingCopy.getName(), newDataSetDefinition.getName()) );
						}
						
						// DD allocations are edited in place on the working copy's entries, not
						// rebuilt.
						if (Verification.isNonEmpty(transWorkingCopy.getDDAllocations())) {
							for (IDDAllocation allocation : transWorkingCopy.getDDAllocations()) {
								IDataDefinitionEntry ddEntry = allocation.getDataDefinitionEntry();
								// Only entries of the data-definition kind hold a UUID.
								// Substitution-variable entries are never rewritten here, even
								// though the search can match them through a build definition.
								if (ddEntry.getKind().equals("com.ibm.teamz.langdef.entry.data_definition")) { //$NON-NLS-1$
									String value = ddEntry.getValue();
									if (oldDataSetDefinitionUuid.equals(value)) {
										ddEntry.setValue(newDataSetDefinitionUuid);
										modified = true;
										log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_21, transWorkingCopy.getName(), allocation.getName(), newDataSetDefinition.getName()) );
									}
								} 
							}
						}
						// Concatenations are scanned in the same way as the DD allocations, and
						// every matching entry in every concatenation is replaced and logged.
						if(Verification.isNonEmpty(transWorkingCopy.getConcatenations())) {
							for (IConcatenation concatenation : transWorkingCopy.getConcatenations()) {
								if (Verification.isNonEmpty(concatenation.getDataDefinitionEntries())) {
									for (IDataDefinitionEntry ddEntry : concatenation.getDataDefinitionEntries()) {
										if (ddEntry.getKind().equals("com.ibm.teamz.langdef.entry.data_definition")) { //$NON-NLS-1$
											String value = ddEntry.getValue();
											if (oldDataSetDefinitionUuid.equals(value)) {
												ddEntry.setValue(newDataSetDefinitionUuid);
												modified = true;
												log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_22, transWorkingCopy.getName(), concatenation.getName(), newDataSetDefinition.getName()) );
											}
										}
									}
								}
							}
						}

						// Save, refetch and store on the node, mirroring the language definition
						// branch. On failure, a line goes into the result log and a separate
						// message is logged with the exception.
						if (modified) {
							try {
								ISystemDefinitionHandle handle = client.saveSystemDefinition(transWorkingCopy, new NullProgressMonitor());
								translator = (IZosTranslator) client.fetchSystemDefinitionComplete(handle, false, new NullProgressMonitor());
								firstLevelChild.setValue(translator);
							} catch (TeamRepositoryException e) {
								log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_23, transWorkingCopy.getName(), oldDataSetDefinition.getName()) );
								Activator.log(NLS.bind(Messages.SystemZDSDReferenceResolver_24, transWorkingCopy.getName()), e);
							}
						}
					}

					// Check if firstLevelChild is a Version Definition Tree Node. 
					else if (firstLevelChild.getClass().isInstance(vdtn)) {

						// The FMID items of the version definition's working copy are rebuilt in
						// the same way as the language definition's packaging details.
						IVersionDefinition version = (IVersionDefinition) firstLevelChild.getValue();
						IVersionDefinition versionWorkingCopy = (IVersionDefinition) version.getWorkingCopy();
						if (Verification.isNonEmpty(versionWorkingCopy.getFmidItems())) {

							List<IFmidItemDefinition> updatedItemDefs = new ArrayList<IFmidItemDefinition>(versionWorkingCopy.getFmidItems().size());
							Iterator<IFmidItemDefinition> fmidItr = versionWorkingCopy.getFmidItems().iterator();

							while (fmidItr.hasNext()) {
								IFmidItemDefinition itemDef = fmidItr.next();
								IFmidItemDefinition itemDefWorkingCopy = (IFmidItemDefinition) itemDef.getWorkingCopy();

								// The JCLIN distlib, JCLIN location and MCSCPYRT location slots
								// are each checked and replaced on their own.
								if (oldDataSetDefinition.sameItemId(itemDefWorkingCopy.getJclinDistlib())) {
									itemDefWorkingCopy.setJclinDistlib(newDataSetDefinition);
								}
								if (oldDataSetDefinition.sameItemId(itemDefWorkingCopy.getJclinLocation())) {
									itemDefWorkingCopy.setJclinLocation(newDataSetDefinition);
								}
								if (oldDataSetDefinition.sameItemId(itemDefWorkingCopy.getMcscpyrtLocation())) {
									itemDefWorkingCopy.setMcscpyrtLocation(newDataSetDefinition);
								}
								if (Verification.isNonEmpty(itemDefWorkingCopy.getRelfiles())) {
									// The relfiles list is rebuilt in order, with each handle that
									// matches the old definition replaced, so [A, OLD, B, OLD]
									// becomes [A, NEW, B, NEW].
									List<IDataSetDefinitionHandle> updatedDsdHandles = new ArrayList<IDataSetDefinitionHandle>(itemDefWorkingCopy.getRelfiles().size());
									Iterator<IDataSetDefinitionHandle> relFilesItr = itemDefWorkingCopy.getRelfiles().iterator();	

									while (relFilesItr.hasNext()) {
										IDataSetDefinitionHandle handle = relFilesItr.next();
										if(oldDataSetDefinition.sameItemId(handle)) {
											updatedDsdHandles.add(newDataSetDefinition);
										} else {
											updatedDsdHandles.add(handle);
										}
									}

									// The item's relfiles list is emptied and refilled in place
									// rather than set to a new list.
									itemDefWorkingCopy.getRelfiles().clear();
									itemDefWorkingCopy.getRelfiles().addAll(updatedDsdHandles);

								}
								updatedItemDefs.add(itemDefWorkingCopy);	
							}	
							// Every FMID working copy, changed or not, replaces the original list,
							// which is reached through getFmidItemDefinitions.
							versionWorkingCopy.getFmidItemDefinitions().clear();
							versionWorkingCopy.getFmidItemDefinitions().addAll(updatedItemDefs);
						}

						// As with language definitions, the version definition is saved and logged
						// as updated even when no FMID item changed.
						try {
							ISystemDefinitionHandle handle = client.saveSystemDefinition(versionWorkingCopy, new NullProgressMonitor());
							IVersionDefinition savedVersion = (IVersionDefinition) client.fetchSystemDefinitionComplete(handle,
									false, new NullProgressMonitor());
							firstLevelChild.setValue(savedVersion);
							log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_25, version.getName(), oldDataSetDefinition.getName(), newDataSetDefinition.getName()) );
						} catch (TeamRepositoryException e) {
							log.add( NLS.bind(Messages.SystemZDSDReferenceResolver_26, version.getName(), oldDataSetDefinition.getName()) );
							Activator.log(e);
						}
					}
				}
			} else {
				// Error - new target is not a data set definition

				Status error = new Status(IStatus.ERROR, "com.ibm.team.enterprise.zos.ref.integrity", Messages.SystemZDSDReferenceResolver_03); //$NON-NLS-1$
				Activator.log(error);

				log.add(Messages.SystemZDSDReferenceResolver_00);
				return log;
			}
		} else {
			// Error - Cannot re-reference because old object target is not a data set definition
			Status error = new Status(IStatus.ERROR, "com.ibm.team.enterprise.zos.ref.integrity", Messages.SystemZDSDReferenceResolver_02); //$NON-NLS-1$
			Activator.log(error);

			log.add(Messages.SystemZDSDReferenceResolver_00);
			return log;
		}


		
		// Holds one line per success or failure, and is empty if no node needed a change.
		return log;
		
	}
	
	/**
	 * Searches for references to data set definitions in z/OS folders and files, language definitions,
	 * translators and version definitions.
	 *
	 * {@inheritDoc}
	 * @throws Exception
	 * @see com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceResolver2#extendedReferencesTo(java.util.List, com.ibm.team.repository.client.ITeamRepository, com.ibm.team.build.common.model.IBuildDefinition)
	 */
	public List<ReferenceTreeNode> extendedReferencesTo(List<ISystemDefinition> dataSetDefinitions, ITeamRepository teamRepository,
			IBuildDefinition buildDef) throws Exception {
		// Projects, language definitions, translators and version definitions are each fetched
		// once, before the loop, and reused for every data set definition searched.
		ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(teamRepository);
		List<ReferenceTreeNode> results = new ArrayList<ReferenceTreeNode>();
		List<IProject> projectList = Utils.buildProjectList(teamRepository);
		List<ISystemDefinition> languageDefs = getLanguageDefinitions(teamRepository, client);
		List<ISystemDefinition> translatorDefs = getTranslatorDefinitions(teamRepository, client);
		List<ISystemDefinition> versionDefs = getVersionDefinitions(teamRepository, client);

		// Inputs that are not data set definitions are skipped without any message.
		for (ISystemDefinition resource : dataSetDefinitions) {
			if (resource instanceof IDataSetDefinition) {
				IDataSetDefinition dataSetDefinition = (IDataSetDefinition) resource;
				// The UUID is matched against string properties and data-definition entries. The
				// name is matched against build property values found through substitution
				// variables.
				String defid = dataSetDefinition.getItemId().getUuidValue();
				String dataset_definition = dataSetDefinition.getName();

				// Create dsd node
				TreeNode dataSetDefinitionNode = new DataSetDefinitionTreeNode(dataSetDefinition);

				// Start search of z/OS projects
				for (IProject project : projectList) {
					// Project and folder nodes are created lazily, so projects and folders with no
					// match add nothing to the tree.
					TreeNode projectNode = null;
					List<IFolder> allFolders = Utils.getZFolderList(project.getName());
					for (IFolder folder : allFolders) {
						TreeNode folderNode = null;
						IResource[] members = folder.members();
						if (folder instanceof IFolder) {

							String dsdef = Utils.getArtifactVersionableProperty( folder, "team.enterprise.resource.definition" ); //$NON-NLS-1$
							String folderDistlib = Utils.getArtifactVersionableProperty( folder, "team.enterprise.smpe.packagingdetail.folder.distlib" ); //$NON-NLS-1$
							String folderLocation = Utils.getArtifactVersionableProperty( folder, "team.enterprise.smpe.packagingdetail.folder.location" ); //$NON-NLS-1$
							String folderSyslib = Utils.getArtifactVersionableProperty( folder, "team.enterprise.smpe.packagingdetail.folder.syslib" ); //$NON-NLS-1$

							JSONObject folderDistlibJsonObject = Packaging.getJsonObject( folderDistlib );
							JSONObject folderLocationJsonObject = Packaging.getJsonObject( folderLocation );
							JSONObject folderSyslibJsonObject = Packaging.getJsonObject( folderSyslib );

							// The else-if chain stops at the first property holding the UUID,
							// since one match is enough to include the folder.
							boolean folderMatch = false;

							// Check for folder reference, and create folder node

							// Search folder dsdef property
							if (defid.equals( dsdef )) {
								folderMatch = true;
							} else if (folderDistlibJsonObject.containsValue( defid )) {
								folderMatch = true;
							} else if (folderLocationJsonObject.containsValue( defid )) {
								folderMatch = true;
							} else if (folderSyslibJsonObject.containsValue( defid )) {
								folderMatch = true;
							}

							// If there is a match, create the nodes
							if (folderMatch) {

								// The first match in a project creates its node and attaches it to
								// the root, and later matches in the same project reuse it.
								if (projectNode == null) {
									projectNode = new ProjectTreeNode(project);
									Utils.addChildTreeNode(projectNode, dataSetDefinitionNode);
								}
								folderNode = new FolderTreeNode(folder);
								Utils.addChildTreeNode(folderNode, projectNode);
							}

							// A folder's direct file members are scanned whether or not the folder
							// itself matched. Non-file members are ignored.
							for (IResource file : Arrays.asList( members )) {
								if (file instanceof IFile) {
									String fileDistlib = Utils.getArtifactVersionableProperty( file, "team.enterprise.smpe.packagingdetail.file.distlib" ); //$NON-NLS-1$
									String fileLocation = Utils.getArtifactVersionableProperty( file, "team.enterprise.smpe.packagingdetail.file.location" ); //$NON-NLS-1$
									String fileSyslib = Utils.getArtifactVersionableProperty( file, "team.enterprise.smpe.packagingdetail.file.syslib" ); //$NON-NLS-1$

									JSONObject fileDistlibJsonObject = Packaging.getJsonObject( fileDistlib );
									JSONObject fileLocationJsonObject = Packaging.getJsonObject( fileLocation );
									JSONObject fileSyslibJsonObject = Packaging.getJsonObject( fileSyslib );

									boolean match = false;
									// Find file that references the dsdef and create its node
									if (fileDistlibJsonObject.containsValue( defid )) {
										match = true;
									} else if (fileLocationJsonObject.containsValue( defid )) {
										match = true;
									} else if (fileSyslibJsonObject.containsValue( defid )) {
										match = true;
									}

									if (match) {
										// A matching file forces its project and folder nodes into
										// being, giving a chain such as DSD, project, folder, file
										// even when the folder's own properties hold no reference.
										if (projectNode == null) {
											projectNode = new ProjectTreeNode(project);
											Utils.addChildTreeNode(projectNode, dataSetDefinitionNode);
										}
										if (folderNode == null) {
											folderNode = new FolderTreeNode(folder);
											Utils.addChildTreeNode(folderNode, projectNode);
										}
										TreeNode fileNode = new FileTreeNode(file);
										Utils.addChildTreeNode(fileNode, folderNode);
									}

								} // end if(file)

							} // end for files
						} // End if(IFolder)
					} // End for (IFolders)

				} // End for (IProjects)

				// Check if Language Definitions should be in search results
				Iterator<ISystemDefinition> iter = languageDefs.iterator();

				// Language definitions that are not z/OS definitions, or that have no SMPE
				// packaging, are skipped.
				while(iter.hasNext()) {
					ILanguageDefinition ld = (ILanguageDefinition) iter.next(); 
					
					if (!(ld instanceof IZosLanguageDefinition)) {
						continue;
					}
					
					IZosLanguageDefinition zosLangDef = (IZosLanguageDefinition) ld;
					
					if (!zosLangDef.hasSmpePackaging()) {
						continue;
					}
					
					IPackagingItemDefinition pkgItemDefinition = (IPackagingItemDefinition) zosLangDef.getSmpePackaging();
					
					boolean match = false;
					// Search all of the packaging details within the packaging item
					if (Verification.isNonEmpty(pkgItemDefinition.getDetails())) {
						// The scan stops at the first detail whose distlib, location or syslib
						// refers to this definition. Each matching language definition is added
						// once.
						for (IPackagingDetailDefinition detail : pkgItemDefinition.getDetails()) {
							
							// If any reference matches the Data Set Definition, create
							// a new Tree Node for the Definition and continue searching
							// the next Language Definition
							if (dataSetDefinition.sameItemId(detail.getDistlib())) {
								match = true;
								break;
							}
							
							if (dataSetDefinition.sameItemId(detail.getLocation())) {
								match = true;
								break;
							}
							
							if (dataSetDefinition.sameItemId(detail.getSyslib())) {
								match = true;
								break;
							}			
						}
					}

					if (match) {
						TreeNode langNode = new LanguageDefinitionTreeNode(ld); 
						Utils.addChildTreeNode(langNode, dataSetDefinitionNode);
					}
				}	

				// Check if Translator Definitions should be in search results
				Iterator<ISystemDefinition> iter2 = translatorDefs.iterator();

				while(iter2.hasNext()) {

					// The cast holds because the list came from a query by the z/OS translator
					// item type.
					IZosTranslator translator = (IZosTranslator) iter2.next(); 

					boolean match = false;
					// Breaking to this label leaves the whole search block as soon as any
					// reference is found.
					search:
					{
						// If the translator uses the Data Set Definition as it's main
						// translator library...
						if (dataSetDefinition.sameItemId(translator.getDataSetDefinition())) {
							match = true;
							break search;
						}

						// Search through the Translator's Dataset List
						if (Verification.isNonEmpty(translator.getDDAllocations())) {
							for (IDDAllocation allocation : translator.getDDAllocations()) {

								IDataDefinitionEntry dataDefEntry = allocation.getDataDefinitionEntry();
								String kind = dataDefEntry.getKind();
								String value = dataDefEntry.getValue();

								// Check if this Dataset is one that's referenced by the Data Set Definition
								if(kind.equals("com.ibm.teamz.langdef.entry.data_definition")) { //$NON-NLS-1$
									if (defid.equals(value)) {
										match = true;
										break search;
									}
								} 
								// If this Dataset is using a substitution variable, 
								// we need to consult the Build Definition provided to us (if any) for the value
								else if (kind.equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) { //$NON-NLS-1$
									if (buildDef != null) {
										if (value.startsWith("${") && value.endsWith("}")) { //$NON-NLS-1$ //$NON-NLS-2$
											IBuildProperty property = buildDef.getProperty(value.substring(2, value.length() -1));
											if (property != null && property.getValue().equals(dataset_definition)) {
												match = true;
												break search;
											}
										}
									}
								}
							}
						}
						// Search through the concatenations
						if (Verification.isNonEmpty(translator.getConcatenations())) {
							// This label ends only the concatenation loop. That is the last step
							// of the search block, so the effect is the same as leaving the whole
							// block.
							cnSearch:
								for (IConcatenation concatenation : translator.getConcatenations()) {

									// Search through the Concatenation's Dataset List
									if (Verification.isNonEmpty(concatenation.getDataDefinitionEntries())) {
										for (IDataDefinitionEntry ddEntry : concatenation.getDataDefinitionEntries()) {

											String kind = ddEntry.getKind();
											String value = ddEntry.getValue();

											// Check if this Dataset is one that's referenced by the Data Set Definition
											if(kind.equals("com.ibm.teamz.langdef.entry.data_definition")) { //$NON-NLS-1$
												if (defid.equals(value)) {
													match = true;
													break cnSearch;
												}
											} 
											// if this Dataset entry is using a substitution variable, we need to consult
											// the Build Definition for the value, if one was provided to us by the caller
											else if (kind.equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) { //$NON-NLS-1$
												if (buildDef != null) {
													if (value.startsWith("${") && value.endsWith("}")) { //$NON-NLS-1$ //$NON-NLS-2$
														IBuildProperty property = buildDef.getProperty(value.substring(2, value.length() -1));
														if (property != null && property.getValue().equals(dataset_definition)) {
															match = true;
															break cnSearch;
														}
													}
												}
											}
										}
									}
								}
						}
					}

					// Each translator with a reference becomes one child of the root, however many
					// references it holds.
					if (match) {
						TreeNode transNode = new TranslatorTreeNode(translator);
						Utils.addChildTreeNode(transNode, dataSetDefinitionNode);
					}
				}	// end Translator search loop


				// Start Version definition search loop
				Iterator<ISystemDefinition> iter3 = versionDefs.iterator();

				while(iter3.hasNext()) {

					// The cast holds because the list came from a query by the version definition
					// item type.
					IVersionDefinition versionDef = (IVersionDefinition) iter3.next(); 

					boolean match = false;
					search:
					{
						// Each FMID item's three single slots are checked first, then its
						// relfiles. The first hit ends the search for this version definition.
						if (Verification.isNonEmpty(versionDef.getFmidItems())) {
							for (IFmidItemDefinition fmidItemDef : versionDef.getFmidItems()) {

								if (dataSetDefinition.sameItemId(fmidItemDef.getJclinDistlib())) {
									match = true;
									break search;
								}

								if (dataSetDefinition.sameItemId(fmidItemDef.getJclinLocation())) {
									match = true;
									break search;
								}

								if (dataSetDefinition.sameItemId(fmidItemDef.getMcscpyrtLocation())) {
									match = true;
									break search;
								}

								for (IDataSetDefinitionHandle dsdef : fmidItemDef.getRelfiles()) {
									if(dataSetDefinition.sameItemId(dsdef)) {
										match = true;
										break search;
									}
								}
							}
						}
					}

					// The version definition node is built through the registry loader with the
					// definition as its value, and attached as a direct child of the root.
					if (match) {
						TreeNodeLoaderRegistry treeNodeLoaderRegistry = TreeNodeLoaderRegistry.getInstance();
						final ITreeNodeLoader nodeLoader2 = treeNodeLoaderRegistry.getLoader("VersionDefinitionTreeNode"); //$NON-NLS-1$
						TreeNode vdtn = (TreeNode) nodeLoader2.getTreeNode(versionDef);
						Utils.addChildTreeNode(vdtn, dataSetDefinitionNode);
					}
				}	// end Version Definition search loop


				// Only data set definitions that gained at least one child reach the results.
				if (((ReferenceTreeNode) dataSetDefinitionNode).hasChildren()) {
					results.add((ReferenceTreeNode) dataSetDefinitionNode);
				}
			}
		} // end if (dataSetDefinition instanceOf)
		// The results hold one root per referenced data set definition, in input order, and the
		// list is empty when none are referenced.
		return results;
	}

}
