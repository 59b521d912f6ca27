/*
 * Holds the English text of the Git integration web UI as public string constants, grouped by
 * screen: welcome page, access authorization, the browse table, the repository and ref-mapping
 * editors, commit details, the diff viewer and the Git server credentials form. The class declares
 * no methods or instance state, so callers read each message by its field name. Some values
 * contain HTML tags or entities and read correctly only when inserted as HTML. Others contain ${0}
 * tokens that stay literal in the constant, so a value has to be substituted in before the message
 * is shown.
 */
package com.ibm.team.git.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * The class extends DojoObject and carries this annotation, and each constant below is public
 * static final. In plain Java such compile-time constants are inlined into the classes that
 * reference them, so a text change takes effect there only after those classes are rebuilt.
 * Renaming a field breaks every reference to it.
 */
@LocalizationBundle
public class Messages extends DojoObject {
	public static final String WELCOME_TO_GIT_LITERAL = "Work with Git";
	public static final String REGISTER_A_GIT_REPOSITORY_LITERAL = "Register a Git Repository";
	public static final String REGISTER_A_GIT_REPOSITORY_BUTTON_TOOLTIP = "Registers a new Git Repository";
	/**
	 * The trailing "..." marks this as progress text shown while a save is under way, not a button
	 * label. LOADING_LITERAL and REFRESHING_LITERAL below follow the same pattern but put a space
	 * before the dots.
	 */
	public static final String SAVING_GIT_REPOSITORY_LITERAL = "Saving...";
	public static final String EDIT_A_REGISTERED_GIT_REPOSITORY_LITERAL = "Edit a registered Git Repository";
	public static final String UNREGISTER_A_GIT_REPOSITORY_LITERAL = "Unregister a Git Repository";
	public static final String BROWSE_REGISTERED_GIT_REPOSITORY_LITERAL = "Browse Registered Git Repositories";
	public static final String SELECT_SCOPE_LITERAL = "Select Scope: ";
	public static final String LOADING_LITERAL = "Loading ...";
	public static final String REFRESHING_LITERAL = "Refreshing ...";
	public static final String WELCOME_PAGE_MANAGE_TITLE = "Access and manage your work:";
	/**
	 * The <b> tags show as bold only when the value is inserted as HTML. Set as plain text, the
	 * tags would appear literally.
	 */
	public final static String WELCOME_PAGE_MANAGE_STEP1 = "Use the <b>navigation bar drop-down menu</b> to create resources or to access existing resources.";
	public final static String WELCOME_PAGE_MANAGE_STEP2 = "Search for resources with <b>quick search</b>.";
	/**
	 * The trailing "and " is there so that DASH_MINI can be appended directly. Joined together
	 * they read "Track resources available from <b>navigation bar drop-down menu</b> and mini
	 * dashboard." Dropping the space would run the two words together.
	 */
	public final static String WELCOME_PAGE_MANAGE_STEP3 = "Track resources available from <b>navigation bar drop-down menu</b> and ";
	public final static String WELCOME_PAGE_DASH_MINI = "mini dashboard.";
	/**
	 * &gt; renders as >, so an HTML view shows this as Show me >.
	 */
	public final static String WELCOME_PAGE_MANAGE_SHOWME = "Show me &gt;";
	public final static String WELCOME_PAGE_BROWSE_ACTION_DESCRIPTION = "View registered Git repositories.";
	public final static String WELCOME_PAGE_REGISTER_ACTION_DESCRIPTION = "Provide Git repository details to enable integration services";
	/**
	 * &reg; renders as the registered-trademark sign in an HTML view. The same holds for the other
	 * messages that use it.
	 */
	public final static String WELCOME_PAGE_LEARNMORE = "Learn more about Git support in IBM Rational Team Concert&reg; &gt;";
	public final static String AUTHORIZE_GIT_REPOSITORY_LITERAL = "Authorize Git Requests";
	/**
	 * The quoted 'Grant Access' and 'Revoke Access' repeat the labels in GRANT_ACCESS_LITERAL and
	 * REVOKE_ACCESS_LITERAL below. If either label changes, this text and the consumer-key
	 * messages that quote 'Grant Access' need the same change to stay accurate.
	 */
	public final static String WELCOME_PAGE_AUTHORIZE_GIT_REPOSITORY_DESCRIPTION_LITERAL = "Incoming requests from Git need authorization. Click 'Grant Access' to allow; click 'Revoke Access' to disallow.";
	public final static String WELCOME_PAGE_GRANT_ACCESS_LITERAL = "Grant Access";
	public final static String WELCOME_PAGE_REVOKE_ACCESS_LITERAL = "Revoke Access";
	/**
	 * This is a fallback with no ${0} slot, so it carries no detail about the error that occurred.
	 */
	public final static String WELCOME_PAGE_GENERIC_ERROR_MESSAGE = "The operation could not be completed due to an error.";

	public final static String ADMIN_ACCESS_CONFIRMATION_TITLE = "Authorize incoming Git requests";
	/**
	 * The quoted 'No' matches LABEL_NO, which suggests this question is answered with the
	 * LABEL_YES and LABEL_NO buttons. Keep the quote and the label in step.
	 */
	public final static String ADMIN_ACCESS_CONFIRMATION_MESSAGE = "Do you want to authorize Git requests for all users? Choosing 'No' will require users to authorize themselves.";
	public final static String LABEL_YES = "Yes";
	public final static String LABEL_NO = "No";
	/**
	 * There are three "granted" outcomes, and they differ by scope. This one covers all users.
	 * ADMINTOUSER covers an administrator who authorized only for themselves. USER covers an
	 * ordinary user.
	 */
	public final static String WELCOME_PAGE_ADMIN_ACCESS_GRANTED_MESSAGE = "Access granted successfully. Git requests will now be authorized for all users.";
	public final static String WELCOME_PAGE_ADMINTOUSER_ACCESS_GRANTED_MESSAGE = "Access granted successfully. Unless other JazzAdmin has also authorized, Git requests will not be allowed for other users.";
	public final static String WELCOME_PAGE_USER_ACCESS_GRANTED_MESSAGE = "Access granted successfully. Git requests will now be allowed.";
	public final static String WELCOME_PAGE_ACCESS_REVOKED_CONFIRMATION_MESSAGE = "Revoking access will cause the incoming Git requests to stop working. Proceed with revoking the access?";
	public final static String WELCOME_PAGE_ACCESS_REVOKED_MESSAGE = "Access revoked successfully. The incoming Git requests will now be rejected.";
	/**
	 * This tells the user that the consumer key must be set up first. The SETUP_CK dialog texts
	 * below cover that step, and their success text sends the user back to 'Grant Access'.
	 */
	public final static String WELCOME_PAGE_CONSUMER_KEY_NOT_SETUP = "Consumer Key has not been setup yet. A JazzAdmin user should first setup the consumer key by clicking on 'Grant Access'.";

	public final static String WELCOME_PAGE_SETUP_CK_DIALOG_TITLE = "Setup Consumer Key";
	public final static String WELCOME_PAGE_SETUP_CK_DIALOG_DESC = "Git requests require a consumer key for authorization. This needs to be setup only once. Do you want to setup the consumer key for git requests?";
	public final static String WELCOME_PAGE_SETUP_CK_DIALOG_SUCCESS = "Consumer Key has been setup successfully. Click 'Grant Access' to authorize git requests.";

	public final static String COMPUTING_PROCESS_HIERARCHY_LITERAL = "Computing process hierarchy...";

	public final static String RETRIEVING_REGISTERED_GIT_REPOSITORIES_LITERAL = "Retrieving registered Git Repositories...";
	/**
	 * This describes the browse results table as a whole, not any single cell. It states that the
	 * rows cover the selected process area and its children and can be narrowed by the filter
	 * text.
	 */
	public final static String BROWSE_PAGE_RESULTS_TABLE_SUMMARY_TEXT = "A table displaying the Git Repositories registered with the selected process area (and, its child process areas). This result set could be further refined by text filter, if specified";
	/**
	 * The column headers repeat the words in NAME_LITERAL, URL_LITERAL, OWNER_LITERAL and
	 * KEY_LITERAL but are separate constants. Editing one does not change the other.
	 */
	public final static String BROWSE_PAGE_RESULTS_TABLE_NAME_COLUMN_LITERAL = "Name";
	public final static String BROWSE_PAGE_RESULTS_TABLE_URL_COLUMN_LITERAL = "URL";
	public final static String BROWSE_PAGE_RESULTS_TABLE_OWNER_COLUMN_LITERAL = "Owner";
	public final static String BROWSE_PAGE_RESULTS_TABLE_REFS_COLUMN_LITERAL = "References Mapped";
	public final static String BROWSE_PAGE_RESULTS_TABLE_KEY_COLUMN_LITERAL = "Key";
	public final static String BROWSE_PAGE_RESULTS_TABLE_ACTIONS_COLUMN_LITERAL = "Actions";
	public final static String BROWSE_PAGE_FILTER_BOX_DEFAULT_TEXT = "Enter text to refine results";
	public final static String BROWSE_PAGE_REFRESH_BUTTON_TOOLTIP = "Retrieves the registered Git repositories from the server";
	/**
	 * This advises two remedies, a higher scope or different filter text, which match the scope
	 * selector and the filter box whose prompt is BROWSE_PAGE_FILTER_BOX_DEFAULT_TEXT.
	 */
	public final static String BROWSE_PAGE_NO_REPOSITORIES_FOUND_MESSAGE = "No Git Repositories found. Try at a higher scope, or change the filter text";
	public final static String BROWSE_PAGE_DELETE_CONFIRMATION_MESSAGE = "Are you sure you want to delete this item? This operation cannot be undone. Proceed?";
	public final static String BROWSE_PAGE_RESULT_ENTRY_EDIT_ACTION_TOOLTIP = "Edit the Git Repository details";
	public final static String BROWSE_PAGE_RESULT_ENTRY_UNREGISTER_ACTION_TOOLTIP = "Unregisters the Git Repository";
	public final static String DELETING_REGISTERED_GIT_REPOSITORIES_LITERAL = "Deleting the selected Git Repository";

	/**
	 * The //$NON-NLS-1$ marker is an Eclipse tooling tag that tells its externalization check not
	 * to flag the literal. It has no effect on the string's value.
	 */
	public final static String SAVE_LITERAL = "Save"; //$NON-NLS-1$
	public final static String CANCEL_LITERAL = "Cancel"; //$NON-NLS-1$
	public final static String DONE_LITERAL = "Done"; //$NON-NLS-1$
	public final static String NAME_LITERAL = "Name"; //$NON-NLS-1$
	public final static String DELETE_LITERAL = "Delete"; //$NON-NLS-1$
	public final static String DESCRIPTION_LITERAL = "Description"; //$NON-NLS-1$
	public final static String URL_LITERAL = "URL"; //$NON-NLS-1$
	public final static String OWNER_LITERAL = "Owner"; //$NON-NLS-1$
	public final static String REF_SPEC_LITERAL = "Ref Name"; //$NON-NLS-1$
	public final static String BROWSE_LITERAL = "Browse"; //$NON-NLS-1$
	public final static String REFRESH_LITERAL = "Refresh"; //$NON-NLS-1$
	public final static String KEY_LITERAL = "Key"; //$NON-NLS-1$
	public final static String GIT_REPOSITORY_LITERAL = "Git Repository"; //$NON-NLS-1$
	public final static String ADD_GIT_REF_MAPPING_LITERAL = "Add Git Ref Mapping"; //$NON-NLS-1$
	public final static String GIT_REF_MAPPED_LITERAL = "Mapped Git References"; //$NON-NLS-1$
	/**
	 * OVERVIEW, SETTINGS, PERMISSIONS and PRECONDITIONS read as editor tab titles.
	 * SELECT_OWNER_PROCESS_AREA refers by name to "the Overview tab", so renaming this text should
	 * be mirrored there.
	 */
	public final static String OVERVIEW_LITERAL = "Overview"; //$NON-NLS-1$
	public final static String SETTINGS_LITERAL = "Settings"; //$NON-NLS-1$
	public final static String PERMISSIONS_LITERAL = "Permissions"; //$NON-NLS-1$
	public final static String PRECONDITIONS_LITERAL = "Pre Conditions"; //$NON-NLS-1$

	// Repo editor page
	public final static String REPO_EDITOR_PAGE_REPO_NAME_TOOLTIP = "Enter a user-friendly name for this Git Repository";
	public final static String REPO_EDITOR_PAGE_REFRESH_BUTTON_TOOLTIP = "Reload the Git Repository details from the server";
	public final static String REPO_EDITOR_PAGE_ADD_GIT_REF_MAPPING_BUTTON_TOOLTIP = "Create a new Git Ref mapping in this Repository";
	/**
	 * The example URL is part of the tooltip the user sees, showing the expected shape of host,
	 * port and path ending in .git.
	 */
	public final static String REPO_OVERVIEW_URL_INPUT_TOOLTIP = "Enter the URL of the Git Repository. For example https://host:9090/git/repos/repo1.git";
	public final static String REPO_OVERVIEW_BROWSE_BUTTON_TOOLTIP = "Click to select a process area to be associated with this Git Repository";
	public final static String REPO_OVERVIEW_KEY_LABEL_TOOLTIP = "A unique ID that is used to identify this particular Git Repository to IBM&reg; Rational Team Concert&reg;. This is intended to be used by the Git hooks to identify this Git Repository.";
	public final static String REPO_OVERVIEW_DESCRIPTION_AREA_TOOLTIP = "Enter a textual description for this Git Repository (Optional)";

	/**
	 * Two phrasings of the same fallback option exist, MESSAGE and MESSAGE2, and DETAIL adds the
	 * explanation. Which one appears depends on which field a caller reads.
	 */
	public final static String REPO_SETTING_USE_REPOSITORY_PROCESS_AREA_MESSAGE2 = "Use Git Repository's process area for unmapped References";
	public final static String REPO_SETTING_USE_REPOSITORY_PROCESS_AREA_MESSAGE = "Fallback to the process area associated with the Git Repository for unmapped References";
	public final static String REPO_SETTING_USE_REPOSITORY_PROCESS_AREA_DETAIL = "In case a Git Reference is not mapped to a process area, this option determines whether to enforce process or not";
	public final static String REPO_SETTINGS_COMMIT_URI_FORMAT_LITERAL = "Commit URI Format";
	/**
	 * This text promises that a defined format adds a commit URL to the commit link in a work
	 * item. A change to that behavior elsewhere should be reflected here.
	 */
	public final static String REPO_SETTINGS_COMMIT_URI_FORMAT_TOOLTIP = "Defines the URI format for all the commits in this Git Repository. If defined, a commit URL is included as part of commit link in the Work Item";

	public final static String GIT_REF_MAPPING_LITERAL = "Git Ref Mapping"; //$NON-NLS-1$
	public final static String REF_EDITOR_DONE_BUTTON_TOOLTIP = "Saves the Git Ref mapping and exit";
	public final static String REF_EDITOR_CANCEL_BUTTON_TOOLTIP = "Cancel and exit";
	/**
	 * This tooltip tells users how ref names are read, including the short-name and wildcard
	 * forms. It only describes behavior and does not apply any of it.
	 */
	public final static String REF_OVERVIEW_REFNAME_INPUT_TOOLTIP = "Enter a Git Ref name ('refs/heads/master', for example). Entering just 'master' shall be interpreted as 'refs/heads/master'. You can also use regular expressions like 'refs/heads/dev/*' to create a mapping for all the ref names in that namespace";
	public final static String REF_OVERVIEW_BROWSE_BUTTON_TOOLTIP = "Click to select a process area to be associated with this Git Reference";
	public final static String REF_OVERVIEW_DESCRIPTION_AREA_TOOLTIP = "Enter a textual description for this Git Ref Mapping (Optional)";
	public final static String REF_OVERVIEW_INVALID_REFS_ERROR_MESSAGE = "Only alphanumeric characters and '*' are allowed as Git Reference Name.";
	public final static String REF_OVERVIEW_REF_NAME_EMPTY = "Ref Name cannot be empty";
	/**
	 * This names the owner process area as the requirement before the Permissions and Pre
	 * Conditions tabs can be configured.
	 */
	public final static String SELECT_OWNER_PROCESS_AREA = "To configure permissions and pre-conditions, please select a process area as owner for this Git Repository in the Overview tab.";
	public final static String REFRESH_DIRTY_WARNING = "Refreshing will result in losing your changes. Continue with refresh action?";
	/**
	 * ${0} is meant to be filled with the ref name the user entered. With refs/heads/master it
	 * would read "...with ref name 'refs/heads/master'...". NO_SUCH_REF_MAPPING_AVAILABLE uses the
	 * same slot.
	 */
	public final static String REF_MAPPING_ALREADY_EXIST = "Git Ref mapping with ref name '${0}' already exist for this Git Repository";
	public final static String NO_SUCH_REF_MAPPING_AVAILABLE = "No Git Ref mapping with ref name '${0}' is found";

	public final static String AUTHORIZATION_REQUIRED_MESSAGE = "You are not authorized with the IBM&reg; Rational Team Concert&reg; server. Please log onto IBM&reg; Rational Team Concert&reg; server to Authorize"; //$NON-NLS-1$
	public final static String SERVER_CONNECTION_ERROR_MESSAGE = "Could not connect to IBM&reg; Rational Team Concert&reg; server."; //$NON-NLS-1$
	/**
	 * This is a general unsaved-changes confirmation. REFRESH_DIRTY_WARNING is the
	 * refresh-specific form, and GENERIC_CONFIRM_LITERAL is a matching dialog title.
	 */
	public final static String GENERIC_UNSAVED_CHANGES_WARNING_MESSAGE = "There are unsaved changes which will be discarded. Continue with this action?"; //$NON-NLS-1$
	public final static String GENERIC_CONFIRM_LITERAL = "User Confirmation"; //$NON-NLS-1$

	// Commit Details
	public final static String COMMIT_LITERAL = "Commit";
	public final static String RETRIEVING_COMMIT_DETAILS = "Retrieving commit details..";
	public final static String ERROR_FETCHING_COMMIT_DETAILS = "Error retrieving commit details";
	/**
	 * These labels end in a colon because each is shown in front of its value, such as the commit
	 * SHA1 or the author name. The value itself is not part of the constant.
	 */
	public final static String COMMIT_COMMIT_SHA1 = "SHA1:";
	public final static String COMMIT_MESSAGE_LABEL = "Comment:";
	public final static String COMMIT_REASONS_LABEL = "Reasons:";
	public final static String COMMIT_COMMITTER_NAME_LABEL = "Author:";
	public final static String COMMIT_COMMITTER_EMAIL_LABEL = "Email:";
	public final static String COMMIT_COMMITTER_TIME_LABEL = "Created on:";
	public final static String COMMIT_DETAILS_REFRESH_HELP = "Refresh commit details";

	// Diff Viewer
	public final static String DIFF_LITERAL = "diff: ${0}";
	/**
	 * The mode labels end in a colon so that a file mode value can follow them. DIFF_LITERAL above
	 * holds its own ${0} slot for the diff subject.
	 */
	public final static String DIFF_OLDMODE = "old mode:";
	public final static String DIFF_NEWMODE = "new mode:";
	public final static String DIFF_MODIFIED_STATUS_LITERAL = "(Modified)";
	public final static String DIFF_ADDED_STATUS_LITERAL = "(Added)";
	public final static String DIFF_DELETED_STATUS_LITERAL = "(Deleted)";
	/**
	 * In the renamed and copied statuses, ${0} is the source path. The other status texts are
	 * complete as written and take no value.
	 */
	public final static String DIFF_RENAMED_STATUS_LITERAL = "(Renamed from ${0})";
	public final static String DIFF_COPIED_STATUS_LITERAL = "(Copied from ${0})";
	public final static String DIFF_IGNORED_STATUS_LITERAL = "(Ignored)";
	public final static String DIFF_TYPECHANGE_STATUS_LITERAL = "(Type change)";
	/**
	 * Several encoding messages differ by what cannot be shown: the file path with no diff, the
	 * path alone, the text comparison, or the viewed content. DIFF_CONTENT_BINARY covers binary
	 * content instead.
	 */
	public final static String DIFF_MODIFIED_FILE_NAME_UNKNOWN_ENCODING = "Cannot display the file path because its text encoding is unknown. No differences will be shown for this file.";
	public final static String DIFF_FILE_NAME_UNKNOWN_ENCODING = "Cannot display the file's path because its encoding is unknown.";
	public final static String DIFF_CONTENT_UNKNOWN_ENCODING = "Cannot display text comparison because the file's content encoding is unknown.";
	public final static String DIFF_CONTENT_BINARY = "Cannot display text comparison because the file has binary content.";
	public final static String DIFF_VIEW_TEXT_UNKNOWN_ENCODING = "Cannot display the content because its encoding is unknown.";
	public final static String DIFF_NO_DIFFERENCES = "No differences";

	public final static String COMMIT_FILES_TEXT = "File changes";

	public final static String AUTHENTICATION_REQUIRED = "Authenticaton Required";
	public final static String AUTHENTICATION_SUCCESSFUL = "Authenticaton Successful";
	/**
	 * ${0} is meant to be filled with the repository being accessed. OK_LABEL and CANCEL_LABEL are
	 * the prompt's answers, and CANCEL_LABEL is kept apart from CANCEL_LITERAL.
	 */
	public final static String REQUEST_USERID_PASSWORD = "The git repository ${0} requires user ID and password.";
	public final static String OK_LABEL = "OK";
	public final static String CANCEL_LABEL = "Cancel";
	public final static String CHANGES = "Changes:";
	/**
	 * This and the REPO_SETTNGS group texts belong to the credentials form in repository settings:
	 * user ID, password, confirmation and a connection test.
	 */
	public final static String GIT_SERVER_NO_CREDENTIALS_MESSAGE = "Please provide the credentials to access this Git Repository (if any) to enable retrieving (commit) data from this Git Repository.";
	public final static String REPO_SETTNGS_GROUP_TITLE_GIT_SERVER_CONNECTION_DETAILS = "Git Server Authentication Details";
	public final static String REPO_SETTNGS_GROUP_TITLE_GIT_SERVER_CONNECTION_DETAILS_TOOLTIP = "Provide User ID and password to access the Git Server";
	public final static String REPO_SETTNGS_GIT_SERVER_USER_ID = "User ID";
	/**
	 * These two validation texts tell the user that the user ID and password must be given
	 * together and that both password fields must hold the same value.
	 */
	public final static String REPO_SETTINGS_GIT_SERVER_BOTH_USER_ID_PASSWORD_REQUIRED = "Both User ID and password needs to be provided.";
	public final static String REPO_SETTINGS_GIT_SERVER_BOTH_PASSWORD_FIELDS_MISMATCH = "Passwords provided do not match.";
	public final static String REPO_SETTNGS_GIT_SERVER_USER_ID_TOOLTIP = "Enter User ID to log on to this Git Server";
	public final static String REPO_SETTNGS_GIT_SERVER_PASSWORD = "Password";
	public final static String REPO_SETTNGS_GIT_SERVER_PASSWORD_TOOLTIP = "Enter password for the Git server";
	public final static String REPO_SETTNGS_GIT_SERVER_CONFIRM_PASSWORD = "Confirm Password";
	public final static String REPO_SETTNGS_GIT_SERVER_CONFIRM_PASSWORD_TOOLTIP = "Re-type password for this Git server";
	public final static String REPO_SETTINGS_GIT_SERVER_TEST_CONNECTION = "Test Connection";
	public final static String REPO_SETTINGS_GIT_SERVER_TEST_CONNECTION_TOOLTIP = "Try connecting to this Git Server";
	public final static String REPO_SETTINGS_GIT_SERVER_CONNECTION_SUCCESSFUL = "Connection Successful";

	/**
	 * This is shown when commit data cannot be fetched because authentication to the Git
	 * repository failed. It points the user to the credential fields described above.
	 */
	public final static String ENABLE_FUNCTIONAL_USER = "Git commit details cannot be retrieved because authentication to the Git Repository failed. Configure the Git repository settings with proper credentials.";
}
