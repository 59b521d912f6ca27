/*
 * Defines the string identifiers for the states a whole code review can take and the states each
 * reviewer can take, plus one read-only set for each group. The sets support membership checks,
 * such as the reviewer search in the service interface, whose review-state argument must come from
 * the code-review set.
 */
package com.ibm.team.filesystem.reviews.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The set of states that a code review may be in.
 */
public interface ICodeReviewStates {

  public static final String CODE_REVIEW_STATE_SUBMITTED = "com.ibm.team.filesystem.codeReviewState.submitted"; //$NON-NLS-1$
  public static final String CODE_REVIEW_STATE_PENDING = "com.ibm.team.filesystem.codeReviewState.pending"; //$NON-NLS-1$
  public static final String CODE_REVIEW_STATE_APPROVED = "com.ibm.team.filesystem.codeReviewState.approved"; //$NON-NLS-1$
  public static final String CODE_REVIEW_STATE_IN_REVISION = "com.ibm.team.filesystem.codeReviewState.inRevision"; //$NON-NLS-1$
  public static final String CODE_REVIEW_STATE_IN_REVIEW = "com.ibm.team.filesystem.codeReviewState.inReview"; //$NON-NLS-1$
  public static final String CODE_REVIEW_STATE_CLOSED = "com.ibm.team.filesystem.codeReviewState.closed"; //$NON-NLS-1$
  public static final String CODE_REVIEW_STATE_UNKNOWN = "com.ibm.team.filesystem.codeReviewState.unknown"; //$NON-NLS-1$

  /**
   * Built on a HashSet, so iteration order is unspecified, and the unmodifiable wrapper makes add
   * or remove throw UnsupportedOperationException. A new state constant must also be listed here,
   * or membership checks will reject it.
   */
  public static final Set<String> ALL_CODE_REVIEW_STATES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(CODE_REVIEW_STATE_SUBMITTED,
      CODE_REVIEW_STATE_PENDING, CODE_REVIEW_STATE_APPROVED, CODE_REVIEW_STATE_IN_REVISION, CODE_REVIEW_STATE_IN_REVIEW,
      CODE_REVIEW_STATE_CLOSED, CODE_REVIEW_STATE_UNKNOWN)));

  /**
   * the set of states that reviewers may be in.
   */
  public static final String REVIEWER_STATE_PENDING = "com.ibm.team.filesystem.reviewerState.pending"; //$NON-NLS-1$
  public static final String REVIEWER_STATE_APPROVED = "com.ibm.team.filesystem.reviewerState.approved"; //$NON-NLS-1$
  public static final String REVIEWER_STATE_RETURNED = "com.ibm.team.filesystem.reviewerState.returned"; //$NON-NLS-1$
  public static final String REVIEWER_STATE_IN_REVIEW = "com.ibm.team.filesystem.reviewerState.inReview"; //$NON-NLS-1$
  public static final String REVIEWER_STATE_ABANDONED = "com.ibm.team.filesystem.reviewerState.abandoned"; //$NON-NLS-1$

  /**
   * Reviewer states reuse suffixes such as pending, approved and inReview, but their prefix
   * differs, so no string appears in both sets.
   */
  public static final Set<String> ALL_REVIEWER_STATES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(REVIEWER_STATE_PENDING, REVIEWER_STATE_APPROVED,
      REVIEWER_STATE_RETURNED, REVIEWER_STATE_IN_REVIEW, REVIEWER_STATE_ABANDONED)));

}
