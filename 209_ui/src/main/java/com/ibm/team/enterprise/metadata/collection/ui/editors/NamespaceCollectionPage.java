/*
 * Builds the form page for one metadata namespace, with one section showing the properties passed
 * in at construction and a second section for user properties with Add and Remove buttons. Each
 * simple property, and each group of complex entries, gets its own generated widget set, and the
 * page registers itself as the listener on every one of them. Edits, additions and removals change
 * the shared property lists and maps, then rebuild the form, and each of these marks the page
 * dirty. The page remembers the last focused property widget so the Remove button knows its
 * target. Saving turns the widget values back into properties and appends them to the inherited
 * collection list.
 */
package com.ibm.team.enterprise.metadata.collection.ui.editors;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.metadata.collection.ui.nls.Messages;
import com.ibm.team.enterprise.metadata.collection.ui.utils.AbstractComplexWidgetSet;
import com.ibm.team.enterprise.metadata.collection.ui.utils.AbstractWidgetSet;
import com.ibm.team.enterprise.metadata.collection.ui.utils.CollectionWidgetGenerator;
import com.ibm.team.enterprise.metadata.collection.ui.utils.ComplexListWidgetSet;
import com.ibm.team.enterprise.metadata.collection.ui.utils.DependencyTypeWidgetSet;
import com.ibm.team.enterprise.metadata.collection.ui.utils.IAbstractWidgetSet;
import com.ibm.team.enterprise.metadata.collection.ui.utils.IComplexWidgetSet;
import com.ibm.team.enterprise.metadata.collection.ui.utils.IWidgetSet;
import com.ibm.team.enterprise.metadata.collection.ui.utils.ListWidgetSet;
import com.ibm.team.enterprise.metadata.collection.ui.utils.MetadataCollectionComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * This class creates the UI form definition for a specific namespace section
 * in a metadata collection.
 *
 */
public class NamespaceCollectionPage extends CommonCollectionPage implements SelectionListener, ModifyListener, FocusListener, ICellEditorListener {

	/**
	 * Page-local unsaved flag, set by edits and cleared by refresh; isDirty() combines it with the
	 * superclass state.
	 */
	private boolean isDirty;
	/**
	 * The constructor casts the FormEditor it receives, so the page only works inside a
	 * MetadataCollectionEditor.
	 */
	private MetadataCollectionEditor editor;
	private String namespacePrefix;
	private String namespaceText;
	private Section dependencySection;
	private Composite sectionComposite;
	private Composite dependencyComposite;
	private Composite controlComposite;
	private Section userPropertySection;
	private Composite userPropertyComposite;
	private Button addPropertyButton;
	private Button removePropertyButton;
	/**
	 * Maps a property local name to the entries of one complex group. They are filled on the first
	 * build and then edited by the Add and Remove handlers.
	 */
	private Map<String, List<TransportProperty>> complexScannerPropertyMap;
	private Map<String, List<TransportProperty>> complexUserPropertyMap;
	/**
	 * The same list object passed to the constructor. It is sorted in place during each build, and
	 * the Remove handler deletes entries from it.
	 */
	private List<TransportProperty> scannerProperties;
	/**
	 * Parsed from the namespace properties on the first build, or again whenever it is empty. The
	 * Add handler appends simple properties to it.
	 */
	private List<TransportProperty> userProperties;
	/**
	 * Every widget set on the page. It is cleared before each build, and doSave reads the current
	 * values from it.
	 */
	private List<IAbstractWidgetSet> widgetList;
	
	/**
	 * The last widget that gained focus and carries IWidgetSet data, or null. The Remove handler
	 * works on it.
	 */
	private Object currentSelection = null;

	/**
	 * Construct a NamespaceCollectionPage for the specified editor, namespace
	 * and set of properties.
	 * 
	 * @param editor
	 *            The parent editor for the page.
	 * @param nsPrefix
	 *            The prefix of the namespace.
	 * @param namespace
	 *            The metadata namespace the page applies to.
	 * @param namespaceProperties
	 *            The metadata properties within the specified namespace.
	 * @param defaultProperties
	 *            The default properties that apply to this collection.
	 */
	public NamespaceCollectionPage(FormEditor editor, String nsPrefix, String namespace, List<TransportProperty> namespaceProperties,
			List<TransportProperty> defaultProperties) {
		// The page id appends the prefix, so prefix "ns" gives
		// "com.ibm.teamz.metadata.collection.ns".
		super(editor, "com.ibm.teamz.metadata.collection." + nsPrefix, nsPrefix, defaultProperties); //$NON-NLS-1$
		this.editor = (MetadataCollectionEditor) editor;
		this.scannerProperties = namespaceProperties;
		namespaceText = namespace;
		namespacePrefix = nsPrefix;
		// The maps start empty, so the first build fills them by parsing.
		complexScannerPropertyMap = new HashMap<String, List<TransportProperty>>();
		complexUserPropertyMap = new HashMap<String, List<TransportProperty>>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.metadata.collection.ui.editors.CommonCollectionPage#createCollectionWidgets(org.eclipse.swt.widgets.Composite,
	 * org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	@Override
	protected void createCollectionWidgets(Composite parent, FormToolkit toolkit) {
		
		// Create a section for the dependency properties
		dependencySection = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION
				| ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED);
		// Spans four columns of the parent grid.
		GridData sectionData = new GridData(GridData.FILL_BOTH);
		sectionData.horizontalSpan = 4;
		dependencySection.setLayoutData(sectionData);
		dependencySection.setLayout(new GridLayout());

		// The dependency title is used only for this one namespace, compared ignoring case; every
		// other namespace gets the general title.
		if (namespaceText.equalsIgnoreCase("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/")) { //$NON-NLS-1$
			dependencySection.setText(Messages.NamespaceCollectionPage_SECTION_DEPENDENCY);
		} else {
			dependencySection.setText(Messages.NamespaceCollectionPage_SECTION_GENERAL);
		}
		dependencySection.setDescription(Messages.NamespaceCollectionPage_SECTION_GENERAL_DESCRIPTION);

		dependencyComposite = toolkit.createComposite(dependencySection);
		dependencyComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dependencyComposite.setLayout(new GridLayout(3, false));
		// Later rebuilds keep the existing list, so user additions survive a refresh. Once the
		// list has been emptied, the next build parses it again from the namespace properties.
		if (userProperties == null || userProperties.isEmpty()) {
			userProperties = CollectionWidgetGenerator.getCollectionWidgetGenerator().parseUserProperties(scannerProperties);
		}

		// Create a section for the user-edited properties
		userPropertySection = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION
				 | ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED);
		sectionData = new GridData(GridData.FILL_HORIZONTAL);
		sectionData.horizontalSpan = 4;
		userPropertySection.setLayoutData(sectionData);
		userPropertySection.setLayout(new GridLayout());
		userPropertySection.setText(Messages.NamespaceCollectionPage_SECTION_USER);
		userPropertySection.setDescription(Messages.NamespaceCollectionPage_SECTION_USER_DESCRIPTION);
	
		// Use a composite in the section to hold the properties and another
		// composite to hold the add/remove buttons.
		sectionComposite = toolkit.createComposite(userPropertySection);
		sectionComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		sectionComposite.setLayout(new GridLayout(2, false));

		userPropertyComposite = toolkit.createComposite(sectionComposite);
		userPropertyComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		userPropertyComposite.setLayout(new GridLayout(3, false));
		
		controlComposite = toolkit.createComposite(sectionComposite);
		controlComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		controlComposite.setLayout(new GridLayout(1, false));
	
		// Sets left from a previous build belong to disposed controls, so they are dropped before
		// new ones are generated.
		if (widgetList == null) {
			widgetList = new ArrayList<IAbstractWidgetSet>();
		} else if (!widgetList.isEmpty()) {
			widgetList.clear();
		}
		createControlWidgets(controlComposite, toolkit);
		
		// The user section uses the overload that shows the toolbar; the namespace section passes
		// false.
		createPropertyWidgets(userPropertyComposite, userProperties, complexUserPropertyMap, toolkit);
		// The sort reorders the caller's list itself, so the order stays the same across rebuilds
		// and in doSave's fallback.
		Collections.sort(scannerProperties, new MetadataCollectionComparator());
		createPropertyWidgets(dependencyComposite, scannerProperties, complexScannerPropertyMap, toolkit, false);

		userPropertySection.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				// Expanding or collapsing changes the section height, so the form must recompute
				// its layout.
				fManagedForm.reflow(true);
			}
		});
		dependencySection.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				fManagedForm.reflow(true);
			}
		});

		// Each section is given its client only after that client's content has been created.
		userPropertySection.setClient(sectionComposite);
		dependencySection.setClient(dependencyComposite);
	}

	/**
	 * Same as the five-argument form with showToolbar set to true.
	 */
	private void createPropertyWidgets(Composite targetComposite,
			List<TransportProperty> widgetProperties, Map<String, List<TransportProperty>> complexPropertyMap, FormToolkit toolkit) {
		// Default is to create the toolbar
		createPropertyWidgets(targetComposite, widgetProperties, complexPropertyMap, toolkit, true);
	}
	
	/**
	 * Creates one widget set per complex group first, then one per simple property, all in the
	 * target composite. Only the complex sets also get the cell editor listener.
	 */
	private void createPropertyWidgets(Composite targetComposite,
			List<TransportProperty> widgetProperties, Map<String, List<TransportProperty>> complexPropertyMap,
			FormToolkit toolkit, boolean showToolbar) {
		
		// The map is parsed only when it is empty, so on a rebuild it keeps the groups changed by
		// Add and Remove rather than deriving them again from the list.
		if (complexPropertyMap == null || complexPropertyMap.isEmpty()) {
			CollectionWidgetGenerator.getCollectionWidgetGenerator().parseComplexProperties(widgetProperties, complexPropertyMap);
		}
		
		// The keys come from a HashMap, so the complex groups appear in no fixed order.
		Set<String> complexPropertySet = complexPropertyMap.keySet();
		for (String currentSet : complexPropertySet) {
			List<TransportProperty> currentComplexPropertyList = complexPropertyMap.get(currentSet);
			IAbstractWidgetSet widgetSet = CollectionWidgetGenerator.getCollectionWidgetGenerator().generateNestedCollectionWidgets(currentComplexPropertyList, targetComposite, toolkit, showToolbar, this);
			widgetSet.registerCellEditorListener(this);
			widgetSet.registerModifyListener(this);
			widgetSet.registerSelectionListener(this);
			widgetSet.registerFocusListener(this);
			widgetList.add(widgetSet);
		}

		for (TransportProperty prop : widgetProperties) {
			if (widgetList == null) {
				widgetList = new ArrayList<IAbstractWidgetSet>();
			}
			IAbstractWidgetSet widgetSet = CollectionWidgetGenerator.getCollectionWidgetGenerator().generateCollectionWidgets(prop, targetComposite, toolkit);
			widgetSet.registerModifyListener(this);
			widgetSet.registerSelectionListener(this);
			widgetSet.registerFocusListener(this);
			widgetList.add(widgetSet);
		}
	}

	/**
	 * Construct the add/remove buttons for the collection.
	 */
	@Override
	protected void createControlWidgets(Composite controlParent,
			FormToolkit toolkit) {

		// Both buttons go in the one-column control composite to the right of the user properties.
		addPropertyButton = toolkit.createButton(controlParent, Messages.NamespaceCollectionPage_BUTTON_ADD, SWT.PUSH);
		addPropertyButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		removePropertyButton = toolkit.createButton(controlParent, Messages.NamespaceCollectionPage_BUTTON_REMOVE, SWT.PUSH);
		removePropertyButton.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));
		// Stays disabled until a property widget gains focus.
		removePropertyButton.setEnabled(false);

		/*
		 * Add a selection listener to the add button. When pressed, show the
		 * AddNewMetadataPropertyDialog box and include the existing properties
		 * so that the dialog can determine if the new property is a user
		 * property, property value or new property. When the dialog returns,
		 * wire the results into the page properties.
		 */
		addPropertyButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			@Override
			public void widgetSelected(SelectionEvent event) {

				// Builds a list of unique local names for the dialog, where the first occurrence
				// wins. The order is namespace properties, complex namespace groups, user
				// properties, then complex user groups. For example, if "x" exists in both the
				// namespace and user lists, only the namespace entry is passed.
				List<String> existingPropertyNames = new ArrayList<String>();
				List<TransportProperty> existingProperties = new ArrayList<TransportProperty>();
				
				for (TransportProperty sProperty : scannerProperties) {
					String sPropertyName = sProperty.getLocalName();
					if (!existingPropertyNames.contains(sPropertyName)) {
						existingPropertyNames.add(sPropertyName);
						existingProperties.add(sProperty);
					}
				}
				
				for (String complexPropKey : complexScannerPropertyMap.keySet()) {
					List<TransportProperty> keyValue = complexScannerPropertyMap.get(complexPropKey);
					// The first entry stands for its whole group, and empty groups are skipped.
					if (!keyValue.isEmpty()) {
						TransportProperty keyValueProperty = keyValue.get(0);
						String keyValuePropertyName = keyValueProperty.getLocalName();
						if (!existingPropertyNames.contains(keyValuePropertyName)) {
							existingPropertyNames.add(keyValuePropertyName);
							existingProperties.add(keyValueProperty);
						}
					}
				}
				
				for (TransportProperty uProperty : userProperties) {
					String uPropertyName = uProperty.getLocalName();
					if (!existingPropertyNames.contains(uPropertyName)) {
						existingPropertyNames.add(uPropertyName);
						existingProperties.add(uProperty);
				}
					
				}

				for (String complexPropKey : complexUserPropertyMap.keySet()) {
					List<TransportProperty> keyValue = complexUserPropertyMap.get(complexPropKey);
					if (!keyValue.isEmpty()) {
						TransportProperty keyValueProperty = keyValue.get(0);
						String keyValuePropertyName = keyValueProperty.getLocalName();
						if (!existingPropertyNames.contains(keyValuePropertyName)) {
							existingPropertyNames.add(keyValuePropertyName);
							existingProperties.add(keyValueProperty);
						}
					}
				}
				
				AddNewMetadataPropertyDialog dialog = new AddNewMetadataPropertyDialog(
						getSite().getShell(), existingProperties, namespaceText);

				if (dialog.open() == AddNewMetadataPropertyDialog.OK) {
					TransportProperty resultProperty = dialog
							.getResultProperty();
					
					// Value type 3 marks a structured (complex) property
					if (resultProperty.getValue().getValueType() == 3) {
						List<TransportProperty> singletonList = new ArrayList<TransportProperty>();
						singletonList.add(resultProperty);
						String newPropertyName = resultProperty.getLocalName();
						// A complex result joins the existing group with the same local name, or
						// starts a new group.
						List<TransportProperty> existingNewProperty = complexUserPropertyMap.get(newPropertyName);
						if (existingNewProperty == null) {
							complexUserPropertyMap.put(newPropertyName, singletonList);
						} else {
							existingNewProperty.addAll(singletonList);
						}
					} else {
						userProperties.add(resultProperty);
					}
					// refresh() clears the dirty flag, so setDirty(true) must come after it; with
					// the two calls swapped, the page would end up clean.
					refresh();
					setDirty(true);
				}

			}

		});
		/*
		 * Add a selection listener to the remove button. When pressed, show a
		 * dialog box to confirm the removal of the selected property. If
		 * accepted, update the internal list of metadata properties and call
		 * refresh to update the UI.
		 */
		removePropertyButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {

			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Starts with the widget set's own name, but for a nested entry the parent's name
				// replaces it.
				String targetName = null;
				if ((currentSelection != null)
						&& (currentSelection instanceof Widget)) {
					Object objectData = ((Widget) currentSelection).getData();
					if (objectData instanceof IWidgetSet) {
						targetName = ((IWidgetSet) objectData).getPropertyName();
					}

					// If it is a nested property, use the parent property name as targetName
					TransportProperty parentProperty = null;
					if (objectData instanceof AbstractWidgetSet) {
						parentProperty = ((AbstractWidgetSet)objectData).getParentProperty();
						if (parentProperty != null) {
							targetName = parentProperty.getLocalName();
						}
					}
					
					// The complex wording is used when there is a parent. The name is quoted and
					// followed by a space, so "foo" becomes "\"foo\" ", and an empty string is
					// used when there is no name.
					boolean doRemove = MessageDialog.openConfirm(getSite()
							.getShell(), Messages.NamespaceCollectionPage_DIALOG_TITLE, NLS
							.bind(parentProperty == null ? Messages.NamespaceCollectionPage_DIALOG_MESSAGE
							: Messages.NamespaceCollectionPage_DIALOG_MESSAGE_COMPLEX,
									targetName == null ? "" : "\"" + targetName //$NON-NLS-1$ //$NON-NLS-2$
											+ "\" "));//$NON-NLS-1$

					// Data that is only an IWidgetSet is never removed, even after the user
					// confirms.
					if (doRemove && objectData instanceof AbstractWidgetSet) {
						TransportProperty targetProperty = parentProperty == null ? 
								((AbstractWidgetSet) objectData).getProperty()
								: parentProperty;
						
						// For nested entries the parent property is removed from its group list by
						// equality. The namespace map is tried first, and the user map only when
						// nothing was removed there.
						if (parentProperty != null) {
							List<TransportProperty> targetList = null;
							String parentPropertyName = parentProperty.getLocalName();
							targetList = complexScannerPropertyMap.get(parentPropertyName);
							if (targetList != null && targetList.remove(targetProperty)) {
								refresh();
								setDirty(true);
							} else {
								targetList = complexUserPropertyMap.get(parentPropertyName);
								if (targetList != null && targetList.remove(targetProperty)) {
									refresh();
									setDirty(true);
								}
							}
						} else {
							/*
							 * For simple properties, just remove it from the parent list.
							 */
							if (scannerProperties.remove(targetProperty)) {
								refresh();
								setDirty(true);
							} else if (userProperties.remove(targetProperty)) {
								refresh();
								setDirty(true);
							}
						}
					}
				}
			}
		});

	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.team.enterprise.metadata.collection.ui.editors.IBaseCollectionPage#isDirty()
	 */
	@Override
	public boolean isDirty() {
		// Reports dirty when the page flag is set, and otherwise defers to the superclass.
		return !isDirty ? super.isDirty() : isDirty;
	}
	
	/**
	 * Set whether this page has unsaved changes. An event is fired to update the parent
	 * editor.
	 *
	 * @param state true if there are unsaved changes in this page.
	 */
	public void setDirty(boolean state) {
		this.isDirty = state;
		// The editor is notified on every call, even when the state does not change.
		editor.fireDirtyPropertyChangeEvent();
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.collection.ui.editors.CommonCollectionPage#doSave(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void doSave(String newNamespace, IProgressMonitor monitor) {
			
		// A null namespace, or one equal ignoring case, keeps the current text. The chosen text
		// becomes the namespace of every saved property.
		if (newNamespace != null && !namespaceText.equalsIgnoreCase(newNamespace)) {
			namespaceText = newNamespace;
		}		
		
		doSave(monitor);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.collection.ui.editors.CommonCollectionPage#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// The superclass save runs before this page appends its own properties.
		super.doSave(monitor);
		
		List<TransportProperty> saveProperties = new ArrayList<TransportProperty>();
		
		// Each simple widget set yields one property. A complex set yields one property per nested
		// value, all with the set's name, so a set with three values saves three properties. Only
		// the list-type sets receive the namespace when asked for values.
		if (widgetList != null) {
			for (IAbstractWidgetSet currWidget : widgetList) {
				TransportProperty currProperty = null;
				if (currWidget instanceof IWidgetSet) {
					if (currWidget instanceof ListWidgetSet) {
						currProperty = new TransportProperty(namespaceText, currWidget.getPropertyName(), ((ListWidgetSet)currWidget).getPropertyValue(namespaceText), currWidget.isUserAdded());
					} else {
						currProperty = new TransportProperty(namespaceText, currWidget.getPropertyName(), ((IWidgetSet)currWidget).getPropertyValue(), currWidget.isUserAdded());
					}
					
					if (currProperty != null) {
						saveProperties.add(currProperty);
					}
				} else if (currWidget instanceof IComplexWidgetSet) {
					// Complex sets of any other type add nothing to the save.
					if (currWidget instanceof ComplexListWidgetSet || currWidget instanceof DependencyTypeWidgetSet) {
						List<TransportPropertyValue> nestedValues = (currWidget instanceof ComplexListWidgetSet)
								? ((ComplexListWidgetSet)currWidget).getPropertyValue(namespaceText)
								: ((DependencyTypeWidgetSet)currWidget).getPropertyValue();
						for (TransportPropertyValue nestedValue : nestedValues) {
							currProperty = new TransportProperty(namespaceText, currWidget.getPropertyName(), nestedValue, currWidget.isUserAdded());
							
							if (currProperty != null) {
								saveProperties.add(currProperty);
							}
						}
							
					}
				}
			}			
			
			// Results are appended to the inherited list. If widgets were never built, the
			// namespace properties are appended as they are.
			commonCollectionProperties.addAll(saveProperties);
		} else {
			commonCollectionProperties.addAll(scannerProperties);
		}

	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
	 */
	@Override
	public void modifyText(ModifyEvent event) {
		// For an AbstractWidgetSet, the widget's current value is copied back into its property,
		// so later lookups see the edit.
		Object eventData = null;
		Object eventSource =  event.getSource();
		
		if (eventSource instanceof Widget) {
			eventData = ((Widget) eventSource).getData();
			if (eventData != null) {
				TransportProperty eventProperty = null;
				if (eventData instanceof AbstractWidgetSet) {
					eventProperty = ((AbstractWidgetSet) eventData).getProperty();
					if (eventProperty != null) {
						eventProperty.setValue(((AbstractWidgetSet) eventData).getPropertyValue());
					}
					
				} else if (eventData instanceof AbstractComplexWidgetSet) {
					// TODO : Complex Widget set.	
				}
			}
		}
		// Any modify event marks the page dirty, whatever kind of widget set sent it.
		setDirty(true);
		
	}

	@Override
	public void focusGained(FocusEvent event) {
		// Focus on a widget whose data is an IWidgetSet records it and enables Remove; focus
		// anywhere else clears the selection.
		Object eventSource =  event.getSource();
		
		if (eventSource instanceof Widget) {
			Object sourceData = ((Widget) eventSource).getData();
			if (sourceData instanceof IWidgetSet) {
				currentSelection = event.getSource();
				updateRemovePropertyState();
				return;
			} 
		}
		currentSelection =  null;
	}

	@Override
	public void focusLost(FocusEvent event) {
	}

	/**
	 * Update the remove button so that it is enabled only there is a selection
	 * in the page.
	 */
	private void updateRemovePropertyState() {
		// Remove is enabled whenever a selected widget exists.
		if ((currentSelection != null) && (currentSelection instanceof Widget)) {
			removePropertyButton.setEnabled(true);
		} else {
			removePropertyButton.setEnabled(false);
		}
	}

	/**
	 * Refresh the page to reflect changes in the properties list. This updates
	 * all the section labels and redraws all the properties.
	 */
	public void refresh() {
		// Rebuilds only while the body exists and is undisposed. Disposing it first keeps the old
		// controls from staying beside the new ones.
		if (!(defaultBody == null || defaultBody.isDisposed())) {
			defaultBody.dispose();
			createFormContent(fManagedForm);
		}
		if (mainForm != null)
			mainForm.reflow(true);
		// A rebuild starts clean, so callers that changed data call setDirty(true) after this.
		setDirty(false);
	}

	public String getNamespace() {
		// Returns the text from construction or the last doSave that changed it.
		return namespaceText;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICellEditorListener#applyEditorValue()
	 */
	@Override
	public void applyEditorValue() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICellEditorListener#cancelEditor()
	 */
	@Override
	public void cancelEditor() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICellEditorListener#editorValueChanged(boolean, boolean)
	 */
	@Override
	public void editorValueChanged(boolean oldValidState, boolean newValidState) {
		// Any change in a cell editor's value marks the page dirty, while apply and cancel do
		// nothing.
		setDirty(true);
	}
	
	
}
