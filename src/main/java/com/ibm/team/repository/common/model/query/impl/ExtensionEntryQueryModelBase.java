package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.queryast.ComparisonOp;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.LikeStateExtension;
import com.ibm.team.repository.common.internal.queryast.QueryastFactory;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IString;

import java.util.List;
import java.util.Map;

/**
 * The operations of the query models of extension entries: a test of the value of the entry
 * with a key, among the entries at this place. A key or value is a string, a Java value or an
 * element of the query (such as an argument).
 */
public abstract class ExtensionEntryQueryModelBase extends HelperQueryModelImpl {

	private static final QueryastFactory F = QueryastFactory.eINSTANCE;

	private StringField key;

	protected ExtensionEntryQueryModelBase(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	public StringField key() {
		return key;
	}

	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		key = new StringField(_implementation, "key"); //$NON-NLS-1$
		fieldNames.add("key"); //$NON-NLS-1$
		fields.put("key", key); //$NON-NLS-1$
	}

	/**
	 * @return a comparison of the value of the entry with the key
	 */
	protected IPredicate keyValueComparison(ComparisonOp anOperator, Object aKey, Object aValue) {
		return F.createBasicComparisonStateExtension(anOperator, F.createFilterElement(aKey), toFeaturePath(), F.createFilterElement(aValue));
	}

	public IPredicate _eqKeyValue(Object aKey, Object aValue) {
		return keyValueComparison(ComparisonOp.EQUALS_LITERAL, aKey, aValue);
	}

	public IPredicate _notEqKeyValue(Object aKey, Object aValue) {
		return keyValueComparison(ComparisonOp.NOT_EQUALS_LITERAL, aKey, aValue);
	}

	public IPredicate _inValues(Object aKey, Object... values) {
		return F.createInListStateExtension(toFeaturePath(), F.createFilterElement(aKey), values);
	}

	private IPredicate like(Object aKey, Object aPattern, boolean ignoreCase) {
		FeaturePath entries = toFeaturePath();
		LikeStateExtension like = F.createLikeStateExtension();
		like.setKey(F.createFilterElement(aKey));
		like.setExpression(entries);
		like.setPattern(F.createFilterElement(aPattern));
		like.setIgnoreCase(ignoreCase);
		return like;
	}

	public IPredicate _like(Object aKey, Object aPattern) {
		return like(aKey, aPattern, false);
	}

	public IPredicate _ignoreCaseLike(Object aKey, Object aPattern) {
		return like(aKey, aPattern, true);
	}

	public IPredicate _keyExists(String aKey) {
		return F.createKeyExists(toFeaturePath(), F.createFilterElement(aKey));
	}

	public IPredicate _keyExists(IString aKey) {
		return F.createKeyExists(toFeaturePath(), F.createFilterElement(aKey));
	}

	public IPredicate _isNullValue(String aKey) {
		return F.createIsNullStateExtension(toFeaturePath(), F.createFilterElement(aKey));
	}

	public IPredicate _isNullValue(IString aKey) {
		return F.createIsNullStateExtension(toFeaturePath(), F.createFilterElement(aKey));
	}
}
