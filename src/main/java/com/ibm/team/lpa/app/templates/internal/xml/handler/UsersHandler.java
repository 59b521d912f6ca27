/*
 * Reads the users section of a scenario template with SAX callbacks and turns it into a chain of
 * tasks that find, create and synchronize those users on the application servers. startElement
 * opens a User bound to the first known application and collects license and permission refs.
 * endElement fills in the user's fields from the element text and queues the user when its element
 * closes. endDocument then adds one monitored composite task. That task checks that all
 * applications share one users service, runs a search, optional photo upload, create and UUID
 * read-back per user, and ends with a user synchronization. The steps pass data through the shared
 * execution context, a per-user UUID that gates the later steps, an instance flag that enables
 * synchronization, and a static fallback flag shared by every handler in the JVM.
 */
package com.ibm.team.lpa.app.templates.internal.xml.handler;

import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.tasks.CreateUserPhotoTask;
import com.ibm.team.lpa.app.tasks.SearchUserTask;
import com.ibm.team.lpa.app.tasks.SynchronizeUsersTask;
import com.ibm.team.lpa.app.tasks.io.CreateUserPhotoTaskInput;
import com.ibm.team.lpa.app.tasks.io.CreateUserPhotoTaskOutput;
import com.ibm.team.lpa.app.tasks.io.SearchUserTaskInput;
import com.ibm.team.lpa.app.tasks.io.SearchUserTaskOutput;
import com.ibm.team.lpa.app.tasks.io.SynchronizeUsersTaskInput;
import com.ibm.team.lpa.app.tasks.util.ConditionalTask;
import com.ibm.team.lpa.app.tasks.util.TaskCondition;
import com.ibm.team.lpa.app.templates.internal.model.Application;
import com.ibm.team.lpa.app.templates.internal.model.User;
import com.ibm.team.lpa.app.templates.internal.xml.TemplateContext;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.CreateUserTask;
import com.ibm.team.lpa.common.tasks.io.CreateUserTaskInput;
import com.ibm.team.lpa.common.tasks.io.CreateUserTaskOutput;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.NLS;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UsersHandler extends AbstractTemplateHandler {

    /* Forces the sample to create the user records in the repositories only. */
    private static final String CREATE_USERS_REPOSITORY_ONLY_PROPERTY = "clmSample.createUsersRepositoryOnly"; //$NON-NLS-1$ 

    /* If the system property is not set, then we will try to call the create user service and will only fall 
     * back to creating the user only in the repository if we get an error and we cannot 
     * find a duplicate with the user's userId.
     */
    private static final AtomicBoolean CREATE_USERS_REPOSITORY_ONLY_FALLBACK = new AtomicBoolean(false);
    
    /**
     * Users in document order, with equal entries dropped at endElement, so each is created at
     * most once.
     */
    private final List<User> fUsersToCreate = new ArrayList<User>();
    /**
     * Set by the create task when it runs and read by the sync condition at execution time, not at
     * parse time.
     */
    private AtomicBoolean fSyncCreatedUsers = new AtomicBoolean(false);
    /**
     * Chosen lazily at the first user element and then reused for every user in the document.
     */
    private Application fJazzTeamServer;
    /**
     * Null outside a user element, so license and permission elements there are ignored and child
     * text elements are not applied.
     */
    private User fCurrentUser;
    
    public UsersHandler(TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask) {
        super("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/users", context, wildcards, compositeTask); //$NON-NLS-1$
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String,
     *      java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "user".equals(localName)) { //$NON-NLS-1$
            validateAttributes(qName, attributes, "id"); //$NON-NLS-1$
            
            // Without any application there is no server to attach users to, so parsing stops
            // here.
            if (fContext.getApplications().isEmpty())
                throw new SAXException(Messages.getClientString("UsersHandler.NO_JTS_SERVERS", fContext.getLocales())); //$NON-NLS-1$
            
            // Whichever application the collection's iterator returns first becomes the server for
            // all users.
            if (fJazzTeamServer == null)
                fJazzTeamServer = fContext.getApplications().iterator().next();
            // A fresh User is built for each element, even when an id repeats.
            fCurrentUser = new User(fJazzTeamServer);
            
            /* may be multiple copies of the same user so don't add it here */
            registerElement(attributes.getValue("id"), fCurrentUser); //$NON-NLS-1$

        } else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "license".equals(localName)) { //$NON-NLS-1$
            validateAttributes(qName, attributes, "ref"); //$NON-NLS-1$
            
            if (fCurrentUser != null) {
                // A license ref is added to the user whose element is open.
                fCurrentUser.addLicense(attributes.getValue("ref")); //$NON-NLS-1$
            }
        } else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "permission".equals(localName)) { //$NON-NLS-1$
            validateAttributes(qName, attributes, "ref"); //$NON-NLS-1$
            
            if (fCurrentUser != null) {
                fCurrentUser.addPermission(attributes.getValue("ref")); //$NON-NLS-1$
            }
        }
    }

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "user".equals(localName)) { //$NON-NLS-1$
            // contains relies on User equality, so a user equal to one already queued is skipped
            // and the first copy is kept.
            if (fCurrentUser != null && !fUsersToCreate.contains(fCurrentUser))
                fUsersToCreate.add(fCurrentUser);
            // Cleared so that later elements outside a user are not applied to this one.
            fCurrentUser = null;
        } else if (fCurrentUser != null) {
            // getText supplies the text for the element that is closing; each recognised child
            // element sets one field of the open user.
            if ("http://purl.org/dc/terms/".equals(uri) && "identifier".equals(localName)) { //$NON-NLS-1$
                fCurrentUser.setUserId(getText());
            } else if ("http://purl.org/dc/terms/".equals(uri) && "title".equals(localName)) { //$NON-NLS-1$
                fCurrentUser.setName(getText());
            } else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "email".equals(localName)) { //$NON-NLS-1$
                fCurrentUser.setEmail(getText());
            } else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "password".equals(localName)) { //$NON-NLS-1$
                fCurrentUser.setPassword(getText());
            } else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "photo".equals(localName)) { //$NON-NLS-1$
                fCurrentUser.setPhoto(getText());
            }
            
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.helpers.DefaultHandler#endDocument()
     */
    @Override
    public void endDocument() throws SAXException {
        // With no queued users, no monitored step is added at all.
        if (fUsersToCreate.isEmpty()) return; // we don't actually have any users to create
        
        CompositeTask createUsersTask = new CompositeTask();
        addMonitoredTask(Messages.getClientString("UsersHandler.CREATING_USER", fContext.getLocales()), createUsersTask); //$NON-NLS-1$
        // The validation runs first, so a setup with several users services fails before any user
        // is searched or created, and the sync step is added last so it sees the flag set during
        // creation.
        validateApplications(createUsersTask);
        for (final User user : fUsersToCreate) {
            createUser(createUsersTask, user.getApplication(), user);
        }
        syncUsers(createUsersTask);
    }


    /**
     * Adds a task that fails if the applications use more than one JTS server.
     * @param createUsersTask
     */
    private void validateApplications(CompositeTask createUsersTask) {
        // make sure that there is only one JTS server
        createUsersTask.addTask(new ITask() {
            public void run(IExecutionContext context) throws TaskException {
                // The users service URIs are collected in a set, so applications on the same
                // server count once. For example, three applications reporting two distinct URIs
                // give a size of 2, and the task throws.
                Set<String> /* users URIs */ jtsServers = new HashSet<String>();
                for (Application application : fContext.getApplications())
                    jtsServers.add(
                            application.getRootServicesUtil().getUsersService());
               
                if (jtsServers.size() > 1)
                    throw new TaskException(Messages.getClientString("UsersHandler.MULTIPLE_JTS_SERVERS", fContext.getLocales())); //$NON-NLS-1$
            }}
        );
    }


    /**
     * Create a CREATE_USER task.
     * @param createUsersTask
     * @param targetApplication
     * @param user
     */
    private void createUser(CompositeTask createUsersTask,
            final Application targetApplication, final User user) {
        
        // Checked at run time for each conditional task. Once a search or create has stored a UUID
        // on the user, the remaining photo and create steps are skipped.
        final TaskCondition condition = new TaskCondition() {
            @Override
            public boolean shouldRun(IExecutionContext context) {
                return (user.getUserUuid() == null); // only if we don't already know the user
            }};
                
        // search for an existing user (or use the retrieved uuid)
        
        createUsersTask.addTask(new ITask() {
            public void run(IExecutionContext context) throws TaskException {
                // Builds the search parameters on the execution context shared with the
                // SearchUserTask added next.
                SearchUserTaskInput input = new SearchUserTaskInput(context);
                input.setGetUserUri(targetApplication.getInternalJTSUsersService());
                input.setUserId(user.getUserId());
            }}
        );
        
        createUsersTask.addTask(
                new SearchUserTask(
                    LPAServiceContext.getCurrent().getInternalHttpClient()));
        
        createUsersTask.addTask(new ITask() {

            public void run(IExecutionContext context) throws TaskException {
                SearchUserTaskOutput output = new SearchUserTaskOutput(context);
                // A null UUID is left untouched, so the condition stays true and the user goes on
                // to be created.
                if (output.getUserUuid() != null)
                    user.setUserUuid(output.getUserUuid());
            }
        });
        
        // Upload steps are added only when the named photo exists as a classpath resource under
        // /templates/photo/. Otherwise the user is created without photo data.
        if (user.getPhoto() != null &&
                getClass().getResource("/templates/photo/" + user.getPhoto()) != null){ //$NON-NLS-1$
            // upload the user photo if necessary
            createUsersTask.addTask(new ConditionalTask(new ITask() {
                public void run(IExecutionContext context) throws TaskException {
                    CreateUserPhotoTaskInput input = new CreateUserPhotoTaskInput(context);
                    // The resource URL is looked up again at run time and passed to the upload.
                    input.setMemberPhotoUrl(getClass().getResource("/templates/photo/" + user.getPhoto())); //$NON-NLS-1$
                    input.setPostMemberPhotoUri(targetApplication.getInternalJTSMemberPhotoService());
                }
            }, condition));

            
            createUsersTask.addTask(new ConditionalTask(
                    new CreateUserPhotoTask(
                            LPAServiceContext.getCurrent().getInternalHttpClient()), condition));
        }
        
        // create the user
        
        createUsersTask.addTask(new ConditionalTask(new ITask() {
            public void run(IExecutionContext context) throws TaskException {
                CreateUserTaskInput input = new CreateUserTaskInput(fContext);
                input.setPostContributorUri(targetApplication.getInternalJTSUserService());
                // A null license or role set is sent as an empty set rather than null.
                if (user.getLicenses() != null)
                    input.setLicenses(user.getLicenses());
                else
                    input.setLicenses(Collections.<String>emptySet());
                input.setMail(user.getEmail());
                
                // Photo output from the upload step is read only when the user names a photo.
                if (user.getPhoto() != null) {
                    CreateUserPhotoTaskOutput output = new CreateUserPhotoTaskOutput(context);
                    
                    String photoLocation = output.getPhotoLocation();
                    String photoSize = output.getPhotoSize();
                    String photoContentType = output.getPhotoContentType();
                    String photoChecksum = output.getPhotoChecksum();
                    
                    // All four photo values must be present; if any is null, none is copied and
                    // the user is created without a photo.
                    if (photoLocation != null && photoSize != null &&
                        photoContentType != null && photoChecksum != null) {
                        input.setPhotoLocation(photoLocation);
                        input.setPhotoSize(photoSize);
                        input.setPhotoContentType(photoContentType);
                        input.setPhotoChecksum(photoChecksum);
                    }    
                }
                
                input.setName(user.getName());
                input.setPassword(user.getPassword());
                
                // Repository-only mode applies when the system property is true or an earlier
                // failure has set the static fallback.
                if (Boolean.getBoolean(UsersHandler.CREATE_USERS_REPOSITORY_ONLY_PROPERTY) || 
                        CREATE_USERS_REPOSITORY_ONLY_FALLBACK.get())
                    input.setRepoOnly(true);
                else
                    input.setRepoOnly(false);
                
                if (user.getPermissions() != null)
                    input.setRoles(user.getPermissions());
                else
                    input.setRoles(Collections.<String>emptySet());
                input.setUserId(user.getUserId());
                
            }}, condition));
        
        // ConditionalTask is subclassed inline so a failed creation can fall back instead of
        // failing at once.
        createUsersTask.addTask(new ConditionalTask(new CreateUserTask(LPAServiceContext.getCurrent().getInternalHttpClient()), condition) {

            /* (non-Javadoc)
             * @see com.ibm.team.lpa.app.tasks.util.ConditionalTask#run(com.ibm.team.lpa.automation.IExecutionContext)
             */
            @Override
            public void run(IExecutionContext context) throws TaskException {
                // Set each time this task runs, before delegating, so the sync step runs even if
                // the creation then fails.
                fSyncCreatedUsers.set(true);    // to start the synchronization process if we created any users
                try {
                    super.run(context); // let the original task execute the create
                } catch (TaskException e) {
                    
                    // look for an existing user with the user id and assume that we can go with that user id
                    
                    if (Boolean.getBoolean(CREATE_USERS_REPOSITORY_ONLY_PROPERTY)
                            || CREATE_USERS_REPOSITORY_ONLY_FALLBACK.get())
                        throw e; // already creating in the repository only, so there is nothing to fall back to
                    
                    try {
                        // If a contributor with this user id already exists, the failure is
                        // swallowed and that existing user is accepted.
                        if (LPAServiceContext.getCurrent().getContributorService().fetchContributorByUserId(user.getUserId()) != null)
                            return;
                        
                        // The failure is logged as a warning with the user's name and the original
                        // exception before falling back.
                        LoggingConcerns.TEMPLATES.warn(new Object[]{NLS.bind(
                                Messages.getClientString("UsersHandler.ERROR_CREATING_USER", fContext.getLocales()), //$NON-NLS-1$
                                user.getName()), e});
                        
                        // we did not get a user with the userId, so just create the user in the repos
                        
                        CREATE_USERS_REPOSITORY_ONLY_FALLBACK.set(true);
                        
                        CreateUserTaskInput input = new CreateUserTaskInput(fContext);
                        input.setRepoOnly(true);
                        // A fresh CreateUserTask is run on the same execution context.
                        new CreateUserTask(LPAServiceContext.getCurrent().getInternalHttpClient()).run(context);
                        
                    } catch (TeamRepositoryException e1) {
                        // A repository lookup error is wrapped so it surfaces as a TaskException
                        // from this task.
                        throw new TaskException(e1);
                    }
                    
                }
            }
        });
        
        createUsersTask.addTask(new ConditionalTask(new ITask() {
            
            public void run(IExecutionContext context) throws TaskException {
                // Reads the UUID produced by the create task. The condition is still true here
                // because no UUID has been stored yet.
                CreateUserTaskOutput output = new CreateUserTaskOutput(context);
                if (output.getUserUuid() != null)
                    user.setUserUuid(output.getUserUuid());
            }
        }, condition));
        
    }


    /**
     * Adds a task that synchronizes the users of all applications if any users were created.
     * @param createUsersTask
     */
    private void syncUsers(CompositeTask createUsersTask) {
        // Evaluated after all per-user tasks have run, so it sees whether any create task ran.
        final TaskCondition condition = new TaskCondition() {
            @Override
            public boolean shouldRun(IExecutionContext context) {
                return fSyncCreatedUsers.get();
            }};
               
        createUsersTask.addTask(new ConditionalTask(new ITask() {
            
            public void run(IExecutionContext context) throws TaskException {
                // sync all of the JTS servers (there could be duplicates, but that's OK)
                
                for (Application application : fContext.getApplications()) {
                    SynchronizeUsersTaskInput input = new SynchronizeUsersTaskInput(fContext);
                    // Each application's synchronization service is used in turn, so applications
                    // sharing one server are synchronized more than once.
                    input.setSynchronizeUsersUri(application.getInternalUserSynchronizationService());
                    new SynchronizeUsersTask().run(fContext);
                }
            }
        }, condition));        
    }

}
