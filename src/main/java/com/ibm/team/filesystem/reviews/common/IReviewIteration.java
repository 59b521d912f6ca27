package com.ibm.team.filesystem.reviews.common;

import com.ibm.team.scm.common.IChangeSetHandle;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * Represents the state of a code review iteration.
 */
public interface IReviewIteration {

  /**
   * Iteration numbers start at 1, so the first iteration's getIterationNumber returns this value,
   * not 0.
   */
  public static final int FIRST_ITERATION = 1;

  /*
   * Time at which this iteration was submitted for human readable display. See {@link #getSubmitTime()}
   */
  public Date getIterationSubmitTime();

  /*
   * Time at which this iteration was submitted. See {@link #getIterationSubmitTime()}
   */
  public Timestamp getSubmitTime();

  /**
   * Time at which this iteration was closed for human readable display. See {@link #getDoneTime()}
   */
  public Date getIterationDoneTime();

  /**
   * Time at which this iteration was closed. See {@link #getIterationDoneTime()}
   */
  public Timestamp getDoneTime();

  /**
   * returns the iteration number
   */
  public int getIterationNumber();

  /**
   * returns true if this iteration is the active iteration
   */
  public boolean isActive();

  /**
   * Returns the comment submitted with this iteration
   */
  public String getSubmitComment();

  /**
   * Returns the list of changesets for this interation.
   */
  public List<IChangeSetHandle> getChangeSets();

  /**
   * @return Review records for this iteration.
   */
  public List<IReviewerRecord> getReviewerRecords();

}
