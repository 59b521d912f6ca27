/*
 * Holds the user-facing English text of the Git integration web UI as constants, grouped by page:
 * welcome and authorization, browsing registered repositories, the repository editor and its tabs,
 * Git ref mappings, commit and diff details, and Git server credentials. Every field is a public
 * static final String, so each value is a compile-time constant and the class has no state or
 * methods of its own. The class extends DojoObject and carries @LocalizationBundle, which marks it
 * as a bundle of localizable strings. Some values carry HTML markup or entities and some carry
 * ${0} placeholders, so how a caller must insert or fill a value depends on which kind it holds.
 */
package com.ibm.team.git.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Localized Messages
 * 
 */

@LocalizationBundle
public class Messages extends DojoObject {
	public static final String WELCOME_TO_GIT_LITERAL = "Work with Git";
	public static final String REGISTER_A_GIT_REPOSITORY_LITERAL = "Register a Git Repository";
	/**
	 * Tooltip for the same register action whose label is REGISTER_A_GIT_REPOSITORY_LITERAL; the
	 * two are separate constants, so editing one leaves the other unchanged.
	 */
	public static final String REGISTER_A_GIT_REPOSITORY_BUTTON_TOOLTIP = "Registers a new Git Repository";
	public static final String SAVING_GIT_REPOSITORY_LITERAL = "Saving...";
	public static final String EDIT_A_REGISTERED_GIT_REPOSITORY_LITERAL = "Edit a registered Git Repository";
	public static final String UNREGISTER_A_GIT_REPOSITORY_LITERAL = "Unregister a Git Repository";
	public static final String BROWSE_REGISTERED_GIT_REPOSITORY_LITERAL = "Browse Registered Git Repositories";
	public static final String SELECT_SCOPE_LITERAL = "Select Scope: ";
	public static final String LOADING_LITERAL = "Loading ...";
	public static final String REFRESHING_LITERAL = "Refreshing ...";	
	/**
	 * In-progress text for secret key generation; GENERATE_LITERAL further down holds the separate
	 * button label 'Generate'.
	 */
	public static final String GENERATING_SECRET_KEY_LITERAL = "Generating...";
	
	// Welcome page messages
	public static final String WELCOME_PAGE_MANAGE_TITLE = "Access and manage your work:";
	/**
	 * The welcome page texts carry HTML markup and entities such as <b>, &gt; and &reg;. They must
	 * be inserted as HTML; set as plain text, the tags and entities would show literally.
	 */
	public static final String WELCOME_PAGE_MANAGE_STEP1 = "Use the <b>navigation bar drop-down menu</b> to create resources or to access existing resources.";
	/**
	 * The manage steps are numbered only by their keys; nothing in this class orders them, so the
	 * order in which they appear depends on the code that reads them.
	 */
	public static final String WELCOME_PAGE_MANAGE_STEP2 = "Search for resources with <b>quick search</b>.";
	/**
	 * Ends in 'and ' with a trailing space and no closing period, so on its own it is not a full
	 * sentence; it reads complete only when a text such as WELCOME_PAGE_DASH_MINI follows it, and
	 * the trailing space is what keeps the two words apart.
	 */
	public static final String WELCOME_PAGE_MANAGE_STEP3 = "Track resources available from <b>navigation bar drop-down menu</b> and ";
	/**
	 * The lowercase start and the closing period fit this value as the tail of
	 * WELCOME_PAGE_MANAGE_STEP3 rather than as a standalone label.
	 */
	public static final String WELCOME_PAGE_DASH_MINI = "mini dashboard.";
	/**
	 * Inserted as HTML, this displays as 'Show me >'.
	 */
	public static final String WELCOME_PAGE_MANAGE_SHOWME = "Show me &gt;";
	
	/**
	 * Descriptions paired with the browse and register actions; unlike the manage steps above,
	 * these two contain no markup, so they look the same whether inserted as text or as HTML.
	 */
	public static final String WELCOME_PAGE_BROWSE_ACTION_DESCRIPTION = "View registered Git repositories.";
	public static final String WELCOME_PAGE_REGISTER_ACTION_DESCRIPTION = "Provide Git repository details to enable integration services";
	/**
	 * &reg; and &gt; are HTML entities that render as the registered sign and ">". The same HTML
	 * rule applies here.
	 */
	public static final String WELCOME_PAGE_LEARNMORE = "Learn more about Git support in IBM Rational Team Concert&reg; &gt;";
	
	/**
	 * Heading of the authorization section whose texts, buttons and confirmation dialogs follow.
	 */
	public static final String AUTHORIZE_GIT_REPOSITORY_LITERAL = "Authorize Git Requests";
	public static final String WELCOME_PAGE_AUTHORIZE_GIT_REPOSITORY_DESCRIPTION_LITERAL = "Incoming requests from Git need authorization. Click 'Grant Access' to allow; click 'Revoke Access' to disallow.";
	/**
	 * These two labels are quoted word for word inside
	 * WELCOME_PAGE_AUTHORIZE_GIT_REPOSITORY_DESCRIPTION_LITERAL, and 'Grant Access' also inside
	 * WELCOME_PAGE_CONSUMER_KEY_NOT_SETUP and WELCOME_PAGE_SETUP_CK_DIALOG_SUCCESS, so changing
	 * either label means changing those texts too, or they will name a button that no longer
	 * exists.
	 */
	public static final String WELCOME_PAGE_GRANT_ACCESS_LITERAL = "Grant Access";
	public static final String WELCOME_PAGE_REVOKE_ACCESS_LITERAL = "Revoke Access";
	public static final String WELCOME_PAGE_GENERIC_ERROR_MESSAGE = "The operation could not be completed due to an error.";
	/**
	 * Title and question of a yes/no confirmation; the question explains what choosing 'No' means,
	 * which ties it to the value of LABEL_NO.
	 */
	public static final String ADMIN_ACCESS_CONFIRMATION_TITLE = "Authorize incoming Git requests";
	public static final String ADMIN_ACCESS_CONFIRMATION_MESSAGE = "Do you want to authorize Git requests for all users? Choosing 'No' will require users to authorize themselves.";
	/**
	 * Plain answer labels; LABEL_NO's value appears quoted inside
	 * ADMIN_ACCESS_CONFIRMATION_MESSAGE.
	 */
	public static final String LABEL_YES = "Yes";
	public static final String LABEL_NO = "No";
	/**
	 * The three granted messages differ by scope: this one for all users,
	 * WELCOME_PAGE_ADMINTOUSER_ACCESS_GRANTED_MESSAGE for an admin grant that does not cover other
	 * users, and WELCOME_PAGE_USER_ACCESS_GRANTED_MESSAGE for the current user alone.
	 */
	public static final String WELCOME_PAGE_ADMIN_ACCESS_GRANTED_MESSAGE = "Access granted successfully. Git requests will now be authorized for all users.";
	
	public static final String WELCOME_PAGE_ADMINTOUSER_ACCESS_GRANTED_MESSAGE = "Access granted successfully. Unless other JazzAdmin has also authorized, Git requests will not be allowed for other users.";
	public static final String WELCOME_PAGE_USER_ACCESS_GRANTED_MESSAGE = "Access granted successfully. Git requests will now be allowed.";
	/**
	 * Question asked before revoking; WELCOME_PAGE_ACCESS_REVOKED_MESSAGE is the matching success
	 * text.
	 */
	public static final String WELCOME_PAGE_ACCESS_REVOKED_CONFIRMATION_MESSAGE = "Revoking access will cause the incoming Git requests to stop working. Proceed with revoking the access?";
	public static final String WELCOME_PAGE_ACCESS_REVOKED_MESSAGE = "Access revoked successfully. The incoming Git requests will now be rejected.";
	/**
	 * Points to the one-time consumer key setup; the WELCOME_PAGE_SETUP_CK_DIALOG texts below are
	 * the title, question and success message of that setup dialog.
	 */
	public static final String WELCOME_PAGE_CONSUMER_KEY_NOT_SETUP = "Consumer Key has not been setup yet. A JazzAdmin user should first setup the consumer key by clicking on 'Grant Access'.";
	public static final String WELCOME_PAGE_SETUP_CK_DIALOG_TITLE = "Setup Consumer Key";
	public static final String WELCOME_PAGE_SETUP_CK_DIALOG_DESC = "Git requests require a consumer key for authorization. This needs to be setup only once. Do you want to setup the consumer key for git requests?";
	/**
	 * The success text sends the user back to 'Grant Access', so it depends on the value of
	 * WELCOME_PAGE_GRANT_ACCESS_LITERAL as well.
	 */
	public static final String WELCOME_PAGE_SETUP_CK_DIALOG_SUCCESS = "Consumer Key has been setup successfully. Click 'Grant Access' to authorize git requests.";

	
	// Browse Registered Git Repositories Page Messages
	public static final String COMPUTING_PROCESS_HIERARCHY_LITERAL = "Computing process hierarchy...";
	/**
	 * Progress text of the browse page, alongside COMPUTING_PROCESS_HIERARCHY_LITERAL.
	 */
	public static final String RETRIEVING_REGISTERED_GIT_REPOSITORIES_LITERAL = "Retrieving registered Git Repositories...";
	/**
	 * Describes the results table as a whole, as opposed to the single column headers that follow.
	 */
	public static final String BROWSE_PAGE_RESULTS_TABLE_SUMMARY_TEXT = "A table displaying the Git Repositories registered with the selected process area (and, its child process areas). This result set could be further refined by text filter, if specified";
	
	/**
	 * Column headers of the browse results table, one per column: name, URL, controlling process
	 * area, mapped references, key and actions. The 'Name' header has the same value as
	 * NAME_LITERAL but is a separate constant.
	 */
	public static final String BROWSE_PAGE_RESULTS_TABLE_NAME_COLUMN_LITERAL = "Name";
	public static final String BROWSE_PAGE_RESULTS_TABLE_URL_COLUMN_LITERAL = "URL";
	public static final String BROWSE_PAGE_RESULTS_TABLE_OWNER_COLUMN_LITERAL = "Controlling Process Area";
	public static final String BROWSE_PAGE_RESULTS_TABLE_REFS_COLUMN_LITERAL = "References Mapped";
	public static final String BROWSE_PAGE_RESULTS_TABLE_KEY_COLUMN_LITERAL = "Key";
	public static final String BROWSE_PAGE_RESULTS_TABLE_ACTIONS_COLUMN_LITERAL = "Actions";
	/**
	 * Hint for the filter box; BROWSE_PAGE_NO_REPOSITORIES_FOUND_MESSAGE tells the user to change
	 * this same filter text.
	 */
	public static final String BROWSE_PAGE_FILTER_BOX_DEFAULT_TEXT = "Enter text to refine results";
	public static final String BROWSE_PAGE_REFRESH_BUTTON_TOOLTIP = "Retrieves the registered Git repositories from the server";
	public static final String BROWSE_PAGE_NO_REPOSITORIES_FOUND_MESSAGE = "No Git Repositories found. Try at a higher scope, or change the filter text";
	/**
	 * Two delete confirmations: a general one, and BROWSE_PAGE_OWNER_DELETE_CONFIRMATION_MESSAGE,
	 * which adds that mapped git references are removed as well.
	 */
	public static final String BROWSE_PAGE_DELETE_CONFIRMATION_MESSAGE = "Are you sure you want to delete this item? This operation cannot be undone. Proceed?";
	public static final String BROWSE_PAGE_OWNER_DELETE_CONFIRMATION_MESSAGE = "This action also removes any mapped git references. Do you want to continue?";
	public static final String BROWSE_PAGE_RESULT_ENTRY_EDIT_ACTION_TOOLTIP = "Edit the Git Repository details";
	public static final String BROWSE_PAGE_RESULT_ENTRY_UNREGISTER_ACTION_TOOLTIP = "Unregisters the Git Repository";
	/**
	 * Validation text for Secret Key Authorization mode chosen without a key; it names the mode by
	 * the value of SEC_KEY_AUTH_LABEL, so the two should be worded alike.
	 */
	public static final String BROWSE_PAGE_SECRET_AUTH_VALUE_ERRROR="Specify the secret key for the Secret Key Authorization mode.";
	/**
	 * Progress text for a delete, pairing with BROWSE_PAGE_DELETE_CONFIRMATION_MESSAGE.
	 */
	public static final String DELETING_REGISTERED_GIT_REPOSITORIES_LITERAL = "Deleting the selected Git Repository";
	
	// Common messages
	public static final String SAVE_LITERAL = "Save";
	/**
	 * Generic labels; CANCEL_LITERAL has the same value as CANCEL_LABEL further down and
	 * NAME_LITERAL the same as the browse table's name header, yet each is its own constant and
	 * changes alone.
	 */
	public static final String CANCEL_LITERAL = "Cancel";
	public static final String DONE_LITERAL = "Done";
	public static final String NAME_LITERAL = "Name";
	public static final String DELETE_LITERAL = "Delete";
	
	// Git Repository editor messages
	public static final String DESCRIPTION_LITERAL = "Description:";
	/**
	 * Editor field labels end with a colon, unlike the browse table headers for the same data, for
	 * example 'URL:' here against 'URL' there, and 'Controlling Process Area:' against
	 * 'Controlling Process Area'.
	 */
	public static final String URL_LITERAL = "URL:";
	
	public static final String OWNER_LITERAL = "Controlling Process Area:";
	/**
	 * Secret key texts: SECRET_KEY_LITERAL labels the field, SEC_KEY_AUTH_LABEL the authorization
	 * mode, and GENERATE_LITERAL the button whose in-progress text is
	 * GENERATING_SECRET_KEY_LITERAL.
	 */
	public static final String SECRET_KEY_LITERAL = "Secret Key:";
	public static final String SEC_KEY_AUTH_LABEL = "Secret Key Authorization";
	public static final String GENERATE_LITERAL = "Generate";
	/**
	 * The key names a ref spec while the displayed value reads 'Ref Name'; callers look it up by
	 * key, users see the value.
	 */
	public static final String REF_SPEC_LITERAL = "Ref Name";
	/**
	 * Label of the picker buttons that REPO_OVERVIEW_BROWSE_BUTTON_TOOLTIP and
	 * REF_OVERVIEW_BROWSE_BUTTON_TOOLTIP describe as selecting a process area.
	 */
	public static final String BROWSE_LITERAL = "Browse...";
	public static final String REFRESH_LITERAL = "Refresh";
	/**
	 * Labels the repository's unique ID, which REPO_OVERVIEW_KEY_LABEL_TOOLTIP explains.
	 */
	public static final String KEY_LITERAL = "Key:";
	public static final String GIT_REPOSITORY_LITERAL = "Git Repository";
	/**
	 * REPO_EDITOR_PAGE_ADD_GIT_REF_MAPPING_BUTTON_TOOLTIP is the tooltip for this button label.
	 */
	public static final String ADD_GIT_REF_MAPPING_LITERAL = "Add Git Ref Mapping";
	public static final String GIT_REF_MAPPED_LITERAL = "Mapped Git References";
	
	// Repo editor tabs
	public static final String OVERVIEW_LITERAL = "Overview";
	/**
	 * Tab names of the repository editor; SELECT_OWNER_PROCESS_AREA names the permissions and
	 * pre-conditions tabs and the Overview tab in its text, so renaming a tab calls for updating
	 * that message too.
	 */
	public static final String SETTINGS_LITERAL = "Settings";
	public static final String PERMISSIONS_LITERAL = "Permissions";
	public static final String PRECONDITIONS_LITERAL = "Pre Conditions";
	
	/**
	 * Tooltips of the repository editor's name field, refresh button and add-mapping button.
	 */
	public static final String REPO_EDITOR_PAGE_REPO_NAME_TOOLTIP = "Enter a user-friendly name for this Git Repository";
	public static final String REPO_EDITOR_PAGE_REFRESH_BUTTON_TOOLTIP = "Reload the Git Repository details from the server";
	public static final String REPO_EDITOR_PAGE_ADD_GIT_REF_MAPPING_BUTTON_TOOLTIP = "Create a new Git Ref mapping in this Repository";

	/**
	 * REPO_OVERVIEW_URL_INPUT_TOOLTIP repeats the same example URL in other words, so the two
	 * should be kept in step.
	 */
	public static final String REPO_EDITOR_PAGE_URL_CSHELP = "Enter the URL of the Git Repository. Example: https://host:9090/git/repos/repo1.git";
	/**
	 * Built from three literals joined with +, which Java folds into one compile-time constant;
	 * every piece but the last ends with a space, and dropping one would run two words together,
	 * for example 'repository' and 'and' into 'repositoryand'.
	 */
	public static final String REPO_EDITOR_PAGE_OWNER_CSHELP = "Select the project area or team area that controls which users can commit or push changes to the Git repository "
		+ "and that enforces "
		+ "process based on user roles and work item attribute values.";
	/**
	 * Context help for the secret key that, per its text, signs Git requests;
	 * SECRET_KEY_INPUT_TOOLTIP and SECRET_KEY_PLACEHOLDER describe the same key more briefly.
	 */
	public static final String REPO_EDITOR_PAGE_SECRET_KEY_CSHELP = "Enter a secret key that will digitally sign the Git request for authorization. This key is used in the GitHub integration with Rational Team Concert.";
	public static final String REPO_OVERVIEW_URL_INPUT_TOOLTIP = "Enter the URL of the Git Repository. For example https://host:9090/git/repos/repo1.git";
	public static final String REPO_OVERVIEW_BROWSE_BUTTON_TOOLTIP = "Click to select a process area to be associated with this Git Repository";
	/**
	 * The removal counterpart of REPO_OVERVIEW_BROWSE_BUTTON_TOOLTIP, which selects the process
	 * area this one removes.
	 */
	public static final String REPO_OVERVIEW_DELETE_BUTTON_TOOLTIP = "Click to remove linked process area. Useful when no process governance is required from RTC side.";
	public static final String SECRET_KEY_INPUT_TOOLTIP = "Enter a secret key to create a message signature.";
	/**
	 * Holds two &reg; entities, so the HTML rule of the welcome texts applies to this tooltip as
	 * well.
	 */
	public static final String REPO_OVERVIEW_KEY_LABEL_TOOLTIP = "A unique ID that is used to identify this particular Git Repository to IBM&reg; Rational Team Concert&reg;. This is intended to be used by the Git hooks to identify this Git Repository.";
	public static final String REPO_OVERVIEW_DESCRIPTION_AREA_TOOLTIP = "Enter a textual description for this Git Repository (Optional)";
	
	/**
	 * Hint texts for the name, URL and secret key inputs, kept apart from those inputs' tooltips.
	 */
	public static final String REPO_NAME_PLACEHOLDER = "User friendly name for the Git Repository";
	public static final String REPO_OVERVIEW_URL_PLACEHOLDER = "Git repository HTTP or HTTPS URL";
	public static final String SECRET_KEY_PLACEHOLDER = "Specify a secret key for the message digest";
	
	/**
	 * Two wordings of one setting; REPO_SETTING_USE_REPOSITORY_PROCESS_AREA_DETAIL explains the
	 * same choice at more length.
	 */
	public static final String REPO_SETTING_USE_REPOSITORY_PROCESS_AREA_MESSAGE2 = "Use Git Repository's process area for unmapped References";
	public static final String REPO_SETTING_USE_REPOSITORY_PROCESS_AREA_MESSAGE = "Fallback to the process area associated with the Git Repository for unmapped References";
	
	/**
	 * Describes the fallback: when a reference has no mapped process area, this setting decides
	 * whether process is enforced at all.
	 */
	public static final String REPO_SETTING_USE_REPOSITORY_PROCESS_AREA_DETAIL = "In case a Git Reference is not mapped to a process area, this option determines whether to enforce process or not";
	
	// Repository specific settings
	public static final String REPO_SETTINGS_COMMIT_URI_FORMAT_LITERAL = "Commit URI Format";
	/**
	 * Per its text, a commit URL goes into work item commit links only if a format is defined.
	 */
	public static final String REPO_SETTINGS_COMMIT_URI_FORMAT_TOOLTIP = "Defines the URI format for all the commits in this Git Repository. If defined, a commit URL is included as part of commit link in the Work Item";
	public static final String REPO_SETTINGS_USER_BRANCHES_NAMESPACE_LITERAL = "Namespace prefix for User Branches";
	/**
	 * The '$user' here has no braces, so it is not a ${n} placeholder like those elsewhere in this
	 * class; the example 'refs/users/$user/' meets the stated rule that a prefix ends with
	 * '/$user/'.
	 */
	public static final String REPO_SETTINGS_USER_BRANCHES_NAMESPACE_TOOLTIP = "Defines the namespace prefix for user branches. Must end with '/$user/' literal, where '$user' identifies the current user ('refs/users/$user/', for example). Any branch matching this namespace will be treated as user's own personal branch.";
	
	// Ref mapping related page
	public static final String GIT_REF_MAPPING_LITERAL = "Git Ref Mapping";
	/**
	 * Tooltips of the ref editor's done and cancel buttons, whose labels are DONE_LITERAL and
	 * CANCEL_LITERAL.
	 */
	public static final String REF_EDITOR_DONE_BUTTON_TOOLTIP = "Saves the Git Ref mapping and exit";
	public static final String REF_EDITOR_CANCEL_BUTTON_TOOLTIP = "Cancel and exit";
	public static final String REF_OVERVIEW_REFNAME_INPUT_TOOLTIP = "Enter a Git Ref name ('refs/heads/master', for example). Entering just 'master' shall be interpreted as 'refs/heads/master'. " +
			"You can also use regular expressions like 'refs/heads/dev/*' to create a mapping for all the ref names in that namespace";
	
	/**
	 * Ref-level counterparts of REPO_OVERVIEW_BROWSE_BUTTON_TOOLTIP and
	 * REPO_OVERVIEW_DESCRIPTION_AREA_TOOLTIP.
	 */
	public static final String REF_OVERVIEW_BROWSE_BUTTON_TOOLTIP = "Click to select a process area to be associated with this Git Reference";
	public static final String REF_OVERVIEW_DESCRIPTION_AREA_TOOLTIP = "Enter a textual description for this Git Ref Mapping (Optional)";
	
	// Other error messages
	public static final String SELECT_OWNER_PROCESS_AREA = "To configure permissions and pre-conditions, please select a process area as owner for this Git Repository in the Overview tab.";
	/**
	 * Asked before a refresh discards edits; GENERIC_UNSAVED_CHANGES_WARNING_MESSAGE covers any
	 * other action that does so.
	 */
	public static final String REFRESH_DIRTY_WARNING = "Refreshing will result in losing your changes. Continue with refresh action?";
	/**
	 * ${0} is a positional slot for the ref name that callers must fill before display, or '${0}'
	 * shows as written; filled with 'refs/heads/master' it reads: Git Ref mapping with ref name
	 * 'refs/heads/master' already exist for this Git Repository.
	 */
	public static final String REF_MAPPING_ALREADY_EXIST = "Git Ref mapping with ref name '${0}' already exist for this Git Repository";
	/**
	 * Uses the same ${0} slot for the ref name as REF_MAPPING_ALREADY_EXIST.
	 */
	public static final String NO_SUCH_REF_MAPPING_AVAILABLE = "No Git Ref mapping with ref name '${0}' is found";
	
	/**
	 * Two literals joined with +, the first ending in a space; together they hold four &reg;
	 * entities, and SERVER_CONNECTION_ERROR_MESSAGE holds two more, so both need HTML insertion.
	 */
	public static final String AUTHORIZATION_REQUIRED_MESSAGE = "You are not authorized with the IBM&reg; Rational Team Concert&reg; server. " +
			"Please log onto IBM&reg; Rational Team Concert&reg; server to Authorize";
	
	public static final String SERVER_CONNECTION_ERROR_MESSAGE = "Could not connect to IBM&reg; Rational Team Concert&reg; server.";
	/**
	 * A generic warning and title that any action dropping edits can pair as its confirmation.
	 */
	public static final String GENERIC_UNSAVED_CHANGES_WARNING_MESSAGE = "There are unsaved changes which will be discarded. Continue with this action?";
	public static final String GENERIC_CONFIRM_LITERAL = "User Confirmation";
	
	// Commit details page
	public static final String COMMIT_LITERAL = "Commit";
	/**
	 * Progress and error texts for loading commit details; COMMIT_DETAILS_REFRESH_HELP is the help
	 * text for fetching them again.
	 */
	public static final String RETRIEVING_COMMIT_DETAILS = "Retrieving commit details..";
	public static final String ERROR_FETCHING_COMMIT_DETAILS = "Error retrieving commit details";
	
	/**
	 * Commit field labels, each ending in a colon; the three keys with COMMITTER hold the texts
	 * 'Author:', 'Email:' and 'Created on:'.
	 */
	public static final String COMMIT_COMMIT_SHA1 = "SHA1:";
	
	public static final String COMMIT_MESSAGE_LABEL = "Comment:";
	public static final String COMMIT_REASONS_LABEL = "Reasons:";
	public static final String COMMIT_COMMITTER_NAME_LABEL = "Author:";
	public static final String COMMIT_COMMITTER_EMAIL_LABEL = "Email:";
	public static final String COMMIT_COMMITTER_TIME_LABEL = "Created on:";
	
	public static final String COMMIT_DETAILS_REFRESH_HELP = "Refresh commit details";
	
	/**
	 * Its ${0} slot must be filled; with 'a.txt' it becomes 'diff: a.txt'.
	 */
	public static final String DIFF_LITERAL = "diff: ${0}";
	/**
	 * Labels for the old and new mode values of a diff entry.
	 */
	public static final String DIFF_OLDMODE = "old mode:";
	public static final String DIFF_NEWMODE = "new mode:";
	
	/**
	 * Status suffixes in parentheses, one per kind of change; only the renamed and copied ones
	 * take a ${0} value, the source they came from.
	 */
	public static final String DIFF_MODIFIED_STATUS_LITERAL = "(Modified)";
	public static final String DIFF_ADDED_STATUS_LITERAL = "(Added)";
	public static final String DIFF_DELETED_STATUS_LITERAL = "(Deleted)";
	/**
	 * Filled with 'old.txt', this reads '(Renamed from old.txt)'.
	 */
	public static final String DIFF_RENAMED_STATUS_LITERAL = "(Renamed from ${0})";
	public static final String DIFF_COPIED_STATUS_LITERAL = "(Copied from ${0})";
	public static final String DIFF_IGNORED_STATUS_LITERAL = "(Ignored)";
	public static final String DIFF_TYPECHANGE_STATUS_LITERAL = "(Type change)";
	
	/**
	 * Texts for content that cannot be shown: unknown encoding of a modified file's path, of a
	 * path alone, of the content, binary content, and unknown encoding in a view;
	 * DIFF_NO_DIFFERENCES covers an empty comparison.
	 */
	public static final String DIFF_MODIFIED_FILE_NAME_UNKNOWN_ENCODING = "Cannot display the file path because its text encoding is unknown. No differences will be shown for this file.";
	public static final String DIFF_FILE_NAME_UNKNOWN_ENCODING = "Cannot display the file's path because its encoding is unknown.";
	public static final String DIFF_CONTENT_UNKNOWN_ENCODING = "Cannot display text comparison because the file's content encoding is unknown.";
	public static final String DIFF_CONTENT_BINARY = "Cannot display text comparison because the file has binary content.";
	public static final String DIFF_VIEW_TEXT_UNKNOWN_ENCODING = "Cannot display the content because its encoding is unknown.";
	public static final String DIFF_NO_DIFFERENCES = "No differences";
	
	/**
	 * Heading of the list of changed files.
	 */
	public static final String COMMIT_FILES_TEXT = "File changes";
	
	/**
	 * Titles around a credentials prompt whose body is REQUEST_USERID_PASSWORD.
	 */
	public static final String AUTHENTICATION_REQUIRED = "Authenticaton Required";
	public static final String AUTHENTICATION_SUCCESSFUL = "Authenticaton Successful";
	
	/**
	 * With ${0} set to a repository name such as 'repo1', this reads 'The git repository repo1
	 * requires user ID and password.'
	 */
	public static final String REQUEST_USERID_PASSWORD = "The git repository ${0} requires user ID and password.";
	
	/**
	 * Button labels kept apart from the generic labels such as CANCEL_LITERAL, so each set can be
	 * reworded alone.
	 */
	public static final String OK_LABEL = "OK";
	public static final String CANCEL_LABEL = "Cancel";
	
	/**
	 * Ends with a colon like the commit field labels.
	 */
	public static final String CHANGES = "Changes:";
	
	// Git Server user credentials related messages
	public static final String GIT_SERVER_NO_CREDENTIALS_MESSAGE = "Please provide the credentials to access this Git Repository (if any) to enable retrieving (commit) data from this Git Repository.";
	
	/**
	 * Title and tooltip of the Git server credentials group in the repository settings, which
	 * holds the user ID, password and confirm password fields below.
	 */
	public static final String REPO_SETTNGS_GROUP_TITLE_GIT_SERVER_CONNECTION_DETAILS = "Git Server Authentication Details";
	public static final String REPO_SETTNGS_GROUP_TITLE_GIT_SERVER_CONNECTION_DETAILS_TOOLTIP = "Provide User ID and password to access the Git Server";
	
	public static final String REPO_SETTNGS_GIT_SERVER_USER_ID = "User ID";
	/**
	 * Validation texts for the credentials form: one for a user ID or password given without the
	 * other, one for password and confirmation that differ.
	 */
	public static final String REPO_SETTINGS_GIT_SERVER_BOTH_USER_ID_PASSWORD_REQUIRED = "Both User ID and password needs to be provided.";
	public static final String REPO_SETTINGS_GIT_SERVER_BOTH_PASSWORD_FIELDS_MISMATCH = "Passwords provided do not match.";
	public static final String REPO_SETTNGS_GIT_SERVER_USER_ID_TOOLTIP = "Enter User ID to log on to this Git Server";
	public static final String REPO_SETTNGS_GIT_SERVER_PASSWORD = "Password";
	public static final String REPO_SETTNGS_GIT_SERVER_PASSWORD_TOOLTIP = "Enter password for the Git server";
	public static final String REPO_SETTNGS_GIT_SERVER_CONFIRM_PASSWORD = "Confirm Password";
	public static final String REPO_SETTNGS_GIT_SERVER_CONFIRM_PASSWORD_TOOLTIP = "Re-type password for this Git server";
	/**
	 * Test connection button and tooltip; REPO_SETTINGS_GIT_SERVER_CONNECTION_SUCCESSFUL is the
	 * text for a test that passes.
	 */
	public static final String REPO_SETTINGS_GIT_SERVER_TEST_CONNECTION = "Test Connection";
	public static final String REPO_SETTINGS_GIT_SERVER_TEST_CONNECTION_TOOLTIP = "Try connecting to this Git Server";
	public static final String REPO_SETTINGS_GIT_SERVER_CONNECTION_SUCCESSFUL = "Connection Successful";
	
	/**
	 * Whatever its key says, the value reports that commit details could not be retrieved because
	 * authentication failed and points users to the repository settings, where the REPO_SETTNGS
	 * credential fields live.
	 */
	public static final String ENABLE_FUNCTIONAL_USER = "Git commit details cannot be retrieved because authentication to the Git Repository failed. Configure the Git repository settings with proper credentials.";

}
