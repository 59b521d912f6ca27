/*
 * Checks Jazz ignore-rule requests against the Eclipse workspace, turns them into provider rules
 * and REST DTOs, and reports which workspace resources are ignored. The validateIgnoreRuleList
 * overloads map each rule's directory to its share and component. They use findIgnoreRoot to
 * locate the .jazzignore shareable and ask a DefaultIgnoreProvider to build the rules.
 * getIgnoredResources resolves every root path first. It then holds a scheduling rule on each
 * found root while the recursive visit drives an IDepthVisitor, which records ignored files and
 * folders and stops descending at ignored members or past the requested depth.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreRule;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetIgnoredResourcesPaths;
import com.ibm.team.filesystem.client.rest.parameters.ParmsIgnoreRuleList;
import com.ibm.team.filesystem.client.rest.parameters.ParmsJazzIgnoreRule;
import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.FilesystemRestClientDTOignoresFactory;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoreRuleDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoredResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.JazzIgnoreRuleDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.UnknownIgnoreRuleDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.resources.ShareableResource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public abstract class IgnoresUtil {
	
	/**
	 * Result of validation: the workspace connection, the component all rules share, and the built
	 * rules; rules stores the list reference passed in.
	 */
	public static class ValidatedIgnoreRuleList {
		public final IWorkspaceConnection wc;
		public final IComponentHandle compHandle;
		public final List<IgnoreRule> rules;
		public ValidatedIgnoreRuleList(IWorkspaceConnection wc, IComponentHandle compHandle, ArrayList<IgnoreRule> list) {
			this.wc = wc;
			this.compHandle = compHandle;
			this.rules = list;
		}
	}
	
	/**
	 * Requires every rule directory to be shared and to sit in the component of the first rule,
	 * throwing IllegalArgumentException otherwise. With no rules the component is null and the
	 * rule list is empty. The monitor gets two units, one of them spent obtaining the workspace
	 * connection.
	 */
	public static ValidatedIgnoreRuleList validateIgnoreRuleList(final ParmsIgnoreRuleList parms, String source, IProgressMonitor monitor) throws TeamRepositoryException {
		parms.validate("", source);
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(progress.newChild(1));
		
		IComponentHandle componentHandle = null;
		// verify each rule points into the same component and get the component handle.
		ArrayList<IShareable> dirs = new ArrayList<>(parms.rules.length);
		for (int i = 0; i < parms.rules.length; i++) {
			ParmsJazzIgnoreRule rule = parms.rules[i];
			// The shareable found here supplies the share, while dirs receives the .jazzignore
			// location from findIgnoreRoot. That call runs first, so a path that is not a folder
			// or project fails before the shared check.
			IShareable dir = ResourceUtil.findShareableFor(rule.directoryPath);
			// if this path doesn't have a share associated with it
			// find the place where the ignore file would go
			dirs.add(findIgnoreRoot(rule.directoryPath));
			IShare share = dir.getShare();
			if (share == null) {
				throw new IllegalArgumentException(NLS.bind("Rule directory[{0}] is not shared: {1}", new Object[]{i, rule.directoryPath}));
			}
			IComponentHandle ruleCompHandle = share.getSharingDescriptor().getComponent();
			// The first rule fixes the component, and each later rule is compared against it by
			// item id.
			if (componentHandle == null) {
				componentHandle = ruleCompHandle;
			} else if (!ruleCompHandle.sameItemId(componentHandle)) {
				throw new IllegalArgumentException(NLS.bind("Component containing directory [{0}] ({1}) component containing directory [{2}] ({3}). ", new Object[]{i - 1,  parms.rules[i-1].directoryPath, i,  parms.rules[i].directoryPath}));
			}
		}
		DefaultIgnoreProvider dip = DefaultIgnoreProvider.getDefault();
		ArrayList<IgnoreRule> rules = new ArrayList<IgnoreRule>(parms.rules.length);
		for (int i = 0; i < parms.rules.length; i++) {
			// dirs and parms.rules are paired by index. Only the scope string "project-global"
			// sets the global flag, so "directory-local" or any other value yields local rules.
			rules.addAll(dip.getIgnoreRulesFor(parms.rules[i].pattern, Collections.<IShareable> singletonList(dirs.get(i)), "project-global".equals(parms.rules[i].scope)));
		}

		progress.done();
		return new ValidatedIgnoreRuleList(wc, componentHandle, rules);
	}

	/**
	 * Variant for callers that already hold the connection, component and provider. It skips parms
	 * validation, and the component check runs only when both the rule's share and the given
	 * component are non-null. Unshared directories therefore pass, and the result carries the
	 * caller's component unchanged.
	 */
	public static ValidatedIgnoreRuleList validateIgnoreRuleList(IWorkspaceConnection wc, IComponentHandle componentHandle, DefaultIgnoreProvider dip, ParmsJazzIgnoreRule[] unverifiedRules, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		
		// verify each rule points into the same component and get the component handle.
		ArrayList<IShareable> dirs = new ArrayList<>(unverifiedRules.length);
		for (int i = 0; i < unverifiedRules.length; i++) {
			ParmsJazzIgnoreRule rule = unverifiedRules[i];
			IShareable dir = ResourceUtil.findShareableFor(rule.directoryPath);
			// if this path doesn't have a share associated with it
			// find the place where the ignore file would go
			dirs.add(findIgnoreRoot(rule.directoryPath));
			IShare share = dir.getShare();
			if (share != null && componentHandle != null) {
				IComponentHandle ruleCompHandle = share.getSharingDescriptor().getComponent();
				if (!ruleCompHandle.sameItemId(componentHandle)) {
					String msg = NLS.bind("Component containing directory [{0}] ({1}) component containing directory [{2}] ({3}). ", new Object[]{i - 1,  unverifiedRules[i-1].directoryPath, i,  unverifiedRules[i].directoryPath});
					throw new IllegalArgumentException(msg);
				}
			}
		}
		ArrayList<IgnoreRule> rules = new ArrayList<IgnoreRule>(unverifiedRules.length);
		for (int i = 0; i < unverifiedRules.length; i++) {
			rules.addAll(dip.getIgnoreRulesFor(unverifiedRules[i].pattern, Collections.<IShareable> singletonList(dirs.get(i)), "project-global".equals(unverifiedRules[i].scope)));
		}

		progress.done();
		return new ValidatedIgnoreRuleList(wc, componentHandle, rules);
	}

	/**
	 * Resolves a workspace-relative path and accepts only a folder or project. It returns a
	 * shareable for that container's .jazzignore file handle, which need not exist yet.
	 */
	public static IShareable findIgnoreRoot(String root) {
		IPath resourcePath = new Path(root);
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(resourcePath);
		int type = resource.getType();
		if (type != IResource.FOLDER && type != IResource.PROJECT) {
			throw new IllegalArgumentException("Root path must be folder: " + root); //$NON-NLS-1$
		}
		IContainer parentfolder = (IContainer) resource;
		IShareable shareable = new ShareableResource(parentfolder.getFile(new Path(".jazzignore"))); //$NON-NLS-1$
		return shareable;
	}

	/**
	 * Rules from DefaultIgnoreProvider become jazzignore DTOs with root path, pattern and a scope
	 * string that mirrors the one validation reads. Any other provider's rule becomes an unknown
	 * DTO carrying the provider class name and short description.
	 */
	public static <T extends IIgnoreProvider.IIgnoreRule> IgnoreRuleDTO translateRule(T r) {
		if (r.getProvider() instanceof DefaultIgnoreProvider) {
			IgnoreRule dipRule = (IgnoreRule) r;
			JazzIgnoreRuleDTO jir = FilesystemRestClientDTOignoresFactory.eINSTANCE.createJazzIgnoreRuleDTO();
			jir.setRuleType("jazzignore"); //$NON-NLS-1$
			jir.setPath(CoreUtil.translatePath(dipRule.getRootShareable()));
			jir.setPattern(dipRule.getMatcher().getPattern());
			jir.setScope(dipRule.isGlobal() ? "project-global" : "directory-local"); //$NON-NLS-1$ //$NON-NLS-2$
			return jir;
		}
		// we don't know how to deal with the rule, just report its class and short description
		UnknownIgnoreRuleDTO uir = FilesystemRestClientDTOignoresFactory.eINSTANCE.createUnknownIgnoreRuleDTO();
		uir.setRuleType("unknown"); //$NON-NLS-1$
		uir.setProviderType(r.getProvider().getClass().getName());
		uir.setDescription(r.getShortDescription());
		return uir;
	}
	
	/**
	 * Callback for the depth-tracking traversal below; returning false prunes the resource's
	 * subtree.
	 */
	private static interface IDepthVisitor {
		/**
		 * @param resource
		 * @param depth The starting resource will be depth = 0
		 * @return true if the children should be visited
		 */
		public boolean visit(IResource resource, int depth);
	}
	
	/**
	 * Progress is split into one unit per requested root, counting roots that turn out to be
	 * unknown.
	 */
	public static IgnoredResourcesDTO getIgnoredResources(final ParmsGetIgnoredResourcesPaths parms, IProgressMonitor monitor) throws TeamRepositoryException {
		parms.validate("getIgnoredResources", parms);
		final SubMonitor progress = SubMonitor.convert(monitor, parms.roots.length);
		final IgnoredResourcesDTO dto = FilesystemRestClientDTOignoresFactory.eINSTANCE.createIgnoredResourcesDTO();
		final List<PathDTO> ignoredFiles = dto.getIgnoredFiles();
		final List<PathDTO> ignoredFolders = dto.getIgnoredFolders();
		IDepthVisitor v = new IDepthVisitor() {
			@Override
			public boolean visit(IResource member, int currentDepth) {
				// A depth of -1 means unlimited. With depth 1 the root (0) and its direct children
				// (1) are examined, while grandchildren at depth 2 are neither reported nor
				// descended into.
				if (currentDepth > parms.depth && parms.depth != -1) {
					return false;
				}
				// Members without an IShareable adapter are skipped along with their subtree. The
				// workspace root is the exception, so its projects are still visited.
				IShareable shareable = (IShareable) member.getAdapter(IShareable.class);
				if (shareable == null) {
					if (member instanceof IWorkspaceRoot) {
						return true;
					}
					return false;
				}
				// An ignored member is filed as a folder or a file by whether it is a container.
				// Returning false means the contents of an ignored folder are not listed one by
				// one.
				if (shareable.shouldBeIgnored()) {
					PathDTO path = CoreUtil.translatePath(shareable);
					if (member instanceof IContainer) {
						ignoredFolders.add(path);
					} else {
						ignoredFiles.add(path);
					}
					return false;
				}
				return true;
			}
		};
		
		// convert all the paths to resources and deal with paths to unknown resources in this thread
		// this will prevent any stray resources from locking the workspace when they don't even exist
		ArrayList<IResource> roots = new ArrayList<>(parms.roots.length);
		// Paths with no workspace member go to the DTO's unknown list and are never locked or
		// traversed.
		for (String path : parms.roots) {
			IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
			if (resource == null) {
				dto.getUnknownPaths().add(path);
			} else {
				roots.add(resource);
			}
		}

		int index = 0;
		for (IResource resource : roots) {
			SubMonitor child = progress.newChild(1);
			// index counts only found roots, while the total counts all requested ones. With three
			// roots of which one is unknown, the messages read 1 of 3 and 2 of 3.
			child.beginTask(NLS.bind(Messages.IgnoresUtil_PROGRESS_MESSAGE, new Object[]{resource.getFullPath().toPortableString(), ++index, parms.roots.length}), 100);
			try {
				// Holding the resource's scheduling rule keeps other jobs from changing that
				// subtree during the walk. endRule sits in finally so the rule is released on
				// success or exception.
				Job.getJobManager().beginRule(resource, child.newChild(1));
				visit(resource, v, 0);
			} catch (CoreException e) {
				// A CoreException, such as one from reading a container's members, is rethrown
				// with the failing root's path.
				throw new TeamRepositoryException("Exception while traversing " + resource.getFullPath().toPortableString(), e); //$NON-NLS-1$
			} finally {
				Job.getJobManager().endRule(resource);
			}
			child.done();
		}
		return dto;
	}

	/**
	 * @param resource
	 * @param depthVisitor
	 * @param depth The depth of this resource.  Starts with 0 for the root.
	 * @throws CoreException
	 */
	private static void visit(IResource resource, IDepthVisitor depthVisitor, int depth) throws CoreException {
		// The visitor decides first; only containers it accepts are expanded, each level adding
		// one to the depth.
		if (!depthVisitor.visit(resource, depth)) {
			return;
		}
		if (!(resource instanceof IContainer)) {
			return;
		}
		IContainer container = (IContainer) resource;
		for (IResource child : container.members()) {
			visit(child, depthVisitor, depth + 1);
		}
	}
}
