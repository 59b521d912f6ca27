/*
 * Runs the server-side repository upgrade, bracketed by a temporary swap of the current
 * AuthContext's app credentials for those of a matching friend. doMigration starts several steps,
 * most of them on the task manager's default executor, and waits for all of them. It then runs
 * comment migration and the local-versioning upgrade in sequence, and finally records the new
 * migration and repository versions. Each storage step follows the same pattern: iterate a storage
 * area, retrieve each resource's model, edit it in memory, and write it back with UPDATE, using
 * the retrieved etag as the if-match value, only when something changed. OutputHelper holds back a
 * per-resource header until the first change for that resource is logged.
 */
package com.ibm.rdm.repotools.commands.upgrade.migration;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.Uninterruptibles;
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
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMBaselineMetadata;
import com.ibm.rdm.fronting.server.common.jena.core.RRMLinkPreferences;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.linkPreferences.LinkPreferences;
import com.ibm.rdm.fronting.server.common.util.RDFUtil;
import com.ibm.rdm.fronting.server.config.namespace.NamespaceUtil;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.URIUtil.ParsedURI;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.core.storage.URIList;
import com.ibm.rdm.fronting.server.core.tasks.TaskManager;
import com.ibm.rdm.fronting.server.rrs.publish.internal.LegacyPublishService;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.configurations.RepositoryVersion;
import com.ibm.rdm.fronting.server.services.configure.ConfigureMessages;
import com.ibm.rdm.fronting.server.services.configure.RMResourcesUtil;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.NewProjectTemplateUtil;
import com.ibm.rdm.fronting.server.services.suspectlinks.SuspectModel;
import com.ibm.rdm.repotools.RepotoolsHelper;
import com.ibm.rdm.repotools.commands.AbstractMigrationHandler;
import com.ibm.rdm.repotools.nls.Messages;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.resource.service.IResourceService;
import com.ibm.team.repository.service.internal.AuthContext;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class ServerMigrationHandler extends AbstractMigrationHandler
{

   /**
    * Runs the runnable with the current AuthContext's app token and app secret set to the OAuth
    * consumer key and secret of the friend whose rootservices location matches this server's
    * public URI root. If there is no friends config or no friend matches, the runnable runs with
    * the context untouched and nothing is restored afterwards. Any failure during setup is
    * rethrown as an unchecked exception before the runnable starts.
    */
   public void runWithAuthContext(Runnable runnable)
   {
      // Stays null unless a friend matched; the finally block uses it as the sign that the context
      // was changed and must be restored.
      IResourceService reourceService = null;
      
      String savedToken = null;
      String savedAppToken = null;
      String savedAppSecret = null;
      String savedSecret = null;
      String savedAuthType = null;
      
      try {
         String publicUriRoot = getServerDescriptionService().getPublicUriRoot();
         if (getFriendsConfig() != null) {
            // The rootservices location is the public URI root with the rootservices path
            // appended, and it is the key used to find the friend.
            String rootServices = publicUriRoot + "/rootservices"; //$NON-NLS-1$
            try
            {
               // While a migration is in progress the location is first mapped through the JPI
               // mapping service. If that service cannot be loaded, the error is logged and the
               // unmapped location is used instead.
               if (RepotoolsHelper.isMigrationInProgress())
               {
                  IJPIMappingService jpiService = (IJPIMappingService)ServiceManager.getService(this, IJPIMappingService.class);
                  rootServices = jpiService.urlToJpi(rootServices);
               }
            }
            catch (Exception e)
            {
               getLog().logError("Could not load JPIMapping service during migration...", e);
            }
            IFriend friend = getFriendsConfig().getFriendMatchForRootServicesLocation(new URI(rootServices));

            if (friend != null) {
               // Setup AuthContext data
               AuthContext authContext = AuthContext.getCurrent();
               
               // All five values are saved before anything is overwritten, because the finally
               // block writes all five back. Whatever the runnable leaves in these fields is
               // replaced by the saved values.
               savedAppToken = authContext.getAppToken();
               savedAppSecret = authContext.getAppSecret();
               savedSecret = authContext.getSecret();
               savedToken = authContext.getToken();
               savedAuthType = authContext.getAuthType();

               authContext.setAppSecret(friend.getOauthConsumerSecret());
               authContext.setAppToken(friend.getOauthConsumerKey());
               
               reourceService = (IResourceService) ServiceManager.getService(this, IResourceService.class);
               // Paired with forgetCurrentConsumer in the finally block, which runs only when this
               // line was reached.
               reourceService.rememberCurrentConsumer();
            }
         }
      } catch (Exception e) {
         throw Throwables.propagate(e);
      }

      // The runnable runs outside the setup try, so its exceptions are not wrapped by the setup
      // handler, and restoration happens whether it succeeds or fails.
      try {
         runnable.run();
      } finally {
         // Clean up AuthContext data
         if (reourceService != null) {
            reourceService.forgetCurrentConsumer();
            
            AuthContext authContext = AuthContext.getCurrent();
            authContext.setAppToken(savedAppToken);
            authContext.setAppSecret(savedAppSecret);
            authContext.setToken(savedToken);
            authContext.setSecret(savedSecret);
            authContext.setAuthType(savedAuthType);
         }
      }
   }

   /**
    * Entry point for the upgrade command. It runs doMigration inside the friend's auth context; on
    * failure it logs the migration-failed message and rethrows, because Throwables.propagate
    * always throws and wraps checked exceptions in a RuntimeException.
    */
   @Override
   public void handleMigration()
   {

      runWithAuthContext(new Runnable() {
         public void run() {
            try
            {
               doMigration();
            }
            catch (Exception e)
            {
               out(((Messages) RRSNLS.getNLS(Messages.class)).migration_failed);
               Throwables.propagate(e);
            }
         }  
      });
   }
   
   /**
    * Performs the actual server data migration.
    */
   private void doMigration()
   {
      // The stored repository version is read before any step changes it. It decides below whether
      // the type system is migrated, and it appears in the starting message.
      String current = RepositoryVersion.getRepoVersion();
      out(NLS.bind(((Messages) RRSNLS.getNLS(Messages.class)).starting, current));
      
      String fromMigrationVersion = RepositoryVersion.getMigrationVersion();
      // A missing migration version is shown as "0"; this value is used only in the log message.
      fromMigrationVersion = fromMigrationVersion != null ? fromMigrationVersion : "0";
      String toMigrationVersion = RepositoryVersion.getCurrentMigrationVersion();
      out(NLS.bind(((Messages) RRSNLS.getNLS(Messages.class)).MigrationVersion, fromMigrationVersion, toMigrationVersion));


      // Futures are kept in submission order. rebuildStorageAreas and migrateToLocalVersioning run
      // on this thread and return completed futures; the other steps run concurrently on the
      // executor.
      List<Future<?>> tasks = Lists.newArrayList(); 
      tasks.add(rebuildStorageAreas());
      tasks.add(updateProjectTemplates());
      // The type-system step is skipped only when the stored version starts with "6.0". For
      // example, "6.0.1" skips it, while "5.0.2" or a missing version runs it.
      if (current == null || !current.startsWith("6.0")) //$NON-NLS-1$
         tasks.add(migrateTypeSystem());
      tasks.add(migrateFolderResources());
      tasks.add(migrateSuspectProfiles());
      tasks.add(migrateModuleBaselines());
      tasks.add(initPublishing());
      
      // Waits for each future in order without reacting to interrupts. The first step that failed
      // is rethrown unchecked, and the later futures are not waited on.
      for (Future<?> future : tasks) {
         try {
            Uninterruptibles.getUninterruptibly(future);
         }
         catch (ExecutionException e) {
            throw Throwables.propagate(e);
         }
      }     
      
      // migration to localVersioning
      Multimap<String, ParsedURI> commentNumbers;
      Multimap<String, ParsedURI> reviewCommentNumbers;
      Multimap<String, ParsedURI> reviewComments;
      try
      {
         // Comment migration starts only after every parallel step has finished. Its three
         // multimaps are the input to the local-versioning upgrade.
         CommentsMigration m = new CommentsMigration();
         m.setLog(getLog());
         m.handleMigration();
         commentNumbers = m.getCommentNumbers();
         reviewCommentNumbers = m.getReviewCommentNumbers();
         reviewComments = m.getReviewComments();
      }
      catch (Exception e)
      {
         out(((Messages) RRSNLS.getNLS(Messages.class)).Comments_migration_failed);
         throw Throwables.propagate(e);
      }
      
      // The returned future is already complete, because the upgrade runs synchronously on this
      // thread.
      migrateToLocalVersioning(commentNumbers, reviewComments, reviewCommentNumbers);
      
      // The new versions are recorded only after every earlier step succeeded; any exception above
      // skips these calls.
      RepositoryVersion.setCurrentMigrationVersion();
      String appVersion = RepositoryVersion.setCurrentRepoVersion();
      out(NLS.bind(((Messages) RRSNLS.getNLS(Messages.class)).setting, appVersion));
      out(((Messages) RRSNLS.getNLS(Messages.class)).sucess);
   }

   /**
    * Submits a task that logs a message and initializes legacy publishing. Exceptions are rethrown
    * unchecked, so the future fails and doMigration's wait rethrows the error.
    */
   private Future<?> initPublishing()
   {
      class InitPublishing implements Runnable
      {
         public void run()
         {
            try
            {
               out(((Messages) RRSNLS.getNLS(Messages.class)).PublishInitialization);
               LegacyPublishService.initPublishing();
            }
            catch (Exception e)
            {
               throw Throwables.propagate(e);
            }
         }
      }
      return TaskManager.getTaskManager().getDefaultExecutor().submit(new InitPublishing());
   }


   /**
    * Submits the folder migration, giving it this handler's log so its output goes to the same
    * place.
    */
   private Future<?> migrateFolderResources() {
      class MigrateFolderResources implements Runnable {
         public void run() {
            FolderMigrationHandler folder = new FolderMigrationHandler();
            folder.setLog(getLog());
            folder.migrateFolderResources();
         }
      }
      return TaskManager.getTaskManager().getDefaultExecutor().submit(new MigrateFolderResources());
   }
   
   /**
    * Runs the upgrade on the calling thread and returns an already completed future, so it has the
    * same shape as the other steps.
    */
   private Future<?> migrateToLocalVersioning(Multimap<String, ParsedURI> commentNumbers,
                                              Multimap<String, ParsedURI> reviewComments, Multimap<String, ParsedURI> reviewCommentNumbers)
   {
      UpgradeToLocalVersioning task = new UpgradeToLocalVersioning(getLog(), commentNumbers, reviewCommentNumbers, reviewComments);
      task.performUpgradeToLocalVersioning(null);
      return Futures.immediateFuture(null);
   }
   
   /**
    * Submits a task that logs a message and uploads the project templates on the default executor.
    */
   private Future<?> updateProjectTemplates() {
      class UpdateProjectTemplates implements Runnable {
         public void run() {
            out(((Messages) RRSNLS.getNLS(Messages.class)).update_template);
            NewProjectTemplateUtil.uploadProjectTemplates();
         } 
      }
      return TaskManager.getTaskManager().getDefaultExecutor().submit(new UpdateProjectTemplates());
   }
   
   /**
    * Rebuilds the storage areas. Note that as a migration step,
    * the new version number is NOT set in this method
    */
   private Future<?> rebuildStorageAreas()
   {
      // Runs on the calling thread, so the storage areas are rebuilt before any executor task is
      // submitted in doMigration.
      out(((Messages) RRSNLS.getNLS(Messages.class)).update_storage);
      NamespaceUtil.run(false);
      return Futures.immediateFuture(null);
   }
   
   /**
    * Logs a header once, just before the first entry, then each entry indented by a tab. A
    * resource with no logged change produces no output at all. A separate instance is created for
    * each resource processed.
    */
   public class OutputHelper{
      boolean printedHeader = false;
      private final String header;
      
      public OutputHelper(String string)
      {
         header = string;
      }

      public void log(String string){
         if(!printedHeader)
         {
            out(header);
            printedHeader = true;
         }
         out("\t" + string);
      }
   }
   
   /**
    * All progress, change and header messages go to the info level of the handler's log.
    */
   private void out(String string)
   {
      getLog().logInfo(string);
   }
   
   /**
    * Returns the future of a task that updates every resource in the types storage area. It adds
    * missing action ids, strips creation and modification metadata, syncs artifact format enum
    * entries and fixes the References link label. It then creates missing system link types for
    * each project and finally missing link preferences.
    */
   private Future<?> migrateTypeSystem()
   {
      class MigrateTypeSystem implements Runnable{

         public void run()
         {
            out(((Messages) RRSNLS.getNLS(Messages.class)).starting_rm);
            StorageParams params = new StorageParams();
            params.setStorageArea(RRCConstants.Service.Types.getNamespace());
            URIList uris = IStorageService.ITERATE.create(params).execute().getAdapter(URIList.class);
            
            // Maps each object type URI to its project context, which migrateLinkPreferences uses.
            // The second map collects, per project context, the sameAs URIs of the link types that
            // project already has.
            Map<String, String> typesToProjectContext = new HashMap<String, String>();
            Map<String, List<String>> existingLinkTypes = new HashMap<String, List<String>>();
 
            for(ParsedURI parsedURI : uris)
            {
               IServiceResponse response = IStorageService.RETRIEVE.create(new StorageParams().setURI(parsedURI.toString())).execute();
               Model m = response.getAdapter(Model.class);
               Resource typeResource = m.getResource(parsedURI.toString());
               String rdftype = RDFUtil.getValue(typeResource, RDF.type);

               // A resource with no rdf:type, or one that is blank, is skipped entirely: it is not
               // changed, not written back, and not recorded in either map.
               if(rdftype == null || "".equals(rdftype.trim())) //$NON-NLS-1$
                  continue;
               
               boolean madeChanges = false;
               OutputHelper helper = new OutputHelper(NLS.bind(((Messages) RRSNLS.getNLS(Messages.class)).updating_x_y, URIUtil.parse(rdftype).getLocalName(), parsedURI.toString()));        
               // An action id is added only when one is missing. It goes on link types unless
               // their dcterms:type is "CALM", on attribute definitions that have no sameAs or
               // whose well-known definition has an action id, and on every object type.
               if(!typeResource.hasProperty(RRMType.actionId))
               {
                  boolean addActionProperty = false;
                  
                  if(RRMType.LinkType.getURI().equals(rdftype))
                  {
                     String dctype = RDFUtil.getValue(typeResource, DCTerms.type);
                     if(!"CALM".equals(dctype)) //$NON-NLS-1$
                        addActionProperty = true;
                  }
                  else if(RRMType.AttributeDefinition.getURI().equals(rdftype))
                  {
                     String sameAs = RDFUtil.getValue(typeResource, OWL.sameAs);
                     RRMType.WellKnownAttributeDefinition def = RRMType.WellKnownAttributeDefinition.findWellKnownAttributeDefinition(sameAs);
                     boolean hasId = def != null && def.hasActionId();
                     if(sameAs == null || hasId)
                     {
                        addActionProperty = true;
                     }
                  }
                  else if(RRMType.ObjectType.getURI().equals(rdftype))
                  {
                     addActionProperty = true;
                  }
                  
                  if(addActionProperty)
                  {
                     madeChanges = true;
                     // The id is the hash of a random UUID string, negated when negative. For
                     // example, a hash of -12345 gives "12345". A new value is drawn on every run.
                     int hashCode = UUID.randomUUID().toString().hashCode();
                     if(hashCode < 0)
                        hashCode *= -1;
                     String actionId = String.valueOf(hashCode); 
                     typeResource.addProperty(RRMType.actionId, actionId);
                     helper.log(NLS.bind(((Messages) RRSNLS.getNLS(Messages.class)).action_x_y, actionId, RDFUtil.getValue(typeResource, DCTerms.title)));
                  }
               }
               
               // The non-short-circuit |= makes every removal below run even after an earlier one
               // has already set madeChanges.
               madeChanges |= removeProperty(helper, typeResource, DCTerms.modified);
               
               madeChanges |= removeProperty(helper, typeResource, DC.contributor);
               madeChanges |= removeProperty(helper, typeResource, DCTerms.contributor);
               
               madeChanges |= removeProperty(helper, typeResource, DCTerms.created);
               
               madeChanges |= removeProperty(helper, typeResource, DC.creator);
               madeChanges |= removeProperty(helper, typeResource, DCTerms.creator);
               
               if(RRMType.AttributeType.getURI().equals(rdftype))
               {
                  // Only the attribute type whose sameAs is the well-known ArtifactFormats
                  // resource gets its enum entries synced with the current artifact formats for
                  // that URI.
                  if((RRMType.WellKnownAttributeType.ArtifactFormats.getResource().getURI()).equals(RDFUtil.getValue(typeResource, OWL.sameAs)))
                  {
                     Seq entries = RDFUtil.getValueObject(typeResource, RRMType.enumEntries, Seq.class);
                     if(entries != null)
                     {
                        madeChanges |= syncEntries(helper, entries, getCurrentArtifactFormatEnumEntries(parsedURI.toString()), m);   
                     }
                  }
               } else if(RRMType.ObjectType.getURI().equals(rdftype))
               {
                  // Every object type is recorded with its project, whether or not it was changed.
                  typesToProjectContext.put(parsedURI.toString(), response.getProjectContext());
               } else if (RRMType.LinkType.getURI().equals(rdftype))
               {
                  String linkTypeSameAs = RDFUtil.getValue(typeResource, OWL.sameAs);
                  if(linkTypeSameAs != null)
                  {
                     // Groups link-type sameAs values by project context; the list is created on
                     // the first value for a project.
                     List<String> linkTypesSameAs = existingLinkTypes.get(response.getProjectContext());
                     if(linkTypesSameAs == null)
                     {
                        linkTypesSameAs = new ArrayList<String>();
                        linkTypesSameAs.add(linkTypeSameAs);
                     }
                     else
                        linkTypesSameAs.add(linkTypeSameAs);
                     existingLinkTypes.put(response.getProjectContext(), linkTypesSameAs);
                     
                     // For the References link type, the object-to-subject label is replaced by
                     // the configured localized label whenever the stored label differs from it.
                     if(linkTypeSameAs.equals(OSLCLinkType.References.getWellKnownURI()))
                     {
                        String objectToSubjectLabel = RDFUtil.getValue(typeResource, RRMType.objectToSubjectLabel);
                        String directionalLabel = ((ConfigureMessages) RRSNLS.getNLS(ConfigureMessages.class)).References_objectToSubjectLabel;
                        if(!directionalLabel.equals(objectToSubjectLabel))
                        {
                           helper.log(((Messages) RRSNLS.getNLS(Messages.class)).UpdateReferencesLinkType);
                           RDFUtil.setValue(typeResource, RRMType.objectToSubjectLabel, directionalLabel, false);
                           madeChanges = true;
                        }
                     }
                  }
               }

               // The write-back carries the retrieved etag as if-match and runs with a
               // preauthorized user, keeping the original content type and project context.
               if(madeChanges)
               {
                  response = IStorageService.UPDATE.create(new StorageParams().setURI(parsedURI.toString()).setModel(m).setContentType(response
                     .getContentType()).setIfMatches(response.getEtag()).setProjectContext(response.getProjectContext())
                     .setPreauthorizedUser()).execute();
               }
            }
            
            List<String> requiredLinkTypesSameAs =  new ArrayList<String>();
            String bundleRoot = "resources/"; //$NON-NLS-1$
            String resourcesDirectoryName = "projects"; //$NON-NLS-1$
            Bundle bundle = FrameworkUtil.getBundle(RMResourcesUtil.class);
            // Reads the manifest of the projects resources directory in the bundle that holds
            // RMResourcesUtil. Its "[System] Link Types" entry must exist and give a Directory
            // attribute naming the folder of link type templates.
            Manifest manifest = RMResourcesUtil.getManifest(bundleRoot + resourcesDirectoryName, bundle);
            Map<String, Attributes> projectsResourcesManifestEntries = manifest.getEntries();           
            Attributes linkTypesManifestAttributes = (projectsResourcesManifestEntries.get("[System] Link Types")); //$NON-NLS-1$
            String linkTypesManifestEntryDirectory = linkTypesManifestAttributes.getValue("Directory"); //$NON-NLS-1$
            String fileDirectory = new Path(bundleRoot).append(resourcesDirectoryName).append(linkTypesManifestEntryDirectory).toString();              
            Enumeration<URL> entries = bundle.findEntries(fileDirectory, "*", true); //$NON-NLS-1$
            // All template files are found recursively; when none match, the loop below does
            // nothing and no link types are created.
            List<URL> findEntries = entries == null? Collections.<URL> emptyList() : Collections.list(entries);
            
            // get list of required LinkTypes (sameAs) from installedProjectTemplates
            for (URL url : findEntries) 
            {
               InputStream stream; 
               try 
               {
                  stream = url.openStream();
               }
               catch (Exception e)
               {
                  throw Throwables.propagate(e);
               }
               // Each template is parsed as abbreviated RDF/XML with an empty base, so the
               // document's own resource has the empty URI. Its sameAs is recorded as a required
               // link type.
               Model model =  RRMType.initialiseRRMModel(); 
               model.read(stream, "", "RDF/XML-ABBREV"); //$NON-NLS-1$ //$NON-NLS-2$
               Resource resource = model.getResource(""); //$NON-NLS-1$       
               String requiredLinkTypeSameAs = RDFUtil.getValue(resource, OWL.sameAs);
               requiredLinkTypesSameAs.add(requiredLinkTypeSameAs);
            }

            // now iterate over all the projects
            for(String projectUrl : existingLinkTypes.keySet())
            {
               // iterate over the existing link types for the project
               List<String> newLinkTypesSameAs = new ArrayList<String>();
               // Starts from the full required list and removes each sameAs the project already
               // has. For example, required [A, B, C] and existing [A, C] leaves [B] to be
               // created. A project with no link types that have a sameAs is not a key here and
               // gets nothing.
               newLinkTypesSameAs.addAll(requiredLinkTypesSameAs);
               for(String existingLinkTypeSameAs : existingLinkTypes.get(projectUrl))
               {
                  newLinkTypesSameAs.remove(existingLinkTypeSameAs);
               }
               
               if(newLinkTypesSameAs.size() > 0)
               {
                  RMResourcesUtil.createResourcesFromDirectory(resourcesDirectoryName, newLinkTypesSameAs, projectUrl, false, false, new RestParams(), false);
               }
            }
            
            // Runs inside the same task after every type has been processed, so the object type
            // map is complete when it is passed on.
            migrateLinkPreferences(typesToProjectContext);
         }
      }
      
      return TaskManager.getTaskManager().getDefaultExecutor().submit(new MigrateTypeSystem());
   }

   /**
    * Create any missing Link Preferences, placing them into the same project as
    * the corresponding Artifact Type. 
    */
   private void migrateLinkPreferences(Map<String, String> typeUris)
   {
      // Changes the map it is given: keys whose type already has a link preference are removed,
      // and the keys that remain are the types that get a new preference.
      out(((Messages) RRSNLS.getNLS(Messages.class)).LinkPreferences);
      StorageParams params = new StorageParams();
      params.setStorageArea(RRCConstants.Service.LinkPreferences.getNamespace());
      URIList uris = IStorageService.ITERATE.create(params).execute().getAdapter(URIList.class);
      
      // When the number of stored link preferences equals the number of object types, the method
      // returns without checking which type each preference belongs to.
      if (typeUris.keySet().size() == uris.size()) { // assume this means no types are missing a Link Preference
         out(((Messages) RRSNLS.getNLS(Messages.class)).NoLinkPreferences);
         return;
      }

      // Remove the artifact type from the list, if it has a Link Preference
      for (ParsedURI parsedURI : uris)
      {
         IServiceResponse response = IStorageService.RETRIEVE.create(new StorageParams().setURI(parsedURI.toString())).execute();
         Model m = response.getAdapter(Model.class); 	
         Resource linkPrefResource = m.getResource(parsedURI.toString());
         String typeUri = RDFUtil.getValue(linkPrefResource, RRMLinkPreferences.artifactType);
         // nullToEmpty keeps a preference that has no artifactType from passing null to remove.
         typeUris.remove(Strings.nullToEmpty(typeUri));
      }
      
      // Create missing Link Preferences
      String storageUri = getRMServer() + "/storage/" + RRCConstants.Service.LinkPreferences.getNamespace(); //$NON-NLS-1$
      for (String typeUri : typeUris.keySet()) // map is now just missing Link Preference => project
      {
         LinkPreferences linkPreferences = new LinkPreferences();
         linkPreferences.setArtifactTypeUrl(typeUri);
         Model m = linkPreferences.getModel();
         // Each new preference is created in the same project context as its artifact type, read
         // from the map's value.
         IServiceResponse response = IStorageService.CREATE.create(new StorageParams().setURI(storageUri).setModel(m).setContentType(
            HttpContentTypes.RdfXml.getMimeType()).setProjectContext(typeUris.get(typeUri)).setPreauthorizedUser()).execute();
         String uri = response.getURI();
         out(NLS.bind(((Messages) RRSNLS.getNLS(Messages.class)).MissingLinkPreferences, uri, typeUri));
      }
   }

   /**
    * Returns the future of a task that rewrites each suspect profile's service provider URI from
    * the RM server's discovery path to its oslc_rm path. For example, RM server root R turns
    * "R/discovery/x" into "R/oslc_rm/x". Profiles whose provider is not a resource, or does not
    * contain that path, are left unchanged.
    */
   private Future<?> migrateSuspectProfiles() {
      class MigrateSuspectProfiles implements Runnable {
         public void run() {
            out(((Messages) RRSNLS.getNLS(Messages.class)).SuspectProfiles);
            StorageParams params = new StorageParams();
            params.setStorageArea(RRCConstants.Service.SuspectProfiles.getNamespace());
            URIList uris = IStorageService.ITERATE.create(params).execute().getAdapter(URIList.class);
            String oldProviderUrl = getRMServer() + "/discovery/"; //$NON-NLS-1$
            String newProviderUrl = getRMServer() + "/oslc_rm/"; //$NON-NLS-1$
            for (ParsedURI parsedURI : uris)
            {
               OutputHelper helper = new OutputHelper(NLS.bind(((Messages) RRSNLS.getNLS(Messages.class)).updating_x_y, "SuspectProfile", parsedURI.toString())); //$NON-NLS-1$
               IServiceResponse response = IStorageService.RETRIEVE.create(new StorageParams().setURI(parsedURI.toString())).execute();
               Model m = response.getAdapter(Model.class);
               Resource suspectProfileResource = m.getResource(parsedURI.toString());
               
               RDFNode spNode = RDFUtil.getValueObject(suspectProfileResource, SuspectModel.serviceProvider);
               if (spNode != null && spNode.isResource()) {
                  Resource spResource = spNode.asResource();
                  String spValue = spResource.getURI();
                  if (spValue != null && spValue.contains(oldProviderUrl)) {
                     // String.replace rewrites every occurrence, and renameResource replaces the
                     // resource in all statements of the model, not only this property.
                     String newValue = spValue.replace(oldProviderUrl, newProviderUrl);
                     helper.log(NLS.bind(((Messages) RRSNLS.getNLS(Messages.class)).ChangeProperty, new String[] {SuspectModel.serviceProvider.getURI(), spValue, newValue}));
                     ResourceUtils.renameResource(spResource, newValue);
                     response = IStorageService.UPDATE.create(new StorageParams().setURI(parsedURI.toString()).setModel(m).setContentType(response
                           .getContentType()).setIfMatches(response.getEtag()).setProjectContext(response.getProjectContext())
                           .setPreauthorizedUser()).execute();
                  }
               }
            }
         }
      }
      return TaskManager.getTaskManager().getDefaultExecutor().submit(new MigrateSuspectProfiles());
   }
   
   /**
    * Returns the future of a task that processes each module baseline in turn.
    * handleModuleBaseline logs its own errors, so one failing baseline does not stop the rest.
    */
   private Future<?> migrateModuleBaselines() {
      class MigrateModuleBaselines implements Runnable {
         public void run() {
            out(((Messages) RRSNLS.getNLS(Messages.class)).ModuleBaselines);
            StorageParams params = new StorageParams();
            params.setStorageArea(RRCConstants.Service.ModuleBaselines.getNamespace());
            URIList uris = IStorageService.ITERATE.create(params).execute().getAdapter(URIList.class);
            for (ParsedURI parsedURI : uris) {
               handleModuleBaseline(parsedURI);
            }
         }
      }
      return TaskManager.getTaskManager().getDefaultExecutor().submit(new MigrateModuleBaselines());
   }
   
   /**
    * Rewrites a module baseline's jfsBaseline URI by replacing the JTS server root with the RM
    * server root, then writes the model back. Baselines whose jfsBaseline does not contain the JTS
    * root are not written. Any exception is logged together with the URI and is not rethrown.
    */
   public void handleModuleBaseline(ParsedURI parsedURI) {
      try {
   
         OutputHelper helper = new OutputHelper(NLS.bind(((Messages) RRSNLS.getNLS(Messages.class)).updating_x_y, "ModuleBaseline", parsedURI.toString())); //$NON-NLS-1$
         IServiceResponse response = IStorageService.RETRIEVE.create(new StorageParams().setURI(parsedURI.toString())).execute();
         Model m = response.getAdapter(Model.class);
         Resource suspectProfileResource = m.getResource(parsedURI.toString());
         
         RDFNode baselineNode = RDFUtil.getValueObject(suspectProfileResource, RRMBaselineMetadata.jfsBaseline);
         if (baselineNode != null && baselineNode.isResource()) {
            Resource jfsBaseline = baselineNode.asResource();
            String oldValue = jfsBaseline.getURI();
            if (oldValue != null && oldValue.contains(getJTSServer())) {
               String newValue = oldValue.replace(getJTSServer(), getRMServer());
               helper.log(NLS.bind(((Messages) RRSNLS.getNLS(Messages.class)).ChangeProperty, new String[] {RRMBaselineMetadata.jfsBaseline.getURI(), oldValue, newValue}));
               ResourceUtils.renameResource(jfsBaseline, newValue);
               response = IStorageService.UPDATE.create(new StorageParams().setURI(parsedURI.toString()).setModel(m).setContentType(response
                     .getContentType()).setIfMatches(response.getEtag()).setProjectContext(response.getProjectContext())
                     .setPreauthorizedUser()).execute();
            }
         }
      } catch (Exception e){
         getLog().logError(((Messages) RRSNLS.getNLS(Messages.class)).error_occured + " " + parsedURI.toString(), e);
      }

   }
   
   /**
    * Returns true only when the property was present. In that case every value of it is removed
    * and one removal line is logged.
    */
   private boolean removeProperty(OutputHelper helper, Resource resource, Property property)
   {
      if(resource.hasProperty(property))
      {
         resource.removeAll(property);
         helper.log(NLS.bind(((Messages) RRSNLS.getNLS(Messages.class)).removing_x, property.getURI()));
         return true;
      }
      return false;
   }
   
   /**
    * Makes the stored Seq of enum entries match the current entries, which are keyed by URI.
    * Entries that exist in both get their differing properties overwritten. Stored entries with no
    * current counterpart are left alone. Current entries missing from the Seq are appended.
    * Returns whether anything changed.
    */
   @SuppressWarnings("unchecked")
   private boolean syncEntries(OutputHelper helper, Seq entries, List<Resource> currentEntries, Model model)
   {
      boolean madeChanges = false;
      // uniqueIndex throws IllegalArgumentException if two current entries share a URI.
      ImmutableMap<String, Resource> indexedResources = Maps.uniqueIndex(currentEntries, new Function<Resource, String>(){
         public String apply(Resource input)
         {
            return input.getURI();
         }
      });
      
      List<String> foundURIs = Lists.newArrayList();
      // Seq members are numbered from 1, so the loop runs from 1 through size.
      for(int i = 1; i < entries.size() + 1; ++i)
      {
         Resource existingEntry = entries.getResource(i);
         String enumURI = existingEntry.getURI();
         foundURIs.add(enumURI);
         Resource current = indexedResources.get(enumURI);
         if(current != null)
         {
               for(Statement statement : current.listProperties().toList())
               {
                  RDFNode currentVal = statement.getObject();
                  RDFNode existingVal = RDFUtil.getValueObject(existingEntry, statement.getPredicate());
                  // Each current value is compared with one stored value of the same predicate. On
                  // a difference, all stored values of that predicate are replaced by the current
                  // one and the change is logged.
                  if(!currentVal.equals(existingVal))
                  {
                     existingEntry.removeAll(statement.getPredicate());
                     existingEntry.addProperty(statement.getPredicate(), currentVal);
                     madeChanges = true;
                     String val = RDFUtil.getValue(existingEntry, DCTerms.title);
                     String uri = "null";
                     Property p = statement.getPredicate();
                     if(p != null)
                        uri = p.getURI();
                     String existing = existingEntry.toString();
                     String cur = currentVal.toString();
                     helper.log(NLS.bind(((Messages) RRSNLS.getNLS(Messages.class)).updating_x_y_z_aa, new String[]{val, uri, existing, cur}));
                  }
               
            }
         }
      }
      
      // Current entries whose URI never appeared in the Seq are the ones that must be appended.
      Collection<Resource> remaining = Maps.filterKeys(indexedResources, Predicates.not(Predicates.in(foundURIs))).values();
      for(Resource resource : remaining)
      {
         // The new entry keeps the current entry's URI and rdf:type, because the subject of its
         // type statement is the resource itself. Only value, title and sameAs are copied.
         Resource newResource = model.createResource(resource.getProperty(RDF.type).getSubject().getURI(), resource.getProperty(RDF.type).getObject().asResource());
         newResource.addLiteral(RDF.value, RDFUtil.getValue(resource, RDF.value));
         newResource.addProperty(DCTerms.title, RDFUtil.getValue(resource, DCTerms.title));
         newResource.addProperty(OWL.sameAs, model.createResource(RDFUtil.getValue(resource, OWL.sameAs)));
         // Each append uses ordinal size + 1, recomputed on every pass, so new entries follow one
         // another at the end of the Seq.
         model.add(entries, RDF.li(entries.size() + 1), newResource);
         madeChanges = true;
         helper.log(NLS.bind(((Messages) RRSNLS.getNLS(Messages.class)).adding_enum_x, RDFUtil.getValue(resource, DCTerms.title)));
      }
      
      return madeChanges;
   }
   /**
    * Reads the current artifact formats for the given attribute type URI and returns every enum
    * entry resource in that model.
    */
   private List<Resource> getCurrentArtifactFormatEnumEntries( String attributeTypeURI)
   {
      Model model = RMResourcesUtil.readArtifactFormats(attributeTypeURI);
      List<Resource> entries = RDFUtil.getResources(model, RRMType.enumEntry);
      return entries;
   }   
}
