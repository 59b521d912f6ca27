/*
 * Ignore provider that marks Eclipse linked resources as ignored in the shared tree. Its tester
 * resolves each queried path to a workspace member and treats the path as ignored exactly when
 * that member is linked. For a linked member it also returns a rule object that explains the
 * reason. Cache invalidation is signalled through a static identity map keyed by ignore manager:
 * triggerCacheFlushFor sets a flag, and a tester consumes it once. This provider keeps no change
 * tracker and does no work when flushing without events.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreEvent;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreManager;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreManager.ICopyParameter;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreProvider;
import com.ibm.team.filesystem.rcp.core.internal.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Ignores linked resources from the tree.
 */
public class LinkedResourceIgnoreProvider extends IgnoreProvider {
	
	/**
	 * Key under which the ignore manager registers and looks up this provider.
	 */
	public static final String LINKED_RESOURCE_PROVIDER = "linkResourceIgnores"; //$NON-NLS-1$
	
	private boolean triggerFlush;
	
	/**
	 * Reason object describing why a linked resource is ignored; it applies at every share root
	 * and everything below them.
	 */
	private class LinkedResourceIgnoreRule implements IIgnoreRule {

		public LinkedResourceIgnoreRule(LinkedResourceIgnoreProvider ignoreProvider, boolean isLink) {
			this.provider = ignoreProvider;
			this.isLink = isLink;
		}
		
		private final LinkedResourceIgnoreProvider provider;
		private final boolean isLink;

		/**
		 * Returns one shareable per share. If listing the shares fails, it prints the stack trace
		 * and returns an empty list, so the rule is effective nowhere.
		 */
		public List getEffectiveFrom(IProgressMonitor monitor) {
			IShare[] shares = null;
			try {
				shares = SharingManager.getInstance().allShares(monitor);
			} catch (FileSystemClientException e) {
				e.printStackTrace();
				return Collections.emptyList();
			}
			ArrayList<IShareable> shareables = new ArrayList<IShareable>(shares.length);
			for (IShare share : shares) {
				shareables.add(share.getShareable());
			}
			return shareables;
		}

		public IIgnoreProvider getProvider() {
			return provider;
		}

		public boolean isEffectiveBelow(IShareable shareable) {
			return true;
		}

		public boolean shouldBeIgnored(IShareable shareable) {
			// A shareable with no IResource adapter is never ignored by this rule.
			IResource resource = (IResource) shareable.getAdapter(IResource.class);
			if (resource != null) {
				return resource.isLinked();
			}
			return false;
		}

		public String getShortDescription() {
			// isLink selects the message: true when the linked resource is the queried shareable
			// itself, false when the path is another linked resource.
			if (isLink) {
				return Messages.LinkedResourceIgnoreProvider_0;
			} else {
				return Messages.LinkedResourceIgnoreProvider_1;
			}	
		}
	}
	
	/**
	 * Looks up the provider registered under LINKED_RESOURCE_PROVIDER and synchronizes on the
	 * class. The cast requires that registration to be an instance of this class.
	 */
	public static final LinkedResourceIgnoreProvider getInstance(IProgressMonitor progress) {
		synchronized (LinkedResourceIgnoreProvider.class) {
			return (LinkedResourceIgnoreProvider) SharingManager.getInstance().getIgnoreManager().getIgnoreProvider(LINKED_RESOURCE_PROVIDER, progress);
		}
	}
	
	@Override
	protected void syncChangeTrackerForEvent(IShareable ignoreRoot, IIgnoreEvent event, SubMonitor monitor) throws FileSystemClientException {
		// no change tracker for this type of provider
	}
	
	@Override
	public IIgnoreTester getTester(IShareable shareable) {
		return new IIgnoreTester() {

			public boolean shouldInvalidateCache(IShareable shareable) {
				Boolean r;
				synchronized (cacheFlushRegistry) {
					// remove makes the flag one-shot. After triggerCacheFlushFor, the first call
					// for that manager returns true and later calls return false until it is
					// triggered again.
					r = cacheFlushRegistry.remove(LinkedResourceIgnoreProvider.this.getIgnoreManager());
					if (r == null) return false;
					return r;
				}
			}
			
			public boolean shouldBeIgnored(IShareable shareable,
					IPath path, IProgressMonitor progress) {
				// findMember returns null for a path that is not in the workspace, and such paths
				// are not ignored.
				IResource member = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
				if (member != null) {
					return member.isLinked();
				}
				return false;
			}

			public List findIgnoreReasons(IShareable shareable,
					IPath path, IProgressMonitor progress) {
				IResource member = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
				if (member != null && member.isLinked()) {
					// Compares the shareable's own workspace path with the queried path, to tell
					// whether the linked resource is the shareable itself.
					boolean isLink = getPath(shareable).equals(path);
					return Collections.singletonList(new LinkedResourceIgnoreRule(LinkedResourceIgnoreProvider.this, isLink));
				}
				return Collections.EMPTY_LIST;
			}

			private Object getPath(IShareable shareable) {
				IResource resource = (IResource) shareable.getAdapter(IResource.class);
				if (resource != null) {
					return resource.getFullPath();
				}
				return Path.EMPTY;
			}

			public void done() {}
		};
	}
	
	/**
	 * IdentityHashMap keys managers by instance identity, so two equal managers keep separate
	 * flags. All access is synchronized on the map itself.
	 */
	static final Map<IIgnoreManager, Boolean> cacheFlushRegistry = new IdentityHashMap<IIgnoreManager, Boolean>();
	
	public static void triggerCacheFlushFor(IIgnoreManager igMan) {
		synchronized (cacheFlushRegistry) {
			// Sets the flag that the next shouldInvalidateCache call on a tester for this manager
			// will consume.
			cacheFlushRegistry.put(igMan, true);
		}
	}
	@Override
	protected IgnoreProvider createCopyInternal(Collection<ICopyParameter> copySeeds, IIgnoreManager forIgnoreManager, IProgressMonitor monitor) {
		// A copy is simply a new provider instance; the seeds and target manager are not
		// consulted.
		return new LinkedResourceIgnoreProvider();
	}

	@Override
	public void flushInAbsenceOfEvents(Collection<IShareable> forShareables, IProgressMonitor monitor) {
		// nothing to do
	}
}
