/*
 * Describes one repository connection: its name, URI, user id, logged-in contributor, connection
 * timeout and last error, plus login-state and error-state flags. Every property lives in a
 * TeamRepositoryDTO feature of the core package and is reached through eGet and eSet. The state
 * and error flags, and the repository item id, have setters only.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcorePackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoryDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOcorePackage.getTeamRepositoryDTO()).
 */
public class TeamRepositoryDTOImpl extends DynamicEObjectImpl implements TeamRepositoryDTO {

	public TeamRepositoryDTOImpl() {
		this(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO());
	}

	protected TeamRepositoryDTOImpl(EClass eClass) {
		super(eClass);
	}

	public int getConnectionTimeout() {
		// Unboxes the stored Integer; setConnectionTimeout stores an autoboxed int, so 30 set
		// there reads back as 30, while a null from eGet would throw here.
		return ((Integer) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_ConnectionTimeout(), true)).intValue();
	}

	public void setConnectionTimeout(int value) {
		// Any int is stored as given, zero and negative values included; no range is checked.
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_ConnectionTimeout(), value);
	}

	public String getContributorItemIdLoggedInContributor() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_ContributorItemIdLoggedInContributor(), true);
	}

	public void setContributorItemIdLoggedInContributor(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_ContributorItemIdLoggedInContributor(), value);
	}

	/**
	 * The three error flags are separate features with no link between them, so
	 * setErrorStateAuth(true) leaves ErrorStateIO and ErrorStateNone as they were; to mark a
	 * single error state, the caller must clear the other two itself.
	 */
	public void setErrorStateAuth(boolean value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_ErrorStateAuth(), value);
	}

	public void setErrorStateIO(boolean value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_ErrorStateIO(), value);
	}

	public void setErrorStateNone(boolean value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_ErrorStateNone(), value);
	}

	/**
	 * Returns the last value stored by setLastError; setting null stores null.
	 */
	public String getLastError() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_LastError(), true);
	}

	public void setLastError(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_LastError(), value);
	}

	public String getName() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_Name(), true);
	}

	public void setName(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_Name(), value);
	}

	public void setRepositoryItemIdId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_RepositoryItemIdId(), value);
	}

	public String getRepositoryURI() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_RepositoryURI(), true);
	}

	public void setRepositoryURI(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_RepositoryURI(), value);
	}

	/**
	 * Like the error flags, the four login-state flags are independent features: setting
	 * StateLoggingIn to true does not clear StateLoggedOut, so several can be true at once unless
	 * the caller resets them.
	 */
	public void setStateLoggedIn(boolean value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_StateLoggedIn(), value);
	}

	public void setStateLoggedOut(boolean value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_StateLoggedOut(), value);
	}

	public void setStateLoggingIn(boolean value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_StateLoggingIn(), value);
	}

	public void setStateLoggingOut(boolean value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_StateLoggingOut(), value);
	}

	public String getUserId() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_UserId(), true);
	}

	public void setUserId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getTeamRepositoryDTO_UserId(), value);
	}
}
