/*
 * Serves read requests for saved asset configurations by looking them up, querying them page by
 * page and turning each one into a Configuration XML-binding object. runPagedQuery builds a
 * repository query scoped to project areas, with optional archive, date and field filters. The
 * field filters use predicate bindings that getPredicateBindingMap builds once into a static map
 * shared by all instances. marshal writes only the requested fields, fetching the item when the
 * handle holds no state. For full output it walks each search term through getConfigurationPart
 * and getAttribute to nest parts and attributes. The description is delivered separately as rich
 * text by getRichTextElements, subject to a size limit.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.catalog.common.ISavedConfigurationRestService;
import com.ibm.rational.test.lm.common.model.AssetConfiguration;
import com.ibm.rational.test.lm.common.model.AssetConfigurationHandle;
import com.ibm.rational.test.lm.common.model.Attr;
import com.ibm.rational.test.lm.common.model.Family;
import com.ibm.rational.test.lm.common.model.LmPackage;
import com.ibm.rational.test.lm.common.model.query.BaseAssetConfigurationQueryModel;
import com.ibm.rational.test.lm.common.util.ModeledItemTypes;
import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.common.ISearchTerm;
import com.ibm.rqm.common.ISearchTermAttribute;
import com.ibm.rqm.common.ISearchTermAttributeHandle;
import com.ibm.rqm.common.ISearchTermHandle;
import com.ibm.rqm.common.service.IMappingContentService;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IRichTextProducer;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.constants.Warning;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.SingleItemPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemOidUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ProjectAreaAliasDeserializer;
import com.ibm.rqm.oslc.service.internal.integration.handler.util.SearchTermAttributeHelper;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.xml.bind.ComIbmRationalTestLmConfigLrdid;
import com.ibm.rqm.xml.bind.Configuration;
import com.ibm.rqm.xml.bind.ConfigurationPart;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

import org.w3c.dom.Element;

/**
 * A Class to handle a search to find all existing configurations.
 */
public class ConfigurationGetHandler extends AbstractGetHandler<Configuration>
        implements IRichTextProducer<AssetConfigurationHandle>

{
    /** Holds the bindings that are created based on query describe XML */
    private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

    /** The tracer for this class */
    private static final ITracer g_logger = RlmTracer.getTracer("com.ibm.rqm.oslc.service");
    
    /** The class for this implementation */
    private static final Class<ConfigurationGetHandler> CLASS = ConfigurationGetHandler.class;
    
    /** The root model for this handler */
    private static final BaseAssetConfigurationQueryModel.AssetConfigurationQueryModel MODEL = BaseAssetConfigurationQueryModel.AssetConfigurationQueryModel.ROOT;

    /**
     * Sets up the property to predicate binding map based on information from the query describe XML.
     * @see com.ibm.rqm.integration.handler.AbstractGetHandler#getPredicateBindingMap()
     */
    @SuppressWarnings("unchecked")
    @Override
    protected HashMap<String, IPredicateBinding> getPredicateBindingMap()
    {
        // Used doubled-locked idiom to initialize the predicate binding map
        if (predicateBindingMap == null)
        {
            // Lock on the class because the map is static and shared by every handler instance;
            // the second null check inside stops a thread that waited on the lock from building
            // the map a second time.
            synchronized (ConfigurationGetHandler.class)
            {
                if (predicateBindingMap == null)
                {
                    final BaseAssetConfigurationQueryModel.AssetConfigurationQueryModel ROOT = MODEL;
                    // The alias service lets a projectArea/@alias filter turn an alias into a
                    // project area, while the @href filter reads the item id from a URI instead.
                    IProjectAliasService aliasSerivce = getService(IProjectAliasService.class);
                    predicateBindingMap = new HashMap<String, IPredicateBinding>();
                    // Keys are the property paths a client may filter on, and each maps to the
                    // query model attribute it constrains: title to the name, updated to the
                    // modified time.
                    predicateBindingMap.put("title", new StringPredicateBinding(ROOT.name()));
                    predicateBindingMap.put("projectArea/@alias", new SingleItemPredicateBinding(ROOT
                            .projectArea(), new ProjectAreaAliasDeserializer(aliasSerivce)));
                    predicateBindingMap.put("projectArea/@href", new SingleItemPredicateBinding(ROOT
                            .projectArea(), new ItemOidUriDeserializer()));
                    predicateBindingMap.put("updated", new DateTimePredicateBinding(ROOT.modified()));
                }
            }
        }
        return predicateBindingMap;
    }

    /**
     * Builds the identifier URI from the resource type and the configuration's external id, so the
     * item passed in must be an AssetConfiguration.
     */
    @Override
    protected String resolveIdentifierProperty(final IIntegrationServiceURI uri, final IItem item) throws TeamRepositoryException {
        return uri.resolve(uri.getResourceType(), ((AssetConfiguration)item).getExternalId()).toString(true);
    }

    @Override
    protected Configuration marshal(final IItemHandle item,final IIntegrationServiceURI uri,boolean abbreviate,IFields fieldsToMarshal)throws TeamRepositoryException {
        // get handles to the rest services that we will need.
        IRepositoryItemService itemService = getService(IRepositoryItemService.class);
        // Only used when configuration parts are marshalled, where it is passed down to the
        // attribute helper.
        IContributorService contributorService = getService(IContributorService.class);

        // Uses the state already carried by the handle and falls back to a repository fetch only
        // when the handle holds none.
        AssetConfiguration config = (AssetConfiguration) item.getFullState();
        if (config == null) {
            config = (AssetConfiguration) RepositoryUtils.fetchItem(itemService, item);
        }
        // A null fieldsToMarshal means every field is written; otherwise each block below runs
        // only when its field name is selected. When abbreviate is true, only identifier, title,
        // name and updated can appear.
        Configuration jaxb = new Configuration();

        // 1) the identifier
        if (fieldsToMarshal == null || fieldsToMarshal.select("identifier")) {
            jaxb.setIdentifier(resolveIdentifierProperty(uri, config));
        }

        // Title and name are both filled from the configuration's name.
        if (fieldsToMarshal == null || fieldsToMarshal.select("title")) {
            jaxb.setTitle(config.getName());
        }

        if (fieldsToMarshal == null || fieldsToMarshal.select("name")) {
            // 2) the name
            jaxb.setName(config.getName());
        }

        if (fieldsToMarshal == null || fieldsToMarshal.select("updated")) {
            // When the configuration has no modified time, updated is left unset; the calendar
            // conversion depends on whether the URI is in ETL mode.
            if (config.getModified() != null) {
                final XMLGregorianCalendar cal = Util.getGregorianCalendar(config.getModified(), uri.isEtlMode());
                jaxb.setUpdated(cal);
            }
        }

        // get the optional attributes
        if (!abbreviate) {
            // 4) the summary
            if (fieldsToMarshal == null || fieldsToMarshal.select("summary")) {
                jaxb.setSummary(config.getSummary());
            }

            if (fieldsToMarshal == null || fieldsToMarshal.select("configuration")) {
                // The saved configuration service serializes the configuration content to JSON,
                // and that string is stored as is.
                ISavedConfigurationRestService configurationService = getService(ISavedConfigurationRestService.class);
                jaxb.setConfiguration(configurationService.getJsonSerializedConfig(config));
            }

            if (fieldsToMarshal == null || fieldsToMarshal.select("configurationParts")) {
                // Builds the nested configurationParts element, one part per search term.
                setConfigurationParts(jaxb, config, itemService, uri, contributorService);
            }

            if (fieldsToMarshal == null || fieldsToMarshal.select("com.ibm.rational.test.lm.config.lrdid")) {
                // Adds to the list owned by the freshly created binding object rather than
                // replacing it.
                List<ComIbmRationalTestLmConfigLrdid> jaxblrdIDs = jaxb.getComIbmRationalTestLmConfigLrdid();
                List<ISearchTermHandle> lrdIDs = config.getSearchTerms();
                // Only the UUID of each search term handle is written, so the terms are not
                // fetched here; a configuration with no search terms leaves the list empty.
                for (ISearchTermHandle lrdID : lrdIDs) {
                    ComIbmRationalTestLmConfigLrdid jaxbConfigID = new ComIbmRationalTestLmConfigLrdid();
                    jaxbConfigID.setId(lrdID.getItemId().getUuidValue());
                    jaxblrdIDs.add(jaxbConfigID);
                }
            }

        }

        return jaxb;
    }

    /**
     * get the configuration from identifier(iid or id)
     *
     * @param iuri
     *            integration URI.
     *
     * @return the configuration item handle.
     * @throws TeamRepositoryException
     *             when an internal exception occurs
     */
    @Override
    public IItemHandle getItem(final IIntegrationServiceURI iuri) throws TeamRepositoryException {
        // Entry and exit are both traced; the finally block makes the exit trace run even when the
        // lookup throws.
        g_logger.trace(CLASS, "getItem", null);
        try
        {
            ISavedConfigurationRestService savedConfigurationRestService = getService(ISavedConfigurationRestService.class);
            IProjectAreaHandle projectArea = iuri.getProjectArea();
            
            // A URI that carries an internal id is looked up by it; otherwise its id is taken as
            // the external id. Both lookups are scoped to the URI's project area.
            return iuri.hasInternalId()
                ? savedConfigurationRestService.getByInternalId(projectArea, iuri.getInternalId(), false)
                : savedConfigurationRestService.getByExternalId(projectArea, iuri.getId(), false);
        }
        finally
        {
            g_logger.trace(CLASS, "getItem", null);
        }
    }

    @Override
    public boolean isArchived(final IItem item) {
        AssetConfiguration ac = (AssetConfiguration)item;
        // For configurations the deleted flag is what counts as archived; runPagedQuery filters on
        // the same flag.
        return ac.isDeleted();
    }

    @Override
    protected String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
        // For an item whose UUID value is U, the result is
        // "&subAction=viewConfiguration&id=U&type=Machine". The leading ampersand means the result
        // is appended to an existing query string.
        StringBuilder builder = new StringBuilder();
        builder.append("&subAction=viewConfiguration");
        builder.append("&id=").append(itemHandle.getItemId().getUuidValue());
        builder.append("&type=Machine");
        return builder.toString();
    }

    /**
     * Fetches the rich text properties for the given item
     *
     * @param itemHandle the result item handle.
     * @param isEtlMode  true if in etl mode,otherwise false.
     * @return The result list contain result item rich text.
     * @throws TeamRepositoryException when an internal exception occurs
     */
    public List<Element> getRichTextElements(AssetConfigurationHandle itemHandle, boolean isEtlMode, final Long richtextMaxLengthOverwrite) throws TeamRepositoryException {

        IRepositoryItemService itemService = getService(IRepositoryItemService.class);
        // Fetches the item unconditionally, even if the handle already carries state.
        AssetConfiguration config = (AssetConfiguration) RepositoryUtils.fetchItem(itemService, itemHandle);
        List<Element> richtextElements = new java.util.ArrayList<Element>();

        IMappingContentService mappingService = getService(IMappingContentService.class);
        // The description is passed through the mapping content service before encoding; a null or
        // empty result yields an empty list.
        String description = mappingService.rewriteContent(config.getDescription(), "UTF-8", true);
        try {
            // 1) the description
            if (description != null && description.length() > 0) {
                // The size limit is checked on the encoded byte count, not the character count, so
                // multi-byte characters weigh more. A description over the limit is left out of
                // the list without any error.
                byte[] out = description.getBytes("UTF-8");

                if (isWithinRichtextSizeLimit(out.length, richtextMaxLengthOverwrite)) {
                    Element richTextElement = createRichTextElement("description", "http://galbenia.net/xmlns/alm/qm/v0.1/", out, "UTF-8");
                    richtextElements.add(richTextElement);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // The checked encoding exception is wrapped in the repository exception that the
            // method declares.
            throw new TeamRepositoryException(e);
        }
        return richtextElements;
    }

    /**
     * Adds one configuration part per search term of the configuration.
     */
    private static void setConfigurationParts(final Configuration jaxb, final AssetConfiguration config, final IRepositoryItemService rSvc, final IIntegrationServiceURI uri, final IContributorService conSvc) throws TeamRepositoryException {
        final Configuration.ConfigurationParts parts = new Configuration.ConfigurationParts();
        final List<ConfigurationPart> partList = parts.getConfigurationPart();
        List<ISearchTermHandle> termHandles = config.getSearchTerms();
        // All search terms are fetched in one batch with complete state, and parts are added in
        // the order the fetch returns them.
        IItem[] terms = RepositoryUtils.fetchItems(rSvc, termHandles.toArray(new ISearchTermHandle[termHandles.size()]), IRepositoryItemService.COMPLETE );
        for (IItem term: terms) {
            partList.add(getConfigurationPart((ISearchTerm)term, rSvc, uri, conSvc));
        }

        // The parts element is set even when there are no search terms, leaving it with an empty
        // part list.
        jaxb.setConfigurationParts(parts);
    }

    /**
     * Builds the configuration part for a search term, typed by its family.
     *
     * @return ConfigurationPart instance
     */
    public static ConfigurationPart getConfigurationPart(final ISearchTerm term, final IRepositoryItemService rSvc, final IIntegrationServiceURI uri, final IContributorService conSvc) throws TeamRepositoryException {
        final LmPackage lmPackage = LmPackage.eINSTANCE;

        final ConfigurationPart part = new ConfigurationPart();

        // Only the family's external id property is fetched, which is all that is needed to build
        // the part type URI under the labresourceattribute resource type.
        Family type = (Family) RepositoryUtils.fetchItem(rSvc, term.getFamily(), new String[] { lmPackage.getFamily_ExternalId()
        .getName() });
        part.setType(uri.resolve("labresourceattribute", type.getExternalId()).toString());

        final ConfigurationPart.Attributes attributes = new ConfigurationPart.Attributes();
        final List<ConfigurationPart.Attributes.Attribute> attributeList = attributes.getAttribute();
        List<ISearchTermAttributeHandle> attrHandles = term.getAttributes();
        // Attributes are fetched in one batch and converted in fetch order; each may add values
        // and nested parts through its helper.
        IItem[] attrs = RepositoryUtils.fetchItems(rSvc, attrHandles.toArray(new ISearchTermAttributeHandle[attrHandles.size()]), IRepositoryItemService.COMPLETE );
        for (IItem attr: attrs) {
            attributeList.add(getAttribute((ISearchTermAttribute<?>)attr, rSvc, uri, conSvc));
        }
        // The attributes element is attached only when the term has at least one attribute, so a
        // term without attributes yields a part carrying just its type.
        if (attrs.length > 0) {
            part.setAttributes(attributes);
        }

        return part;
    }

    /**
     * Builds the attribute element for a search term attribute.
     *
     * @return attribute instance
     */
    private static ConfigurationPart.Attributes.Attribute getAttribute(final ISearchTermAttribute<?> stAttr, final IRepositoryItemService rSvc, final IIntegrationServiceURI uri, final IContributorService conSvc) throws TeamRepositoryException {
        final ConfigurationPart.Attributes.Attribute attribute = new ConfigurationPart.Attributes.Attribute();
        final List<ConfigurationPart.Attributes.Attribute.Value> valueList = attribute.getValue();
        final List<ConfigurationPart> partList = attribute.getConfigurationPart();
        // Fetches only the name property of the referenced attribute definition, which becomes the
        // attribute's name.
        final Attr attr = (Attr)RepositoryUtils.fetchItem(rSvc, stAttr.getAttribute(), new String[] { LmPackage.eINSTANCE
                .getAttr_Name().getName() });
        // The helper is chosen from the search term attribute itself and supplies the type and
        // pointer type strings and the way values are written.
        SearchTermAttributeHelper helper = SearchTermAttributeHelper.getHelperFromSearchTermAttr(stAttr);
        attribute.setType(helper.getType());
        attribute.setPointerType(helper.getPointerType());
        attribute.setName(attr.getName());

        // Fills this attribute's value list and nested part list in place; the helper decides
        // which one receives entries.
        helper.setAttributeValues(partList, valueList, stAttr, rSvc, uri, conSvc);

        return attribute;
    }

    @Override
    public String getExternalId(final IItemHandle itemHandle, final boolean getIfArchived) throws TeamRepositoryException {
        final IRepositoryItemService service = getService(IRepositoryItemService.class);
        final AssetConfiguration config = (AssetConfiguration)RepositoryUtils.fetchItem(service, itemHandle, null);
        // Fall back to an id built from the internal id when no external id is set
        String externalId = config.getExternalId();
        // A null, empty or whitespace-only external id is replaced by the IRI prefix, the URI
        // prefix, a colon and the internal id; an internal id of 42 gives a result ending in
        // ":42".
        if (externalId == null || externalId.trim().length() == 0) {
            externalId = this.getIRIPrefix() + this.getURIPrefix() + ":" + config.getInternalId();
        }

        return externalId;
    }

    @Override
    public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize,
            boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException
    {
        final BaseAssetConfigurationQueryModel.AssetConfigurationQueryModel ROOT = MODEL;
        IItemQuery query = IItemQuery.FACTORY.newInstance(ROOT);

        // Select Project Area first, exit immediately if none
        List<Object> parameters = new ArrayList<Object>();
        // Scopes the query to the project areas the URI resolves to. A null result means no
        // project area applies, so an empty page is returned without running any query.
        IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, ROOT.projectArea());
        if (predicate == null)
            return IItemQueryPage.EMPTY_RESULT;

        // Should we exclude/include archived artifacts?
        if (!includeArchived) {
            // Unless archived items are requested, deleted configurations are excluded.
            predicate = predicate._and(ROOT.deleted()._isFalse());
        }

        // Filter by modifiedSince attribute, if requested
        String dateString = requestHeaders.get("modifiedSince"); //$NON-NLS-1$
        if (dateString != null) {
            try {
                // The header value is parsed to a date and bound to the date-time placeholder as a
                // Timestamp, so only items modified strictly after it match. Values in parameters
                // are passed positionally, so each one is added right after its placeholder is
                // created.
                Timestamp modifiedDate = new Timestamp(Util.parseDate(dateString).getTime());
                predicate = predicate._and(ROOT.modified()._gt(query.newDateTimeArg()));
                parameters.add(new Timestamp(modifiedDate.getTime()));
            } catch (IllegalArgumentException e)
            {
                // An unparsable header is logged together with the offending value, and the
                // exception is rethrown so the request fails rather than ignoring the filter.
                logger.warning(CLASS, "runPagedQuery", Warning.API_MODIFIED_SINCE_PARSE_FAILURE.id(), //$NON-NLS-1$
                        new Object[] { dateString, e });
                throw e;
            }
        }

        // Apply the filters from the requested fields
        predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);

        // Add filter back
        query.filter(predicate);

        // Sort Records
        sortQueryResults(iuri, query, ROOT, ROOT.projectArea());

        // Run query
        query.distinct();
        // The query runs distinct and paged by maxPageSize, with the collected parameters passed
        // as an array in the order they were added.
        IQueryService qSvc = (IQueryService) getService(IQueryService.class);
        IItemQueryPage queryPage =
            qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]), maxPageSize);
        return queryPage;
    }

    public IItemType getItemType() {
        // Configurations are typed as the modeled asset configuration item type.
        return ModeledItemTypes.ASSET_CONFIG_ITEM_TYPE;
    }

    @Override
    protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
        return super.getCreatorSelectionElements(model);
    }

    @Override
    protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
        return super.getOwnerSelectionElements(model);
    }
    
    
    
}
