/*
 * Writes every contributor in the repository to a UTF-8 text file, one comma-separated line per
 * user, for use by a repository command-line tool. execute checks the target file, starts the
 * service registry, refuses to run while the server is up, logs in, and then pages through a query
 * over all contributors 50 at a time. Each page's handles are fetched as full items, and each
 * contributor is turned into a line that holds user id, name, email, license list, external group
 * list and archived flag. Per-user failures are logged and counted without stopping the export,
 * and the timing and counter fields are shared by the log helpers.
 */
package com.ibm.team.repotools.rcp.usermanagement;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserException;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.util.MigrationHelper;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repotools.command.IParameters;
import com.ibm.team.repotools.rcp.AbstractCommand;
import com.ibm.team.repotools.rcp.usermanagement.nls.Messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class ExportUsersCommand extends AbstractCommand {
	private static final String TO_FILE_ARGUMENT= "toFile"; //$NON-NLS-1$

	public static final String OVERWRITE_ARGUMENT= "overwrite"; //$NON-NLS-1$

	private static final char COMMA= ',';
	private static final char NEWLINE= '\n';
	private static final char OPEN_PAREN= '[';
	private static final char CLOSE_PAREN= ']';
	private static final char SEMICOLON= ';';

	/**
	 * Used as a regular expression by replaceAll, so the replacement below is read with regex
	 * replacement rules.
	 */
	private String COMMA_STRING= ","; //$NON-NLS-1$
	/**
	 * The Java literal is the two characters backslash backslash then a comma; as a replacement
	 * this yields one literal backslash, so "Smith, John" becomes "Smith\, John".
	 */
	private String ESCAPED_COMMA= "\\\\,"; //$NON-NLS-1$

	/**
	 * Matched case-sensitively by isDefaultUser; a listed id gets a leading "#" in the output.
	 */
	private static final List<String> DEFAULT_USERS= new ArrayList<String>(3);

	static {
		DEFAULT_USERS.add("ADMIN"); //$NON-NLS-1$
		DEFAULT_USERS.add("GUEST"); //$NON-NLS-1$
		DEFAULT_USERS.add("unassigned"); //$NON-NLS-1$
	}

	public static final int RC_USERS_EXPORTED= 10;
	public static final int RC_CANNOT_CONNECT_TO_SERVER= 1;
	public static final int RC_USERS_NOT_EXPORTED= 2;
	public static final int RC_ERROR_EXPORTING_USERS= 3;

	private IExternalUserRegistryService externalUserRegistryService;
	private ILicenseAdminService licenseAdminService;

	/**
	 * Set by logBeginExportingUsers and read by logEndExportingUsers to report total duration.
	 */
	private long beginExportTime;
	/**
	 * Overwritten for each user in logExportingUser, so the per-user duration is only valid
	 * between that call and logExportedUser.
	 */
	private long beginUserExportTime;
	/**
	 * Incremented only on a successful write, while errorExportingUsers counts per-user failures;
	 * both feed the summary.
	 */
	private long numberOfUsersExported;
	private long errorExportingUsers;

	@Override
	protected int execute() throws Exception {
		// Without the overwrite flag an existing target file stops the command before any server
		// work, and the log tells the user the parameter to add.
		boolean overwrite= overwrite();
		if (!overwrite) {
			boolean exists= toFileExists();
			if (exists) {
				logToFileExistsError();
				return RC_USERS_NOT_EXPORTED;
			}
		}

		boolean loginSuccessful= false;
		try {
			setDoNotStartServerOnVersionMismatchError();
			TeamServiceRegistry.INSTANCE.start();
			// The export only proceeds when isServerRunning reports false, so a running server
			// ends the command with RC_USERS_NOT_EXPORTED.
			boolean isServerRunning= isServerRunning();
			if (isServerRunning) {
				return RC_USERS_NOT_EXPORTED;
			}
			loginSuccessful= login();
			if (!loginSuccessful) {
				return RC_USERS_NOT_EXPORTED;
			}

			/*
			 * Open the user file
			 */
			String filename= getToFile();
			FileOutputStream fileOutputStream= new FileOutputStream(filename);
			OutputStreamWriter outputStreamWriter= new OutputStreamWriter(fileOutputStream, "UTF-8"); //$NON-NLS-1$

			Writer writer= new BufferedWriter(outputStreamWriter);

			/*
			 * Query all the contributors
			 */
			IItemQuery allContributorsQuery= createAllContributorsQuery();
			IQueryService queryService= getQueryService();
			// Results come in pages of 50; later pages are fetched with the token and next start
			// position of the current page.
			IItemQueryPage itemQueryPage= queryService.queryItems(allContributorsQuery, IQueryService.EMPTY_PARAMETERS, 50);

			/*
			 * Iterate through the contributors in the result.
			 */
			logBeginExportingUsers();
			// The finally block writes the summary and flushes and closes the writer even when
			// paging or fetching throws; per-user errors are already caught deeper down.
			try {
				boolean hasMoreItems= true;
				while (hasMoreItems) {
					List<IItemHandle> contributorHandles= itemQueryPage.getItemHandles();
					IItem[] contributors= fetchItems(contributorHandles);

					/*
					 * Export the contributors in the result.
					 */
					exportContributors(writer, contributors);

					hasMoreItems= itemQueryPage.hasNext();
					if (hasMoreItems) {
						itemQueryPage= (IItemQueryPage) queryService.fetchPage(itemQueryPage.getToken(), itemQueryPage.getNextStartPosition(), 50);
					}
				}
			} finally {
				logEndExportingUsers();
				writer.flush();
				writer.close();
			}

		} finally {
			// Logout only runs after a successful login, so an early return before login skips it.
			if (loginSuccessful) {
				logout();
			}
		}

		// Returned even when some users failed; those failures show only in the logged error
		// count.
		return RC_USERS_EXPORTED;
	}

	/**
	 * Create a query that matches all contributors.
	 */
	private IItemQuery createAllContributorsQuery() {
		BaseContributorQueryModel.ContributorQueryModel queryModel= BaseContributorQueryModel.ContributorQueryModel.ROOT;
		IItemQuery allContributorsQuery= IItemQuery.FACTORY.newInstance(queryModel);
		return allContributorsQuery;
	}

	/**
	 * Returns null for an empty or missing page so exportContributors can skip it; otherwise all
	 * handles of the page are fetched in one call with complete item data.
	 */
	private IItem[] fetchItems(List<IItemHandle> contributorHandles) throws TeamRepositoryException {
		if (contributorHandles == null || contributorHandles.size() == 0) {
			return null;
		}

		IRepositoryItemService itemService= (IRepositoryItemService) TeamServiceRegistry.INSTANCE.getService(IRepositoryItemService.class);
		// The list holds handles from a contributor query, so each element is stored into a
		// contributor-handle array.
		IContributorHandle[] handlesArray= contributorHandles.toArray(new IContributorHandle[contributorHandles.size()]);
		IItem[] items= itemService.fetchItems(handlesArray, IRepositoryItemService.COMPLETE);

		return items;
	}

	private void exportContributors(Writer writer, IItem[] contributors) {
		if (contributors == null) {
			return;
		}
		for (IItem item : contributors) {
			IContributor contributor= (IContributor) item;
			exportContributor(writer, contributor);
		}
	}

	/**
	 * Catches any exception for one user, logs it and increments the error count, so one bad
	 * record never aborts the remaining users or pages.
	 */
	private void exportContributor(Writer writer, IContributor contributor) {
		try {
			logExportingUser(contributor.getUserId());
			String[] licenseAssignments= getLicenseAssignments(contributor);
			String[] groups= fetchGroups(contributor);
			exportContributor(writer, contributor, licenseAssignments, groups);
			logExportedUser(contributor.getUserId());
		} catch (Exception e) {
			logErrorExportingUser(contributor.getUserId(), e);
		}
	}

	/**
	 * Returns the license assignments stored in the repository.
	 *
	 * @throws TeamRepositoryException
	 */
	private String[] getLicenseAssignments(IContributor contributor) throws TeamRepositoryException {
		ILicenseAdminService licenseAdminService= getLicenseAdminService();
		String[] assignedLicenses= licenseAdminService.getAssignedLicenses(contributor);
		return assignedLicenses;
	}

	/**
	 * Looks the service up once and caches it in the field; the lock keeps the lazy initialization
	 * consistent if called from several threads.
	 */
	private ILicenseAdminService getLicenseAdminService() {
		synchronized (this) {
			if (licenseAdminService == null) {
				licenseAdminService= (ILicenseAdminService) TeamServiceRegistry.INSTANCE.getService(ILicenseAdminService.class);
			}
			return licenseAdminService;
		}
	}

	/**
	 * Get the list of external groups that the contributor belongs to.
	 *
	 * @throws TeamRepositoryException
	 */
	private String[] fetchGroups(IContributor contributor) throws TeamRepositoryException {
		IExternalUserRegistryService userRegistryService= getExternalUserRegistryService();
		boolean isQueryable= userRegistryService.isExternalRegistryQueryable();
		if (!isQueryable) {
			return null;
		}

		try {
			String[] groups= userRegistryService.fetchGroupsForUser(contributor.getUserId());
			return groups;
		} catch (UnknownUserException e) {
			return null;
		} catch (TeamRepositoryException e) {
			String message= e.getMessage();
			// Per the logged pattern, this code marks a user removed from the LDAP directory; the
			// extra message is logged only for users not yet archived, and the export continues
			// without groups.
			if (message.startsWith("CRJAZ1231I")) { //$NON-NLS-1$
				if (!contributor.isArchived()) {
					String pattern= "User ''{0}'' is removed from the LDAP directory but is not archived in the repository"; //$NON-NLS-1$
					String message2= NLS.bind(pattern, new Object[] { contributor.getUserId() });
					logExtraInfo(message2);
				}
				return null;
			}
			// Any other repository error propagates to exportContributor, where the user is
			// counted as failed.
			throw e;
		}
	}

	/**
	 * Export the contributor definition.
	 *
	 * @throws IOException
	 */
	private void exportContributor(Writer writer, IContributor contributor, String[] assignedLicenses, String[] groups) throws IOException {
		StringBuffer buffer= new StringBuffer(100);
		appendContributorUserId(buffer, contributor.getUserId());
		buffer.append(COMMA);
		appendContributorName(buffer, contributor.getName());
		buffer.append(COMMA);
		appendContributorEmail(buffer, contributor.getEmailAddress());
		buffer.append(COMMA);
		appendLicensesToBuffer(buffer, assignedLicenses);
		buffer.append(COMMA);
		appendGroupsToBuffer(buffer, groups);
		buffer.append(COMMA);
		appendArchivedToBuffer(buffer, contributor);
		writer.write(buffer.toString());
		writer.write(NEWLINE);
	}

	private void appendContributorUserId(StringBuffer buffer, String userId) {
		boolean isDefaultUser= isDefaultUser(userId);
		if (isDefaultUser) {
			buffer.append("#"); //$NON-NLS-1$
		}
		String escaped= escapeString(userId);
		buffer.append(escaped);
	}

	private void appendContributorName(StringBuffer buffer, String name) {
		String escaped= escapeString(name);
		buffer.append(escaped);
	}

	private void appendContributorEmail(StringBuffer buffer, String emailAddress) {
		String escaped= escapeString(emailAddress);
		buffer.append(escaped);
	}

	private final boolean isDefaultUser(String userId) {
		boolean isDefaultUser= DEFAULT_USERS.contains(userId);
		return isDefaultUser;
	}

	/**
	 * A null value makes replaceAll throw, which the per-user handler logs as a failed user.
	 */
	private String escapeString(String value) {
		String escaped= value.replaceAll(COMMA_STRING, ESCAPED_COMMA);
		return escaped;
	}

	private void appendLicensesToBuffer(StringBuffer buffer, String[] licensesToAppend) {
		appendStringArrayToBuffer(buffer, licensesToAppend);
	}

	private void appendGroupsToBuffer(StringBuffer buffer, String[] groups) {
		appendStringArrayToBuffer(buffer, groups);
	}

	/**
	 * Null or empty input appends nothing, leaving the field empty between its commas; ["a","b"]
	 * gives "[a;b]" and ["a"] gives "[a]". Elements are not escaped, so a comma inside one is
	 * written as is.
	 */
	private void appendStringArrayToBuffer(StringBuffer buffer, String[] arrayToAppend) {
		if (arrayToAppend == null || arrayToAppend.length == 0) {
			return;
		}

		buffer.append(OPEN_PAREN);
		int size= arrayToAppend.length;
		int lengthProcessed= 0;
		for (String value : arrayToAppend) {
			buffer.append(value);
			// The pre-increment counts the element just written, so the closing bracket follows
			// the last element and no semicolon trails it.
			if (size == ++lengthProcessed) {
				buffer.append(CLOSE_PAREN);
				return;
			}
			buffer.append(SEMICOLON);
		}
	}

	/**
	 * Written as "1" or "0" so the last field is always a single digit.
	 */
	private void appendArchivedToBuffer(StringBuffer buffer, IContributor contributor) {
		if (contributor.isArchived()) {
			buffer.append('1');
		} else {
			buffer.append('0');
		}
	}

	private String getToFile() {
		String value= getParameter(TO_FILE_ARGUMENT);
		return value;
	}

	/**
	 * File.exists is true for a directory as well, so a directory path also blocks the export
	 * without overwrite.
	 */
	private boolean toFileExists() {
		String filename= getToFile();
		File file= new File(filename);
		boolean exists= file.exists();
		return exists;
	}

	private void logToFileExistsError() {
		String binaryParameterPattern= "{0}={1}"; //$NON-NLS-1$
		// Builds the hint "overwrite=" followed by IParameters.YES, which is shown with the file
		// name in the error message.
		String binaryParameter= NLS.bind(binaryParameterPattern, new Object[] { OVERWRITE_ARGUMENT, IParameters.YES });
		String filename= getToFile();
		String pattern= Messages.getString("ExportUsersCommand.FileAlreadyExists");//$NON-NLS-1$
		String message= NLS.bind(pattern, new Object[] { filename, binaryParameter });
		logError(message);
	}

	/**
	 * Read fresh on each call rather than stored, so execute evaluates it once at the start.
	 */
	private boolean overwrite() {
		return getBooleanParameter(OVERWRITE_ARGUMENT);
	}

	/**
	 * Get a handle to the user registry service.
	 * @throws TeamRepositoryException
	 */
	private IExternalUserRegistryService getExternalUserRegistryService() throws TeamRepositoryException {
		synchronized (this) {
			if (externalUserRegistryService == null) {
				externalUserRegistryService= (IExternalUserRegistryService) TeamServiceRegistry.INSTANCE.getService(IExternalUserRegistryService.class);
			}
			return externalUserRegistryService;
		}
	}

	private void logBeginExportingUsers() {
		beginExportTime= System.currentTimeMillis();
		logInfo(Messages.getString("ExportUsersCommand.ExportingUsers")); //$NON-NLS-1$
	}

	private void logEndExportingUsers() {
		long duration= System.currentTimeMillis() - beginExportTime;
		// An empty line separates the per-user log output from the summary lines.
		logInfo(""); //$NON-NLS-1$
		logInfo(NLS.bind(Messages.getString("ExportUsersCommand.ExportedUsers"), new Object[] { numberOfUsersExported, duration })); //$NON-NLS-1$
		logInfo(NLS.bind(Messages.getString("ExportUsersCommand.ErrorExportedUsers"), new Object[] { errorExportingUsers })); //$NON-NLS-1$
	}

	private void logExportingUser(String userId) {
		beginUserExportTime= System.currentTimeMillis();
		String message= NLS.bind(Messages.getString("ExportUsersCommand.ExportingUser"), new Object[] { userId }); //$NON-NLS-1$
		logInfo(message);
	}

	/**
	 * Counts the user as exported only after the line has been written, since exportContributor
	 * calls this after the write succeeds.
	 */
	private void logExportedUser(String userId) {
		long duration= System.currentTimeMillis() - beginUserExportTime;
		numberOfUsersExported++;
		String message= NLS.bind(Messages.getString("ExportUsersCommand.ExportedUser"), new Object[] { userId, duration }); //$NON-NLS-1$
		logExtraInfo(message);
	}

	private void logErrorExportingUser(String userId, Throwable throwable) {
		errorExportingUsers++;
		String message= NLS.bind(Messages.getString("ExportUsersCommand.ErrorExportingUser"), new Object[] { userId }); //$NON-NLS-1$
		logError(message, throwable);
	}

	/**
	 * Gets its query service from MigrationHelper, while item, license and registry services come
	 * from TeamServiceRegistry.
	 */
	private IQueryService getQueryService() {
		return MigrationHelper.INSTANCE.getQueryService();
	}
}
