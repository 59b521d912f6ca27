/*
 * Base for aspects whose children are added in one of two ways. They come during construction when
 * fastComputeChildren returns a list, or otherwise on the first computeChildren call, through
 * doComputeChildren. Once children have been added, the initialized flag is set, and later calls
 * just return the current children.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class LazyProcessAspect extends AbstractProcessAspect implements ILazyProcessAspect {

	private boolean fIsInitialized = false;
	/**
	 * fLock serializes computeChildren so that two threads cannot both compute and add children.
	 * The flag itself is guarded by this object's monitor, so isInitialized does not wait on a
	 * long computation.
	 */
	private Object fLock = new Object();
	
    public LazyProcessAspect(String name, String xmlTag, AbstractProcessAspect parent) {
		this(name, name, xmlTag, parent);
	}
    
    public LazyProcessAspect(String id, String name, String xmlTag, AbstractProcessAspect parent) {
		super(id, name, xmlTag, parent);
		List children = fastComputeChildren();
		if (children != null) {
			Iterator i = children.iterator();		
			while (i.hasNext()) {
				AbstractProcessAspect child = (AbstractProcessAspect)i.next();
				addChild(child);
			}
			synchronized (this) {
				fIsInitialized = true;				
			}
		}
	}
    
    /**
     * The default null defers the children to doComputeChildren; an empty list instead marks the
     * aspect initialized with no children.
     */
    protected List fastComputeChildren() {
    	return null;	
    }
    
	public final synchronized boolean isInitialized() {
		return fIsInitialized;
	}

	public final AbstractProcessAspect[] computeChildren(IProgressMonitor monitor) {
		synchronized (fLock) {
			if (!isInitialized()) {
				List children = doComputeChildren(monitor);
				Iterator i = children.iterator();
				while (i.hasNext()) {
					AbstractProcessAspect child = (AbstractProcessAspect)i.next();
					addChild(child);
				}
				synchronized (this) {
					fIsInitialized = true;				
				}
			}
			return getChildren();
		}
	}

	protected abstract List doComputeChildren(IProgressMonitor monitor);

}
