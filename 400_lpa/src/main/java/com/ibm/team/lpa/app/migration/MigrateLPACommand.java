/*
 * Migrates a classic lifecycle-project administration server into the Jazz Team Server using the
 * files of the old installation. It reads the OAuth consumer key from friends.rdf and the storage
 * area label, name and frontside URL from admin.properties. It then moves the five
 * lifecycle-project storage areas to JTS URLs, removes the old application's friend and OAuth
 * consumer, and writes the label and name into the team server properties. execute runs these
 * steps in a fixed order, because each step reads fields set by an earlier one. In
 * onlyRemoveFriend mode the version check uses the old application version, only the friend file
 * is read, and the storage move and property update are skipped.
 */
package com.ibm.team.lpa.app.migration;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.sdk.storage.internal.IStorageServiceInternal;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthServiceProvider;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repotools.commands.upgrade.AbstractUpdateConfigurationFilesCommand;
import com.ibm.team.repotools.commands.upgrade.util.VersionChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This class is used to automatically copy configuration properties from an
 * existing classic Lifecycle Project Administration server into the Jazz team
 * server.
 *
 * The properties written to the team server properties file are: <br>
 * com.ibm.team.lpa.storage.area.label <br>
 * com.ibm.team.lpa.storage.area.name <br>
 *
 */
public class MigrateLPACommand extends AbstractUpdateConfigurationFilesCommand {

    /** Return code that indicates the repository database does NOT exist on the file system */
    public static final int RC_DATABASE_DOES_NOT_EXIST = 1;

    /** Return code that indicates that the repotools command failed to log in successfully */
    public static final int RC_FAILED_TO_LOGIN = 2;

    /** Return code that indicates that no old JTS home has been configured */
    public static final int RC_NO_OLD_JTS_HOME = 3;

    /** Return code that indicates that no admin.properties file could be located */
    public static final int RC_NO_ADMIN_FILE = 4;

    /** Return code that indicates that no friends.rdf file could be located */
    public static final int RC_NO_FRIENDS_FILE = 5;

    /** Return code that indicates that the JTS server is running */
    public static final int RC_SERVER_IS_RUNNING = 6;

    /** Return code that indicates that error occurs when updating properties */
    public static final int RC_ERROR_UPDATING_CONFIGURATION_FILES = 7;

    /** Return code that indicates that you have already merged configuration properties in JTS before */
    public static final int RC_MERGED_BEFORE = 8;

    /** Return code that indicates that no migration is needed for the old version */
    public static final int RC_NO_NEED_MERGE = 9;

    /** Return code that indicates that the old LPA folder doesn't exist */
    public static final int RC_NO_LPA_FOLDER = 10;

    /** Command line parameter that designates the old LPA context root */
    private static final String LPA_CONTEXT_ROOT = "lpaContextRoot"; //$NON-NLS-1$

    /**
     * Command line parameter that designates that only the LPA friend
     * registration is removed.
     */
    private static final String ONLY_REMOVE_FRIEND = "onlyRemoveFriend"; //$NON-NLS-1$

    /**
     * System property that unregisterApp sets to true for the whole JVM before removing the
     * friend.
     */
    private static final String ALLOW_OFFLINE_FRIEND_REMOVAL_PROPERTY = "com.ibm.team.repository.service.internal.discovery.DiscoveryService.allowOfflineFriendRemoval"; //$NON-NLS-1$

    /**
     * The single admin.properties file that execute finds in the old folder; handleAdminFile reads
     * it.
     */
    protected File adminFile = null;

    /**
     * The single friends.rdf file that execute finds in the old folder; handleFriendsFile reads
     * it.
     */
    protected File friendsFile = null;

    /**
     * Read from admin.properties by handleAdminFile and written to the team server properties; it
     * is null if the key is absent.
     */
    protected String storageAreaLabel = null;

    /**
     * Read from admin.properties by handleAdminFile and written to the team server properties
     * alongside the label.
     */
    protected String storageAreaName = null;

    /**
     * Old frontside URL from admin.properties; mergeIndex appends the five resource paths to it.
     */
    protected String frontSideUrl = null;

    /**
     * OAuth consumer key of the first friend in friends.rdf. It is used for the storage move and
     * to find the friend and OAuth consumer to delete.
     */
    protected String consumerKey = null;

    /**
     * Set by mergeIndex from the server description, so it stays null in onlyRemoveFriend mode.
     */
    protected String jtsRoot = null;

    protected Boolean onlyRemoveFriend = false;

    /**
     * The JTS friends configuration, loaded in unregisterApp just before
     * getFriendMatchForConsumerKey reads it.
     */
    protected FriendsConfig friendsConfig = null;

    @Override
    protected int execute() throws Exception {
        boolean loginSuccessful = false;
        // Read before the try block so that friend-only mode can skip the isMerged shortcut below.
        onlyRemoveFriend = getBooleanParameter(ONLY_REMOVE_FRIEND);
        try {
            setDoNotStartServerOnVersionMismatchError();
            TeamServiceRegistry.INSTANCE.start(new String[0]);
            // A team server properties file that already holds any com.ibm.team.lpa key counts as
            // migrated. This returns 0 before the server-running check, so a rerun on a running
            // server still succeeds.
            if ((!onlyRemoveFriend) && isMerged()) {
                this.logMigratedBefore();
                return 0;
            }
            if (isServerRunning()) { // Ends past this point if JTS is still running
                return RC_SERVER_IS_RUNNING;
            }
            if (!(this.databaseExists())) {
                logDatabaseDoesNotExistMessage();
                return RC_DATABASE_DOES_NOT_EXIST;
            }
            loginSuccessful = login();
            if (!loginSuccessful) {
                return RC_FAILED_TO_LOGIN;
            }
            String oldJTSHome = getOldJTSHomeParameterValue();
            if (oldJTSHome == null) {
                return RC_NO_OLD_JTS_HOME;
            }
            // Friend-only mode checks the old application version and the full migration checks
            // the old JTS version; both use the V301X_V502M1 range.
            if (onlyRemoveFriend) {
                if (!(this.isNeedMerge4App())) {
                    logNoNeedMerge();
                    return RC_NO_NEED_MERGE;
                }
            } else if (!(this.isNeedMerge4JTS())) {
                logNoNeedMerge();
                return RC_NO_NEED_MERGE;
            }

            // For example, an old JTS home of /opt/jts/conf and a context root of admin give
            // /opt/jts/conf/admin.
            String oldLPAHome = oldJTSHome + '/' + getParameter(LPA_CONTEXT_ROOT);
            File oldLPAHomeDir = new File(oldLPAHome);
            // A missing folder fails the full migration, but in friend-only mode it ends the
            // command with 0.
            if ((!oldLPAHomeDir.exists()) || (!oldLPAHomeDir.isDirectory())) {
                if (!onlyRemoveFriend) {
                    this.logNoLPAFolder();
                    return RC_NO_LPA_FOLDER;
                }
                this.logNoLPAFolderToRemoveFriend();
                return 0;
            }

            FilenameFilter filter = new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    return name.equalsIgnoreCase("admin.properties"); //$NON-NLS-1$
                }
            };
            File[] files = oldLPAHomeDir.listFiles(filter);
            // Exactly one case-insensitive match is required; no match, or several names that
            // differ only in case, ends the command with RC_NO_ADMIN_FILE.
            if (files.length != 1) {
                return RC_NO_ADMIN_FILE;
            }
            this.adminFile = files[0];

            filter = new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    return name.equalsIgnoreCase("friends.rdf"); //$NON-NLS-1$
                }
            };
            files = oldLPAHomeDir.listFiles(filter);
            if (files.length != 1) {
                return RC_NO_FRIENDS_FILE;
            }
            this.friendsFile = files[0];

            // Must run before mergeIndex and unregisterApp, which both use the consumerKey it
            // sets.
            handleFriendsFile();

            if (!onlyRemoveFriend) {
                // handleAdminFile sets frontSideUrl, which mergeIndex reads, so the two calls must
                // stay in this order.
                handleAdminFile();
                mergeIndex();
            }

            // Runs in both modes, after the storage areas have been moved.
            unregisterApp();

            if (!onlyRemoveFriend) {
                // A failed save is the only outcome here with its own return code; exceptions from
                // earlier steps leave execute after the finally block logs out.
                if (!updateTeamserverProperties()) {
                    this.logErrorMergingConfigurationFiles();
                    return RC_ERROR_UPDATING_CONFIGURATION_FILES;
                }
            }
            this.logMigratedSuccessfully();

        } finally {
            if (loginSuccessful) {
                logout();
            }
        }
        return 0;
    }

    /**
     * Maps each old resource URL to its JTS lifecycle-project URL, both in JPI form, and moves all
     * five areas in one call under the old consumer key.
     */
    protected void mergeIndex() {
        IStorageServiceInternal storageServiceInternal = (IStorageServiceInternal) getService(IStorageServiceInternal.class);

        IServerDescriptionService serverDescriptionService = (IServerDescriptionService) getService(IServerDescriptionService.class);
        this.jtsRoot = serverDescriptionService.getJazzTeamServerURI();

        Map<String, String> fronsideURLmapping = new HashMap<String, String>();
        fronsideURLmapping.put(this.getJpiUrl(frontSideUrl + "/templates"), this.getJpiUrl(jtsRoot + "lifecycle-project" + "/templates")); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$
        fronsideURLmapping.put(this.getJpiUrl(frontSideUrl + "/configs"), this.getJpiUrl(jtsRoot + "lifecycle-project" + "/configs")); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$
        fronsideURLmapping.put(this.getJpiUrl(frontSideUrl + "/index"), this.getJpiUrl(jtsRoot + "lifecycle-project" + "/index")); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$
        fronsideURLmapping.put(this.getJpiUrl(frontSideUrl + "/projects"), this.getJpiUrl(jtsRoot + "lifecycle-project" + "/projects")); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$
        fronsideURLmapping.put(this.getJpiUrl(frontSideUrl + "/jobs"), this.getJpiUrl(jtsRoot + "lifecycle-project" + "/jobs")); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$

        storageServiceInternal.moveStorageAreasToInternal(consumerKey, fronsideURLmapping, null);

    }

    /**
     * Looks only at key names, so a com.ibm.team.lpa key with an empty value still counts as
     * migrated.
     */
    protected boolean isMerged() {
        String newTeamServerPropertiesFileName = getNewJTSTeamServerProperties();
        Properties newTSP = readPropertiesFile(newTeamServerPropertiesFileName);
        for (Object key : newTSP.keySet()) {
            String keyString = (String) key;
            if ((keyString != null) && keyString.startsWith("com.ibm.team.lpa")) { //$NON-NLS-1$
                return true;
            }
        }
        return false;
    }

    /**
     * Backs up the current file first and passes the backup's name to build the comment that is
     * stored with the updated file; returns whether the store succeeded.
     */
    protected boolean updateTeamserverProperties() {

        String backupJTSPropertiesFileName = backupNewJTSTeamServerProperties();

        String newTeamServerPropertiesFileName = getNewJTSTeamServerProperties();
        Properties newTSP = readPropertiesFile(newTeamServerPropertiesFileName);
        String comment = constructConfigurationFileUpdateComment(backupJTSPropertiesFileName);
        // Properties is a Hashtable, so a null label or name here throws a NullPointerException
        // instead of saving.
        newTSP.put("com.ibm.team.lpa.storage.area.label", this.storageAreaLabel); //$NON-NLS-1$

        newTSP.put("com.ibm.team.lpa.storage.area.name", this.storageAreaName); //$NON-NLS-1$

        boolean saveSuccessful = storePropertiesFile(newTSP, newTeamServerPropertiesFileName, comment);

        return saveSuccessful;
    }

    /**
     * Loads admin.properties and copies three keys into fields, closing the stream even if loading
     * fails; an absent key leaves its field null.
     */
    protected void handleAdminFile() throws IOException {
        Properties props = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(this.adminFile);
            props.load(fis);
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
        if (props != null) {
            this.storageAreaLabel = props.getProperty("com.ibm.team.jfs.app.context.storage.area.label"); //$NON-NLS-1$
        }

        if (props != null) {
            this.storageAreaName = props.getProperty("com.ibm.team.jfs.app.context.storage.area.name"); //$NON-NLS-1$
        }

        if (props != null) {
            this.frontSideUrl = props.getProperty("com.ibm.team.jfs.app.context.frontside.url"); //$NON-NLS-1$
        }

    }

    /**
     * Parses friends.rdf and keeps only the first friend's OAuth consumer key; an empty friend
     * list makes get(0) throw IndexOutOfBoundsException.
     */
    protected void handleFriendsFile() throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(friendsFile);
            FriendsConfig config = FriendsConfig.getFriendsConfig(fis);
            List<IFriend> friends = config.getFriends();
            this.consumerKey = friends.get(0).getOauthConsumerKey();
        } finally {
            if (fis != null) {
                fis.close();
            }
        }

    }

    protected IInternalFriendsService getFriendsService() {
        return (IInternalFriendsService) getService(IInternalFriendsService.class);
    }

    protected IInternalOAuthServiceProvider internalOAuthService() throws TeamRepositoryException {
        return (IInternalOAuthServiceProvider) getService(IInternalOAuthServiceProvider.class);
    }

    /**
     * Returns the first JTS friend whose consumer key equals the one from the old friends.rdf, or
     * null when none does.
     */
    protected IFriend getFriendMatchForConsumerKey() {
        for (IFriend friend : this.friendsConfig.getFriends()) {
            if (friend.getOauthConsumerKey().equals(this.consumerKey)) {
                return friend;
            }
        }
        return null;
    }

    /**
     * Removes the JTS friend registered with the old consumer key by its title, then deletes the
     * OAuth consumer if it still exists. When no friend matches, the method returns at once and
     * the consumer is not deleted either.
     */
    protected void unregisterApp() throws TeamRepositoryException, IOException {
        System.setProperty(ALLOW_OFFLINE_FRIEND_REMOVAL_PROPERTY, Boolean.TRUE.toString());
        this.friendsConfig = getFriendsService().getFriendsConfig();
        IFriend friend = getFriendMatchForConsumerKey();
        if (friend == null) {
            return;
        }

        getFriendsService().removeFriend(friend.getTitle());

        if (internalOAuthService().getConsumer(this.consumerKey) != null) {
            internalOAuthService().deleteConsumer(this.consumerKey);
        }
    }

    /**
     * The old JTS version serves as the previous version for the base command's checks.
     */
    @Override
    protected VersionChecker.VersionWrapper getPreviousVersion() throws UnknownVersionException {
        return this.getOldJTSVersion();
    }

    /**
     * Validation is likewise done against the old JTS version.
     */
    @Override
    protected boolean validatePreviousVersion() {
        return validateOldJTSVersion();
    }

    @Override
    protected int mergeTomcatConfigurationFiles() {
        // Nothing to do here.
        return 0;
    }

    /**
     * Determine if an upgrade of the JTS configuration files is necessary.
     *
     * @return true if the old JTS version is within the V301X_V502M1 range
     */
    protected boolean isNeedMerge4JTS() {
        try {
            VersionChecker.VersionWrapper oldJTSVer = this.getOldJTSVersion();

            return VersionRangeEnum.V301X_V502M1.isIncluded(oldJTSVer);
        } catch (UnknownVersionException e) {
            // A version that cannot be determined is logged and treated as needing no merge.
            logError(e);
        }
        return false;
    }

    /**
     * Uses the same range test as isNeedMerge4JTS, but on the old application's version; execute
     * calls it only in friend-only mode.
     */
    protected boolean isNeedMerge4App() {
        try {
            VersionChecker.VersionWrapper oldAppVer = this.getOldApplicationVersion();
            return VersionRangeEnum.V301X_V502M1.isIncluded(oldAppVer);
        } catch (UnknownVersionException e) {
            logError(e);
        }
        return false;
    }

    protected void logMigratedSuccessfully() {
        String message = Messages.getServerString("MigrateLPACommand.MigratedSuccessfully"); //$NON-NLS-1$
        logEmptyInfoLine();
        logInfo(message);
    }

    protected void logMigratedBefore() {
        String message = Messages.getServerString("MigrateLPACommand.MergedBefore"); //$NON-NLS-1$
        logEmptyInfoLine();
        logInfo(message);
    }

    protected void logNoNeedMerge() {
        String message = Messages.getServerString("MigrateLPACommand.NoNeedMerge"); //$NON-NLS-1$
        logEmptyInfoLine();
        logInfo(message);
    }

    protected void logNoLPAFolder() {
        String message = Messages.getServerString("MigrateLPACommand.NoLPAFolder"); //$NON-NLS-1$
        logEmptyInfoLine();
        logInfo(message);
    }

    protected void logNoLPAFolderToRemoveFriend() {
        String message = Messages.getServerString("MigrateLPACommand.NoLPAFolderToRemoveFriend"); //$NON-NLS-1$
        logEmptyInfoLine();
        logInfo(message);
    }

    /**
     * Converts a URL to its JPI form. On failure it logs the error and returns the URL unchanged,
     * so mergeIndex maps the plain URL instead.
     */
    protected String getJpiUrl(String frontsideUrl) {
        try {
            IJPIMappingService jpiMappingService = (IJPIMappingService) getService(IJPIMappingService.class);
            return jpiMappingService.urlToJpi(frontsideUrl);
        } catch (TeamRepositoryException e) {
            logError(e.getMessage());
            return frontsideUrl;
        }
    }
}
