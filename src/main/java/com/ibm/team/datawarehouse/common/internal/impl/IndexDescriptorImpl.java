/*
 * Describes a table index as an EMF object whose one feature, ID 3, is the list of field
 * descriptors the index covers. The list holds references rather than containment, so the fields
 * stay owned by their table. It is created lazily as an unsettable list, so a list that was set
 * can be told apart from one never touched. The reflective switches route ID 3 to it and every
 * other ID to NamedDescriptorImpl.
 */
package com.ibm.team.datawarehouse.common.internal.impl;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.common.internal.IndexDescriptor;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Index Descriptor</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.IndexDescriptorImpl#getFields <em>Fields</em>}</li>
 * </ul>
 */
public class IndexDescriptorImpl extends NamedDescriptorImpl implements IndexDescriptor {
	/**
	 * The cached value of the '{@link #getFields() <em>Fields</em>}' reference list.
	 * @see #getFields()
	 */
	protected EList fields;

	protected IndexDescriptorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DatawarehousePackage.Literals.INDEX_DESCRIPTOR;
	}

	@Override
	public List getFields() {
		if (fields == null) {
			// The list is created on first access; isSetFields stays false until it exists and has
			// been set.
			fields = new EObjectResolvingEList.Unsettable(IFieldDescriptor.class, this, 3);
		}
		return fields;
	}

	@Override
	public void unsetFields() {
		if (fields != null) ((InternalEList.Unsettable)fields).unset();
	}

	@Override
	public boolean isSetFields() {
		return fields != null && ((InternalEList.Unsettable)fields).isSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 3:
				return getFields();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 3:
				getFields().clear();
				// The list is cleared first, so the given collection becomes its whole content; a
				// null value throws.
				getFields().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 3:
				unsetFields();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 3:
				return isSetFields();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public List<IFieldDescriptor> getFieldDescriptors() {
		// Returns the same live list as getFields, so a change made through either method is seen
		// by both.
		return getFields();
	}

}
