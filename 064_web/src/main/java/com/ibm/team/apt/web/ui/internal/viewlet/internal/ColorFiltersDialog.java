/*
 * Dialog widget for editing a list of color filters in a grid. postCreate connects the OK and
 * Cancel buttons and then picks one of three outcomes. With no plan it shows an error, and when
 * the group mode has no color filter support it shows an info message. Otherwise it builds the
 * grid, using a ColorFiltersList over the passed array as input and keeping a shallow copy of the
 * starting contents. OK passes the edited array to the close callback, Cancel puts back a list
 * built from the copy, and both also pass the copy to the callback.
 */
package com.ibm.team.apt.web.ui.internal.viewlet.internal;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryDefinition;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;

/**
 * Shows dialog that allows selecting color filters
 */
public class ColorFiltersDialog extends _Widget implements _Templated {

    // templated
    private HTMLElement ftInstructionArea;
    private HTMLElement ftContentArea;
    private HTMLButtonElement ftOKButton;
    private HTMLButtonElement ftCancelButton;
    /**
     * These connection handles let destroy disconnect the button clicks. They are null before
     * postCreate and after disconnecting.
     */
    private ConnectHandle fOKHandler;
    private ConnectHandle fCancelHandler;
    private final IOnCloseCallback fOnCloseCallback;
    private final IUIItemHandle<IPlanRecord> fPlanHandle;
    private final boolean fNoColorFiltersSupportForGroup;
    private final QuickQueryDefinition fQuickQueryDefinition;
    /**
     * The caller's array. The ColorFiltersList set as input holds this same array, so edits in the
     * grid change it in place.
     */
    private JSArray<Object> fColorFilters;
    /**
     * Shallow copy of fColorFilters, taken when the grid is built and used to restore the list on
     * Cancel.
     */
    private JSArray<Object> fColorFiltersClone;
    private GridViewer fViewer;
    private ViewModel fViewModel;
    private ColorFiltersTransformer fTransformer;
    
    public static class ColorFiltersDialogParams extends _Widget._WidgetParameters {
        public IOnCloseCallback onCloseCallback;
        public IUIItemHandle<IPlanRecord> planHandle;
        public boolean noColorFiltersSupportForGroup;
        public QuickQueryDefinition quickQueryDefinition;
        public JSArray<Object> colorFilters;
        
        public native ColorFiltersDialogParams onCloseCallback(IOnCloseCallback onCloseCallback);
        public native ColorFiltersDialogParams planHandle(IUIItemHandle<IPlanRecord> planHandle);
        public native ColorFiltersDialogParams noColorFiltersSupportForGroup(boolean noColorFiltersSupportForGroup);
        public native ColorFiltersDialogParams quickQueryDefinition(QuickQueryDefinition quickQueryDefinition);
        public native ColorFiltersDialogParams colorFilters(JSArray<Object> colorFilters);
    }

    public interface IOnCloseCallback extends IJSFunction {
        void onClose(JSArray<Object> colorFilters, JSArray<Object> colorFiltersClone);
    }

    /**
     * Location of the template markup. It is set on the prototype, so every instance shares it.
     */
    @InitializeInPrototype
    public String templatePath= dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/viewlet/internal/templates/ColorFiltersDialog.html");

    public ColorFiltersDialog(ColorFiltersDialogParams params) {
        super(params);
        fOnCloseCallback = params.onCloseCallback;
        fPlanHandle = params.planHandle;
        fNoColorFiltersSupportForGroup = params.noColorFiltersSupportForGroup;
        fQuickQueryDefinition = params.quickQueryDefinition;
        fColorFilters = params.colorFilters;
    }

    /**
     * Overridden - perform additional dialog initialization
     */
    public void postCreate() {
        super.postCreate();
        
        this.connectHandlers();
        
        this.ftInstructionArea.innerHTML = "Specify filters to group results under custom labels. Filter precedence is determined by the order they are specified."; // NON-NLS
        this.ftOKButton.innerHTML = "Ok"; // NON-NLS
        this.ftCancelButton.innerHTML = "Cancel"; // NON-NLS
        
        // Without a plan no grid is built, so fViewModel stays null and OK passes null filters to
        // the callback.
        if (fPlanHandle == null) {
        	createMessageBox("You must select a plan in the widget settings.", MessageBox.Type.Error);
        } else {
        	// Is the selected group mode supported?
        	validateGroupModeSettings();
        }
    }

    private void validateGroupModeSettings() {
        if (fNoColorFiltersSupportForGroup) {
        	createMessageBox("Color filters are not applicable for the selected group.", MessageBox.Type.Info);
        } else {
        	createViewer();
        }
    }

    private void createViewer() {
        // The grid that lists the color filter rows. Its gadget factory supplies a cell widget for
        // each column and row.
        fViewer = new GridViewer(new GridViewer.GridViewerAttrs(new ColorFiltersGadgetFactory(), null, false, true));
        fViewModel = new ViewModel();
        fViewModel.setViewer(fViewer);
        fTransformer = new ColorFiltersTransformer(fViewer);
        fViewModel.setModelTransformer(fTransformer);
        // create input
		ColorFiltersList input= new ColorFiltersList(fQuickQueryDefinition, fViewer);
		input.setColorFilters(fColorFilters);
		// The copy is taken from the same array the input now holds, before any editing in the
		// grid can change it.
		cloneColorFilters();
		fViewModel.setInput(input);
        ftContentArea.appendChild(fViewer.domNode);
    }

    /**
     * Show a message box in the content area
     * 
     * @param message
     * @param type
     */
    private void createMessageBox(String message, MessageBox.Type type) {
        MessageBox.ShowMessageParams messageBoxArgs = new MessageBox.ShowMessageParams(message);
        messageBoxArgs.type = type;
        MessageBox messageBox = new MessageBox();
        messageBox.showMessage(messageBoxArgs);
        // dojo.Position.only replaces anything already in the content area with the message box.
        dojo.place(messageBox.domNode, this.ftContentArea, dojo.Position.only);
    }
    
    private void connectHandlers() {
        fOKHandler = this.connect(this.ftOKButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                onOK(event);
            }
        });
        fCancelHandler = this.connect(this.ftCancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                onCancel(event);
            }
        });
    }

    private void disconnectHandlers() {
        if (fOKHandler != null) {
            this.disconnect(fOKHandler);
            fOKHandler = null;
        }
        if (fCancelHandler != null) {
            this.disconnect(fCancelHandler);
            fCancelHandler = null;
        }
    }

	/**
	 * Rebuilds fColorFiltersClone by pushing each element reference from fColorFilters. The
	 * filters themselves are shared, but a later push or splice on the original leaves the copy
	 * unchanged. For example, an original of [a,b] gives a copy of [a,b], and removing b from the
	 * original still leaves [a,b] in the copy.
	 */
	private void cloneColorFilters() {
		// create a shallow clone. any changes made to the the colorfilters have to replace the existing ones therfore the clone only has to reference the original array
		fColorFiltersClone= new JSArray<Object>();
		Object[] os= fColorFilters.toArray();
		for (Object colorfilter : os) {
			fColorFiltersClone.push(colorfilter);
		}
	}
	
	private void onCancel(MouseEvent event) {
		dojo.stopEvent(event);
		if (fViewModel != null) {
			// create input
			ColorFiltersList input= new ColorFiltersList(fQuickQueryDefinition, fViewer);
			input.setColorFilters(fColorFiltersClone);
			fViewModel.setInput(input);
		}
		// Cancel closes with null filters, so the callback receives null together with the saved
		// copy.
		hide(null);
	}

    private void onOK(MouseEvent event) {
    	JSArray<Object> colorFilters= null;
    	if (fViewModel != null) {
    		ColorFiltersList input= (ColorFiltersList) fViewModel.getInput();
    		colorFilters= input.getColorFilters();
    	}
    	hide(colorFilters);
    }

    public void hide(JSArray<Object> colorFilters) {
    	// When the group has no color filter support the grid was never built, so the copy is
    	// taken here before it is passed on.
    	if (fOnCloseCallback != null && fNoColorFiltersSupportForGroup) {
    		cloneColorFilters();
    	}
		fOnCloseCallback.onClose(colorFilters, fColorFiltersClone);
	}

    /**
     * Overridden - perform dialog cleanup such as unhooking listeners
     */
    public void destroy(boolean preserveDom) {
        // The click handlers are disconnected before the base widget tears itself down.
        this.disconnectHandlers();
        super.destroy(preserveDom);
    }
    
    private void onError(Object error) {
        Console.log(error);
    }
}
