/*
 * Finds where IBM i library definitions are referenced and can repoint those references to another
 * library. A library counts as referenced when a local project's object or source library property
 * holds its UUID, or when a search path lists that UUID among its path entries. referencesTo
 * returns one LibraryTreeNode per referenced library, with ProjectTreeNode and SearchPathTreeNode
 * children attached. reReference walks such nodes, rewrites the matching property or path entry to
 * the new library's UUID and collects one log line per outcome. Both entry points store their
 * repository argument in a shared field first, because the search path helpers and model client
 * read it from there.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.resolvers.internal;

import com.ibm.team.enterprise.ibmi.ref.integrity.Activator;
import com.ibm.team.enterprise.ibmi.ref.integrity.Utils;
import com.ibm.team.enterprise.ibmi.ref.integrity.internal.nls.Messages;
import com.ibm.team.enterprise.ibmi.ref.integrity.query.library.internal.LibraryTreeNode;
import com.ibm.team.enterprise.ibmi.ref.integrity.query.searchpath.internal.SearchPathTreeNode;
import com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceResolver;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceTreeNode;
import com.ibm.team.enterprise.ref.integrity.nodes.ProjectTreeNode;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.osgi.util.NLS;

/**
 * Finds Project Properties and Search Paths that reference Libraries
 */
public class ReferenceResolverLibrary implements IReferenceResolver {

	/**
	 * Stays null until referencesTo or reReference runs; each call overwrites it with its
	 * targetRepo argument.
	 */
	private ITeamRepository repository=null;
	
	public ReferenceResolverLibrary() {
		
	}


	@SuppressWarnings("restriction")
	@Override
	public List<ReferenceTreeNode> referencesTo(List<ISystemDefinition> jazzObjects, ITeamRepository targetRepo)
			throws Exception {
		// Must happen before getSearchPaths below, which takes the repository from the field, not
		// from a parameter.
		setRepository(targetRepo);
		List<ReferenceTreeNode> results = new ArrayList<ReferenceTreeNode>();
		// Built once per call and reused for every library in jazzObjects.
		List<IProject> projects = Utils.buildProjectList(targetRepo);

		// For each object in the list of jazzObjects
		for (ISystemDefinition jazzObject : jazzObjects) {
			// Handle just Libraries
			if (jazzObject instanceof IIBMiResourceDefinition) {
				IIBMiResourceDefinition resourceDefinition = (IIBMiResourceDefinition)jazzObject;
				// This UUID string is the key compared against project properties and search path
				// entries.
				String targetUUID = resourceDefinition.getItemId().getUuidValue();
				// Returned only if at least one referrer is attached to it; see the hasChildren
				// check below.
				LibraryTreeNode node = new LibraryTreeNode(resourceDefinition);

				// Look into the list of projects to see if this system definition is there
				for (IProject project : projects) {

					// Only the object and source library properties are checked
					String object_UUID = Utils.getArtifactVersionableProperty(project, "team.enterprise.object.library"); 
					// Either property may be null, and calling equals on targetUUID makes that a
					// plain mismatch. A project matching on both properties still gets a single
					// node.
					String source_UUID = Utils.getArtifactVersionableProperty(project, "team.enterprise.source.library");

					// Look at the Project Properties and see if it has the system def as either object or source library
					if (targetUUID.equals(object_UUID) || targetUUID.equals(source_UUID)) {
						// Create project tree node and add it
						TreeNode projectTreeNode = new ProjectTreeNode(project);
						Utils.addChildTreeNode(projectTreeNode, node);
					}
				}

				// Next look into the list of Search Paths and see if the system def is referenced by any
				List<ISearchPath> searchPaths = getSearchPaths();
				// Search paths are fetched again from the repository for each library, across
				// every project area.
				for (ISearchPath searchPath : searchPaths) {
					List<IStringHelper> uuidStrings = searchPath.getPath();
					// Limits each search path to one child node even when the UUID occurs several
					// times. For example, path [A, B, A] searched for A yields a single node.
					boolean found = false;
					for (IStringHelper o : uuidStrings) {

						if (!found) {
							String libraryUUIDString = o.getValue();
							if (targetUUID.equals(libraryUUIDString)) {
								TreeNode searchPathTreeNode = new SearchPathTreeNode(searchPath);
								Utils.addChildTreeNode(searchPathTreeNode, node);
								found = true;
							}
						}
					}
				}

				// Libraries with no referrers are left out of the results.
				if (node.hasChildren()) {
					results.add(node);
				}
			}
		}
		return results;
	}

	private List<ISearchPath> getSearchPaths() {
		List<ISearchPath> searchPaths = new ArrayList<ISearchPath>();
		List<IProjectArea> projectAreas = new ArrayList<IProjectArea>();
		try {
			// On failure projectAreas keeps its empty initial list, so the method returns no
			// search paths instead of throwing.
			projectAreas = com.ibm.team.enterprise.ref.integrity.internal.Utils.getProjectAreas(getRepository());
		} catch (TeamRepositoryException e) {
			Activator.log(Messages.ReferenceResolverTranslator_0, e);
			e.printStackTrace();
		}

		for (IProjectArea projectArea : projectAreas) {
			// Null project areas are skipped.
			if (projectArea != null) {
				searchPaths.addAll(getSearchPaths(projectArea));
			}
		}

		return searchPaths;
	}
	
	private void setRepository(ITeamRepository targetRepo) {
		this.repository=targetRepo;
	}
	
	private ITeamRepository getRepository() {
		return this.repository;
	}

	//Get the list of Search Paths from the given ProjectArea
	protected List<ISearchPath> getSearchPaths(IProjectArea projectArea) {
		ArrayList<ISearchPath> searchPaths = new ArrayList<ISearchPath>();
		try {
			ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getRepository());
			List<ISystemDefinition> paths = client.findSystemDefinitions(IIBMiSearchPath.ITEM_TYPE, projectArea, -1, false, null, new NullProgressMonitor());

			for (ISystemDefinition path : paths) {
				// Each result is cast to ISearchPath. Only TeamRepositoryException is caught
				// below, so a failed cast would reach the caller.
				searchPaths.add((ISearchPath) path);
			}
			return searchPaths;
		} catch (TeamRepositoryException e) {
			Activator.log("Error while retriving Search Paths. See log for more details", e); //$NON-NLS-1$
			e.printStackTrace();
		}
		// Reached only after a repository error, with nothing added, so the caller gets an empty
		// list.
		return searchPaths;
	}

	@SuppressWarnings("restriction")
	@Override
	public List<String> reReference(ArrayList<ReferenceTreeNode> currentReferences, ISystemDefinition newTarget, ISystemDefinition oldTarget, ITeamRepository targetRepo) {
		// Stored so that getRepository supplies the repository for the search path client below.
		setRepository(targetRepo);
		List<String> log = new ArrayList<String>();
		// Reject any mixing of objects
		if (oldTarget instanceof IIBMiResourceDefinition) {
			IIBMiResourceDefinition oldLibrary = (IIBMiResourceDefinition) oldTarget;
			if (newTarget instanceof IIBMiResourceDefinition) {
				IIBMiResourceDefinition newLibrary = (IIBMiResourceDefinition) newTarget;
				String oldTargetIdentifier = oldLibrary.getItemId().getUuidValue();
				String newTargetIdentifier = newLibrary.getItemId().getUuidValue();
				for (ReferenceTreeNode referenceTreeNode : currentReferences) {
					// The two properties are checked separately. A project whose object and source
					// library both equal the old UUID gets two updates and two log lines.
					if (referenceTreeNode instanceof ProjectTreeNode) {
						IResource project = (IResource) referenceTreeNode.getValue();
						String object_UUID = Utils.getArtifactVersionableProperty(project, "team.enterprise.object.library"); 
						String source_UUID = Utils.getArtifactVersionableProperty(project, "team.enterprise.source.library");
						if (oldTargetIdentifier.equals(object_UUID)) {
							IStatus status = Utils.setArtifactVersionableProperty(project, newTargetIdentifier, "team.enterprise.object.library");
							// Any severity other than OK is reported as a failure for that project
							// and logged with its full status.
							if (status.getSeverity() == IStatus.OK) {
								log.add(NLS.bind(Messages.LibraryReRef1, new String[] { project.getName(), oldLibrary.getName(), newLibrary.getName() }));
							} else {
								log.add(NLS.bind(Messages.LibraryReRef3, new String[] { project.getName() }));
								Activator.log(status);
							}
						}
						if (oldTargetIdentifier.equals(source_UUID)) {
							IStatus status = Utils.setArtifactVersionableProperty(project, newTargetIdentifier, "team.enterprise.source.library");
							if (status.getSeverity() == IStatus.OK) {
								log.add(NLS.bind(Messages.LibraryReRef2, new String[] { project.getName(), oldLibrary.getName(), newLibrary .getName() }));
							} else {
								log.add(NLS.bind(Messages.LibraryReRef3, new String[] { project.getName() }));
								Activator.log(status);
							}
						}
					}
					
					if (referenceTreeNode instanceof SearchPathTreeNode) {
						ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getRepository());					
						ISearchPath searchPath = (ISearchPath) referenceTreeNode.getValue();
						// Edits go to a working copy, so the node's original value is untouched
						// until a save succeeds.
						searchPath = (ISearchPath) searchPath.getWorkingCopy();
						List<IStringHelper> workingCopyPath = new ArrayList<IStringHelper>();
						// The entries are copied before the clear below; otherwise clearing would
						// also empty the list being iterated.
						workingCopyPath.addAll(searchPath.getPath());
						int index = 0;

						// The path is rebuilt in order, replacing every occurrence of the old
						// UUID. For example, [A, B, A] with old A and new C becomes [C, B, C].
						searchPath.getPath().clear();
						
						//When replacing the path member, just add the new uuid to the search path list
						for(IStringHelper uuid: workingCopyPath){
							if(oldTargetIdentifier.equals(uuid.getValue())){
								IStringHelper helper = ModelFactory.eINSTANCE.createStringHelper();
								helper.setValue(newTargetIdentifier);
								searchPath.getPath().add(helper);
							}else{
								searchPath.getPath().add(uuid);
							}
							index++;
						}


						try {
							// After saving, the complete stored item is fetched again and put in
							// the node. On failure the node keeps its old value and the log gets a
							// failure line.
							ISystemDefinitionHandle savedHandle = client.saveSystemDefinition(searchPath, new NullProgressMonitor());
							searchPath = (IIBMiSearchPath) client.fetchSystemDefinitionComplete(savedHandle,	false, new NullProgressMonitor());				      
							log.add(NLS.bind(Messages.LibraryReRef4, new String[] { searchPath.getName(), oldLibrary.getName(), newLibrary .getName() }));
							referenceTreeNode.setValue(searchPath);
						} catch (TeamRepositoryException e) {
							log.add(Messages.LibraryReRef5);
							Activator.log(Messages.LibraryReRef6, e);
							e.printStackTrace();
						}
					}
				}
			} else {
				// Reached when the old target is a library but the new one is not.
				Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.ibmi.ref.integrity", Messages.SystemZLangDefReferenceResolver_3);
				Activator.log(status);
				log.add(Messages.InternalError);
				return log;
			}
		} else {
			Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.ibmi.ref.integrity", Messages.SystemZLangDefReferenceResolver_1);
			Activator.log(status);
			log.add(Messages.InternalError);
			return log;
		}
		return log;
	}
	
	@Override
	public String getLoglabel() {
		// Label for this resolver's log output.
		return Messages.SystemZLangDefReferenceResolver_0;
	}
}
