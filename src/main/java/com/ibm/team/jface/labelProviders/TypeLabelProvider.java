package com.ibm.team.jface.labelProviders;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.JFacePlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * A special ILabelProvider that is usually instantiated by the ITypeLabelProviderFactory.
 * 
 * 
 */
public abstract class TypeLabelProvider extends LabelProvider implements IViewerLabelProvider,
  IFontProvider, IColorProvider {
  /**
   * checkState and isDisposed treat a null list as disposed.
   */
  private List<ILabelProviderListener> fListenerList;
  private ResourceManager fResources;
    
  
  public TypeLabelProvider() {
    super();
    fListenerList = new ArrayList<ILabelProviderListener>();
  }
  
  /**
   * Renders text, image, colors and font of the element into the given label.
   * All other getters of this label provider are based on it.
   */
  public abstract void updateLabel(ViewerLabel label, Object element);
  
  /**
   * Callback used by subclasses.
   * TypeLabelProviders only need to listen when the have listeners.
   * This is a safe place to register listener
   * null implementation
   */
  protected void firstListenerAdded() {
    
  }
  
  /**
   * Callback used by subclasses.
   * TypeLabelProviders only need to listen when the have listeners.
   * This is a good place to deregister listener.
   * Null implementation.
   */
  protected void lastListenerRemoved() {
    
  }
  
  /**
   * Final methods for getting images using a render-based behavior
   */
  final public Image getImage(Object element) {    
    // Each getter renders a full label into a fresh ViewerLabel, so updateLabel runs once per
    // call. getImage and getText fall back to LabelProvider's defaults when that field stays null.
    ViewerLabel label = new ViewerLabel(null, null);
    updateLabel(label, element);
    Image image = label.getImage();
    if (image != null) {
      return image;
    }
    return super.getImage(element);
  }

  /**
  *  Final methods for getting text using a render-based behavior
  */
  final public String getText(Object element) {    
    ViewerLabel label = new ViewerLabel(null, null);
    updateLabel(label, element);
    String text = label.getText();
    if (text != null) {
      return (String) text;
    }
    return super.getText(element);
  }
  
  /**
   * @return the resource manager for the current display
   */
  protected final ResourceManager getResources() {
      // The manager is created on first use and bound to the current display, or to the default
      // display when there is no current one. dispose releases what it allocated.
      checkState();
      if (fResources == null) {
          Display display = Display.getCurrent();
          if (display == null)
              display = Display.getDefault();
          fResources = new LocalResourceManager(JFaceResources.getResources(display));
      }
      return fResources;
  }
  
  /**
   * creates an Image with use of the JFaceResources.getResources mechanism and tries
   * to ensure the Image is always present even if something went wrong during Image-creation
   * @param descriptor
   * @return the image. 
   */
  protected final Image getImage(ImageDescriptor descriptor) {
      Assert.isNotNull(descriptor);
      ResourceManager res = getResources();
      // An image already allocated for this descriptor is reused.
      Object existingImage = res.find(descriptor);
      if (existingImage instanceof Image) {
          return (Image) existingImage;
      }     
      return JazzResources.getImageWithDefault(getResources(), descriptor);
  }
  
  
  /**
   * Destroys an Image from the JFaceResources pool. 
   * Note: This is only usefull if an SWT Image is created by the client using
   * getImage(ImageDescriptor) (then JFaceResources pools images itself)
   * @param descriptor
   */
  protected final void disposeImage(ImageDescriptor descriptor) {
      Assert.isNotNull(descriptor);
      getResources().destroyImage(descriptor);      
  }
  
  /**
   * Give a custom implementation of LabelProviderChangedEvent to all the known listeners
   * of the label provider
   * 
   * @param event
   */
  final protected void fireLabelProviderChanged(LabelProviderChangedEvent event) {
    checkState();
    // we make a copy of the list so if a label provider is disposed by a listener,
    // we don't get a CME (disposing can cause you to be removed from the list)
    ILabelProviderListener listeners[] = (ILabelProviderListener[])fListenerList.toArray(new ILabelProviderListener[fListenerList.size()]);
    for (int i=0; i<listeners.length; i++) {
      ILabelProviderListener listener = listeners[i];
      try {
        try {
          listener.labelProviderChanged(event);
        } catch (SWTException e) {
          // A disposed widget ends delivery for all remaining listeners, not just this one.
          if (e.code == SWT.ERROR_WIDGET_DISPOSED) {
            //this error may occur if the label provider is a SafeLabelProvider or subclass and
            //the event loop did not properly activate the disposal
            //during the event triggering the viewer, wrappers and underlying element are already disposed    
            return;
          }
          // Any other SWT error reaches the outer catch, so the listener is removed.
          throw e;
        }       
      } catch (RuntimeException e) {
        // A runtime failure is logged and that listener is unregistered; delivery then continues
        // with the next one.
        JFacePlugin.getDefault().log("Unhandled exception in label provider listener (the listener will be removed)", e);
        // we remove the listener so we only get the error once
        // in some cases, we will still leak the listener in which case
        // we won't even see the error again
        removeListener(listener);
      }
    }
  }
  
  final private void checkState() {
    if (fListenerList == null) {
      throw new IllegalStateException("Label provider disposed");
    }
  }
  
  /**
   * 
   * Enhanced implementation that informs about initial registration of listeners
   */
  final public void addListener(ILabelProviderListener listener) {
    checkState();
    // firstListenerAdded runs before the listener is stored, so the callback still sees an empty
    // list. Adding the same listener twice stores it twice.
    if (fListenerList.isEmpty()) {
      firstListenerAdded();
    }
    fListenerList.add(listener);
  }
  /**
   * 
   *  Enhanced implementation that informs about deregistering of all listeners
   */
  final public void removeListener(ILabelProviderListener listener) {
    if (isDisposed()) {
      return;
    }
    // The early return on an empty list keeps lastListenerRemoved to one call each time the list
    // empties.
    if (fListenerList.isEmpty()) {
      return;
    }
    fListenerList.remove(listener);
    if (fListenerList.isEmpty()) {
      lastListenerRemoved();
    }
  }

  /**
   * {@inheritDoc}
   */
  public void dispose() {
    if (fListenerList == null) {
      return;
    }
    // lastListenerRemoved runs only when listeners were still attached, pairing it with an earlier
    // firstListenerAdded.
    if (!fListenerList.isEmpty()) {
      lastListenerRemoved();
    }
    fListenerList.clear();
    if (fResources != null) {
        fResources.dispose();
        fResources = null;
    }
  }
  /**
   * @return whether this label provider has no listener list
   */
  protected boolean isDisposed() {
    if (fListenerList == null) {
      return true;
    }
    return false;
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.IColorProvider#getBackground(java.lang.Object)
   */
  public Color getBackground(Object element) {
    // Colors and font also cost a full render per call.
    ViewerLabel label = new ViewerLabel(null, null);
    updateLabel(label, element);
    return label.getBackground();
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.IColorProvider#getForeground(java.lang.Object)
   */
  public Color getForeground(Object element) {
    ViewerLabel label = new ViewerLabel(null, null);
    updateLabel(label, element);
    return label.getForeground();
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.IFontProvider#getFont(java.lang.Object)
   */
  public Font getFont(Object element) {
    ViewerLabel label = new ViewerLabel(null, null);
    updateLabel(label, element);
    return label.getFont();
  }  
}
