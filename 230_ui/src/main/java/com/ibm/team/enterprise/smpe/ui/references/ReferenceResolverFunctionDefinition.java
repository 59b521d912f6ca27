/*
 * Finds and rewrites references to SMP/E function definitions as an IReferenceResolver.
 * referencesTo builds one tree per function definition: project, folder and file nodes come from
 * FMID versionable properties on Eclipse resources in z folders, and language and version
 * definition nodes come from repository items fetched once per call across all project areas.
 * reReference then walks such nodes and swaps the old function's UUID or item for the new one,
 * either by writing resource properties or by saving working copies of the definitions. Every
 * outcome is collected as a localized message in the returned log, while failures also go to the
 * plugin log.
 */
package com.ibm.team.enterprise.smpe.ui.references;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.ref.integrity.internal.Utils;
import com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceResolver;
import com.ibm.team.enterprise.ref.integrity.internal.search.ITreeNodeLoader;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceTreeNode;
import com.ibm.team.enterprise.ref.integrity.internal.search.TreeNodeLoaderRegistry;
import com.ibm.team.enterprise.ref.integrity.nodes.FileTreeNode;
import com.ibm.team.enterprise.ref.integrity.nodes.FolderTreeNode;
import com.ibm.team.enterprise.ref.integrity.nodes.ProjectTreeNode;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.smpe.ui.utils.MessagingTools;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.Packaging;
import com.ibm.team.enterprise.systemdefinition.common.model.IFmidItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingDetailDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingDetailDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Arrays;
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
 * An <code>ReferenceResolverFunctionDefinition</code> is a concrete implementation of the <code>IReferenceResolver</code> which 
 * supports the resolution of incoming references TO an <code>IFunctionDefinition</code>.
 * @see IReferenceResolver
 */
public class ReferenceResolverFunctionDefinition implements IReferenceResolver {

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceResolver#getLoglabel()
	 */
	@Override
	public String getLoglabel() {
		// The same message serves as the title of the error dialogs this class opens, so the label
		// and those dialogs share one name.
		return Messages.FunctionDefinition_References_Resolver;
	}

	/*
	 * Fetch all IZosLanguageDefinition
	 * @param repository
	 * @param client
	 * @return
	 */
	private List<ISystemDefinition> getLanguageDefinitions(
			ITeamRepository repository,
			ISystemDefinitionModelClient client) {
		// Both lists start empty so that a failed project area lookup leaves the loop below with
		// nothing to visit and an empty result comes back.
		List<ISystemDefinition> languageDefinitions = new ArrayList<ISystemDefinition>();
		List<IProjectArea> projectAreas = new ArrayList<IProjectArea>();

		try {
			projectAreas = Utils.getProjectAreas(repository);
		} catch (TeamRepositoryException e) {
			// The dialog's parent shell comes from the current thread's display, so this error
			// path relies on running on the UI thread; after reporting, the method carries on with
			// no project areas.
			MessagingTools.openErrorDialog(Display.getCurrent().getActiveShell(), Messages.FunctionDefinition_References_Resolver, Messages.FunctionDefinition_References_Resolver_Projects, new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui", e.getLocalizedMessage()));
			SmpeUIPlugin.log(Messages.FunctionDefinition_References_Resolver_Projects, e);
		}
		
		// A repository failure in any one project area ends the whole loop, so the definitions
		// gathered from earlier project areas are returned as a partial list.
		try {
			for (IProjectArea projectArea : projectAreas) {
				if (projectArea != null) {
					// Only z/OS language definitions are asked for, and null entries in the
					// project area list are skipped rather than queried.
					List<ISystemDefinition> definitions = client.findSystemDefinitionsComplete(IZosLanguageDefinition.ITEM_TYPE, projectArea, -1, false, new NullProgressMonitor());
					if (definitions != null) {
						languageDefinitions.addAll(definitions);
					}
				}
			}
			return languageDefinitions;
		} catch (TeamRepositoryException e) {
			MessagingTools.openErrorDialog(Display.getCurrent().getActiveShell(), Messages.FunctionDefinition_References_Resolver, Messages.FunctionDefinition_References_Resolver_Languages, new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui", e.getLocalizedMessage()));
			SmpeUIPlugin.log(Messages.FunctionDefinition_References_Resolver_Languages, e);
		}
		return languageDefinitions;
	}
	
	/*
	 * Fetch all IVersionDefinition
	 * @param repository
	 * @param client
	 * @return
	 */
	private List<ISystemDefinition> getVersionDefinitions(
			ITeamRepository repository,
			ISystemDefinitionModelClient client) {
		// Works the same way as getLanguageDefinitions but asks for version definitions, and it
		// reports a failed query with the versions message.
		List<ISystemDefinition> versionDefinitions = new ArrayList<ISystemDefinition>();
		List<IProjectArea> projectAreas = new ArrayList<IProjectArea>();

		try {
			projectAreas = Utils.getProjectAreas(repository);
		} catch (TeamRepositoryException e) {
			MessagingTools.openErrorDialog(Display.getCurrent().getActiveShell(), Messages.FunctionDefinition_References_Resolver, Messages.FunctionDefinition_References_Resolver_Projects, new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui", e.getLocalizedMessage()));
			SmpeUIPlugin.log(Messages.FunctionDefinition_References_Resolver_Projects, e);
		}
		
		try {
			for (IProjectArea projectArea : projectAreas) {
				if (projectArea != null) {
					List<ISystemDefinition> definitions = client.findSystemDefinitionsComplete(IVersionDefinition.ITEM_TYPE, projectArea, -1, false, new NullProgressMonitor());
					if (definitions != null) {
						versionDefinitions.addAll(definitions);
					}
				}
			}
			return versionDefinitions;
		} catch (TeamRepositoryException e) {
			MessagingTools.openErrorDialog(Display.getCurrent().getActiveShell(), Messages.FunctionDefinition_References_Resolver, Messages.FunctionDefinition_References_Resolver_Versions, new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui", e.getLocalizedMessage()));
			SmpeUIPlugin.log(Messages.FunctionDefinition_References_Resolver_Versions, e);
		}
		return versionDefinitions;
	}	

	/*
	 * Utility function to search though all incoming references.
	 * 
	 * @param jazzObjects
	 * @param repository
	 * @return list of reference tree nodes
	 * @throws Exception
	 */
	public List<ReferenceTreeNode> referencesTo(List<ISystemDefinition> jazzObjects, ITeamRepository repository) throws Exception {
		// The client and both definition lists are fetched once here, before the loop, so every
		// function definition in jazzObjects is checked against the same snapshot without querying
		// the repository again.
		ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
		
		List<ReferenceTreeNode> results = new ArrayList<ReferenceTreeNode>();
		List<IProject> projects = Utils.buildProjectList(repository);
		List<ISystemDefinition> languageDefinitions = getLanguageDefinitions(repository, client);
		List<ISystemDefinition> versionDefinitions = getVersionDefinitions(repository, client);
		// Items that are not function definitions are skipped silently and add nothing to the
		// result.
		for (ISystemDefinition jazzObject: jazzObjects) 
		{
			if (jazzObject instanceof IFunctionDefinition) 
			{
				IFunctionDefinition functionDefinition = (IFunctionDefinition)jazzObject;
				// Resource properties store the function as a UUID string, so matching against
				// folders and files compares strings, whereas definitions are matched with
				// sameItemId further below.
				final String functionDefinitionUuid = functionDefinition.getItemId().getUuidValue();
				// This node is the root for one function; it is returned only if a later search
				// gives it at least one child.
				FunctionDefinitionTreeNode node = new FunctionDefinitionTreeNode(functionDefinition);
 
				for (IProject project : projects) 
				{
					// Reset for each project and created only on the first match inside it, so
					// projects without references add no node to the tree.
					TreeNode projectTreeNode = null;
					List<IFolder> folders = Utils.getZFolderList(project.getName());
					for (IFolder folder : folders) 
					{
						// Reset for each folder, so every matching folder gets its own node under
						// the shared project node.
						TreeNode folderTreeNode = null;
						// members() lists only direct children; nested folders are not IFiles and
						// are passed over by the file loop below. A failure here is thrown out of
						// referencesTo.
						IResource folderChildren[] = folder.members();
						if (folder instanceof IFolder) 
						{
							String folderFmid = Utils.getArtifactVersionableProperty(folder, "team.enterprise.smpe.packaging.folder.fmid"); //$NON-NLS-1$
							String folderFmidOverride = Utils.getArtifactVersionableProperty(folder, "team.enterprise.smpe.packagingdetail.folder.fmidoverride"); //$NON-NLS-1$
							// The override property is parsed as a JSON object and matched on its
							// values, so it matches when any of its entries holds the function's
							// UUID, whatever its key.
							JSONObject folderFmidJsonObject = Packaging.getJsonObject(folderFmidOverride); 
							boolean foundFolderReference = false;
							// The direct FMID is tested first and the override map is consulted
							// only when it does not match; either one marks the folder as
							// referencing the function.
							if (functionDefinitionUuid.equals(folderFmid)) 
							{
								foundFolderReference = true;
							} 
							else if (folderFmidJsonObject.containsValue(functionDefinitionUuid)) 
							{
								foundFolderReference = true;
							}
							if (foundFolderReference) 
							{	
								if (projectTreeNode == null) 
								{
									// addChildTreeNode takes the child first and the parent
									// second, so this attaches the new project node under the
									// function's root node.
									projectTreeNode = new ProjectTreeNode(project);
									Utils.addChildTreeNode(projectTreeNode, node);
								}
							
								folderTreeNode = new FolderTreeNode(folder);
								Utils.addChildTreeNode(folderTreeNode, projectTreeNode);
							}
							
							for (IResource resource : Arrays.asList(folderChildren)) 
							{
								if (resource instanceof IFile) 
								{
									// Files use their own pair of property names, but they are
									// matched by the same rule as folders: the direct FMID first,
									// then the values of the override map.
									String fileFmid = Utils.getArtifactVersionableProperty(resource, "team.enterprise.smpe.packaging.file.fmid"); //$NON-NLS-1$
									String fileFmidOverride = Utils.getArtifactVersionableProperty(resource, "team.enterprise.smpe.packagingdetail.file.fmidoverride"); //$NON-NLS-1$
									JSONObject fileFmidJsonObject = Packaging.getJsonObject(fileFmidOverride); 
									boolean foundFileReference = false;
									if (functionDefinitionUuid.equals(fileFmid)) 
									{
										foundFileReference = true;
									} 
									else if (fileFmidJsonObject.containsValue(functionDefinitionUuid)) 
									{
										foundFileReference = true;
									}
									if (foundFileReference) {
										// A file match may be the first hit in this project or
										// folder, so any missing ancestor nodes are created here.
										// For example, with a folder that has no reference of its
										// own and two matching files, one folder node is made and
										// it gets two file children.
										if (projectTreeNode == null) 
										{
											projectTreeNode = new ProjectTreeNode(project);
											Utils.addChildTreeNode(projectTreeNode, node);
										}
										
										if (folderTreeNode == null) 
										{
											folderTreeNode = new FolderTreeNode(folder);
											Utils.addChildTreeNode(folderTreeNode, projectTreeNode);
										}
																		
										TreeNode fileTreeNode = new FileTreeNode(resource);
										Utils.addChildTreeNode(fileTreeNode, folderTreeNode);
									}
								}
							}
						}
					}
				}
				
				// getLanguageDefinitions only asked for z/OS language definitions, but the
				// instanceof test still skips any other kind, and definitions without SMP/E
				// packaging cannot reference a function at all.
				for (ISystemDefinition systemDefinition : languageDefinitions) 
				{
					ILanguageDefinition languageDefinition = (ILanguageDefinition) systemDefinition;
					if (!(languageDefinition instanceof IZosLanguageDefinition))
						continue;
					IZosLanguageDefinition zosLanguageDefinition = (IZosLanguageDefinition)systemDefinition;
					if (!zosLanguageDefinition.hasSmpePackaging()) 
					{
						continue;
					}
					IPackagingItemDefinition packagingItemDefinition = (IPackagingItemDefinition)zosLanguageDefinition.getSmpePackaging();
					boolean foundReference = false;
// The labeled block stops at the first match, so a language that names the function both as its
// FMID and in several detail overrides still yields only one node.
searchPackaging:			
					{
						if (functionDefinition.sameItemId(packagingItemDefinition.getFmid())) 
						{
							foundReference=true;
							break searchPackaging;
						}
						else if (Verification.isNonEmpty(packagingItemDefinition.getDetails())) 
						{
							for (IPackagingDetailDefinition packagingDetailDefinition : packagingItemDefinition.getDetails())
							{
								if (functionDefinition.sameItemId(packagingDetailDefinition.getFmidoverride())) {
									foundReference = true;
									break searchPackaging;
								}
							}
						}
					}
					
					if (foundReference) {
						TreeNodeLoaderRegistry instance = TreeNodeLoaderRegistry.getInstance();
						// The language node is built by the loader registered under this name
						// rather than by a class named here, and reReference relies on the same
						// loader to recognize these nodes later.
						ITreeNodeLoader treeNodeLoader = instance.getLoader("LanguageDefinitionTreeNode"); //$NON-NLS-1$
						TreeNode languageDefinitionTreeNode = (TreeNode)treeNodeLoader.getTreeNode(languageDefinition);
						Utils.addChildTreeNode(languageDefinitionTreeNode, node);
					}
				}
				
				// A version definition counts as a reference when the function is its base
				// function, its default function or the function of any of its FMID items; the
				// first hit ends the search.
				for (ISystemDefinition systemDefinition : versionDefinitions) 
				{
					IVersionDefinition versionDefinition = (IVersionDefinition) systemDefinition;
					boolean foundReference = false;
searchVersions:			
					{
						if (functionDefinition.sameItemId(versionDefinition.getBaseFunction())) 
						{
							foundReference = true;
							break searchVersions;
						}
						if (functionDefinition.sameItemId(versionDefinition.getDefaultFunction())) 
						{
							foundReference = true;
							break searchVersions;
						}
						else if (Verification.isNonEmpty(versionDefinition.getFmidItems())) 
						{
							for (IFmidItemDefinition fmidItemDefinition : versionDefinition.getFmidItems())
							{
								if (functionDefinition.sameItemId(fmidItemDefinition.getFunction())) {
									foundReference = true;
									break searchVersions;
								}
							}
						}
					}
					
					if (foundReference) {
						TreeNode versionDefinitionTreeNode = new VersionDefinitionTreeNode(versionDefinition);
						Utils.addChildTreeNode(versionDefinitionTreeNode, node);
					}
				}								
				// Results keep the order of jazzObjects, and functions with no references at all
				// are left out.
				if (node.hasChildren()) 
				{
					results.add(node);
				}
			}
		}
		return results;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceResolver#reReference(java.util.ArrayList, com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition, com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition, com.ibm.team.repository.client.ITeamRepository)
	 */
	@Override
	public List<String> reReference(ArrayList<ReferenceTreeNode> currentReferences, ISystemDefinition newTarget, ISystemDefinition oldTarget, ITeamRepository repository) {
		ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
		List<String> log = new ArrayList<String>();
		// A sample node from the language loader, made with a null value, is kept only so its
		// class can be compared against the current nodes further down.
		TreeNode languageTreeNodeInstance = null;
		ISystemDefinitionHandle iSystemDefinitionHandle;
		try {
			TreeNodeLoaderRegistry instance = TreeNodeLoaderRegistry.getInstance();
			ITreeNodeLoader treeNodeLoader = instance.getLoader("LanguageDefinitionTreeNode"); //$NON-NLS-1$
			languageTreeNodeInstance = (TreeNode)treeNodeLoader.getTreeNode(null);
		} 
		catch (Exception e1) 
		{
			final Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui", Messages.FunctionDefinition_References_ReReference_Error_Language);
			SmpeUIPlugin.log(status);
			SmpeUIPlugin.log(e1);
			log.add(Messages.FunctionDefinition_References_ReReference_Error_Internal);
			return log;
		}
		// Both targets must be function definitions; otherwise the error is logged and only a
		// single internal error message comes back.
		if (oldTarget instanceof IFunctionDefinition)
		{
			IFunctionDefinition oldFunctionDefinition = (IFunctionDefinition)oldTarget;
			if (newTarget instanceof IFunctionDefinition)
			{	
				IFunctionDefinition newFunctionDefinition = (IFunctionDefinition)newTarget;
				final String oldFunctionDefinitionUuid = oldFunctionDefinition.getItemId().getUuidValue();
				final String newFunctionDefinitionUuid = newFunctionDefinition.getItemId().getUuidValue();
				
				// Only folder, file, language and version nodes are acted on, and any other node
				// in the list, such as a project node, is passed over without adding a log entry.
				for (ReferenceTreeNode treeNode : currentReferences)
				{
					if (treeNode instanceof FolderTreeNode) 
					{
						// The direct FMID and the override map are handled independently, so one
						// folder can have both rewritten and then produces two log entries.
						IResource resource = (IResource)treeNode.getValue();							
						String fmid = Utils.getArtifactVersionableProperty(resource, "team.enterprise.smpe.packaging.folder.fmid"); //$NON-NLS-1$
						String fmidOverride = Utils.getArtifactVersionableProperty(resource, "team.enterprise.smpe.packagingdetail.folder.fmidoverride"); //$NON-NLS-1$
						JSONObject fmidJsonObject = Packaging.getJsonObject(fmidOverride);
						// Check for uuid - ok simple replace
						if (oldFunctionDefinitionUuid.equals(fmid))
						{
							IStatus status = Utils.setArtifactVersionableProperty(resource, newFunctionDefinitionUuid, "team.enterprise.smpe.packaging.folder.fmid"); //$NON-NLS-1$
							if (status.getSeverity() == IStatus.OK) 
							{
								log.add(NLS.bind(Messages.FunctionDefinition_References_ReReference_Success_IFolder, resource.getName(), new Object[]{oldFunctionDefinition.getName(), newFunctionDefinition.getName()}));	
							}
							else
							{
								log.add(NLS.bind(Messages.FunctionDefinition_References_ReReference_Failure_IFolder, resource.getName(), new Object[]{oldFunctionDefinition.getName()}));
								SmpeUIPlugin.log(status);
							}
						}
						// Replace the old function in the folder fmid overrides
						if (fmidJsonObject.containsValue(oldFunctionDefinitionUuid)) 
						{
							// Every key whose value is the old UUID is pointed at the new one, so
							// an override map naming the old function under several keys is fully
							// switched in one write.
							for (Object key : fmidJsonObject.keySet())
							{
								if (fmidJsonObject.get(key).equals(oldFunctionDefinitionUuid)) 
								{
									fmidJsonObject.put(key, newFunctionDefinitionUuid);
								}
							}
							// The map is written back with all whitespace removed from its JSON
							// text; for example {"k": "u"} is stored as {"k":"u"}.
							IStatus status = Utils.setArtifactVersionableProperty(resource, fmidJsonObject.toString().replaceAll("\\s", ""), "team.enterprise.smpe.packagingdetail.folder.fmidoverride"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							// Only OK severity counts as success; any other severity, warnings
							// included, is reported as a failure and logged.
							if (status.getSeverity() == IStatus.OK) 
							{
								log.add(NLS.bind(Messages.FunctionDefinition_References_ReReference_Success_IFolders, resource.getName(), new Object[]{oldFunctionDefinition.getName(), newFunctionDefinition.getName()}));	
							}
							else
							{
								log.add(NLS.bind(Messages.FunctionDefinition_References_ReReference_Failure_IFolders, resource.getName(), new Object[]{oldFunctionDefinition.getName()}));
								SmpeUIPlugin.log(status);
							}							
						}
					} 
					else if (treeNode instanceof FileTreeNode) 
					{
						// Same handling as for folders, but using the file property names and the
						// file messages.
						IResource resource = (IResource)treeNode.getValue();		
						String fmid = Utils.getArtifactVersionableProperty(resource, "team.enterprise.smpe.packaging.file.fmid"); //$NON-NLS-1$
						String fmidOverride = Utils.getArtifactVersionableProperty(resource, "team.enterprise.smpe.packagingdetail.file.fmidoverride"); //$NON-NLS-1$
						JSONObject fmidJsonObject = Packaging.getJsonObject(fmidOverride);
						// Check for simple match and replace
						if (oldFunctionDefinitionUuid.equals(fmid))
						{
							IStatus status = Utils.setArtifactVersionableProperty(resource, newFunctionDefinitionUuid, "team.enterprise.smpe.packaging.file.fmid"); //$NON-NLS-1$
							if (status.getSeverity() == IStatus.OK) 
							{
								log.add(NLS.bind(Messages.FunctionDefinition_References_ReReference_Success_IFile, resource.getName(), new Object[]{oldFunctionDefinition.getName(), newFunctionDefinition.getName()}));	
							}
							else
							{
								log.add(NLS.bind(Messages.FunctionDefinition_References_ReReference_Failure_IFile, resource.getName(), new Object[]{oldFunctionDefinition.getName()}));
								SmpeUIPlugin.log(status);
							}
						}
						// Replace the old function in the file fmid overrides
						if (fmidJsonObject.containsValue(oldFunctionDefinitionUuid)) 
						{
							for (Object key : fmidJsonObject.keySet())
							{
								if (fmidJsonObject.get(key).equals(oldFunctionDefinitionUuid)) 
								{
									fmidJsonObject.put(key, newFunctionDefinitionUuid);
								}
							}
							IStatus status = Utils.setArtifactVersionableProperty(resource, fmidJsonObject.toString().replaceAll("\\s", ""), "team.enterprise.smpe.packagingdetail.file.fmidoverride"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							if (status.getSeverity() == IStatus.OK) 
							{
								log.add(NLS.bind(Messages.FunctionDefinition_References_ReReference_Success_IFiles, resource.getName(), new Object[]{oldFunctionDefinition.getName(), newFunctionDefinition.getName()}));	
							}
							else
							{
								log.add(NLS.bind(Messages.FunctionDefinition_References_ReReference_Failure_IFiles, resource.getName(), new Object[]{oldFunctionDefinition.getName()}));	
								SmpeUIPlugin.log(status);
							}
						}						
					} 
					else 
					if (treeNode.getClass().isInstance(languageTreeNodeInstance))
					{
						IZosLanguageDefinition languageDefinition = (IZosLanguageDefinition)treeNode.getValue();
						// Changes are made on working copies of both the language and its
						// packaging item; the packaging copy is attached to the language copy in
						// either branch, so detail overrides changed below are saved along with
						// it.
						IZosLanguageDefinition languageWorkingCopy = (IZosLanguageDefinition)languageDefinition.getWorkingCopy();
						IPackagingItemDefinition packagingItemDefinition = (IPackagingItemDefinition)languageWorkingCopy.getSmpePackaging();
						IPackagingItemDefinition packagingItemWorkingCopy = (IPackagingItemDefinition)packagingItemDefinition.getWorkingCopy();
						if (oldFunctionDefinition.sameItemId(packagingItemWorkingCopy.getFmid()))
						{	
							languageWorkingCopy.setSmpePackaging(packagingItemWorkingCopy);
							packagingItemWorkingCopy.setFmid(newFunctionDefinition);
						}
						else
						{
							languageWorkingCopy.setSmpePackaging(packagingItemWorkingCopy);
						}
						if (Verification.isNonEmpty(packagingItemWorkingCopy.getDetails())) 
						{
							// Every detail is replaced by its working copy, whether or not its
							// override is changed, and the rebuilt list then takes the place of
							// the packaging item's details in the same order.
							List<IPackagingDetailDefinitionHandle> details = new ArrayList<IPackagingDetailDefinitionHandle>(packagingItemWorkingCopy.getDetails().size());
							for (IPackagingDetailDefinition packagingDetailDefinition : packagingItemWorkingCopy.getDetails())
							{
								IPackagingDetailDefinition packagingDetailWorkingCopy = (IPackagingDetailDefinition)packagingDetailDefinition.getWorkingCopy();
								if (oldFunctionDefinition.sameItemId(packagingDetailWorkingCopy.getFmidoverride())) {
									packagingDetailWorkingCopy.setFmidoverride(newFunctionDefinition);
								}
								details.add(packagingDetailWorkingCopy);
							}
							packagingItemWorkingCopy.getPackagingDetails().clear();
							packagingItemWorkingCopy.getPackagingDetails().addAll(details);
						}
						try {
							// After saving, the complete item is fetched again and set on the
							// node, so the tree holds the saved state. A failed save logs the
							// error and moves on to the next node.
							iSystemDefinitionHandle = client.saveSystemDefinition(languageWorkingCopy, new NullProgressMonitor());
							IZosLanguageDefinition language = (IZosLanguageDefinition)client.fetchSystemDefinitionComplete(iSystemDefinitionHandle, false, new NullProgressMonitor());
							treeNode.setValue(language);
							log.add(NLS.bind(Messages.FunctionDefinition_References_ReReference_Success_ILanguage, languageDefinition.getName(), new Object[]{oldFunctionDefinition.getName(), newFunctionDefinition.getName()}));
						} catch (TeamRepositoryException e) 
						{
							log.add(NLS.bind(Messages.FunctionDefinition_References_ReReference_Failure_ILanguage, languageDefinition.getName(), new Object[]{oldFunctionDefinition.getName()}));
							SmpeUIPlugin.log(e);
						}
					}
					else
					if (treeNode instanceof VersionDefinitionTreeNode) 
					{
						IVersionDefinition versionDefinition = (IVersionDefinition)treeNode.getValue();
						// Base and default functions are checked separately, so a version that
						// uses the old function for both has both replaced, unlike the search,
						// which stops at the first match.
						IVersionDefinition versionWorkingCopy = (IVersionDefinition)versionDefinition.getWorkingCopy();
						if (oldFunctionDefinition.sameItemId(versionWorkingCopy.getBaseFunction())) {
							versionWorkingCopy.setBaseFunction(newFunctionDefinition);
						}
						if (oldFunctionDefinition.sameItemId(versionWorkingCopy.getDefaultFunction())) {
							versionWorkingCopy.setDefaultFunction(newFunctionDefinition);
						}
						if (Verification.isNonEmpty(versionWorkingCopy.getFmidItems())) 
						{
							// FMID items are rebuilt the same way as packaging details, with every
							// item replaced by its working copy in its original order.
							List<IFmidItemDefinition> fmidItems = new ArrayList<IFmidItemDefinition>(versionWorkingCopy.getFmidItems().size());
							for (IFmidItemDefinition fmidItemDefinition : versionWorkingCopy.getFmidItems())
							{
								IFmidItemDefinition fmidItemWorkingCopy = (IFmidItemDefinition)fmidItemDefinition.getWorkingCopy();
								if (oldFunctionDefinition.sameItemId(fmidItemWorkingCopy.getFunction())) {
									fmidItemWorkingCopy.setFunction(newFunctionDefinition);
								}
								fmidItems.add(fmidItemWorkingCopy);
							}
							versionWorkingCopy.getFmidItemDefinitions().clear();
							versionWorkingCopy.getFmidItemDefinitions().addAll(fmidItems);
						}
						try {
							// The version is saved, fetched again and set on the node, exactly as
							// for languages, with one success or failure entry added to the log.
							iSystemDefinitionHandle = client.saveSystemDefinition(versionWorkingCopy, new NullProgressMonitor());
							IVersionDefinition version = (IVersionDefinition)client.fetchSystemDefinitionComplete(iSystemDefinitionHandle, false, new NullProgressMonitor());
							treeNode.setValue(version);
							log.add(NLS.bind(Messages.FunctionDefinition_References_ReReference_Success_IVersion, versionDefinition.getName(), new Object[]{oldFunctionDefinition.getName(), newFunctionDefinition.getName()}));
						} catch (TeamRepositoryException e) 
						{
							log.add(NLS.bind(Messages.FunctionDefinition_References_ReReference_Failure_IVersion, versionDefinition.getName(), new Object[]{ oldFunctionDefinition.getName()}));
							SmpeUIPlugin.log(e);
						}						
					}
				}
			} 
			else 
			{
				final Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui", Messages.FunctionDefinition_References_ReReference_Error_TargetNew);
				SmpeUIPlugin.log(status);
				log.add(Messages.FunctionDefinition_References_ReReference_Error_Internal);
				return log;
			}
		}
		else
		{
			final Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui", Messages.FunctionDefinition_References_ReReference_Error_TargetOld);
			SmpeUIPlugin.log(status);
			log.add(Messages.FunctionDefinition_References_ReReference_Error_Internal);
			return log;
		}
		// The log holds one entry for each change attempted, and it stays empty when no node
		// needed a change.
		return log;
	}
	
}
