package com.ibm.team.filesystem.reviews.common;

public class CodeReviewSaveFlags {
    /**
     * Zero sets no bits, so policy and advisors run; flags combine by bitwise OR.
     */
    public static final int DEFAULT = 0;
    
    /**
     * Use this flag to prevent the policy and the advisors from running when you save a code review.
     */
    public static final int SKIP_ADVISORS = 0x01;
}
