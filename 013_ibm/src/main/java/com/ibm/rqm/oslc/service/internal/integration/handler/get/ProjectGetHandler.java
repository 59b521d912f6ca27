/*
 * Serves project areas through the integration GET framework: it resolves a project by its alias,
 * lists project areas as paged queries, and turns each area into a Project resource and feed
 * entry. A single-item request enters at getItem, which maps the URI id to a project area through
 * the alias service and fetches it. Listing goes through runPagedQuery, which builds a filtered,
 * sorted item query. Each area is then passed to marshal, which fills in alias, identifier, title
 * and settings ids, and adds category data unless abbreviated. Finally createEntry builds the feed
 * entry and, for Java user agents, adds a second title element to the entry XML.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.handler.FeedEntry;
import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.rqm.integration.service.Messages;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.constants.Warning;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.internal.IProjectURIGetHandler;
import com.ibm.rqm.integration.service.internal.SettingsHandlerRegistryReader;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.ICategoryTypeHandle;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.xml.bind.Project;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;

@SuppressWarnings("restriction")
public class ProjectGetHandler extends AbstractGetHandler<Project> implements IntegrationFrameworkConstants,
        IProjectURIGetHandler {

    String namespace;

    /**
     * Shared tracer for every instance; trace and warning calls pass CLAZZ as the source class.
     */
    private static final ITracer logger = RlmTracer.getTracer("com.ibm.rqm.oslc.service"); //$NON-NLS-1$
    private static final Class<ProjectGetHandler> CLAZZ = ProjectGetHandler.class;

    public ProjectGetHandler() {
        super();
    }

    @Override
    protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
        return null;
    }

    /**
     * Handles a project request by delegating to the generic query request handling.
     */
    public void handleProjectRequest(IIntegrationServiceURI iuri, HttpServletRequest request,
            HttpServletResponse response) throws TeamRepositoryException {

        // The output format comes from isXmlOutput for this request and URI, and is passed to the
        // shared query handling.
        handleQueryRequest(iuri, request, response, isXmlOutput(request, iuri));
    }

    /**
     * Builds the enclosure URL from the console URL followed by the URL-encoded project area name.
     */
    @Override
    protected String getResourceEnclosureUrl(IItemHandle handle, IProjectArea projectArea, HttpServletRequest request)
            throws TeamRepositoryException {
        // The name is read from the handle cast to a project area, so the projectArea argument is
        // replaced and its value is not used.
        projectArea = (IProjectArea) handle;
        String projectAreaName = projectArea.getName();
        StringBuffer sb = new StringBuffer();

        sb.append(getConsoleURL(request));
        try {
            // For example, "Sales Ops" becomes "Sales+Ops". If the encoding fails, the name is
            // appended unencoded after a trace entry.
            projectAreaName = URLEncoder.encode(projectAreaName, "UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            logger.trace(CLAZZ, "getResourceEnclosureUrl", "URL Encoding failed", e); //$NON-NLS-1$ //$NON-NLS-2$
        }
        sb.append(projectAreaName);
        return sb.toString();
    }

    @Override
    public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {

        IProjectAliasService asvc = (IProjectAliasService) getService(IProjectAliasService.class);
        IRepositoryItemService repoSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);

        IProjectAreaHandle projectAreaByAlias = null;
        String alias = iuri.getId();
        TeamRepositoryException exc = null;
        try {
            // The URI id is tried first exactly as given.
            projectAreaByAlias = asvc.getProjectAreaByAlias(alias);
        } catch (TeamRepositoryException e) {
            exc = e;
            // Retry with the alias re-encoded; report the original failure if that fails too
            try {
                // For example, "R&D+Lab" becomes "R&D Lab" and then "R%26D+Lab". If this retry
                // also fails, the first exception is rethrown, so callers see the error for the
                // alias as given.
                String encodedAlias = alias.replace("+", " "); //$NON-NLS-1$ //$NON-NLS-2$
                encodedAlias = URLEncoder.encode(encodedAlias, "UTF-8"); //$NON-NLS-1$
                projectAreaByAlias = asvc.getProjectAreaByAlias(encodedAlias);
            } catch (TeamRepositoryException e1) {
                throw exc;
            } catch (UnsupportedEncodingException e1) {
                throw exc;
            }
        }
        // Returns the fetched item, not the bare handle, so marshal can cast it to IProjectArea
        // and read its name.
        IItemHandle project = RepositoryUtils.fetchItem(repoSvc, (IItemHandle) projectAreaByAlias);
        return project;
    }

    @Override
    public boolean isArchived(IItem item) {
        // Project areas are never reported as archived here, whatever the item's own state.
        return false;
    }

    /**
     * Return false. A project area cannot be purged
     */
    @Override
    public boolean isPurged(IItem item) {
        return false;
    }

    /**
     * Creates a Project from an item and URI.
     */
    @Override
    protected Project marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields)
            throws TeamRepositoryException {

        IProjectAliasService svc = (IProjectAliasService) getService(IProjectAliasService.class);

        IProjectArea projectItem = (IProjectArea) item;
        String alias = svc.getProjectAreaAlias(projectItem);
        Project jaxbProject = new Project();
        jaxbProject.getAlias().add(createAlias(alias));

        // The description is the localized "Project_Area_Alias" message with the alias filled in.
        String aliasHelp = Messages.getClientString("Project_Area_Alias", new Object[] { alias }); //$NON-NLS-1$
        jaxbProject.setDescription(aliasHelp);
        // The identifier is the request URI resolved to "projects" plus the alias, so it can be
        // fed back into getItem.
        IIntegrationServiceURI identifierUri = uri.resolve("projects", alias); //$NON-NLS-1$
        jaxbProject.setIdentifier(identifierUri.toString(true));
        jaxbProject.setTitle(projectItem.getName());
        try {
            Project.Settingsids settingsIds = getSettingsIds();
            jaxbProject.setSettingsids(settingsIds);
        } catch (IOException e) {
            logger.trace(CLAZZ, "marshal", "PROJECT_SETTINGS_ERROR", e);
        }

        // Category metadata is added only for full output, because it costs one category query and
        // one type lookup per new type.
        if (!abbreviate) {
            enhancePlanning(uri, jaxbProject, projectItem, fields);
        }

        return jaxbProject;
    }

    @Override
    public String getActionURLPart() {
        return "#action=com.ibm.team.process.editProjectArea"; //$NON-NLS-1$
    }

    @Override
    public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
        // Adds the area's UUID as the itemId parameter that follows the action fragment.
        return new StringBuilder("&itemId=").append( //$NON-NLS-1$
                itemHandle.getItemId().getUuidValue()).toString();
    }

    @Override
    protected EntryWrapper createEntry(IIntegrationServiceURI uri, Project resource, IItem item,
            HttpServletRequest request, boolean abbreviate, boolean archived, IFields fields)
            throws TeamRepositoryException, XPathExpressionException {

        // The parent is always called with false for the abbreviate flag, whatever value this
        // method received.
        boolean enhancedOutput = false;
        EntryWrapper wrapper = super.createEntry(uri, resource, item, request, enhancedOutput, archived, fields);
        FeedEntry entry = wrapper.entry;

        /*
         * Add qm:title so execution adapters can look up projects by title
         */
        try {
            String userAgent = request.getHeader("User-Agent"); //$NON-NLS-1$
            // The title copy is made only for clients whose User-Agent starts with "Java/"; other
            // clients get the entry unchanged.
            if (userAgent != null && userAgent.startsWith("Java/")) { //$NON-NLS-1$

                String content = entry.getContent();
                StringReader sr = new StringReader(content);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setValidating(false);
                dbf.setNamespaceAware(true);
                // DOCTYPE declarations are refused and entities are not expanded, so the entry
                // content is parsed only as plain XML.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
                dbf.setExpandEntityReferences(false);

                DocumentBuilder db = dbf.newDocumentBuilder();

                Document w3cDoc = db.parse(new InputSource(sr));

                // Uses the first Dublin Core title. If there is none, item(0) is null and the
                // resulting exception is caught below, so the entry is kept as it was.
                Element titleElement = (Element) w3cDoc.getElementsByTagNameNS(
                        "http://purl.org/dc/elements/1.1/", "title").item(0); //$NON-NLS-1$ //$NON-NLS-2$

                String title = titleElement.getTextContent();

                Element extraTitleElement = w3cDoc.createElementNS("http://galbenia.net/xmlns/alm/qm/v0.1/", "title"); //$NON-NLS-1$ //$NON-NLS-2$
                extraTitleElement.setTextContent(title);
                extraTitleElement.setAttribute("DEPRECATED", "TRUE");
                // The copy goes last under the root element and is marked DEPRECATED="TRUE".
                w3cDoc.getDocumentElement().appendChild(extraTitleElement);

                LSSerializer writer = lsimpl.createLSSerializer();
                String tmp = writer.writeToString(w3cDoc);
                // The entry content is replaced with the serialized document only when every step
                // above succeeds.
                entry.setContent(tmp);
            }
        } catch (Exception e) {
            // Any failure is logged as a warning and the wrapper is still returned, so the request
            // itself does not fail.
            log.warn("cannot add extra qm:title element to project entry for execution adapters", e); //$NON-NLS-1$
        }
        return wrapper;
    }

    /**
     * Find setting handlers through an extension point and list their ids.
     */
    protected Project.Settingsids getSettingsIds() throws TeamRepositoryException, IOException {
        SettingsHandlerRegistryReader instance = SettingsHandlerRegistryReader.getInstance();
        Project.Settingsids settingsids = new Project.Settingsids();
        List<String> idList = settingsids.getSettingid();
        // The ids are copied in the iteration order of the registry's set, so their order in the
        // output depends on that set.
        Set<String> ids = instance.getIds();
        for (String id : ids) {
            idList.add(id);
        }
        return settingsids;
    }

    /**
     * Returns a query page for project areas.
     */
    @Override
    public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize,
            boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException {

        BaseProjectAreaQueryModel.ProjectAreaQueryModel queryModel = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
        List<Object> parameters = new ArrayList<Object>();
        // Any bind values the filter needs are added to parameters, whose order must match the
        // placeholders in the predicate.
        IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, queryModel.projectArea());

        // A null predicate means no project areas can match, so the query service is never called.
        if (predicate == null) {
            // No project areas can match the filter.
            return IItemQueryPage.EMPTY_RESULT;
        }

        // Archived areas are left out unless the caller asks for them.
        if (!includeArchived) {
            predicate = predicate._and(queryModel.archived()._isFalse());
        }
        String dateString = requestHeaders.get("modifiedSince"); //$NON-NLS-1$
        if (dateString != null) {
            try {
                // The header must parse as a date. Otherwise the IllegalArgumentException is
                // logged with the raw value and rethrown to the caller.
                Timestamp modifiedDate = new Timestamp(Util.parseDate(dateString).getTime());
                if (predicate == null) {
                    predicate = queryModel.modified()._gt(query.newDateTimeArg());
                } else {
                    predicate = predicate._and(queryModel.modified()._gt(query.newDateTimeArg()));
                }
                // The timestamp is appended after any filter values, which matches the date
                // placeholder added last to the predicate.
                parameters.add(modifiedDate);
            } catch (IllegalArgumentException e) {
                logger.warning(ProjectGetHandler.class, "runPagedQuery", Warning.API_MODIFIED_SINCE_PARSE_FAILURE //$NON-NLS-1$
                        .id(), new Object[] { dateString, e });
                throw e;
            }
        }
        if (predicate != null) {
            query.filter(predicate);
        }

        // Sorting is decided by the request URI, and distinct removes duplicate rows before the
        // page is fetched.
        sortQueryResults(iuri, query, queryModel, queryModel.projectArea());
        query.distinct();
        IQueryService qSvc = (IQueryService) getService(IQueryService.class);
        // The parameters are passed as an array in the order they were added, and maxPageSize caps
        // the rows in the returned page.
        IItemQueryPage queryPage = qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]),
                maxPageSize);
        return queryPage;
    }

    /**
     * Add category metadata to the project
     */
    private void enhancePlanning(IIntegrationServiceURI iuri, Project jaxbProject, IProjectArea projectItem,
            IFields fields) throws TeamRepositoryException {
        // Category and type UUIDs are written only when the URI metadata is exactly "UUID".
        boolean includeVegaId = "UUID".equals(iuri.getMetadata()); //$NON-NLS-1$

        ICategoryRestService catSvc = (ICategoryRestService) getService(ICategoryRestService.class);
        ICategoryTypeRestService catTypeSvc = (ICategoryTypeRestService) getService(ICategoryTypeRestService.class);
        ICategoryRestService.ParamsGetCategories params = new ICategoryRestService.ParamsGetCategories();
        params.processAreaUUID = projectItem.getItemId().getUuidValue();
        ICategory[] categories = catSvc.getCategories(params);
        // Maps a category type UUID to its fetched type, so categories that share a type reuse the
        // first lookup.
        HashMap<String, ICategoryType> catTypeMap = new HashMap<String, ICategoryType>();
        for (ICategory category : categories) {
            ICategoryTypeHandle catTypeHandle = category.getCategoryType();
            String catTypeId = catTypeHandle.getItemId().getUuidValue();
            ICategoryType catType = catTypeMap.get(catTypeId);
            if (catType == null) {
                ICategoryTypeRestService.ParamsGetCategoryTypes typeParams = new ICategoryTypeRestService.ParamsGetCategoryTypes();
                typeParams.processAreaUUID = projectItem.getItemId().getUuidValue();
                typeParams.itemId = catTypeHandle.getItemId().getUuidValue();
                catType = catTypeSvc.getCategoryType(typeParams);
                catTypeMap.put(catTypeId, catType);
            }
            // Categories whose type could not be fetched are skipped.
            if (catType == null) {
                continue;
            }
            // Categories of archived types are left out of the project.
            if (catType.isArchived()) {
                continue;
            }
            Project.Category jaxbCategory = new Project.Category();
            jaxbCategory.setScope(catType.getScope());
            jaxbCategory.setTerm(catType.getName());
            jaxbCategory.setValue(category.getName());
            if (includeVegaId) {
                jaxbCategory.setTermUUID(catType.getItemId().getUuidValue());
                jaxbCategory.setValueUUID(category.getItemId().getUuidValue());
            }

            jaxbProject.getCategory().add(jaxbCategory);

            // The default flag is set only when true and is otherwise left unset, not written as
            // false.
            boolean isDefault = isDefault(category, catType);
            if (isDefault) {
                jaxbCategory.setIsDefault(isDefault);
            }

        }
    }

    /**
     * Checks if category is default for type
     *
     * @return Returns true if the given category is the default for the given type, false otherwise.
     */
    private boolean isDefault(ICategory category, ICategoryType type) {
        ICategoryHandle defaultCat = type.getDefaultCategory();
        // Compares item IDs, not object identity. A type with no default category gives false.
        if ((defaultCat != null) && defaultCat.getItemId().equals(category.getItemId())) {
            return true;
        }
        return false;
    }

    @Override
    public IItemType getItemType() {
        // This handler serves items of the project area type.
        return IProjectArea.ITEM_TYPE;
    }
}
