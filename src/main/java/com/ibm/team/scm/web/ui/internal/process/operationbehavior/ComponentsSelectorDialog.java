/*
 * Shows a component-picking widget inside a dialog and hands the chosen ComponentDTO array to a
 * callback supplied by the caller. The constructor keeps the title, callback and widget
 * parameters. postCreate then registers this object as the widget's selection-change and
 * double-click handler, builds the widget, places it in the template's content node and wires the
 * OK and Cancel clicks. Only show creates the Dialog, so the Cancel, OK and double-click paths,
 * which all close it, rely on show having run first. destroy releases the dialog, the widget and
 * the click connections.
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
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.scm.web.dtos.ComponentDTO;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;

public class ComponentsSelectorDialog extends _Widget implements _Templated, AbstractComponentSelectorWidget.IComponentSelectionChangeHandler,
        AbstractComponentSelectorWidget.IOnDblClickHandler {

    @InitializeInPrototype
    protected String templatePath = dojo.moduleUrl(
            "com.ibm.team.scm.web", "ui/internal/process/operationbehavior/templates/ComponentsSelectorDialog.html"); //$NON-NLS-1$ //$NON-NLS-2$

    private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

    private HTMLElement _contentNode;
    private HTMLButtonElement _okButton;
    private HTMLButtonElement _cancelButton;

    private Dialog _dialog;
    private AbstractComponentSelectorWidget _componentSelectorWidget;
    /**
     * Handles returned by dojo.connect for the OK and Cancel clicks, kept so destroy can
     * disconnect them.
     */
    private JSArray<ConnectHandle> _connectHandlers = new JSArray<ConnectHandle>();

    private String _title;
    private IComponentSelectorDialogCallback _okCallback;
    private AbstractComponentSelectorWidget.ComponentSelectorWidgetParams _widgetParams;

    public static class ComponentSelectorDialogParams extends _WidgetParameters {
        public String title;
        public IComponentSelectorDialogCallback okCallback;
        public AbstractComponentSelectorWidget.ComponentSelectorWidgetParams widgetParams;
    }

    public interface IComponentSelectorDialogCallback extends IJSFunction {
        public void invoke(ComponentDTO[] components);
    }

    public ComponentsSelectorDialog(ComponentSelectorDialogParams params) {
        super(params);
        this._title = params.title;
        this._okCallback = params.okCallback;
        this._widgetParams = params.widgetParams;
    }

    @Override
    public void postCreate() {
        super.postCreate();

        // the component selector widget should have it's onDblClick  event handled by the dialog, since when the item is dbl clicked, the dialog should close
        // so we set the onDblClickHandler on the widgetParams to the this object.
        this._widgetParams.onDblClickHandler = this;
        // Both handlers are put on the params before the widget below is built from them, so the
        // widget's selection and double-click events reach this dialog.
        this._widgetParams.selectionChangeHandler = this;

        // A non-null streamOrWorkspace picks the widget that lists that stream's or workspace's
        // components; otherwise the repository-search widget is used.
        if (_widgetParams.streamOrWorkspace != null) {
            this._componentSelectorWidget = new SelectComponentsInStreamOrWorkspaceWidget(this._widgetParams);
        } else {
            this._componentSelectorWidget = new SearchAndSelectComponentsInRepoWidget(this._widgetParams);
        }

        dojo.place(this._componentSelectorWidget.domNode, _contentNode);

        this._connectHandlers.push(dojo.connect(this._cancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {

            public void handle(MouseEvent event) {
                // Cancel closes the dialog without calling the callback, so the caller gets no
                // result.
                _dialog.close(null);
            }
        }));

        this._connectHandlers.push(dojo.connect(this._okButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {

            public void handle(MouseEvent event) {
                // OK passes whatever the widget currently reports as selected.
                _closeWithSelection(_componentSelectorWidget.getSelectedComponents());
            }
        }));
    }

    public void show() {
        Dialog.DialogParameters args = new Dialog.DialogParameters();
        // The dialog displays this widget's own root node, which holds the placed selector widget.
        args.contentNode = domNode;
        args.primaryTitle = _title;
        args.destroyContents = true;
        args.width = "47em"; //$NON-NLS-1$
        _dialog = new Dialog(args);
    }

    @Override
    public void destroy(boolean preserveDom) {
        // Each part is nulled after it is destroyed, so a second destroy call skips it.
        if (_dialog != null) {
            _dialog.destroy(preserveDom);
            _dialog = null;
        }

        if (_componentSelectorWidget != null) {
            _componentSelectorWidget.destroy(preserveDom);
            _componentSelectorWidget = null;
        }

        // toArray gives a plain array to loop over; null entries are skipped before disconnecting.
        for (ConnectHandle connectHandle : _connectHandlers.toArray()) {
            if (connectHandle != null) {
                dojo.disconnect(connectHandle);
            }
        }

        super.destroy(preserveDom);
    }

    // This is going to be called by the onDblClick Handler
    public void closeWithSelection(ComponentDTO selectedComponent) {
        // Wraps the single double-clicked component in a one-element array, so the callback always
        // receives an array whether OK or a double-click closed the dialog.
        this._closeWithSelection(new ComponentDTO[] { selectedComponent });
    }

    public void componentSelectionChanged(boolean componentsSelected) {
        // The OK button is disabled whenever the widget reports that nothing is selected.
        this._okButton.disabled = componentsSelected ? "" : "disabled";//$NON-NLS-1$ //$NON-NLS-2$
    }

    private void _closeWithSelection(ComponentDTO[] selectedComponents) {
        // The callback runs before the dialog closes, so the caller sees the selection while the
        // dialog is still open.
        this._okCallback.invoke(selectedComponents);
        _dialog.close(null);
    }
}
