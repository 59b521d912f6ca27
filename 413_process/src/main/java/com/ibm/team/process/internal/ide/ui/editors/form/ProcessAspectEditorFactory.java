/*
 * Picks the ProcessAspectEditor for a process aspect. Factories contributed to this plug-in's
 * processAspectEditorFactories extension point are read once, keyed by aspectId, and each is
 * wrapped in a proxy that creates the factory class on first use. The lookup order is the factory
 * contributed for the aspect's id, then the source editor when that is enabled and the aspect is
 * configurable, then a label-only editor when the aspect has no schema namespace, else an empty
 * NullAspectEditor.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProcessAspectEditorFactory {
	private static final String ASPECT_ID = "aspectId"; //$NON-NLS-1$
	private static final String CLASS = "class"; //$NON-NLS-1$

	/**
	 * Creates the factory lazily; if that fails, the error is logged and replaced by an
	 * ExceptionAspectEditorFactory, so the failure is not retried on later lookups.
	 */
	private static class FactoryProxy {
		private IConfigurationElement fConfigurationElement;
		private IProcessAspectEditorFactory fFactory;
		
		public FactoryProxy(IConfigurationElement configurationElement) {
			this.fConfigurationElement = configurationElement;
		}
		
		public IProcessAspectEditorFactory getFactory() {
			if (fFactory == null) {
				try {
					fFactory = (IProcessAspectEditorFactory) fConfigurationElement.createExecutableExtension(CLASS);
				} catch (CoreException x) {
					ProcessIdeUIPlugin.getDefault().log(Messages.ProcessAspectEditorFactory_2, x);
					fFactory = new ExceptionAspectEditorFactory(x);
				}
			}
			return fFactory;
		}
	}

	private static class ExceptionAspectEditorFactory implements IProcessAspectEditorFactory {
		private final CoreException fException;
		
		public ExceptionAspectEditorFactory(CoreException exception) {
			fException = exception;
		}
		
		public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
			return new ExceptionAspectEditor(fException);
		}
	}
	
	/**
	 * Builds no controls, asks for no buttons and saves no state; ProcessAspectDetailsPart checks
	 * for this exact class to hide the editor area.
	 */
	static class NullAspectEditor extends ProcessAspectEditor {
		public void createControl(Composite parent, FormToolkit toolkit) {
		}

		@Override
		public void dispose() {
		}

		@Override
		public void revert() {
		}
		
		@Override
		public boolean needsApplyAndRevertButtons() {
			return false;
		}

		@Override
		public void saveState() {
		}

		@Override
		protected boolean saveState(IMemento memento) {
			return false;
		}
		
	}
	
	/**
	 * Shows a single label; as a subclass it counts as a real editor, so its area stays visible.
	 */
	static class NoConfigurationAspectEditor extends NullAspectEditor {
		public void createControl(Composite parent, FormToolkit toolkit) {
			parent.setLayout(new FillLayout());
			toolkit.createLabel(parent, Messages.ProcessAspectEditorFactory_1);
		}
	}

	/**
	 * Builds no controls, but as a subclass its area still counts as a real editor's.
	 */
	private static class ExceptionAspectEditor extends NullAspectEditor {
		public ExceptionAspectEditor(CoreException x) {
		}
		
		public void createControl(Composite parent, FormToolkit toolkit) {
		}
		
	}
	
	private boolean fUseSourceEditor;
	/**
	 * Maps aspect id to FactoryProxy; it stays null until the first lookup loads it.
	 */
	private HashMap fProcessAspectFactories;

	public ProcessAspectEditorFactory(boolean useSourceEditor) {
		fUseSourceEditor = useSourceEditor;
	}

	public ProcessAspectEditor createProcessAspectEditor(AbstractProcessAspect aspect) {
		if (fProcessAspectFactories == null) {
			loadFactoryExtensions();
		}
		
		// A null id skips contributed factories and falls through to the built-in choices.
		String identifier = aspect.getId();
		if (identifier != null) {
			FactoryProxy factory = (FactoryProxy)fProcessAspectFactories.get(identifier);
			if (factory != null) {
				return factory.getFactory().createProcessAspectEditor(identifier);
			}
		}

		if (fUseSourceEditor && aspect.isConfigurable()) {
			return new ProcessAspectSourceEditor(1);
		}

		String nsURI = aspect.getSchemaNamespaceURI();
		// A namespace made only of whitespace counts as none.
		if (nsURI == null || nsURI.trim().length() == 0) {
			return new NoConfigurationAspectEditor();
		} 

		return createNullAspectEditor();
	}

	public ProcessAspectEditor createNullAspectEditor() {
		return new NullAspectEditor();
	}
	
	private void loadFactoryExtensions() {
		fProcessAspectFactories = new HashMap();
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(ProcessIdeUIPlugin.getDefault().getBundle().getSymbolicName(),
				"processAspectEditorFactories"); //$NON-NLS-1$
		IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
		for (int i = 0; i < elements.length; i++) {
			IConfigurationElement factoryElement = elements[i];
			String identifier = factoryElement.getAttribute(ASPECT_ID);
			if (identifier != null) {
				// Elements without an aspectId are skipped, and a later contribution with the same
				// id replaces an earlier one.
				fProcessAspectFactories.put(identifier, new FactoryProxy(factoryElement));
			}
		}
	}

}
