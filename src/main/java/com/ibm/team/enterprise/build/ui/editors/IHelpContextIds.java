package com.ibm.team.enterprise.build.ui.editors;

/**
 * definition of help context ids for help purposes
 */
public interface IHelpContextIds {

  /** help id prefix value */
  static public final String PREFIX = "com.ibm.team.build.ui"; //$NON-NLS-1$

  /** the request rebuild preference dialog context */
  static public final String HELP_CONTEXT_REQUEST_REBUILD_DIALOG = ".dialog_buildrequest"; //$NON-NLS-1$

  /** the IBM i build definition editor help id */
  static public final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_IBMI_JAZZ_SCM = PREFIX
      + ".editor_builddefinitionsystemibmiantjazzscm"; //$NON-NLS-1$

  /** the z/OS build definition editor help id */
  static public final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_ZOS_JAZZ_SCM = PREFIX
      + ".editor_builddefinitionsystemzosantjazzscm"; //$NON-NLS-1$

  /** the IBM i dependency build definition editor help id */
  static public final String HELP_CONTEXT_IBMi_DEPENDENCY_BUILD_DEFINITION_EDITOR = PREFIX
      + ".editor_builddefinitionibmidependency"; //$NON-NLS-1$

  /** the z/OS dependency build definition editor help id */
  static public final String HELP_CONTEXT_ZOS_DEPENDENCY_BUILD_DEFINITION_EDITOR = PREFIX
      + ".editor_builddefinitionzosdependency"; //$NON-NLS-1$

  /** the dependency options definition editor help id */
  static public final String HELP_CONTEXT_DEPENDENCY_BUILD_DEFINITION_EDITOR_OPTIONS = PREFIX
      + ".editor_builddefinitiondependencyoptions"; //$NON-NLS-1$

  /** the edit a buildable subset dialog help id */
  static public final String HELP_CONTEXT_BUILDABLE_SUBSET_DIALOG = PREFIX + ".dialog_buildablesubset"; //$NON-NLS-1$

  /** the edit buildable subset filters dialog help id */
  static public final String HELP_CONTEXT_BUILDABLE_SUBSET_FILTERS_DIALOG = PREFIX + ".dialog_subset_filters"; //$NON-NLS-1$

  /**
   * The full id is PREFIX plus the suffix, which gives
   * "com.ibm.team.build.ui.properties_enterpriseextensionsfile". It is the help context for the
   * enterprise member properties.
   */
  public static final String HELP_CONTEXT_ENTERPRISE_MEMBER_PROPERTIES = PREFIX
      + ".properties_enterpriseextensionsfile"; //$NON-NLS-1$
}
