/*
 * Gives a versionable typed access to its name, parent folder and user properties without fields
 * of its own. Each accessor goes through eGet or eSet with the feature's ID, and the user
 * properties are read and changed through the EMap that eGet returns.
 */
package com.ibm.team.scm.common.internal.impl;

import java.util.Map;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.internal.ScmPackage;
import com.ibm.team.scm.common.internal.Versionable;

/**
 * A versionable. Its own features are kept in the object's settings, after the auditable's fields,
 * and read and written through the reflective accessors.
 */
public abstract class VersionableImpl extends AuditableImpl implements Versionable {
	protected VersionableImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmPackage.Literals.VERSIONABLE;
	}

	@Override
	protected int eStaticFeatureCount() {
		// Counting only the auditable's features as static makes EMF treat the versionable's own
		// features as dynamic, stored in the settings instead of generated fields.
		return RepositoryPackage.Literals.AUDITABLE.getFeatureCount();
	}

	public String getName() {
		return (String) eGet(ScmPackage.VERSIONABLE__NAME, true, true);
	}

	public void setName(String name) {
		eSet(ScmPackage.VERSIONABLE__NAME, name);
	}

	public IFolderHandle getParent() {
		return (IFolderHandle) eGet(ScmPackage.VERSIONABLE__PARENT, true, true);
	}

	public void setParent(IFolderHandle parent) {
		eSet(ScmPackage.VERSIONABLE__PARENT, parent);
	}

	@SuppressWarnings("unchecked")
	private EMap<String, String> userProperties() {
		// With coreType true, eGet returns the EMap itself, which setUserProperty and
		// removeUserProperty then change through put and removeKey.
		return (EMap<String, String>) eGet(ScmPackage.VERSIONABLE__USER_PROPERTIES, true, true);
	}

	public Map<String, String> getUserProperties() {
		return userProperties().map();
	}

	public void setUserProperty(String key, String value) {
		userProperties().put(key, value);
	}

	public void removeUserProperty(String key) {
		userProperties().removeKey(key);
	}
}
