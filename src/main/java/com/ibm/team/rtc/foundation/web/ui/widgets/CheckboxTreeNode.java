package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.tree.AbstractItem;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

/**
 * A tree item with a three-state checkbox. Only item nodes (non-empty itemId) push their state to
 * children and derive it from them. Other nodes keep their own state, which stops propagation at
 * them.
 */
public class CheckboxTreeNode extends AbstractItem implements _Templated {

	public enum CheckBoxTreeNodeState {
		SELECTED,
		UNSELECTED,
		MIXED
	};
 	public static class CheckboxTreeItemParameters extends AbstractItemParameters
	{
		public String label;
		public String itemId;
		public String iconUrl;
		public CheckBoxTreeNodeState itemState;
		public Object tag;
	}
	private final String _label;
	private final String _itemId;
	private final String _iconUrl;
	private Object _tagObject;
	@InitializeInPrototype
	protected final String templatePath = dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui", "widgets/templates/CheckboxTreeNode.html");

	/**
	 * There are three Check Box Tree Node states. These are given on the basis of the list of the following operations.
	 * SELECTED - when all the children nodes are selected.
	 * UNSELECTED - when none of the children nodes are selected.
	 * MIXED - when any of the children nodes are selected or not.
	 */
	private CheckBoxTreeNodeState _itemState;
	private HTMLElement _container;
	private HTMLElement _iconNode;
	private HTMLInputElement _checkboxNode;

	public CheckboxTreeNode(CheckboxTreeItemParameters parms) {
		super(parms);
		this._label = parms.label;
		this._iconUrl = parms.iconUrl;
		this._itemId = parms.itemId;
		this._itemState = parms.itemState;
		this._tagObject = parms.tag;
	}

	/**
	 * The widget is created at this point. The check box for three state are
	 * defined here. The listener for event - handle Click is registered here.
	 * The events are stop firing on the container element.
	 * 
	 */
	public void postCreate() {
		super.postCreate();

		dojo.addClass(_iconNode, Sprites.cssClassName(ImageSource.fromIconUri(this._iconUrl)));

		// Swallows the native change event so it does not bubble to ancestors. State changes are
		// handled by the click and key listeners.
		this.connect(this._checkboxNode, EventType.CHANGE, new IEventHandler<Event>() {
			public void handle(Event evt) {
				dojo.stopEvent(evt);
				evt.stopPropagation();
				return;
			}
		});

		// When click fires, the browser has already toggled checked, so it holds the new value. A
		// MIXED node is shown checked, so a click on it makes it UNSELECTED.
		this.connect(this._checkboxNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent evt) {
				if (_checkboxNode.checked) {
					_handleStateChange(CheckBoxTreeNodeState.SELECTED);
				} else {
					_handleStateChange(CheckBoxTreeNodeState.UNSELECTED);
				}
			}
		});

		// Keeps double-clicks on the checkbox from reaching handlers on ancestor elements.
		this.connect(this._checkboxNode, MouseEventType.DBL_CLICK, new IEventHandler<MouseEvent>()  {
			public void handle(MouseEvent evt) {
				dojo.stopEvent(evt);
				evt.stopPropagation();
			}
		});

		this.connect(this._container, KeyboardEventType.KEY_DOWN, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent evt) {

				// 32 is the space key. It inverts the current checked flag, so a MIXED node, which
				// is shown checked, becomes UNSELECTED.
				switch (evt.which) {
				case 32:
					if (!_checkboxNode.checked) {
						_handleStateChange(CheckBoxTreeNodeState.SELECTED);
					} else {
						_handleStateChange(CheckBoxTreeNodeState.UNSELECTED);
					}
					break;
				}
			}
		});
	}

	/**
	 * This is invoked to update the state of the node.
	 */
	protected void update() {
		// MIXED is drawn as checked plus the "check-opacity" class. A null state matches no branch
		// and leaves the view as it is.
		if (this._itemState == CheckBoxTreeNodeState.SELECTED) {
			this._checkboxNode.checked = true;
			this._unSetMixedModeInView();
		} else if (this._itemState == CheckBoxTreeNodeState.UNSELECTED) {
			this._checkboxNode.checked = false;
			this._unSetMixedModeInView();
		} else if (this._itemState == CheckBoxTreeNodeState.MIXED) {
			this._checkboxNode.checked = true;
			this._setMixedModeInView();
		}
	}

	/**
	 * Get the Item Id of the CheckBoxTreeNode.
	 * 
	 * @return
	 */
	public String getItemId() {
		return this._itemId;
	}

	/**
	 * Get the Item Select State of the CheckBoxTreeNode.
	 * 
	 * @return
	 */
	public CheckBoxTreeNodeState getItemState() {
		return this._itemState;
	}

	/**
	 * Get the Tag Object of the CheckBoxTreeNode.
	 * 
	 * @return
	 */
	public Object getTagObject() {
		return this._tagObject;
	}

	/**
	 * 
	 * @return checkBoxNodeElement
	 */
	public HTMLInputElement getCheckBoxNodeElement() {
		return this._checkboxNode;
	}

	/**
	 * 
	 * @return containerElement
	 */
	public HTMLElement getCheckBoxNodeContainer() {
		return this._container;
	}

	/**
	 * 
	 * @return selectStatus
	 */
	public boolean isTreeNodeSelected() {

		// MIXED counts as not selected.
		if (this._itemState == CheckBoxTreeNodeState.SELECTED)
			return true;

		else
			return false;
	}

	/**
	 * Set the CheckBoxNodeState for an item to SELECTED, UNSELECTED OR MIXED
	 * 
	 * @param state
	 */
	public void setCheckBoxNodeState(CheckBoxTreeNodeState state) {
		// Changes this node and its view only. Neither children nor parent are updated.
		this._itemState = state;
		this.update();
	}
	
	/**
	 * Initialize a check box tree node to the given state. This should only be used when building the tree, 
	 * as it sets the state explicitly on this node and derives the state from this node on parent nodes.
	 * 
	 * @param state
	 */
	public void initializeNodeStateInTree(CheckBoxTreeNodeState state) {
		// This node and its descendants are set first, so the parent derives its state from
		// current values.
		this._setNodeItemState(state);
		this.setParentNodeState(state);
	}

	/**
	 * Updates the stored state of this node to the given inferred state, and updates
	 * the state of the parent to be inferred from the sibling nodes as each change is
	 * propagated up the tree.
	 * 
	 * @param newMode
	 */
	public void setInferredNodeState(CheckBoxTreeNodeState newMode) {
		// If this node already has the child's new state, its derived state cannot change,
		// provided it matched its children before.
		if (this._itemState == newMode) {
			return;
		}

		CheckBoxTreeNodeState childrenMode = this._getChildrenNodeState();
		// Propagation continues upward only while a node's derived state actually changes. The
		// view is refreshed either way.
		if (this._itemState != childrenMode) {
			this._itemState = childrenMode;
			this.setParentNodeState(childrenMode);
		}

		this.update();
	}

	/**
	 * Lets the parent node, if any, infer its state after a change of this node.
	 * 
	 * @param newMode
	 */
	public void setParentNodeState(CheckBoxTreeNodeState newMode) {
		// Assumes the parent, if any, is a CheckboxTreeNode.
		CheckboxTreeNode parent = (CheckboxTreeNode) this.getParent();
		if (parent != null) {
			parent.setInferredNodeState(newMode);
		}
	}

	/**
	 * Sets the given mode on this node and its children, then derives the state of
	 * this node from its children and propagates it to the parent nodes.
	 * 
	 * @param mode
	 */
	private void _handleStateChange(CheckBoxTreeNodeState mode) {
		// Order matters. Pushing the mode down first makes the derived state equal mode whenever
		// the node has CheckboxTreeNode children. The parent then infers from that result.
		this._setNodeItemState(mode);
		this._setNodeDerivedState(mode);
	}

	/**
	 * Set the item state for this node to the given mode and then propagate that specific
	 * item state to all children recursively.
	 * 
	 * @param mode
	 */
	private void _setNodeItemState(CheckBoxTreeNodeState mode) {
		this._itemState = mode;
		this.update();

		if (this._isItemNode(this)) {
			AbstractItem[] children = this.getChildren();
			this._changeSelection(mode, children);
		}
	}

	/**
	 * Derive the state of this node from its children (keeping the current state
	 * if there are none), propagate it up the tree to parent nodes, and finally update the view.
	 * 
	 * @param newMode
	 */
	private void _setNodeDerivedState(CheckBoxTreeNodeState newMode) {

		CheckBoxTreeNodeState childrenMode = this._getChildrenNodeState();
		this._itemState = childrenMode;
		this.setParentNodeState(childrenMode);
		this.update();
	}

	/**
	 * Get the node state to be derived from the children, either MIXED, SELECTED, or UNSELECTED,
	 * or just return the item state if there are no children.
	 * 
	 * @return
	 */
	private CheckBoxTreeNodeState _getChildrenNodeState() {
		if (this._isItemNode(this)) {
			AbstractItem[] children = this.getChildren();
			return this._getChildMode(children);
		}
		return this._itemState;
	}

	/**
	 * Private method which change the selection state on the basis of the mode
	 * passed to this method by recursively finding child nodes
	 */

	private void _changeSelection(CheckBoxTreeNodeState mode, AbstractItem[] nodes) {
		if (nodes == null || nodes.length == 0) {
			return;
		}
		for (AbstractItem cur : nodes) {
			if (Types.isInstance(cur, CheckboxTreeNode.class)) {
				((CheckboxTreeNode) cur).setCheckBoxNodeState(mode);
				// Every descendant gets the mode directly, whether or not it is an item node.
				this._changeSelection(mode, cur.getChildren());
			}
		}
	}

	/**
	 * This private method guides to set the mixed mode in view for this
	 * CheckBoxTreeNode.
	 */
	private void _setMixedModeInView() {
		this._checkboxNode.checked = true;
		dojo.addClass(this._checkboxNode, "check-opacity");
	}

	/**
	 * This private method guides to UnSet the mixed mode in view for this
	 * CheckBoxTreeNode.
	 */
	private void _unSetMixedModeInView() {
		dojo.removeClass(this._checkboxNode, "check-opacity");
	}

	/**
	 * Derives the state from the given child nodes, or returns the state of this
	 * node if there are none.
	 */
	private CheckBoxTreeNodeState _getChildMode(AbstractItem[] nodes) {
		// Children SELECTED and UNSELECTED give MIXED, SELECTED and SELECTED give SELECTED, and
		// any MIXED child gives MIXED. Children that are not CheckboxTreeNodes or have a null
		// state are ignored. If none count, the result is MIXED.
		if (nodes == null || nodes.length == 0) {
			return this._itemState;
		}
		boolean isSelected = false;
		boolean isUnSelected = false;
		boolean setMixed = false;
		for (AbstractItem cur : nodes) {
			if (Types.isInstance(cur, CheckboxTreeNode.class)) {
				if (((CheckboxTreeNode) cur)._itemState == CheckBoxTreeNodeState.MIXED) {
					setMixed = true;
				} else if (((CheckboxTreeNode) cur)._itemState == CheckBoxTreeNodeState.UNSELECTED) {
					isUnSelected = true;
				} else if (((CheckboxTreeNode) cur)._itemState == CheckBoxTreeNodeState.SELECTED) {
					isSelected = true;
				}
			}
		}
		if (setMixed) {
			return CheckBoxTreeNodeState.MIXED;
		} else if (isSelected && !isUnSelected) {
			return CheckBoxTreeNodeState.SELECTED;
		} else if (!isSelected && isUnSelected) {
			return CheckBoxTreeNodeState.UNSELECTED;
		} else {
			return CheckBoxTreeNodeState.MIXED;
		}
	}

	/**
	 * If the node has an item id, it is an item node and must propagate its 
	 * state changes.
	 * 
	 * @param node
	 * @return True if the node represents an item with an item id.
	 */
	private boolean _isItemNode(CheckboxTreeNode node) {
		// A null or empty itemId makes this a non-item node.
		if (node._itemId != null && node._itemId.length() > 0) {
			return true;
		}
		return false;
	} 

}
