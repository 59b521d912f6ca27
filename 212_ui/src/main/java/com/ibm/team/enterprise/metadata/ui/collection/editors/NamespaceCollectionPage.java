package com.ibm.team.enterprise.metadata.ui.collection.editors;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.metadata.ui.collection.nls.Messages;
import com.ibm.team.enterprise.metadata.ui.collection.utils.AbstractComplexWidgetSet;
import com.ibm.team.enterprise.metadata.ui.collection.utils.AbstractWidgetSet;
import com.ibm.team.enterprise.metadata.ui.collection.utils.CollectionWidgetGenerator;
import com.ibm.team.enterprise.metadata.ui.collection.utils.ComplexListWidgetSet;
import com.ibm.team.enterprise.metadata.ui.collection.utils.DependencyTypeWidgetSet;
import com.ibm.team.enterprise.metadata.ui.collection.utils.IAbstractWidgetSet;
import com.ibm.team.enterprise.metadata.ui.collection.utils.IComplexWidgetSet;
import com.ibm.team.enterprise.metadata.ui.collection.utils.IWidgetSet;
import com.ibm.team.enterprise.metadata.ui.collection.utils.ListWidgetSet;
import com.ibm.team.enterprise.metadata.ui.collection.utils.MetadataCollectionComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Displays metadata properties for a specified namespace
 */
public class NamespaceCollectionPage extends CommonCollectionPage implements SelectionListener, ModifyListener, FocusListener, ICellEditorListener {

	/* Is it's status dirty */
	private boolean isDirty;
	/* Associated editor */
	private final MetadataCollectionEditor editor;
	
	/* Namespace prefix */
	private final String namespacePrefix;
	/* URL for namespace to which this metadata belongs */
	private String namespaceText;
	private Section dependencySection;
	private Composite sectionComposite;
	private Composite dependencyComposite;
	private Composite controlComposite;
	private Section userPropertySection;
	private Composite userPropertyComposite;
	private Button addPropertyButton;
	private Button removePropertyButton;
	
	/* Map of complex scanner properties for this namespace */
	private final Map<String, List<TransportProperty>> complexScannerPropertyMap;
	/* Map of complex user added properties for this namespace */
	private final Map<String, List<TransportProperty>> complexUserPropertyMap;
	
	private final List<TransportProperty> scannerProperties;
	/* List of user added metadata properties */
	private List<TransportProperty> userProperties;
	/* Widget sets created for the displayed properties */
	private List<IAbstractWidgetSet> widgetList;
	/* Widget that last gained the focus */
	private Object currentSelection = null;
	
	/**
	 * Creates an editor page for the specified namespace
	 * 
	 * This sets the unique ID for this editor page.
	 * 
	 * @param outputEditor containing {@link FormEditor}
	 * @param nsPrefix namespace prefix
	 * @param namespace namespace URI
	 * @param namespaceProperties metadata properties for this namespace
	 * @param defaultProperties {@link TransportProperty} list of collection properties
	 */
	public NamespaceCollectionPage(FormEditor outputEditor, String nsPrefix, String namespace,
			List<TransportProperty> namespaceProperties, 
			List<TransportProperty> defaultProperties) {
		// The page id is the fixed prefix plus the namespace prefix, so each namespace prefix
		// needs its own page to keep ids unique.
		super(outputEditor, 
						"com.ibm.teamz.metadata.collection." + nsPrefix, //$NON-NLS-1$
						nsPrefix, 
						defaultProperties);
		// The editor passed in must be a MetadataCollectionEditor, or this cast throws
		// ClassCastException.
		this.editor = (MetadataCollectionEditor)outputEditor;
		// This keeps the caller's list itself. The sort in createCollectionWidgets and the remove
		// button both change that list.
		this.scannerProperties = namespaceProperties;
		this.namespaceText = namespace;
		this.namespacePrefix = nsPrefix;
		
		// Both maps start empty, so the first widget build parses the complex properties into
		// them. Later builds reuse whatever the maps hold.
		complexScannerPropertyMap = new HashMap<String, List<TransportProperty>>();
		complexUserPropertyMap = new HashMap<String, List<TransportProperty>>();
	}

	@Override
	protected void createCollectionWidgets(Composite parent,
			FormToolkit toolkit) {
		
		// This section spans four columns of the parent grid and takes the spare space both ways.
		dependencySection = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED | Section.TWISTIE);
		
		GridData sectionData = new GridData(GridData.FILL_BOTH);
		sectionData.horizontalSpan = 4;
		dependencySection.setLayoutData(sectionData);
		dependencySection.setLayout(new GridLayout());
		
		
		// The namespace is compared ignoring case. Only the section title depends on it.
		if (namespaceText.equalsIgnoreCase("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/")) { //$NON-NLS-1$
			/*
			 * Set the title for the dependency section
			 * 
			 * The dependency section is for the dependency namespace
			 */
			dependencySection.setText(Messages.NamespaceCollectionPage_SECTION_DEPENDENCY);
		} else {
			/*
			 * Set the title for the dependency section
			 * 
			 * The dependency section is for properties of any other namespace
			 */
			dependencySection.setText(Messages.NamespaceCollectionPage_SECTION_GENERAL);
		}
		
		dependencySection.setDescription(Messages.NamespaceCollectionPage_SECTION_GENERAL_DESCRIPTION);
		
		dependencyComposite = toolkit.createComposite(dependencySection);
		dependencyComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dependencyComposite.setLayout(new GridLayout(3, false));
		
		/*
		 * Parse user properties if this is not called from a refresh
		 */
		if (userProperties == null || userProperties.isEmpty()) {
			// An empty user list is parsed again from the scanner properties. This also happens on
			// a refresh after the last user property was removed.
			userProperties = CollectionWidgetGenerator.getCollectionWidgetGenerator().parseUserProperties(scannerProperties);
		}
		
		userPropertySection = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED | Section.TWISTIE);
		sectionData = new GridData(GridData.FILL_HORIZONTAL);
		sectionData.horizontalSpan = 4;
		userPropertySection.setLayoutData(sectionData);
		userPropertySection.setLayout(new GridLayout());
		userPropertySection.setText(Messages.NamespaceCollectionPage_SECTION_USER);
		userPropertySection.setDescription(Messages.NamespaceCollectionPage_SECTION_USER_DESCRIPTION);
		
		sectionComposite = toolkit.createComposite(userPropertySection);
		sectionComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		sectionComposite.setLayout(new GridLayout(2, false));
		
		
		userPropertyComposite = toolkit.createComposite(sectionComposite);
		userPropertyComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		userPropertyComposite.setLayout(new GridLayout(3, false));
		
		/*
		 * Add buttons to control user added properties - add and remove property buttons
		 */
		controlComposite = toolkit.createComposite(sectionComposite);
		controlComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		controlComposite.setLayout(new GridLayout(1, false));
		
		/* 
		 * Reset the list of widget sets before the widgets are created again
		 */
		if (widgetList == null) {
			widgetList = new ArrayList<IAbstractWidgetSet>();
		} else if (!widgetList.isEmpty()) {
			widgetList.clear();
		}
		
		// The buttons are recreated on every rebuild, so the remove button starts disabled again.
		createControlWidgets(controlComposite, toolkit);
		
		/* Parse user properties into smaller groups of elements 
		 * - e.g. creating a new set of widgets when multliple properties
		 * are grouped together by name and namepsace URL
		 */
		createPropertyWidgets(userPropertyComposite, userProperties, complexUserPropertyMap, toolkit);
		/* Sort the scanner properties */
		
		Collections.sort(scannerProperties, new MetadataCollectionComparator());
		/*
		 * Create widgets for the scanner properties
		 * 
		 * Supress the toolbar for scanner properties
		 */
		createPropertyWidgets(dependencyComposite, scannerProperties, complexScannerPropertyMap, toolkit, false);
		
		// Reflowing on expand or collapse makes the form recompute its size.
		userPropertySection.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				fManagedForm.reflow(true);
			}
		});
		
		dependencySection.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				fManagedForm.reflow(true);
			}
		});
		// setClient makes each composite the content that its section shows and hides.
		userPropertySection.setClient(sectionComposite);
		dependencySection.setClient(dependencyComposite);
		
	}
	
	private void createPropertyWidgets(Composite targetComposite, List<TransportProperty> widgetProperties,
			Map<String, List<TransportProperty>> complexPropertyMap, FormToolkit toolkit) {
		createPropertyWidgets(targetComposite, widgetProperties, complexPropertyMap, toolkit, true);
	}
	private void createPropertyWidgets(Composite targetComposite, List<TransportProperty> widgetProperties,
			Map<String, List<TransportProperty>> complexPropertyMap, FormToolkit toolkit, boolean showToolbar) {

		// Parsing happens only while the map is empty. Once the map is filled it is what gets
		// shown on every refresh, so additions and removals of complex properties must change the
		// map itself, as the add and remove buttons do.
		if (complexPropertyMap == null || complexPropertyMap.isEmpty()) {
			/*
			 * If called form a refresh, complex properties don't have
			 * to be parsed again, because they should all already be in the
			 * map. The only changes are whether a new property was added
			 * or removed and then the refresh is called.
			 */
			CollectionWidgetGenerator.getCollectionWidgetGenerator().parseComplexProperties(widgetProperties, complexPropertyMap);
		}
		
		/*
		 * Create nested widget sets for the complex properties
		 */
		Set<String> complexPropertySet = complexPropertyMap.keySet();
		// Complex sets are added to widgetList before the simple ones. HashMap key order is
		// unspecified, so complex sets appear in no fixed order.
		for (String currentSet : complexPropertySet) {
			List<TransportProperty> currentComplexPropertyList = complexPropertyMap.get(currentSet);
			
			/* Create nested widgets */
			IAbstractWidgetSet widgetSet = CollectionWidgetGenerator.getCollectionWidgetGenerator().generateNestedCollectionWidgets(currentComplexPropertyList,
					targetComposite, toolkit, showToolbar, this);
			
			// Only complex sets get the cell editor listener. Through it, editorValueChanged marks
			// the page dirty.
			widgetSet.registerCellEditorListener(this);
			widgetSet.registerModifyListener(this);
			widgetSet.registerSelectionListener(this);
			widgetSet.registerFocusListener(this);
			
			widgetList.add(widgetSet);
		}
		
		Iterator<TransportProperty> iterator = widgetProperties.iterator();
		while (iterator.hasNext()) {
			TransportProperty prop = iterator.next();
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

	@Override
	protected void createControlWidgets(Composite controlComposite,
			FormToolkit toolkit) {
		addPropertyButton = toolkit.createButton(controlComposite, Messages.NamespaceCollectionPage_BUTTON_ADD, SWT.PUSH);
		addPropertyButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removePropertyButton = toolkit.createButton(controlComposite, Messages.NamespaceCollectionPage_BUTTON_REMOVE, SWT.PUSH);
		removePropertyButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removePropertyButton.setEnabled(false);
		
		addPropertyButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Names are collected from scanner, complex scanner, user and complex user
				// properties, in that order. The first property seen for a local name is the one
				// passed to the dialog.
				List<String> existingPropertyNames = new ArrayList<String>();
				List<TransportProperty> existingProperties = new ArrayList<TransportProperty>();
				/* Get a list of existing property names to give to the dialog so
				 * that it can verify that this is a non-existant property
				 * 
				 * Add all of the default properties to this list
				 */
				for (TransportProperty sProperty : scannerProperties) {
					String sPropertyName = sProperty.getLocalName();
					if (!existingPropertyNames.contains(sPropertyName)) {
						existingPropertyNames.add(sPropertyName);
						existingProperties.add(sProperty);
					}
				}
				/*
				 * Add complex properties to the list to be checked against, too
				 */
				for (String complexPropKey : complexScannerPropertyMap.keySet()) {
					List<TransportProperty> keyValue = complexScannerPropertyMap.get(complexPropKey);
					// Each complex entry is represented by the first element of its list. Empty
					// lists are skipped.
					if (!keyValue.isEmpty()) {
						TransportProperty keyValueProperty = keyValue.get(0);
						String keyValuePropertyName = keyValueProperty.getLocalName();
						if (!existingPropertyNames.contains(keyValuePropertyName)) {
							existingPropertyNames.add(keyValuePropertyName);
							existingProperties.add(keyValueProperty);
						}
					}
				}
				/*
				 * Also need to add all currently defined user custom properties
				 */
				for (TransportProperty uProperty : userProperties) {
					String uPropertyName = uProperty.getLocalName();
					if (!existingPropertyNames.contains(uPropertyName)) {
						existingPropertyNames.add(uPropertyName);
						existingProperties.add(uProperty);
					}
				}
				/*
				 * Also need to add all complex user properties
				 */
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
				
				/* Get a designation as to whether if this is a complex property */
				AddNewMetadataPropertyDialog dialog = new AddNewMetadataPropertyDialog(getSite().getShell(), existingProperties, namespaceText);
				
				/* Open the dialog with the verification that the property name
				 * is uniquw */
				if (dialog.open() == Dialog.OK) {
					TransportProperty resultProperty = dialog.getResultProperty();
					/*
					 * If this is a complex type property, add it to the complex properties lists
					 */
					if (resultProperty.getValue().getValueType() == 3) {
						List<TransportProperty> singletonList = new ArrayList<TransportProperty>();
						singletonList.add(resultProperty);
						String newPropertyName = resultProperty.getLocalName();
						
						List<TransportProperty> existingNewProperty = complexUserPropertyMap.get(newPropertyName);
						if (existingNewProperty == null) {
							complexUserPropertyMap.put(newPropertyName, singletonList);
						} else {
							existingNewProperty.addAll(singletonList);
						}
					} else {
						/* Otherwise add to user properties list */
						userProperties.add(resultProperty);
					}
					// refresh ends with setDirty(false), so setDirty(true) must come after it, or
					// the addition would leave the page clean.
					refresh();
					setDirty(true);
				}
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				// Do nothing by default
				
			}
		});

		removePropertyButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				String targetName = null;
				if (currentSelection != null && currentSelection instanceof Widget) {
					Object objectData = ((Widget)currentSelection).getData();
					/* Display a dialog asking confirmation to remove the 
					 * property 
					 * 
					 * Get the name of the property 
					 */
					if (objectData instanceof IWidgetSet) {
						// For a set with a parent property, the parent's name replaces the set's
						// own name. A non-null parent also selects the complex confirmation
						// message.
						targetName = ((IWidgetSet)objectData).getPropertyName();
					}
					
					TransportProperty parentProperty = null;
					if (objectData instanceof AbstractWidgetSet) {
						parentProperty = ((AbstractWidgetSet)objectData).getParentProperty();
						if (parentProperty != null) {
							targetName = parentProperty.getLocalName();
						}
					}
					
					// The name is bound in quotes with a trailing space, so "abc" becomes "\"abc\"
					// ". With no name, an empty string is bound.
					boolean doRemove = MessageDialog.openConfirm(getSite().getShell(), Messages.NamespaceCollectionPage_DIALOG_TITLE, 
							NLS.bind(parentProperty == null ? 
									Messages.NamespaceCollectionPage_DIALOG_MESSAGE : Messages.NamespaceCollectionPage_DIALOG_MESSAGE_COMPLEX, 
									targetName == null ? "" : "\"" + targetName + "\" ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					/* Remove the property from the lists */
					if (doRemove) {
						// Only AbstractWidgetSet data can be removed. For any other data the
						// dialog is shown, but nothing changes.
						if (objectData instanceof AbstractWidgetSet) {
							TransportProperty targetProperty = 
								parentProperty == null ? 
										((AbstractWidgetSet)objectData).getProperty() : parentProperty;

							// The scanner list is tried first, then the user list. The page is
							// refreshed and marked dirty only if a list actually held the
							// property.
							if (parentProperty == null) {
								if (scannerProperties.remove(targetProperty)) {
									refresh();
									setDirty(true);
								} else if (userProperties.remove(targetProperty)) {
									refresh();
									setDirty(true);
								}
							} else {
								// For a nested property, the parent property is removed from the
								// list keyed by the parent's name. The scanner map is tried before
								// the user map.
								List<TransportProperty> targetList = null;
								String parentPropertyName = parentProperty.getLocalName();
								targetList = complexScannerPropertyMap.get(parentPropertyName);
								if (targetList != null && targetList.remove(targetProperty)) {
									refresh();
									setDirty(true);
								} else {
									targetList = complexUserPropertyMap.get(parentPropertyName);
									if (targetList != null) {
										if (targetList.remove(targetProperty)) {
											refresh();
											setDirty(true);
										}
									}
								}
							}
						}
					}
				}				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				// Do nothing by default
			}
		});
	}

	
	@Override
	public boolean isDirty() {
		// The page's own flag wins when it is true. Otherwise the base class state decides, so
		// setDirty(false) cannot clear a dirty state held by the base class.
		return isDirty == false ? super.isDirty() : isDirty;
	}
	
	/* Set the dirty property for this NamespaceCollectionPage */
	public void setDirty(boolean state) {
		isDirty = state;
		editor.fireDirtyPropertyChangeEvent();
	}

	/**
	 * If a namespace changes, updated the namespace associated with this
	 * namespace collection page.
	 */
	@Override
	public void doSave(String newNamespace, IProgressMonitor monitor) {
		// The namespace is updated before saving, so every saved property carries the new
		// namespace. A change that differs only in case is ignored.
		if (newNamespace != null && !namespaceText.equalsIgnoreCase(newNamespace)) {
			namespaceText = newNamespace;
		}
		doSave(monitor);
	}
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		// The base save runs first. This page's properties are then appended to
		// commonCollectionProperties.
		super.doSave(monitor);
		/*Get all of the modified properties */
		List<TransportProperty> saveProperties = new ArrayList<TransportProperty>();
		
		if (widgetList != null) {
			// A simple set yields one property. A complex list or dependency type set yields one
			// property per nested value, all with the same name. Any other complex set contributes
			// nothing.
			for (IAbstractWidgetSet currWidget : widgetList) {
				TransportProperty currProperty = null;
				if (currWidget instanceof IWidgetSet) {
					if (currWidget instanceof ListWidgetSet) {
						currProperty = new TransportProperty(namespaceText, currWidget.getPropertyName(), 
								((ListWidgetSet)currWidget).getPropertyValue(namespaceText), currWidget.isUserAdded());
					} else {
						currProperty = new TransportProperty(namespaceText, currWidget.getPropertyName(), 
								((IWidgetSet)currWidget).getPropertyValue(), currWidget.isUserAdded());
					}
					if (currProperty != null) {
						saveProperties.add(currProperty);
					}
				} else if (currWidget instanceof IComplexWidgetSet) {
					if (currWidget instanceof ComplexListWidgetSet ||
							currWidget instanceof DependencyTypeWidgetSet) {
						List<TransportPropertyValue> nestedValues = 
								currWidget instanceof ComplexListWidgetSet ?
										((ComplexListWidgetSet)currWidget).getPropertyValue(namespaceText) :
											((DependencyTypeWidgetSet)currWidget).getPropertyValue();
						/*
						 * Add new transport properties for each nested value
						 */
						for (TransportPropertyValue nestedValue : nestedValues) {
							currProperty = new TransportProperty(namespaceText, currWidget.getPropertyName(), 
									nestedValue, currWidget.isUserAdded());
							if (currProperty != null) {
								saveProperties.add(currProperty);
							}
						}
					} 
				}
			}
				
			commonCollectionProperties.addAll(saveProperties);
		} else {
			// A null widgetList means no widgets were ever built, so the scanner properties are
			// saved as they are.
			commonCollectionProperties.addAll(scannerProperties);
		}
		
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
		// Do nothing
		
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {
		// Do nothing for now
		
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
	 */
	@Override
	public void modifyText(ModifyEvent event) {
		Object eventData = null;
		Object eventSource = event.getSource();
		if (eventSource instanceof Widget) {
			eventData = ((Widget)eventSource).getData();
			/* Need to get the transport property associated with this widget and then do the save */
			if (eventData != null) {
				TransportProperty eventProperty = null;
				// Edits to a simple set are copied back into its property at once. Complex sets
				// are not updated here.
				if (eventData instanceof AbstractWidgetSet) {
					eventProperty = ((AbstractWidgetSet)eventData).getProperty();
					if (eventProperty != null) {
						eventProperty.setValue(((AbstractWidgetSet)eventData).getPropertyValue());
					}
				} else if (eventData instanceof AbstractComplexWidgetSet) {
					// Nothing is updated here for complex widget sets
				}
			}
		}
		
		// The page is marked dirty for every modify event, even when the source is not a widget or
		// has no data.
		setDirty(true);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
	 */
	@Override
	public void focusGained(FocusEvent event) {
		Object eventSource = event.getSource();
		if (eventSource instanceof Widget) {
			Object sourceData = ((Widget)eventSource).getData();
			if (sourceData instanceof IWidgetSet) {
				// Only widgets whose data is an IWidgetSet become the selection that the remove
				// button acts on.
				currentSelection = event.getSource();
				updateRemovePropertyState();
				return;
			}
		}
		currentSelection = null;
		
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
	 */
	@Override
	public void focusLost(FocusEvent event) {
		// Do nothing
		
	}

	private void updateRemovePropertyState() {
		if (currentSelection != null && currentSelection instanceof Widget ) {
			removePropertyButton.setEnabled(true);
		} else {
			removePropertyButton.setEnabled(false);
		}
	}
	

	/** 
	 * {@inheritDoc}
	 * 
	 * @see com.ibm.team.enterprise.metadata.ui.collection.editors.CommonCollectionPage#refresh()
	 */
	@Override
	public void refresh() {
		// The page is rebuilt only while its body exists. Otherwise only the reflow and the dirty
		// reset happen.
		if (defaultBody != null && !defaultBody.isDisposed()) {
			defaultBody.dispose();
			createFormContent(fManagedForm);
		}
		if (mainForm != null) {
			mainForm.reflow(true);
		}
		setDirty(false);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.ui.collection.editors.CommonCollectionPage#getNamespace()
	 */
	@Override
	public String getNamespace() {
		return namespaceText;
	}

	@Override
	public void applyEditorValue() {
		
	}

	@Override
	public void cancelEditor() {
		
	}

	@Override
	public void editorValueChanged(boolean oldValidState, boolean newValidState) {
		// Any change of cell editor value marks the page dirty, whether or not the new value is
		// valid.
		setDirty(true);
		
	}


}
