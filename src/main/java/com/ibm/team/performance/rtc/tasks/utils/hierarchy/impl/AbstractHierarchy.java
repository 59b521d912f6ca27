package com.ibm.team.performance.rtc.tasks.utils.hierarchy.impl;

import com.ibm.team.performance.rtc.tasks.utils.hierarchy.IHierarchy;
import com.ibm.team.performance.rtc.tasks.utils.hierarchy.INodeGenerator;

/**
 * Represents the common base implementation for hierarchy generators.
 */
public abstract class AbstractHierarchy implements IHierarchy {

    /**
     * The generator that creates the items.
     */
    protected INodeGenerator<?, ?> fNodeGenerator;

    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractHierarchy nodeGenerator(INodeGenerator<?, ?> generator) {
        // Returns this so configuration can be chained. Subclass generate() methods use this field
        // without a check, so it must be set first.
        fNodeGenerator = generator;
        return this;
    }

}
