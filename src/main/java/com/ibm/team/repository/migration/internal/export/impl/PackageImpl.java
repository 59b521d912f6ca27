/*
 * Stores the namespace URI and version string of one model package recorded in an export. Both can
 * be read and written through typed accessors or through the reflective methods keyed by feature
 * ids 0 and 1. Setters notify listeners with the old and new values. Unset returns a value to
 * null, which is the state eIsSet treats as not set.
 */
package com.ibm.team.repository.migration.internal.export.impl;

import com.ibm.team.repository.migration.internal.export.ExportPackage;
import com.ibm.team.repository.migration.internal.export.Package;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * A model package of the repository that wrote an export: its namespace URI and version.
 */
public class PackageImpl extends EObjectImpl implements Package {

	/**
	 * Null until set; neither setter checks the string's form.
	 */
	protected String namespaceURI;

	protected String version;

	protected PackageImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ExportPackage.Literals.PACKAGE;
	}

	@Override
	public String getNamespaceURI() {
		return namespaceURI;
	}

	@Override
	public void setNamespaceURI(String newNamespaceURI) {
		String oldNamespaceURI = namespaceURI;
		namespaceURI = newNamespaceURI;
		// Notifies only when adapters listen, and also when the new value equals the old one.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ExportPackage.PACKAGE__NAMESPACE_URI, oldNamespaceURI, namespaceURI));
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setVersion(String newVersion) {
		String oldVersion = version;
		version = newVersion;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ExportPackage.PACKAGE__VERSION, oldVersion, version));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ExportPackage.PACKAGE__NAMESPACE_URI:
				return getNamespaceURI();
			case ExportPackage.PACKAGE__VERSION:
				return getVersion();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ExportPackage.PACKAGE__NAMESPACE_URI:
				// A non-String value fails the cast with ClassCastException. Null is accepted and
				// has the same effect as unsetting.
				setNamespaceURI((String) newValue);
				return;
			case ExportPackage.PACKAGE__VERSION:
				setVersion((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ExportPackage.PACKAGE__NAMESPACE_URI:
				setNamespaceURI(null);
				return;
			case ExportPackage.PACKAGE__VERSION:
				setVersion(null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ExportPackage.PACKAGE__NAMESPACE_URI:
				return namespaceURI != null;
			case ExportPackage.PACKAGE__VERSION:
				// An empty string counts as set; only null reads as unset.
				return version != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		// For example, namespace URI a and version 1.0 append " (namespaceURI: a, version: 1.0)".
		// A field that was never set prints as null.
		return super.toString() + " (namespaceURI: " + namespaceURI + ", version: " + version + ')'; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
