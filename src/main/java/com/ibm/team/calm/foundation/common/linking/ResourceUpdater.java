package com.ibm.team.calm.foundation.common.linking;

import com.ibm.team.calm.foundation.common.IBackLinkUpdater;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.internal.OSLCResource;
import com.ibm.team.calm.foundation.common.internal.preview.CompactRenderingDocument;
import com.ibm.team.calm.foundation.common.internal.preview.ICompactRenderingRepresentation;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.PropertyType;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourcePropertyDescription;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourceVersion;
import com.ibm.team.calm.foundation.common.preview.ResourcePreview;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for modifying a resource using a generic API.
 * 
 */
public abstract class ResourceUpdater implements IBackLinkUpdater {

	private ResourceVersion fResourceVersion;
	private Map<ResourcePropertyDescription, List<LinkPropertyChange>> fChanges;
	private IHttpClient fHttpClient;
	private String fResourceURL;
	private ResourceContent fExistingContent;
	// Store the old content on every successful write
	private ResourceContent fOldContent;

	protected ResourceUpdater() {
	}

	/**
	 * Internal
	 * @param resourceDescription
	 * @param httpClient
	 * @param resourceURL
	 */
	void init(ResourceVersion resourceDescription, IHttpClient httpClient, String resourceURL) {
		// This must be called before load(), because every later step reads these fields.
		fResourceVersion = resourceDescription;
		fHttpClient = httpClient;
		fResourceURL = resourceURL;
	}

	public String getResourceURL() {
		return fResourceURL;
	}

	/**
	 * Get the HTTP client.
	 */
	protected IHttpClient getHttpClient() {
		return fHttpClient;
	}

	/**
	 * Same as {@link #getHttpClient()}.
	 */
	protected IHttpClient getHttpAccess() {
		return fHttpClient;
	}

	/**
	 * @return the {@link ResourceVersion} for the mime type, OSLC resource type and version
	 *         described in the {@link #init(ResourceVersion, IHttpClient, String)} method.
	 */
	public ResourceVersion getResourceVersion() {
		return fResourceVersion;
	}

	/**
	 * Constructs the load parameter for the given properties. Returns null by default; subclasses
	 * may override.
	 * 
	 * @param properties
	 * @return the load parameter, or null
	 */
	protected String evaluateLoadParameter(Set<ResourcePropertyDescription> properties) {
		// A null result means no load parameter is passed to OSLCResource.loadResource.
		return null;
	}

	/**
	 * Constructs the write parameter for the given properties. Returns null by default; subclasses
	 * may override.
	 * 
	 * @param properties
	 * @return the write parameter, or null
	 */
	protected String evaluateWriteParameter(Set<ResourcePropertyDescription> properties) {
		// A null result means no write parameter is passed to OSLCResource.write.
		return null;
	}

	/**
	 * Loads the existing, unmodified content of the resource object from the remote server.
	 * 
	 * @param propertyIds An optional list of link-property IDs. These links will be
	 *        read from the server and used as the basis for any modifications which are written
	 *        back to the server. Usually, this parameter is empty.
	 */
	public void load(String... propertyIds) throws TeamRepositoryException, UnsupportedVersionException {
		// No extra headers are added. Only the ResourceVersion's own headers are sent.
		load(null, propertyIds);
	}

	/**
	 * Loads the existing, unmodified content of the resource object from the remote server.
	 * 
	 * @param extraHeaders HTTP headers to use for querying the server. This method automatically
	 *        includes the HTTP headers specified by the ResourceVersion object. Can be null.
	 * @param propertyIds An optional list of link-property IDs. These links will be
	 *        read from the server and used as the basis for any modifications which are written
	 *        back to the server. Usually, this parameter is empty.
	 */
	public void load(Map<String, String> extraHeaders, String... propertyIds) throws TeamRepositoryException,
			UnsupportedVersionException {
		// This includes every property with pending changes, so their current values are loaded
		// and serve as the basis when the changes are applied.
		Set<ResourcePropertyDescription> allProperties = getAllProperties(propertyIds);
		// The headers are copied so that the extra headers do not modify the ResourceVersion's
		// map. An extra header with the same name overrides the default one.
		Map<String, String> headers = new HashMap<String, String>(fResourceVersion.getHttpHeaders());
		if (extraHeaders != null) {
			headers.putAll(extraHeaders);
		}
		OSLCResource resource = OSLCResource.loadResource(fHttpClient, fResourceURL,
				evaluateLoadParameter(allProperties), fResourceVersion.getContentType(), headers,
				fResourceVersion.getOslcResource(), fResourceVersion.getVersion());

		// loadExistingContent must run first, because verifyResourceTitle and
		// loadResourcePreviewContent read and fill fExistingContent. The compact rendering is
		// fetched only when the title was requested and came back null or empty.
		fExistingContent = loadExistingContent(resource, allProperties);
		if (!verifyResourceTitle(allProperties)) {
			loadResourcePreviewContent(allProperties);
		}
	}

	/**
	 * Returns the resource which was loaded by the most recent call to {@link #load}. Throws an
	 * IllegalArgumentException if no load has succeeded yet.
	 */
	public OSLCResource getLoadedResource() {
		// load() sets fExistingContent only when loading succeeds, so a failed load leaves this
		// call throwing.
		if (fExistingContent == null)
			throw new IllegalArgumentException("'getLoadedResource' must only be called after a successful load.");
		return fExistingContent.getOSLCResource();
	}

	/**
	 * Returns a multi-valued property's current values.
	 * <p>
	 * Only makes sense for link properties - for simple properties {@link #getSimpleProperty}
	 * should be called.
	 * </p>
	 * <p>
	 * Must only be called after a call to {@link #load}.
	 * </p>
	 * 
	 * @param propertyId The ID of the property. It must have been registered in the
	 *        {@link ResourceVersion} used to initialize this class. This method returns an empty
	 *        list if there are not links registered for this ID.
	 * @return A list of {@link LinkProperty} elements which represent the current links. This
	 *         method never returns null.
	 */
	public List<LinkProperty> getLinks(String propertyId) {
		if (fExistingContent == null)
			throw new IllegalArgumentException("'getLinks' must only be called after a successful load.");

		ResourcePropertyDescription propertyDescription = getResourceVersion().getResourcePropertyDescription(
				propertyId);
		if (propertyDescription != null) {
			// The returned list is a read-only view of the loaded content, not a copy. After a
			// write it reflects the changed content.
			List<LinkProperty> list = fExistingContent.getLinkProperties(propertyDescription);
			if (list != null && !list.isEmpty()) {
				return Collections.unmodifiableList(list);
			}
		}

		// Also returned for unknown IDs and for properties the load did not fill.
		return Collections.emptyList();
	}

	/**
	 * Returns a single-valued property's current value.
	 * <p>
	 * Must only be called after a call to {@link #load}.
	 * </p>
	 * 
	 * @param propertyId The ID of the property. It must have been registered in the
	 *        {@link ResourceVersion} used to initialize this class.
	 * @return A {@link SimpleProperty} element containing the property's current value.
	 *         This method may return null.
	 */
	public SimpleProperty getSimpleProperty(String propertyId) {
		if (fExistingContent == null)
			throw new IllegalArgumentException("'getSimpleProperty' must only be called after a successful load.");

		ResourcePropertyDescription propertyDescription = getResourceVersion().getResourcePropertyDescription(
				propertyId);
		if (propertyDescription != null) {
			return fExistingContent.getSimpleProperty(propertyDescription);
		}

		// Unknown property IDs yield null, the same as an unset property.
		return null;
	}

	/**
	 * Collects the descriptions of the given property IDs together with all properties that have
	 * pending changes.
	 * 
	 * @param propertyIds
	 * @return the set of property descriptions
	 * @throws TeamRepositoryException
	 */
	private Set<ResourcePropertyDescription> getAllProperties(String... propertyIds) throws TeamRepositoryException {
		HashSet<ResourcePropertyDescription> properties = new HashSet<ResourcePropertyDescription>();

		// Unknown IDs are skipped, and the set merges duplicates and properties that also have
		// pending changes.
		if (propertyIds != null) {
			ResourceVersion resourceVersion = getResourceVersion();
			for (String propertyId : propertyIds) {
				ResourcePropertyDescription description = resourceVersion.getResourcePropertyDescription(propertyId);
				if (description != null) {
					properties.add(description);
				}
			}
		}

		if (fChanges != null) {
			properties.addAll(fChanges.keySet());
		}
		return properties;
	}

	/**
	 * @param allProperties
	 * @return true if the title property was found in the rest resource, false otherwise.
	 */
	private boolean verifyResourceTitle(Set<ResourcePropertyDescription> allProperties) {
		boolean hasTitle = false;
		OSLCResourcePreviewProperties previewProperties = OSLCResourcePreviewProperties.getInstance();
		OSLCResourceDescription.ResourcePropertyDescription titleProperty = previewProperties.getTitleProperty();
		// Returns false when no title was requested. The caller then still loads the preview,
		// which may be needed for the short title.
		if (allProperties == null || !allProperties.contains(titleProperty)) {
			return hasTitle;
		}
		//Existing content must already be loaded.
		SimpleProperty existingTitleProperty = fExistingContent.getSimpleProperty(titleProperty);
		if (existingTitleProperty != null && existingTitleProperty.getValue() != null &&
				!existingTitleProperty.getValue().isEmpty()) {
			hasTitle = true;
		}
		return hasTitle;
	}

	/**
	 * Fills the title and short title properties from the resource's compact rendering.
	 * 
	 * @param allProperties
	 * @throws TeamRepositoryException
	 */
	private void loadResourcePreviewContent(Set<ResourcePropertyDescription> allProperties)
			throws TeamRepositoryException {
		if (allProperties == null || allProperties.isEmpty()) {
			return;
		}
		OSLCResourcePreviewProperties previewProperties = OSLCResourcePreviewProperties.getInstance();
		ResourcePreview preview = null;
		// At most one compact rendering request is made, and it is shared by the title and the
		// short title.
		boolean previewLoaded = false;
		//Title
		if (allProperties.contains(previewProperties.getTitleProperty())) {
			if (!previewLoaded) {
				ICompactRenderingRepresentation crRep =
						CompactRenderingDocument.getCompactRenderingRepresentation(getResourceURL(), getHttpClient());
				preview = ResourcePreview.createPreview(crRep);
				previewLoaded = true;
			}
			// On a preview error or a missing title, the value loaded from the resource is left as
			// it was.
			if (preview != null && preview.getError() == null && preview.getTitle() != null) {
				OSLCResourceDescription.ResourcePropertyDescription titleProperty =
						previewProperties.getTitleProperty();
				fExistingContent.putSimpleProperty(titleProperty, new SimpleProperty(titleProperty.getId(),
						preview.getTitle().getPlainText()));
			}
		}
		//Short Title
		if (allProperties.contains(previewProperties.getShortTitleProperty())) {
			if (!previewLoaded) {
				ICompactRenderingRepresentation crRep =
						CompactRenderingDocument.getCompactRenderingRepresentation(getResourceURL(), getHttpClient());
				preview = ResourcePreview.createPreview(crRep);
				previewLoaded = true;
			}
			if (preview != null && preview.getError() == null && preview.getAbbreviation() != null) {
				OSLCResourceDescription.ResourcePropertyDescription shortTitleProperty =
						previewProperties.getShortTitleProperty();
				fExistingContent.putSimpleProperty(shortTitleProperty, new SimpleProperty(shortTitleProperty.getId(),
						preview.getAbbreviation().getPlainText()));
			}
		}
	}

	/**
	 * Implemented by subclasses to load the existing, unmodified content of the resource object
	 * from the remote server.
	 * 
	 * @param resource
	 * @param allProperties The result of {@link #getAllProperties(String...)}
	 * @return the loaded content
	 * @throws TeamRepositoryException
	 * @throws UnsupportedVersionException
	 */
	protected abstract ResourceContent loadExistingContent(OSLCResource resource,
			Set<ResourcePropertyDescription> allProperties) throws TeamRepositoryException, UnsupportedVersionException;

	/**
	 * Implemented by subclasses to turn the specified <code>content</code> into the data that is
	 * written to the server.
	 * 
	 * @param content Resource containing all link-properties considered for this operation.
	 * @return The content to write to the server. Can be null, in which case nothing is written.
	 * @throws TeamRepositoryException In case of errors.
	 */
	protected abstract String storeContent(ResourceContent content) throws TeamRepositoryException;

	/**
	 * Commits this resource proxy's changes by writing them back to the server.
	 */
	@Override
	public void write() throws TeamRepositoryException {
		if (fExistingContent == null)
			throw new IllegalArgumentException("Write can only be called after a successful load.");

		if (fChanges == null || fChanges.isEmpty()) {
			return;
		}
		ResourceContent changedContent =
				applyLinkChanged(fExistingContent, fChanges);
		// fChanges is not cleared after a write. revert() uses the same keys for its write
		// parameter, and a later write() applies the same changes again on top of the new content.
		Set<ResourcePropertyDescription> changedParameters = getLinkChanges().keySet();

		// A null result from storeContent skips the HTTP write, but the changed content still
		// becomes the current state and can be reverted.
		String newContent = storeContent(changedContent);
		if (newContent != null) {
			performWrite(fExistingContent.getOSLCResource(), newContent, changedParameters);
		}
		// Only one previous state is kept. Each successful write overwrites it, so revert() undoes
		// just the most recent write.
		fOldContent = fExistingContent;
		fExistingContent = changedContent;
	}

	/**
	 * Restores the previous values of this resource prior to the last successful
	 * {@link #write()} operation.
	 */
	@Override
	public void revert() throws TeamRepositoryException {
		// A prior write() must have set fOldContent. A write() with no pending changes returns
		// early and does not set it.
		if (fExistingContent == null || fOldContent == null)
			throw new IllegalArgumentException("Revert can only be called after a successful write.");

		Set<ResourcePropertyDescription> changedParameters = getLinkChanges().keySet();
		String newContent = storeContent(fOldContent);
		if (newContent != null) {
			performWrite(fExistingContent.getOSLCResource(), newContent, changedParameters);
		}
		// fOldContent is cleared, so a second revert() without another write() throws.
		fExistingContent = fOldContent;
		fOldContent = null;
	}

	/**
	 * Sends a write request to the server associated with {@link #getResourceURL()}.
	 * <p>
	 * Subclasses may override to send the modified data in an alternate format, or by modifying
	 * HTTP headers.
	 * </p>
	 * 
	 * @param resource
	 * @param newContent
	 * @param changedParameters
	 * @throws TeamRepositoryException
	 */
	protected void performWrite(OSLCResource resource, String newContent,
			Set<ResourcePropertyDescription> changedParameters) throws TeamRepositoryException {
		resource.write(fHttpClient, newContent, evaluateWriteParameter(changedParameters));
	}

	/**
	 * Apply an operation on existing links.
	 * 
	 * @param existingLinks
	 * @param changes - a map of description -> linkChanges such that each {@link LinkPropertyChange}
	 *        must have the same id as the resource description.
	 * @return a copy of the existing content with the changes applied
	 */
	private ResourceContent applyLinkChanged(
			ResourceContent existingLinks,
			Map<ResourcePropertyDescription, List<LinkPropertyChange>> changes) {
		// The copy gets its own link lists, so the removals and additions below never touch the
		// existing content. That content stays intact as the revert baseline. Simple properties
		// are shared, but SimpleProperty is immutable.
		ResourceContent result = new ResourceContent(existingLinks);
		for (ResourcePropertyDescription property : changes.keySet()) {
			List<LinkPropertyChange> changesForProperty = changes.get(property);
			List<LinkProperty> currDescs = result.getLinkProperties(property);
			for (LinkPropertyChange change : changesForProperty) {
				LinkProperty oldLink = change.getOldValue();
				LinkProperty newLink = change.getNewValue();
				if (oldLink != null || newLink != null) {
					// Make sure we remove both the old and new link ids
					for (Iterator<LinkProperty> iterator = currDescs.iterator(); iterator.hasNext();) {
						String linkUri = iterator.next().getLinkUri();

						if (oldLink != null && oldLink.getLinkUri().equals(linkUri) || newLink != null &&
								newLink.getLinkUri().equals(linkUri)) {
							iterator.remove();
						}
					}
				}
				if (newLink != null) {
					currDescs.add(newLink);
				}
			}
		}
		return result;
	}

	@Override
	public void addLink(String propertyId, String targetURL, String comment) {
		processLinkChange(new LinkPropertyChange(null, new LinkProperty(propertyId, targetURL, comment)));
	}

	@Override
	public void removeLink(String propertyId, String targetURL) {
		// Changes are matched by URI only, so the comment of a removed link is irrelevant and left
		// empty.
		processLinkChange(new LinkPropertyChange(new LinkProperty(propertyId, targetURL, new String()), null));
	}

	/**
	 * Records a link change, or drops a pending opposite change for the same link instead.
	 */
	private void processLinkChange(LinkPropertyChange change) {
		String propertyId = change.getPropertyId();
		ResourcePropertyDescription description = getResourceVersion().getResourcePropertyDescription(propertyId);
		// Property IDs not registered in the ResourceVersion are silently ignored.
		if (description == null) {
			return;
		}
		// Only link properties can be changed. Simple properties are rejected before any change
		// list is created.
		if (description.getType() == PropertyType.SIMPLE) {
			throw new IllegalArgumentException("Modifications to simple properties not yet supported");
		}
		Map<ResourcePropertyDescription, List<LinkPropertyChange>> changes = getLinkChanges();
		List<LinkPropertyChange> list = changes.get(description);
		if (list == null) {
			list = new ArrayList<LinkPropertyChange>();
			changes.put(description, list);
		}

		// An add cancels a pending remove of the same URI, and a remove cancels a pending add. In
		// that case neither change is recorded. Example: removeLink(X) then addLink(X) leaves
		// nothing pending for X. Matching is by URI only, so the comment of the cancelling add is
		// not kept.
		LinkPropertyChange nullifiedChange =
				change.getNewValue() != null
						? getNullifiedRemoveChange(change.getNewValue().getLinkUri(), list)
						: change.getOldValue() != null
								? getNullifiedAddChange(change.getOldValue().getLinkUri(),
										list)
								: null;

		if (nullifiedChange == null) {
			list.add(change);
		}
		else {
			list.remove(nullifiedChange);
			// An emptied list is dropped so that write() sees no pending change for this property,
			// and load() no longer requests it through getAllProperties.
			if (list.isEmpty()) {
				changes.remove(description);
			}
		}
	}

	/**
	 * Finds the {@link LinkPropertyChange} element in the <code>changes</code> list whose
	 * "oldValue.linkUri" matches the given <code>targetUrl</code>.
	 * 
	 * @param targetUrl
	 * @param changes
	 * @return The {@link LinkPropertyChange} element in the changes list with the corresponding remove
	 *         change, or null
	 */
	private LinkPropertyChange getNullifiedRemoveChange(String targetUrl, List<LinkPropertyChange> changes) {
		for (LinkPropertyChange existingChange : changes) {
			if (existingChange.getOldValue() != null && existingChange.getOldValue().getLinkUri().equals(targetUrl)) {
				return existingChange;
			}
		}
		return null;
	}

	/**
	 * Finds the {@link LinkPropertyChange} element in the <code>changes</code> list whose
	 * "newValue.linkUri" matches the given <code>targetUrl</code>.
	 * 
	 * @param targetUrl
	 * @param changes
	 * @return The {@link LinkPropertyChange} element in the changes list with the corresponding add
	 *         change, or null
	 */
	private LinkPropertyChange getNullifiedAddChange(String targetUrl, List<LinkPropertyChange> changes) {
		for (LinkPropertyChange existingChange : changes) {
			if (existingChange.getNewValue() != null && existingChange.getNewValue().getLinkUri().equals(targetUrl)) {
				return existingChange;
			}
		}
		return null;
	}

	/**
	 * Created lazily. fChanges stays null until the first link change or write-related lookup.
	 */
	private Map<ResourcePropertyDescription, List<LinkPropertyChange>> getLinkChanges() {
		if (fChanges == null) {
			fChanges = new HashMap<ResourcePropertyDescription, List<LinkPropertyChange>>();
		}
		return fChanges;
	}

	/**
	 * @param propertyId
	 * @return the {@link LinkPropertyChange} elements for the given <code>propertyId</code>.
	 */
	public List<LinkPropertyChange> getChanges(String propertyId) {
		ResourcePropertyDescription description = getResourceVersion().getResourcePropertyDescription(propertyId);
		if (description == null) {
			return Collections.emptyList();
		}
		List<LinkPropertyChange> list = getLinkChanges().get(description);
		if (list == null) {
			return Collections.emptyList();
		}
		// This is the stored list itself, so changes to it alter what write() will apply.
		return list;
	}

	public static class ResourceContent {
		private final Map<ResourcePropertyDescription, List<LinkProperty>> fLinkProperties;
		private final Map<ResourcePropertyDescription, SimpleProperty> fSimpleProperties;
		private OSLCResource fOSLCResource;

		public ResourceContent(OSLCResource resource) {
			// Insertion order is kept, so toString and iteration follow the order in which
			// properties were put.
			fLinkProperties = new LinkedHashMap<ResourcePropertyDescription, List<LinkProperty>>();
			fSimpleProperties = new LinkedHashMap<ResourcePropertyDescription, SimpleProperty>();
			fOSLCResource = resource;
		}

		public ResourceContent(ResourceContent resourceContent) {
			this(resourceContent.getOSLCResource());
			for (Map.Entry<ResourcePropertyDescription, List<LinkProperty>> entry :
					resourceContent.fLinkProperties.entrySet()) {
				fLinkProperties.put(entry.getKey(), new ArrayList<LinkProperty>(entry.getValue()));
			}
			fSimpleProperties.putAll(resourceContent.fSimpleProperties);
		}

		public OSLCResource getOSLCResource() {
			return fOSLCResource;
		}

		public List<LinkProperty> getLinkProperties(ResourcePropertyDescription propertyDesc) {
			return fLinkProperties.get(propertyDesc);
		}

		/**
		 * Get the simple property for the given property description
		 * 
		 * @param propertyDesc
		 * @return the simple property, or null
		 */
		public SimpleProperty getSimpleProperty(ResourcePropertyDescription propertyDesc) {
			return fSimpleProperties.get(propertyDesc);
		}

		/**
		 * Set the {@link List} of {@link LinkProperty}s for a given property.
		 * 
		 * @param propertyDesc
		 * @param links
		 */
		public void putLinkProperties(ResourcePropertyDescription propertyDesc, List<LinkProperty> links) {
			// The list is stored as given, without a copy. applyLinkChanged later mutates its copy
			// in place.
			fLinkProperties.put(propertyDesc, links);
		}

		/**
		 * Set the {@link SimpleProperty} for the given propertyDescription.
		 * 
		 * @param propertyDesc
		 * @param property
		 */
		public void putSimpleProperty(ResourcePropertyDescription propertyDesc, SimpleProperty property) {
			fSimpleProperties.put(propertyDesc, property);
		}

		@Override
		public String toString() {
			StringBuilder buf = new StringBuilder();
			for (Map.Entry<ResourcePropertyDescription, List<LinkProperty>> entry : fLinkProperties.entrySet()) {
				buf.append(entry.getKey().getId()).append("\n");
				for (LinkProperty property : entry.getValue()) {
					buf.append("    ").append(property.toString()).append("\n");
				}
			}
			for (Map.Entry<ResourcePropertyDescription, SimpleProperty> entry : fSimpleProperties.entrySet()) {
				// The ID and the value are appended with no separator.
				buf.append(entry.getKey().getId()).append(entry.getValue().getValue()).append("\n");
			}
			return buf.toString();
		}

		/**
		 * This is a live view. Changes made through the entries affect this content.
		 */
		public Set<Map.Entry<ResourcePropertyDescription, List<LinkProperty>>> getLinkPropertySet() {
			return fLinkProperties.entrySet();
		}
	}

	// Abstract Property class
	public static class AbstractProperty {
		private final String fPropertyId;

		public AbstractProperty(String propertyId) {
			fPropertyId = propertyId;
		}

		/**
		 * @return The property ID.
		 */
		public String getPropertyId() {
			return fPropertyId;
		}
	}

	public static class SimpleProperty extends AbstractProperty {
		private final String fValue;

		public SimpleProperty(String propertyId, String value) {
			super(propertyId);
			fValue = value;
		}

		public String getValue() {
			return fValue;
		}

		@Override
		public String toString() {
			return fValue;
		}
	}

	public static class LinkProperty extends AbstractProperty {
		private final String fComment;
		private final String fTarget;

		public LinkProperty(String propertyId, String targetURL, String comment) {
			super(propertyId);
			fTarget = targetURL;
			fComment = comment;
		}

		public String getLinkUri() {
			return fTarget;
		}

		/**
		 * @return The comment associated with the link, or null if no such comment is available.
		 */
		public String getLinkComment() {
			return fComment;
		}

		@Override
		public String toString() {
			return fTarget;
		}
	}

	public static class LinkPropertyChange {
		private final LinkProperty fOldLink;
		private final LinkProperty fNewLink;

		/**
		 * @param oldLink
		 * @param newLink
		 */
		protected LinkPropertyChange(LinkProperty oldLink, LinkProperty newLink) {
			// At least one side must be non-null. getPropertyId relies on this to pick the ID.
			if (oldLink != null && newLink != null && !oldLink.getPropertyId().equals(newLink.getPropertyId()))
				throw new IllegalArgumentException("Old and new link must be for the same property id");
			if (oldLink == null && newLink == null)
				throw new IllegalArgumentException("Either old and new link must not be null");
			fOldLink = oldLink;
			fNewLink = newLink;
		}

		public LinkProperty getNewValue() {
			return fNewLink;
		}

		public LinkProperty getOldValue() {
			return fOldLink;
		}

		public String getPropertyId() {
			if (fOldLink != null)
				return fOldLink.getPropertyId();
			return fNewLink.getPropertyId();
		}
	}
}
