package com.ibm.team.performance.rtc.tasks.utils.hierarchy.impl;

/**
 * A simple hierarchy consisting of a single root and one level. This relies on an {@link com.ibm.team.performance.rtc.tasks.utils.hierarchy.INodeGenerator} to do the heavy lifting.
 */
public class FlatListHierarchy extends AbstractHierarchy {

    /**
     * The maximum number of child elements per level.
     */
    public static final int MAX_TEAMS_PER_PARENT = 2048;

    /**
     * The number of children for the parent.
     */
    private int fCount;

    /**
     * Set the number of children.
     * 
     * @param count The number of children.
     * @return This hierarchy strategy.
     */
    public FlatListHierarchy count(int count) {
        // Only the upper bound is enforced. Zero or negative counts are accepted, and generate()
        // then creates nothing.
        if (count > MAX_TEAMS_PER_PARENT) {
            throw new IllegalArgumentException("Cannot exceed " + String.valueOf(MAX_TEAMS_PER_PARENT)
                    + " team areas at one level");
        }
        fCount = count;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void generate() {
        if (fCount <= 0) {
            return;
        }

        // With a fresh generator the first node goes under the root, and the rest are siblings of
        // it. For example, a count of 3 gives one child() and two sibling() calls.
        fNodeGenerator.child();

        for (int i = 0; i < (fCount - 1); ++i) {
            fNodeGenerator.sibling();
        }
    }
}
