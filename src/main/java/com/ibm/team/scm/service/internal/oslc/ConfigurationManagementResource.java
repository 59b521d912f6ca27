/*
 * Serves a configuration-management item as an OSLC resource. Each subclass binds the item type T
 * and supplies the baseline and stream actions. The item is resolved lazily through the resource
 * context and the service getter, then cached, so the ETag, the identifier evaluator, the updater
 * and the redirect all share one resolved instance. Rendering is chosen from the Accept header.
 * Updates must first pass an ETag check built from the item's id and state id.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.rtc.service.internal.oslc.representations.RedirectRepresentation;
import com.ibm.team.rtc.service.oslc.EvaluatedProperty;
import com.ibm.team.rtc.service.oslc.FixedPropertyEvaluator;
import com.ibm.team.rtc.service.oslc.IEvaluatedProperty;
import com.ibm.team.rtc.service.oslc.IOslcProperty;
import com.ibm.team.rtc.service.oslc.IOslcRepresentation;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IOslcResourceType;
import com.ibm.team.rtc.service.oslc.IPropertyEvaluator;
import com.ibm.team.rtc.service.oslc.Namespaces;
import com.ibm.team.rtc.service.oslc.OslcBadRequestException;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.Properties;
import com.ibm.team.rtc.service.oslc.Property;
import com.ibm.team.rtc.service.oslc.Representation;
import com.ibm.team.rtc.service.oslc.ResourceType;
import com.ibm.team.rtc.service.oslc.SimplePropertyEvaluator;
import com.ibm.team.rtc.service.oslc.ValueTypes;
import com.ibm.team.rtc.service.oslc.resources.AbstractResource;
import com.ibm.team.rtc.service.oslc.resources.Compact;
import com.ibm.team.rtc.service.oslc.resources.CompactResource;
import com.ibm.team.rtc.service.oslc.resources.Preview;
import com.ibm.team.rtc.service.oslc.resources.PreviewResource;
import com.ibm.team.rtc.service.oslc.util.IServiceGetter;
import com.ibm.team.rtc.service.oslc.util.MediaUtils;
import com.ibm.team.rtc.service.oslc.util.ResourceUtils;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.service.internal.oslc.utils.ScmUtils;

import java.net.URI;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class ConfigurationManagementResource<T extends IItem> extends AbstractResource {
	
	/**
	 * Resource types and properties in the OSLC configuration vocabulary; the container type alone
	 * comes from the LDP namespace.
	 */
	public static final IOslcResourceType COMPONENT_TYPE = ResourceType.create("Component", Namespaces.OSLC_CONFIG);
	
	public static final IOslcResourceType CONFIGURATION_TYPE = ResourceType.create("Configuration", Namespaces.OSLC_CONFIG);
	
	public static final IOslcResourceType CONTRIBUTION_TYPE = ResourceType.create("Contribution", Namespaces.OSLC_CONFIG);

	public static final IOslcResourceType ACTION_TYPE = ResourceType.create("Action", Namespaces.OSLC_CONFIG);
	
	public static final IOslcResourceType CONTAINER_TYPE = ResourceType.create("Container", Namespaces.LDP);
	
	public static final IOslcProperty ACTION = Property.create("action", Namespaces.OSLC_CONFIG);
	
	public static final IOslcProperty COMPONENT = Property.create("component", Namespaces.OSLC_CONFIG);
	
	public static final IOslcProperty MUTABLE = Property.create("mutable", Namespaces.OSLC_CONFIG);
	
	public static final IOslcProperty PREVIOUS_BASELINE = Property.create("previous-baseline", Namespaces.OSLC_CONFIG);
	
	public static final IOslcProperty CONTRIBUTION = Property.create("contribution", Namespaces.OSLC_CONFIG);
	
	public static final IOslcProperty CONFIGURATION = Property.create("configuration", Namespaces.OSLC_CONFIG);
	
	public static final IOslcProperty CONTRIBUTION_ORDER = Property.create("contributionOrder", Namespaces.OSLC_CONFIG);
	
	public static final IOslcProperty ACCEPTS = Property.create("accepts", Namespaces.OSLC_CONFIG);
	
	public static final IOslcProperty ACCEPTED_BY = Property.create("acceptedBy", Namespaces.OSLC_CONFIG);
	
	/**
	 * Type URIs for the baseline, stream and snapshot kinds of configuration; they are
	 * package-visible so that classes in this package can use them.
	 */
	final static URI BASELINE_CONFIG_URI = URI.create("http://galbenia.net/ns/rtc/scm/config#ConfigBaseline");
	
	final static URI STREAM_CONFIG_URI = URI.create("http://galbenia.net/ns/rtc/scm/config#ConfigStream");
	
	final static URI SNAPSHOT_CONFIG_URI = URI.create("http://galbenia.net/ns/rtc/scm/config#ConfigSnapshot");
		
	private final IServiceGetter serviceGetter;
	
	private final IResourceContext context;
	
	/**
	 * Cached result of the first successful resolution in getItem; guarded by the instance
	 * monitor.
	 */
	private T item;
	
	public ConfigurationManagementResource(IResourceContext context,
			IOslcResourceType resourceType, IServiceGetter serviceGetter) {
		// The context is dereferenced before the null-free field assignments, so a null context
		// fails here.
		super(context.getResourceUri(), resourceType);
		this.serviceGetter = serviceGetter;
		this.context = context;

		// Default evaluators are registered after the fields are set; they only read the item when
		// a property is evaluated, not during construction.
		addEvaluators();
	}
	
	public IOslcResource update(HttpServletRequest request)
			throws OslcException {
		// The ETag check runs before any change is delegated, so a stale client copy is rejected
		// before the updater sees the request.
		ResourceUtils.validateETag(getETag(), request);
		// The updater receives an item getter that reuses this resource's cached item and context
		// rather than resolving them again.
		IOslcResource result = getContext().getUpdater().update(getItemGetter(), request);
		return result;
	}
	
	/**
	 * Handles the creation of a baseline.
	 * @return an IOSLCResource representing the new config resource
	 * @throws OslcException
	 */
	public final IOslcResource performBaselineAction() throws OslcException {
		// The action is allowed only when the request path maps to the Configuration kind; other
		// kinds are rejected as bad requests.
		if (!isType(ConfigResourceType.Configuration)) {
			throw new OslcBadRequestException(Messages.ConfigurationManagementResource_CONFIG_REQUIRED);
		}
		try {
			return implementBaselineAction();
		} catch (TeamRepositoryException e) {
			// Repository failures from the subclass become bad-request errors, while OslcException
			// from the implementation propagates unchanged.
			throw new OslcBadRequestException(e);
		}
	}
	
	/**
	 * Handles the creation of a stream.
	 * @return an IOSLCResource representing the new config resource
	 * @throws OslcException
	 */
	public IOslcResource performStreamAction() throws OslcException {
		// The same Configuration-only guard and exception mapping apply here as in the baseline
		// action.
		if (!isType(ConfigResourceType.Configuration)) {
			throw new OslcBadRequestException(Messages.ConfigurationManagementResource_CONFIG_REQUIRED);
		}
		try {
			return implementStreamAction();
		} catch (TeamRepositoryException e) {
			throw new OslcBadRequestException(e);
		}
	}
	
	/**
	 * Implements the baseline action.
	 * @return the resource that represents the newly created baseline
	 * @throws TeamRepositoryException
	 * @throws OslcException 
	 */
	protected abstract IOslcResource implementBaselineAction()
			throws TeamRepositoryException, OslcException;
	
	/**
	 * Implements the stream action.
	 * @return the resource that represents the newly created stream
	 * @throws TeamRepositoryException
	 * @throws OslcException 
	 */
	protected abstract IOslcResource implementStreamAction()
			throws TeamRepositoryException, OslcException;
	
	/**
	 * Determines if the type of the resource is the same as the desired type.
	 * @param type
	 * @return true if the type of the resource matches the desired type.
	 */
	protected boolean isType(ConfigResourceType type) {
		// The kind is recomputed from the service-relative URI on each call rather than stored.
		if (type == getConfigResourceType()) return true;
		return false;
	}
	
	private ConfigResourceType getConfigResourceType() {
		try {
			return ConfigResourceType.getTypeFromPath(getContext().getServiceRelativeUri());
		} catch (OslcException e) {
			// Path parsing failures are rethrown unchecked, so isType can throw a RuntimeException
			// instead of returning false.
			throw new RuntimeException(e);
		}
	}

	protected void addEvaluators(Map<IOslcProperty, IPropertyEvaluator> evaluatorMap){
		// putAll replaces existing entries, so a subclass can override the identifier or
		// acceptedBy evaluators registered by the constructor.
		getPropertyEvaluators().putAll(evaluatorMap);
	}
	
	@Override
	public Resource asJenaResource(Model model, HttpServletRequest request) throws OslcException {
		// The Accept checks are tried in a fixed order and the first matching media type decides
		// the rendering; otherwise the inherited full rendering is used.
		if (isJazzCompactRendering(request)) {
			return jazzCompactRendering(model, request);
		} else if (isOslcCompactRendering(request)) {
			return compactRendering(model, request);
		}
		
		return super.asJenaResource(model, request);
	}
	
	private boolean isJazzCompactRendering(HttpServletRequest request) {
		// A missing request or a missing Accept header counts as not asking for this rendering.
		String accepts = (request == null ? null : request.getHeader("Accept"));
		if (accepts == null) {
			return false;
		}
		return MediaUtils.mediaAccepted(ContentType.COMPACT_RENDERING.getMimeType(), accepts);
	}
	
	private Resource jazzCompactRendering(Model model, HttpServletRequest request) {
		throw new UnsupportedOperationException(Messages.ConfigurationManagementResource_0);
	}
	
	
	private boolean isOslcCompactRendering(HttpServletRequest request) {
		String accepts = (request == null ? null : request.getHeader("Accept"));
		if (accepts == null) {
			return false;
		}
		return MediaUtils.mediaAccepted(ContentType.UI_PREVIEW.getMimeType(), accepts);
	}
	
	private Resource compactRendering(Model model, HttpServletRequest request) throws OslcException {
		Preview preview = Preview.create();
		preview.setDocument(URI.create("http://example.com/"));
		preview.setHintWidth("500px");
		preview.setHintHeight("100px");
		PreviewResource previewResource = new PreviewResource(preview);
		
		Compact compact = Compact.create();
		compact.setTitle("TEST TITLE");
		compact.setIconAltLabel("TEST ICON LABEL");
		compact.setIconTitle("TEST ICON");
		compact.setIcon(URI.create(getRepositoryBaseUri() + "web/com/ibm/team/scm/web/graphics/icons/streams_obj.gif"));
		compact.setSmallPreview(previewResource);
		compact.setLargePreview(previewResource);
		
		IOslcResource compactResource = new CompactResource(getResourceUri(), compact);
		return compactResource.asJenaResource(model, request);
	}
	
	public IResourceContext getContext() {
		return context;
	}
	
	/**
	 * The tag is the quoted item UUID, followed by a pipe and the state UUID when the item has a
	 * state id; for example, id X with state Y gives "X|Y" in quotes, and without a state it gives
	 * "X".
	 */
	protected String getETag() {
		try {
			StringBuilder tag = new StringBuilder();
			tag.append('\"');
			T handle = getItem();
			tag.append(handle.getItemId().getUuidValue());

			if (handle.hasStateId()) {
				tag.append('|');
				tag.append(handle.getStateId().getUuidValue());
			}

			tag.append('\"');
			return tag.toString();

		} catch (OslcException e) {
			// When the item cannot be resolved, no ETag is produced and null is returned to the
			// caller.
			return null;
		}
	}

	protected IOslcRepresentation redirectRepresentation(HttpServletRequest request) throws OslcException {
	    // Unlike the rendering checks, this reads the header directly, so the request must be
	    // non-null.
	    String accepts = request.getHeader("Accept");
	    if (MediaUtils.mediaAccepted(ContentType.HTML.getMimeType(), accepts)) {
	        URI redirectUri = determineRedirectURI();
	        return RedirectRepresentation.create(redirectUri);
	    }
	    // Null signals that HTML was not requested, leaving the caller to choose another
	    // representation.
	    return null;
	}

	protected URI determineRedirectURI() throws OslcException {
        String repositoryUri = getContext().getRepositoryBaseUri();
        // The redirect target is built from the item handle that ScmUtils derives from the
        // context, combined with the repository base URI into an item location.
        IItemHandle handle = ScmUtils.getItemHandle(getContext());
        Location location = Location.itemLocation(handle, repositoryUri);
        return URI.create(location.toString());
	}
	
	@SuppressWarnings("unchecked")
	protected T getItem() throws OslcException {
		// Lazy resolution happens under the instance lock so concurrent evaluators and the updater
		// resolve the item only once; a null result is not cached and is retried on the next call.
		synchronized (this) {
			if (item == null) {
				// The cast to T is unchecked, so a mismatch between the resolved item and the
				// subclass's type parameter surfaces only where T is used.
				item = (T) ScmUtils.resolveItem(getContext(), this.getRepoItemService());
			}
			return item;
		}
	}
	
	protected IItemGetter<T> getItemGetter() {
		// The anonymous getter delegates back to this resource, so the item it hands out is the
		// same cached instance used for the ETag.
		return new ItemGetter<T>(serviceGetter) {
			@Override
			public T getItem() throws OslcException {
				return ConfigurationManagementResource.this.getItem();
			}
			
			@Override
			public IResourceContext getResourceContext() {
				return ConfigurationManagementResource.this.getContext();
			}
		};
	}
	
	protected IScmService getScmService() {
		// Each accessor looks the service up through the service getter on every call and casts it
		// to the requested interface.
		return (IScmService) serviceGetter.getService(IScmService.class);
	}
	
	protected IScmQueryService getScmQueryService() {
		return (IScmQueryService) serviceGetter.getService(IScmQueryService.class);
	}
		
	protected IRepositoryItemService getRepoItemService() {
		return (IRepositoryItemService) serviceGetter.getService(IRepositoryItemService.class);
	}
	
	protected IServiceGetter getServiceGetter() {
		return serviceGetter;
	}
	
	protected String getRepositoryBaseUri() {
		return getContext().getRepositoryBaseUri();
	}
	
	private void addEvaluators() {
		// The identifier is the item's UUID as a string; evaluating it triggers item resolution if
		// that has not happened yet.
		getPropertyEvaluators().put(Properties.IDENTIFIER, new SimplePropertyEvaluator() {
			protected IEvaluatedProperty getPropertyValue() throws OslcException {
				return EvaluatedProperty.create(ValueTypes.STRING, ConfigurationManagementResource.this.getItem().getItemId().getUuidValue());
			}
		});
		
		// acceptedBy always evaluates to a reference to the Configuration type URI, independent of
		// the item.
		getPropertyEvaluators().put(ACCEPTED_BY, new FixedPropertyEvaluator(ValueTypes.RESOURCE, Representation.Reference, CONFIGURATION_TYPE.getTypeURI()));
	}
	
}
