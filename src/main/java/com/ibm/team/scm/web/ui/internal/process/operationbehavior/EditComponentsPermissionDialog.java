/*
 * Shows an EditComponentsPermissionWidget in a modal dialog and hands the edited stream component
 * permissions to a caller's callback. The constructor stores the title, widget parameters and
 * callback. postCreate wires the widget's change notification to enable OK, places the widget and
 * connects the Cancel and OK buttons. show must then be called to open the dialog, because both
 * button handlers close it through the dialog it creates. destroy releases the widget and dialog,
 * then disconnects the button listeners.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;

public class EditComponentsPermissionDialog extends _Widget implements _Templated {

	@InitializeInPrototype
    protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web",
    		"ui/internal/process/operationbehavior/templates/EditComponentsPermissionDialog.html"); //$NON-NLS-1$
    
    private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
    
    private HTMLElement _contentNode; // Provided by template
    private HTMLButtonElement _okButton; // Provided by template
    private HTMLElement _cancelButton; // Provided by template
    
    private Dialog _dialog;
    private EditComponentsPermissionWidget _editComponentsPermissionWidget;
    /**
     * Both button connections are kept here so destroy can disconnect them.
     */
    private JSArray<ConnectHandle> _connectHandlers = new JSArray<ConnectHandle>();
    
    private String _title;
    private EditComponentsPermissionWidget.EditComponentsPermissionWidgetParams _widgetParams;
    /**
     * Called only from the OK handler, and only with non-null permissions.
     */
    private IEditComponentPermissionsDialogCallback _okCallback;
    
    public interface IEditComponentPermissionsDialogCallback extends IJSFunction {
        void invoke(StreamComponentsPreconditionRepresentation.StreamComponentsPermissionWrapper permissions);
    }

	public static class EditComponentsPermissionDialogParams extends _WidgetParameters {
		public String title;
		public EditComponentsPermissionWidget.EditComponentsPermissionWidgetParams widgetParams;
		public IEditComponentPermissionsDialogCallback okCallback;
	}

	public EditComponentsPermissionDialog(EditComponentsPermissionDialogParams params) {
	    super(params);
	    
	    _title = params.title;
	    _widgetParams = params.widgetParams;
	    _okCallback = params.okCallback;
	}

	@Override
	public void postCreate() {
		super.postCreate();

		// Looks up the private method by its name string, so renaming _componentsPermissionChanged
		// breaks this. The handler is stored on the params object the caller passed in, so the
		// caller's object is changed too.
		_widgetParams.permissionChangeHandler = (EditComponentsPermissionWidget.IComponentsPermissionChangedHandler)Functions.getFunction(this, "_componentsPermissionChanged"); //$NON-NLS-1$
		_editComponentsPermissionWidget = new EditComponentsPermissionWidget(_widgetParams);

		dojo.place(_editComponentsPermissionWidget.domNode, _contentNode);
		_connectHandlers.push(dojo.connect(_cancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// Cancel closes without calling the callback, so nothing is returned.
				_dialog.close(null);
			} 
		}));
		
		_connectHandlers.push(dojo.connect(_okButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				StreamComponentsPreconditionRepresentation.StreamComponentsPermissionWrapper permissions = _editComponentsPermissionWidget.getStreamComponentsPermission();
				// When the widget returns null, the callback is skipped but the dialog still
				// closes.
				if(permissions != null){
					_okCallback.invoke(permissions);
				}
				_dialog.close(null);
			} 
		}));
	}
	
	public void show() {
		Dialog.DialogParameters args = new Dialog.DialogParameters();
		// This widget's own DOM becomes the dialog content, with a fixed width of 50em.
		args.contentNode = domNode;
		args.primaryTitle = _title;
		args.destroyContents = true;
		args.width = "50em"; //$NON-NLS-1$
		_dialog = new Dialog(args);
	}

	public void destroy(boolean preserveDom) {
		if (_editComponentsPermissionWidget != null) {
			_editComponentsPermissionWidget.destroy(preserveDom);
			_editComponentsPermissionWidget = null;
		}
		
		if (_dialog != null) {
			_dialog.destroy(preserveDom);
			_dialog = null;
		}
		
		// Copied to a plain array for iteration; null entries are skipped.
		ConnectHandle[] handles = (ConnectHandle[]) _connectHandlers.toArray();
		for (ConnectHandle handle : handles) {
			if (handle != null) {
				dojo.disconnect(handle);
			}
		}
		
		super.destroy(preserveDom);
	}

	private void _componentsPermissionChanged() {
		// Assigning "" to the disabled property enables the OK button, because an empty string is
		// falsy; it runs whenever the widget reports a permission change.
		_okButton.disabled = "";//$NON-NLS-1$
	}
}
