/*
 * Renders a checkbox list of attributes by merging the supported, selected and inherited attribute
 * arrays from its parameters. postCreate places the label text, builds one CheckBox per merged
 * entry and wires the select-all and deselect-all anchors for mouse click and the Space key. Each
 * CheckBox is paired with an AttributesCheckBox that switches the inherited styling and label when
 * clicked and calls the optional selection change handler. getSelectedAttributes reads the current
 * check states back in sorted order. refreshSupportedAttributes rebuilds the list from new arrays,
 * and destroy tears down the checkboxes and anchor connections.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;
import com.ibm.team.workitem.web.process.ui.internal.OperationBehaviorMessages;

public class AttributesSelectorWidget extends _Widget implements _Templated {
	
	/**
	 * Any of these arrays may be null, and so may their entries; _addSupportedAttributes skips
	 * both.
	 */
	public static class AttributesSelectorWidgetParams extends _Widget._WidgetParameters {
		public AttributeWrapper[] selectedAttributes;
		public AttributeWrapper[] supportedAttributes;
		public AttributeWrapper[] inheritedAttributes;
		public String selectAttributesLabel;
	}

	/**
	 * Holds a selected attribute array together with a flag for pending changes.
	 */
	public static class AttributesSelectorInfo {
		public AttributeWrapper[] selectedAttributes;
		public boolean changesPending;
	}
	
	/**
	 * Called with no arguments after a single checkbox click, and after select-all or
	 * deselect-all.
	 */
	public interface ISelectionChangeHandler extends IJSFunction {
		void selectionChanged();
	}

	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web.process", "ui/internal/operationbehavior/templates/AttributesSelectorWidget.html"); //$NON-NLS-1$
	
	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
	
	/**
	 * CSS class for a checkbox shown in inherited style; _updateCheckboxStyle also reads it to
	 * tell which label is currently displayed.
	 */
	private static final String inheritedAttributesLabel = "inheritedAttributesLabel"; //$NON-NLS-1$
	
	private HTMLElement _selectAttributesLabelNode;
	private HTMLElement _attributesListNode;
	private HTMLAnchorElement _selectAllAnchor;
	private HTMLAnchorElement _deselectAllAnchor;
	/**
	 * Wrappers in display order; getSelectedAttributes, _updateAllCheckBoxes and destroy all walk
	 * this array.
	 */
	private JSArray<AttributesCheckBox> _attributesCheckBoxArr = new JSArray<AttributesCheckBox>();
    /**
     * Handles from the anchor connections, kept so destroy can disconnect them.
     */
    private JSArray<ConnectHandle> _connectHandlers = new JSArray<ConnectHandle>();

	private String _selectAttributesLabel;
	private AttributeWrapper[] _selectedAttributes;
	private AttributeWrapper[] _supportedAttributes;
	private AttributeWrapper[] _inheritedAttributes;
	private ISelectionChangeHandler _selectionChangeHandler;
	
	private DisplayAttributeComparator _comparator = new DisplayAttributeComparator();
	
	/**
	 * Only stores the array references; nothing is rendered until postCreate calls _addControls.
	 */
	public AttributesSelectorWidget(AttributesSelectorWidgetParams params) {
		super(params);
		_selectAttributesLabel = params.selectAttributesLabel;
		_selectedAttributes = params.selectedAttributes;
		_supportedAttributes = params.supportedAttributes;
		_inheritedAttributes = params.inheritedAttributes;			
	}
	
	/**
	 * May be set at any time; while it is null, _selectionChanged does nothing.
	 */
	public void setSelectionChangeHandler(ISelectionChangeHandler selectionChangeHandler) {
		_selectionChangeHandler = selectionChangeHandler;
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		_addControls();
	}
	
	/**
	 * Checkbox widgets are destroyed first, then the anchor listeners are disconnected, before the
	 * base widget is destroyed.
	 */
	@Override
	public void destroy(boolean preserveDom) {
		for (AttributesCheckBox checkBox : _attributesCheckBoxArr.toArray()) {
			checkBox.destroy(preserveDom);
		}
		for (ConnectHandle connectHandle : _connectHandlers.toArray()) {
			if (connectHandle != null) {
				dojo.disconnect(connectHandle);
			}
		}
		super.destroy(preserveDom);
	}
	
	/**
	 * Detaches each old checkbox node from the list node and rebuilds the list; the inherited
	 * attributes keep the value given to the constructor.
	 */
	public void refreshSupportedAttributes(AttributeWrapper[] selectedAttributes, AttributeWrapper[] supportedAttributes) {
		_supportedAttributes = supportedAttributes;
		_selectedAttributes = selectedAttributes;
		
		for (AttributesCheckBox checkBox : _attributesCheckBoxArr.toArray()) {
			if (checkBox._checkBox != null) {
				_attributesListNode.removeChild(checkBox._checkBox.domNode);
			}
		}
		
		// The new array must exist before _addSupportedAttributes pushes onto it, or old wrappers
		// would stay and be read by getSelectedAttributes.
		_attributesCheckBoxArr = new JSArray<AttributesCheckBox>();
		_addSupportedAttributes();
	}
	
	protected void _addControls() {
		if (_selectAttributesLabel != null) {
			// A text node is used, so the label is shown literally and not parsed as markup.
			dojo.place(dojo.doc.createTextNode(_selectAttributesLabel), _selectAttributesLabelNode);
		}
		_addSupportedAttributes();
		_connectMultiSelectAnchors();
	}
	
	private void _connectMultiSelectAnchors(){
		// tabIndex 0 puts the anchors in the tab order, so they can get focus and the Space
		// handlers below can fire.
		_selectAllAnchor.tabIndex = 0;
		_deselectAllAnchor.tabIndex = 0;
		
        _connectHandlers.push(
        dojo.connect(_selectAllAnchor, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				AttributesSelectorWidget.this._updateAllCheckBoxes(true);
            }
        }),
        dojo.connect(_selectAllAnchor, KeyboardEventType.KEY_DOWN, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event) {
				switch (event.keyCode){
	        	// Only Space is handled; stopEvent cancels the browser default, such as scrolling,
	        	// and stops propagation.
	        	case dojo.keys.SPACE:
	        		AttributesSelectorWidget.this._updateAllCheckBoxes(true);
	        		dojo.stopEvent(event);
					break;
	        	}
            }
        }),
        dojo.connect(_deselectAllAnchor, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				AttributesSelectorWidget.this._updateAllCheckBoxes(false);
            }
        }),
        dojo.connect(_deselectAllAnchor, KeyboardEventType.KEY_DOWN, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event) {
				switch (event.keyCode){
	        	case dojo.keys.SPACE:
	        		AttributesSelectorWidget.this._updateAllCheckBoxes(false);
	        		dojo.stopEvent(event);
					break;
	        	}
            }
        }));
    }
    
	/**
	 * Only boxes whose state differs are changed and restyled, because _updateCheckboxStyle flips
	 * the label based on the current CSS class. It also calls the handler, so with three boxes of
	 * which two change, the handler runs three times: twice from restyling and once at the end.
	 */
	protected void _updateAllCheckBoxes(boolean selectionValue){
		for (AttributesCheckBox checkBox : _attributesCheckBoxArr.toArray()) {
			if(checkBox.isChecked() != selectionValue){
				checkBox.setChecked(selectionValue);
				checkBox._updateCheckboxStyle();
			}
		}
		_selectionChanged();
    }
    
	/**
	 * Sorted with the same comparator used for display, so the order matches the list. Returns an
	 * empty array when nothing is checked.
	 */
	public AttributeWrapper[] getSelectedAttributes() {
		JSArray<AttributeWrapper> selectedAttributes = new JSArray<AttributeWrapper>();
		for (AttributesCheckBox checkBox : _attributesCheckBoxArr.toArray()) {
			if (checkBox.isChecked()) {
				selectedAttributes.push(checkBox.getAttribute());
			}
		}
		selectedAttributes.sort(new AttributeWrapper.AttributeComparator());
		return selectedAttributes.toArray();
	}
	
	
	/**
	 * Builds entries in three passes. Example: supported [A,B], selected [B,C], inherited [A,D].
	 * The first pass gives A as unchecked and inherited and B as checked, leaving selected ids [C]
	 * and inherited ids [D]. The second pass adds C as checked. The third pass adds D as unchecked
	 * and inherited. The four entries are then sorted.
	 */
	private void _addSupportedAttributes() {	
		// Collect the ids of the currently selected attributes
		JSArray<String> selectedAttributeIds = new JSArray<String>();
		if (_selectedAttributes != null) {
			for (AttributeWrapper selectedAttribute : _selectedAttributes) {
				if (selectedAttribute != null) {
					selectedAttributeIds.push(selectedAttribute.getInternalAttributeId());
				}
			}
		}
		
		JSArray<String> inheritedAttributeIds = new JSArray<String>();
		if (_inheritedAttributes != null) {
			for (AttributeWrapper inheritedAttribute : _inheritedAttributes) {
				if (inheritedAttribute != null) {
					inheritedAttributeIds.push(inheritedAttribute.getInternalAttributeId());
				}
			}
		}
		
		JSArray<DisplayAttributeWrapper> displayAttributes = new JSArray<DisplayAttributeWrapper>();
		
		if (_supportedAttributes != null) {
			for (AttributeWrapper supportedAttribute : _supportedAttributes) {
				if (supportedAttribute != null) {
					DisplayAttributeWrapper displayAttribute = new DisplayAttributeWrapper();
					displayAttribute.checked = false;
					displayAttribute.inherited = false;
					displayAttribute.attribute = supportedAttribute;
					
					String supportedAttributeId = supportedAttribute.getInternalAttributeId();

					int index = selectedAttributeIds.indexOf(supportedAttributeId);		
					int inheritedIndex = inheritedAttributeIds.indexOf(supportedAttributeId);
					
					if (index >= 0) {
						displayAttribute.checked = true;
						// Splicing out matched ids leaves only the ids not found among the
						// supported attributes for the later passes. If a supported id appears
						// twice, only its first occurrence is checked.
						selectedAttributeIds.splice(index, 1);
					}
					if (inheritedIndex >= 0) {
						displayAttribute.inherited = true;
						inheritedAttributeIds.splice(inheritedIndex, 1);
					}
					displayAttributes.push(displayAttribute);
				}
			}
		}
		
		// add checkboxes for attributes that are currently selected but not supported
		if (selectedAttributeIds.length > 0) {
			// Walks the original array to recover the wrapper objects for the leftover ids. These
			// entries are marked not inherited even if they also appear in the inherited list.
			for (AttributeWrapper selectedAttribute : _selectedAttributes) {
				if (selectedAttribute != null) {
					if (selectedAttributeIds.indexOf(selectedAttribute.getInternalAttributeId()) >= 0) {
						DisplayAttributeWrapper displayAttribute = new DisplayAttributeWrapper();
						displayAttribute.checked = true;
						displayAttribute.inherited = false;
						displayAttribute.attribute = selectedAttribute;
						displayAttributes.push(displayAttribute);
					}
				}
			}
		}	
			
		// add checkboxes for attributes that are inherited but not currently selected and not supported
		if (inheritedAttributeIds.length > 0) {
			for (AttributeWrapper inheritedAttribute : _inheritedAttributes) {
				if (inheritedAttribute != null) {
					// The first condition skips ids already added by the selected pass, so an
					// attribute that is both selected and inherited but not supported gets only
					// one checkbox.
					if ((selectedAttributeIds.indexOf(inheritedAttribute.getInternalAttributeId()) == -1) && // not in the remaining selected list
						(inheritedAttributeIds.indexOf(inheritedAttribute.getInternalAttributeId()) >= 0)) { // still in the inherited list
						DisplayAttributeWrapper displayAttribute = new DisplayAttributeWrapper();
						displayAttribute.checked = false;
						displayAttribute.inherited = true;
						displayAttribute.attribute = inheritedAttribute;
						displayAttributes.push(displayAttribute);
					}
				}
			}
		}
			
		// Sorting makes the display order independent of which pass added an entry.
		displayAttributes.sort(_comparator);
		
		for (DisplayAttributeWrapper displayAttribute : displayAttributes.toArray()) {
			_addCheckBox(displayAttribute);
		}	
	}
	
	/**
	 * The inherited name and CSS class are used only when an entry is inherited and unchecked; an
	 * inherited entry that is checked shows the regular name. setCheckBox runs before the wrapper
	 * is stored, so isChecked and setChecked always have a CheckBox to use.
	 */
	private void _addCheckBox(DisplayAttributeWrapper displayAttribute) {
		if(displayAttribute == null || displayAttribute.attribute == null) {
			return;
		}
		
		CheckBox.CheckBoxParameters p = new CheckBox.CheckBoxParameters();
		AttributeWrapper attribute = displayAttribute.attribute;
		p.label = (!displayAttribute.inherited || displayAttribute.checked) ?
				attribute.getAttributeName() : attribute.getInheritedAttributeName();
		p.checked = displayAttribute.checked;
		AttributesCheckBox attributesCheckBox = new AttributesCheckBox(displayAttribute, AttributesSelectorWidget.this);
		p.onClickHandler = attributesCheckBox;
		CheckBox checkBox = new CheckBox(p);
		dojo.addClass(checkBox.domNode, "attributeCheckbox"); //$NON-NLS-1$
		if (displayAttribute.inherited && !displayAttribute.checked) {
			dojo.addClass(checkBox.domNode, inheritedAttributesLabel);
		}
		attributesCheckBox.setCheckBox(checkBox);
		_attributesCheckBoxArr.push(attributesCheckBox);
		dojo.place(checkBox.domNode, _attributesListNode);
	}
	
	/**
	 * Ties one display entry to its CheckBox and to the owning widget, and acts as that CheckBox's
	 * click handler.
	 */
	private static class AttributesCheckBox extends DojoObject implements AbstractFormWidget.IClickHandler {
		private DisplayAttributeWrapper _attribute;
		private AttributesSelectorWidget _attributesSelectorWidget;
		private CheckBox _checkBox;
		
		public AttributesCheckBox(DisplayAttributeWrapper attribute, AttributesSelectorWidget attributesSelectorWidget) {
			_attribute = attribute;
			_attributesSelectorWidget = attributesSelectorWidget;
		}
		
		AttributeWrapper getAttribute() {
			return _attribute.attribute;
		}
		
		void destroy(boolean preserveDom) {
			if (_checkBox != null) {
				_checkBox.destroy(preserveDom);
			}
		}
		
		void setChecked(boolean selectionValue){
			_checkBox.setChecked(selectionValue);
		}
		
		/**
		 * Restyling also notifies the owning widget of the selection change.
		 */
		public boolean handleClick(MouseEvent event) {
			_updateCheckboxStyle();
			return false;
		}
		
		public boolean isChecked(){
			return _checkBox.isChecked();
		}
		
		/**
		 * The toggle is driven by whether the CSS class is present, not by the checked state. For
		 * example, clicking an inherited, unchecked box removes the class and shows the regular
		 * name, and a second click restores both. Boxes that are not inherited only trigger the
		 * notification.
		 */
		private void _updateCheckboxStyle() {
			// only checkboxes associated with inherited attributes change their style
			if (_attribute != null && _attribute.inherited && _checkBox != null) {
				String attributeName = null;
				// inherited style shown: switch to the regular name, otherwise switch back to the inherited name
				if (dojo.hasClass(_checkBox.domNode, inheritedAttributesLabel)) {
					if (_attribute.attribute != null) {
						attributeName = _attribute.attribute.getAttributeName();
					}
					dojo.removeClass(_checkBox.domNode, inheritedAttributesLabel);
				}
				else { 
					if (_attribute.attribute != null) {
						attributeName = _attribute.attribute.getInheritedAttributeName();
					}
					dojo.addClass(_checkBox.domNode, inheritedAttributesLabel);
				}
				if (attributeName != null) {
					// update the displayed checkbox label
					Node labelNode = _checkBox.domNode.lastChild; 
					if (labelNode != null && labelNode.firstChild != null) {
						labelNode.removeChild(labelNode.firstChild);
						labelNode.appendChild(dojo.doc.createTextNode(attributeName));
					}
				}
			}
			_attributesSelectorWidget._selectionChanged();
		}
		
		public void setCheckBox(CheckBox checkBox){
			_checkBox = checkBox;
		}
	}
	
	private static class DisplayAttributeWrapper {
		public boolean checked;
		public boolean inherited;
		public AttributeWrapper attribute;
	}
	
	/**
	 * Compares by the wrapped attribute only; the checked and inherited flags do not affect the
	 * order.
	 */
	private static class DisplayAttributeComparator extends DojoObject implements JSArray.IComparator<DisplayAttributeWrapper> {
		private AttributeWrapper.AttributeComparator _attributeComparator;
		
		public DisplayAttributeComparator() {
			_attributeComparator = new AttributeWrapper.AttributeComparator();
		}

		public int compare(DisplayAttributeWrapper o1, DisplayAttributeWrapper o2) {
			return _attributeComparator.compare(o1.attribute, o2.attribute);
		}		
	}
	
	/**
	 * A null handler makes this a no-op.
	 */
	private void _selectionChanged() {
		if (_selectionChangeHandler != null) {
			_selectionChangeHandler.selectionChanged();
		}
	}
}
