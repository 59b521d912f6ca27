/*
 * Builds the query-path model for AtomEntry items: one resource reference and eight
 * extension-entry references, each a child query model that is created on first use and then
 * reused. A child can be reached through its named accessor or by passing its name to
 * getReference, which calls that same accessor, so both routes return one instance. initProperties
 * publishes the same nine names as references after the superclass has added its own. All
 * accessors lock on this instance, so concurrent callers share one child per reference.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseAtomEntryQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl;

import java.util.List;
import java.util.Map;

public class AtomEntryQueryModelImpl extends ResourceQueryModelImpl implements BaseAtomEntryQueryModel.ManyAtomEntryQueryModel, BaseAtomEntryQueryModel.AtomEntryQueryModel {

	/**
	 * After the superclass constructor runs, this type's name and com.ibm.team.jrs are passed to
	 * setItemType on the inherited _implementation.
	 */
	public AtomEntryQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("AtomEntry", "com.ibm.team.jrs");
	}

	/**
	 * Child models stay null until their accessor first runs; read them only through the
	 * accessors, which create them under the lock.
	 */
	private ResourceQueryModelImpl mediaResource;

	private BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;

	private BooleanExtensionEntryQueryModelImpl booleanExtensions;

	private IntExtensionEntryQueryModelImpl intExtensions;

	private LargeStringExtensionEntryQueryModelImpl largeStringExtensions;

	private LongExtensionEntryQueryModelImpl longExtensions;

	private MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;

	private StringExtensionEntryQueryModelImpl stringExtensions;

	private TimestampExtensionEntryQueryModelImpl timestampExtensions;

	/**
	 * Creates the child with _implementation as its parent path and mediaResource as its field
	 * name; unlike the extension accessors below, it never calls setSingleValueRef(false).
	 */
	public ResourceQueryModelImpl mediaResource() {
		synchronized (this) {
			if (this.mediaResource == null) {
				this.mediaResource = new ResourceQueryModelImpl(_implementation, "mediaResource");
			}
			return this.mediaResource;
		}
	}

	/**
	 * Every extension accessor follows this pattern: the first call builds the child on its field
	 * name and passes false to setSingleValueRef before returning it, and later calls return that
	 * instance. Because the call happens inside the synchronized block, no caller can receive the
	 * child before the setting is applied.
	 */
	public BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
		synchronized (this) {
			if (this.bigDecimalExtensions == null) {
				this.bigDecimalExtensions = new BigDecimalExtensionEntryQueryModelImpl(_implementation, "bigDecimalExtensions");
				getImplementation(this.bigDecimalExtensions).setSingleValueRef(false);
			}
			return this.bigDecimalExtensions;
		}
	}

	public BooleanExtensionEntryQueryModelImpl booleanExtensions() {
		synchronized (this) {
			if (this.booleanExtensions == null) {
				this.booleanExtensions = new BooleanExtensionEntryQueryModelImpl(_implementation, "booleanExtensions");
				getImplementation(this.booleanExtensions).setSingleValueRef(false);
			}
			return this.booleanExtensions;
		}
	}

	public IntExtensionEntryQueryModelImpl intExtensions() {
		synchronized (this) {
			if (this.intExtensions == null) {
				this.intExtensions = new IntExtensionEntryQueryModelImpl(_implementation, "intExtensions");
				getImplementation(this.intExtensions).setSingleValueRef(false);
			}
			return this.intExtensions;
		}
	}

	public LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
		synchronized (this) {
			if (this.largeStringExtensions == null) {
				this.largeStringExtensions = new LargeStringExtensionEntryQueryModelImpl(_implementation, "largeStringExtensions");
				getImplementation(this.largeStringExtensions).setSingleValueRef(false);
			}
			return this.largeStringExtensions;
		}
	}

	public LongExtensionEntryQueryModelImpl longExtensions() {
		synchronized (this) {
			if (this.longExtensions == null) {
				this.longExtensions = new LongExtensionEntryQueryModelImpl(_implementation, "longExtensions");
				getImplementation(this.longExtensions).setSingleValueRef(false);
			}
			return this.longExtensions;
		}
	}

	public MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
		synchronized (this) {
			if (this.mediumStringExtensions == null) {
				this.mediumStringExtensions = new MediumStringExtensionEntryQueryModelImpl(_implementation, "mediumStringExtensions");
				getImplementation(this.mediumStringExtensions).setSingleValueRef(false);
			}
			return this.mediumStringExtensions;
		}
	}

	public StringExtensionEntryQueryModelImpl stringExtensions() {
		synchronized (this) {
			if (this.stringExtensions == null) {
				this.stringExtensions = new StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions");
				getImplementation(this.stringExtensions).setSingleValueRef(false);
			}
			return this.stringExtensions;
		}
	}

	public TimestampExtensionEntryQueryModelImpl timestampExtensions() {
		synchronized (this) {
			if (this.timestampExtensions == null) {
				this.timestampExtensions = new TimestampExtensionEntryQueryModelImpl(_implementation, "timestampExtensions");
				getImplementation(this.timestampExtensions).setSingleValueRef(false);
			}
			return this.timestampExtensions;
		}
	}

	/**
	 * The superclass call comes first, so these nine names follow whatever it put in
	 * allReferenceNames; allFieldNames and allFields are left to the superclass. Each name must
	 * match a literal tested in getReference, or lookups for it fall through to super.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		allReferenceNames.add("mediaResource");
		allReferenceNames.add("bigDecimalExtensions");
		allReferenceNames.add("booleanExtensions");
		allReferenceNames.add("intExtensions");
		allReferenceNames.add("largeStringExtensions");
		allReferenceNames.add("longExtensions");
		allReferenceNames.add("mediumStringExtensions");
		allReferenceNames.add("stringExtensions");
		allReferenceNames.add("timestampExtensions");
	}

	/**
	 * Matches by exact, case-sensitive comparison; for example getReference("longExtensions")
	 * returns the same object as longExtensions(), creating it if needed. A null name matches no
	 * test, because equals is called on the literals, and is passed to super.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("mediaResource".equals(name)) {
			return mediaResource();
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
