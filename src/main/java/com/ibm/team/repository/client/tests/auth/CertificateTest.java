/*
 * Logs in to a repository through a login handler whose info has no user id or password. It then
 * makes a remote describe call and asserts that the repository reports being logged in.
 */
package com.ibm.team.repository.client.tests.auth;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.TeamRepository;

import junit.framework.TestCase;

public class CertificateTest extends TestCase {
	
	public CertificateTest(){
		super ("Certificate Test");
	}
	public void testCertifcateLogin() throws Exception{
		TeamRepository repo = null;
		repo =  (TeamRepository) 
			TeamPlatform.getTeamRepositoryService().getTeamRepository("https://203.0.113.10:9443/jazz");
		// Precondition: the repository must not already hold a session, or the final assertion
		// would prove nothing.
		assertTrue(repo.loggedIn() == false);
		repo.registerLoginHandler(new ITeamRepository.ILoginHandler(){

			public ILoginInfo challenge(ITeamRepository repository) {
				return new ILoginInfo(){
					public String getUserId() {
						return null;
					}

					public String getPassword() {
						return null;
					}
					
				};
			}
			
		});
		repo.login(null);
		// A remote call must succeed after the credential-free login.
		repo.getServerRepositoryRemoteService().describe();
		assertTrue(repo.loggedIn());
		
	}

}
