package com.ibm.team.reports.ide.ui.internal;

/**
 * The values are help context ids and are looked up by id at runtime. Changing one detaches its
 * part from the help entry unless the help contexts change with it. REPORT_EDITOR is hooked onto
 * the report editor's parent composite.
 */
public class ReportsHelpContextIds {

  /**
   * To allow the user to duplicate a query, we need the ability to display a
   * name for the duplicate query.
   */
  public static final String DUPLICATE_QUERY_DIALOG = "com.ibm.team.reports.ide.ui.duplicateQueryDialog"; //$NON-NLS-1$

  /**
   * To allow the user to set a given query as default.
   */
  public static final String SET_AS_DEFAULT_DIALOG = "com.ibm.team.reports.ide.ui.setAsDefaultDialog"; //$NON-NLS-1$

  /**
   * To allow the user to edit folder information
   */
  public static final String EDIT_FOLDER_DIALOG = "com.ibm.team.reports.ide.ui.editFolderDialog"; //$NON-NLS-1$

  /**
   * To allow the user to add a new folder
   */
  public static final String NEW_FOLDER_DIALOG = "com.ibm.team.reports.ide.ui.newFolderDialog"; //$NON-NLS-1$

  /**
   * To allow the user to define a report template.
   */
  public static final String NEW_REPORT_TEMPLATE_DIALOG = "com.ibm.team.reports.ide.ui.newReportTemplateDialog"; //$NON-NLS-1$

  /**
   * To allow the user to update a report template.
   */
  public static final String EDIT_REPORT_TEMPLATE_DIALOG = "com.ibm.team.reports.ide.ui.editReportTemplateDialog"; //$NON-NLS-1$

  /**
   * To allow the user to update the list of report templates (delete, create new, etc.).
   */
  public static final String UPDATE_REPORT_TEMPLATES_DIALOG = "com.ibm.team.reports.ide.ui.updateReportTemplatesDialog"; //$NON-NLS-1$

  /**
   * Dialog is used to select report templates from the list of existing report templates in this project area.
   */
  public static final String DEPLOY_NEW_REPORT_TEMPLATES_DIALOG = "com.ibm.team.reports.ide.ui.deployNewReportTemplatesDialog"; //$NON-NLS-1$

  /**
   * To allow the user to edit the report's readable properties such as name and description.
   */
  public static final String EDIT_REPORT_DIALOG = "com.ibm.team.reports.ide.ui.editReportDialog"; //$NON-NLS-1$

  /**
   * To allow the user to utilize report editors (hyperlinks, inline images, etc.).
   */
  public static final String REPORT_EDITOR = "com.ibm.team.reports.ide.ui.reportEditor"; //$NON-NLS-1$

}
