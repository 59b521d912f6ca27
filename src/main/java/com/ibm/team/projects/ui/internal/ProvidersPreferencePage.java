/*
 * Preference page where the user picks the active external-project provider from a radio group,
 * with one option per registered provider. Under the radio group, a StackLayout holds an empty
 * composite first and then one composite for each provider that contributes preference UI through
 * the extension point. Each provider composite is tagged with its provider id.
 * activateProviderEditor brings the matching composite to the top when the page is initialized,
 * when a radio is chosen and when defaults are restored. The fields of every provider composite
 * are added to this page, so they load, store and reset along with the radio group.
 */
package com.ibm.team.projects.ui.internal;

import com.ibm.team.projects.ui.EditorFieldComposite;
import com.ibm.team.projects.ui.ExternalProjectsUIPlugin;
import com.ibm.xtools.projects.ExternalProjectsPlugin;
import com.ibm.xtools.projects.internal.ExternalProjectsProvidersRegistry;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Preferences page for external projects
 *
 */
public class ProvidersPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	// extension point for provider specific preference UI
	static private final String REGISTRY_EXTENSION_POINT = "com.ibm.team.projects.ui.providerPreferenceUI"; //$NON-NLS-1$
	/**
	 * Its topControl decides which provider composite is visible; the other children stay built
	 * but hidden.
	 */
	private StackLayout stackLayout;
	private Composite providersComposite;
	private RadioGroupFieldEditor providerEditor;
	/**
	 * Maps each provider id to its contributed editor; only ids whose class was created without
	 * error are added.
	 */
	private Map<String, EditorFieldComposite> providerFieldEditors;
	private Composite providerEditorParent;

	public void init(IWorkbench workbench) {
		// Values are kept in the instance scope under the core plugin's id, the same id that
		// getCurrentProviderId reads.
		setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, ExternalProjectsPlugin.ID));
	}

	@Override
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.projects.ui.extProjectsPrefs"); //$NON-NLS-1$
		Composite composite = (Composite) super.createContents(parent);
		return composite;
	}

	/** 
	 * Creates a radio group with a list of providers
	 * and provider-specific composites in a stacked layout, switching
	 * the top one using the 'id' data of each composite.
	 */
	@Override
	protected void createFieldEditors() {
		providerEditorParent = getFieldEditorParent();
		Label label = new Label(providerEditorParent, SWT.WRAP);
		label.setText("External projects are projects that are currently not part of your workspace, but that others in your team may have in their workspaces. You may therefore want to search in those projects and perhaps also later import them into your own workspace.");
		// The width hint of 100 makes the long text wrap inside the page instead of setting the
		// page's minimum width.
		label.setLayoutData(GridDataFactory.defaultsFor(label).hint(100, -1).create());
		
		ExternalProjectsProvidersRegistry.ProviderDesc[] pds = ExternalProjectsProvidersRegistry.instance().getProviders();
		// Each row is {label, value}, so the provider name is shown and the provider id is what
		// gets stored under PROVIDER_KEY.
		String[][] radios = new String[pds.length][];
		for (int i = 0; i < pds.length; i++) {
			radios[i] = new String[]{
					pds[i].name,
					pds[i].id
			};
		}
		providerEditor =
				new RadioGroupFieldEditor(ExternalProjectsPlugin.PROVIDER_KEY, "Select external project provider", 1, radios,
						providerEditorParent, false);
		addField(providerEditor);
		// Reloads the radio group when PROVIDER_KEY changes in the store by any route other than
		// this editor, so the selection shown matches the stored value.
		getPreferenceStore().addPropertyChangeListener(new IPropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals(ExternalProjectsPlugin.PROVIDER_KEY)) {
					providerEditor.load();
				}
			}
		});
		
		providersComposite = new Composite(providerEditorParent, SWT.NONE);
		stackLayout = new StackLayout();
		providersComposite.setLayout(stackLayout);
		providersComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Created first, so it is always child 0 of providersComposite; activateProviderEditor
		// relies on this and shows it when no provider composite matches.
		Composite noEditor = new Composite(providersComposite, SWT.NONE);
		noEditor.setLayout(new FillLayout());
		stackLayout.topControl = noEditor;
		providerFieldEditors = new HashMap<>();
		IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getExtensionPoint(REGISTRY_EXTENSION_POINT).getConfigurationElements();
		if (configurationElements != null) {

			for (IConfigurationElement element : configurationElements) {
				// Only elements named preferences are used; any other element under the extension
				// point is ignored.
				if ("preferences".equals(element.getName())) {
					String id = element.getAttribute("id");
					try {
						EditorFieldComposite editor = (EditorFieldComposite) element.createExecutableExtension("class");
						providerFieldEditors.put(id, editor);
						Composite parent = new Composite(providersComposite, SWT.NONE);
						parent.setLayout(new GridLayout());
						// activateProviderEditor finds this composite by comparing this id with
						// the selected radio value.
						parent.setData("id", id);
						editor.createContents(parent);
						// Registering the contributed fields here lets the page load, store and
						// restore their defaults together with its own editors.
						editor.getFields().forEach(this::addField);
					} catch (CoreException e) {
						// On failure the error is logged and no composite is added, so choosing
						// that provider leaves the empty composite showing.
						ExternalProjectsUIPlugin.getDefault().getLog().log(e.getStatus());
					}
				}
			}
		}
		providerEditorParent.pack(true);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The page listens to its field editors, so choosing a radio switches the visible
		// composite at once, before anything is stored; the new value is the provider id from the
		// row's second entry.
		if (FieldEditor.VALUE.equals(event.getProperty()) && providerEditor == event.getSource()) {
			String id = (String) event.getNewValue();
			activateProviderEditor(id);
		}
		// Still passed to the superclass, which also handles this event for the page.
		super.propertyChange(event);
	}

	@Override
	protected void initialize() {
		super.initialize();
		// Runs after the field editors have loaded, and shows the composite for the stored
		// provider; if no value is stored the id is null and the empty composite stays on top.
		activateProviderEditor(getCurrentProviderId());
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		// After defaults are restored, the empty composite is shown whatever value the radio group
		// now holds.
		activateProviderEditor(null);
	}

	/**
	 * Activates a provider preferences editor 
	 * @param id
	 */
	protected void activateProviderEditor(String id) {
		Control[] children = providersComposite.getChildren();
		// Resetting to the empty composite first means an unknown or null id never leaves an
		// earlier provider's composite showing.
		stackLayout.topControl = children[0];
		if (id != null) {
			// Starts at 1 to skip the empty composite. For example, with composites for ids a and
			// b added in that order, id b selects child 2.
			for (int i = 1; i < children.length; i++) {
				if (children[i].getData("id").equals(id)) {
					stackLayout.topControl = children[i];
					break;
				}
			}
		}
		providersComposite.layout(true);
	}

	private String getCurrentProviderId() {
		// Looks up PROVIDER_KEY under the core plugin's id in the default scope order and returns
		// null when no value is set.
		return Platform.getPreferencesService().getString(ExternalProjectsPlugin.ID, ExternalProjectsPlugin.PROVIDER_KEY, null, null);
	}

}
