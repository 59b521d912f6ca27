package com.ibm.team.repository.common.model.impl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EPackage;

/**
 * Types of the classes of the packages registered with EMF that derive from one base class: a
 * type stands for each such class, and is made the first time it is asked for.
 */
abstract class TypeRegistry<T> {

	private final Map<String, T> types = new HashMap<String, T>();

	static {
		registerGeneratedPackages();
	}

	/**
	 * Registers the program's model packages listed in generated_packages.properties (namespace URI
	 * = package interface) with EMF, each to be loaded the first time its namespace is asked for,
	 * so that an item type is found whether or not its package was touched before.
	 */
	private static void registerGeneratedPackages() {
		Properties packages = new Properties();
		try (InputStream in = TypeRegistry.class.getResourceAsStream("generated_packages.properties")) { //$NON-NLS-1$
			packages.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (String namespaceURI : packages.stringPropertyNames()) {
			final String packageClass = packages.getProperty(namespaceURI);
			if (!EPackage.Registry.INSTANCE.containsKey(namespaceURI)) {
				EPackage.Registry.INSTANCE.put(namespaceURI, new EPackage.Descriptor() {
					public EPackage getEPackage() {
						try {
							return (EPackage) Class.forName(packageClass, true, TypeRegistry.class.getClassLoader()).getField("eINSTANCE").get(null); //$NON-NLS-1$
						} catch (ReflectiveOperationException e) {
							throw new IllegalStateException(e);
						}
					}

					/**
					 * @return the package's factory, or null while the package is still being
					 *         made (its factory then makes itself). A package made while its
					 *         factory's class is being initialised (the factory touched first)
					 *         holds none: the factory is made here and given to it.
					 */
					public EFactory getEFactory() {
						EPackage ePackage = getEPackage();
						if (ePackage == null) {
							return null;
						}
						if (ePackage.getEFactoryInstance() == null) {
							ePackage.setEFactoryInstance(createFactory(ePackage));
						}
						return ePackage.getEFactoryInstance();
					}
				});
			}
		}
	}

	/**
	 * @return a new factory of the package: the generated factory class, named after the type
	 *         of the package's factory getter, in the package's impl package
	 */
	private static EFactory createFactory(EPackage ePackage) {
		for (Method method : ePackage.getClass().getMethods()) {
			Class<?> type = method.getReturnType();
			if (method.getParameterTypes().length == 0 && type != EFactory.class && EFactory.class.isAssignableFrom(type)) {
				try {
					String name = type.getPackage().getName() + ".impl." + type.getSimpleName() + "Impl"; //$NON-NLS-1$ //$NON-NLS-2$
					return (EFactory) Class.forName(name, true, type.getClassLoader()).newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalStateException(ePackage.getNsURI());
	}

	/**
	 * @return the class the classes of this registry's types derive from
	 */
	protected abstract EClass baseClass();

	/**
	 * @return a new type for the class of the given name in the package of the given namespace URI
	 */
	protected abstract T createType(String name, String namespaceURI);

	/**
	 * @return the class of the given name in the package registered under the namespace URI, or
	 *         null
	 */
	static EClass findEClass(String name, String namespaceURI) {
		EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(namespaceURI);
		if (ePackage == null) {
			return null;
		}
		EClassifier classifier = ePackage.getEClassifier(name);
		return classifier instanceof EClass ? (EClass) classifier : null;
	}

	protected synchronized T findType(String name, String namespaceURI) {
		String key = namespaceURI + '#' + name;
		T type = types.get(key);
		if (type == null) {
			EClass eClass = findEClass(name, namespaceURI);
			if (eClass == null || !baseClass().isSuperTypeOf(eClass)) {
				return null;
			}
			type = createType(name, namespaceURI);
			types.put(key, type);
		}
		return type;
	}

	/**
	 * @return the types of all classes of the registered packages that derive from the base class
	 */
	protected List<T> findAllTypes() {
		List<T> result = new ArrayList<T>();
		for (String namespaceURI : new ArrayList<String>(EPackage.Registry.INSTANCE.keySet())) {
			EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(namespaceURI);
			if (ePackage == null) {
				continue;
			}
			for (EClassifier classifier : ePackage.getEClassifiers()) {
				if (classifier instanceof EClass && baseClass().isSuperTypeOf((EClass) classifier)) {
					T type = findType(classifier.getName(), namespaceURI);
					if (type != null) {
						result.add(type);
					}
				}
			}
		}
		return result;
	}
}
