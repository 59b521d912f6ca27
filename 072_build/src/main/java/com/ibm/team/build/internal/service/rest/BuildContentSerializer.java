/*
 * Serializes build items and virtual build DTOs to HTTP responses, choosing the representation
 * from the item's type and from the request. For build results and build engines, an Accept header
 * that names the OSLC compact type or the Jazz compact rendering type gets a compact document from
 * BuildCompactRenderer; any other request for them goes to the base CRUD serializer. Contribution
 * content and non-attachment content are streamed raw from the content service as a long-cached
 * download tagged with an ETag. Result presentations and engine status records requested as HTML
 * are rendered to an uncached page, with a right-to-left attribute added for Arabic and Hebrew
 * locales.
 */
package com.ibm.team.build.internal.service.rest;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildNonAttachmentContentDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionContentDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultPresentationDTO;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.BaseCrudSerializer;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.ICrudService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Content Serializer for the build result contribution content.
 * 
 *  @see BuildResultContributionContentDTO
 */
public class BuildContentSerializer extends BaseCrudSerializer {

	/**
	 * Header name used to mark streamed content as a download.
	 */
	private static final String CONTENT_DISPOSITION = "Content-Disposition"; //$NON-NLS-1$
	
	/**
	 * Media type matched by prefix against Accept entries to select the Jazz compact rendering.
	 */
	private static final String COMPACT_RENDERING_TYPE = "application/x-jazz-compact-rendering"; //$NON-NLS-1$

	/**
	 * Media type matched by prefix against Accept entries to select the OSLC compact document; it
	 * is also the response content type for that path.
	 */
	private static final String OSLC_COMPACT_TYPE = "application/x-oslc-compact+xml"; //$NON-NLS-1$
	
	/**
	 * Source of the raw bytes streamed by the common serializeContent.
	 */
	private IContentService fContentService;
	/**
	 * The CRUD service viewed as an AbstractService, used to look up the item service and the
	 * request's repository URL for each renderer.
	 */
	private AbstractService fService;

	/**
	 * Construct a build content serializer for result contribution content.
	 * 
	 * @param crudService
	 * @param contentService
	 * @param repositoryURL
	 */
	public BuildContentSerializer(ICrudService crudService, IContentService contentService, String repositoryURL) {
		super(crudService, repositoryURL);
		this.fContentService = contentService;
		// The cast requires crudService to be an AbstractService; any other implementation fails
		// here with a ClassCastException.
		this.fService = (AbstractService) crudService;
	}

	@Override
	public void serializeItem(HttpServletRequest request, HttpServletResponse response, Location loc, IItem item) throws IOException {
		// OSLC is tested before compact rendering, so an Accept header listing both types gets the
		// OSLC form.
		if (item instanceof IBuildResult && isOslcCompact(request)) {
			serializeOslcCompact(request, response, loc, (IBuildResult) item);
		} else if (item instanceof IBuildResult && isCompactRendering(request)) {
			serializeCompactRendering(request, response, loc, (IBuildResult) item);
		} else if (item instanceof IBuildEngine && isOslcCompact(request)) {
		    serializeOslcCompact(request, response, loc, (IBuildEngine) item);
		} else if (item instanceof IBuildEngine && isCompactRendering(request)) {
		    serializeCompactRendering(request, response, loc, (IBuildEngine) item);
		} else {
			super.serializeItem(request, response, loc, item);
		}
	}
	
	/**
	 * Splits Accept on commas, trims each entry and matches by prefix, so parameters are tolerated
	 * and quality values are ignored; for example "text/html,
	 * application/x-oslc-compact+xml;q=0.1" returns true. A missing header returns false.
	 */
	private boolean isOslcCompact(HttpServletRequest request) {
		String header = request.getHeader("Accept"); //$NON-NLS-1$
		if (header != null) {
			String[] accepts = header.split(","); //$NON-NLS-1$
			for (int i = 0; i < accepts.length ; i++) {
				if (accepts[i].trim().startsWith(OSLC_COMPACT_TYPE)) return true;
			}
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Same prefix test as isOslcCompact, but for the Jazz compact rendering type.
	 */
	private boolean isCompactRendering(HttpServletRequest request) {
		String header = request.getHeader("Accept"); //$NON-NLS-1$
		if (header != null) {
			String[] accepts = header.split(","); //$NON-NLS-1$
			for (int i = 0; i < accepts.length ; i++) {
				if (accepts[i].trim().startsWith(COMPACT_RENDERING_TYPE)) return true;
			}
			return false;
		} else {
			return false;
		}
	}
	
	@Override
	public void serializeVirtual(HttpServletRequest request, HttpServletResponse response, Location location, IVirtual item) throws IOException {
		// Content DTOs are served whatever the Accept header says, while presentation DTOs are
		// rendered here only for HTML-style requests and otherwise fall through to the base class.
		if (item instanceof BuildResultContributionContentDTO) {
			serializeContent(request, response, location, (BuildResultContributionContentDTO)item);
		} else if (item instanceof BuildNonAttachmentContentDTO) {
		    serializeContent(request, response, location, (BuildNonAttachmentContentDTO)item);
		}
		else if (item instanceof BuildResultPresentationDTO && isPresentationRequest(request, location)) {
		    serializeResultPresentation(request, response, location, (BuildResultPresentationDTO)item);
        } else if (item instanceof BuildEngineStatusRecordDTO && isPresentationRequest(request, location)) {
            serializeEnginePresentation(request, response, location, (BuildEngineStatusRecordDTO)item);
		} else {
			super.serializeVirtual(request, response, location, item);
		}
	}

    /**
     * Renders an engine status record as an HTML page that is marked not to be cached.
     */
    private void serializeEnginePresentation(HttpServletRequest request, HttpServletResponse response, Location loc, BuildEngineStatusRecordDTO presentation) throws IOException {
        response.setContentType(HttpUtil.MediaType.HTML.toString());
        response.setCharacterEncoding(HttpUtil.CharsetEncoding.UTF8.toString());
        response.setStatus(HttpServletResponse.SC_OK);
        ServerHttpUtil.noCache(response);
        String oslc = request.getParameter("oslc"); //$NON-NLS-1$
        // Only the value "true", in any case, turns on OSLC mode; a missing or other value leaves
        // it off.
        boolean isOslc = (oslc == null) ? false : oslc.equalsIgnoreCase("true"); //$NON-NLS-1$
        String page = new BuildEngineHtmlRenderer(
                (IRepositoryItemService)fService.getService(IRepositoryItemService.class), 
                fService.getRequestRepositoryURL()).render(loc, presentation, isOslc);
        // Java reports Hebrew with the legacy code "iw", which is why that code is tested instead
        // of "he".
        String lang =  request.getLocale().getLanguage();
        // The renderer leaves a {bidiattr} placeholder; for "ar" it becomes " dir='rtl'
        // lang='ar'", and for any other language it is removed so the literal marker never reaches
        // the page.
        if (lang.equals("ar") || lang.equals("iw"))  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            page = page.replace("{bidiattr}", " dir='rtl' lang='"+lang+"'"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        else
            page = page.replace("{bidiattr}", ""); //$NON-NLS-1$ //$NON-NLS-2$
        response.getWriter().print(page);
        response.getWriter().flush();       
    }
    
    /**
     * Overload for build results; serializeItem picks it through the cast to IBuildResult, and the
     * IBuildEngine overload below through the cast to IBuildEngine.
     */
    private void serializeOslcCompact(HttpServletRequest request, HttpServletResponse response, Location location, IBuildResult item) throws IOException {
		response.setContentType(OSLC_COMPACT_TYPE);
		response.setCharacterEncoding(HttpUtil.CharsetEncoding.UTF8.toString());
		response.setStatus(HttpServletResponse.SC_OK);
		response.getWriter().print(new BuildCompactRenderer((IRepositoryItemService) fService.getService(IRepositoryItemService.class),
				fService.getRequestRepositoryURL()).renderOslc(item, location));
		response.getWriter().flush();
	}

	/**
	 * Writes the Jazz compact rendering of a build result with the compact rendering media type.
	 */
	private void serializeCompactRendering(HttpServletRequest request, HttpServletResponse response, Location location, IBuildResult item) throws IOException {
		response.setContentType(COMPACT_RENDERING_TYPE);
		response.setCharacterEncoding(HttpUtil.CharsetEncoding.UTF8.toString());
		response.setStatus(HttpServletResponse.SC_OK);
		response.getWriter().print(new BuildCompactRenderer((IRepositoryItemService) fService.getService(IRepositoryItemService.class),
				fService.getRequestRepositoryURL()).renderJazz(item, location));
		response.getWriter().flush();
	}

	/**
	 * Same OSLC compact output as the build-result overload, but rendered for a build engine.
	 */
	private void serializeOslcCompact(HttpServletRequest request, HttpServletResponse response, Location location, IBuildEngine item) throws IOException {
         response.setContentType(OSLC_COMPACT_TYPE);
         response.setCharacterEncoding(HttpUtil.CharsetEncoding.UTF8.toString());
         response.setStatus(HttpServletResponse.SC_OK);
         response.getWriter().print(new BuildCompactRenderer((IRepositoryItemService) fService.getService(IRepositoryItemService.class),
                 fService.getRequestRepositoryURL()).renderOslc(item, location));
         response.getWriter().flush();
    }

    /**
     * Jazz compact rendering for a build engine, mirroring the build-result overload.
     */
    private void serializeCompactRendering(HttpServletRequest request, HttpServletResponse response, Location location, IBuildEngine item) throws IOException {
        response.setContentType(COMPACT_RENDERING_TYPE);
        response.setCharacterEncoding(HttpUtil.CharsetEncoding.UTF8.toString());
        response.setStatus(HttpServletResponse.SC_OK);
        response.getWriter().print(new BuildCompactRenderer((IRepositoryItemService) fService.getService(IRepositoryItemService.class),
                fService.getRequestRepositoryURL()).renderJazz(item, location));
        response.getWriter().flush();
    }

    /**
     * True only for a virtual location whose path starts with one of the two presentation
     * prefixes, and only when the request accepts HTML, any type, or an unrecognised type.
     */
    private boolean isPresentationRequest(HttpServletRequest request, Location location) {
		if (location.isVirtual() && 
		    (location.getVirtualPath().startsWith("build/resultpresentation") || location.getVirtualPath().startsWith("build/enginestatusrecord")) //$NON-NLS-1$ //$NON-NLS-2$
			&&	requestAccepts(request, HttpUtil.MediaType.HTML, HttpUtil.MediaType.ANY, HttpUtil.MediaType.UNKNOWN))
			return true;
		else
			return false;
	}

	/**
	 * A recognised _mediaType query parameter takes precedence, and the Accept header is not
	 * consulted at all.
	 */
	private boolean requestAccepts(HttpServletRequest request, HttpUtil.MediaType... types) {
		String mediaTypeParam = request.getParameter("_mediaType"); //$NON-NLS-1$
		HttpUtil.MediaType mediaType = HttpUtil.MediaType.fromString(mediaTypeParam);
		if (mediaType != null) {
			for (HttpUtil.MediaType type : types) {
				if (type == mediaType) return true;
			}
			return false;
		}
		
		String acceptHeader = request.getHeader("Accept"); //$NON-NLS-1$
		// Each Accept entry is cut at its first ';', so "text/html;q=0.9" is compared as
		// "text/html".
		List<String> typeSpecs = HttpUtil.splitHashRuleHeader(acceptHeader);
		boolean anyKnown = false;
		Iterator<String> iterator = typeSpecs.iterator();
		while (iterator.hasNext()) {
			String typeSpec = iterator.next();
			int index = typeSpec.indexOf(';');
			if (index != -1) typeSpec = typeSpec.substring(0, index);
			mediaType = HttpUtil.MediaType.fromString(typeSpec);
			// Entries that are not a known media type are skipped without counting as known.
			if (mediaType == null) continue;
			anyKnown = true;
			for (HttpUtil.MediaType type : types) {
				if (type == mediaType) return true;
			}
		}
		// If the header named a known type but none of the allowed ones, the request is refused.
		if (anyKnown) return false;
		// When nothing recognisable was found, the request is accepted only if UNKNOWN is among
		// the allowed types; isPresentationRequest passes it, so such requests get HTML.
		for (HttpUtil.MediaType type : types) {
			if (type == HttpUtil.MediaType.UNKNOWN) return true;
		}
		return false;
	}

	/**
	 * Same flow as serializeEnginePresentation, but it uses BuildHtmlRenderer for a build result
	 * presentation.
	 */
	private void serializeResultPresentation(HttpServletRequest request, HttpServletResponse response, Location loc, BuildResultPresentationDTO presentation) throws IOException {
		response.setContentType(HttpUtil.MediaType.HTML.toString());
		response.setCharacterEncoding(HttpUtil.CharsetEncoding.UTF8.toString());
		response.setStatus(HttpServletResponse.SC_OK);
		ServerHttpUtil.noCache(response);
		String oslc = request.getParameter("oslc"); //$NON-NLS-1$
		boolean isOslc = (oslc == null) ? false : oslc.equalsIgnoreCase("true"); //$NON-NLS-1$
		String page = new BuildHtmlRenderer(
				(IRepositoryItemService)fService.getService(IRepositoryItemService.class), 
				fService.getRequestRepositoryURL()).render(loc, presentation, isOslc);
		String lang =  request.getLocale().getLanguage();
		if (lang.equals("ar") || lang.equals("iw")) //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			page = page.replace("{bidiattr}", " dir='rtl' lang='"+lang+"'"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		else
			page = page.replace("{bidiattr}", ""); //$NON-NLS-1$ //$NON-NLS-2$
		response.getWriter().print(page);
		response.getWriter().flush();		
	}
	
	/**
	* Serialize the content of a build result contribution content.
	* 
	* @param request The current HTTP servlet request; not used
	* @param response The HTTP servlet response.
	* @param location The request location.
	* @param contributionContentDTO The build result contribution content DTO
	* @throws IOException
	*/
	private void serializeContent(HttpServletRequest request, HttpServletResponse response, Location location, BuildResultContributionContentDTO contributionContentDTO) throws IOException {
		// The bytes come from the contribution's extended data, reached through the DTO's wrapped
		// contribution.
		IBuildResultContribution contribution = contributionContentDTO.getContributionDTO().getContribution();
		IContent content = contribution.getExtendedContributionData();
		// The ETag is the contribution's internal UUID, which requires the contribution to be a
		// BuildResultContribution.
		String eTag = ((BuildResultContribution)contribution).getInternalId().getUuidValue();
		serializeContent(response, content, eTag);
	}
	
	/**
	 * Serialize the content of the (non-attachment) content.
	 * 
	 * @param request The current HTTP servlet request; not used
	 * @param response The HTTP servlet response.
	 * @param location The request location.
	 * @param contentDTO The non-attachment build content DTO
	 * @throws IOException
	 */
	private void serializeContent(HttpServletRequest request, HttpServletResponse response, Location location, BuildNonAttachmentContentDTO contentDTO) throws IOException {
        IContent content = contentDTO.getContent();
    	// Here the ETag is the content's own UUID instead of an owning item's ID.
    	String eTag = content.getContentId().getUuidValue();
    	serializeContent(response, content, eTag);
	}
	
	/**
	 * Common code for serializing content.
	 * 
	 * @param response
	 * @param content
	 * @param eTag
	 * @throws IOException
	 */
	private void serializeContent(HttpServletResponse response, IContent content, String eTag) throws IOException {
		// Content-Length comes from the stored raw length, so it has to match the bytes that
		// retrieveContent writes.
		String lengthString = Long.toString(content.getRawLength());
    	String characterEncoding = content.getCharacterEncoding();
    	// The charset is set only when the content records one, which leaves the container default
    	// in place otherwise.
    	if (characterEncoding != null) {
    		response.setCharacterEncoding(characterEncoding);
    	}		
    	// The stored content type is passed through SecurityHelper before use, not echoed as is.
    	response.setContentType(SecurityHelper.getContentTypeForUntrustedRequest(content.getContentType()));
    	response.setHeader("Content-Length", lengthString); //$NON-NLS-1$
    	// A bare "attachment" disposition with no file name tells browsers to download the
    	// content, not display it.
    	response.setHeader(CONTENT_DISPOSITION, "attachment"); //$NON-NLS-1$
    	// The content is cached without expiry and the ETag is quoted as HTTP requires, e.g.
    	// "\"<uuid>\"".
    	response.setHeader("Cache-Control", ServerHttpUtil.neverExpiresCacheControlValue()); //$NON-NLS-1$
    	response.setHeader("ETag", String.format("\"%s\"", eTag)); //$NON-NLS-1$ //$NON-NLS-2$
    	// Status and headers are set before the output stream is opened, because writing the body
    	// commits them.
    	response.setStatus(HttpServletResponse.SC_OK);
    	try {
    		fContentService.retrieveContent(content, response.getOutputStream());
    	} catch (TeamRepositoryException exception) {
    		// A retrieval failure is reported as 400 with the exception text; sendError can only
    		// do this while the response is still uncommitted.
    		response.sendError(HttpServletResponse.SC_BAD_REQUEST, exception.toString());
    	}
	}
}
