/*
 * Turns REST requests about ignore rules into validated, expanded IgnoreRule lists, converts
 * ignore rules into REST DTOs, and collects the ignored files, folders and symbolic links under
 * sandbox roots. The two validation methods resolve each rule's directory in its sandbox and check
 * the share's component. Only after every directory passes do they ask a DefaultIgnoreProvider for
 * concrete rules, matched by index to the resolved ignore roots. getIgnoredResources resolves the
 * roots and flushes the ignore manager. Then, for each root in turn, it holds a job scheduling
 * rule while a recursive, depth-limited visit fills the DTO's lists.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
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

    /**
     * Result of validation: the workspace connection, the component the rule directories belong to
     * (null when no directory was checked), and the expanded rules.
     */
    public static class ValidatedIgnoreRuleList{
        public final IWorkspaceConnection wc;
        public final IComponentHandle compHandle;
        /**
         * Can hold more or fewer entries than the request had rules, because each pattern adds
         * whatever collection the provider returns.
         */
        public final List<IgnoreRule> rules;
        public ValidatedIgnoreRuleList(IWorkspaceConnection wc,  IComponentHandle compHandle, ArrayList<IgnoreRule> rules) {
            this.wc = wc;
            this.compHandle = compHandle;
            this.rules = rules;
        }
    }
    
    /**
     * Strict variant: every rule directory must be shared, and all of them must be in the same
     * component, or an IllegalArgumentException ends the request before any rule is built.
     */
    public static ValidatedIgnoreRuleList validateIgnoreRuleList(  ParmsIgnoreRuleList parms, String requestName,IProgressMonitor progress) throws TeamRepositoryException, FileSystemClientException{
        SubMonitor monitor= SubMonitor.convert(progress, 100);
        IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(50));
        IComponentHandle componentHandle = null;
        ArrayList<IShareable> dirs= new ArrayList<IShareable>(parms.rules.length);
        // Half of the 100 units went to fetching the connection; the rest is split as one unit per
        // getShare call plus one for loading the default provider.
        monitor.setWorkRemaining(parms.rules.length+1);
        for (int i=0; i< parms.rules.length; i++) {
            ParmsJazzIgnoreRule rule = parms.rules[i];
            IShareable dir=  SharingManager.getInstance().findShareable(SharingManager.getInstance().getSandbox(new Path(rule.sandboxRoot), false), new Path(rule.directoryPath), ResourceType.FOLDER);
            // dirs.get(i) is the ignore root for rule i; the second loop relies on this index
            // pairing.
            dirs.add( findIgnoreRoot(dir));
            IShare share= dir.getShare(monitor.newChild(1));
            if( share == null ) {
                throw new IllegalArgumentException( NLS.bind("Rule directory[{0}] is not shared: {1}", i,rule.directoryPath  )); //$NON-NLS-1$
            }                
            IComponentHandle ruleCompHandle = share.getSharingDescriptor().getComponent();
            // The first rule fixes the component and later ones are compared by item id; with
            // rules 0 and 1 in one component and rule 2 in another, the loop throws at i=2 and
            // cites directories 1 and 2.
            if( componentHandle == null ) {
                 componentHandle =ruleCompHandle;
            }else {
                if( !ruleCompHandle.sameItemId(componentHandle) ) {
                    throw new IllegalArgumentException(
                            NLS.bind(
                                    "Component containing directory [{0}] ({1}) component containing directory [{2}] ({3}). ", //$NON-NLS-1$
                                    new Object[]{i - 1, parms.rules[i - 1].directoryPath, i, parms.rules[i].directoryPath}));
                }
            }
        }
        // The provider is loaded only after all directories have passed the share and component
        // checks.
        DefaultIgnoreProvider dip=DefaultIgnoreProvider.getDefault(monitor.newChild(1));
        ArrayList<IgnoreRule> rules=new ArrayList<IgnoreRule>(parms.rules.length); 
        for (int i=0; i< parms.rules.length; i++) {
            // The scopes "directory-recursive" and "project-global" pass true; any other scope
            // value, including null, passes false.
            rules.addAll( dip.getIgnoreRulesFor(parms.rules[i].pattern,
                    Collections.singletonList(dirs.get(i)), "directory-recursive".equals(parms.rules[i].scope)||"project-global".equals(parms.rules[i].scope) //$NON-NLS-1$ //$NON-NLS-2$
            )) ;    
        }
        monitor.done();
        // componentHandle stays null when the request contains no rules.
        return new ValidatedIgnoreRuleList(wc, componentHandle, rules);
    }

    /**
     * @param componentHandle the component must be relative to the workspace, or null
     */
    public static ValidatedIgnoreRuleList validateIgnoreRuleList(
            IWorkspaceConnection wc, IComponentHandle componentHandle, 
            DefaultIgnoreProvider dip,
            ParmsJazzIgnoreRule[] unverifiedRules,IProgressMonitor progress) throws TeamRepositoryException, FileSystemClientException{
        // Lenient variant: the caller supplies the connection, component and provider, and
        // progress is one unit per rule. Unshared directories are accepted without a check, and a
        // null componentHandle skips every component check.
        SubMonitor monitor= SubMonitor.convert(progress, unverifiedRules.length);
        ArrayList<IShareable> dirs= new ArrayList<IShareable>(unverifiedRules.length);
        for (int i=0; i< unverifiedRules.length; i++) {
            ParmsJazzIgnoreRule rule = unverifiedRules[i];
            IShareable dir=  SharingManager.getInstance().findShareable(SharingManager.getInstance().getSandbox(new Path(rule.sandboxRoot), false), new Path(rule.directoryPath), ResourceType.FOLDER);
            // As in the other variant, dirs keeps the same index as the rules for the expansion
            // loop below.
            dirs.add(findIgnoreRoot(dir));
            IShare share= dir.getShare(monitor.newChild(1));
            if( share == null || componentHandle == null){
                continue;
            }                
            IComponentHandle ruleCompHandle = share.getSharingDescriptor().getComponent();
            // Only shared directories reach this comparison, and only when the caller gave a
            // component.
            if( !ruleCompHandle.sameItemId(componentHandle) ) {
                throw new IllegalArgumentException(
                        NLS.bind(
                                "Component containing directory [{0}] ({1}) component containing directory [{2}] ({3}). ", //$NON-NLS-1$
                                new Object[]{i - 1, unverifiedRules[i - 1].directoryPath, i, unverifiedRules[i].directoryPath}));
            }
        }
        ArrayList<IgnoreRule> rules=new ArrayList<IgnoreRule>(unverifiedRules.length); 
        for (int i=0; i< unverifiedRules.length; i++) {
            // Same scope mapping as the strict variant: the recursive flag is set only for
            // "directory-recursive" or "project-global".
            rules.addAll( dip.getIgnoreRulesFor(unverifiedRules[i].pattern,
                    Collections.singletonList(dirs.get(i)), "directory-recursive".equals(unverifiedRules[i].scope)||"project-global".equals(unverifiedRules[i].scope) //$NON-NLS-1$ //$NON-NLS-2$
            )) ;    
        }
        monitor.done();
        // The componentHandle returned is the one passed in, even if no directory was actually
        // compared with it.
        return new ValidatedIgnoreRuleList(wc, componentHandle, rules);
    }

    
    /**
     * Looks up the same local path as a FILE shareable in the same sandbox; the rules built by
     * validation are anchored to that shareable rather than to the folder.
     */
    public static IShareable findIgnoreRoot(IShareable dir) {
        return dir.getSandbox().findShareable(dir.getLocalPath(), ResourceType.FILE);
    }
    
    /**
     * Rules whose provider is a DefaultIgnoreProvider are cast to IgnoreRule and become jazzignore
     * DTOs with path, pattern and scope. Rules from any other provider become unknown DTOs that
     * carry the provider's class name and short description.
     */
    public static <T extends IIgnoreProvider.IIgnoreRule> IgnoreRuleDTO translateRule(T rule) {
        if( rule.getProvider() instanceof DefaultIgnoreProvider) {
            IgnoreRule dipRule = (IgnoreRule) rule;
            JazzIgnoreRuleDTO jir = FilesystemRestClientDTOignoresFactory.eINSTANCE.createJazzIgnoreRuleDTO();
            jir.setRuleType("jazzignore"); //$NON-NLS-1$
            jir.setPath(CoreUtil.translatePath(dipRule.getRootShareable()));
            jir.setPattern(dipRule.getMatcher().getPattern());
            // Only two scopes come out here, so a rule validated with "project-global" is reported
            // back as "directory-recursive".
            jir.setScope(dipRule.isLocal()?"directory-local":"directory-recursive"); //$NON-NLS-1$ //$NON-NLS-2$
            return jir;
        }else {
            UnknownIgnoreRuleDTO uir=FilesystemRestClientDTOignoresFactory.eINSTANCE.createUnknownIgnoreRuleDTO();
            uir.setRuleType("unknown"); //$NON-NLS-1$
            uir.setProviderType(rule.getProvider().getClass().getName());
            uir.setDescription( rule.getShortDescription());
            return uir;
        }
    }
    
    
    public static IgnoredResourcesDTO getIgnoredResources(final ParmsGetIgnoredResourcesPaths parms, IProgressMonitor progress) throws TeamRepositoryException, FileSystemClientException {
        // Total work is three units per root plus one; with 2 roots that is 7. Per root, one unit
        // goes to the existence check and one to the traversal, and one unit goes to the flush.
        SubMonitor monitor= SubMonitor.convert(progress, parms.roots.length*3+1);

        final IgnoredResourcesDTO dto = FilesystemRestClientDTOignoresFactory.eINSTANCE.createIgnoredResourcesDTO();
        // The visitor appends paths directly into these live DTO lists.
        final List ignoredFiles=dto.getIgnoredFiles();
        final List ignoredFolders=dto.getIgnoredFolders();
        final List ignoredSymbolicLinks=dto.getIgnoredSymbolicLinks();
        final ISandbox sandbox = SharingManager.getInstance().getSandbox(new Path(parms.sandboxRoot), false);
        final ArrayList<IShareable> roots= new ArrayList<IShareable>(parms.roots.length);
        for (String path : parms.roots) {
            IShareable shareable = sandbox.findShareable(new Path(path), ResourceType.FOLDER);
            // Roots that do not exist are reported in unknownPaths and are not traversed or
            // flushed.
            if( !shareable.exists(monitor.newChild(1))) {
                dto.getUnknownPaths().add(path);
                continue;
            }
            roots.add(shareable);
        }
        // Flushes the ignore manager for the existing roots before any shouldBeIgnored query is
        // made.
        SharingManager.getInstance().getIgnoreManager().flushInAbsenceOfEvents(roots,monitor.newChild(1));
        IDepthVisitor visitor= new IDepthVisitor() {
            
            public boolean visit(IShareable shareable, int currentDepth, IProgressMonitor progress) {
                // A depth of -1 means unlimited. Otherwise anything deeper than parms.depth is
                // neither checked nor descended into; with depth 1, the root (0) and its children
                // (1) are checked, but grandchildren (2) are cut off.
                if( currentDepth > parms.depth && parms.depth != -1 ) {
                    return false;
                }
                try {
                    // An ignored resource is recorded by its type and its children are never
                    // visited. An ignored resource of any other type is not recorded but still
                    // stops the descent.
                    if(shareable.shouldBeIgnored(progress)){
                        PathDTO path = CoreUtil.translatePath(shareable);
                        ResourceType type = shareable.getResourceType(progress);
                        if( type == ResourceType.FOLDER ) {
                            ignoredFolders.add(path );
                        }else if( type == ResourceType.FILE ) {
                            ignoredFiles.add(path);
                        }else if( type == ResourceType.SYMBOLIC_LINK ) {
                            ignoredSymbolicLinks.add(path);
                        }
                        return false;
                    }
                } catch (FileSystemClientException e) {
                    // A failed ignore check does not abort the traversal; the resource is treated
                    // as not ignored and its children are still visited.
                    return true;
                }
                return true;
            }
        };
        int i=0;
        for (IShareable root : roots) {
            SubMonitor pathMonitor = monitor.newChild(1);
            pathMonitor.beginTask( NLS.bind(Messages.IgnoresUtil_PROGRESS_MESSAGE,
  new Object[]{  root.getLocalPath().toPortableString(), ++i , parms.roots.length}), 100);
            // Each root is traversed while holding a scheduling rule for that root alone. endRule
            // sits in finally, so the rule is released even when beginRule or the visit throws.
            ISchedulingRule rule = SharingManager.getInstance().makeSchedulingRuleForIDE(Collections.singleton(root));
            try {
                Job.getJobManager().beginRule(rule,pathMonitor.newChild(1));
                visit(root,visitor,0,pathMonitor.newChild(99));
            } catch (CoreException e) {
                // A CoreException from the traversal ends the whole request, and the lists already
                // filled for earlier roots are discarded with it.
                throw new TeamRepositoryException("Exception while traversing "+root.getFullPath().toPortableString(), e); //$NON-NLS-1$
            }finally {
                Job.getJobManager().endRule(rule);
            }
            pathMonitor.done();
        }
        return dto;
    }
    
    /** Returns whether the children of the visited shareable should be visited too. */
    private interface IDepthVisitor {
        /**
         * depth is 0 for a root and grows by one for each folder level below it.
         */
        boolean visit(final IShareable shareable, int depth, IProgressMonitor progress);
    }


    /**
     * Pre-order recursion: the visitor sees a node before its children, and only folders are
     * expanded. The cast to Shareable assumes every shareable reached here is that concrete class.
     */
    private static void visit(final IShareable shareable, IDepthVisitor depthVisitor, int depth, IProgressMonitor progress) throws CoreException {
        SubMonitor monitor= SubMonitor.convert(progress, Messages.IgnoresUtil_LOOKING_FOR_IGNORED_FILES_OR_FOLDERS_ON_LOCAL_DISK, 100);
        if(!depthVisitor.visit(shareable, depth,monitor.newChild(20))) 
            return;
        ResourceType resourceType=shareable.getResourceType(monitor.newChild(20));
        if (resourceType==ResourceType.FOLDER) {
            IFileStorage storage = ((Shareable)shareable).getFileStorage();
            Collection<IFileStorage> children =storage.getChildren(monitor.newChild(20));
            // After the visit, type lookup and child listing, the remaining work is spread as one
            // unit per child.
            monitor.setWorkRemaining(children.size());
            for (IFileStorage child : children) {
                IShareable childShareable = child.getShareable();
                visit(childShareable, depthVisitor, depth+1,monitor.newChild(1));
            }
        } else {
            // Files, symbolic links and any other non-folder types have no children to walk.
            return;
        }
    }
}
