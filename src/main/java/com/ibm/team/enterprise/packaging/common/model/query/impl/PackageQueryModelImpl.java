/*
 * Implements the package query model for both the single root role and the many-valued role. The
 * constructor tags the path with the package item type. initProperties creates the simple fields
 * and registers the names of simple fields and references. Each reference accessor builds its
 * child model on first use, under this model's path and a field name. getReference turns a
 * registered reference name back into that accessor, so the name lists and the dispatch must
 * agree.
 */
package com.ibm.team.enterprise.packaging.common.model.query.impl;

import com.ibm.team.build.internal.common.model.query.impl.BuildDefinitionQueryModelImpl;
import com.ibm.team.build.internal.common.model.query.impl.BuildResultQueryModelImpl;
import com.ibm.team.enterprise.packaging.common.model.query.BasePackageQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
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

public class PackageQueryModelImpl extends AuditableQueryModelImpl implements BasePackageQueryModel.ManyPackageQueryModel, BasePackageQueryModel.PackageQueryModel {

	/**
	 * Simple fields are filled in by initProperties, and reference fields by their accessors on
	 * first call. Each stays null until then.
	 */
	private StringField label;
	private NumericField timestamp;
	private BooleanField markedForDeletion;
	private ContainerQueryModelImpl containers;
	private BuildResultQueryModelImpl buildResult;
	private BuildDefinitionQueryModelImpl buildDefinition;
	private BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;
	private BooleanExtensionEntryQueryModelImpl booleanExtensions;
	private IntExtensionEntryQueryModelImpl intExtensions;
	private LargeStringExtensionEntryQueryModelImpl largeStringExtensions;
	private LongExtensionEntryQueryModelImpl longExtensions;
	private MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;
	private StringExtensionEntryQueryModelImpl stringExtensions;
	private TimestampExtensionEntryQueryModelImpl timestampExtensions;

	/**
	 * A null extent and field, as ROOT passes them, yield a root path. Otherwise the model sits
	 * under its parent's path at the named field.
	 */
	public PackageQueryModelImpl(final IQueryPath anExtent, final String aField) {
	
		super(anExtent, aField);
		// Binds this path to the item type named "Package" in the packaging namespace, so queries
		// built from it target that item type.
		this._implementation.setItemType("Package", "com.ibm.team.enterprise.packaging");
	}

	public StringField label() {
	
		return this.label;
	}

	public NumericField timestamp() {
	
		return this.timestamp;
	}

	public BooleanField markedForDeletion() {
	
		return this.markedForDeletion;
	}

	/**
	 * Builds the containers child once, under the package path as field "containers". The
	 * synchronized block stops two threads from each creating a child, and repeat calls return the
	 * cached model.
	 */
	public ContainerQueryModelImpl containers() {
		synchronized(this) {
		if (this.containers == null) {
			this.containers = new ContainerQueryModelImpl(_implementation, "containers"); //$NON-NLS-1$
			// Flags the container reference as many-valued. Without this flag it would not match
			// the ManyContainerQueryModel type the interface exposes.
			getImplementation(this.containers).setSingleValueRef(false);
		}
		return this.containers;
		}
	}

	/**
	 * Lazily creates the build result model under field "buildResult". No many-valued flag is set
	 * here, which keeps it a single reference, and buildDefinition below follows the same pattern.
	 */
	public BuildResultQueryModelImpl buildResult() {
		synchronized(this) {
		if (this.buildResult == null) {
			this.buildResult = new BuildResultQueryModelImpl(_implementation, "buildResult"); //$NON-NLS-1$
		}
		return this.buildResult;
		}
	}

	public BuildDefinitionQueryModelImpl buildDefinition() {
		synchronized(this) {
		if (this.buildDefinition == null) {
			this.buildDefinition = new BuildDefinitionQueryModelImpl(_implementation, "buildDefinition"); //$NON-NLS-1$
		}
		return this.buildDefinition;
		}
	}

	/**
	 * The eight extension accessors repeat the containers pattern. Each builds a typed entry model
	 * once under its own field name and flags it as many-valued.
	 */
	public BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
		synchronized(this) {
		if (this.bigDecimalExtensions == null) {
			this.bigDecimalExtensions = new BigDecimalExtensionEntryQueryModelImpl(_implementation, "bigDecimalExtensions"); //$NON-NLS-1$
			getImplementation(this.bigDecimalExtensions).setSingleValueRef(false);
		}
		return this.bigDecimalExtensions;
		}
	}

	public BooleanExtensionEntryQueryModelImpl booleanExtensions() {
		synchronized(this) {
		if (this.booleanExtensions == null) {
			this.booleanExtensions = new BooleanExtensionEntryQueryModelImpl(_implementation, "booleanExtensions"); //$NON-NLS-1$
			getImplementation(this.booleanExtensions).setSingleValueRef(false);
		}
		return this.booleanExtensions;
		}
	}

	public IntExtensionEntryQueryModelImpl intExtensions() {
		synchronized(this) {
		if (this.intExtensions == null) {
			this.intExtensions = new IntExtensionEntryQueryModelImpl(_implementation, "intExtensions"); //$NON-NLS-1$
			getImplementation(this.intExtensions).setSingleValueRef(false);
		}
		return this.intExtensions;
		}
	}

	public LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
		synchronized(this) {
		if (this.largeStringExtensions == null) {
			this.largeStringExtensions = new LargeStringExtensionEntryQueryModelImpl(_implementation, "largeStringExtensions"); //$NON-NLS-1$
			getImplementation(this.largeStringExtensions).setSingleValueRef(false);
		}
		return this.largeStringExtensions;
		}
	}

	public LongExtensionEntryQueryModelImpl longExtensions() {
		synchronized(this) {
		if (this.longExtensions == null) {
			this.longExtensions = new LongExtensionEntryQueryModelImpl(_implementation, "longExtensions"); //$NON-NLS-1$
			getImplementation(this.longExtensions).setSingleValueRef(false);
		}
		return this.longExtensions;
		}
	}

	public MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
		synchronized(this) {
		if (this.mediumStringExtensions == null) {
			this.mediumStringExtensions = new MediumStringExtensionEntryQueryModelImpl(_implementation, "mediumStringExtensions"); //$NON-NLS-1$
			getImplementation(this.mediumStringExtensions).setSingleValueRef(false);
		}
		return this.mediumStringExtensions;
		}
	}

	public StringExtensionEntryQueryModelImpl stringExtensions() {
		synchronized(this) {
		if (this.stringExtensions == null) {
			this.stringExtensions = new StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions"); //$NON-NLS-1$
			getImplementation(this.stringExtensions).setSingleValueRef(false);
		}
		return this.stringExtensions;
		}
	}

	public TimestampExtensionEntryQueryModelImpl timestampExtensions() {
		synchronized(this) {
		if (this.timestampExtensions == null) {
			this.timestampExtensions = new TimestampExtensionEntryQueryModelImpl(_implementation, "timestampExtensions"); //$NON-NLS-1$
			getImplementation(this.timestampExtensions).setSingleValueRef(false);
		}
		return this.timestampExtensions;
		}
	}

	/**
	 * Registers the superclass's properties first, then the three simple fields, then the
	 * reference names. References are only named here; their models are created later by their
	 * accessors through getReference. Adding a property means adding a field, an accessor, a name
	 * here and a branch in getReference.
	 */
	protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
	
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// single-value simple properties
		this.label = new StringField(this._implementation, "label"); //$NON-NLS-1$
		allFieldNames.add("label"); //$NON-NLS-1$
		allFields.put("label", this.label); //$NON-NLS-1$
		// The value type is given as the Long class name, so timestamp compares as a long number
		// rather than text.
		this.timestamp = new NumericField(this._implementation, "timestamp", Long.class.getName()); //$NON-NLS-1$
		allFieldNames.add("timestamp"); //$NON-NLS-1$
		allFields.put("timestamp", this.timestamp); //$NON-NLS-1$
		this.markedForDeletion = new BooleanField(this._implementation, "markedForDeletion"); //$NON-NLS-1$
		allFieldNames.add("markedForDeletion"); //$NON-NLS-1$
		allFields.put("markedForDeletion", this.markedForDeletion); //$NON-NLS-1$
		// many-value reference properties
		allReferenceNames.add("containers");
		// single-value reference properties
		allReferenceNames.add("buildResult");
		// buildResult and buildDefinition are the only single-value references here. The other ten
		// names registered in this method are many-valued.
		allReferenceNames.add("buildDefinition");
		// many-value reference properties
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
	 * Each name added to allReferenceNames maps to its accessor here, so a lookup triggers lazy
	 * creation. For example, "intExtensions" returns intExtensions(), building it on first use.
	 * The strings must match the registered names exactly, or the lookup falls through.
	 */
	protected AbstractQueryPathModel getReference(final String name) {
	
		if ("containers".equals(name)) {
			return containers();
		}
		if ("buildResult".equals(name)) {
			return buildResult();
		}
		if ("buildDefinition".equals(name)) {
			return buildDefinition();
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
		// Names not handled by this class, such as inherited auditable references, are resolved by
		// the superclass.
		return super.getReference(name);
	}

}
