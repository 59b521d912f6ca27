package com.ibm.team.filesystem.reviews.common;

import com.ibm.team.repository.common.IContributorHandle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * One reviewer's record within an iteration, as listed by IReviewIteration.getReviewerRecords. Its
 * duration is in seconds, the same unit as activeReviewDurationSeconds in the approve and return
 * calls that take a custom duration.
 */
public interface IReviewerRecord {

  /**
   * Returns the state of the reviewer, one of the REVIEWER_STATE_ values.
   */
  public String getReviewerStatusId();

  /*
   * Time at which the reviewer started on this iteration for human readable display. See {@link #getStartTime()}
   */
  public Date getReviewerStartTime();

  /*
   * Time at which the reviewer started on this iteration. See {@link #getReviewerStartTime()}
   */
  public Timestamp getStartTime();

  /**
   * Time at which the reviewer finished this iteration for human readable display. See {@link #getDoneTime()}
   */
  public Date getReviewerDoneTime();

  /**
   * Time at which the reviewer finished this iteration. See {@link #getReviewerDoneTime()}
   */
  public Timestamp getDoneTime();

  /**
   * Returns the supplied reviewer cost in units of seconds.
   */
  public int getReviewerSuppliedDuration();

  /**
   * Returns the comment supplied with the reviewer approve/return action (mandatory).
   */
  public String getDoneComment();

  /**
   * returns the reviewer of this record.
   */
  public IContributorHandle getReviewer();
}
