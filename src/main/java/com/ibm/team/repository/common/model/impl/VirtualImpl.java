package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.Virtual;

/**
 * The Virtual of the repository metamodel, with its features kept in fields.
 */
public class VirtualImpl extends EObjectImpl implements Virtual {
	/**
	 * The URI where this virtual is found, and the tag of its version: not features of the model.
	 */
	private String location;

	private String etag;

	protected VirtualImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.VIRTUAL;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

}
