/*
 * Holds work item preference values as plain public string fields.
 */
package com.ibm.team.workitem.web.ui.internal.module;

class WorkItemPrefs {
  public String hash;

  public String projectAreaItemId;

  public String hideProjectAreaSelection;
}
