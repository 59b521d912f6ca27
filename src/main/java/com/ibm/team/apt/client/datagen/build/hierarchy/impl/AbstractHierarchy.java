package com.ibm.team.apt.client.datagen.build.hierarchy.impl;

import com.ibm.team.apt.client.datagen.build.hierarchy.IHierarchy;
import com.ibm.team.apt.client.datagen.build.hierarchy.INodeGenerator;

/**
 * Base implementation of a hierarchy interface which provides basic setup capabilities.
 *
 * @see IHierarchy
 *
 */
public abstract class AbstractHierarchy implements IHierarchy {
	/**
	 * Must be set before generate(). Subclasses call it without a null check.
	 */
	protected INodeGenerator<?,?> fNodeGenerator;

	@Override
	public AbstractHierarchy nodeGenerator(INodeGenerator<?,?> nodeGenerator) {
		fNodeGenerator = nodeGenerator;
		return this;
	}
}
