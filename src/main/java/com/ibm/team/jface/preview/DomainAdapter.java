/*
 * A base implementation of IDomainAdapter and IInformationProvider that subclasses complete by
 * converting a single selected element into a domain object. The final
 * convertToDomainObject(ISelection) walks a structured selection and returns the first element the
 * subclass converts. The optional hooks here return null or do nothing, and the overloads with
 * extra arguments forward to the simpler ones. markAsRead finds an IReadStateTracker for the input
 * and marks it on the UI thread. The delayed variant uses a static ticket so that only the latest
 * scheduled mark takes effect.
 */
package com.ibm.team.jface.preview;

import com.ibm.team.foundation.rcp.core.IReadStateTracker;
import com.ibm.team.jface.GenericAggregationBin;

import java.util.HashMap;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Abstract base class for domain adapters.
 *
 */
public abstract class DomainAdapter implements IDomainAdapter, IInformationProvider{
	
	/**
	 * Captures the ticket when created. When the timer fires, it marks only if no later delayed
	 * mark was requested. Example: mark A captures 1, then mark B raises the ticket to 2; A sees 2
	 * != 1 and skips.
	 */
	private class Marker implements Runnable {
		private final Object fInput;
		private final int fStartTicket;
		
		public Marker(Object input){
			fInput = input;
			fStartTicket = fTicket;
		}
		public void run(){
			if(fTicket == fStartTicket)
				markAsRead(fInput);
		}
	}
	
	/**
	 * Static, so it is shared by every DomainAdapter instance: a delayed mark from any adapter
	 * cancels pending ones from all adapters.
	 */
	private static volatile int fTicket;
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jface.preview.IDomainAdapter#convertToDomainObject(org.eclipse.jface.viewers.ISelection)
	 */
	public final Object convertToDomainObject(ISelection selection){
		// Non-structured selections, such as text selections, give null.
		if(selection instanceof IStructuredSelection){
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Object[] objs = structuredSelection.toArray();
			for(int i=0; i < objs.length; i++){
				
				Object obj = objs[i];
				
				// An aggregation bin is replaced by its most recent entry before conversion.
				if(obj instanceof GenericAggregationBin){
					obj = ((GenericAggregationBin)obj).getMostRecent();		
				}
				
				Object domainObject = convertToDomainObject(obj);
				if(domainObject != null){
					return domainObject;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * convert to domain object (business implementation level)
	 * @param object
	 * @return domain object (business implementation level)
	 */
	protected abstract Object convertToDomainObject(Object object);
	
	/**
	 * By default nothing is added to head or body.
	 */
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, Info info) {
		//optional method
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jface.preview.IDomainAdapter#generateContentAsHTML(java.util.HashMap, java.lang.StringBuffer, java.lang.Object, com.ibm.team.jface.preview.IDomainAdapter.Info, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, Info info, IProgressMonitor monitor) {
		// The monitor is not passed on.
		generateContentAsHTML(head, body, input, info);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jface.preview.IDomainAdapter#generateContentAsText(java.lang.Object)
	 */
	public String generateContentAsText(Object input){
		//optional method
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jface.preview.IDomainAdapter#generateTitle(java.lang.Object)
	 */
	public String generateTitle(Object input){
		//optional method
		return null;
	}
	
	public String generateTitle(Object input, Info info){
		return generateTitle(input);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jface.preview.IDomainAdapter#getGotoInputAction()
	 */
	public IAction getGotoInputAction(){
		//optional method
		return null;
	}
	
	
	public void markAsRead(Object input){
		final IReadStateTracker[] tracker = new IReadStateTracker[1];
		// An IAdaptable is asked directly; any other object goes through the platform adapter
		// manager.
		if(input instanceof IAdaptable){
			IAdaptable adapter = (IAdaptable) input;
			tracker[0] = (IReadStateTracker) adapter.getAdapter(IReadStateTracker.class);
		}
		else{
			IAdapterManager manager = Platform.getAdapterManager();
			tracker[0] = (IReadStateTracker) manager.getAdapter(input, IReadStateTracker.class);
		}
		
		if(tracker[0] != null){
			// Marking happens later, on the UI thread of the default display.
			Display.getDefault().asyncExec(new Runnable(){
				public void run(){
					if(tracker[0] != null){
						tracker[0].markRead();
					}
				}
			});
		}
	}
	
	public void markAsRead(Object input, int afterMilis) {
		// The ticket is bumped before the Marker captures it, so earlier pending markers see a
		// different value.
		fTicket++;
		// timerExec runs the marker on the UI thread after afterMilis milliseconds.
		Display.getDefault().timerExec(afterMilis, new Marker(input));
	}
	
	public String generateJobInfo(Object input, Info info) {
		return "TODO: implement DomainAdapter.generateJobInfo(...)"; //$NON-NLS-1$
	}
	
	
	public Point getPreferredSize(Object input, Info info) {
		// Both dimensions are -1, the same value as SWT.DEFAULT.
		return new Point(-1,-1);
	}
}
