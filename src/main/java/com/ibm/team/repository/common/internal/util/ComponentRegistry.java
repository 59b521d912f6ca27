package com.ibm.team.repository.common.internal.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;

import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

/**
 * The components declared at the extension point
 * <code>com.ibm.team.repository.common.components</code>:
 *
 * <pre>
 * &lt;component id="..." name="..." componentConfiguration="..."&gt;
 *     &lt;model uri="namespace URI" version="..."&gt;
 *         &lt;addedClass class="instance class name" version="..."/&gt;
 *         &lt;addedAttribute class="instance class name" name="..." version="..."/&gt;
 *         &lt;generalizedAttribute class="class name" name="..." formerType="..." formerNamespace="..."/&gt;
 *     &lt;/model&gt;
 *     &lt;dtoModel uri="namespace URI" version="..."/&gt;
 *     &lt;service uri="interface name" name="..." version="..." kind="..." description="..."/&gt;
 * &lt;/component&gt;
 * </pre>
 *
 * A component has any number of models, data transfer models and services.
 */
public class ComponentRegistry extends ExtensionRegistryReader<IComponentElementDescriptor> implements IComponentRegistry {

	private static final String BUNDLE_ID = "com.ibm.team.repository.common"; //$NON-NLS-1$
	private static final String EXTENSION_POINT_ID = "components"; //$NON-NLS-1$

	static final String COMPONENT = "component"; //$NON-NLS-1$
	static final String MODEL = "model"; //$NON-NLS-1$
	static final String DTO_MODEL = "dtoModel"; //$NON-NLS-1$
	static final String SERVICE = "service"; //$NON-NLS-1$
	static final String ADDED_ATTRIBUTE = "addedAttribute"; //$NON-NLS-1$
	static final String ADDED_CLASS = "addedClass"; //$NON-NLS-1$
	static final String GENERALIZED_ATTRIBUTE = "generalizedAttribute"; //$NON-NLS-1$

	public static final ComponentRegistry INSTANCE = new ComponentRegistry();

	private ComponentRegistry() {
		super(BUNDLE_ID, EXTENSION_POINT_ID);
		start();
	}

	@Override
	protected IComponentElementDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		if (!COMPONENT.equals(element.getName())) {
			return null;
		}
		return new ComponentElementDescriptor(element);
	}

	public List<IComponentElementDescriptor> getComponentDescriptors() {
		List<IComponentElementDescriptor> result = new ArrayList<IComponentElementDescriptor>();
		for (IComponentElementDescriptor descriptor : getDescriptors()) {
			if (descriptor != null) {
				result.add(descriptor);
			}
		}
		return result;
	}

	/**
	 * @return the component of that id, or <code>null</code>
	 */
	public IComponentElementDescriptor getComponentDescriptorForId(String id) {
		for (IComponentElementDescriptor descriptor : getComponentDescriptors()) {
			if (id != null && id.equals(descriptor.getIdAttribute())) {
				return descriptor;
			}
		}
		return null;
	}

	/**
	 * @return the component with a model of that namespace URI, or <code>null</code>
	 */
	public IComponentElementDescriptor getComponentDescriptorForModelUri(String uri) {
		for (IComponentElementDescriptor descriptor : getComponentDescriptors()) {
			if (((ComponentElementDescriptor) descriptor).getModel(uri, false) != null) {
				return descriptor;
			}
		}
		return null;
	}

	/**
	 * @return the component with a data transfer model of that namespace URI, or
	 *         <code>null</code>
	 */
	public IComponentElementDescriptor getComponentDescriptorForDtoModelUri(String uri) {
		for (IComponentElementDescriptor descriptor : getComponentDescriptors()) {
			if (((ComponentElementDescriptor) descriptor).getModel(uri, true) != null) {
				return descriptor;
			}
		}
		return null;
	}

	/**
	 * @return the component offering the service of that interface name, or <code>null</code>
	 */
	public IComponentElementDescriptor getComponentDescriptorForServiceUri(String uri) {
		for (IComponentElementDescriptor descriptor : getComponentDescriptors()) {
			if (descriptor.getServiceElementDescriptor(uri) != null) {
				return descriptor;
			}
		}
		return null;
	}

	/**
	 * @return whether a component of that id is declared
	 */
	public boolean isComponent(String id) {
		return getComponentDescriptorForId(id) != null;
	}

	/**
	 * @return whether a component has a model of that namespace URI
	 */
	public boolean isValidComponent(String modelUri) {
		return getComponentDescriptorForModelUri(modelUri) != null;
	}

	/**
	 * @return the id of the component with a model of that namespace URI, or <code>null</code>
	 */
	public String getComponentId(String modelUri) {
		IComponentElementDescriptor descriptor = getComponentDescriptorForModelUri(modelUri);
		return descriptor == null ? null : descriptor.getIdAttribute();
	}

	/**
	 * @return the id of the component whose model holds the type, or <code>null</code>
	 */
	public String getComponentId(IType type) {
		return getComponentId(type.getNamespaceURI());
	}

	/**
	 * @return the version of the model (or data transfer model) of that namespace URI, or
	 *         <code>null</code>
	 */
	public String getModelVersion(String modelUri) {
		for (IComponentElementDescriptor descriptor : getComponentDescriptors()) {
			IModelElementDescriptor model = descriptor.getModelElementDescriptor(modelUri);
			if (model != null) {
				return model.getVersionAttribute();
			}
		}
		return null;
	}

	/**
	 * @return the version of the service of that interface name; "" if the service or its
	 *         version is not declared
	 */
	public String getServiceVersion(String serviceUri) {
		for (IComponentElementDescriptor descriptor : getComponentDescriptors()) {
			IServiceElementDescriptor service = descriptor.getServiceElementDescriptor(serviceUri);
			if (service != null) {
				String version = service.getVersionAttribute();
				return version == null ? "" : version; //$NON-NLS-1$
			}
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * @return the helper types of the helper classes of the components' models
	 */
	public IHelperType[] getAllHelperTypes() {
		List<IHelperType> result = new ArrayList<IHelperType>();
		for (IComponentElementDescriptor descriptor : getComponentDescriptors()) {
			for (IModelElementDescriptor model : ((ComponentElementDescriptor) descriptor).getModels()) {
				EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(model.getUriAttribute());
				if (ePackage == null) {
					continue;
				}
				for (EClassifier classifier : ePackage.getEClassifiers()) {
					if (classifier instanceof EClass && RepositoryPackage.Literals.HELPER.isSuperTypeOf((EClass) classifier)) {
						IHelperType helperType = IHelperType.IRegistry.INSTANCE.getHelperType(classifier.getName(), ePackage.getNsURI());
						if (helperType != null) {
							result.add(helperType);
						}
					}
				}
			}
		}
		return result.toArray(new IHelperType[result.size()]);
	}

	/**
	 * A <code>&lt;component&gt;</code> element.
	 */
	private static final class ComponentElementDescriptor extends AbstractElementDescriptor implements IComponentElementDescriptor {

		private String id;
		private String name;
		private String componentConfiguration;
		private List<ModelElementDescriptor> models;
		private List<IServiceElementDescriptor> services;

		ComponentElementDescriptor(IConfigurationElement element) {
			super(element, COMPONENT);
		}

		@Override
		protected void initialize() {
			id = getAttribute("id"); //$NON-NLS-1$
			name = getAttribute("name"); //$NON-NLS-1$
			componentConfiguration = getAttribute("componentConfiguration"); //$NON-NLS-1$
			models = new ArrayList<ModelElementDescriptor>();
			services = new ArrayList<IServiceElementDescriptor>();
		}

		@Override
		protected void processChild(IConfigurationElement child) {
			String childName = child.getName();
			if (MODEL.equals(childName) || DTO_MODEL.equals(childName)) {
				models.add(new ModelElementDescriptor(child, DTO_MODEL.equals(childName)));
			} else if (SERVICE.equals(childName)) {
				services.add(new ServiceElementDescriptor(child));
			}
		}

		@Override
		protected void checkElement() {
			checkAttributeIsSet(id, "id"); //$NON-NLS-1$
		}

		public String getIdAttribute() {
			return id;
		}

		public String getNameAttribute() {
			return name;
		}

		public String getComponentConfigurationAttribute() {
			return componentConfiguration;
		}

		public IModelElementDescriptor getModelElementDescriptor() {
			for (ModelElementDescriptor model : models) {
				if (!model.dto) {
					return model;
				}
			}
			return null;
		}

		public IModelElementDescriptor getModelElementDescriptor(String uri) {
			for (ModelElementDescriptor model : models) {
				if (model.getUriAttribute() != null && model.getUriAttribute().equals(uri)) {
					return model;
				}
			}
			return null;
		}

		IModelElementDescriptor getModel(String uri, boolean dto) {
			for (ModelElementDescriptor model : models) {
				if (model.dto == dto && model.getUriAttribute() != null && model.getUriAttribute().equals(uri)) {
					return model;
				}
			}
			return null;
		}

		List<ModelElementDescriptor> getModels() {
			return Collections.unmodifiableList(models);
		}

		public IServiceElementDescriptor getServiceElementDescriptor(String uri) {
			for (IServiceElementDescriptor service : services) {
				if (service.getUriAttribute() != null && service.getUriAttribute().equals(uri)) {
					return service;
				}
			}
			return null;
		}

		public List<IServiceElementDescriptor> getServiceElementDescriptors() {
			return Collections.unmodifiableList(services);
		}
	}

	/**
	 * A <code>&lt;model&gt;</code> or <code>&lt;dtoModel&gt;</code> element.
	 */
	private static final class ModelElementDescriptor extends AbstractElementDescriptor implements IModelElementDescriptor {

		final boolean dto;
		private String uri;
		private String version;
		/** "class#attribute" to the version that added the attribute */
		private Map<String, String> addedAttributes;
		/** class to the version that added the class */
		private Map<String, String> addedClasses;
		/** "class#attribute" to the type the attribute had before it was generalized */
		private Map<String, IType> generalizedAttributes;

		ModelElementDescriptor(IConfigurationElement element, boolean dto) {
			super(element, dto ? DTO_MODEL : MODEL);
			this.dto = dto;
		}

		@Override
		protected void initialize() {
			uri = getAttribute("uri"); //$NON-NLS-1$
			version = getAttribute("version"); //$NON-NLS-1$
			addedAttributes = new HashMap<String, String>();
			addedClasses = new HashMap<String, String>();
			generalizedAttributes = new HashMap<String, IType>();
		}

		@Override
		protected void processChild(IConfigurationElement child) {
			if (ADDED_ATTRIBUTE.equals(child.getName())) {
				addedAttributes.put(child.getAttribute("class") + '#' + child.getAttribute("name"), //$NON-NLS-1$ //$NON-NLS-2$
						child.getAttribute("version")); //$NON-NLS-1$
			} else if (ADDED_CLASS.equals(child.getName())) {
				addedClasses.put(child.getAttribute("class"), child.getAttribute("version")); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (GENERALIZED_ATTRIBUTE.equals(child.getName())) {
				generalizedAttributes.put(child.getAttribute("class") + '#' + child.getAttribute("name"), //$NON-NLS-1$ //$NON-NLS-2$
						new FormerType(child.getAttribute("formerType"), child.getAttribute("formerNamespace"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		@Override
		protected void checkElement() {
			checkAttributeIsSet(uri, "uri"); //$NON-NLS-1$
		}

		public String getUriAttribute() {
			return uri;
		}

		public String getVersionAttribute() {
			return version;
		}

		public boolean attributeExistedInVersion(String className, String attributeName, String inVersion) {
			String added = addedAttributes.get(className + '#' + attributeName);
			if (added == null || inVersion == null) {
				return true;
			}
			return new VersionStringComparator().compare(added, inVersion) <= 0;
		}

		public String requiredClientUpgradeVersion(String className, String clientVersion) {
			String added = addedClasses.get(className);
			if (added == null || clientVersion == null) {
				return null;
			}
			return new VersionStringComparator().compare(added, clientVersion) > 0 ? added : null;
		}

		public IType getNamespaceAndTypeBeforeAttributeWasGeneralized(String className, String attributeName) {
			return generalizedAttributes.get(className + '#' + attributeName);
		}
	}

	/**
	 * The name and namespace of the type an attribute had before it was generalized.
	 */
	private static final class FormerType implements IType {

		private final String name;
		private final String namespaceURI;

		FormerType(String name, String namespaceURI) {
			this.name = name;
			this.namespaceURI = namespaceURI;
		}

		public String getName() {
			return name;
		}

		public String getNamespaceURI() {
			return namespaceURI;
		}
	}

	/**
	 * A <code>&lt;service&gt;</code> element.
	 */
	private static final class ServiceElementDescriptor extends AbstractElementDescriptor implements IServiceElementDescriptor {

		private String uri;
		private String name;
		private String description;
		private String kind;
		private String version;

		ServiceElementDescriptor(IConfigurationElement element) {
			super(element, SERVICE);
		}

		@Override
		protected void initialize() {
			uri = getAttribute("uri"); //$NON-NLS-1$
			name = getAttribute("name"); //$NON-NLS-1$
			description = getAttribute("description"); //$NON-NLS-1$
			kind = getAttribute("kind"); //$NON-NLS-1$
			version = getAttribute("version"); //$NON-NLS-1$
		}

		@Override
		protected void checkElement() {
			checkAttributeIsSet(uri, "uri"); //$NON-NLS-1$
		}

		public String getUriAttribute() {
			return uri;
		}

		public String getNameAttribute() {
			return name;
		}

		public String getDescriptionAttribute() {
			return description;
		}

		public String getKindAttribute() {
			return kind;
		}

		public String getVersionAttribute() {
			return version;
		}
	}
}
