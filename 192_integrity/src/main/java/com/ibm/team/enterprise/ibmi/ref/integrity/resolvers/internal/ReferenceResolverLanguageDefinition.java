/*
 * Finds source files whose versionable language-definition property holds a given language
 * definition's UUID, and rewrites that property to point at another definition. referencesTo scans
 * the source folders of the repository's projects and builds a tree of language definition,
 * project, folder and file nodes. reReference takes the file nodes from such a result, swaps the
 * old UUID for the new one, and returns one log line per file it changes or fails to change.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.resolvers.internal;

import com.ibm.team.enterprise.ibmi.ref.integrity.Activator;
import com.ibm.team.enterprise.ibmi.ref.integrity.Utils;
import com.ibm.team.enterprise.ibmi.ref.integrity.internal.nls.Messages;
import com.ibm.team.enterprise.ibmi.ref.integrity.query.langdefs.internal.LanguageDefinitionTreeNode;
import com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceResolver;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceTreeNode;
import com.ibm.team.enterprise.ref.integrity.nodes.FileTreeNode;
import com.ibm.team.enterprise.ref.integrity.nodes.FolderTreeNode;
import com.ibm.team.enterprise.ref.integrity.nodes.ProjectTreeNode;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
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

/**
 * 
 * Resolver for IBMi Language Definitions. When given a new target and a result
 * set, this resolver will remove all current references and create new ones to
 * the new target.
 * 
 */
public class ReferenceResolverLanguageDefinition implements IReferenceResolver {

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceResolver#referencesTo(java.util.List, com.ibm.team.repository.client.ITeamRepository)
	 */
	public List<ReferenceTreeNode> referencesTo(List<ISystemDefinition> jazzObjects, ITeamRepository targetRepo) throws Exception {
		// Holds one entry per language definition that has at least one matching file; definitions
		// with no matches are dropped.
		List<ReferenceTreeNode> results = new ArrayList<ReferenceTreeNode>();
		List<IProject> projects = Utils.buildProjectList(targetRepo);
		for (Iterator<ISystemDefinition> sysIt = jazzObjects.iterator(); sysIt.hasNext();) {
			Object jazzObject = sysIt.next();
			// Items that are not language definitions are skipped without any log entry.
			if (jazzObject instanceof ILanguageDefinition) {
    			ILanguageDefinition languageDefinition = (ILanguageDefinition) jazzObject;
    			String targetUUID = languageDefinition.getItemId().getUuidValue();
    			LanguageDefinitionTreeNode treeNode = new LanguageDefinitionTreeNode(languageDefinition);
    			for (Iterator<IProject> projIt = projects.iterator(); projIt.hasNext();) {
    				IProject project = projIt.next();
    				// Project and folder nodes start null and are created only on the first match,
    				// so projects and folders without matching files never appear in the tree.
    				TreeNode projectTreeNode = null;
    				List<IFolder> folders = Utils.getSrcFolders(project.getName());
    				for (Iterator<IFolder> foldIt = folders.iterator(); foldIt.hasNext();) {
    					IFolder folder = foldIt.next();
    					TreeNode folderTreeNode = null;
						// members() lists only direct children, so files in nested subfolders are
						// not examined. A CoreException from it ends the whole search through the
						// declared Exception.
						IResource[] folderChildren = folder.members();
						for (int i = 0; i < folderChildren.length; i++) {
							IResource obj = folderChildren[i];
							if (obj instanceof IFile) {
								String uuid = Utils.getArtifactVersionableProperty(obj,
										"team.enterprise.language.definition");
								// Example: with two source folders where only the second holds a
								// matching file, the tree gets one project node, one folder node
								// for the second folder and one file node beneath that folder.
								if (uuid != null && uuid.equals(targetUUID)) {
									if (projectTreeNode == null) {
										projectTreeNode = new ProjectTreeNode(project);
										Utils.addChildTreeNode(projectTreeNode, treeNode);
									}
									if (folderTreeNode == null) {
										folderTreeNode = new FolderTreeNode(folder);
										Utils.addChildTreeNode(folderTreeNode, projectTreeNode);
									}
									TreeNode fileTreeNode = new FileTreeNode(obj);
									Utils.addChildTreeNode(fileTreeNode, folderTreeNode);
								}
							}
						}
    				}
    			}
    			if (treeNode.hasChildren()) {
    				results.add(treeNode);
    			}
			}
		}
        return results;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceResolver#reReference(java.util.ArrayList, com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition, com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition, com.ibm.team.repository.client.ITeamRepository)
	 */
	public List<String> reReference(ArrayList<ReferenceTreeNode> currentReferences, ISystemDefinition newTarget,
			ISystemDefinition oldTarget, ITeamRepository targetRepo) {
    	List<String> log = new ArrayList<String>();
        if (oldTarget instanceof ILanguageDefinition) {
			ILanguageDefinition oldLanguageDefinition = (ILanguageDefinition)oldTarget;
			if (newTarget instanceof ILanguageDefinition) {
				ILanguageDefinition newLanguageDefinition = (ILanguageDefinition)newTarget;
				String oldTargetIdentifier = oldLanguageDefinition.getItemId().getUuidValue();
				String newTargetIdentifier = newLanguageDefinition.getItemId().getUuidValue();
				// Only FileTreeNode entries are handled; project and folder nodes in the list are
				// ignored.
				for (Iterator<ReferenceTreeNode> iter = currentReferences.iterator(); iter.hasNext();) {
		            ReferenceTreeNode referenceTreeNode = iter.next();
		            if (referenceTreeNode instanceof FileTreeNode) {
		            	IResource resource = (IResource)referenceTreeNode.getValue();
		            	String currentUUID = Utils.getArtifactVersionableProperty(resource, "team.enterprise.language.definition");
		                // The property is re-read, and it is written only when it still equals the
		                // old UUID, so files that already point elsewhere are skipped without a
		                // log line.
		                if (currentUUID != null && currentUUID.equals(oldTargetIdentifier)) {
		                	IStatus status = Utils.setArtifactVersionableProperty(resource, newTargetIdentifier,
		                			"team.enterprise.language.definition");
							// Any severity other than OK, warnings included, counts as failure:
							// the file gets a failure line and the status is logged.
							if (status.getSeverity() == IStatus.OK) {
								log.add(NLS.bind(Messages.SystemZLangDefReferenceResolver_5, new String[] {resource.getName(),
										oldLanguageDefinition.getName(), newLanguageDefinition.getName()}));
							} else {
								log.add(NLS.bind(Messages.SystemZLangDefReferenceResolver_6, new String[] {resource.getName()}));
								Activator.log(status);
							}
		                }
		            }
		        }
			} else {
				// A new target that is not a language definition leaves every file untouched. The
				// detail goes to the error log, and the caller sees only a generic internal-error
				// line.
				Status status = new Status(Status.ERROR, "com.ibm.team.enterprise.ibmi.ref.integrity",
						Messages.SystemZLangDefReferenceResolver_3); 
				Activator.log(status);
				log.add(Messages.InternalError); 
			}
        } else {
			// The same handling applies when the old target is not a language definition; no file
			// is examined.
			Status status = new Status(Status.ERROR, "com.ibm.team.enterprise.ibmi.ref.integrity",
			Messages.SystemZLangDefReferenceResolver_1); 
			Activator.log(status);
			log.add(Messages.InternalError);
		}
        return log;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceResolver#getLoglabel()
	 */
	public String getLoglabel() {
		return Messages.SystemZLangDefReferenceResolver_0; 
	}

}
