/*
 * Provides union and intersection operators over buildable subsets, exposed as enum constants that
 * callers invoke through operate. Each builds a new BuildableSubset whose file list follows the
 * left operand's order. A null or empty operand short-circuits, and the other operand is returned
 * unchanged.
 */
package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubset;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Factory of subset operators
 * 
 */
public class BuildSubsetOperatorFactory {

    public static enum OPERATOR implements IBuildSubsetBinaryOperator {
        // Union of two subsets
        OR {
            // The returned operand is the same object, with no new subset and no new label.
            @Override
            public IBuildableSubset operate(IBuildableSubset left, IBuildableSubset right) {
                // Sanity check
                if (left == null || left.getBuildableFileDescs() == null
                        || left.getBuildableFileDescs().size() == 0)
                    return right;
                if (right == null || right.getBuildableFileDescs() == null
                        || right.getBuildableFileDescs().size() == 0)
                    return left;

                // The capacity comes from the left size only; the list grows as files from the
                // right side are added.
                List<IBuildableFileDesc> results = new ArrayList<IBuildableFileDesc>(left.getBuildableFileDescs()
                        .size());

                results.addAll(left.getBuildableFileDescs());

                // Matching relies on the descriptors' equals, using a linear contains scan. For
                // example, left [a,b] and right [b,c] give [a,b,c], and duplicates already in left
                // are kept.
                for (IBuildableFileDesc file : right.getBuildableFileDescs()) {
                    if (!results.contains(file))
                        results.add(file);
                }

                IBuildableSubset subset = new BuildableSubset();
                subset.setBuildableFileDescs(results);
                subset.setLabel(left.toString() + " | " + right.toString()); //$NON-NLS-1$
                return subset;

            }
        },

        // Intersect of two subsets
        AND {
            // With an empty side, this returns the non-empty side, not an empty subset.
            @Override
            public IBuildableSubset operate(IBuildableSubset left, IBuildableSubset right) {
                // Sanity check
                if (left == null || left.getBuildableFileDescs() == null
                        || left.getBuildableFileDescs().size() == 0)
                    return right;
                if (right == null || right.getBuildableFileDescs() == null
                        || right.getBuildableFileDescs().size() == 0)
                    return left;

                List<IBuildableFileDesc> results = new ArrayList<IBuildableFileDesc>();

                for (IBuildableFileDesc file : left.getBuildableFileDescs()) {
                    // Left order is kept, so left [a,b,c] and right [c,a] give [a,c]. A fully
                    // disjoint pair still yields a new, empty subset.
                    if (right.getBuildableFileDescs().contains(file)) {
                        results.add(file);
                    }
                }

                IBuildableSubset subset = new BuildableSubset();
                subset.setBuildableFileDescs(results);
                // The label uses the same " | " separator as OR.
                subset.setLabel(left.toString() + " | " + right.toString()); //$NON-NLS-1$
                return subset;

            }
        };

    }

}
