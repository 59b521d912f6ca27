package com.ibm.team.apt.client.datagen.build.hierarchy.impl;

/**
 * IHierarchy class which defines a tree where each non-leaf node has exactly k
 * children. A perfect k-tree is one where all leaf nodes are at the same depth.
 * This class takes fCount of nodes and populates with as many nodes as possible
 * while still generating a k-ary tree.
 *
 */
public class KTreeHierarchy extends AbstractHierarchy {
    /**
     * children() does not recompute fDepth, so call it before count() or depth().
     */
    private int fKValue = 2;
    private int fCount;
    private int fDepth;

    public KTreeHierarchy children(int children) {
        fKValue = children;
        return this;
    }

    public KTreeHierarchy count(int count) {
        fCount = count;
        // For example, k=2 and count=10 give inner 11 and log2(11) of about 3.46, so the depth is
        // ceil(2.46) = 3.
        fDepth = getDepthForKTree(fKValue, fCount);
        return this;
    }

    /**
     * Set the depth of the k-tree to be generated. Note that this will
     * overwrite the count that was previously set
     *
     * @param depth
     * @return this hierarchy
     */
    public KTreeHierarchy depth(int depth) {
        fDepth = depth;
        fCount = getNodeCountForPerfectKTree(fKValue, fDepth);
        return this;
    }

    @Override
    public void generate() {
        // Create the root node
        fNodeGenerator.child();
        // iterate down the branches
        doGenerate(1, 1);
    }

    private int doGenerate(int depth, int totalNodes) {
        // Stops as soon as fCount nodes exist. A count below a perfect tree leaves the later
        // branches short or missing.
        for (int i = 0; i < fKValue && totalNodes != fCount; i++) {
            totalNodes++;
            // Create a child for the current node
            fNodeGenerator.child();
            // Nodes created at depth fDepth are leaves.
            if (depth < fDepth) {
                // Recur down the next branch
                totalNodes = doGenerate(depth + 1, totalNodes);
            }
            // Returns to the node whose children are being created, so the next child() makes a
            // sibling of this one. up() throws on an empty path.
            if (fNodeGenerator.parent() != null) {
                // Go back up a level in the tree
                fNodeGenerator.up();
            }
        }
        return totalNodes;
    }

    /**
     * Get the number of nodes for a perfect k-tree of depth <code>depth</code>.
     * This is the closed form of the geometric series
     * k^0+k^1+...+k^depth, i.e. (k^(depth+1)-1)/(k-1).
     *
     * @param k
     *            The number of children per node
     * @param depth
     *            The depth of the perfect k-tree.
     * @return The number of nodes that the perfect k-tree contains.
     */
    private int getNodeCountForPerfectKTree(int k, int depth) {
        // The cast applies before the division, which is done on ints. For example, k=3 and
        // depth=2 give 26 / 2 = 13. k must not be 1, or the division is by zero.
        double nodeCount = Math.pow(k, depth + 1) - 1;
        return (int) (nodeCount) / (k - 1);
    }

    /**
     * Get the depth of the k-tree containing <code>nodeCount</code> nodes.
     * This is the inverse of the node count of a perfect k-tree, rounded up:
     *
     * depth = ceil(log_k((k-1)*n + 1) - 1)
     *
     * where n is the number of nodes and k is the number of children.
     *
     * @param k The number of children per node
     * @param nodeCount the number of nodes contained in the tree
     * @return the depth of the tree.
     */
    private int getDepthForKTree(int k, int nodeCount) {
        int innerExpr = ((k - 1) * nodeCount) + 1;
        return (int) Math.ceil(logBaseK(innerExpr, k) - 1);
    }

    /**
     * Calculate a log function of any base K.
     *
     * @param operand the log operand
     * @param k The base of the log to be computed.
     * @return the base-k log of the operand
     */
    private double logBaseK(int operand, int k) {
        return Math.log(operand) / Math.log(k);
    }


}
