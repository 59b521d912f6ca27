/*
 * Base for adapters whose input wraps another object. Subclasses implement getDomainElement to
 * extract that object. Each operation then looks up the registered adapter for it through
 * DomainAdapterUtils and forwards the call with the extracted element. Every lookup stores its
 * result in toDelegateTo, which getGotoInputAction reads, so that action follows whichever element
 * was resolved last. When extraction or lookup yields null, each method falls back to null, an
 * early return, the superclass default or a fixed marker string.
 */
package com.ibm.team.internal.filesystem.ui.dashboard;

import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.jface.preview.IInformationProvider;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;

public abstract class DelegatingDomainAdapter extends DomainAdapter{

	/**
	 * Holds the adapter from the most recent lookup, possibly null; only getGotoInputAction reads
	 * it.
	 */
	private IDomainAdapter toDelegateTo;

	private IDomainAdapter getRealDomainAdapter(Object domainElement){
		IDomainAdapter da = DomainAdapterUtils.getDomainAdapter(domainElement);
		// The result is stored even when it is null, so a failed lookup clears the previous
		// delegate.
		toDelegateTo = da;
		return da;
	}
	
	protected abstract Object getDomainElement(Object input);
	
	@Override
	protected final Object convertToDomainObject(Object object) {
		Object domainElement = getDomainElement(object);
		if(domainElement == null){
			return null;
		}
		// The delegate receives the element wrapped in a one-item StructuredSelection, not the raw
		// element.
		StructuredSelection ss = new StructuredSelection(domainElement);
		IDomainAdapter domainAdapter = getRealDomainAdapter(domainElement);
		if(domainAdapter != null){
			return domainAdapter.convertToDomainObject(ss);
		}
		return null;
	}
	
	@Override
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, Info info, IProgressMonitor progress) {
		Object domainElement = getDomainElement(input);
		if(domainElement == null){
			return;
		}
		IDomainAdapter domainAdapter = getRealDomainAdapter(domainElement);
		if(domainAdapter == null){
			return;
		}
		// Delegates that implement IInformationProvider get the progress monitor; others are
		// called through the four-argument form without it.
		if(domainAdapter instanceof IInformationProvider){
			((IInformationProvider)domainAdapter).generateContentAsHTML(head, body, domainElement, info, progress);
		} else {
			domainAdapter.generateContentAsHTML(head, body, domainElement, info);
		}
		
	}


	@Override
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, Info info) {
	    generateContentAsHTML(head, body, input, info, null);
	}

	@Override
	public String generateContentAsText(Object input) {
		Object domainElement = getDomainElement(input);
		if(domainElement == null){
			// The superclass produces its default text for a null input.
			return super.generateContentAsText(null);
		}
		IDomainAdapter domainAdapter = getRealDomainAdapter(domainElement);
		if(domainAdapter == null){
			return super.generateContentAsText(null);
		}
		return domainAdapter.generateContentAsText(domainElement);
	}
	
	@Override
	public final String generateJobInfo(Object input, Info info) {
		Object domainElement = getDomainElement(input);
		if(domainElement == null){
			// The same marker string is returned whenever there is nothing to delegate to.
			return "__do--not__show//"; //$NON-NLS-1$
		}

		IDomainAdapter domainAdapter = getRealDomainAdapter(domainElement);
		if(domainAdapter != null){
			return domainAdapter.generateJobInfo(domainElement, info);
		}
		return "__do--not__show//"; //$NON-NLS-1$
	}

	@Override
	public final String generateTitle(Object input) {
		Object domainElement = getDomainElement(input);
		if(domainElement == null){
			return null;
		}
		IDomainAdapter domainAdapter = getRealDomainAdapter(domainElement);
		if(domainAdapter !=  null){
			return domainAdapter.generateTitle(domainElement);
		}
		return null;
	}

	@Override
	public final IAction getGotoInputAction() {
		// Depends on an earlier lookup: before any lookup, or after a failed one, the superclass
		// action is used.
		if(toDelegateTo != null){
			return toDelegateTo.getGotoInputAction();
		}
		return super.getGotoInputAction();
	}

	@Override
	public final void markAsRead(Object input) {
		Object domainElement = getDomainElement(input);
		if(domainElement == null){
			return;
		}
		// Unlike the timed variant, this does no lookup and hands the extracted element to the
		// superclass instead of a delegate.
		super.markAsRead(domainElement);
	}
	
	@Override
	public final void markAsRead(Object input, int afterMilis) {
		Object domainElement = getDomainElement(input);
		if(domainElement == null){
			return;
		}
		IDomainAdapter domainAdapter = getRealDomainAdapter(domainElement);
		if(domainAdapter != null){
			// Forwarded to the delegate with the same delay; if no adapter is found, nothing
			// happens.
			domainAdapter.markAsRead(domainElement, afterMilis);
		}
	}
}
