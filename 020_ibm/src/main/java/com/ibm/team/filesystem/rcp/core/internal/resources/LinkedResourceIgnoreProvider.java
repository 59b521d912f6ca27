/*
 * Marks Eclipse linked resources as ignored, looking up each path under the workspace root and
 * checking whether that resource is linked. getTester returns a tester that answers both the
 * yes/no ignore question and the list of reasons, with one rule per linked member. Cache flushing
 * goes through a static map keyed by ignore manager: triggerCacheFlushFor sets a flag, the tester
 * reports it from shouldInvalidateCache, and cacheInvalidated removes it. Every access to that map
 * is synchronized on the map itself.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreManager;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreProvider;
import com.ibm.team.filesystem.rcp.core.internal.Messages;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class LinkedResourceIgnoreProvider extends IgnoreProvider {
	/**
	 * Key under which getInstance looks this provider up in the ignore manager.
	 */
	public static final String LINKED_RESOURCE_PROVIDER = "linkResourceIgnores"; //$NON-NLS-1$

	/**
	 * Ignore rule reported for linked resources.
	 */
	private class LinkedResourceIgnoreRule extends AbstractEclipseIgnoreRule {
		private final boolean isLink;

		public LinkedResourceIgnoreRule(LinkedResourceIgnoreProvider provider, boolean isLink) {
			super(provider);
			this.isLink = isLink;
		}

		@Override
		public boolean shouldBeIgnored(IResource resource) {
			// True for any linked resource, whether or not it is the shareable's own resource.
			return resource.isLinked();
		}

		public String getShortDescription() {
			// isLink only chooses between two message strings; it does not change what is ignored.
			if (isLink) {
				return Messages.LinkedResourceIgnoreProvider_0;
			}
			return Messages.LinkedResourceIgnoreProvider_1;
		}
	}

	/**
	 * @param progress
	 * @return the LinkedResourceIgnoreProvider of the sharing manager's ignore manager
	 */
	public static final synchronized LinkedResourceIgnoreProvider getInstance(final IProgressMonitor progress) {
		// The cast throws ClassCastException if the ignore manager holds a provider of another
		// type under this key.
		return (LinkedResourceIgnoreProvider)SharingManager.getInstance().getIgnoreManager().getIgnoreProvider(LINKED_RESOURCE_PROVIDER, progress);
	}

    @Override
	public IIgnoreProvider.IIgnoreTester getTester(IShareable shareable) {
        return new IIgnoreProvider.IIgnoreTester() {
			public boolean shouldInvalidateCache(IShareable shareable, IProgressMonitor monitor) {
				synchronized (LinkedResourceIgnoreProvider.cacheFlushRegistry) {
					final Boolean r = LinkedResourceIgnoreProvider.cacheFlushRegistry.get(getIgnoreManager());
					// A missing entry means no flush was triggered for this manager.
					if (r == null) return false;
					return r.booleanValue();
				}
			}

			public void cacheInvalidated(IShareable shareable) {
				synchronized (LinkedResourceIgnoreProvider.cacheFlushRegistry) {
					// Removing the entry acknowledges the trigger, so later checks return false
					// until triggerCacheFlushFor is called again.
					LinkedResourceIgnoreProvider.cacheFlushRegistry.remove(getIgnoreManager());	
				}
			}
			
			public boolean shouldBeIgnored(IShareable toIgnore, IRelativeLocation path, IProgressMonitor progress) {
				// findMember gives null when no resource exists at the path, and such a path is
				// never ignored.
				final IResource member = ResourcesPlugin.getWorkspace().getRoot().findMember(path.toPath());
				if (member != null)
					return member.isLinked();
				return false;
			}
			
			public List findIgnoreReasons(IShareable shareable, IRelativeLocation path, IProgressMonitor progress) {
				final IResource member = ResourcesPlugin.getWorkspace().getRoot().findMember(path.toPath());
				if (member != null)
					if (member.isLinked()) {
					    boolean isLink = getPath(shareable).equals(path);
						return Collections.singletonList(new LinkedResourceIgnoreRule(LinkedResourceIgnoreProvider.this, isLink));
					}
				// Both a missing member and an unlinked member give an empty list of reasons.
				return Collections.EMPTY_LIST;
			}

            private Object getPath(IShareable shareable) {
            	IResource resource= (IResource) shareable.getAdapter(IResource.class);
            	// A shareable that does not adapt to a resource yields Path.EMPTY.
            	if(resource!=null) return resource.getFullPath();
                return Path.EMPTY;
            }
        };
    }
	
	/**
	 * An IdentityHashMap compares keys by reference, so two distinct managers that are equal still
	 * get separate flags. Each flag stays set until a tester for that manager calls
	 * cacheInvalidated.
	 */
	static final  Map<IIgnoreManager, Boolean /*Trigger*/> cacheFlushRegistry = new IdentityHashMap<IIgnoreManager, Boolean>();
	/**
	 * @param igMan the ignore manager to trigger cache flush for,
	 *      call IIgnoreProvider.IIgnoreTester.cacheInvalidated to acknowledge the receipt of this trigger
	 */
	public static void triggerCacheFlushFor(IIgnoreManager igMan) {
		synchronized (cacheFlushRegistry) {
			cacheFlushRegistry.put(igMan, true);
		}
	}
			
    @Override
	protected IgnoreProvider createCopyInternal(Collection<IIgnoreManager.ICopyParameter> params, 
        // params are not needed by this provider
        IIgnoreManager ignoreManager, IProgressMonitor progress)
    {
		// The copy holds no state of its own; flush flags live in the static map keyed by manager,
		// so they are not copied.
		return new LinkedResourceIgnoreProvider();
	}

	public void flushInAbsenceOfEvents(Collection<IShareable> roots, IProgressMonitor monitor) {
	}
}
