/*
 * Turns a tree of parsed requirements into stored artifacts with one bulk request, then links and
 * reports each saved artifact. persist reserves as many URIs as the tree has images and keeps only
 * their trailing slugs. recursePersist then walks the tree children-first, building a RichArtifact
 * for each non-root node and drawing slugs from one shared iterator. persist queues create
 * requests for those artifacts and for their images, and tags artifact requests with user data
 * "art". After the bulk call it handles each tagged response by looking up the requirement and
 * images that were moved into a map before sending. The progress fields are shared with
 * recursePersist, so persist resets them before recursing.
 */
package com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.persistence;

import com.google.common.base.Throwables;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.process.IProjectAreaService;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.ParserConfiguration;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.RichArtifact;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.parsing.OperationReport;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.parsing.ParsedRequirement;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.uid.IReserveURIService;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Node;

/**
 * Persist errything as artifacts.
 * 
 */
public class FlatRequirementPersistence extends BasePersistence implements PersistenceStrategy {

	/**
	 * Child monitor that receives half of the overall 100 units; recursePersist ticks it once per
	 * artifact, so it must be set before recursion starts.
	 */
	private SubMonitor mon;
	private int currentArtifact;
	private int currentImage;
	private int currentComment;
	/**
	 * Totals are taken from the root before recursion and are the denominators in the status
	 * message; totalImages also sets how many URIs are reserved.
	 */
	private int totalArtifacts;
	private int totalImages;
	private int totalComments;
	
	private int sequence;
	private int total;
	
	/**
	 * Keyed by each artifact's richArtifactUniqueID; filled while requests are built and read back
	 * when the matching bulk response arrives.
	 */
	private HashMap<String, RichArtifactReferences> richArtifactGUIDTOParsedRequirement = new HashMap<String, RichArtifactReferences>();
	
	/**
	 * Holds the requirement and images detached from a RichArtifact before the bulk save, so the
	 * response loop can recover them by ID.
	 */
	private static class RichArtifactReferences
	{
		private ParsedRequirement req;
		private List<RichArtifact.RichTextImage> images;
		
		public RichArtifactReferences( ParsedRequirement req, List<RichArtifact.RichTextImage> images ) 
		{
			this.req = req;
			this.images =images;
		}
		
		public ParsedRequirement getParsedRequirement() {
			return this.req;
		}
		
		public List<RichArtifact.RichTextImage> getImages() {
			return this.images;
		}
		
			
	}

	@Override
	public void persist(int sequence, int total, final OperationReport report,
			final InternalHttpExecutionContext context,
			final ParserConfiguration settings, final ParsedRequirement rootRequirement, IProgressMonitor monitor) {
		
		this.sequence = sequence;
		this.total = total;
		
		super.persist(context, settings, rootRequirement, monitor);

		currentArtifact=0;
		currentImage=0;
		currentComment = 0;		
		// totalArtifacts also sets the work units of mon, one per artifact built by
		// recursePersist.
		totalArtifacts=rootRequirement.getChildren(true).size();
		totalImages = rootRequirement.getImages(true);
		totalComments=rootRequirement.getCommentList().size();
		

		
		// Reserve sufficient URIs for all images
		IReserveURIService alloc = (IReserveURIService)Activator.getInstance().getService(IReserveURIService.class);
		// Reserves one URI for each image counted under the root, all under the resources service
		// URL.
		List<String> reserveURIs = alloc.reserveURIs(totalImages, RRCConstants.Service.Resources.getServiceURI().getRRSFrontingResourceUrl());
		List<String> reservedURISlugs = Lists.newArrayListWithCapacity(totalImages);
		
		// Strip out just slugs from reserved URIs, for later use
		for (String currentURI : reserveURIs)
		{
			// For a URI ending in "/res/abc" this keeps "abc"; if a URI had no slash, lastIndexOf
			// gives -1 and the whole string is kept.
			reservedURISlugs.add(currentURI.substring(currentURI.lastIndexOf("/")+1));
		}
		
		// A single iterator is shared across the whole recursion, so artifacts draw distinct slugs
		// in the order they are visited.
		final Iterator<String> urlIterator = reservedURISlugs.iterator();
		
		
		// The overall monitor has 100 units; mon takes 50 of them and is then re-scaled to
		// totalArtifacts units.
		SubMonitor totalMon = SubMonitor.convert(monitor, NLS.bind(RRSNLS.getNLS(ServerMessages.class).FlatRequirementPersistence_source, rootRequirement.getSourceName()), 100);
		mon=totalMon.newChild(50);
		mon.beginTask("", totalArtifacts);

		try {
		          
		      IProjectAreaService av = (IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class);
		      // The project URL of the output folder feeds both model building and comment
		      // persistence.
		      final String pUrl = av.getProjectForResource(settings.getOutputFolderURI(), context);
		             
		      String vvcConfiguration = context.getConfiguration();
		      // Starting at level 0 means the root itself yields no artifact, only its descendants
		      // do.
		      final Collection<RichArtifact> artifacts = recursePersist(urlIterator, report,context, pUrl, rootRequirement, 0);
		      	
		    final List<IServiceRequest> requests = Lists.newArrayListWithExpectedSize(artifacts.size());
		    
		    // consumingIterable removes each artifact from the collection as it is visited, so the
		    // built list empties while requests are queued.
		    for (RichArtifact art : Iterables.consumingIterable(artifacts)) {
				final Model model = art.artifact.getModel();
				// A requirement that is exactly one image with no text gets no artifact request
				// and only its image is saved; two images, zero images or any text still create
				// the artifact.
				if (art.image.size()!=1 || hasText(art.req.getContent())) {
					ArtifactParams params = ((ArtifactParams) context.getStorageParams()
							.as(ArtifactParams.class))
							.setFolderURI(settings.getOutputFolderURI())
							.setModel(model)
							.setContentType(HttpContentTypes.RdfXml.getMimeType())
							.setPlaceholder(getArtifactPlaceholder());
					// The "art" user data is what later tells artifact responses apart from image
					// responses.
					params.setUserData("art", art); //$NON-NLS-1$
					params.setConfigurationUri(vvcConfiguration);
					requests.add(IArtifactService.CREATE.create(params));
				}
				

				// Each image is saved as a binary wrapped resource, named after the last path
				// segment of its wrappedResourceURI.
				for (RichArtifact.RichTextImage i : art.image) {
					URIUtil.ParsedURI parse = URIUtil.parse(i.wrappedResourceURI);
					String name = parse.toPath().lastSegment();
				    ArtifactParams params = (ArtifactParams) context.getStorageParams()
				            .as(ArtifactParams.class);
				    params.setContentType(i.contentType.getMimeType());
				    params.setBinaryData(i.data);
				    params.setURI(RRCConstants.Service.WrappedResources.getServiceURI().getJFSStorageAreaResourceUrl());
				    params.setName(name);
				    params.setModel(createWrappedModel(context, i.name, i.type));
				    params.setFolderURI(settings.getOutputFolderURI());
 				    params.setConfigurationUri(vvcConfiguration);
				    requests.add(IArtifactService.CREATE.create(params));
				}
				
				
				// The requirement and images move into the map and are cleared on the artifact;
				// the response loop reads them only through the map.
				if (art.req != null)
				{
					richArtifactGUIDTOParsedRequirement.put(art.richArtifactUniqueID, new RichArtifactReferences( art.req, art.image) );
					art.req = null;
					art.image = null;
				}
				
			}
		            
		   mon.subTask(NLS.bind(RRSNLS.getNLS(ServerMessages.class).FlatRequirementPersistence_saving_artifacts, totalArtifacts));
		   // All queued requests go out in one bulk call; responses are matched back through user
		   // data, not by their position.
		   Collection<IServiceExchange> bulk = CoreServices.bulk(context.getStorageParams(), requests);
		   mon.worked(40);

		   mon.subTask(RRSNLS.getNLS(ServerMessages.class).FlatRequirementPersistence_creating_links_comments);
		        
		   IProjectTypeSystem typeSystem=Activator.getInstance().getProjectTypeSystem(context.getProjectContext(), context.getConfiguration());
		   String wrapperArtifactFormatURI = typeSystem.getWellKnownArtifactFormat(RRMType.ArtifactFormats.WrapperResource).getURI();
		        
		   for (IServiceExchange br : Iterables.consumingIterable(bulk)) {
		            RichArtifact art = (RichArtifact) br.getRequest()
		                .getParameters().getUserData("art"); //$NON-NLS-1$
		            
		            // An untagged response came from an image request and is reported with the
		            // configured image type and the wrapper format.
		            if (art == null) {
		            	// this must be an asset - just use the asset by itself
		                report.addArtifact(br.getResponse().getServerPathURI(), settings.getImageURI(),wrapperArtifactFormatURI,
		                        Collections.emptyList(), 
		                        Collections.emptyList(), Collections.emptyList());
		                continue;
		            }
		            
		            RichArtifactReferences raRefs = richArtifactGUIDTOParsedRequirement.get(art.richArtifactUniqueID);
		            ParsedRequirement relatedParsedReq = raRefs.getParsedRequirement();	
		            List<RichArtifact.RichTextImage> relatedRAImages = raRefs.getImages();
		            
		            String url = br.getResponse().getServerPathURI();
		            // The server-assigned URL must be set before links and comments are built,
		            // since both use art.artifact's URL.
		            art.artifact.setUrl(url);
		            // Adds embedding links from this artifact to its images, typed by the first
		            // entry of its type list.
		            art.links.addAll(createLinks(context, url, (String) art.artifact.getOfTypeList().get(0),
		                    RRMType.WellKnownLinkType.Embedding.getResource().getURI(), relatedRAImages));
		            art.links.add(createSourceAssociation(context, url, relatedParsedReq));

		            persistComments(context, pUrl, relatedParsedReq, art.artifact.getUrl(), art, relatedParsedReq.getContent());

		            report.addArtifact(art.artifact.getUrl(), relatedParsedReq.getType(), getFormat(context, art.artifact),
		                    art.comments, relatedRAImages, art.links);
		        }
		    mon.worked(10);

		} catch (Exception e) {
			 // Any exception is rethrown unchecked, wrapped in a RuntimeException if it is
			 // checked; the finally block still marks the monitor done.
			 Throwables.propagate(e);
		} finally {
		    monitor.done();
		}
	}
	
	/**
	 * Recursively persists a ParsedRequirement object.
	 * <p>
	 * This method generates and appends all objects required for save.
	 */
	protected Collection<RichArtifact> recursePersist(final Iterator<String> ids, final OperationReport report,
			final InternalHttpExecutionContext context, final String pUrl, final ParsedRequirement requirement,
			int level) throws Exception {
		// Children are handled before their parent, so a child's artifact precedes its parent's in
		// the returned list and takes its slugs first.
		List<RichArtifact> artifacts = Lists.newArrayList();

		List<ParsedRequirement> children = requirement.getChildren();
		for (final ParsedRequirement child : children) {
			artifacts.addAll(recursePersist(ids, report, context, pUrl, child,level+1));
		}

		RichArtifact art = null;
		// The root at level 0 is skipped; every deeper node yields exactly one RichArtifact.
		if (level > 0) {//ignore 0 level
			Node content = requirement.getContent();
			art = createRequirementModel(ids, context, pUrl, content, requirement);
			art.req = requirement;
			artifacts.add(art);
			mon.worked(1);
			currentArtifact++;
			// These running counts are shown against the totals in the status message.
			currentImage+=art.image.size();
			currentComment+=art.comments.size();
			mon.subTask(NLS.bind(RRSNLS.getNLS(ServerMessages.class).FlatRequirementPersistence_status_report, new Object[]{currentArtifact, totalArtifacts, currentImage, totalImages, currentComment, totalComments}));
		}

		return artifacts;
	}
}
