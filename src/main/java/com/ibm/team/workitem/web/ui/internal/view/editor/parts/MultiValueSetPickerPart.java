/*
 * An abstract templated widget part that lists an attribute's values in a ListWidget, with a
 * per-row Remove action, a "new" command, an "add existing" command and a status indicator.
 * postCreate builds the status indicator and the list from the subclass's getModel and the
 * setupActions and setupCommands hooks, then calls handleValueSetChanged with the current value
 * set. Subclasses supply the model and the addNew, pick and remove behaviour. setReadOnly updates
 * the _isReadOnly flag, which the remove filter reads on each check, and hides or shows the
 * commands.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.rtc.foundation.web.ui.widgets.StatusIndicator;
import com.ibm.team.workitem.web.ui.internal.MultiValueSetPickerPartMessages;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;
import com.ibm.team.workitem.web.ui.internal.view.layout.ListWidget;

/**
 * A part with list widget, buttons for adding new and existing, and a status icon
 */
public abstract class MultiValueSetPickerPart extends AbstractAttributePart implements _Templated {
    
    /**
     * CSS class put on a command element to hide it; setupCommands and setReadOnly add or remove
     * it.
     */
    protected static final String HIDDEN_CLASS = "hidden";
    
    /**
     * The HTMLElement fields below are never assigned in this code; _Templated fills such fields
     * from attach points in this template.
     */
    @InitializeInPrototype
    private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/editor/templates/MultiValueSetPickerPart.html");
        
    @SuppressWarnings("serial")    
    public static class MultiValueSetPickerParams extends AbstractAttributePartParams {}

    private HTMLElement _statusIcon;    
    private HTMLElement _border;    
    private HTMLElement _title;    
    private HTMLElement _commands;    
    private HTMLElement _newCommand;    
    private HTMLElement _addCommand; 
    private HTMLElement _content; 
    
    private StatusIndicator _statusIndicator;   
        
    @SuppressWarnings("unused")
    private final Class<MultiValueSetPickerPartMessages> MultiValueSetPickerPartMessages = MultiValueSetPickerPartMessages.class;
 
    private ListWidget _listWidget;
    
    /**
     * Read by readOnlyFilter each time the list asks, so changing it and refreshing the list
     * updates which rows offer Remove.
     */
    private boolean _isReadOnly; 
    
    public MultiValueSetPickerPart(MultiValueSetPickerParams args) {
        super(args);        
    }

    /**
     * The ListWidget is built only after setupActions and setupCommands have filled its
     * parameters, because its constructor consumes them. handleValueSetChanged runs last, once the
     * list exists.
     */
    public void postCreate() {
        super.postCreate();
        
        _statusIndicator = new StatusIndicator();
        dojo.place(_statusIndicator.domNode, _statusIcon);
        
        ListWidget.ListWidgetParameters args = new ListWidget.ListWidgetParameters();
        args.model = this.getModel();
        
        setupActions(args);
        setupCommands(args);
        _listWidget = new ListWidget(args);
        _content.appendChild(_listWidget.domNode);
        
        handleValueSetChanged(getValueSet());
    }

    /**
     * Each command gets a click handler only when available; otherwise it is hidden and never
     * wired. Handlers call dojo.stopEvent so the click does not propagate or trigger the element's
     * default action.
     */
    protected void setupCommands(ListWidget.ListWidgetParameters args) {        
        if (hasNewCommand()) {
            connect(_newCommand, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
                public void handle(MouseEvent event) {
                    dojo.stopEvent(event);
                    addNew();
                }
            });
        } else {
            dojo.addClass(_newCommand, HIDDEN_CLASS);
        }
        
        if (hasAddCommand()) {
            connect(_addCommand, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
                public void handle(MouseEvent event) {
                    dojo.stopEvent(event);
                    pick();
                }
            });
        } else {
            dojo.addClass(_addCommand, HIDDEN_CLASS);
        }
    }
    
    protected boolean hasAddCommand() {
        // False when the work item has no such attribute; otherwise true only if the attribute has
        // a value set, so an attribute without one hides the add command.
        return getWorkItem().getAttribute(_attributeId) != null ? getWorkItem().getAttribute(_attributeId).hasValueSet() : false;
    }

    protected boolean hasNewCommand() {
        return true;
    }

    protected void setupActions(ListWidget.ListWidgetParameters args) {
        args.actions = new JSArray<ListWidget.Action>();
        ListWidget.Action action = new ListWidget.Action("Remove", "Remove this element", ImagePool.REMOVE.toUri());        
        // Passes the clicked row's index and value to the subclass's remove.
        action.onTrigger = new IEventHandler<ListWidget.ActionEvent>() {
            public void handle(ListWidget.ActionEvent event) {
                MultiValueSetPickerPart.this.remove(event.itemIndex, event.itemValue);
            }
        };
        action.filter = readOnlyFilter();
        args.actions.push(action);
    }

    protected ListWidget getListWidget() {
        return _listWidget;
    }
    
    protected HTMLElement getNewCommand() {
        return _newCommand;        
    }
    
    protected HTMLElement getAddCommand() {
        return _addCommand;        
    }
    
    protected abstract ListWidget.ListModel getModel();
        
    protected abstract void addNew();
    
    protected abstract void pick();
    
    protected abstract void remove(int index, Object value);
    
    /**
     * Ignores index and value, so every row gets the same answer; read-only hides Remove on all
     * rows at once.
     */
    protected ListWidget.IFilter readOnlyFilter() {
        return new ListWidget.IFilter() {
            @SuppressWarnings("unused")
            public boolean isApplicable(int index, Object value) {
                return !_isReadOnly;
            }
        };
    }
    
    /**
     * The null check lets this run before postCreate has built the list; refresh makes the list
     * re-run the filter. When leaving read-only, each command is shown only if its has... check
     * passes, so a command that setupCommands hid and never wired stays hidden.
     */
    public void setReadOnly(boolean isReadOnly) {
        _isReadOnly = isReadOnly;
        if (_listWidget != null)
            _listWidget.refresh();
        if (isReadOnly) {
            dojo.addClass(_newCommand, HIDDEN_CLASS);
            dojo.addClass(_addCommand, HIDDEN_CLASS);
        } else {
            if (hasNewCommand()) {
                dojo.removeClass(_newCommand, HIDDEN_CLASS);
            }
            if (hasAddCommand()) {
                dojo.removeClass(_addCommand, HIDDEN_CLASS);
            }
        }
    }

	protected StatusIndicator getStatusIndicator() {
		return _statusIndicator;
	}
	
	/**
	 * Child widgets are destroyed and their fields nulled before the superclass runs, so a second
	 * destroy call skips them.
	 */
	@Override
    public void destroy(boolean preserveDom) {
        if (_listWidget != null) {
            _listWidget.destroy(preserveDom);
            _listWidget = null;
        }
        if (_statusIndicator != null) {
            _statusIndicator.destroy(preserveDom);
            _statusIndicator = null;
        }
        super.destroy(preserveDom);
    }
    
}
