/*
 * Edits a JSON precondition that decides whether a change needs a comment, a work item, either one
 * or both, and, for work items, an owner and a target setting. initialize parses the content into
 * a RequireWorkItemEditorModel and copies its values into four radio inputs and two drop-downs.
 * Each handler writes the user's choice back into the model, refreshes which drop-downs are
 * enabled and marks changes pending. getContent serializes the model's data back to JSON, so it
 * returns null until initialize has run. The element fields are used without null checks, so they
 * must be set before initialize is called.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.ProcessSpecificationConstants;

public class RequireWorkItemEditor extends AbstractOperationBehaviorCustomEditor implements _Templated {

    @InitializeInPrototype
    protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/process/operationbehavior/templates/RequireWorkItemEditor.html");
    
    private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
    
    private Class<ProcessSpecificationConstants> _processSpecConstants = ProcessSpecificationConstants.class;
    
    /**
     * Reset to false by initialize and set to true by modelChanged; changesPending reports it.
     */
    private boolean _changesPending;
    
    private HTMLInputElement _commentOption;
    private HTMLInputElement _workitemOption;
    private HTMLInputElement _anyOption ;
    private HTMLInputElement _bothOption;
    private HTMLSelectElement _workItemOwnerDropDown;
    private HTMLSelectElement _plannedForDropDown;
    private HTMLElement _messagesDiv;
    
    private MessageDisplayWidget _messageDisplayWidget;
    private RequireWorkItemEditorModel _model; 
    private boolean enableSave = true;

	public RequireWorkItemEditor(AbstractOperationBehaviorCustomEditorParams params) {
		super(params);
	}
    
    @Override
    public void postCreate() {
        super.postCreate();
        // Created after super.postCreate so that _messagesDiv already exists to place the widget's
        // node into.
        _messageDisplayWidget = new MessageDisplayWidget();
        dojo.place(_messageDisplayWidget.domNode, _messagesDiv);
    }
    
    @Override
    public void initialize(String content, String accessBehaviorId) {
        super.initialize(content, accessBehaviorId);
        _changesPending = false;
        
        _model = new RequireWorkItemEditorModel(content);
        
        // These getters create a missing workitem element with "optional" defaults, so even
        // content saved as "comment" gains one here.
        _workItemOwnerDropDown.value = _model.getWorkItemOwnerValue();
        _plannedForDropDown.value = _model.getWorkItemTargetValue();
        
        // At most one radio is checked: a value outside the four known strings leaves all of them
        // unchecked.
        _commentOption.checked = _model.getRequiredValue().equals("comment");
        _workitemOption.checked = _model.getRequiredValue().equals("workitem");
        _anyOption.checked = _model.getRequiredValue().equals("workitem-or-comment");
        _bothOption.checked = _model.getRequiredValue().equals("workitem-and-comment");
        
        this._updateCombos();
    }
    
    /**
     * Disables both drop-downs only for "comment"; every other value, unknown ones included,
     * enables them.
     */
    private void _updateCombos() {
    	boolean disabledValue = false;
    	if(_model.getRequiredValue().equals("comment")) {
    		disabledValue = true;
    	}
    	_workItemOwnerDropDown.disabled = disabledValue;
    	_plannedForDropDown.disabled = disabledValue;
    }
    
    @Override
    public void destroy(boolean preserveDom) {
        // The null check lets destroy run twice, or before postCreate, without failing.
        if (_messageDisplayWidget != null) {
            _messageDisplayWidget.destroy(preserveDom);
            _messageDisplayWidget = null;
        }
        super.destroy(preserveDom);
    }
    
    protected String getContent() {
        if (_model != null) {
        	// Serialized compactly; a fresh model read by initialize gives
        	// {"requires":{"value":"workitem","workitem":{"owner":"optional","target":"optional"}}}.
        	return dojo.toJson(_model._preconditionData, false);
        }
        return null;
    }
    
    protected boolean canSave() {
        // nothing can be invalid with this custom editor
        return enableSave;
    }

    protected String validate() {
        return null;
    }

    protected boolean changesPending() {
        return _changesPending;
    }
    
    /**
     * Every handler ends here, so any input event marks changes pending, even one that picks the
     * value already set.
     */
    private void modelChanged() {
        _changesPending = true;
        notifyContentChanged();
    }
    
    /**
     * The model is updated before _updateCombos because that method reads the required value from
     * the model, not from the radio input.
     */
    void _commentOptionSelected() {
        _model.setRequiredValue("comment");
        this._updateCombos();
        modelChanged();
    }
    
    void _workItemOptionSelected() {        
        _model.setRequiredValue("workitem");
        this._updateCombos();
        modelChanged();
    } 
    
    void _anyOptionSelected() {
        _model.setRequiredValue("workitem-or-comment");
        this._updateCombos();
        modelChanged();
    }
    
    void _bothOptionSelected() {
        _model.setRequiredValue("workitem-and-comment");
        this._updateCombos();
        modelChanged();
    }
    
    /**
     * Drop-down changes leave the required value alone, so the enabled state does not need
     * refreshing.
     */
    void _plannedForDropDownChanged() {
        _model.setWorkItemTargetValue(_plannedForDropDown.value);
        modelChanged();
    }
    
    void _workItemOwnerDropDownChanged() {
        _model.setWorkItemOwnerValue(_workItemOwnerDropDown.value);
        modelChanged();
    }
    
    public static class RequireWorkItemPreconditionData {
        public RequiresElement requires;
    }
    
    public static class RequiresElement {
        public WorkItemElement workitem;
        public String value;
    }
    
    public static class WorkItemElement {
        public String target;
        public String owner;
    }
    
    /**
     * Wraps the parsed precondition object and ensures that requires, and lazily
     * requires.workitem, exist before they are read or written.
     */
    public static class RequireWorkItemEditorModel extends DojoObject {

    	RequireWorkItemPreconditionData _preconditionData;

        public RequireWorkItemEditorModel(String content) {
            // The parsed object is cast without checking its shape; only a null result or a
            // missing requires is repaired below.
            _preconditionData = (RequireWorkItemPreconditionData) dojo.fromJson(content);

            if (_preconditionData == null) {
                _initPreConditionData();
            }
            
            if (_preconditionData.requires == null) {
                _initializeRequires();
            }
        }
        
        public String getRequiredValue() {
            return _preconditionData.requires.value;
        }
        
        public void setRequiredValue(String value) {
            _preconditionData.requires.value = value;
            
            // Choosing "comment" drops the workitem element, so the saved JSON has no owner or
            // target; a later getter or setter recreates it with "optional" values.
            if (value == "comment") {
                _preconditionData.requires.workitem = null;
            }
        }
        
        public String getWorkItemOwnerValue() {
            // Called on every read and write so that workitem is never null here, even after
            // "comment" has removed it.
            _initializeWorkItem();

            
            
            return _preconditionData.requires.workitem.owner;
        }
        
        public String getWorkItemTargetValue() {
            _initializeWorkItem();

            return _preconditionData.requires.workitem.target;
        }
        
        public void setWorkItemOwnerValue(String value) {
            _initializeWorkItem();
            
            _preconditionData.requires.workitem.owner = value;
        }
        
        public void setWorkItemTargetValue(String value) {
            _initializeWorkItem();
            
            _preconditionData.requires.workitem.target = value;
        }
    
        public RequireWorkItemPreconditionData getPreconditionData() {
            return _preconditionData;
        }
    
        private void _initPreConditionData() {
            _preconditionData = new RequireWorkItemPreconditionData();

            _initializeRequires();
        }

        private void _initializeRequires() {
            _preconditionData.requires = new RequiresElement();
            // New or incomplete data defaults to requiring a work item.
            _preconditionData.requires.value = "workitem";
        }

        /**
         * Returns early so values that already exist are never overwritten by the defaults.
         */
        private void _initializeWorkItem() {
            if (_preconditionData.requires.workitem != null) {
                return;
            }

            _preconditionData.requires.workitem = new WorkItemElement();
            _preconditionData.requires.workitem.owner = "optional";
            _preconditionData.requires.workitem.target = "optional";
        }
    }
}
