/*
 * Turns build query views into hyperlink URIs and back, using the com.ibm.team.build.query scheme,
 * where the path picks the query kind and the query string holds the name, item UUIDs and
 * repository address. createHyperlink builds that URI from a BuildQueryByDefinition or
 * BuildQueryByEngine. open2 reverses it: it connects to the repository named in the URI, rebuilds
 * the matching BuildQuery through getBuildQuery and the small parameter parsers, and then shows it
 * in BuildQueryView on the UI thread. The parsers locate each parameter by plain substring search,
 * so they rely on the exact parameter order that createHyperlink writes.
 */
package com.ibm.team.build.internal.ui.tooltips;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.build.internal.ui.query.BuildQueryByEngine;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;
import com.ibm.team.build.internal.ui.views.query.BuildQueryView;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class BuildQueryHyperlinkHandler extends AbstractBuildItemHyperlinkHandler {
    private static final String QUERY_NAME_PARAMETER = "queryName="; //$NON-NLS-1$
    private static final String BUILD_DEFINITION_PARAMETER = "buildDefinition="; //$NON-NLS-1$
    private static final String BUILD_STATE_PARAMETER = "buildState="; //$NON-NLS-1$
    private static final String REPOSITORY_PARAMETER = "repository="; //$NON-NLS-1$
    private static final String BUILD_ENGINE_PARAMETER = "buildEngine="; //$NON-NLS-1$
    private static final String PROJECT_AREA_PARAMETER = "projectArea="; //$NON-NLS-1$
    private static final String AMPERSAND = "&"; //$NON-NLS-1$
    public static final String BY_DEFINITION_PATH = "/byDefinition"; //$NON-NLS-1$
    public static final String BY_ENGINE_PATH = "/byEngine"; //$NON-NLS-1$
    public static final String SCHEME = "com.ibm.team.build.query"; //$NON-NLS-1$

    /**
     * Claims a URI by scheme alone, so both the definition and engine paths come here, and an
     * unknown path is only rejected later in open2.
     */
    @Override
    public boolean handles(URI reference) {
        return SCHEME.equals(reference.getScheme());
    }

    /**
     * Reads the text between "queryName=" and the next ampersand. For
     * "queryName=Nightly&buildState=ALL&..." the parameter is at 0, end is 10 and the ampersand is
     * at 17, which gives "Nightly". If the parameter is missing, or no ampersand follows it, the
     * name stays empty.
     */
    private String getQueryName(String query) {
        String queryName = ""; //$NON-NLS-1$

        int queryNameParamIndex = query.indexOf(QUERY_NAME_PARAMETER);
        int ampersandIndex = query.indexOf(AMPERSAND, queryNameParamIndex);
        if (queryNameParamIndex > -1 && ampersandIndex > 0) {
            int end = queryNameParamIndex + QUERY_NAME_PARAMETER.length();
            if (end <= query.length())
                queryName = query.substring(end, ampersandIndex);
        }

        return queryName;
    }

    /**
     * Returns OK once the view update is queued. Any repository or path problem is reported as an
     * ERROR status naming the full reference, and nothing is thrown.
     */
    public IStatus open2(URI reference, ContextProvider context, IProgressMonitor monitor) {
        final String path = reference.getPath();
        final String query = reference.getQuery();
        ITeamRepository repository = null;
        TeamRepositoryException ex = null;
        try {
            // getRepositoryUri throws when the repository parameter is missing or empty. The
            // exception is kept so it can become the cause of the error status below.
            repository = getTeamRepository(getRepositoryUri(query), monitor);
        } catch (TeamRepositoryException e) {
            ex = e;
        }

        // This check also covers getTeamRepository returning null without throwing, in which case
        // ex stays null and the status has no cause.
        if (repository == null) {
            return new Status(IStatus.ERROR, BuildUIPlugin.getUniqueIdentifier(), NLS.bind(
                    TooltipsMessages.BuildDefinitionQueryHyperlinkHandler_INVALID_REPOSITORY_ERROR_MESSAGE, reference.toString()), ex);
        }

        // A null result means the path was neither /byDefinition nor /byEngine.
        final BuildQuery buildQuery = getBuildQuery(path, query, repository);
        if (buildQuery == null) {
            return new Status(IStatus.ERROR, BuildUIPlugin.getUniqueIdentifier(), NLS.bind(TooltipsMessages.BuildQueryByBuildDefinitionHyperlinkHandler_INVALID_PATH, reference.toString()));
        }

        // The view must be opened on the SWT UI thread, and this method may run elsewhere.
        // asyncExec queues the work, so the OK status below can be returned before the view
        // actually appears.
        Display.getDefault().asyncExec(new Runnable() {public void run() {
            final IWorkbench workbench = PlatformUI.getWorkbench();
            final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            final IWorkbenchPage page = window.getActivePage();
            BuildQueryView.displayQuery(buildQuery, page);
            return;
        }});

        return Status.OK_STATUS;
    }

    /**
     * Both builders get the same parsed name, a null second argument and a fresh row factory. Only
     * the item handles differ, and they are parsed from the query according to the path.
     */
    private BuildQuery getBuildQuery(String path, String query, ITeamRepository teamRepository) {
        String name = getQueryName(query);
        BuildQuery buildQuery = null;
        if (BY_DEFINITION_PATH.equals(path)) {
            IBuildDefinitionHandle buildDefinitionHandle = getBuildDefinition(query);
            buildQuery = new BuildQueryByDefinition(name, null, new BuildQueryRow.Factory(), buildDefinitionHandle, teamRepository);
        }
        if (BY_ENGINE_PATH.equals(path)) {
            IBuildEngineHandle buildEngineHandle = getBuildEngine(query);
            IProjectAreaHandle projectAreaHandle = getProjectAreaHandle(query);
            buildQuery = new BuildQueryByEngine(name, null, new BuildQueryRow.Factory(), buildEngineHandle, projectAreaHandle, teamRepository);
        }
        return buildQuery;
    }
    
    /**
     * Returns everything after "repository=" up to the end of the string, which is why
     * createHyperlink always writes the repository last. At least one character must follow the
     * parameter, or the invalid-address exception is thrown.
     */
    private String getRepositoryUri(String query) throws TeamRepositoryException {
        int repositoryParamIndex = query.indexOf(REPOSITORY_PARAMETER);
        if (repositoryParamIndex > -1 && repositoryParamIndex + REPOSITORY_PARAMETER.length() < query.length()) {
            return query.substring(repositoryParamIndex + REPOSITORY_PARAMETER.length());
        }
        throw new TeamRepositoryException(TooltipsMessages.BuildDefinitionQueryHyperlinkHandler_INVALID_REPOSITORY_ADDRESS);
    }

    /**
     * Takes the UUID between "buildDefinition=" and the next ampersand, then wraps it in a
     * definition handle with no state. A following ampersand is needed; createHyperlink guarantees
     * one because the repository parameter comes after.
     */
    private IBuildDefinitionHandle getBuildDefinition(String query) {
        int buildDefinitionParamIndex = query.indexOf(BUILD_DEFINITION_PARAMETER);
        int ampersandIndex = query.indexOf(AMPERSAND, buildDefinitionParamIndex);
        String buildDefintionUUIDString = query.substring(buildDefinitionParamIndex + BUILD_DEFINITION_PARAMETER.length(), ampersandIndex);
        UUID buildDefintionUUID = UUID.valueOf(buildDefintionUUIDString);
        return (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(buildDefintionUUID, null);
    }
    
    /**
     * Same pattern as the definition parser, for "buildEngine=". In URIs built by createHyperlink,
     * the project area parameter follows it, so an ampersand is present.
     */
    private IBuildEngineHandle getBuildEngine(String query) {
        int buildEngineParamIndex = query.indexOf(BUILD_ENGINE_PARAMETER);
        int ampersandIndex = query.indexOf(AMPERSAND, buildEngineParamIndex);
        String buildEngineUUIDString = query.substring(buildEngineParamIndex + BUILD_ENGINE_PARAMETER.length(), ampersandIndex);
        UUID buildEngineUUID = UUID.valueOf(buildEngineUUIDString);
        return (IBuildEngineHandle) IBuildEngine.ITEM_TYPE.createItemHandle(buildEngineUUID, null);
    }
    
    /**
     * Same pattern again, for "projectArea=". It relies on the repository parameter coming after
     * it to supply the terminating ampersand.
     */
    private IProjectAreaHandle getProjectAreaHandle(String query) {
        int projectAreaParamIndex = query.indexOf(PROJECT_AREA_PARAMETER);
        int ampersandIndex = query.indexOf(AMPERSAND, projectAreaParamIndex);
        String projectAreaUUIDString = query.substring(projectAreaParamIndex + PROJECT_AREA_PARAMETER.length(), ampersandIndex);
        UUID projectAreaUUID = UUID.valueOf(projectAreaUUIDString);
        return (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(projectAreaUUID, null);
    }

    /**
     * Builds the link from the query's own repository. If the object is not a BuildQuery, or has
     * no repository, or is some other BuildQuery kind, the superclass handles it. A
     * URISyntaxException is logged and gives null.
     */
    @Override
    public URIReference createHyperlink(Object buildQuery, IProgressMonitor monitor) {
        if (buildQuery instanceof BuildQuery) {
            try {
                BuildQuery query = (BuildQuery) buildQuery;
                ITeamRepository teamRepository = query.getTeamRepository();
                if (teamRepository != null) {
                    if (buildQuery instanceof BuildQueryByDefinition)
                    {
                        // Only the first definition handle of the query is encoded into the link.
                        IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) ((BuildQueryByDefinition)query).getBuildDefinitionHandles().get(0);
                        // The multi-argument URI constructor quotes characters that are illegal in
                        // a URI, such as spaces in the query name, and getQuery in open2 returns
                        // them decoded. The repository parameter goes last because
                        // getRepositoryUri reads to the end of the string.
                        URI uri = new URI(BuildQueryHyperlinkHandler.SCHEME, null, BY_DEFINITION_PATH,  
                                QUERY_NAME_PARAMETER + query.getName() + AMPERSAND +
                                BUILD_STATE_PARAMETER + "ALL" + AMPERSAND + //$NON-NLS-1$
                                BUILD_DEFINITION_PARAMETER + buildDefinitionHandle.getItemId().getUuidValue() + AMPERSAND +
                                REPOSITORY_PARAMETER + teamRepository.getRepositoryURI(),
                                    null);
                        return new URIReference(query.getName(), query.getDescription(), uri);
                    }
                    else if (buildQuery instanceof BuildQueryByEngine) {
                        IBuildEngineHandle buildEngineHandle = ((BuildQueryByEngine)query).getBuildEngineHandle();
                        IProjectAreaHandle projectAreaHandle = ((BuildQueryByEngine)query).getProjectAreaHandle();
                        // Engine links carry the engine and project area UUIDs, matching what
                        // getBuildQuery reads for /byEngine. Again the repository is placed last.
                        URI uri = new URI(BuildQueryHyperlinkHandler.SCHEME, null, BY_ENGINE_PATH,
                                QUERY_NAME_PARAMETER + query.getName() + AMPERSAND + 
                                BUILD_ENGINE_PARAMETER + buildEngineHandle.getItemId().getUuidValue() + AMPERSAND +
                                PROJECT_AREA_PARAMETER + projectAreaHandle.getItemId().getUuidValue() + AMPERSAND +
                                REPOSITORY_PARAMETER + teamRepository.getRepositoryURI(),
                                    null);
                        return new URIReference(query.getName(), query.getDescription(), uri);
                    }
                }
            } catch (URISyntaxException e) {
                BuildUIPlugin.log(e);
                return null;
            }
        }
        return super.createHyperlink(buildQuery, monitor);
    }
}
