package com.ibm.team.performance.rtc.tasks.utils;

import com.ibm.team.performance.rpp.base.utils.SysoutProgressMonitor;
import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Contributor;

import org.eclipse.core.runtime.IProgressMonitor;

public class UnassignLicenses {
	
	private static String REPOSITORY_ADDRESS = System.getProperty(
			"repositoryAddress", "https://localhost:9443/jazz");
	static String USER_AND_PASSWORD = System.getProperty(
			"snippetUserAndPassword", "ADMIN");
	
	
	
	public static void main(String[] args) {
		TeamPlatform.startup();
		try {
			IProgressMonitor monitor = new SysoutProgressMonitor();
			ITeamRepository repository = login(monitor);
			unassignlicenses(repository, monitor, Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2]);
		} catch (TeamRepositoryException e) {
			System.out.println("Unable to login: " + e.getMessage());		   
		} finally {
			TeamPlatform.shutdown();
		}
	}
	
	/**
	 * 
	 * @param itr The team repository object for the repository we are dealing with
	 * @param monitor A handy way to keep the users informed
	 * @param startingValue The starting number in our range
	 * @param totalUsers How many users starting from the starting value that we want to process
	 * @param usernameprefix The prefix of the username for users to process
	 */
	
	public static void unassignlicenses(ITeamRepository itr, IProgressMonitor monitor, int startingValue, int totalUsers, String usernameprefix) {
		
		for (int i = startingValue; i < (totalUsers + startingValue); i++) {
			monitor.subTask("Contacting " + itr.getRepositoryURI() + "...");
			Contributor contrib;
			try {
				itr.login(monitor);
			} catch (TeamRepositoryException e) {
				e.printStackTrace();
			}
			monitor.subTask("Connected");
			IContributorManager icm = itr.contributorManager();
			contrib = null;
			try {
				contrib = (Contributor)icm.fetchContributorByUserId(usernameprefix+Integer.toString(i), monitor);
			} catch (TeamRepositoryException e) {
				e.printStackTrace();
			}
			ILicenseAdminService adminService = (ILicenseAdminService) ((TeamRepository) itr).getServiceInterface(ILicenseAdminService.class);
				
			try {
				adminService.unassignAllLicenses(contrib);
			} catch (TeamRepositoryException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Gets the test server repository and registers a login handler for it
	 * @param monitor Not used
	 * @return ITeamRepository
	 * @throws TeamRepositoryException
	 */
	public static ITeamRepository login(IProgressMonitor monitor) throws TeamRepositoryException {
		//Resolve the URL to a team repository instance
		ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(REPOSITORY_ADDRESS);
		repository.registerLoginHandler(new ITeamRepository.ILoginHandler() {
            public ITeamRepository.ILoginHandler.ILoginInfo challenge(ITeamRepository repository) {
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
