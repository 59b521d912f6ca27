/*
 * Tests the repository debug mode. setDebugMode must throw IllegalStateException on a repository
 * registered with the service, but is accepted on an unmanaged one. With debug mode 1, a login is
 * expected to take at least five seconds. The cancellation test passes a login call to
 * Helper.validateCancellationOnServiceInterface through the nested IRunnableWithProgress callback,
 * so the helper supplies the progress monitor.
 */
package com.ibm.team.repository.client.tests.login;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.TeamRepositoryException;

import junit.framework.TestCase;

import org.eclipse.core.runtime.IProgressMonitor;

public class DebugModesTest extends TestCase {

	public void testValidateOnlyAllowedOnUnmanaged() {
		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(Helper.getServerUri());
		// Registering the repository with the service is what the test expects to make the next
		// setDebugMode call throw.
		TeamPlatform.getTeamRepositoryService().addTeamRepository(repo);
		try {
			repo.setDebugMode(1);
			fail();
		}
		catch (IllegalStateException e) {
			//expect to get here
		}
		
		// An unmanaged repository for the same URI must accept the same call without throwing.
		repo = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(Helper.getServerUri());
		repo.setDebugMode(1);
	}
	
	/**
	 * Tests that connection timeouts work correctly
	 */
	public void testSlowConnectionMode() throws Exception{
		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(Helper.getServerUri());
		Helper.initLoginHandler(repo);
		
		long startTime = System.currentTimeMillis();
		repo.login(null);
		long totalTime = System.currentTimeMillis() - startTime;
		
		//Make the connection timeoutequal to 5 seconds longer than the usual connection time
		int connectionTimeout = (int) (totalTime + 5000L) / 1000;
		
		repo.logout();
		
		repo.setDebugMode(1);
		// The timeout is in whole seconds because the int cast applies before the division: a
		// first login of 1200 ms gives (1200 + 5000) / 1000 = 6.
		repo.setConnectionTimeout(connectionTimeout);
		
		startTime = System.currentTimeMillis();
		repo.login(null);
		totalTime = System.currentTimeMillis() - startTime;
		
		// The first timed login only sizes the timeout; this assertion checks only the second
		// login, made with debug mode 1.
		assertTrue("Login should have been longer than 5 seconds, was " + totalTime / 1000 , totalTime >= 5000L);
	}
	
	public void testCancellationExample() throws Exception {
		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(Helper.getServerUri());
		Helper.initLoginHandler(repo);
		//If login is cancelled, if will block for connectionTimeout seconds, and then throw an exception
		Helper.validateCancellationOnServiceInterface(repo, new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) throws TeamRepositoryException {
				repo.login(monitor);
			}
		
		});
	}
	
	public interface IRunnableWithProgress {
		public void run(IProgressMonitor monitor) throws TeamRepositoryException;
	}
}
