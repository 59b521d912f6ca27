package com.ibm.team.workitem.common.template;

import com.ibm.team.workitem.common.internal.identifiers.IPublicAttribute;
import com.ibm.team.workitem.common.internal.identifiers.IPublicType;
import com.ibm.team.workitem.common.model.Identifier;

/**
 * A variable of a work item template: an attribute whose value is given when the template is
 * instantiated.
 */
public interface IAttributeVariable {

	/**
	 * @return the public identifier of the attribute
	 */
	Identifier<IPublicAttribute> getIdentifier();

	/**
	 * @return the public identifier of the attribute's type
	 */
	Identifier<IPublicType> getType();

	/**
	 * @return the variable as it is declared in the template, shown to users
	 */
	String getDeclaration();
}
