/*
 * Maps OSLC request contexts and build model objects to build result contribution resources.
 * getResource reads the result and contribution IDs from the path and loads the matching
 * contribution through two complete repository fetches. It then rebinds the path under the log,
 * artifact or link handler and returns the resource for that kind, or a generic contribution
 * resource otherwise. getResourceFor goes the other way: it builds a path from a contribution or
 * build result object, then either creates the resource directly or hands the new context to
 * getResource.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.model.BuildResultContributions;
import com.ibm.team.build.internal.common.model.IBuildResultContributionsHandle;
import com.ibm.team.build.internal.common.model.impl.BuildResultContributionImpl;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.internal.oslc.IPath;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.VariablePath;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

public class BuildResultContributionResourceHandler extends AbstractBuildResultContributionResourceHandler {

    /**
     * Registry IDs for the variable path each contribution kind is addressed under; the generic
     * one is bound first and replaced when the contribution type matches a specialised kind.
     */
    private static final String CONTRIBUTION_RESOURCE_HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildResultContribution"; //$NON-NLS-1$
    private static final String ARTIFACT_CONTRIBUTION_RESOURCE_HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildResultArtifact"; //$NON-NLS-1$
    private static final String LINK_CONTRIBUTION_RESOURCE_HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildResultLink"; //$NON-NLS-1$
    private static final String LOG_CONTRIBUTION_RESOURCE_HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildResultLog"; //$NON-NLS-1$

    private static final String CONTRIBUTION_COLLECTION_RESOURCE_HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildResultContribution.collection"; //$NON-NLS-1$

    /**
     * Compared with equals against getExtendedContributionTypeId, so a contribution whose type
     * differs in any character falls through to the generic resource.
     */
    private static final String LOG_CONTRIBUTION_TYPE = "com.ibm.team.build.common.model.IBuildResultContribution.log"; //$NON-NLS-1$
    private static final String ARTIFACT_CONTRIBUTION_TYPE = "com.ibm.team.build.common.model.IBuildResultContribution.artifact"; //$NON-NLS-1$
    private static final String LINK_CONTRIBUTION_TYPE = "com.ibm.team.build.common.model.IBuildResultContribution.link"; //$NON-NLS-1$

    /**
     * Path variable names; the three kind-specific keys receive the same value as contributionId,
     * the contribution's internal UUID.
     */
    private static final String RESULT_ID_KEY = "resultId"; //$NON-NLS-1$
    private static final String CONTRIBUTION_ID_KEY = "contributionId"; //$NON-NLS-1$
    private static final String ARTIFACT_CONTRIBUTION_ID_KEY = "artifactId"; //$NON-NLS-1$
    private static final String LINK_CONTRIBUTION_ID_KEY = "linkId"; //$NON-NLS-1$
    private static final String LOG_CONTRIBUTION_ID_KEY = "logId"; //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.workitem.service.internal.oslc.IResourceHandler#getResource(com.ibm.team.workitem.service.internal.oslc.ResourceContext)
     */
    @Override
    public IResource getResource(ResourceContext context) {
        // Services are looked up on each call, and these instances go to every resource built
        // below except the log one, which looks them up again.
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IAuditableServer server = (IAuditableServer) getService(IAuditableServer.class);

        // A context without a contributionId variable, such as the collection path bound in
        // getResourceFor from a build result, addresses no single contribution and gets a generic
        // contribution resource over the unchanged context.
        if (context.getPathVariable(CONTRIBUTION_ID_KEY) == null) {
            return new BuildResultContributionResource(context, server, itemService);
        }

        BuildResultContribution contribution = null;
        try {
            // A TeamRepositoryException is only printed here; contribution then stays null.
            contribution = getContributionHandle(context, itemService);
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
        }
        Map<String, String> keys = new HashMap<String, String>();
        // The result ID comes from the contribution's EMF container, the BuildResultContributions
        // item, whose getBuildResult names the owning build result, not from the request path.
        BuildResultContributionImpl impl = (BuildResultContributionImpl) contribution;
        EObject container = impl.eContainer();
        UUID resultId = ((BuildResultContributions) container).getBuildResult().getItemId();

        keys.put(RESULT_ID_KEY, resultId.getUuidValue());
        keys.put(CONTRIBUTION_ID_KEY, ((Helper) contribution).getInternalId().getUuidValue());

        // Binds the generic contribution path first, e.g. keys {resultId=R, contributionId=C};
        // each branch below adds a kind-specific key also holding C and binds that kind's own path
        // instead.
        VariablePath path = ResourceHandlerRegistry.getInstance().getPath(CONTRIBUTION_RESOURCE_HANDLER_ID);
        IPath contributionPath = path.bind(keys);

        // Log, artifact and link contributions each get a new ResourceContext built from the
        // rebound path, so the returned resource sees kind-specific variables such as logId rather
        // than those of the incoming request.
        if (contribution.getExtendedContributionTypeId().equals(LOG_CONTRIBUTION_TYPE)) {
            keys.put(LOG_CONTRIBUTION_ID_KEY, ((Helper) contribution).getInternalId().getUuidValue());
            path = ResourceHandlerRegistry.getInstance().getPath(LOG_CONTRIBUTION_RESOURCE_HANDLER_ID);
            contributionPath = path.bind(keys);
            context = new ResourceContext(contributionPath, path.getVariablePath());
            return new BuildResultLogResource(context, (IAuditableServer) getService(IAuditableServer.class),
                    (IRepositoryItemService) getService(IRepositoryItemService.class), getPublicRepositoryURL());
        }

        if (contribution.getExtendedContributionTypeId().equals(ARTIFACT_CONTRIBUTION_TYPE)) {
            keys.put(ARTIFACT_CONTRIBUTION_ID_KEY, ((Helper) contribution).getInternalId().getUuidValue());
            path = ResourceHandlerRegistry.getInstance().getPath(ARTIFACT_CONTRIBUTION_RESOURCE_HANDLER_ID);
            contributionPath = path.bind(keys);
            context = new ResourceContext(contributionPath, path.getVariablePath());
            return new BuildResultArtifactResource(context, server, itemService, getPublicRepositoryURL());
        }
        if (contribution.getExtendedContributionTypeId().equals(LINK_CONTRIBUTION_TYPE)) {
            keys.put(LINK_CONTRIBUTION_ID_KEY, ((Helper) contribution).getInternalId().getUuidValue());
            path = ResourceHandlerRegistry.getInstance().getPath(LINK_CONTRIBUTION_RESOURCE_HANDLER_ID);
            contributionPath = path.bind(keys);
            context = new ResourceContext(contributionPath, path.getVariablePath());
            return new BuildResultLinkResource(context, server, itemService);
        }
        // Any other contribution type keeps the incoming context, not the generic path bound
        // above.
        return new BuildResultContributionResource(context, server, itemService);
    }

    /**
     * Fetches the build result named by resultId completely, then its contributions item
     * completely, and scans the contributions comparing each internal UUID string with
     * contributionId; returns null when none matches.
     */
    private BuildResultContribution getContributionHandle(ResourceContext context, IRepositoryItemService client)
            throws TeamRepositoryException {

        String buildId = context.getPathVariable(RESULT_ID_KEY);
        IBuildResultHandle handle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
                UUID.valueOf(buildId), null);
        BuildResult buildResult = (BuildResult) client.fetchItem(handle, IRepositoryItemService.COMPLETE);
        IBuildResultContributionsHandle buildResultContributionsHandle = buildResult.getBuildResultContributions();
        BuildResultContributions buildResultContributions = (BuildResultContributions) client.fetchItem(
                buildResultContributionsHandle, IRepositoryItemService.COMPLETE);

        String contributionId = context.getPathVariable(CONTRIBUTION_ID_KEY);
        BuildResultContribution contribution;

        for (Object elem : buildResultContributions.getContributions()) {
            contribution = (BuildResultContribution) elem;
            String contributionUuid = contribution.getInternalId().getUuidValue();
            if (contributionUuid.equals(contributionId)) {
                return contribution;
            }
        }
        return null;
    }

    /**
     * A contribution yields its contribution resource, a build result yields the contribution
     * collection resource, and any other value yields null.
     */
    @Override
    public IResource getResourceFor(String type, Object value) {

        if (value instanceof IBuildResultContribution) {
            Map<String, String> keys = new HashMap<String, String>();

            BuildResultContributionImpl impl = (BuildResultContributionImpl) value;
            EObject container = impl.eContainer();
            UUID resultId = ((BuildResultContributions) container).getBuildResult().getItemId();

            keys.put(RESULT_ID_KEY, resultId.getUuidValue());
            keys.put(CONTRIBUTION_ID_KEY, ((Helper) value).getInternalId().getUuidValue());

            VariablePath path = ResourceHandlerRegistry.getInstance().getPath(CONTRIBUTION_RESOURCE_HANDLER_ID);
            IPath contributionPath = path.bind(keys);
            ResourceContext context = null;

            // Artifact and log contributions are built straight from the object in hand, with no
            // further repository fetch.
            if (((IBuildResultContribution) value).getExtendedContributionTypeId().equals(ARTIFACT_CONTRIBUTION_TYPE)) {
                keys.put(ARTIFACT_CONTRIBUTION_ID_KEY, ((Helper) value).getInternalId().getUuidValue());
                path = ResourceHandlerRegistry.getInstance().getPath(ARTIFACT_CONTRIBUTION_RESOURCE_HANDLER_ID);
                contributionPath = path.bind(keys);
                context = new ResourceContext(contributionPath, path.getVariablePath());
                return new BuildResultArtifactResource(context,
                        (IAuditableServer) getService(IAuditableServer.class),
                        (IRepositoryItemService) getService(IRepositoryItemService.class), getPublicRepositoryURL());

            } else if (((IBuildResultContribution) value).getExtendedContributionTypeId().equals(LOG_CONTRIBUTION_TYPE)) {

                keys.put(LOG_CONTRIBUTION_ID_KEY, ((Helper) value).getInternalId().getUuidValue());
                path = ResourceHandlerRegistry.getInstance().getPath(LOG_CONTRIBUTION_RESOURCE_HANDLER_ID);
                contributionPath = path.bind(keys);
                context = new ResourceContext(contributionPath, path.getVariablePath());

                return new BuildResultLogResource(context, (IAuditableServer) getService(IAuditableServer.class),
                        (IRepositoryItemService) getService(IRepositoryItemService.class), getPublicRepositoryURL());
            }
            // Link and other contributions use the generic contribution path; getResource then
            // fetches the contribution again by its IDs and dispatches on its type, giving a link
            // resource for link contributions.
            context = new ResourceContext(contributionPath, path.getVariablePath());
            return getResource(context);
        } else if (value instanceof IBuildResult) {
            // A build result is bound to the collection handler's path with only resultId, so the
            // delegated getResource finds no contributionId and returns the generic contribution
            // resource.
            UUID resultId = ((IBuildResult) value).getItemId();
            Map<String, String> keys = new HashMap<String, String>();
            keys.put(RESULT_ID_KEY, resultId.getUuidValue());

            VariablePath path = ResourceHandlerRegistry.getInstance().getPath(
                    CONTRIBUTION_COLLECTION_RESOURCE_HANDLER_ID);
            IPath contributionPath = path.bind(keys);
            ResourceContext context = new ResourceContext(contributionPath, path.getVariablePath());
            return getResource(context);
        }
        return null;
    }
}
