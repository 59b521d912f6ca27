/*
 * Declares the query-model view of ChildWithStateExtensions items. On top of the inherited parent
 * and auditable properties, it adds one string field and eight many-valued extension-entry
 * references, one per value type (big decimal, boolean, int, large string, long, medium string,
 * string and timestamp). Two nested interfaces split it into single-item and many-item forms.
 * ChildWithStateExtensionsQueryModelImpl implements both, so one object serves either use.
 */
package com.ibm.team.repository.internal.tests.stateextensionstest.query;

import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.stateextensionstest.query.impl.ChildWithStateExtensionsQueryModelImpl;

/**
 * Base interface for ChildWithStateExtensionsQueryModel and
 * ManyChildWithStateExtensionsQueryModel
 */
public interface BaseChildWithStateExtensionsQueryModel extends BaseParentWithoutStateExtensionsQueryModel {

	/**
	 * String-valued field of the item; the implementation sets it up in initProperties instead of
	 * creating it on demand like the extension references.
	 */
	public IStringField subclassName();

	/**
	 * Each extension accessor returns a Many... model, so conditions built from it apply to a
	 * collection of entries rather than to one value.
	 */
	public BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();

	public BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();

	public BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();

	public BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();

	public BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();

	public BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();

	public BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();

	public BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();

	
	/**
	 * Query model element for querying sets and lists of ChildWithStateExtensions items
	 */
	public static interface ManyChildWithStateExtensionsQueryModel extends BaseChildWithStateExtensionsQueryModel, IManyItemQueryModel 
	{
	}
	
	/**
	 * Single-item form; its ROOT is built with a null extent and a null field name, so it has no
	 * parent path and serves as the starting point of queries on these items.
	 */
	public static interface ChildWithStateExtensionsQueryModel extends BaseChildWithStateExtensionsQueryModel, ISingleItemQueryModel 
	{ 
		/**
		 * Root query model element for building queries on ChildWithStateExtensions properties
		 * @category Root Model Element
		 */
		public static final ChildWithStateExtensionsQueryModel ROOT = new ChildWithStateExtensionsQueryModelImpl(null, null);
	}
}
