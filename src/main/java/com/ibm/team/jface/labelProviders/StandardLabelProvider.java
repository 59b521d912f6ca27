package com.ibm.team.jface.labelProviders;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.jface.internal.JFacePlugin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IColorDecorator;
import org.eclipse.jface.viewers.IDelayedLabelDecorator;
import org.eclipse.jface.viewers.IFontDecorator;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * A label provider for Viewer based on ModelDescriptors and ElementDescriptors.
 * 
 * 
 */
public class StandardLabelProvider extends TypeLabelProvider implements IElementRemovedListener {

  private static final String PROCESSING_SEPARATORS = "[]()@"; //$NON-NLS-1$
  private static final String DISABLED_MESSAGE = "A label provider produced an error and was disabled"; //$NON-NLS-1$

  private Map<ITypeLabelProviderFactory, IViewerLabelProvider> fCashedLabelers;
  private IElementRemovedNotifier fNotifier;
  private ILabelProviderListener fListener;
  private ILabelDecorator fDecorator;
  private WeakHashMap fMappedModelInstances;
  private boolean fDisposed = false;
  private IViewerLabelProvider fWorkbenchLabelProvider;
  private boolean fDecoratorsDisabled = false;

  /**
   * This sentinel is cached in fCashedLabelers for a factory whose labeler failed. doUpdate and
   * internalHasLabelForObject compare against it by identity, so it must stay a single instance.
   */
  private IViewerLabelProvider fErrorLabelProvider = new TypeLabelProvider() {
    public void updateLabel(ViewerLabel label, Object element) {
      //the error label provider just provides an empty implementation for all error elements
      //it is used as a marker so that we know if we have seen an element for which the label provider was disabled
    }    
  };
  private ILabelProvider fFallBackLabelProvider;
  
  /**
   *  that notifier object needs to exist longer than the StandardLabelProvider and will send events
   * to it when an element a label provider has been asked about is removed.
   * 
   * @param notifier
   */
  public StandardLabelProvider(IElementRemovedNotifier notifier) {
    init(null, notifier);
  }
  
  /**
   * @param fallBackLabelProvider The label provider that is used to update the label of 
   * elements for which no label provider is found. 
   * @param notifier
   */
  public StandardLabelProvider(ILabelProvider fallBackLabelProvider, IElementRemovedNotifier notifier) {
    init(fallBackLabelProvider, notifier);
  }
  
  private void init(ILabelProvider fallBackLabelProvider, IElementRemovedNotifier notifier) {
    fCashedLabelers = new HashMap<ITypeLabelProviderFactory, IViewerLabelProvider>();
    // One listener is shared by the fallback, the decorator, the workbench label provider and
    // every created labeler. It re-fires their changes as events sourced from this provider.
    fListener = new ILabelProviderListener() {      
      public void labelProviderChanged(LabelProviderChangedEvent event) {
        if (fDisposed) {
          return;
        }
        Object[] elements = event.getElements();
        if (elements != null) {
          List allelems = new ArrayList();
          for (int i = 0; i < elements.length; i++) {
            // Null entries are logged and skipped, so the re-fired event never holds null.
            if (elements[i]==null) {
              JFacePlugin.getDefault().log("Elements of label update event contains null entry. Source: " + event.getSource(), new NullPointerException()); //$NON-NLS-1$
            } else {
              allelems.add(elements[i]);
              // Proxies registered for a model instance are relabeled too, so a change to the
              // model object reaches every live wrapper that shows it.
              List mapped = (List) fMappedModelInstances.get(elements[i]);
              if (mapped != null) {
                // An empty wrapper list is dropped from the map; iterating it afterwards adds
                // nothing.
                if (mapped.size() == 0) {
                  fMappedModelInstances.remove(elements[i]);
                }
                for (Iterator iter = mapped.iterator(); iter.hasNext();) {
                  WeakReference ref = (WeakReference) iter.next();
                  Object object = ref.get();
                  // Wrappers that were already garbage collected leave cleared references, which
                  // are skipped.
                  if (object != null) {
                    allelems.add(object);
                  }
                }
              }              
            }
          }
          elements = allelems.toArray();
          // If every entry was null, no event is fired.
          if (elements.length > 0) {
            LabelProviderChangedEvent newEvent = new LabelProviderChangedEvent(StandardLabelProvider.this, elements);
            fireLabelProviderChanged(newEvent);            
          }
        } else {
          // A null element array means everything changed, and it is forwarded that way.
          LabelProviderChangedEvent newEvent = new LabelProviderChangedEvent(StandardLabelProvider.this);
          fireLabelProviderChanged(newEvent);
        }
      }      
    };    
    fFallBackLabelProvider = fallBackLabelProvider;
    if (fFallBackLabelProvider != null) {
      fFallBackLabelProvider.addListener(fListener);
    }
    fNotifier = notifier;
    // notifier must not be null; a null one fails here.
    notifier.addElementRemovedListener(this);
    // invokeDecorators casts this decorator to IDelayedLabelDecorator, IColorDecorator and
    // IFontDecorator, so it must implement all three.
    fDecorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
    fDecorator.addListener(fListener);
    fMappedModelInstances = new WeakHashMap();
    fWorkbenchLabelProvider = (IViewerLabelProvider) WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider();
    fWorkbenchLabelProvider.addListener(fListener);
  }
  
  /**
   * Renderers are tried in this order: the element's own labeler, then its model instance's
   * labeler, then an IWorkbenchAdapter, then the fallback. Decorators run on every path except the
   * workbench adapter one, which returns before invokeDecorators.
   */
  public void updateLabel(ViewerLabel label, Object element) {
    if (fDisposed) {
      throw new IllegalStateException("StandardLabelProvider is already disposed");
    }
    if (element == null) {
      throw new IllegalArgumentException("element to be rendered was <null>");
    }
    if (label == null) {
      throw new IllegalArgumentException("label must not be null");
    }
    IViewerLabelProvider labeler = getLabeler(element);
    if(!doUpdate(label, element, labeler)) {
      // Only when doUpdate reports false, meaning there is no labeler or it threw while a fallback
      // exists, is the model instance tried.
      Object modelInstance = getModelInstance(element);
      if (modelInstance != null) {
        labeler = getLabeler(modelInstance);
        if (doUpdate(label, modelInstance, labeler)) {
          //register model-object to element relation in order to give updates to proxy objects
          cacheModelInstance(element, modelInstance);
          //if the decorators are disabled, we didn't ask for the label of the model instance but 
          //asked for the label of the Proxy (and do not want to disable the decorators for this
          //Proxy as well
          invokeDecorators(label, modelInstance);
          return;
        }
      }
      //check if element is a WorkbenchAdapter or needs to be adapted to one
      if (handleWorkbenchAdapter(label, element)) {
        return;        
      }
      // This also runs when there is no fallback provider. The label then keeps whatever doUpdate
      // left, possibly the error text.
      fallBack(label, element);
    }
    invokeDecorators(label, element);
  } 
  
  
  /**
   * memory that updates need to be given for proxies. by a changed proxy object, also 
   * the corresponding model instance is updated.
   * 
   * @param element
   */
  private void cacheModelInstance(Object element, Object modelInstance) {
    // This method and handleElementRemoved both lock the map while changing wrapper lists.
    synchronized (fMappedModelInstances) {
      List wrappers = (List) fMappedModelInstances.get(modelInstance);
      if (wrappers == null) {
        wrappers = new ArrayList();
        fMappedModelInstances.put(modelInstance, wrappers);
      }
      // check if element is already in list
      boolean contains = false;
      for (Iterator iter = wrappers.iterator(); iter.hasNext();) {
        WeakReference ref = (WeakReference) iter.next();
        // Duplicates are found by equals, so equal proxies share one entry. A cleared reference
        // never matches, because element is non-null.
        if (element.equals(ref.get())) {
          contains = true;
          break;
        }
        
      }
      if (!contains) {
        wrappers.add(new WeakReference(element));
      }
    }
  }
  
  /**
   * Checks whether element adapts to IWorkbenchAdapter (directly or by inspecting the model instance)
   * If an adaption is possible, this adaption is given to the workbench label provider for rendering.
   * If there is no IWorkbenchAdapter adaption possible, false is returned, no side-effects.
   * @param label
   * @param element
   * @return
   */
  private boolean handleWorkbenchAdapter(ViewerLabel label, Object element) {
    Object realElem = element;
    IWorkbenchAdapter adapter = (IWorkbenchAdapter) Adapters.getAdapter(realElem, IWorkbenchAdapter.class);
    if (adapter == null) {
      realElem = getModelInstance(element);
      if (realElem != null) {
        adapter = (IWorkbenchAdapter) Adapters.getAdapter(realElem, IWorkbenchAdapter.class);
      
        // The relation is recorded even when the model instance has no adapter either.
        cacheModelInstance(element, realElem);
      }
    }
    if (adapter != null) {
      fWorkbenchLabelProvider.updateLabel(label, realElem);
      return true; 
    }
    return false;
  }
  
  
  
  private Object getModelInstance(Object element) {
    final IModelAccessor accessor = (IModelAccessor) com.ibm.team.foundation.common.util.Adapters.getAdapter(element,
        IModelAccessor.class);
    // The one-slot array lets the runnable hand back a value. It stays null when there is no
    // accessor or the accessor throws.
    final Object[] ret = new Object[1];
    ret[0] = null;
    SafeRunner.run(new ISafeRunnable() {      
      public void run() throws Exception {
        if (accessor != null) {
          ret[0] = accessor.getModelInstance();
        }
      }
      // The exception is only logged, and callers then treat the element as having no model
      // instance.
      public void handleException(Throwable exception) {
        JFacePlugin.getDefault().log("Error while accessing model instance", null);        
      }      
    });
    return ret[0];
  }

  /**
   * Returns true when a labeler rendered the label, or when the factory is disabled and the error
   * text was set. Returns false when there is no labeler or it threw.
   */
  private boolean doUpdate(ViewerLabel label, final Object element, final IViewerLabelProvider labeler) {
    final boolean[] ret = new boolean[1];
    SafeRunner.run(new ISafeRunnable() {      
      public void run() throws Exception {
        if (labeler != null && labeler != fErrorLabelProvider) {
          labeler.updateLabel(label, element);
          ret[0] = true;
        } else if (labeler == fErrorLabelProvider) {
          label.setText("Error: Label provider was disabled");
          ret[0] = true;
        } else {
          ret[0] = false;
        }
      }
      public void handleException(Throwable exception) {
        // With a fallback provider set, a failing labeler stays enabled and this element goes on
        // to the later steps in updateLabel. Without one, the element's factory is replaced by the
        // sentinel, which disables it for every later element of that type.
        if (fFallBackLabelProvider != null) {
          //we don't disable the provider
          ret[0] = false;          
        } else {
          //disable text providers that throw exceptions
          ITypeLabelProviderFactory factory = (ITypeLabelProviderFactory) Adapters.getAdapter(element, ITypeLabelProviderFactory.class);
          if (factory != null) {
            //set fallback provider for text of this element
            fCashedLabelers.put(factory, fErrorLabelProvider);
          }
          // dispose of the old label provider. see what happens in getLabeler()
          labeler.dispose();
          label.setText("Error: Label provider was disabled");
          JFacePlugin.getDefault().log(DISABLED_MESSAGE, exception);
          ret[0] = false;
        }        
      }      
    });
    return ret[0];
  }

  /**
   * Decorates whichever object has a working labeler: the element, else its model instance if that
   * has one, else the element anyway.
   */
  public void invokeDecorators(ViewerLabel label, Object element) {
    if (fDecoratorsDisabled) {
      return;
    }
    Object realElement = null;
    if (internalHasLabelForObject(element)) {
      realElement = element;
    } else {
      IModelAccessor modelAccessor = (IModelAccessor) Adapters.getAdapter(element, IModelAccessor.class);
      if (modelAccessor != null) {
        Object modelInstance = modelAccessor.getModelInstance();
        if (modelInstance != null) {
          if (internalHasLabelForObject(modelInstance)) {
            realElement = modelInstance;
          }
        }
      }
      //TODO If there is no label for this element, layer violation by invoking decorators on element 
      if (realElement == null) {
        realElement = element;
      }
    }
    //check for decoratable and invoke decorations
    if (((IDelayedLabelDecorator) fDecorator).prepareDecoration(realElement, label.getText())) {
      String text = fDecorator.decorateText(label.getText(), realElement);
      if (text != null) {
        label.setText(TextProcessor.process(text, PROCESSING_SEPARATORS));
      }
      // An image is decorated only when the label already has one; decorators never supply the
      // first image.
      if (label.getImage() != null) {
        Image image = fDecorator.decorateImage(label.getImage(), realElement);
        if (image != null) {
          label.setImage(image);
        }
      }
      IColorDecorator colordecorator = (IColorDecorator) fDecorator;
      Color background = colordecorator.decorateBackground(realElement);
      if (background != null) {
        label.setBackground(background);
      }
      Color foreground = colordecorator.decorateForeground(realElement);
      if (foreground != null) {
        label.setForeground(foreground);
      }
      IFontDecorator fontdecorator = (IFontDecorator) fDecorator;
      Font font = fontdecorator.decorateFont(realElement);
      if (font != null) {
        label.setFont(font);
      }
    }
  }

  /**
   * Labelers are created once per factory and cached, so all elements adapting to one factory
   * share a labeler. A creation failure caches the sentinel, which disables that factory for good.
   */
  private IViewerLabelProvider getLabeler(Object element) {
    final ITypeLabelProviderFactory factory = (ITypeLabelProviderFactory) Adapters.getAdapter(element, ITypeLabelProviderFactory.class);
    if (factory == null) {
      return null;
    }
    final IViewerLabelProvider[] labeler = new IViewerLabelProvider[1];
    labeler[0] = (IViewerLabelProvider) fCashedLabelers.get(factory);
    if (labeler[0] == null) {
      SafeRunner.run(new ISafeRunnable() {
        public void run() throws Exception {         
          labeler[0] = factory.createTypeLabeler();    
          labeler[0].addListener(fListener);
        }
        public void handleException(Throwable exception) {
          //if the label provider creation or listener registration throws an exception or uses non 
          //UI SWT elements (e.g. Point)
          //we use this to signal that getLabeler(element) currently cannot provide a label provider
          //and parts of the behavior of this label provider differ (e.g. if labels of the 
          //current element are asked, returning the label for the model instance is not done here)
          //This is clearly a layer violation, avoid. If using model instances instead of ModelDescriptors
          //within this StandardLabelProvider it is impossible to create a SwtError from using a label
          //provider.
          labeler[0] = fErrorLabelProvider;
          JFacePlugin.getDefault().log("A label provider produced an error and was disabled", null);          
        }        
      });
      // The result is cached even when it is the sentinel, so creation is never retried.
      fCashedLabelers.put(factory, labeler[0]);
    }
    return labeler[0];
  }
  
  /**
   * Throws after dispose, whereas handleElementRemoved just returns.
   */
  public boolean hasLabelForObject(Object element) {
    if (fDisposed) {
      throw new RuntimeException("StandardLabelProvider is already disposed");
    }
    if (element == null) {
      return false;
    }
    if (internalHasLabelForObject(element)) {
      return true;
    }
    Object modelinstance = getModelInstance(element);
    if (modelinstance != null) {
      if (internalHasLabelForObject(modelinstance)) {
        return true;
      }
    }
    //test whether label provider adapts to workbenchAdapter
    if (Adapters.getAdapter(element, IWorkbenchAdapter.class) != null) {
      return true;
    }
    return false;
  }

  private boolean internalHasLabelForObject(Object element) {
    ITypeLabelProviderFactory factory = (ITypeLabelProviderFactory) Adapters.getAdapter(element, ITypeLabelProviderFactory.class);
    // A factory whose labeler was never created still counts, because the cache lookup gives null,
    // not the sentinel.
    if (factory != null && fCashedLabelers.get(factory) != fErrorLabelProvider) {
      return true;
    }
    return false;
  }

  /**
   * Calls after the first do nothing.
   */
  public void dispose() {
    if (fDisposed) {
      return;
    }
    fDisposed = true;
    super.dispose();
    fDecorator.removeListener(fListener);
    // Each cached labeler, including the shared sentinel, is detached and disposed under
    // SafeRunner, so one failure does not stop the rest.
    for (Iterator iter = fCashedLabelers.values().iterator(); iter.hasNext();) {
      IViewerLabelProvider labelProvider = (IViewerLabelProvider) iter.next();
      saveDispose(labelProvider);
    }
    saveDispose(fFallBackLabelProvider);
    fMappedModelInstances.clear();
    fNotifier.removeElementRemoveListener(this);
    fNotifier = null;
    fCashedLabelers = null;
    fWorkbenchLabelProvider.dispose();
  }

  private void saveDispose(final IBaseLabelProvider labelProvider) {
    if (labelProvider == null) {
      return;
    }
    SafeRunner.run(new ISafeRunnable() {
      public void run() throws Exception {
        labelProvider.removeListener(fListener);
        //TODO Understand, why transiently disabled label provider could not trigger error when registering
      }
      public void handleException(Throwable exception) {
          JFacePlugin.getDefault().log("Error while deregistering listener to contributed label provider", null);
       }      
    });
    SafeRunner.run(new ISafeRunnable() {      
      public void run() throws Exception {
        labelProvider.dispose();
      }      
      public void handleException(Throwable exception) {
        JFacePlugin.getDefault().log("Error while disposing contributed label provider", null);
      }
    });
  }

  /**
   * Returns false only when there is no fallback or it threw.
   */
  private boolean fallBack(final ViewerLabel label, final Object element) {
    final boolean[] ret = new boolean[1];
    SafeRunner.run(new ISafeRunnable() {      
      public void run() throws Exception {
        if (fFallBackLabelProvider == null) {
          ret[0] = false;
          return;
        } else if (fFallBackLabelProvider instanceof IViewerLabelProvider) {
          ((IViewerLabelProvider) fFallBackLabelProvider).updateLabel(label, element);          
        } else if (fFallBackLabelProvider != null) {
          // A plain ILabelProvider fills only the text and the image.
          label.setText(fFallBackLabelProvider.getText(element));
          label.setImage(fFallBackLabelProvider.getImage(element));
        }
        ret[0] = true;
      }
      public void handleException(Throwable exception) {
        JFacePlugin.getDefault().log("Error during fallback rendering", null);        
        ret[0] = false;
      }      
    });
    return ret[0];
  }

  public void handleElementRemoved(final Object element) {
    if (fDisposed) {
      return;
    }
    // This may create and cache a labeler for an element that was never rendered.
    final IViewerLabelProvider labeler = getLabeler(element);
    if (labeler != null && labeler instanceof IElementRemovedListener) {
      SafeRunner.run(new ISafeRunnable() {
        public void run() throws Exception {
          ((IElementRemovedListener) labeler).handleElementRemoved(element);
        }
        public void handleException(Throwable exception) {
          // A labeler that fails on removal is disabled like one that fails while rendering, but
          // it is not disposed.
          ITypeLabelProviderFactory factory = (ITypeLabelProviderFactory) Adapters.getAdapter(element, ITypeLabelProviderFactory.class);
          if (factory != null) {
            //set fallback provider for text of this element
            fCashedLabelers.put(factory, fErrorLabelProvider);
          }
          JFacePlugin.getDefault().log("Error while delegating ElementRemoved event, disabled label provider", null);
        }
      });
    }
    //handle deregistering of corresponding model instance proxy object relation
    synchronized (fMappedModelInstances) {
      //make copy to avoid concurrent modification
      Map.Entry[] entries = (Map.Entry[]) fMappedModelInstances.entrySet().toArray(
          new Map.Entry[fMappedModelInstances.entrySet().size()]);
      for (int i = 0; i < entries.length; i++) {
        if (entries[i].getValue() != null) {
          WeakReference contains = null;
          List wrappers = (List) entries[i].getValue();
          for (Iterator iter = wrappers.iterator(); iter.hasNext();) {
            WeakReference ref = (WeakReference) iter.next();
            // Only the first equal reference is removed. cacheModelInstance never adds an equal
            // element twice.
            if (element.equals(ref.get())) {
              contains = ref;
              break;
            }
          }
          if (contains != null) {
            wrappers.remove(contains);
          }
          // A model entry whose list becomes empty is dropped, so the map only keeps models with
          // listed wrappers.
          if (wrappers.size() == 0) {
            fMappedModelInstances.remove(entries[i].getKey());
          }
        } else {
          fMappedModelInstances.remove(entries[i].getKey());
        }        
      }
    }
  }

  /**
   * Use with care! The Label Provider can be used
   * in the IElementRemoveNotifier without the side effect of decorators'
   * labels beeing displayed.
   * @param decoratorsDisabled whether to disable decorators or not.
   */
  public void setDecoratorsDisabled(boolean decoratorsDisabled) {
    // This affects every later invokeDecorators call, including those made from updateLabel.
    fDecoratorsDisabled = decoratorsDisabled;
  }
  /**
   * @return whether decorators are disabled or not
   */
  public boolean isDecoratorsDisabled() {
    return fDecoratorsDisabled;
  }

}
