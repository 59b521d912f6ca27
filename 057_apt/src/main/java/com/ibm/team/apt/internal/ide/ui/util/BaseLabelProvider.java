/*
 * Supplies shared machinery for label providers that fill a ViewerLabel. getText and getImage both
 * run the subclass's updateLabel on a scratch label and read one field back. Each instance is
 * bound to the display of the thread that constructs it: listener changes and dispose assert they
 * run on that thread, and all-element or collection change events raised on other threads are
 * handed to that display. Images and fonts come from a lazily created local resource manager that
 * dispose releases. Subclasses can override firstListenerAdded and lastListenerRemoved to start or
 * stop work while anyone is listening.
 */
package com.ibm.team.apt.internal.ide.ui.util;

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

public abstract class BaseLabelProvider
    implements ILabelProvider, IViewerLabelProvider
{
    /**
     * IDENTITY mode compares listeners with ==, so adding the same instance twice keeps one entry
     * while equal but distinct instances are each kept.
     */
    private ListenerList listenerList = new ListenerList(ListenerList.IDENTITY);
    private ResourceManager resources = null;
    private Display display;
    
    public BaseLabelProvider()
    {
        // Display.getCurrent is null on a thread without a display, so constructing off the UI
        // thread fails here.
        this.display = Display.getCurrent();
        if(display == null)
        {
            throw new IllegalStateException("This object must be constructed in the display thread");
        }
    }
    
    protected Display getDisplay()
    {
        return display;
    }
    
    protected final ResourceManager getResources()
    {
        if(resources == null)
        {
            // Created on first use and parented to the global JFace resources, so everything
            // allocated through it is released by this provider's dispose.
            resources = new LocalResourceManager(JFaceResources.getResources());
        }
        return resources;
    }
    
    protected final Image getImage(ImageDescriptor descriptor)
    {
        // Reuses an image already allocated for this descriptor. Otherwise createImageWithDefault
        // allocates one, substituting a default image if the descriptor cannot be loaded.
        Object o = getResources().find(descriptor);
        if(o instanceof Image)
        {
            return (Image) o;
        }
        else
        {
            return getResources().createImageWithDefault(descriptor);
        }
    }
    
    protected final Font getFont(FontDescriptor descriptor)
    {
        return (Font)getResources().get(descriptor);
    }
    
    public abstract void updateLabel(ViewerLabel label, Object element);

    public final void addListener(ILabelProviderListener listener)
    {
        assertOnUIThread();
        // firstListenerAdded runs before the listener is stored, while the list is still empty.
        if(listenerList.isEmpty())
        {
            firstListenerAdded();
        }
        listenerList.add(listener);
    }
    
    private void assertOnUIThread()
    {
        if(Display.getCurrent() != getDisplay())
        {
            // Assert.isTrue(false, ...) always throws, so any call from another thread stops here.
            Assert.isTrue(false, "Must be called on UI thread");
        }
    } 

    protected final boolean hasListeners()
    {
        return !listenerList.isEmpty();
    }
    
    protected final void fireChangeEvent(Object[] elements)
    {
        // A null array stands for "all elements changed"; any other array, even an empty one, is
        // fired as given on the calling thread.
        if(elements == null)
        {
            fireAllElementsChangedEvent();
        }
        else
        {
            LabelProviderChangedEvent e = new LabelProviderChangedEvent(this, elements);
            fireLabelProviderChangedEvent(e);
        }
    }
    
    protected final void fireAllElementsChangedEvent()
    {
        // Fired directly on the owning display's thread; from any other thread the event is handed
        // to that display through SWTUtil.greedyExec.
        if(Display.getCurrent() == display)
        {
            LabelProviderChangedEvent e = new LabelProviderChangedEvent(this);
            fireLabelProviderChangedEvent(e);
        }
        else
        {
            SWTUtil.greedyExec(display, new Runnable()
                {
                    public void run()
                    {
                        LabelProviderChangedEvent e = new LabelProviderChangedEvent(BaseLabelProvider.this);
                        fireLabelProviderChangedEvent(e);
                    }
                }
            );
        }
    }
    
    protected final void fireChangeEvent(final Collection elementsThatChanged)
    {
        // An empty collection fires nothing at all.
        if(elementsThatChanged.isEmpty())
        {
            return;
        }
        if(Display.getCurrent() == display)
        {
            LabelProviderChangedEvent e = new LabelProviderChangedEvent(this, elementsThatChanged.toArray());
            fireLabelProviderChangedEvent(e);
        }
        else
        {
            SWTUtil.greedyExec(display, new Runnable()
                {
                    public void run()
                    {
                        // The array is built when the runnable runs, so it reflects the
                        // collection's contents at that moment rather than at the call.
                        LabelProviderChangedEvent e = new LabelProviderChangedEvent(BaseLabelProvider.this, elementsThatChanged.toArray());
                        fireLabelProviderChangedEvent(e);
                    }
                }
            );
        }
    }

    protected void firstListenerAdded()
    {
    }

    public void dispose()
    {
        assertOnUIThread();
        // lastListenerRemoved runs only if someone was listening, pairing it with the earlier
        // firstListenerAdded call.
        boolean hadListeners = !listenerList.isEmpty();
        listenerList.clear();
        if(hadListeners)
        {
            lastListenerRemoved();
        }
        if(resources != null)
        {
            resources.dispose();
        }
    }

    
    public final boolean isLabelProperty(Object element, String property)
    {
        // Returning true for every property tells viewers that any property change may affect the
        // label.
        return true;
    }

    public final void removeListener(ILabelProviderListener listener)
    {
        assertOnUIThread();
        // The early return keeps lastListenerRemoved from running again once the list is already
        // empty.
        if(listenerList.isEmpty())
        {
            return;
        }
        listenerList.remove(listener);
        if(listenerList.isEmpty())
        {
            lastListenerRemoved();
        }
    }

    protected void lastListenerRemoved()
    {
    }

    public final Image getImage(Object element)
    {
        // Starts from null text and image; whatever updateLabel sets is what gets returned.
        ViewerLabel label = new ViewerLabel(null, null);
        updateLabel(label, element);
        return label.getImage();
    }

    public final String getText(Object element)
    {
        ViewerLabel label = new ViewerLabel(null, null);
        updateLabel(label, element);
        return label.getText();
    }
    
    
    protected final void fireLabelProviderChangedEvent(LabelProviderChangedEvent e)
    {
        // getListeners returns a copied array, so listeners may add or remove listeners while the
        // event is delivered.
        Object[] listeners = listenerList.getListeners();
        for(int i = 0; i < listeners.length; i++)
        {
            ILabelProviderListener l = (ILabelProviderListener) listeners[i];
            l.labelProviderChanged(e);
        }
    }
}
