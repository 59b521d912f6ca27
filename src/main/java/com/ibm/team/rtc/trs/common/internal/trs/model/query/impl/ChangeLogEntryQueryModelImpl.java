/*
 * Implements the change log entry query model on SimpleItemQueryModelImpl, using the same scheme
 * as the base entry implementation. Scalar field nodes are created in initProperties and
 * registered by name in allFieldNames and allFields, while the single reference, item, is listed
 * by name there and built lazily by item(). getReference ties that name to item() and passes any
 * other name to the superclass. One class serves both the single and the many-valued interfaces.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.internal.querypath.UUIDField;
import com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.rtc.trs.common.internal.trs.model.query.BaseChangeLogEntryQueryModel;

import java.util.List;
import java.util.Map;

@SuppressWarnings("cast")
public class ChangeLogEntryQueryModelImpl extends SimpleItemQueryModelImpl implements BaseChangeLogEntryQueryModel.ManyChangeLogEntryQueryModel, BaseChangeLogEntryQueryModel.ChangeLogEntryQueryModel {

    private StringField feedId;
    private StringField resourceUri;
    private ItemHandleQueryModelImpl item;
    private UUIDField changeEventId;
    private NumericField sequence;
    private DateTimeField eventTime;
    /**
     * These field nodes are null until initProperties assigns them, and their accessors return
     * them unchanged.
     */
    private NumericField kind;

    /**
     * Sets the change log entry item type and namespace on the path implementation once the
     * superclass constructor has built it.
     */
    public ChangeLogEntryQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        this._implementation.setItemType("ChangeLogEntry", "com.ibm.team.rtc.trs"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public StringField feedId() {
        return this.feedId;
    }

    public StringField resourceUri() {
        return this.resourceUri;
    }

    public ItemHandleQueryModelImpl item() {
        // Synchronized so that concurrent first calls share one handle model instead of each
        // creating its own.
        synchronized(this) {
            if (this.item == null) {
                this.item = new ItemHandleQueryModelImpl(this._implementation, "item"); //$NON-NLS-1$
            }
            return this.item;
        }
    }

    public UUIDField changeEventId() {
        return this.changeEventId;
    }

    public NumericField sequence() {
        return this.sequence;
    }

    public DateTimeField eventTime() {
        return this.eventTime;
    }

    public NumericField kind() {
        return this.kind;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        // Superclass entries go first. This method then adds six field names and one reference
        // name, in an order that differs from the field declarations.
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        this.feedId = new StringField(this._implementation, "feedId"); //$NON-NLS-1$
        allFieldNames.add("feedId"); //$NON-NLS-1$
        allFields.put("feedId", this.feedId); //$NON-NLS-1$
        // sequence is typed as Long, whereas kind below is typed as Integer.
        this.sequence = new NumericField(this._implementation, "sequence", Long.class.getName()); //$NON-NLS-1$
        allFieldNames.add("sequence"); //$NON-NLS-1$
        allFields.put("sequence", this.sequence); //$NON-NLS-1$
        this.resourceUri = new StringField(this._implementation, "resourceUri"); //$NON-NLS-1$
        allFieldNames.add("resourceUri"); //$NON-NLS-1$
        allFields.put("resourceUri", this.resourceUri); //$NON-NLS-1$
        this.kind = new NumericField(this._implementation, "kind", Integer.class.getName()); //$NON-NLS-1$
        allFieldNames.add("kind"); //$NON-NLS-1$
        allFields.put("kind", this.kind); //$NON-NLS-1$
        // Only the reference name is recorded; the node comes from item() through getReference.
        allReferenceNames.add("item"); //$NON-NLS-1$
        this.changeEventId = new UUIDField(this._implementation, "changeEventId"); //$NON-NLS-1$
        allFieldNames.add("changeEventId"); //$NON-NLS-1$
        allFields.put("changeEventId", this.changeEventId); //$NON-NLS-1$
        this.eventTime = new DateTimeField(this._implementation, "eventTime"); //$NON-NLS-1$
        allFieldNames.add("eventTime"); //$NON-NLS-1$
        allFields.put("eventTime", this.eventTime); //$NON-NLS-1$
    }

    @Override
    protected AbstractQueryPathModel getReference(String name) {
        if ("item".equals(name)) { //$NON-NLS-1$
            return item();
        }
        
        
        // Only item is resolved in this class; every other name goes to the superclass.
        return super.getReference(name);
    }
}
