/*
 * Names of the command-line parameters that the repotools commands read through getParameter.
 */
package com.ibm.team.jrs.repotools;

public class JRSRepotoolsConstants {
  public static final String PROJECTNAME_ARGUMENT               = "projectname";
  public static final String USERNAME_ARGUMENT                  = "username";
  public static final String USERID_ARGUMENT                    = "userid";
  public static final String EMAIL_ARGUMENT                     = "email";
  public static final String ROLENAME_ARGUMENT                  = "role";
  /**
   * Parameter that holds the path of the indexing rules file to upload.
   */
  public static final String INDEXING_RULE_FILENAME_ARGUMENT    = "indexingrulesfilename";

}
