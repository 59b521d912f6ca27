/*
 * Fills a repository with sample data. It finds the repository URI from system properties, falling
 * back to a localhost default, and logs in. It then deploys a sample process and sets up process
 * areas under several names, and imports Bugzilla XML from the given URLs as work items into the
 * team area whose development line id is "default". Last, it puts contributors into groups and
 * gives each team area that has no members two new members. setUp fixes this order, and the
 * default login handler stays registered until the final step; imports run through
 * BugzillaFileRetrieval, which gives one bug's XML to the importer and gets the resulting work
 * item back through a callback.
 */
package com.ibm.team.workitem.rcp.core.internal.util;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.DefaultLoginHandler;
import com.ibm.team.workitem.common.importer.BugzillaImporter;
import com.ibm.team.workitem.common.internal.importer.ITestBugRetrievalStrategy;
import com.ibm.team.workitem.common.internal.importer.bugzilla.BugzillaException;
import com.ibm.team.workitem.common.internal.importer.bugzilla.BugzillaLogStatusMonitor;
import com.ibm.team.workitem.common.internal.importer.bugzilla.xml.AttachmentData;
import com.ibm.team.workitem.common.internal.util.CollectionUtils;
import com.ibm.team.workitem.common.internal.util.WorkItemProcessUtils;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class RepositoryCreationUtil {

	/**
	 * System property names read by findTeamRepositoryURI; a non-empty URI property wins over the
	 * host property.
	 */
	private static final String TEAM_REPOSITORY_URI_PROPERTY = "com.ibm.team.repository.uri"; //$NON-NLS-1$
	private static final String TEAM_REPOSITORY_HOST_PROPERTY = "com.ibm.team.repository.host"; //$NON-NLS-1$

	/**
	 * Used only when the URI is built from the host property; the default URL uses https instead.
	 */
	private static final String HTTP_SCHEME = "http://"; //$NON-NLS-1$
	private static final String WEB_SERVICE_PATH = "/jazz"; //$NON-NLS-1$
	private static final String DEFAULT_LOCALHOST_URL = "https://localhost:9443" + WEB_SERVICE_PATH; //$NON-NLS-1$
	
	/**
	 * Item ids of two built-in contributors that setupContributors leaves out when it adds users
	 * to JazzUsers.
	 */
	private static final UUID ADMIN_UUID = UUID.valueOf("_KGRY4CFWEdq-WY5y7lROQw"); //$NON-NLS-1$
	private static final UUID GUEST_UUID = UUID.valueOf("_OIi3MCDNEdu1A6FdF3RHyQ"); //$NON-NLS-1$
	
	/**
	 * Returns the area set up under the name "Eclipse Project" by setupProcess. Each URL in bugs
	 * must hold the XML of one bug; the URLs are imported in list order. If any step throws, the
	 * method exits before the login handler is unregistered.
	 */
	public IProjectArea setUp(List<URL> bugs, IProgressMonitor monitor) throws TeamRepositoryException {
		
		// The name is set before the repository is added to the service, so it is registered under
		// that name.
		ITeamRepository teamRepository = TeamPlatform.getTeamRepositoryService().getTeamRepository(findTeamRepositoryURI());
		teamRepository.setName("Local Repository");
    	TeamPlatform.getTeamRepositoryService().addTeamRepository(teamRepository);
    	
    	// The handler is registered before login so that login can get credentials from it; it is
    	// removed again at the end of setUp.
    	teamRepository.registerLoginHandler(new DefaultLoginHandler());
    	teamRepository.login(monitor);
    	
    
		
		IProjectArea projectArea = setupProcess(teamRepository, monitor);
		// The project area needs a team area whose development line id is "default", matching the
		// id passed to setupProcessAreas; otherwise null is passed on to importBugs.
		ITeamAreaHandle teamArea = findTeamArea(teamRepository, projectArea, "default", monitor);
		importBugs(teamArea, bugs, monitor);
		setupProcessAreas(teamRepository, monitor);
		setupContributors(teamRepository, monitor);
		
		// Reached only when every earlier step returned normally.
		teamRepository.registerLoginHandler(null);
		return projectArea;
	}
	
	
	/**
	 * Every contributor except the admin and guest ids is added to JazzUsers. Then four fixed
	 * contributors are created if missing, with no group, JazzGuests, JazzUsers and JazzAdmins,
	 * and finally fillTeams runs.
	 */
	private void setupContributors(ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
		// The cast needs the repository to be the internal TeamRepository class; any other
		// implementation throws ClassCastException here.
		final IExternalUserRegistryService externalUserRegistryService = ((TeamRepository) teamRepository).getExternalUserRegistryService();
		
		List<IContributor> contributors = teamRepository.contributorManager().fetchAllContributors(monitor);
		for (IContributor contributor : contributors) {
			if (!(isAdmin(contributor) || isGuest(contributor))) {
				// regular contributors become Jazz users
				externalUserRegistryService.addToGroup(contributor.getUserId(), "JazzUsers");
			}
		}
		
		
		// A null role registers the external user but adds it to no group.
		createContributor(teamRepository, "Tracy Nopermission", "tracy_nopermission@team.example", null, monitor);
		createContributor(teamRepository, "Tracy Reader", "tracy_reader@team.example", "JazzGuests", monitor);
		createContributor(teamRepository, "Tracy Writer", "tracy_writer@team.example", "JazzUsers", monitor);
		createContributor(teamRepository, "Tracy Admin", "tracy_admin@team.example", "JazzAdmins", monitor);

		fillTeams(teamRepository, monitor);
	}
	
	
	/**
	 * Fetches every team area in the repository with a full profile and drops null results. Each
	 * team with no members gets two new contributors whose names are built from the team name plus
	 * " 1" and " 2". For example, a team named "UI" gets user ids ending in "UI 1" and "UI 2", and
	 * email local parts ending in "ui_1" and "ui_2".
	 */
	private void fillTeams(ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
		@SuppressWarnings("unchecked")
		List<ITeamArea> teamAreas = CollectionUtils.removeNulls(auditableClient.findAuditables(ItemProfile.createFullProfile(ITeamArea.ITEM_TYPE), monitor));
		for (ITeamArea teamArea : teamAreas) {
			// Teams that already have members are skipped, so a repeated run leaves them
			// unchanged.
			if (teamArea.getMembers().length == 0) {
				// The members are added to the working copy, and that copy is what saveProcessItem
				// stores.
				teamArea = (ITeamArea) teamArea.getWorkingCopy();
				teamArea.addMember(createContributor(teamRepository, "Tracy " + teamArea.getName() + " 1", "tracy_" + teamArea.getName().toLowerCase() + "_1@team.example", "JazzUsers", monitor));
				teamArea.addMember(createContributor(teamRepository, "Tracy " + teamArea.getName() + " 2", "tracy_" + teamArea.getName().toLowerCase() + "_2@team.example", "JazzUsers", monitor));
				auditableClient.saveProcessItem(teamArea, monitor);
			}
		}
	}
	
	
	/**
	 * Looks the contributor up by a user id equal to the display name. If one is found, it is
	 * returned as is, and email and group are not touched. Otherwise a contributor is created with
	 * the name as its user id, saved, registered as an external user and, when a role is given,
	 * added to that group. Either way the caller gets a handle.
	 */
	private IContributorHandle createContributor(ITeamRepository teamRepository, final String name, final String email, String role, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			return teamRepository.contributorManager().fetchContributorByUserId(name, monitor);
		} catch (ItemNotFoundException e) {
			IContributor contributor = (IContributor)IContributor.ITEM_TYPE.createItem(teamRepository);
			contributor.setName(name);
			contributor.setUserId(name);
			contributor.setEmailAddress(email);
			// The saved copy replaces the local one, so the user id and handle below come from the
			// stored item.
			contributor = teamRepository.contributorManager().saveContributor(contributor, monitor);
		
			final IExternalUserRegistryService externalUserRegistryService = ((TeamRepository) teamRepository).getExternalUserRegistryService();
			// The external user id is the same name string. An empty group array is passed because
			// the group is added separately below.
			externalUserRegistryService.addExternalUser(name, "password", name, email, new String[0]); //$NON-NLS-1$
			if (role != null) {
				externalUserRegistryService.addToGroup(contributor.getUserId(), role);
			}
			return (IContributorHandle)contributor.getItemHandle();
		}
	}
	
	
	/**
	 * Deploys the sample process definition first, because the three setups that follow use it.
	 * Areas are set up in the order Test Project 1, Eclipse Project, Test Project 2, and only the
	 * Eclipse Project result is returned.
	 */
	private IProjectArea setupProcess(ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
		WorkItemProcessUtils.deploySampleProcessDefinition(auditableClient, monitor);
		
		WorkItemProcessUtils.setupProcessAreas(auditableClient, "com.ibm.team.workitem.process.sample", "Test Project 1", "Test Project 1", "default", monitor);
		IProjectArea projectArea = setupProcessAreas(teamRepository, monitor);
		WorkItemProcessUtils.setupProcessAreas(auditableClient, "com.ibm.team.workitem.process.sample", "Test Project 2", "Test Project 2", "default", monitor);
		return projectArea;
	}
	
	
	private IProjectArea setupProcessAreas(ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
		// The "default" development line id here is the one setUp later searches for in
		// findTeamArea.
		return WorkItemProcessUtils.setupProcessAreas(auditableClient, "com.ibm.team.workitem.process.sample", "Eclipse Project", "Eclipse Project", "default", monitor);
	}
	
	
	
	/**
	 * Retrieval strategy that serves exactly one bug. getIterator yields the single id "0", getXML
	 * and getAttachments ignore the id, and the importer passes its result back through
	 * handOverImportedWorkItem.
	 */
	private static class BugzillaFileRetrieval implements ITestBugRetrievalStrategy {
		String fXml = null;
		AttachmentData[] fAttachments = null;
		/**
		 * Stays null until the importer calls handOverImportedWorkItem; after that it also serves
		 * as the cache for getImportedWorkItem.
		 */
		IWorkItem fItem = null;
		
		
		private final BugzillaImporter fImporter;

		//This implementation only returns ONE singular bugzilla with attachment data
		public BugzillaFileRetrieval(String xml, AttachmentData[] attachments, BugzillaImporter importer) {
			fXml = xml;
			fAttachments = attachments;
			fImporter = importer;
		}
		/**
		 * Note that this implementation will return "null" for all attachment queries. 
		 */
		public BugzillaFileRetrieval(String xml, BugzillaImporter importer) {
			this(xml, null, importer);
		}
		
		public String getXML(String id) throws BugzillaException {
			return fXml;
		}
		public AttachmentData[] getAttachments(String id, List attachmentinfo) throws BugzillaException {
			return fAttachments;
		}
		/**
		 * Must agree with getIterator, which yields exactly one element.
		 */
		public int getNumberOfBugs() {
			return 1;
		}
		public Iterator<String> getIterator() {
			List<String> nullList = new ArrayList<String>(1);
			nullList.add("0");
			return nullList.iterator();
		}
		
		/**
		 * The first call runs the import synchronously with this object as the strategy and then
		 * asserts that the status is OK; a bad status throws from Assert.isTrue. Once fItem is
		 * set, later calls return it without importing again. If the importer never hands an item
		 * over, null is returned and the next call imports again.
		 */
		public IWorkItem getImportedWorkItem()
		{
			if (fItem == null) {
				BugzillaLogStatusMonitor statusMonitor = new BugzillaLogStatusMonitor();
				fImporter.doImport(this, statusMonitor, new NullProgressMonitor());
				// the import must have finished without problems
				Assert.isTrue(statusMonitor.getStatus().isOK());
			}
			return fItem;
		}
		
		public void handOverImportedWorkItem(IWorkItem item) {
			fItem = item;
		}

		/**
		 * Reads in the entire text of a URL in one concatenated string.
		 * @param url the URL to read.
		 * @return a String containing the contents of the URL.
		 * @throws IOException
		 */
		public static String readTestData(URL url) throws IOException {
			return readStream(url.openStream());
		}

		/**
		 * Reads in the entire contents of the specified stream.<br>
		 * <font color="red">Note that this <strong>closes the input stream</strong> upon completion</font>
		 */
		private static String readStream(InputStream in) throws IOException {
			// Copies the stream one byte at a time. The finally block closes the stream even when
			// read throws.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				int c;
				while ((c = in.read()) != -1) {
					out.write(c);
				}
			} finally {
				in.close();
			}
			return out.toString(); // decodes using the platform default encoding
		}


		
	}
	
	
	/**
	 * Builds one Bugzilla configuration from the team's project area, development line and current
	 * iteration, with random durations turned on. One importer is shared by all URLs. Each URL is
	 * read, imported, saved if needed, and then checked for cancellation, so bugs finished before
	 * a cancel stay saved. A read failure is rethrown as TeamRepositoryException.
	 */
	public void importBugs(ITeamAreaHandle teamAreaHandle, List<URL> bugs, IProgressMonitor monitor) throws TeamRepositoryException{
		
		final ITeamRepository repository = (ITeamRepository) teamAreaHandle.getOrigin();

		IAuditableClient auditableClient = (IAuditableClient) repository.getClientLibrary(IAuditableClient.class);
		
		BugzillaImporter fImporter = null;
		try{
			ITeamArea teamArea = (ITeamArea)auditableClient.resolveAuditable(teamAreaHandle, ItemProfile.createFullProfile(teamAreaHandle.getItemType()), monitor);
			BugzillaConfiguration bugzillaConfiguration = new BugzillaConfiguration(teamArea.getProjectArea());
			bugzillaConfiguration.setAssignRandomDuration(true);
			// May be null when the team has no development line or no current iteration; the
			// configuration receives it unchanged.
			IIteration projectePhase = getCurrentProjectPhase(teamArea, monitor);
			bugzillaConfiguration.setProjectArea(teamArea.getProjectArea());
			IDevelopmentLine deliv = auditableClient.getDevelopmentLine(teamArea, monitor);
			bugzillaConfiguration.setDevelopmentLine(deliv);
			bugzillaConfiguration.setProjectPhase(projectePhase);
			
			fImporter = new BugzillaImporter(bugzillaConfiguration);
			
			IWorkItemClient workItemClient = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
			for (int i = 0; i < bugs.size(); i++) {
				String testData = BugzillaFileRetrieval.readTestData(bugs.get(i));
					BugzillaFileRetrieval fr = new BugzillaFileRetrieval(testData, fImporter);
					IWorkItem item = fr.getImportedWorkItem();
					
					if (monitor != null) {
						// For example, the third of five URLs shows "3 of 5".
						monitor.subTask("Number of imported Bugs: " + String.valueOf(i + 1) +" of " + bugs.size() );
					}
					
					// Only a working copy returned by the importer needs saving here; any other
					// item is left as it is.
					if (item.isWorkingCopy()) {
						workItemClient.saveWorkItem(item, null, null);
					}
					if(monitor != null && monitor.isCanceled()){
						// The exception is unchecked, so it leaves the loop and skips loadNews.
						throw new OperationCanceledException();
					}
			}
		} catch (IOException x) {
			throw new TeamRepositoryException("Exception while reading data", x);
		}

		// Reached only after every URL has been imported without an exception.
		FeedManager.getDefault().loadNews();
	}
	
	/**
	 * Finds the development line through IProcessItemService and hands it to the static overload.
	 */
	private IIteration getCurrentProjectPhase(ITeamArea teamArea, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = (ITeamRepository) teamArea.getOrigin();
		IProcessItemService process = (IProcessItemService) repository.getClientLibrary(IProcessItemService.class);
		IDevelopmentLine deliv = process.getDevelopmentLine(teamArea, monitor);
		return getCurrentProjectPhase(deliv, monitor);
	}
	
	/**
	 * Returns null for a null development line or one with no current iterations; otherwise it
	 * returns the first element of the array the service gives back.
	 */
	public static IIteration getCurrentProjectPhase(IDevelopmentLine deliv, IProgressMonitor monitor) throws TeamRepositoryException {
		if(deliv == null){
			return null;
		}
		ITeamRepository repository = (ITeamRepository) deliv.getOrigin();
		IProcessItemService process = (IProcessItemService) repository.getClientLibrary(IProcessItemService.class);
		IIteration[] currentIterations = process.getCurrentIterations(deliv, monitor); 
		if (currentIterations.length == 0) {
			return null;
		}
		return currentIterations[0];
	}
	
	
	/**
	 * Returns the first team area, in the project area's order, whose development line id exactly
	 * equals developmentLineId, or null if none matches. Each team area checked costs one
	 * getDevelopmentLine lookup.
	 */
	public ITeamAreaHandle findTeamArea(final ITeamRepository teamRepository, IProjectArea projectArea, String developmentLineId, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
		List<ITeamAreaHandle> teamAreas = projectArea.getTeamAreas();
		for (ITeamAreaHandle teamArea : teamAreas) {
			IDevelopmentLine deliverable = auditableClient.getDevelopmentLine(teamArea, monitor);
			if (deliverable != null && deliverable.getId().equals(developmentLineId)) {
				return teamArea;
			}
		}
		return null;
	}
	
	/**
	 * Compares item ids only; no other contributor data is fetched.
	 */
	private boolean isGuest(IContributorHandle contributor) {
		return GUEST_UUID.equals(contributor.getItemId());
	}
	
	private boolean isAdmin(IContributorHandle contributor) {
		return ADMIN_UUID.equals(contributor.getItemId());
	}


	private String findTeamRepositoryURI() {
		String property = System.getProperty(TEAM_REPOSITORY_URI_PROPERTY);
		if (property != null && property.length() > 0) {
			return property;
		}
		property = System.getProperty(TEAM_REPOSITORY_HOST_PROPERTY);
		if (property != null && property.length() > 0) {
			return HTTP_SCHEME + property + WEB_SERVICE_PATH;
		}		
		return DEFAULT_LOCALHOST_URL;
	}
	

}
