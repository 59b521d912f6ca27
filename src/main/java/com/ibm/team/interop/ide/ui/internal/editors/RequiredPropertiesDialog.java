/*
 * Dialog for choosing which property names are required on the item side and on the external side.
 * Two checkbox tables each list the names found across all given mappings and start with the
 * current mapping's required names checked. Only okPressed copies the checked names into the
 * result lists, so a cancelled dialog leaves both getters returning empty lists. Each table has
 * its own content provider, which rebuilds its name lists from the mapping list whenever the input
 * is set.
 */
package com.ibm.team.interop.ide.ui.internal.editors;

import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

public class RequiredPropertiesDialog extends TitleAreaDialog {

	private enum PropertyType {
		ITEM_PROPERTIES, EXTERNAL_PROPERTIES
	};

	public RequiredPropertiesDialog(Shell parentShell, List<IPropertyMapping> mappings, IPropertyMapping currentMapping, ResourceManager resourceManager) {
		super(parentShell);
		fMappings = mappings;
		fCurrentMapping = currentMapping;
		fResourceManager = resourceManager;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * Returns the names checked when OK was pressed, as a fixed-size list backed by an array, or
	 * an empty list if OK was never pressed.
	 */
	public List getRequiredItemProperties() {
		return fRequiredItemProperties;
	}
	
	public List getRequiredExternalProperties() {
		return fRequiredExternalProperties;
	}
	
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		setTitle(Messages.RequiredPropertiesDialog_DIALOG_TITLE);
		setMessage(Messages.RequiredPropertiesDialog_DIALOG_DESCRIPTION);
		// The banner image is allocated in the caller's resource manager, so it lives as long as
		// that manager rather than this dialog.
		setTitleImage(fResourceManager.createImage(InteropIdeUIPlugin.PROPERTY_MAPPINGS_WIZBAN_IMAGE_DESCRIPTOR));
		return control;
	}

	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite)super.createDialogArea(parent);
		Composite composite = new Composite(dialogArea, SWT.NONE);
		// Two columns: the first row holds the two labels and the second row holds the item table
		// and the external table side by side.
		GridLayoutFactory.fillDefaults().numColumns(2).margins(LayoutConstants.getMargins()).applyTo(composite);
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.RequiredPropertiesDialog_ITEM_PROPERTIES_LABEL);
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.RequiredPropertiesDialog_EXTERNAL_PROPERTIES_LABEL);
		fRequiredItemPropertiesTableViewer = new CheckboxTableViewer(new Table(composite, 
				SWT.CHECK | SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL));

		GridDataFactory.fillDefaults()
				.align(SWT.BEGINNING, SWT.TOP)
				.applyTo(fRequiredItemPropertiesTableViewer.getTable());
		fRequiredItemPropertiesTableViewer.setContentProvider(new RequiredPropertiesContentProvider(PropertyType.ITEM_PROPERTIES));
		fRequiredItemPropertiesTableViewer.setLabelProvider(new RequiredPropertiesLabelProvider());
	    fRequiredItemPropertiesTableViewer.setInput(fMappings);
	    // Checked state is matched by equality against the listed names. A required name that no
	    // mapping supplies appears in no row and cannot be checked.
	    fRequiredItemPropertiesTableViewer.setCheckedElements(fCurrentMapping.getRequiredItemPropertiesList().toArray());

	    fRequiredExternalPropertiesTableViewer = new CheckboxTableViewer(new Table(composite, 
	    		SWT.CHECK | SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL));
		GridDataFactory.fillDefaults()
				.align(SWT.BEGINNING, SWT.TOP)
	    		.applyTo(fRequiredExternalPropertiesTableViewer.getTable());
		fRequiredExternalPropertiesTableViewer.setContentProvider(new RequiredPropertiesContentProvider(PropertyType.EXTERNAL_PROPERTIES));
		fRequiredExternalPropertiesTableViewer.setLabelProvider(new RequiredPropertiesLabelProvider());
	    fRequiredExternalPropertiesTableViewer.setInput(fMappings);
	    fRequiredExternalPropertiesTableViewer.setCheckedElements(fCurrentMapping.getRequiredExternalPropertiesList().toArray());
	    
		// Attaches the dialog's help context to its shell so the help key opens the matching help
		// page.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.ibm.team.interop.ide.ui.requiredPropertiesDialog");
		return dialogArea;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.RequiredPropertiesDialog_SHELL_TITLE);
	}

	/**
	 * Results are read from the tables before super.okPressed closes the dialog, since the tables
	 * are not read again after that.
	 */
	protected void okPressed() {
		Object[] elements = fRequiredItemPropertiesTableViewer.getCheckedElements();
		fRequiredItemProperties = Arrays.asList(elements);
		elements = fRequiredExternalPropertiesTableViewer.getCheckedElements();
		fRequiredExternalProperties = Arrays.asList(elements);
		super.okPressed();
	}
	
	private final List<IPropertyMapping> fMappings;
	private final IPropertyMapping fCurrentMapping;
	private final ResourceManager fResourceManager;

	private static class RequiredPropertiesContentProvider implements IStructuredContentProvider {
		
		RequiredPropertiesContentProvider(PropertyType propertyType) {
			fPropertyType = propertyType;
		}

		/**
		 * Ignores inputElement and returns the list that inputChanged built for this provider's
		 * side. The final return is reached only for a side outside the two enum cases.
		 */
		public Object[] getElements(Object inputElement) {
			switch (fPropertyType) {
			case ITEM_PROPERTIES:
				return fItemProperties.toArray();
			case EXTERNAL_PROPERTIES:
				return fExternalProperties.toArray();
			}
			return new Object[0];
		}

		public void dispose() {
		}

		/**
		 * Rebuilds both lists on every input change. Null or empty names are skipped and
		 * duplicates are kept, so two mappings with item name "id" list "id" twice. The input must
		 * be a List of IPropertyMapping, because the cast is unchecked.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			fItemProperties.clear();
			fExternalProperties.clear();
			if (newInput != null) {
				List<IPropertyMapping> mappings = (List<IPropertyMapping>)newInput;
				for (IPropertyMapping mapping : mappings) {
					if (mapping.getItemPropertyName() != null && mapping.getItemPropertyName().length() != 0) {
						fItemProperties.add(mapping.getItemPropertyName());
					}
					if (mapping.getExternalPropertyName() != null && mapping.getExternalPropertyName().length() != 0) {
						fExternalProperties.add(mapping.getExternalPropertyName());
					}
				}
			}
		}
		
		private final PropertyType fPropertyType;
		private List<String> fItemProperties = new ArrayList<String>();
		private List<String> fExternalProperties = new ArrayList<String>();
	}

	private static class RequiredPropertiesLabelProvider extends LabelProvider {
		public String getText(Object element) {
			// The elements are the name strings gathered by the content provider, so toString
			// shows the name itself.
			return element.toString();
		}
	}

	private CheckboxTableViewer fRequiredItemPropertiesTableViewer;
	private CheckboxTableViewer fRequiredExternalPropertiesTableViewer;
	/**
	 * Defaults to empty lists so the getters never return null when the dialog is cancelled.
	 */
	private List fRequiredItemProperties = Collections.emptyList();
	private List fRequiredExternalProperties = Collections.emptyList();
}
