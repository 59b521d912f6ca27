package com.ibm.team.jface.labelProviders;

/**
 * Labels frequently contain resources that are no longer available.
 * 
 * When this happens, we need to stop storing references to the object. Also, label providers may maintain caches of
 * long-running computations that are dependent on this object.
 * 
 * This interface notifies listeners so they can release those resources when objects are removed.
 * 
 * Note that the precondition is that "we must expect an element to be
 * unavailable as soon as we know about it." So an element that's fetched, but
 * hasn't become available yet is still required to cause an event to be fired.
 */
public interface IElementRemovedNotifier {

	/**
	 * Implementations may be called from any thread. Listeners must be able to handle elements
	 * they have never labeled.
	 */
	public void fireElementRemoved(Object element);

	public void addElementRemovedListener(IElementRemovedListener listener);

	public void removeElementRemoveListener(IElementRemovedListener listener);

	public void removeAllRemoveListeners();

}
