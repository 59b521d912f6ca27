/*
 * Reads an OSLC compact rendering as RDF with Jena and fills the inherited fields that
 * createRepresentation copies into its result. readDocument loads the stream into a fresh model,
 * finds the resource for the document URI, and reads its title, short title, icon, and the small
 * and large preview descriptions. Each helper turns a framework Property into a Jena property
 * through toJena and returns null when the statement is absent or its object is of the wrong kind.
 * Unlike the Jazz reader, this one also fills the initial heights.
 */
package com.ibm.team.calm.foundation.common.internal.preview;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.team.calm.foundation.common.CustomNamespaceContext;
import com.ibm.team.calm.foundation.common.Namespaces;
import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.internal.RDFUtils;
import com.ibm.team.calm.foundation.common.oslc.DublinCoreIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.OSLCCoreIdentifiers;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.InputStream;

/**
 * Open Services for Lifecycle Collaboration (OSLC) Compact Rendering document implementation.
 */
public class OslcCompactRenderingDocument extends CompactRenderingDocument {

	/**
	 * Known namespace prefixes; toJena copies the matching prefix into the model it is given.
	 */
	private final CustomNamespaceContext fNamespaceContext = Namespaces.createDefaultContext();

	/**
	 * Create an instance of CompactRenderingDocument
	 * 
	 * @param absoluteUri
	 *            absolute uri of document
	 * @param input
	 *            stream containing the document
	 */
	public OslcCompactRenderingDocument(String absoluteUri, InputStream input) {
		super(absoluteUri, input);
	}

	@Override
	protected void readDocument() throws TeamRepositoryException {
		try {
			Model model = ModelFactory.createDefaultModel();
			// fUri is passed as the base URI, so relative references resolve against the compact
			// rendering's own address. The stream is consumed here, and readDocument runs only
			// while createRepresentation has no cached result.
			model.read(this.fInputStream, this.fUri);
			Resource compactRendering = RDFUtils.findResource(model, fUri);

			// Read compact rendering document
			fAbout = compactRendering.getURI();
			fTitle = getStringValue(model, compactRendering, DublinCoreIdentifiers.TITLE);
			fAbbreviation = getStringValue(model, compactRendering, OSLCCoreIdentifiers.SHORT_TITLE);
			fIconURI = getResourceValue(model, compactRendering, OSLCCoreIdentifiers.ICON);

			Resource previewResource;
			Resource previewContainer;
			// A preview is described either on its container or on a separate object under
			// PREVIEW_RESOURCE. When that property exists but its object is a literal, getResource
			// gives null and the small preview is skipped entirely, with no fallback to the
			// container.
			previewContainer = getResource(model, compactRendering, OSLCCoreIdentifiers.PROPERTY_CR_SMALL_PREVIEW);
			if (previewContainer != null) {
				previewResource = previewContainer; // Default to same container to use when there is no preview object
				if (previewContainer.hasProperty(toJena(model, OSLCCoreIdentifiers.PREVIEW_RESOURCE))) {
					previewResource = getResource(model, previewContainer, OSLCCoreIdentifiers.PREVIEW_RESOURCE);
				}
				if (previewResource != null) {
					fSmallPreview = getResourceValue(model, previewResource, OSLCCoreIdentifiers.PROPERTY_PREVIEW_DOCUMENT);
					if (fSmallPreview != null) { // Ignore height and width if there is no preview document
						// Each hint is a literal passed through convertToPixels, so "25em" becomes
						// 300 and "400px" becomes 400. A missing or unparsable hint stays null
						// without affecting the other hints.
						fSmallPreviewWidth = getPixelsValue(model, previewResource, OSLCCoreIdentifiers.PROPERTY_PREVIEW_HINT_WIDTH);
						fSmallPreviewHeight = getPixelsValue(model, previewResource, OSLCCoreIdentifiers.PROPERTY_PREVIEW_HINT_HEIGHT);
						fSmallPreviewInitialHeight = getPixelsValue(model, previewResource, OSLCCoreIdentifiers.PROPERTY_PREVIEW_INITIAL_HEIGHT);
					}
				}
			}

			// The large preview repeats the same lookup; previewResource is reassigned, so no
			// value from the small preview carries over.
			previewContainer = getResource(model, compactRendering, OSLCCoreIdentifiers.PROPERTY_CR_LARGE_PREVIEW);
			if (previewContainer != null) {
				previewResource = previewContainer; // Default to same container to use when there is no preview object
				if (previewContainer.hasProperty(toJena(model, OSLCCoreIdentifiers.PREVIEW_RESOURCE))) {
					previewResource = getResource(model, previewContainer, OSLCCoreIdentifiers.PREVIEW_RESOURCE);
				}

				if (previewResource != null) {
					fLargePreview = getResourceValue(model, previewResource, OSLCCoreIdentifiers.PROPERTY_PREVIEW_DOCUMENT);
					if (fLargePreview != null) { // Ignore height and width if there is no preview document
						fLargePreviewWidth = getPixelsValue(model, previewResource, OSLCCoreIdentifiers.PROPERTY_PREVIEW_HINT_WIDTH);
						fLargePreviewHeight = getPixelsValue(model, previewResource, OSLCCoreIdentifiers.PROPERTY_PREVIEW_HINT_HEIGHT);
						fLargePreviewInitialHeight = getPixelsValue(model, previewResource, OSLCCoreIdentifiers.PROPERTY_PREVIEW_INITIAL_HEIGHT);
					}
				}
			}
		}
		catch (RDFUtils.RDFParseException e) {
			// The caller sees this as a TeamRepositoryException and may retry accepting only
			// ContentType.COMPACT_RENDERING.
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Gives the object of the property when it is a resource, named or blank, and otherwise null.
	 */
	private Resource getResource(Model model, Resource node, Property property) {
		Resource resource = null;
		// When several statements exist for the property, Jena returns one of them chosen
		// arbitrarily, so a duplicate does not fail but the value picked is not predictable.
		Statement propertyRES = node.getProperty(toJena(model, property));
		if (propertyRES != null && propertyRES.getObject().isResource()) {
			resource = propertyRES.getObject().asResource();
		}

		return resource;
	}

	/**
	 * Gives the lexical form of a literal object, dropping any datatype or language tag; a
	 * resource object gives null.
	 */
	private String getStringValue(Model model, Resource node, Property property) {
		String value = null;
		Statement propertyRES = node.getProperty(toJena(model, property));
		if (propertyRES != null && propertyRES.getObject().isLiteral()) {
			value = propertyRES.getObject().asLiteral().getString();
		}

		return value;
	}

	/**
	 * Jena returns null from getURI for a blank node, so an anonymous icon or preview document
	 * counts as absent.
	 */
	private String getResourceValue(Model model, Resource node, Property property) {
		String value = null;
		Statement propertyRES = node.getProperty(toJena(model, property));
		if (propertyRES != null && propertyRES.getObject().isResource()) {
			value = propertyRES.getObject().asResource().getURI();
		}

		return value;
	}

	/**
	 * Reads a literal such as "10em" and converts it to 120 pixels; a non-literal object or
	 * unparsable text gives null.
	 */
	private Long getPixelsValue(Model model, Resource node, Property property) {
		Long pixels = null;
		Statement propertyRES = node.getProperty(toJena(model, property));
		if (propertyRES != null && propertyRES.getObject().isLiteral()) {
			String size = propertyRES.getObject().asLiteral().getString();
			pixels = convertToPixels(size);
		}

		return pixels;
	}

	/**
	 * Besides building the Jena property, this registers the namespace prefix on the model when
	 * the default context knows the namespace. That changes the model's prefix map as a side
	 * effect.
	 */
	private com.hp.hpl.jena.rdf.model.Property toJena(Model model, Property property) {
		String nsUri = property.getNamespaceURI();
		if (fNamespaceContext.contains(nsUri)) {
			model.setNsPrefix(fNamespaceContext.getPrefix(nsUri), nsUri);
		}

		return model.createProperty(property.getNamespaceURI(), property.getName());
	}
}
