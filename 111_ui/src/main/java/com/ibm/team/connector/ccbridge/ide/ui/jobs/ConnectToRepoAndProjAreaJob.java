package com.ibm.team.connector.ccbridge.ide.ui.jobs;

import com.ibm.team.connector.ccbridge.client.ClearCaseWorkItemOps;
import com.ibm.team.connector.ccbridge.ide.ui.Messages;
import com.ibm.team.connector.ccbridge.ide.ui.TaskProviderHandlerException;
import com.ibm.team.connector.ccbridge.ide.ui.WorkItemActionUtils;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopy;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopyManager;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;

import java.util.Collection;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job that determines the one or more team repositories/project area to be returned via one of the task handler actions.  Each action for which this job is called
 * defines 'repo' or 'repo.ProjectArea':
 * <ul>
 * <li>'repo' is defined using either the REPOSITORY_URI or the QUERY_URI <b>properties</b>
 * <li>'ProjectArea' is defined using either the QUERY_URI or the REPOSITORY_URI and PROJECT_AREA <b>properties</b>
 * </ul>
 * So the action config panel may choose to define a repo without a project area, and such actions will then pass in a single repo.
 * <p>In either case, one or more repositories are returned.</p>
 * <p>This one-shot job does the repo connection and also the determination of the repo/project area.</p>
 * <p>If the REPOSITORY_USERID and REPOSITORY_PASSWORD properties are given, they are used to answer the login challenge of the repository.</p>
 */
public class ConnectToRepoAndProjAreaJob extends Job
{
    /** Descript of what repo we want */
    private Properties          properties;
    /** If true get the project area as well as the repo */
    private boolean             needProjArea;
    /** If the projArea was requested, holds it */
    private IProjectAreaHandle  projectArea;
    /** Repositories found */
    private Collection<ITeamRepository> repos;

    /**
     * @param props what server to go to and how to login (may be null)
     * @param needProjArea if true check on getting a project area as well as a repo
     */
    public ConnectToRepoAndProjAreaJob(Properties props, boolean needProjArea)
    {
        super(Messages.ConnectToRepoAndProjAreaJob_ACTION_CONNECT);
        this.properties = props;
        this.needProjArea = needProjArea;
    }
    
    /**
     * Null until run has assigned it. It also stays null when no project area was requested or
     * none was found.
     */
    public IProjectAreaHandle getProjectAreaHandle() {
        return projectArea;
    }
    
    /**
     * Null until run has assigned it. Failures in the repository lookup leave it unset.
     */
    public Collection<ITeamRepository> getTeampRepositories() {
        return repos;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    protected IStatus run(IProgressMonitor pm)
    {
        // Two units of work: one for the login and one for the project area lookup. When no
        // project area is needed, the second unit is reported by hand, so the total is always used
        // up.
        pm.beginTask(getName(), 2);
        try
        {
            // Connect to the repository
            repos = WorkItemActionUtils.loginToAvailableRepository(lookupTeamRepository(properties), new SubProgressMonitor(pm, 1));
            // An empty login result is reported as CANCEL, not ERROR. Either way the status is not
            // OK, so login() throws.
            if(repos.isEmpty())
                return new Status(IStatus.CANCEL, "com.ibm.team.connector.ccbridge.ide.ui", Messages.WorkItemActionUtils_ERROR_NO_REPOSITORY);
            if (needProjArea) {
                // Get the project area handle
                projectArea = lookupProjectAreaHandle(properties, new SubProgressMonitor(pm, 1));
            } else {
                // Keeps the two-unit total consistent when the project area step is skipped.
                pm.worked(1);
            }
        }
        catch(OperationCanceledException oe)
        {
            // A cancelled login is reported with the same message as finding no repository.
            return new Status(IStatus.CANCEL, "com.ibm.team.connector.ccbridge.ide.ui", Messages.WorkItemActionUtils_ERROR_NO_REPOSITORY);
        }
        catch(Exception e)
        {
            // Any other failure becomes ERROR and carries the exception, which login() passes into
            // the TaskProviderHandlerException it throws.
            return new Status(IStatus.ERROR, "com.ibm.team.connector.ccbridge.ide.ui", Messages.ConnectToRepoAndProjAreaJob_ERROR_FAILED_TO_CONNECT, e);
        }
        finally
        {
            // Runs on every way out, including the early return for an empty result.
            pm.done();
        }
        return Status.OK_STATUS;
    }

    /**
     * Get the handle to the team repository based on various properties in the action context
     * 
     * @return the handle to the team repository, null if not found.
     */
    public static ITeamRepository lookupTeamRepository(Properties properties) throws Exception
    {
        ITeamRepository repo = null;
        if(properties!=null)
        {
            String queryUri = properties.getProperty("QUERY_URI");
            String repoUri = properties.getProperty("REPOSITORY_URI");

            // QUERY_URI takes precedence; REPOSITORY_URI is read only when no query URI is given.
            if(queryUri != null)
            {
                repo = ClearCaseWorkItemOps.getRepoByQueryURI(queryUri);
            }
            else
            if(repoUri != null)
            {
                repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repoUri);
            }

            if(repo!=null)
            {
                // Declared final so the anonymous login handler below can capture them.
                final String login = properties.getProperty("REPOSITORY_USERID");
                final String password = properties.getProperty("REPOSITORY_PASSWORD");
                // A handler is registered only when both the user id and the password are present.
                // Otherwise this method registers nothing.
                if(login!=null && password!=null)
                {
                    ITeamRepository.ILoginHandler handler = new ITeamRepository.ILoginHandler()
                    {
                        public ITeamRepository.ILoginHandler.ILoginInfo challenge(ITeamRepository repository)
                        {
                            return new ITeamRepository.ILoginHandler.ILoginInfo()
                            {
                                public String getUserId()
                                {
                                    return login;
                                }

                                public String getPassword()
                                {
                                    return password;
                                }
                            };
                        }
                    };
                    repo.registerLoginHandler(handler);
                }
            }
        }
        return repo;
    }

    /**
     * Get the handle to the project area based on various properties on the action context
     * 
     * @return the handle to the project area, null if not found.
     * @throws Exception
     */
    public static IProjectAreaHandle lookupProjectAreaHandle(Properties context, IProgressMonitor monitor) throws Exception
    {
        IProjectAreaHandle projectArea = null;
        // Precondition: context is non-null, since getProperty is called on it directly.
        String repoUri = context.getProperty("REPOSITORY_URI");
        String projArea = context.getProperty("PROJECT_AREA");

        // A query descriptor from QUERY_URI wins. REPOSITORY_URI plus PROJECT_AREA is used only
        // when no descriptor is found.
        IQueryDescriptorHandle handle = lookupQueryDescriptor(context);
        if(handle!=null)
        {
            projectArea = getProjectAreaHandle(handle, monitor);
        }
        else
        if(repoUri!=null && projArea!=null)
        {
            projectArea = (IProjectAreaHandle) ClearCaseWorkItemOps.lookupItemHandleByLocation(repoUri, projArea);
            // The descriptor path reports progress through connect. When neither source applies,
            // the monitor is left untouched.
            monitor.done();
        }

        return projectArea;
    }

    /**
     * Get the handle to the project area based on the query descriptor
     *
     * @return the handle to the project area, null if not found.
     * @throws Exception
     */
    public static IProjectAreaHandle getProjectAreaHandle(IQueryDescriptorHandle handle, IProgressMonitor monitor) throws Exception
    {
        // The cast assumes the handle's origin is a team repository.
        ITeamRepository repo = (ITeamRepository)handle.getOrigin();
        IQueryClient client = (IQueryClient) repo.getClientLibrary(IQueryClient.class);
        IQueryDescriptorWorkingCopyManager mgr = client.getWorkingCopyManager();
        // The descriptor must be connected before getWorkingCopy can return it. The finally block
        // disconnects it even if reading the project area throws.
        mgr.connect(handle, monitor);
        try
        {
            IQueryDescriptorWorkingCopy descCopy = mgr.getWorkingCopy(handle);
            IQueryDescriptor desc = descCopy.getQueryDescriptor();
            return desc.getProjectArea();
        }
        finally
        {
            mgr.disconnect(handle);
        }
    }

    /**
     * Get the query descriptor for the given context
     */
    public static IQueryDescriptorHandle lookupQueryDescriptor(Properties context) throws Exception
    {
        IQueryDescriptorHandle handle = null;
        String queryUri = context.getProperty("QUERY_URI");
        if(queryUri!=null)
        {
            handle = ClearCaseWorkItemOps.getQueryDescriptorHandleByURI(queryUri);
        }
        return handle;
    }
    
    /**
     * Convenience method that runs this job and waits for it to finish.
     * @return the finished job
     * @throws TaskProviderHandlerException if the job did not finish successfully
     */
    public static ConnectToRepoAndProjAreaJob login(Properties context, boolean connectToProjectArea) throws Exception {
        // join blocks the caller until run has returned, so getResult is set when it is checked
        // below.
        final ConnectToRepoAndProjAreaJob job = new ConnectToRepoAndProjAreaJob(context, connectToProjectArea);
        job.schedule();
        job.join();

        // CANCEL also counts as failure here, because isOK is true only for an OK status.
        if (!job.getResult().isOK())
        {
            throw new TaskProviderHandlerException(job.getResult().getMessage(), job.getResult().getException());
        }
        return job;
    }

    /**
     * Convenience version of login() without passing any context, but which only returns true or false 
     * 
     * @return true if connected successfully
     */
    public static boolean login() {
        // Null context and no project area, so null is what gets passed on to the login. Any
        // exception, including a non-OK result, maps to false.
        boolean loggedIn = true;
        try {
            login(null, false);
        } catch (Exception e) {
            loggedIn = false;
        }
        return loggedIn;
    }
}
