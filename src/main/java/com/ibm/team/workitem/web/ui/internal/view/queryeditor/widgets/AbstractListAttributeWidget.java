package com.ibm.team.workitem.web.ui.internal.view.queryeditor.widgets;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLDocument;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.dtos.UIItemSetDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.client.internal.query.UIItem;
import com.ibm.team.workitem.web.client.internal.query.Variable;
import com.ibm.team.workitem.web.ui.internal.view.queryeditor.ConditionSection;
import com.ibm.team.workitem.web.ui.internal.view.queryeditor.Presentation;

/**
 * Encapsulates the common behavior for a list widget (i.e. one that displays a list of selectable elements).  The widget
 * consists of a multi select html element for which the set of content elements depends on the element content assist 
 * process
 */
public abstract class AbstractListAttributeWidget extends _Widget implements _Templated {
    
    /**
     * Constructor parameters for a {@link AbstractListAttributeWidget}
     */
    public static class AbstractListAttributeWidgetParams extends _WidgetParameters {
        /**
         * The presentation this widget is rendering values for
         */
        public Presentation presentation;

        /**
         * The nested {@link ConditionSection} this presentation is embedded in
         */
        public ConditionSection section;
        
        /**
         * Flag indicating whether this presentation already has a selection
         */
        public boolean hasSelection;

        /**
         * An optional callback that is fired when the user closes the "add a value" dialog, often to notify widgets about changes in the
         * condition expression.
         */
        public IResultCallback errorCallback;

        /**
         * The current selection for this presentation
         */
        public UIItemDTO[] selection;
        
    }
    
    /**
     * A {@link IJSFunction callback function} that is invoked when the user closes the "add a value" dialog.
     */
    public interface IResultCallback extends IJSFunction {
        /**
         * Handle the result.
         * @param newItemValues The UIItemDTOs that the user selected for this list.
         */
        void onClose(JSArray<UIItemDTO> newItemValues);
    }
    
    /**
     * Internal representation of the data of the select options of the HTML select element
     */
    public static class ListEntry {
        
        public String itemId;
        
        public String name;

        public ListEntry(String itemId, String name) {
            this.itemId = itemId;
            this.name = name;
        }
    };

    // ////////////////////////////////////////
    // Schema Properties
    // ////////////////////////////////////////
    
    @InitializeInPrototype
    protected final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/queryeditor/widgets/templates/AbstractListAttributeWidget.html"); //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * The presentation this widget is rendering values for
     */
    private Presentation _presentation;
    
    /**
     * The current selection
     */
    private UIItemDTO[] _selection;
    
    /**
     * The nested {@link ConditionSection} this presentation is embedded in
     */
    private ConditionSection _section;
    
    /**
     * Flag indicating whether this presentation already has a selection
     */
    private boolean _hasSelection;
    
    // ////////////////////////////////////////
    // Template Fields
    // ///////////////////////////////////////

    /**
     * The HoverPopup to show hover information for the label
     */
    private HoverPopup _hoverPopup;
    
    /**
     * The node to show a label that describes current selection state
     */
    private HTMLElement _statusLabel;
    
    /**
     * The add to selection button
     */
    private Button _addButton;

    /**
     * Handle for disconnecting the add button event handler
     */
    private ConnectHandle _addButtonHandler;

    // ////////////////////////////////////////
    // Internal Fields
    // ///////////////////////////////////////

    /**
     * Html element to show the status of the selection as a tooltip
     */
    private HTMLElement _hoverContent;

    /**
     * Reference to the select element
     */
    private HTMLSelectElement _select;
     
    /**
     * Array of UIItemDTO that are members of this list
     */
    private UIItemDTO[] _valueSet;
    
    /**
     * The current selection of this widget
     */
    private String _currentSelection;
    
    
    public AbstractListAttributeWidget(AbstractListAttributeWidgetParams params) {
        super(params);
        _presentation = params.presentation;
        _selection = params.selection;
        // Starts false. _selectValues and _onSelectionChange set it. Until then getValues returns
        // copies of _selection.
        _hasSelection = false;
        _section = params.section;
    }

    /**
     * @return the current selection
     */
    protected String _getCurrentSelection() {
        return _currentSelection;
    }
    
    /**
     * @return the select html element
     */
    protected HTMLSelectElement _getSelectElement() { 
        return _select; 
    }

    /**
     * @return the nested condition section of this widget.
     */
    protected ConditionSection _getSection() {
        return _section;
    }

    /**
     * @return the presentation this list widget displays
     */
    protected Presentation _getPresentation() {
        return _presentation;
    }

    /**
     * @return The item ID of the current project of this widget
     */
    protected String _getProjectAreaItemId() {
        return _section.getProjectAreaItemId();
    }

    public void postCreate() {
        // Six visible rows, and more than one option can be selected.
        _select.size = 6;
        _select.multiple = true;
        
        _createAddMoreItemsButtons();
        
        HoverPopup.HoverPopupConstructorParameters hoverParams = new HoverPopup.HoverPopupConstructorParameters();
        hoverParams.around = new Node[] { _statusLabel };
        hoverParams.createContents = new HoverPopup.ICreateContentsCallback() {
            
            public Node invoke(HoverPopup hoverPopup) {
                // Builds an empty div only when updateStatusLabel has not yet made the hover
                // content.
                if (_hoverContent == null) {
                    _hoverContent = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs());
                }

                return _hoverContent;
            }
        };

        _hoverPopup = new HoverPopup(hoverParams);        
		
		if (_hasValueSet()) {
		    String attributeId = _presentation.getAttribute().getId();
		    
		    // The callbacks are found by method name. Renaming _initValues or _handleError breaks
		    // the response dispatch with no compile error.
		    ServiceResponseHandler<UIItemSetDTO> srh = new ServiceResponseHandler<UIItemSetDTO>(this, "_initValues", "_handleError"); //$NON-NLS-1$ //$NON-NLS-2$
		    WorkItemClient.ParmsGetAllQueryableValues params = new WorkItemClient.ParmsGetAllQueryableValues();
		    params.attributeId = attributeId;
		    params.includeArchived = true;
			params.projectAreaItemId = _getProjectAreaItemId();
		    WorkItemClient.getAllQueryableValues(srh, params);
		} else {
		    // There is no value set to load, so the only options are those made from the initial
		    // selection.
		    _selectValues(_selection);
		}
    }

    
    /**
     * @return <code>true</code> if the attribute of this widget has a value set, else <code>false</code>  
     */
    protected boolean _hasValueSet() {
        return _presentation.getAttribute().hasValueSet();
    }

    /**
     * Initializes the attribute values and setup the select
     * @param values The UIItemSetDTO containing the attribute value ids and labels.
     */
    protected void _initValues(UIItemSetDTO values) {
        // The response comes in asynchronously. Without a select node there is nothing to fill.
        if (_select == null) {
            return;
        }
        
        if (values == null || values.uiItems == null) {
            return;
        }
        _valueSet = values.uiItems;
        // Drops every option, including ones added from the selection. _selectValues then adds
        // back any selected item missing from the value set, after the loaded values.
        _select.options.length = 0;
        _addValues(_valueSet, false);
        _selectValues(_selection);
        
        // Setting the width to "0" and then back to "" makes the select lay out again, so it
        // resizes to the new options.
        _select.style.width = "0"; //$NON-NLS-1$
        _select.style.width = ""; //$NON-NLS-1$
    }
    
    /**
     * Called when loading the values fails; the error is ignored.
     * 
     * @param errorData the data of the error
     */
    protected void _handleError(TeamRepositoryExceptionData errorData) {
    }

    public UIItemDTO[] getValues() {
        UIItemDTO[] selection = JSArrays.create();
        // Before any selection is made, returns copies of the initial selection. _selection must
        // not be null on this path.
        if (!_hasSelection) {
            return _getInitialSelectionValues();
        }
        // Every child is treated as an option. Its id attribute, set in _createOption, carries the
        // item id, and its text carries the label.
        NodeList children = _select.childNodes;
        for (int i = 0; i < children.length; i++) {
            HTMLOptionElement child = (HTMLOptionElement) children.item(i);
            if (child.selected) {
                UIItemDTO uiItem = new UIItemDTO();
                uiItem.id = child.id;
                uiItem.label = child.text;
                JSArrays.push(selection, uiItem, new UIItemDTO[0]);
            }
        }
        return selection;
    }
    
    /**
     * Sets the content of the status label
     * @param operator The operator of this widget
     * @param values The selected values of this widget
     * @param variables The selected parameter variables of this widget
     */
    public void updateStatusLabel(String operator, UIItem[] values, Variable[] variables) {
        // Parameter variables count as selected values.
        final int selectionCount = values.length + variables.length ;
        // In a bulk operation an empty selection reads "0 values selected" instead of "Any value
        // selected".
        if (selectionCount == 0 && !_presentation.isBulkOperationPart()) {
            _statusLabel.innerHTML = "Any value selected"; //$NON-NLS-1$
        } else if (selectionCount == 1) {
            _statusLabel.innerHTML = "1 value selected"; //$NON-NLS-1$
        } else {
            _statusLabel.innerHTML = JSStrings.substitute("${0} values selected", new Object[] { selectionCount }); //$NON-NLS-1$
        }
        // Replaces the cached hover content, so the lazy createContents callback returns this
        // latest version.
        _hoverContent = _createHoverContent(operator, values, variables);
        _hoverPopup.content = _hoverContent;
    }

   /**
     * Helper method for {@link #updateStatusLabel(String, UIItem[], Variable[])} that builds the hover content
     * @param operator The operator of this widget
     * @param values The selected values of this widget
     * @param variables The selected parameter variables of this widget
     */
    private HTMLElement _createHoverContent(String operator, UIItem[] values, Variable[] variables) {
        HTMLElement hoverContent = (HTMLElement) dojo.create("DIV", null); //$NON-NLS-1$
        dojo.addClass(hoverContent, "com-ibm-team-workitem-queryeditor-abstractlist-widget-hoverContent"); //$NON-NLS-1$

        int selectionCount = values.length + variables.length;
        if (hoverContent.hasChildNodes()) {
            hoverContent.innerHTML = ""; //$NON-NLS-1$
        }
        HTMLDocument document = BrowserEnvironment.window.document;

        // Fill in HoverPopup
        String noValueText;
        Node selectionText;
        String elementType;
        // A bulk operation shows plain paragraphs and "No Selection". Otherwise a header with the
        // attribute label and operator comes before a list of items, with "Any" when nothing is
        // selected.
        if (_presentation.isBulkOperationPart()) {
            noValueText = "No Selection"; //$NON-NLS-1$
            selectionText = document.createElement("p"); //$NON-NLS-1$
            elementType = "p"; //$NON-NLS-1$
        } else {
            noValueText = "Any"; //$NON-NLS-1$
            HTMLElement attributeText = (HTMLElement) document.createElement("SPAN"); //$NON-NLS-1$
            attributeText.appendChild(document.createTextNode(_presentation.getAttribute().getLabel()));
            hoverContent.appendChild(attributeText);
            Node operatorText = document.createTextNode(operator);
            hoverContent.appendChild(operatorText);
            selectionText = document.createElement("ul"); //$NON-NLS-1$
            elementType = "li"; //$NON-NLS-1$
        }

        if (selectionCount == 0) {
            Element selectionItem = document.createElement(elementType);
            selectionItem.appendChild(document.createTextNode(noValueText));
            selectionText.appendChild(selectionItem);
        } else {
            // Variables are listed before values.
            for (int idx = 0; idx < variables.length; idx++) {
                Element selectionItem = document.createElement(elementType);
                selectionItem.appendChild(document.createTextNode(variables[idx].getLabel()));
                selectionText.appendChild(selectionItem);
            }
            for (int i = 0; i < values.length; i++) {
                Element selectionItem = document.createElement(elementType);
                selectionItem.appendChild(document.createTextNode(values[i].getLabel()));
                selectionText.appendChild(selectionItem);
            }
        }
        hoverContent.appendChild(selectionText);
        return hoverContent;
    }
    
    /**
     * By default, the button to add more items to this widget is visible.
     * <p/>
     * Subclasses can override this to disable or hide the button (by default, it is visible and enabled). 
     * 
     * @return the buttons visible state, where true is visible and false is not visible.
     */
    protected boolean _showAddMoreItemsButton(){
        return true;
    }
    
    /**
     * Creates the button to select more items
     */
    private void _createAddMoreItemsButtons() {
        if (!_showAddMoreItemsButton()) {
            return;
        }
        Button.ButtonParameters params = new Button.ButtonParameters();
        params.imgClass = Sprites.cssClassName(ImageSource.fromBundleImage("com.ibm.team.workitem.web", "ui/internal/view/queryeditor/images/add_item.gif")); //$NON-NLS-1$//$NON-NLS-2$
        params.title = "Select More Items"; //$NON-NLS-1$
        
        _addButton = new com.ibm.jdojo.jazz.ui.toolbar.Button(params);
        
        IEventHandler<MouseEvent> lambda = new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                _openAddDialog();
            }
        };
        // The handle is kept so that destroy can disconnect the handler.
        _addButtonHandler = connect(_addButton, "onClick", lambda); //$NON-NLS-1$
        // The button sits on the section toolbar, not in this widget's DOM, so destroy has to
        // remove it itself.
        _section.addToolbar(_addButton);
    }
    
    /**
     * Returns an array of UIItemDTO representing the initial values of the list if the selection has not yet been modified.
     * Initially, the selection is defined by the passed in selection, but this is overwritten if the user modifies the selection.
     * 
     * @return an array of UIItemDTO representing the initial values of the list if the selection has not yet been modified
     */
    private UIItemDTO[] _getInitialSelectionValues(){
        UIItemDTO[] selection = JSArrays.create();
        // Copies only id and label into new DTOs, so callers cannot change _selection through the
        // result.
        UIItemDTO[] children = _selection;
        for (int i = 0; i < children.length; i++) {
            UIItemDTO uiItem = new UIItemDTO();
            uiItem.id = children[i].id;
            uiItem.label = children[i].label;
            JSArrays.push(selection, uiItem, new UIItemDTO[0]);
        }
        return selection;
    }
    
    /**
     * Opens a Dialog (via callback) to select more items
     */
    protected abstract void _openAddDialog();
    
    /**
     * Adds the given values to select element, if not already in select element.
     * Selects the given values as well if select is true.
     * @param values Array of UIItems to add
     * @param select <code>true</code> to select the given values
     */
    protected void _addValues(UIItemDTO[] values, boolean select) {
        if (_select == null) {
            return;
        }
        if (values == null || values.length == 0) {
            return;
        }
        
        boolean hasChange = false;
        for(int i = 0; i < values.length; i++) {
            // Options are matched by id, so an item is never added twice. An existing option is
            // only ever selected here, never deselected.
            HTMLOptionElement option = _findItemOption(values[i].id);
            if (option == null) {
                option = _createOption(values[i]);
                _select.appendChild(option);
                // In a bulk operation a new option is selected when its id equals the last stored
                // select value.
                if (!select && _presentation.isBulkOperationPart()) {
                    select = _currentSelection == values[i].id;
                }
                option.selected = select;
                hasChange = true;
            } else if (select) {
                option.selected = select;
            }
        }
        if (hasChange) {
            // Force an update of the select's CSS style
            _select.style.width = "0"; //$NON-NLS-1$
            _select.style.width = ""; //$NON-NLS-1$
        }
    }
    
    /**
     * Selects the given values into the select element. If not already in the element, it will add them first
     * @param selection Array of UIItems to select
     */
    protected void _selectValues(UIItemDTO[] selection) {
        // Counts as a selection even when selection is null or empty. From then on getValues reads
        // the select element.
        _hasSelection = true;
        JSArray<UIItemDTO> missing = new JSArray<UIItemDTO>();
        if (selection != null) {
            for (int i = 0; i < selection.length; i++) {
                UIItemDTO item = selection[i];
                HTMLOptionElement option = _findItemOption(item.id);
                if (option != null) {
                    option.selected = true;
                } else {
                    missing.push(item);
                }
            }
        }
        // In a bulk operation, missing items are added without being selected, except through the
        // _currentSelection match in _addValues.
        boolean isSelection = !_presentation.isBulkOperationPart();
        _addValues((UIItemDTO[])missing.toArray(), isSelection);
    }

    /**
     * Look for an item in the select element
     * @param id the item id
     * @return the option if found, or else <code>null</code>
     */
    private HTMLOptionElement _findItemOption(String id) {
        NodeList children = _select.childNodes;
        for(int i = 0; i < children.length; i++) {
            HTMLOptionElement child = (HTMLOptionElement)children.item(i);
            if (child.id == id) {
                return child;
            }
        }
        return null;
    }

    /**
     * Creates an option element from the given item
     * @param item UIItem to create an option for
     * @return the created option
     */
    protected HTMLOptionElement _createOption(UIItemDTO item) {
        HTMLOptionElement option = (HTMLOptionElement)dojo.create(HTMLTags.OPTION, new HTMLElement.HTMLElementAttrs().id(item.id));
        option.appendChild(dojo.doc.createTextNode(item.label));
        return option;
    }


    /**
     * Stores the current value of the select element, marks the selection as modified and publishes a change.
     */
    protected  void _onSelectionChange() {
        // For a multiple select, value is the value of the first selected option, or "" when none
        // is selected.
        _currentSelection = _select.value;
        _hasSelection = true;
        _publishChangeEvent();
    }


    /**
     * Publishes a change event for the query editor or the condition section
     */
    protected void _publishChangeEvent() {
        // The topic depends on where the section is shown, and each subscriber listens on one
        // topic only.
        if(_section.isEditorPart()) {
            // in editor pane
            dojo.publish("query/editorChanged", new Object[] {}); //$NON-NLS-1$
        } else {
            dojo.publish("query/conditionSectionChanged", new Object[] {}); //$NON-NLS-1$
        }
    }
    
    @Override
    public void destroy(boolean preserveDom) {
        // Fields are set to null after teardown, so calling destroy again skips what is already
        // gone.
        if (_addButton != null) {
            _addButton.destroy(preserveDom);
            _addButton = null;
        }
        if (_addButtonHandler != null) {
            disconnect(_addButtonHandler);
            _addButtonHandler = null;
        }
        if (_hoverPopup != null) {
            _hoverPopup.destroy(preserveDom);
            _hoverPopup = null;
        }
        super.destroy(preserveDom);
    }

}
