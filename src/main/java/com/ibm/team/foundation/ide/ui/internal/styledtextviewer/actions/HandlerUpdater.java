package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.ActiveControlTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.services.IServiceLocator;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Class to help handle activation and deactivation of handlers.  Say a developer is editing a document
 * in one part.  HandlerUpdater takes care of activating handlers, updating their status, and 
 * listening to changes in input, selection and other relevent change in states.  HandlerUpdater is 
 * used to update handlers in an SWT control, which should be able to be talked back to via
 * the ActiveControlTracker interface.
 * 
 */
public class HandlerUpdater {

    /**
     * One listener object serves every registration, so uninstall must remove it from each source
     * it was added to.
     */
    private class InternalListener extends ActiveControlTracker.ActiveControlListener implements ITextInputListener,
            ISelectionChangedListener, IOperationHistoryListener, DisposeListener  {
		
        public void activate(Control control) {
            // The tracker reports every tracked control; only the one this updater was installed
            // with toggles its handlers.
            if (control == fControl) {
                activateHandlers();
            }
        }
        
        public void deactivate(Control control) {
            if (control == fControl) {
                deactivateHandlers();
            }
        }
        
        public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput) {
        }
        
        public void inputDocumentChanged(IDocument oldInput, IDocument newInput) {
            // Each notification updates only the handlers registered for that kind of change.
            update(fInputChangedHandlers);
        }
        
        public void selectionChanged(SelectionChangedEvent event) {
            update(fSelectionChangedHandlers);
        }
        
        public void historyNotification(OperationHistoryEvent event) {
            update(fOperationHistoryChangedHandlers);
        }

		public void widgetDisposed(DisposeEvent e) {
			// Only reached when the control was installed with disposeWithControl set.
			dispose();
		}
		
	};

	/**
	 * Keyed by command id: adding a second handler for the same id replaces the first.
	 */
	private Map<String, IHandler> fHandlers = new HashMap<String, IHandler>();
    /**
     * Holds exactly the activations made by activateHandlers, so deactivation removes those and no
     * others.
     */
    private List<IHandlerActivation> fActivations = new ArrayList<IHandlerActivation>();
    private IServiceLocator fServiceLocator;
    private SourceViewer fSourceViewer;
    private ISelectionProvider fSelectionProvider;
    private InternalListener fInternalListener = new InternalListener();
    private ActiveControlTracker fActiveControlTracker;
    private Control fControl;
    private List<IUpdate> fInputChangedHandlers = new ArrayList<IUpdate>();
    private List<IUpdate> fSelectionChangedHandlers = new ArrayList<IUpdate>();
    private List<IUpdate> fOperationHistoryChangedHandlers = new ArrayList<IUpdate>();
    
    /**
     * Constructs a new instance of <code>HandlerUpdater</code>.
     *
     * @param serviceLocator
     *            The service locator for this component; must not be
     *            <code>null</code>.
     * @param activeControlTracker
     *            the tracker which indicates when the control is active
     */
    public HandlerUpdater(IServiceLocator serviceLocator, ActiveControlTracker activeControlTracker) {
		super();
		fServiceLocator = serviceLocator;
		fActiveControlTracker = activeControlTracker;
    }
    
    public void addAction(IAction action) {
    	// The action's definition id is the command id, so it must be set before the action is
    	// added.
    	addHandler(action.getActionDefinitionId(), new ActionHandler(action));
    }
    
	
	/**
	 * Installs a new handler.
	 * 
	 * @param commandId
	 *            command id to install the handler against, must not be
	 *            <code>null</code>
	 * @param handler
	 *            the handler to install, must not be <code>null</code>
	 */
	public void addHandler(String commandId, IHandler handler) {
		// Handlers added while the control is active are not activated until the next activation.
		fHandlers.put(commandId, handler);
	}
    
	/**
	 * Indicates that this action listens to input changes.
	 * 
	 * @param handler
	 *            the handler to install, must not be <code>null</code>
	 */
	public void updateInputChanged(IUpdate handler) {
		fInputChangedHandlers.add(handler);
	}

	/**
	 * Indicates that this action listens to selection changes.
	 * 
	 * @param handler
	 *            the handler to install, must not be <code>null</code>
	 */
	public void updateSelectionChanged(IUpdate handler) {
		fSelectionChangedHandlers.add(handler);
	}
	
	/**
	 * Indicates that this action listens to operation history changes.
	 * 
	 * @param handler
	 *            the handler to install, must not be <code>null</code>
	 */
	public void updateOperationHistoryChanged(IUpdate handler) {
		fOperationHistoryChangedHandlers.add(handler);
	}
	
    /**
     * Install this updater with the given source viewer.  The widget of
     * the source viewer is not listened to for dispose events.
     * 
     * @param sourceViewer  source viewer to install this update with, must not be <code>null</code>
     */
    public void install(SourceViewer sourceViewer) {
        fSourceViewer= sourceViewer;
		// Text input changes are only listened to when installed through a source viewer; the
		// other install variant skips them.
		fSourceViewer.addTextInputListener(fInternalListener);
        // Dispose of the text widget is not followed here; the owner must call dispose or
        // uninstall.
        install(sourceViewer, sourceViewer.getTextWidget(), false);
    }

    /**
     * Install this updater with the given selection provider.
     * 
     * @param selectionProvider  selection provider to listen to, must not be <code>null</code>
     * @param control  control to listen to for activate and deactivate events, must not be <code>null</code>
     * @param disposeWithControl  listen for dispose of the control
     */
    public void install(ISelectionProvider selectionProvider, Control control, boolean disposeWithControl) {
        fSelectionProvider= selectionProvider;
        fControl = control;
        if (disposeWithControl) {
        	fControl.addDisposeListener(fInternalListener);
        }
        
        fSelectionProvider.addSelectionChangedListener(fInternalListener);
        // The operation history is shared across the workbench, so this listener stays registered
        // until uninstall removes it.
        OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(fInternalListener);
        
        fActiveControlTracker.addListener(fInternalListener);
    }
    
    public void uninstall() {
    	// Deactivate first, while the service locator is still set.
    	deactivateHandlers();

        if (fSelectionProvider != null) {
            fSelectionProvider.removeSelectionChangedListener(fInternalListener);
            fSelectionProvider= null;
        }
        
        if (fSourceViewer != null) {
	        fSourceViewer.removeTextInputListener(fInternalListener);
			fSourceViewer = null;
        }
        
        if (fControl != null) {
        	// SWT throws on a disposed widget, so the dispose listener is removed only from a live
        	// control.
        	if (!fControl.isDisposed()) {
        		fControl.removeDisposeListener(fInternalListener);
        	}
        	fControl= null;
        }
        
        OperationHistoryFactory.getOperationHistory().removeOperationHistoryListener(fInternalListener);
        
        fActiveControlTracker.removeListener(fInternalListener);
    }
    
    /**
     * Disposes all constituents of the updater.
     */
    public void dispose() {
        // Must run before the fields below are nulled, since uninstall uses the service locator
        // and the control tracker.
        uninstall();
        
        if (fHandlers != null) {
    		for (IHandler handler : fHandlers.values()) {
    			handler.dispose();
    		}
        	fHandlers = null;
        }
        
        // After this the updater cannot be installed or activated again.
        fServiceLocator = null;
        fActiveControlTracker = null;
        fActivations = null;
        fInternalListener = null;
    }
    
    /**
     * Activates all the handlers on the control.
     */
    private void activateHandlers() {
    	IHandlerService handlerService= (IHandlerService) fServiceLocator.getService(IHandlerService.class);
    	for (Map.Entry<String, IHandler> item : fHandlers.entrySet()) {
    		IHandlerActivation activation = handlerService.activateHandler(item.getKey(), item.getValue());
    		fActivations.add(activation);
    	}
    }

    /**
     * Deactivates all the handlers.
     */
    private void deactivateHandlers() {
        IHandlerService handlerService= (IHandlerService) fServiceLocator.getService(IHandlerService.class);
        // The list is cleared afterwards so a later deactivate does not deactivate the same
        // activations twice.
        handlerService.deactivateHandlers(fActivations);
        fActivations.clear();
    }
    
    /**
     * Updates the handlers.
     * @param handlers handlers to update; must not be <code>null</code>
     */
    private void update(List<IUpdate> handlers) {
    	for (IUpdate handler : handlers) {
    		// Handlers are updated in the order they were registered.
    		handler.update();
    	}
    }
    
}
