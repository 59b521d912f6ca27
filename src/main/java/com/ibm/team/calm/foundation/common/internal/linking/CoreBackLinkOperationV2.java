package com.ibm.team.calm.foundation.common.internal.linking;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.RSIterator;
import com.hp.hpl.jena.rdf.model.ReifiedStatement;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.calm.foundation.common.CustomNamespaceContext;
import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.internal.OSLCResource;
import com.ibm.team.calm.foundation.common.oslc.DublinCoreIdentifiers;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Core backlink operation working on the RDF model of the source
 * resource.<br/>
 * Back links are stored as properties of the source resource, link
 * labels as titles of reified link statements.
 */
public class CoreBackLinkOperationV2 extends CALMBackLinkOperation {

	/**
	 * Cached document
	 */
	private Model fDocument;

	@Override
	public List<CALMBackLink> loadExistingLinks() throws TeamRepositoryException, UnsupportedVersionException {
		List<CALMBackLink> result = new ArrayList<CALMBackLink>();
		OSLCResource resource = super.loadResource(getBackLink().getSourceURL());
		try {
			// The resource URL is the base for resolving relative URIs in the content. fDocument
			// is kept for storeLinks, which does nothing until this has run.
			fDocument = ModelFactory.createDefaultModel().read(resource.getContentStream(), resource.getURL());
			Resource source = fDocument.getResource(getBackLink().getSourceURL());
			Property linkProp = fDocument.getProperty(getBackLinkElement().getNamespaceURI(), getBackLinkElement().getTypeId());
			// Lists objects of the property on any subject in the model. Literal objects are
			// skipped below, and labels are looked up for the source only.
			NodeIterator targets = fDocument.listObjectsOfProperty(linkProp);
			try {
				while (targets.hasNext()) {
					RDFNode cur = targets.next();
					if (cur.isResource()) {
						Resource curTarget = cur.asResource();
						String curLabelText = getLinkLabel(source, linkProp, curTarget);
						result.add(new CALMBackLink(getBackLink().getLinkType(), getBackLink().getSourceURL(), curTarget.getURI(), curLabelText));
					}
				}
			} finally {
				targets.close();
			}
		} catch (JenaException ex) {
			String message = NLS.bind(Messages.getString("CoreBackLinkOperationV2_ERROR_PARSE"), resource.getURL(), ex.getMessage());
			throw new TeamRepositoryException(message, ex);
		}
		return result;

	}

	@Override
	public void storeLinks(List<CALMBackLink> newLinks) throws TeamRepositoryException {
		if (fDocument == null || newLinks == null) {
			return;
		}
		Property linkProperty = fDocument.createProperty(getBackLinkElement().getNamespaceURI(), getBackLinkElement().getTypeId());
		Resource source = fDocument.getResource(getBackLink().getSourceURL());
		// Existing links are removed first, so the stored links replace the old set rather than
		// adding to it.
		prepareResource(source, linkProperty);
		for (CALMBackLink cur : newLinks) {
			Resource target = fDocument.createResource(cur.getTargetURL());
			// This adds the link triple. The statement created below is used only to reify it when
			// a label is present.
			source.addProperty(linkProperty, target);
			Statement curLink = fDocument.createStatement(source, createProperty(getBackLinkElement().getNamespaceURI(), getBackLinkElement().getTypeId()), target);
			String labelText = cur.getLinkComment();
			// A null or empty comment leaves the link unlabelled. No reification is created for
			// it.
			if (labelText != null && labelText.length() > 0) {
				ReifiedStatement curLabel = curLink.createReifiedStatement();
				curLabel.addProperty(createProperty(DublinCoreIdentifiers.TITLE.getNamespaceURI(), DublinCoreIdentifiers.TITLE.getName()), labelText);
			}
		}
		store(fDocument);
	}

	/**
	 * Removes all statements with the given property from the given
	 * resource.
	 * 
	 * @param source
	 *            Subject resource
	 * @param linkProperty
	 *            Given property
	 */
	protected void prepareResource(Resource source, Property linkProperty) {
		StmtIterator propIt = source.listProperties(linkProperty);
		try {
			while (propIt.hasNext()) {
				// Label properties are cleared before the reification and the link statement go.
				// This means no orphaned title triples remain. Removal goes through the iterator
				// while iterating.
				Statement curProp = (Statement) propIt.next();
				RSIterator reifiedIt = curProp.listReifiedStatements();
				try {
					while (reifiedIt.hasNext()) {
						ReifiedStatement curReified = (ReifiedStatement) reifiedIt.next();
						curReified.removeProperties();
					}
				} finally {
					reifiedIt.close();
				}
				curProp.removeReification();
				propIt.remove();
			}
		} finally {
			propIt.close();
		}
	}

	/**
	 * Stores the given document with the back links to the server
	 * 
	 * @param document
	 *            the document containing the updated back links
	 * @throws TeamRepositoryException
	 */
	protected void store(Model document) throws TeamRepositoryException {
		super.storeResource(writeToString(document));
	}

	/**
	 * Returns label of the given link.<br/>
	 * Checks if the first reified statement of a link statement has a
	 * title property.
	 * 
	 * @param source
	 *            Source of the link
	 * @param linkProperty
	 *            Property
	 * @param target
	 *            Target of the link
	 * @return Link label or <code>null</code> if none present
	 */
	private String getLinkLabel(Resource source, Property linkProperty, Resource target) {
		// Only the first reified statement of each link is checked for a title. The result is null
		// when none has one.
		StmtIterator it = fDocument.listStatements(source, linkProperty, target);
		try {
			while (it.hasNext()) {
				Statement curLink = (Statement) it.next();
				RSIterator linkLabels = curLink.listReifiedStatements();
				try {
					if (linkLabels.hasNext()) {
						ReifiedStatement curLabelStmt = (ReifiedStatement) linkLabels.next();
						Statement curLabelProp = curLabelStmt.getProperty(createProperty(DublinCoreIdentifiers.TITLE.getNamespaceURI(), DublinCoreIdentifiers.TITLE.getName()));
						if (curLabelProp != null) {
							return curLabelProp.getString();
						}
					}
				} finally {
					linkLabels.close();
				}
			}
		} finally {
			it.close();
		}
		return null;
	}

	/**
	 * Creates a property with the given namespace and local name.<br/>
	 * Registers the namespace with the prefix associated with the
	 * namespace by the operation if no prefix was set prior to this
	 * call.
	 * 
	 * @param nsUri
	 *            Namespace of the property
	 * @param localName
	 *            Local name of the property
	 * @return Created property
	 */
	private Property createProperty(String nsUri, String localName) {
		CustomNamespaceContext nsContext = getNamespaces();
		// An existing prefix for the namespace is kept. Otherwise the operation's prefix is
		// registered so that the serialized document uses it.
		if (fDocument.getNsURIPrefix(nsUri) == null && nsContext.contains(nsUri)) {
			fDocument.setNsPrefix(nsContext.getPrefix(nsUri), nsUri);
		}
		return fDocument.createProperty(nsUri, localName);
	}

	/**
	 * Serializes the given model as String by using the default
	 * writer implementation of the Jena framework
	 * 
	 * @param document
	 *            The given document
	 * @return The serialized model as String
	 */
	private String writeToString(Model document) {
		StringWriter result = new StringWriter();
		document.write(result);
		return result.getBuffer().toString();
	}

	/**
	 * The new instance does not carry fDocument. It must load links again before storeLinks has
	 * any effect.
	 */
	@Override
	public CALMBackLinkOperation clone() {
		CALMBackLinkOperation result = new CoreBackLinkOperationV2();
		result.setVersion(this.getVersion());
		result.setContentType(this.getContentType());
		result.setElementName(this.getElementName());
		result.setHttpHeaders(this.getHttpHeaders());
		return result;
	}
}
