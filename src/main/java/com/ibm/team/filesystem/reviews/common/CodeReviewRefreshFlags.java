/*
 * Holds one refresh flag constant whose value is zero.
 */
package com.ibm.team.filesystem.reviews.common;

public class CodeReviewRefreshFlags {
    public final static int CODE_REVIEW_REFRESH = 0;
}
