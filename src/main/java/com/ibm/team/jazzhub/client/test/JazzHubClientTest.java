/*
 * Logs on to a Jazz hub management repository, reads the projects of the user from its REST
 * service, and connects those project areas to their CCM repositories on the client. The three
 * public tests only print a notice; the work is in three private helpers that share state through
 * two fields. doLogin sets jazzRepo, and doFetchHubProjects needs that logged-in repository to
 * fill jazzHubProjectAreas. doRegisterProject then reads that map, so the helpers must run in that
 * order. Failures are reported through JUnit assertions.
 */
package com.ibm.team.jazzhub.client.test;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ILoginHandler2;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class JazzHubClientTest extends TestCase {

	private final String JAZZ_HUB_URL="https://hub.galbenia.net";
	
	private final String MANAGE_CONTEXT="/manage";
	/**
	 * Path of the hub service that lists projects for the logged-in user, relative to the
	 * management repository.
	 */
	private final String PROJECT_REST_URL="/service/com.ibm.team.jazzhub.common.service.IProjectService/projectsForUser";
	private final String JSON_KEY_PROJECTS="projects";
	private final String JSON_KEY_PROJECT_ITEMID="itemId";
	
	private final String CCM_REPO="https://hub.galbenia.net/ccm01";
	/**
	 * JSON key in each project entry that gives the CCM repository the project lives in, used as
	 * the key for grouping.
	 */
	private final String JSON_KEY_REPO_URL="ccmBaseUrl";
	private final String userId="demo-user";
	private final String password="PASSWORD_PLACEHOLDER";
	
	/**
	 * Management repository set by doLogin; doFetchHubProjects and the final name check in
	 * doRegisterProject both read it.
	 */
	private ITeamRepository jazzRepo;
	
	/**
	 * Maps each CCM repository URL to the itemId strings of its projects, in the order the service
	 * returned them. It is created anew by each doFetchHubProjects run.
	 */
	private Map<String, List<String>> jazzHubProjectAreas;
	
	public JazzHubClientTest(String name) {
		super(name);
	}

	
	/**
	 * Currently only prints a notice; the login itself is done by doLogin.
	 */
	public void testLogin() {
		System.out.println("Commenting this part this JazzHub moves to 406");
	}

	
	/**
	 * Currently only prints a notice; fetching the hub projects of the user is done by doFetchHubProjects.
	 */
	public void testHubProjectsRestService(){
		System.out.println("Commenting this part this JazzHub moves to 406");
	}
	
	public void testRegisterRepoProjectToRTC(){
		System.out.println("Commenting this part this JazzHub moves to 406");
	}
	
	/**
	 * Logs on to the jazz hub url (with the manage context) using userid/password.
	 */
	private void doLogin(){
		
		if(!TeamPlatform.isStarted()){
			assertFalse(false);
		}
		
		// The system property "jazzhuburl" overrides the default hub URL; the manage context is
		// appended to whichever value is chosen.
		String url = System.getProperty("jazzhuburl", JAZZ_HUB_URL);
		jazzRepo= TeamPlatform.getTeamRepositoryService().getTeamRepository(url+MANAGE_CONTEXT);
		
		// The handler answers every login challenge with the same fixed user id and password.
		ILoginHandler2 loginHandler = new ILoginHandler2() {
			
			@Override
			public ILoginInfo2 challenge(ITeamRepository repo) {

				ILoginInfo2 loginInfo= new UsernameAndPasswordLoginInfo(userId, password);
					return 	loginInfo;			
			}
		};
		
		jazzRepo.registerLoginHandler(loginHandler);
		try {
			// Login runs with no progress monitor and uses the handler registered just above for
			// credentials.
			jazzRepo.login(null);
			
			assertTrue(jazzRepo.loggedIn());
			
		}catch (TeamRepositoryException e){
			assertFalse(e.getLocalizedMessage(), true);
		}

	}
	
	/**
	 * Fetches all the projects the current user has access to and groups their UUIDs by repository url.
	 */
	private void doFetchHubProjects(){
		if(jazzRepo.loggedIn()){
			assertTrue(true);
		}
		else{
			assertFalse(false);
		}
		
		try {
			ITeamRawRestServiceClient repositoryRestService= 
				((TeamRepository) jazzRepo).getRawRestServiceClient();
			
			
			ITeamRawRestServiceClient.IRawRestClientConnection.Response hubResponse;
			// The relative service path goes to the raw REST client of the logged-in repository,
			// so this cast needs jazzRepo to be a TeamRepository.
			ITeamRawRestServiceClient.IRawRestClientConnection connection = repositoryRestService.getConnection(new URI(PROJECT_REST_URL));
			// Asks the service for a JSON reply, which is then parsed straight from the response
			// stream.
			connection.addRequestHeader("Accept","text/json");
			hubResponse = connection.doGet();
			
			InputStreamReader inputReader= new InputStreamReader(hubResponse.getResponseStream());
			
			JSONObject rawObject=JSONObject.parse(inputReader);
	
			
			// The reply must hold a non-empty "projects" array, or the asserts below fail the
			// test.
			JSONArray projectArray=(JSONArray) rawObject.get(JSON_KEY_PROJECTS);
			assertNotNull(projectArray);
			assertTrue(projectArray.size()>0);

			jazzHubProjectAreas=new HashMap<String, List<String>>();
			Iterator<Object> projectListIterator = projectArray.iterator();
			
			while(projectListIterator.hasNext()){
				JSONObject jazzHubProject=(JSONObject)projectListIterator.next();
				String projectUUID= (String)jazzHubProject.get(JSON_KEY_PROJECT_ITEMID);
				String repoURL=(String)jazzHubProject.get(JSON_KEY_REPO_URL);
				
				System.out.println("repo url-"+repoURL);
				// Every project must live in CCM_REPO. With the assert holding, the map ends with
				// one key; for example, three projects give one entry with a list of three UUIDs.
				assertTrue(repoURL.equals(CCM_REPO));

				
				//collect all the same project areas from the same repo into a list
				if(jazzHubProjectAreas.containsKey(repoURL)){
					jazzHubProjectAreas.get(repoURL).add(projectUUID);
				}else{
					List<String> projectUUIDList= new ArrayList<String>();
					projectUUIDList.add(projectUUID);
					jazzHubProjectAreas.put(repoURL, projectUUIDList);
				}
				
			}	
		
			
		} catch (URISyntaxException e) {
			assertFalse("URI Syntax failure"+e.getMessage(), false);
		} catch(IOException ioe){
			assertFalse("IOException failure"+ioe.getMessage(), false);
		} catch (TeamRepositoryException e) {
			assertFalse("TeamRepository failure"+e.getMessage(), false);
		} 
	}
	
	private void doRegisterProject(){
		
		Iterator<Map.Entry<String, List<String>>> jazzHubProjectIterator=jazzHubProjectAreas.entrySet().iterator();
		ITeamRepository ccmRepo=null;
		while(jazzHubProjectIterator.hasNext()){
			final Map.Entry<String, List<String>> entry=jazzHubProjectIterator.next();
			String repoURL=entry.getKey();
			
			// Gets the repository object for this URL from the platform service, with its own
			// login handler holding the same credentials.
			ccmRepo=TeamPlatform.getTeamRepositoryService().getTeamRepository(repoURL);
			ILoginHandler2 loginHandler = new ILoginHandler2() {
				
				@Override
				public ILoginInfo2 challenge(ITeamRepository repo) {

					ILoginInfo2 loginInfo= new UsernameAndPasswordLoginInfo(userId, password);
						return 	loginInfo;			
				}
			};
			
			ccmRepo.registerLoginHandler(loginHandler);
			
			
			// Logs in only when this repository is not already logged in, so a session that is
			// still open is reused.
			if(!ccmRepo.loggedIn()){
				assertFalse (false);
				try {
					ccmRepo.login(null);
				} catch (TeamRepositoryException e1) {
					assertFalse(e1.getMessage(), false);
				}
			}
			IItemManager itemManager= ccmRepo.itemManager();
			List<IProjectAreaHandle> projectHandle = new ArrayList<IProjectAreaHandle>();
			
			List<String> projectUUIDList= entry.getValue();

			//Fetch IProjectAreaHandle based on the UUIDs.
			for(String projectUUID:projectUUIDList){
				// Builds a project-area handle from each UUID string, with no state. The handles
				// only carry the UUIDs, and the complete items are fetched from them below.
				projectHandle.add((IProjectAreaHandle)com.ibm.team.process.common.IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectUUID), null));
			}
			
			List<IProjectArea> projectAreasForThisRepository=new ArrayList<IProjectArea>();
			try {
				// Fetches the full project areas for all handles in one call with flag value 0,
				// and asserts that at least one comes back.
				projectAreasForThisRepository=itemManager.fetchCompleteItems(projectHandle, 0, null);
				assertFalse(projectAreasForThisRepository.size()<=0);
			} catch (TeamRepositoryException ex) {
				assertFalse(ex.getMessage(), false);
			} 

			//debug code
			for(IProjectArea projArea:projectAreasForThisRepository){
				System.out.println("Proj name- "+projArea.getName());
			}
			
			// Adds the repository to the platform's list of known repositories before its project
			// areas are registered against it.
			TeamPlatform.getTeamRepositoryService().addTeamRepository(ccmRepo);
			
			ConnectedProjectAreaRegistry.getDefault().setConnectedProjectAreas(ccmRepo, projectAreasForThisRepository);
			// Compares the hub repository's name with the name of the repository found under this
			// CCM repository's URI, then checks that the registry holds exactly as many project
			// areas as were fetched.
			assertEquals(jazzRepo.getName(),TeamPlatform.getTeamRepositoryService().getTeamRepository(ccmRepo.getRepositoryURI()).getName());
			assertEquals(projectAreasForThisRepository.size(), ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(ccmRepo).size());
		}//project list for project areas iterator
		
	}
}
