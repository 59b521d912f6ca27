/*
 * Converts arbitrary objects into URIReferences that each carry a label and a URI. For each
 * object, createURIReferences tries a URI reference first, then Hyperlinks.createHyperlink, then
 * an auditable handle. That handle is the object itself, an adapter, or the item behind an item
 * reference. The domain adapter's title labels a handle when an adapter exists; otherwise a
 * reference's comment does. Objects that yield no non-empty label or no URI are dropped, so the
 * result can be shorter than the input.
 */
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.Platform;

public class TeamJFaceURIUtils {
	/**
	 * Creates and returns URI references for given array of objects.
	 * @param checked array of objects for which we want to create URI References.
	 * @param repository repository used to resolve relative URIs, may be <code>null</code>
	 * @return array of created {@link URIReference}s.
	 */
	public static URIReference[] createURIReferences(Object[] checked, ITeamRepository repository) {
		Collection<URIReference> result = new ArrayList<URIReference>();
		
		for (Object o: checked) {
			// A URI reference is settled here in every case, because of the continue. It is kept
			// only when toURIReference accepts it, and no later step is tried for it.
			if (o instanceof IReference && ((IReference)o).isURIReference()) {
				URIReference uriRef = toURIReference((IURIReference) o);
				if (uriRef != null) {
					result.add(uriRef);
				}
				continue;
			}
			
			URIReference link = Hyperlinks.createHyperlink(o);
			if (link != null) {
				result.add(link);
				continue;
			}
			
			// The handle is the object itself, an adapter for it, or the auditable item that an
			// item reference points to.
			IAuditableHandle handle = null;
			if (o instanceof IAuditableHandle) {
				handle = (IAuditableHandle)o;
			} else {
				handle = (IAuditableHandle)Platform.getAdapterManager().getAdapter(o, IAuditableHandle.class);
				if (handle == null && o instanceof IReference && ((IReference)o).isItemReference()) {
					IItemHandle itemHandle = ((IItemReference) o).getReferencedItem();
					if (itemHandle instanceof IAuditableHandle) {
						handle = (IAuditableHandle) itemHandle;
					}
				}
			}
			
			String label = null;
			URI uri = null;
			
			if (handle != null) {
				IDomainAdapter domainAdapter = DomainAdapterUtils.getDomainAdapter(handle);
				
				// The reference comment serves as the label only when no domain adapter exists; a
				// present adapter's title overrides it below.
				if (domainAdapter == null && o instanceof IReference) {
					label = ((IReference)o).getComment();
				}
				
				// References use their own URI logic; a bare handle uses its item location.
				if (o instanceof IReference) {
					uri = createURI((IReference) o);
				} else {
					uri = createURI(handle);
				}

				if (domainAdapter != null) {
					label = domainAdapter.generateTitle(handle);
				}
			} else if (o instanceof IReference && ((IReference)o).isURIReference()) {
				IURIReference uriReference = (IURIReference) o;
				label = uriReference.getComment();
				uri = uriReference.getURI();
				if (uri != null && !uri.isAbsolute() &&
						repository != null) {
					// A relative URI is resolved against the absolute location of the reference's
					// link in the given repository; without a repository, it stays relative.
					URI base = Location.itemLocation(uriReference.getLink(), repository.getRepositoryURI()).toAbsoluteUri();
					uri = Hyperlinks.resolveURI(uri, base);
				}
			}
			
			// A null or empty label, or a null URI, drops the object.
			if (label != null && !"".equals(label) && uri != null) {
				result.add(new URIReference(label, label, uri));
			}
		}

		return result.toArray(new URIReference[result.size()]);
	}
	
	/**
	 * Returns null unless the comment is non-empty and the URI is absolute.
	 */
	private static URIReference toURIReference(IURIReference reference) {
		String label = reference.getComment();
		URI uri = reference.getURI();
		if (label != null && label.length() > 0 &&
				uri != null && uri.isAbsolute()) {
			return new URIReference(label,label,uri);
		}
		return null;
	}

	/**
	 * An item reference yields its item's location URI, a URI reference yields its stored URI as
	 * is (possibly relative), and any other reference yields null.
	 */
	public static URI createURI(IReference reference) {
		if (reference.isItemReference()) {
			return createURI(((IItemReference)reference).getReferencedItem());
		} else if (reference.isURIReference()){
			return ((IURIReference)reference).getURI();
		}
		return null;
	}
	
	private static URI createURI(IItemHandle handle) {
		// The cast assumes that the handle's origin is a team repository.
		ITeamRepository teamRepository = (ITeamRepository)handle.getOrigin();
		Location location = Location.itemLocation(handle, teamRepository.getRepositoryURI(), null, null);
		return location.toAbsoluteUri();
	}
}
