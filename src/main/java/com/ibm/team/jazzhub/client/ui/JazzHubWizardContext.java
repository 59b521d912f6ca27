/*
 * Mutable holder passed to the wizard pages: the repository, the password, the remember and
 * auto-login flags, a progress-dialog flag and a map of selected project areas keyed by string.
 */
package com.ibm.team.jazzhub.client.ui;

import com.ibm.team.repository.client.ITeamRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds common values to be shared between multiple wizards in part of a
 * collaboration.
 */
public class JazzHubWizardContext {

	private ITeamRepository fTeamRepository;
	private String fPassword;
	private boolean fRememberPassword;
	private boolean fAutoLogin;
	private boolean fShowDialogProgress = false;

	/**
	 * Public, so callers read and write it directly rather than through accessors; its lists are
	 * untyped.
	 */
	public Map<String, List> fSelectedProjectAreasMap = new HashMap<String, List>();

	/**
	 * Resets the password and turns remember-password and auto-login on, not off; the repository,
	 * progress flag and map keep their values.
	 */
	public void clear() {
		fPassword = null;
		fRememberPassword = true;
		fAutoLogin = true;
	}

	public void setTeamRepository(ITeamRepository repository) {
		fTeamRepository = repository;
	}

	public ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}

	public void setPassword(String pwd) {
		fPassword = pwd;
	}

	public String getPassword() {
		return fPassword;
	}

	public boolean isRememberPassword() {
		return fRememberPassword;
	}

	public void setRememberPassword(boolean rememberPassword) {
		fRememberPassword = rememberPassword;
	}

	public boolean isAutoLogin() {
		return fAutoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		fAutoLogin = autoLogin;
	}

	public boolean isProgressWithDialog() {
		return fShowDialogProgress;
	}

	public void setProgressWithDialog(boolean showDialogProgress) {
		fShowDialogProgress = showDialogProgress;
	}
}
