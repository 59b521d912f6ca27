package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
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
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

public abstract class IgnoresUtil {

    // callback for ignore resource queries
    private interface IDepthVisitor {

        /*
         * Callback function to examine the current resource. Returns true to continue processing
         */
        boolean visit(IShareable shareable, int currentDepth, IProgressMonitor progress);
    }

    public static class ValidatedIgnoreRuleList {
        public final IWorkspaceConnection wc;
        public final IComponentHandle compHandle;
        public final List<IgnoreRule> rules;

        /**
         * The list passed in is stored as is, not copied, so later changes to it show through
         * rules.
         */
        public ValidatedIgnoreRuleList(IWorkspaceConnection wc, IComponentHandle compHandle, ArrayList<IgnoreRule> rules) {
            this.wc = wc;
            this.compHandle = compHandle;
            this.rules = rules;
        }
     }

    public static ValidatedIgnoreRuleList validateIgnoreRuleList(ParmsIgnoreRuleList parms,
                                                        String requestName,
                                                        IProgressMonitor progress)
            throws TeamRepositoryException, FileSystemClientException {
        // this might throw an illegal argument exception if it is not valid
        parms.validate("", //$NON-NLS-1$
                requestName);
        SubMonitor monitor = SubMonitor.convert(progress, 100);

        IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(50));
        IComponentHandle componentHandle = null;

        // Prepare a list of directories, each as an IShareable.
        //
        // Also make sure that each rule-creation request
        // refers to a directory within a single component.
        //
        ArrayList<IShareable> dirs = new ArrayList<IShareable>(parms.rules.length);
        // This replaces the remaining work of the top-level monitor: one tick per rule for the
        // share lookup, plus one for fetching the default provider. With 4 rules that is 5 ticks
        // sharing the 50 left after the connection lookup.
        monitor.setWorkRemaining(parms.rules.length + 1);
        for (int i = 0; i < parms.rules.length; i++) {
            ParmsJazzIgnoreRule rule = parms.rules[i];
            IShareable dir = SharingManager.getInstance().findShareable(
                    SharingManager.getInstance().getSandbox(new Path(rule.sandboxRoot), false),
                    new Path(rule.directoryPath), true);
            // The ignore root is what the rule attaches to. The share, and so the component, is
            // still looked up from the directory as given.
            dirs.add(IgnoresUtil.findIgnoreRoot(dir));

            // search ancestry for shared resource
            IShare share = dir.getShare(monitor.newChild(1));

            // Unlike the overload that takes a component handle, this one rejects any directory
            // that has no share.
            if (share == null) {
                throw new IllegalArgumentException(NLS.bind("Rule directory[{0}] is not shared: {1}", //$NON-NLS-1$
                        i,
                        rule.directoryPath));
            }

            IComponentHandle ruleCompHandle = share.getSharingDescriptor().getComponent();

            // The first rule fixes the component, and every later rule must name the same one.
            // With an empty rule array the loop never runs, so the returned component handle is
            // null.
            if ( componentHandle == null ) {
                componentHandle = ruleCompHandle;
            }
            else if ( !ruleCompHandle.sameItemId(componentHandle) ) {
                throw new IllegalArgumentException(
                        NLS.bind("Component containing directory [{0}] ({1}) component containing directory [{2}] ({3}). ", //$NON-NLS-1$
                        new Object[] {
                                i-1,
                                parms.rules[i-1].directoryPath,
                                i,
                                parms.rules[i].directoryPath}));
            }
        }

        // now go through the list of directories and create the ignore rule objects
        DefaultIgnoreProvider dip = DefaultIgnoreProvider.getDefault(monitor.newChild(1));
        ArrayList<IgnoreRule> rules = new ArrayList<IgnoreRule>(parms.rules.length);
        for (int i = 0; i < parms.rules.length; i++ ) {
            // The scope string is reduced to a flag: "directory-recursive" and "project-global"
            // give recursive rules, and any other value, including null, gives a local rule. Rule
            // i is built against dirs.get(i), so both lists must stay in the same order.
            rules.addAll(dip.getIgnoreRulesFor(
                    parms.rules[i].pattern,
                    Collections.singletonList(dirs.get(i)),
                    "directory-recursive".equals(parms.rules[i].scope) || "project-global".equals(parms.rules[i].scope))); //$NON-NLS-1$ //$NON-NLS-2$
        }
        monitor.done();

        return new ValidatedIgnoreRuleList(wc, componentHandle, rules);
    }

     /**
     * Common validation for a list of ignore rules.
     * @param wc workspace connection
     * @param componentHandle component the rule directories must belong to (no check if null)
     * @param dip ignore provider
     * @param unverifiedRules
     * @param progress
     * @return the rules.
     * @throws TeamRepositoryException
     * @throws FileSystemClientException
     */
    public static ValidatedIgnoreRuleList validateIgnoreRuleList(IWorkspaceConnection wc,
            IComponentHandle componentHandle,
            DefaultIgnoreProvider dip,
            ParmsJazzIgnoreRule[] unverifiedRules,
            IProgressMonitor progress)
            throws TeamRepositoryException, FileSystemClientException {
        // One tick per rule is spent on the share lookups. Building the rules reports no progress.
        SubMonitor monitor = SubMonitor.convert(progress, unverifiedRules.length);

        // Prepare a list of directories, each as an IShareable.
        //
        // Also make sure that each shared rule directory
        // is within the given component.
        //
        ArrayList<IShareable> dirs = new ArrayList<IShareable>(unverifiedRules.length);
        for (int i = 0; i < unverifiedRules.length; i++) {
            ParmsJazzIgnoreRule rule = unverifiedRules[i];
            IShareable dir = SharingManager.getInstance().findShareable(
                    SharingManager.getInstance().getSandbox(new Path(rule.sandboxRoot), false),
                    new Path(rule.directoryPath), true);
            dirs.add(IgnoresUtil.findIgnoreRoot(dir));

            // search ancestry for shared resource
            IShare share = dir.getShare(monitor.newChild(1));

            // An unshared directory, or a null componentHandle, skips the component check. Such
            // rules are still accepted and built.
            if ( share != null && componentHandle != null ) {
                IComponentHandle ruleCompHandle = share.getSharingDescriptor().getComponent();
                if ( !ruleCompHandle.sameItemId(componentHandle) ) {
                    throw new IllegalArgumentException(
                            NLS.bind("Component containing directory [{0}] ({1}) component containing directory [{2}] ({3}). ", //$NON-NLS-1$
                            new Object[] {
                                    i-1,
                                    unverifiedRules[i-1].directoryPath,
                                    i,
                                    unverifiedRules[i].directoryPath}));
                }
            }
        }

        // now go through the list of directories and create the ignore rule objects
        ArrayList<IgnoreRule> rules = new ArrayList<IgnoreRule>(unverifiedRules.length);
        for (int i = 0; i < unverifiedRules.length; i++ ) {
            rules.addAll(dip.getIgnoreRulesFor(
                    unverifiedRules[i].pattern,
                    Collections.singletonList(dirs.get(i)),
                    "directory-recursive".equals(unverifiedRules[i].scope) || "project-global".equals(unverifiedRules[i].scope))); //$NON-NLS-1$ //$NON-NLS-2$
        }
        monitor.done();
        return new ValidatedIgnoreRuleList(wc, componentHandle, rules);
    }

    /**
     * Make sure this shareable's ancestry is a contiguous chain of resources, to make sure we
     * are never retrieving a rule from an outer symlinked folder...
     *
     * So, if we have a link mounted at /client/config to /export/jazz/dev/configs/client/config,
     * we just want all ignore-rules for that physical sandbox.  That just means looking for the
     * closest shareable ancestor until you reach the share boundary or run out of discontiguous
     * ancestors.
     *
     * @param dir
     * @return the furthest contiguous ancestor not beyond the share boundary
     */
    public static IShareable findIgnoreRoot(IShareable dir) {
        return dir.getSandbox().findShareable(dir.getLocalPath(), false);
    }

    /**
     * Rules from a DefaultIgnoreProvider become jazzignore DTOs with path, pattern and scope.
     * Rules from any other provider are reported only by provider class name and short
     * description.
     */
    public static <T extends IIgnoreProvider.IIgnoreRule> IgnoreRuleDTO translateRule(T rule) {
        if (rule.getProvider() instanceof DefaultIgnoreProvider) {
            // This cast assumes every rule whose provider is a DefaultIgnoreProvider is an
            // IgnoreRule. Any other rule type from that provider would throw ClassCastException.
            IgnoreRule dipRule = (IgnoreRule)rule;
            JazzIgnoreRuleDTO jir = FilesystemRestClientDTOignoresFactory.eINSTANCE.createJazzIgnoreRuleDTO();
            jir.setRuleType("jazzignore"); //$NON-NLS-1$
            jir.setPath(CoreUtil.translatePath(dipRule.getRootShareable()));
            jir.setPattern(dipRule.getMatcher().getPattern());
            // Only local versus recursive survives the round trip. A rule created with
            // "project-global" comes back here as "directory-recursive".
            jir.setScope(dipRule.isLocal() ? "directory-local" : "directory-recursive"); //$NON-NLS-1$ //$NON-NLS-2$
            return jir;
        }
        else {
            UnknownIgnoreRuleDTO uir = FilesystemRestClientDTOignoresFactory.eINSTANCE.createUnknownIgnoreRuleDTO();
            uir.setRuleType("unknown"); //$NON-NLS-1$
            uir.setProviderType(rule.getProvider().getClass().getName());
            uir.setDescription(rule.getShortDescription());
            return uir;
        }
    }

    public static IgnoredResourcesDTO getIgnoredResources(final ParmsGetIgnoredResourcesPaths parms,
            IProgressMonitor progress) throws TeamRepositoryException {
        // this might throw an illegal argument exception if it is not valid
        parms.validate("getIgnoredResources", //$NON-NLS-1$
        parms);
        SubMonitor monitor = SubMonitor.convert(progress, 1 + 2 * parms.roots.length);
        final IgnoredResourcesDTO dto = FilesystemRestClientDTOignoresFactory.eINSTANCE.createIgnoredResourcesDTO();
        final List<PathDTO> ignoredFiles = dto.getIgnoredFiles();
        final List<PathDTO> ignoredFolders = dto.getIgnoredFolders();

        // now convert the path strings to IShareable as leniently as possible.  If the resource does
        // not exist, don't throw... put it in the list of unknown paths that will be returned in the
        // DTO.

        ISandbox sandbox = SharingManager.getInstance().getSandbox(new Path(parms.sandboxRoot), false);
        ArrayList<IShareable> roots = new ArrayList<IShareable>(parms.roots.length);
        for (String path : parms.roots) {
            IShareable shareable = sandbox.findShareable(new Path(path), true);
            // Paths that do not exist are reported as unknown and are left out of the traversal.
            // Only existing shareables reach the flush and the visitor.
            if (!shareable.exists()) {
                dto.getUnknownPaths().add(path);
            } else {
                roots.add(shareable);
            }
        }

        // This runs once, over all existing roots, before any ignore status is queried by the
        // visitor below.
        SharingManager.getInstance().getIgnoreManager().flushInAbsenceOfEvents(roots, monitor.newChild(1));

        IDepthVisitor visitor = new IDepthVisitor() {

            @Override
            public boolean visit(IShareable shareable, int currentDepth, IProgressMonitor progress) {
                // A depth of -1 means no limit. Otherwise the root is depth 0, so depth 0 examines
                // only the roots themselves.
                if (currentDepth > parms.depth && parms.depth != -1) {
                    // if we're beyond the depth limit, stop further visiting and don't examine the ignore status
                    return false;
                }
                // An ignored folder is reported alone. Its descendants are never visited, so they
                // never appear in either list.
                if (shareable.shouldBeIgnored(progress)) {
                    PathDTO path = CoreUtil.translatePath(shareable);
                    if (shareable.isFolder()) {
                        ignoredFolders.add(path);
                    } else {
                        ignoredFiles.add(path);
                    }
                    return false; // don't continue descending if parent already ignored
                }
                // else
                return true;
            }
        };

        int i = 0;
        for (IShareable root : roots) {
            SubMonitor pathMonitor = monitor.newChild(1);
            pathMonitor.beginTask(NLS.bind(Messages.IgnoresUtil_PROGRESS_MESSAGE,
                    new Object[] {
                            root.getLocalPath().toPortableString(),
                            ++i,
                            parms.roots.length
                    }),
                    100);

            // Each root is traversed under its own scheduling rule, held only for that root's
            // walk.
            ISchedulingRule rule = SharingManager.getInstance().makeSchedulingRuleForIDE(
                    Collections.singleton(root));
            try {
                // 1 of the root's 100 ticks goes to acquiring the rule and 99 to the walk.
                Job.getJobManager().beginRule(rule, pathMonitor.newChild(1));
                visit(root, visitor, 0, pathMonitor.newChild(99));
            } catch (CoreException e) {
                throw new TeamRepositoryException("Exception while traversing " + root.getFullPath().toPortableString(), e); //$NON-NLS-1$
            } finally {
                // This sits in finally so the rule is released even when beginRule or the
                // traversal throws. Otherwise later jobs needing the rule would block.
                Job.getJobManager().endRule(rule);
            }

            pathMonitor.done();
        }

        return dto;
    }

    private static void visit(IShareable shareable, IDepthVisitor depthVisitor, int depth, IProgressMonitor progress)
            throws CoreException {

        SubMonitor monitor = SubMonitor.convert(progress, Messages.IgnoresUtil_LOOKING_FOR_IGNORED_FILES_OR_FOLDERS_ON_LOCAL_DISK, 100);

        // The visitor gets 20 of the 100 ticks. A false return stops descent below this shareable.
        if (!depthVisitor.visit(shareable, depth, monitor.newChild(20))) {
            return;
        }

        // descend into children as appropriate
        if (shareable.isFolder()) {
            // Assumes every folder shareable here is a Shareable. Another IShareable
            // implementation would throw ClassCastException.
            IFileStorage storage =  ((Shareable)shareable).getFileStorage();
            Collection<IFileStorage> children = storage.getChildren();
            // The 80 remaining ticks are split evenly among the children, so 4 children get 20
            // each. An empty folder sets zero and ends.
            monitor.setWorkRemaining(children.size());
            for (IFileStorage child: children) {
                visit(child.getShareable(), depthVisitor, depth + 1, monitor.newChild(1));
            }
        }
    }
}
