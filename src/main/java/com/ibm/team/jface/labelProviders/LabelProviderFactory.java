/*
 * Adapter factory built from an extension declaration. setInitializationData must run first: it
 * checks for exactly one "adapter" child of type ITypeLabelProviderFactory and a non-empty class
 * name in the initialization data, and stores that name with the declaring bundle. The first
 * getAdapter request for that type loads the class once. createTypeLabeler then creates a new
 * label provider on each call. Load failures are logged, and instantiation failures are logged and
 * replaced by a provider whose label text is the error message.
 */
package com.ibm.team.jface.labelProviders;

import com.ibm.team.jface.internal.JFacePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;

/**
 * An adapter factory that associates a single label provider with a type
 * (class) of objects. Useful where labels are known to be completely
 * determined by the type of objects they represent.
 * 
 * The factory must declare exactly one adapter of type
 * {@link ITypeLabelProviderFactory}, and the initialization data must name the
 * label provider class, for example
 * "com.ibm.team.jface.labelProviders.LabelProviderFactory:com.ibm.NameOfALabelProviderClass".
 */

public final class LabelProviderFactory implements IExecutableExtension,
		IAdapterFactory {

	/**
	 * Returned in place of a label provider that could not be created; updateLabel sets only the
	 * text, so every element shows the same error.
	 */
	private static final class ErrorLabelProvider extends LabelProvider
			implements IViewerLabelProvider {

		private String errorMessage;

		public ErrorLabelProvider(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		public void updateLabel(ViewerLabel label, Object element) {
			label.setText(errorMessage);
		}

		public String getText(Object element) {
			return errorMessage;
		}
	}

	private final class TypeLabelProviderFactory implements
			ITypeLabelProviderFactory {
		/**
		 * Loaded once in getAdapter and shared by every createTypeLabeler call.
		 */
		private Class toInstantiate;

		public TypeLabelProviderFactory(Class toInstantiate) {
			this.toInstantiate = toInstantiate;
		}

		/**
		 * Returns an initialized instance of the label provider class, or a
		 * label provider showing the error if it cannot be instantiated.
		 * 
		 * @return the initialized label provider. May not return null.
		 */
		public IViewerLabelProvider createTypeLabeler() {
			try {
				return (IViewerLabelProvider) toInstantiate.newInstance();
			} catch (InstantiationException e) {
				// formatError adds the declaring plugin's namespace in front of this message.
				String errorMessage = formatError(NLS.bind(
						"Unable to instantiate class {0} with its default constructor",
						labelProviderClass.getTypeName()));
				IStatus status = createStatus(errorMessage, e);
				log(status);
				return new ErrorLabelProvider(errorMessage);
			} catch (IllegalAccessException e) {
				String errorMessage = formatError(NLS.bind(
						"Class {0} is missing a default constructor",
						labelProviderClass.getTypeName()));
				IStatus status = createStatus(errorMessage, e);
				log(status);
				return new ErrorLabelProvider(errorMessage);
			}
		}
	}

	/**
	 * Logged errors carry this fixed plugin id, while the overload below takes the declaring
	 * plugin's namespace for thrown CoreExceptions.
	 */
	private static IStatus createStatus(String text, Throwable t) {
		return new Status(IStatus.ERROR, "com.ibm.team.jface", 0, text, t);
	}

	private static IStatus createStatus(String pluginId, String text,
			Throwable t) {
		return new Status(IStatus.ERROR, pluginId, 0, text, t);
	}

	private static void log(IStatus status) {
		JFacePlugin.getDefault().log(status);
	}

	/**
	 * formatError reads this element's namespace, so it must be set before any error message is
	 * built.
	 */
	private IConfigurationElement element;

	private ClassIdentifier labelProviderClass;

	/**
	 * Set after the first load attempt, even a failed one, so a missing class is logged once and
	 * later calls return a null factory.
	 */
	private boolean initialized;

	private TypeLabelProviderFactory factory;

	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		// Assigned before any check, because throwException goes through formatError, which reads
		// this field.
		this.element = config;
		IConfigurationElement[] children = element.getChildren();
		// throwException always throws, so children[0] below is reached only with exactly one
		// child; with none the message starts "0 adapters found".
		if (children.length != 1)
			throwException(
					config,
					NLS
							.bind(
									"{0} adapters found in the XML. LabelProviderFactory expects exactly 1 adapter of type {1}",
									children.length + "", ITypeLabelProviderFactory.class
											.getName()));

		IConfigurationElement child = children[0];
		if (!child.getName().equals("adapter"))
			throwException(config, NLS.bind(
					"Unknown element type {0}. Expecting one element of type {1}",
					child.getName(), "adapter"));

		String className = child.getAttribute("type");
		// A missing type attribute fails here as well, and the message shows it as null.
		if (className == null
				|| !className.equals(ITypeLabelProviderFactory.class.getName()))
			throwException(
					config,
					NLS
							.bind(
									"LabelProviderFactory expects one adapter of type {0}. Found incorrect adapter of type {1}",
									ITypeLabelProviderFactory.class.getName(),
									className));

		if (!(data instanceof String) || ((String) data).length() == 0) {
			throwException(
					config,
					NLS
							.bind(
									"LabelProviderFactory needs to specify the name of the label provider class. Correct usage: '{0}:com.ibm.NameOfALabelProviderClass",
									LabelProviderFactory.class.getName()));
		}

		// The class is loaded later through the declaring plugin's bundle, so that bundle must be
		// able to see it.
		this.labelProviderClass = new ClassIdentifier(config.getNamespace(),
				(String) data);
	}

	/**
	 * @param config
	 * @throws CoreException
	 */
	private void throwException(IConfigurationElement config, String message) throws CoreException {
		throw new CoreException(LabelProviderFactory.createStatus(config.getNamespace(),
						formatError(message), null));
	}

	private String formatError(String message) {
		// For example, namespace "a.b" and message "Unable to load class X" give "Error in the
		// LabelProviderFactory adapter declared in plugin a.b: Unable to load class X".
		return NLS.bind("Error in the LabelProviderFactory adapter declared in plugin {0}: {1}", this.element.getNamespace(), message);
	}

	/**
	 * @param adaptableObject
	 * @param adapterType
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Class identity comparison; any other requested type gets null.
		if (adapterType == ITypeLabelProviderFactory.class) {
			if (!initialized) {
				try {
					// If the class is not found, factory stays null, and that null is what this
					// call and later calls return.
					Class clazz = labelProviderClass.loadClass();
					factory = new TypeLabelProviderFactory(clazz);
				} catch (ClassNotFoundException e) {
					log(createStatus(formatError(NLS.bind(
							"Unable to load class {0}",
							labelProviderClass.getTypeName())), null));
				}
				initialized = true;
			}
			return factory;
		} else {
			return null;
		}
	}

	/**
	 * Method getAdapterList
	 * 
	 * @return Class[]
	 */
	public final Class[] getAdapterList() {
		// Lists the only type that getAdapter answers.
		return new Class[] { ITypeLabelProviderFactory.class };
	}
}
