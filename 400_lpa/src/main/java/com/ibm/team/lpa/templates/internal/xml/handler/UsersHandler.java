/*
 * Reads the users section of a template with SAX and turns it into queued tasks that search for,
 * and if needed create, each user on a server application. startElement and endElement fill one
 * User at a time from its child elements and collect it when its user element closes. endDocument
 * then adds a monitored composite task. The composite first checks that all applications share one
 * users service, then runs a search, photo upload, create and UUID step for each user, and ends
 * with a user synchronization that runs only if a create step ran.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.CreateUserTask;
import com.ibm.team.lpa.common.tasks.io.CreateUserTaskInput;
import com.ibm.team.lpa.common.tasks.io.CreateUserTaskOutput;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.NLS;
import com.ibm.team.lpa.tasks.CreateUserPhotoTask;
import com.ibm.team.lpa.tasks.SearchUserTask;
import com.ibm.team.lpa.tasks.SynchronizeUsersTask;
import com.ibm.team.lpa.tasks.io.CreateUserPhotoTaskInput;
import com.ibm.team.lpa.tasks.io.CreateUserPhotoTaskOutput;
import com.ibm.team.lpa.tasks.io.SearchUserTaskInput;
import com.ibm.team.lpa.tasks.io.SearchUserTaskOutput;
import com.ibm.team.lpa.tasks.io.SynchronizeUsersTaskInput;
import com.ibm.team.lpa.tasks.util.ConditionalTask;
import com.ibm.team.lpa.tasks.util.TaskCondition;
import com.ibm.team.lpa.templates.internal.model.Application;
import com.ibm.team.lpa.templates.internal.model.User;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles the users section of a template. Each user element may contain an
 * identifier, a title, an email, a password, a photo and license and
 * permission references.
 */
public class UsersHandler extends AbstractTemplateHandler {

    /**
     * Users in the order their user elements closed; the contains check keeps the same User from
     * being queued twice.
     */
    private final List<User> fUsersToCreate = new ArrayList<User>();

    /**
     * Non-null only between the start and end of a user element, so license, permission and field
     * elements outside a user are ignored.
     */
    private User fCurrentUser;
    /**
     * Picked once, on the first user element, as the first application the context's collection
     * yields; every user built afterwards is bound to it.
     */
    private Application fJazzTeamServer;

    /**
     * Read through Boolean.getBoolean, so it takes effect only when the JVM system property is set
     * to "true", in any letter case.
     */
    private static final String CREATE_USERS_REPOSITORY_ONLY_PROPERTY = "clmSample.createUsersRepositoryOnly"; //$NON-NLS-1$
    /**
     * Static, so once one failed creation switches it on, every later user of any handler in the
     * same JVM is created repository-only.
     */
    private static final AtomicBoolean CREATE_USERS_REPOSITORY_ONLY_FALLBACK = new AtomicBoolean(false);

    /**
     * Per-handler flag that gates the final synchronization task; it stays false when every user
     * already existed.
     */
    private AtomicBoolean fSyncCreatedUsers = new AtomicBoolean(false);

    public UsersHandler(final TemplateContext context, final Map<String, String> wildcards,
            final CompositeTask compositeTask) {
        super("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/users", context, wildcards, compositeTask); //$NON-NLS-1$
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
            throws SAXException {
        String userId;

        // A user element needs an id attribute and at least one application, or parsing fails with
        // a SAXException.
        if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "user".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
            validateAttributes(qName, attributes, "id"); //$NON-NLS-1$
            if (fContext.getApplications().isEmpty()) {
                throw new SAXException(Messages.getClientString("UsersHandler.NO_JTS_SERVERS", fContext.getLocales())); //$NON-NLS-1$
            }
            if (fJazzTeamServer == null) {
                // Use the first jts server
                fJazzTeamServer = fContext.getApplications().iterator().next();
            }
            this.fCurrentUser = new User(fJazzTeamServer);
            // The new User is registered under its id attribute before any of its child elements
            // are read.
            registerElement(attributes.getValue("id"), this.fCurrentUser);
        } else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "license".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
            validateAttributes(qName, attributes, "ref"); //$NON-NLS-1$
            // A reference is added only while a user element is open; a stray license element is
            // validated but otherwise dropped.
            if (fCurrentUser != null) {
                userId = attributes.getValue("ref"); //$NON-NLS-1$
                fCurrentUser.addLicense(userId);
            }
        } else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "permission".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
            validateAttributes(qName, attributes, "ref"); //$NON-NLS-1$
            if (fCurrentUser != null) {
                userId = attributes.getValue("ref"); //$NON-NLS-1$
                fCurrentUser.addPermission(userId);
            }
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {

        if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "user".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
            // The user is queued only once, at its closing tag, so it is complete by the time
            // endDocument reads the list.
            if (fCurrentUser != null && !fUsersToCreate.contains(fCurrentUser)) {
                fUsersToCreate.add(fCurrentUser);
            }
            fCurrentUser = null;
        } else if (fCurrentUser != null) {
            // Field elements take their accumulated text from getText when they close, and count
            // only inside an open user.
            if ("http://purl.org/dc/terms/".equals(uri) && "identifier".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
                fCurrentUser.setUserId(getText());
            } else if ("http://purl.org/dc/terms/".equals(uri) && "title".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
                fCurrentUser.setName(getText());
            } else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "email".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
                fCurrentUser.setEmail(getText());
            } else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "password".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
                fCurrentUser.setPassword(getText());
            } else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "photo".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
                fCurrentUser.setPhoto(getText());
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // With no users collected, no task is added at all, including the synchronization.
        if (!fUsersToCreate.isEmpty()) {
            CompositeTask createUsersTask = new CompositeTask();
            // Child tasks run in the order they are added below: validation, then each user's
            // steps in document order, then the synchronization.
            addMonitoredTask(Messages.getClientString("UsersHandler.CREATING_USER", fContext.getLocales()), createUsersTask); //$NON-NLS-1$
            // Added first so that a multi-server setup aborts before any user is searched for or
            // created.
            validateApplications(createUsersTask);
            for (User user : fUsersToCreate) {
                Application targetApplication = user.getApplication();
                createUser(createUsersTask, targetApplication, user);
            }
            syncUsers(createUsersTask);
        }
    }

    /**
     * Adds a task that, at run time, fails the whole composite when the applications report more
     * than one distinct users service.
     */
    private void validateApplications(final CompositeTask createUsersTask) {
        createUsersTask.addTask(new ITask() {

            public void run(final IExecutionContext context) throws TaskException {
                Set<String> jtsServers = new HashSet<String>();
                for (Application application : fContext.getApplications()) {
                    jtsServers.add(application.getRootServicesUtil().getUsersService());
                }
                // Duplicate URIs collapse in the set: two applications giving the same users
                // service pass, while two different services give a size of 2 and throw.
                if (jtsServers.size() > 1) {
                    throw new TaskException(Messages.getClientString("UsersHandler.MULTIPLE_JTS_SERVERS",
                            fContext.getLocales()));
                }
            }
        });
    }

    /**
     * Appends one user's steps to the composite; each prepare-input task sets values on the
     * execution context just before the task that uses them.
     */
    private void createUser(final CompositeTask createUsersTask, final Application targetApplication, final User user) {
        final User finalUser = user;
        // Evaluated when each conditional step runs, not when it is built, so a UUID found by the
        // search step makes the photo, create and UUID steps skip an existing user.
        TaskCondition condition = new TaskCondition() {

            public boolean shouldRun(final IExecutionContext context) {
                if (finalUser.getUserUuid() == null)
                    return true;
                else
                    return false;
            }
        };

        createUsersTask.addTask(new ITask() {

            public void run(final IExecutionContext context) throws TaskException {
                // Prepares the lookup by user id against the target application's internal users
                // service for the SearchUserTask added next.
                SearchUserTaskInput input = new SearchUserTaskInput(context);
                input.setGetUserUri(targetApplication.getInternalJTSUsersService());
                input.setUserId(finalUser.getUserId());
                input.setHttpContext(fContext.getHttpContext());
            }
        });

        createUsersTask.addTask(new SearchUserTask(fContext.getHttpClient()));
        createUsersTask.addTask(new ITask() {

            public void run(final IExecutionContext context) throws TaskException {
                // Reads what SearchUserTask left in the context; a null UUID leaves the user
                // unset, which lets the condition choose creation.
                SearchUserTaskOutput output = new SearchUserTaskOutput(context);
                if (output.getUserUuid() != null) {
                    finalUser.setUserUuid(output.getUserUuid());
                }
            }
        });

        // Photo steps are added only when the named file exists on the classpath: photo "a.png" is
        // looked up as /templates/photo/a.png, and a missing file means the user is created with
        // no photo.
        if (finalUser.getPhoto() != null
                && getClass().getResource(new StringBuilder("/templates/photo/").append(finalUser.getPhoto()).toString()) != null) {
            createUsersTask.addTask(new ConditionalTask(new ITask() {

                public void run(final IExecutionContext context) throws TaskException {
                    CreateUserPhotoTaskInput input = new CreateUserPhotoTaskInput(context);
                    input.setHttpContext(fContext.getHttpContext());
                    input.setMemberPhotoUrl(getClass().getResource(
                            new StringBuilder("/templates/photo/").append(finalUser.getPhoto()).toString()));
                    input.setPostMemberPhotoUri(targetApplication.getInternalJTSMemberPhotoService());
                }
            }, condition));

            createUsersTask.addTask(new ConditionalTask(new CreateUserPhotoTask(fContext.getHttpClient()), condition));
        }

        createUsersTask.addTask(new ConditionalTask(new ITask() {
            public void run(final IExecutionContext context) throws TaskException {
                // Builds the creation request; null license or permission sets are sent as empty
                // sets rather than left unset.
                CreateUserTaskInput input = new CreateUserTaskInput(fContext);
                input.setPostContributorUri(targetApplication.getInternalJTSUserService());
                input.setHttpContext(fContext.getHttpContext());
                if (finalUser.getLicenses() != null) {
                    input.setLicenses(finalUser.getLicenses());
                } else {
                    input.setLicenses(Collections.EMPTY_SET);
                }
                input.setMail(finalUser.getEmail());
                // Photo details are copied only when all four upload outputs are present, so a
                // partial upload result leaves the photo fields unset.
                if (finalUser.getPhoto() != null) {
                    CreateUserPhotoTaskOutput output = new CreateUserPhotoTaskOutput(context);
                    String photoLocation = output.getPhotoLocation();
                    String photoSize = output.getPhotoSize();
                    String photoContentType = output.getPhotoContentType();
                    String photoChecksum = output.getPhotoChecksum();

                    if (photoLocation != null && photoSize != null && photoContentType != null
                            && photoChecksum != null) {
                        input.setPhotoLocation(photoLocation);
                        input.setPhotoSize(photoSize);
                        input.setPhotoContentType(photoContentType);
                        input.setPhotoChecksum(photoChecksum);
                    }
                }
                input.setName(finalUser.getName());
                input.setPassword(finalUser.getPassword());
                // Either the system property or the static fallback switch makes creation
                // repository-only; the fallback holds for the rest of the JVM's life.
                if (Boolean.getBoolean(CREATE_USERS_REPOSITORY_ONLY_PROPERTY)
                        || CREATE_USERS_REPOSITORY_ONLY_FALLBACK.get()) {
                    input.setRepoOnly(true);
                } else {
                    input.setRepoOnly(false);
                }
                if (finalUser.getPermissions() != null) {
                    input.setRoles(finalUser.getPermissions());
                } else {
                    input.setRoles(Collections.EMPTY_SET);
                }
                input.setUserId(finalUser.getUserId());
            }
        }, condition));

        // Subclassed so that a failed creation can be retried in repository-only mode instead of
        // stopping the composite.
        createUsersTask.addTask(new ConditionalTask(new CreateUserTask(fContext.getHttpClient()), condition) {

            @Override
            public void run(final IExecutionContext context) throws TaskException {
                // Execute internal user synch if users were created.
                fSyncCreatedUsers.set(true);
                // The condition check and the actual request happen inside super.run, so this
                // wrapper sees any TaskException from creation.
                try {
                    super.run(context);
                } catch (TaskException exception) {
                    // When repository-only mode was already on, a retry cannot change the outcome,
                    // so the failure is passed on.
                    if (Boolean.getBoolean(CREATE_USERS_REPOSITORY_ONLY_PROPERTY)
                            || CREATE_USERS_REPOSITORY_ONLY_FALLBACK.get()) {
                        // If already set to only create the user in the repository in the local JTS then
                        // rethrow and cause the publish to fail.
                        throw exception;
                    } else {
                        LoggingConcerns.TEMPLATES.warn(NLS.bind(Messages.getClientString("UsersHandler.ERROR_CREATING_USER", fContext.getLocales()),
                                                                finalUser.getName()), exception);
                        // Switched on before the retry so that every later user's input step also
                        // asks for repository-only creation.
                        CREATE_USERS_REPOSITORY_ONLY_FALLBACK.set(true);
                        CreateUserTaskInput input = new CreateUserTaskInput(fContext);
                        input.setRepoOnly(true);
                        // Rerun the task.
                        CreateUserTask task = new CreateUserTask(fContext.getHttpClient());
                        // A fresh CreateUserTask runs against the same execution context that the
                        // earlier input step filled.
                        task.run(context);
                    }
                }
            }
        });

        // set the resulting user UUID
        createUsersTask.addTask(new ConditionalTask(new ITask() {

            public void run(final IExecutionContext context) throws TaskException {
                // Copies the UUID from the create step so the user has one even when the search
                // step found nothing.
                CreateUserTaskOutput output = new CreateUserTaskOutput(context);
                if (output.getUserUuid() != null) {
                    finalUser.setUserUuid(output.getUserUuid());
                }
            }
        }, condition));
    }

    /**
     * Adds the last step of the composite, which sends a user synchronization request to every
     * application once at least one create step has run.
     */
    private void syncUsers(final CompositeTask createUsersTask) {
        TaskCondition condition = new TaskCondition() {
            @Override
            public boolean shouldRun(final IExecutionContext context) {
                // Read at run time, after all of the per-user create steps have had their chance
                // to set the flag.
                return fSyncCreatedUsers.get();
            }
        };
        createUsersTask.addTask(new ConditionalTask(new ITask() {
            public void run(final IExecutionContext context) throws TaskException {
                // Each application gets its own request, built from the shared admin HTTP context
                // and that application's synchronization service.
                for (Application application : fContext.getApplications()) {
                    SynchronizeUsersTaskInput input = new SynchronizeUsersTaskInput(fContext);
                    input.setAdminHttpContext(fContext.getHttpContext());
                    input.setSynchronizeUsersUri(application.getInternalUserSynchronizationService());
                    SynchronizeUsersTask task = new SynchronizeUsersTask(fContext.getHttpClient());
                    task.run(fContext);
                }
            }
        }, condition));
    }
}
