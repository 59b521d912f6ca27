package com.ibm.team.repository.service.internal.dataaccess.transformer;

/**
 * A transformer of the property at featurePath, read by default from column columnNumber. The
 * feature path names the property in the messages of the subclasses.
 */
public abstract class AbstractPropertyTransformer implements IPropertyTransformer {

	protected final String featurePath;

	protected final int columnNumber;

	public AbstractPropertyTransformer(String featurePath, int columnNumber) {
		this.featurePath = featurePath;
		this.columnNumber = columnNumber;
	}
}
