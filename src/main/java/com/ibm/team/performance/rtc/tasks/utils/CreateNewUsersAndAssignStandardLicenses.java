/*
 * Creates a numbered batch of users in a Jazz repository and appends one line per user to a file.
 * main starts the team platform, gets a repository handle with a login handler attached, and
 * passes its command-line arguments to the creation loop; the platform is shut down in finally
 * whatever happens. For each number the loop logs in, adds the user to the external user registry,
 * saves a contributor record and writes the line.
 */
package com.ibm.team.performance.rtc.tasks.utils;

import com.ibm.team.performance.rpp.base.utils.SysoutProgressMonitor;
import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.IExternalUserRegistryManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.RepositoryFactory;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates a range of new users in the repository and appends their
 * credentials to a file.
 *
 */
public class CreateNewUsersAndAssignStandardLicenses {

    /**
     * Repository URI, read from the repositoryAddress system property, with a local default.
     */
    private static String REPOSITORY_ADDRESS = System.getProperty("repositoryAddress", "https://localhost:9443/jazz");
    /**
     * Used by the login handler as both user id and password; it is set through the
     * snippetUserAndPassword system property.
     */
    static String USER_AND_PASSWORD = System.getProperty("snippetUserAndPassword", "ADMIN");

    /**
     * Expects five arguments in order: start number, count, name prefix, output file path and
     * role; fewer throw ArrayIndexOutOfBoundsException, and a non-numeric first or second argument
     * throws NumberFormatException.
     */
    public static void main(String[] args) {
        TeamPlatform.startup();
        try {
            IProgressMonitor monitor = new SysoutProgressMonitor();
            ITeamRepository repository = login(monitor);
            createusersandassignlicenses(repository, monitor,
                    Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                    args[2], args[3], args[4]);
        } catch (TeamRepositoryException e) {
            System.out.println("Unable to login: " + e.getMessage());
        } finally {
            TeamPlatform.shutdown();
        }
    }

    /**
     * Each step catches and prints its own exception, so a failure for one user does not stop the
     * later steps or the later users.
     */
    public static void createusersandassignlicenses(ITeamRepository repository, IProgressMonitor monitor, int start, int total, String usernameprefix, String filepath, String role) {
        BufferedWriter outputStream = null;
        try {
            // The second argument true opens the file in append mode, so lines from earlier runs
            // are kept.
            outputStream = new BufferedWriter(new FileWriter(filepath, true));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Numbers run from start to start+total-1; for example, start 5 and total 3 create
        // prefix5, prefix6 and prefix7, and a total of 0 creates none.
        for (int i = start; i < total + start; i++) {
            Contributor contrib = RepositoryFactory.eINSTANCE.createContributor();
            contrib.setUserId(usernameprefix + Integer.toString(i));
            contrib.setName(usernameprefix + Integer.toString(i));
            // The e-mail is the generated name, then an @, then the same name again.
            contrib.setEmailAddress(usernameprefix + Integer.toString(i) + "@" + usernameprefix + Integer.toString(i));

            monitor.subTask("Contacting " + repository.getRepositoryURI() + "...");
            try {
                // Logs in on every iteration, using the handler registered by login().
                repository.login(monitor);
            } catch (TeamRepositoryException e) {
                e.printStackTrace();
            }
            monitor.subTask("Connected");
            IExternalUserRegistryManager manager = repository.externalUserRegistryManager();
            // Group names given to the registry for every new user.
            String temp[] = new String[] { "JazzAdmins", "JazzUsers" };
            boolean isit = false;
            try {
                // Writability is only reported through the monitor; the user is added either way.
                isit = manager.isExternalRegistryWriteable(monitor);
            } catch (TeamRepositoryException e1) {
                e1.printStackTrace();
            }
            if (isit) {
                monitor.subTask("ExternalRegistry is  writable " + repository.getUserId());
            } else {
                monitor.subTask("ExternalRegistry is NOT writable " + repository.getUserId());
            }
            try {
                // All four string arguments are the generated name.
                manager.addExternalUser(usernameprefix + Integer.toString(i), usernameprefix + Integer.toString(i), usernameprefix + Integer.toString(i), usernameprefix + Integer.toString(i), temp, monitor);
            } catch (TeamRepositoryException e) {
                e.printStackTrace();
            }
            IContributorManager icm = repository.contributorManager();
            try {
                icm.saveContributor(contrib, monitor);
            } catch (TeamRepositoryException e1) {
                e1.printStackTrace();
            }
            try {
                // Each user gets one line holding the generated name twice, separated by a comma.
                outputStream.write(usernameprefix + Integer.toString(i) + "," + usernameprefix + Integer.toString(i));
                outputStream.newLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            if (outputStream != null) {
                // The file is closed once after the loop, and closing flushes the buffered lines.
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static public ITeamRepository login(IProgressMonitor monitor) throws TeamRepositoryException {

        // Returns the handle without logging in; the caller logs in later.
        ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(REPOSITORY_ADDRESS);
        // Every login challenge is answered with USER_AND_PASSWORD as both user id and password.
        repository.registerLoginHandler(new ITeamRepository.ILoginHandler() {
            public ITeamRepository.ILoginHandler.ILoginInfo challenge(ITeamRepository repo) {
                return new ITeamRepository.ILoginHandler.ILoginInfo() {
                    public String getUserId() {
                        return USER_AND_PASSWORD;
                    }

                    public String getPassword() {
                        return USER_AND_PASSWORD;
                    }
                };
            }
        });
        return repository;
    }

}
