/*
 * Base type for view models that carry a type attribute; subclasses set it to select their form.
 */
package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;

public abstract class ViewModelRepresentation extends AbstractRepresentation {

	/**
	 * Subclass constructors set this value, as StructureViewModelRepresentation does with
	 * "structure".
	 */
	@Attribute
	public String type;

}
