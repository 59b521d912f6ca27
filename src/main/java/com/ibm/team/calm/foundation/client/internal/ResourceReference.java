/*
 * ResourceReference wraps an IURIReference and forwards the URI, comment, content type, extra
 * info, link and detail comparisons to it. On top of that it holds an owner, a context and an
 * optional resolved resource, all set by the caller. resolveWith stores a resource object, which
 * resolve then returns instead of asking the wrapped reference. getReferencedItem and
 * getReferencedResource return that stored object only when it has the matching type, and null
 * otherwise. Equality and hash code depend only on the wrapped reference, so owner, context and
 * resolved resource never affect them.
 */
package com.ibm.team.calm.foundation.client.internal;

import com.ibm.team.calm.foundation.client.preview.IResourceReference;
import com.ibm.team.calm.foundation.client.preview.ResourceOwner;
import com.ibm.team.calm.foundation.common.preview.ResourcePreview;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;

import java.net.URI;

import org.eclipse.core.runtime.Assert;

public class ResourceReference implements IResourceReference {

	private final IURIReference fReference;

	// Caller-supplied context associated with the referenced resource.
	private Object fContext;

    /**
     * Null until resolveWith is called, and null again if resolveWith(null) is called; it may hold
     * any object, which the typed getters below check before casting.
     */
    private Object fResource;

	private ResourceOwner fOwner;

	public ResourceReference(IURIReference reference) {
		Assert.isNotNull(reference);
		fReference = reference;
	}

	public ResourceReference(URI uri) {
	    this(uri, ""); //$NON-NLS-1$
	}
	
	public ResourceReference(URI uri, String comment) {
		Assert.isNotNull(uri);
		Assert.isNotNull(comment);
		fReference = IReferenceFactory.INSTANCE.createReferenceFromURI(uri, comment);
	}

    @Override
    public ResourceOwner getResourceOwner() {
		return fOwner;
    }

	public void setResourceOwner(ResourceOwner owner) {
		this.fOwner = owner;
	}

	@Override
	public URI createURI() {
		return fReference.createURI();
	}

	@Override
	public String getComment() {
		return fReference.getComment();
	}

	@Override
	public String getContentType() {
		return fReference.getContentType();
	}

	@Override
	public Object getContext() {
		return fContext;
	}

	public void setContext(Object context) {
		this.fContext = context;
	}

    @Override
	public String getExtraInfo() {
		return fReference.getExtraInfo();
	}

	@Override
	public ILink getLink() {
		return fReference.getLink();
	}
	
	@Override
	public boolean isURIReference() {
	    return true;
	}
	
    public boolean isItemReference() {
	    // True only after resolveWith supplied an IItem; with no resolved resource the result is
	    // false.
	    if (fResource != null && fResource instanceof IItem) {
	        return true;
	    }
	    return false;
	}
	
    public IItemHandle getReferencedItem() {
	    return (fResource instanceof IItemHandle) ? (IItemHandle)fResource : null;
	}
	
	@Override
	public ResourcePreview getReferencedResource() {
	    return (fResource instanceof ResourcePreview) ? (ResourcePreview)fResource : null;
	}

	@Override
    public URI getURI() {
        return fReference.getURI();
    }
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Two ResourceReferences are compared through the wrapped references' sameDetailsAs, so
		// differing owners, contexts or resolved resources still compare equal.
		if (obj instanceof ResourceReference) {
			final ResourceReference other = (ResourceReference) obj;
			if (fReference != null && other.fReference != null) {
				if (!fReference.sameDetailsAs(other.fReference)) {
					return false;
				}
			} else if (fReference != other.fReference) {
				return false;
			}
			return true;
		} else if (obj instanceof IReference) {
		    if (fReference == null) {
		        return false;
		    }

            return fReference.sameDetailsAs((IReference) obj);
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		return (fReference == null) ? 0 : fReference.hashCode();
	}

	@Override
	public IReference makeClone() {
		// The wrapped reference is cloned and the resolved resource is carried over, but the owner
		// and context are left unset on the clone.
		final ResourceReference clone = new ResourceReference((IURIReference)fReference.makeClone());
		if (fResource != null) {
		    clone.resolveWith(fResource);
		}
		return clone;
	}

    @Override
    public Object resolve() {
        // A resource supplied through resolveWith takes precedence, so the wrapped reference is
        // not resolved again.
        if (fResource != null) {
            // already resolved via resolveWith
            return fResource;
        }
        return fReference.resolve();
    }

    public void resolveWith(Object resource) {
        this.fResource = resource;
    }

	@Override
	public boolean sameDetailsAs(IReference other) {
		return fReference.sameDetailsAs(other);
	}

	@Override
	public boolean sameDetailsExcludingCommentAs(IReference other) {
		return fReference.sameDetailsExcludingCommentAs(other);
	}
}
