/*
 * A command-line Equinox application that imports a CVS change set archive into a repository
 * workspace component. start reads every option from system properties and opens the archive. It
 * then logs in, finds or creates the workspace and the component by name, and runs
 * ChangeSetArchiveImporter with a CVSMigrationFactory. It prints stats if asked, and always logs
 * out and closes the archive in a finally block. Preflight defaults to true, so the import is
 * simulated unless it is turned off.
 */
package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.importz.IMigrationFactory;
import com.ibm.team.scm.client.importz.internal.ChangeSetArchiveImporter;
import com.ibm.team.scm.client.importz.spi.ImportData;
import com.ibm.team.scm.common.IComponent;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class DBImportApplication implements IApplication {

	public static final String DEFAULT_SERVER_URI_LOCAL = "local://com.ibm.team.repository.common";
	/**
	 * Read once when the class loads; the default remote URI is built from it and used only when
	 * server.uri is unset.
	 */
	public static final String SERVER_ADDRESS = System.getProperty("server.address", "localhost");
	public static final String DEFAULT_SERVER_URI_REMOTE = "http://" + SERVER_ADDRESS + ":9080/jazz/";

	/**
	 * Names are only known after fetching the complete component items, and the first exact name
	 * match wins; with no match, a new component owned by the caller is created and added to the
	 * workspace.
	 */
	private IComponent getComponent(ITeamRepository repo, IWorkspaceConnection workspace, IAuditableHandle owner, String componentName) throws TeamRepositoryException {
		List roots = workspace.getComponents();
		if (!roots.isEmpty()) {
			List components = repo.itemManager().fetchCompleteItems(roots, 0, null);
			Iterator iComponents = components.iterator();
			while (iComponents.hasNext()) {
				IComponent component = (IComponent) iComponents.next();
				if (component.getName().equals(componentName)) {
					return component;
				}
			}
		}

		final IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
		IComponent component = workspaceManager.createComponent(componentName, owner, null);

		workspace.addComponent(component, false, null);
		System.out.println("New component '" + componentName + "' created");

		return component;
	}

	/**
	 * The monitor ignores work amounts and prints only task and subtask names; the leading
	 * carriage return makes each name overwrite the previous one on one console line, and the
	 * trailing padding cut to 80 characters blanks out leftovers of a longer earlier name.
	 */
	private IProgressMonitor simpleMonitor() {
		return new NullProgressMonitor() {
			public void beginTask(String name, int totalWork) {
				showTask(name);
			}

			private void showTask(String name) {
				String message = "\rTask: " + name + "                                                                                ";
				System.out.print(message.substring(0, 80));
			}

			public void subTask(String name) {
				showTask(name);
			}
			
		};
	}

	private IWorkspaceConnection getWorkspace(IWorkspaceManager workspaceManager, IContributorHandle user, String workspaceName) throws TeamRepositoryException {
		// Only an exact name match is used, the first one found; otherwise a workspace with an
		// empty description is created.
		List matchingWorkspaces = workspaceManager.findAllWorkspaces(user, workspaceName, null);
		for (Iterator i = matchingWorkspaces.iterator(); i.hasNext();) {
			IWorkspaceConnection connection = (IWorkspaceConnection) i.next();
			String currentName = connection.getName();
			if (currentName.equals(workspaceName)) {
				return connection;
			}
		}
		final IWorkspaceConnection newConnection = workspaceManager.createWorkspace(user, workspaceName, "", null, null, null);
		System.out.println("New workspace '" + workspaceName + "' created");
		return newConnection;
	}

	public ITeamRepository login(String serverURI, final String userId, final String password) throws TeamRepositoryException {
		ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(serverURI);
		// The handler returns the captured credentials on each challenge and must be registered
		// before login is called.
		repository.registerLoginHandler(new ITeamRepository.ILoginHandler() {
			public ILoginInfo challenge(ITeamRepository repository) {
				return new ILoginInfo() {
					public String getPassword() {
						return password;
					}

					public String getUserId() {
						return userId;
					}
				};
			}
		});
		repository.login(null);
		return repository;
	}

	private void showHelp() {
		System.out.println("Use this tool to import CVS import log files into the team repository");
		System.out.println("User options are specified as system properties. Supported options:");
		System.out.println("\n\tmigration.logfile - path to the CVS log file to be imported (mandatory, a TAR file)");
		System.out.println("\n\tmigration.baselinePeriod - the amount of time (in days) before a baseline should be created (default is 0, mening \"always\")");
		System.out.println("\n\tmigration.preflight - a boolean indicating whether this is just a simulated operation (default: \"true\")");
		System.out.println("\n\tmigration.workspace - the name of the workspace into where to import (default: \"main\")");
		System.out.println("\n\tmigration.component - the name of the component into where to import (default: \"root\")");
		System.out.println("\n\tmigration.stats - a boolean indicating whether stats should be presented (default: \"true\")");
		System.out.println("\n\tmigration.progress - a boolean indicating whether progress should be reported (default: \"true\")");
		System.out.println("\n\tuser.id - the user id to be used when logging to the repository (default: \"ADMIN\")");
		System.out.println("\n\tuser.password - the user password to be used when logging to the repository (default: \"ADMIN\")");
		System.out.println("\n\tserver.uri - the URI to be used when connecting to the team repository service. Should be \"local\" if the team repository is running in process (optional )");
		System.out.println("\n\tserver.address - the address where the repository service is located. Has no effect if \"server.uri\" is specified (default: \"localhost\"");
	}

	public Object start(IApplicationContext context) throws Exception {
		String fileName = System.getProperty("migration.logfile");
		// Without a log file the help text is printed and start returns null without connecting.
		if (fileName == null) {
			showHelp();
			return null;
		}
		File file = new File(fileName);
		if (!file.isFile()) {
			throw new IllegalArgumentException(file.getAbsolutePath() + " does not exist or is not a file");
		}

		// Boolean.valueOf gives true only for "true" in any case, so the default preflight stays
		// on unless the property holds some other value such as "false".
		boolean preflight = Boolean.valueOf(System.getProperty("migration.preflight", "true"));
		String serverURI = System.getProperty("server.uri", DEFAULT_SERVER_URI_REMOTE);
		// The value "local" selects the in-process repository URI.
		if ("local".equals(serverURI)) {
			serverURI = DEFAULT_SERVER_URI_LOCAL;
		}
		String userId = System.getProperty("user.id", "ADMIN");
		String password = System.getProperty("user.password", "ADMIN");
		String workspaceName = System.getProperty("migration.workspace", "main");
		String componentName = System.getProperty("migration.component", "root");
		boolean showStats = Boolean.valueOf(System.getProperty("migration.stats", "true"));
		boolean showProgress = Boolean.valueOf(System.getProperty("migration.progress", "true"));

		ImportData data = new ImportData();
		data.setArchiveFile(file);
		data.openArchive(null);
		IMigrationFactory factory = new CVSMigrationFactory();
		ChangeSetArchiveImporter importer = new ChangeSetArchiveImporter(factory, data);
		ITeamRepository repo = login(serverURI, userId, password);
		try {
			IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);

			IWorkspaceConnection workspace = getWorkspace(workspaceManager, repo.loggedInContributor(), workspaceName);
			IComponent component = getComponent(repo, workspace, repo.loggedInContributor(), componentName);

			long before = System.currentTimeMillis();
			// When progress is disabled, a null monitor is passed in.
			importer.importChangeSetArchive(workspace, component, preflight, showProgress ? simpleMonitor() : null);

			if (showStats) {
				System.out.println("Stats:");
				System.out.println(importer.getStats());
				// Integer division truncates the elapsed time, so 125400 ms prints as 125 seconds.
				System.out.println("\n\n\tImport took: " + ((System.currentTimeMillis() - before) / 1000) + " seconds.");
			}
		} finally {
			repo.logout();
			data.closeArchive();
		}
		return null;
	}

	/**
	 * Nothing to release here; start cleans up in its own finally block.
	 */
	public void stop() {
	}
}
