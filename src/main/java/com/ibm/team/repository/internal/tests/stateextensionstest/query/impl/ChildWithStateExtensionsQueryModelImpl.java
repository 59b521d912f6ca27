/*
 * Implements the query model for ChildWithStateExtensions items by extending the parent model's
 * implementation. initProperties runs after the superclass version and registers the subclassName
 * field and the names of eight extension references. The reference objects themselves are created
 * lazily by their accessors. getReference maps each registered reference name to its accessor and
 * passes other names to the superclass, so name lookup and the typed accessors return the same
 * instance. All child models share this object's _implementation as their parent path.
 */
package com.ibm.team.repository.internal.tests.stateextensionstest.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl;
import com.ibm.team.repository.internal.tests.stateextensionstest.query.BaseChildWithStateExtensionsQueryModel;

import java.util.List;
import java.util.Map;

/**
 * One class backs both the single-item and the many-item interfaces, since their methods are the
 * same.
 */
public class ChildWithStateExtensionsQueryModelImpl extends ParentWithoutStateExtensionsQueryModelImpl implements BaseChildWithStateExtensionsQueryModel.ChildWithStateExtensionsQueryModel, BaseChildWithStateExtensionsQueryModel.ManyChildWithStateExtensionsQueryModel {

	/**
	 * Assigned only in initProperties; until then subclassName() returns null.
	 */
	private StringField subclassName;
	/**
	 * The eight extension fields stay null until their accessor first runs, and nothing resets
	 * them afterwards.
	 */
	private BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;
	private BooleanExtensionEntryQueryModelImpl booleanExtensions;
	private IntExtensionEntryQueryModelImpl intExtensions;
	private LargeStringExtensionEntryQueryModelImpl largeStringExtensions;
	private LongExtensionEntryQueryModelImpl longExtensions;
	private MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;
	private StringExtensionEntryQueryModelImpl stringExtensions;
	private TimestampExtensionEntryQueryModelImpl timestampExtensions;

	public ChildWithStateExtensionsQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Runs after the superclass constructor's own setItemType call, so this child's type name
		// is the later one applied to _implementation.
		_implementation.setItemType("ChildWithStateExtensions", "com.ibm.team.repository.tests.stateextensionstest");
	}
	
	public StringField subclassName() {
		return subclassName;
	}
	
	public BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
		// Locking on this makes the check and the creation atomic, so concurrent first calls build
		// a single model and every caller gets the same instance; the other seven accessors repeat
		// the same pattern.
		synchronized(this) {
			if(bigDecimalExtensions == null) {
				bigDecimalExtensions = new BigDecimalExtensionEntryQueryModelImpl(_implementation, "bigDecimalExtensions");
				// setSingleValueRef(false) flags the reference as many-valued, matching the
				// ManyBigDecimalExtensionEntryQueryModel type that the interface promises.
				getImplementation(bigDecimalExtensions).setSingleValueRef(false);
			}
			return bigDecimalExtensions;
		}
	}

	public BooleanExtensionEntryQueryModelImpl booleanExtensions() {
		synchronized(this) {
			if(booleanExtensions == null) {
				booleanExtensions = new BooleanExtensionEntryQueryModelImpl(_implementation, "booleanExtensions");
				getImplementation(booleanExtensions).setSingleValueRef(false);
			}
			return booleanExtensions;
		}
	}

	public IntExtensionEntryQueryModelImpl intExtensions() {
		synchronized(this) {
			if(intExtensions == null) {
				intExtensions = new IntExtensionEntryQueryModelImpl(_implementation, "intExtensions");
				getImplementation(intExtensions).setSingleValueRef(false);
			}
			return intExtensions;
		}
	}

	public LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
		synchronized(this) {
			if(largeStringExtensions == null) {
				largeStringExtensions = new LargeStringExtensionEntryQueryModelImpl(_implementation, "largeStringExtensions");
				getImplementation(largeStringExtensions).setSingleValueRef(false);
			}
			return largeStringExtensions;
		}
	}

	public LongExtensionEntryQueryModelImpl longExtensions() {
		synchronized(this) {
			if(longExtensions == null) {
				longExtensions = new LongExtensionEntryQueryModelImpl(_implementation, "longExtensions");
				getImplementation(longExtensions).setSingleValueRef(false);
			}
			return longExtensions;
		}
	}

	public MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
		synchronized(this) {
			if(mediumStringExtensions == null) {
				mediumStringExtensions = new MediumStringExtensionEntryQueryModelImpl(_implementation, "mediumStringExtensions");
				getImplementation(mediumStringExtensions).setSingleValueRef(false);
			}
			return mediumStringExtensions;
		}
	}

	public StringExtensionEntryQueryModelImpl stringExtensions() {
		synchronized(this) {
			if(stringExtensions == null) {
				stringExtensions = new StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions");
				getImplementation(stringExtensions).setSingleValueRef(false);
			}
			return stringExtensions;
		}
	}

	public TimestampExtensionEntryQueryModelImpl timestampExtensions() {
		synchronized(this) {
			if(timestampExtensions == null) {
				timestampExtensions = new TimestampExtensionEntryQueryModelImpl(_implementation, "timestampExtensions");
				getImplementation(timestampExtensions).setSingleValueRef(false);
			}
			return timestampExtensions;
		}
	}


	@SuppressWarnings("unchecked")
	@Override
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// The superclass entries are added first, so parent entries such as name come before
		// subclassName in allFieldNames.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// subclassName is created eagerly here and also put in allFields, while the extension
		// references are only named in allReferenceNames and are resolved through getReference.
		subclassName = new StringField(_implementation, "subclassName");
		allFieldNames.add("subclassName");
		allFields.put("subclassName", subclassName);
		// Each name added here must equal a string tested in getReference; a name with no match
		// there falls through to super.getReference.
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
		// Names of properties declared higher in the hierarchy are resolved here.
		return super.getReference(name);
	}

}
