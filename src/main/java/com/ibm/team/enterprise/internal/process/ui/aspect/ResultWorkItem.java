/*
 * Holds a disable flag, a work item filed-against value, a work item type id and a dirty flag,
 * with plain getters and setters; the disable flag can also be set from a string and read back as
 * one.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

/**
 * Simple bean type class.
 *
 */
public class ResultWorkItem {

  private boolean disable;

  private String workItemFieldAgainst;

  private String workItemTypeId;

  private boolean dirty;

  public boolean getDisable() {
    return disable;
  }

  public String getWorkItemFiledAgainst() {
    return workItemFieldAgainst;
  }

  public String getWorkItemTypeId() {
    return workItemTypeId;
  }

  public void setDisable(boolean disable) {
    this.disable = disable;
  }

  /**
   * Null leaves the current flag unchanged; any other text is true only for a case-insensitive
   * "true", so "TRUE" gives true and "yes" gives false.
   */
  public void setDisable(String disable) {
    if (disable != null) {
      this.disable = Boolean.parseBoolean(disable);
    }
  }

  /**
   * Returns the lower-case strings that the string setter parses back to the same flag.
   */
  public String getDisableAsString() {
    return this.disable ? "true" : "false"; //$NON-NLS-1$//$NON-NLS-2$
  }

  public void setWorkItemFiledAgainst(String workItemFiledAgainst) {
    this.workItemFieldAgainst = workItemFiledAgainst;
  }

  public void setWorkItemTypeId(String workItemTypeId) {
    this.workItemTypeId = workItemTypeId;
  }

  public boolean isDirty() {
    return dirty;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

}
