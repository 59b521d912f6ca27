/*
 * Builds the query-path model for ValidationEntry items. The plain fields severity, resourceUri
 * and resolved are created in initProperties, while nine typed extension-entry sub-models are
 * created lazily on first access. initProperties stores each plain field's name in allFieldNames
 * and its object in allFields, but only adds the names of the extension references to
 * allReferenceNames. getReference maps each of those names to its accessor, so a sub-model is
 * built the first time its name is resolved and the same instance is returned after that. Names
 * this type does not declare are passed to the superclass.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.FloatExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl;
import com.ibm.team.rtc.trs.common.internal.trs.model.query.BaseValidationEntryQueryModel;

import java.util.List;
import java.util.Map;

/**
 * <b>An interface to model/query a single ValidationEntry object or a &quot;many&quot; object </b> 
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ValidationEntryQueryModelImpl extends SimpleItemQueryModelImpl implements BaseValidationEntryQueryModel.ManyValidationEntryQueryModel, BaseValidationEntryQueryModel.ValidationEntryQueryModel
{
    // Assigned only in initProperties, so severity() returns null until that method has run; it
    // carries Integer's class name as its numeric type.
    private NumericField severity;

    private StringField resourceUri;

    private BooleanField resolved;

    // Created by bigDecimalExtensions() on first request and null before that; the eight extension
    // fields below follow the same lazy pattern.
    private com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;

    private com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl booleanExtensions;

    private com.ibm.team.repository.common.model.query.impl.FloatExtensionEntryQueryModelImpl floatExtensions;

    private com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl intExtensions;

    private com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl largeStringExtensions;

    private com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl longExtensions;

    private com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;

    private com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl stringExtensions;

    private com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl timestampExtensions;

    
    /**
     * Creates a new instance of ValidationEntryQueryModelImpl.
     * <p>
     * @param anExtent The implementation of the variable which represents the "*this*" object of the expression.
     * @param aField The name of the field which represents the "*this*" object of the expression.
     */
    public ValidationEntryQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
        // Tags the underlying path built by the superclass with the ValidationEntry item type in
        // the com.ibm.team.rtc.trs namespace.
        _implementation.setItemType("ValidationEntry", "com.ibm.team.rtc.trs");
    }

    // Returns the field object created in initProperties, not a new one, so repeated calls share
    // one instance; the same holds for resourceUri() and resolved().
    public NumericField severity() {
        return severity;
    }

    public StringField resourceUri() {
        return resourceUri;
    }

    public BooleanField resolved() {
        return resolved;
    }

    public com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions()
    {
        // Locking on this makes concurrent first calls build only one sub-model; every later call
        // returns the cached instance.
        synchronized (this) {
            if (bigDecimalExtensions == null)
            {
                // The sub-model is rooted at this model's path, and the field name passed here
                // must match the name listed in initProperties and tested in getReference.
                bigDecimalExtensions = new com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl(_implementation, "bigDecimalExtensions");
                // Clears the single-value flag on the new sub-model's path, so the reference is
                // treated as many-valued; each of the nine extension accessors does this right
                // after construction.
                getImplementation(bigDecimalExtensions).setSingleValueRef(false);
            }

            return bigDecimalExtensions;
        }
    }
    
        // Same locked, lazy creation as bigDecimalExtensions(), for boolean extension entries.
        public com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl booleanExtensions()
    {
        synchronized (this) {
            if (booleanExtensions == null)
            {
                booleanExtensions = new com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl(_implementation, "booleanExtensions");
                getImplementation(booleanExtensions).setSingleValueRef(false);
            }

            return booleanExtensions;
        }
    }
    
        public com.ibm.team.repository.common.model.query.impl.FloatExtensionEntryQueryModelImpl floatExtensions()
    {
        synchronized (this) {
            if (floatExtensions == null)
            {
                floatExtensions = new com.ibm.team.repository.common.model.query.impl.FloatExtensionEntryQueryModelImpl(_implementation, "floatExtensions");
                getImplementation(floatExtensions).setSingleValueRef(false);
            }

            return floatExtensions;
        }
    }
    
        // Same pattern as the other extension accessors, under the field name intExtensions.
        public com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl intExtensions()
    {
        synchronized (this) {
            if (intExtensions == null)
            {
                intExtensions = new com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl(_implementation, "intExtensions");
                getImplementation(intExtensions).setSingleValueRef(false);
            }

            return intExtensions;
        }
    }
    
        public com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl largeStringExtensions()
    {
        synchronized (this) {
            if (largeStringExtensions == null)
            {
                largeStringExtensions = new com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl(_implementation, "largeStringExtensions");
                getImplementation(largeStringExtensions).setSingleValueRef(false);
            }

            return largeStringExtensions;
        }
    }
    
        public com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl longExtensions()
    {
        synchronized (this) {
            if (longExtensions == null)
            {
                longExtensions = new com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl(_implementation, "longExtensions");
                getImplementation(longExtensions).setSingleValueRef(false);
            }

            return longExtensions;
        }
    }
    
        public com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl mediumStringExtensions()
    {
        synchronized (this) {
            if (mediumStringExtensions == null)
            {
                mediumStringExtensions = new com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl(_implementation, "mediumStringExtensions");
                getImplementation(mediumStringExtensions).setSingleValueRef(false);
            }

            return mediumStringExtensions;
        }
    }
    
        // Same pattern, for plain string extension entries; medium and large strings each have
        // their own accessor above.
        public com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl stringExtensions()
    {
        synchronized (this) {
            if (stringExtensions == null)
            {
                stringExtensions = new com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions");
                getImplementation(stringExtensions).setSingleValueRef(false);
            }

            return stringExtensions;
        }
    }
    
        // Last of the nine extension accessors; like the others, it is reachable by name through
        // getReference.
        public com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl timestampExtensions()
    {
        synchronized (this) {
            if (timestampExtensions == null)
            {
                timestampExtensions = new com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl(_implementation, "timestampExtensions");
                getImplementation(timestampExtensions).setSingleValueRef(false);
            }

            return timestampExtensions;
        }
    }
    


    // Calls super first so inherited properties are added before this type's own; each plain field
    // is then created, its name appended to allFieldNames and its object stored in allFields under
    // that same name.
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        super.initProperties(allFieldNames, allReferenceNames, allFields);

                
        // Each field object is bound to _implementation, so queries on it are expressed relative
        // to this model's path.
        severity = new NumericField(_implementation, "severity", Integer.class.getName());
        allFieldNames.add("severity");
        allFields.put("severity", severity);
        
                
        resourceUri = new StringField(_implementation, "resourceUri");
        allFieldNames.add("resourceUri");
        allFields.put("resourceUri", resourceUri);
        
                
        resolved = new BooleanField(_implementation, "resolved");
        allFieldNames.add("resolved");
        allFields.put("resolved", resolved);
        
                    
        // Only the reference names are recorded here; the sub-model objects themselves are not
        // built until getReference or an accessor is called.
        allReferenceNames.add("bigDecimalExtensions");
                            
        allReferenceNames.add("booleanExtensions");
                            
        allReferenceNames.add("floatExtensions");
                            
        allReferenceNames.add("intExtensions");
                            
        allReferenceNames.add("largeStringExtensions");
                            
        allReferenceNames.add("longExtensions");
                            
        allReferenceNames.add("mediumStringExtensions");
                            
        allReferenceNames.add("stringExtensions");
                            
        allReferenceNames.add("timestampExtensions");
                
    }

    // Resolves a reference name by string equality. For example, "intExtensions" calls
    // intExtensions(), which builds the sub-model on the first call and returns that same object
    // afterwards. A null name, or a plain field name such as "severity", matches none of the tests
    // and falls through.
    protected AbstractQueryPathModel getReference(String name)
    {
        
        if ("bigDecimalExtensions".equals(name)) {
            return bigDecimalExtensions();
        }
        
        if ("booleanExtensions".equals(name)) {
            return booleanExtensions();
        }
        
        if ("floatExtensions".equals(name)) {
            return floatExtensions();
        }
        
        if ("intExtensions".equals(name)) {
            return intExtensions();
        }
        
        if ("largeStringExtensions".equals(name)) {
            return largeStringExtensions();
        }
        
        if ("longExtensions".equals(name)) {
            return longExtensions();
        }
        
        if ("mediumStringExtensions".equals(name)) {
            return mediumStringExtensions();
        }
        
        if ("stringExtensions".equals(name)) {
            return stringExtensions();
        }
        
        if ("timestampExtensions".equals(name)) {
            return timestampExtensions();
        }
        
        // Names not declared as references by this type, including inherited ones, are resolved by
        // the superclass.
        return super.getReference(name);
    }

}
