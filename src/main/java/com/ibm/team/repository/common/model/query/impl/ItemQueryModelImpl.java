/*
 * Models an item of any type at a place in a query path. It has five simple fields built in
 * initProperties: three UUIDs, the modified time and the working-copy flag. It also has nine
 * references built on first call: the modifiedBy contributor and eight collections of extension
 * entries, one per value type. Each reference getter creates its model under the object's lock,
 * with this model's implementation as parent and the reference name as feature, and the extension
 * collections are then marked many-valued. getReference maps the listed names onto these getters.
 * The itemId registered here is the field that ItemQueryModelBase compares in its identity
 * predicates.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.UUIDField;
import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseItemQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of items of every type: their ids, their last change and their extension entries.
 */
public class ItemQueryModelImpl extends ItemQueryModelBase implements BaseItemQueryModel.ManyItemQueryModel, BaseItemQueryModel.ItemQueryModel {

	public ItemQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Subclass constructors such as ItemHandleQueryModelImpl set their own type after this
		// one, replacing "Item".
		_implementation.setItemType("Item", "com.ibm.team.repository"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Set only by initProperties; each getter for these returns null until that method has run.
	 */
	private UUIDField itemId;
	private UUIDField stateId;
	private UUIDField contextId;
	private DateTimeField modified;
	private BooleanField workingCopy;
	/**
	 * These start null and are each created on the first call of their getter, so a query that
	 * never touches a reference never builds its model.
	 */
	private ContributorQueryModelImpl modifiedBy;
	private StringExtensionEntryQueryModelImpl stringExtensions;
	private IntExtensionEntryQueryModelImpl intExtensions;
	private BooleanExtensionEntryQueryModelImpl booleanExtensions;
	private TimestampExtensionEntryQueryModelImpl timestampExtensions;
	private LongExtensionEntryQueryModelImpl longExtensions;
	private LargeStringExtensionEntryQueryModelImpl largeStringExtensions;
	private MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;
	private BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;

	public UUIDField itemId() {
		return itemId;
	}

	public UUIDField stateId() {
		return stateId;
	}

	public UUIDField contextId() {
		return contextId;
	}

	public DateTimeField modified() {
		return modified;
	}

	public BaseContributorQueryModel.ContributorQueryModel modifiedBy() {
		// modifiedBy is a single contributor, so unlike the extension collections its many-valued
		// flag is left unchanged.
		synchronized (this) {
			if (modifiedBy == null) {
				modifiedBy = new ContributorQueryModelImpl(_implementation, "modifiedBy"); //$NON-NLS-1$
			}
		}
		return modifiedBy;
	}

	public BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions() {
		synchronized (this) {
			// The null check and the creation share one lock on this model, so two threads calling
			// at once still get one instance. The flag is cleared because an item holds any number
			// of string entries, and each extension getter below does the same.
			if (stringExtensions == null) {
				stringExtensions = new StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions"); //$NON-NLS-1$
				getImplementation(stringExtensions).setSingleValueRef(false);
			}
		}
		return stringExtensions;
	}

	public BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions() {
		synchronized (this) {
			if (intExtensions == null) {
				intExtensions = new IntExtensionEntryQueryModelImpl(_implementation, "intExtensions"); //$NON-NLS-1$
				getImplementation(intExtensions).setSingleValueRef(false);
			}
		}
		return intExtensions;
	}

	public BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions() {
		synchronized (this) {
			if (booleanExtensions == null) {
				booleanExtensions = new BooleanExtensionEntryQueryModelImpl(_implementation, "booleanExtensions"); //$NON-NLS-1$
				getImplementation(booleanExtensions).setSingleValueRef(false);
			}
		}
		return booleanExtensions;
	}

	public BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions() {
		synchronized (this) {
			if (timestampExtensions == null) {
				timestampExtensions = new TimestampExtensionEntryQueryModelImpl(_implementation, "timestampExtensions"); //$NON-NLS-1$
				getImplementation(timestampExtensions).setSingleValueRef(false);
			}
		}
		return timestampExtensions;
	}

	public BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions() {
		synchronized (this) {
			if (longExtensions == null) {
				longExtensions = new LongExtensionEntryQueryModelImpl(_implementation, "longExtensions"); //$NON-NLS-1$
				getImplementation(longExtensions).setSingleValueRef(false);
			}
		}
		return longExtensions;
	}

	public BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions() {
		synchronized (this) {
			if (largeStringExtensions == null) {
				largeStringExtensions = new LargeStringExtensionEntryQueryModelImpl(_implementation, "largeStringExtensions"); //$NON-NLS-1$
				getImplementation(largeStringExtensions).setSingleValueRef(false);
			}
		}
		return largeStringExtensions;
	}

	public BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions() {
		synchronized (this) {
			if (mediumStringExtensions == null) {
				mediumStringExtensions = new MediumStringExtensionEntryQueryModelImpl(_implementation, "mediumStringExtensions"); //$NON-NLS-1$
				getImplementation(mediumStringExtensions).setSingleValueRef(false);
			}
		}
		return mediumStringExtensions;
	}

	public BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions() {
		synchronized (this) {
			if (bigDecimalExtensions == null) {
				// The last collection getter follows the same pattern; its model gets the feature
				// name "bigDecimalExtensions", the same string that getReference matches.
				bigDecimalExtensions = new BigDecimalExtensionEntryQueryModelImpl(_implementation, "bigDecimalExtensions"); //$NON-NLS-1$
				getImplementation(bigDecimalExtensions).setSingleValueRef(false);
			}
		}
		return bigDecimalExtensions;
	}

	/**
	 * Inherited fields are registered first, then these in a fixed order. fieldNames and fields
	 * gain the same five names, and referenceNames gets the nine reference names without building
	 * any of their models.
	 */
	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		// The name must stay "itemId": ItemQueryModelBase.itemIdPath looks the field up by that
		// exact string for _eq, _notEq and _in.
		itemId = new UUIDField(_implementation, "itemId"); //$NON-NLS-1$
		fieldNames.add("itemId"); //$NON-NLS-1$
		fields.put("itemId", itemId); //$NON-NLS-1$
		stateId = new UUIDField(_implementation, "stateId"); //$NON-NLS-1$
		fieldNames.add("stateId"); //$NON-NLS-1$
		fields.put("stateId", stateId); //$NON-NLS-1$
		contextId = new UUIDField(_implementation, "contextId"); //$NON-NLS-1$
		fieldNames.add("contextId"); //$NON-NLS-1$
		fields.put("contextId", contextId); //$NON-NLS-1$
		modified = new DateTimeField(_implementation, "modified"); //$NON-NLS-1$
		fieldNames.add("modified"); //$NON-NLS-1$
		fields.put("modified", modified); //$NON-NLS-1$
		workingCopy = new BooleanField(_implementation, "workingCopy"); //$NON-NLS-1$
		fieldNames.add("workingCopy"); //$NON-NLS-1$
		fields.put("workingCopy", workingCopy); //$NON-NLS-1$
		// Every name listed here has a matching branch in getReference below. A name added here
		// without a branch would reach the superclass lookup instead.
		referenceNames.add("modifiedBy"); //$NON-NLS-1$
		referenceNames.add("stringExtensions"); //$NON-NLS-1$
		referenceNames.add("intExtensions"); //$NON-NLS-1$
		referenceNames.add("booleanExtensions"); //$NON-NLS-1$
		referenceNames.add("timestampExtensions"); //$NON-NLS-1$
		referenceNames.add("longExtensions"); //$NON-NLS-1$
		referenceNames.add("largeStringExtensions"); //$NON-NLS-1$
		referenceNames.add("mediumStringExtensions"); //$NON-NLS-1$
		referenceNames.add("bigDecimalExtensions"); //$NON-NLS-1$
	}

	/**
	 * Compares the name against each reference in turn and calls its getter, which creates the
	 * model on first use. For example, "intExtensions" returns the same
	 * IntExtensionEntryQueryModelImpl instance as intExtensions(). Unknown names are passed to the
	 * superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("modifiedBy".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) modifiedBy();
		}
		if ("stringExtensions".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) stringExtensions();
		}
		if ("intExtensions".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) intExtensions();
		}
		if ("booleanExtensions".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) booleanExtensions();
		}
		if ("timestampExtensions".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) timestampExtensions();
		}
		if ("longExtensions".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) longExtensions();
		}
		if ("largeStringExtensions".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) largeStringExtensions();
		}
		if ("mediumStringExtensions".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) mediumStringExtensions();
		}
		if ("bigDecimalExtensions".equals(name)) { //$NON-NLS-1$
			return (AbstractQueryPathModel) bigDecimalExtensions();
		}
		return super.getReference(name);
	}
}
