/*
 * Marks linked Eclipse workspace resources as ignored by the source control file system. One
 * shared provider instance gives out testers that look each path up in the workspace root and call
 * it ignored when the member found there is linked. For such a path the tester also builds a rule
 * object that describes the reason. A flag set by triggerCacheFlush is read and cleared by the
 * tester's shouldInvalidateCache, so one flush request invalidates the cache once. Syncing the
 * change tracker for ignore events is a no-op.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreEvent;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreManager$ICopyParameter;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreProvider;
import com.ibm.team.filesystem.rcp.core.internal.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Ignores all linked resources.
 */
public class LinkedResourceIgnoreProvider extends IgnoreProvider {
    
    public static final String LINKED_RESOURCE_PROVIDER = "linkResourceIgnores"; //$NON-NLS-1$
    /**
     * Reason object returned by findIgnoreReasons for a linked member. It applies at every depth
     * under every share root and judges a shareable by whether its adapted IResource is linked.
     */
    private class LinkedResourceIgnoreRule implements IIgnoreRule {
        private final LinkedResourceIgnoreProvider provider;
        /**
         * True when the ignored path is the ignore root itself, as computed in findIgnoreReasons;
         * it picks which of the two messages describes the rule.
         */
        private final boolean isLink;
        
        public LinkedResourceIgnoreRule(LinkedResourceIgnoreProvider ignoreProvider, boolean isLink) {
            this.provider = ignoreProvider;
            this.isLink = isLink;
        }
        
        /**
         * Returns one folder-form root shareable per share known to SharingManager, so the rule is
         * effective from every share root. If listing the shares fails, it prints the trace and
         * returns an empty list instead of throwing.
         */
        public List getEffectiveFrom() {
            IShare[] shareableSet;
            try {
                shareableSet = SharingManager.getInstance().allShares();
            } catch (FileSystemClientException e) {
                e.printStackTrace();
                return Collections.emptyList();
            }
            ArrayList<IShareable> effectiveFrom = new ArrayList(shareableSet.length);
            for (IShare share : shareableSet) {
                effectiveFrom.add(share.getShareable(share.getPath(), true));
            }
            return effectiveFrom;
        }

        public IIgnoreProvider getProvider() {
            return provider;
        }

        /**
         * Linked resources may sit at any depth, so the rule applies below every shareable.
         */
        public boolean isEffectiveBelow(IShareable shareable) {
            return true;
        }

        /**
         * A shareable that does not adapt to IResource is never ignored by this rule.
         */
        public boolean shouldBeIgnored(IShareable shareable) {
            IResource resource = (IResource) shareable.getAdapter(IResource.class);
            if (resource != null) {
                return resource.isLinked();
            }
            return false;
        }
        
        public String getShortDescription() {
            if (isLink) {
                return Messages.LinkedResourceIgnoreProvider_0;
            }
            return Messages.LinkedResourceIgnoreProvider_1;
        }
    }

    /**
     * Lazily created shared instance; createCopy builds separate instances that are not stored
     * here.
     */
    private static LinkedResourceIgnoreProvider instance;
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static final synchronized LinkedResourceIgnoreProvider getInstance() {
        if (instance == null) {
            instance = new LinkedResourceIgnoreProvider();
        }
        return instance;
    }
    
    
    /**
     * Set by triggerCacheFlush and reset by the first shouldInvalidateCache call that reads it;
     * every tester from this provider reads this same field.
     */
    private boolean triggerFlush;
    
   
    /**
     * Overridden as empty so ignore events never trigger a change-tracker sync for this provider.
     */
    protected void syncChangeTrackerForEvent(IShareable ignoreRoot, IIgnoreEvent event, SubMonitor subMonitor) throws FileSystemClientException {
        //Ignore this call
    }

    /**
     * Builds a new tester on each call, and all of them share this provider's flush flag.
     */
    public IIgnoreTester getTester() {
        return new IIgnoreTester() {
            public boolean shouldInvalidateCache(IShareable ignoreRoot) {
                // Read, then clear: after one triggerCacheFlush, two calls return true and then
                // false.
                boolean shouldFlush = triggerFlush;
                triggerFlush = false;
                return shouldFlush;
            }
    
            public boolean shouldBeIgnored(IShareable ignoreRoot, IPath path) {
                // The path is resolved against the workspace root, and a path with no existing
                // member is not ignored.
                IResource member = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
                if(member != null) {
                        return member.isLinked();
                }
                return false;
            }
    
            public List findIgnoreReasons(IShareable ignoreRoot, IPath path) {
                IResource member = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
                if(member != null) {
                    if (member.isLinked()) {
                        // isLink is true only when the path equals the full path of the ignore
                        // root; a root that does not adapt to IResource is compared against
                        // Path.EMPTY instead.
                        boolean isLink = ((IPath)getPath(ignoreRoot)).equals(path);
                        return Collections.singletonList(new LinkedResourceIgnoreRule(LinkedResourceIgnoreProvider.this, isLink));
                    }
                }
                // A member that is missing or not linked yields no reasons.
                return Collections.EMPTY_LIST;
            }
    
            // Returns the root's workspace full path, or Path.EMPTY when the root has no
            // IResource; the caller casts the result to IPath.
            private Object getPath(IShareable ignoreRoot) {
                IResource res = (IResource) ignoreRoot.getAdapter(IResource.class);
                if(res != null) return res.getFullPath();
                return org.eclipse.core.runtime.Path.EMPTY;
            }
            
            public void done() {
            }
            
        };
    }
    
    /**
     * Makes the next shouldInvalidateCache call on any tester from this provider return true.
     */
    public void triggerCacheFlush() {
        triggerFlush = true;
        return;
    }
   
    /**
     * Creates a new, independent provider; the copy parameters are not used.
     */
    public IIgnoreProvider createCopy(Collection<? extends IIgnoreManager$ICopyParameter> copyParameters) {
        return new LinkedResourceIgnoreProvider();
    }
}
