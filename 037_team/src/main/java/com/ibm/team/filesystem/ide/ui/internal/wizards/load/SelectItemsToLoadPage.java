package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.ide.ui.internal.util.JFaceObservables;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.databinding.CombinedStatus;
import com.ibm.team.repository.rcp.ui.internal.databinding.DatabindingUtil;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.databinding.swt.ISWTObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * Abstract wizard page for the select folders or projects to load portions of
 * the load wizard.
 *
 */
public abstract class SelectItemsToLoadPage extends BaseWizardPage implements IPropertyChangeListener {

	private final LoadWizardInput input;
	private SelectItemsToLoadPart selectionPart;
	private final CombinedStatus validationStatus = new CombinedStatus();
	private DataBindingContext dataBindingContext;
	private final boolean showAdvancedTwistie;

	/**
	 * Create a new instance of this wizard page
	 * @param pageName name of the page (for abstraction)
	 * @param title title of the page
	 * @param titleImage the image descriptor to use for the title
	 * @param input the input the page is to modify
	 * @param showAdvancedTwistie whether the copy file area part is placed
	 *                            inside an expandable twistie
	 */
	protected SelectItemsToLoadPage(String pageName, String title, ImageDescriptor titleImage, LoadWizardInput input, boolean showAdvancedTwistie) {
		super(pageName, title, titleImage);
		this.input = input;
		this.showAdvancedTwistie = showAdvancedTwistie;
	}

	/**
	 * Returns the input for the wizard
	 * @return the input the page modifies
	 */
	public LoadWizardInput getInput() {
		return input;
	}

	/**
	 * @see com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage#createBody(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createBody(Composite composite) {
		WidgetFactoryContext context = WidgetFactoryContext.forWizardPage(this);
		// This context must exist before the copy file area is built, because the combo and the
		// timestamp checkbox bind into it.
		dataBindingContext = new DataBindingContext();
		selectionPart = createItemSelectionPart(composite);
		validationStatus.addStatus(input.getValidationStatus());
		createCopyFileAreaExpander(composite, context);
		// Every status source has been added to validationStatus by this point, including the
		// combo connection status added while the copy file area is built.
		DatabindingUtil.bindMessage(this, validationStatus);
		// This listener is removed again in dispose().
		input.addPropertyChangeListener(this);
		Dialog.applyDialogFont(composite);
		GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.filesystem.ide.ui.wizard_load_selectfolders");
	}

	private void createCopyFileAreaExpander(final Composite parent, WidgetFactoryContext context) {
		if (showAdvancedTwistie) {
			WidgetToolkit toolkit = context.getToolkit();
			final ExpandableComposite copyFileAreaPart = toolkit.createExpandableComposite(parent, ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT);
			copyFileAreaPart.setText(Messages.SelectFoldersToLoadPage_advanacedFeatures);
			copyFileAreaPart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// Expanding or collapsing changes the page's preferred height, so the parent is laid
			// out again. The wizard is resized only when the container supports updateSize().
			copyFileAreaPart.addExpansionListener(new ExpansionAdapter() {
				@Override
				public void expansionStateChanged(ExpansionEvent e) {
					parent.layout();
					IWizardContainer container = getContainer();
					if (container instanceof IWizardContainer2) {
						((IWizardContainer2)container).updateSize();
					}
				}
				
			});
			Composite composite = new Composite(copyFileAreaPart, SWT.NONE);
			copyFileAreaPart.setClient(composite);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			createCopyFileAreaPart(composite, context);
			// Three columns match the span(3, 1) given to the timestamp checkbox.
			GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);

			// The twistie starts expanded if any of these hold: the parent folder is used, the
			// sandbox is not the Eclipse workspace root, or bit 0 of the Eclipse-specific options
			// is clear.
			copyFileAreaPart.setExpanded(input.useParentFolder() || !isEclipseSandboxSelected() || (input.getEclipseSpecificOptions() & 1) == 0);
		} else {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			createCopyFileAreaPart(composite, context);
			GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);
		}
	}
	
	/**
	 * Returns true only when the selected sandbox adapts to an IPath equal to the workspace root
	 * location. A location with no IPath adapter never counts.
	 */
	private boolean isEclipseSandboxSelected() {
		ILocation curSandboxPath = input.getSandboxPath();
		Object adapted = curSandboxPath.getAdapter(IPath.class);
		if(adapted == null) {
			return false;
		}
		
		IPath rootPath = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		return rootPath.equals(adapted);
	}

	/**
	 * @see org.eclipse.ui.dialogs.WizardPage#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
		// This context is created in createBody().
		dataBindingContext.dispose();
		input.removePropertyChangeListener(this);
	}

	/**
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Widget values are pushed into the model before the selection part is initialized and
			// focused. updateButtons() then evaluates isPageComplete() again.
			getDataBindingContext().updateModels();
			selectionPart.initialize();
			selectionPart.getControl().setFocus();
			getContainer().updateButtons();
		}
	}

	/**
	 * Convenience method to create a copy the file area part (copy file area
	 * picker, workspace namespace, and preserve file timestamp checkbox).
	 * @param composite parent composite
	 * @param context widget factory context to use
	 */
	protected void createCopyFileAreaPart(Composite composite, WidgetFactoryContext context) {
		CopyFileAreaCombo copyFileAreaCombo = new CopyFileAreaCombo(composite, context, getCopyFileAreaComboDescription()) {
			@Override
			protected boolean filterSandbox(ISandbox sandbox) {
				return !getStorageIdForPage().equals(sandbox.getRoot().getStorageId());
			}

			@Override
			protected ILocation createSandboxLocation(Shell shell) {
				return SelectItemsToLoadPage.this.createSandboxLocation(shell);
			}
		};
		IObservableValue connectionStatus = copyFileAreaCombo.connectLoadInput(getInput(), dataBindingContext);
		validationStatus.addStatus(connectionStatus);
		validationStatus.addStatus(input.getValidationStatus());
		SandboxNamespacePart workspaceNamespacePart = new SandboxNamespacePart(composite, context, getInput());
		workspaceNamespacePart.initNamespace();
		createPreserveFileTimestampCheckbox(composite, getDataBindingContext(), getInput());
		
	}

	/**
	 * Return the storage id which this page supports
	 *
	 * @return the storage id
	 */
	protected String getStorageIdForPage() {
		// This id drives both the sandbox filter in the combo and isPageComplete(), so an override
		// changes both.
		return "com.ibm.team.filesystem.hfs";
	}

	/**
	 * Returns the location path for the sandbox. May return
	 * <code>null</code> if the user cancels the dialog.
	 *
	 * @param shell
	 *            the shell to use for the dialog if the user needs to enter the
	 *            path
	 * @return the path from the user, or <code>null</code> if none was chosen
	 */
	protected ILocation createSandboxLocation(Shell shell) {
		// The dialog starts at the workspace root. A cancelled dialog gives null.
		DirectoryDialog dialog = new DirectoryDialog(shell);
		IPath path;
		dialog.setFilterPath(new PathLocation(ResourcesPlugin.getWorkspace().getRoot().getLocation()).toOSString());

		String pathString = dialog.open();
		if (pathString != null) {
			path = Path.fromOSString(pathString);
			return new PathLocation(path);
		}
		return null;
	}

	/**
	 * Override of isPageComplete() to return false if user has not supplied a
	 * sandbox path.
	 *
	 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete() {
		// A sandbox path whose storage id differs from the page's also leaves the page incomplete.
		if (super.isPageComplete()) {
			// Prevent user from proceeding if they have not supplied a sandbox path
			if (input.getSandboxPath() == null || !getStorageIdForPage().equals(input.getSandboxPath().getStorageId())) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the data binding context for this page.
	 *
	 * @return the data binding context
	 */
	protected final DataBindingContext getDataBindingContext() {
		return dataBindingContext;
	}

	/**
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Only error message changes refresh the buttons. Other input properties are ignored here.
		if (event.getProperty().equals("com.ibm.team.filesystem.ide.ui.ErrorMessageProperty")) {
			getContainer().updateButtons();
		}

	}

	/**
	 * Create the part which will display the content selection tree.
	 * @param composite the parent composite
	 * @return the select items to load part to add to the UI
	 */
	protected abstract SelectItemsToLoadPart createItemSelectionPart(Composite composite);

	/**
	 * @return text for the combo describing what it does.
	 */
	protected abstract String getCopyFileAreaComboDescription();

	/**
	 * Creates a check box widget for the 'Preserve File Timestamps?' field.
	 *
	 * @param parent the parent composite
	 * @param dataBindingContext the parent's data binding context
	 * @param input the operation input to data bind to.
	 */
	public static void createPreserveFileTimestampCheckbox(Composite parent, DataBindingContext dataBindingContext, LoadOperationInput input) {
		Button preserveFileTimestamps = new Button(parent, SWT.CHECK | SWT.WRAP);
		preserveFileTimestamps.setText(Messages.SelectItemsToLoadPage_0);
		// The span of 3 fills one full row of the three-column copy file area grid.
		GridDataFactory.defaultsFor(preserveFileTimestamps).grab(true, false).align(SWT.FILL, SWT.CENTER).span(3, 1).applyTo(preserveFileTimestamps);

		ISWTObservableValue value = SWTObservables.observeSelection(preserveFileTimestamps);
		// The checkbox starts from the model value before the two are bound.
		value.setValue(input.isPreserveFileTimestamps());
		IObservableValue modelValue = JFaceObservables.observeProperty(input, "preserveFileTimestamps", "com.ibm.team.filesystem.ide.ui.PreserveFileTimestampsProperty");
		dataBindingContext.bindValue(value, modelValue, null, null);
	}
}
