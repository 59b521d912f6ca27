package com.ibm.team.repository.migration;

/**
 * This class is used to provide parameters to the finalizeHybridApplicationMigrationOnJTS() of the
 * IFinalizeApplicationMigrationParticipant interface.
 */
public class ApplicationMigrationInfo {

    /**
     * Both constructors overwrite this initializer; the two-argument one passes false, so the
     * check is off unless asked for.
     */
    private boolean checkFriendOauthDomain = false;
    private final String applicationId;
    private final String newPublicUrl;

    /**
     * This class holds the information relevant to an application that the finalization handler may
     * need.
     * 
     * @param appId Application ID of migrated application, never <code>null</code>.
     * @param newPublicUrl The new public URL of the context used for the migrated application,
     *            never <code>null</code>.
     */
    public ApplicationMigrationInfo(String appId, String newPublicUrl) {
        // Passes false, so the Friend OAuth domain check is skipped by default.
        this(appId, newPublicUrl, false);
    }

    /**
     * This class holds the information relevant to an application that the finalization handler may
     * need.
     * 
     * @param appId Application ID of migrated application, never <code>null</code>.
     * @param newPublicUrl The new public URL of the context used for the migrated application,
     *            never <code>null</code>.
     * @param checkFriendOauthDomain If true, the migration handler shall verify the newPublicUrl
     *            with the Friend configuration in the database prior to the finalization.
     */
    public ApplicationMigrationInfo(String appId, String newPublicUrl, boolean checkFriendOauthDomain) {
        // Values are stored as given, without null checks, so callers must keep the never-null
        // contract.
        this.applicationId = appId;
        this.newPublicUrl = newPublicUrl;
        this.checkFriendOauthDomain = checkFriendOauthDomain;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getNewPublicUrl() {
        return newPublicUrl;
    }

    public boolean shouldCheckFriendOauthDomain() {
        return checkFriendOauthDomain;
    }

}
