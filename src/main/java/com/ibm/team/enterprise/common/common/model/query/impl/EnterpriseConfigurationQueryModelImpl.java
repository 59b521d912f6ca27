/*
 * Query model for an EnterpriseConfiguration item, exposing its attributes and references as nodes
 * that can be chained into query paths under this model's _implementation. The plain fields, name
 * and codePage, are built eagerly in initProperties, which also registers every property name in
 * the lists and map handed in by the superclass. The reference models, projectArea and nine typed
 * extension-entry collections, are instead created lazily by their accessors and cached in fields.
 * getReference maps a property name string to the matching accessor, so lookups by name and direct
 * calls return the same cached object.
 */
package com.ibm.team.enterprise.common.common.model.query.impl;

import com.ibm.team.enterprise.common.common.model.query.BaseEnterpriseConfigurationQueryModel;
import com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.FloatExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl;

import java.util.List;
import java.util.Map;

public class EnterpriseConfigurationQueryModelImpl extends AuditableQueryModelImpl
		implements BaseEnterpriseConfigurationQueryModel.ManyEnterpriseConfigurationQueryModel,
		BaseEnterpriseConfigurationQueryModel.EnterpriseConfigurationQueryModel {

	public EnterpriseConfigurationQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);

		// Tags the shared query implementation with the item type name and its namespace string,
		// so paths built from this model are tied to that item type.
		_implementation.setItemType("EnterpriseConfiguration", "com.ibm.team.enterprise.common");

	}

	/**
	 * Unlike the reference accessors this creates nothing; it returns the field that
	 * initProperties built.
	 */
	public StringField name() {
		return name;
	}

	public ProjectAreaQueryModelImpl projectArea() {
		// Locking on this makes the null check and the creation atomic, so concurrent first calls
		// still cache a single child model; without it two threads could each build one and hold
		// different instances.
		synchronized (this) {
			if (this.projectArea == null) {
				// The child model is rooted at this model's _implementation under the segment
				// "projectArea", so conditions on it extend this item's query path.
				this.projectArea = new ProjectAreaQueryModelImpl(_implementation, "projectArea"); //$NON-NLS-1$
			}

			return this.projectArea;
		}
	}

	public EnumField codePage() {
		return codePage;
	}

	public BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
		synchronized (this) {
			if (this.bigDecimalExtensions == null) {
				this.bigDecimalExtensions = new BigDecimalExtensionEntryQueryModelImpl(_implementation,
						"bigDecimalExtensions"); //$NON-NLS-1$

				// Marks the reference as multi-valued, because an item can hold many extension
				// entries of this type; projectArea is left without this flag.
				getImplementation(this.bigDecimalExtensions).setSingleValueRef(false);
			}

			return this.bigDecimalExtensions;
		}
	}

	/**
	 * Same lazy, locked create-and-cache pattern as bigDecimalExtensions, differing only in entry
	 * type and property name.
	 */
	public BooleanExtensionEntryQueryModelImpl booleanExtensions() {
		synchronized (this) {
			if (this.booleanExtensions == null) {
				this.booleanExtensions = new BooleanExtensionEntryQueryModelImpl(_implementation, "booleanExtensions"); //$NON-NLS-1$

				getImplementation(this.booleanExtensions).setSingleValueRef(false);
			}

			return this.booleanExtensions;
		}
	}

	public FloatExtensionEntryQueryModelImpl floatExtensions() {
		synchronized (this) {
			if (this.floatExtensions == null) {
				this.floatExtensions = new FloatExtensionEntryQueryModelImpl(_implementation, "floatExtensions"); //$NON-NLS-1$

				getImplementation(this.floatExtensions).setSingleValueRef(false);
			}

			return this.floatExtensions;
		}
	}

	public IntExtensionEntryQueryModelImpl intExtensions() {
		synchronized (this) {
			if (this.intExtensions == null) {
				this.intExtensions = new IntExtensionEntryQueryModelImpl(_implementation, "intExtensions"); //$NON-NLS-1$

				getImplementation(this.intExtensions).setSingleValueRef(false);
			}

			return this.intExtensions;
		}
	}

	public LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
		synchronized (this) {
			if (this.largeStringExtensions == null) {
				this.largeStringExtensions = new LargeStringExtensionEntryQueryModelImpl(_implementation,
						"largeStringExtensions"); //$NON-NLS-1$

				getImplementation(this.largeStringExtensions).setSingleValueRef(false);
			}

			return this.largeStringExtensions;
		}
	}

	public LongExtensionEntryQueryModelImpl longExtensions() {
		synchronized (this) {
			if (this.longExtensions == null) {
				this.longExtensions = new LongExtensionEntryQueryModelImpl(_implementation, "longExtensions"); //$NON-NLS-1$

				getImplementation(this.longExtensions).setSingleValueRef(false);
			}

			return this.longExtensions;
		}
	}

	public MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
		synchronized (this) {
			if (this.mediumStringExtensions == null) {
				this.mediumStringExtensions = new MediumStringExtensionEntryQueryModelImpl(_implementation,
						"mediumStringExtensions"); //$NON-NLS-1$

				getImplementation(this.mediumStringExtensions).setSingleValueRef(false);
			}

			return this.mediumStringExtensions;
		}
	}

	public StringExtensionEntryQueryModelImpl stringExtensions() {
		synchronized (this) {
			if (this.stringExtensions == null) {
				this.stringExtensions = new StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions"); //$NON-NLS-1$

				getImplementation(this.stringExtensions).setSingleValueRef(false);
			}

			return this.stringExtensions;
		}
	}

	/**
	 * Last of the nine extension accessors; each one's property string must match its entry in
	 * initProperties and getReference.
	 */
	public TimestampExtensionEntryQueryModelImpl timestampExtensions() {
		synchronized (this) {
			if (this.timestampExtensions == null) {
				this.timestampExtensions = new TimestampExtensionEntryQueryModelImpl(_implementation,
						"timestampExtensions"); //$NON-NLS-1$

				getImplementation(this.timestampExtensions).setSingleValueRef(false);
			}

			return this.timestampExtensions;
		}
	}

	/**
	 * The superclass entries are added first, so inherited properties come before these in the
	 * lists. Fields go into both allFieldNames and allFields, but references only into
	 * allReferenceNames, because their models do not exist yet and are fetched through
	 * getReference when needed.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);

		name = new StringField(_implementation, "name"); //$NON-NLS-1$
		allFieldNames.add("name"); //$NON-NLS-1$
		allFields.put("name", name); //$NON-NLS-1$
		// Only the name is registered here; the projectArea model itself is created on the first
		// projectArea() or getReference("projectArea") call.
		allReferenceNames.add("projectArea"); //$NON-NLS-1$
		codePage = new EnumField(_implementation, "codePage"); //$NON-NLS-1$
		allFieldNames.add("codePage"); //$NON-NLS-1$
		allFields.put("codePage", codePage); //$NON-NLS-1$
		allReferenceNames.add("bigDecimalExtensions"); //$NON-NLS-1$
		allReferenceNames.add("booleanExtensions"); //$NON-NLS-1$
		allReferenceNames.add("floatExtensions"); //$NON-NLS-1$
		allReferenceNames.add("intExtensions"); //$NON-NLS-1$
		allReferenceNames.add("largeStringExtensions"); //$NON-NLS-1$
		allReferenceNames.add("longExtensions"); //$NON-NLS-1$
		allReferenceNames.add("mediumStringExtensions"); //$NON-NLS-1$
		allReferenceNames.add("stringExtensions"); //$NON-NLS-1$
		allReferenceNames.add("timestampExtensions"); //$NON-NLS-1$

	}

	/**
	 * Example: getReference("intExtensions") calls intExtensions(), which creates and caches the
	 * model the first time and returns that same object on later calls. A name matching none of
	 * these strings, such as an inherited property, falls through to the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("projectArea".equals(name)) //$NON-NLS-1$
			return projectArea();
		if ("bigDecimalExtensions".equals(name)) //$NON-NLS-1$
			return bigDecimalExtensions();
		if ("booleanExtensions".equals(name)) //$NON-NLS-1$
			return booleanExtensions();
		if ("floatExtensions".equals(name)) //$NON-NLS-1$
			return floatExtensions();
		if ("intExtensions".equals(name)) //$NON-NLS-1$
			return intExtensions();
		if ("largeStringExtensions".equals(name)) //$NON-NLS-1$
			return largeStringExtensions();
		if ("longExtensions".equals(name)) //$NON-NLS-1$
			return longExtensions();
		if ("mediumStringExtensions".equals(name)) //$NON-NLS-1$
			return mediumStringExtensions();
		if ("stringExtensions".equals(name)) //$NON-NLS-1$
			return stringExtensions();
		if ("timestampExtensions".equals(name)) //$NON-NLS-1$
			return timestampExtensions();
		return super.getReference(name);
	}

	/**
	 * Set once by initProperties; remains null until that method has run.
	 */
	private StringField name;

	/**
	 * Reference model fields stay null until their accessor is first called, and after that they
	 * are only read.
	 */
	private ProjectAreaQueryModelImpl projectArea;

	private EnumField codePage;

	private StringField nationalCharacters;

	private BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;

	private BooleanExtensionEntryQueryModelImpl booleanExtensions;

	private FloatExtensionEntryQueryModelImpl floatExtensions;

	private IntExtensionEntryQueryModelImpl intExtensions;

	private LargeStringExtensionEntryQueryModelImpl largeStringExtensions;

	private LongExtensionEntryQueryModelImpl longExtensions;

	private MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;

	private StringExtensionEntryQueryModelImpl stringExtensions;

	private TimestampExtensionEntryQueryModelImpl timestampExtensions;
}
