package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.Virtual;

/**
 * The Virtual of the repository metamodel, with its features kept in fields; its type is found
 * from its class.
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

	/**
	 * @return the virtual type of this object's class, by its name and its package's namespace URI
	 */
	public IVirtualType getVirtualType() {
		return IVirtualType.IRegistry.INSTANCE.getVirtualType(eClass().getName(), eClass().getEPackage().getNsURI());
	}

	/**
	 * This virtual for the types it is of, and its class for EClass.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == EClass.class) {
			return eClass();
		}
		return adapter != null && adapter.isInstance(this) ? this : null;
	}

}
