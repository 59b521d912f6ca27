/*
 * Carries the values the wizard collected to changeSyncHost as one immutable object; every field
 * is final, set once in the constructor, and exposed only through getters.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wizards.changesynchostwizard;

/**
 * A class which encapsulated the information related to the sync host.
 */
public final class SyncHostInfo {

	private final String m_newSyncHost;

	private final String m_installLoc;

	private final String m_scriptLoc;

	private final String m_userId;

	private final String m_userIdPw;

	private final String m_storageLoc;

	private final boolean m_bStartJBELater;

	/**
	 * The storage location comes last, after the boolean, unlike the field order; callers must
	 * follow this parameter order, as ChangeSyncHostWizard does.
	 */
	public SyncHostInfo(String newSyncHost, String installLoc,
				String scriptLoc, String userId, String userPw, boolean bStartJBELater, String storageLoc) {
		m_newSyncHost = newSyncHost;
		m_installLoc = installLoc;
		m_scriptLoc = scriptLoc;
		m_userId = userId;
		m_userIdPw = userPw;
		m_bStartJBELater = bStartJBELater;
		m_storageLoc = storageLoc;
	}

	public final String getNewSyncHost() {
		return m_newSyncHost;
	}

	public final String getInstallLoc() {
		return m_installLoc;
	}

	public final String getScriptLoc() {
		return m_scriptLoc;
	}

	public final String getUserId() {
		return m_userId;
	}

	public final String getUserIdPw() {
		return m_userIdPw;
	}

	/**
	 * @return the bStartJBELater
	 */
	public final boolean getStartJBELater() {
		return m_bStartJBELater;
	}

	public final String getStorageLoc() {
		return m_storageLoc;
	}
}
