/*
 * A Dojo templated tree item that shows an icon and a checkbox, and keeps a checked flag in step
 * with the checkbox element. postCreate wires change, click and space-key events on the template's
 * nodes to _handleStateChange. That method sets this node's state, pushes it to direct children
 * when this is an item node, and publishes a wizard change topic. setChecked also asks the owning
 * tree to spread the state to nodes sharing the same id prefix, while setCheckedWithoutPropagation
 * changes only this node.
 */
package com.ibm.team.workitem.web.ui.internal.view.template.editor;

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
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class CheckboxTreeNode extends AbstractItem implements _Templated {

    /**
     * Initialized on the prototype, so every instance shares one template location.
     */
    @InitializeInPrototype private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/template/editor/templates/CheckboxTreeNode.html");

    private final String _label;
    private final String _itemId;
    private final String _iconUrl;
    private final String _summary;
    /**
     * Holds the node's state; update() copies it onto the checkbox element, never the other way
     * round.
     */
    private boolean _isChecked;
    
    private HTMLElement _container;
    private HTMLElement _iconNode;
    private HTMLInputElement _checkboxNode;

    private AbstractItem _parent = null;
    
    private CheckboxTree tree;

    public static class CheckboxTreeItemParameters extends AbstractItem.AbstractItemParameters{
        public String workitemId;
        public String itemId;
        public String summary;
        public String iconUrl;
        public String label;
        public boolean isSelected;
    }
    
    public CheckboxTreeNode(CheckboxTreeItemParameters parms) {
        super(parms);
        this._label = parms.label;
        this._isChecked = parms.isSelected;
        this._iconUrl = parms.iconUrl;
        this._itemId = parms.itemId;
        this._summary = parms.summary;
    }

    @Override
    public void postCreate() {
        super.postCreate();
        
        // Turns the icon URI into a sprite CSS class on the icon node.
        dojo.addClass(_iconNode, Sprites.cssClassName(ImageSource.fromIconUri(_iconUrl)));
        this.connect(_checkboxNode, EventType.CHANGE, new IEventHandler<Event>() {
            public void handle(Event evt) {
                // A change event reads the element's new state directly rather than toggling the
                // flag.
                _handleStateChange(_checkboxNode.checked);
            }
        });

        this.connect(_container, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent evt) {
                // A click anywhere else on the row toggles the stored flag.
                _handleStateChange(!_isChecked);
            }
        });

        // Stops the checkbox's own click from reaching the container handler, which would toggle a
        // second time after the change event has already applied the new state.
        this.connect(_checkboxNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent evt) {
                evt.stopPropagation();
            }
        });
        
        this.connect(_container, KeyboardEventType.KEY_DOWN, new IEventHandler<KeyboardEvent>() {
            public void handle(KeyboardEvent evt) {
                switch (evt.keyCode) {
                // Only the space key toggles; stopEvent also blocks the browser's default action,
                // such as scrolling. Other keys pass through untouched.
                case 32: // space key
                    _handleStateChange(!_isChecked);
                    dojo.stopEvent(evt);
                }
            }
        });
    }

    /**
     * @return  a string representing the item id
     */
    public String getItemId() {
        return _itemId;
    }

    /**
     * @return  item id without appending index
     */
    public String getItemIdWithoutSuffix() {
        // Strips the index suffix after the first pipe; for example "abc|2" gives index 3 and
        // returns "abc".
        return JSStrings.substring(_itemId, 0, JSStrings.indexOf(_itemId,"|"));
    }

    /**
     * @return a string representing the item's summary
     */
    public String getSummary() {
        return _summary;
    }

    /**
     * @return the current checked status of the current node
     */
    public boolean isChecked() {
        return _isChecked;
    }

    public boolean isRoot() {
        // A node counts as root when it has no parent or its parent is the tree's root item.
        if(_parent!= null && !_parent.id.equals(tree.getRoot().id))
            return false;
        return true;
    }
    
    /**
     * This function sets private instance variable _isChecked
     * @param isChecked check mark state in 'boolean' form
     */
    public void setChecked(boolean isChecked) {
        _isChecked = isChecked;
        // The element is refreshed before propagation, so this node already shows the new state
        // when the tree updates matching nodes.
        update();
        
        // update check status of all other children with the same ID under the same tree
        tree.propogateCheckboxChange(getItemIdWithoutSuffix(), _isChecked);
    }
    
    /**
     * This function sets the checked status without propagating the change  to all other 
     * WorkItem nodes
     */
    public void setCheckedWithoutPropagation(boolean isChecked) {
        _isChecked = isChecked;
        update();
    }

    protected void update() {
        _checkboxNode.checked = _isChecked;
    }
    
    private void _handleStateChange(boolean isChecked) {
        setChecked(isChecked);
        if (isItemNode(this)) {
            // Only direct children are set, but each one goes through setChecked, so matching
            // nodes elsewhere in the tree follow too.
            for( AbstractItem cur: getChildren()) {
                CheckboxTreeNode node = (CheckboxTreeNode)cur;
                node.setChecked(isChecked);
            }
        }
        // Published once per user action, after this node and its children have been updated.
        dojo.publish("com/ibm/team/workitems/template/wizard/onChange", null);
    }
    private boolean isItemNode(CheckboxTreeNode node) {
        // An item node has a non-empty id not starting with an underscore: "123|0" qualifies,
        // "_group" does not.
        if (node._itemId != null && node._itemId.length()>0 && node._itemId.charAt(0) != '_')
            return true;
        return false;
    }
    
}
