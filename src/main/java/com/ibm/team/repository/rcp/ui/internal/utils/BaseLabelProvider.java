package com.ibm.team.repository.rcp.ui.internal.utils;

import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * A label provider that presents the label information as a single object
 * rather than as separate text/image/font/etc. getter calls.
 * 
 */
public abstract class BaseLabelProvider implements ILabelProvider, IViewerLabelProvider {

	/**
	 * IDENTITY mode matches listeners by reference, so two equal but distinct listeners are both
	 * kept.
	 */
	private ListenerList listenerList = new ListenerList(ListenerList.IDENTITY);

	/**
	 * Created lazily on first use and disposed in dispose, which releases every image and font
	 * obtained through it.
	 */
	private ResourceManager resources = null;
	private Display display;

	/**
	 * Creates a label provider.
	 * 
	 * @throws IllegalStateException
	 *             if this object is constructed in a non UI-thread
	 */
	public BaseLabelProvider() {
		// The constructing thread's display is recorded; listener changes and dispose must happen
		// on it, and events fired from other threads are sent to it.
		display = Display.getCurrent();
		
		if (display == null) {
			throw new IllegalStateException("This object must be constructed in the display thread"); //$NON-NLS-1$
		}
	}

	protected Display getDisplay() {
		return display;
	}

	/**
	 * Returns the resource manager that can be used to obtain and cache Images
	 * and Fonts. When this label provider is disposed, the resources that were
	 * retrieved from this resource manager are also disposed.
	 * 
	 * @return the resource manager for this instance
	 */
	protected final ResourceManager getResources() {
		if (resources == null) {
			// A LocalResourceManager shares allocations with the global JFace registry but frees
			// only what it allocated itself when disposed.
			resources = new LocalResourceManager(JFaceResources.getResources());
		}
		return resources;
	}

	/**
	 * Retrieves an image from the given descriptor. If the image could not be
	 * found, a default "missing image" graphic will be returned.
	 * 
	 * <p>
	 * The caller should not dispose the returned Image. The image is managed by
	 * the resource manager.
	 * </p>
	 * 
	 * @param descriptor
	 *            the description of the image to return
	 * @return the image generated from the image descriptor, or a default image
	 *         if an error occured
	 */
	protected final Image getImage(ImageDescriptor descriptor) {
		// Reuses an image this manager already holds; otherwise allocates one, substituting the
		// missing-image graphic if the descriptor fails.
		Object o = getResources().find(descriptor);
		if (o instanceof Image) {
			return (Image)o;
		} else {
			return getResources().createImageWithDefault(descriptor);
		}
	}

	/**
	 * Retrieves a font for the given descriptor.
	 * 
	 * <p>
	 * The caller should not dispose the returned Font. The font is managed by
	 * the resource manager.
	 * </p>
	 * 
	 * @param descriptor
	 *            the description of the font to return
	 * @return the font
	 */
	protected final Font getFont(FontDescriptor descriptor) {
		return (Font)getResources().get(descriptor);
	}

	/**
	 * Obtains the label for the given element. This method must be
	 * implemented by subclasses.
	 */
	public abstract void updateLabel(ViewerLabel label, Object element);

	public final void addListener(ILabelProviderListener listener) {
		assertOnUIThread();
		
		// The hook runs before the listener is added, so hasListeners still returns false inside
		// firstListenerAdded.
		if (listenerList.isEmpty()) {
			firstListenerAdded();
		}
		listenerList.add(listener);
	}


	private void assertOnUIThread() {
		// Assert.isTrue(false) throws, so a call from another thread fails instead of continuing.
		if (Display.getCurrent() != getDisplay()) {
			Assert.isTrue(false, "Must be called on UI thread"); //$NON-NLS-1$
		}
	}

	/**
	 * Indicates if this label provider has any listeners. If this label
	 * provider has no listeners, then there is no need to fire any label
	 * provider events. Calls to this method can be used by subclasses to
	 * determine if some background work is required, or if the background work
	 * can be discarded (because nobody is listening).
	 * 
	 * @return <code>true</code> if this label provider has any listeners.
	 */
	protected final boolean hasListeners() {
		return !listenerList.isEmpty();
	}

	/**
	 * Convenience method for firing a change event.
	 * 
	 * @param elements
	 *            the elements that changed. A value of <code>null</code> means
	 *            that all objects have changed.
	 */
	protected final void fireChangeEvent(final Object[] elements) {
		if (elements == null) {
			fireAllElementsChangedEvent();
		} else {
			final LabelProviderChangedEvent e = new LabelProviderChangedEvent(this, elements);
			fireLabelProviderChangedEvent(e);
		}
	}

	/**
	 * Fires a label change event that indicates that all elements have changed.
	 */
	protected final void fireAllElementsChangedEvent() {
		// On the display thread the event is fired at once; from any other thread it is handed to
		// SWTUtil.greedyExec on the recorded display.
		if (Display.getCurrent() == display) {
			final LabelProviderChangedEvent e = new LabelProviderChangedEvent(this);
			fireLabelProviderChangedEvent(e);
		} else {
			SWTUtil.greedyExec(display, new Runnable() {
				public void run() {
					final LabelProviderChangedEvent e = new LabelProviderChangedEvent(BaseLabelProvider.this);
					fireLabelProviderChangedEvent(e);
				}
			});
		}
	}

	/**
	 * Fires a change event based on the specified collection of elements that
	 * changed. If the collection is empty, then no change event is fired.
	 * 
	 * @param elementsThatChanged
	 */
	protected final void fireChangeEvent(final Collection elementsThatChanged) {
		if (elementsThatChanged.isEmpty()) {
			return;
		}
		// When posted to the display thread, toArray runs inside the runnable, so the collection
		// is read in whatever state it has when the runnable executes.
		if (Display.getCurrent() == display) {
			final LabelProviderChangedEvent e = new LabelProviderChangedEvent(this, elementsThatChanged.toArray());
			fireLabelProviderChangedEvent(e);
		} else {
			SWTUtil.greedyExec(display, new Runnable() {
				public void run() {
					final LabelProviderChangedEvent e = new LabelProviderChangedEvent(BaseLabelProvider.this, elementsThatChanged.toArray());
					fireLabelProviderChangedEvent(e);
				}
			});
		}
	}

	/**
	 * Called by {@link #addListener(ILabelProviderListener)} when the number of
	 * listeners goes from zero to nonzero
	 */
	protected void firstListenerAdded() {
		// No implementation
	}

	public void dispose() {
		assertOnUIThread();
		// lastListenerRemoved runs only if listeners remained, keeping it paired with the earlier
		// firstListenerAdded call.
		boolean hadListeners = !listenerList.isEmpty();
		listenerList.clear();
		if (hadListeners) {
			lastListenerRemoved();
		}
		if (resources != null) {
			resources.dispose();
		}
	}

	/**
	 * Always returns <code>true</code>.
	 */
	public final boolean isLabelProperty(Object element, String property) {
		// Every property change counts as a label change, so viewers always refresh the label.
		return true;
	}

	public final void removeListener(ILabelProviderListener listener) {
		assertOnUIThread();
		
		// An early return on an empty list keeps lastListenerRemoved from firing a second time.
		if (listenerList.isEmpty()) {
			return;
		}
		listenerList.remove(listener);
		if (listenerList.isEmpty()) {
			lastListenerRemoved();
		}
	}

	/**
	 * Called by {@link #removeListener(ILabelProviderListener)} when the
	 * listener count goes from nonzero to zero. The default implementation is
	 * empty.
	 */
	protected void lastListenerRemoved() {
		// No implementation
	}

	/**
	 * Returns the result of calling updateLabel(...) to poll for the icon.
	 */
	public final Image getImage(Object element) {
		// Each call runs a full updateLabel, so asking for both text and image costs two label
		// computations.
		ViewerLabel label = new ViewerLabel(null, null);
		updateLabel(label, element);
		return label.getImage();
	}

	/**
	 * Returns the result of calling updateLabel(...) to poll for the text.
	 */
	public final String getText(Object element) {
		ViewerLabel label = new ViewerLabel(null, null);
		updateLabel(label, element);
		return label.getText();
	}

	/**
	 * Fires a label provider changed event to all registered listeners Only
	 * listeners registered at the time this method is called are notified.
	 * 
	 * @param e
	 *            a label provider changed event
	 * 
	 * @see ILabelProviderListener#labelProviderChanged
	 */
	protected final void fireLabelProviderChangedEvent(final LabelProviderChangedEvent e) {
		Object[] listeners = listenerList.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			ILabelProviderListener l = (ILabelProviderListener) listeners[i];
			l.labelProviderChanged(e);
		}
	}

}
