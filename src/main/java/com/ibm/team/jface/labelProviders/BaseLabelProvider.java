package com.ibm.team.jface.labelProviders;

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
 * Enhances the standard JFace/SWT support by providing an object interface to
 * compute label contributions through
 * {@link #updateLabel(ViewerLabel, Object)}. This class also provides a
 * resource manager for the images and fonts used by the labels.
 * 
 * Note that this base class is *not* intended for use with extension points. It
 * uses assertions to check that listener and dispose methods are called from
 * the UI thread, and the object is expected to be created on the UI thread.
 */
public abstract class BaseLabelProvider implements ILabelProvider,
		IViewerLabelProvider {

	/**
	 * Identity comparison, so adding the same listener twice keeps one entry, even if its equals
	 * says otherwise.
	 */
	private ListenerList listenerList = new ListenerList(ListenerList.IDENTITY);

	private ResourceManager resources = null;

	private Display display;

	/**
	 * Constructs a new label provider. This constructor must be run on the UI
	 * thread.
	 */
	public BaseLabelProvider() {
		// Captured once; every later UI-thread check compares against this display.
		display = Display.getCurrent();
		if (display == null)
			throw new IllegalStateException(
					"This object must be constructed in the display thread");
	}

	/**
	 * Returns the basic SWT display object. All objects involved in label
	 * computation must be used only from the UI thread. Errors are likely to
	 * occur if other threads attempt to modify any state in the label pipeline.
	 * Nothing protects you if you attempt this; it's your job to be sure that
	 * all other threads obey this rule.
	 * 
	 * Another consequence is that objects passed to
	 * {@link #updateLabel(ViewerLabel, Object)} need to be immutable or only
	 * modified in the UI thread. If they aren't, then there are no guarantees
	 * that {@link #updateLabel(ViewerLabel, Object)} will see a consistent
	 * state, and it may return stale or wrong data.
	 * 
	 * @return the display object where this label provider was created, which
	 *         is required to be the same as the UI thread. This property holds
	 *         even if {@link #getImage(Object)} or
	 *         {@link #getText(Object)} are called from other threads.
	 */
	protected Display getDisplay() {
		return display;
	}

	/**
	 * Returns a local resource manager based on the JFace resources. Images
	 * and fonts allocated through it are disposed when this label provider is
	 * disposed.
	 * 
	 * <p>
	 * Remember that {@link #updateLabel(ViewerLabel, Object)} will be called
	 * each time a label is painted, so reuse the same fonts and images
	 * whenever possible.
	 * 
	 * @return the resource manager. Never returns null.
	 */
	protected final ResourceManager getResources() {

		// Created lazily, so a provider that never asks for images or fonts allocates nothing, and
		// dispose skips it.
		if (resources == null) {
			resources = new LocalResourceManager(JFaceResources.getResources());
		}

		return resources;
	}

	/**
	 * Returns the image for the given descriptor, creating it if necessary.
	 * 
	 * @param descriptor
	 * @return Image
	 */
	protected final Image getImage(ImageDescriptor descriptor) {
		// find returns an image this manager already holds without allocating again, so repeated
		// paints reuse one image. createImageWithDefault substitutes the default image if creation
		// fails.
		Object result = getResources().find(descriptor);
		if (result instanceof Image)
			return (Image) result;
		else
			return getResources().createImageWithDefault(descriptor);
	}

	/**
	 * Returns the font for the given descriptor.
	 * 
	 * @param descriptor
	 * @return Font
	 */
	protected final Font getFont(FontDescriptor descriptor) {
		return (Font) getResources().get(descriptor);
	}

	/**
	 * Computes the text and image modifications for the given object. Override
	 * this method to implement the label update policy of your choice.
	 * 
	 * @param label
	 *            the label to receive modifications. This object may be used
	 *            only during this method.
	 * @param element
	 *            that object to label.
	 */
	abstract public void updateLabel(ViewerLabel label, Object element);

	/**
	 * Method addListener.
	 * 
	 * @param listener
	 * @see IBaseLabelProvider#addListener(ILabelProviderListener)
	 */
	public final void addListener(ILabelProviderListener listener) {
		assertOnUIThread();

		// The hook runs before the add, so hasListeners() still returns false inside
		// firstListenerAdded.
		if (listenerList.isEmpty()) {
			firstListenerAdded();
		}
		listenerList.add(listener);
	}

	private void assertOnUIThread() {
		if (Display.getCurrent() != getDisplay()) {
			// Throws an assertion failure when called from any thread other than the creating
			// display's.
			Assert.isTrue(false, "Must be called on UI thread");
		}
	}

	/**
	 * Determines if this label provider has any listeners attached.
	 */
	protected final boolean hasListeners() {
		return !listenerList.isEmpty();
	}

	/**
	 * Fires a label provider changed event. If the array of changed elements is
	 * null, all elements are updated.
	 */
	protected final void fireChangeEvent(final Object[] elementsThatChanged) {

		// null means "everything changed". A non-null array is delivered on the calling thread,
		// with no hop to the UI thread.
		if (elementsThatChanged == null) {
			fireAllElementsChangedEvent();
		} else {
			LabelProviderChangedEvent e = new LabelProviderChangedEvent(this,
					elementsThatChanged);
			fireLabelProviderChangedEvent(e);
		}
	}

	/**
	 * Notifies listeners that all labels have changed. Most label
	 * providers will treat this as indicating that their label cache is now
	 * invalid, and they will refresh all labels that get asked to paint.
	 */
	protected final void fireAllElementsChangedEvent() {
		if (Display.getCurrent() == display) {
			LabelProviderChangedEvent e = new LabelProviderChangedEvent(this);
			fireLabelProviderChangedEvent(e);
		} else {
			// Off the UI thread the event is queued on the creating display and this method
			// returns before listeners run.
			display.asyncExec(new Runnable() {
				public void run() {
					LabelProviderChangedEvent e = new LabelProviderChangedEvent(
							BaseLabelProvider.this);
					fireLabelProviderChangedEvent(e);
				}
			});
		}
	}

	/**
	 * Fires a label provider event on the UI thread. A change to an item often
	 * affects not only its label, but also the labels of its ancestors, which
	 * are likely to be decorated with a partial status. So if you send an event
	 * about a child, you should also include a parent in elementsThatChanged.
	 * 
	 * If this method is called from a thread other than the UI thread, the
	 * event is sent asynchronously and the method returns before it is sent.
	 */
	protected final void fireChangeEvent(final Collection elementsThatChanged) {

		// An empty collection sends nothing at all, not even an all-elements event.
		if (elementsThatChanged.isEmpty()) {
			// Nothing changed, so no event is sent.

		} else if (Display.getCurrent() == display) {
			LabelProviderChangedEvent e = new LabelProviderChangedEvent(this,
					elementsThatChanged.toArray());
			fireLabelProviderChangedEvent(e);
		} else {
			display.asyncExec(new Runnable() {
				public void run() {
					// toArray runs when the runnable executes, so the event holds the collection's
					// contents at that moment, not at the call.
					LabelProviderChangedEvent e = new LabelProviderChangedEvent(
							BaseLabelProvider.this, elementsThatChanged
									.toArray());
					fireLabelProviderChangedEvent(e);
				}
			});
		}
	}

	/**
	 * Receives notification that a listener has called
	 * {@link #addListener(ILabelProviderListener)} while no listeners were
	 * attached. Override this to ask asynchronous services to provide
	 * notification.
	 */
	protected void firstListenerAdded() {
	}

	/**
	 * Method dispose.
	 * 
	 * @see IBaseLabelProvider#dispose()
	 */
	public void dispose() {
		assertOnUIThread();

		// Emptiness is read before clearing so lastListenerRemoved fires only if someone was
		// listening, matching removeListener.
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
	 * This library causes everything to update on any property change.
	 * 
	 * @see IBaseLabelProvider#isLabelProperty(Object, String)
	 */
	public final boolean isLabelProperty(Object element, String property) {
		// Returning true makes viewers relabel on every property change.
		return true;
	}

	/**
	 * Remove a listener for property events, if it has previously been added.
	 * 
	 * @see #addListener(ILabelProviderListener)
	 */
	public final void removeListener(ILabelProviderListener listener) {
		assertOnUIThread();

		// Avoids calling lastListenerRemoved when the list was already empty.
		if (listenerList.isEmpty())
			return;
		listenerList.remove(listener);
		if (listenerList.isEmpty())
			lastListenerRemoved();
	}

	protected void lastListenerRemoved() {
	}

	/**
	 * Default implementation of {@link ILabelProvider#getImage(Object)}.
	 */
	public final Image getImage(final Object element) {
		// A fresh label per call, so asking for both text and image runs updateLabel twice.
		ViewerLabel label = new ViewerLabel( /* text= */null, /* image= */null);
		updateLabel(label, element);
		return label.getImage();
	}

	/**
	 * Default implementation of {@link ILabelProvider#getText(Object)}.
	 */
	public final String getText(final Object element) {
		ViewerLabel label = new ViewerLabel( /* text= */null, /* image= */null);
		updateLabel(label, element);
		return label.getText();
	}

	protected final void fireLabelProviderChangedEvent(
			final LabelProviderChangedEvent e) {
		// Iterates a snapshot, so a listener may add or remove listeners while being notified.
		Object[] listeners = listenerList.getListeners();

		for (int i = 0; i < listeners.length; ++i) {
			final ILabelProviderListener l = (ILabelProviderListener) listeners[i];
			l.labelProviderChanged(e);
		}
	}
}
