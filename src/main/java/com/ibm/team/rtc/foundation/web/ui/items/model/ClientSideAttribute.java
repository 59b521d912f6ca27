package com.ibm.team.rtc.foundation.web.ui.items.model;

public abstract class ClientSideAttribute extends Attribute {

    public ClientSideAttribute(String itemType, String attrId) {
        super(itemType, attrId);
    }

    /**
     * Initialize the value of this attribute for <tt>{@link Item}</tt>s <tt>items</tt>.
     *
     * @param isRefresh indicate whether to perform a refresh (as opposed to regular initialization)
     * @return a <tt>{@link Future}</tt) that completes once the client-side data is loaded for all requested
     *         <tt>{@link Item}</tt>s.
     */
    public abstract Future<Void> initialize(Item[] items, boolean isRefresh);

    /**
     * Both helpers use this attribute's id, so subclasses pass only the item and the value.
     */
    protected Object define(Item item, Object value) {
        return item.define(getAttrId(), value);
    }

    protected void setAttributeValue(Item item, Object value) {
        item.setAttributeValue(getAttrId(), value);
    }

}
