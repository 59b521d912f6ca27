/*
 * Base widget for work-item attribute editors bound to a working copy. The constructor reads the
 * static read-only flag from the presentation properties and subscribes to the read-only and
 * required-state topics. Subclasses attach change listeners on attribute paths through
 * attachListener, and read and write values as id and label pairs. destroy removes every path
 * listener and both topic subscriptions before the base widget is destroyed.
 * massageReadAttributeValue and massageWriteAttributeValue are hooks that pass values through
 * unchanged unless a subclass overrides them.
 */
package com.ibm.team.apt.web.ui.internal.parts;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.internal.WorkItem;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemEditor;
import com.ibm.team.workitem.web.ui.internal.view.editor.parts.PresentationProperty;

public abstract class AbstractAttributePart extends _Widget {
    public static class Property {
        public String key;

        public String value;
    }

    public static class Presentation {
        /**
         * Key and value pairs that getBooleanProperty scans; may be null.
         */
        public Property[] properties;
    }

    public static class AttributeValue {
        String id;

        String label;
    }
    
    public static class ReadOnlyPropertyChangeParams extends _Widget._WidgetParameters {
        public WorkItemProxy workingCopy;
    }

    public static class RequiredPropertyChangeParams extends _Widget._WidgetParameters {
        public WorkItemProxy workingCopy;
    }

    public static class AbstractAttributePart_Params extends _Widget._WidgetParameters {
        public WorkItemProxy workingCopy;

        public Presentation presentation;

        public WorkItemEditor parentController;

        public AttributeValue[] values;

        public AttributeValue attributeValue;

        public String attributeId;

        public String attributeLabel;

        public boolean isRequired;
    }

    protected final WorkItemProxy fWorkingCopy;

    private final WorkItem _workItem;

    private final String _attributeId;

    private final Presentation _presentation;

    private WindowContext.DestroyableSubscribeHandle _readOnlyListenerHandle;

    private WindowContext.DestroyableSubscribeHandle _requiredListenerHandle;

    /**
     * Computed once from the presentation in the constructor, then combined with the work item's
     * dynamic state on each read-only change.
     */
    private final boolean _isPresentationOrStaticReadOnly;

    /**
     * The initially 'Required' state of the attribute part.
     */
    protected boolean _fInitialIsRequired;

    /**
     * Every path passed to attachListener, kept so that destroy can remove the matching listeners.
     */
    private final String[][] fListeningOnPaths = new String[0][];

    public AbstractAttributePart(AbstractAttributePart_Params params) {
        super(params);
        this.fWorkingCopy = params.workingCopy;
        this._attributeId = params.attributeId;
        // _presentation and _workItem must be set before getBooleanProperty is called below and
        // before any topic handler runs, since both read them.
        this._presentation = params.presentation;
        this._workItem = new WorkItem(this.fWorkingCopy);
        this._fInitialIsRequired = params.isRequired;
        this._isPresentationOrStaticReadOnly = getBooleanProperty(PresentationProperty.READ_ONLY);

        // Subscribed with this part as scope; the handle is kept so that destroy can unsubscribe.
        dojo.ITopicListener readOnlyChangeListener = new dojo.ITopicListener() {
            public void topicInvoked(Object... args) {
                AbstractAttributePart.this._handleReadOnlyPropertyChanged((ReadOnlyPropertyChangeParams) args[0]);
            }
        };
        this._readOnlyListenerHandle = new WindowContext.DestroyableSubscribeHandle();
        this._readOnlyListenerHandle.subscribeHandle = dojo.subscribe(
                "workitem/readonly/changed", this, readOnlyChangeListener);                

        dojo.ITopicListener requiredChangeListener = new dojo.ITopicListener() {
            public void topicInvoked(Object... args) {
                 AbstractAttributePart.this._handleRequiredPropertyChanged((RequiredPropertyChangeParams) args[0]);
            }
        };
        this._requiredListenerHandle = new WindowContext.DestroyableSubscribeHandle();
        this._requiredListenerHandle.subscribeHandle = dojo.subscribe(
                "workitem/requiredproperties/changed", this, requiredChangeListener);                
    }

    @Override
    public void destroy(boolean preserveDom) {
        // Each listener is removed with the same listener object and path it was added with;
        // super.destroy runs last.
        for (String[] path : this.fListeningOnPaths) {
            ItemProxy.RemoveListenerParameters remove = new ItemProxy.RemoveListenerParameters();
            remove.listener = this;
            remove.path = path;
            this.fWorkingCopy.removeListener(remove);
        }
        // Handles are set to null after they are destroyed, so a second destroy call skips them.
        if (this._readOnlyListenerHandle != null) {
            this._readOnlyListenerHandle.destroy(preserveDom);
            this._readOnlyListenerHandle = null;
        }
        if (this._requiredListenerHandle != null) {
            this._requiredListenerHandle.destroy(preserveDom);
            this._requiredListenerHandle = null;
        }
        super.destroy(preserveDom);
    }

    public abstract void setReadOnly(boolean isReadOnly);

    public abstract Object getValue();

    /**
     * Listens for onchange at the path and calls the named method on this part, so the name must
     * match a method the subclass declares.
     */
    protected void attachListener(String[] path, String functionName) {
        ItemProxy.AddListenerParameters addListenerParams = new ItemProxy.AddListenerParameters();
        addListenerParams.path = path;
        addListenerParams.event = "onchange";
        addListenerParams.listener = this;
        addListenerParams.functionName = functionName;
        this.fWorkingCopy.addListener(addListenerParams);
        JSArrays.push(this.fListeningOnPaths, path);
    }

    protected AttributeValue massageReadAttributeValue(AttributeValue value, String[] path) {
        return value;
    }

    /**
     * The value read from the working copy passes through massageReadAttributeValue before it is
     * returned.
     */
    protected AttributeValue getAttributeValue(String[] path) {
        ItemProxy.GetValueArgs getValueArgs = new ItemProxy.GetValueArgs();
        getValueArgs.path = path;
        AttributeValue value = (AttributeValue) this.fWorkingCopy.getValue(getValueArgs);
        value = massageReadAttributeValue(value, path);
        return value;
    }

    protected AttributeValue massageWriteAttributeValue(String attributeId, String[] path, AttributeValue value) {
        return value;
    }

    /**
     * Writes the massaged value as two separate setValue calls, id first and then label, each at
     * the path extended by one segment. For path ["attributes", "x"] these are ["attributes", "x",
     * "id"] and ["attributes", "x", "label"].
     */
    protected void setAttributeValue(String attributeId, String[] path, AttributeValue newValue) {
        AttributeValue massagedValue = massageWriteAttributeValue(attributeId, path, newValue);
        WorkItemProxy.Attribute idAttrValue = new WorkItemProxy.Attribute();
        idAttrValue.attributeId = attributeId;
        idAttrValue.caller = this;
        idAttrValue.path = (String[]) JSArrays.concat(path, "id", new String[0]);
        idAttrValue.value = massagedValue.id;
        idAttrValue.isInitialization = false;
        this.fWorkingCopy.setValue(idAttrValue);
        WorkItemProxy.Attribute labelAttrValue = new WorkItemProxy.Attribute();
        labelAttrValue.attributeId = attributeId;
        labelAttrValue.caller = this;
        labelAttrValue.path = (String[]) JSArrays.concat(path, "label", new String[0]);
        labelAttrValue.value = massagedValue.label;
        labelAttrValue.isInitialization = false;
        this.fWorkingCopy.setValue(labelAttrValue);
    }

    /**
     * Subclasses should override one or both of these methods to have the part
     * visually respond to a change in one of the property states of the current workitem.
     */
    protected void _handleReadOnlyPropertyChanged(ReadOnlyPropertyChangeParams params) {
        // The params are ignored; the state is recomputed as the static read-only flag or the work
        // item's read-only state for this attribute.
        boolean isReadOnly = this._isPresentationOrStaticReadOnly
                || this._workItem.isReadOnly(this._attributeId);
        this.setReadOnly(isReadOnly);
    }

    protected void _handleRequiredPropertyChanged(RequiredPropertyChangeParams params) {
    	// do nothing by default
    }

    /**
     * True only for an entry whose key equals the property's string form and whose value is
     * exactly "true"; a null property array or no match gives false.
     */
    protected boolean getBooleanProperty(PresentationProperty key) {
        Property[] properties = this._presentation.properties;
        if(properties != null) {
            for(int i = 0; i < properties.length; i++) {
                if (properties[i].key == String.valueOf(key) && properties[i].value == "true") {
                    return true;
                }
            }
        }
        return false;
    }
    
    protected void setDynamicReadOnly(boolean isReadOnly) {
        this.setReadOnly(isReadOnly);
    }

    /**
     * Two nulls are equal; otherwise the paths match only when they have the same length and every
     * segment is equal by ==.
     */
    protected boolean isSamePath(String[] first, String[] second) {
        if (first == null) {
            if (second == null)
                return true;
            else
                return false;
        }
        if (first.length != second.length) {
            return false;
        }
        for (int i = 0; i < first.length; i++) {
            if (first[i] != second[i]) {
                return false;
            }
        }
        return true;
    }
}
