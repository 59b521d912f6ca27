/*
 * Holds the settings the build loop runs with, fixed at construction, and derives from the
 * credential options which AuthenticationPolicy applies. The constructor checks the repository
 * address and the fields of the chosen credential form, and throws IllegalArgumentException when
 * no form fits. The getters return the stored values unchanged, so callers see both the raw flags
 * and the derived policy.
 */
package com.ibm.team.build.internal.engine;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import java.io.File;

public class BuildEngineArgs {

	/**
	 * REGISTRY is chosen whenever a repositories file is given; the others are picked from the
	 * credential options by the constructor's precedence order.
	 */
	public enum AuthenticationPolicy {
		USERNAME_PASSWORD,
		CERTIFICATE_FILE,
		SMART_CARD,
		KERBEROS,
		INTEGRATED_WINDOWS,
		REGISTRY
	}
	
	private final String fRepositoryAddress;
	private final String fBuildEngineId;
	private final String fBuildEngineUUID;
	private final String fBuildResultUUID;
	private final String[] fParticipantList;
	private final boolean fNoComplete;
	private final boolean fVerbose;
	private final boolean fReportStatistics;
	private final long fSleepTime;
    private final String fUserId;
    private final String fPassword;
    private final File fRegistryFile;
    private final File fCertificateFile;
    private final boolean fSmartCard;
    private final boolean fKerberos;
    private final boolean fIntegratedWindows;
	private final boolean fIncludeEnvironment;
	private final File fPropertyFile;
    /**
     * Derived rather than passed in; each constructor path sets exactly one value or throws.
     */
    private final AuthenticationPolicy fAuthenticationPolicy;
	
	/**
	 * Older form that passes false for includeEnvironment and integratedWindows and null for
	 * propertyFile.
	 */
	@Deprecated
	public BuildEngineArgs(String repositoryAddress, 
							String buildEngineId, 
							String buildEngineUUID, 
							String buildResultUUID,
                            boolean noComplete,
							boolean verbose, 
							boolean reportStatistics, 
							long sleepTime,
							String[] participantList,
							String userId, String password, File certificateFile, boolean smartCard, boolean kerberos, File repositoriesFile) {
		this(repositoryAddress, buildEngineId, buildEngineUUID, buildResultUUID, noComplete,
			 verbose, reportStatistics, sleepTime, participantList, false, null,
			 userId, password, certificateFile, smartCard, kerberos, false, repositoriesFile);
	}
	
	public BuildEngineArgs(String repositoryAddress,
			String buildEngineId,
			String buildEngineUUID,
			String buildResultUUID,
			boolean noComplete,
			boolean verbose,
			boolean reportStatistics,
			long sleepTime,
			String[] participantList,
			boolean includeEnvironment,
			File propertyFile,
			String userId,
			String password,
			File certificateFile,
			boolean smartCard,
			boolean kerberos,
			boolean integratedWindows,
			File repositoriesFile) {
	
		// Checked before any policy choice, so it applies in registry mode as well.
		ValidationHelper.validateNotEmpty("repositoryAddress", repositoryAddress);
		
		if  (repositoriesFile == null) {
			// Precedence is integrated Windows, then Kerberos, then smart card with a user id,
			// then certificate file with a password, then user id with password; e.g.
			// kerberos=true with a user id and password still yields KERBEROS, and the unused
			// fields are stored anyway.
			if (integratedWindows) {
				this.fAuthenticationPolicy = AuthenticationPolicy.INTEGRATED_WINDOWS;
			} else if (kerberos) {
				this.fAuthenticationPolicy = AuthenticationPolicy.KERBEROS;
			} else if (smartCard && userId != null) {
				ValidationHelper.validateNotEmpty("userId", userId);
				this.fAuthenticationPolicy = AuthenticationPolicy.SMART_CARD;
			} else if (certificateFile != null && password != null) {
				ValidationHelper.validateNotEmpty("password", password);
				this.fAuthenticationPolicy = AuthenticationPolicy.CERTIFICATE_FILE;
			} else if (userId != null && password != null) {
				// verify the username is present
				ValidationHelper.validateNotEmpty("userId", userId);
				// verify that password is present
				ValidationHelper.validateNotEmpty("password", password);
				this.fAuthenticationPolicy = AuthenticationPolicy.USERNAME_PASSWORD;
			} else {
				// invalid combination
				throw new IllegalArgumentException(Messages.BuildEngineArgs_INVALID_AUTHENTICATION_PARAMETERS);
			}
		} else {
			// With a registry file the credential fields are never examined, even when set.
			this.fAuthenticationPolicy = AuthenticationPolicy.REGISTRY;
		}
		
		this.fRepositoryAddress = repositoryAddress;
		this.fBuildEngineId = buildEngineId;
		this.fBuildEngineUUID = buildEngineUUID;
		this.fBuildResultUUID = buildResultUUID;
		this.fNoComplete = noComplete;
		this.fVerbose = verbose;
		this.fReportStatistics = reportStatistics;
		this.fSleepTime = sleepTime;
		// The array is stored by reference, and getParticipantList returns that same array.
		this.fParticipantList = participantList;
		this.fIncludeEnvironment = includeEnvironment;
		this.fPropertyFile = propertyFile;
		this.fUserId = userId;
		this.fPassword = password;
		this.fCertificateFile = certificateFile;
		this.fSmartCard = smartCard;
		this.fKerberos = kerberos;
		this.fIntegratedWindows = integratedWindows;
		this.fRegistryFile = repositoriesFile;
	}

	public String getRepositoryAddress() {
		return fRepositoryAddress;
	}

	public String getBuildEngineId() {
		return fBuildEngineId;
	}
	
	public String getBuildEngineUUID() {
		return fBuildEngineUUID;
	}
	
	public String getBuildResultUUID() {
		return fBuildResultUUID;
	}
	
	public boolean isNoComplete() {
        return fNoComplete;
    }

	public boolean isVerbose() {
		return fVerbose;
	}
	
	public boolean isReportStatistics() {
		return fReportStatistics;
	}
	
	public long getSleepTime() {
		return fSleepTime;
	}
	
    public String[] getParticipantList() {
        return fParticipantList;
    }
    
    public boolean isIncludeEnvironment() {
    	return fIncludeEnvironment;
    }
    
    public File getPropertyFile() {
    	return fPropertyFile;
    }

    public String getUserId() {
        return fUserId;
    }

    public String getPassword() {
        return fPassword;
    }

    public File getCertificateFile() {
        return fCertificateFile;
    }

    public boolean isSmartCard() {
        return fSmartCard;
    }

    public boolean isKerberos() {
        return fKerberos;
    }
    
    public boolean isIntegratedWindows() {
        return fIntegratedWindows;
    }
    
    public File getRepositoryRegistryFile() {
        return fRegistryFile;
    }
    
    /**
     * The flag getters still report the raw inputs, which can differ from this value; e.g.
     * smartCard true with a null user id and a certificate file with a password gives
     * CERTIFICATE_FILE while isSmartCard returns true.
     */
    public AuthenticationPolicy getAuthenticationPolicy() {
    	return fAuthenticationPolicy;
    }

}
