/*
 * Gathers user definitions from SAX events and, at document end, queues validation, creation,
 * licensing, permission and synchronization tasks for them. startElement opens a User bound to one
 * cached application and attaches license and permission refs to it; endElement fills in its
 * fields and adds it to fUsersToCreate once the user element closes. endDocument puts service
 * validation and a task group for each user inside one monitored composite, then queues a
 * synchronization task that depends on that composite.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.Task;
import com.ibm.team.lpa.common.util.ClientMessages;
import com.ibm.team.lpa.tasks.*;
import com.ibm.team.lpa.templates.internal.model.Application;
import com.ibm.team.lpa.templates.internal.model.User;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UsersHandler extends AbstractTemplateHandler {
    /**
     * System property read in validateApplications; when its value parses as true, only
     * applications whose names start with one of two fixed prefixes are validated.
     */
    private static final String CREATE_USERS_REPOSITORY_ONLY_PROPERTY = "clmSample.createUsersRepositoryOnly"; //$NON-NLS-1$
	/**
	 * Holds false and supplies the property's default string, so when the property is unset every
	 * application that is not yet validated is checked.
	 */
	private static final AtomicBoolean CREATE_USERS_REPOSITORY_ONLY_FALLBACK = new AtomicBoolean(Boolean.FALSE);
    
	private final List<User>		fUsersToCreate;
	/**
	 * Raised by createUser; syncUsers queues a synchronization task only when it is true.
	 */
	private AtomicBoolean			fSyncCreatedUsers;
	/**
	 * First application the context yields, chosen at the first user element and reused for every
	 * later user.
	 */
	private Application				fJazzTeamServer;
	/**
	 * User between its start and end tags; license, permission and field elements outside a user
	 * are ignored.
	 */
	private User					fCurrentUser;

	public UsersHandler(final TemplateContext context,
						final Map<String, String> wildcards,
						final CompositeTask compositeTask) {
		super("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/users",
				context,
				wildcards,
				compositeTask);
		fUsersToCreate = new ArrayList<>();
		fSyncCreatedUsers = new AtomicBoolean(false);
	}

	@Override
	public void startElement(final String uri,
							 final String localName,
							 final String qName,
							 final Attributes attributes) throws SAXException {
		if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "user".equals(localName)) {
			validateAttributes(qName,
					attributes,
					"id"); // $NON-NLS-1$
			// Parsing fails when no application is configured, since each user needs one.
			if (fContext.getApplications().isEmpty()) {
				throw new SAXException(ClientMessages.getString(this,
						"com.ibm.team.lpa.templates.internal.xml.handler.messages",
						"UsersHandler.NO_JTS_SERVERS", // $NON-NLS-1$
						fContext.getLocales()));
			}
			if (fJazzTeamServer == null) {
				fJazzTeamServer = (Application) fContext.getApplications()
							   .iterator()
							   .next();
			}

			fCurrentUser = new User(fJazzTeamServer);
			registerElement(attributes.getValue("id"), // $NON-NLS-1$
							fCurrentUser);
		} else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "license".equals(localName)) {
			validateAttributes(qName,
							   attributes,
							   "ref"); // $NON-NLS-1$

			// License refs are attached only while a user element is open.
			if (fCurrentUser != null) {
				fCurrentUser.addLicense(attributes.getValue("ref"));
			}
		} else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "permission".equals(localName)) { // $NON-NLS-1$
			validateAttributes(qName,
							   attributes,
							   "ref"); // $NON-NLS-1$

			if (fCurrentUser != null) {
				fCurrentUser.addPermission(attributes.getValue("ref"));
			}
		}
	}

	@Override
	public void endElement(final String uri,
						   final String localName,
						   final String qName) throws SAXException {
		if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "user".equals(localName)) { //$NON-NLS-1$
			if (fCurrentUser != null) {
				// contains relies on User.equals, so a user equal to one already listed is not
				// added again.
				if (!fUsersToCreate.contains(fCurrentUser)) {
					fUsersToCreate.add(fCurrentUser);
				}
			}

			fCurrentUser = null;
		} else if (fCurrentUser != null) {
			if ("http://purl.org/dc/terms/".equals(uri) && "identifier".equals(localName)) { //$NON-NLS-1$
				fCurrentUser.setUserId(getText());
			} else if ("http://purl.org/dc/terms/".equals(uri) && "title".equals(localName)) { //$NON-NLS-1$
				fCurrentUser.setName(getText());
			} else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "email".equals(localName)) { // $NON-NLS-1$
				fCurrentUser.setEmail(getText());
			} else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "password".equals(localName)) { // $NON-NLS-1$
				fCurrentUser.setPassword(getText());
			} else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "photo".equals(localName)) { // $NON-NLS-1$
				fCurrentUser.setPhoto(getText());
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing is queued for a document without users.
		if (!fUsersToCreate.isEmpty()) {
			CompositeTask createUsersTask = new CompositeTask();
			addMonitoredTask(ClientMessages.getString(this,
					"com.ibm.team.lpa.templates.internal.xml.handler.messages",
					"UsersHandler.CREATING_USER", // $NON-NLS-1$
					fContext.getLocales()),
					createUsersTask);

			// Validation tasks are added first, ahead of all user tasks in the composite.
			validateApplications(createUsersTask);

			Iterator<User> iterator = fUsersToCreate.iterator();
			while (iterator.hasNext()) {
				final User user = iterator.next();
				createUser(createUsersTask, user.getApplication(), user);
			}

			syncUsers(createUsersTask);
		}
	}

	/**
	 * Reads the property on each call, and Boolean.valueOf gives true only for "true" in any
	 * letter case. An application is queued for validation when it is not yet validated and either
	 * the flag is false or its name starts with one of the two prefixes; with the flag true, an
	 * application named "Registry2" qualifies, while a name matching neither prefix is skipped.
	 */
	private void validateApplications(final CompositeTask createUsersTask) {
		final boolean createUsersRepositoryOnly = Boolean.valueOf(System.getProperty(CREATE_USERS_REPOSITORY_ONLY_PROPERTY, CREATE_USERS_REPOSITORY_ONLY_FALLBACK.toString()));
		for (Object candidate : fContext.getApplications()) {
			final Application application = (Application) candidate;
			if ((!application.isValidated()) && ((!createUsersRepositoryOnly) || (application.getName()
																							.startsWith("JazzTeamServer")) || (application.getName() //$NON-NLS-1$
																									.startsWith("Registry")))) { // $NON-NLS-1$
				ValidateServiceTask validateServiceTask = application.getRootServicesUtil()
						.getValidateService(fClient);
				validateServiceTask.setId(application)
								   .setText(ClientMessages.getString(this,
										   "com.ibm.team.lpa.templates.internal.xml.handler.messages",
										   "GENERIC.VALIDATE_SERVICE", // $NON-NLS-1$
										   application.getName(),
										   fContext.getLocales()));
				createUsersTask.addTask(validateServiceTask);
			}
		}
	}

	/**
	 * Starts with a search for the user id and gathers that search, the creation task and any
	 * license tasks into one list, which the permission step then receives.
	 */
	private void createUser(final CompositeTask createUsersTask,
							final Application targetApplication,
							final User user) {
		final SearchUserTask searchUserTask = new SearchUserTask(fClient, fContext.getHttpContext());
		searchUserTask.setPattern(user.getUserId())
					  .setText(ClientMessages.getString(this,
							  "com.ibm.team.lpa.templates.internal.xml.handler.messages",
							  "GENERIC.SEARCH_USER", // $NON-NLS-1$
							  user.getUserId(),
							  targetApplication.getName(),
							  fContext.getLocales()));
		createUsersTask.addTask(searchUserTask);

		final ArrayList<Task<?>> localCreateUsersOrCreateUsersTasks = new ArrayList<>();
		localCreateUsersOrCreateUsersTasks.add(searchUserTask);

		// A user whose id is among the context's emails, or who has a non-empty email, is created
		// without the login flag and without a photo task; every other user is created with login
		// set and gets a photo task when a photo is given.
		if ((fContext.getEmails()
					 .contains(user.getUserId())) || (!user.getEmail().isEmpty())) {
			final CreateUserTask createUsersViaCsvTask = new CreateUserTask(fClient, fContext.getHttpContext());
			createUsersViaCsvTask.setUser(user)
								 .setDependsOn(searchUserTask)
								 .setText(ClientMessages.getString(this,
										 "com.ibm.team.lpa.templates.internal.xml.handler.messages",
										 "GENERIC.CREATE_USER", // $NON-NLS-1$
										 new Object[] {
												 user.getUserId(), targetApplication.getName()}, // $NON-NLS-1$
												 fContext.getLocales()));
			createUsersTask.addTask(createUsersViaCsvTask);
			localCreateUsersOrCreateUsersTasks.add(createUsersViaCsvTask);
		} else {
			final CreateUserTask createUserTask = new CreateUserTask(fClient, fContext.getHttpContext());
			createUserTask.setUser(user)
						  .setDependsOn(searchUserTask)
						  .setLogin(true)
						  .setText(ClientMessages.getString(this,
								  "com.ibm.team.lpa.templates.internal.xml.handler.messages",
								  "GENERIC.CREATE_USER", // $NON-NLS-1$
								  new Object[] {
										  user.getUserId(), targetApplication.getName()}, // $NON-NLS-1$
										  fContext.getLocales()));
			createUsersTask.addTask(createUserTask);
			localCreateUsersOrCreateUsersTasks.add(createUserTask);

			if (user.getPhoto() != null) {
				// The photo upload depends on the creation task.
				final CreateUserPhotoTask singleCreateUserPhotoTask = new CreateUserPhotoTask(fClient, fContext.getHttpContext());
				singleCreateUserPhotoTask.setUser(user)
										 .setDependsOn(createUserTask)
										 .setText(ClientMessages.getString(this,
												 "com.ibm.team.lpa.templates.internal.xml.handler.messages",
												 "UsersHandler.SET_PHOTO", // $NON-NLS-1$
												 user.getUserId(),
												 targetApplication.getName(),
												 fContext.getLocales()));
				createUsersTask.addTask(singleCreateUserPhotoTask);
			}
		}

		// License tasks are added only for applications that support licenses and only when
		// createFullLicense returns a task; its child tasks also join the list, so the permission
		// step receives them.
		if (targetApplication.isLicenseSupported()) {
			CreateLicenseTask fullLicenseTask = user.createFullLicense(targetApplication, localCreateUsersOrCreateUsersTasks, fClient, searchUserTask);
			if (fullLicenseTask != null) {
				createUsersTask.addTasks(fullLicenseTask.getCreateLicenseTasks());
				localCreateUsersOrCreateUsersTasks.addAll(fullLicenseTask.getCreateLicenseTasks());
			}
		}

		// A permission task is added for every user, and the sync flag is raised.
		createUsersTask.addTask(user.setPermissions(localCreateUsersOrCreateUsersTasks, targetApplication, fClient, searchUserTask));
		fSyncCreatedUsers.set(true);
	}

	/**
	 * The synchronization task is added outside the monitored composite, depends on it, and is set
	 * to ignore failure statuses.
	 */
	private void syncUsers(final CompositeTask createUsersTask) {
		if (fSyncCreatedUsers.get()) {
			final SynchronizeUsersTask synchronizeTask = new SynchronizeUsersTask(fClient, fContext.getHttpContext());
			synchronizeTask.setDependsOn(createUsersTask)
						   .setText(ClientMessages.getString(this,
								   "com.ibm.team.lpa.templates.internal.xml.handler.messages",
								   "GENERIC.SYNC", // $NON-NLS-1$
								   fContext.getLocales()))
						   .setIgnoreFailureStatuses();
			addTask(synchronizeTask);
		}
	}
}
