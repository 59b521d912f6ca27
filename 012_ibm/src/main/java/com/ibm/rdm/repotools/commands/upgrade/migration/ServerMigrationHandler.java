/*
 * Upgrades a repository's stored resources to the current configuration version by running a fixed
 * sequence of migration steps, optionally under a friend server's OAuth consumer credentials.
 * runWithAuthContext swaps those credentials into the current AuthContext for one Runnable and
 * restores the saved values afterwards, and handleMigration runs doMigration inside it.
 * doMigration orders the steps: storage areas, project templates, type system, link preferences,
 * folders, suspect profiles, module baselines, project associations, publishing, and finally the
 * recorded version. The type-system step returns the object-type-to-project map that the
 * link-preference step consumes. Most storage steps iterate a storage area, retrieve each
 * resource's RDF model, edit it in place and write it back with an ETag-guarded UPDATE only when
 * something changed.
 */
package com.ibm.rdm.repotools.commands.upgrade.migration;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.util.ResourceUtils;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMBaselineMetadata;
import com.ibm.rdm.fronting.server.common.jena.core.RRMLinkPreferences;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeDefinition;
import com.ibm.rdm.fronting.server.common.linkPreferences.LinkPreferences;
import com.ibm.rdm.fronting.server.config.namespace.NamespaceUtil;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.RDFUtil;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.URIUtil.ParsedURI;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.core.storage.URIList;
import com.ibm.rdm.fronting.server.rrs.publish.internal.LegacyPublishService;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.configurations.RepositoryVersion;
import com.ibm.rdm.fronting.server.services.configure.RMResourcesUtil;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.NewProjectTemplateUtil;
import com.ibm.rdm.fronting.server.services.suspectlinks.SuspectModel;
import com.ibm.rdm.repotools.RepotoolsHelper;
import com.ibm.rdm.repotools.commands.AbstractMigrationHandler;
import com.ibm.rdm.repotools.commands.upgrade.backlinks.UpdateBackLinks;
import com.ibm.rdm.repotools.nls.Messages;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.resource.service.IResourceService;
import com.ibm.team.repository.service.internal.AuthContext;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

public class ServerMigrationHandler extends AbstractMigrationHandler
{

    /**
     * Replaces the current AuthContext's app token and secret with the consumer key and secret of
     * the friend whose root services location matches this server's rootservices URL, then runs
     * the runnable. With no friends config or no matching friend, the runnable runs with the
     * context untouched. Any exception before the run is rethrown unchecked.
     */
    public void runWithAuthContext(final Runnable runnable)
    {
        // rs also acts as a flag: it is set only after the credentials were swapped, so the
        // finally block restores the context only in that case.
        IResourceService rs = null;
        // All five values are saved because the finally block restores all five, even though only
        // the app token and secret are overwritten here.
        String oldAppToken = null;
        String oldAppSecret = null;
        String oldSecret = null;
        String oldToken = null;
        String oldAuthType = null;
        try
        {
            String rrmurl = getServerDescriptionService().getPublicUriRoot();

            //If consumer key and secret are present use it in the auth context
            if (getFriendsConfig() != null)
            {
                // The rootservices path is appended to the public URI root so it can be matched
                // against a friend's root services location.
                String rootServicesUrl = rrmurl + "/rootservices";
                try
                {
                    // While a migration is in progress the URL is first mapped through urlToJpi,
                    // so matching uses the mapped form.
                    if (RepotoolsHelper.isMigrationInProgress())
                    {
                        IJPIMappingService mappingService = (IJPIMappingService) ServiceManager.getService(ServerMigrationHandler.this, IJPIMappingService.class);
                        rootServicesUrl = mappingService.urlToJpi(rootServicesUrl);
                    }
                }
                catch (Exception e)
                {
                    // Failing to load the mapping service is only logged; the unmapped URL is then
                    // used for the friend lookup.
                    getLog().logError("Could not load JPIMapping service during migration...", e);
                }
                IFriend friend = getFriendsConfig().getFriendMatchForRootServicesLocation(new URI(rootServicesUrl));
                if (friend != null)
                {
                    AuthContext authContext = AuthContext.getCurrent();
                    oldAppToken = authContext.getAppToken();
                    oldAppSecret = authContext.getAppSecret();
                    oldSecret = authContext.getSecret();
                    oldToken = authContext.getToken();
                    oldAuthType = authContext.getAuthType();
                    authContext.setAppSecret(friend.getOauthConsumerSecret());
                    authContext.setAppToken(friend.getOauthConsumerKey());
                    // rememberCurrentConsumer is paired with forgetCurrentConsumer in the finally
                    // block below.
                    rs = (IResourceService) ServiceManager.getService(ServerMigrationHandler.this,
                                                                      IResourceService.class);
                    rs.rememberCurrentConsumer();
                }
            }

        }
        catch (Exception e)
        {
            // Throwables.propagate rethrows runtime exceptions as they are and wraps checked ones
            // in a RuntimeException.
            throw Throwables.propagate(e);
        }

        try
        {
            // The runnable runs outside the first try, so its own exceptions are not wrapped,
            // while the finally block still restores the context.
            runnable.run();
        }
        finally
        {
            if (rs != null)
            {
                // The consumer is forgotten before the saved credentials are written back,
                // mirroring the order used when they were set.
                rs.forgetCurrentConsumer();
                AuthContext authContext = AuthContext.getCurrent();
                authContext.setAppToken(oldAppToken);
                authContext.setAppSecret(oldAppSecret);
                authContext.setToken(oldToken);
                authContext.setSecret(oldSecret);
                authContext.setAuthType(oldAuthType);
            }
        }
    }

    /**
     * Public entry point; the whole migration runs under the friend credentials when a matching
     * friend exists.
     */
    public void handleMigration()
    {
        runWithAuthContext(new Runnable()
        {
            public void run()
            {
                doMigration();
            }

        });
    }

    /**
     * Runs the steps in a fixed order; most failures propagate and stop the run, so later steps
     * and the version update are skipped.
     */
    private void doMigration()
    {
        // The version is read before any step runs, so the starting message shows the version
        // being upgraded from.
        String current = RepositoryVersion.getConfigurationVersion();
        out(NLS.bind(RRSNLS.getNLS(Messages.class).starting, current));

        // update storage areas
        rebuildStorageAreas();

        // update project templates
        updateProjectTemplates();

        // update type system
        try
        {
            // Maps each object type URI to its project context; migrateLinkPreferences needs this
            // map, so the type system step must run first.
            Map<String, String> typesThatShouldHaveLinkPreferences = migrateTypeSystem();

            // migrate link preferences
            migrateLinkPreferences(typesThatShouldHaveLinkPreferences);
        }
        catch (Exception e)
        {
            throw Throwables.propagate(e);
        }

        // update folder resources
        FolderMigrationHandler handler = new FolderMigrationHandler();
        // The folder handler writes to the same log as this handler.
        handler.setLog(getLog());
        handler.migrateFolderResources();

        // update suspect profiles
        migrateSuspectProfiles();

        // migrate module baseline url
        migrateModuleBaselines();

        try
        {
            out("Starting migration of local RM project to RM project associations...");
            // Checked exceptions from the back-link update are wrapped so they abort the
            // migration.
            migrateRMProjectToProjectLinks();
        }
        catch (Exception e)
        {
            throw Throwables.propagate(e);
        }

        try
        {
            out("Starting publishing service initialization...");
            LegacyPublishService.initPublishing();
        }
        catch (Exception e)
        {
            throw Throwables.propagate(e);
        }

        // update application version
        String appVersion = RepositoryVersion.setCurrentVersion();
        // setCurrentVersion on the line above is reached only if no earlier step threw; the
        // returned version is reported.
        out(NLS.bind(RRSNLS.getNLS(Messages.class).setting, appVersion));

        out(RRSNLS.getNLS(Messages.class).sucess);
    }

    private void migrateRMProjectToProjectLinks() throws Exception
    {
        // Delegates to UpdateBackLinks with this handler's repotools context, passing the two null
        // arguments and the true flag unchanged.
        UpdateBackLinks.execute(null, null, getRepotoolsContext(), true);
    }

    private void updateProjectTemplates()
    {
        out(RRSNLS.getNLS(Messages.class).update_template);
        NewProjectTemplateUtil.uploadProjectTemplates();

    }

    private void rebuildStorageAreas()
    {
        out(RRSNLS.getNLS(Messages.class).update_storage);
        // Rebuilds the storage area namespaces through NamespaceUtil with the flag false.
        NamespaceUtil.run(false);
    }

    /**
     * Defers a per-resource header until the first change is logged, so resources that need no
     * change produce no output.
     */
    public class OutputHelper
    {
        /**
         * Becomes true after the header is written, so the header appears at most once per helper.
         */
        boolean printedHeader = false;

        private final String header;

        public OutputHelper(String header)
        {
            this.header = header;
        }

        /**
         * The first call writes the header; every message, including the first, follows it
         * indented by a tab.
         */
        public void log(String s)
        {
            if (!printedHeader)
            {
                out(header);
                printedHeader = true;
            }
            out("\t" + s);
        }
    }

    /**
     * All progress output goes to the info log.
     */
    private void out(String s)
    {
        getLog().logInfo(s);
    }

    /**
     * Walks every resource in the types storage area and saves each one only if changed. It adds
     * missing action ids, strips creation and modification properties, syncs artifact format enum
     * entries, records object types, and creates link types that projects lack compared with the
     * bundled set.
     */
    private Map<String, String> migrateTypeSystem() throws SAXException, IOException
    {
        out(RRSNLS.getNLS(Messages.class).starting_rm);
        StorageParams p = new StorageParams();
        p.setStorageArea(RRCConstants.Service.Types.getNamespace());
        IServiceResponse iterateResponse = IStorageService.ITERATE.create(p).execute();
        URIList uriList = (URIList) iterateResponse.getAdapter(URIList.class);

        // Keyed by object type URI, valued by the project context returned with that type's
        // retrieval.
        Map<String, String> typesToProjectContext = new HashMap<String, String>();

        // <projectContextUrl, [linkTypes]>
        Map<String, List<String>> existingLinkTypes = new HashMap<String, List<String>>();

        for (ParsedURI pu : uriList)
        {
            IServiceResponse response = IStorageService.RETRIEVE.create(
                                                                       new StorageParams().setURI(pu.toString()))
                                                                .execute();
            Model m = (Model) response.getAdapter(Model.class);
            Resource r = m.getResource(pu.toString());

            // The rdf:type chooses which branch applies below and also names the resource kind in
            // the log header.
            String rdftype = RDFUtil.getValue(r, RDF.type);

            boolean madeChanges = false;
            OutputHelper helper = new OutputHelper(NLS.bind(RRSNLS.getNLS(Messages.class).updating_x_y,
                                                            URIUtil.parse(rdftype).getLocalName(), pu.toString()));

            // An action id is added only when the resource has none, so re-running the migration
            // leaves existing ids alone.
            if (!r.hasProperty(RRMType.actionId))
            {
                boolean addActionProperty = false;
                // Link types get an action id unless their dcterms:type is "CALM".
                if (RRMType.LinkType.getURI().equals(rdftype))
                {
                    String dctype = RDFUtil.getValue(r, DCTerms.type);
                    if (!"CALM".equals(dctype))
                    {
                        addActionProperty = true;
                    }
                }
                else if (RRMType.AttributeDefinition.getURI().equals(rdftype))
                {
                    String ownerSameAs = RDFUtil.getValue(r, OWL.sameAs);
                    WellKnownAttributeDefinition wkAttD = WellKnownAttributeDefinition.findWellKnownAttributeDefinition(ownerSameAs);

                    // Attribute definitions get an action id when they have no owl:sameAs, or when
                    // their sameAs names a well-known definition that has an action id.
                    boolean excludedAttribute = wkAttD != null && wkAttD.hasActionId();

                    if (ownerSameAs == null || excludedAttribute)
                    {
                        addActionProperty = true;
                    }
                }
                else if (RRMType.ObjectType.getURI().equals(rdftype))
                {
                    // Object types always get an action id when missing.
                    addActionProperty = true;
                }

                if (addActionProperty)
                {
                    madeChanges = true;

                    // generate new non-negative action id
                    int actionId = UUID.randomUUID().toString().hashCode();
                    // Negates a negative hash, e.g. a hash of -12345 becomes 12345.
                    if (actionId < 0)
                    {
                        actionId *= -1;
                    }

                    // The id is stored as a string literal.
                    r.addProperty(RRMType.actionId, String.valueOf(actionId));

                    helper.log(NLS.bind(RRSNLS.getNLS(Messages.class).action_x_y, String.valueOf(actionId),
                                        RDFUtil.getValue(r, DCTerms.title)));
                }
            }

            // clean up creation and modification properties
            madeChanges |= removeProperty(helper, r, DCTerms.modified);
            // The non-short-circuit |= makes every removal run, and any single removal marks the
            // resource as changed.
            madeChanges |= removeProperty(helper, r, DC.contributor);
            madeChanges |= removeProperty(helper, r, DCTerms.created);
            madeChanges |= removeProperty(helper, r, DC.creator);

            // Only the attribute type whose owl:sameAs is the ArtifactFormats well-known type has
            // its enum entries synced.
            if (RRMType.AttributeType.getURI().equals(rdftype))
            {
                if (RRMType.WellKnownAttributeType.ArtifactFormats.getResource().getURI().equals(RDFUtil.getValue(r, OWL.sameAs)))
                {
                    // verify enum entries are up to date
                    Seq entries = (Seq) RDFUtil.getValueObject(r, RRMType.enumEntries, Seq.class);
                    // A type without an enum entries Seq is left as is.
                    if (entries != null)
                    {
                        madeChanges |= syncEntries(helper, entries,
                                                  getCurrentArtifactFormatEnumEntries(pu.toString()), m);
                    }
                }
            }
            else if (RRMType.ObjectType.getURI().equals(rdftype))
            {
                // Object types are recorded for the link preference step with their project
                // context.
                typesToProjectContext.put(pu.toString(), response.getProjectContext());
            }
            else if (RRMType.LinkType.getURI().equals(rdftype))
            {
                String ltsameAs = RDFUtil.getValue(r, OWL.sameAs);
                if (ltsameAs != null)
                {
                    // Link type sameAs values are grouped by project context; a list is created
                    // the first time a project is seen.
                    List<String> linkTypesSameAs = existingLinkTypes.get(response.getProjectContext());
                    if (linkTypesSameAs == null)
                    {
                        linkTypesSameAs = new ArrayList<String>();
                        linkTypesSameAs.add(ltsameAs);
                    }
                    else
                    {
                        linkTypesSameAs.add(ltsameAs);
                    }
                    existingLinkTypes.put(response.getProjectContext(), linkTypesSameAs);
                }
            }

            // Saves only changed models, sending the retrieved ETag as if-match along with the
            // original content type and project context.
            if (madeChanges)
            {
                // Save RDF
                response = IStorageService.UPDATE.create(new StorageParams().setURI(pu.toString()).setModel(m)
                                                         .setContentType(response.getContentType())
                                                         .setIfMatches(response.getEtag())
                                                         .setProjectContext(response.getProjectContext())
                                                         .setPreauthorizedUser()).execute();
            }

        }

        // for all links update the missing links types
        List<String> requiredLinkTypesSameAs = new ArrayList<String>();

        // Bundled project resources live under "resources/projects" in the bundle that holds
        // RMResourcesUtil.
        String rootDirectoryName = "resources/";
        String resourcesDirectoryName = "projects"; //$NON-NLS-1$

        //Get the RM plugin bundle
        Bundle bundle = FrameworkUtil.getBundle(RMResourcesUtil.class);

        //Get the manifest file

        Manifest manifest = RMResourcesUtil.getManifest(rootDirectoryName + resourcesDirectoryName, bundle);

        //Get the entries
        Map<String, Attributes> projectsResourcesManifestEntries = manifest.getEntries();

        //Obtain the Link Types directory from the manifest
        Attributes linkTypesManifestAttributes = projectsResourcesManifestEntries.get("Link Types"); //$NON-NLS-1$
        // The "Directory" attribute of the manifest's "Link Types" section names the sub-folder,
        // giving "resources/projects/" followed by that folder.
        String linkTypesManifestEntryDirectory = linkTypesManifestAttributes.getValue("Directory"); //$NON-NLS-1$
        final String fileDirectory = new Path(rootDirectoryName).append(resourcesDirectoryName).append(linkTypesManifestEntryDirectory).toString();

        // Searches the folder recursively for every file; findEntries yields null when nothing
        // matches, which becomes an empty list.
        Enumeration<URL> entries = bundle.findEntries(fileDirectory, "*", true);
        List<URL> findEntries = entries == null ? Collections.<URL> emptyList() : Collections.list(entries);

        for (URL url : findEntries)
        {
            // Each bundled file is parsed as RDF/XML-ABBREV with an empty base, and the owl:sameAs
            // of the resource with empty URI is taken as a required link type.
            InputStream stream = url.openStream();
            Model model = RRMType.initialiseRRMModel();
            model.read(stream, "", "RDF/XML-ABBREV");
            Resource r = model.getResource("");

            String requiredLinkTypeSameAs = RDFUtil.getValue(r, OWL.sameAs);
            requiredLinkTypesSameAs.add(requiredLinkTypeSameAs);
        }

        // For each project, required link types minus its existing ones are created. For example,
        // required [A, B, C] and existing [B] leave [A, C] to create.
        for (String projectUrl : existingLinkTypes.keySet())
        {
            // do not let original list reference modified in place
            List<String> newLinkTypesSameAs = new ArrayList<String>();
            // A copy is filtered so the shared required list stays intact for the next project.
            newLinkTypesSameAs.addAll(requiredLinkTypesSameAs);

            for (String existingLinkTypeSameAs : existingLinkTypes.get(projectUrl))
            {
                // List.remove drops only the first matching element.
                newLinkTypesSameAs.remove(existingLinkTypeSameAs);
            }
            if (newLinkTypesSameAs.size() > 0)
            {
                // Creates the missing link types from the bundled projects directory in that
                // project's context.
                RMResourcesUtil.createResourcesFromDirectory(resourcesDirectoryName,
                                                             newLinkTypesSameAs, projectUrl, false, false);
            }
        }
        return typesToProjectContext;
    }

    /**
     * Creates a link preferences resource for each object type that has none, in that type's
     * project context. It removes entries from the caller's map as it goes.
     */
    private void migrateLinkPreferences(Map<String, String> typeUris)
    {
        out("Starting Link Preferences Migration..."); //$NON-NLS-1$
        StorageParams p = new StorageParams();
        p.setStorageArea(RRCConstants.Service.LinkPreferences.getNamespace());
        IServiceResponse iterateResponse = IStorageService.ITERATE.create(p).execute();
        URIList uriList = (URIList) iterateResponse.getAdapter(URIList.class);
        // When the number of object types equals the number of stored link preferences, no
        // resources are retrieved and nothing is created. For example, 12 types and 12 preferences
        // return here.
        if (typeUris.keySet().size() == uriList.size())
        {
            out("No Link Preferences migration necessary."); //$NON-NLS-1$
            return;
        }

        for (ParsedURI pu : uriList)
        {
            IServiceResponse response = IStorageService.RETRIEVE.create(
                                                                       new StorageParams().setURI(pu.toString()))
                                                                .execute();
            Model m = (Model) response.getAdapter(Model.class);
            Resource r = m.getResource(pu.toString());

            String typeUri = RDFUtil.getValue(r, RRMLinkPreferences.artifactType);
            // Each stored preference removes its artifact type from the map; a missing
            // artifactType becomes the empty key rather than null.
            typeUris.remove(Strings.nullToEmpty(typeUri));
        }
        // New preferences are created by posting to the link preferences storage collection on the
        // RM server.
        String storageUri = getRMServer() + "/storage/" + RRCConstants.Service.LinkPreferences.getNamespace(); //$NON-NLS-1$
        // The keys left are the types without preferences; each one gets a new default preference
        // resource.
        for (String typeUri : typeUris.keySet())
        {
            LinkPreferences lp = new LinkPreferences();
            lp.setArtifactTypeUrl(typeUri);
            Model m = lp.getModel();
            IServiceResponse response = IStorageService.CREATE.create(
                                                                     new StorageParams().setURI(storageUri)
                                                                                        .setModel(m)
                                                                                        .setContentType(HttpContentTypes.RdfXml.getMimeType())
                                                                                        .setProjectContext(
                                                                                                           typeUris.get(typeUri))
                                                                                        .setPreauthorizedUser())
                                                              .execute();
            String uri = response.getURI();
            out("Created linkPreferences resource [" + uri + "], which was missing for type [" + typeUri + "]."); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        }

    }

    /**
     * Rewrites the serviceProvider of each suspect profile from the RM server's "/discovery/" URL
     * to its "/oslc_rm/" URL and saves the changed profiles.
     */
    private void migrateSuspectProfiles()
    {
        out("Starting suspect profile migration..."); //$NON-NLS-1$
        StorageParams p = new StorageParams();
        p.setStorageArea(RRCConstants.Service.SuspectProfiles.getNamespace());
        IServiceResponse iterateResponse = IStorageService.ITERATE.create(p).execute();
        URIList uriList = (URIList) iterateResponse.getAdapter(URIList.class);

        String oldProviderUrl = getRMServer() + "/discovery/";
        String newProviderUrl = getRMServer() + "/oslc_rm/";

        for (ParsedURI pu : uriList)
        {
            OutputHelper helper = new OutputHelper(NLS.bind(RRSNLS.getNLS(Messages.class).updating_x_y, "SuspectProfile", pu.toString()));
            IServiceResponse response = IStorageService.RETRIEVE.create(
                                                                       new StorageParams().setURI(pu.toString()))
                                                                .execute();
            Model m = (Model) response.getAdapter(Model.class);
            Resource r = m.getResource(pu.toString());

            RDFNode spNode = RDFUtil.getValueObject(r, SuspectModel.serviceProvider);
            // Only a resource value with a URI is considered; literals and blank nodes are left
            // untouched.
            if (spNode != null)
            {
                if (spNode.isResource())
                {
                    Resource spResource = spNode.asResource();
                    String spValue = spResource.getURI();
                    if (spValue != null)
                    {
                        if (spValue.contains(oldProviderUrl))
                        {
                            // For example, the RM server followed by "/discovery/x" becomes the RM
                            // server followed by "/oslc_rm/x"; String.replace changes every
                            // occurrence.
                            String newValue = spValue.replace(oldProviderUrl, newProviderUrl);
                            helper.log("Changing property [" + SuspectModel.serviceProvider.getURI() + "] from [" + spValue + "] to [" + newValue + "]");
                            // renameResource rewrites the statements in the model to use the new
                            // URI, so the model saved below carries the new value.
                            ResourceUtils.renameResource(spResource, newValue);

                            // Save RDF
                            response = IStorageService.UPDATE.create(new StorageParams().setURI(pu.toString())
                                                                                        .setModel(m)
                                                                                        .setContentType(response.getContentType())
                                                                                        .setIfMatches(response.getEtag())
                                                                                        .setProjectContext(response.getProjectContext())
                                                                                        .setPreauthorizedUser())
                                                                     .execute();
                        }
                    }

                }
            }
        }
    }

    /**
     * Each baseline is handled separately, and handleBaseline catches its own errors, so one bad
     * baseline does not stop the loop.
     */
    private void migrateModuleBaselines()
    {
        out("Starting module baseline migration..."); //$NON-NLS-1$
        StorageParams p = new StorageParams();
        p.setStorageArea(RRCConstants.Service.ModuleBaselines.getNamespace());
        IServiceResponse iterateResponse = IStorageService.ITERATE.create(p).execute();
        URIList uriList = (URIList) iterateResponse.getAdapter(URIList.class);

        for (ParsedURI pu : uriList)
        {
            handleBaseline(pu);
        }
    }

    /**
     * Rewrites a baseline's jfsBaseline URI from the JTS server root to the RM server root and
     * saves it when changed. Any exception is logged with the baseline URI and swallowed.
     */
    private void handleBaseline(ParsedURI pu)
    {
        try
        {
            OutputHelper helper = new OutputHelper(NLS.bind(RRSNLS.getNLS(Messages.class).updating_x_y, "ModuleBaseline", pu.toString()));
            IServiceResponse response = IStorageService.RETRIEVE.create(
                                                                       new StorageParams().setURI(pu.toString()))
                                                                .execute();
            Model m = (Model) response.getAdapter(Model.class);
            Resource r = m.getResource(pu.toString());

            RDFNode spNode = RDFUtil.getValueObject(r, RRMBaselineMetadata.jfsBaseline);
            if (spNode != null)
            {
                if (spNode.isResource())
                {
                    Resource spResource = spNode.asResource();
                    String spValue = spResource.getURI();
                    if (spValue != null)
                    {
                        // Only URIs containing the JTS server root are rewritten, so baselines
                        // already pointing at the RM server are skipped.
                        if (spValue.contains(getJTSServer()))
                        {
                            String newValue = spValue.replace(getJTSServer(), getRMServer());
                            helper.log("Changing property [" + RRMBaselineMetadata.jfsBaseline.getURI() + "] from [" + spValue + "] to [" + newValue + "]");
                            ResourceUtils.renameResource(spResource, newValue);

                            // Save RDF
                            response = IStorageService.UPDATE.create(new StorageParams().setURI(pu.toString())
                                                                                        .setModel(m)
                                                                                        .setContentType(response.getContentType())
                                                                                        .setIfMatches(response.getEtag())
                                                                                        .setProjectContext(response.getProjectContext())
                                                                                        .setPreauthorizedUser())
                                                                     .execute();
                        }
                    }

                }
            }
        }
        catch (Exception ex)
        {
            // The error is logged with the baseline URI so the migration can go on with the next
            // baseline.
            getLog().logError(RRSNLS.getNLS(Messages.class).error_occured + " " + pu.toString(), ex);
        }
    }

    /**
     * Removes every value of the property and logs it, returning true only if the property was
     * present.
     */
    private boolean removeProperty(OutputHelper helper, Resource r, Property p)
    {
        if (r.hasProperty(p))
        {
            r.removeAll(p);
            helper.log(NLS.bind(RRSNLS.getNLS(Messages.class).removing_x, p.getURI()));
            return true;
        }
        return false;
    }

    /**
     * Makes the Seq match the expected entries, matched by URI. Existing items get each expected
     * property value copied over where it differs, and expected entries not in the Seq are
     * appended. Maps.uniqueIndex throws IllegalArgumentException if two expected entries share a
     * URI.
     */
    private boolean syncEntries(final OutputHelper helper, Seq seq, List<Resource> currentEntries, final Model model)
    {
        boolean madeChanges = false;
        ImmutableMap<String, Resource> indexedResources = Maps.uniqueIndex(currentEntries, new Function<Resource, String>()
        {
            public String apply(Resource input)
            {
                return input.getURI();
            }
        });
        List<String> foundURIs = Lists.newArrayList();

        // RDF Seq indices start at 1, so the loop runs from 1 to size inclusive.
        for (int i = 1; i < seq.size() + 1; i++)
        {
            Resource current, r = seq.getResource(i);
            String uri = r.getURI();
            foundURIs.add(uri);
            current = indexedResources.get(uri);

            for (Statement stmt : current.listProperties().toList())
            {
                RDFNode n = stmt.getObject();
                // Compares the expected value with the item's single value from getValueObject; on
                // a difference all values of that predicate are replaced by the expected one.
                RDFNode n2 = RDFUtil.getValueObject(r, stmt.getPredicate());
                if (!n.equals(n2))
                {
                    r.removeAll(stmt.getPredicate());
                    r.addProperty(stmt.getPredicate(), n);
                    madeChanges = true;
                    String val = RDFUtil.getValue(r, DCTerms.title);
                    String uri2 = "null";
                    Property p = stmt.getPredicate();
                    if (p != null)
                    {
                        uri2 = p.getURI();
                    }
                    // Null-safe strings are built only for the log message.
                    String uri3 = r == null ? "null" : r.toString();
                    String uri4 = n == null ? "null" : n.toString();
                    helper.log(NLS.bind(RRSNLS.getNLS(Messages.class).updating_x_y_z_aa, new String[] {val, uri2, uri3,
                                        uri4}));
                }
            }
        }
        // Expected entries whose URI was not seen in the Seq still need to be added.
        Collection<Resource> remaining = Maps.filterKeys(indexedResources, Predicates.not(Predicates.in(foundURIs))).values();
        for (Resource toAdd : remaining)
        {
            // Creates the entry in the Seq's own model with the same URI and rdf:type, then copies
            // its value, title and sameAs.
            Resource li = model.createResource(toAdd.getProperty(RDF.type).getSubject().getURI(),
                                               toAdd.getProperty(RDF.type).getObject().asResource());
            li.addLiteral(RDF.value, RDFUtil.getValue(toAdd, RDF.value));
            li.addProperty(DCTerms.title, RDFUtil.getValue(toAdd, DCTerms.title));
            li.addProperty(OWL.sameAs, RDFUtil.getValue(toAdd, OWL.sameAs));
            // Appends at position size+1, e.g. a Seq of 13 items gets the new entry as item 14;
            // size grows after each add.
            model.add(seq, RDF.li(seq.size() + 1), li);
            madeChanges = true;
            helper.log(NLS.bind(RRSNLS.getNLS(Messages.class).adding_enum_x, RDFUtil.getValue(toAdd, DCTerms.title)));
        }

        return madeChanges;
    }

    /**
     * Builds the fifteen expected artifact format entries, each with its own URI under the
     * attribute type, its enum name as value, a display title and a sameAs URI.
     */
    private List<Resource> getCurrentArtifactFormatEnumEntries(String attributeTypeURI)
    {
        List<Resource> entries = Lists.newArrayList();
        entries.add(createEntry(attributeTypeURI, "Collection", "Collection", "http://galbenia.net/ns/rm#Collection"));
        entries.add(createEntry(attributeTypeURI, "Document", "Document", "http://galbenia.net/ns/rm#Document"));
        entries.add(createEntry(attributeTypeURI, "Glossary", "Glossary", "http://galbenia.net/ns/rm#Glossary"));
        entries.add(createEntry(attributeTypeURI, "Term", "Term", "http://galbenia.net/ns/rm#Term"));
        entries.add(createEntry(attributeTypeURI, "Text", "Text", "http://galbenia.net/ns/rm#Text"));
        entries.add(createEntry(attributeTypeURI, "Part", "Part", "http://galbenia.net/ns/rm#Part"));
        entries.add(createEntry(attributeTypeURI, "Sketch", "Sketch", "http://galbenia.net/ns/rm#Sketch"));
        entries.add(createEntry(attributeTypeURI, "ScreenFlow", "Screen Flow", "http://galbenia.net/ns/rm#ScreenFlow"));
        entries.add(createEntry(attributeTypeURI, "Storyboard", "Storyboard", "http://galbenia.net/ns/rm#Storyboard"));
        entries.add(createEntry(attributeTypeURI, "BusinessProcessDiagram", "Business Process Diagram", "http://galbenia.net/ns/rm#BusinessProcessDiagram"));
        entries.add(createEntry(attributeTypeURI, "SimpleFlowDiagram", "Simple Flow Diagram", "http://galbenia.net/ns/rm#SimpleFlowDiagram"));
        entries.add(createEntry(attributeTypeURI, "UseCaseDiagram", "User Case Diagram", "http://galbenia.net/ns/rm#UseCaseDiagram"));
        entries.add(createEntry(attributeTypeURI, "WrapperResource", "Wrapper Resource", "http://galbenia.net/ns/rm#WrapperResource"));
        entries.add(createEntry(attributeTypeURI, "Module", "Module", "http://galbenia.net/ns/rm#Module"));
        entries.add(createEntry(attributeTypeURI, "Composite", "Composite", "http://galbenia.net/ns/rm#Composite"));
        return entries;
    }

    private Resource createEntry(String attributeTypeURI, String enumName, String title, String sameAs)
    {
        // Each entry is created in a fresh model; its URI is the attribute type URI plus "#" and
        // the enum name, e.g. "T" and "Text" give "T#Text".
        Resource r = RRMModel.initialiseRRMModel().createResource(attributeTypeURI + "#" + enumName, RRMType.enumEntry);
        r.addLiteral(RDF.value, enumName);
        r.addProperty(DCTerms.title, title);
        r.addProperty(OWL.sameAs, sameAs);
        return r;
    }

}
