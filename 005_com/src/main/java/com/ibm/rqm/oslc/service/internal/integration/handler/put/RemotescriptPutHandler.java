/*
 * Creates or updates a remote execution script from an incoming Remotescript XML resource, then
 * writes an Atom entry that points at the saved script. The main unmarshal finds an existing
 * versioned script by internal id or by external id and chooses create (201) or update (200). It
 * copies the title, paths, owner, extra XML properties, variables, input parameters, custom
 * attributes, categories, lab resource and team area into the post parameters, then calls the
 * remote script REST service. After the post, enhanceProcess records approvals, and the stored
 * script supplies the id for the Content-Location header and the Atom link. The reader-based
 * unmarshal parses the raw payload and first adds the default namespace when the payload does not
 * declare it.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.put;

import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.LogUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.common.MissingRequiredPropertyException;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.oslc.Messages;
import com.ibm.rqm.oslc.internal.util.CategoryUtils;
import com.ibm.rqm.planning.common.IArtifactExecutionVariable;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IExecutionScriptHandle;
import com.ibm.rqm.planning.common.IManualExecutionScript;
import com.ibm.rqm.planning.common.IPropertyEntry;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.editor.PropertyJSONUtil;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.service.IExecutionScriptService;
import com.ibm.rqm.planning.common.service.IRemoteExecutionScriptService;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryValueSetRestService;
import com.ibm.rqm.planning.common.service.rest.ICustomAttributeRestService;
import com.ibm.rqm.planning.common.service.rest.IRemoteExecutionScriptRestService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.requirement.service.integration.AbstractProcessEnablePostHandler;
import com.ibm.rqm.string.StringUtils;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Owner;
import com.ibm.rqm.xml.bind.Remotescript;
import com.ibm.rqm.xml.bind.Variables;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.xml.bind.JAXBException;

import org.w3c.dom.Element;

/**
 *         Handles PUT requests that create or update a remote script from a
 *         <code>Remotescript</code> resource.
 */
public class RemotescriptPutHandler extends AbstractProcessEnablePostHandler<Remotescript> {

    /**
     * A URI with an internal id is resolved through the execution script service; otherwise its id
     * is treated as a remote script external id. Both lookups run within the request's project
     * area. No match means a new script, which must then have a non-empty title.
     */
    @Override
    protected void unmarshal(Remotescript remoteScriptJaxb, IIntegrationServiceURI iuri, UUID stateID, HttpServletResponse response) throws TeamRepositoryException {
        IRepositoryItemService itemService = super.getService(IRepositoryItemService.class);

        IIntegrationService integrationService = super.getService(IIntegrationService.class);
        // These GET handlers are fetched up front and passed to processExecutionVariable together
        // with the variables.
        IURIHandler variableGetHandler = integrationService.getHandler("executionvariable", "GET");
        IURIHandler variablevalueGetHandler = integrationService.getHandler("executionvariablevalue", "GET");

        IVersionedExecutionScript vScript;
        if (iuri.hasInternalId()) {
            vScript =
                    super.getService(IExecutionScriptService.class).findExecutionScriptWithIdAsVersionable(
                            Integer.valueOf(iuri.getInternalId()), false, iuri.getProjectArea());
        } else {
            vScript =
                    super.getService(IRemoteExecutionScriptService.class).findRemoteScriptByExternalId(iuri.getId(), false, iuri.getProjectArea());
        }
        boolean isNewRemotescript = vScript == null;

        IRemoteExecutionScriptRestService.ParamsPostExecutionScript postParams = new IRemoteExecutionScriptRestService.ParamsPostExecutionScript();

        // script stays null for a new script. Later steps use that to start from an empty variable
        // list, to skip inheriting a team area and to fall back to the default owner for
        // approvals.
        IExecutionScript script = null;
        if (isNewRemotescript) {
            response.setStatus(HttpServletResponse.SC_CREATED); // 201
            postParams.newScript = true;
        } else {
            response.setStatus(HttpServletResponse.SC_OK);
            postParams.newScript = false;
            postParams.versionableItemId = vScript.getItemId().getUuidValue();
            // An explicit state id pins the update to that version; otherwise the current state id
            // of the versioned script is resolved.
            if (stateID != null) {
                // Request specifies a specific version to modify
                postParams.versionableStateId = stateID.getUuidValue();
            } else {
                // Request doesn't specify a version to modify, so just use
                // current one
                postParams.versionableStateId = CommonUtils.resolveStateIdValue(vScript, itemService);
            }
            // The complete execution script is loaded because its execution variables, process
            // area and owner are read further down.
            script = (IExecutionScript) RepositoryUtils.fetchItem(itemService, vScript.getExecutionScript(), IRepositoryItemService.COMPLETE);
        }
        // versionableItemId is set only on the update path, so only a new script takes its id or
        // external id from the URI.
        if (!RestUtils.isParameterSet(postParams.versionableItemId)) {
            if (iuri.hasInternalId()) {
                postParams.id = iuri.getInternalId();
            } else {
                postParams.externalId = iuri.getId();
            }
        }

        String name = remoteScriptJaxb.getTitle();
        // The title is required only when creating; an update without a title passes null as the
        // name.
        if (postParams.newScript && (null == name || name.isEmpty())) {
            throw new MissingRequiredPropertyException(Messages.getClientString("Integration_OslcService_22", new Object[] { "name" }));
        }
        postParams.name = name;
        postParams.description = remoteScriptJaxb.getDescription();
        postParams.type = remoteScriptJaxb.getType();

        if (remoteScriptJaxb.getState() != null) {
            postParams.state = remoteScriptJaxb.getState().getContent();
        }
        postParams.sharePrefix = remoteScriptJaxb.getShareprefix();
        postParams.relativePath = remoteScriptJaxb.getRelativepath();
        postParams.adapterId = remoteScriptJaxb.getAdapterid();
        postParams.fullPath = remoteScriptJaxb.getFullpath();

        // The owner element is tried first, and ownerid only when that yields no value. If neither
        // is set, ownerId is left unset.
        String ownerUserId = null;
        Owner owner = remoteScriptJaxb.getOwner();
        if (owner != null) {
            ownerUserId = owner.getContent();
        }

        if (StringUtils.isNotSet(ownerUserId)) {
            Remotescript.Ownerid ownerid = remoteScriptJaxb.getOwnerid();
            if (ownerid != null) {
                ownerUserId = ownerid.getContent();
            }
        }

        // The user id is turned into a contributor UUID through the contributor service.
        if (StringUtils.isSet(ownerUserId)) {
            postParams.ownerId = super.userId2UUID(ownerUserId, super.getService(IContributorService.class));
        }

        // Unmapped child elements of the resource become a JSON list of key/value properties.
        postParams.propertiesJsonString = this.extractProperties(remoteScriptJaxb);
        postParams.projectAreaItemId = iuri.getProjectArea().getItemId().getUuidValue();
        // aevList holds the script's current execution variables, or an empty list for a new
        // script. processExecutionVariable receives it along with the incoming variables and fills
        // the added, modified, removed and full variable arrays.
        List<IArtifactExecutionVariable> aevList;
        if (script != null) {
            aevList = script.getExecutionVariables();
        } else {
            aevList = new ArrayList<IArtifactExecutionVariable>();
        }
        Variables jaxbvariable = remoteScriptJaxb.getVariables();
        JSONArray addedjsonArray = new JSONArray();
        JSONArray modifiedjsonArray = new JSONArray();
        JSONArray removedjsonArray = new JSONArray();
        JSONArray variablejsonArray = new JSONArray();
        processExecutionVariable(iuri, variableGetHandler, variablevalueGetHandler, aevList, jaxbvariable, addedjsonArray, modifiedjsonArray, removedjsonArray, variablejsonArray, name);

        // Each array is serialised to its JSON text for the post parameters.
        postParams.addedProjectVariableJson = addedjsonArray != null ? addedjsonArray.toString() : "";
        postParams.modifiededProjectVariableJson = modifiedjsonArray != null ? modifiedjsonArray.toString() : "";
        postParams.removedProjectVariableJson = removedjsonArray != null ? removedjsonArray.toString() : "";
        postParams.variableJson = variablejsonArray != null ? variablejsonArray.toString() : "";

        postParams.inputParamJson = JaxbUtils.toInputParamsJson(remoteScriptJaxb.getInputParameter());
        // Both boolean flags are copied only when present in the XML, so an absent element leaves
        // the parameter untouched.
        if (remoteScriptJaxb.isIncludeBuiltInVars() != null) {
            postParams.includeBuiltinVars = remoteScriptJaxb.isIncludeBuiltInVars();
        }

        if (remoteScriptJaxb.isManageadapter() != null) {
            postParams.managedByAdapter = remoteScriptJaxb.isManageadapter();
        }

        // A failure while building custom attribute JSON is only logged as a warning, and the
        // script is still posted without that JSON.
        try {
            postParams.customAttributesJson =
                    JaxbUtils.getCustomAttributeJSON(super.getService(ICustomAttributeRestService.class), iuri.getProjectArea(), ItemScope.TEST_SCRIPT_LITERAL,
                            remoteScriptJaxb.getCustomAttributes());
        } catch (Exception ex) {
            this.log.warn("Error creating custom attributes for test script " + postParams.name, ex);
        }

        // handle category
        CategoryUtils.JaxbCategoryHandler jaxbCategoryHandler = new CategoryUtils.JaxbCategoryHandler() {

            @Override
            public String getTerm(Object category) {
                // This cast is safe because only Remotescript.Category will be
                // used with this CategoryUtils.JaxbCategoryHandler instance.
                // Therefore, there will not be a ClassCastException.
                return ((Remotescript.Category) category).getTerm();
            }

            @Override
            public String getValue(Object category) {
                // This cast is safe because only Remotescript.Category will be
                // used with this CategoryUtils.JaxbCategoryHandler instance.
                // Therefore, there will not be a ClassCastException.
                return ((Remotescript.Category) category).getValue();
            }
        };
        // Category term/value pairs are resolved to category UUIDs in the project area before the
        // post.
        postParams.categories =
                CategoryUtils.processCategories(remoteScriptJaxb.getCategory().toArray(
                        new Object[remoteScriptJaxb.getCategory().size()]), jaxbCategoryHandler, iuri.getProjectArea(), IManualExecutionScript.ITEM_TYPE,
                        remoteScriptJaxb.getTitle(), this.log, super.getService(ICategoryRestService.class), super.getService(ICategoryTypeRestService.class),
                        super.getService(ICategoryValueSetRestService.class), super.getService(IRepositoryItemService.class), super.getService(ITransactionService.class));

        // The lab resource link is optional. Its href is resolved against the request URI and
        // looked up through the lab resource GET handler. Without a handler this step is skipped
        // silently; an invalid link or an unknown resource is logged, and favoriteMachineItemId
        // stays unset.
        Remotescript.Labresource jaxbFavoriteMachine = remoteScriptJaxb.getLabresource();
        if (null != jaxbFavoriteMachine) {
            IURIHandler labResourceGetHandler =
                    super.getService(IIntegrationService.class).getHandler("labresource", "GET");
            if (null != labResourceGetHandler) {
                try {
                    IIntegrationServiceURI linkURI = iuri.resolveHref(jaxbFavoriteMachine.getHref());
                    IItemHandle resourceHandle = labResourceGetHandler.getItem(linkURI);
                    if (null != resourceHandle) {
                        postParams.favoriteMachineItemId = resourceHandle.getItemId().getUuidValue();
                    } else {
                        this.log.warn("No target lab resource found the link " + jaxbFavoriteMachine.getHref() + " from execution result " + remoteScriptJaxb.getTitle());
                    }
                } catch (IntegrationServiceURIException e) {
                    this.log.warn("Invalid Labresource link " + jaxbFavoriteMachine.getHref(), e);
                }
            }
        }
        // An explicit team area link takes precedence. Without one, an update keeps the existing
        // script's process area only when that area is a team area.
        if (remoteScriptJaxb.getTeamArea() != null) {
            String href = remoteScriptJaxb.getTeamArea().getUrl();
            ITeamAreaHandle teamAreaHandle = this.getTeamArea(href, iuri.getProjectAreaHandle(), itemService);
            if (null != teamAreaHandle) {
                postParams.teamArea = teamAreaHandle.getItemId().getUuidValue();
            } else {
                this.log.warn("no teamarea found for link " + href + " from remote script " + postParams.name);
            }
        } else if (script != null) {
            if (script.getProcessArea().getItemType() == ITeamArea.ITEM_TYPE) {
                postParams.teamArea = script.getProcessArea().getItemId().getUuidValue();
            }
        }
        IRemoteExecutionScriptRestService restService = super.getService(IRemoteExecutionScriptRestService.class);
        // The post returns the versioned script. Its execution script is fetched again so the
        // stored external id and numeric id can be read.
        IVersionedExecutionScript remoteScript = restService.postExecutionScript(postParams);
        this.enhanceProcess(iuri, remoteScriptJaxb, remoteScript, script);
        IExecutionScriptHandle remoteScriptHandle = remoteScript.getExecutionScript();
        IExecutionScript execScript = (IExecutionScript) RepositoryUtils.fetchItem(itemService, remoteScriptHandle);
        // Without an external id, build one from the internal id
        String id = execScript.getExternalId();
        // Example: with no external id and internal id 17, the id becomes IRI prefix +
        // 'remotescript:17'.
        if (id == null || id.length() == 0) {
            id = this.getIRIPrefix() + "remotescript" + ":" + execScript.getId();
        }

        // set the response to be used by the servlet
        HttpServletResponse servletResponse = (HttpServletResponse) ((HttpServletResponseWrapper) response).getResponse();
        if (isNewRemotescript) {
            // Set the HTTP header to indicate that a new resource has been created
            servletResponse.setStatus(HttpServletResponse.SC_CREATED); // 201
        } else {
            servletResponse.setStatus(HttpServletResponse.SC_OK);
        }
        servletResponse.setHeader("Content-Location", id);
        servletResponse.setContentType("application/xml");

        // The Atom link joins the public repository URL, the integration service resources path,
        // the project alias, 'remotescript' and the id.
        String repositoryUrl = this.getPublicRepositoryURL();
        IProjectAliasService projectAliasService = super.getService(IProjectAliasService.class);
        String projectAlias = projectAliasService.getProjectAreaAlias(iuri.getProjectArea());

        // A write failure is only logged; the script has already been saved by this point.
        try {
            response.getWriter().write(
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<entry xmlns=\"http://www.w3.org/2005/Atom\">" + "<link href=\"" + repositoryUrl
                            + "service/com.ibm.rqm.integration.service.IIntegrationService/resources/" + projectAlias + "/remotescript/" + id + "\" rel=\""
                            + "remotescript" + "\">" + "</link>" + "</entry>");
        } catch (IOException e) {
            LogUtils.error("com.ibm.rqm.execution.service", "EXEC_PUT_HANDLER_RESPONSE_ERROR", e);
        }
    }

    /**
     * Approvals from the XML are attached to the versioned script. The existing script's owner is
     * the default contributor; a new script, or one without an owner, uses the handler's default
     * owner.
     */
    private void enhanceProcess(IIntegrationServiceURI iuri, Remotescript jaxbRemotescript, IItemHandle vScript, IExecutionScript remotescript) throws TeamRepositoryException {
        Approvals jaxbApprovals = jaxbRemotescript.getApprovals();

        IContributorHandle defaultContributor;
        if (remotescript != null && remotescript.getOwner() != null) {
            defaultContributor = remotescript.getOwner();
        } else {
            defaultContributor = this.getDefaultOwner();
        }

        this.createArtifactApprovals(vScript, jaxbApprovals, defaultContributor, iuri);
    }

    /**
     * Together with the package URI below, this names the artifact type that approvals are
     * attached to: the versioned execution script in the planning package.
     */
    protected String getApprovalArtifactItemTypeName() {

        return "VersionedExecutionScript";
    }

    protected String getApprovalArtifactPackageUri() {
        return "com.ibm.rqm.planning";
    }

    /**
     * Each any-element becomes a property keyed by its local name, with its text content as the
     * value. The element's namespace URI is the property type, and a fixed namespace is used when
     * the element has none. If the JSON cannot be created, the method returns null.
     */
    private String extractProperties(Remotescript remoteScriptJaxb) {
        final List<IPropertyEntry> properties = new ArrayList<IPropertyEntry>();
        for (int i = 0; i < remoteScriptJaxb.getAny().size(); i++) {
            final Element element = (Element) remoteScriptJaxb.getAny().get(i);
            final IPropertyEntry propEntry = (IPropertyEntry) IPropertyEntry.HELPER_TYPE.createHelper();
            propEntry.setKey(element.getLocalName());
            propEntry.setValue(element.getTextContent());
            final String xmlNameSpace = element.getNamespaceURI();
            if (xmlNameSpace != null) {
                propEntry.setPropertyType(xmlNameSpace);
            } else {
                propEntry.setPropertyType("http://galbenia.net/xmlns/alm/qm/remotescript/v0.1/");
            }
            properties.add(propEntry);
        }

        String propsJson = null;
        try {
            propsJson = PropertyJSONUtil.createPropertiesJSONString(properties);
        } catch (final Exception ex) {// do nothing
        }
        return propsJson;
    }

    /**
     * Reads the whole payload into memory in 1024-character chunks and closes the incoming reader.
     * If the default namespace declaration appears nowhere in the text, it is inserted after every
     * '<remotescript' occurrence. The trimmed text is then handed to the base unmarshal, and an
     * IOException ends with null.
     */
    @Override
    protected Object unmarshal(BufferedReader reader) throws JAXBException {
        try {
            StringBuilder xmlData = new StringBuilder();

            final char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = reader.read(buf)) != -1) {
                xmlData.append(buf, 0, numRead);
            }
            reader.close();
            // grab xml returned
            String xml = xmlData.toString();
            int index = xmlData.indexOf("xmlns=\"http://galbenia.net/xmlns/alm/qm/v0.1/\"");
            if (index == -1) {
                // Add the default namespace when the payload does not declare it
                xml = xml.replaceAll("<remotescript", "<remotescript xmlns=\"http://galbenia.net/xmlns/alm/qm/v0.1/\" ");
            }
            // create new reader from xml string to replace current incoming stream
            StringReader sreader = new StringReader(xml.trim());
            BufferedReader breader = new BufferedReader(sreader);
            return super.unmarshal(breader);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The item type reported for this handler is the versioned execution script.
     */
    public IItemType getItemType() {
        return IVersionedExecutionScript.ITEM_TYPE;
    }
}
