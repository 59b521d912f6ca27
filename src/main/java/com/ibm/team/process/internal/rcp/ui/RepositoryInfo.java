/*
 * Holds editable connection settings for a team repository in public fields, either copied from an
 * existing repository or set to defaults for a new one. For an existing repository, the
 * constructor also picks a login UI provider and fills it from the repository's login info. That
 * provider is the one registered for the class of the login info, or the default provider when the
 * repository has no login info. isValid then requires a non-blank URI, a timeout within MIN_TIMOUT
 * to MAX_TIMOUT, and a provider that reports itself valid.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.rcp.ui.ILoginInfoUIProvider;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.SavedPasswordNotObtainedException;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;

public class RepositoryInfo {

	public static final int MIN_TIMOUT= 0;				// used for validation
	public static final int MAX_TIMOUT= 9999;			// used for validation
	
	public ITeamRepository fTeamRepository;
	
	public String fName= ""; //$NON-NLS-1$
	public String fURI=""; //$NON-NLS-1$
	public String fUserID = ""; //$NON-NLS-1$
	public boolean fAutoLogin = true;
	public boolean fSavePassword = true; 
	public ILoginInfoUIProvider fProvider = null;
	public boolean hasPassword = true;
	public int fTimeout;
	
	/**
	 * Constructor, a null parameter would signify a new TeamRepoUI. Not null is for an existing TeamRepo
	 * @param teamRepository
	 */
	public RepositoryInfo(ITeamRepository teamRepository) { 

		fTeamRepository= teamRepository;
		
		if (teamRepository != null) {
			
			fUserID = teamRepository.getUserId();
			fAutoLogin = teamRepository.getAutoLogin();
			fSavePassword = teamRepository.getSavePassword();
			fTimeout = teamRepository.getConnectionTimeout();
			fURI = teamRepository.getRepositoryURI();
			fName= teamRepository.getName();
			// A null repository name is kept as an empty string.
			if (fName==null) {
				fName=""; //$NON-NLS-1$
			}
			if (teamRepository.getLoginInfo() != null)
			{
				// The provider descriptor is looked up by the fully qualified class name of the
				// login info object.
				String loginInfoId = teamRepository.getLoginInfo().getClass().getName();
				if (loginInfoId != null)
				{
					LoginInfoUIProviderElementDescriptor descriptor = LoginInfoUIProviderExtensionReader.INSTANCE.getDescriptorForLoginID(loginInfoId);
					fProvider = descriptor.createImplementation();
					
					try
					{
						fProvider.populate(teamRepository.getLoginInfo(), fSavePassword);
					}
					catch (SavedPasswordNotObtainedException e)
					{
						// nothing gets populated in this case.
					}
				}
				hasPassword = teamRepository.getLoginInfo().hasPassword();
				// When no password is stored, save password is forced back on.
				if (!hasPassword) {
					fSavePassword = true;
				}
			}
			else
			{
				LoginInfoUIProviderElementDescriptor descriptor = LoginInfoUIProviderExtensionReader.INSTANCE.getDefaultDescriptor();
				fProvider = descriptor.createImplementation();
			}
			
		} else {
			
			// defaults for new repositories:
			ITeamRepositoryService service= TeamPlatform.getTeamRepositoryService();
			// The service default is divided by 1000, so 30000 becomes 30. The other fields keep
			// their initial values and fProvider stays null, so isValid returns false until a
			// provider is assigned.
			fTimeout = service.getDefaultConnectionTimeout() / 1000;
		}
	}

	/**
	 * For a new repository, the method will return null.
	 * 
	 * @return ILoginInfo of the underlying repository which might be null
	 * @throws TeamRepositoryException 
	 */
	@Deprecated
	public ILoginInfo2 getLoginInfo() throws TeamRepositoryException {
		// The provider's login info takes precedence over the repository's own.
		if(fProvider != null){
			return fProvider.getLoginInfo();
		} else if (fTeamRepository != null) {
			return fTeamRepository.getLoginInfo();
		} else {
			return null;
		}
	}

	public boolean isValid() {
		if (fURI != null && fURI.trim().length() > 0){
			if (fTimeout >= MIN_TIMOUT && fTimeout <= MAX_TIMOUT){
				if(fProvider != null && fProvider.isValid()){
					return true;
				}
			}
		}
		return false;
	}
	
	
}
