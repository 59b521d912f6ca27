/*
 * Wraps an SCM OSLC link whose source is an item and whose target is a URI. It records the source
 * repository, an optional target repository decoded from the reference's extra info, a parent
 * object, and the outcome of resolving the target. fetchScmCalmLinkWrappers creates wrappers for
 * the links of change sets. fetchDetails then resolves a batch of wrappers in one call and writes
 * the resolution fields that the accessors, getAdapter and getModelInstance read. Static helpers
 * group wrappers by source item id or by repository, and collect the sync contexts of their
 * parents.
 */
package com.ibm.team.filesystem.rcp.core.internal.oslc;

import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.calm.OslcLinkUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.SubMonitor;

/**
 * This class allows a couple of operations on top of a calm link.
 *   - Resolves and provides the description and icon from another repository
 *   - Keep tracks of an extra parent
 */
public class OslcLinkWrapper extends PlatformObject implements IModelAccessor {
    /**
     * The resolution fields are volatile so that values written by fetchDetails become visible to
     * any thread that later reads them through the accessors.
     */
    volatile ITeamRepository repoSource;
    volatile ITeamRepository repoTarget;
    ILink link;
    
    /**
     * Stays null until a successful fetchDetails, and is reset to null when the batch fetch fails.
     */
    volatile IReference resolvedTargetRef;
    volatile Object parent;
    volatile Exception resolvedException;
    /**
     * Becomes true after fetchDetails succeeds or fails for this wrapper. On failure,
     * resolvedException holds the cause.
     */
    volatile boolean resolved;
    
	
	/**
	 * Rejects, with an IllegalArgumentException carrying no message, any link that is not an SCM
	 * OSLC link, whose target is not a URI reference, or whose source is not an item reference.
	 */
	public OslcLinkWrapper(ITeamRepository repoSource, ILink link) {
	    if (!OslcLinkUtil.isScmOslcLink(link)) {
	        throw new IllegalArgumentException();
	    }
		if (!link.getTargetRef().isURIReference()) {
			throw new IllegalArgumentException();
		}
		if (!link.getSourceRef().isItemReference()) {
			throw new IllegalArgumentException();
		}
		
		IURIReference ref = (IURIReference) link.getTargetRef();
		String extraInfo = ref.getExtraInfo();
		// With null or empty extra info, or when decoding throws an IOException (which is only
		// logged), repoTarget stays null and the constructor still succeeds.
		if (extraInfo != null && !extraInfo.equals("")) {
		    try {
	            this.repoTarget =  OslcLinkUtil.deserializeExtraInfo(extraInfo, IRepositoryResolver.EXISTING_SHARED);
	        } catch (IOException e) {
	            StatusUtil.log(this, e);
	        }
		}
		
		this.repoSource = repoSource;
		this.link = link;		
	}
	
	public ITeamRepository getRepositorySource() {
        return repoSource;
    }
	
	public ITeamRepository getRepositoryTarget() {
        return repoTarget;
    }
	
	public ILink getLink() {
		return link;
	}
	
	public IURIReference getTargetRef() {
		return (IURIReference) link.getTargetRef();
	}
	
	public boolean isResolved() {
	    return resolved;
	}
	
	public IReference getResolvedTargetRef() {
		return resolvedTargetRef;
	}
	
    public Object getResolvedTarget() {
        // The volatile field is read once into a local, so the null check and resolve() use the
        // same reference even if fetchDetails writes concurrently.
        IReference ref = resolvedTargetRef;
        return ref != null ? ref.resolve() : null;
    }
	
	public Exception getResolvedException() {
	    return resolvedException;
	}
	
	public String getLocalDescription() {
		return link.getTargetRef().getComment();
	}
	
	public String getResolvedDescription() {
	    return OslcLinkUtil.getDescription(getResolvedTarget());
	}
	
	public URI getResolvedIconUri() {
	    return OslcLinkUtil.getIconUri(getResolvedTarget());
	}
	
	public void setParent(Object parent) {
		this.parent = parent;
	}
	
	public Object getParent() {
		return parent;
	}
	
	@SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(Class adapter) {
	    IReference ref = resolvedTargetRef;
	    Object resolve = ref != null ? ref.resolve() : null;
	    // The resolved object is returned only when the requested class is its own class or a
	    // subclass of it. Asking for an interface it implements falls through to the platform
	    // adapter lookup.
	    if (resolve != null && resolve.getClass().isAssignableFrom(adapter)) {
	        return resolve;
	    } else {
	        return super.getAdapter(adapter);	        
	    }
	}
    
    @Override
    public Object getModelInstance() {
        IReference ref = resolvedTargetRef;
        return ref != null ? ref.resolve() : null;
    }
    
    /**
     * Each fetched link gets its own wrapper. The constructor throws IllegalArgumentException if
     * any link fails its checks, and this aborts the whole call.
     */
    public static Set<OslcLinkWrapper> fetchScmCalmLinkWrappers(ITeamRepository repo, Collection<? extends IChangeSetHandle> changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
		Set<OslcLinkWrapper> result = new HashSet<OslcLinkWrapper>();
        List<ILink> links = OslcLinkUtil.fetchScmOslcLinks(repo, changeSets, monitor);
        for (ILink link : links) {
        	result.add(new OslcLinkWrapper(repo, link));
        }
		return result;
	}
    
    
    public static void fetchDetails(ITeamRepository repo, Collection<OslcLinkWrapper> wrappers, IProgressMonitor monitor) {
        // All 100 units of work go to resolveProgress below.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        if (wrappers.isEmpty()) {
            monitor.done();
            return;
        }
        
        // Group wrappers by target ref so each ref is fetched only once
        Map<IURIReference, List<OslcLinkWrapper>> ref2Wrappers = new HashMap<IURIReference, List<OslcLinkWrapper>>();
        for (OslcLinkWrapper wrapper : wrappers) {
            IURIReference ref = wrapper.getTargetRef();
            List<OslcLinkWrapper> values = ref2Wrappers.get(ref);
            if (values == null) {
                values = new ArrayList<OslcLinkWrapper>();
                ref2Wrappers.put(ref, values);
            }
            values.add(wrapper);
        }
        
        SubMonitor resolveProgress = progress.newChild(100);
        Set<IURIReference> refs = ref2Wrappers.keySet();
        // Starts empty so that, after a failed batch fetch, the update loop below does nothing.
        List<OslcLinkUtil.DetailsInfo> infos = Collections.emptyList();
        try {
            infos = OslcLinkUtil.fetchDetails(repo, new ArrayList<IURIReference>(refs), false, resolveProgress.newChild(1));
        } catch (TeamRepositoryException e) {
            for (IURIReference ref : refs) {
                List<OslcLinkWrapper> olWrappers = ref2Wrappers.get(ref);
                for(OslcLinkWrapper w:olWrappers) {
                    // A failed batch call marks every wrapper as resolved with the same exception
                    // and no target.
                    w.resolvedException = e;
                    w.resolvedTargetRef = null;
                    w.resolved = true;
                }
            }            
        }
        
        // Each returned detail is mapped back through its unresolved reference to every wrapper
        // sharing that reference. A wrapper whose reference has no returned detail keeps its
        // previous state.
        for (OslcLinkUtil.DetailsInfo info : infos) {
            List<OslcLinkWrapper> values = ref2Wrappers.get(info.unresolved);
            for(OslcLinkWrapper wrapper:values) {
                wrapper.resolved = true;
                wrapper.resolvedTargetRef = info.resolved;
                wrapper.resolvedException = null;
            }
        }
    }
    
    /**
     * The cast relies on the constructor's check that the source is an item reference. For
     * example, three wrappers linked from two change sets give a map with two keys, where one list
     * holds two wrappers and the other holds one.
     */
    public static Map<UUID, List<OslcLinkWrapper>> sortBySourceItemId(Collection<OslcLinkWrapper> wrappers) {
        HashMap<UUID, List<OslcLinkWrapper>> result = new HashMap<UUID, List<OslcLinkWrapper>>();
        for (OslcLinkWrapper wrapper :wrappers) {
            IItemReference ref = (IItemReference) wrapper.getLink().getSourceRef();
            UUID itemId = ref.getReferencedItem().getItemId();
            List<OslcLinkWrapper> list = result.get(itemId);
            if (list == null) {
                list = new ArrayList<OslcLinkWrapper>();
                result.put(itemId, list);
            }
            list.add(wrapper);
        }
        return result;
        
    }
    
    /**
     * A wrapper is grouped under its decoded target repository when one is known, and otherwise
     * under its source repository. For example, a wrapper with no extra info falls under the
     * repository it was fetched from.
     */
    public static Map<ITeamRepository, Set<OslcLinkWrapper>> sortByBestRepository(Collection<OslcLinkWrapper> wrappers) {
        HashMap<ITeamRepository, Set<OslcLinkWrapper>> result = new HashMap<ITeamRepository, Set<OslcLinkWrapper>>();
        for (OslcLinkWrapper wrapper : wrappers) {
        	ITeamRepository repo = wrapper.getRepositoryTarget();
        	if (repo == null) {
        		repo = wrapper.getRepositorySource();
        	}
        	Set<OslcLinkWrapper> values = result.get(repo);
        	if (values == null) {
        		values = new HashSet<OslcLinkWrapper>();
        		result.put(repo, values);
        	}
        	values.add(wrapper);
        }
    	return result;
    }

    /**
     * Wrappers without a parent are skipped, and parents that map to the same context are
     * collapsed by the set.
     */
    public static Collection<IComponentSyncContext> getContexts(Collection<OslcLinkWrapper> wrappers) {
        Set<IComponentSyncContext> result = new HashSet<IComponentSyncContext>();
        for(OslcLinkWrapper wrapper:wrappers) {
        	Object parent = wrapper.getParent();
        	if (parent == null) {
        		continue;
        	}
            IComponentSyncContext context = ComponentSyncUtil.getContext(parent);
            result.add(context);
        }
        return result;
    }
    
 }
