/*
 * Builds the query model for ScdQueryDescriptor items, so queries can use their name field and
 * reach related project area, stream and typed extension-entry models. The constructor records the
 * item type on the shared _implementation. initProperties registers the name field and every
 * reference name with the base model, and getReference maps each of those names to a child model.
 * Each child accessor builds its model on first call while holding this object's lock, then keeps
 * returning that same object, so repeated navigation reuses one path. name() returns whatever
 * initProperties stored, and null before that runs.
 */
package com.ibm.team.enterprise.metadata.query.common.impl;

import com.ibm.team.enterprise.metadata.query.common.BaseScdQueryDescriptorQueryModel;
import com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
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

/**
 * Implementation of ScdQueryDescriptorQueryModel
 */
public class ScdQueryDescriptorQueryModelImpl extends AuditableQueryModelImpl
		implements BaseScdQueryDescriptorQueryModel.ManyScdQueryDescriptorQueryModel,
		BaseScdQueryDescriptorQueryModel.ScdQueryDescriptorQueryModel {

	/**
	 * Assigned only in initProperties, not lazily like the reference models below.
	 */
	private StringField name;
	/**
	 * Reference child models; each stays null until its accessor first runs, and is then kept for
	 * the life of this model.
	 */
	private ProjectAreaQueryModelImpl projectArea;
	private com.ibm.team.scm.common.internal.query.impl.WorkspaceQueryModelImpl stream;
	/**
	 * Extension-entry models; each is flagged as multi-valued when its accessor creates it.
	 */
	private BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;
	private BooleanExtensionEntryQueryModelImpl booleanExtensions;
	private FloatExtensionEntryQueryModelImpl floatExtensions;
	private IntExtensionEntryQueryModelImpl intExtensions;
	private LargeStringExtensionEntryQueryModelImpl largeStringExtensions;
	private LongExtensionEntryQueryModelImpl longExtensions;
	private MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;
	private StringExtensionEntryQueryModelImpl stringExtensions;
	private TimestampExtensionEntryQueryModelImpl timestampExtensions;

	public ScdQueryDescriptorQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Records the item type name and its namespace on the shared query implementation,
		// identifying which kind of item this model queries.
		_implementation.setItemType(
				"ScdQueryDescriptor",
				"com.ibm.team.enterprise.metadata.query");
	}

	public StringField name() {
		return name;
	}

	public ProjectAreaQueryModelImpl projectArea() {
		// Locking on this makes the null check and creation one step, so concurrent callers never
		// get two different projectArea models. The child is built on this model's _implementation
		// under the reference name.
		synchronized(this){
			if(projectArea == null) {
				projectArea = new ProjectAreaQueryModelImpl(_implementation, "projectArea");
			}
			return projectArea;
		}
	}

	/**
	 * Same lazy pattern as projectArea(); the type is fully qualified because it is not imported.
	 */
	public com.ibm.team.scm.common.internal.query.impl.WorkspaceQueryModelImpl stream() {
		synchronized(this){
			if(stream == null) {
				stream = new com.ibm.team.scm.common.internal.query.impl.WorkspaceQueryModelImpl(_implementation, "stream");
			}
			return stream;
		}
	}

	public BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
		synchronized(this){
			if(bigDecimalExtensions == null) {
				bigDecimalExtensions = new BigDecimalExtensionEntryQueryModelImpl(_implementation, "bigDecimalExtensions");
				// setSingleValueRef(false) marks this reference as holding many entries, which
				// projectArea and stream do not set. It runs inside the lock, so no caller gets
				// the model before the flag is set.
				getImplementation(bigDecimalExtensions).setSingleValueRef(false);
			}
			return bigDecimalExtensions;
		}
	}

	public BooleanExtensionEntryQueryModelImpl booleanExtensions() {
		synchronized(this){
			if(booleanExtensions == null) {
				// Same lazy, multi-valued pattern as bigDecimalExtensions().
				booleanExtensions = new BooleanExtensionEntryQueryModelImpl(_implementation, "booleanExtensions");
				getImplementation(booleanExtensions).setSingleValueRef(false);
			}
			return booleanExtensions;
		}
	}

	public FloatExtensionEntryQueryModelImpl floatExtensions() {
		synchronized(this){
			if(floatExtensions == null) {
				floatExtensions = new FloatExtensionEntryQueryModelImpl(_implementation, "floatExtensions");
				getImplementation(floatExtensions).setSingleValueRef(false);
			}
			return floatExtensions;
		}
	}

	public IntExtensionEntryQueryModelImpl intExtensions() {
		synchronized(this){
			if(intExtensions == null) {
				intExtensions = new IntExtensionEntryQueryModelImpl(_implementation, "intExtensions");
				getImplementation(intExtensions).setSingleValueRef(false);
			}
			return intExtensions;
		}
	}

	public LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
		synchronized(this){
			if(largeStringExtensions == null) {
				largeStringExtensions = new LargeStringExtensionEntryQueryModelImpl(_implementation, "largeStringExtensions");
				getImplementation(largeStringExtensions).setSingleValueRef(false);
			}
			return largeStringExtensions;
		}
	}

	public LongExtensionEntryQueryModelImpl longExtensions() {
		synchronized(this){
			if(longExtensions == null) {
				// Same pattern; the string passed to the constructor must match the name that
				// initProperties registers and getReference tests.
				longExtensions = new LongExtensionEntryQueryModelImpl(_implementation, "longExtensions");
				getImplementation(longExtensions).setSingleValueRef(false);
			}
			return longExtensions;
		}
	}

	public MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
		synchronized(this){
			if(mediumStringExtensions == null) {
				mediumStringExtensions = new MediumStringExtensionEntryQueryModelImpl(_implementation, "mediumStringExtensions");
				getImplementation(mediumStringExtensions).setSingleValueRef(false);
			}
			return mediumStringExtensions;
		}
	}

	public StringExtensionEntryQueryModelImpl stringExtensions() {
		synchronized(this){
			if(stringExtensions == null) {
				stringExtensions = new StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions");
				getImplementation(stringExtensions).setSingleValueRef(false);
			}
			return stringExtensions;
		}
	}

	public TimestampExtensionEntryQueryModelImpl timestampExtensions() {
		synchronized(this){
			if(timestampExtensions == null) {
				// Last extension accessor, built the same way as the others.
				timestampExtensions = new TimestampExtensionEntryQueryModelImpl(_implementation, "timestampExtensions");
				getImplementation(timestampExtensions).setSingleValueRef(false);
			}
			return timestampExtensions;
		}
	}

	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// The base properties are registered first, so inherited fields and references come before
		// this type's own in the lists.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// name is created eagerly and goes both into the field-name list and into the
		// name-to-field map.
		name = new StringField(_implementation, "name");
		allFieldNames.add("name");
		allFields.put("name", name);
		// Only names are recorded for references; their models are built on demand through
		// getReference.
		allReferenceNames.add("projectArea");
		allReferenceNames.add("stream");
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

	/**
	 * Maps a reference name to its child model, creating it through the accessor if needed. For
	 * example, "stream" returns the same object as stream(). A null or unmatched name fails every
	 * equals test and falls through to the base class.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if("projectArea".equals(name)) return projectArea();
		if("stream".equals(name)) return stream();
		if("bigDecimalExtensions".equals(name)) return bigDecimalExtensions();
		if("booleanExtensions".equals(name)) return booleanExtensions();
		if("floatExtensions".equals(name)) return floatExtensions();
		if("intExtensions".equals(name)) return intExtensions();
		if("largeStringExtensions".equals(name)) return largeStringExtensions();
		if("longExtensions".equals(name)) return longExtensions();
		if("mediumStringExtensions".equals(name)) return mediumStringExtensions();
		if("stringExtensions".equals(name)) return stringExtensions();
		if("timestampExtensions".equals(name)) return timestampExtensions();
		// Inherited references such as those of the auditable base are resolved here.
		return super.getReference(name);
	}

}
