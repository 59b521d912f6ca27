/*
 * Shows a tree dialog for choosing system-definition items from a team repository, or from a
 * project area when one is given. The constructors pick the title and message from the item type,
 * install a validator and set the tree input. Every validation also refreshes a read-only
 * description box that createAdditionalDialogContents adds under the tree, and updateDescription
 * does nothing until that box exists. After the dialog closes, the getters keep only results that
 * are full ISystemDefinition objects and drop handles and other nodes.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.util.FilteredSystemDefinitionTree;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class SystemDefinitionSelectionDialog extends ElementTreeSelectionDialog {
	
	/**
	 * Created lazily on the first validation that needs them and then reused for the life of the
	 * dialog; both carry an empty message.
	 */
	private IStatus ERROR_STATUS;
	private IStatus OK_STATUS;

	protected final ITeamRepository repository;
	protected final ViewerFilter filter;
	protected final IItemType type;
	protected Text descriptionText;
	protected FilteredSystemDefinitionTree tree;
	
	public SystemDefinitionSelectionDialog(Shell parentShell, ITeamRepository teamRepository, IItemType type)
	{
		// Delegates with doFullResolution set to false.
		this(parentShell, teamRepository, type, false);
	}

	public SystemDefinitionSelectionDialog(Shell parentShell, ITeamRepository teamRepository, IItemType type,
			boolean doFullResolution)
	{
		// No project area, no filter and single selection, so the repository becomes the tree
		// input.
		this(parentShell, teamRepository, null, type, null, false,
				new DefaultLabelProvider(), new SystemDefinitionDeferredContentProvider(teamRepository, type, doFullResolution));
	}
	
	public SystemDefinitionSelectionDialog(Shell parentShell, ITeamRepository teamRepository, IItemType type,
			ViewerFilter filter, String[] propertiesToFetch)
	{
		// The filter reaches the tree viewer, while propertiesToFetch goes only to the content
		// provider.
		this(parentShell, teamRepository, null, type, filter, false,
				new DefaultLabelProvider(), new SystemDefinitionDeferredContentProvider(teamRepository, type, propertiesToFetch));
	}
	
	public SystemDefinitionSelectionDialog(Shell parentShell, ITeamRepository teamRepository,
			IProjectAreaHandle projectArea, IItemType type, ViewerFilter filter,
			boolean allowMultipleSelection, ILabelProvider labelProvider,
			ITreeContentProvider contentProvider)
	{
		// The superclass must be built first, so the fields are assigned only after the providers
		// are registered.
		super(parentShell, labelProvider, contentProvider);

		this.repository = teamRepository;
		this.type = type;
		this.filter = filter;
		
		setTitleMessage(type);
		setAllowMultiple(allowMultipleSelection);
		// The validator also updates the description box, so each selection change refreshes it.
		setValidator(getSelectionValidator());
		// A project area takes precedence over the repository as the root input.
		if (projectArea != null) {
			setInput(projectArea);
		} else {
			setInput(teamRepository);			
		}
	}

	protected TreeViewer doCreateTreeViewer(Composite parent, int style) {
		
		// SWT.VIRTUAL is ORed into whatever style the caller passes, and the filter is handed to
		// the tree widget as well as added to its viewer below.
		tree = new FilteredSystemDefinitionTree(parent, style | SWT.VIRTUAL, false, filter);
		GridData listData = new GridData(GridData.FILL_BOTH);
		tree.setLayoutData(listData);
		applyDialogFont(tree);
		
		// A null filter is skipped, so the viewer then shows every element the content provider
		// returns.
		if (filter != null) {
			tree.getViewer().addFilter(filter);
		}
		return tree.getViewer();
	}
	
	protected ISelectionStatusValidator getSelectionValidator() {
		return new ISelectionStatusValidator() {
			/**
			 * @see org.eclipse.ui.dialogs.ISelectionStatusValidator#validate(java.lang.Object[])
			 */
			public IStatus validate(Object[] selection) {
				IStatus status = null; 
				// Only the first element is checked: a multi-selection whose first item is a
				// definition passes even if later items are not.
				if (selection == null || selection.length == 0 || (!(selection[0] instanceof ISystemDefinitionHandle) && 
						!(selection[0] instanceof ISystemDefinition))) 
				{
					if(ERROR_STATUS == null) {
						ERROR_STATUS = new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
					status = ERROR_STATUS;
				}
				
				if (status == null){
					if(OK_STATUS == null) {
						OK_STATUS = new Status(IStatus.OK, "com.ibm.team.enterprise.systemdefinition.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
					status = OK_STATUS;
				}
				
				// Runs for both outcomes so the description box tracks every selection, including
				// invalid ones.
				updateDescription(selection, status);
				return status;
			}
		};
	}
	
	protected void setTitleMessage(IItemType type) {
		
		// Checks run in order and the first matching type wins; any type that matches none of them
		// gets the system-definition title and message.
		if(SystemDefinitionUtil.isTypeOf(type, ILanguageDefinition.ITEM_TYPE)) {
			setTitle(Messages.SystemDefinitionSelectionDialog_LANGUAGE_DEFINITION_DIALOG_LABEL);
			setMessage(Messages.SystemDefinitionSelectionDialog_LANGUAGE_DEFINITION_DIALOG_DESC);
			
		} else if(SystemDefinitionUtil.isTypeOf(type, ITranslator.ITEM_TYPE)) {
			setTitle(Messages.SystemDefinitionSelectionDialog_TRANSLATOR_DIALOG_LABEL);
			setMessage(Messages.SystemDefinitionSelectionDialog_TRANSLATOR_DIALOG_DESC);
			
		} else if(SystemDefinitionUtil.isTypeOf(type, IResourceDefinition.ITEM_TYPE)) {
			setTitle(Messages.SystemDefinitionSelectionDialog_RESOURCE_DEFINITION_DIALOG_LABEL);
			setMessage(Messages.SystemDefinitionSelectionDialog_RESOURCE_DEFINITION_DIALOG_DESC);
			
		} else if(SystemDefinitionUtil.isTypeOf(type, ISearchPath.ITEM_TYPE)) {
			setTitle(Messages.SystemDefinitionSelectionDialog_SEARCH_PATH_DIALOG_LABEL);
			setMessage(Messages.SystemDefinitionSelectionDialog_SEARCH_PATH_DIALOG_DESC);
		} else if(SystemDefinitionUtil.isTypeOf(type, IFunctionDefinition.ITEM_TYPE)) {
			setTitle(Messages.SystemDefinitionSelectionDialog2_FUNCTION_DEFINITION_DIALOG_LABEL);
			setMessage(Messages.SystemDefinitionSelectionDialog2_FUNCTION_DEFINITION_DIALOG_DESC);
			
		} else if(SystemDefinitionUtil.isTypeOf(type, IVersionDefinition.ITEM_TYPE)) {
			setTitle(Messages.SystemDefinitionSelectionDialog2_VERSION_DEFINITION_DIALOG_LABEL);
			setMessage(Messages.SystemDefinitionSelectionDialog2_VERSION_DEFINITION_DIALOG_DESC);
			
		} else {
			setTitle(Messages.SystemDefinitionSelectionDialog_SYSTEM_DEFINITION_DIALOG_LABEL);
			setMessage(Messages.SystemDefinitionSelectionDialog_SYSTEM_DEFINITION_DIALOG_DESC);
			
		}
	}	
	
	protected void updateDescription(Object[] selection, IStatus status) {

		// The validator can fire before the dialog area is created or after it is disposed, so a
		// missing or disposed text box is ignored.
		if (descriptionText == null || descriptionText.isDisposed())
		{
			return;
		}
		
		if (selection == null || selection.length == 0) {
			descriptionText.setText("");   //$NON-NLS-1$
			return;		
		}
		
		// An error node shows its own description even though the validator has already marked the
		// selection as an error.
		if (selection[0] instanceof SystemDefinitionErrorNode) {
			
			descriptionText.setText(((SystemDefinitionErrorNode)selection[0]).getDescription());
			return;
		}

		// With two items selected, the multiple-selection message is shown whatever the status is.
		if (selection.length > 1) {
			descriptionText.setText(Messages.SystemDefinitionSelectionDialog2_MULTIPLE_SELECTED);
		} else if (!status.isOK()) {
			descriptionText.setText(""); //$NON-NLS-1$
		} else {
			// A handle that passes validation but is not a full ISystemDefinition leaves the
			// previous text in place.
			if(selection[0] instanceof ISystemDefinition) {
				String desc = ((ISystemDefinition)selection[0]).getDescription();
				// A description of only spaces, such as "  ", counts as missing and gets the
				// no-description message.
				if(desc == null || desc.trim().isEmpty()) {
					desc = Messages.SystemDefinitionSelectionDialog2_NO_DESCRIPTION;
				} 
				descriptionText.setText(desc);
			} 
		}
	}

	/**
	 * The label wraps and fills the width without growing vertically, so long messages break
	 * across lines.
	 */
	protected Label createMessageArea(Composite composite) {
		Label label = new Label(composite, SWT.WRAP);
		
		if (getMessage() != null) {
            label.setText(getMessage());
        }

		label.setFont(composite.getFont());

		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		label.setLayoutData(data);
		return label;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

        // Help is registered only when a subclass overrides getContextHelpId, which returns null
        // here.
        if (getContextHelpId() != null) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());
        }

        Composite composite = (Composite) super.createDialogArea(parent);

        // Added after the superclass area, which holds the message and tree, so the description
        // box appears below the tree.
        createAdditionalDialogContents(composite);

        return composite;
    }
	
	protected void createAdditionalDialogContents(Composite composite) {
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.SystemDefinitionSelectionDialog2_DESCRIPTION_LABEL);
		descriptionText = new Text(composite, SWT.WRAP | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER | SWT.READ_ONLY);
		final GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// Sized to two lines of text; V_SCROLL lets longer descriptions scroll inside that height.
		data.heightHint = 2 * descriptionText.getLineHeight();
		descriptionText.setLayoutData(data);
		
		// The tooltip shows the full description, converted from plain text to XML markup so that
		// characters in it are escaped.
		new TooltipSupport(descriptionText, false, false) {			
			@Override
			protected String getMarkup(Object element, boolean isHistory) {				
				return XMLString.createFromPlainText(descriptionText.getText()).getXMLText();
			}
			
			@Override
			public Object getElement(Control control, int x, int y) {
				return descriptionText;
			}
		};
	}

	protected String getContextHelpId() {
		return null;
	}
	
	/**
	 * getFirstResult is the first selected element; a handle or error node yields null.
	 */
	public ISystemDefinition getSelectedSystemDefinition() {
		Object rawResult = getFirstResult();
		
		if (rawResult instanceof ISystemDefinition) {
			return (ISystemDefinition) rawResult;
		}
		return null;
	}
	
	public String getSelectedSystemDefinitionName() {
		ISystemDefinition sysDef = getSelectedSystemDefinition();
		if (sysDef != null) {
			return sysDef.getName();
		}
		return null;
	}
	
	/**
	 * Built from getSelectedSystemDefinitions, so the array can be shorter than the selection.
	 */
	public String[] getSelectedSystemDefinitionNames() {
		Object[] defs = getSelectedSystemDefinitions();
		List<String> names = new ArrayList<String>(defs.length);
		for (Object o : defs) {
			if (o instanceof ISystemDefinition) {
				names.add(((ISystemDefinition) o).getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}
	
	/**
	 * Keeps only full ISystemDefinition results, in selection order, and returns them as a plain
	 * Object array.
	 */
	public Object[] getSelectedSystemDefinitions() {
		Object[] results = getResult();
		List<Object> handles = new ArrayList<Object>(results.length);
		for (Object result : results) {
			if (result instanceof ISystemDefinition) {
				handles.add(result);
			}
		}
		return handles.toArray();
	}
}
