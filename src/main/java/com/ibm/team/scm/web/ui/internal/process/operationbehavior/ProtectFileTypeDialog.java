/*
 * Provides a templated dijit widget that edits one file-type protection rule inside a modal
 * Dialog: which matcher is used, the match text, and which change types (addition, delete,
 * content, rename, move) the rule covers. The constructor takes an existing rule entry or creates
 * a new one, and all edits go to a working copy of the rule. That copy is written back to the
 * entry, and the change handler is called, only when OK is clicked. postCreate fills the form from
 * the working copy, DOM event handlers keep the copy in step with the form, and show() must be
 * called to put the widget's domNode into a Dialog.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;

public class ProtectFileTypeDialog extends _Widget implements _Templated {
	
	/**
	 * Callback that receives the rule entry after OK is clicked, with the edited rule already set
	 * on it.
	 */
	public interface IFileTypeRuleChangeHandler extends IJSFunction {
		void FileTypeRuleChanged(ProtectFileTypeEditorModel.MatchRuleModelEntry rule);
	}
	
	/**
	 * Construction arguments; a null ruleModelEntry makes the dialog add a new rule instead of
	 * editing one.
	 */
	public static class ProtectFileTypeDialogParameters extends _WidgetParameters {

		ProtectFileTypeEditorModel.MatchRuleModelEntry ruleModelEntry;
		IFileTypeRuleChangeHandler changeHandler;
		
	}
	
	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
	
	/**
	 * Kept on the prototype so _Templated loads the markup that fills the DOM fields below, which
	 * no shown code assigns.
	 */
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/process/operationbehavior/templates/ProtectFileTypeDialog.html");
		
	private HTMLSelectElement _matcherTypeDropdown;
	private HTMLInputElement _matchTextInput;

	private HTMLElement _allChangeTypesContainer;
	private HTMLElement _validationError;
	private HTMLSelectElement _changeTypeDropdown;
	private HTMLInputElement _additionChangeType;
	private HTMLInputElement _deleteChangeType;
	private HTMLInputElement _contentChangeType;
	private HTMLInputElement _renameChangeType;
	private HTMLInputElement _moveChangeType;
	private HTMLButtonElement _okButton;

	/**
	 * The entry passed in, or a new one; its _rule is replaced only in okButtonClicked.
	 */
	private ProtectFileTypeEditorModel.MatchRuleModelEntry _ruleModelEntry;
	private IFileTypeRuleChangeHandler _changeHandler;
	/**
	 * Working copy that every handler edits: a clone of the entry's rule, or the new rule itself
	 * when adding.
	 */
	private ProtectFileTypeEditorModel.VersionableMatchRule _matchRule;
	
	private Dialog _dialog;
	
	private static final String STYLE_DISABLE_TEXT = "disableText";
	/**
	 * The five change-type checkboxes, which are disabled and cleared together when the rule
	 * matches all change types.
	 */
	private HTMLInputElement[] _elementsToDisable;
	private boolean _isNew = false;
		
	private Text _filePatternHoverTextNode;
	private HoverPopup _filePatternHoverPopup;

	public ProtectFileTypeDialog(final ProtectFileTypeDialogParameters params) {
		this._ruleModelEntry = params.ruleModelEntry;
		if (this._ruleModelEntry == null) {
			this._matchRule = ProtectFileTypeEditorModel.createVersionableMatchRule();
			this._ruleModelEntry = new ProtectFileTypeEditorModel.MatchRuleModelEntry(this._matchRule);
			this._isNew = true;
		} else {
			// The clone keeps cancelled edits off the caller's rule.
			this._matchRule = (ProtectFileTypeEditorModel.VersionableMatchRule)dojo.clone(this._ruleModelEntry._rule);
		}
		this._changeHandler = params.changeHandler;
	}
	
	public void show() {
		Dialog.DialogParameters args = new Dialog.DialogParameters();
		// destroyContents lets the Dialog dispose of this widget's DOM when it closes.
		args.contentNode = this.domNode;
		args.primaryTitle = this._isNew ? "Add Rule" : "Edit Rule"; // TODO: Nls
		args.width = "430px";
		args.closable = true;
		args.destroyContents = true;
				
		this._dialog = new Dialog(args);
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		this._setupPatternErrorHover();
		this._elementsToDisable = JSArrays.create(); 
		JSArrays.push(this._elementsToDisable, this._additionChangeType, this._deleteChangeType, this._contentChangeType, this._moveChangeType, this._renameChangeType);
		
		// OK starts disabled until some handler reports a change.
		this._okButton.disabled = "true";
		this._setValues();
	}
	
	@Override
	public void destroy(boolean preserveDom) {
    	// The Dialog exists only if show() was called, so it is checked before it is destroyed.
    	super.destroy(preserveDom);
    	
    	if (this._dialog != null) {
    		this._dialog.destroy(preserveDom);
    	}
    	
    	this._filePatternHoverPopup.destroy(preserveDom);
	}
	
	// Event Handler
	public void matcherTypeChanged() {
		if (this._matchRule.type != this._matcherTypeDropdown.value) { // only if the type actually changed
			this._matchRule.type = this._matcherTypeDropdown.value;
			
			// Validity of the regular expression depends on the matcher type, so the current text
			// is checked again whenever the type changes.
			this.isValidMatchText();
			
			this._enableOKButton();
		}
	}

	// Event handler
	public void matcherTextChanged() {
		// Invalid text is never copied into the rule, so the rule keeps the last valid text while
		// the input shows an invalid one.
		if (this.isValidMatchText() && this._matchRule.matchText != this._matchTextInput.value) {
			this._matchRule.matchText = this._matchTextInput.value;
			this._enableOKButton();
		}
	}
	
	// Event handler
	public void changeTypeChanged() {
		// matchAll holds the dropdown value as a string, and "true" means all change types.
		this._matchRule.matchAll = this._changeTypeDropdown.value;
		this._updateChangeTypesStates();
		this._enableOKButton();
	}
	
	// Event handler
	public void okButtonClicked() {
		// Hands the working copy to the entry before the handler is told, so the handler sees the
		// edited rule.
		this._ruleModelEntry._rule = this._matchRule;
		this._changeHandler.FileTypeRuleChanged(this._ruleModelEntry);
		this._dialog.close(null);
	}
	
	// Event handler
	public void cancelButtonClicked() {
		this._dialog.close(null);
	}
	
	// Event handler
	public void additionChangeTypeChanged(Object args) {
		// Change-type flags are kept as the strings "true" and "false", not as booleans.
		this._matchRule.matchAddition = this._additionChangeType.checked ? "true" : "false";
		this._enableOKButton();
	}
	
	// Event handler
	public void deleteChangeTypeChanged() {
		this._matchRule.matchDelete = this._deleteChangeType.checked ? "true" : "false";
		this._enableOKButton();
	}
	
	// Event handler
	public void contentChangeTypeChanged() {
		this._matchRule.matchModify = this._contentChangeType.checked ? "true" : "false";
		this._enableOKButton();
	}
	
	// Event handler
	public void renameChangeTypeChanged() {
		this._matchRule.matchRename = this._renameChangeType.checked ? "true" : "false";
		this._enableOKButton();
	}
	
	// Event handler
	public void moveChangeTypeChanged() {
		this._matchRule.matchMove = this._moveChangeType.checked ? "true" : "false";
		this._enableOKButton();
	}
	
	private void _setValues() {
		this._matcherTypeDropdown.value = this._matchRule.type;
		// A null match text shows as an empty input.
		this._matchTextInput.value = this._matchRule.matchText == null ? "" : this._matchRule.matchText;
		this.isValidMatchText();
		
		this._changeTypeDropdown.value = this._matchRule.matchAll;
		// This runs before the checkboxes are set because it clears every checkbox; in the other
		// order, the saved flags would be wiped from the form.
		this._updateChangeTypesStates();

		this._additionChangeType.checked = this._matchRule.matchAddition.equals("true");
		this._deleteChangeType.checked = this._matchRule.matchDelete.equals("true");
		this._contentChangeType.checked = this._matchRule.matchModify.equals("true");
		this._moveChangeType.checked = this._matchRule.matchMove.equals("true");
		this._renameChangeType.checked = this._matchRule.matchRename.equals("true");
	}

	private void _setupPatternErrorHover() {
		// One text node is made once and handed back on every hover, so the popup always shows the
		// same message.
		this._filePatternHoverTextNode = BrowserEnvironment.window.document.createTextNode("The file pattern is not a valid regular expression.");
		HoverPopup.HoverPopupConstructorParameters args = new HoverPopup.HoverPopupConstructorParameters();
		// The popup is anchored to the validation error marker, so it applies to that marker only.
		args.around = new Node[] { this._validationError };
		args.orientation = HoverPopup.Orientation.BOTTOM;
		args.createContents = new HoverPopup.ICreateContentsCallback() {
			public Node invoke(HoverPopup hoverPopup) {
				return _filePatternHoverTextNode;
			}
		};
		this._filePatternHoverPopup = new HoverPopup(args);
	}
	
	private void _updateChangeTypesStates() {
		// With the dropdown at "true", all five checkboxes are disabled and unchecked and every
		// label inside the container gets disableText; with any other value, they are enabled,
		// still unchecked, and the class is removed.
		boolean disabledState = this._changeTypeDropdown.value.equals("true");
		
		for (int i = 0; i < this._elementsToDisable.length; ++i) {
			this._elementsToDisable[i].disabled = disabledState;
			this._elementsToDisable[i].checked = false;
		}
		
		NodeList allLabels = this._allChangeTypesContainer.getElementsByTagName("label");
		for (int i = 0; i < allLabels.length; i++) {
			if (disabledState) {
				dojo.addClass((Element)allLabels.item(i), STYLE_DISABLE_TEXT);
			} else {
				dojo.removeClass((Element)allLabels.item(i), STYLE_DISABLE_TEXT);
			}
		}
	}
	
	private boolean isValidMatchText() {
		boolean isValidMatchText = true;
		
        // Only REGEX rules are compiled; every other matcher type counts as valid. For example,
        // "*.java" makes the RegExp constructor throw, so that text is invalid under REGEX but
        // accepted under other types.
        if (this._matchRule.type.equals(ProtectFileTypeEditorModel.MatcherType.REGEX.name())) {
        	try {
        		// Checks the input's current value, not the rule's stored text, so that a new
        		// value can be checked before it is saved.
        		new JSRegExp(this._matchTextInput.value);
        	} catch (Exception e) {
        		isValidMatchText = false;
        	}
        }
        
        // the validation error marker is hidden while the match text is valid and shown otherwise
        dojo.toggleClass(this._validationError, "hidden", isValidMatchText);
        return isValidMatchText;
	}

	private void _enableOKButton() {
		// An empty string clears the disabled attribute set to "true" in postCreate, which enables
		// the button.
		this._okButton.disabled = ""; // TODO: only enable if something changed from the start!
	}
}
