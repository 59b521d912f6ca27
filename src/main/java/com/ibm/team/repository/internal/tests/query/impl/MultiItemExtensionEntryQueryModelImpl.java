/*
 * Query model for a keyed extension entry whose value is an item handle. key is a string query
 * field and value a nested, multi-valued item-handle model. Besides path navigation, the model can
 * build one predicate that matches an entry by key and handle together, through _eqKeyValue and
 * the private createBasicComparison.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.queryast.ComparisonOp;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.FilterElement;
import com.ibm.team.repository.common.internal.queryast.QueryastFactory;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IString;
import com.ibm.team.repository.internal.tests.query.BaseMultiItemExtensionEntryQueryModel;

import java.util.List;
import java.util.Map;

public class MultiItemExtensionEntryQueryModelImpl extends HelperQueryModelImpl implements BaseMultiItemExtensionEntryQueryModel.ManyMultiItemExtensionEntryQueryModel, BaseMultiItemExtensionEntryQueryModel.MultiItemExtensionEntryQueryModel {
	
	public MultiItemExtensionEntryQueryModelImpl(IQueryPath anExtent, String aField) {
		
		super(anExtent, aField);
	}

	/**
	 * Null until initProperties creates it.
	 */
	private StringField key;
	public StringField key() {
		return key;
	}
	
	private ItemHandleQueryModelImpl value;
	public ItemHandleQueryModelImpl value() {
		// Lazily created once under the lock and marked multi-valued, the same pattern used by the
		// collection references of the Log model.
		synchronized (this) {
			if (value == null) {
				value = new ItemHandleQueryModelImpl(_implementation,"value"); //$NON-NLS-1$
				getImplementation(value).setSingleValueRef(false);
				}
		}	
		return value;
	} 
	
	/**
	 * key is registered as a field in both the list and the map, and value only as a reference
	 * name, which getReference then resolves.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		
		
		key = new StringField(_implementation, "key"); //$NON-NLS-1$
		allFieldNames.add("key"); //$NON-NLS-1$
		allFields.put("key", key); //$NON-NLS-1$
		
		allReferenceNames.add("value"); //$NON-NLS-1$
	}
	
	protected AbstractQueryPathModel getReference(String name) {
	
		if ("value".equals(name)) { //$NON-NLS-1$
			return value();
		}
	
		
		return super.getReference(name);
	}	

	/**
	 * Passes ComparisonOp.EQUALS_LITERAL, so the resulting predicate asks that the entry stored
	 * under aKey equal itemHandle.
	 */
	public IPredicate _eqKeyValue(IString aKey, IItemHandleInputArg itemHandle) {
		return createBasicComparison(ComparisonOp.EQUALS_LITERAL, aKey, itemHandle);
	}
	
	/**
	 * Builds a comparison of the entry stored under the given key with the given item handle.
	 */
	private IPredicate createBasicComparison (ComparisonOp op, IString aKey, IItemHandleInputArg itemHandle)
	{
		// This entry model becomes the feature path of the comparison, and the key and the handle
		// are each wrapped as filter elements. The factory then combines them into one
		// state-extension comparison, with the key element passed before the feature path and the
		// value element after it.
		FeaturePath field = QueryastFactory.eINSTANCE.createFeaturePath(this);
		FilterElement keyElement =  QueryastFactory.eINSTANCE.createFilterElement(aKey);
		FilterElement valueElement =  QueryastFactory.eINSTANCE.createFilterElement(itemHandle);
		return QueryastFactory.eINSTANCE.createBasicComparisonStateExtension (op, keyElement, field, valueElement);
	}
	
}
