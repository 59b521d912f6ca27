/*
 * Seeds the sample repository with promotion build definitions and finished promotion build
 * results, and does so only when the mortgage development stream exists and the first promotion
 * definition is not yet in the sample context. contributeArtifacts first creates four promotion
 * definitions, each registered in the shared ISampleContext, and only then records four promotion
 * results that look those definitions up again. Each result reads bundle resources under
 * builddata/<result name>/: an associations.xml whose entries become links from work items to
 * versioned files, and a summary.properties naming a summary work item and a promoted work item.
 * The summary item's description is rewritten, and the two items are linked.
 */
package com.ibm.team.enterprise.service.sample.money.legacy.internal;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.builddefinition.BuildDefinitionTemplateExtension;
import com.ibm.team.build.internal.common.builddefinition.BuildDefinitionTemplateExtensionManager;
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.sample.money.constants.EnterpriseExtensions;
import com.ibm.team.calm.foundation.sample.money.constants.Team;
import com.ibm.team.calm.foundation.sample.money.constants.WorkItem;
import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.calm.foundation.sample.service.ISampleContext;
import com.ibm.team.calm.foundation.sample.service.SampleException;
import com.ibm.team.enterprise.promotion.common.build.ComponentListProperty;
import com.ibm.team.enterprise.promotion.common.build.IComponentListProperty;
import com.ibm.team.enterprise.service.sample.money.legacy.internal.core.BuildResultBuilder;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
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
 * Builds on inherited helpers (getService, getRequestRepositoryURL, initBuildResult and the gather
 * methods), which are not defined in this class.
 */
public class EnterprisePromotionSampleContribution extends EnterpriseBuildSampleContribution {
    
    /**
     * Appended to a result's resource root; when the bundle has no such entry, that result gets no
     * file associations.
     */
    private static final String ASSOCIATION_DESCRIPTION = "associations.xml"; // $NON-NLS-1$
    private static final String SUMMARY_DESCRIPTION = "summary.properties"; // $NON-NLS-1$
    /**
     * Key in summary.properties that names the work item whose description is rewritten; findProp
     * throws SampleException when it is absent.
     */
    protected static final String PROP_WORKITEM_SUMMARY =
        "workitem.summary"; //$NON-NLS-1$
    /**
     * Key in summary.properties that names the promoted work item quoted in the summary and
     * targeted by the result link; it is also required.
     */
    protected static final String PROP_WORKITEM_PROMOTED =
        "workitem.promoted"; //$NON-NLS-1$
    

    /**
     * Every element with this tag, at any depth, is turned into one link; the four attributes
     * below are read from it.
     */
    private static final String ASSOCIATION_ELEMENT = "association"; // $NON-NLS-1$
    
    private static final String WORKITEM_ATTRIBUTE = "workitem"; // $NON-NLS-1$
    private static final String WORKSPACE_ATTRIBUTE = "workspace"; // $NON-NLS-1$
    private static final String COMPONENT_ATTRIBUTE = "component"; // $NON-NLS-1$
    private static final String PATH_ATTRIBUTE = "path"; // $NON-NLS-1$
    
    @Override
	public void contributeArtifacts(ISampleContext context, IProgressMonitor monitor) throws TeamRepositoryException {

    // With no development stream there is nothing to promote from, so the whole contribution is
    // skipped.
    if (context.getArtifact(EnterpriseExtensions.STREAM_MORTGAGE_DEV) == null) {
        return;
    }

    // contributePromotionDefinition puts this definition into the context, so finding it here
    // means the contribution already ran and must not create duplicates.
    if (context.getArtifact(EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_DEV_TO_TEST) != null) {
        return;
    }

    // Definitions come first because each result resolves its definition from the context.
    contributePromotionDefinitions(context, monitor);

        // Checked and argument errors from reading bundle resources are wrapped so the method
        // keeps its single TeamRepositoryException contract.
        try {
            contributePromotionResults(context, monitor);
        } catch (IllegalArgumentException e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        } catch (IOException e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        }
    }

    /**
     * Parses root + associations.xml from the bundle and hands each association element to
     * addAssociation; a missing entry returns without doing anything, and any parse or I/O failure
     * is rethrown wrapped.
     */
    private void contributeWorkItemAssociations(Bundle bundle, String root, ISampleContext context) throws TeamRepositoryException {
        URL associationFile = bundle.getEntry(root + ASSOCIATION_DESCRIPTION);
        if (associationFile == null) {
            return;
        }
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        Document associationList;
        try {
            // Do not resolve external entities or DTDs
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
            docBuilderFactory.setExpandEntityReferences(false);
            associationList = docBuilderFactory.newDocumentBuilder().parse(associationFile.openStream());
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
        // getElementsByTagName walks all descendants in document order, so nested association
        // elements are handled as well.
        NodeList list = associationList.getElementsByTagName(ASSOCIATION_ELEMENT);
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                addAssociation(element, context);
            }
        }
    }
    
    /**
     * Turns one association element into a related-artifact link from a work item to a file. The
     * work item comes from the WorkItem constants by id, and the workspace from
     * EnterpriseExtensions by id. The component handle is found by matching names among the
     * workspace's components. If no name matches, fComponent stays null and is passed on as is.
     */
    private void addAssociation(Element element, ISampleContext context) throws TeamRepositoryException {
        String workitemStr = element.getAttribute(WORKITEM_ATTRIBUTE);
        String workspaceStr = element.getAttribute(WORKSPACE_ATTRIBUTE);
        String componentStr = element.getAttribute(COMPONENT_ATTRIBUTE);
        String pathStr = element.getAttribute(PATH_ATTRIBUTE);
        
        WorkItem workitem = getWorkItemById(workitemStr);
        IWorkItem fWorkitem = (IWorkItem)context.resolveArtifact(workitem);
        IWorkspace fWorkspace = (IWorkspace)context.resolveArtifact(EnterpriseExtensions.byId(workspaceStr));
        
        // I need an IComponentHandle here, so I take a leezle longer way
        IComponentHandle fComponent = null;
        IScmService scmService = (IScmService)getService(IScmService.class);
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IComponentHandle[] componentHandles = scmService.getComponentsForWorkspace(fWorkspace, null);
        // Only the name property is fetched; the loop pairs components[i] with componentHandles[i]
        // by index and skips null entries.
        IItem[] components = itemService.fetchItems(componentHandles, new String[] { IComponent.NAME_PROPERTY });
        for (int i = 0; i < components.length; i++) {
            if ((null != components[i]) && (((IComponent)components[i]).getName().equals(componentStr))) {
                fComponent = componentHandles[i];
                break;
            }
        }
        // The path attribute, component and workspace are combined into one versionable URI, which
        // becomes the link target.
        URI uri = getURI(new Path(pathStr), fComponent, fWorkspace);

        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
        // The link comment is the path, then " -- ", then the localized label bound with the
        // current time in LONG date and MEDIUM time style.
        String referenceComment = pathStr.toString() + " -- " + NLS.bind(Messages.getString("ASSOCIATE_WORK_ITEM_COMMENT_LABEL"), dateFormat.format(new Date(System.currentTimeMillis())));

        //Extract the service library. This gives the ability to perform CRUD on the link.
        ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary)((ILinkService)getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);

        //Create a reference to the work item.
        //This enables it to be referenced in a link.
        IReference sourceReference = linkServiceLibrary.referenceFactory().createReferenceToItem(fWorkitem);
        
        // create the URI reference to the versionable
        IReference targetReference =
                linkServiceLibrary.referenceFactory().createReferenceFromURI(uri,
                        referenceComment);

        //OK, now a link can be created.
        ILink link = linkServiceLibrary.createLink("com.ibm.team.workitem.linktype.relatedartifact", sourceReference, targetReference); //$NON-NLS-1$
        //And saved.
        linkServiceLibrary.saveLink(link);
    }
    
    /**
     * Returns null for a null path; otherwise it asks SCMLocationUtil for the versionable location
     * in the request repository and returns it as an absolute URI.
     */
    private URI getURI(IPath path, IComponentHandle component, IWorkspaceHandle stream) {
        if (path == null) {
            return null;
        }
        
        String repoURI = getRequestRepositoryURL();
        Location versionableLoc = SCMLocationUtil.getVersionableLocation(repoURI, stream, component, path);
        return versionableLoc.toAbsoluteUri();
    }

    /**
     * Creates the chain dev to test, test to QA and QA to prod, plus a primer going from prod back
     * to dev. Each definition is built from a source build definition, a target build definition
     * and the stream whose components it promotes.
     */
    private void contributePromotionDefinitions(ISampleContext context, IProgressMonitor monitor) throws TeamRepositoryException {

        monitor = SubMonitor.convert(monitor, Messages.EnterprisePromotionSampleContribution_1, 2);

        // @formatter:off
        contributePromotionDefinition(EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_DEV_TO_TEST, EnterpriseExtensions.DEFINITION_MORTGAGE_DEV, EnterpriseExtensions.DEFINITION_MORTGAGE_TEST, EnterpriseExtensions.STREAM_MORTGAGE_DEV, context);

        contributePromotionDefinition(EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_TEST_TO_QA, EnterpriseExtensions.DEFINITION_MORTGAGE_TEST, EnterpriseExtensions.DEFINITION_MORTGAGE_QA, EnterpriseExtensions.STREAM_MORTGAGE_TEST, context);

        contributePromotionDefinition(EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_QA_TO_PROD, EnterpriseExtensions.DEFINITION_MORTGAGE_QA, EnterpriseExtensions.DEFINITION_MORTGAGE_PROD, EnterpriseExtensions.STREAM_MORTGAGE_QA, context);

        // The primer reverses the chain: prod is its source, dev is its target, and the prod
        // stream supplies its components.
        contributePromotionDefinition(EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_PRIMER, EnterpriseExtensions.DEFINITION_MORTGAGE_PROD, EnterpriseExtensions.DEFINITION_MORTGAGE_DEV, EnterpriseExtensions.STREAM_MORTGAGE_PROD, context);

        monitor.done();
    }

    /**
     * Records three results of the primer definition and then one of the dev-to-test definition;
     * the day offsets -13 to -10 and the prefix "I" are passed unchanged to initBuildResult.
     */
    private void contributePromotionResults(ISampleContext context, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException, IOException {

        monitor = SubMonitor.convert(monitor, Messages.EnterprisePromotionSampleContribution_2, 10);

        // @formatter:off
        contributePromotionResult(context, EnterpriseExtensions.RESULT_PROMO_PROD_QA, EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_PRIMER, -13, "I");

        contributePromotionResult(context, EnterpriseExtensions.RESULT_PROMO_QA_TEST, EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_PRIMER, -12, "I");

        contributePromotionResult(context, EnterpriseExtensions.RESULT_PROMO_TEST_DEV, EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_PRIMER, -11, "I");

        // This is the only result recorded for the dev-to-test definition; the other three belong
        // to the primer.
        contributePromotionResult(context, EnterpriseExtensions.RESULT_PROMO_DEV_TEST, EnterpriseExtensions.DEFINITION_PROMOTION_MORTGAGE_DEV_TO_TEST, -10, "I");

        monitor.done();
    }

    /**
     * Builds one promotion result on the dev build engine with status OK. Links and the summary
     * work item are saved directly while the resources are read. The builder only collects its
     * parts, and builder.build() runs last, once they are all added.
     */
    private void contributePromotionResult(ISampleContext context, //
            EnterpriseExtensions result, EnterpriseExtensions definition, //
            int daysOffset, String prefix) throws TeamRepositoryException, IllegalArgumentException, IOException {

        BuildResultBuilder builder = initBuildResult(context, result, EnterpriseExtensions.ENGINE_RATIONAL_BUILD_AGENT_DEV, definition, daysOffset,
                prefix);

        // Builder methods return a builder, so each call's result is reassigned and later calls
        // see earlier changes.
        builder = builder.status(BuildStatus.OK);

        Bundle bundle = FrameworkUtil.getBundle(getClass());
        // For a result named R the root is "builddata/R/", and every resource name is appended to
        // it.
        String root = "builddata/" + result.getName() + '/'; //$NON-NLS-1$

        // Association links are saved straight away and do not pass through the builder.
        contributeWorkItemAssociations(bundle, root, context);
        
        WorkItem summary = getSummaryWorkItem(bundle, root, context);
        // A null return means the bundle has no summary.properties for this result, so no summary
        // work item is attached.
        if (summary != null) {
            builder = builder.addSummaryWorkItem(summary);
        }

        builder = gatherBuildActivities(builder, bundle, root);

        builder = gatherBuildResultDownloads(builder, bundle, root);

        builder = gatherBuildResultLogs(builder, bundle, root);

        builder = gatherBuildResultBuildMaps(builder, bundle, root);

        builder.build();
    }
    
    /**
     * Loads summary.properties and resolves both required work items. It rewrites the summary
     * item's description from the promoted item's id and plain-text summary, saves it, and links
     * the summary item (source) to the promoted item (target). It returns the WorkItem constant,
     * not the resolved item, or null when there is no summary file.
     */
    private WorkItem getSummaryWorkItem(Bundle bundle, String root, ISampleContext context) throws TeamRepositoryException {
        URL summaryFile = bundle.getEntry(root + SUMMARY_DESCRIPTION);

        if ( summaryFile != null ) {
            Properties summary = new Properties();
            try {
                // The stream is closed in the finally block even when load fails, and the failure
                // is then wrapped.
                InputStream in = summaryFile.openStream();
                try {
                    summary.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new TeamRepositoryException(e);
            }
            WorkItem summaryWorkItem =
                    getWorkItemById(findProp(summaryFile, summary, PROP_WORKITEM_SUMMARY));
            // A working copy is taken so the description can be changed and then saved.
            IWorkItem summaryWorkItemArtifact =
                    (IWorkItem)((IWorkItem)context.resolveArtifact(summaryWorkItem)).getWorkingCopy();

            WorkItem promotedWorkItem =
                    getWorkItemById(findProp(summaryFile, summary, PROP_WORKITEM_PROMOTED));
            IWorkItem promotionWorkItemArtifact =
                    (IWorkItem)context.resolveArtifact(promotedWorkItem);

            String summaryDescription =
                    NLS.bind(Messages.getString("SUMMARY_WORK_ITEM_DESCRIPTION"),
                            promotionWorkItemArtifact.getId(),
                            promotionWorkItemArtifact.getHTMLSummary().getPlainText());

            summaryWorkItemArtifact.setHTMLDescription(XMLString.createFromPlainText(summaryDescription));

            IWorkItemServer server = (IWorkItemServer) getService(IWorkItemServer.class);

            // The item's current references are resolved and passed back unchanged to
            // saveWorkItem2.
            IWorkItemReferences references = server.resolveWorkItemReferences(summaryWorkItemArtifact, null);
            server.saveWorkItem2(summaryWorkItemArtifact, references, null);

            ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary)((ILinkService)getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);
            IReferenceFactory refFactory = linkServiceLibrary.referenceFactory();
            IItemReference promotedWorkItemReference = refFactory.createReferenceToItem(promotionWorkItemArtifact);
            IItemReference summaryWorkItemReference = refFactory.createReferenceToItem(summaryWorkItemArtifact);
            ILink link = linkServiceLibrary.createLink("com.ibm.team.enterprise.promotion.linktype.resultWorkItem", summaryWorkItemReference, promotedWorkItemReference); //$NON-NLS-1$
            linkServiceLibrary.saveLink(link);

            return summaryWorkItem;
        }
        return null;
    }

    /**
     * Creates a promotion definition owned by the release engineering team area and registers it
     * in the context under the given artifact. It is configured from the zOS promotion template
     * with the source and target definitions and the source stream's components. It is saved and
     * then added to the dev build engine's supported definitions.
     */
    protected IBuildDefinition contributePromotionDefinition(EnterpriseExtensions definition, //
            EnterpriseExtensions sourceDefinitionArtifact, EnterpriseExtensions targetDefinitionArtifact, //
            EnterpriseExtensions sourceStreamArtifact, ISampleContext context) //
            throws TeamRepositoryException {
        // @formatter:on

        ITeamBuildService service = (ITeamBuildService)getService(ITeamBuildService.class);

        IProcessArea owner = (IProcessArea)context.resolveArtifact((IArtifactIdentifier)Team.RTC_RELEASE_ENGINEERING);
        IBuildDefinition buildDefinition = BuildItemFactory.createBuildDefinition(owner);
        // The reference is stored before setId runs, so it carries whatever id the new definition
        // has at this point, not computedId.
        context.putArtifact(definition, new OSLCReference(Location.itemLocation(buildDefinition,
                getRequestRepositoryURL()).toAbsoluteUri(), buildDefinition.getId()));
        buildDefinition.setIgnoreWarnings(true);

        // A free id is found by suffixing a counter: if "X" is taken it tries "X.1", then "X.2",
        // and so on until getBuildDefinition returns null.
        String computedId = definition.getName();
        {
            int i = 0;
            while (service.getBuildDefinition(computedId) != null) {
                computedId = NLS.bind("{0}.{1}", definition.getName(), (++i));
            }
        }
        buildDefinition.setId(computedId);

        String templateId = "com.ibm.team.enterprise.promotion.zos";

        BuildDefinitionTemplateExtension template =
                BuildDefinitionTemplateExtensionManager.getInstance().getBuildDefinitionTemplate(templateId);

        // The template sets up the configuration before any configuration property is written
        // below.
        buildDefinition.initializeConfiguration(template);

        // Source and target are stored as UUID strings of definitions resolved from the context,
        // so those definitions must already be registered.
        buildDefinition.setConfigurationProperty("com.ibm.team.enterprise.promotion.build", //$NON-NLS-1$
                "team.enterprise.promotion.sourceDefinition", //$NON-NLS-1$
                ((IBuildDefinition)context.resolveArtifact(sourceDefinitionArtifact)).getItemId().getUuidValue());

        buildDefinition.setConfigurationProperty("com.ibm.team.enterprise.promotion.build", //$NON-NLS-1$
                "team.enterprise.promotion.targetDefinition", //$NON-NLS-1$
                ((IBuildDefinition)context.resolveArtifact(targetDefinitionArtifact)).getItemId().getUuidValue());

        // Every component of the source stream is wrapped and the list is stored as one string
        // joined by encodeString.
        List<IComponentListProperty> componentList = new ArrayList<IComponentListProperty>();
        IWorkspace sourceStream = (IWorkspace)context.resolveArtifact(sourceStreamArtifact);

        IScmService scm = (IScmService)getService(IScmService.class);
        IComponentHandle[] components = scm.getComponentsForWorkspace(sourceStream, null);
        for (IComponentHandle component : components) {
            componentList.add(new ComponentListProperty(component));
        }
        buildDefinition.setConfigurationProperty("com.ibm.team.enterprise.promotion.build", //$NON-NLS-1$
                "team.enterprise.promotion.componentList", //$NON-NLS-1$
                encodeString(componentList));

        // The destination is "${directory.root}/" plus the text after the last dot of the
        // definition name; for "a.b.devToTest" that is "${directory.root}/devToTest", and for a
        // name with no dot lastIndexOf gives -1, so the whole name is used.
        buildDefinition.setConfigurationProperty("com.ibm.team.enterprise.promotion.build", //$NON-NLS-1$
                "team.enterprise.promotion.destinationPath", "${directory.root}/" //$NON-NLS-1$
                        + definition.getName().substring(definition.getName().lastIndexOf(".") + 1));  //$NON-NLS-1$

        // @formatter:off
        /*
         * The "zos" filesystem set below has no default script, so
         * team.promotion.zos.script points to ${ispf.gateway.script},
         * which the build engine is expected to define.
         */
        buildDefinition.setProperty("team.promotion.zos.script", "${ispf.gateway.script}"); //$NON-NLS-1$ //$NON-NLS-2$
        
        // The filesystem property is set to "zos" and marked not editable through the generic
        // property editor.
        IBuildProperty p = BuildItemFactory.createBuildProperty();
        p.setGenericEditAllowed(false);
        p.setName("team.promotion.filesystem");
        p.setValue("zos");
        buildDefinition.getProperties().add(p);

        // @formatter:on

        service.save(buildDefinition);

        // The definition is saved before a working copy of the dev engine adds it to its supported
        // definitions and is saved in turn.
        IBuildEngine be =
                (IBuildEngine)((IBuildEngine)context.resolveArtifact(EnterpriseExtensions.ENGINE_RATIONAL_BUILD_AGENT_DEV)).getWorkingCopy();
        be.getSupportedBuildDefinitions().add(buildDefinition);
        service.save(be);

        return buildDefinition;
    }

    /**
     * Separator placed between the tokens of consecutive components.
     */
    private String tokenSeparator = ";";  //$NON-NLS-1$ 
    /**
     * Joins each element's tokenized string with the separator; tokens "A" and "B" give "A;B", and
     * an empty list gives "". A separator is added only once the result is non-empty, so tokens ""
     * and "B" give "B".
     */
    public String encodeString(List<IComponentListProperty> elementsToParse) {
        String encodedString = new String();
        for (IComponentListProperty element : elementsToParse) {
            if (!encodedString.equalsIgnoreCase("")) { //$NON-NLS-1$
                encodedString = encodedString.concat(tokenSeparator);
            }
            encodedString = encodedString.concat(element.getTokenizedString());
        }
        return encodedString;
    }


    /**
     * Returns the property's value or throws SampleException; the message names the file, the
     * missing key and all keys that were loaded.
     */
    private String findProp(URL file, Properties props, String key)
            throws SampleException {
        String val = props.getProperty(key);
        if (val == null) {
            throw new SampleException(NLS.bind("{0} missing property \"{1}\". Known properties: {2}", file, key, props.keySet())); //$NON-NLS-1$
        }
        return val;
    }

    /**
     * Linear search of the WorkItem constants by id; an id that matches no constant yields null.
     */
    private WorkItem getWorkItemById(String workitemID) {
        for (WorkItem artifact : WorkItem.values()) {
            if (artifact.getId().equals(workitemID)) {
                return artifact;
            }
        }
        return null;
    }

}
