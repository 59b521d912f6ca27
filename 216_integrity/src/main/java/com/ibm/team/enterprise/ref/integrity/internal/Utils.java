/*
 * Static helpers for the reference search. They pick the projects from ZComponentUtils whose share
 * lives in a given team repository, look up project areas by UUID, and grow JFace tree nodes
 * without duplicate values. They also turn a wildcard pattern into a regex that filters system
 * definitions by name and archived state, and read or write build metadata properties on
 * resources. buildProjectList relies on isProjectSharedInReposiory, which chains getSharable,
 * isShared and getTeamRepository, and getPatternMatchedSystemDefinitons chains generateRegEx and
 * inScope. Every method is static and no state is kept between calls.
 */
package com.ibm.team.enterprise.ref.integrity.internal;

import com.ibm.team.enterprise.build.ui.metadata.api.IMetadata;
import com.ibm.team.enterprise.build.ui.metadata.api.RTCMetadataFactory;
import com.ibm.team.enterprise.common.client.util.ZComponentUtils;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.TreeNode;

public class Utils {

	/**
	 * Keeps only projects whose share resolves to a repository with the same id as targetRepo, so
	 * a null targetRepo gives an empty list.
	 */
	public static List<IProject> buildProjectList(ITeamRepository targetRepo) {
		List<IProject> result = new ArrayList<IProject>();

		IProject[] projects = ZComponentUtils.getZComponentProjects();
		for (int i = 0; i < projects.length; i++) {
			org.eclipse.core.resources.IProject project = projects[i];
			if (isProjectSharedInReposiory(project, targetRepo))
				result.add(project);
		}
		return result;
	}

	/**
	 * A null folder array gives an empty, modifiable list rather than null.
	 */
	public static List<IFolder> getZFolderList(String projectName) {
		ArrayList<IFolder> containerList = new ArrayList<IFolder>();
		IFolder[] zFolders = ZComponentUtils.getZFolders(projectName);

		if (zFolders != null) {
			containerList.addAll(Arrays.asList(zFolders));
		}

		return containerList;
	}

	/**
	 * Compares UUID strings across every fetched project area and skips null entries. The loop
	 * does not stop at a match, so with duplicates the last one wins, and null is returned when
	 * none matches.
	 */
	public static IProjectArea getIProjectArea(ITeamRepository repository,
			String targetUUID) throws TeamRepositoryException {

		IProjectArea result = null;
		List<IProjectArea> projectAreas = null;

		projectAreas = getProjectAreas(repository);

		for (Iterator<IProjectArea> iterator = projectAreas.iterator(); iterator
				.hasNext();) {
			IProjectArea projectArea = iterator.next();
			if (projectArea != null)
				if (targetUUID.equals(projectArea.getItemId().getUuidValue())) {
					result = projectArea;
				}
		}
		return result;
	}

	/**
	 * The areas are first found among the known shared items and then fetched in full. The list
	 * from the item manager is returned as a typed list, hence the suppressed unchecked warning.
	 */
	@SuppressWarnings("unchecked")
	public static List<IProjectArea> getProjectAreas(ITeamRepository repository)
			throws TeamRepositoryException {

		return repository.itemManager().fetchCompleteItems(
				repository.itemManager().getKnownSharedItems(
						IProjectArea.ITEM_TYPE),
				2, new NullProgressMonitor());

	}

	/**
	 * True only when targetRepo is non-null, the project has a share, the share resolves to a
	 * repository and both repository ids are equal.
	 */
	public static boolean isProjectSharedInReposiory(IProject project,
			ITeamRepository targetRepo) {
		boolean result = false;

		if (targetRepo != null && isShared(project)) {
			IShareable share = getSharable(project);
			ITeamRepository repo = getTeamRepository(share);

			if (repo != null && repo.getId().equals(targetRepo.getId())) {
				result = true;
			}
		}
		return result;
	}

	public static IShareable getSharable(IProject project) {
		if (project == null)
			return null;

		// Try and get it via adapter.
		return (IShareable) project.getAdapter(IShareable.class);
	}

	public static boolean isShared(IProject project) {
		IShareable shareable = getSharable(project);
		if (shareable == null)
			return false;

		IShare share = null;
		// A FileSystemException is swallowed, so a project whose share cannot be read counts as
		// not shared.
		try {
			share = shareable.getShare(new NullProgressMonitor());
		} catch (FileSystemException e) {
		}
		if (share == null)
			return false;

		return true;
	}

	public static ITeamRepository getTeamRepository(IShareable shareable) {
		return com.ibm.team.enterprise.common.ui.util.Utils
				.getTeamRepository(shareable);

	}

	/**
	 * Duplicates are judged by node value, not identity. Adding a node whose value equals an
	 * existing child's value leaves the children unchanged, yet the new child is still given
	 * parent as its parent. Example: children [A] plus B grows to [A, B] by copying into an array
	 * one longer.
	 */
	public static void addChildTreeNode(TreeNode child, TreeNode parent) {
		TreeNode[] children = parent.getChildren();

		if (children == null) {
			// if there are no children add one
			parent.setChildren(new TreeNode[] { child });
		} else if (!arrayContains(children, child)) {
			// to avoid duplication, check to make sure it's not in the
			// array list

			TreeNode[] newChildren = new TreeNode[children.length + 1];
			System.arraycopy(children, 0, newChildren, 0, children.length);
			newChildren[newChildren.length - 1] = child;

			parent.setChildren(newChildren);
		}
		child.setParent(parent);
	}

	private static boolean arrayContains(TreeNode[] array, TreeNode target) {
		boolean result = false;
		// Stops at the first child whose value equals the target's value.
		for (int i = 0; i < array.length && (result == false); i++) {
			TreeNode treeNode = array[i];
			if (treeNode.getValue().equals(target.getValue()))
				result = true;
		}
		return result;
	}

	/**
	 * Converts a wildcard pattern using "?" and "*" into a regular expression.
	 */
	public static String generateRegEx(String searchString) {
		// Each '?' becomes ".?" (zero or one character) and each '*' becomes ".*". Every other
		// character, regex metacharacters such as '.' included, is copied as is. Example: "PAY?R*"
		// gives "PAY.?R.*". An empty pattern gives an empty regex.
		int len = searchString.length();
		String result = ""; //$NON-NLS-1$
		char[] tempCharArray = new char[len];

		// create a toCharArray
		for (int i = 0; i < len; i++) {
			tempCharArray[i] = searchString.charAt(i);
		}

		// replace "?" and "*" with regex equivalents.
		for (int i = 0; i < tempCharArray.length; i++) {
			char c = tempCharArray[i];
			if (c == '?') {
				// replace ? with regex .?
				result = result + '.' + '?';
			} else if (c == '*') {
				// replace * with regex .*
				result = result + '.' + '*';
			} else {
				result = result + c;
			}
		}
		return result;
	}

	public static List<ISystemDefinition> getPatternMatchedSystemDefinitons(
			List<ISystemDefinition> source, String pattern, String limitTo) {
		List<ISystemDefinition> results = new ArrayList<ISystemDefinition>();

		// The scope filter runs first, then String.matches, which must match the whole name.
		// Pattern "PAY*" keeps "PAYROLL" but not "XPAY", and source order is kept.
		String regex = generateRegEx(pattern);
		for (Iterator<ISystemDefinition> iterator = source.iterator(); iterator
				.hasNext();) {
			ISystemDefinition systemDefinition = iterator.next();

			if (inScope(systemDefinition, limitTo)) {
				if (systemDefinition.getName().matches(regex)) {
					results.add(systemDefinition);
				}
			}
		}
		return results;
	}

	public static boolean inScope(ISystemDefinition systemDefinition, String limitTo) {

		// With all, every definition passes. With archived or active, definitions pass by their
		// archived flag. Any other limitTo value rejects every definition.
		if (limitTo.equals(Constants.all)
				|| (systemDefinition.isArchived() && limitTo
						.equals(Constants.archived))
				|| (!systemDefinition.isArchived() && limitTo
						.equals(Constants.active))) {
			return true;
		}

		return false;
	}

	public static IMetadata getMetadata(IResource resource) {
		return RTCMetadataFactory.getInstance().getBuildMetadata(resource);
	}

	public static String getArtifactVersionableProperty(IResource artifact,
			String propertyKey) {
		IMetadata metadata = getMetadata(artifact);
		// Yields an empty string instead of null when the resource has no build metadata.
		return (metadata == null) ? "" : metadata.getProperty(propertyKey); //$NON-NLS-1$
	}

	public static IStatus setArtifactVersionableProperty(IResource artifact,
			String UUID, String propertyKey) {
		IMetadata metadata = getMetadata(artifact);
		// The UUID argument is the value stored under propertyKey, and the metadata's status is
		// returned unchanged.
		return metadata.setProperty(propertyKey, UUID);
	}

}
