/*
 * Holds a Git repository's configuration settings with defaults: the unmapped-refs setting as the
 * string "true", an empty commit URL format, an empty user branch namespace, and a nested
 * credentials object with an empty user ID and encrypted password. Accessor names keep the
 * underscored setting keys as they stand, prefixed by get or set.
 */
package com.ibm.team.git.common;

public class GitRepositoryDescriptorConfig {

	/**
	 * An inner, non-static class, so each instance belongs to an enclosing config, and outside
	 * code needs one to create it, as in config.new GitServerCredentials().
	 */
	public class GitServerCredentials {
		
		private String userId = "";
		
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		
		
		private String encryptedPassword = "";
		
	    public String getEncryptedPassword() {
		    return encryptedPassword;
	    }
	    public void setEncryptedPassword(String pwd) {
		    this.encryptedPassword = pwd; 
    	}
		
	}
	  
	/**
	 * Kept as a string rather than a boolean, defaulting to "true"; the setter stores any string,
	 * including null.
	 */
	private String com_ibm_team_git_config_use_repository_process_area_unmapped_refs = "true";
	  
	public String getcom_ibm_team_git_config_use_repository_process_area_unmapped_refs() {
		return com_ibm_team_git_config_use_repository_process_area_unmapped_refs;
	}
	public void setcom_ibm_team_git_config_use_repository_process_area_unmapped_refs(String sVal) {
		this.com_ibm_team_git_config_use_repository_process_area_unmapped_refs = sVal;
	}
  
	private String com_ibm_team_git_config_commit_url_format = "";
	  
	public String getcom_ibm_team_git_config_commit_url_format() {
		return com_ibm_team_git_config_commit_url_format;
	}
	public void setcom_ibm_team_git_config_commit_url_format(String commitUrlFormat) {
		com_ibm_team_git_config_commit_url_format = commitUrlFormat;
	}

  /**
   * Namespace for user branches
   */
  private String com_ibm_team_git_config_user_branches_namespace = "";
  
  public String getcom_ibm_team_git_config_user_branches_namespace() {
	  return com_ibm_team_git_config_user_branches_namespace;
  }

  public void setcom_ibm_team_git_config_user_branches_namespace(String ubn) {
	  this.com_ibm_team_git_config_user_branches_namespace = ubn;
  }
  
  /*
   * Credentials to be used for accessing the remote Git server
   */
  private GitServerCredentials com_ibm_team_git_config_git_server_credentials = new GitServerCredentials();
	
   public GitServerCredentials getcom_ibm_team_git_config_git_server_credentials() {
	  return this.com_ibm_team_git_config_git_server_credentials;
   }

  /**
   * Replaces the whole credentials object; passing null makes the getter return null instead of
   * the default empty credentials.
   */
  public void setcom_ibm_team_git_config_git_server_credentials(GitServerCredentials gitServerCredentials) {
    this.com_ibm_team_git_config_git_server_credentials = gitServerCredentials;	  
  }
}
