/*
 * Builds a preference page that turns logical model support on or off and chooses which model
 * providers are enabled. It keeps two settings: a boolean in an instance-scoped store named after
 * the file system resources bundle, and a comma-separated list of provider ids in the UI plugin's
 * preferences. createContents fills a descriptor map that backs a checkbox table, then updateTable
 * checks rows from the stored id list, and performOk writes both settings back. The table is
 * enabled only while the boolean is on, and the id list is read or written only in that case.
 */
package com.ibm.team.filesystem.ide.ui.internal.logical;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.resources.mapping.IModelProviderDescriptor;
import org.eclipse.core.resources.mapping.ModelProvider;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.team.ui.TeamUI;
import org.eclipse.team.ui.mapping.ITeamContentProviderDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class ModelEnablementPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Checkbox table whose rows are the values of descriptors; it is created in createContents, so
	 * the other methods depend on that having run first.
	 */
	private CheckboxTableViewer tableViewer;
	/**
	 * Model provider descriptors keyed by id, without the resource model provider; this map is the
	 * table input and also maps stored ids back to rows.
	 */
	private final Map<String, IModelProviderDescriptor> descriptors = new HashMap<String, IModelProviderDescriptor>();
	private BooleanFieldEditor logicalModelSupportEnabled;
	
	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		logicalModelSupportEnabled = new BooleanFieldEditor("logical_model_support", Messages.SourceControlPreferencePage_LogicalModelSupportEnablementButton, composite); //$NON-NLS-1$
		// The field editor needs a store before load() is called; the instance scope named after
		// the resources bundle ties this checkbox to that bundle's setting rather than to this
		// page's own store.
		logicalModelSupportEnabled.setPreferenceStore(new ScopedPreferenceStore(new InstanceScope(), FileSystemResourcesPlugin.getDefault().getBundle().getSymbolicName()));
		logicalModelSupportEnabled.load();
		logicalModelSupportEnabled.setPage(this);
		// Keeps the table's enabled state in step with the checkbox as the user toggles it;
		// tableViewer is assigned later in this method, before any user change can fire this.
		logicalModelSupportEnabled.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				tableViewer.getTable().setEnabled(logicalModelSupportEnabled.getBooleanValue());
			}
		});
		
		Label l = new Label(composite, SWT.WRAP);
		l.setText(Messages.ModelEnablementPreferencePage_0);
		l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		tableViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
		tableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		tableViewer.setContentProvider(new IStructuredContentProvider() {
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			public void dispose() {
			}
			// The input is the descriptors map, so its values become the rows; any other input
			// gives an empty table.
			public Object[] getElements(Object element) {
				if (element instanceof Map) {
					return ((Map) element).values().toArray();
				}
				return new Object[0];
			}
		});
		tableViewer.setLabelProvider(new LabelProvider() {
			// Images created below are cached per descriptor id so each one is built once, and
			// they are disposed together with this provider.
			Map<String, Image> images = new HashMap<String, Image>();
			public String getText(Object element) {
				if (element instanceof IModelProviderDescriptor) {
					IModelProviderDescriptor desc= (IModelProviderDescriptor) element;
					return getTextFor(desc);
				}
				return super.getText(element);
			}
			private String getTextFor(IModelProviderDescriptor modelDesc) {
				// Uses the team content provider's non-empty name first, then the descriptor's
				// non-empty label, and falls back to the id, so every row gets some text.
				ITeamContentProviderDescriptor contentDesc= TeamUI.getTeamContentProviderManager().getDescriptor(modelDesc.getId());
				if (contentDesc != null && (contentDesc.getName()!= null && !contentDesc.getName().equals(""))) { //$NON-NLS-1$
					return contentDesc.getName();
				} else if (modelDesc.getLabel() != null && !modelDesc.getLabel().equals("")) { //$NON-NLS-1$
					return modelDesc.getLabel();
				}
				return modelDesc.getId();
			}
			public Image getImage(Object element) {
				if (element instanceof IModelProviderDescriptor) {
					IModelProviderDescriptor modelDesc= (IModelProviderDescriptor) element;
					ITeamContentProviderDescriptor contentDesc= TeamUI.getTeamContentProviderManager().getDescriptor(modelDesc.getId());
					// Without a team content provider descriptor the default image is used; with
					// one but no image descriptor, null is returned and nothing is cached.
					if (contentDesc != null) {
						Image image = images.get(modelDesc.getId());
						if (image == null) {
							ImageDescriptor idesc = contentDesc.getImageDescriptor();
							if (idesc != null) {
								image = idesc.createImage();
								if (image != null) {
									images.put(modelDesc.getId(), image);
								}
							}
						}
						return image;
					}
				}
				return super.getImage(element);
			}
			public void dispose() {
				Iterator iter = images.values().iterator();
				while (iter.hasNext()) {
					Image image = (Image) iter.next();
					image.dispose();
				}
				super.dispose();
			}
		});
        
        // The map has to be filled before setInput and updateTable, because both read it.
        IModelProviderDescriptor[] modelProviderDescriptors = ModelProvider.getModelProviderDescriptors();
        for (IModelProviderDescriptor desc : modelProviderDescriptors) {
            if (!desc.getId().equals(ModelProvider.RESOURCE_MODEL_PROVIDER_ID)) {
            	descriptors.put(desc.getId(), desc);
            }
        }
        tableViewer.setInput(descriptors);
        
        updateTable();
		
		applyDialogFont(composite);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.ibm.team.filesystem.ide.ui.preference_page_logical_models"); //$NON-NLS-1$
		return composite;
	}
	
	public void init(IWorkbench workbench) {
	}

	@Override
	protected void performDefaults() {
		// Unchecks every row; if support stays enabled and OK is then pressed, an empty id list is
		// stored.
		logicalModelSupportEnabled.loadDefault();
		tableViewer.setAllChecked(false);
	}

	/**
	 * Copies the checkbox into the table's enabled state and, when it is on, checks the rows whose
	 * ids are in the stored list. Tokens are trimmed and ids with no descriptor are skipped: for "
	 * a, b ,x" with only a and b known, rows a and b are checked. When support is off the check
	 * state is left as it was.
	 */
	private void updateTable() {
		boolean isEnabled = logicalModelSupportEnabled.getBooleanValue();
		tableViewer.getTable().setEnabled(isEnabled);
		if (isEnabled) {
			Collection<IModelProviderDescriptor> toCheck = new HashSet<IModelProviderDescriptor>();
			String providersString = UiPlugin.getDefault().getPluginPreferences().getString("prefs_enabled_model_providers"); //$NON-NLS-1$
			if (providersString != null) {
				StringTokenizer tokenizer = new StringTokenizer(providersString, ","); //$NON-NLS-1$
				while (tokenizer.hasMoreTokens()) {
					String id = tokenizer.nextToken().trim();
					IModelProviderDescriptor desc = descriptors.get(id);
					if (desc != null)
						toCheck.add(desc);
				}
			}
			tableViewer.setCheckedElements(toCheck.toArray());
		}
	}
	
	@Override
	public boolean performOk() {
		// store() puts the value into the scoped store and save() flushes it; a save failure is
		// logged and the rest of OK still runs.
		logicalModelSupportEnabled.store();
		try {
			((ScopedPreferenceStore) logicalModelSupportEnabled.getPreferenceStore()).save();
		} catch (IOException e) {
			StatusUtil.log(StatusUtil.newStatus(this, e));
		}
		boolean isEnabled = logicalModelSupportEnabled.getBooleanValue();
		if (isEnabled) {
			// Joins the checked ids with commas and no spaces, in the order getCheckedElements
			// returns them: checked a and b give "a,b", and nothing checked gives "".
			String providerStrings = ""; //$NON-NLS-1$
			for (Object object : tableViewer.getCheckedElements()) {
				if (object instanceof IModelProviderDescriptor) {
					IModelProviderDescriptor desc= (IModelProviderDescriptor) object;
					if (providerStrings.length() == 0) {
						providerStrings= desc.getId();
					} else {
						providerStrings= String.valueOf(providerStrings) + "," //$NON-NLS-1$
								+ desc.getId();
					}
				}
			}
			UiPlugin.getDefault().getPluginPreferences().setValue("prefs_enabled_model_providers", providerStrings); //$NON-NLS-1$
			
		}
		else {
			// When support is off, the id list is reset to its default instead of being written
			// from the table.
			UiPlugin.getDefault().getPluginPreferences().setToDefault("prefs_enabled_model_providers"); //$NON-NLS-1$
		}
		return super.performOk();
	}
	
}
