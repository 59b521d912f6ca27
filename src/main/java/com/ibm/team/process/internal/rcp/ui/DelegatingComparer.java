/*
 * Decides equality and hashing for tree elements by trying cases in a fixed order: the category,
 * then a domain's own comparer, then an item-handle comparer, and finally plain Object equality.
 * The constructor keeps only domains whose getComparer returns non-null. getDomain then picks the
 * first of those that contains an element, dropping disposed domains and unloading any whose
 * contains throws. equals and hashCode follow the same order of cases, so elements that compare
 * equal also hash alike. dispose clears the shared state, so neither method may be called after
 * it.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.common.IItemHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.osgi.util.NLS;

/**
 * A diplexing IElementComparer which routes compare and hash calls to the most
 * appropriate impl based on the element.
 */
public class DelegatingComparer implements IElementComparer	{
	
	private DomainManager fDomainManager;
	private List /*<Domain>*/ fDomainsWithComparers;
	private IElementComparer fItemHandleComparer;

	/**
	 * Constructor
	 * @param domainManager the domainManager
	 */
	public DelegatingComparer(DomainManager domainManager ) {
		fItemHandleComparer = new ItemHandleComparer();
		fDomainManager = domainManager;
		fDomainsWithComparers = new ArrayList();
		Domain[] domains = fDomainManager.getDomains();
		for (int i = 0; i < domains.length; i++) {
			Domain domain = domains[i];
			try {
				// A domain whose getComparer throws is logged and left out, so it never takes part
				// in comparison.
				if ( domain.getComparer() != null) {
					fDomainsWithComparers.add(domain);
				}
			} catch (Exception e) {
				ProcessRCPUIPlugin.getDefault().log(NLS.bind(Messages.DelegatingComparer_0, domain.getName()), e);
			}
		}
	}

	public boolean equals(Object e1, Object e2) {
		Category category = fDomainManager.getCategory();
		// Both elements must be category elements; a category element compared with a domain
		// element falls through to the later cases.
		if (category.isCategoryElement(e1) && category.isCategoryElement(e2)) {
			return category.equals(e1, e2);
		} 
		
		// top level domain subtree roots are a special case
		if (! (e1 instanceof DomainSubtreeRoot || e2 instanceof DomainSubtreeRoot ) ) {
			// The domain is chosen by e1 alone, and its comparer is used only if that domain also
			// contains e2; otherwise the generic cases decide.
			Domain domain = getDomain(e1); // identify domain using e1 only
			if (domain != null ) {
				IElementComparer elementComparer = domain.getComparer();
				if (elementComparer != null && domain.contains(e2)) {
					return elementComparer.equals(e1, e2);
				}
			}
		}
		if (e1 == null) {
			return false;
		} else if (e1 instanceof IItemHandle && e2 instanceof IItemHandle) {
			return fItemHandleComparer.equals(e1, e2);
		}
		else {
			return e1.equals(e2); // last resort ...
		}
	}

	public int hashCode(Object element) {
		Category category = fDomainManager.getCategory();
		if (category.isCategoryElement(element)) {
			return category.hashCode(element);
		} 
		// This mirrors equals: a DomainSubtreeRoot never goes to a domain comparer, so both
		// methods handle it with the generic cases.
		if (! ( element instanceof DomainSubtreeRoot) ) {
			Domain domain = getDomain(element);
			if (domain != null) {
				IElementComparer elementComparer = domain.getComparer();
				if (elementComparer != null) {
					return elementComparer.hashCode(element);
				}
			}
		}
		if (element == null) {
			return 0;
		} else if (element instanceof IItemHandle) {
			return fItemHandleComparer.hashCode(element);
		} else {
			return element.hashCode(); // last resort ...
		}
	}

	private Domain getDomain(Object element) {
		if (fDomainsWithComparers.size() == 0) {
			return null;
		}
		// Iterator.remove lets entries be dropped during the scan; a removed domain is not
		// consulted again by later calls.
		for (Iterator iter = fDomainsWithComparers.iterator(); iter.hasNext();) {
			Domain domain = (Domain) iter.next();
			if (domain.isDisposed()) {
				iter.remove();
			} else {
				try {
					if (domain.contains(element)) {
						return domain;
					}
				} catch (Exception e) {
					ProcessRCPUIPlugin.getDefault().log(NLS.bind(Messages.DelegatingComparer_1, domain.getName()), e);
					// bad comparer, blackballing it now
					iter.remove();
					fDomainManager.unloadDomain(domain);
				}
			}
		}
		return null; // none found
	}
	
	public void dispose(){
		fDomainsWithComparers = null;
		fDomainManager = null;
	} 	
	
}
