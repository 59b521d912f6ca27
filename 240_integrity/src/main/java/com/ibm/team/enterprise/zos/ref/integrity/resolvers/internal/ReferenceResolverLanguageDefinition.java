/*
 * Finds z/OS artifact files that point at given language definitions, and repoints them to another
 * definition. referencesTo walks each project from Utils.buildProjectList, that project's z
 * folders and their file members. For each z file it compares the
 * "team.enterprise.language.definition" versioned property with the definition's UUID and builds a
 * tree of definition, project, folder and file nodes for the matches. reReference takes file nodes
 * from such a tree and rewrites that property from the old UUID to the new one, returning a log
 * line per attempted change. No state is kept between calls.
 */
package com.ibm.team.enterprise.zos.ref.integrity.resolvers.internal;

import com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceResolver;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceTreeNode;
import com.ibm.team.enterprise.ref.integrity.nodes.FileTreeNode;
import com.ibm.team.enterprise.ref.integrity.nodes.FolderTreeNode;
import com.ibm.team.enterprise.ref.integrity.nodes.ProjectTreeNode;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.zos.ref.integrity.internal.Activator;
import com.ibm.team.enterprise.zos.ref.integrity.internal.Utils;
import com.ibm.team.enterprise.zos.ref.integrity.internal.nls.Messages;
import com.ibm.team.enterprise.zos.ref.integrity.query.langdefs.internal.LanguageDefinitionTreeNode;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.osgi.util.NLS;

public class ReferenceResolverLanguageDefinition implements IReferenceResolver {

	/**
	 * Returns one LanguageDefinitionTreeNode per input language definition that has at least one
	 * referencing file, and an empty list if none match. Inputs that are not ILanguageDefinition
	 * are ignored. Exceptions from folder.members() or the Utils calls propagate to the caller.
	 */
	public List<ReferenceTreeNode> referencesTo(List<ISystemDefinition> jazzObjects, ITeamRepository targetRepo) throws Exception {
		
		// A list to hold the results
		List<ReferenceTreeNode> results = new ArrayList<ReferenceTreeNode>();
		
		// Built once and reused for every language definition, so each definition is searched
		// against the same project set.
		List<IProject> projects = Utils.buildProjectList(targetRepo);
		
		// An outer loop to handle data items
		Iterator<ISystemDefinition> iterator = jazzObjects.iterator();
		while (iterator.hasNext()){
			// Handle the data item
			ISystemDefinition jazzObject = iterator.next();
			if (jazzObject instanceof ILanguageDefinition){
				ILanguageDefinition languageDefinition = (ILanguageDefinition) jazzObject;
				String targetUUID = languageDefinition.getItemId().getUuidValue();
				LanguageDefinitionTreeNode node = new LanguageDefinitionTreeNode(languageDefinition);

				Iterator<IProject> projectIterator = projects.iterator();
				while (projectIterator.hasNext()){
					IProject project = projectIterator.next();
					// Created lazily on the first matching file, so projects and folders without
					// references never enter the tree; it is reset for each project, and
					// folderTreeNode for each folder.
					TreeNode projectTreeNode = null;
					
					// Get the z folders
					IFolder[] folders = Utils.getZFolders(project.getName());
					// There may be no zos folders for this project
					if (folders == null){
						continue;
					}
					for (int j = 0; j < folders.length; j++){
						IFolder folder = folders[j];
						TreeNode folderTreeNode = null;
						// members() returns only direct children, so files inside subfolders of a
						// z folder are not examined.
						IResource[] folderChildren = folder.members();
						for (int k = 0; k < folderChildren.length; k++){
							IResource resource = folderChildren[k];
							if (!(resource instanceof IFile)){
								continue;
							}
							// Is this file a z artifact?
							if (!Utils.isZFile(resource)){
								continue;
							}
							// Does this artifact reference this language definition?
							String propertyUUID = Utils.getArtifactVersionableProperty((IFile) resource, "team.enterprise.language.definition"); //$NON-NLS-1$
							if (propertyUUID == null){
								continue;
							}
							if (propertyUUID.equals(targetUUID)){
								// Utils.addChildTreeNode takes the child first and the parent
								// second. For example, the first match in project P, folder F
								// hangs P under the definition node, F under P and the file under
								// F; a second match in F adds only another file node.
								if (projectTreeNode == null){
									projectTreeNode = new ProjectTreeNode(project);
									Utils.addChildTreeNode(projectTreeNode, node);
								}
								if (folderTreeNode == null){
									folderTreeNode = new FolderTreeNode(folder);
									Utils.addChildTreeNode(folderTreeNode, projectTreeNode);
								}
								// Add the reference to the tree
								TreeNode fileTreeNode = new FileTreeNode(resource);
								Utils.addChildTreeNode(fileTreeNode, folderTreeNode);
							}
						}
					}
				}
				// Definitions with no matching file are dropped, so the result holds only
				// referenced definitions.
				if (node.hasChildren()){
					results.add(node);
				}
			}
		}
		return results;
	}

	/**
	 * Only FileTreeNode entries are processed; other node types in the list are skipped. Files
	 * whose property is missing or no longer equals the old UUID are passed over without a log
	 * entry. oldTarget and newTarget must both be language definitions, otherwise no file is
	 * touched.
	 */
	public List<String> reReference(ArrayList<ReferenceTreeNode> currentReferences, ISystemDefinition newTarget, ISystemDefinition oldTarget, ITeamRepository targetRepo) {
		List<String> log = new ArrayList<String>();

		if (oldTarget instanceof ILanguageDefinition){
			ILanguageDefinition oldLanguageDefinition = (ILanguageDefinition) oldTarget;
			if (newTarget instanceof ILanguageDefinition){
				ILanguageDefinition newLanguageDefinition = (ILanguageDefinition) newTarget;
				String oldTargetIdentifier = oldLanguageDefinition.getItemId().getUuidValue();
				String newTargetIdentifier = newLanguageDefinition.getItemId().getUuidValue();
				Iterator<ReferenceTreeNode> iterator = currentReferences.iterator();
				while (iterator.hasNext()){
					ReferenceTreeNode referenceTreeNode = iterator.next();
					if (referenceTreeNode instanceof FileTreeNode){
						IResource resource = (IResource) referenceTreeNode.getValue();
						String currentUUID = Utils.getArtifactVersionableProperty((IFile) resource, "team.enterprise.language.definition"); //$NON-NLS-1$
						if (currentUUID == null){
							// Skip the resource
							continue;
						}
						// The check uses the file's current property value, not the tree, so a
						// file that stopped referencing the old definition after the search is
						// left alone.
						if (currentUUID.equals(oldTargetIdentifier)){
							// Re-reference the resource and log the changes
							IStatus status = Utils.setArtifactVersionableProperty((IFile) resource, newTargetIdentifier, "team.enterprise.language.definition"); //$NON-NLS-1$
							// Only OK severity counts as success; any other severity, including
							// warnings, produces the failure message and is passed to
							// Activator.log.
							if (status.getSeverity() == IStatus.OK){
								log.add(NLS.bind(Messages.SystemZLangDefReferenceResolver_5, new String[] { resource.getName(), oldLanguageDefinition.getName(), newLanguageDefinition.getName()}));
							} else {
								log.add(NLS.bind(Messages.SystemZLangDefReferenceResolver_6, new String[] { resource.getName() }));
								Activator.log(status);
							}
						}
					}
				}
			} else {
				// newTarget is not a language definition: an error status is logged and a single
				// message is returned.
				Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.zos.ref.integrity", Messages.SystemZLangDefReferenceResolver_3); //$NON-NLS-1$
				Activator.log(status);
				log.add(Messages.SystemZLangDefReferenceResolver_4);
			}
		} else {
			// oldTarget is not a language definition: an error status is logged and a single
			// message is returned.
			Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.zos.ref.integrity", Messages.SystemZLangDefReferenceResolver_1); //$NON-NLS-1$
			Activator.log(status);
			log.add(Messages.SystemZLangDefReferenceResolver_2);
		}
		return log;
	}

	/**
	 * Supplies the label for this resolver's log output.
	 */
	public String getLoglabel() {
		return Messages.SystemZLangDefReferenceResolver_0;
	}

}
