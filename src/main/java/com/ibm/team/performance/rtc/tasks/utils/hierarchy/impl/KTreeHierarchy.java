package com.ibm.team.performance.rtc.tasks.utils.hierarchy.impl;

/**
 * Generates a k-tree hierarchy. This will create a k-tree of a specific number of nodes, or a specific number of levels.
 */
public class KTreeHierarchy extends AbstractHierarchy {

    /**
     * The number of children for each node.
     */
    private int fKValue = 2;

    /**
     * The number of nodes to create in the hierarchy.
     */
    private int fCount;

    /**
     * The number of levels of nodes to create in the hierarchy.
     */
    private int fDepth;

    /**
     * Set the number of children that each node should have.
     * 
     * @param children The number of children each node should have.
     * @return This hierarchy generator.
     */
    public KTreeHierarchy children(int children) {
        // Call this before count() or depth(), because both read this value at the time they are
        // called.
        fKValue = children;
        return this;
    }

    /**
     * Set the number of teams to generate. Because a k-tree has a specific structure, the exact number of teams will be
     * generated according to the closest matching perfect tree. The maximum number of children per node (teams) must be set
     * before this method is called in order for this method to result in the correct structure of areas.
     * <p>
     * The specific structure for a tree is the number of levels of child nodes is the lowest number greater than
     * {<i>log<subscript>k</subscript>((k-1)n + 1)</i>} where <i>k</i> is the number of children per node (i.e.
     * {@link #children(int)}) and <i>n</i> is the number of nodes.
     * <P>
     * This method will do the calculation to determine the depth of the tree when it is necessary to select a specific node
     * count to get a specific complete k-tree. If a specific number of nodes is desired, that is {@code count} is set and the
     * resulting tree may not be complete.
     * 
     * @param count The number of nodes to generate (this is approximated by generating a complete k-tree).
     * @return This hierarchy generator
     */
    public KTreeHierarchy count(int count) {
        fCount = count;
        // The depth is derived from the count. For example, k = 2 and count 6 give (2-1)*6+1 = 7,
        // log2 7 ≈ 2.81, and ceil(1.81) = 2 levels. Generation still stops at exactly 6 nodes.
        fDepth = getDepthForKTree(fKValue, fCount);
        return this;
    }

    /**
     * Set the depth of the tree for generation.
     * <P>
     * This method does the calculation to determine total node count for a complete k-tree with the given depth and the
     * configured maximum children per node (i.e. {@link #children(int)}).
     * 
     * @param depth The depth of the tree (as in how many levels of children it has).
     * @return This hierarchy generator.
     */
    public KTreeHierarchy depth(int depth) {
        fDepth = depth;
        // The count is derived from the depth and includes the top node. For example, k = 3 and
        // depth 2 give (27-1)/2 = 13 = 1 + 3 + 9.
        fCount = getNodeCountForPerfectKTree(fKValue, fDepth);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void generate() {
        // This single top node is counted as the first node, which is why recursion starts with a
        // count of 1 at level 1.
        fNodeGenerator.child();

        doGenerate(1, 1);
    }

    /**
     * Generate a tree at a specific depth level.
     * 
     * @param level The current depth level.
     * @param childCount The number of nodes created so far.
     * @return The number of nodes created after this level has been generated.
     */
    private int doGenerate(int level, int childCount) {
        // Stops as soon as the target count is reached, even partway through a level, so the last
        // level may be incomplete.
        for (int i = 0; i < fKValue && childCount != fCount; ++i) {
            ++childCount;
            fNodeGenerator.child();
            if (level < fDepth) {
                childCount = doGenerate(level + 1, childCount);
            }
            // up() throws when there is no parent, hence the check. Each up() undoes one child(),
            // so the next iteration adds a sibling under the same node.
            if (fNodeGenerator.parent() != null) {
                fNodeGenerator.up();
            }
        }

        return childCount;
    }

    /**
     * Calculate the total number of nodes in a <i>perfect</i> k-tree of the given depth where each node has <i>k</i> children.
     * 
     * @param k The number of children for each node.
     * @param depth The number of levels of child nodes.
     * @return The total number of nodes of children in a perfect k-tree (i.e. <i>count</i> = (k<sup>depth+1</sup> - 1) / (k-1)).
     */
    private int getNodeCountForPerfectKTree(int k, int depth) {
        // The power is cast to int before the integer division. For example, k = 2 and depth 3
        // give (16-1)/1 = 15.
        return ((int) (Math.pow(k, depth + 1) - 1)) / (k - 1);
    }

    /**
     * Calculate the depth of a k-tree with the given number of nodes.
     * 
     * @param k The number of children for each node.
     * @param nodeCount The number of total children in the k-tree.
     * @return The depth of the tree.
     */
    private int getDepthForKTree(int k, int nodeCount) {
        final int innerExpr = (k - 1) * nodeCount + 1;
        // Subtracting 1 excludes the top node's level. For example, k = 3 and 13 nodes give log3
        // 27 = 3, which leaves 2 levels.
        return ((int) Math.ceil(logBaseK(innerExpr, k) - 1));
    }

    /**
     * Perform logarithm base <i>k</i> of the given value.
     * 
     * @param value The value for which to perform <i>log<subscript>k</subscript>(value)</i>.
     * @param k The <i>k</i> in the operation.
     * @return <i>log<subscript>k</subscript>(value)</i>
     */
    private double logBaseK(int value, int k) {
        return Math.log(value) / Math.log(k);
    }

}
