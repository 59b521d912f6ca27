package com.ibm.team.repository.service.internal.dataaccess.transformer;

import org.eclipse.emf.ecore.EEnum;

/**
 * A transformer of a property whose values are the literals of eEnum.
 */
public abstract class AbstractEnumTransformer extends AbstractPropertyTransformer {

	protected final EEnum eEnum;

	public AbstractEnumTransformer(String featurePath, int columnNumber, EEnum eEnum) {
		super(featurePath, columnNumber);
		this.eEnum = eEnum;
	}
}
