/*
 * Turns references into resolvable wrappers that carry a context, then resolves them to repository
 * items, resource previews or hyperlink targets. A URI that maps to a known team repository is
 * fetched as a complete item. A URI with no known repository, or whose fetch fails, goes to the
 * preview manager taken from the reference's context repository. When that also fails, hyperlink
 * handlers are tried. The list form groups references by repository, and resolveInBackground runs
 * it in a job that hands the result to registered listeners.
 */
package com.ibm.team.calm.foundation.client.preview;

import com.ibm.team.calm.foundation.client.internal.CALMFoundationClientPlugin;
import com.ibm.team.calm.foundation.client.internal.ResourceReference;
import com.ibm.team.calm.foundation.client.internal.preview.Messages;
import com.ibm.team.calm.foundation.common.preview.IResourcePreviewManager;
import com.ibm.team.calm.foundation.common.preview.IResourceReferenceResolver;
import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

public class ResourceReferenceResolver implements IResourceReferenceResolver {

	/**
	 * Listeners notified by ResolverJob after a background resolve. Add and remove go straight to
	 * this list, so a listener added twice is notified twice.
	 */
	private List<IResourceReferenceListener> fListener;

	public ResourceReferenceResolver(){
		fListener = new ArrayList<IResourceReferenceListener>();
	}

	/**
	 * The context is checked before the reference, so a null context throws even for a null ref. A
	 * non-null ref yields a one-element list, which makes get(0) valid.
	 */
	public IReference makeResolvable(IReference ref, Object afferentContext) throws IllegalArgumentException {
		if(afferentContext == null) {
			throw new IllegalArgumentException();
		}
		return ref != null ? makeResolvable(Collections.singletonList(ref), afferentContext).get(0) : null;
	}

	/**
	 * Null entries are dropped, so the result can be shorter than refs and indexes need not line
	 * up. An existing ResourceReference is reused and its context overwritten rather than copied.
	 * Non-URI references pass through unwrapped. A null refs gives an empty list.
	 */
	public List<IReference> makeResolvable(List<IReference> refs, Object afferentContext) throws IllegalArgumentException {
		if(afferentContext == null) {
			throw new IllegalArgumentException();
		}
		List<IReference> result = new ArrayList<IReference>();
		if(refs != null) {
			for(IReference cur:refs) {
				if(cur == null) {
					continue;
				} else if(cur.isURIReference()) {
					ResourceReference resRef = null;
					if(!(cur instanceof ResourceReference)) {
						resRef = new ResourceReference((IURIReference) cur);
					} else {
						resRef = (ResourceReference) cur;
					}
					resRef.setContext(afferentContext);
					result.add(resRef);
				} else {
					result.add(cur);
				}
			}
		}
		return result;
	}

	/**
	 * Fills the reference only from what is already cached, without a server fetch. resolveWith is
	 * called even when nothing is known and resource stays null. With no repository for the URI, a
	 * context that is not an ITeamRepository makes getPreviewManager throw.
	 */
	public IReference resolveFromCache(IReference ref) throws TeamRepositoryException {
		if(ref != null && ref instanceof IResourceReference) {
			IResourceReference iRef = (IResourceReference) ref;
			ResourceReference resRef = (ResourceReference) iRef;

			ITeamRepository curRepo = findTeamRepository(resRef);
			Object resource = null;
			if(curRepo != null) {
				Location loc = Location.location(resRef.getURI());
				resource = curRepo.itemManager().getSharedItemIfKnown(loc.getItemHandle());
			} else {
				ResourcePreviewManager previewMgr = getPreviewManager(iRef);
				resource  = previewMgr.getSharedPreviewIfKnown(resRef);
			}
			resRef.resolveWith(resource);
		}
		return ref;
	}

	public IReference resolve(IReference ref, int itemFlags, boolean isAnonymous, IProgressMonitor monitor) throws TeamRepositoryException {
		if(ref != null && ref instanceof IResourceReference) {
			SubMonitor progress = SubMonitor.convert(monitor, 2);
			try {
				ResourceReference resRef = (ResourceReference) ref;

				// A null repository means the URI matched none known to ClientURIUtils, so only
				// the preview path is possible.
				ITeamRepository curRepo = findTeamRepository(resRef);
				if(curRepo != null) {
					try {
						resolveWithRepositoryItem(resRef, itemFlags, curRepo, progress.newChild(1));
					} catch(TeamRepositoryException ex) {
						// A failed repository fetch, including a bad URI converted in
						// resolveWithRepositoryItem, falls back to the preview path.
						resolveWithResourcePreview(resRef, itemFlags, isAnonymous, progress.newChild(1));
					}
				} else {
					resolveWithResourcePreview(resRef, itemFlags, isAnonymous, progress.newChild(1));
				}
			} finally {
				if(monitor != null) {
					monitor.done();
				}
			}
		}
		return ref;
	}

	/**
	 * Returns null for null or empty input. Otherwise it returns a copy of the list whose
	 * reference objects are resolved in place. Progress has size+1 units, of which two children
	 * are used.
	 */
	public List<IReference> resolve(List<IReference> refs, int itemFlags, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IReference> result = null;
		if(refs != null && !refs.isEmpty()) {
			result = new ArrayList<IReference>(refs);

			SubMonitor progress = SubMonitor.convert(monitor, result.size() + 1);
			try {
				HashMap<ITeamRepository, List<ResourceReference>> refsByRepo = findTeamRepositories(result);
				resolveWithRepositoryItems(refsByRepo, itemFlags, progress.newChild(1));
				resolveWithResourcePreviews(refsByRepo.get(null), itemFlags, progress.newChild(1));
			} finally {
				if(monitor != null) {
					monitor.done();
				}
			}
		}
		return result;
	}

	/**
	 * Returns at once. Results arrive later through the listeners, not through a return value.
	 */
	public void resolveInBackground(List<IReference> refs) {
		ResolverJob job = new ResolverJob(refs);
		job.schedule();
	}

	public void addReferencesListener(IResourceReferenceListener listener) {
		fListener.add(listener);
	}

	public void removeReferencesListener(IResourceReferenceListener listener) {
		fListener.remove(listener);
	}

	/**
	 * Only an ITeamRepository context can supply the preview manager. Any other context, including
	 * null, throws with the reference's comment in the message.
	 */
	private ResourcePreviewManager getPreviewManager(IResourceReference ref) throws TeamRepositoryException {
		Object context = ref.getContext();
		if(context instanceof ITeamRepository) {
			ITeamRepository teamRepo = (ITeamRepository) context;
			return (ResourcePreviewManager) teamRepo.getClientLibrary(IResourcePreviewManager.class);
		} else {
			throw new TeamRepositoryException(NLS.bind(Messages.getString("ResourceReferenceResolver.ERROR_RESOLUTION_CONTEXT_NOT_SET"), ref.getComment(), new Object[0]));
		}
	}

	/**
	 * HashMap allows the null key, so references with no matching repository form one group.
	 * Entries that are not ResourceReference, such as non-URI references, are skipped and stay
	 * unresolved.
	 */
	private HashMap<ITeamRepository, List<ResourceReference>> findTeamRepositories(List<IReference> refs) {
		HashMap<ITeamRepository, List<ResourceReference>> result = new HashMap<ITeamRepository, List<ResourceReference>>();
		if(refs != null) {
			for(IReference cur:refs) {
				if(cur instanceof ResourceReference) {
					ResourceReference curRef = (ResourceReference) cur;

					ITeamRepository curRepo = findTeamRepository(curRef);
					if(!result.containsKey(curRepo)) {
						result.put(curRepo, new ArrayList<ResourceReference>());
					}
					result.get(curRepo).add(curRef);
				}
			}
		}
		return result;
	}

	/**
	 * An IllegalStateException from the lookup becomes null, which callers treat as "resolve
	 * through previews".
	 */
	private ITeamRepository findTeamRepository(IResourceReference ref) {
		try {
			return ClientURIUtils.findTeamRepository(ref.getURI());
		} catch(IllegalStateException ex) {
			return null;
		}
	}

	private void resolveWithRepositoryItem(ResourceReference reference, int itemFlags, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
		if(reference != null) {

			// The owner is set before the fetch, so it stays set even if the fetch throws and the
			// preview path later replaces it.
			reference.setResourceOwner(new ResourceOwner(repo));

			Location loc = Location.location(reference.getURI());
			try {
				IItem item = repo.itemManager().fetchCompleteItem(loc, itemFlags, monitor);

				reference.resolveWith(item);
			} catch(IllegalArgumentException ex) {
				// Converted so that resolve's TeamRepositoryException handler also covers
				// malformed locations.
				throw new TeamRepositoryException(ex, ex.getMessage());
			}
		}
	}

	private void resolveWithRepositoryItems(HashMap<ITeamRepository, List<ResourceReference>> referencesByRepository, int itemFlags, IProgressMonitor monitor) throws TeamRepositoryException {
		if(referencesByRepository != null) {
			for(ITeamRepository curRepo:referencesByRepository.keySet()) {
				if(curRepo != null) {
					List<ResourceReference> references = referencesByRepository.get(curRepo);
					if(references != null) {
						for(ResourceReference cur:references) {

							cur.setResourceOwner(new ResourceOwner(curRepo));

							URI curUri = cur.getURI();
							// References without a URI are skipped and left unresolved.
							if(curUri != null) {
								Location curLoc = Location.location(curUri);
								try {
									IItem curItem = curRepo.itemManager().fetchCompleteItem(curLoc, itemFlags, monitor);
									cur.resolveWith(curItem);
								} catch(TeamRepositoryException ex) {
									// The batch path always falls back with isAnonymous false.
									resolveWithResourcePreview(cur, itemFlags, false, monitor);
								}
							}
						}
					}
				}
			}
		}
	}

	private void resolveWithResourcePreview(ResourceReference reference, int itemFlags, boolean isAnonymous, IProgressMonitor monitor) throws TeamRepositoryException {
		if(reference != null) {

			Object resource = null;
			try {
				// A missing or wrong context throws here and takes the same hyperlink fallback as
				// a failed fetch.
				IResourcePreviewManager previewMgr = getPreviewManager(reference);

				reference.setResourceOwner(new ResourceOwner(previewMgr));

				resource = previewMgr.fetchPreviewFromReference(reference, itemFlags, isAnonymous, monitor);
			} catch(TeamRepositoryException ex) {

				resource = resolveWithHyperlinkHandler(reference, monitor);
				if(resource == null) {
					// The original preview error is rethrown only when no hyperlink handler
					// produced anything.
					throw ex;
				}
			}
			reference.resolveWith(resource);
		}
	}

	private void resolveWithResourcePreviews(List<ResourceReference> references, int itemFlags, IProgressMonitor monitor) throws TeamRepositoryException {
		if(references != null && !references.isEmpty()) {
			// One preview manager serves the whole batch, so every reference must share the first
			// one's context.
			Assert.isTrue(sameContext(references));
			// With a null first context the batch is skipped and its references stay unresolved.
			// sameContext returns true in that case whatever the others hold.
			if(references.get(0).getContext() != null) {
				ResourcePreviewManager previewMgr = getPreviewManager(references.get(0));

				for(ResourceReference curRef:references) {
					curRef.setResourceOwner(new ResourceOwner(previewMgr));
				}

				List<? extends Object> resources = previewMgr.fetchPreviewFromReferences(references, itemFlags, monitor);

				// Pairs results with references by index. This relies on the manager returning
				// them in request order, one per reference.
				int len = resources.size();
				for(int idx = 0; idx < len; idx++) {
					ResourceReference curRef = references.get(idx);
					Object curRes = resources.get(idx);
					Assert.isNotNull(curRef);
					if (curRef != null) {
                        if (curRes == null) {
                            // Previews that came back null get a hyperlink attempt. resolveWith
                            // may still receive null.
                            curRes = resolveWithHyperlinkHandler(curRef, monitor);
                        }
                        curRef.resolveWith(curRes);
                    }
				}
			}
		}
	}

	private Object resolveWithHyperlinkHandler(ResourceReference reference, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			// CoreException is swallowed, so a null return means no handler resolved the URI.
			return Hyperlinks.resolve(reference.getURI(), null, monitor);
		} catch(CoreException ignored) {
		}

		return null;
	}

	/**
	 * Uses equals on the first reference's context. A null first context is treated as matching
	 * everything.
	 */
	private boolean sameContext(List<ResourceReference> references) {
		Object context = references.get(0).getContext();
		if(context != null) {
			for(ResourceReference cur:references) {
				if(!context.equals(cur.getContext())) {
					return false;
				}
			}
		}
		return true;
	}

	private class ResolverJob extends FoundationJob {

		private final List<IReference> fReferences;

		public ResolverJob(List<IReference> refs) {
			super("");
			fReferences = refs;
		}

		@Override
        protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
			try {
				List<IReference> resolved = resolve(fReferences, 0, monitor);
				for(IResourceReferenceListener cur:fListener) {
					cur.referencesUpdated(resolved);
				}
			} catch(TeamRepositoryException ex) {
				Status status = new Status(IStatus.ERROR, "com.ibm.team.calm.foundation.client", ex.getLocalizedMessage(), ex); //$NON-NLS-1$
				CALMFoundationClientPlugin.getDefault().log(status);
			}
			return Status.OK_STATUS;
		}

	}
}
