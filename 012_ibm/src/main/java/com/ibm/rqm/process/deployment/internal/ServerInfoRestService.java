/*
 * Answers REST queries about the server and its projects: installed bundle versions, the product
 * version and build, whether a project area links to itself, whether team area support is enabled,
 * and which project area owns a team area. Services are looked up through getService on each call,
 * and items are fetched COMPLETE. Repository errors propagate as TeamRepositoryException.
 */
package com.ibm.rqm.process.deployment.internal;

import com.ibm.rqm.common.service.IOptionService;
import com.ibm.rqm.common.service.rest.IOption;
import com.ibm.rqm.common.service.rest.IOptionRestService;
import com.ibm.rqm.common.service.util.ProcessUtil;
import com.ibm.rqm.process.deployment.rest.IServerInfoRestService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.common.IProjectLinkHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.productregistry.IProductElementDescriptor;
import com.ibm.team.repository.service.productregistry.ProductRegistry;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

public class ServerInfoRestService extends AbstractService implements IServerInfoRestService {

    /**
     * The product registry is asked for this id to get the version and build id that
     * getRQMVersions reports.
     */
    private static final String RQM_PRODUCT_ID = "com.ibm.rqm.web.product";
    private static final String PROJECT_NAME_KEY = "name";
    private static final String PROJECT_ITEMID_KEY = "itemId";

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getAllBundleVersions() {

        final List<String> result = new ArrayList<String>();
        // Emits one symbolicName:version string per bundle, in the order getBundles returns them.
        // A bundle without a Bundle-Version header yields the text null after the colon.
        for (final Bundle bundle : InternalPlatform.getDefault().getBundleContext().getBundles()) {
            @SuppressWarnings("unchecked")
            final Dictionary<String, String> headers = bundle.getHeaders();
            final String version = headers.get(Constants.BUNDLE_VERSION);
            final String entry = bundle.getSymbolicName() + ":" + version; //$NON-NLS-1$
            result.add(entry);
        }

        return result.toArray(new String[result.size()]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getRQMVersions() {

        // Index 0 holds the version and index 1 the build id. Each stays UNKNOWN when the
        // descriptor is missing or the attribute is null or empty, so the array always has two
        // elements.
        String[] versions = { "UNKNOWN", "UNKNOWN" };
        final IProductElementDescriptor productDescriptor = ProductRegistry.INSTANCE.getDescriptor(RQM_PRODUCT_ID);
        if (productDescriptor != null) {
            final String version = productDescriptor.getVersionAttribute();
            if (version != null && version.length() > 0) {
                versions[0] = version;
            }
            final String buildId = productDescriptor.getBuildId();
            if (buildId != null && buildId.length() > 0) {
                versions[1] = buildId;
            }
        }

        return versions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getIsSelfLinkedProject(final ParamsGetIsSelfLinkedProject param) throws TeamRepositoryException {
        // The processArea string is parsed as a project area UUID. The same handle later supplies
        // the UUID matched against link targets.
        final IItemHandle projectAreaHandle = IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(param.processArea),
                null);
        final IRepositoryItemService itemSvc = (IRepositoryItemService) this.getService(IRepositoryItemService.class);

        final IProjectArea projectArea = (IProjectArea) itemSvc.fetchItem(projectAreaHandle,
                IRepositoryItemService.COMPLETE);

        for (final IProjectLinkHandle linkHandle : projectArea.getProjectLinks()) {
            final IProjectLink projectLink = (IProjectLink) itemSvc.fetchItem(linkHandle,
                    IRepositoryItemService.COMPLETE);
            final String targetUrl = projectLink.getTargetUrl();
            // A link counts as a self link when its target URL ends with this project area's own
            // UUID value. The first such link returns true, and a project with no links gives
            // false.
            if (targetUrl != null && targetUrl.endsWith(projectAreaHandle.getItemId().getUuidValue())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isTeamAreaSupportEnabled(final IProjectAreaHandle projectArea) throws TeamRepositoryException {
        final IOptionService optionService = (IOptionService) this.getService(IOptionService.class);
        final String category = IOptionRestService.ProjectCategory.ENABLE_TEAM_AREA_AND_MULTIPLE_TIMELINE.name();
        // When the project has no option in this category, team area support counts as disabled.
        final IOption option = optionService.getByAttributes(projectArea, null, category, false);
        if (option != null) {
            String val = ProcessUtil.getTeamAreaEnabledOptionValue(projectArea.getItemId());
            // The stored value must equal, ignoring case, the value ProcessUtil derives from this
            // project area's item id.
            return option.getValue().equalsIgnoreCase(val);
        }
        return false;
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean getIsConfigurationAware() {

        return false;
    }

    @Override
    public String getProjectAreaUUID(final ParamsGetProjectAreaSettingsInfo param) throws TeamRepositoryException {
        final IRepositoryItemService itemService = (IRepositoryItemService) this.getService(IRepositoryItemService.class);
        // Here processArea is read as a team area UUID. A second fetch loads the owning project
        // area, whose itemId and name form the returned JSON string.
        final ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(param.processArea),
                null);
        IProcessArea teamArea = (IProcessArea) itemService.fetchItem(teamAreaHandle, IRepositoryItemService.COMPLETE);
        final IProjectArea projectArea = (IProjectArea) itemService.fetchItem(teamArea.getProjectArea(),
                IRepositoryItemService.COMPLETE);

        final JSONObject resultJSON = new JSONObject();
        resultJSON.put(PROJECT_ITEMID_KEY, projectArea.getItemId().getUuidValue());
        resultJSON.put(PROJECT_NAME_KEY, projectArea.getName());

        return resultJSON.toString();
    }

}
