package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ILiteral;

/**
 * The type of the attributes whose values are the literals of one enumeration (priority, severity
 * or an enumeration of the process). Its values are {@link Identifier}s of the enumeration's
 * literal type.
 */
public class EnumerationAttributeType extends AttributeType {

	private final Class<? extends ILiteral> fEnumerationType;

	/**
	 * @param identifier the type id, which is the enumeration's id
	 * @param enumerationType the type of the literal identifiers of the enumeration
	 */
	public EnumerationAttributeType(String identifier, Class<? extends ILiteral> enumerationType) {
		super(identifier, Identifier.class);
		fEnumerationType= enumerationType;
	}

	/**
	 * @return the type that identifiers of the enumeration's literals are created with
	 */
	public Class<? extends ILiteral> getEnumerationType() {
		return fEnumerationType;
	}
}
