package com.ibm.team.lpa.common.jfs.resources;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.NLS;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;

/**
 * RDF resource for a storage area. It is valid only when typed as StorageAreaSchema.StorageArea
 * and when it has a non-empty resource name.
 */
public class StorageArea extends AbstractRdfResource {

	public StorageArea(String resourceName) {
		super(resourceName);
	}

	public StorageArea(String aResourceName, HttpResponse res)
			throws HttpException, IOException {
		super(aResourceName, res);
	}

	@Override
	public Resource getResourceType() {
		return StorageAreaSchema.StorageArea;
	}

	@Override
	public void validate() throws IOException {
		// The type is checked before the name, so a resource of the wrong type is reported as such
		// even when its name is also missing.
		if (!resource.hasProperty(StorageAreaSchema.type,
				StorageAreaSchema.StorageArea))
			throw new IOException(NLS.bind(Messages.getServerString("StorageArea.InvalidType"), StorageAreaSchema.StorageArea.getURI()));

		if (getResourceName() == null || getResourceName().length() == 0)
			throw new IOException(Messages.getServerString("StorageArea.MissingName"));
	}

	/**
	 * Sets the team label of this resource. The label is intended to be
	 * presented to the user.
	 * 
	 * @param label
	 *            the team label
	 */
	public void setLabel(String label) {
		// Replaces an existing label statement instead of adding a second label. Only the
		// statement returned by getProperty is changed.
		Statement statement = resource.getProperty(StorageAreaSchema.label);
		if (statement == null) {
			resource.addProperty(StorageAreaSchema.label, label);
		} else {
			statement.changeObject(label);
		}
	}

	/**
	 * Gets the team label of this resource. The label is intended to be
	 * presented to the user.
	 * 
	 * @return the team label, or <code>null</code> if none is set
	 */
	public String getLabel() {
		Statement statement = resource.getProperty(StorageAreaSchema.label);
		// Expects the label object to be a literal; other label values are not handled here.
		return statement == null ? null : statement.getLiteral()
				.getLexicalForm();
	}

	/**
	 * Sets the frontsideURL of this resource.
	 * 
	 * @param frontsideUrl
	 *            the frontside URL
	 */
	public void setFrontsideUrl(String frontsideUrl) {
		Statement statement = resource
				.getProperty(StorageAreaSchema.frontsideURL);
		// The URL is stored as a resource node, not a literal, which is why getFrontsideUrl casts
		// the object to Resource and reads its URI.
		Resource frontsideUrlResource = model.createResource(frontsideUrl);
		if (statement == null) {
			resource.addProperty(StorageAreaSchema.frontsideURL,
					frontsideUrlResource);
		} else {
			statement.changeObject(frontsideUrlResource);
		}
	}

	/**
	 * Gets the frontsideURL of this resource.
	 * 
	 * @return the frontside URL, or <code>null</code> if none is set
	 */
	public String getFrontsideUrl() {
		Statement statement = resource.getProperty(StorageAreaSchema.frontsideURL);
		return statement == null ? null : ((Resource) statement.getObject()).getURI();
	}

	@Override
	protected boolean convertContentForServerRename() {
		return false;
	}

}
