/*
 * Query model for the Log item type in the com.ibm.team.repository.tests namespace. It exposes the
 * scalar fields name and numericId as query fields. Its references (log entries, contributions,
 * more data and a set of typed extension-entry collections) are nested query models that callers
 * chain from to build query paths. initProperties creates the scalar fields and registers every
 * field and reference name in the lists and map it receives, while reference models are built only
 * on first request. getReference turns a reference name into the matching nested model, so each
 * name must be spelled the same in initProperties, getReference and the accessor's constructor
 * call.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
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
import com.ibm.team.repository.internal.tests.query.BaseLogQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Implements both the many-valued and the single-valued Log query model interfaces, so one class
 * serves a path to a collection of Logs as well as a path to one Log.
 */
public class LogQueryModelImpl extends AuditableQueryModelImpl implements BaseLogQueryModel.ManyLogQueryModel, BaseLogQueryModel.LogQueryModel {
	
	/**
	 * anExtent is the parent path and aField the feature name under it. Once the superclass has
	 * set up _implementation, the item type is fixed to Log, so queries rooted here target that
	 * type.
	 */
	public LogQueryModelImpl(IQueryPath anExtent, String aField) {
		
		super(anExtent, aField);
		_implementation.setItemType("Log","com.ibm.team.repository.tests"); //$NON-NLS-1$//$NON-NLS-2$
		
	}

	/**
	 * Stays null until initProperties assigns it; name() only returns the stored value and creates
	 * nothing.
	 */
	private StringField name;
	
	public StringField name() {
		return name;
	}
	
	private LogEntryQueryModelImpl logEntries;
	/**
	 * Creates the model on the first call and reuses it after that. The null check and the
	 * assignment are inside synchronized(this), so two first calls at the same time still produce
	 * one instance. The model is built on this model's _implementation with the feature name
	 * logEntries, then marked as not single-valued so it is treated as a collection reference.
	 */
	public LogEntryQueryModelImpl logEntries() {
		synchronized (this) {
			if (logEntries == null) {
				logEntries = new LogEntryQueryModelImpl(_implementation,"logEntries"); //$NON-NLS-1$
				getImplementation(logEntries).setSingleValueRef(false);
				}
		}	
		return logEntries;
	} 
	
	private LogExContributionQueryModelImpl contributions;
	/**
	 * Follows the same locked, lazy pattern as logEntries(), and the contributions reference is
	 * likewise marked multi-valued.
	 */
	public LogExContributionQueryModelImpl contributions() {
		synchronized (this) {
			if (contributions == null) {
				contributions = new LogExContributionQueryModelImpl(_implementation,"contributions"); //$NON-NLS-1$
				getImplementation(contributions).setSingleValueRef(false);
				}
		}	
		return contributions;
	} 
	
	private LogExContributionQueryModelImpl primaryContribution;
	/**
	 * Uses the same model type as contributions() but never calls setSingleValueRef(false), so its
	 * single-value flag keeps whatever value the new model starts with.
	 */
	public LogExContributionQueryModelImpl primaryContribution() {
		synchronized (this) {
			if (primaryContribution == null)
				primaryContribution = new LogExContributionQueryModelImpl(_implementation,"primaryContribution"); //$NON-NLS-1$
		}	
		return primaryContribution;
	} 
	
	private NewLogEntryForTestingMigrationQueryModelImpl logEntriesForTestingMigration;
	/**
	 * Lazily built once under the lock and marked multi-valued, like logEntries().
	 */
	public NewLogEntryForTestingMigrationQueryModelImpl logEntriesForTestingMigration() {
		synchronized (this) {
			if (logEntriesForTestingMigration == null) {
				logEntriesForTestingMigration = new NewLogEntryForTestingMigrationQueryModelImpl(_implementation,"logEntriesForTestingMigration"); //$NON-NLS-1$
				getImplementation(logEntriesForTestingMigration).setSingleValueRef(false);
				}
		}	
		return logEntriesForTestingMigration;
	} 
	
	private LogEntryDataEntryQueryModelImpl moreData;
	/**
	 * moreData follows the same pattern: one instance per Log model, flagged as a collection.
	 */
	public LogEntryDataEntryQueryModelImpl moreData() {
		synchronized (this) {
			if (moreData == null) {
				moreData = new LogEntryDataEntryQueryModelImpl(_implementation,"moreData"); //$NON-NLS-1$
				getImplementation(moreData).setSingleValueRef(false);
				}
		}	
		return moreData;
	} 
	
	private MultiItemExtensionEntryQueryModelImpl itemExtensions;
	/**
	 * Item extensions are also a lazily created, multi-valued reference, and they resolve to the
	 * keyed item-handle entry model.
	 */
	public MultiItemExtensionEntryQueryModelImpl itemExtensions() {
		synchronized (this) {
			if (itemExtensions == null) {
				itemExtensions = new MultiItemExtensionEntryQueryModelImpl(_implementation,"itemExtensions"); //$NON-NLS-1$
				getImplementation(itemExtensions).setSingleValueRef(false);
				}
		}	
		return itemExtensions;
	} 
	
	/**
	 * Null until initProperties runs, just like name.
	 */
	private NumericField numericId;
	public NumericField numericId() {
		return numericId;
	}
	
	private BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;
	/**
	 * Each typed extension accessor from here to the end of the class follows the logEntries()
	 * pattern. The model is built once under the lock, named after its accessor and marked
	 * multi-valued.
	 */
	public BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
		synchronized (this) {
			if (bigDecimalExtensions == null) {
				bigDecimalExtensions = new BigDecimalExtensionEntryQueryModelImpl(_implementation,"bigDecimalExtensions"); //$NON-NLS-1$
				getImplementation(bigDecimalExtensions).setSingleValueRef(false);
				}
		}	
		return bigDecimalExtensions;
	} 
	
	private BooleanExtensionEntryQueryModelImpl booleanExtensions;
	public BooleanExtensionEntryQueryModelImpl booleanExtensions() {
		synchronized (this) {
			if (booleanExtensions == null) {
				booleanExtensions = new BooleanExtensionEntryQueryModelImpl(_implementation,"booleanExtensions"); //$NON-NLS-1$
				getImplementation(booleanExtensions).setSingleValueRef(false);
				}
		}	
		return booleanExtensions;
	} 
	
	private TimestampExtensionEntryQueryModelImpl timestampExtensions;
	public TimestampExtensionEntryQueryModelImpl timestampExtensions() {
		synchronized (this) {
			if (timestampExtensions == null) {
				timestampExtensions = new TimestampExtensionEntryQueryModelImpl(_implementation,"timestampExtensions"); //$NON-NLS-1$
				getImplementation(timestampExtensions).setSingleValueRef(false);
				}
		}	
		return timestampExtensions;
	} 
	
	private StringExtensionEntryQueryModelImpl stringExtensions;
	public StringExtensionEntryQueryModelImpl stringExtensions() {
		synchronized (this) {
			if (stringExtensions == null) {
				stringExtensions = new StringExtensionEntryQueryModelImpl(_implementation,"stringExtensions"); //$NON-NLS-1$
				getImplementation(stringExtensions).setSingleValueRef(false);
				}
		}	
		return stringExtensions;
	} 
	
	private IntExtensionEntryQueryModelImpl intExtensions;
	public IntExtensionEntryQueryModelImpl intExtensions() {
		synchronized (this) {
			if (intExtensions == null) {
				intExtensions = new IntExtensionEntryQueryModelImpl(_implementation,"intExtensions"); //$NON-NLS-1$
				getImplementation(intExtensions).setSingleValueRef(false);
				}
		}	
		return intExtensions;
	} 
	
	private LargeStringExtensionEntryQueryModelImpl largeStringExtensions;
	public LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
		synchronized (this) {
			if (largeStringExtensions == null) {
				largeStringExtensions = new LargeStringExtensionEntryQueryModelImpl(_implementation,"largeStringExtensions"); //$NON-NLS-1$
				getImplementation(largeStringExtensions).setSingleValueRef(false);
				}
		}	
		return largeStringExtensions;
	} 
	
	private LongExtensionEntryQueryModelImpl longExtensions;
	public LongExtensionEntryQueryModelImpl longExtensions() {
		synchronized (this) {
			if (longExtensions == null) {
				longExtensions = new LongExtensionEntryQueryModelImpl(_implementation,"longExtensions"); //$NON-NLS-1$
				getImplementation(longExtensions).setSingleValueRef(false);
				}
		}	
		return longExtensions;
	} 
	
	private MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;
	public MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
		synchronized (this) {
			if (mediumStringExtensions == null) {
				mediumStringExtensions = new MediumStringExtensionEntryQueryModelImpl(_implementation,"mediumStringExtensions"); //$NON-NLS-1$
				getImplementation(mediumStringExtensions).setSingleValueRef(false);
				}
		}	
		return mediumStringExtensions;
	} 
	
	/**
	 * Calls super first, so inherited fields and references are registered before the Log-specific
	 * ones. Each scalar field is named in allFieldNames and stored in allFields under the same
	 * key. References are only named in allReferenceNames, because their models come from
	 * getReference on demand.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		name = new StringField(_implementation, "name"); //$NON-NLS-1$
		allFieldNames.add("name"); //$NON-NLS-1$
		allFields.put("name", name); //$NON-NLS-1$
		
		allReferenceNames.add("logEntries"); //$NON-NLS-1$
		allReferenceNames.add("contributions"); //$NON-NLS-1$
		allReferenceNames.add("primaryContribution"); //$NON-NLS-1$
		allReferenceNames.add("logEntriesForTestingMigration"); //$NON-NLS-1$
		allReferenceNames.add("moreData"); //$NON-NLS-1$
		allReferenceNames.add("itemExtensions"); //$NON-NLS-1$

		// numericId is a numeric field whose value type is given by name as java.lang.Integer.
		numericId = new NumericField(_implementation, "numericId", Integer.class.getName()); //$NON-NLS-1$
		allFieldNames.add("numericId"); //$NON-NLS-1$
		allFields.put("numericId", numericId); //$NON-NLS-1$
		
		// The extension reference names registered here must match the strings tested in
		// getReference, otherwise lookups for them fall through to super.getReference.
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
	 * Checks the requested name against each reference of this type in turn and returns the lazily
	 * built model, creating it if needed. For example, getReference("moreData") returns
	 * moreData(). Any name not matched here, including inherited reference names, is passed to
	 * super.getReference. A null name matches none of the tests, because equals is called on the
	 * literal rather than on the argument.
	 */
	protected AbstractQueryPathModel getReference(String name) {
	
		if ("logEntries".equals(name)) { //$NON-NLS-1$
			return logEntries();
		}
		if ("contributions".equals(name)) { //$NON-NLS-1$
			return contributions();
		}
		if ("primaryContribution".equals(name)) { //$NON-NLS-1$
			return primaryContribution();
		}
		if ("logEntriesForTestingMigration".equals(name)) { //$NON-NLS-1$
			return logEntriesForTestingMigration();
		}
		if ("moreData".equals(name)) { //$NON-NLS-1$
			return moreData();
		}
		if ("itemExtensions".equals(name)) { //$NON-NLS-1$
			return itemExtensions();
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
	
		
		return super.getReference(name);
	}	
}
