/*
 * Builds a templated form for a category name and description, shows it inside a Dialog, and
 * passes the result to an onOK callback. The constructor copies the parameters into fields,
 * postCreate connects the event handlers and fills the form, and show must then be called to open
 * the dialog. Name edits and OK clicks go through canUpdateProperties, which writes an error into
 * the form and blocks the action until the name is non-empty, free of '/' and not a sibling's
 * name. Closing the dialog destroys the widget, which disconnects the handlers.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTextAreaElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.team.workitem.web.ui.internal.CategoriesMessages;

public class CategoryAddEditDialog extends _Widget implements _Templated {
	
	public static class CategoriesAddEditDialogParameters extends _Widget._WidgetParameters {
		/**
		 * The category name
		 */
		public String CategoryName;
		/**
		 * The category path shown in the dialog
		 */		
		public String CategoryPath;
		public String CategoryDescription;
		/**
		 * Window title
		 */
		public String DialogBoxTitle;
		/**
		 * Names of the sibling categories, used to reject duplicate names
		 */
		public String[] Siblings;
		
		
		public ICategoriesAddEditDialogCallback onOK;
	}

	/**
	 * Receives the name, the resulting path and the description when OK passes validation.
	 */
	public interface ICategoriesAddEditDialogCallback extends IJSFunction {
		void invoke(String fName, String fPath, String fDescription);
	}
	
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/page/templates/CategoriesAddEditDialog.html");

	public Class<CategoriesMessages> fCMessages = CategoriesMessages.class;
	
	private Dialog fDialog;
	private HTMLInputElement fCategoryName;
	private HTMLElement fCategoryPath;
	private HTMLElement fErrorMsg;
	private HTMLTextAreaElement fCategoryDescription;
	private HTMLButtonElement fOkButton;
	private HTMLButtonElement fCancelButton;

	private ICategoriesAddEditDialogCallback fOnOk;

	private String fName;
	private String fPath;
	private String fDescription;
	/**
	 * Handles are kept so disconnectHandlers can release each listener; they are set to null after
	 * disconnecting, so a second call skips them.
	 */
	private ConnectHandle fClickOkHandler;
	private ConnectHandle fClickCancelHandler;
	private ConnectHandle fInputTextChangeHandler;
	private ConnectHandle fTextAreaTextChangeHandler;
	
	private String fDialogBoxTitle;
	private String[] fSiblings;
	
	public CategoryAddEditDialog(CategoriesAddEditDialogParameters parms) {
		/*
		 * Copy properties and store them as private fields.
		 */
		fName = parms.CategoryName;
		fPath = parms.CategoryPath;
		fDescription = parms.CategoryDescription;
		fOnOk = parms.onOK;
		fDialogBoxTitle = parms.DialogBoxTitle;
		fSiblings = parms.Siblings;
	}

	@Override
	public void postCreate() {
		super.postCreate();
		// Handlers are connected after super.postCreate, before the DOM element fields are filled
		// in.
		connectHandlers();
		fCategoryName.type = "text";
        fCategoryName.value = fName;
        fCategoryName.tabIndex = 1;
        // The path text node is added only for a non-empty path; the name-change handler later
        // replaces this first child with the recomputed path.
        if(fPath.length() > 0)
        	fCategoryPath.appendChild(dojo.doc.createTextNode(fPath));        
        fCategoryDescription.cols = 1;
        fCategoryDescription.rows = 4;
        fCategoryDescription.tabIndex = 2;
        fOkButton.tabIndex = 3;
        fCancelButton.tabIndex = 4;
        fCategoryDescription.value = fDescription;
} 
		
	private void connectHandlers(){
		fClickOkHandler= connect(fOkButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				if(canUpdateProperties()){
					// The path handed on depends on the title: with "Edit Category..." it is the
					// name alone, otherwise the stored path plus "/" plus the name, e.g. "Root"
					// and "UI" give "Root/UI".
					fPath = (fDialogBoxTitle == "Edit Category...") ? fName : fPath + "/"+ fName;
					fOnOk.invoke(fName, fPath, fDescription);
					hide();
				}
			}
		});
		fClickCancelHandler = connect(fCancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				onCancel(event);
			}
		});
		fTextAreaTextChangeHandler= connect(fCategoryDescription,EventType.CHANGE, new IEventHandler<Event>() {
			
			public void handle(Event event) {
				dojo.stopEvent(event);
				// The description is captured on change, so OK sends fDescription rather than
				// reading the textarea.
				fDescription = fCategoryDescription.value;
			}
		});
		fInputTextChangeHandler = connect(fCategoryName,EventType.CHANGE, new IEventHandler<Event>() {
			
			public void handle(Event event) {
				dojo.stopEvent(event);
				if(canUpdateProperties()){
					// Preview path: with the title "Edit Category" the last segment of fPath is
					// replaced by the new name, otherwise the name is appended. For example, fPath
					// "A/B" with name "C" gives "A/C" or "A/B/C". fName is updated here, so it is
					// the value OK later sends.
					String rootPath = fPath.substring(0, fPath.lastIndexOf('/'));
					fName= dojo.trim(fCategoryName.value);
					String finalPath = (fDialogBoxTitle == "Edit Category") ? new StringBuilder().append(rootPath).append("/").append(fName).toString() : new StringBuilder().append(fPath).append("/").append(fName).toString();
					// The old preview is removed first so only one path text node remains.
					if(fCategoryPath.hasChildNodes())
						fCategoryPath.removeChild(fCategoryPath.firstChild);
					fCategoryPath.appendChild(dojo.doc.createTextNode(finalPath)); 
				}
			}
		});
	}
	
	private boolean canUpdateProperties() {
		String categoryName = dojo.trim(fCategoryName.value);
		// The earlier error text is removed and hidden before the checks, so at most one message
		// shows.
		if(fErrorMsg.hasChildNodes()){
			fErrorMsg.removeChild(fErrorMsg.firstChild);
			dojo.removeClass(fErrorMsg);
			dojo.addClass(fErrorMsg, "invisible"); //$NON-NLS-1$
		}
		if(categoryName.length() == 0){ 			
			fErrorMsg.appendChild(dojo.doc.createTextNode("Category name can not be empty."));
			dojo.removeClass(fErrorMsg);
			dojo.addClass(fErrorMsg, "visible"); //$NON-NLS-1$
			return false;
		} else {
			// The pattern matches a slash anywhere in the trimmed name.
			JSRegExp exp = new JSRegExp("/");//$NON-NLS-1$
			if(exp.test(categoryName)){
				fErrorMsg.appendChild(dojo.doc.createTextNode("Category name may not contain / character."));
				dojo.removeClass(fErrorMsg);				
				dojo.addClass(fErrorMsg, "visible"); //$NON-NLS-1$
				return false;
			}
			// A name equal to the current fName is allowed, so keeping the name unchanged is not a
			// duplicate. For example, with fName "UI" and siblings ["UI","Core"], "UI" passes and
			// "Core" fails.
			if((categoryName != fName) && (JSArrays.indexOf(fSiblings, categoryName) != -1)){
				fErrorMsg.appendChild(dojo.doc.createTextNode("Category name already present."));
				dojo.removeClass(fErrorMsg);
				dojo.addClass(fErrorMsg, "visible"); //$NON-NLS-1$
				return false;
			} 
		}
		return true;
	}

	private void onCancel(MouseEvent event) {
		dojo.stopEvent(event);
		hide();
	}

	private void disconnectHandlers() {
		if (fClickOkHandler != null) {
			disconnect(fClickOkHandler);
			fClickOkHandler = null;
		}
		if (fClickCancelHandler != null) {
			disconnect(fClickCancelHandler);
			fClickCancelHandler = null;
		}
		if(fInputTextChangeHandler != null){
			disconnect(fInputTextChangeHandler);
			fInputTextChangeHandler = null; 
		}
		if(fTextAreaTextChangeHandler != null){
			disconnect(fTextAreaTextChangeHandler);
			fTextAreaTextChangeHandler = null; 
		}
	}
	
	public void show() {
	     Dialog.DialogParameters args =  new Dialog.DialogParameters();
         args.width ="400px";
         args.contentNode = this.domNode;
         args.primaryTitle = fDialogBoxTitle;
         args.onClose = new StyledBox.IStyledBoxCallback() {
				
				public boolean invoke() {
					onDialogClosed();
					return true;
				}
         };
         fDialog=new Dialog(args);
         // The name field gets focus once the dialog is built.
         fCategoryName.focus();
	}

	public void hide() {
		// fDialog is null before show and after onDialogClosed, so hide then does nothing.
		if(this.fDialog != null){
			this.fDialog.close(null);
		}
	}

	private void onDialogClosed() {
		// Clears the dialog reference, then destroys the widget without preserving its DOM.
		fDialog = null;
		destroy(false);
	}

	@Override
	public void destroy(boolean preserveDom) {
		// Handlers are disconnected before the base widget is torn down.
		disconnectHandlers();
		super.destroy(preserveDom);
	}

}
