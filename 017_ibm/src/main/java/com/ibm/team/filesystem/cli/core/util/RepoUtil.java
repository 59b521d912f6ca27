package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.CommandLineCore;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.internal.ScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.internal.aliases.UuidAlias;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.subcommands.ITypedPreferenceRegistry;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.internal.MetronomeModel;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.rest.util.LoginUtil;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.ILifecycleRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsContext;
import com.ibm.team.filesystem.client.rest.parameters.ParmsFindShareablesList;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspaceDetails;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGuessRepositoryURI;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogin;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRegisteredSandboxes;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveChangeSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourceProperties;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxPaths;
import com.ibm.team.filesystem.client.rest.parameters.ParmsTeamRepository;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.client.util.IRepositoryRecord;
import com.ibm.team.filesystem.client.util.IRepositoryRegistry;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.SandboxDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoriesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceComponentDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceFlowEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareablesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertiesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.SandboxPathsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineHistoryEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.GetBaselinesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.GetWorkspaceDetailsErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.GetWorkspaceDetailsResultDTO;
import com.ibm.team.process.client.IAccessGroupClientService;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ServerStateCheckException;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.transport.ServiceMethodInvocationError;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.TeamServerFactory;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IApplicationEndListener;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.NamedOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.util.IndentingPrintStream;
import com.ibm.team.rtc.cli.infrastructure.internal.util.StringUtil;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IGenericQueryNode;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.rest.IScmRestService;
import com.ibm.team.scm.common.internal.rest.dto.VersionableDTO;
import com.ibm.team.scm.common.internal.rest.dto.WorkspaceDTO;
import com.ibm.team.scm.common.internal.rest.dto.WorkspaceListDTO;
import com.ibm.team.scm.common.internal.rest.dto.WorkspaceListItemDTO;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponent2;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmComponent2List;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionableIdentifier;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionableIdentifierList;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionablePath;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionablePathList;
import com.ibm.team.scm.common.rest.IScmRichClientRestService;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Static repository utility methods
 */
public abstract class RepoUtil {

    /**
     * an enum of FS client supported item type
     */
    public static enum ItemType {
        /**
         * getType gives the lower-case word shown in messages, e.g. in validateItemRepos.
         */
        WORKSPACE("workspace"), //$NON-NLS-1$
        STREAM("stream"), //$NON-NLS-1$
        COMPONENT("component"), //$NON-NLS-1$
        CHANGESET("changeset"), //$NON-NLS-1$
        CHANGE("change"), //$NON-NLS-1$
        SNAPSHOT("snapshot"), //$NON-NLS-1$
        BASELINE("baseline"), //$NON-NLS-1$
        VERSIONABLE("versionable"), //$NON-NLS-1$
        CONTRIBUTOR("contributor"), //$NON-NLS-1$
        PROJECTAREA("projectarea"), //$NON-NLS-1$
        TEAMAREA("teamarea"), //$NON-NLS-1$
        WORKITEM("workitem"), //$NON-NLS-1$
        ACCESSGROUP("accessgroup"), //$NON-NLS-1$
        /**
         * Aliases of UNKNOWN type are accepted wherever a specific type is expected, e.g. in
         * getComponentByLookupUuidAliasAndName and getAccessGroup.
         */
        UNKNOWN("Unknown"); //$NON-NLS-1$
        private final String type;

        private ItemType(String type)
        {
            this.type = type;
        }

        public String getType() {
            return type;
        }

    }

    /**
     * Records which service methods are called during the run and prints call counts and times per
     * interface to stderr when the application ends.
     */
    private static class TripListener implements IApplicationEndListener, IListener
    {
        private final ITeamRepository repo;
        /**
         * Case-insensitive name order gives a stable row order in the printed table.
         */
        private static class ClassNameComparator implements Comparator<Class<?>> {
            public int compare(Class<?> o1, Class<?> o2) {
                return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
            }
        }
        public static class MethodNameComparator implements Comparator<Method> {
            public int compare(Method o1, Method o2) {
                return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
            }
        }
        @SuppressWarnings("unused")
        private int methodCount = 0;

        /**
         * Each service interface maps to the distinct methods called on it.
         */
        private final Map<Class<?>, Set<Method>> serviceMap;

        public TripListener(ITeamRepository repository) {
            this.repo = repository;
            serviceMap = new HashMap<Class<?>, Set<Method>>();
            // Registers for service-method events so handleEvents sees each call.
            repo.statistics().addGenericListener("com.ibm.team.repository.statistics.serviceMethod", this); //$NON-NLS-1$
            MetronomeModel model = MetronomeModel.getInstance();
            model.addedRepository(repository);
            // Resetting the counters means only calls made after this point are reported.
            model.resetServiceMethodStats(repo.statistics());
        }

        public void run(IClientConfiguration config) {
            PrintStream out = config.getContext().stderr();
            out.println("Service Trip Statistics:");
            IStatistics stats = repo.statistics();
            // Events stop being received before the counts are read.
            stats.purgeGenericListener(this);
            MetronomeModel model = MetronomeModel.getInstance();
            TreeSet<Class<?>> orderedClasses = new TreeSet<Class<?>>(new ClassNameComparator());
            orderedClasses.addAll(serviceMap.keySet());
            List<String> vals = new ArrayList<String>(serviceMap.size() * 8);
            // The table is flattened row by row, three strings per row: name, calls, time.
            Collections.addAll(vals, new String[] { "Interface/method", "Calls", "Time" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            long totalElapsedTime = 0;
            for (Class<?> service: orderedClasses) {
                String serviceFullName = service.getName();
                // "a.b.IFoo" becomes "IFoo".
                String serviceName = serviceFullName.substring(serviceFullName.lastIndexOf('.')+1);
                int serviceCallCount = 0;
                long serviceElapsedTime = 0;

                for (Method serviceMethod : serviceMap.get(service)) {
                    // The service row is the sum over its methods.
                    serviceCallCount += model.getMethodCallCount(stats, service, serviceMethod);
                    serviceElapsedTime += model.getMethodElapsedTime(stats, service, serviceMethod);
                }
                totalElapsedTime += serviceElapsedTime;
                // Service rows are indented two spaces, and method rows four.
                Collections.addAll(vals, new String[] { "  " + serviceName, Integer.toString(serviceCallCount), serviceElapsedTime + "ms" }); //$NON-NLS-1$ //$NON-NLS-2$
                TreeSet<Method> orderedMethods = new TreeSet<Method>(new MethodNameComparator());
                orderedMethods.addAll(serviceMap.get(service));
                for (Method serviceMethod : orderedMethods) {
                    Collections.addAll(vals, new String[] { "    " + serviceMethod.getName(), Long.toString(model.getMethodCallCount(stats, service, serviceMethod)), " " + model.getMethodElapsedTime(stats, service, serviceMethod) + "ms" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
            }
            StringUtil.printTable(new IndentingPrintStream(out), new StringUtil.PaddingInstruction[] { StringUtil.PaddingInstruction.LEFT_WITH_ALTERNATING_DOTS, StringUtil.PaddingInstruction.RIGHT_WITH_SPACE, StringUtil.PaddingInstruction.RIGHT_WITH_SPACE }, vals.toArray(new String[vals.size()]));
            out.println("-- Total time in service calls: " + totalElapsedTime + "ms"); //$NON-NLS-1$ //$NON-NLS-2$

            // Deregisters the listener added in the constructor.
            repo.statistics().removeGenericListener("com.ibm.team.repository.statistics.serviceMethod", this); //$NON-NLS-1$
        }

        public void handleEvents(List events) {
            for (Object eventObj: events) {
                IPropertyChangeEvent event = (IPropertyChangeEvent)eventObj;
                Object eventObject = event.getObject();
                // Only events whose object is a Method are counted.
                if (eventObject instanceof Method) {
                    Method eventMethod = (Method)eventObject;
                    Class<?> service = eventMethod.getDeclaringClass();
                    // The first event for a service creates its set. The set drops repeated
                    // methods.
                    if (!serviceMap.containsKey(service)) {
                        serviceMap.put(service, new HashSet<Method>());
                        methodCount ++;
                    }
                    serviceMap.get(service).add(eventMethod);
                }
            }
        }

    }


    private static Log logger = LogFactory.getLog(RepoUtil.class.getName());

    /**
     * Parses the max-results argument given by the option
     * {@link CommonOptions#OPT_MAXRESULTS CommonOptions#OPT_MAXRESULTS}. Equivalent to calling
     * {@link RepoUtil#getMaxResultsOption(ICommandLine, NamedOptionDefinition, String) getMaxResultsOption(cli, CommonOptions.OPT_MAXRESULTS, Messages.RepoUtil_MaxResultNumberFormatException)}.
     *
     * @param cli the command line
     */
    public static int getMaxResultsOption(ICommandLine cli) throws FileSystemException {
        return getMaxResultsOption(cli, CommonOptions.OPT_MAXRESULTS, Messages.RepoUtil_MaxResultNumberFormatException);
    }

    /**
     * Parses the max-results argument, using the specified default value. Equivalent to calling
     * {@link RepoUtil#getMaxResultsOption(ICommandLine, NamedOptionDefinition, String, int) getMaxResultsOption(cli, CommonOptions.OPT_MAXRESULTS, Messages.RepoUtil_MaxResultNumberFormatException, defaultValue)}.
     *
     * @param cli the command line
     */
    public static int getMaxResultsOption(ICommandLine cli, int defaultValue) throws FileSystemException {
        return getMaxResultsOption(cli, CommonOptions.OPT_MAXRESULTS, Messages.RepoUtil_MaxResultNumberFormatException, defaultValue);
    }

    /**
     * Parses the max-results argument, using the default value of 10 if the max-results argument is not present.
     * Equivalent to calling {@link RepoUtil#getMaxResultsOption(ICommandLine, NamedOptionDefinition, String, int) getMaxResultsOption(cli, option, message, 10)}.
     *
     * @param cli the command line
     */
    public static int getMaxResultsOption(ICommandLine cli, NamedOptionDefinition option, String message)
        throws FileSystemException
    {
        return getMaxResultsOption(cli, option, message, /*default=*/10);
    }

    /**
     * Parses the max-results argument.
     *
     * @param cli the command line
     * @param option the option used to invoke the max results argument
     * @param message the message to be thrown
     * @param defaultValue the default value to use if the max result argument is not present
     * @return the max result value; values that are not positive integers are rejected
     */
    public static int getMaxResultsOption(ICommandLine cli, NamedOptionDefinition option, String message, int defaultValue)
        throws FileSystemException
    {
        // A caller-supplied default is returned as given, without the positivity check.
        int maxResults = defaultValue;
        if (cli.hasOption(option)) {
            String maxResultsString = cli.getOption(option);
            try {
                // Non-numeric text and values beyond int range, such as "2147483648", are reported
                // with the caller's message.
                maxResults = Integer.parseInt(maxResultsString);
            } catch (NumberFormatException e) {
                throw StatusHelper.argSyntax(NLS
                    .bind(message, maxResultsString));
            }

            // "0" and "-5" parse but are rejected with the same message as unparsable input.
            if (maxResults <= 0) {
                throw StatusHelper.argSyntax(NLS.bind(
                    message, maxResultsString));
            }
        }
        return maxResults;
    }

    /**
     * Helper method to get the repository URI from a sandbox path.
     *
     * @param config the client configuration
     * @param client The filesystem rest client
     * @param path The path being checked
     * @return the repository URI if it can be determined, otherwise an exception is thrown
     */
    public static String getRepoUri(IScmClientConfiguration config, IFilesystemRestClient client, ILocation path)
        throws FileSystemException
    {
        Map<String, List<ISandboxWorkspace>> repoIdToWs = RepoUtil.getRepoIds(config, client,
            path);

        // Exactly one repository must be found for the path. Zero or several is an error listing
        // each repository by URI, or by id when the URI is unknown.
        if (repoIdToWs.keySet().size() != 1) {

            StringBuilder builder = new StringBuilder();

            for (String id : repoIdToWs.keySet()) {
                String uri = null;

                try {
                    uri = config.getRepositoryURI(id, null);
                } catch (CLIFileSystemClientException e) {
                    // Only status code 47 is tolerated here, in which case the repository is shown
                    // by id. Any other lookup failure propagates.
                    if (e.getStatus().getCode() != 47) {
                        throw e;
                    }
                }

                String uriText = uri;

                if (uriText == null) {
                    uriText = NLS.bind(Messages.RepoUtil_REPO_ID_DISPLAY_TEXT, id);
                    logger.warn(NLS.bind(Messages.RepoUtil_CANNOT_DETERMINE_REPO_URI, id, getWorkspacesString(repoIdToWs.get(id))));
                }

                builder.append(uriText);
                builder.append('\n');
            }

            // With no repositories found, the list would be empty, so the literal placeholder is
            // bound into the message instead.
            if (builder.length() == 0) {
                builder.append("No");
            }

            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_99,
                builder.toString()));
        }

        String repositoryId = repoIdToWs.keySet().iterator().next();
        // The workspaces are passed along so a failed URI lookup can name them.
        String repositoryUri = getRepoUri(config, client, repositoryId, repoIdToWs.get(repositoryId));

        return repositoryUri;
    }

    /**
     * Helper method that returns a map of repository-id to ISandboxWorkspace from a sandbox path.
     *
     * @param config the client configuration
     * @param client The filesystem rest client
     * @param path The path being checked
     * @return the map of repository-id to ISandboxWorkspace list
     */
    public static Map<String, List<ISandboxWorkspace>> getRepoIds(IScmClientConfiguration config, IFilesystemRestClient client, ILocation path)
        throws FileSystemException {

        // Workspaces are grouped by repository id. Order within each list follows the sandbox
        // lookup, while key order is unspecified because a HashMap is used.
        List<ISandboxWorkspace> wsList = RepoUtil.findWorkspacesInSandbox(
            client, new Path(path.toOSString()), config);

        Map<String, List<ISandboxWorkspace>> repoIdToWs = new HashMap<String, List<ISandboxWorkspace>>();

        for (ISandboxWorkspace ws : wsList) {
            if (repoIdToWs.get(ws.getRepositoryId()) == null) {
                repoIdToWs.put(ws.getRepositoryId(), new ArrayList<ISandboxWorkspace>());
            }

            repoIdToWs.get(ws.getRepositoryId()).add(ws);
        }

        return repoIdToWs;
    }

    /**
     * Gets a connection by determining the repository from
     * --url or ancestor directory.
     */
    public static ITeamRepository loginUrlArgAnc(IScmClientConfiguration config, IFilesystemRestClient client)
        throws FileSystemException
    {
        // An explicit --uri wins. Otherwise the repository is deduced from the sandbox containing
        // the current directory, which must map to exactly one repository.
        ICommandLine subargs = config.getSubcommandCommandLine();
        if (subargs.hasOption(CommonOptions.OPT_URI)) {
            return RepoUtil.login(config, client, config.getConnectionInfo(null, CommonOptions.OPT_URI, true, true));
        } else {
            String uri = getRepoUri(config, client, new PathLocation(config.getContext().getCurrentWorkingDirectory()));
            ConnectionInfo info = config.getConnectionInfo(uri, null, true, true);
            return RepoUtil.login(config, client, info);
        }
    }

    /**
     * Get a connection for a repository by looking at a given location
     *
     * @param path an ILocation or null
     * @param config the configuration to get the repository registry
     * @return a logged in repository connection
     */
    public static ITeamRepository loginOnPath(IScmClientConfiguration config, IFilesystemRestClient client, ILocation path)
        throws FileSystemException
    {
        // A null path falls back to --uri or the current directory.
        if (path == null) {
            return loginUrlArgAnc(config, client);
        }

        String uri = RepoUtil.getRepoUri(config, client, path);

        ConnectionInfo info = config
            .getConnectionInfo(uri);

        return RepoUtil.login(config, client, info);
    }

    /**
      * Get connection for a list of repositories by looking at a
     * list of given location(s)
     *
     * @param paths a list of ILocation or null
     * @param config the configuration to get the repository registry
     * @return logged in repository connections
     */
    public static List<ITeamRepository> loginOnPaths(IScmClientConfiguration config, IFilesystemRestClient client, List<ILocation> paths)
        throws FileSystemException {

        List<ITeamRepository> repos = new ArrayList<ITeamRepository>();

        // With no paths, a single login is done from --uri or the current directory. Otherwise
        // there is one entry per path, so paths in the same repository add repeated entries.
        if ((paths == null) || (paths.size() == 0)) {
            ITeamRepository repo = loginUrlArgAnc(config, client);
            repos.add(repo);
        } else {
            for (ILocation path : paths) {

                ITeamRepository repo = loginOnPath(config, client, path);
                repos.add(repo);

            }
        }

        return repos;
    }

    /**
     * Gets a connection by determining the repository from
     * --url or ancestor directory and only if failed do lookup on a given path
     */
    public static ITeamRepository loginUrlArgAncOrOnPath(IScmClientConfiguration config, IFilesystemRestClient client, ILocation path)
        throws FileSystemException
    {
        ITeamRepository repo = null;
        try {
            // Only CLIFileSystemClientException triggers the path-based fallback. Other exceptions
            // propagate.
            repo = loginUrlArgAnc(config, client);
        } catch (CLIFileSystemClientException e) {
            repo = loginOnPath(config, client, path);
        }
        return repo;
    }

    /**
     * Gets a connection by determining the repository from
     * --url or ancestor directory and only if failed do lookup on a given path
     */
    public static List<ITeamRepository> loginUrlArgAncOrOnPaths(IScmClientConfiguration config, IFilesystemRestClient client, List<ILocation> paths)
        throws FileSystemException {

        List<ITeamRepository> repos = new ArrayList<ITeamRepository>();

        try {
            ITeamRepository repo = loginUrlArgAnc(config, client);
             repos.add(repo);
        } catch (CLIFileSystemClientException e) {
            // The fallback replaces the whole list, so nothing from the failed attempt is kept.
            repos = loginOnPaths(config, client, paths);
        }
        return repos;
    }

    /**
     * Opens a connection using a command line argument as a repository selector, falling back on
     * --url or ancestor
     * directory if the command line argument is not a valid selector or was not explicitly provided
     */
    public static ITeamRepository loginUrlArgAncestor(IScmClientConfiguration config, IFilesystemRestClient client, IScmCommandLineArgument arg)
        throws FileSystemException
    {
        // The argument's repository selector is used only when it was given explicitly. A selector
        // inferred by default is ignored.
        if (arg == null || arg.getRepositorySelector() == null || !arg.isRepoExplicit()) {
            return loginUrlArgAnc(config, client);
        } else {
            return RepoUtil.login(config, client, config.getConnectionInfo(arg.getRepositorySelector()));
        }
    }

    /**
     * Looks up a repository uri in the repo registry and also in the shared repository connections
     * @param repoUri The repository uri
     * @param config the client configuration
     * @return the lookup uri or null if it can't be found
     */
    public static String lookupRepoUri(String repoUri, IScmClientConfiguration config) {

        // The result is null when neither the registry nor a shared connection recognises the
        // input, even if the input itself is a usable URI.
        String lookupRepoUri = repoUri;
        boolean found = false;

        // lookup in repo registry
        IRepositoryRegistry reg = config.getRepositoryRegistry();
        // A registry record replaces the input with its stored URL before the shared-connection
        // lookup.
        IRepositoryRecord repoRec = reg.getRecord(repoUri);
        if (repoRec != null) {
            lookupRepoUri = repoRec.getUrl();
            found = true;
        }
        // try the shared repository to get repo uri
        try {
            // A missing connection and any other failure are ignored. A hit replaces the value
            // with the connection's own URI.
            ITeamRepository repo = getSharedRepository(lookupRepoUri, false);
            lookupRepoUri = repo.getRepositoryURI();
            found = true;
        } catch (Exception e) {
        }

        return found ? lookupRepoUri : null;
    }

    /**
     * Check to see if the passed repo uris are the same
     * @param repoUri1 The first repo uri
     * @param repoUri2 The second repo uri
     * @param config
     * @return true if they match, otherwise false
     */
    public static boolean isRepoUriSame(String repoUri1, String repoUri2, IScmClientConfiguration config) {
        // Two nulls are equal, while exactly one null is not.
        if (repoUri1 == null && repoUri2 == null) {
            return true;
        }

        if (repoUri1 == null || repoUri2 == null) {
            return false;
        }

        // check to see if the repo uri can be cross referenced against the repo registry or the repository itself
        String lookupUri1 = lookupRepoUri(repoUri1, config);
        repoUri1 = lookupUri1 == null ? repoUri1 : lookupUri1;
        repoUri1 = repoUri1.endsWith("/") ? repoUri1.substring(0, repoUri1.length() - 1) : repoUri1; //$NON-NLS-1$
        String lookupUri2 = lookupRepoUri(repoUri2, config);
        repoUri2 = lookupUri2 == null ? repoUri2 : lookupUri2;
        repoUri2 = repoUri2.endsWith("/") ? repoUri2.substring(0, repoUri2.length() - 1) : repoUri2; //$NON-NLS-1$

        return repoUri1.equals(repoUri2);
    }

    /**
     * Authenticates into the specified team repository and caches the connection info for it
     * @param info A connection record containing the repository location and authentication
     *            credentials
     * @return a usable connection to the requested team repository
     * @throws FileSystemException
     */
    public static ITeamRepository login(IScmClientConfiguration config, IFilesystemRestClient client, ConnectionInfo info)
        throws FileSystemException
    {
        // A null info is a programming error, not a user error.
        if (info == null)
            throw new IllegalArgumentException();

        // Credential kinds are exclusive. A certificate cannot be combined with a username or
        // smart card, and a smart card cannot be combined with a certificate or password. Username
        // with password, Kerberos and integrated Windows pass this check.
        if ((info.getCertificateFile() != null && (info.getUsername() != null || info.isSmartCard()))
            || (info.isSmartCard() && (info.getCertificateFile() != null || info.getPassword() != null)))
        {
            throw StatusHelper.argSyntax(NLS.bind(
                Messages.ClientConfiguration_INVALID_ARGS,
                new String[] {
                              CommonOptions.OPT_USERNAME.getName(), CommonOptions.OPT_PASSWORD.getName(),
                              CommonOptions.OPT_CERTIFICATE_FILE.getName(), CommonOptions.OPT_PASSWORD.getName(),
                              CommonOptions.OPT_SMART_CARD.getName(), CommonOptions.OPT_USERNAME.getName() }));
        }
        // The daemon is asked first whether it already holds a session for this URI. Any failure
        // of that query is reported as a login failure for info.
        ParmsTeamRepository repoParms = new ParmsTeamRepository();
        repoParms.repositoryUrl = info.getURI();
        TeamRepositoryDTO repoDTO = null;
        try {
            repoDTO = client.getTeamRepository( repoParms, null);
        } catch (Exception e) {
            throw StatusHelper.login(info, e);
        }
        //Already logged in?
        if (repoDTO != null && repoDTO.getContributorItemIdLoggedInContributor() != null) { //already logged in
            // An existing session is reused when the cached contributor UUID and the user id
            // (ignoring case) both match it. With no cached UUID, the user id must match exactly,
            // including case. Any other session on this repository is an error, not a second
            // login.
            if ((info.getUserUUID() != null 
                    && info.getUserUUID().getUuidValue().equals( repoDTO.getContributorItemIdLoggedInContributor())
                    && info.getUsername().equalsIgnoreCase(repoDTO.getUserId()))
                || (info.getUserUUID() == null && info.getUsername().equals(repoDTO.getUserId()))) {

                // The shared connection must already be logged in here. getSharedRepository throws
                // IllegalArgumentException otherwise.
                ITeamRepository repo = getSharedRepository(repoDTO.getRepositoryURI(), true);
                // Trip statistics are gathered only in this debug mode and printed at application
                // end.
                if (ScmClientConfiguration.DEBUG_TRIPS) {
                    config.addApplicationEndListener(new TripListener(repo));
                }
                return repo;
            } else { //already logged into repo as someone else
                // The message names the URI, the requested user, the user already logged in, and
                // the application name.
                throw StatusHelper.login(NLS.bind(
                    Messages.RepoUtil_ALREADY_LOGGED_IN,
                    new String[] { info.getURI(), info.getUsername(), repoDTO.getUserId(), config.getContext().getAppName() }), null);
            }
        }
        ParmsLogin loginParms = new ParmsLogin();
        loginParms.repositoryUrl = info.getURI();
        loginParms.userId = info.getUsername();
        loginParms.password = info.getPassword();
        loginParms.certificateFile = info.getCertificateFile() != null ? info.getCertificateFile().toOSString() : null;
        loginParms.smartCard = info.isSmartCard();
        loginParms.kerberos = info.isKerberos();
        loginParms.integratedWindows = info.isIntegratedWindows();
        ITypedPreferenceRegistry prefs = ((ScmClientConfiguration)config).getPersistentPreferences();
        
        // -1 means no preference, so the daemon's default timeout stays.
        int timeout = prefs.getConnectionTimeout();
        if (timeout != -1) {
            loginParms.connectionTimeoutInSeconds = timeout;
            
        }
        int contentTransferThreads = prefs.getContentTransferThreads();
        //Clamp the thread count to the range 1..50.
        contentTransferThreads = Math.max(1, Math.min(50, contentTransferThreads));
        // The thread count is clamped just above: 0 becomes 1, 200 becomes 50, 8 stays 8. The
        // setter is static on SCMPlatform, not tied to this connection.
        SCMPlatform.setMaxContentThreads(contentTransferThreads);
        
        // The URL is validated only on the fresh-login path. An existing session returns before
        // this point. Any non-zero result is treated as invalid.
        if (TeamServerFactory.INSTANCE.validateURL(loginParms.repositoryUrl) != 0) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_3,
                loginParms.repositoryUrl));
        }
        
        // Proxy settings come from the environment and must be in loginParms before postLogin.
        configureProxy(config, loginParms);
        ITeamRepository repo = null;
        try {
            client.postLogin(loginParms, null);
        } catch (ServerStateCheckException e) {
            // Shut down the daemon and ask the caller to rerun the command.
            ILifecycleRestClient ilrc = (ILifecycleRestClient) SubcommandUtil.startDaemon(ILifecycleRestClient.class, config.getSandboxes(), config);
            try {
                // If the shutdown itself fails, the original state mismatch is reported instead of
                // a rerun request.
                ilrc.postShutdown();
            } catch (TeamRepositoryException e1) {
                throw StatusHelper.serverStateMismatch(e);
            }
            // Even after a clean shutdown the command does not continue. The caller is told to run
            // it again.
            throw StatusHelper.requestRerun();
        } catch (TeamRepositoryException e) {
            throw StatusHelper.login(info, e);
        } catch (OperationCanceledException e) {
            // A canceled login carries no cause of its own, so the connection's last error is
            // reported instead.
            repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(loginParms.repositoryUrl);
            Throwable t = repo.getLastError();
            throw StatusHelper.login(info, t);
        }
        // After a successful postLogin, the shared connection for the same URI must exist and be
        // logged in.
        repo = getSharedRepository(info.getURI(), true);
        if (ScmClientConfiguration.DEBUG_TRIPS) {
            config.addApplicationEndListener(new TripListener(repo));
        }
        // Caching the contributor UUID lets a later call take the UUID branch of the
        // existing-session check above.
        if (repo.loggedInContributor().getItemId() != null) {
            info.setUserUUID(repo.loggedInContributor().getItemId()); //cache it now while its easier.
        }
        // Recording info here makes it available to later lookups by URI, such as
        // isConnectionInfoCached.
        config.updateConnectionInfo(info, repo);
        return repo;
    }

    /**
     * Configures the login parameters to use the correct proxy server and access credentials
     * (if any) to be used for its connections.
     *
     * @param config the configuration
     * @param loginParms the login parameters to configure
     */
    protected static void configureProxy(IScmClientConfiguration config, ParmsLogin loginParms) throws FileSystemException {
        // The proxy fields are reset first so that, when no proxy applies, nothing set earlier on
        // these parameters survives.
        loginParms.proxyHost = null;
        loginParms.proxyPort = -1;
        loginParms.proxyUserName = null;
        loginParms.proxyPassword = null;

        final String protocol;
        final String host;

        try {
            URI repoURI = new URI(loginParms.repositoryUrl);
            // Lower-casing with Locale.ENGLISH keeps the variable name stable under locales with
            // other case rules, such as Turkish dotless i.
            protocol = repoURI.getScheme().toLowerCase(Locale.ENGLISH);
            host = repoURI.getHost();
        } catch (URISyntaxException e) {
            throw StatusHelper.argSyntax(NLS.bind(
                Messages.RepoUtil_3, loginParms.repositoryUrl));
        }

        Map<String, String> env = config.getContext().environment();
        // Only lower-case variable names are read. The protocol-specific variable, e.g.
        // "https_proxy" for an https repository, takes precedence over "all_proxy", and an empty
        // value counts as unset.
        String noProxy = env.get("no_proxy"); //$NON-NLS-1$

        String proxy = env.get(protocol + "_proxy"); //$NON-NLS-1$
        if (proxy != null && proxy.length() != 0) {
            configureProxy(config, loginParms, proxy, protocol, host, noProxy);
            return;
        }

        proxy = env.get("all_proxy"); //$NON-NLS-1$
        if (proxy != null && proxy.length() != 0) {
            configureProxy(config, loginParms, proxy, protocol, host, noProxy);
        }
    }

    /**
     * Validates one proxy value and copies host, port and decoded credentials into the login
     * parameters, unless no_proxy exempts the repository host.
     */
    protected static void configureProxy(IScmClientConfiguration config, ParmsLogin loginParms, String proxy, String repoProtocol, String repoHost, String noProxy)
        throws FileSystemException {
        URI proxyURI;
        try {
            proxyURI = new URI(proxy);
            if (proxyURI.getScheme() != null && proxyURI.getHost() == null) {
                proxyURI = new URI(repoProtocol + "://" + proxy); //$NON-NLS-1$
            }
        } catch (URISyntaxException e) {
            throw StatusHelper.argSyntax(NLS.bind(
                Messages.RepoUtil_5, proxy));
        }

        // Only a host and optionally a port are allowed
        if (proxyURI.getHost() == null || proxyURI.getHost().length() == 0 || proxyURI.getRawFragment() != null || (proxyURI.getRawPath() != null && proxyURI.getRawPath().length() != 0) || proxyURI.getRawQuery() != null) {
            throw StatusHelper.argSyntax(NLS.bind(
                Messages.RepoUtil_5, proxy));
        }

        // Ensure that the proxy is of a compatible scheme
        if (proxyURI.getScheme() != null && !proxyURI.getScheme().equalsIgnoreCase(repoProtocol)) {
            // The proxy scheme must equal the repository's, ignoring case. An http proxy for an
            // https repository is refused. After the rewrite above, the scheme already matches.
            throw StatusHelper.argSyntax(NLS.bind(
                Messages.RepoUtil_7, proxyURI.getScheme(), repoProtocol));
        }

        // See if the host should not use the proxy server
        if (noProxy != null) {
            // The loop splits no_proxy on commas. idx jumps past each comma, and the last segment
            // sets idx to top to end the loop. A trailing comma yields no extra pass, and empty
            // segments such as ",," are dropped by the length check below.
            for (int idx = 0, top = noProxy.length(), repoHostLen = repoHost.length(); idx < top;) {
                int next = noProxy.indexOf(',', idx);
                String host;
                if (next == -1) {
                    host = noProxy.substring(idx);
                    idx = top;
                } else {
                    host = noProxy.substring(idx, next);
                    idx = next + 1;
                }
                host = host.trim();

                int hostLen;
                // A no_proxy entry bypasses the proxy when it equals the repository host, ignoring
                // case, or is a suffix of it that starts right after a '.'. With host
                // "srv.lab.local", the entry "lab.local" starts at index 4 and index 3 is '.', so
                // it matches. The entry "ab.local" starts at index 5, but index 4 is 'l', so it
                // does not. An entry longer than the host makes regionMatches false before charAt
                // runs, so the index never goes below zero.
                if ((hostLen = host.length()) != 0 && repoHost.regionMatches(true, repoHostLen - hostLen, host, 0, hostLen) && (hostLen == repoHostLen || repoHost.charAt(repoHostLen - hostLen - 1) == '.')) {
                    // Returning here leaves the proxy fields as the caller reset them (null host,
                    // port -1), so the login goes direct.
                    return;
                }
            }
        }

        // If the port is not specified, then use the default port of the
        // repository's URI as the port.
        if (proxyURI.getPort() == -1) {
            try {
                int port = new URI(repoProtocol, proxyURI.getRawUserInfo(), proxyURI.getHost(), -1, null, null, null).toURL().getDefaultPort();
                if (port != -1) {
                    proxyURI = new URI(repoProtocol, proxyURI.getRawUserInfo(), proxyURI.getHost(), port, null, null, null);
                }
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }

        // Without a password in the user info, the password stays "" rather than null.
        String username = null;
        String password = ""; //$NON-NLS-1$
        String uinfo = proxyURI.getRawUserInfo();
        if (uinfo != null) {
            // The user info is split at the first ':' only, so the password may itself contain
            // ':'. "u%40x:p:w" gives user "u@x" and password "p:w".
            int idx = uinfo.indexOf(':');
            if (idx != -1) {
                username = decode(uinfo.substring(0, idx));
                password = decode(uinfo.substring(idx + 1));
            } else {
                username = decode(uinfo);
            }
        }

        // The port is -1 only when the repository protocol has no default port.
        loginParms.proxyHost = proxyURI.getHost();
        loginParms.proxyPort = proxyURI.getPort();
        loginParms.proxyUserName = username;
        loginParms.proxyPassword = password;
    }

    /**
     * urlDecodes the string with UTF-8 decoding.
     */
    protected static String decode(String s) {
        try {
            // A '+' is escaped first so URLDecoder keeps it as a plus instead of turning it into a
            // space. "a+b%21" decodes to "a+b!". UTF-8 is always supported, so the catch only
            // guards the checked exception.
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     *
     * @param selector the UUID to look up
     * @return the UUID
     */
    public static UUID lookupUuid(String selector) {

        try {

            // An alias name takes precedence over reading the selector as a literal UUID. Without
            // a configuration, only literal UUIDs resolve.
            IScmClientConfiguration config = CommandLineCore.getConfig();
            if (config != null) {
                IUuidAliasRegistry.IUuidAlias alias = config.getAliasRegistry().findAliasByName(selector);
                return alias.getUuid();
            }
        } catch (IUuidAliasRegistry.NoSuchAliasException e) {
        }

        try {
            // Returns null when the selector is neither an alias nor a UUID.
            return UUID.valueOf(selector);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }


    /**
     *
     * @param selector the UUID to look up
     * @return the UUID and alias
     */
    public static IUuidAliasRegistry.IUuidAlias lookupUuidAndAlias(String selector) {

        try {
            IScmClientConfiguration config = CommandLineCore.getConfig();
            if (config != null) {
                // This has the same precedence as lookupUuid, but returns the alias itself.
                IUuidAliasRegistry.IUuidAlias alias = config.getAliasRegistry().findAliasByName(selector);
                return alias;
            }
        } catch (IUuidAliasRegistry.NoSuchAliasException e) {
        }

        try {
            // A literal UUID gets a bare alias wrapper whose other fields are null.
            return new UuidAlias(UUID.valueOf(selector), null, null);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Looks up an alias based on a known uuid and repoUri
     * @param selector The selector to use
     * @param repoUri The repo uri
     * @return The uuid alias if found, otherwise null
     */
    public static IUuidAliasRegistry.IUuidAlias lookupUuidAndAlias(String selector, String repoUri)
    {
        IUuidAliasRegistry.IUuidAlias alias = null;
        IScmClientConfiguration config = CommandLineCore.getConfig();
        try {
            if (config != null) {
                // A name alias is returned as is, without checking it belongs to repoUri.
                return config.getAliasRegistry().findAliasByName(selector);

            }
        } catch (IUuidAliasRegistry.NoSuchAliasException e) {}

        //see if we have an alias
        try {
            UUID uuid = UUID.valueOf(selector);

            try {
                if (config != null) {
                    // For a literal UUID, an alias registered for it in this repository is
                    // preferred, so its item type and repository id are available to callers.
                    alias = config.getAliasRegistry().findAliasByUuid(uuid, repoUri);
                    return alias;
                }

            } catch (IUuidAliasRegistry.NoSuchAliasException e) {}

            // Without a registered alias, or without a configuration, a bare wrapper is returned.
            // A selector that is neither an alias nor a UUID yields null.
            alias = new UuidAlias(uuid, null, null);
        } catch (IllegalArgumentException e) {
        }

        return alias;
    }

    /**
     * Check to see if the given item uid and repository id match the alias uuid and the
     * repository uri. Need to do it this way because given uuid may have consulted the
     * alias db and been modified.
     *
     * @param itemId The item ID to check
     * @param repoUri The repo uri
     * @param uuidAlias The uuidAlias to check against
     * @return true if uuid and repo matches, otherwise false
     */
    public static boolean uuidAndRepoMatches(UUID itemId, String repoUri, IUuidAliasRegistry.IUuidAlias uuidAlias) {

        // getSharedRepository throws IllegalArgumentException when there is no connection for
        // repoUri, but it need not be logged in.
        ITeamRepository repo = getSharedRepository(repoUri, false);
        return uuidAndRepoMatches(itemId, repo, uuidAlias);
    }

    /**
     * Check to see if the given item uid and repository id match the alias uuid and the
     * repository. Need to do it this way because given uuid may have consulted the
     * alias db and been modified.
     *
     * @param itemId The item ID to check
     * @param repo The repository
     * @param uuidAlias The uuidAlias to check against
     * @return true if uuid and repo matches, otherwise false
     */
    public static boolean uuidAndRepoMatches(UUID itemId, ITeamRepository repo, IUuidAliasRegistry.IUuidAlias uuidAlias) {

        boolean uuidMatches = false;

        // A null alias never matches.
        if (uuidAlias != null && itemId.equals(uuidAlias.getUuid())) {
            uuidMatches = true;

            // An alias without a repository id matches in any repository.
            if (uuidAlias.getRepositoryId() != null) {
                if (!repo.getId().equals(uuidAlias.getRepositoryId())) {
                    uuidMatches = false;
                }
            }
        }
        return uuidMatches;
    }

    /**
     * Base class for selector lookup problems that selection is either ambiguous or unmatched
     */
    public static class SelectorException extends Exception {
        private static final long serialVersionUID = -3065782077308337603L;
        private final RepoUtil.ItemType type;
        private final Collection<String> selectors;
        private final List<? extends IItem> possibilities;
        /** Map each possibility to the repo that it's from **/
        private final Map<IItem, ITeamRepository> mapPossibilities2Repo;

        protected SelectorException(RepoUtil.ItemType type, Collection<String> selectors, List<? extends IItem> possibilities, List<ITeamRepository> possibilitiesRepo) {
            // At least one selector is required.
            if ((selectors == null) || (selectors.size() == 0)) {
                throw new IllegalArgumentException();
            }
            // Either a single repository applies to every possibility, or there is one repository
            // per possibility in the same order. Empty possibilities require an empty repository
            // list.
            if (((possibilities.size() == 0) && (possibilitiesRepo.size() != 0)) ||  ((possibilitiesRepo.size() > 1) && (possibilitiesRepo.size() != possibilities.size()))) {
                throw new IllegalArgumentException();
            }
            this.type = type;
            this.selectors = selectors;
            this.possibilities = possibilities;


            this.mapPossibilities2Repo = new HashMap<IItem, ITeamRepository>(possibilities.size());
            int index = 0;

            for (IItem item : possibilities) {
                // With 3 items and 1 repository, all map to it. With 3 items and 3 repositories,
                // the i-th item maps to the i-th repository.
                if (possibilitiesRepo.size() == 1) {
                    this.mapPossibilities2Repo.put(item,  possibilitiesRepo.get(0));
                } else {
                    this.mapPossibilities2Repo.put(item,  possibilitiesRepo.get(index++));
                }
            }
        }
        public String getSelector() {
            // This is only valid with exactly one selector. Use getSelectors otherwise.
            if (selectors.size() == 1) {
                return selectors.iterator().next();
            } else {
                throw new IllegalStateException(Messages.RepoUtil_12);
            }
        }
        public Collection<String> getSelectors() {
            return selectors;
        }
        public boolean hasMultipleSelectors() {
            if (selectors.size() > 1) {
                return true;
            } else {
                return false;
            }
        }
        public List<? extends IItem> getPossibilities() {
            return possibilities;
        }
        public ITeamRepository getItemRepo(IItem item) {
            return mapPossibilities2Repo.get(item);
        }
        public String getItemRepoUri(IItem item) {
            return mapPossibilities2Repo.get(item).getRepositoryURI();
        }
        public RepoUtil.ItemType getType() {
            return type;
        }
        public boolean isSelectorAmbiguous() {
            return false;
        }
        public boolean isSelectorUnmatched() {
            return false;
        }
    }
    /**
     * Exception thrown when a selector does not match any possibilities.
     */
    public static class UnmatchedSelectorException extends SelectorException {
        private static final long serialVersionUID = -6918032994009549604L;

        public UnmatchedSelectorException(RepoUtil.ItemType type, String selector, List<? extends IItem> poss, ITeamRepository repo) {
            // The selector is wrapped in a singleton, so the single-selector accessors work.
            this(type, Collections.singleton(selector), poss, Collections.singletonList(repo));
        }

        public UnmatchedSelectorException(RepoUtil.ItemType type, String selector, List<? extends IItem> poss, List<ITeamRepository> repos) {
            this(type, Collections.singleton(selector), poss, repos);
        }

        public UnmatchedSelectorException(RepoUtil.ItemType type, Collection<String> selectors, List<? extends IItem> poss, ITeamRepository repo ) {
            super(type, selectors, poss, Collections.singletonList(repo));
        }

        public UnmatchedSelectorException(RepoUtil.ItemType type, Collection<String> selectors, List<? extends IItem> poss, List<ITeamRepository> repos) {
            super(type, selectors, poss, repos);
        }

        @Override
        public boolean isSelectorUnmatched() {
            return true;
        }
    }
    /**
     * Exception thrown when a selector matches multiple possibilities.
     */
    public static class AmbiguousSelectorException extends SelectorException {
        private static final long serialVersionUID = -7398601762452421156L;
        private final List<? extends IItem> matched;

        public AmbiguousSelectorException(RepoUtil.ItemType type, String selector, List<? extends IItem> poss, List<? extends IItem> matched, ITeamRepository repo) {
            // Possibilities are all candidates, while matched is the subset the selector hit.
            super(type, Collections.singleton(selector), poss, Collections.singletonList(repo));
            this.matched = matched;
        }

        public AmbiguousSelectorException(RepoUtil.ItemType type, String selector, List<? extends IItem> poss, List<? extends IItem> matched, List<ITeamRepository> repos) {
            super(type, Collections.singleton(selector), poss, repos);
            this.matched = matched;
        }

        public List<? extends IItem> getMatched() {
            return matched;
        }
        @Override
        public boolean isSelectorAmbiguous() {
            return true;
        }

    }

    /**
     * Fetches a changeset
     */
    public static ChangeSetSyncDTO findChangeSet(String csSelector, boolean includeChanges, String itemId,
        String itemContext, String repoUri, IFilesystemRestClient client, IScmClientConfiguration config
        ) throws FileSystemException
    {
        // Only the first returned change set is used. An empty result is reported as not found.
        ChangeSetSyncDTO[] csList = findChangeSets(Collections.singletonList(csSelector), includeChanges,
            itemId, itemContext, repoUri, client, config);
        if ((csList == null) || (csList.length == 0)) {
            throw StatusHelper.itemNotFound(NLS.bind(
                Messages.RepoUtil_CS_FETCH_FAILED, csSelector));
        } else {
            return csList[0];
        }
    }

    /**
     * Fetches a changeset
     */
    public static ChangeSetSyncDTO[] findChangeSets(List<String> csSelectors, boolean includeChanges,
        String itemId, String itemContext, String repoUri, IFilesystemRestClient client, IScmClientConfiguration config
        ) throws FileSystemException
    {
        List<String> csIdList = new ArrayList<String>(csSelectors.size());
        for (String csSelector : csSelectors) {
            // Every selector is resolved locally before any server request, and the first
            // unresolvable one aborts the whole call. Ids keep the selectors' order.
            IUuidAliasRegistry.IUuidAlias csItem = lookupUuidAndAlias(csSelector);
            if (csItem == null) {
                throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_CS_NOT_FOUND, csSelector));
            } else {
                csIdList.add(csItem.getUuid().getUuidValue());
            }
        }
        ParmsGetChangeSets parmsCS = new ParmsGetChangeSets();
        parmsCS.changeSetItemIds = csIdList.toArray(new String[csIdList.size()]);
        parmsCS.repositoryUrl = repoUri;
        parmsCS.settings = new ParmsResolveChangeSet();
        // Folders are listed along with changes whenever changes are requested.
        if (includeChanges) {
            parmsCS.settings.includeChanges = true;
            parmsCS.settings.includeFoldersInChangeLists = true;
        }
        // A context is sent only for a non-empty item id.
        if ((itemId != null) && (itemId.length() > 0)) {
            parmsCS.settings.context = new ParmsContext(itemContext, repoUri, itemId);
        }

        ChangeSetSyncDTO[] csDTOList = null;
        try {
            csDTOList = client.getChangeSets(parmsCS, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_CS_FETCH_FAILURE, e, new IndentingPrintStream(config.getContext().stderr()), repoUri);
        }
        return csDTOList;
    }

    public static IChangeSet findChangeSet(String csSelector, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        IUuidAliasRegistry.IUuidAlias csItem = lookupUuidAndAlias(csSelector);
        if (csItem == null) {
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_CS_NOT_FOUND, csSelector));
        } else {
            // getItem rejects a UUID that names another item type.
            IChangeSet changeSet = (IChangeSet) RepoUtil.getItem(IChangeSet.ITEM_TYPE, csItem.getUuid(), repo, config);
            if (changeSet == null) {
                throw StatusHelper.itemNotFound(NLS.bind(
                    Messages.RepoUtil_CS_FETCH_FAILED, csSelector));
            }
                return changeSet;
        }
    }

    /**
     * Transfers the contents of the specified input stream to the output stream
     *
     * @param in the data source
     * @param out the data sink
     * @throws IOException
     */
    public static void transfer(InputStream in, OutputStream out) throws IOException {
        // This is a 32 KiB buffer.
        byte[] bytes = new byte[32768];
        try {
            // The loop runs until read returns -1. A zero-length read writes nothing and
            // continues.
            for (int len = in.read(bytes); len > -1; len = in.read(bytes)) {
                out.write(bytes, 0, len);
            }
        } finally {
            // The input is always closed and close failures are ignored. The output is left open
            // for the caller.
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * @param path the path to check
     * @return true if the path is within a sandbox, otherwise false
     */
    public static boolean isSandboxPath(String path, IFilesystemRestClient client, IScmClientConfiguration config)
        throws FileSystemException
    {

        // Null or empty paths return false without a server call.
        if ((path == null) || (path.length() == 0)) return false;
        String sandboxPath = getSandboxPath(path, client, config);

        return (sandboxPath != null);
    }

    public static String getSandboxPath(String path, IFilesystemRestClient client, IScmClientConfiguration config)
        throws FileSystemException
    {
        SandboxPathsResultDTO sandboxResult = getSandboxPaths(Collections.singletonList(path), client, config);
        // A single path was sent, so the single result is at index 0.
        ShareableDTO shareable = sandboxResult.getPaths().get(0);

        if ((shareable.getSandboxPath() != null) && (shareable.getSandboxPath().length() != 0)) {
            return shareable.getSandboxPath();
        }
        return null;

    }

    /**
     * Resolves the paths, also within unregistered sandboxes
     *
     * @param pathSelectors paths to resolve
     * @return the paths result
     */
    public static SandboxPathsResultDTO getSandboxPaths(List<String> pathSelectors, IFilesystemRestClient client, IScmClientConfiguration config)
        throws FileSystemException {
        List<String> paths = new ArrayList<String>(pathSelectors.size());

        for (String path : pathSelectors) {
            // Relative paths are resolved against the configured working directory.
            ILocation pathLoc = SubcommandUtil.makeAbsolutePath(config, path);
            paths.add(pathLoc.toOSString());
        }
        ParmsSandboxPaths parmsPaths = new ParmsSandboxPaths();
        // Unregistered sandboxes are included, so a path in a sandbox not yet registered still
        // resolves.
        parmsPaths.includeNonRegisteredSandboxes = true;
        parmsPaths.pathsToResolve = paths.toArray(new String[paths.size()]);
        SandboxPathsResultDTO pathsResult = null;
        try {
            pathsResult = client.getSandboxPaths(parmsPaths, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_GET_SANDBOX_PATHS, e,
                new IndentingPrintStream(config.getContext().stderr()), null);
        }
        return pathsResult;
    }

    /**
     * Given a path selector, calls getSandboxPaths. The sandbox paths are all registered. The
     * sandboxPathResult is returned
     *
     * @param pathSelector The path to act on
     * @param client The FS rest service.
     * @param config The configuration
     * @return The sandbox paths result
     * @throws FileSystemException
     */
    public static SandboxPathsResultDTO getSandboxPathsAndRegister(String pathSelector, IFilesystemRestClient client, IScmClientConfiguration config)
        throws FileSystemException {
        return getSandboxPathsAndRegister(Collections.singletonList(pathSelector), client, config);
    }

    /**
     * Given a list of path selectors, calls getSandboxPaths. The sandbox paths are all registered. The
     * sandboxPathResult is returned
     *
     * @param pathSelectors The path selectors to resolve
     * @param client The FS rest service.
     * @param config The configuration
     * @return The sandbox paths result
     * @throws FileSystemException
     */
    public static SandboxPathsResultDTO getSandboxPathsAndRegister(List<String> pathSelectors, IFilesystemRestClient client, IScmClientConfiguration config)
        throws FileSystemException {
        SandboxPathsResultDTO pathsResult = RepoUtil.getSandboxPaths(pathSelectors, client, config);

        List<String> pathsToRegister = new ArrayList<String>();
        int count = 0;

        for (ShareableDTO shareable: pathsResult.getPaths()) {
            // Results come back in selector order, so count maps each result to its selector for
            // the error message.
            if (shareable.getSandboxPath() == null
                || shareable.getSandboxPath().length() == 0
                )
            {
                throw StatusHelper.inappropriateArgument(NLS.bind(
                    Messages.RepoUtil_FILE_PATH_NOT_SHARED, pathSelectors.get(count)));
            }

            // Each sandbox is registered once. Two paths in one sandbox produce a single entry.
            if (!pathsToRegister.contains(shareable.getSandboxPath())) {
                pathsToRegister.add(shareable.getSandboxPath());
            }
            ++count;
        }

        // register them
        SubcommandUtil.registerSandboxes(pathsToRegister.toArray(new String[pathsToRegister.size()]), client, config);

        return pathsResult;
    }


    /**
     * Find all shares within the current sandbox that contains the specified path. If wsId is not specified, returns all shares within the current sandbox.
     *
     * @param wsId the workspace id
     * @return a list of shares in the cwd sandbox
     */
    public static List<ShareDTO> getSharesInSandbox(String wsId, IFilesystemRestClient client, IScmClientConfiguration config)
        throws FileSystemException {
        ILocation currDir = new PathLocation(config.getCurrentWorkingDirectory().getAbsolutePath());
        return getSharesInSandbox(wsId, currDir, client, config);
    }

    /**
     * Find all shares within sandbox that contains the specified path. If wsId is not specified, returns all shares within the sandbox.
     *
     * @param wsId the workspace id
     * @param pathLoc the path within sandbox
     * @return a list of shares in the cwd sandbox
     */
    public static List<ShareDTO> getSharesInSandbox(String wsId, ILocation pathLoc, IFilesystemRestClient client, IScmClientConfiguration config)
        throws FileSystemException {
        List<ShareDTO> shareList = new ArrayList<ShareDTO>();

        // Ensure the path is shared
        RepoUtil.getSandboxPathsAndRegister(Collections.singletonList(pathLoc.toOSString()), client, config);


        // The registration call above throws when the path is not shared, and it ensures the
        // sandbox appears in the list fetched here.
        ParmsRegisteredSandboxes parmsRegSandboxes = new ParmsRegisteredSandboxes();
        parmsRegSandboxes.computeFully = true;
        SandboxDTO[] sandboxDTOList = client.getRegisteredSandboxes(parmsRegSandboxes, null);
        for (SandboxDTO sandboxDTO: sandboxDTOList) {
            IPath sandboxPath = new Path(sandboxDTO.getSandboxPath());
            IPath path = new Path(pathLoc.toOSString());
            // isPrefixOf compares whole segments, so sandbox "/a/b" does not contain "/a/bc".
            if (sandboxPath.isPrefixOf(path)) {

                List<ShareDTO> shareDTOs = sandboxDTO.getAllShares();

                // Sort the shares
                List<ShareDTO> sortedDTOs = new ArrayList<ShareDTO>(shareDTOs);

                Collections.sort(sortedDTOs, new Comparator<ShareDTO>() {
                    public int compare(ShareDTO shareDto1, ShareDTO shareDto2) {
                        // Sorted in reverse order of the share paths
                        PathDTO pathDTO1 = shareDto1.getPath();
                        String[] pathSegs1 = pathDTO1.getSegments().toArray(new String[pathDTO1.getSegments().size()]);
                        String sharePath1 = StringUtil.createPathString(pathSegs1);

                        PathDTO pathDTO2 = shareDto2.getPath();
                        String[] pathSegs2 = pathDTO2.getSegments().toArray(new String[pathDTO2.getSegments().size()]);
                        String sharePath2 = StringUtil.createPathString(pathSegs2);

                        // Reverse string order puts a deeper share before its parent, e.g. "/x/y"
                        // before "/x". Callers that take the first share, such as
                        // getResourceProperties, therefore get the innermost one.
                        return -sharePath1.compareTo(sharePath2);
                    }
                });

                for (ShareDTO shareDTO : sortedDTOs) {
                    // A null wsId accepts shares of every workspace.
                    if (wsId == null || wsId.equals(shareDTO.getContextItemId())) {

                        PathDTO pathDTO = shareDTO.getPath();
                        String[] pathSegs = pathDTO.getSegments().toArray(new String[pathDTO.getSegments().size()]);
                        IPath sharePath = new Path(sandboxPath + StringUtil.createPathString(pathSegs));

                        // Both shares that contain the path and shares nested below it are kept.
                        // For path "<sandbox>/a", shares at "<sandbox>" and "<sandbox>/a/b" both
                        // qualify.
                        if (sharePath.isPrefixOf(path) || path.isPrefixOf(sharePath)) {
                            shareList.add(shareDTO);
                        }
                    }
                }

            }
        }

        return shareList;
    }

    /**
     * Find all components within the current sandbox that contains the current working directory.
     * If wsId is not specified, returns all components within the current working directory.
     *
     * @param wsId the workspace item id
     * @return a map of compId, compName in the sandbox
     */
    public static Map<String, String> getComponentsInSandbox(String wsId, IFilesystemRestClient client, IScmClientConfiguration config)
        throws FileSystemException {
        ILocation currDir = new PathLocation(config.getCurrentWorkingDirectory().getAbsolutePath());
        return getComponentsInSandbox(wsId, currDir, client, config);
    }

    /**
     * Find all components within the current sandbox that contains the specified path. If wsId is not specified, returns all components within the current sandbox.
     *
     * @param wsId the workspace item id
     * @return a map of compId, compName in the sandbox
     */
    public static Map<String, String> getComponentsInSandbox(String wsId, ILocation currDir, IFilesystemRestClient client, IScmClientConfiguration config)
        throws FileSystemException {
        Map<String, String> compList = new HashMap<String, String>();
        List<ShareDTO> shareDTOList = getSharesInSandbox(wsId, currDir, client, config);

        for (ShareDTO shareDTO: shareDTOList) {
            // For each component id, the name from the first share seen is kept.
            if (!compList.containsKey(shareDTO.getComponentItemId())) {
                compList.put(shareDTO.getComponentItemId(), shareDTO.getComponentName());
            }
        }

        return compList;
    }



    /**
     * Find a workspace(s) within the current sandbox that contains the current working directory
     *
     * @return a list of workspaces that are associated with the current sandbox
     */
    public static List<ISandboxWorkspace> findWorkspacesInSandbox(IFilesystemRestClient client, IScmClientConfiguration config)
        throws FileSystemException {
        IPath currDir = new Path(config.getCurrentWorkingDirectory().getAbsolutePath());
        return findWorkspacesInSandbox(client, currDir, config);
    }

    /**
     * Find a workspace(s) within the specified path
     *
     * @param pathLoc the path under the sandbox
     * @return a list of workspaces for the current sandbox
     */
    public static List<ISandboxWorkspace> findWorkspacesInSandbox(IFilesystemRestClient client, IPath pathLoc, IScmClientConfiguration config)
        throws FileSystemException {
        List<ISandboxWorkspace> wsList = new ArrayList<ISandboxWorkspace>();

        ParmsRegisteredSandboxes parmsRegSandboxes = new ParmsRegisteredSandboxes();
        parmsRegSandboxes.computeFully = true;
        SandboxDTO[] sandboxDTOList = client.getRegisteredSandboxes(parmsRegSandboxes, null);
        // With no registered sandboxes, the result is empty and the history registry is not
        // consulted.
        if (sandboxDTOList.length == 0) {
            return wsList;
        }

        List<String> checkedWsList = new ArrayList<String>();
        for (SandboxDTO sandboxDTO: sandboxDTOList) {
            IPath sandboxPath = new Path(sandboxDTO.getSandboxPath());
            if (sandboxPath.isPrefixOf(pathLoc)) {

                List<ShareDTO> shareDTOs = sandboxDTO.getAllShares();
                for (ShareDTO shareDTO: shareDTOs) {
                    PathDTO pathDTO = shareDTO.getPath();
                    String[] path = pathDTO.getSegments().toArray(new String[pathDTO.getSegments().size()]);
                    IPath sharePath = new Path(sandboxPath + StringUtil.createPathString(path));
                    // A share containing the path decides the answer alone. Workspaces collected
                    // so far are dropped.
                    if (sharePath.isPrefixOf(pathLoc)) {
                        wsList.clear();
                        wsList.add(new SandboxWorkspace(shareDTO.getContextItemId(), shareDTO.getContextName(), shareDTO.getRepositoryId()));
                        return wsList; // assume that the cwd is contained by only 1 ws for now
                    }

                    // Workspaces are de-duplicated by item id across all shares and sandboxes.
                    if (checkedWsList.contains(shareDTO.getContextItemId())) {
                        continue;
                    } else {
                        wsList.add(new SandboxWorkspace(shareDTO.getContextItemId(), shareDTO.getContextName(), shareDTO.getRepositoryId()));
                        checkedWsList.add(shareDTO.getContextItemId());
                    }
                }
            }

            // Workspaces from the sandbox history registry are added when not already listed.
            List<ISandboxWorkspace> workspaces = config.getSandboxHistoryRegistry().getWorkspaces(new PathLocation(sandboxPath));
            for (ISandboxWorkspace wsInSb : workspaces) {
                if (!checkedWsList.contains(wsInSb.getWorkspaceItemId())) {
                    wsList.add(wsInSb);
                    checkedWsList.add(wsInSb.getWorkspaceItemId());
                }
            }
        }

        return wsList;
    }

    /**
     * Find a workspace within the cwd that is associated with a sandbox. If the wsSelector is not specified, then a check for duplicates checks the workspaces under the repoId, otherwise an exception is thrown.
     *
     * @param wsSelector the ws alias/name. Can be null.
     * @param repoId the repositoryId that the ws is associated to. Can be null.
     * @param client the filesystem rest client
     * @return the matched workspace from the specified repoId; an exception is thrown if none or several match
     */
    public static ParmsWorkspace findWorkspaceInSandbox(String wsSelector, UUID repoId, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        List<ISandboxWorkspace> wsList = RepoUtil.findWorkspacesInSandbox(client, config);
        // An empty list means the current directory is not in any known sandbox.
        if (wsList.isEmpty()) {
            throw StatusHelper.argSyntax(Messages.RepoUtil_123);
        }

        ISandboxWorkspace wsMatch = null;
        int wsFound = 0;
        // go through the workspaces in the sandbox and find a match
        for (ISandboxWorkspace wsInSandbox: wsList) {
            boolean repoMatched = true;
            // do repo id check first
            if (repoId != null) {
                // The repository filter compares UUID values, so text form differences in the
                // stored id do not matter.
                if (!repoId.equals(UUID.valueOf(wsInSandbox.getRepositoryId()))) {
                    repoMatched = false;
                }
            }
            if (repoMatched) {
                if (wsSelector != null) { // if ws selector specified, lookup uuid, name
                    IUuidAliasRegistry.IUuidAlias uuid = lookupUuidAndAlias(wsSelector);
                    // A workspace matches by alias or UUID, or by exact, case-sensitive name.
                    if ((uuid != null && wsInSandbox.getWorkspaceItemId().equals(uuid.getUuid().getUuidValue()))
                            || wsSelector.equals(wsInSandbox.getWorkspaceName())) {

                        wsMatch = wsInSandbox;
                        ++wsFound;
                    }
                } else {
                    // Without a selector, every workspace in the repository counts, so more than
                    // one is ambiguous.
                    wsMatch = wsInSandbox;
                    ++wsFound;
                }
            }
        }

        if (wsFound > 1) {
            throw StatusHelper.argSyntax(Messages.RepoUtil_124);
        }

        if (wsFound == 0) {
            throw StatusHelper.argSyntax(Messages.RepoUtil_125);
        }

        // Resolving the URI may log in to the repository as a side effect.
        String repoUri = getRepoUri(config, client, wsMatch.getRepositoryId(), Collections.singletonList(wsMatch));
        ParmsWorkspace ws = new ParmsWorkspace(repoUri, wsMatch.getWorkspaceItemId());

        return ws;
    }

    /**
     * Find the workitem with the specified ID. Return the found workitem.
     *
     * @param wiNumber the workitem ID
     * @param repo team repository
     * @return the workitem in the specified team repository
     */
    public static IWorkItem findWorkItem(int wiNumber, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {

        IWorkItemClient wiClient = (IWorkItemClient)repo.getClientLibrary(IWorkItemClient.class);
        IWorkItem wi;

        try {
            wi = wiClient.findWorkItemById(wiNumber, IWorkItem.SMALL_PROFILE, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_WI_FETCH_FAILED, Integer.toString(wiNumber)), e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }

        // A null result is reported through the ambiguous-selector status.
        if (wi == null) {
            throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_WI_FETCH_FAILED, Integer.toString(wiNumber)));
        }

        return wi;
    }

    /**
     * Find the workitem with the specified ID. Return the found workitem.
     *
     * @param wiSelector the workitem ID
     * @param repo team repository
     * @return the workitem handle in the specified team repository
     */
    public static IWorkItemHandle findWorkItem(ITeamRepository repo, String wiSelector, IScmClientConfiguration config)
        throws FileSystemException, SelectorException {
        int wiNumber;
        // first try to parse the selector as an id int
        try {
            // Non-numeric selectors, "0" and "-3" return null rather than failing.
            wiNumber = Integer.parseInt(wiSelector);
        } catch (NumberFormatException e) {
            return null;
        }
        if (wiNumber > 0) {
            return findWorkitem(repo, wiNumber, config);
        }

        return null;
    }

    /**
     * Find the workitem with the specified ID. Return the found workitem.
     *
     * @param wiNumber the workitem ID
     * @param repo team repository
     * @return the workitem handle in the specified team repository
     */
    public static IWorkItemHandle findWorkitem(ITeamRepository repo, int wiNumber, IScmClientConfiguration config)
        throws FileSystemException, SelectorException {
        BaseWorkItemQueryModel.WorkItemQueryModel wiQuery = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(wiQuery);
        IPredicate pred = wiQuery.id()._eq(wiNumber);
        query.filter(pred);
        List<IWorkItemHandle> auditables;
        try {
            auditables = SCMPlatform.getWorkspaceManager(repo).findItems(query);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_146, e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }
        // No match is an error. Several matches are fetched in full so the exception can list
        // them. A single match is returned as an unfetched handle.
        if (auditables.size() == 0) {
            throw StatusHelper.ambiguousSelector(NLS.bind(Messages.RepoUtil_167,  wiNumber));
        } else if (auditables.size() > 1) {
            List<IWorkItem> items;
            try {
                items = repo.itemManager().fetchCompleteItems(auditables, 0, null);
            } catch (TeamRepositoryException e) {
                throw StatusHelper.wrap(Messages.RepoUtil_10, e,
                    new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
            }
            throw new AmbiguousSelectorException(RepoUtil.ItemType.WORKITEM, Integer.toString(wiNumber), (List<? extends IItem>) items, (List<? extends IItem>) items, repo);
        }

        return auditables.get(0);
    }

    /**
     * Returns an IVersionableHandle for the specified parameters
     *
     * @param repo the team repository
     * @param itemId the item id uuid
     * @param stateId the state id uuid
     * @param versionableType item type (file, folder, symbolic_link)
     * @param config
     * @return an IVersionableHandle for the specified parameters
     * @throws FileSystemException
     */
    public static IVersionableHandle getVersionableHandle(ITeamRepository repo, String itemId, String stateId, String versionableType, IScmClientConfiguration config)
        throws FileSystemException {

        IVersionableHandle versionableHandle = null;
        IItemType type = null;

        // Only "file", "folder" and "symbolic_link" are recognised, case-sensitively. Any other
        // type returns null.
        if (versionableType.equals("file")) { //$NON-NLS-1$
            type = IFileItem.ITEM_TYPE;
        } else if (versionableType.equals("folder")) { //$NON-NLS-1$
            type = IFolder.ITEM_TYPE;
        } else if (versionableType.equals("symbolic_link")) { //$NON-NLS-1$
            type = ISymbolicLink.ITEM_TYPE;
        }
        if (type != null) {
            // A null stateId gives a handle with no state id.
            UUID stateUuid = (stateId != null) ? UUID.valueOf(stateId) : null;
            versionableHandle = (IVersionableHandle) type.createItemHandle(repo,
                UUID.valueOf(itemId), stateUuid);
        }

        return versionableHandle;
    }

    /**
     * Fetches a list of versionables
     *
     * @param versionableHandles the list of versionableHandles
     * @param repo the team repository
     * @param config the client configuration
     * @return a list of IVersionable
     * @throws FileSystemException
     */
    public static List<IVersionable> getVersionables(List<IVersionableHandle> versionableHandles,
        ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {

        IVersionableManager versionableManager = SCMPlatform.getWorkspaceManager(repo).versionableManager();
        try {
            return versionableManager.fetchCompleteStates(versionableHandles, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_9, e, new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }
    }

    /**
     * Gets a list of workspace details
     *
     * @param wsList The workspace list to fetch
     * @param client The REST client
     * @param config Current config
     * @return A list of workspace details
     */
    public static List<WorkspaceDetailsDTO> getWorkspaceDetails(List<ParmsWorkspace> wsList, IFilesystemRestClient client, IScmClientConfiguration config)
        throws FileSystemException {

        ParmsGetWorkspace[] workspaces = new ParmsGetWorkspace[wsList.size()];
        int wsCount = 0;
        for (ParmsWorkspace ws: wsList) {
            ParmsGetWorkspace parms = new ParmsGetWorkspace();
            // Components and flow targets are requested because getComponent and getFlowTarget
            // read them from the result.
            parms.includeComponents = true;
            parms.includeFlowTargets = true;
            parms.refresh = true;
            parms.workspace = ws;
            workspaces[wsCount++] =  parms;
        }

        return RepoUtil.getWorkspaceDetails(workspaces, client, config);
    }

    /**
     * Gets a list of workspace details
     *
     * @param workspaces The workspace list to fetch
     * @param client The REST client
     * @param config Current config
     * @return A list of workspace details
     */
    public static List<WorkspaceDetailsDTO> getWorkspaceDetails(ParmsGetWorkspace[] workspaces, IFilesystemRestClient client, IScmClientConfiguration config)
        throws FileSystemException {

        ParmsGetWorkspaceDetails parmsWsDetails = new ParmsGetWorkspaceDetails();
        parmsWsDetails.workspaces = workspaces;
        GetWorkspaceDetailsResultDTO wsDetailsResult = null;
        try {
            wsDetailsResult = client.getWorkspaceDetails(parmsWsDetails, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.PendingChangesUtil_UNABLE_TO_GET_WORKSPACE_DETAILS, e,
                new IndentingPrintStream(config.getContext().stderr()));
        }

        // Any error fails the whole call, even if other workspaces succeeded, and only the first
        // error is reported.
        if (wsDetailsResult.getErrors().size() > 0) {
            GetWorkspaceDetailsErrorDTO error = wsDetailsResult.getErrors().get(0);
            throw StatusHelper.failure(error.getMessage(), null);
        }

        return wsDetailsResult.getWorkspaceDetails();
    }


    /**
     * Logs into the repositories associated to the workspace
     *
     * @param parms The workspace list
     * @param config The client configuration
     * @throws FileSystemException
     */
    public static void loginToWsCollabRepos(List<ParmsWorkspace> parms, IFilesystemRestClient client, IScmClientConfiguration config, boolean promptForLogin)
        throws FileSystemException {

        List<WorkspaceDetailsDTO> wsDetailsList = RepoUtil.getWorkspaceDetails(parms, client, config);

        // Check if flow target is on logged in repo
        TeamRepositoriesDTO teamRepositories = client.getTeamRepositories(null);
        // These are the URIs the daemon is already logged into. The list is not updated as logins
        // happen below.
        List<String> teamRepoUris = new ArrayList<String>(teamRepositories.getRepositories().size());
        for (TeamRepositoryDTO teamRepository : teamRepositories.getRepositories()) {
            teamRepoUris.add(teamRepository.getRepositoryURI());
        }

        // For each workspace, login to the target repositories if necessary
        for (WorkspaceDetailsDTO wsDetails : wsDetailsList) {

            // See if we need to log into another repository
            List<WorkspaceFlowEntryDTO> wsFlowList = wsDetails.getFlowEntries();
            for (WorkspaceFlowEntryDTO wsFlow : wsFlowList) {
                // Only current flows are considered, not default ones.
                if (wsFlow.isCurrentIncomingFlow() || wsFlow.isCurrentOutgoingFlow()) {
                    if (!teamRepoUris.contains(wsFlow.getRepositoryURL())) {
                        // Without prompting, only repositories with cached connection info are
                        // logged into. Others are skipped silently.
                        if (promptForLogin || (!promptForLogin && config.isConnectionInfoCached(wsFlow.getRepositoryURL()))) {
                            RepoUtil.login(config, client, config.getConnectionInfo(wsFlow.getRepositoryURL()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the list of selectors from the list of repo items
     *
     * @param repoItems the list of repo items containing selectors
     * @return the list of selectors
     */
    public static List<String> getSelectors(List<IScmCommandLineArgument> repoItems) {
        List<String> selectors = new ArrayList<String>();
        for (IScmCommandLineArgument arg: repoItems) {
            selectors.add(arg.getItemSelector());
        }

        return selectors;
    }

    /**
     * Validates that the repository selector if specified is the same as the source repository
     *
     * @param type the type of objects
     * @param argSelectors the list of command arguments (item selector, repo selector pair)
     * @param repo the source repository context of the objects
     * @param config the client configuration
     * @throws CLIFileSystemClientException
     */
    public static void validateItemRepos(RepoUtil.ItemType type, List<IScmCommandLineArgument> argSelectors, ITeamRepository repo, IScmClientConfiguration config)
        throws CLIFileSystemClientException {

        UUID srcRepoId = repo.getId();
        for (IScmCommandLineArgument argSelector : argSelectors) {
            if (argSelector.isRepoExplicit()) { // check repo selector
                String repoUri = argSelector.getRepositorySelector();
                // The selector may be a registry entry, so its stored URL is used.
                IRepositoryRecord rec = config.getRepositoryRegistry().getRecord(repoUri);
                if (rec != null) {
                    repoUri = rec.getUrl();
                }

                ITeamRepository selectorRepo = null;
                try {
                    // A missing connection leaves selectorRepo null, which is reported as a wrong
                    // selector below.
                    selectorRepo = RepoUtil.getSharedRepository(repoUri, false);
                } catch (IllegalArgumentException e) {
                }

                // Repositories are compared by id, so two URLs that reach the same repository
                // pass.
                if (selectorRepo == null || !selectorRepo.getId().equals(srcRepoId)) {
                    throw StatusHelper.repoIncorrectlySpecified(NLS.bind(Messages.RepoUtil_INVALID_REPO_SELECTOR,
                        new String[] {repoUri, type.getType(), argSelector.getItemSelector()}));
                }
            }
        }
    }

    /**
     * Returns an existing repository connection that is shared among current plugins.
     *
     * @param repositoryUrl The url of the repository
     * @param loggedIn Flag indicating whether the repository connection must be logged in
     * @return a usable shared connection to the requested team repository
     * @throws IllegalArgumentException if the url is empty or no matching connection exists
     */
    public static ITeamRepository getSharedRepository(String repositoryUrl, boolean loggedIn)
    {
        // Null or empty URLs are rejected before the platform is started.
        if (repositoryUrl == null || repositoryUrl.length() == 0) {
            throw new IllegalArgumentException();
        }
        // The platform is started lazily on first use.
        if (!TeamPlatform.isStarted()) {
            TeamPlatform.startup();
        }

        ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryUrl, 4);
        // A connection whose root() is null is treated as unusable, just like a missing one.
        if (repository == null ||
            repository.root() == null ||
            (loggedIn && !repository.loggedIn())) {
            throw new IllegalArgumentException(NLS.bind(Messages.RepoUtil_NOT_LOGGED_INTO_REPO, repositoryUrl));
        }
        return repository;
    }

    /**
     * Gets the access context selector for the read access context id
     *
     * @param readContext the access read context
     * @param repo the repository context of the item
     * @param config the client configuration
     * @return the selector for the context. Currently supports team areas, project areas, access groups and contributors
     */
    public static String getReadAccessContextName(IAuditableHandle readContext, ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException
    {
        if (readContext == null) {
            throw new IllegalArgumentException();
        }

        String selector = null;
        UUID itemId = readContext.getItemId();

        // Unsupported context types fall through and return null.
        if (readContext.getItemType().equals(IContributor.ITEM_TYPE)) {
            IContributor contrib = (IContributor) RepoUtil.getItem(IContributor.ITEM_TYPE, itemId, repo, config);
            selector = contrib.getUserId();
        } else if (readContext.getItemType().equals(ITeamArea.ITEM_TYPE)) {
            ITeamArea teamArea = (ITeamArea) RepoUtil.getItem(ITeamArea.ITEM_TYPE, itemId, repo, config);
            selector = teamArea.getName();
        } else if (readContext.getItemType().equals(IProjectArea.ITEM_TYPE)) {
            IProjectArea projArea = (IProjectArea) RepoUtil.getItem(IProjectArea.ITEM_TYPE, itemId, repo, config);
            selector = projArea.getName();
        } else if (readContext.getItemType().equals(IAccessGroup.ITEM_TYPE)) {
            IAccessGroup accessGroup = RepoUtil.getAccessGroup(itemId, repo, config);
            selector = accessGroup.getName();
        }

        return selector;
    }

    public static String LOCATION_SLASH = "/"; //$NON-NLS-1$
    /**
     * httpDownloadFile joins these pieces into
     * "<repo>/service/<service>/<ws>/<comp>?itemId=..&stateId=..".
     */
    public static final String FILESYSTEM_CONTENT_REST_SERVICE = "com.ibm.team.filesystem.service.internal.rest.IFilesystemContentService"; //$NON-NLS-1$
    public static final String SERVICE_PART_URL = "service/"; //$NON-NLS-1$
    public static final String PARAMS_START_SEPARATOR = "?"; //$NON-NLS-1$
    public static final String PARAM_SEPARATOR = "&"; //$NON-NLS-1$
    public static final String ITEM_ID_KEY = "itemId="; //$NON-NLS-1$
    public static final String STATE_ID_KEY = "stateId="; //$NON-NLS-1$
    public static final String PLATFORM_LINE_DELIMITER = "platformLineDelimiter=";//$NON-NLS-1$

    /**
     * Fetches a versionable based on versionable ID and state ID.
     *
     * @param scmService the scm service
     * @param wsId the workspace ID.
     * @param compId the component ID
     * @param itemId the versionable's itemId
     * @param stateId the versionable's stateId
     * @param itemType the versionable's item type
     * @param config
     *
     * @return return a VersionableDTO
     * @see VersionableDTO
     */
    public static VersionableDTO getVersionableById(IScmRestService scmService, String wsId, String compId, String itemId, String stateId, String itemType,
        IScmClientConfiguration config) throws FileSystemException
    {
        // The oid has the form "<type>/<itemId>[/<stateId>]", e.g. "file/I" or "file/I/S".
        StringBuffer oid = new StringBuffer(itemType);
        oid.append(LOCATION_SLASH).append(itemId);
        if (stateId != null) {
            oid.append(LOCATION_SLASH).append(stateId);
        }

        return getVersionable(scmService, wsId, compId, null, oid.toString(), config);
    }

    /**
     * Fetches a versionable based on path.
     *
     * @param scmService the scm service
     * @param wsId the workspace ID.
     * @param compId the component ID
     * @param remotePath the versionable's path eg. /WC/parent1/parent2/WC
     * @param config
     * @return return a VersionableDTO
     * @see VersionableDTO
     */
    public static VersionableDTO getVersionableByPath(IScmRestService scmService, String wsId, String compId, String remotePath,
        IScmClientConfiguration config) throws FileSystemException
    {
        return getVersionable(scmService, wsId, compId, remotePath, null, config);
    }

    /**
     * Fetches a versionable based on path or versionable ID and state ID.
     *
     * @param scmService the scm service
     * @param wsId the workspace ID.
     * @param compId the component ID
     * @param remotePath the versionable's path eg. /WC/parent1/parent2/WC
     * @param oid pass as null when using path. oid = "file/org1uuid/" or "folder/org1uuid/org2uuid".
     * @param config
     * @return return a VersionableDTO
     * @see VersionableDTO
     */
    private static VersionableDTO getVersionable(IScmRestService scmService, String wsId, String compId, String remotePath,
        String oid, IScmClientConfiguration config) throws FileSystemException
    {
        IScmRestService.ParmsGetVersionable parmsGetVer = new IScmRestService.ParmsGetVersionable();
        parmsGetVer.workspaceItemId = wsId;
        parmsGetVer.componentItemId = compId;

        // Only one locator is sent, and the oid takes precedence over the path.
        if (oid != null) {
            parmsGetVer.oid = oid;
        } else {
            parmsGetVer.path = remotePath;
        }
        VersionableDTO verDTO = null;
        try {
            verDTO =  scmService.getVersionable(parmsGetVer);
        } catch (ItemNotFoundException e) {
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_RemoteItemNotFound, (remotePath != null) ? remotePath : oid));
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_RemoteItemFailure, (remotePath != null) ? remotePath : oid), e,
                new IndentingPrintStream(config.getContext().stderr()));
        }

        return verDTO;
    }

    /**
     * Fetches a versionable based on path.
     *
     * @param scmService rich client scm service
     * @param contextItem the workspace item
     * @param compId the component ID
     * @param remotePath the versionable's path eg. /WC/parent1/parent2/WC
     * @param config the client configuration
     * @return return a ScmVersionablePath
     * @see ScmVersionablePath
     */
    public static ScmVersionablePath getVersionable2(IScmRichClientRestService scmService, IItemHandle contextItem, String compId, String remotePath,
        IScmClientConfiguration config) throws FileSystemException
    {
        return getVersionable2(scmService, contextItem.getItemId().getUuidValue(), contextItem.getItemType(), compId, remotePath, config);
    }

    /**
     * Fetches a versionable based on path.
     *
     * @param scmService rich client scm service
     * @param itemId the item id
     * @param itemType the type of item
     * @param compId the component ID
     * @param remotePath the versionable's path eg. /WC/parent1/parent2/WC
     * @param config the client configuration
     * @return return a ScmVersionablePath
     * @see ScmVersionablePath
     */
    public static ScmVersionablePath getVersionable2(IScmRichClientRestService scmService, String itemId, IItemType itemType,
        String compId, String remotePath,
        IScmClientConfiguration config) throws FileSystemException
    {
        IScmRichClientRestService.ParmsGetVersionables parmsGetVers = new IScmRichClientRestService.ParmsGetVersionables();
        parmsGetVers.contextItemId = itemId;
        parmsGetVers.contextItemType = itemType.getName();
        parmsGetVers.contextItemNamespace = itemType.getNamespaceURI();
        parmsGetVers.componentItemId = compId;
        parmsGetVers.paths = new String[] { remotePath };

        ScmVersionablePathList pathList = null;
        try {
            pathList =  scmService.getVersionables(parmsGetVers);
        } catch (ItemNotFoundException e) {
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_RemoteItemNotFound,  remotePath));
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_RemoteItemFailure, remotePath), e,
                new IndentingPrintStream(config.getContext().stderr()));
        }

        // A missing or unset path list is reported as not found. Otherwise the first path is
        // returned.
        if ((pathList == null) || !pathList.isSetPaths()) {
            throw StatusHelper.itemNotFound(NLS.bind(Messages.RepoUtil_RemoteItemNotFound,  remotePath));
        }

        return pathList.getPaths().get(0);
    }

    /**
     * Returns the IVersionable from the version id.
     *
     * @param itemId The item id
     * @param stateId The version state id
     * @param verType The versionable type. Can be file, folder, symbolic_link
     * @param repo The repository
     * @return the IVersionable
     */
    public static IVersionable getVersionable3(String itemId, String stateId, String verType, ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException {
        IVersionable versionable = null;
        IItemType itemType = SubcommandUtil.getVersionableItemType(verType);
        try {
            IVersionableHandle verHandle = RepoUtil.getVersionableHandle(repo, itemId, stateId, verType, config);
            versionable = SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(verHandle, null);
            // The fetched versionable must carry the requested item id and the expected type.
            // Otherwise the argument is rejected.
            if (!versionable.sameItemId(verHandle)) {
                throw StatusHelper.inappropriateArgument(Messages.RepoUtil_FILE_IDS_INCONSISTENT);
            }
            if (!versionable.getItemType().equals(itemType)) {
                throw StatusHelper.inappropriateArgument(NLS.bind(Messages.RepoUtil_INVALID_ITEM, itemId) + " " + NLS.bind(Messages.RepoUtil_INVALID_ITEM_HELP, itemType.getName())); //$NON-NLS-1$
            }
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_ITEM, itemType.getName(),itemId), e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        } catch (ServiceMethodInvocationError e) {
            // A cast failure inside the service call is reported as a wrong item type. Any other
            // cause is rethrown unchanged.
            if (e.getCause() instanceof ClassCastException) { // Example, file provided instead of folder
                throw StatusHelper.inappropriateArgument(NLS.bind(Messages.RepoUtil_INVALID_ITEM, itemId) + " " +
                    NLS.bind(Messages.RepoUtil_INVALID_ITEM_HELP, itemType.getName()));
            } else {
                throw e;
            }
        }
        return versionable;
    }

    /**
     * Returns the resource properties for the path selector
     *
     * @param pathSelector the path to fetch properties for
     * @param client the filesystem rest client
     * @param config the client configuration
     * @return the resource properties for the path
     */
    public static ResourcePropertiesDTO getResourceProperties(String pathSelector,  IFilesystemRestClient client, IScmClientConfiguration config)
        throws FileSystemException {

        List<ResourcePropertiesDTO> resourceProperties = getResourceProperties(Collections.singletonList(pathSelector), client, config);

        return resourceProperties.get(0);
    }

    /**
     * Returns the resource properties for the path selector
     *
     * @param pathSelector the path to fetch properties for
     * @param client the filesystem rest client
     * @param config the client configuration
     * @return the resource properties for the path
     */
    public static ResourcePropertiesDTO getResourceProperties(String pathSelector, boolean refresh, IFilesystemRestClient client,
        IScmClientConfiguration config, boolean failIfNotExist)
        throws FileSystemException {

        List<ResourcePropertiesDTO> resourceProperties = getResourceProperties(Collections.singletonList(pathSelector), refresh, client, config, failIfNotExist);

        return resourceProperties.get(0);
    }

    /**
     * Returns the resource properties list for the paths selector
     *
     * @param pathsSelector the list of paths to fetch properties for
     * @param client the filesystem rest client
     * @param config the client configuration
     * @return the list of resource properties for the paths
     */
    public static List<ResourcePropertiesDTO> getResourceProperties(List<String> pathsSelector, IFilesystemRestClient client, IScmClientConfiguration config)
        throws FileSystemException {
        return getResourceProperties(pathsSelector, false, client, config, true);
    }

    /**
     * Returns the resource properties list for the paths selector
     *
     * @param pathsSelector the list of paths to fetch properties for
     * @param client the filesystem rest client
     * @param config the client configuration
     * @return the list of resource properties for the paths
     */
    public static List<ResourcePropertiesDTO> getResourceProperties(List<String> pathsSelector, boolean refresh,
        IFilesystemRestClient client, IScmClientConfiguration config, boolean failIfNotExist)
        throws FileSystemException {

        List<ILocation> paths = new ArrayList<ILocation>(pathsSelector.size());
        for (String pathSelector : pathsSelector) {

            // Relative selectors are resolved against the configured working directory.
            ILocation path = SubcommandUtil.makeAbsolutePath(config, pathSelector);
            paths.add(path);
        }

        Map<String, List<ILocation>> sandboxToPathMap = new HashMap<String, List<ILocation>>(paths.size());
        List<ShareDTO> shares = new ArrayList<ShareDTO>(paths.size());

        for (ILocation path : paths) {
            // Validate sharing and existence of the path(s)
            List<ShareDTO> shareList = getSharesInSandbox(null, path, client, config);
            // Every path must lie in a share. The first unshared path aborts the call.
            if (shareList.size() == 0) {
                throw StatusHelper.inappropriateArgument(NLS.bind(
                    Messages.RepoUtil_FILE_PATH_NOT_SHARED, path.toOSString()));
            }

            // After the reverse sort in getSharesInSandbox, the first share is the innermost one
            // for the path.
            ShareDTO share = shareList.get(0);

            shares.add(share);

            if (!sandboxToPathMap.containsKey(share.getSandboxPath())) {
                List<ILocation> pathList = new ArrayList<ILocation>();
                pathList.add(path);
                sandboxToPathMap.put(share.getSandboxPath(), pathList);
            } else {
                sandboxToPathMap.get(share.getSandboxPath()).add(path);
            }
        }

        // Each share's repository is logged into before properties are fetched.
        for (ShareDTO share : shares){
            String repositoryUrl = getRepoUri(config, client, share);

            RepoUtil.login(
                config,
                client,
                config.getConnectionInfo(repositoryUrl));
        }

        if (refresh) {
            // Refresh the paths in the sandboxes
            for (String sandbox : sandboxToPathMap.keySet()) {
                // Paths are grouped per sandbox so each sandbox is refreshed once with all of its
                // paths.
                ILocation sandboxLoc = new PathLocation(sandbox);
                SubcommandUtil.refreshPaths(sandboxLoc, sandboxToPathMap.get(sandbox), client, config);
            }
        }

        // turn the list to an array of strings
        List<String> resources = new ArrayList<String>(pathsSelector.size());
        for (ILocation path : paths) {
            resources.add(path.toOSString());
        }

        ParmsResourceProperties parms = new ParmsResourceProperties(false, resources.toArray(new String[resources.size()]));
        ResourcesDTO resourcesDTO = null;

        try {
            resourcesDTO = client.postFetchResourceProperties(parms, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_GET_PROPERTIES, e,
                new IndentingPrintStream(config.getContext().stderr()), null);
        }

        for (ResourcePropertiesDTO dto: resourcesDTO.getResourceProperties()) {
            // A null versionable type means the resource does not exist. With failIfNotExist
            // false, such entries are returned as they are.
            if (dto.getVersionableItemType() == null) {
                if (failIfNotExist) {
                    throw StatusHelper.inappropriateArgument(NLS.bind(Messages.RepoUtil_FILE_PATH_DOES_NOT_EXIST, dto.getFullPath()));
                }
            } else if (dto.getShare() == null) { //check to see if its been shared
                throw StatusHelper.inappropriateArgument(NLS.bind(Messages.RepoUtil_FILE_PATH_NOT_SHARED, dto.getFullPath()));
            }
        }

        return resourcesDTO.getResourceProperties();
    }

    public static ParmsWorkspace findWorkspaceAndLogin(IScmCommandLineArgument wsSelector, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        ParmsWorkspace ws = null;
        // A null selector yields null without any login.
        if (wsSelector == null) {
            return ws;
        }

        ITeamRepository repo = null;
        // first check whether the selector is to the current sandbox
        if (wsSelector.getRepositorySelector() == null) {
            // The sandbox is searched only when no repository was given. Any failure there
            // silently falls back to a repository search.
            try {
                ws = findWorkspaceInSandbox(wsSelector.getItemSelector(), null, client, config);
            } catch (FileSystemException e) { }

            if (ws != null) {
                repo =  RepoUtil.login(config, client, config.getConnectionInfo(ws.repositoryUrl));
            }
        }

        if (ws == null) {
            repo = RepoUtil.loginUrlArgAncestor(config, client, wsSelector);
            IWorkspace wsFound = (IWorkspace) getWorkspace(wsSelector.getItemSelector(),
                true, false, repo, config);
            ws = new ParmsWorkspace(repo.getRepositoryURI(), wsFound.getItemId().getUuidValue());
        }

        return ws;
    }

    /**
     *
     * Returns the contributor based on the contributor selector
     *
     * @param contribSelector the contributor name or contributor uuid
     * @param repo the source repository
     * @param config the client configuration
     * @return the contributor
     * @throws FileSystemException
     */
    public static IContributor getContributor(String contribSelector, ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException {
        IContributor contributor = null;

        IUuidAliasRegistry.IUuidAlias contribAlias = RepoUtil.lookupUuidAndAlias(contribSelector, repo.getRepositoryURI());
        if (contribAlias != null) {
            // A fetch failure for the alias UUID is ignored, and the selector is then treated as a
            // user id.
            try {
                contributor = (IContributor)RepoUtil.getItem(IContributor.ITEM_TYPE, contribAlias.getUuid(), repo, config);
                return contributor;
            } catch (Exception e) { }
        }

        // The current user is recognised without a server call by either user id.
        if (repo.getUserId().equals(contribSelector) || repo.loggedInContributor().getUserId().equals(contribSelector)) {
            contributor = repo.loggedInContributor();
            return contributor;
        }

        IContributorManager lookup = repo.contributorManager();
        try {
            // An unknown user id is reported as a syntax error, while other server failures are
            // wrapped.
            contributor = lookup.fetchContributorByUserId(
                contribSelector, null);
        } catch(final ItemNotFoundException e) {
            throw StatusHelper.argSyntax(NLS.bind(
                Messages.RepoUtil_INVALID_CONTRIBUTOR, contribSelector));
        } catch(final TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_CONTRIBUTOR, e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }

        return contributor;
    }

    /**
     * Get list of project areas
     *
     * @param repo current logged in repository
     * @param config current config
     * @return a list of project areas
     * @throws FileSystemException
     */
    public static List<IProjectArea> findProjectAreas(ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException {
        IProcessItemService  itemService = (IProcessItemService) repo.getClientLibrary(IProcessItemService.class);
        try {
            List<IProjectArea> projectAreas = itemService.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);

            return projectAreas;
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(
                Messages.RepoUtil_UNABLE_TO_FETCH_PROJECTAREAS, e.getMessage()), e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }

    }

    /**
     * Get project area
     *
     * @param repo the logged in repository
     * @param projectAreaName the project area name
     * @param config the client configuration
     * @return the project area
     * @throws FileSystemException
     */
    public static IProjectArea getProjectArea(ITeamRepository repo, String projectAreaName , IScmClientConfiguration config)
        throws FileSystemException {
        List<IProjectArea> projectAreas = findProjectAreas(repo, config);
        IUuidAliasRegistry.IUuidAlias projectAreaAlias = RepoUtil.lookupUuidAndAlias(projectAreaName);
        IProjectArea projectArea = null;
        // When several project areas match, the last one wins. The result is null when none match.
        for (IProjectArea pa: projectAreas) {
            if ((projectAreaAlias != null && projectAreaAlias.getUuid().equals(pa.getItemId())) ||
                pa.getName().equals(projectAreaName)) {

                projectArea = pa;
            }
        }

        return projectArea;
    }

    /**
     * Get list of team areas
     *
     * @param config the configuration
     * @param projectArea the parent project area
     * @param repo the logged in repository
     * @return a list of team areas
     * @throws FileSystemException
     */
    public static List<ITeamArea> findTeamAreas(IScmClientConfiguration config, IProjectArea projectArea, ITeamRepository repo)
        throws FileSystemException {

        try {
            // Only the "name" property is fetched, so other properties of these team areas are not
            // loaded.
            List<ITeamArea> teamAreas = repo.itemManager().
                fetchPartialItems(projectArea.getTeamAreas(), 0,
                    Collections.singletonList("name"), null); //$NON-NLS-1$

            return teamAreas;
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(
                Messages.RepoUtil_UNABLE_TO_FETCH_TEAMAREAS, projectArea.getName()), e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }
    }

    /**
     * Get list of team areas
     *
     * @param config the configuration
     * @param repo the logged in repository
     * @return a list of team areas
     * @throws FileSystemException
     */
    public static List<ITeamArea> findTeamAreas(IScmClientConfiguration config, ITeamRepository repo)
        throws FileSystemException
    {
        List<IProjectArea> projectAreas = findProjectAreas(repo, config);
        ArrayList<ITeamArea> toReturn = new ArrayList<ITeamArea>(projectAreas.size());
        for (IProjectArea projectArea : projectAreas) {
            List<ITeamArea> teamAreas = findTeamAreas(config, projectArea, repo);
            toReturn.addAll(teamAreas);
        }
        return toReturn;
    }

    /**
     * Get list of team areas
     *
     * @param config the configuration
     * @param contribName the contributor name
     * @param repo the logged in repository
     * @return a list of team areas
     * @throws FileSystemException
     */
    public static List<ITeamArea> findTeamAreas(IScmClientConfiguration config, String contribName, ITeamRepository repo)
        throws FileSystemException {

        IContributor currentContributor = getContributor(contribName, repo, config);
        List<IProjectArea> projectAreas = findProjectAreas(repo, config);
        ArrayList<ITeamArea> toReturn = new ArrayList<ITeamArea>(projectAreas.size());
        for (IProjectArea projectArea : projectAreas) {
            List<ITeamArea> teamAreas = findTeamAreas(config, projectArea, currentContributor, repo);
            toReturn.addAll(teamAreas);
        }
        return toReturn;
    }

    /**
     * Get list of team areas
     *
     * @param config the configuration
     * @param projectArea the parent project area
     * @param contributor the contributor
     * @param repo the logged in repository
     * @return a list of team areas
     * @throws FileSystemException
     */
    public static List<ITeamArea> findTeamAreas(IScmClientConfiguration config, IProjectArea projectArea, IContributor contributor, ITeamRepository repo)
        throws FileSystemException {

        IProcessItemService  itemService = (IProcessItemService) repo.getClientLibrary(IProcessItemService.class);
        try {
            List<ITeamArea> teamAreas = itemService.findTeamAreas(contributor, projectArea, IProcessClientService.ALL_PROPERTIES, null);
            return teamAreas;
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(
                Messages.RepoUtil_UNABLE_TO_FETCH_TEAMAREAS, projectArea.getName()), e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }
    }

    /**
     * Get a team area by name or uuid
     *
     * @param teamAreaName the team area name or uuid
     * @param projectArea the parent project area, or null to search all project areas
     * @param config the configuration
     * @param repo the logged in repository
     * @return the team area or null if not found
     * @throws FileSystemException
     */
    public static ITeamArea getTeamArea(String teamAreaName, IProjectArea projectArea, IScmClientConfiguration config, ITeamRepository repo)
        throws FileSystemException {
        ITeamArea teamArea = null;

        // A null or empty name returns null without fetching.
        if (teamAreaName != null && teamAreaName.length() > 0) {

            List<ITeamArea> teamAreas = null;
            if (projectArea != null) {
                teamAreas = RepoUtil.findTeamAreas(config, projectArea, repo);
            } else {
                teamAreas = RepoUtil.findTeamAreas(config, repo);
            }

            if (teamAreas != null) {
                IUuidAliasRegistry.IUuidAlias teamAreaAlias = RepoUtil.lookupUuidAndAlias(teamAreaName);
                // The first match wins, by alias UUID or exact name.
                for (ITeamArea teamAreaItem : teamAreas) {
                    if ((teamAreaAlias != null && teamAreaAlias.getUuid().equals(teamAreaItem.getItemId())) ||teamAreaItem.getName().equals(teamAreaName)) {
                        teamArea = teamAreaItem;
                        break;
                    }
                }
            }
        }

        return teamArea;
    }


    /**
     * Get the component data transfer object for the item id
     * @param compId the component uuid
     * @param repo the repository
     * @param config the client configuration
     * @return the component data transfer object
     * @throws FileSystemException
     */
    public static ScmComponent2 getComponentById(String compId, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        IScmRichClientRestService scmService = (IScmRichClientRestService) ((IClientLibraryContext)repo).getServiceInterface(IScmRichClientRestService.class);
        IScmRichClientRestService.ParmsGetComponents parmsGetComps = new IScmRichClientRestService.ParmsGetComponents();
        parmsGetComps.componentItemIds = new String[]{compId};
        ScmComponent2List componentList = null;
        try {
            componentList =  scmService.getComponents2(parmsGetComps);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_COMPONENTS, e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }

        // Assumes the server returns one entry for the single id requested.
        return componentList.getComponents().get(0);
    }

    /**
     * Finds component handle by name
     *
     * @param compName the component name
     * @param repo the logged-in repository connection
     * @param config
     * @return the component handle list
     * @throws FileSystemException
     */
    public static List<IComponentHandle> getComponentByName(String compName, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        IComponentSearchCriteria criteria = IComponentSearchCriteria.FACTORY.newInstance();
        criteria.setExactName(compName);
        try {
            // Integer.MAX_VALUE means no limit is requested.
            List<IComponentHandle> compHandles =  SCMPlatform.getWorkspaceManager(repo)
                .findComponents(criteria, Integer.MAX_VALUE, null);
            return compHandles;
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_COMPONENTS, e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }
    }

    /**
     * finds the matching component
     *
     * @param compSelector component selector
     * @param repo the logged in repository connection
     * @param config the client configuration
     * @return the matched component
     */
    public static IComponent getComponent(String compSelector,
        ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {

        Map<UUID, IComponentHandle> matchedComponentHandles = getComponentByLookupUuidAliasAndName(compSelector, repo, config);

        return getComponent(compSelector, matchedComponentHandles, repo, config);
    }

    /**
     * Finds component handle by uuid (if selector is a uuid or aliases), then by name
     *
     * @param compSelector the component name
     * @param repo the logged-in repository connection
     * @param config
     * @return the component handles mapped by uuid
     * @throws FileSystemException
     */
    public static Map<UUID, IComponentHandle> getComponentByLookupUuidAliasAndName(String compSelector,
        ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {

        Map<UUID, IComponentHandle> matchedComponentHandles = new HashMap<UUID, IComponentHandle>();

        IUuidAliasRegistry.IUuidAlias compAlias = RepoUtil.lookupUuidAndAlias(compSelector, repo.getRepositoryURI());
        // The alias is used only when it names a component or has unknown type. An alias for
        // another item type is ignored.
        if (compAlias != null && (compAlias.getItemType().equals(RepoUtil.ItemType.COMPONENT)
            || compAlias.getItemType().equals(RepoUtil.ItemType.UNKNOWN))) {

            IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(repo,  compAlias.getUuid(), null);
            matchedComponentHandles.put(componentHandle.getItemId(), componentHandle);
        }

        List<IComponentHandle> componentByNameHandles = RepoUtil.getComponentByName(compSelector, repo, config);
        for (IComponentHandle componentHandle: componentByNameHandles) {
            // The map is keyed by UUID, so a component matched both by UUID and by name counts
            // once.
            matchedComponentHandles.put(componentHandle.getItemId(), componentHandle);
        }

        return matchedComponentHandles;
    }

    /**
     * finds the matching component
     *
     * @param compSelector component selector
     * @param matchedComponentHandles map of component handles
     * @param repo the logged in repository connection
     * @param config the client configuration
     * @return the matched component
     * @throws CLIFileSystemClientException
     */
    public static IComponent getComponent(String compSelector,
        Map<UUID, IComponentHandle> matchedComponentHandles,
        ITeamRepository repo, IScmClientConfiguration config)
        throws CLIFileSystemClientException, FileSystemException {

        IComponent component = null;
        if (matchedComponentHandles.size() == 0) {
            throw StatusHelper.itemNotFound(
                NLS.bind(Messages.RepoUtil_COMP_NOT_FOUND, compSelector));
        } else if (matchedComponentHandles.size() > 1) {
            // The candidates are fetched only to list them for the user before the ambiguity
            // error.
            List<IComponent> components = getItems(IComponent.ITEM_TYPE, new ArrayList<IComponentHandle>(matchedComponentHandles.values()), repo, config);
            List<SubcommandUtil.ItemInfo> matchedFullComponents = new ArrayList<SubcommandUtil.ItemInfo>(matchedComponentHandles.size());
            for (IComponent component2 : components) {
                // Null entries are skipped in the displayed list.
                if (component2 != null) {
                    matchedFullComponents.add(new SubcommandUtil.ItemInfo(component2.getName(),
                        component2.getItemId().getUuidValue(), repo.getRepositoryURI(), RepoUtil.ItemType.COMPONENT));
                }
            }

            SubcommandUtil.displayAmbiguousSelectorException(compSelector,
                matchedFullComponents, config);
            throw StatusHelper.ambiguousSelector(
                NLS.bind(Messages.RepoUtil_AMBIGUOUS_COMPONENT, compSelector));
        } else {
            component = (IComponent) RepoUtil.getItem(IComponent.ITEM_TYPE,
                matchedComponentHandles.keySet().iterator().next(), repo, config);
        }

        return component;
    }

    /**
     * Returns a list of full component objects
     *
     * @param compSelectors the list of component names or uuids
     * @param repo the logged in repository connection
     * @param config the client configuration
     * @return list of full component objects
     * @throws FileSystemException
     */
    public static List<IComponent> getComponents(List<String> compSelectors,
        ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException {
        List<IComponent> comps = new ArrayList<IComponent>();

        for (String compSelector: compSelectors) {
            IComponent comp = RepoUtil.getComponent(compSelector, repo, config);
            comps.add(comp);
        }

        return comps;
    }

    /**
     * Returns a list of baseline through the filesystem rest service
     *
     * @param wsId the workspace uuid
     * @param compId the component uuid
     * @param max the max number of baselines to fetch
     * @param repoUri the repository uri
     * @param client the filesystem rest service client
     * @param config the client configuration
     * @param compName the component name, used in the error message
     * @return the list of baseline DTOs
     * @throws FileSystemException
     */
    public static List<BaselineDTO> findBaselines(String wsId, String compId, int max, String repoUri,
        IFilesystemRestClient client, IScmClientConfiguration config, String compName) throws FileSystemException {

        ParmsGetBaselines parms = new ParmsGetBaselines();
        parms.repositoryUrl = repoUri;
        parms.componentItemId = compId;
        // max is sent only together with a workspace. Without one, the repository baselines are
        // returned.
        if (wsId != null ) {
            parms.workspaceItemId = wsId;
            parms.max = max;
        }

        GetBaselinesDTO baselinesDTO = null;
        try {
            baselinesDTO = client.getBaselines(parms, null);
        } catch (TeamRepositoryException e) {
            // The component name is used in the message only when given. Otherwise the raw id is
            // shown.
            String compInfo = (compName != null) ? AliasUtil.selector(compName, UUID.valueOf(compId), repoUri, ItemType.COMPONENT) : compId;
            throw StatusHelper.wrap(NLS.bind(
                Messages.PendingChangesUtil_GET_BASELINES_FAILURE, compInfo), e,
                new IndentingPrintStream(config.getContext().stderr()), repoUri);
        }

        List<BaselineDTO> baselines = null;

        if (wsId != null) {
            baselines = new ArrayList<BaselineDTO>();

            List<BaselineHistoryEntryDTO> baselineHistoryEntries = baselinesDTO.getBaselineHistoryEntriesInWorkspace();
            for (BaselineHistoryEntryDTO blHistoryEntry : baselineHistoryEntries) {
                BaselineDTO baseline = blHistoryEntry.getBaseline();
                // History entries without a baseline are skipped.
                if (baseline != null) {
                    baselines.add(baseline);
                }
            }

            return baselines;
        }

        baselines = baselinesDTO.getBaselinesInRepository();
        return baselines;
    }

    /**
     * Gets a baseline DTO by it's id
     *
     * @param baselineId the baseline id
     * @param repoUri the repository uri
     * @param client the filesystem rest service client
     * @param config the client configuration
     * @return the baseline DTO
     * @throws FileSystemException
     */
    public static BaselineDTO getBaselineById(String baselineId, String repoUri,
        IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {

        List<BaselineDTO> blDTOList = getBaselinesById(Collections.singletonList(baselineId), repoUri, client, config);
        // An empty result gives null rather than an error.
        if (blDTOList.size() > 0) {
            return blDTOList.get(0);
        }

        return null;
    }

    /**
     * Gets a list of baseline DTOs by their ids
     *
     * @param baselineIds the baseline ids
     * @param repoUri the repository uri
     * @param client the filesystem rest service client
     * @param config the client configuration
     * @return the list of baseline DTOs
     * @throws FileSystemException
     */
    public static List<BaselineDTO> getBaselinesById(List<String> baselineIds, String repoUri,
        IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {

        ParmsGetBaselines parms = new ParmsGetBaselines();
        parms.repositoryUrl = repoUri;
        parms.baselineItemIds = baselineIds.toArray(new String[baselineIds.size()]);

        GetBaselinesDTO baselinesDTO = null;
        try {
            baselinesDTO = client.getBaselines(parms, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_BASELINES, e,
                new IndentingPrintStream(config.getContext().stderr()), repoUri);
        }

        return baselinesDTO.getBaselinesInRepository();
    }

    /**
     * Finds baselines by name
     *
     * @param compId uuid of the component
     * @param blName name of the baseline
     * @param repo the repository to look in
     * @param config
     * @return the list of baselines
     * @throws FileSystemException
     */
    public static List<IBaseline> getBaselineByName(String compId, String blName,
        ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {

        IBaselineSearchCriteria criteria = IBaselineSearchCriteria.FACTORY.newInstance();
        criteria.setExactName(blName);
        // The component is fetched in full because the search criteria need the item itself.
        IComponent comp = (IComponent) RepoUtil.getItem(IComponent.ITEM_TYPE, UUID.valueOf(compId), repo, config);
        criteria.setComponentRequired(comp);

        List<IBaselineHandle> blHandles;
        try {
            blHandles = SCMPlatform.getWorkspaceManager(repo)
                .findBaselines(criteria, Integer.MAX_VALUE, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_BASELINES, e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }


        return RepoUtil.getItems(IBaseline.ITEM_TYPE, blHandles, repo, config);
    }

    /**
     * Returns the baseline by uuid or name's component id and baseline name
     *
     * @param blSelector name or uuid of the baseline
     * @param compId the component uuid
     * @param compName the component name
     * @param repo the teamrepository to look in
     * @param client the rest client used to look up the baseline by uuid
     * @param config the client configuration
     * @return the baseline full object if found
     * @throws FileSystemException
     */
    public static IBaseline getBaseline(String blSelector, String compId, String compName,
        ITeamRepository repo, IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {

        IUuidAliasRegistry.IUuidAlias blAlias = RepoUtil.lookupUuidAndAlias(blSelector, repo.getRepositoryURI());

        List<String> matchedBls = new ArrayList<String>();

        BaselineDTO baselineById = null;
        if (blAlias != null) {
            // Any failure of the UUID lookup is ignored. The selector is then tried as a name.
            try {
                baselineById = RepoUtil.getBaselineById(blAlias.getUuid().getUuidValue(), repo.getRepositoryURI(), client, config);
            } catch (Exception e) {}

            // With a component given, a baseline found by id must belong to that component.
            if (baselineById != null && (compId == null || baselineById.getComponentItemId().equals(compId))) {
                matchedBls.add(baselineById.getItemId());
            }
        }

        List<IBaseline> baselines = Collections.emptyList();

        // Name search happens only with a component. Without one, only the id lookup applies.
        if (compId != null) {
            baselines = RepoUtil.getBaselineByName(compId, blSelector, repo, config);
            for (IBaseline bl : baselines) {
                // Baselines are de-duplicated by id, so one found both by id and by name counts
                // once.
                if (!matchedBls.contains(bl.getItemId().getUuidValue())) {
                    matchedBls.add(bl.getItemId().getUuidValue());
                }
            }
        }

        if (matchedBls.size() == 0) {
            String compInfo = compId;
            if (compName != null) {
                compInfo = AliasUtil.selector(compName, UUID.valueOf(compId), repo.getRepositoryURI(), ItemType.COMPONENT);
            }
            if (compInfo != null) {
                throw StatusHelper.itemNotFound(NLS.bind(
                    Messages.RepoUtil_BASELINE_NOT_FOUND_IN_COMP, blSelector, compInfo));
            } else {
                throw StatusHelper.itemNotFound(NLS.bind(
                    Messages.RepoUtil_BASELINE_NOT_FOUND, blSelector));
            }
        } else if (matchedBls.size() > 1) {
            List<SubcommandUtil.ItemInfo> blsMatched = new ArrayList<SubcommandUtil.ItemInfo>(matchedBls.size());
            if (baselineById != null) {
                blsMatched.add(new SubcommandUtil.ItemInfo(baselineById.getName(), baselineById.getItemId(),
                    repo.getRepositoryURI(), RepoUtil.ItemType.BASELINE));
            }
            if (baselines != null) {
                for (IBaseline bl : baselines) {
                    blsMatched.add(new SubcommandUtil.ItemInfo(bl.getName(), bl.getItemId().getUuidValue(),
                        repo.getRepositoryURI(), RepoUtil.ItemType.BASELINE));
                }
            }
            SubcommandUtil.displayAmbiguousSelectorException(blSelector, blsMatched, config);
            throw StatusHelper.ambiguousSelector(
                NLS.bind(Messages.RepoUtil_AMBIGUOUS_BASELINE, blSelector));
        }

        UUID baselineId = null;

        // An id match takes precedence over a name match.
        if (baselineById != null) {
            baselineId = UUID.valueOf(baselineById.getItemId());
        } else {
            baselineId = baselines.get(0).getItemId();
        }

        IBaseline baseline = (IBaseline) RepoUtil.getItem(IBaseline.ITEM_TYPE, baselineId, repo, config);

        return baseline;
    }


    /**
     * Get the stream or workspace or both for the input selector
     * @param wsSelector the input workspace/stream selector
     * @param fetchWorkspace return workspaces if found
     * @param fetchStream return streams if found
     * @param repo the team repository to search in
     * @param config logging context
     * @return a matched stream/workspace
     * @throws FileSystemException
     */
    public static IWorkspace getWorkspace(String wsSelector, boolean fetchWorkspace, boolean fetchStream, ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException {

        Map<String, IWorkspace> wsList = new HashMap<String, IWorkspace>();

        IUuidAliasRegistry.IUuidAlias wsAlias = RepoUtil.lookupUuidAndAlias(wsSelector, repo.getRepositoryURI());
        if (wsAlias != null) {
            WorkspaceDTO wsDTO = null;
            try {
                // A failed UUID lookup is ignored, and the selector is then tried as a name.
                wsDTO = getWorkspaceById(wsAlias.getUuid().getUuidValue(), repo, config);
            } catch (Exception e) {}

            if (wsDTO != null) {
                IWorkspace ws = wsDTO.getWorkspace();
                // Only the requested kinds are kept: workspaces, streams or both.
                if ((fetchWorkspace && !ws.isStream()) || (fetchStream && ws.isStream())) {
                    wsList.put(ws.getItemId().getUuidValue(), ws);
                }
            }
        }

        // Only the first page of up to 512 name matches is read.
        WorkspaceListDTO wsListDTO = getWorkspacesByName(wsSelector, fetchWorkspace, fetchStream, 0, 512, repo, config);
        for (WorkspaceListItemDTO wsItem: wsListDTO.getItems()) {
            IWorkspace ws = wsItem.getWorkspace();

            // The map is keyed by item id, so a match by UUID and by name counts once.
            if (!wsList.containsKey(ws.getItemId().getUuidValue())) {
                wsList.put(ws.getItemId().getUuidValue(), ws);
            }
        }

        String itemType = Messages.RepoUtil_WorkspaceOrStream;
        if (fetchWorkspace && !fetchStream) {
            itemType = "workspace"; //$NON-NLS-1$
        } else if (fetchStream && !fetchWorkspace) {
            itemType = "stream"; //$NON-NLS-1$
        }
        if (wsList.size() == 0) {
            throw StatusHelper.itemNotFound(NLS.bind(
                Messages.RepoUtil_120, itemType, wsSelector));
        } else if (wsList.size() > 1) {
            List<SubcommandUtil.ItemInfo> wsFoundList = new ArrayList<SubcommandUtil.ItemInfo>();
            for (IWorkspace ws: wsList.values()) {
                SubcommandUtil.ItemInfo itemInfo = new SubcommandUtil.ItemInfo(ws.getName(),
                    ws.getItemId().getUuidValue(), repo.getRepositoryURI(),
                    ws.isStream() ? RepoUtil.ItemType.STREAM : RepoUtil.ItemType.WORKSPACE);
                wsFoundList.add(itemInfo);
            }
            SubcommandUtil.displayAmbiguousSelectorException(wsSelector,
                wsFoundList, config);
            throw StatusHelper.ambiguousSelector(
                NLS.bind(Messages.RepoUtil_121, itemType, wsSelector));
        }

        // Exactly one entry remains here.
        return wsList.values().iterator().next();
    }

    /**
     * Get the workspace details using the workspace item id
     * @param wsId the workspace identifier
     * @param repo the team repository to search in
     * @param config logging context
     * @return a matched workspace
     * @throws FileSystemException
     */
    public static WorkspaceDTO getWorkspaceById(String wsId, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        IScmRestService scmService = (IScmRestService) ((IClientLibraryContext)repo).getServiceInterface(IScmRestService.class);
        IScmRestService.ParmsGetWorkspace parms = new IScmRestService.ParmsGetWorkspace();
        parms.workspaceItemId = wsId;

        WorkspaceDTO result = null;
        try {
            result = scmService.getWorkspace(parms);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_WORKSPACES, e,
                new IndentingPrintStream(config.getContext().stderr()));
        }

        return result;
    }

    /**
     * Get the workspace dtos that are matched to input
     * @param selector the input workspace selector
     * @param fetchWorkspace return workspaces if found
     * @param fetchStream return streams if found
     * @param startIndex the start index
     * @param maxFetch the number of items to fetch
     * @param repo the team repository to search in
     * @param config logging context
     * @return a matched stream/workspace
     * @throws FileSystemException
     */
    public static WorkspaceListDTO getWorkspacesByName(String selector, boolean fetchWorkspace, boolean fetchStream, int startIndex, int maxFetch, ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException {
        IScmRestService scmService = (IScmRestService) ((IClientLibraryContext)repo).getServiceInterface(IScmRestService.class);
        IScmRestService.ParmsGetWorkspacesByName parmsWsName = new IScmRestService.ParmsGetWorkspacesByName();
        parmsWsName.nameFilter = selector;
        parmsWsName.matchWorkspaces = fetchWorkspace;
        parmsWsName.matchStreams = fetchStream;
        parmsWsName.startIndex = startIndex;
        parmsWsName.count = maxFetch;

        WorkspaceListDTO result = null;
        try {
            result = scmService.getWorkspacesByName(parmsWsName);
        } catch (TeamRepositoryException e) {
            // A failure on the first page is an error. On later pages it returns null, which the
            // paging loop treats as the end of results.
            if (startIndex == 0) {
                throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_WORKSPACES, e,
                    new IndentingPrintStream(config.getContext().stderr()));
            }
        }

        return result;
    }

    /**
     * Gets a workspaces and streams that matches the selector
     *
     * @param nameFilter the selector
     * @param projectArea the project area
     * @param teamArea the team area
     * @param contributor the contributor
     * @param maxResults the max to fetch
     * @param fetchWorkspace flag to fetch workspaces
     * @param fetchStream flag to fetch streams
     * @param repo the repository to fetch from
     * @param workspaces the workspaces and streams
     * @param config the client configuration
     * @return flag that there are more workspaces and streams
     * @throws FileSystemException
     */
    public static boolean getWorkspacesByName(String nameFilter, IProjectArea projectArea,
        ITeamArea teamArea, IContributor contributor,
        int maxResults, boolean fetchWorkspace, boolean fetchStream,
        ITeamRepository repo,
        List<IWorkspace> workspaces,
        IScmClientConfiguration config) throws FileSystemException {

        List<ITeamArea> teamAreas = null;
        // Team areas are fetched only when streams are wanted, a project area is given and no team
        // area is.
        if (fetchStream && teamArea == null && projectArea != null) {
            if (contributor != null) {
                teamAreas = RepoUtil.findTeamAreas(config, projectArea, contributor, repo);
            } else {
                teamAreas = RepoUtil.findTeamAreas(config, projectArea, repo);
            }
        }

        boolean fetch = true;
        // The page size requested from the service is 512.
        int maxFetch = 512;
        boolean hasMoreItems = true;
        int startIndex = 0;
        int wsCount = 0;
        while (fetch) {
            WorkspaceListDTO result = getWorkspacesByName(nameFilter, fetchWorkspace, fetchStream, startIndex, maxFetch, repo, config);

            // A null or empty page ends the search with no more items.
            if ((result == null) || (result.getItems().size() == 0)) {
                hasMoreItems = false;
                break;
            }

            for (WorkspaceListItemDTO wsItem: result.getItems()) {
                IWorkspace ws = wsItem.getWorkspace();
                boolean addWs = false;

                if (fetchStream) {
                    // A project-owned stream is kept when no area filter is given, or when it
                    // belongs to the given project area.
                    if (ws.getOwner() instanceof IProjectAreaHandle) {
                        if ((projectArea == null && teamArea == null) ||
                            (projectArea != null && projectArea.getItemId().equals(ws.getOwner().getItemId()))) {
                            addWs = true;
                        }
                    } else if (ws.getOwner() instanceof ITeamAreaHandle) {
                        // A team-owned stream is kept when it belongs to the given team area.
                        if (teamArea != null && teamArea.getItemId().equals(ws.getOwner().getItemId())) {
                            addWs = true;
                        }
                        // Without a team area filter, a team-owned stream is kept if its team is
                        // in the project's team areas, or always when there is no project filter
                        // either.
                        if (teamArea == null) {
                            if (projectArea != null) {
                                for (ITeamArea teamAreaItem : teamAreas) {
                                    if (teamAreaItem.getItemId().equals(ws.getOwner().getItemId())) {
                                        addWs = true;
                                        break;
                                    }
                                }
                            } else {
                                addWs = true;
                            }
                        }
                    }
                }

                // Contributor-owned items are kept without a contributor filter, or when owned by
                // that contributor. This check runs even when streams are not requested.
                if ((ws.getOwner() instanceof IContributorHandle) &&
                    (contributor == null || contributor.getItemId().equals(ws.getOwner().getItemId()))) {
                    addWs = true;
                }

                if (addWs) {
                    if (wsCount > maxResults) {
                        break;
                    }
                    workspaces.add(ws);
                    ++wsCount;
                }
            }

            // if result size less than max requested from rest service, then there are no other items past page
            if ((wsCount == maxResults) || (result.getItems().size() < maxFetch)) {
                fetch = false;

                if (wsCount <= maxResults) {
                    hasMoreItems = false;
                }
            } else {
                // set the start index for the next fetch
                startIndex += result.getItems().size();
            }
        }

        return hasMoreItems;
    }

    /**
     * Gets the snapshot that matches the uuid
     *
     * @param ssId the uuid
     * @param repo the logged in repository
     * @param config the client configuration
     * @return the snapshot
     * @throws FileSystemException
     */
    public static IBaselineSet getSnapshotById(String ssId, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        return (IBaselineSet) RepoUtil.getItem(IBaselineSet.ITEM_TYPE, UUID.valueOf(ssId), repo, config);
    }

    /**
     * Gets the snapshot that matches the name in workspace context
     *
     * @param wsId the workspace uuid
     * @param ssName the snapshot name
     * @param matchExact whether name matches exactly or partially
     * @param maxFetch the number to fetch
     * @param repo the logged in repository
     * @param config the client configuration
     * @return a list of snapshots matched
     * @throws FileSystemException
     */
    public static List<IBaselineSet> getSnapshotByName(String wsId, String ssName, boolean matchExact, int maxFetch, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        return getSnapshotByName(wsId, ssName, (IProcessAreaHandle)null, matchExact, maxFetch, repo, config);
    }

    /**
     * Gets the snapshot that matches the name in workspace context
     *
     * @param wsId the workspace uuid
     * @param ssName the snapshot name
     * @param pArea the project or team area
     * @param matchExact whether name matches exactly or partially
     * @param maxFetch the number to fetch
     * @param repo the logged in repository
     * @param config the client configuration
     * @return a list of snapshots matched
     * @throws FileSystemException
     */
    public static List<IBaselineSet> getSnapshotByName(String wsId, String ssName, IProcessAreaHandle pArea, boolean matchExact, int maxFetch, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        IBaselineSetSearchCriteria criteria = IBaselineSetSearchCriteria.FACTORY.newInstance();

        // A null or empty name adds no name criterion.
        if (ssName != null && ssName.length() > 0) {
            if (matchExact) {
                criteria.setExactName(ssName);
            } else {
                criteria.setPartialNameIgnoreCase(ssName);
            }
        }

        // The workspace is fetched in full because the criteria need the item.
        if (wsId != null) {
            IWorkspace ws = (IWorkspace) RepoUtil.getItem(IWorkspace.ITEM_TYPE, UUID.valueOf(wsId), repo, config);
            criteria.setOwnerWorkspaceOptional(ws);
        }
        // With a process area given, snapshots are limited to that area.
        if (pArea != null) {
            criteria.setProcessArea(pArea);
        }
        List<IItemHandle> baselineSetHandles;
        try {
            baselineSetHandles = SCMPlatform.getWorkspaceManager(repo)
                .findBaselineSets(criteria, maxFetch, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_UNABLE_TO_FETCH_SNAPSHOTS, e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }

        List<IBaselineSet> baselineSetList  =
            RepoUtil.getItems(IBaselineSet.ITEM_TYPE, baselineSetHandles, repo, config);

        return baselineSetList;
    }

    /**
     * Gets the snapshot that matches the uuid or name
     *
     * @param wsId The context workspace selector
     * @param ssSelector the snapshot name or uuid
     * @param repo the logged in repository
     * @param config the client configuration
     * @return a full snapshot object if found
     * @throws FileSystemException
     */
    public static IBaselineSet getSnapshot(String wsId, String ssSelector, ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException {
        List<IBaselineSet> baselineSetList = new ArrayList<IBaselineSet>();
        IUuidAliasRegistry.IUuidAlias ssAlias = RepoUtil.lookupUuidAndAlias(ssSelector, repo.getRepositoryURI());

        if (ssAlias != null) {
            IBaselineSet baselineSet = null;
            try {
                baselineSet = getSnapshotById(ssAlias.getUuid().getUuidValue(), repo, config);
            } catch (Exception e) {}

            if (baselineSet != null) {
                baselineSetList.add(baselineSet);
            }
        }
        // Up to 10 exact-name matches are added to any UUID match.
        List<IBaselineSet> baselineSets = getSnapshotByName(wsId, ssSelector, true, 10, repo, config);
        if (baselineSets != null && baselineSets.size() > 0) {
            baselineSetList.addAll(baselineSets);
        }

        // Zero matches is not found. More than one is listed and reported as ambiguous.
        if (baselineSetList.size() == 0 ) {
            throw StatusHelper.itemNotFound(NLS.bind(
                Messages.RepoUtil_UNMATCHED_SNAPSHOT, ssSelector));
        } else if (baselineSetList.size() > 1) {
            List<SubcommandUtil.ItemInfo> items = new ArrayList<SubcommandUtil.ItemInfo>();
            for (IBaselineSet baselineSet: baselineSetList) {
                SubcommandUtil.ItemInfo itemInfo = new SubcommandUtil.ItemInfo(baselineSet.getName(), baselineSet.getItemId().getUuidValue(),
                    repo.getRepositoryURI(), RepoUtil.ItemType.SNAPSHOT);
                items.add(itemInfo);
            }

            SubcommandUtil.displayAmbiguousSelectorException(ssSelector,
                items, config);
            throw StatusHelper.ambiguousSelector(
                NLS.bind(Messages.RepoUtil_AMIGUOUS_SNAPSHOT, ssSelector));
        }

        return baselineSetList.get(0);
    }

    /**
     * Gets a list of snapshots matched by uuid or name
     *
     * @param wsId the workspace selector
     * @param ssSelectors list of snapshots uuid or name
     * @param repo the logged in repository
     * @param config the client configuration
     * @return list of full snapshot objects
     * @throws FileSystemException
     */
    public static List<IBaselineSet> getSnapShots(String wsId, List<String> ssSelectors, ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException {

        List<IBaselineSet> baselineSetList = new ArrayList<IBaselineSet>();
        for (String ssSelector : ssSelectors) {
            IBaselineSet baselineSet = getSnapshot(wsId, ssSelector, repo, config);
            baselineSetList.add(baselineSet);
        }

        return baselineSetList;
    }

    /**
     * Gets a workspace component DTO
     *
     * @param ws the workspace param
     * @param compSelector the component selector
     * @param client the filesystem rest client
     * @param config the client configuration
     * @return the workspace component DTO
     * @throws FileSystemException
     */
    public static WorkspaceComponentDTO getComponent(ParmsWorkspace ws, String compSelector,
        IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        // The single workspace requested gives a single details entry.
        WorkspaceDetailsDTO wsDetails = RepoUtil.getWorkspaceDetails(Collections.singletonList(ws), client, config).get(0);

        return getComponent(wsDetails, compSelector, client, config);
    }

    /**
     * Get's workspace component DTO from a workspace DTO
     *
     * @param wsDetails the workspace DTO
     * @param compSelector the component name or uuid
     * @param client the filesystem rest client
     * @param config the client configuration
     * @return the component DTO found
     * @throws FileSystemException
     */
    public static WorkspaceComponentDTO getComponent(WorkspaceDetailsDTO wsDetails, String compSelector,
        IFilesystemRestClient client, IScmClientConfiguration config) throws FileSystemException {
        IUuidAliasRegistry.IUuidAlias compAlias = RepoUtil.lookupUuidAndAlias(compSelector);
        List<WorkspaceComponentDTO> matchedComps = new ArrayList<WorkspaceComponentDTO>();

        // Get the matched components
        for (WorkspaceComponentDTO compDTO : wsDetails.getComponents()) {
            // && binds tighter than ||, so a match is by alias UUID or by exact name.
            if (compAlias != null && compAlias.getUuid().getUuidValue().equals(compDTO.getItemId()) ||
                compSelector.equals(compDTO.getName())) {
                matchedComps.add(compDTO);
            }
        }

        // Determine if there was a match
        if (matchedComps.size() == 0) {
            throw StatusHelper.itemNotFound(
                NLS.bind(Messages.RepoUtil_COMP_NOT_FOUND, compSelector));
        } else if (matchedComps.size() > 1) {

            List<SubcommandUtil.ItemInfo> compsMatched = new ArrayList<SubcommandUtil.ItemInfo>(matchedComps.size());
            for (WorkspaceComponentDTO comp: matchedComps) {
                compsMatched.add(new SubcommandUtil.ItemInfo(comp.getName(), comp.getItemId(), wsDetails.getRepositoryURL(), ItemType.COMPONENT));
            }

            SubcommandUtil.displayAmbiguousSelectorException(compSelector,
                compsMatched, config);
            throw StatusHelper.ambiguousSelector(
                NLS.bind(Messages.RepoUtil_AMBIGUOUS_COMPONENT, compSelector));
        }

        return matchedComps.get(0);
    }

    /**
     * Downloads versioned file content
     *
     * @param repo Repository
     * @param workspaceItemId Workspace Item UUID (can be null)
     * @param componentItemId Component Item UUID (can be null)
     * @param fileItemId file item id
     * @param fileStateId file state id
     * @return byte stream representing the file.
     */
    @Deprecated
    public static byte[] httpDownloadFile(ITeamRepository repo, String workspaceItemId, String componentItemId, String fileItemId, String fileStateId, IScmClientConfiguration config)
        throws FileSystemException
    {
        // The whole content is buffered in memory.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        RepoUtil.httpDownloadFile(repo, workspaceItemId, componentItemId, fileItemId, fileStateId, outStream, config);
        return outStream.toByteArray();
    }

    /**
     * Downloads versioned file content into an output stream
     *
     * @param repo Repository
     * @param workspaceItemId Workspace Item UUID (can be null).
     * @param componentItemId Component Item UUID (can be null).
     * @param fileItemId file item id
     * @param fileStateId file state id
     * @param outStream output stream to put the file.
     * @param config current config
     */
    public static void httpDownloadFile(ITeamRepository repo, String workspaceItemId, String componentItemId,
        String fileItemId, String fileStateId, OutputStream outStream, IScmClientConfiguration config)
        throws FileSystemException
    {
        FileLineDelimiter fileDelim = null;

        // The versionable is fetched first to confirm it is a file and to read its line delimiter.
        IVersionable ver = RepoUtil.getVersionable3(fileItemId, fileStateId, "file", repo, config); //$NON-NLS-1$
        IFileItem fileItem = (IFileItem) ver;
        if (fileItem.getContent() != null)
        {
            fileDelim = fileItem.getContent().getLineDelimiter();
        }

        StringBuffer repoUrlBuffer = new StringBuffer(repo.getRepositoryURI());

        // /service/com.ibm.team.filesystem.service.internal.rest.IFilesystemContentService/wsId/compId/?itemId=..&stateId=..

        String defaultUUID = "-"; //$NON-NLS-1$
        // The workspace id is used only together with a component id. Otherwise "-" fills the
        // slot, e.g. ".../IFilesystemContentService/-/-?itemId=I&stateId=S".
        workspaceItemId = (workspaceItemId != null && componentItemId != null) ? workspaceItemId : defaultUUID;
        componentItemId = (componentItemId != null) ? componentItemId : defaultUUID;

        // This avoids a double slash when the repository URI already ends with one.
        if (!repoUrlBuffer.toString().endsWith(LOCATION_SLASH)) {
            repoUrlBuffer.append(LOCATION_SLASH);
        }
        repoUrlBuffer.append(SERVICE_PART_URL).append(FILESYSTEM_CONTENT_REST_SERVICE);
        repoUrlBuffer.append(LOCATION_SLASH).append(workspaceItemId);
        repoUrlBuffer.append(LOCATION_SLASH).append(componentItemId);
        repoUrlBuffer.append(PARAMS_START_SEPARATOR);
        repoUrlBuffer.append(ITEM_ID_KEY).append(fileItemId);
        repoUrlBuffer.append(PARAM_SEPARATOR);
        repoUrlBuffer.append(STATE_ID_KEY).append(fileStateId);

        // The platform delimiter parameter is added only for files stored with the platform
        // delimiter, naming this machine's delimiter as CR, LF or CRLF.
        if (fileDelim != null && fileDelim == FileLineDelimiter.LINE_DELIMITER_PLATFORM)
        {
            try {
                FileLineDelimiter delim = FileLineDelimiter.getPlatformDelimiter();
                repoUrlBuffer.append(PARAM_SEPARATOR);
                repoUrlBuffer.append(PLATFORM_LINE_DELIMITER);
                if (delim == FileLineDelimiter.LINE_DELIMITER_CR) {
                    repoUrlBuffer.append("CR"); //$NON-NLS-1$
                } else if (delim == FileLineDelimiter.LINE_DELIMITER_LF) {
                    repoUrlBuffer.append("LF"); //$NON-NLS-1$
                } else if (delim == FileLineDelimiter.LINE_DELIMITER_CRLF) {
                    repoUrlBuffer.append("CRLF");//$NON-NLS-1$
                }
            } catch(Exception e) {
                /*
                 * Ignore exception. This information should not
                 * cause the download to fail.
                 */
            }
        }

        InputStream responseStream = null;
        ITeamRawRestServiceClient.IRawRestClientConnection conn = null;

        try {
            URI uri = new URI(repoUrlBuffer.toString());
            conn = repo.getRawRestServiceClient().getConnection(uri);

            ITeamRawRestServiceClient.IRawRestClientConnection.Response r = conn.doGet();
            responseStream = r.getResponseStream();

            // transfer also closes the response stream. The output stream stays open for the
            // caller.
            transfer(responseStream, outStream);
            outStream.flush();
        } catch (TeamRepositoryException tre) {

            ITeamRawRestServiceClient.IRawRestClientConnection.Response r = conn.getResponse();
            // 410 Gone writes a notice in place of the content and does not fail.
            if (r.getStatusCode() == 410) {
                try {
                    // The content is gone from the server; write a notice instead.
                    outStream.write(Messages.RepoUtil_VERSION_CONTENT_DELETED.getBytes(Charset.defaultCharset().name()));
                    outStream.flush();
                } catch (UnsupportedEncodingException e) {
                    //Should never happen
                    throw new IllegalStateException(e.getMessage(), e);
                } catch (IOException e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
            } else if (r.getStatusCode() == 403) {
                // 403 is reported as a permission failure for the item.
                throw StatusHelper.permissionFailure(Messages.RepoUtil_NO_PERMISSION_FOR_ITEM);
            } else {
                throw StatusHelper.wrap(Messages.RepoUtil_FAILED_TO_GET_CONTENT,
                    tre, new IndentingPrintStream(config.getContext().stderr()));
            }
        } catch (Exception e) {
            // Exceptions thrown inside the catch block above are not caught here. This handles
            // failures such as a bad URI or an IOException from transfer.
            throw StatusHelper.failure(Messages.RepoUtil_FAILED_TO_GET_CONTENT, e);
        } finally {
            // Close failures on the response stream are ignored.
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Gets an access group item using name or uuid
     *
     * @param accessGroupSelector the name or uuid of the access group
     * @param repo the team repository to fetch the access group item
     * @return the access group, or null if the alias is of another item type
     * @throws FileSystemException
     */
    public static IAccessGroup getAccessGroup(IScmCommandLineArgument accessGroupSelector, ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException {

        IAccessGroup accessGroup = null;
        IUuidAliasRegistry.IUuidAlias alias = accessGroupSelector.getAlias();
        if (alias != null) {
            // An alias of another known item type yields null rather than an error. UNKNOWN
            // aliases are tried as access groups.
            if (!alias.getItemType().equals(ItemType.UNKNOWN) && !ItemType.ACCESSGROUP.equals(alias.getItemType())) {
                return accessGroup;
            }

            return getAccessGroup(alias.getUuid(), repo, config);
        }

        IAccessGroupClientService accessGroupService = (IAccessGroupClientService)repo.getClientLibrary(IAccessGroupClientService.class);
        IAccessGroup accessGroups[];
        try {
            accessGroups = accessGroupService.getAccessGroups(accessGroupSelector.getItemSelector(), null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_ACCESS_GROUP_NOT_FOUND, accessGroupSelector.getItemSelector()), e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }

        // Zero or several groups by that name are both reported with the same message.
        if (accessGroups == null || accessGroups.length != 1) {
            throw StatusHelper.ambiguousSelector(NLS.bind(
                Messages.RepoUtil_ACCESS_GROUP_NOT_FOUND, accessGroupSelector.getItemSelector()));
        }
        accessGroup = accessGroups[0];

        return accessGroup;
    }

    /**
     * Gets an access group item using its uuid
     *
     * @param accessGroupId the uuid of the access group
     * @param repo the team repository to fetch the access group item
     * @return the access group
     * @throws FileSystemException
     */
    public static IAccessGroup getAccessGroup(UUID accessGroupId, ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException {
        IAccessGroupClientService accessGroupService = (IAccessGroupClientService)repo.getClientLibrary(IAccessGroupClientService.class);
        try {
            return accessGroupService.getAccessGroupForGroupContextId(accessGroupId, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_ACCESS_GROUP_NOT_FOUND, accessGroupId.getUuidValue()), e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }
    }

    /**
     * Get an item from the repository.
     *
     * @param itemType the type of item
     * @param itemId the UUID of the item to fetch
     * @param repo the repository
     * @param flags the fetch flags
     * @param config the client configuration
     * @return a fully fetched item
     * @throws FileSystemException
     */
    public static IItem getItem(IItemType itemType, UUID itemId, ITeamRepository repo, int flags, IScmClientConfiguration config)
        throws FileSystemException {
        // The handle is created without a state id.
        IItemHandle itemHandle = itemType.createItemHandle(itemId, null);
        try {
            IItem item = repo.itemManager().fetchCompleteItem(itemHandle, flags, null);
            // A fetched item of another type is rejected, e.g. a component's UUID passed where a
            // workspace is expected.
            if (!item.getItemType().equals(itemType)) {
                throw StatusHelper.inappropriateArgument(NLS.bind(
                    Messages.SubcommandUtil_UNEXPECTED_ITEM_TYPE, new Object[] {
                        itemId.getUuidValue(), itemType.getName(),
                        item.getItemType().getName() }));
            }
            return item;
        } catch ( final TeamRepositoryException e ) {
            throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_ITEM, itemType.getName(), itemId.getUuidValue()), e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }
    }

    /**
     * Get an item from the repository.
     *
     * @param itemType the type of item
     * @param itemId the UUID of the item to fetch
     * @param repo the repository
     * @param config the client configuration
     * @return a fully fetched item
     * @throws FileSystemException
     */
    public static IItem getItem(IItemType itemType, UUID itemId, ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException {
        return getItem(itemType, itemId, repo, 0, config);
    }

    /**
     * Get a list of items from the repository.
     *
     * @param itemType the type of items
     * @param itemHandles the list of item handles
     * @param repo the repository
     * @param config the client configuration
     * @return a list of fully fetched items
     * @throws FileSystemException
     */
    public static List getItems(IItemType itemType, List<? extends IItemHandle> itemHandles, ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException {
        try {
            List<IItem> items = repo.itemManager().fetchCompleteItems(itemHandles, 0, null);

            // A single item of the wrong type fails the whole list.
            for (IItem item : items) {
                if (!item.getItemType().equals(itemType)) {
                    throw StatusHelper.inappropriateArgument(NLS.bind(
                        Messages.SubcommandUtil_UNEXPECTED_ITEM_TYPE, new Object[] {
                            item.getItemId().getUuidValue(), itemType.getName(),
                            item.getItemType().getName() }));
                }
            }
            return items;
        } catch ( final TeamRepositoryException e ) {
            throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_ITEMS, itemType.getName()), e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }
    }

    /**
     * Get a list of the existing items the user may read from the repository.
     *
     * @param itemType the type of items
     * @param itemHandles the list of item handles
     * @param repo the repository
     * @param config the client configuration
     * @return a list of fully fetched items
     * @throws FileSystemException
     */
    public static List getExistingAccessibleItems(IItemType itemType, List<? extends IItemHandle> itemHandles, ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException {

        try{

            IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(itemHandles, 0, null);
            // Items that are missing or not readable are left out, so the result may be shorter
            // than the handle list and positions need not line up.
            List items = fetchResult.getRetrievedItems();
            for (Object item : items) {
                IItem i = (IItem) item;
                if (!i.getItemType().equals(itemType)) {
                    throw StatusHelper.inappropriateArgument(NLS.bind(
                        Messages.SubcommandUtil_UNEXPECTED_ITEM_TYPE, new Object[] {
                            i.getItemId().getUuidValue(), itemType.getName(),
                            i.getItemType().getName() }));
                }
            }
            return items;
        } catch ( final TeamRepositoryException e ) {
            throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_UNABLE_TO_FETCH_ITEMS, itemType.getName()), e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }
    }

    /**
     * Gets the incoming or outgoing flow workspace/stream
     *
     * @param wsDetails the workspace details
     * @param incoming true for the incoming flow, false for the outgoing flow
     * @param considerDefaultFlow fall back to the default flow if there is no current flow
     * @return the flow target if found or null
     * @throws FileSystemException
     */
    public static ParmsWorkspace getFlowTarget(WorkspaceDetailsDTO wsDetails, boolean incoming, boolean considerDefaultFlow)
        throws FileSystemException {

        // get the component flow target
        List<WorkspaceFlowEntryDTO> wsFlowList = wsDetails.getFlowEntries();
        WorkspaceFlowEntryDTO targetFlowItem = null;
        WorkspaceFlowEntryDTO targetDefaultFlowItem = null;

        for (WorkspaceFlowEntryDTO wsFlow : wsFlowList) {
            if (incoming) {
                // A current flow wins at once. Otherwise the last default flow seen is remembered.
                if (wsFlow.isCurrentIncomingFlow()) {
                    targetFlowItem = wsFlow;
                    break;
                } else if (wsFlow.isDefaultIncomingFlow()) {
                    targetDefaultFlowItem = wsFlow;
                }
            } else {
                if (wsFlow.isCurrentOutgoingFlow()) {
                    targetFlowItem = wsFlow;
                    break;
                } else if (wsFlow.isDefaultOutgoingFlow()) {
                    targetDefaultFlowItem = wsFlow;
                }
            }
        }

        // The default flow is used only when asked for and no current flow exists.
        if (targetFlowItem == null && considerDefaultFlow) {
            targetFlowItem = targetDefaultFlowItem;
        }

        ParmsWorkspace ws = null;
        if (targetFlowItem != null) {
            ws = new ParmsWorkspace(targetFlowItem.getRepositoryURL(), targetFlowItem.getWorkspaceItemId());
        }

        if (ws != null) {
            return ws;
        }

        return null;
    }

    /**
     * Returns a team repository for the given repo item id
     *
     * @param repoId the repo item id
     * @return the team repository
     */
    public static ITeamRepository getTeamRepository(UUID repoId) {

        // Returns null when no known connection has that id.
        for (ITeamRepository repo : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
            if (repo.getId() != null && repo.getId().equals(repoId)) {
                return repo;
            }
        }

        return null;
    }

    /**
     * Find the local versionable to open or perform some other operation. If a sandbox root is provided, only shareables in that sandbox are considered.
     * @param ws the workspace
     * @param compId the componentId
     * @param verId the versionable item id
     * @param verType the versionable item type
     * @param client the filesystem rest client
     * @param cfaRoot the sandbox root, or null
     * @return a shareable info that can be used to find the local resource
     * @throws TeamRepositoryException
     */
    public static ShareableDTO findLocalVersionable(ParmsWorkspace ws, String compId, String verId, String verType,
        IFilesystemRestClient client, IPath cfaRoot) throws TeamRepositoryException {

        ParmsFindShareablesList parmsShareableList = new ParmsFindShareablesList();
        ParmsFindShareablesList.ParmsFindShareable shareable = new ParmsFindShareablesList.ParmsFindShareable();
        shareable.workspace = ws;
        shareable.componentItemId = compId;
        shareable.versionableItemId = verId;
        shareable.versionableItemType = verType;
        parmsShareableList.entries = new ParmsFindShareablesList.ParmsFindShareable[1];
        parmsShareableList.entries[0] = shareable;

        FindShareablesDTO result = client.getFindShareables(parmsShareableList, null);
        ShareableDTO shareableDTO = null;

        if (result.getResults().size() > 0) {
            for (FindShareableDTO findShareableDTO: result.getResults()) {
                for (ShareableDTO sDTO: findShareableDTO.getShareables()) {
                    // With no sandbox root given, the first shareable found is returned. Otherwise
                    // it must lie in that exact sandbox root.
                    if (cfaRoot == null || cfaRoot.equals(new Path(sDTO.getSandboxPath()))) {
                        shareableDTO = sDTO;
                        return shareableDTO;
                    }
                }
            }
        }

        return shareableDTO;
    }

    /**
     * Gets the name of the item's owner
     * @param item the item to get owner for
     * @return the name of owner
     */
    public static String getOwnerName(IItem item) {
        // Unsupported owner types give "".
        String ownerName = ""; //$NON-NLS-1$
        if (item instanceof IContributor) {
            ownerName = ((IContributor)item).getName();
        } else if (item instanceof ITeamArea) {
            ownerName = ((ITeamArea)item).getName();
        } else if (item instanceof IProjectArea) {
            ownerName = ((IProjectArea)item).getName();
        } else if (item instanceof IAccessGroup) {
            ownerName = ((IAccessGroup)item).getName();
        }

        return ownerName;
    }

    /**
     * Gets the name of the item's owner
     * @param auditableHandle the auditableHandle for the owner
     * @return the name of owner
     */
    public static String getOwnerName(IAuditableHandle auditableHandle, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {

        IItem item = null;

        try {
            item = repo.itemManager().fetchCompleteItem(auditableHandle, 0, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_CANNOT_FETCH_OWNER, e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }

        return getOwnerName(item);
    }

    /**
     * Gets the name of the item's owner
     * @param ownerItemId the item id of the owner
     * @param ownerType the type of the owner
     * @return the name of owner
     */
    public static String getOwnerName(String ownerItemId, String ownerType, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {

        IItemType itemType = SubcommandUtil.getOwnerType(ownerType);
        // An unrecognised owner type is an internal error, not a user error.
        if (itemType == null) {
            throw StatusHelper.internalError(Messages.RepoUtil_INVALID_OWNERTYPE);
        }

        IItem item = RepoUtil.getItem(itemType, UUID.valueOf(ownerItemId), repo, config);
        return getOwnerName(item);
    }

    /**
     * Gets the process area item using name or uuid
     *
     * @param processAreaArg the name or uuid of the process area to look for
     * @param itemType The type of process area (team area or project area) to look for, or null for either
     * @param repo the repo to look in
     * @param config the config
     * @return the process area, or null if not found
     * @throws FileSystemException
     */
    public static IProcessArea getProcessArea(IScmCommandLineArgument processAreaArg, ItemType itemType, ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException {

        IProcessArea processArea = null;
        IUuidAliasRegistry.IUuidAlias alias = processAreaArg.getAlias();
        if (alias != null) {
            // With a type requested, an alias of another known type yields null.
            if (!alias.getItemType().equals(ItemType.UNKNOWN) && itemType != null && !itemType.equals(alias.getItemType())) {
                return processArea;
            }

            // The project area is tried first. A type mismatch raises
            // CLIFileSystemClientException, which is swallowed so the team area lookup can run.
            if (itemType == null || itemType.equals(ItemType.PROJECTAREA)) {
                try {
                    processArea = (IProjectArea)RepoUtil.getItem(IProjectArea.ITEM_TYPE, alias.getUuid(), repo, config);
                } catch (CLIFileSystemClientException e) { }
            }

            if (processArea == null && (itemType == null || itemType.equals(ItemType.TEAMAREA))) {
                try {
                    processArea = (ITeamArea)RepoUtil.getItem(ITeamArea.ITEM_TYPE, alias.getUuid(), repo, config);
                } catch (CLIFileSystemClientException e) { }
            }

        } else {
            // By name, project areas are searched before team areas in every project.
            if (itemType == null || itemType.equals(ItemType.PROJECTAREA)) {
                processArea = RepoUtil.getProjectArea(repo, processAreaArg.getItemSelector(), config);
            }
            if (processArea == null && (itemType == null || itemType.equals(ItemType.TEAMAREA))) {
                processArea = RepoUtil.getTeamArea(processAreaArg.getItemSelector(), null, config, repo);
            }
        }

        return processArea;
    }


    /**
     * Authenticates into the specified team repository and caches the connection info for it
     *
     * @param info A connection record containing the repository location and authentication credentials
     * @return a usable connection to the requested team repository
     * @throws FileSystemException
     */
    @Deprecated
    public static ITeamRepository login(IScmClientConfiguration config, ConnectionInfo info) throws FileSystemException {
        if (info == null) throw new IllegalArgumentException();

        // This is the same exclusivity as the REST login, plus username with certificate or smart
        // card.
        if (info.getUsername() != null &&
            (info.getCertificateFile() != null || info.isSmartCard()) ||
            info.getCertificateFile() != null &&
            (info.getUsername() != null || info.isSmartCard()) ||
            info.isSmartCard() &&
            (info.getCertificateFile() != null || info.getPassword() != null)) {
            throw StatusHelper.argSyntax(NLS.bind(
                Messages.ClientConfiguration_INVALID_ARGS,
                new String[] { CommonOptions.OPT_USERNAME.getName(), CommonOptions.OPT_PASSWORD.getName(),
                               CommonOptions.OPT_CERTIFICATE_FILE.getName(), CommonOptions.OPT_PASSWORD.getName(),
                               CommonOptions.OPT_SMART_CARD.getName(), CommonOptions.OPT_USERNAME.getName() }));
        }
        if (!TeamPlatform.isStarted()) {
            TeamPlatform.startup();
        }
        ITeamRepository repository = null;
        try {
            // A malformed URI surfaces as IllegalArgumentException from the platform and is
            // reported as an argument syntax error.
            repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(info.getURI());
        } catch (IllegalArgumentException e) {
            throw StatusHelper.argSyntax(NLS.bind(
                Messages.RepoUtil_3, info.getURI()));
        }

        // The proxy is applied to the connection before any handler is registered or login is
        // attempted.
        configureProxy(config, repository);

        if (ScmClientConfiguration.DEBUG_TRIPS) {
            config.addApplicationEndListener(new TripListener(repository));
        }
        // Only one login handler is registered, chosen in this order: smart card, Kerberos,
        // integrated Windows, certificate, then username and password.
        if (info.isSmartCard()) {
            repository.registerLoginHandler(new LoginUtil.SmartCardLoginHandler(info.getUsername()));
        } else if (info.isKerberos()) {
            repository.registerLoginHandler(new LoginUtil.KerberosLoginHandler());
        } else if (info.isIntegratedWindows()) {
            repository.registerLoginHandler(new LoginUtil.IntegratedWindowsLoginHandler());
        } else if (info.getCertificateFile() != null) {
            repository.registerLoginHandler(new LoginUtil.CertificateLoginHandler(
                info.getCertificateFile().toOSString(), info.getPassword()));
        } else {
            // The already-logged-in check applies only to username and password. The same user
            // returns the existing connection without reconfiguring it, and a different user is an
            // error.
            IContributor contrib = repository.loggedInContributor();
            if (contrib != null) {
                if (info.getUsername().equals(contrib.getUserId())) {
                    return repository;
                } else {
                    throw StatusHelper.login(NLS.bind(
                        Messages.RepoUtil_ALREADY_LOGGED_IN,
                        new String[] { info.getURI(), info.getUsername(), contrib.getUserId(), config.getContext().getAppName() }), null);
                }
            }
            repository.registerLoginHandler(new LoginUtil.LoginHandler(info.getUsername(), info.getPassword()));
        }
        // Timeout and transfer threads must be set before repository.login runs.
        configureRepo(config, repository);
        try {
            repository.login(null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.login(info, e);
        } catch (OperationCanceledException e) {
            Throwable t = repository.getLastError();
            throw StatusHelper.login(info, t);
        }
        // login can return without a session, so loggedIn is checked explicitly.
        if (!repository.loggedIn()) {
            throw StatusHelper.failure(Messages.RepoUtil_4, null);
        }
        config.updateConnectionInfo(info, repository);
        return repository;
    }

    /**
     * Configures the specified repository to use the correct proxy server and access credentials (if any) to be used for its connections.
     *
     * @param config the configuration
     * @param repo the repository to configure
     */
    protected static void configureProxy(IScmClientConfiguration config, ITeamRepository repo) throws FileSystemException {

        final String protocol;
        final String host;

        try {
            URI repoURI = new URI(repo.getRepositoryURI());
            protocol = repoURI.getScheme().toLowerCase(Locale.ENGLISH);
            host = repoURI.getHost();
        } catch (URISyntaxException e) {
            throw StatusHelper.argSyntax(NLS.bind(
                Messages.RepoUtil_3, repo.getRepositoryURI()));
        }

        Map<String, String> env = config.getContext().environment();
        String noProxy = env.get("no_proxy"); //$NON-NLS-1$

        String proxy = env.get(protocol + "_proxy"); //$NON-NLS-1$
        if (proxy != null && proxy.length() != 0) {
            configureProxy(config, proxy, repo, protocol, host, noProxy);
            return;
        }

        // Applies the same precedence as the login-parameter variant: the protocol variable first,
        // then all_proxy. When neither is set, the connection's proxy is left untouched.
        proxy = env.get("all_proxy"); //$NON-NLS-1$
        if (proxy != null && proxy.length() != 0) {
            configureProxy(config, proxy, repo, protocol, host, noProxy);
            return;
        }
    }

    protected static void configureProxy(IScmClientConfiguration config, String proxy, ITeamRepository repo, String repoProtocol, String repoHost, String noProxy) throws FileSystemException {
        URI proxyURI;
        try {
            proxyURI = new URI(proxy);
            // This is the same rewrite as for the login parameters: "proxyhost:8080" becomes
            // "<repo protocol>://proxyhost:8080".
            if (proxyURI.getScheme() != null && proxyURI.getHost() == null) {
                proxyURI = new URI(repoProtocol + "://" + proxy); //$NON-NLS-1$
            }
        } catch (URISyntaxException e) {
            throw StatusHelper.argSyntax(NLS.bind(
                Messages.RepoUtil_5, proxy));
        }

        // Only a host and optionally a port are allowed
        if (proxyURI.getHost() == null || proxyURI.getHost().length() == 0 || proxyURI.getRawFragment() != null || (proxyURI.getRawPath() != null && proxyURI.getRawPath().length() != 0) || proxyURI.getRawQuery() != null) {
            throw StatusHelper.argSyntax(NLS.bind(
                Messages.RepoUtil_5, proxy));
        }

        // Ensure that the proxy is of a compatible scheme
        if (proxyURI.getScheme() != null && !proxyURI.getScheme().equalsIgnoreCase(repoProtocol)) {
            throw StatusHelper.argSyntax(NLS.bind(
                Messages.RepoUtil_7, proxyURI.getScheme(), repoProtocol));
        }

        // See if the host should not use the proxy server
        if (noProxy != null) {
            for (int idx = 0, top = noProxy.length(), repoHostLen = repoHost.length(); idx < top;) {
                int next = noProxy.indexOf(',', idx);
                String host;
                if (next == -1) {
                    host = noProxy.substring(idx);
                    idx = top;
                } else {
                    host = noProxy.substring(idx, next);
                    idx = next + 1;
                }
                host = host.trim();

                int hostLen;
                // This uses the same suffix rule as the login-parameter variant. "lab.local"
                // exempts "srv.lab.local", but "ab.local" does not.
                if ((hostLen = host.length()) != 0 && repoHost.regionMatches(true, repoHostLen - hostLen, host, 0, hostLen) && (hostLen == repoHostLen || repoHost.charAt(repoHostLen - hostLen - 1) == '.')) {
                    // A host listed in no_proxy clears any proxy on the connection itself, so it
                    // connects directly.
                    repo.setProxy(null, null, -1, null, null);
                    return;
                }
            }
        }

        // If the port is not specified, then use the default port of the
        // repository's URI as the port.
        if (proxyURI.getPort() == -1) {
            try {
                int port = new URI(repoProtocol, proxyURI.getRawUserInfo(), proxyURI.getHost(), -1, null, null, null).toURL().getDefaultPort();
                if (port != -1) {
                    proxyURI = new URI(repoProtocol, proxyURI.getRawUserInfo(), proxyURI.getHost(), port, null, null, null);
                }
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }

        String username = null;
        String password = ""; //$NON-NLS-1$
        String uinfo = proxyURI.getRawUserInfo();
        if (uinfo != null) {
            int idx = uinfo.indexOf(':');
            if (idx != -1) {
                username = decode(uinfo.substring(0, idx));
                password = decode(uinfo.substring(idx + 1));
            } else {
                username = decode(uinfo);
            }
        }

        // The port was filled in from the repository protocol above when none was given, and the
        // password is "" when the user info has none.
        repo.setProxy(proxyURI.getHost(), proxyURI.getScheme(), proxyURI.getPort(), username, password);
    }

    private static void configureRepo(IScmClientConfiguration config, ITeamRepository repository) {
        ScmClientConfiguration clientConfiguration = ((ScmClientConfiguration) config);
        ITypedPreferenceRegistry persistentPreferences = clientConfiguration.getPersistentPreferences();
        int timeout = persistentPreferences.getConnectionTimeout();
        // -1 means no preference, so the connection keeps its default timeout.
        if (timeout != -1) {
            repository.setConnectionTimeout(timeout);
        }
        int contentTransferThreads = persistentPreferences.getContentTransferThreads();
        //Clamp the thread count to the range 1..50.
        contentTransferThreads = Math.max(1, Math.min(50, contentTransferThreads));
        // Same clamp as the REST login: values outside 1..50 are pulled to the nearest bound.
        SCMPlatform.setMaxContentThreads(contentTransferThreads);
    }


    /**
     * Finds a workspace connection with the given name or UUID
     *
     * @param nameOrUUID The name/UUID of the workspace to look for
     * @param findWorkspace true if workspace should be considered as possible result
     * @param findStream true if stream should be considered as possible result
     * @param repo The repository to search in
     * @param config the client configuration
     * @return a workspace connection
     * @throws FileSystemException
     * @throws UnmatchedSelectorException
     * @throws AmbiguousSelectorException
     */
    @Deprecated
    public static IWorkspaceConnection findNamedWorkspaceConnection(final String nameOrUUID, final boolean findWorkspace, final boolean findStream, final ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException, UnmatchedSelectorException, AmbiguousSelectorException
    {
        // This throws the selector exceptions for zero or several matches before any connection is
        // opened.
        IWorkspaceHandle wsHandle = findNamedWorkspace(nameOrUUID, findWorkspace, findStream, repo, config);
        IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repo);
        try {
            return manager.getWorkspaceConnection(wsHandle, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(
                Messages.RepoUtil_11, nameOrUUID), e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }
    }

    /**
     * Gets the workspace or stream connection via name or uuid
     *
     * @param wsSelector the workspace selector
     * @param repo the logged in team repository
     * @param config the configuration to use
     * @return the workspace connection
     * @throws FileSystemException
     */
    @Deprecated
    public static IWorkspaceConnection getWorkspaceConnection(String wsSelector, ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException {
        IWorkspaceConnection wsConn = null;

        // Both selector exceptions are printed before being turned into status errors.
        try {
            wsConn =
                RepoUtil.findNamedWorkspaceConnection(wsSelector, true, true, repo, config);
        }  catch (UnmatchedSelectorException e) {
            SubcommandUtil.displaySelectorException(e,
                config);
            throw StatusHelper.ambiguousSelector(
                NLS.bind(Messages.RepoUtil_UNKNOWN_WORKSPACE_STREAM,
                    e.getSelector()));
        } catch (AmbiguousSelectorException e) {
            SubcommandUtil.displaySelectorException(e,
                config);
            throw StatusHelper.ambiguousSelector(
                NLS.bind(Messages.RepoUtil_AMBIGUOUS_WORKSPACE_STREAM,
                    e.getSelector()));
        }

        return wsConn;
    }

    /**
     * Finds a workspace with the given name or UUID
     *
     * @param selector The name/UUID of the workspace to look for
     * @param findWorkspace true if workspace should be considered as possible result
     * @param findStream true if stream should be considered as possible result
     * @param repo The repository to search in
     * @param config the client configuration
     * @return the matched workspace
     * @throws FileSystemException
     * @throws UnmatchedSelectorException
     * @throws AmbiguousSelectorException
     */
    @Deprecated
    public static IWorkspace findNamedWorkspace(String selector, boolean findWorkspace, boolean findStream, ITeamRepository repo, IScmClientConfiguration config)
        throws FileSystemException, UnmatchedSelectorException, AmbiguousSelectorException {

        UUID uuid = RepoUtil.lookupUuid(selector);
        List<IWorkspaceHandle> workspaceHandles = new ArrayList<IWorkspaceHandle>();

        // A UUID or alias handle is searched together with the exact-name matches.
        if (uuid != null) {
            IWorkspaceHandle workspaceHandleFromUUID = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(uuid, null);
            workspaceHandles.add(workspaceHandleFromUUID);
        }

        //search for workspace by name
        IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setExactName(selector);

        // The kind is chosen from the two flags. Asking for neither is a programming error.
        if (findWorkspace && findStream) {
            criteria.setKind(3);
        } else if (findWorkspace && !findStream) {
            criteria.setKind(2);
        } else if (!findWorkspace && findStream) {
            criteria.setKind(1);
        } else {
            throw new IllegalArgumentException(Messages.RepoUtil_8);
        }


        // execute the search for a matching workspace
        try {
            List<IWorkspaceHandle> foundWorkspaceHandles =
                SCMPlatform.getWorkspaceManager(repo).findWorkspaces(criteria, Integer.MAX_VALUE, null);
            workspaceHandles.addAll(foundWorkspaceHandles);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_9, e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }

        // convert handles to real workspaces, applying workspace/stream filters
        List<IWorkspace> workspaces = new ArrayList<IWorkspace>();
        if (workspaceHandles.size() > 0) {
            try {
                List<IItem> fetchedWorkspaces = repo.itemManager().fetchCompleteItems(workspaceHandles, 0, null);
                for (IItem item : fetchedWorkspaces) {
                    // Null and non-workspace items are dropped, then each is kept only if its kind
                    // was requested.
                    if (item != null && item instanceof IWorkspace) {
                        IWorkspace workspace = (IWorkspace) item;
                        if (workspace.isStream()) {
                            if (findStream) {
                                workspaces.add(workspace);
                            }
                        } else {
                            if (findWorkspace) {
                                workspaces.add(workspace);
                            }
                        }
                    }
                }
            } catch (TeamRepositoryException e) {
                throw StatusHelper.wrap(Messages.RepoUtil_10, e,
                    new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
            }
        }

        if (workspaces.size() == 0) {
            // Empty possibility and repository lists satisfy the SelectorException rule that no
            // possibilities means no repositories.
            throw new RepoUtil.UnmatchedSelectorException(RepoUtil.ItemType.WORKSPACE, selector, Collections.EMPTY_LIST, Collections.EMPTY_LIST);
        }

        if (workspaces.size() > 1) {
            throw new RepoUtil.AmbiguousSelectorException(RepoUtil.ItemType.WORKSPACE, selector, workspaces, workspaces, repo);
        }

        return workspaces.get(0);
    }

    /**
     * @param selector the name/UUID of the component to look for
     * @param components a list of components to test the name/UUID against
     * @param throwIfUnmatched true if the method should throw an exception when no matching
     *            component is found. Otherwise it will return null in this case.
     * @param repo the repository that the components are from
     * @return The component matched by the selector
     * @throws FileSystemException
     * @throws UnmatchedSelectorException
     * @throws AmbiguousSelectorException
     */
    @Deprecated
    public static IComponent findNamedComponent(String selector, List<IComponent> components, boolean throwIfUnmatched, ITeamRepository repo)
        throws FileSystemException, UnmatchedSelectorException, AmbiguousSelectorException
    {
        UUID uuid = RepoUtil.lookupUuid(selector);
        ArrayList<IComponent> toReturn = new ArrayList<IComponent>(1);
        for (IComponent comp : components) {
            // A null uuid, for a selector that is neither UUID nor alias, never equals an item id,
            // so only names match then.
            if (comp.getName().equals(selector) || comp.getItemId().equals(uuid)) {
                toReturn.add(comp);
            }
        }
        if (toReturn.size() == 1) {
            return toReturn.get(0);
        } else if (toReturn.size() > 1) {
            // All components are passed as possibilities, and only the hits as matched.
            throw new AmbiguousSelectorException(RepoUtil.ItemType.COMPONENT, selector, components, toReturn, repo);
        } else if (throwIfUnmatched) {
            throw new UnmatchedSelectorException(RepoUtil.ItemType.COMPONENT, selector, components, repo);
        } else {
            return null;
        }
    }

    /**
     * Resolves the selectors against the components of the workspace.
     * If there are no selectors, returns an empty list.
     * If getAll is set, the remaining components of the workspace are appended.
     *
     * @param selectors the name or uuid to look for
     * @param getAll whether to get all components
     * @param wsConn The workspace connection to get the components associated with the workspace
     * @param repo the repository to search in
     * @param throwIfUnmatched True if an exception should be thrown if the selectors cannot be
     *            resolved. Otherwise a null entry is added in this case.
     * @param config the client configuration
     * @return list of components
     * @throws FileSystemException
     * @throws UnmatchedSelectorException
     * @throws AmbiguousSelectorException
     */
    @Deprecated
    public static List<IComponent> findNamedComponents(List<String> selectors, boolean getAll, IWorkspaceConnection wsConn,
        ITeamRepository repo, boolean throwIfUnmatched, IScmClientConfiguration config)
        throws FileSystemException, UnmatchedSelectorException, AmbiguousSelectorException {

        // No selectors gives an empty list, even when getAll is set.
        if (selectors.size() == 0) {
            return Collections.emptyList();
        }
        List<IComponent> comps;
        try {
            List<IComponentHandle> cHandles = wsConn.getComponents();
            // Only the name property is fetched, which is enough for matching by name or id.
            comps = repo.itemManager().fetchPartialItems(cHandles, 0,
                Collections.singletonList(IComponent.NAME_PROPERTY) /*projection*/, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_14, e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }
        LinkedList<IComponent> toReturn = new LinkedList<IComponent>();
        for (int i = 0; i < selectors.size(); ++i) {
            String selector = selectors.get(i);
            IComponent comp = RepoUtil.findNamedComponent(selector, comps, false, repo);
            if (comp == null && throwIfUnmatched) {
                throw new UnmatchedSelectorException(RepoUtil.ItemType.COMPONENT, selector, comps, repo);
            }
            // When not throwing, an unmatched selector adds null so positions stay aligned with
            // selectors.
            toReturn.add(comp);
        }
        if (getAll) {
            for (IComponent comp : comps) {
                // Components not already selected are appended after the selected ones.
                if (!toReturn.contains(comp)) {
                    toReturn.add(comp);
                }
            }
        }
        return toReturn;
    }

    /**
     * Creates a component on a workspace
     *
     * @param wsConn The workspace connection to create the component against
     * @param cpName The name to give the new component
     * @return The component that was created
     * @throws FileSystemException
     */
    @Deprecated
    public static IComponent createComponentOnWorkspace(IWorkspaceConnection wsConn, String cpName, IScmClientConfiguration config) throws FileSystemException
    {
        ITeamRepository repo = wsConn.teamRepository();
        IWorkspaceManager wsMan = SCMPlatform.getWorkspaceManager(repo);
        IComponent component;
        try {
            // The component is owned by the logged-in contributor.
            component = wsMan.createComponent(cpName, repo
                .loggedInContributor(), null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_0, e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());

        }
        try {
            wsConn.addComponent(component, false, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_97, e,
                new IndentingPrintStream(config.getContext().stderr()), repo.getRepositoryURI());
        }
        return component;
    }

    /**
     * Returns true if the string is a valid UUID
     *
     * @param uuidValue the string to check
     * @return true if the string is a valid UUID, otherwise false
     */
    public static boolean isUuid(String uuidValue) {

        boolean isUuid = true;
        try {
            UUID.valueOf(uuidValue);
        } catch (IllegalArgumentException e) {
            isUuid = false;
        }

        return isUuid;
    }

    /**
     * Returns a comma separated list of workspaces associated with a sandbox
     *
     * @param wsInSandboxList the list of workspaces that are associated with a sandbox
     * @return comma separated list of workspaces
     */
    public static String getWorkspacesString(List<ISandboxWorkspace> wsInSandboxList) {
        // Names are joined with ", ", e.g. "ws1, ws2". A null list gives "".
        StringBuilder wsStrBuilder = new StringBuilder();
        int i = 1;
        if (wsInSandboxList != null) {
            int size = wsInSandboxList.size();
            for (ISandboxWorkspace wsInSandbox : wsInSandboxList) {
                wsStrBuilder.append(wsInSandbox.getWorkspaceName());
                if (i < size) {
                    wsStrBuilder.append(", "); //$NON-NLS-1$
                }
                ++i;
            }
        }

        return wsStrBuilder.toString();
    }

    /**
     * Returns the repo uri that is associated to the share dto.
     *
     * @param config the client configuration
     * @param client the filesystem rest client
     * @param share the share dto
     * @return the repository uri
     * @throws FileSystemException
     */
    public static String getRepoUri(IScmClientConfiguration config, IFilesystemRestClient client, ShareDTO share)
        throws FileSystemException {

        String repoUri = null;

        // The share's context workspace stands in for the sandbox workspace, so a lookup failure
        // names it.
        ISandboxWorkspace wsInSandbox = new SandboxWorkspace(share.getContextItemId(), share.getContextName(), share.getRepositoryId());
        repoUri = RepoUtil.getRepoUri(config, client, wsInSandbox.getRepositoryId(), Collections.singletonList(wsInSandbox));

        return repoUri;
    }

    /**
     * Returns the repo uri that is associated to the repository id. The repo uri is looked up in the repository registry. If not found,
     * an exception is thrown.
     *
     * @param config the client configuration
     * @param client the filesystem rest client
     * @param repositoryId the repo id
     * @return the repository uri
     * @throws FileSystemException
     */
    public static String getRepoUri(IScmClientConfiguration config, IFilesystemRestClient client, String repositoryId)
        throws FileSystemException {
        return getRepoUri(config, client, repositoryId, null);
    }

    /**
     * Returns the repo uri that is associated to the repository id. The repo uri is looked up in the repository registry. If not found,
     * an exception is thrown.
     *
     * @param config the client configuration
     * @param client the filesystem rest client
     * @param repositoryId the repo id
     * @param wsInSandboxList the list of workspaces that are associated with a sandbox
     * @return the repository uri
     * @throws FileSystemException
     */
    public static String getRepoUri(IScmClientConfiguration config, IFilesystemRestClient client, String repositoryId,
        List<ISandboxWorkspace> wsInSandboxList)
        throws FileSystemException {

        String repoUri = null;
        try {
            // Any registry failure is ignored here. The fallbacks below decide the outcome.
            repoUri = config.getRepositoryURI(repositoryId, null);
        } catch (Exception e) { }


        if (repoUri == null) {
            // Fall back to the repository URI given on the command line
            String cliRepoUri = config.getSubcommandCommandLine().getOption(CommonOptions.OPT_URI, null);

            // Otherwise ask the daemon to guess it from the repository id
            if (cliRepoUri == null) {
                // This runs only when neither the registry nor --uri gave a URI. The daemon is
                // asked to guess it from the repository id, and a failed guess ends in a thrown
                // lookup error.
                ParmsGuessRepositoryURI parms = new ParmsGuessRepositoryURI();
                parms.repositoryId = repositoryId;
                try {
                    cliRepoUri = client.getGuessRepositoryURI(parms, null);
                } catch (TeamRepositoryException e) {
                    showRepoUriError(repositoryId, wsInSandboxList);
                }
            }

            // Logging in records the connection, which is what lets the second registry lookup
            // below succeed. This means resolving a URI may log in as a side effect.
            if (cliRepoUri != null) {
                ConnectionInfo info = config.getConnectionInfo(cliRepoUri);
                RepoUtil.login(config, client, info);
            }

            try {
                repoUri = config.getRepositoryURI(repositoryId, null);
            } catch (CLIFileSystemClientException e) {
                // Status 47 is turned into a message naming the repository and its workspaces.
                // showRepoUriError always throws, so the rethrow only runs for other codes.
                if (e.getStatus().getCode() == 47) {
                    showRepoUriError(repositoryId, wsInSandboxList);
                }
                throw e;
            }
        }

        return repoUri;
    }

    /**
     * Show the repo uri error
     *
     * @param repositoryId the repo id
     * @param wsInSandboxList the list of workspaces that are associated with a sandbox
     * @throws FileSystemException
     */
    private static void showRepoUriError(String repositoryId, List<ISandboxWorkspace> wsInSandboxList) throws FileSystemException {
        // This method never returns normally. With a workspace list, the message names the
        // workspaces.
        if (wsInSandboxList != null) {
            throw StatusHelper.repositoryLookupFailed(NLS.bind(
                Messages.RepoUtil_CANNOT_DETERMINE_REPO_URI, repositoryId, getWorkspacesString(wsInSandboxList)));
        } else {
            throw StatusHelper.repositoryLookupFailed(NLS.bind(
                Messages.RepoUtil_CANNOT_DETERMINE_REPO_URI2, repositoryId));
        }
    }

    /**
     * Convert a list of version state identifiers to version identifiers
     * @param stateIds the version state identifiers
     * @return the version identifiers
     */
    public static ScmVersionableIdentifierList getVersionIdentifiers(IScmRichClientRestService scmService, Collection<String> stateIds, IScmClientConfiguration config)
        throws FileSystemException {
        IScmRichClientRestService.ParmsGetVersionableIdentifiers parms = new IScmRichClientRestService.ParmsGetVersionableIdentifiers();
        // Ids are sent in the collection's iteration order.
        parms.versionableStateIds = stateIds.toArray(new String[stateIds.size()]);
        ScmVersionableIdentifierList versionIdentifiers = null;
        try {
            versionIdentifiers = scmService.postGetVersionableIdentifiers(parms);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_CANNOT_DETERMINE_VERSION_IDS, e,
                new IndentingPrintStream(config.getContext().stderr()));
        }

        return versionIdentifiers;
    }

    /**
     * Get the state UUID for a versionable
     * @param scmService the rich client scm service
     * @param itemId the versionable item id
     * @param versionNumber the version number
     * @param repositoryId the repository id
     * @return the state UUID, or null if there is none
     * @throws FileSystemException
     */
    public static UUID getStateId(IScmRichClientRestService scmService, UUID itemId, String versionNumber, String repositoryId, IScmClientConfiguration config)
        throws FileSystemException {
        IScmRichClientRestService.ParmsVersionableIdentifierState parms = new IScmRichClientRestService.ParmsVersionableIdentifierState();
        parms.versionableItemId = itemId.getUuidValue();
        parms.versionNumber = versionNumber;
        parms.repositoryId = repositoryId;
        ScmVersionableIdentifier versionableIdentifierState;
        try {
            versionableIdentifierState = scmService.getVersionableIdentifierState(parms);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.RepoUtil_CANNOT_DETERMINE_VERSION_STATE, e,
                new IndentingPrintStream(config.getContext().stderr()));
        }
        String stateId = versionableIdentifierState.getStateId();
        // A version without a state yields null.
        if (stateId == null) {
            return null;
        }
        return UUID.valueOf(stateId);
    }

    // Query helper methods
    public static IVersionable[] findVersionablesQuery(IGenericQueryNode query, ITeamRepository repo, IScmClientConfiguration config) throws FileSystemException {
        try {
            // Integer.MAX_VALUE means no limit is requested.
            return SCMPlatform.getWorkspaceManager(repo).findVersionablesQuery(query, Integer.MAX_VALUE, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    public static IWorkspaceHandle[] findWorkspacesQuery(IGenericQueryNode query, ITeamRepository repo, int maxResult, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findWorkspacesQuery(query, maxResult, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    public static IWorkspaceHandle[] findStreamsQuery(IGenericQueryNode query, ITeamRepository repo, int maxResult, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findStreamsQuery(query, maxResult, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    public static IBaseline[] findBaselinesQuery(IGenericQueryNode query, ITeamRepository repo, int maxResult, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findBaselinesQuery(query, maxResult, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    public static IBaselineSet[] findSnapshotsQuery(IGenericQueryNode query, ITeamRepository repo, int maxResult, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findSnapshotsQuery(query, maxResult, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }

    public static IComponent[] findComponentsQuery(IGenericQueryNode query, ITeamRepository repo, int maxResult, IScmClientConfiguration config) throws FileSystemException {
        try {
            return SCMPlatform.getWorkspaceManager(repo).findComponentsQuery(query, maxResult, null);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
    }
}
