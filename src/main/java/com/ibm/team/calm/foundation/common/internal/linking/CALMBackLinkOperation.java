/*
 * Keeps one back link on a remote OSLC resource up to date: after initialize and setVersion,
 * loadExistingState reads the current links, writeModications adds or removes this operation's
 * back link, and revertModications writes back the state that was loaded. The static flag
 * USE_RESOURCE_UPDATER picks the path at each of these calls. One path uses a ResourceUpdater
 * built from the target resource description. The other uses the subclass hooks loadExistingLinks
 * and storeLinks, which rewrite the whole link list through loadResource and storeResource. A
 * non-null fExistingLinks marks loaded state, and write and revert do nothing until it is set.
 */
package com.ibm.team.calm.foundation.common.internal.linking;

import com.ibm.team.calm.foundation.common.CustomNamespaceContext;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.Namespaces;
import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.internal.Messages;
import com.ibm.team.calm.foundation.common.internal.OSLCResource;
import com.ibm.team.calm.foundation.common.linking.CALMBackLinkUpdater;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourceVersion;
import com.ibm.team.calm.foundation.common.linking.ResourceUpdater;
import com.ibm.team.calm.foundation.common.linking.ResourceUpdater.LinkProperty;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Document;

public abstract class CALMBackLinkOperation {
	
	/**
	 * The operation types represent that the new link should
	 * be added or removed.
	 */
	public enum OperationType {
		/**
		 * Add a link
		 */
		ADD, 
		/**
		 * Remove a link
		 */
		REMOVE;
		/**
		 * Maps ADD to ADD and every other constant to REMOVE.
		 */
		public CALMBackLinkUpdater.OperationType toNew() {
			return this == ADD ? CALMBackLinkUpdater.OperationType.ADD : CALMBackLinkUpdater.OperationType.REMOVE;
		}
	}
	
	/**
	 * Static and mutable, so it applies to all instances and is read again by loadExistingState,
	 * writeModications and revertModications.
	 */
	public static boolean USE_RESOURCE_UPDATER = true;

	/**
	 * Created once per instance; subclasses use it to turn a namespace URI and local name into a
	 * prefixed property name.
	 */
	private final CustomNamespaceContext fNamespaces;
	private CALMBackLink fBackLink;
	private OSLCResource fResource;
	private CALMBackLinkUpdater.OperationType fOperationType;
	private String fVersion;
	private IHttpClient fHttpAccess;
	private QName fElementName = null;
	private String fContentType = null;
	/**
	 * Stays null until loadExistingState succeeds; this is the guard that makes write and revert
	 * no-ops before loading.
	 */
	private List<CALMBackLink> fExistingLinks = null;
	/**
	 * Set only on the list path when an existing entry with the same target URL is dropped;
	 * subclasses read it through hasLinkRemoved.
	 */
	private boolean fHasLinkRemoved = false;
	private Map<String, String> fHeaders = null;
	/**
	 * Assigned only by loadExistingLinksWithResourceUpdater after a successful load, and used by
	 * the updater branches of write and revert.
	 */
	private ResourceUpdater fResourceUpdater;

	public CALMBackLinkOperation() {
		fNamespaces = Namespaces.createDefaultContext();
	}
	
	/**
	 * Older overload: wraps the IHttpAccess in a HttpClientWrapper and converts the enum before
	 * delegating.
	 */
	public void initialize( CALMBackLink backLink, OperationType opType, IHttpAccess httpAccess ) {
		initialize(backLink, opType.toNew(), new HttpClientWrapper(httpAccess));
	}
	
	/**
	 * All three arguments must be non-null; version, content type and any loaded state are left as
	 * they are.
	 */
	public void initialize( CALMBackLink backLink, CALMBackLinkUpdater.OperationType opType, IHttpClient httpAccess ) {
		Assert.isNotNull(backLink);
		Assert.isNotNull(opType);
		Assert.isNotNull(httpAccess);
		fBackLink = backLink;
		fHttpAccess = httpAccess;
		fOperationType = opType;
	}
	
	public CALMBackLink getBackLink() {
		return fBackLink;
	}
	
	/**
	 * Depends on setVersion having been called, because the element is looked up per version.
	 */
	public CALMLinkTypeInformation.BackLinkElement getBackLinkElement() {
		return fBackLink.getLinkType().getBackLinkElement(fVersion);
	}

	public String getVersion() {
		return fVersion;
	}

	public void setVersion(String version) {
		fVersion = version;
	}

	public CALMBackLinkUpdater.OperationType getOperationType() {
		return fOperationType;
	}

	public String getContentType() {
		return fContentType;
	}

	public void setContentType(String contentType) {
		this.fContentType = contentType;
	}

	public IHttpClient getResourceAccess() {
		return fHttpAccess;
	}
	
	public QName getElementName() {
		return fElementName;
	}
	
	public void setElementName(QName elementName) {
		this.fElementName = elementName;
	}

	public void setHttpHeaders(Map<String, String> headers) {
		this.fHeaders = headers;
	}
	
	public Map<String, String> getHttpHeaders() {
		// Never returns null: unset headers read as an immutable empty map.
		return fHeaders != null ? fHeaders : Collections.<String, String>emptyMap();
	}
	
	protected boolean hasLinkRemoved() {
		return fHasLinkRemoved;
	}
	
	/**
	 * 
	 * @throws TeamRepositoryException A general error     
	 * @throws UnsupportedVersionException The version to store the backlinks is not supported
	 */
	public void loadExistingState() throws TeamRepositoryException, UnsupportedVersionException {
		// The link type must define a back link element for the current version; otherwise the
		// exception carries the content type, which may be null, as its message.
		if( fBackLink.getLinkType().hasBackLinkElement(fVersion) ) {
			if( USE_RESOURCE_UPDATER ) {
				fExistingLinks = loadExistingLinksWithResourceUpdater();
			} else {
				fExistingLinks = loadExistingLinks();
			}
		} else {
			throw new UnsupportedVersionException(fContentType);
		}		
	}
	
	protected List<CALMBackLink> getExistingLinks() {
		return fExistingLinks;
	}
	
	/**
	 * Needs loadExistingState first; without it the method returns silently and nothing is
	 * written.
	 */
	public void writeModications() throws TeamRepositoryException {
		if( fExistingLinks == null) {
			return; // not loaded the state of the links
		}
		
		if( USE_RESOURCE_UPDATER ) {
			// Updater path: adds the target URL with its comment or removes it by URL under the
			// link type's back-link property, then writes the updater's content.
			CALMBackLink backLink = getBackLink();
			CALMLinkTypeInformation linkType = backLink.getLinkType();
			String targetPropertyId = linkType.getTargetResourceBackLinkProperty();
			
			if( getOperationType() == CALMBackLinkUpdater.OperationType.ADD ) {
				fResourceUpdater.addLink(targetPropertyId, backLink.getTargetURL(), backLink.getLinkComment());
			} else {
				fResourceUpdater.removeLink(targetPropertyId, backLink.getTargetURL());
			}
			fResourceUpdater.write();
		} else {
			// Works on a copy so fExistingLinks keeps the loaded state for revert. Example: loaded
			// [A, B], back link targets B with a new comment; B is removed, and ADD appends the
			// new B giving [A, B'], while REMOVE leaves [A].
			List<CALMBackLink> newLinks = new ArrayList<CALMBackLink>(fExistingLinks);
			// remove the target and then add it again. This ensure that if the link was changed
			// the comment is also updated.
			for (Iterator<CALMBackLink> it = newLinks.iterator(); it.hasNext();) {
				CALMBackLink curLink = it.next();
				if( getBackLink().getTargetURL().equals(curLink.getTargetURL())) {
					it.remove();
					fHasLinkRemoved = true;
				}				
			}		
			if( fOperationType == CALMBackLinkUpdater.OperationType.ADD   ) {
				newLinks.add(fBackLink);			
			}
			storeLinks(newLinks);
		}	
	}
	
	public void revertModications() throws TeamRepositoryException {
		if( fExistingLinks == null) {
			return; // not loaded the state of the links
		}
		if( USE_RESOURCE_UPDATER ) {
			// Undo is handed to the updater that did the load and write.
			fResourceUpdater.revert();
		} else {
			// mark as removed as otherwise the rollback operation does not work
			// (in that case the link is not removed but the comment is updated)
			fHasLinkRemoved = true;
			storeLinks(fExistingLinks);
		}
	}

	/**
	 * Subclasses return a fresh operation carrying configuration; it must be initialized again
	 * before use.
	 */
	@Override
	public abstract CALMBackLinkOperation clone();	
	
	protected CustomNamespaceContext getNamespaces() {
		return fNamespaces;
	}
	
	/**
	 * The new link reuses this operation's link type and source URL; only target and label differ.
	 */
	protected CALMBackLink createBackLink(String target, String label) {
		return new CALMBackLink(fBackLink.getLinkType(), fBackLink.getSourceURL(), target, label);
	}

	/**
	 * Serializes the DOM as indented XML; any factory, configuration or transform failure returns
	 * null, so callers must handle null.
	 */
	protected String writeDocumentContent(Document doc) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(new StringWriter());
			transformer.transform(new DOMSource(doc), result);
			return result.getWriter().toString();
		} catch (IllegalArgumentException | TransformerFactoryConfigurationError | TransformerException e) {
			return null;
		}
	}

	private List<CALMBackLink> loadExistingLinksWithResourceUpdater() throws TeamRepositoryException, UnsupportedVersionException {
		CALMBackLink backLink = getBackLink();
		CALMLinkTypeInformation linkType = backLink.getLinkType();
		
		String targetPropertyId = linkType.getTargetResourceBackLinkProperty();
		// A link type with no target back-link property cannot be updated on this path.
		if( targetPropertyId == null ) {
			throw new UnsupportedVersionException(MessageFormat.format(Messages.getString("CALMBackLinkOperation.NO_BACKLINK_SUPPORT"), linkType.getItemLinkTypeId()));
		}
		
		ResourceVersion resourceVersion = linkType.getTargetResourceDescription().getResourceVersion(getVersion());
		ResourceUpdater resourceUpdater = resourceVersion.createResourceUpdater(backLink.getSourceURL(), getResourceAccess());
		// A resource version that yields no updater is reported as unsupported, naming the
		// resource label.
		if( resourceUpdater == null ) {
			throw new UnsupportedVersionException(MessageFormat.format("No support to update the resource of type {0}", linkType.getTargetResourceDescription().getResourceLabel()));  
		}
		// Loads only the back-link property; the updater is kept only once loading has not thrown.
		resourceUpdater.load(targetPropertyId);
		fResourceUpdater = resourceUpdater;
		List<LinkProperty> links = resourceUpdater.getLinks(targetPropertyId);
		ArrayList<CALMBackLink> result = new ArrayList<CALMBackLink>();
		// Wraps each loaded link URI and comment as a CALMBackLink that shares this operation's
		// link type and source.
		for (LinkProperty link : links) {
			result.add(createBackLink(link.getLinkUri(), link.getLinkComment()));
		}
		return result;
	}
	
	/**
	 * List-path hook: must return the links currently stored on the resource.
	 */
	public abstract List<CALMBackLink> loadExistingLinks() throws TeamRepositoryException, UnsupportedVersionException ;
	
	/**
	 * List-path hook: must replace the stored links with exactly the given list.
	 */
	public abstract void storeLinks(List<CALMBackLink> links) throws TeamRepositoryException;
	
	/**
	 * Remembers the loaded resource in fResource so that storeResource later writes to the same
	 * resource; a null result becomes an UnsupportedVersionException naming label and version.
	 */
	protected OSLCResource loadResource(String resourceURL) throws UnsupportedVersionException, TeamRepositoryException {
		OSLCResourceDescription resourceDescription = fBackLink.getLinkType().getTargetResourceDescription();
		fResource = resourceDescription.loadResource(resourceURL, fVersion, fHttpAccess);
		if( fResource != null ) {
			return fResource;
		}
		throw new UnsupportedVersionException(MessageFormat.format(Messages.getString( "CALMBackLinkOperation.NO_RESOURCE_DESCRIPTION"), resourceDescription.getResourceLabel(), fVersion));
	}

	public void storeResource( String content ) throws TeamRepositoryException {
		storeResource(content, null);
	}
	
	/**
	 * Does nothing if loadResource has not yet returned a resource.
	 */
	public void storeResource( String content, String parameters ) throws TeamRepositoryException {
		if( fResource != null ) {
			fResource.write(fHttpAccess, content, parameters);
		}
	}
	
	/**
	 * Chooses the create or delete message by operation type and fills it with the link comment
	 * and the cause's message, keeping the cause.
	 */
	protected TeamRepositoryException newGeneralError(Exception ex) {
		String message =  null; 
		if( fOperationType == CALMBackLinkUpdater.OperationType.ADD ) {
			message = Messages.getString("CALMBackLinkOperation.ERROR_CREATING_BACKLINK");
		} else {
			message = Messages.getString("CALMBackLinkOperation.ERROR_DELETING_BACKLINK");
		}
		return new TeamRepositoryException(MessageFormat.format(message, getBackLink().getLinkComment(), ex.getMessage()), ex);
	}

	/**
	 * Covers back link, content type, element name, operation type and version; the HTTP client,
	 * headers and loaded state are left out, matching equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fBackLink == null) ? 0 : fBackLink.hashCode());
		result = prime * result + ((fContentType == null) ? 0 : fContentType.hashCode());
		result = prime * result + ((fElementName == null) ? 0 : fElementName.hashCode());
		result = prime * result + ((fOperationType == null) ? 0 : fOperationType.hashCode());
		result = prime * result + ((fVersion == null) ? 0 : fVersion.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so two different subclasses are never equal even with equal
		// fields.
		if (getClass() != obj.getClass())
			return false;
		CALMBackLinkOperation other = (CALMBackLinkOperation) obj;
		if (fBackLink == null) {
			if (other.fBackLink != null)
				return false;
		} else if (!fBackLink.equals(other.fBackLink))
			return false;
		if (fContentType == null) {
			if (other.fContentType != null)
				return false;
		} else if (!fContentType.equals(other.fContentType))
			return false;
		if (fElementName == null) {
			if (other.fElementName != null)
				return false;
		} else if (!fElementName.equals(other.fElementName))
			return false;
		if (fOperationType == null) {
			if (other.fOperationType != null)
				return false;
		} else if (!fOperationType.equals(other.fOperationType))
			return false;
		if (fVersion == null) {
			if (other.fVersion != null)
				return false;
		} else if (!fVersion.equals(other.fVersion))
			return false;
		return true;
	}
}
