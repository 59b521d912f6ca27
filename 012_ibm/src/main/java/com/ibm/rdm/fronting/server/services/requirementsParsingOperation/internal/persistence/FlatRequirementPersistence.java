/*
 * Turns a tree of parsed requirements into separately stored artifacts in one output folder: one
 * artifact per requirement below the root, plus one wrapped-resource artifact per embedded image.
 * persist walks the tree bottom-up through recursePersist to build RichArtifact models, queues a
 * create request for each artifact and each image, and sends them all in one bulk call. From each
 * response it then links the artifact to its images and its source requirement, stores its
 * comments and records it in the OperationReport. The map keyed by unique id carries each
 * artifact's requirement and images from the queuing pass to the response pass.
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
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.ParserConfiguration;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.RichArtifact;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.parsing.OperationReport;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.parsing.ParsedRequirement;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.uid.IReserveURIService;
import com.ibm.rdm.fronting.server.util.IProjectAreaService;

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
 * This persister creates a flat list of requirement artifacts in the output folder.
 * 
 * Each parsed requirement below the root becomes its own artifact; embedded images are
 * stored as wrapped resources and linked to the artifact that embeds them, and each
 * artifact gets a source association back to its parsed requirement.
 */
public class FlatRequirementPersistence extends BasePersistence implements PersistenceStrategy
{

	/**
	 * Child monitor that recursePersist ticks once per artifact; persist must set it before
	 * recursion starts.
	 */
	private SubMonitor mon;

	/**
	 * Running counts of artifacts, images and comments built so far; persist resets them, and they
	 * are used only in the status message that recursePersist posts.
	 */
	private int currentArtifact;

	private int currentImage;

	private int currentComment;

	/**
	 * Totals taken from the root, used as the denominators of that status message; totalImages
	 * also sets how many URIs are reserved.
	 */
	private int totalArtifacts;

	private int totalImages;

	private int totalComments;
	
	private int sequence; // which document is this?
	
	private int total;    // how many documents?

	/**
	 * Filled while requests are queued and read back when the bulk responses arrive, because the
	 * requirement and images are cleared from each RichArtifact in between.
	 */
	private HashMap<String, RichArtifactReferences> richArtifactGUIDTOParsedRequirement = new HashMap<String, RichArtifactReferences>();

	/**
	 * Pairs a parsed requirement with the images embedded in it, once they are detached from their
	 * RichArtifact.
	 */
	private static class RichArtifactReferences {
		private ParsedRequirement req;
		private List<RichArtifact.RichTextImage> images;
		

		public RichArtifactReferences(ParsedRequirement req, List<RichArtifact.RichTextImage> images) {
			this.req = req;
			this.images = images;
		}

		/**
		 * @return the req
		 */
		public ParsedRequirement getParsedRequirement() {
			return req;
		}

		/**
		 * @return the image
		 */
		public List<RichArtifact.RichTextImage> getImages() {
			return images;
		}
		
	}
	
	/**
	 * Expects a non-null monitor, because the finally block calls done on it directly.
	 */
	@Override
	public void persist(int sequence, int total, OperationReport report, InternalHttpExecutionContext context,
			ParserConfiguration settings, ParsedRequirement rootRequirement, IProgressMonitor monitor)
	{
		this.sequence = sequence;
		this.total = total;
		super.persist(context, settings, rootRequirement, monitor);

		// Counters restart at zero so the status message counts only this root's artifacts.
		currentArtifact = 0;
		currentImage = 0;
		currentComment = 0;
		
		totalArtifacts = rootRequirement.getChildren(true).size();
		totalImages = rootRequirement.getImages(true);

		totalComments = rootRequirement.getCommentList().size();
		
		// Reserves one resource URI per image up front and keeps only each URI's last path
		// segment, so a URI ending in /r7 yields the slug r7; the iterator over these slugs is
		// shared by every recursePersist call.
		IReserveURIService alloc = (IReserveURIService) Activator.getInstance().getService(IReserveURIService.class);
		List<String> reserveURIs = alloc.reserveURIs(totalImages,
				RRCConstants.Service.Resources.getServiceURI().getRRSFrontingResourceUrl());
		List<String> reservedURISlugs = Lists.newArrayListWithCapacity(totalImages);
		for (String currentURI : reserveURIs)
		{
			reservedURISlugs.add(currentURI.substring(currentURI.lastIndexOf("/") + 1));
		}
		
		Iterator<String> urlIterator = reservedURISlugs.iterator();

		// The caller's monitor is scaled to 100 units and half goes to mon, whose task is sized to
		// the artifact count so that each tick in recursePersist stands for one artifact.
		SubMonitor totalMon = SubMonitor.convert(monitor, NLS.bind(
				((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).FlatRequirementPersistence_source, rootRequirement.getSourceName()), 100);

		this.mon = totalMon.newChild(50);
		
		this.mon.beginTask("", totalArtifacts);
		try
		{
			
			// Resolves the project that owns the output folder; its URL is passed on to model
			// creation and comment persistence.
			String pUrl = ((IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class))
											.getProjectForResource(settings.getOutputFolderURI(), context);

			// Level 0 marks the root, which yields no artifact of its own.
			Collection<RichArtifact> artifacts = recursePersist(urlIterator, report, context, pUrl, rootRequirement, 0);

			List<IServiceRequest> requests = Lists.newArrayListWithExpectedSize(artifacts.size());
			// consumingIterable removes each RichArtifact from the collection as it is read, so
			// the collection is empty after this loop.
			for (RichArtifact art : Iterables.consumingIterable(artifacts))
			{
				Model model = art.artifact.getModel();
				
				// A requirement made of exactly one image and no text gets no artifact of its own;
				// only its image is stored below. Any other image count, including zero, or any
				// text creates the artifact, tagged with itself as user data "art" so that its
				// response can be matched later.
				if(art.image.size() != 1 || hasText(art.req.getContent()))
				{
					ArtifactParams params = ((ArtifactParams)context.getStorageParams().as(ArtifactParams.class))
							.setFolderURI(settings.getOutputFolderURI())
							.setModel(model)
							.setContentType(HttpContentTypes.RdfXml.getMimeType())
							.setPlaceholder(getArtifactPlaceholder());
					
					params.setUserData("art", art);
					requests.add(IArtifactService.CREATE.create(params));
				}
				
				// Each image becomes its own create request without "art" user data; the response
				// loop uses that absence to tell images apart.
				for (RichArtifact.RichTextImage i : art.image)
				{
					// The stored name is the last path segment of the image's wrapped resource
					// URI.
					URIUtil.ParsedURI parse = URIUtil.parse(i.wrappedResourceURI);
					String name = parse.toPath().lastSegment();
					ArtifactParams params = (ArtifactParams) context.getStorageParams().as(ArtifactParams.class);
					params.setContentType(i.contentType.getMimeType());
					params.setBinaryData(i.data);
					
					params.setURI(RRCConstants.Service.WrappedResources.getServiceURI().getJFSStorageAreaResourceUrl());
					params.setName(name);
					params.setModel(createWrappedModel(context, i.name, i.type));
					params.setFolderURI(settings.getOutputFolderURI());
					requests.add(IArtifactService.CREATE.create(params));
					
				}
				
				// We don't need these anymore since we have associated them with a parsedRequirement in the richArtifactGUIDTOParsedRequirement map
				if(art.req!=null)
				{
					richArtifactGUIDTOParsedRequirement.put(art.richArtifactUniqueID, 
							new RichArtifactReferences(art.req, art.image));
					art.req = null;
					art.image = null;
				}
			}
			
			mon.subTask(NLS.bind(
					((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).FlatRequirementPersistence_saving_artifacts, Integer.valueOf(totalArtifacts)));
			
			// Every queued request goes to storage in one call; the returned exchanges supply the
			// server URLs.
			Collection<IServiceExchange> bulk = CoreServices.bulk(context.getStorageParams(), requests);
			
			mon.worked(40);
			
			mon.subTask(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).FlatRequirementPersistence_creating_links_comments);

			IProjectTypeSystem typeSystem = Activator.getInstance()
					.getProjectTypeSystem(context.getProjectContext());
			String wrapperArtifactFormatURI = typeSystem.getWellKnownArtifactFormat(RRMType.ArtifactFormats.WrapperResource)
					.getURI();
			
			// Also consuming, so each exchange is released once it has been handled.
			for (IServiceExchange br : Iterables.consumingIterable(bulk))
			{
				RichArtifact art = (RichArtifact) br.getRequest().getParameters().getUserData("art");
				// Missing "art" data means an image request, which is reported as a wrapper
				// resource of the configured image type with no comments, images or links.
				if (art == null)
				{
					report.addArtifact(br.getResponse().getServerPathURI(), settings.getImageURI(),
							wrapperArtifactFormatURI, Collections.emptyList(),
							Collections.emptyList(), Collections.emptyList());
					continue;
				}
				
				// Restores the requirement and images that the first loop cleared from art.
				RichArtifactReferences raRefs = richArtifactGUIDTOParsedRequirement.get(art.richArtifactUniqueID);
				ParsedRequirement relatedParsedReq = raRefs.getParsedRequirement();
				List<RichArtifact.RichTextImage> relatedRAImages = raRefs.getImages();

				String url = br.getResponse().getServerPathURI();
				// The server URL exists only after the bulk call, so the artifact URL, the
				// embedding links to its images, the source association and the comments all
				// follow it.
				art.artifact.setUrl(url);
				art.links.addAll(createLinks(context, url, RRMType.WellKnownLinkType.Embedding.getResource().getURI(), relatedRAImages));
				art.links.add(createSourceAssociation(context, url, relatedParsedReq));
				persistComments(context, pUrl, relatedParsedReq, art.artifact.getUrl(), art, relatedParsedReq.getContent());
				
				report.addArtifact(art.artifact.getUrl(), relatedParsedReq.getType(), getFormat(context, art.artifact),
						art.comments, relatedRAImages, art.links);
			}
			mon.worked(10);
		}
		catch (Exception e)
		{
			// Unchecked exceptions are rethrown as they are, and checked ones are wrapped in a
			// RuntimeException.
			Throwables.propagate(e);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Builds the subtree's RichArtifacts in post-order, with every child's artifacts before the
	 * requirement's own. For a root with children A and B, where A has child A1, the order is A1,
	 * A, B.
	 */
	protected Collection<RichArtifact> recursePersist(Iterator<String> ids,
			OperationReport report, InternalHttpExecutionContext context, String pUrl, ParsedRequirement requirement, int level) throws Exception
	{
		List<RichArtifact> artifacts = Lists.newArrayList();
		List<ParsedRequirement> children = requirement.getChildren();
		
		for (ParsedRequirement child: children)
			artifacts.addAll(recursePersist(ids, report, context, pUrl, child, level+1));
		
		RichArtifact art = null;
		// The root at level 0 only holds the tree and produces no artifact.
		if (level > 0)
		{
			Node content = requirement.getContent();
	
			art = createRequirementModel(ids, context, pUrl, content, requirement);
			art.req = requirement;
			artifacts.add(art);
			mon.worked(1);
	
			// These counters add up across the whole tree and feed the status message below.
			currentArtifact ++;
			currentImage += art.image.size();
			currentComment += art.comments.size();
			mon.subTask(NLS.bind(
					((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).FlatRequirementPersistence_status_report, new Object[] {
							Integer.valueOf(currentArtifact), Integer.valueOf(totalArtifacts),
							Integer.valueOf(currentImage), Integer.valueOf(totalImages), Integer.valueOf(currentComment),
							Integer.valueOf(totalComments) }));
		}
		
		return artifacts;
	}
	
}
