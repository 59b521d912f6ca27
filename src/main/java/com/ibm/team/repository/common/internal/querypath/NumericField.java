package com.ibm.team.repository.common.internal.querypath;

import com.ibm.team.repository.common.internal.queryast.ElementType;
import com.ibm.team.repository.common.internal.queryast.NumericOps;
import com.ibm.team.repository.common.query.ast.INumericField;

/**
 * A numeric field of a query model, of one Java number class (Integer, Long or BigDecimal).
 */
public class NumericField extends AbstractField implements INumericField, NumericOps {

	private final String typeName;

	/**
	 * @param aTypeName the name of the Java class of the field's values
	 */
	public NumericField(IQueryPath anExtent, String aName, String aTypeName) {
		super(anExtent, aName);
		this.typeName = aTypeName;
	}

	/**
	 * @return the name of the Java class of the field's values
	 */
	public String getTypeName() {
		return typeName;
	}

	public ElementType getKind() {
		return ElementType.forNumericType(typeName);
	}
}
