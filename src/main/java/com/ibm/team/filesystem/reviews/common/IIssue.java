package com.ibm.team.filesystem.reviews.common;

import com.ibm.team.filesystem.reviews.common.internal.IssueEvent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionableHandle;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * An issue raised against a versionable at a line of a review. Id, number, author, state and
 * creation time have no setter here.
 */
public interface IIssue {

  /**
   * @deprecated use {@link #getIssueType()} and only valid if subelements == null;
   */
  @Deprecated
  public String getCategory();

  /**
   * @deprecated use {@link #setIssueType(String)} and only valid if subelements == null;
   */
  @Deprecated
  public void setCategory(String value);

  /**
   * This replaces getCategory, which is only valid when there are no subelements.
   */
  public String getIssueType();

  public void setIssueType(String value);

  public String getResolution();

  public void setResolution(String value);

  public String getSummary();

  public void setSummary(String value);

  public String getDescription();

  public void setDescription(String value);

  /**
   * The history of the issue; IAddedComment reports new entries of this same IssueEvent type.
   */
  public List<IssueEvent> getIssueChanges();

  public boolean isMustFix();

  public void setMustFix(boolean value);

  public boolean isResolved();

  /**
   * On a server call, clear the resolution through this method, not by setting the resolved date,
   * time or user.
   */
  public void setResolved(boolean value);

  /**
   * @return null for unset
   */
  public Date getResolvedDate();

  /**
   * @see #getResolvedDate()
   * @return null for unset
   */
  public Timestamp getResolvedTime();

  /**
   * Don't set on server call, use setResolved(false)
   * 
   * @see #setResolved(boolean)
   */
  public void setResolvedDate(Date value);

  /**
   * Don't set on server call, use setResolved(false)
   * 
   * @see #setResolved(boolean)
   */
  public void setResolvedTime(Timestamp value);

  public IContributorHandle getResolvedUser();

  /**
   * Don't set on server call, use setResolved(false)
   * 
   * @see #setResolved(boolean)
   */
  public void setResolvedUser(IContributorHandle value);

  /**
   * Who raised this issue
   */
  public IContributorHandle getAuthor();

  public IVersionableHandle getVersionable();

  public void setVersionable(IVersionableHandle value);

  /**
   * The line within the versionable given by getVersionable.
   */
  public int getLineNumber();

  public void setLineNumber(int value);

  public long getState();

  public UUID getIssueId();

  public int getIssueNumber();

  /**
   * Work items are given here by UUID, not by IWorkItemHandle as in ICodeReviewService.
   */
  public List<UUID> getAssociatedWorkItems();

  /**
   * Creation date
   * 
   * @see #getCreationTime()
   */
  public Date getCreationDate();

  /**
   * Creation time
   * 
   * @see #getCreationDate()
   */
  public Timestamp getCreationTime();

  /**
   * the changeset on which this issue was raised.
   */
  public UUID getRaisedOnChangeSetId();

  public List<String> getIssueTags();

  public void setIssueTags(List<String> tags);
}
