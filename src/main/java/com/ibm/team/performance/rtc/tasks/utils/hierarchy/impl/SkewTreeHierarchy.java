package com.ibm.team.performance.rtc.tasks.utils.hierarchy.impl;

/**
 * Generates a skewed hierarchy in which each new node is created as a child of the previously created node.
 */
public class SkewTreeHierarchy extends AbstractHierarchy {

    /**
     * The number of nodes to create.
     */
    private int fCount;

    /**
     * Set the number of teams to generate.
     * 
     * @param count The number of teams to create.
     * @return This hierarchy generator.
     */
    public SkewTreeHierarchy count(int count) {
        fCount = count;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void generate() {
        // Each child() nests under the node made just before it, so a count of n gives a chain n
        // deep. Zero or negative counts create nothing.
        for (int i = 0; i < fCount; ++i) {
            fNodeGenerator.child();
        }
    }

}
