/*
 * Implements the base entry query model on SimpleItemQueryModelImpl, with one class serving both
 * the single and the many-valued interfaces. Scalar field nodes are created in initProperties,
 * which records each field's name in allFieldNames and its node in allFields under that name.
 * References are only listed by name in allReferenceNames there. Their nodes are created on demand
 * by synchronized accessors, and getReference maps each listed reference name to its accessor.
 * Adding a property therefore means touching a field, its accessor and initProperties, and for a
 * reference also getReference.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl;
import com.ibm.team.rtc.trs.common.internal.trs.model.query.BaseBaseEntryQueryModel;

import java.util.List;
import java.util.Map;

@SuppressWarnings("cast")
public class BaseEntryQueryModelImpl extends SimpleItemQueryModelImpl implements BaseBaseEntryQueryModel.ManyBaseEntryQueryModel, BaseBaseEntryQueryModel.BaseEntryQueryModel {

    /**
     * Scalar field nodes stay null until initProperties assigns them, and their accessors return
     * them as they are without creating anything.
     */
    private StringField feedId;
    private StringField resourceUri;
    /**
     * From here down, the reference nodes are created lazily by their accessors and stay null
     * until first requested.
     */
    private ItemHandleQueryModelImpl item;
    private BooleanField deleted;
    private DateTimeField timeAdded;
    private DateTimeField timeDeleted;
    private NumericField pageOffset;
    private BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;
    private BooleanExtensionEntryQueryModelImpl booleanExtensions;
    private IntExtensionEntryQueryModelImpl intExtensions;
    private LargeStringExtensionEntryQueryModelImpl largeStringExtensions;
    private LongExtensionEntryQueryModelImpl longExtensions;
    private MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;
    private StringExtensionEntryQueryModelImpl stringExtensions;
    private TimestampExtensionEntryQueryModelImpl timestampExtensions;

    /**
     * Builds the model for a path under anExtent at field aField; ROOT passes null for both.
     */
    public BaseEntryQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // Tags the path implementation with this model's item type name and namespace string; this
        // can only happen after super(...) has set up _implementation.
        this._implementation.setItemType("BaseEntry", "com.ibm.team.rtc.trs"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns the node assigned in initProperties, or null if that has not run yet.
     */
    public StringField feedId() {
        return this.feedId;
    }

    public StringField resourceUri() {
        return this.resourceUri;
    }

    public ItemHandleQueryModelImpl item() {
        // Locking on this makes check-then-create atomic, so concurrent first callers get the same
        // child node; without it, two threads could each build and keep a different handle model.
        synchronized(this) {
            if (this.item == null) {
                // The child hangs off this model's _implementation under the name item, matching
                // the name listed in initProperties and tested in getReference.
                this.item = new ItemHandleQueryModelImpl(this._implementation, "item"); //$NON-NLS-1$
            }
            return this.item;
        }
    }

    public BooleanField deleted() {
        return this.deleted;
    }

    public DateTimeField timeAdded() {
        return this.timeAdded;
    }

    public DateTimeField timeDeleted() {
        return this.timeDeleted;
    }

    public NumericField pageOffset() {
        return this.pageOffset;
    }
    
    /**
     * Every extension accessor below follows one pattern: create the child under the lock, name it
     * after the property, and mark it before the first return.
     */
    public BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
        synchronized(this) {
            if (this.bigDecimalExtensions == null) {
                this.bigDecimalExtensions = new BigDecimalExtensionEntryQueryModelImpl(this._implementation, "bigDecimalExtensions"); //$NON-NLS-1$
                // Marks the reference as not single-valued; item() makes no such call.
                getImplementation(this.bigDecimalExtensions).setSingleValueRef(false);
            }
            return this.bigDecimalExtensions;
        }
    }
    
    public BooleanExtensionEntryQueryModelImpl booleanExtensions() {
        synchronized(this) {
            if (this.booleanExtensions == null) {
                this.booleanExtensions = new BooleanExtensionEntryQueryModelImpl(this._implementation, "booleanExtensions"); //$NON-NLS-1$
                getImplementation(this.booleanExtensions).setSingleValueRef(false);
            }
            return this.booleanExtensions;
        }
    }
    
    public IntExtensionEntryQueryModelImpl intExtensions() {
        synchronized(this) {
            if (this.intExtensions == null) {
                this.intExtensions = new IntExtensionEntryQueryModelImpl(this._implementation, "intExtensions"); //$NON-NLS-1$
                getImplementation(this.intExtensions).setSingleValueRef(false);
            }
            return this.intExtensions;
        }
    }
    
    public LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
        synchronized(this) {
            if (this.largeStringExtensions == null) {
                this.largeStringExtensions = new LargeStringExtensionEntryQueryModelImpl(this._implementation, "largeStringExtensions"); //$NON-NLS-1$
                getImplementation(this.largeStringExtensions).setSingleValueRef(false);
            }
            return this.largeStringExtensions;
        }
    }
    
    public LongExtensionEntryQueryModelImpl longExtensions() {
        synchronized(this) {
            if (this.longExtensions == null) {
                this.longExtensions = new LongExtensionEntryQueryModelImpl(this._implementation, "longExtensions"); //$NON-NLS-1$
                getImplementation(this.longExtensions).setSingleValueRef(false);
            }
            return this.longExtensions;
        }
    }
    
    public MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
        synchronized(this) {
            if (this.mediumStringExtensions == null) {
                this.mediumStringExtensions = new MediumStringExtensionEntryQueryModelImpl(this._implementation, "mediumStringExtensions"); //$NON-NLS-1$
                getImplementation(this.mediumStringExtensions).setSingleValueRef(false);
            }
            return this.mediumStringExtensions;
        }
    }
    
    public StringExtensionEntryQueryModelImpl stringExtensions() {
        synchronized(this) {
            if (this.stringExtensions == null) {
                this.stringExtensions = new StringExtensionEntryQueryModelImpl(this._implementation, "stringExtensions"); //$NON-NLS-1$
                getImplementation(this.stringExtensions).setSingleValueRef(false);
            }
            return this.stringExtensions;
        }
    }
    
    public TimestampExtensionEntryQueryModelImpl timestampExtensions() {
        synchronized(this) {
            if (this.timestampExtensions == null) {
                this.timestampExtensions = new TimestampExtensionEntryQueryModelImpl(this._implementation, "timestampExtensions"); //$NON-NLS-1$
                getImplementation(this.timestampExtensions).setSingleValueRef(false);
            }
            return this.timestampExtensions;
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        // Calls the superclass first, so inherited names are already in the collections before
        // these are added.
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        // Each scalar field gets a node, a name in allFieldNames and an entry in allFields, with
        // the same string used in all three places.
        this.feedId = new StringField(this._implementation, "feedId"); //$NON-NLS-1$
        allFieldNames.add("feedId"); //$NON-NLS-1$
        allFields.put("feedId", this.feedId); //$NON-NLS-1$
        this.resourceUri = new StringField(this._implementation, "resourceUri"); //$NON-NLS-1$
        allFieldNames.add("resourceUri"); //$NON-NLS-1$
        allFields.put("resourceUri", this.resourceUri); //$NON-NLS-1$
        // For item, only the name is recorded; the node itself comes from item() when getReference
        // asks for it.
        allReferenceNames.add("item"); //$NON-NLS-1$
        this.deleted = new BooleanField(this._implementation, "deleted"); //$NON-NLS-1$
        allFieldNames.add("deleted"); //$NON-NLS-1$
        allFields.put("deleted", this.deleted); //$NON-NLS-1$
        this.timeAdded = new DateTimeField(this._implementation, "timeAdded"); //$NON-NLS-1$
        allFieldNames.add("timeAdded"); //$NON-NLS-1$
        allFields.put("timeAdded", this.timeAdded); //$NON-NLS-1$
        this.timeDeleted = new DateTimeField(this._implementation, "timeDeleted"); //$NON-NLS-1$
        allFieldNames.add("timeDeleted"); //$NON-NLS-1$
        allFields.put("timeDeleted", this.timeDeleted); //$NON-NLS-1$
        // Passes Integer's class name as the value type, which the string, boolean and date-time
        // nodes do not take.
        this.pageOffset = new NumericField(this._implementation, "pageOffset", Integer.class.getName()); //$NON-NLS-1$
        allFieldNames.add("pageOffset"); //$NON-NLS-1$
        allFields.put("pageOffset", this.pageOffset); //$NON-NLS-1$
        
        // The extension collections are listed by name only; with item, this method adds nine
        // reference names and six field names.
        allReferenceNames.add("bigDecimalExtensions"); //$NON-NLS-1$
        allReferenceNames.add("booleanExtensions"); //$NON-NLS-1$
        allReferenceNames.add("intExtensions"); //$NON-NLS-1$
        allReferenceNames.add("largeStringExtensions"); //$NON-NLS-1$
        allReferenceNames.add("longExtensions"); //$NON-NLS-1$
        allReferenceNames.add("mediumStringExtensions"); //$NON-NLS-1$
        allReferenceNames.add("stringExtensions"); //$NON-NLS-1$
        allReferenceNames.add("timestampExtensions"); //$NON-NLS-1$
    }

    /**
     * Resolves a reference name to its node, creating it on first use. For example,
     * getReference("longExtensions") calls longExtensions(), which builds the node the first time
     * and returns that same node afterwards.
     */
    @Override
    protected AbstractQueryPathModel getReference(String name) {
        if ("item".equals(name)) { //$NON-NLS-1$
            return item();
        }
        
        if ("bigDecimalExtensions".equals(name)) { //$NON-NLS-1$
            return bigDecimalExtensions();
        }
        if ("booleanExtensions".equals(name)) { //$NON-NLS-1$
            return booleanExtensions();
        }
        if ("intExtensions".equals(name)) { //$NON-NLS-1$
            return intExtensions();
        }
        if ("largeStringExtensions".equals(name)) { //$NON-NLS-1$
            return largeStringExtensions();
        }
        if ("longExtensions".equals(name)) { //$NON-NLS-1$
            return longExtensions();
        }
        if ("mediumStringExtensions".equals(name)) { //$NON-NLS-1$
            return mediumStringExtensions();
        }
        if ("stringExtensions".equals(name)) { //$NON-NLS-1$
            return stringExtensions();
        }
        if ("timestampExtensions".equals(name)) { //$NON-NLS-1$
            return timestampExtensions();
        }
        
        // Every reference name this class lists in initProperties has a branch above; any other
        // name, or one added there without a branch, falls through to the superclass lookup.
        return super.getReference(name);
    }
}
