/*
 * Builds the query-path model for ValidationResult items. feedId, eventTime, status and type are
 * created in initProperties, while the entries and item references are created lazily under a
 * lock. initProperties records the field names and objects and lists the two reference names, and
 * getReference turns those names into sub-models through the accessors. Because entries() yields a
 * ValidationEntryQueryModelImpl, a path can run from a result into its entries' fields and
 * extension references.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.rtc.trs.common.internal.trs.model.query.BaseValidationResultQueryModel;

import java.util.List;
import java.util.Map;

/**
 * <b>An interface to model/query a single ValidationResult object or a &quot;many&quot; object </b> 
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ValidationResultQueryModelImpl extends SimpleItemQueryModelImpl implements BaseValidationResultQueryModel.ManyValidationResultQueryModel, BaseValidationResultQueryModel.ValidationResultQueryModel
{
    private StringField feedId;

    private DateTimeField eventTime;

    // Built by entries() on first request and null until then.
    private ValidationEntryQueryModelImpl entries;

    private NumericField status;

    private ItemHandleQueryModelImpl item;

    private StringField type;

    
    /**
     * Creates a new instance of ValidationResultQueryModelImpl.
     * <p>
     * @param anExtent The implementation of the variable which represents the "*this*" object of the expression.
     * @param aField The name of the field which represents the "*this*" object of the expression.
     */
    public ValidationResultQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
        _implementation.setItemType("ValidationResult", "com.ibm.team.rtc.trs");
    }

    public StringField feedId() {
        return feedId;
    }

    public DateTimeField eventTime() {
        return eventTime;
    }

    public ValidationEntryQueryModelImpl entries()
    {
        synchronized (this) {
            if (entries == null)
            {
                // The nested entry model is rooted at this result's path under the field name
                // "entries".
                entries = new ValidationEntryQueryModelImpl(_implementation, "entries");
                // Marks the entries reference as not single-valued, as the entry model does for
                // its extensions; item() leaves this flag unchanged.
                getImplementation(entries).setSingleValueRef(false);
            }

            return entries;
        }
    }
    
        public NumericField status() {
        return status;
    }

    // Same locked, lazy creation as entries(), producing an item-handle model under "item".
    public ItemHandleQueryModelImpl item()
    {
        synchronized (this) {
            if (item == null)
            {
                item = new ItemHandleQueryModelImpl(_implementation, "item");
            }

            return item;
        }
    }
    
        public StringField type() {
        return type;
    }

    


    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        // Registration follows declaration order, so field names and reference names are added
        // interleaved, after the inherited ones.
        super.initProperties(allFieldNames, allReferenceNames, allFields);

                
        feedId = new StringField(_implementation, "feedId");
        allFieldNames.add("feedId");
        allFields.put("feedId", feedId);
        
                
        eventTime = new DateTimeField(_implementation, "eventTime");
        allFieldNames.add("eventTime");
        allFields.put("eventTime", eventTime);
        
                    
        allReferenceNames.add("entries");
                
                
        // Status is numeric and carries Integer's class name as its type.
        status = new NumericField(_implementation, "status", Integer.class.getName());
        allFieldNames.add("status");
        allFields.put("status", status);
        
                    
        allReferenceNames.add("item");
                
                
        type = new StringField(_implementation, "type");
        allFieldNames.add("type");
        allFields.put("type", type);
        
                
    }

    // For example, "entries" returns entries(), which builds it on first use; any other name, null
    // included, goes to the superclass.
    protected AbstractQueryPathModel getReference(String name)
    {
        
        if ("entries".equals(name)) {
            return entries();
        }
        
        if ("item".equals(name)) {
            return item();
        }
        
        return super.getReference(name);
    }

}
