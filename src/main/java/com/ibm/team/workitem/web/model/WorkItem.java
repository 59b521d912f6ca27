package com.ibm.team.workitem.web.model;

import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.rtc.foundation.api.common.model.Location;
import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.rtc.foundation.web.api.process.model.Iteration;
import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.workitem.api.common.IWorkItem;

public class WorkItem extends Item implements IWorkItem {

    /**
     * Builds a WorkItem by setting values on it. build() validates them and fills in the id,
     * summary, label and icon URL where needed.
     */
    public static class WorkItemBuilder extends AbstractItemBuilder<WorkItem> {

        @Overload
        public WorkItemBuilder(String itemId) {
            this(itemId, (String)JSConstants.VOID);
        }

        public WorkItemBuilder(String itemId, String stateId) {
            super(itemId, stateId);
        }

        protected WorkItem _create(String itemId, String stateId) {
            return new WorkItem(itemId, stateId);
        }

        public WorkItemBuilder id(int id) {
            _item._set("id", id);
            return this;
        }

        public WorkItemBuilder summary(XMLString summary) {
            _item._set("summary", summary);
            return this;
        }

        public WorkItemBuilder type(WorkItemType type) {
            _item._set("workItemType", type);
            return this;
        }

        public WorkItemBuilder plannedFor(Iteration plannedFor) {
            _item._set("target", plannedFor);
            return this;
        }

        public WorkItemBuilder url(String url) {
            _item._location= new Location(null, url);
            return this;
        }

        public WorkItemBuilder isNew(boolean isNew) {
            _item._isNew= isNew;
            return this;
        }

        /* (non-Javadoc)
         * @see com.ibm.team.rtc.foundation.web.api.model.Item.AbstractItemBuilder#_check()
         */
        protected void _check() {
            // Rules: a new item must not carry a positive id and must have a type. An existing
            // item needs a positive id and a summary.
            if(_item._isNew) {
                // New item - check that we don't use an existing id... we should not set the id for new work items
                if(_item._isValueSet("id") && (_item.getId()>0)) {
                    throw new com.ibm.jdojox.util.IllegalArgumentException("Id should not be set for a new work item");
                }
                // Type is required
                if(_item.getType()==null) {
                    throw new com.ibm.jdojox.util.IllegalArgumentException("Type should be set for a new work item");
                }
            } else {
                // Existing item - check that we have an id
                if(!_item._isValueSet("id") || (_item.getId()<=0)) {
                    throw new com.ibm.jdojox.util.IllegalArgumentException("Id should be set for an existing work item");
                }
                if(_item.getSummary()==null) {
                    throw new com.ibm.jdojox.util.IllegalArgumentException("Summary should be set for an existing work item");
                }
            }
        }

        /* (non-Javadoc)
         * @see com.ibm.team.rtc.foundation.web.api.model.Item.AbstractItemBuilder#build()
         */
        @Override
        public WorkItem build() {
            // Check that we are setting or not the needed values
            _check();
            // New items get a negative placeholder id. Existing items are required to have ids
            // above 0, so the two never collide.
            if(_item._isNew) {
                // Get a fake id for the new item
                _item._set("id", _getNextNewId());
                // Guarantees a summary for new items, so building the label below cannot hit null.
                // _check already requires one for existing items.
                if(_item.getSummary()==null) {
                    _item._set("summary", XMLString.EMPTY);
                }
            }
            if(_item._label==null) {
                StringBuilder sb= new StringBuilder();
                // Example: id 42 with summary "Fix login" gives "42: Fix login". The first new
                // item with no summary gives "-1: ".
                sb.append(JSNumbers.toString(_item.getId())).append(": ").append(_item.getSummary().getXMLText()); // $NON-NLS-1$
                _item._label= sb.toString();
            }
            // Get the iconUrl
            if(_item.getType()!=null) {
                _item._iconUrl= _item.getType().getIconUrl();
            }
            return _item;
        }
    }

    /**
     * Shared by every builder. Each call returns the next value down: -1, -2, -3 and so on.
     */
    private static int _lastNewId= 0;
    private static int _getNextNewId() {
        _lastNewId--;
        return _lastNewId;
    }

    private final JSMap<Object> _values= new JSMap<Object>();

    @Overload
    private WorkItem(String itemId) {
        this(itemId, (String)JSConstants.VOID);
    }

    private WorkItem(String itemId, String stateId) {
        super(itemId, stateId);
    }

    /**
     * Set a value for a work item property given its identifier
     * @param attributeId
     * @param value
     */
    private void _set(String attributeId, Object value) {
        _values.put(attributeId, value);
    }

    /**
     * Return a typed value for a work item property given its identifier
     * @param attributeId
     * @return the value or null if not set
     */
    private <T> T _get(String attributeId) {
        return (T)_values.get(attributeId);
    }

    /**
     * Returns true if a value has been set for the given attributeId, false otherwise
     * @param attributeId
     * @return true or false
     */
    private boolean _isValueSet(String attributeId) {
        return _values.contains(attributeId);
    }

    public Object getValue(String attributeId) {
        return _get(attributeId);
    }

    public int getId() {
        // An unset id reads as 0, which _check treats as "no id".
        return _isValueSet("id") ? (Integer)_get("id") : 0;
    }

    public WorkItemType getType() {
        return _get("workItemType");
    }

    public XMLString getSummary() {
        return _get("summary");
    }

    public Iteration getPlannedFor() {
        return _get("target");
    }

    @Override
    public boolean equals(Object o) {
        // Only another WorkItem can be equal; Item decides the rest.
        if(o!=null && (o instanceof WorkItem)) {
            return super.equals(o);
        }
        return false;
    }

}
