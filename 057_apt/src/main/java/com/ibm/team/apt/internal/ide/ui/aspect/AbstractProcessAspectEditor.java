/*
 * Base for plan aspect editors that fixes the lifecycle, so subclasses only supply input handling,
 * widgets and saved state. init hands the aspect to doSetInput, and createControl wraps
 * createContents in a filled container. saveState records the aspect id and schema namespace
 * before calling doSaveState. Two static helpers search a ModelElement tree by element name.
 */
package com.ibm.team.apt.internal.ide.ui.aspect;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.AbstractConfigurationDataAspectEditor;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Base class for implementing process aspect editors.
 */
public abstract class AbstractProcessAspectEditor extends AbstractConfigurationDataAspectEditor {

	/**
	 * Find the ConfigurationElement
	 * @param root from which to search.
	 * @param name of the element
	 * @return the found element.
	 */
	protected static ModelElement findConfigurationElement(ModelElement root, String name) {
		// Both arguments must be non-null; the Eclipse Assert throws an AssertionFailedException
		// otherwise.
		Assert.isNotNull(root);
		Assert.isNotNull(name);
		Collection<ModelElement> elements = root.getChildElements();
		for (ModelElement element : elements) {
			if (name.equals(element.getName())) {
				return element;
			}
		}
		// All direct children are checked before any recursion, so a match one level down wins
		// over a deeper one under an earlier sibling. Below that level the search descends into
		// each child in turn and returns the first hit.
		for (ModelElement element : elements) {
			ModelElement foundElement = findConfigurationElement(element, name);
			if (foundElement != null)
				return foundElement;
		}
		return null;
	}

	/**
	 * Find all ConfigurationElements with the given name
	 * @param root from which to search.
	 * @param name of the elements
	 * @return a list of elements
	 */
	protected static Collection<ModelElement> findConfigurationElements(ModelElement root, String name) {
		Assert.isNotNull(root);
		Assert.isNotNull(name);
		// Results are ordered per level: the root's matching direct children come first, then each
		// child's matches gathered recursively. An empty collection means there was no match.
		Collection<ModelElement> elements = new ArrayList<ModelElement>(16);
		Collection<ModelElement> childElements = root.getChildElements();
		for (ModelElement element : childElements) {
			if (name.equals(element.getName())) {
				elements.add(element);
			}
		}
		for (ModelElement element : childElements) {
			elements.addAll(findConfigurationElements(element, name));
		}
		return elements;
	}

	protected AbstractProcessAspectEditor() {
		super();
	}

	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect aspect) {
		super.init(site, aspect);
		// This runs after super.init, so subclasses receive the aspect only once the base editor
		// has been initialised with it.
		doSetInput(aspect);
	}

	protected abstract void doSetInput(ProcessAspect input);

	protected final ProcessAspect getInput() {
		return getAspect();
	}

	protected abstract void createContents(Composite composite);

	public final void createControl(Composite parent, FormToolkit toolkit) {
		Composite container = new Composite(parent, SWT.NULL);
		// The FillLayout makes the single container created above stretch over the whole parent.
		parent.setLayout(new FillLayout());
		createContents(container);
		Dialog.applyDialogFont(container);
	}

	public boolean needsApplyAndRevertButtons() {
		return false;
	}

	protected abstract String getOptionName();

	protected final boolean saveState(IMemento memento) {
		// The id and xmlns are written first on every save, so subclass state from doSaveState is
		// stored alongside them. The method always reports success.
		memento.putString("id", getAspect().getId()); //$NON-NLS-1$
		memento.putString("xmlns", getAspect().getSchemaNamespaceURI());//$NON-NLS-1$
		doSaveState(memento);
		return true;
	}

	/**
	 * Save state from the editor
	 * 
	 * @param memento
	 */
	protected abstract void doSaveState(IMemento memento);

	public void dispose() {
		// do nothing
	}
}
