package com.ibm.team.enterprise.service.sample.money.internal;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.builddefinition.BuildDefinitionTemplateExtension;
import com.ibm.team.build.internal.common.builddefinition.BuildDefinitionTemplateExtensionManager;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.EnterpriseExtensions;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.Team;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.WorkItem;
import com.ibm.team.enterprise.promotion.common.build.ComponentListProperty;
import com.ibm.team.enterprise.promotion.common.build.IComponentListProperty;
import com.ibm.team.enterprise.service.sample.money.internal.core.BuildResultBuilder;
import com.ibm.team.enterprise.service.sample.money.internal.core.InternalOSLCReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
import com.ibm.team.lpa.sample.sdk.service.ISampleContext;
import com.ibm.team.lpa.sample.sdk.service.SampleException;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.location.SCMLocationUtil;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An Enterprise Developer Sample contribution which exercises the Enterprise Promotion and
 * replication tasks.
 */
public class EnterprisePromotionSampleContribution extends EnterpriseBuildSampleContribution {
    /**
     * The name of the XML file which contains the work item association information.
     */
    private static final String ASSOCIATION_DESCRIPTION = "associations.xml"; //$NON-NLS-1$

    /**
     * The name of the properties file which contains the summary work item information.
     */
    private static final String SUMMARY_DESCRIPTION = "summary.properties"; //$NON-NLS-1$

    /**
     * The name of the property which identifies the build summary work item for the promotion
     * results.
     */
    protected static final String PROP_WORKITEM_SUMMARY = "workitem.summary"; //$NON-NLS-1$

    /**
     * The name of the property which identifies the work item that is related to the
     * promotion result.
     */
    protected static final String PROP_WORKITEM_PROMOTED = "workitem.promoted"; //$NON-NLS-1$

    /**
     * The name of the element which defines an RTC artifact association.
     */
    private static final String ASSOCIATION_ELEMENT = "association"; //$NON-NLS-1$

    /**
     * The name of the attribute which specifies the work item artifact.
     */
    private static final String WORKITEM_ATTRIBUTE = "workitem"; //$NON-NLS-1$

    /**
     * The name of the attribute which specifies the workspace artifact.
     */
    private static final String WORKSPACE_ATTRIBUTE = "workspace"; //$NON-NLS-1$

    /**
     * The name of the attribute which specifies the component artifact.
     */
    private static final String COMPONENT_ATTRIBUTE = "component"; //$NON-NLS-1$

    /**
     * The name of the attribute which identifies the path of the versionable item.
     */
    private static final String PATH_ATTRIBUTE = "path"; //$NON-NLS-1$

    @Override
    public void contributeArtifacts(ISampleContext context, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Without the DEV stream the promotion definitions have no source components, so nothing
        // is contributed.
        if (context.getArtifact(EnterpriseExtensions.STREAM_MORTGAGE_DEV) == null) {
            // If the streams are not found, skip the promotion contribution.
            return;
        }
        // This definition is the first of the four saved, so its presence is taken to mean the
        // contribution already ran. Returning here keeps a rerun from adding a second set of
        // definitions and results.
        if (context.getArtifact(EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_DEV_TO_TEST) != null) {
            // The promotion definitions already exist
            return;
        }
        // Definitions must come first. Each one is registered in the context under its
        // EnterpriseExtensions key, and the results below name those keys.
        contributePromotionDefinitions(context, monitor);
        try {
            contributePromotionResults(context, monitor);
        } catch (IllegalArgumentException e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        } catch (IOException e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        }
    }

    /**
     * Read the association information for the given promotion result and create those
     * associations.
     * 
     * @param bundle The bundle which contains the configuration file.
     * @param root The root location in the product that contains the resources for this promotion.
     * @param context The sample context.
     */
    private void contributeWorkItemAssociations(Bundle bundle, String root, ISampleContext context)
            throws TeamRepositoryException {
        URL associationFile = bundle.getEntry(root + ASSOCIATION_DESCRIPTION);
        // Without an associations.xml file for this result, no links are created.
        if (associationFile != null) {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            Document associationList;
            try {
                // Do not resolve external entities from the association file
                docBuilderFactory.setFeature(
                        "http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                docBuilderFactory.setFeature(
                        "http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                associationList = docBuilderFactory.newDocumentBuilder().parse(
                        associationFile.openStream());
            } catch (Exception e) {
                // Any parse or configuration failure is reported as a TeamRepositoryException.
                throw new TeamRepositoryException(e);
            }
            NodeList list = associationList.getElementsByTagName(ASSOCIATION_ELEMENT);
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element)node;
                    addAssociation(element, context);
                }
            }
        }
    }

    /**
     * Add the association between an RTC artifact and a file to a work item.
     * 
     * @param element The element within the associations file which refers to the relationship.
     * @param context The sample context.
     */
    private void addAssociation(Element element, ISampleContext context)
            throws TeamRepositoryException {
        // A missing attribute yields an empty string from getAttribute, not null.
        String workitemStr = element.getAttribute(WORKITEM_ATTRIBUTE);
        String workspaceStr = element.getAttribute(WORKSPACE_ATTRIBUTE);
        String componentStr = element.getAttribute(COMPONENT_ATTRIBUTE);
        String pathStr = element.getAttribute(PATH_ATTRIBUTE);
        WorkItem workitem = getWorkItemById(workitemStr);
        IWorkItem fWorkitem = (IWorkItem)context.resolveArtifact(workitem);
        IWorkspace fWorkspace = (IWorkspace)context.resolveArtifact(EnterpriseExtensions
                .byId(workspaceStr));
        IComponentHandle fComponent = null;
        IScmService scmService = getService(IScmService.class);
        IRepositoryItemService itemService = getService(IRepositoryItemService.class);
        // fetchItems returns items in the same order as the handles, so index i maps a fetched
        // component back to its handle. Null entries are skipped, and the first exact,
        // case-sensitive name match is used.
        IComponentHandle[] componentHandles = scmService.getComponentsForWorkspace(fWorkspace, null);
        IItem[] components = itemService.fetchItems(componentHandles,
                new String[] { IComponent.NAME_PROPERTY });
        for (int i = 0; i < components.length; i++) {
            if (components[i] != null && ((IComponent)components[i]).getName().equals(componentStr)) {
                fComponent = componentHandles[i];
                break;
            }
        }
        URI uri = getURI(new Path(pathStr), fComponent, fWorkspace);
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
        // The link comment is the path followed by a localized label carrying the current time, in
        // LONG date and MEDIUM time style for the default locale. An example is "src/a.cbl --
        // <label with timestamp>".
        String referenceComment = pathStr.toString() + " -- " //$NON-NLS-1$
                + NLS.bind(Messages.getString("ASSOCIATE_WORK_ITEM_COMMENT_LABEL"), //$NON-NLS-1$
                        dateFormat.format(new Date(System.currentTimeMillis())));
        ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary)getService(
                ILinkService.class).getServiceLibrary(ILinkServiceLibrary.class);
        IReference sourceReference = linkServiceLibrary.referenceFactory().createReferenceToItem(
                fWorkitem);
        IReference targetReference = linkServiceLibrary.referenceFactory().createReferenceFromURI(
                uri, referenceComment);
        // The link goes from the work item (source) to the versionable file's absolute URI
        // (target).
        ILink link = linkServiceLibrary.createLink(
                "com.ibm.team.workitem.linktype.relatedartifact", sourceReference, //$NON-NLS-1$
                targetReference);
        linkServiceLibrary.saveLink(link);
    }

    /**
     * Get the URI for a given component path.
     * 
     * @param path The path of the versionable within the component.
     * @param component The component containing the versionable.
     * @param stream The stream containing the component.
     * @return URI The absolute URI of the versionable, or null if no path is given.
     */
    private URI getURI(IPath path, IComponentHandle component, IWorkspaceHandle stream) {
        // A null path gives a null URI. addAssociation always passes a Path built from the
        // attribute, so it never hits this case.
        if (path == null)
            return null;

        String repoURI = getRequestRepositoryURL();
        Location versionableLoc = SCMLocationUtil.getVersionableLocation(repoURI, stream,
                component, path);
        return versionableLoc.toAbsoluteUri();
    }

    /**
     * Creates the build definitions used to define the promotion instructions.
     * 
     * @param context The sample context.
     * @param monitor The progress monitor.
     * @throws TeamRepositoryException if there is a problem creating the promotion configurations.
     */
    private void contributePromotionDefinitions(ISampleContext context, IProgressMonitor monitor)
            throws TeamRepositoryException {
        monitor = SubMonitor.convert(monitor,
                Messages.EnterprisePromotionSampleContribution_1, 2);

        contributePromotionDefinition(EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_DEV_TO_TEST,
                EnterpriseExtensions.DEFINITION_MORTGAGE_DEV,
                EnterpriseExtensions.DEFINITION_MORTGAGE_TEST,
                EnterpriseExtensions.STREAM_MORTGAGE_DEV, context);

        contributePromotionDefinition(EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_TEST_TO_QA,
                EnterpriseExtensions.DEFINITION_MORTGAGE_TEST,
                EnterpriseExtensions.DEFINITION_MORTGAGE_QA,
                EnterpriseExtensions.STREAM_MORTGAGE_TEST, context);

        contributePromotionDefinition(EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_QA_TO_PROD,
                EnterpriseExtensions.DEFINITION_MORTGAGE_QA,
                EnterpriseExtensions.DEFINITION_MORTGAGE_PROD,
                EnterpriseExtensions.STREAM_MORTGAGE_QA, context);
        
        // The primer promotes from PROD back to DEV, closing the chain DEV → TEST → QA → PROD. In
        // each call the source stream is the one at the source definition's level.
        contributePromotionDefinition(EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_PRIMER,
                EnterpriseExtensions.DEFINITION_MORTGAGE_PROD,
                EnterpriseExtensions.DEFINITION_MORTGAGE_DEV,
                EnterpriseExtensions.STREAM_MORTGAGE_PROD, context);

        monitor.done();
    }

    /**
     * Contributes the initial set of build results to demonstrate the promotion capabilities.
     * 
     * @param context The sample context.
     * @param monitor The progress monitor.
     * @throws TeamRepositoryException if there is a problem creating the promotion results.
     * @throws IOException
     */
    private void contributePromotionResults(ISampleContext context, IProgressMonitor monitor)
            throws TeamRepositoryException, IllegalArgumentException, IOException {
        monitor = SubMonitor.convert(monitor, Messages.EnterprisePromotionSampleContribution_2,
                10);

        // The offsets step by one from -13 to -10 in the order listed. The three primer results
        // come first, from PROD down to DEV, and the DEV to TEST promotion comes last. Every
        // result uses the DEV build agent engine.
        contributePromotionResult(context, EnterpriseExtensions.RESULT_PROMO_PROD_QA,
                EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_PRIMER, -13, "I"); //$NON-NLS-1$
        contributePromotionResult(context, EnterpriseExtensions.RESULT_PROMO_QA_TEST,
                EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_PRIMER, -12, "I"); //$NON-NLS-1$
        contributePromotionResult(context, EnterpriseExtensions.RESULT_PROMO_TEST_DEV,
                EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_PRIMER, -11, "I"); //$NON-NLS-1$

        contributePromotionResult(context, EnterpriseExtensions.RESULT_PROMO_DEV_TEST,
                EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_DEV_TO_TEST, -10, "I"); //$NON-NLS-1$
        
        monitor.done();
    }

    /**
     * Builds a single promotion result from the various data files.
     * 
     * @param context The sample context.
     * @param result The build result to be created.
     * @param definition The definition to be cloned for the build result.
     * @param daysOffset The days offset for the contribution date.
     * @param prefix The label prefix for the build result.
     * @throws IllegalArgumentException
     * @throws IOException
     */
    private void contributePromotionResult(ISampleContext context, EnterpriseExtensions result,
            EnterpriseExtensions definition, int daysOffset, String prefix)
            throws TeamRepositoryException, IllegalArgumentException, IOException {
        BuildResultBuilder builder = initBuildResult(context, result,
                EnterpriseExtensions.ENGINE_RATIONAL_BUILD_AGENT_DEV, definition, daysOffset,
                prefix);
        builder = builder.status(BuildStatus.OK);
        // Get associations and related test work item summary
        Bundle bundle = FrameworkUtil.getBundle(getClass());
        // All data files for one result are looked up under "builddata/<result name>/" in this
        // bundle. For example, associations.xml for result R is at builddata/R/associations.xml.
        String root = "builddata/" + result.getName() + '/'; //$NON-NLS-1$
        // Associations and the summary work item are created before builder.build() saves the
        // result.
        contributeWorkItemAssociations(bundle, root, context);
        WorkItem summary = getSummaryWorkItem(bundle, root, context);
        if (summary != null)
            builder = builder.addSummaryWorkItem(summary);
        builder = gatherBuildActivities(builder, bundle, root);
        builder = gatherBuildResultDownloads(builder, bundle, root);
        builder = gatherBuildResultLogs(builder, bundle, root);
        builder = gatherBuildResultBuildMaps(builder, bundle, root);
        builder.build();
    }

    /**
     * Get the test work item summary.
     * 
     * @param bundle The bundle which contains the configuration file.
     * @param root The root location in the product that contains the resources for this promotion.
     * @param context The sample context.
     */
    private WorkItem getSummaryWorkItem(Bundle bundle, String root, ISampleContext context)
            throws TeamRepositoryException {
        URL summaryFile = bundle.getEntry(root + SUMMARY_DESCRIPTION);
        // Without a summary.properties file, no summary is attached and no work item is changed.
        if (summaryFile != null) {
            Properties summary = new Properties();
            try {
                // The stream is closed in the finally block even when load fails. The IOException
                // is then rethrown as a TeamRepositoryException.
                InputStream in = summaryFile.openStream();
                try {
                    summary.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new TeamRepositoryException(e);
            }
            // Both workitem.summary and workitem.promoted must be present. A missing key stops the
            // contribution with a SampleException that names the file, the key and the keys that
            // were found.
            WorkItem summaryWorkItem = getWorkItemById(findProp(summaryFile, summary,
                    PROP_WORKITEM_SUMMARY));
            IWorkItem summaryWorkItemArtifact = (IWorkItem)context.resolveArtifact(summaryWorkItem);
            IWorkItem summaryWorkItemWorkingCopy = (IWorkItem)summaryWorkItemArtifact
                    .getWorkingCopy();
            WorkItem promotedWorkItem = getWorkItemById(findProp(summaryFile, summary,
                    PROP_WORKITEM_PROMOTED));
            IWorkItem promotionWorkItemArtifact = (IWorkItem)context.resolveArtifact(promotedWorkItem);
            String summaryDescription = NLS.bind(Messages.getString("SUMMARY_WORK_ITEM_DESCRIPTION"), //$NON-NLS-1$
                    promotionWorkItemArtifact.getId(), promotionWorkItemArtifact.getHTMLSummary()
                            .getPlainText());
            // The summary work item's description is replaced by a localized text built from the
            // promoted work item's id and its plain-text summary.
            summaryWorkItemWorkingCopy.setHTMLDescription(XMLString
                    .createFromPlainText(summaryDescription));
            IWorkItemServer server = getService(IWorkItemServer.class);
            IWorkItemReferences references = server.resolveWorkItemReferences(
                    summaryWorkItemWorkingCopy, null);
            // The summary work item is saved before the link is created, so the link refers to the
            // stored item.
            server.saveWorkItem2(summaryWorkItemWorkingCopy, references, null);
            ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary)getService(
                    ILinkService.class).getServiceLibrary(ILinkServiceLibrary.class);
            IReferenceFactory refFactory = linkServiceLibrary.referenceFactory();
            IItemReference promotedWorkItemReference = refFactory
                    .createReferenceToItem(promotionWorkItemArtifact);
            IItemReference summaryWorkItemReference = refFactory
                    .createReferenceToItem(summaryWorkItemWorkingCopy);
            // The link direction is summary work item (source) to promoted work item (target).
            ILink link = linkServiceLibrary.createLink(
                    "com.ibm.team.enterprise.promotion.linktype.resultWorkItem", //$NON-NLS-1$
                    summaryWorkItemReference, promotedWorkItemReference);
            linkServiceLibrary.saveLink(link);
            // The enum constant is returned rather than the resolved item, and the builder
            // attaches it to the result.
            return summaryWorkItem;
        }
        return null;
    }

    /**
     * Contribute a promotion build definition to the repository.
     * 
     * @param definition The definition to create (its id is suffixed with a counter if already taken).
     * @param sourceDefinitionArtifact The definition representing the inputs to this promotion.
     * @param targetDefinitionArtifact The definition representing the outputs of this promotion.
     * @param sourceStreamArtifact The stream to harvest the build component list for the promotion
     * @param context The artifact context in which the artifact is contributed.
     * @return An artifact representing the definition.
     */
    protected IBuildDefinition contributePromotionDefinition(EnterpriseExtensions definition,
            EnterpriseExtensions sourceDefinitionArtifact,
            EnterpriseExtensions targetDefinitionArtifact,
            EnterpriseExtensions sourceStreamArtifact, ISampleContext context)
            throws TeamRepositoryException {
        ITeamBuildService service = getService(ITeamBuildService.class);
        IProcessArea owner = (IProcessArea)context
                .resolveArtifact((IArtifactIdentifier)Team.RTC_RELEASE_ENGINEERING);
        IBuildDefinition buildDefinition = BuildItemFactory.createBuildDefinition(owner);
        // Register the definition's reference with the context before saving
        context.putArtifact(definition, new InternalOSLCReference(Location.itemLocation(
                buildDefinition, getRequestRepositoryURL()).toAbsoluteUri(), buildDefinition.getId()));
        buildDefinition.setIgnoreWarnings(true);
        String computedId = definition.getName();
        int i = 0;
        // If the plain name is taken, the suffixes .1, .2 and so on are tried in turn and the
        // first free id is used. For example, with "X" and "X.1" already saved, the definition is
        // saved as "X.2".
        while (service.getBuildDefinition(computedId) != null)
            computedId = NLS.bind("{0}.{1}", definition.getName(), ++i);  //$NON-NLS-1$
        buildDefinition.setId(computedId);
        String templateId = "com.ibm.team.enterprise.promotion.zos"; //$NON-NLS-1$
        BuildDefinitionTemplateExtension template = BuildDefinitionTemplateExtensionManager
                .getInstance().getBuildDefinitionTemplate(templateId);
        buildDefinition.initializeConfiguration(template);
        // The source and target are stored by item UUID, so both definitions must already be
        // resolvable in the context. The sample-level definitions are therefore contributed before
        // any promotion definition.
        buildDefinition.setConfigurationProperty("com.ibm.team.enterprise.promotion.build", //$NON-NLS-1$
                "team.enterprise.promotion.sourceDefinition", ((IBuildDefinition)context.resolveArtifact(sourceDefinitionArtifact)).getItemId().getUuidValue()); //$NON-NLS-1$
        buildDefinition.setConfigurationProperty("com.ibm.team.enterprise.promotion.build", //$NON-NLS-1$
                "team.enterprise.promotion.targetDefinition", ((IBuildDefinition)context.resolveArtifact(targetDefinitionArtifact)).getItemId().getUuidValue());           //$NON-NLS-1$
        // List all components from the source stream
        List<IComponentListProperty> componentList = new ArrayList<IComponentListProperty>();
        // Every component in the source stream at save time goes into the list. A component added
        // to the stream later is not included.
        IWorkspace sourceStream = (IWorkspace)context.resolveArtifact(sourceStreamArtifact);
        IScmService scm = getService(IScmService.class);
        for (IComponentHandle component : scm.getComponentsForWorkspace(sourceStream, null)) {
            componentList.add(new ComponentListProperty(component));
        }
        buildDefinition.setConfigurationProperty("com.ibm.team.enterprise.promotion.build", //$NON-NLS-1$
                "team.enterprise.promotion.componentList", //$NON-NLS-1$
                encodeString(componentList));
        // The destination directory is the part of the definition name after its last dot. For a
        // name "a.b.promo", the path is "${directory.root}/promo". A name with no dot gives -1 + 1
        // = 0, so the whole name is used.
        buildDefinition
                .setConfigurationProperty(
                        "com.ibm.team.enterprise.promotion.build", //$NON-NLS-1$
                        "team.enterprise.promotion.destinationPath", //$NON-NLS-1$
                        "${directory.root}/" + definition.getName().substring(definition.getName().lastIndexOf(".") + 1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The script property holds a ${...} reference, which is left as text here and not
        // expanded.
        buildDefinition.setProperty("team.promotion.zos.script", "${ispf.gateway.script}"); //$NON-NLS-1$ //$NON-NLS-2$
        // The filesystem property cannot be edited in the generic property editor and is fixed to
        // "zos".
        IBuildProperty property = BuildItemFactory.createBuildProperty();
        property.setGenericEditAllowed(false);
        property.setName("team.promotion.filesystem"); //$NON-NLS-1$
        property.setValue("zos"); //$NON-NLS-1$
        buildDefinition.getProperties().add(property);
        service.save(buildDefinition);
        // Let the build engine support the new definition
        IBuildEngine engine = (IBuildEngine)context
                .resolveArtifact(EnterpriseExtensions.ENGINE_RATIONAL_BUILD_AGENT_DEV);
        // The engine is edited through a working copy and then saved, so it lists the new
        // definition among those it supports. The engine artifact must already be resolvable in
        // the context.
        engine = (IBuildEngine)engine.getWorkingCopy();
        engine.getSupportedBuildDefinitions().add(buildDefinition);
        service.save(engine);
        return buildDefinition;

    }

    private String tokenSeparator = ";"; //$NON-NLS-1$
    
    public String encodeString(List<IComponentListProperty> elementsToParse) {
        String encodedString = new String();
        // The separator is added only once the accumulated string is non-empty. Tokens A and B
        // give "A;B", an empty list gives "", and leading empty tokens add nothing.
        for (IComponentListProperty element : elementsToParse) {
            if (!encodedString.equalsIgnoreCase("")) { //$NON-NLS-1$
                encodedString = encodedString.concat(tokenSeparator);
            }
            encodedString = encodedString.concat(element.getTokenizedString());
        }
        return encodedString;
    }

    /**
     * This returns the property value as read. An empty value counts as present, and only a
     * missing key throws.
     */
    private String findProp(URL file, Properties props, String key) throws SampleException {
        String val = props.getProperty(key);
        if (val == null)
            throw new SampleException(NLS.bind("{0} missing property \"{1}\". Known properties: {2}", //$NON-NLS-1$
                    file, key, props.keySet()));
        return val;
    }

    /**
     * This is a linear search over all WorkItem constants. It returns the first constant whose id
     * equals the given string exactly, or null when none matches.
     */
    private WorkItem getWorkItemById(String workitemID) {
        for (WorkItem artifact : WorkItem.values())
            if (artifact.getId().equals(workitemID))
                return artifact;
        return null;
    }
}
