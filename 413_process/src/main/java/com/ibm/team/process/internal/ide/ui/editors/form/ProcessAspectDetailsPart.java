/*
 * Shows details for the single process aspect selected in a connected selection provider: a
 * description panel on top and, below it, an editor obtained from ProcessAspectEditorFactory with
 * optional Apply and Revert buttons. A selection change reaches handleAspectSelected through
 * SelectionListener. That method applies any dirty edits, disposes the old editor and its widgets,
 * then builds the new one. Dirty notifications from the editor come back through its site, refresh
 * the buttons and are forwarded to registered property change listeners. createContent must run
 * before any selection is handled, because the selection handling and layout code use the
 * containers it creates.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProcessAspectDetailsPart extends AbstractProcessPart {

	/**
	 * Used both to recognise dirty notifications from the editor site and as the property name of
	 * the events this part fires.
	 */
	private static final String PROP_DIRTY = "dirty"; //$NON-NLS-1$
	private ResourceManager fResourceManager;

	private DescriptionControl fDescriptionControl;
	private Composite fContainer;
	private ISelectionProvider fSelectionProvider;
	
	/**
	 * Toolbar toggle whose checked state is read from the showDescription preference and written
	 * back to it when run, so the choice outlives this part.
	 */
	private class ShowDescriptionAction extends Action {
		public ShowDescriptionAction() {
			setToolTipText(Messages.ProcessAspectDetailsPart_0);
			setImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/elcl16/show_descriptn.gif")); //$NON-NLS-1$
			setDisabledImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/dlcl16/show_descriptn.gif")); //$NON-NLS-1$
			setChecked(ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("processConfiguration.showDescription")); //$NON-NLS-1$
		}
		@Override
		public void run() {
			ProcessIdeUIPlugin.getDefault().getPreferenceStore().setValue("processConfiguration.showDescription", isChecked()); //$NON-NLS-1$
			showDescription(isChecked());
		}
	}

	/**
	 * Only a selection of exactly one AbstractProcessAspect yields an aspect; an empty or multiple
	 * selection, or one of another type, yields null, which handleAspectSelected turns into an
	 * empty editor.
	 */
	private class SelectionListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			AbstractProcessAspect aspect = null;
			IStructuredSelection sel = (IStructuredSelection) event.getSelection();
			if (sel.size() == 1) {
				Object element = sel.getFirstElement();
				if (element instanceof AbstractProcessAspect) {
					aspect = (AbstractProcessAspect) element;
				}
			}
			handleAspectSelected(aspect);
		}
	}

	private ISelectionChangedListener fSelectionListener = new SelectionListener();
	private ProcessAspectEditorFactory fAspectEditorFactory = new ProcessAspectEditorFactory(true);
	private ProcessAspectEditor fCurrentAspectEditor;
	private AbstractProcessAspect fCurrentAspect;
	private boolean fShowDescription = true;
	private ShowDescriptionAction fShowDescriptionAction;
	private Button fApplyButton;
	private Button fRevertButton;
	/**
	 * Identity comparison means adding the same listener object twice keeps a single entry.
	 */
	private ListenerList fListenerList = new ListenerList(ListenerList.IDENTITY);
	private Composite fDescriptionContainer;
	private IManagedForm fManagedForm;

	
	public ProcessAspectDetailsPart(IManagedForm managedForm) {
		fManagedForm = managedForm;
	}
	
	/**
	 * Registering here covers a provider set before the container existed, since
	 * setSelectionProvider skips registration in that case.
	 */
	public void createContent(Composite parent) {
		if (fSelectionProvider != null) {
			fSelectionProvider.addSelectionChangedListener(fSelectionListener);
		}
		GridLayoutFactory.fillDefaults().spacing(10, 15).applyTo(parent);
		
		FormToolkit toolkit = getSite().getToolkit();

		fDescriptionContainer = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fDescriptionContainer);
		GridLayoutFactory.fillDefaults().applyTo(fDescriptionContainer);
		fDescriptionControl = new DescriptionControl(fDescriptionContainer);
		// The width hint gives the description a small preferred width, so long text does not set
		// the part's width, while grab lets it expand to the space available.
		GridDataFactory.fillDefaults().hint(100, SWT.DEFAULT).grab(true, true).applyTo(fDescriptionControl.getControl());
		
		fDescriptionControl.setDefaultContent(Messages.ProcessAspectDetailsPart_4);

		fContainer = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fContainer);
		// The aspect editor is not an SWT widget, so it is disposed explicitly when its container
		// goes.
		fContainer.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (fCurrentAspectEditor != null) {
					fCurrentAspectEditor.dispose();
					fCurrentAspectEditor = null;
				}
			}
		});

		ToolBarManager toolBar = createSectionHeaderToolBar(parent, toolkit);
		fShowDescriptionAction = new ShowDescriptionAction();
		toolBar.add(fShowDescriptionAction);
		toolBar.update(true);
		
		// No editor exists yet at this point, so updateDescriptionLayout shows only the
		// description and disables the toggle, whatever the preference says.
		showDescription(ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("processConfiguration.showDescription")); //$NON-NLS-1$
	}
	
	private void showDescription(boolean showDescription) {
		fShowDescription = showDescription;
		updateDescriptionLayout();
		fManagedForm.reflow(true);
	}

	/**
	 * Three cases: with no real editor, the description alone shows and grabs vertical space; with
	 * an editor and the description on, both show; with the description off, only the editor area
	 * shows. Setting exclude removes a hidden control from the GridLayout, so it leaves no empty
	 * gap.
	 */
	private void updateDescriptionLayout() {
		Control top = fDescriptionContainer;
		Control bottom = fContainer;
		boolean topVisible = true, bottomVisible = true;
		// The exact class test means subclasses such as NoConfigurationAspectEditor count as real
		// editors, so their area is shown.
		if (fCurrentAspectEditor == null || fCurrentAspectEditor.getClass() == ProcessAspectEditorFactory.NullAspectEditor.class) {
			// Without a real editor only the description area is shown
			bottomVisible=false;
			fShowDescriptionAction.setEnabled(false);
		} else {
			topVisible=fShowDescription;
			fShowDescriptionAction.setEnabled(true);
		}
		top.setVisible(topVisible);
		bottom.setVisible(bottomVisible);
		GridData topLayoutData = (GridData) top.getLayoutData();
		topLayoutData.exclude = !topVisible;
		topLayoutData.grabExcessVerticalSpace = !bottomVisible;
		GridData bottomLayoutData = (GridData) bottom.getLayoutData();
		bottomLayoutData.exclude = !bottomVisible;
		top.getParent().layout();
	}
	
	/**
	 * Moves the listener from the old provider to the new one; if the container is not built yet
	 * or is disposed, registration waits for createContent.
	 */
	public void setSelectionProvider(ISelectionProvider selectionProvider) {
		if (fSelectionProvider != null) {
			fSelectionProvider.removeSelectionChangedListener(fSelectionListener);
		}
		this.fSelectionProvider = selectionProvider;
		if (fSelectionProvider != null && fContainer != null && !fContainer.isDisposed()) {
			fSelectionProvider.addSelectionChangedListener(fSelectionListener);
		}
	}
	
	/**
	 * Detaching from the provider stops selection events from reaching a disposed part.
	 */
	@Override
	public void dispose() {
		if (fSelectionProvider != null) {
			fSelectionProvider.removeSelectionChangedListener(fSelectionListener);
			fSelectionProvider = null;
		}
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
		fListenerList.clear();
		fContainer =null;
		fCurrentAspectEditor=null;
		fCurrentAspect=null;
		super.dispose();
	}
	
	/**
	 * Content is driven only by the selection listener; the input is ignored.
	 */
	public void setInput(Object input) {
	}

	@Override
	public boolean stretchVertically() {
		return true;
	}

	@Override
	public boolean stretchHorizontally() {
		return true;
	}
	
	private void handleAspectSelected(AbstractProcessAspect aspect) {
		ProcessAspectEditor oldEditor = fCurrentAspectEditor;
		AbstractProcessAspect oldAspect = fCurrentAspect;
		// Reselecting the aspect already shown returns early and keeps the editor's unsaved state.
		// Example: after an empty selection builds the null editor with a null aspect, a second
		// empty selection also returns here.
		if (oldEditor != null && (aspect == null ? oldAspect == null : aspect.equals(oldAspect)))
			return;

		// Dirty changes are applied automatically before switching, not discarded.
		if (oldEditor != null && oldEditor.isDirty()) {
			doApply(oldEditor);
		}

		// While the new editor is built, dirty callbacks reaching updateButtonEnablement see no
		// current editor and disable the buttons.
		fCurrentAspectEditor = null;
		fCurrentAspect = null;
		
		if (oldEditor != null) {
			oldEditor.dispose();
			// This removes the editor composite and any button bar. The button fields are cleared
			// so later enablement updates skip them.
			Control[] children = fContainer.getChildren();
			for (int i = 0; i < children.length; i++) {
				children[i].dispose();
			}
			fApplyButton=null;
			fRevertButton=null;
		}
		ProcessAspectEditor newEditor = null;
		if (aspect != null) {
			newEditor = fAspectEditorFactory.createProcessAspectEditor(aspect);
		}

		String descriptionContent = aspect==null ? null : aspect.getHtmlDescription();
		fDescriptionControl.setContent(descriptionContent);
		
		// Covers a null aspect and a contributed factory that returns null; the factory's own
		// fallbacks never return null.
		if (newEditor == null)
			newEditor = fAspectEditorFactory.createNullAspectEditor();

		final FormToolkit toolkit = getSite().getToolkit();
		
		// The site gives the editor the shared toolkit, a path for dirty notifications,
		// configuration data looked up through the aspect's model handle provider, and form
		// reflow.
		newEditor.initAll(new IProcessAspectEditorSite() {
			public FormToolkit getToolkit() {
				return toolkit;
			}
			public void propertyChanged(ProcessAspectEditor aspectEditor, String property) {
				if (PROP_DIRTY.equals(property)) {
					updateButtonEnablement();
					fireDirtyStateChanged(aspectEditor.isDirty());
				}
			}
			public ModelElement getConfigurationData(String dataId) {
				// With no aspect selected, the editor gets no configuration data.
				if (aspect!=null) {
					IProcessModelHandleProvider modelHandleProvider = aspect.getSpecificationModelHandleProvider();
					return modelHandleProvider.getConfigurationData(dataId);
				}
				return null;
			}

			public void reflow() {
				fManagedForm.reflow(true);
			}
		}, aspect);
		
		// The layout is applied again on each rebuild because the container's children were just
		// replaced.
		GridLayoutFactory.fillDefaults().applyTo(fContainer);
		Composite editorParent = toolkit.createComposite(fContainer);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(editorParent);
		newEditor.createControls(editorParent, toolkit);

		// Editors that report no need for buttons get no button bar, so both button fields stay
		// null.
		if (newEditor.needsApplyAndRevertButtons()) {
			Composite buttonBar = toolkit.createComposite(fContainer);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(buttonBar);
			createButtons(buttonBar, toolkit);
		}
		
		// The current editor and aspect are recorded only once its controls exist, and both come
		// from the same selection.
		fCurrentAspectEditor = newEditor;
		fCurrentAspect = aspect;

		// The layout check needs the new editor in place to decide visibility; only afterwards are
		// the container and form laid out again.
		updateDescriptionLayout();
		updateButtonEnablement();
		
		fContainer.layout(true);

		fManagedForm.reflow(true);
	}

	private void updateButtonEnablement() {
		// Both buttons are enabled only while the current editor is dirty.
		boolean enable = fCurrentAspectEditor!=null && fCurrentAspectEditor.isDirty();
		if (fApplyButton != null && !fApplyButton.isDisposed()) {
			fApplyButton.setEnabled(enable);
		}
		if (fRevertButton != null && !fRevertButton.isDisposed()) {
			fRevertButton.setEnabled(enable);
		}
	}

	private void createButtons(Composite buttonBar, FormToolkit toolkit) {
		// The filler label grabs the spare width, so the two buttons sit at the right of the bar.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(buttonBar);
		Label filler = toolkit.createLabel(buttonBar, ""); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(filler);
		fApplyButton = toolkit.createButton(buttonBar, Messages.ProcessAspectDetailsPart_7, SWT.PUSH);
		fApplyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doApply();
			}
		});
		fRevertButton = toolkit.createButton(buttonBar, Messages.ProcessAspectDetailsPart_8, SWT.PUSH);
		fRevertButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doRevert();
			}
		});
	}
	
	private void doRevert() {
		if (fCurrentAspectEditor != null) {
			doRevert(fCurrentAspectEditor);
		}
	}

	/**
	 * BusyIndicator shows a busy cursor while the revert runs on the UI thread.
	 */
	private void doRevert(final ProcessAspectEditor aspectEditor) {
		BusyIndicator.showWhile(fContainer.getDisplay(),
				new Runnable() {
					public void run() {
						aspectEditor.revertAll();
					}
				});
	}

	private void doApply() {
		if (fCurrentAspectEditor != null) {
			doApply(fCurrentAspectEditor);
		}
	}

	/**
	 * Used both by the Apply button and by the automatic apply on a selection change or commit.
	 */
	private void doApply(final ProcessAspectEditor aspectEditor) {
		BusyIndicator.showWhile(fContainer.getDisplay(),
				new Runnable() {
					public void run() {
						aspectEditor.apply();
					}
				});
	}

	public ProcessAspectEditor getCurrentAspectEditor() {
		return fCurrentAspectEditor;
	}

	/**
	 * Nothing is applied unless the current editor reports dirty.
	 */
	public void commit() {
		if (fCurrentAspectEditor != null && fCurrentAspectEditor.isDirty()) {
			doApply(fCurrentAspectEditor);
		}
	}

	public void addPropertyChangeListener(IPropertyChangeListener propertyChangeListener) {
		fListenerList.add(propertyChangeListener);
	}

	/**
	 * Each event has this part as source, a null old value and the new dirty flag as a Boolean.
	 */
	protected void fireDirtyStateChanged(boolean dirty) {
		Object[] listeners = fListenerList.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			final IPropertyChangeListener listener= (IPropertyChangeListener)listeners[i];
			listener.propertyChange(new PropertyChangeEvent(this, PROP_DIRTY, null, Boolean.valueOf(dirty)));
		}
	}

	public boolean isDirty() {
		if (fCurrentAspectEditor != null && fCurrentAspectEditor.isDirty()) {
			return true;
		}
		return false;
	}

	/**
	 * Refreshing the UI means calling revertAll on the current editor, if there is one.
	 */
	public void updateUI() {
		doRevert();
	}
}
