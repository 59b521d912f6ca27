/*
 * Lets a user edit a multi-valued enumeration attribute: a list shows the attribute's current
 * values, and dialogs let the user choose more literals from the value set or type a new one. The
 * inner EnumerationListModel reads the values through the part's getValue(), writes changes back
 * with setValue on the work item, and fires list events so the list widget redraws. The part hands
 * the widget this model wrapped in a SortedListModel. The part, its comparator and the model all
 * share _valueSet, and until handleValueSetChanged supplies it the model reports no values and
 * pick() does nothing. Attribute and value-set callbacks call _markChanged so that the icon check
 * is redone on the next read.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.IAttributeListener;
import com.ibm.team.workitem.web.ui.internal.view.common.ButtonDialog;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;
import com.ibm.team.workitem.web.ui.internal.view.layout.ListWidget;
import com.ibm.team.workitem.web.ui.internal.view.layout.SortedListModel;

/**
 * Widget part for Enumeration attributes.
 */
public class EnumerationMultiValueSetPickerPart extends MultiValueSetPickerPart {
    
    /** Image indicating no icon. */
    private static final String ICON_NONE_URL = ImagePool.EMPTY.toUri();

    /** Full list of possible values from the attribute. */
    private UIItemDTO[] _valueSet;

    /** Container for the dialog content. */    
    private ButtonDialog _buttonDialog;
    
    /** Content in the dialog. */    
    private SingleStringInputContent _dialogContent;
    
    /** Model used to decouple data from the view component. */
    private EnumerationListModel _model = new EnumerationListModel(this);
    
    /** Model that sorts according to live enumerations first and then orphans. */
    private SortedListModel<UIItemDTO> _sortedModel = new SortedListModel<UIItemDTO>(_model,
            new JSArray.IComparator<UIItemDTO>() {
        // Orders items by their first appearance in _valueSet: scanning from the start, whichever
        // of the two ids is met first sorts earlier. For example, with value-set ids [a, b, c],
        // compare(c, a) meets a at index 0 and returns 1, so a comes first. Items whose ids are
        // absent compare as equal, and a missing value set or a null item also gives 0.
        public int compare(UIItemDTO left, UIItemDTO right) {
            if (_valueSet == null) {
                return 0;
            }
            else if (left == null || right == null) {
                return 0;
            }
            
            for (int i = 0; i < _valueSet.length; i++) {
                if (_valueSet[i] != null && _valueSet[i].id == left.id) {
                    return -1;
                }
                else if (_valueSet[i] != null && _valueSet[i].id == right.id) {
                    return 1;
                }
            }
            
            // Guess at that point neither left or right are in _valueSet and hence
            // they are equal to each other;
            return 0;
        }
    });

    /**
     * Constructor
     * @param args the widget parameters
     */
    public EnumerationMultiValueSetPickerPart(MultiValueSetPickerParams args) {
        super(args);
    }
    
    public void postCreate() {
        super.postCreate();
    }
    
    /**
     * @see com.ibm.team.workitem.web.ui.internal.view.editor.parts.MultiValueSetPickerPart#pick()
     */
    protected void pick() {
        // Without a value set there is nothing to choose from, so no dialog is built.
        if (_valueSet == null) {
            return;
        }
        
        MultiInputContent.MultiInputContentParameters<UIItemDTO> params = new MultiInputContent.MultiInputContentParameters<UIItemDTO>();
        params.labelProvider = new MultiInputContent.ILabelProvider<UIItemDTO>() {
            public String getLabel(UIItemDTO o) {
                return o.label;
            }
        };
        // The filter reports true for archived literals and for literals already held by the
        // model, matched by id through contains.
        params.filter = new MultiInputContent.IFilter<UIItemDTO>() {
            public boolean filter(UIItemDTO item) {
                if (item.isArchived || _model.contains(item)) {
                    return true;
                }
                return false;
            }
        };
        // Each change of selection revalidates the dialog, so its OK state follows the validator
        // below.
        params.onInputChanged = new MultiInputContent.IInputChangeHandler() {
            public void handle() {
                if (_buttonDialog != null) {
                    _buttonDialog.validate();
                }
            }
        };
        params.valueSet = _valueSet;
        final MultiInputContent<UIItemDTO> content = new MultiInputContent<UIItemDTO>(params);
        ButtonDialog.ButtonDialogParameters dialogParams = ButtonDialog.createParameters();
        dialogParams.primaryTitle = "Choose Enumeration Literals";
        dialogParams.dialogContent = content;
        // On OK the chosen literals go to _addItems, which skips ids already present; an empty
        // choice changes nothing.
        dialogParams.onOk = new  ButtonDialog.IOKHandler() {
            public void handle() {
                UIItemDTO[] input = content.getInput();
                if (input == null || input.length == 0) {
                    return;
                }
                _model._addItems(input);
            }
        };
        // Valid only while at least one literal is selected.
        dialogParams.validator = new ButtonDialog.IValidationCallback() {
            public boolean isValid() {
                UIItemDTO[] input = content.getInput();
                if (input == null || input.length <= 0) {
                    return false;
                }
                return true;
            }
        };
        
        // Kept in _buttonDialog so the input-change handler above can reach it once the user
        // starts typing.
        _buttonDialog = new ButtonDialog(dialogParams);
    }
    
    /**
     * @see com.ibm.team.workitem.web.ui.internal.view.editor.parts.MultiValueSetPickerPart#addNew()
     */
    protected void addNew() {
        // Builds a one-field dialog for typing a literal that need not be in the value set;
        // hasNewCommand decides whether this command is offered at all.
        ButtonDialog.ButtonDialogParameters dialogParams = ButtonDialog.createParameters();
        
        SingleStringInputContent.SingleStringInputContentParameters params = new SingleStringInputContent.SingleStringInputContentParameters();
        dialogParams.primaryTitle = "New Enumeration Literal";
        params.title = "";
        params.label = "Name:";
        params.value = "";
        params.onInputChanged = new SingleStringInputContent.IInputChangeHandler() {
            public void handle() {
                if (_buttonDialog != null) {
                    _buttonDialog.validate();
                }
            }
        };
        // Kept in a field because the OK handler and validator read the input from it when they
        // run, not when they are created.
        this._dialogContent = new SingleStringInputContent(params);
        
        dialogParams.dialogContent = this._dialogContent;
        dialogParams.onOk = new ButtonDialog.IOKHandler() {
            public void handle() {
                UIItemDTO item = new UIItemDTO();
                String input = _dialogContent.getInput();
                if(input == null || input.length()==0) {
                    return;
                }
                // The typed text serves as both label and id, so contains and _addItems match it
                // by that text. Its icon is the empty image, so the icon check in _getValues does
                // not count it as having an icon.
                item.label = input;
                item.id = input;
                item.iconUrl = EnumerationMultiValueSetPickerPart.ICON_NONE_URL;
                
                _model._addItem(item);
            }
        };
        
        dialogParams.validator = new ButtonDialog.IValidationCallback() {
            public boolean isValid() {
                String input = _dialogContent.getInput();
                if (input == null || input.length() <= 0) {
                    return false;
                }
                return true;
            }
        };
        
        _buttonDialog = new ButtonDialog(dialogParams);
    }
    
    /**
     * @see com.ibm.team.workitem.web.ui.internal.view.editor.parts.MultiValueSetPickerPart#hasNewCommand()
     */
    protected boolean hasNewCommand() {
        // The new-literal command is offered only when the ALLOW_ANY_VALUE presentation property
        // is set.
        return getBooleanProperty(PresentationProperty.ALLOW_ANY_VALUE);
    }
    
    /**
     * @see com.ibm.team.workitem.web.ui.internal.view.editor.parts.MultiValueSetPickerPart#remove(int, Object)
     */
    protected void remove(int index, Object value) {
        // Removal goes by the item's id, so the index argument is not used.
        _model._removeItem((UIItemDTO) value);
    }

    /**
     * @see com.ibm.team.workitem.web.ui.internal.view.editor.parts.MultiValueSetPickerPart#getModel()
     */
    protected ListWidget.ListModel getModel() {
        // The widget sees the sorted wrapper, which draws its data from _model.
        return _sortedModel;
    }

    /**
     * @see com.ibm.team.workitem.web.ui.internal.view.editor.parts.MultiValueSetPickerPart#handleAttributeValueChanged(com.ibm.team.workitem.web.client.internal.IAttributeListener.AttributeChangeEvent)
     */
    protected void handleAttributeValueChanged(
            IAttributeListener.AttributeChangeEvent event) {
        _model._markChanged();
    }
    
    /**
     * @see com.ibm.team.workitem.web.ui.internal.view.editor.parts.MultiValueSetPickerPart#handleAttributeDependencyChanged(com.ibm.team.workitem.web.client.internal.IAttributeListener.AttributeChangeEvent)
     */
    protected void handleAttributeDependencyChanged(
            IAttributeListener.AttributeChangeEvent event) {
        _model._markChanged();
    }

    /**
     * @see com.ibm.team.workitem.web.ui.internal.view.editor.parts.MultiValueSetPickerPart#handleValueSetChanged(com.ibm.team.workitem.web.client.dtos.query.UIItemDTO[])
     */
    protected void handleValueSetChanged(UIItemDTO[] values) {
        // Stored before _markChanged so that the redraw it triggers already sees the new set when
        // sorting and reading values.
        _valueSet = values;
        _model._markChanged();
    }

    /**
     * Internal model class for use by the list widget.
     */
    private static class EnumerationListModel extends ListWidget.AbstractListModel implements ListWidget.ListModel {
        
        /** The enumeration picker for which this model is the data source. */
        private EnumerationMultiValueSetPickerPart _part;
        
        /** True if there are items in the list with an icon. */
        private boolean _hasIcons;
        
        /** True if the value set has changed but not yet been remeasured. */
        private boolean _needsRefresh = true;
        
        /**
         * Constructor
         * @param part the enumeration picker implementation associated with this model
         */
        public EnumerationListModel(EnumerationMultiValueSetPickerPart part) {
            this._part = part;
        }
        
        /**
         * Returns the attribute's current values, or an empty array if the value set is not yet
         * known or the value is null. While _needsRefresh is set, it also rescans the values and
         * sets _hasIcons if any item has a non-null icon URL not ending in the empty-image URI.
         * This scan runs once after each _markChanged and is put off while the value is null.
         */
        private JSArray<UIItemDTO> _getValues() {
            if (this._part._valueSet == null) {
                // If the value set has not been initialized yet, then there are no
                // values that can possibly match.
                return new JSArray<UIItemDTO>();
            }
            JSArray<UIItemDTO> value = (JSArray<UIItemDTO>) this._part.getValue();
            
            if (this._needsRefresh && value != null) {
                this._needsRefresh = false;
                this._hasIcons = false;
                for (int i = 0; i < value.length; i++) {
                    UIItemDTO item = value.get(i);
                    if (item != null && !endsWith(item.iconUrl, ICON_NONE_URL) && item.iconUrl != null) {
                        this._hasIcons = true;
                    }
                }
            }
            return value != null ? value : new JSArray<UIItemDTO>();
        }
        
        /**
         * Tests for the suffix by searching for it from the last position it could start at. For
         * str "abc/x.gif" and suffix "x.gif", the search starts at 9 - 5 = 4 and finds it there,
         * giving true. A null on either side gives false, and an empty suffix gives true.
         */
        private boolean endsWith(String str, String suffix) {
            if (str == null || suffix == null) {
                return false;
            }
            
            if (str.length() < suffix.length()) {
                return false;
            }
            
            if (suffix.length() == 0) {
                return true;
            }                       
            
            if (str.indexOf(suffix, str.length() - suffix.length()) >= 0) {
                return true;
            }
            
            return false;
        }
        
        /**
         * @see com.ibm.team.workitem.web.ui.internal.view.layout.ListWidget.ListModel#size()
         */
        public int size() {
            // Each query re-reads the values from the part, so the list follows the attribute's
            // current value.
            JSArray<UIItemDTO> values = _getValues();
            return values.length;
        }
        
        /**
         * @see com.ibm.team.workitem.web.ui.internal.view.layout.ListWidget.ListModel#getValueAt(int)
         */
        public Object getValueAt(int index) {
            JSArray<UIItemDTO> values = _getValues();
            return values.get(index);
        }
        
        /**
         * @see com.ibm.team.workitem.web.ui.internal.view.layout.ListWidget.ListModel#getLabelAt(int)
         */
        public Node getLabelAt(int index) {
            JSArray<UIItemDTO> values = _getValues();

            // The index must be below size(); it is used without a bounds check.
            UIItemDTO item = values.get(index);
            HTMLElement result = (HTMLElement) dojo.create(HTMLTags.SPAN, null);
            dojo.addClass(result, "OneLine");
            
            // If there are items with icons, then we want to make them all the same size.
            // Those items with icons will have a custom sprite, and those without icons
            // will have an empty image sprite of the same size.
            if (this._hasIcons && item.iconUrl != null) {
                HTMLElement icon = Sprites.create(ImageSource.fromIconUri(item.iconUrl));
                result.appendChild(icon);
            }
            
            HTMLElement span = (HTMLElement) dojo.create(HTMLTags.SPAN, null);
            // The label goes in as a text node, so its characters are shown as written rather than
            // parsed as markup.
            Text label = BrowserEnvironment.window.document.createTextNode(item.label);
            span.appendChild(label);
            result.appendChild(span);
            return result;

        }
        
        private void _addItem(UIItemDTO item) {
            this._addItems(new UIItemDTO[] { item });
        }
        
        /**
         * Adds each non-null item whose id is not already present. Accepted items are pushed onto
         * the same array, so a repeated id within one call is also added only once. Only if
         * something was added is the array written to the work item attribute and a change event
         * listing the added items fired.
         */
        private void _addItems(UIItemDTO[] items) {
            JSArray<UIItemDTO> values = _getValues();
            ListEvent event = new ListEvent(new JSArray<Object>(), new JSArray<Object>());
            
            for (int i = 0; i < items.length; i++) {
                UIItemDTO item = items[i];
                if (item != null) {
                    boolean found = false;
                    for (int j = 0; j < values.length; j++) {
                        UIItemDTO dto = values.get(j);
                        if (dto != null && dto.id == item.id) {
                            // Do not add it again since it is already there
                            found = true;
                            break;
                        }
                    }
                    if(!found) {
                        event.itemsAdded.push(item);
                        values.push(item);
                    }
                }
            }
            
            if (event.itemsAdded.length > 0) {
                // now update the model
                this._part.getWorkItem().setValue(this._part._attributeId, values);
                // notify the display
                this.fireChangeEvent(event);
            }
        }
        
        /**
         * Drops entries whose id equals the item's, writes the array back to the work item and
         * fires an event listing them. If nothing matched, nothing is written or fired.
         */
        private void _removeItem(UIItemDTO item) {
            JSArray<UIItemDTO> values = _getValues();
            ListEvent event = new ListEvent(new JSArray<Object>(), new JSArray<Object>());
            
            for (int i = 0; i < values.length; i++) {
                UIItemDTO dto = values.get(i);
                if (dto != null && dto.id == item.id) {
                    values.splice(i, 1);
                    event.itemsRemoved.push(dto);
                }
            }
            
            if (event.itemsRemoved.length > 0) {
                // now update the model
                this._part.getWorkItem().setValue(this._part._attributeId, values);
                // notify the display
                this.fireChangeEvent(event);
            }
        }
        
        /**
         * Matches by id against the current values; the pick dialog's filter relies on it.
         */
        private boolean contains(UIItemDTO item) {
            JSArray<UIItemDTO> values = _getValues();
            
            for (int i = 0; i <  values.length; i++) {
                UIItemDTO value = values.get(i);
                if (value != null && item.id == value.id) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Makes the next _getValues redo the icon check, and fires an empty event so the widget
         * re-queries the whole list.
         */
        private void _markChanged() {
            this._needsRefresh = true;
            this.fireChangeEvent(new ListEvent(new JSArray<Object>(), new JSArray<Object>()));
        }
    }
}
