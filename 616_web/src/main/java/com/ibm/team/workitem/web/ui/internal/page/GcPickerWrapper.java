/*
 * Decides whether a global configuration picker may be opened for a project area, then either
 * loads the picker or builds a dialog that sends the user to the OSLC link/attribute mapping tab.
 * open first reads a property from the matching project area editor widget. A non-null value skips
 * the server check; otherwise it waits on a promise from the project configuration registry.
 * Editor lookup, property reads and tab switching all go through findProjectAreaEditor, which
 * scans the registered editor widgets for the given item id. Callers pass an OK callback, which is
 * handed to the loaded picker, and an optional tab-change callback, which runs before the tab
 * switch.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.core.Loader;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.process.web.ui.internal.admin.projects.ProjectAreaEditor;
import com.ibm.jdojo.promise.Promise;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.workitem.web.model.ProjectConfigurationRegistry;
import com.ibm.team.workitem.web.ui.internal.GcPickerMessages;

public class GcPickerWrapper extends DojoObject {
	private static final String GC_PICKER_MODULE = "com.ibm.team.configuration.web.context.GcPicker";

	private static final String PLE_ATTRIBUTE_MAPPING_TAB_ID = "com.ibm.team.workitem.web.pleattributemapping";

	public Class<GcPickerMessages> _messages = GcPickerMessages.class;

    /**
     * Set as the loaded picker's onOk handler; it receives the chosen configuration.
     */
    public static interface IOnOkCallback extends IJSFunction {
        void onOk(Configuration config);
    }

    /**
     * Invoked from the error dialog's link, after the dialog closes and before the editor switches
     * tabs.
     */
    public static interface IOnTabChangeCallback extends IJSFunction {
        void onTabChange();
    }

    public void open(final IOnOkCallback onOkCallback,
            final IOnTabChangeCallback tabChangeCallback,
            final String projectAreaItemId) {

        // Any non-null value counts, even a false one, so the editor property alone decides to
        // skip the server request.
        if (getEditorProperty(projectAreaItemId, "hasOslcDefaultLinkTypeMappings") != null) {
            // "try again" case -- we have a property with OSLC link type defaults, don't bother asking for server verification
            showGcPicker(onOkCallback);
        } else {
            Promise<Boolean> linkTypeMappingCheck = getHasOslcLinkTypeMappings(projectAreaItemId);
            linkTypeMappingCheck.then(new Promise.IDeferredHandler<Boolean>() {
                @Override
                public Boolean handle(Boolean hasOslcLinkTypeMappings) {
                    // Only a result whose string form is "true" opens the picker; a false result
                    // leads to the error dialog instead.
                    if (hasOslcLinkTypeMappings && hasOslcLinkTypeMappings.toString().toLowerCase().equals("true")) {
                        showGcPicker(onOkCallback);
                    } else {
                        showErrorDialog(projectAreaItemId, tabChangeCallback);
                    }

                    // Passes the server's value through unchanged as this handler's result.
                    return hasOslcLinkTypeMappings;
                }
            });
        }
    }

    @SuppressWarnings("serial")
	static public class GcPicker {
        public IOnOkCallback onOk;
    }

    @SuppressWarnings("serial")
	static public class Configuration extends DojoObject {
        /* PUBLIC FIELDS */
        public String uri;

        public String rdfType;

        public String label;

        public boolean isGlobal;
    }

	protected void showGcPicker(final IOnOkCallback onOkCallback) {
		// The picker module loads on demand, and its constructor is looked up by the same module
		// name inside the callback, so the lookup runs only after loading finishes.
		Loader.load_async(GC_PICKER_MODULE, new CallBacks.INoArgsCallback() {
		    @Override
		    public void invokeCallback() { 
		        GcPicker picker = (GcPicker) Types.newInstance((Class) dojo.getObject(GC_PICKER_MODULE), new Object[0]);
		        picker.onOk = onOkCallback;
		    }
		});
	}

	/**
	 * Builds a dialog whose message holds exactly one link, which the code below fetches as item 0
	 * and wires to the tab switch.
	 */
	protected void showErrorDialog(final String projectAreaItemId, final IOnTabChangeCallback tabChangeCallback) {
		Dialog.DialogParameters params = new Dialog.DialogParameters();
		params.primaryTitle = "Missing OSLC Link/Attribute Mappings";
		final Dialog dialog = new Dialog(params);
		
		final HTMLElement messageElement = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		
		messageElement.innerHTML = "Before you can associate a release with a global configuration, you must map OSLC link types to work item attributes of type deliverable.  To map OSLC link types, navigate to the <a href='#'>Configuration Management>OSLC Link/Attribute Mapping tab</a>.";
		messageElement.style.padding = "15px";
		messageElement.id = "LINK_TYPE_MAPPINGS_NOT_ESTABLISHED";

		dialog.containerNode.appendChild(messageElement);

		// Click on a hyperlink to navigate to the PLE Attribute Mapping tab
		final HTMLAnchorElement anchor = (HTMLAnchorElement) messageElement.getElementsByTagName("a").item(0);

		// Points the link's accessible label at the message div through the id set above, so that
		// id and this attribute must stay in step.
		anchor.setAttribute("aria-labelledby", "LINK_TYPE_MAPPINGS_NOT_ESTABLISHED");

		IEventHandler<MouseEvent> listener = new IEventHandler<MouseEvent>() { public void handle(MouseEvent event) {

			// Cancel click so we don't actually navigate to #
			event.preventDefault();

			// Order on click: the dialog closes, then the caller's callback runs if one was given,
			// then the editor switches to the mapping tab.
			dialog.close(event);
			
			if (tabChangeCallback != null) {
				tabChangeCallback.onTabChange();
			}				

			switchToTab(PLE_ATTRIBUTE_MAPPING_TAB_ID, projectAreaItemId);
		}};

		anchor.addEventListener(MouseEventType.CLICK, listener, false);
	}

	protected Promise<Boolean> getHasOslcLinkTypeMappings(String projectAreaItemId) {
        return ProjectConfigurationRegistry.getInstance().getConfiguration(projectAreaItemId).getHasOSLCLinkTypeMappings();
    }

	protected ProjectAreaEditor findProjectAreaEditor(String projectAreaItemId) {
		// TODO:  Filter by project area?  This selector will retrieve every PLE all the time.

		@SuppressWarnings("rawtypes")
		ProjectAreaEditor[] projectAreaEditors = (ProjectAreaEditor[]) dijit.registry
		        .byClass("com.ibm.team.process.web.ui.internal.admin.projects.ProjectAreaEditor").toArray();

		for (int i = 0; i < projectAreaEditors.length; i++) {
			// Returns the first editor whose item id equals the requested one; null when none
			// matches or no editor is registered.
			if (projectAreaItemId == projectAreaEditors[i].projectAreaItemId) {
				return projectAreaEditors[i];
			}
		}

		return null;
	}

	protected void switchToTab(String tabId, String projectAreaItemId) {
		// Switch to the tab in the PLE editor
    	ProjectAreaEditor editor = findProjectAreaEditor(projectAreaItemId);
    	// With no matching editor there is no tab switch and no error.
    	if (editor != null) {
    		editor._switchTab(tabId);
    	}
	}

	protected Object getEditorProperty(String projectAreaItemId, String propertyId) {
		ProjectAreaEditor editor = findProjectAreaEditor(projectAreaItemId);
		// Null when no editor matches, which makes open fall back to asking the server.
		return (editor == null) ? null : editor.get(propertyId);
	}
}
