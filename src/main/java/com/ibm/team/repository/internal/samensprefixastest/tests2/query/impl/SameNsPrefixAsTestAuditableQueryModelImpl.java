/*
 * Builds the query-path model for SameNsPrefixAsTestAuditable items, extending the auditable query
 * model with one string field and nine item references. The constructor tags the inherited
 * _implementation with the item type and namespace. initProperties registers the extra field and
 * reference names with the inherited model. getReference resolves a reference name to its child
 * model. Each child reference model is created lazily under the instance lock on first request and
 * then reused, so repeated lookups return the same object. The one class implements both the
 * single-item and many-item query model interfaces.
 */
package com.ibm.team.repository.internal.samensprefixastest.tests2.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl;
import com.ibm.team.repository.internal.samensprefixastest.tests2.query.BaseSameNsPrefixAsTestAuditableQueryModel;

import java.util.List;
import java.util.Map;

@SuppressWarnings("restriction")
public class SameNsPrefixAsTestAuditableQueryModelImpl extends AuditableQueryModelImpl 
		implements BaseSameNsPrefixAsTestAuditableQueryModel.ManySameNsPrefixAsTestAuditableQueryModel, 
				   BaseSameNsPrefixAsTestAuditableQueryModel.SameNsPrefixAsTestAuditableQueryModel 
{
	
	/**
	 * The type name and namespace are set on the inherited _implementation after the superclass
	 * constructor returns, and every child model built later receives that same _implementation
	 * object.
	 */
	public SameNsPrefixAsTestAuditableQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("SameNsPrefixAsTestAuditable", "com.ibm.team.repository.tests2");
	}

    /**
     * Assigned only in initProperties, so name() returns null until that method has run and the
     * same StringField instance afterwards.
     */
    private StringField name;
    @Override
    public StringField name() {
        return name;
    }

    private ItemHandleQueryModelImpl logProblem;
    @Override
    public ItemHandleQueryModelImpl logProblem() {
    	// Locking on this makes the null check and the creation one step, so two threads asking at
    	// once still end up with a single ItemHandleQueryModelImpl; unlike the extension
    	// references below, this one never has setSingleValueRef called on it.
    	synchronized (this) {
    		if (logProblem == null) {
    			logProblem = new ItemHandleQueryModelImpl(_implementation, "logProblem"); //$NON-NLS-1$
    		}
    		return logProblem;
    	}
    }

    private BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;
    @Override
    public BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
    	// Same lazy pattern as logProblem, but the new model's implementation gets
    	// setSingleValueRef(false) before the lock is released, flagging this reference as
    	// many-valued; the other seven extension accessors repeat this exactly with their own
    	// field name.
    	synchronized (this) {
            if (bigDecimalExtensions == null) {
            	bigDecimalExtensions = new BigDecimalExtensionEntryQueryModelImpl(_implementation, "bigDecimalExtensions");
            	getImplementation(bigDecimalExtensions).setSingleValueRef(false);
            }
            return bigDecimalExtensions;
    	}
    }

    private BooleanExtensionEntryQueryModelImpl booleanExtensions;
    @Override
    public BooleanExtensionEntryQueryModelImpl booleanExtensions() {
    	synchronized (this) {
            if (booleanExtensions == null) {
            	booleanExtensions = new BooleanExtensionEntryQueryModelImpl(_implementation, "booleanExtensions");
            	getImplementation(booleanExtensions).setSingleValueRef(false);
            }
            return booleanExtensions;
    	}
    }

    private IntExtensionEntryQueryModelImpl intExtensions;
    @Override
    public IntExtensionEntryQueryModelImpl intExtensions() {
    	synchronized (this) {
            if (intExtensions == null) {
            	intExtensions = new IntExtensionEntryQueryModelImpl(_implementation, "intExtensions");
            	getImplementation(intExtensions).setSingleValueRef(false);
            }
            return intExtensions;
    	}
    }

    private LargeStringExtensionEntryQueryModelImpl largeStringExtensions;
    @Override
    public LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
    	synchronized (this) {
            if (largeStringExtensions == null) {
            	largeStringExtensions = new LargeStringExtensionEntryQueryModelImpl(_implementation, "largeStringExtensions");
            	getImplementation(largeStringExtensions).setSingleValueRef(false);
            }
            return largeStringExtensions;
    	}
    }

    private LongExtensionEntryQueryModelImpl longExtensions;
    @Override
    public LongExtensionEntryQueryModelImpl longExtensions() {
    	synchronized (this) {
            if (longExtensions == null) {
            	longExtensions = new LongExtensionEntryQueryModelImpl(_implementation, "longExtensions");
            	getImplementation(longExtensions).setSingleValueRef(false);
            }
            return longExtensions;
    	}
    }

    private MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;
    @Override
    public MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
    	synchronized (this) {
            if (mediumStringExtensions == null) {
            	mediumStringExtensions = new MediumStringExtensionEntryQueryModelImpl(_implementation, "mediumStringExtensions");
            	getImplementation(mediumStringExtensions).setSingleValueRef(false);
            }
            return mediumStringExtensions;
    	}
    }

    private StringExtensionEntryQueryModelImpl stringExtensions;
    @Override
    public StringExtensionEntryQueryModelImpl stringExtensions() {
    	synchronized (this) {
            if (stringExtensions == null) {
            	stringExtensions = new StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions");
            	getImplementation(stringExtensions).setSingleValueRef(false);
            }
            return stringExtensions;
    	}
    }

    private TimestampExtensionEntryQueryModelImpl timestampExtensions;
    @Override
    public TimestampExtensionEntryQueryModelImpl timestampExtensions() {
    	synchronized (this) {
            if (timestampExtensions == null) {
            	timestampExtensions = new TimestampExtensionEntryQueryModelImpl(_implementation, "timestampExtensions");
            	getImplementation(timestampExtensions).setSingleValueRef(false);
            }
            return timestampExtensions;
    	}
    }

	@Override
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// Calling super first puts the inherited auditable fields and references into the shared
		// lists and map before this type's own entries.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
        // Only name is a plain field, so it alone goes into both allFieldNames and allFields; the
        // references are listed by name only, and their models are built on demand through
        // getReference.
        name = new StringField(_implementation, "name");
        allFieldNames.add("name");
        allFields.put("name", name);
        // Each string added here must match a branch in getReference exactly; a name listed here
        // but not matched there would fall through to the superclass lookup instead of reaching
        // this type's accessor.
        allReferenceNames.add("logProblem");
        allReferenceNames.add("bigDecimalExtensions");
        allReferenceNames.add("booleanExtensions");
        allReferenceNames.add("intExtensions");
        allReferenceNames.add("largeStringExtensions");
        allReferenceNames.add("longExtensions");
        allReferenceNames.add("mediumStringExtensions");
        allReferenceNames.add("stringExtensions");
        allReferenceNames.add("timestampExtensions");
	}	

	@Override
	protected AbstractQueryPathModel getReference(String name) {
        // Example: getReference("intExtensions") calls intExtensions(), which builds the model on
        // the first call and returns that same instance on every later call; any name not matched
        // here, including null, is passed on to super.getReference.
        if ("logProblem".equals(name)) {
            return logProblem();
        }
        if ("bigDecimalExtensions".equals(name)) {
            return bigDecimalExtensions();
        }
        if ("booleanExtensions".equals(name)) {
            return booleanExtensions();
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
        return super.getReference(name);
	}

}
