package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.blackboard.PropertyNotFoundException;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;
import com.ibm.team.repository.migration.internal.blackboard.ReferenceCollection;
import com.ibm.team.repository.migration.internal.blackboard.WrappedElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Properties by name, each kept as text in the model's properties map; a property that refers to
 * other elements has a {@link ReferenceCollection} of them instead. The collections are not part
 * of the model: where the properties are stored, such a property is flattened into its text value.
 * Reading a property that the properties do not hold throws {@link PropertyNotFoundException}.
 */
public class ArbitraryPropertiesImpl extends EObjectImpl implements ArbitraryProperties {

	protected EMap properties;

	private final Map<String, ReferenceCollection> referenceCollections = new HashMap<String, ReferenceCollection>();

	protected ArbitraryPropertiesImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BlackboardPackage.Literals.ARBITRARY_PROPERTIES;
	}

	@Override
	public EMap getProperties() {
		if (properties == null) {
			properties = new EcoreEMap(BlackboardPackage.Literals.ELEMENT_PROPERTY, ElementPropertyImpl.class, this, BlackboardPackage.ARBITRARY_PROPERTIES__PROPERTIES);
		}
		return properties;
	}

	/**
	 * @return the property's text value, or <code>null</code> where it has none or the properties
	 *         do not hold it
	 */
	public String getProperty(String name) {
		return (String) getProperties().get(name);
	}

	/**
	 * @return the elements that the property refers to, or <code>null</code> where the property
	 *         holds a text value only
	 * @throws PropertyNotFoundException
	 *             if the properties hold neither
	 */
	public ReferenceCollection getReferenceCollection(String name) {
		ReferenceCollection references = referenceCollections.get(name);
		if (references == null && !getProperties().containsKey(name)) {
			throw new PropertyNotFoundException(name);
		}
		return references;
	}

	private String getRequiredProperty(String name) {
		if (!getProperties().containsKey(name)) {
			throw new PropertyNotFoundException(name);
		}
		return getProperty(name);
	}

	@Override
	public String getString(String name) {
		return getRequiredProperty(name);
	}

	@Override
	public void setString(String name, String value) {
		getProperties().put(name, value);
	}

	@Override
	public long getLong(String name) {
		return Long.parseLong(getRequiredProperty(name));
	}

	@Override
	public void setLong(String name, long value) {
		setString(name, Long.toString(value));
	}

	@Override
	public UUID getUUID(String name) {
		String value = getRequiredProperty(name);
		return value == null ? null : UUID.valueOf(value);
	}

	@Override
	public void setUUID(String name, UUID value) {
		setString(name, value == null ? null : value.getUuidValue());
	}

	public boolean getBoolean(String name) {
		return Boolean.parseBoolean(getRequiredProperty(name));
	}

	public void setBoolean(String name, boolean value) {
		setString(name, Boolean.toString(value));
	}

	@Override
	public List getReferencedHelpers(String name) {
		ReferenceCollection references = getReferenceCollection(name);
		if (references == null) return null;

		List<Object> result = new ArrayList<Object>(references.getItems().size());
		for (Object o : references.getItems()) {
			result.add(((WrappedElement) o).getHelper());
		}
		return result;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case BlackboardPackage.ARBITRARY_PROPERTIES__PROPERTIES:
				return ((InternalEList) getProperties()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case BlackboardPackage.ARBITRARY_PROPERTIES__PROPERTIES:
				if (coreType) return getProperties();
				else return getProperties().map();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case BlackboardPackage.ARBITRARY_PROPERTIES__PROPERTIES:
				((EcoreEMap) getProperties()).set(newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case BlackboardPackage.ARBITRARY_PROPERTIES__PROPERTIES:
				getProperties().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case BlackboardPackage.ARBITRARY_PROPERTIES__PROPERTIES:
				return properties != null && !properties.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
