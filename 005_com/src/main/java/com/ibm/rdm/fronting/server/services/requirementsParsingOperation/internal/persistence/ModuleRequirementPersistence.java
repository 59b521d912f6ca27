/*
 * Saves a tree of parsed requirements as a single module, with one binding for each requirement.
 * persist reserves one URI per image and builds a titled Module. recursePersist then turns each
 * non-root requirement into a binding, stores its images as wrapped resources and records it in a
 * shared map. After that, the module structure is built and created, and the images are bookmarked
 * into the module's asset folder in one bulk call. recurseUpdateLinks finally walks the binding
 * tree and the parsed tree together to add links, source associations and comments, and to report
 * each artifact. The storage, module, counter and monitor fields are set by persist and read
 * during the recursion, so persist must run first.
 */
package com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.persistence;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.util.CreatedModule;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.nav.BookmarkParams;
import com.ibm.rdm.fronting.server.core.nav.IBookmarkService;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.IStructureBuilder;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.impl.StructureBuilder;
import com.ibm.rdm.fronting.server.rrs.modules.internal.module.IModuleCreator;
import com.ibm.rdm.fronting.server.rrs.modules.internal.module.impl.ModuleCreator;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.process.IProjectAreaService;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectContext;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.InternalRequirementsParserService;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.ParserConfiguration;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.RichArtifact;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.parsing.OperationReport;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.parsing.ParsedRequirement;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.uid.IReserveURIService;
import com.ibm.team.repository.common.UUID;

import java.io.StringReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stragegy based persistence implementation that will persist a list of ParsesdRequirements to a Module
 */
public class ModuleRequirementPersistence  extends BasePersistence implements PersistenceStrategy
{
	/**
	 * One logger is shared by all instances, and each method times its own work against it through
	 * a PerfLog.
	 */
	private static final Log perfLogger = PerfLog.getPerfLogger(ModuleRequirementPersistence.class);
	
	/**
	 * Assigned in persist before recursePersist runs, because every binding and
	 * getArtifactPlaceholder take their placeholder URLs from it.
	 */
	private IModuleStorage storage;
	/**
	 * Root of the binding tree; recursePersist attaches the root requirement's direct children to
	 * it.
	 */
	private Module module;
	/**
	 * Holds the result of creating the module, and its URL is what gets reported for the module
	 * itself.
	 */
	private CreatedModule newModule; 
		
	/**
	 * Reset at the start of each persist call and shown in the status message that recursePersist
	 * updates after every artifact.
	 */
	private int currentArtifact;
	private int totalArtifacts;
	/**
	 * Sized to twice the artifact count: recursePersist calls worked(1) once per artifact, and
	 * persist adds totalArtifacts more after the bulk bookmark update.
	 */
	private SubMonitor mon;

	private int totalImages;
	private int totalComments;
	private int currentImage;
	private int currentComment;

	/**
	 * batchItem and batchSize affect only the module title. Any exception closes the timing with
	 * that error and is rethrown unchecked, and monitor.done runs on every exit.
	 */
	public void persist(int batchItem, int batchSize, OperationReport report, InternalHttpExecutionContext context,
            ParserConfiguration configuration, ParsedRequirement root, IProgressMonitor monitor)
    {
        PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "persist");
        super.persist(context, configuration, root, monitor);
        perfLog.startTiming("2");
        try
        {
            currentArtifact = 0;
            currentImage = 0;
            currentComment = 0;
            // Totals are read from the root before any recursion, so the progress message keeps
            // fixed denominators while the current counters grow.
            totalArtifacts = root.getChildren(true).size();
            totalImages = root.getImages(true);
            totalComments = root.getCommentList().size();

            // grab the URIs we need for our images
            IReserveURIService alloc = (IReserveURIService) Activator.getInstance().getService(IReserveURIService.class);
            // One URI is reserved for each image the root reports, and only the slug after the
            // last slash is kept; for example "a/b/xyz" gives "xyz".
            List<String> reserveURIs = alloc.reserveURIs(totalImages,RRCConstants.Service.Resources.getServiceURI().getRRSFrontingResourceUrl());
            List<String> reservedURISlugs = Lists.newArrayListWithCapacity(totalImages);

            for (String currentURI: reserveURIs)
            {
                // If a URI has no slash, lastIndexOf returns -1 and the whole URI is kept as the
                // slug.
                reservedURISlugs.add(currentURI.substring(currentURI.lastIndexOf("/")+1));
            }
            // This single iterator is passed down the whole recursion into createRequirementModel,
            // so every artifact draws from the same slug sequence.
            Iterator<String> urlIterator = reservedURISlugs.iterator();

            perfLog.startTiming("3");
            // With 10 artifacts the monitor gets 20 units: 10 from the per-artifact worked(1)
            // calls and 10 from the single worked(totalArtifacts) call.
            mon = SubMonitor.convert(monitor, NLS.bind("Source {0}:", root.getSourceName()), (totalArtifacts*2));
            mon.subTask(RRSNLS.getNLS(ServerMessages.class).ModuleRequirementPersistence_creating_module);

            InternalRequirementsParserService service = new InternalRequirementsParserService();

            // Must be created before recursePersist, which asks it for a placeholder URL for every
            // binding.
            storage = ModuleStorage.create(context);
            
			module = new Module();
			// The module starts at a placeholder URL and is given its real location when
			// moduleCreator.createModule is called.
			module.setUrl(storage.getPlaceHolderUrl());

			// project that owns the module, used in the header below
			String pUrl = ((IProjectAreaService)Activator.getInstance().getService(IProjectAreaService.class)).getProjectForResource(configuration.getOutputFolderURI(), context);
			// add the owning project header in for the save so it saves in the right spot.
			context.getRequest().setHeader("net.galbenia.jfs.owning-context", pUrl);

			IProjectTypeSystemProvider typeSystemProvider =  (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
			// The owning project's type system supplies the attribute and format URIs below, so
			// they match that project's definitions.
			IProjectTypeSystem projectTypeSystem = typeSystemProvider.getProjectTypesystem(pUrl, context.getConfiguration()); 

			String artficatFormatUrl = projectTypeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat).getURI();
			String moduleUrl = projectTypeSystem.getWellKnownArtifactFormat(RRMType.ArtifactFormats.Module).getURI();
			String titleUrl = projectTypeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title).getURI();

			// In SINGLE mode the configured name is used as is. Under AUTO_NUMBER the 1-based
			// index is appended unless the batch holds one item; for example, name "Reqs" with
			// batchItem 2 and batchSize 5 gives "Reqs 3". Any other policy uses the source name.
			if (ParserConfiguration.BatchMode.SINGLE == configuration.getBatchmode())
			{
				//We don't care what the name is, theres just one module and that name is already defined in configuration.getModuleName()
				module.addAttrVal(titleUrl, configuration.getModuleName());
			}
			else
			{
				if(ParserConfiguration.BatchModeNamingPolicy.AUTO_NUMBER == configuration.getBatchmodeNamingPolicy())
				{
					if (1 != batchSize)
						module.addAttrVal(titleUrl, (configuration.getModuleName() + " " + (batchItem + 1)));
					else
						module.addAttrVal(titleUrl, configuration.getModuleName());
				}
				else
				{
					module.addAttrVal(titleUrl, root.getSourceName());
				}
			}

			module.addOfType(configuration.getModuleTypeURI());

			// The artifact-format attribute is added as a resource value pointing at the module
			// format URI, rather than as a literal.
			module.addAttrVal(new Attribute(artficatFormatUrl, moduleUrl, Attribute.Type.RESOURCE));

			perfLog.startTiming("4");
			// Filled by recursePersist with one entry per non-embedded requirement, then read by
			// the bookmark loop and by recurseUpdateLinks.
			Map<ParsedRequirement, RichArtifact> bindingToRequirements = Maps.newHashMap();
			// The root has no parent, so recursePersist skips it and attaches its children
			// directly to the module.
			recursePersist(urlIterator, bindingToRequirements, report, context, pUrl, root, module);
			
			IStructureBuilder structureBuilder= new StructureBuilder();
			// The structure is built from the finished binding tree before the module is created
			// from it.
			structureBuilder.build(module.getRoot());
			IModuleCreator moduleCreator = createModuleCreator(context, monitor);
			mon.subTask(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ModuleRequirementPersistence_saving_artifacts, totalArtifacts));

			perfLog.startTiming("5");
			newModule =  moduleCreator.createModule(module, configuration.getOutputFolderURI(), context.getProjectContext());

            perfLog.startTiming("6");
			List<IServiceRequest> updatePaths = Lists.newArrayList();
            new ProjectContext(context.getProjectContext());
            
            // Each image of each non-embedded artifact becomes a public RDF/XML bookmark update
            // under the module's asset folder, without change logs or a match condition. All of
            // them are sent in one bulk call. Iteration follows HashMap order, so the request
            // order is not fixed.
            for (RichArtifact artifact: bindingToRequirements.values())
            {
                for (RichArtifact.RichTextImage richImage: artifact.image)
                {
                    String wrappedURI = richImage.resourceURI;
                    BookmarkParams params = context.getStorageParams().as(BookmarkParams.class);
                    params.setContentType(HttpContentTypes.RdfXml.getMimeType());
                    params.setParentFolder(module.getAssetFolder());
                    params.setResourceURL(wrappedURI);
                    params.setAvoidCreateChangeLogs(true);
                    params.setIfMatches(null);
                    params.setScope(Scope.PUBLIC);
                    updatePaths.add(IBookmarkService.UPDATE.create(params));
                }
            }
            
            CoreServices.bulk(context.getStorageParams(), updatePaths);
            
			mon.worked(totalArtifacts);
			// The module is reported with empty comment, image and link lists; its children are
			// reported later by recurseUpdateLinks.
			report.addArtifact(newModule.getModule().getUrl(), configuration.getModuleTypeURI(), moduleUrl, Collections.emptyList(), Collections.emptyList(), Collections.emptyList());

			// we're done persisting all the artifacts, now it's time to iterate over the saved artifacts and
			// update the comments and links
			perfLog.startTiming("7");
			// Runs after the module and bookmarks exist, pairing each binding in the module's tree
			// with the parsed requirement it came from.
			recurseUpdateLinks(pUrl, module.getRoot(), root, bindingToRequirements, context, report);
		}
		catch(Exception e)
		{
		    perfLog.endTiming(e);
		    // Throwables.propagate rethrows runtime exceptions unchanged and wraps checked ones in
		    // a RuntimeException.
		    throw Throwables.propagate(e);
		}
		finally
		{
			monitor.done();
			perfLog.endTiming();
		}
	}
	
	/**
	 * Walks the binding tree and the parsed tree in lockstep, matching children by index.
	 * Requirements with no map entry, such as the root and embedded artifacts, add nothing but
	 * their children are still visited. The loop runs over the binding children, so the parsed
	 * list must have at least as many entries.
	 */
	private void recurseUpdateLinks(String pUrl, Binding binding, ParsedRequirement parsedRequirement, Map<ParsedRequirement, RichArtifact> map, InternalHttpExecutionContext context, OperationReport report) throws Exception
	{
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "recurseUpdateLinks", pUrl);
		RichArtifact richArtifact = map.get(parsedRequirement);
		if (richArtifact != null)
		{
			// The binding's first declared type takes precedence, and the parsed requirement's
			// type is used only when the binding has none.
			String sourceTypeURI = null;
			// Generate a list of links (in RRS format) for *this* artifact.
			// The source type comes from the binding if it has one.
			if ( binding.getOfTypeList().size() > 0 )
			{
				// Use the type from the binding.
				sourceTypeURI = binding.getOfTypeList().get(0);
			}
			else
			{
				sourceTypeURI = parsedRequirement.getType();
			}
			// Each image of the artifact gets an embedding link from this binding's URL.
			richArtifact.links.addAll(createLinks(context, binding.getUrl(), sourceTypeURI, RRMType.WellKnownLinkType.Embedding.getResource().getURI(), richArtifact.image));
			// Now create a source link to self.
			richArtifact.links.add(createSourceAssociation(context, binding.getUrl(), parsedRequirement));

			// Comments are saved against the binding's URL using the requirement's stored content,
			// and then reported in the same artifact entry.
			persistComments(context, pUrl, parsedRequirement, binding.getUrl(), richArtifact, parsedRequirement.getContent());
			
			report.addArtifact(binding.getUrl(), parsedRequirement.getType(), getFormat(context, richArtifact.artifact), richArtifact.comments,  richArtifact.image, richArtifact.links);
		}
		List<Binding> childrenBindings = binding.getChildren();
		List<ParsedRequirement> childrenReqs = parsedRequirement.getChildren();
		
		// If either child list is null, the walk stops below this node.
		if ( childrenBindings != null && childrenReqs != null )
		{
			for (int i = 0; i < childrenBindings.size(); i++)
			{
				recurseUpdateLinks(pUrl, childrenBindings.get(i), childrenReqs.get(i), map, context, report );
			}
		}
		perfLog.endTiming();
	}
	
	private IModuleCreator createModuleCreator(InternalHttpExecutionContext httpContext, IProgressMonitor monitor)
	{
        return ModuleCreator.create(httpContext, monitor);
	}


	/**
	 * Builds the binding tree for the parsed requirements, saving the images of each artifact.
	 */
	protected void recursePersist(Iterator<String> ids, Map<ParsedRequirement, RichArtifact> bindingMap, OperationReport report, InternalHttpExecutionContext context, String pUrl, ParsedRequirement parsedRequirement,
			Object parent) throws Exception
	{
		// Depth-first walk that builds one binding per non-root requirement and attaches it to
		// parent, which is the Module for the root's children and otherwise the parent
		// requirement's Binding.
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "recursePersist", pUrl);
		// Starts as the parent so that, for the root, the children loop below attaches them
		// straight to the parent.
		Object binding = parent;
		
		
		//Skip the root
		if(parsedRequirement.getParent() != null)
		{
			//Check to see if this is an embedded artifact, if it is an embedded artifact we're just want to add 
			//a binding and not an artifact.
			if(!parsedRequirement.getIsEmbeddedArtifact())
			{
				// For each non-embedded parsed requirement, we instantiate a requirement
				// along with descriptors for any as yet unfetched elements (images, links). 
				// The new bindings are added to the parent binding.
				Node content = parsedRequirement.getContent();

				List<Element> nodeListToList = XPathParser.nodeListToList(XPathParser.findNodes("//xhtml:img", content));
				for (Element res: nodeListToList)
				{
				    // keep the img element, but replace its text content
				    res.setTextContent(" ");
				}
				
				// Heading list numbers are removed from the content before the requirement model
				// is built from it.
				removeTags(content, "headingListNumber");
				
				// Fails with an assertion error when the requirement has no type, before any model
				// or image is created.
				Assert.isNotNull(parsedRequirement.getType(), "Parsed Requirement does not have type");
    			
				RichArtifact richArtifact = createRequirementModel(ids, context, pUrl, content, parsedRequirement);
				
				// When a model was produced, the binding is built from its RDF model at a new
				// placeholder URL.
				if (richArtifact.artifact != null)
				{
					String placeHolder = storage.getPlaceHolderUrl();
					richArtifact.artifact.setUrl(placeHolder);
					Model model = richArtifact.artifact.getModel();
					binding = Binding.fromModel(model, placeHolder);
				}
				
				content.normalize();
				String uid = null;
				// Each image is created as a wrapped-resource artifact named after the last path
				// segment of its wrapped URI, and only the first non-null uid returned is kept.
				if (richArtifact.image.size() > 0)
				{
                    // Store each generated image as a wrapped resource,
                    // keeping the first uid returned.
					
					for( RichArtifact.RichTextImage richImage : richArtifact.image)
					{
						URIUtil.ParsedURI parse = URIUtil.parse(richImage.wrappedResourceURI);
						String name = parse.toPath().lastSegment();
						ArtifactParams params = context.getStorageParams().as(ArtifactParams.class);
						params.setContentType(richImage.contentType.getMimeType());
						params.setBinaryData(richImage.data);
						params.setURI(RRCConstants.Service.WrappedResources.getServiceURI().getJFSStorageAreaResourceUrl());
						params.setName(name);

						params.setModel(createWrappedModel(context, richImage.name, richImage.type));

						IServiceResponse response = IArtifactService.CREATE.create(params).execute();
						if(response.getProperty("uid") != null && uid == null){
							uid = response.getProperty("uid").toString();
						}						
					}
				}

				// A requirement that is only one image, with no text, is replaced by a binding to
				// that image resource. Its uid is parsed as a decimal BigInteger to become the
				// bound identifier.
				if(richArtifact.image.size() == 1 && !hasText(content)){
                    //Then replace this binding with an wrapped resource.
					//This binding is *not*, a bookmark to the parent artifact.
					String placeHolder = storage.getPlaceHolderUrl();
					binding = new Binding(placeHolder,richArtifact.image.get(0).resourceURI);
					if(uid != null){
						((Binding)binding).setBoundIdentifier(new BigInteger(uid));
					}
				}

				// Registered even when the binding was replaced, so links and comments are still
				// added for image-only requirements.
				bindingMap.put(parsedRequirement, richArtifact);
				// For headings, the primary-text value is re-parsed as XML and replaced by its
				// sanitized form.
				if(parsedRequirement.isContentNodeAHeading(true)){
					((Binding)binding).setHeading(true);
					
					String primaryText = Activator.getInstance().getProjectTypeSystem(pUrl, context.getConfiguration()).getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.PrimaryText).getURI();
					if(((Binding)binding).getAttributeIfExists(primaryText) != null){
						String primatyTextValue = ((Binding)binding).getAttribute(primaryText).getAttrValue();
						((Binding)binding).getAttribute(primaryText).setAttrValue(sanitizeHeadingNode(XMLUtil.parse(new StringReader(primatyTextValue))));
					}
				}

				parsedRequirement.setContent(content);
				content = null;
				
				// From here the map entry points at the final binding, which recurseUpdateLinks
				// uses for the format in the report.
				richArtifact.artifact = (Binding)binding;
                currentImage += richArtifact.image.size();
				currentComment += richArtifact.comments.size();
			}
			else
			{
				// Embedded artifacts keep only their source reference without its fragment; for
				// example, "a/b#c" becomes "a/b". No artifact is saved for them, and they are
				// reported at once with no format and empty lists.
				String src = parsedRequirement.getSrc();
        			int separator = src.indexOf('#');
        			if ( separator != -1 )
        			{
        				src = src.substring(0, separator);
        			}
				binding = new Binding(null, src);
				// No artifact is created here, only a binding, but it is added to the report already!
				//TODO, need to get value for comments, images, links
				List<String> comments = new ArrayList<String>();
				List<RichArtifact.RichTextImage> images = new ArrayList<RichArtifact.RichTextImage>();
				List<String> links= new ArrayList<String>();
		       report.addArtifact(src, parsedRequirement.getType(), null, comments, images, links);
			}

			//Update the url so it's a path to the assets not just /placehoolder on the module
			String bindUrl = storage.getPlaceHolderUrl();
			// Makes each binding URL unique: a trailing "/placeholder" becomes "/" followed by a
			// new UUID, and any other placeholder just has a UUID appended.
			if(bindUrl.endsWith("/placeholder"))
			{
				bindUrl = bindUrl.replace("/placeholder", Character.toString('/') + UUID.generate().getUuidValue());
			}
			else
			{
				bindUrl = bindUrl + UUID.generate().getUuidValue();
			}
			((Binding) binding).setUrl(bindUrl);

			// Only the root's direct children see the Module as parent; deeper ones receive a
			// Binding.
			if(parent instanceof Module)
				((Module)parent).addChild((Binding) binding);
			else
				((Binding)parent).addChild((Binding) binding);

   			//Update the count
			mon.worked(1);
			// Counts every non-root requirement, embedded ones included, so currentArtifact ends
			// equal to totalArtifacts only if getChildren(true) counts the same set.
			currentArtifact++;
			mon.subTask(NLS.bind(RRSNLS.getNLS(ServerMessages.class).ModuleRequirementPersistence_status_report, new Object[]{currentArtifact, totalArtifacts, currentImage, totalImages, currentComment, totalComments}));
		}
		
		// this recursion adds the bindings to the Binding tree.
		List<ParsedRequirement> children = parsedRequirement.getChildren();
		// Each child is attached under this node's binding; for the root, that is the Module
		// passed in as parent.
		for (ParsedRequirement child : children)
		{
			recursePersist(ids, bindingMap, report, context, pUrl, child, binding);
		}
		
		perfLog.endTiming();
	}

	/**
	 * Only meaningful once persist has assigned storage, since it returns the storage's
	 * placeholder URL.
	 */
	@Override
	protected String getArtifactPlaceholder()
	{
	    return storage.getPlaceHolderUrl();
	}
}
