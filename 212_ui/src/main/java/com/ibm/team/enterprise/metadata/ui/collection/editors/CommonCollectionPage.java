package com.ibm.team.enterprise.metadata.ui.collection.editors;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.ui.collection.nls.Messages;
import com.ibm.team.enterprise.metadata.ui.collection.utils.CollectionWidgetGenerator;
import com.ibm.team.enterprise.metadata.ui.collection.utils.IWidgetSet;
import com.ibm.team.enterprise.metadata.ui.collection.utils.ListWidgetSet;
import com.ibm.team.enterprise.metadata.ui.collection.utils.MetadataCollectionComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Provides the base collection page for properties shared by all RTC Metadata Collections.  
 * Can also generate custom metadata properties.
 * 
 */
public abstract class CommonCollectionPage extends FormPage {

	/*
	 * The section that is used to display default properties that are used
	 * across all types of metadata collection data
	 */
	private Section defaultSection;
	/**
	 * Holds one widget set per default property. After creation, every direct child is made
	 * read-only or disabled.
	 */
	private Composite defaultComposite;

	/*
	 * Body of all the widgets
	 */
	protected Composite defaultBody;
	protected IManagedForm fManagedForm;
	protected ScrolledForm mainForm;

	// a list of TransportProperty objects for the common widgets across Metadata Collections that
	// needs to be displayed and saved in the page save
	protected List<TransportProperty> defaultProperties;

	// the list of TransportProperty objects that represent the attributes for
	// this metadata collection at any stage
	protected List<TransportProperty> commonCollectionProperties;
	
	// a list of the IWidgetSets that were used to create these widgets so that their
	// values can be retrieved at any time
	private List<IWidgetSet> commonWidgetList; 

	/**
	 * Initializes a collection page with data reference
	 * 
	 * @param editor
	 *            the form editor
	 * @param id
	 *            the id of this page
	 * @param title
	 *            a title for this page
	 * @param defaultProperties
	 *            the properties for this page
	 */
	public CommonCollectionPage(FormEditor editor, String id, String title, List<TransportProperty> defaultProperties) {
		super(editor, id, title);
		this.defaultProperties = defaultProperties;
		this.commonCollectionProperties = new ArrayList<TransportProperty>();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void createFormContent(IManagedForm managedForm) {
		// Kept in fields so subclasses can reach the managed form and its scrolled form after page
		// creation.
		fManagedForm = managedForm;
		mainForm = fManagedForm.getForm();
		FormToolkit toolkit = fManagedForm.getToolkit();

		Composite formBody = mainForm.getBody();

		GridData layoutData = new GridData(GridData.FILL_BOTH);
		GridLayout layout = new GridLayout();

		formBody.setLayoutData(layoutData);
		formBody.setLayout(layout);

		defaultBody = toolkit.createComposite(formBody);
		GridData defaultData = new GridData(GridData.FILL_BOTH);
		defaultData.horizontalSpan = 2;
		defaultBody.setLayoutData(defaultData);
		defaultBody.setLayout(new GridLayout());

		// The default section is built only when properties were supplied. Otherwise
		// commonWidgetList stays null and doSave leaves commonCollectionProperties unchanged.
		if (this.defaultProperties != null) {
			this.createDefaultWidgets(defaultBody, toolkit);
		}

		// Subclass widgets are always added after the default section, so they appear below it in
		// the single-column body.
		createCollectionWidgets(defaultBody, toolkit);	
	}

	/**
	 * Creates the widgets for the default collection properties
	 * 
	 * @param defaultParent
	 *            the parent composite
	 * @param toolkit
	 *            a toolkit to use to create the widgets
	 */
	protected void createDefaultWidgets(Composite defaultParent, FormToolkit toolkit) {
		// EXPANDED is not among the styles, so the default section opens collapsed behind its
		// twistie.
		defaultSection = toolkit.createSection(defaultParent, Section.TITLE_BAR | Section.DESCRIPTION | Section.COMPACT | Section.TWISTIE);
		GridData sectionData = new GridData(GridData.FILL_HORIZONTAL);
		sectionData.horizontalSpan = 3;
		defaultSection.setLayoutData(sectionData);
		defaultSection.setLayout(new GridLayout());
		defaultSection.setText(Messages.CommonCollectionPage_SECTION_DEFAULT);
		defaultSection.setDescription(Messages.CommonCollectionPage_SECTION_DEFAULT_DESCRIPTION);

		defaultComposite = toolkit.createComposite(defaultSection);
		defaultComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		defaultComposite.setLayout(new GridLayout(3, false));

		// Sort the properties to be displayed
		Collections.sort(this.defaultProperties, new MetadataCollectionComparator());
		// create the properties to be displayed in the Default Section
		if (this.commonWidgetList == null) {
			// The list is reused and cleared rather than appended to. Recreating the content
			// therefore never leaves stale widget sets for doSave to read.
			commonWidgetList = new ArrayList<IWidgetSet>();
		} else if (!commonWidgetList.isEmpty()) {
			commonWidgetList.clear();
		}
		for (TransportProperty currProp : this.defaultProperties) {
			IWidgetSet widgetSet = CollectionWidgetGenerator.getCollectionWidgetGenerator().generateCollectionWidgets(currProp, defaultComposite, toolkit);
			this.commonWidgetList.add(widgetSet);
		}

		// the default properties are shown read-only
		Control[] children = defaultComposite.getChildren();
		// Only direct children of defaultComposite are visited. Text fields are made non-editable
		// and greyed rather than disabled, so their values can still be selected. All other
		// controls are disabled.
		for (Control c : children) {
			if (c instanceof Text) {
				Text textControl = (Text) c;
				textControl.setEditable(false);
				textControl.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			}
			else {
				c.setEnabled(false);				
			}
		}
		
		// The client is set only after all children exist and have been locked.
		defaultSection.setClient(defaultComposite);
	}
	
	/**
	 * Builds out any widgets, other than the common ones, required for the specific collection
	 * 
	 * @param parent Composite for placement
	 * @param toolkit Form toolkit for placement
	 */
	protected abstract void createCollectionWidgets(Composite parent, FormToolkit toolkit);

	/**
	 * Creates the widgets of an edit section in the editor that will be
	 * handled uniquely for each type of metadata data collected
	 * 
	 * @param controlParent - The parent composite
	 * @param toolkit - The toolkit to use to generate the widgets
	 */
	protected abstract void createControlWidgets(Composite controlParent, FormToolkit toolkit);
	
	/**
	 * Retrieves the properties for this page
	 * 
	 * @return the property list for this page
	 */
	public List<TransportProperty> getPageProperties() {
		return this.commonCollectionProperties; 
	}

	/**
	 * Implement to handle saving the page
	 * 
	 * @param uri
	 *            the namespace URI
	 * @param aProgressMonitor
	 *            the progress monitor
	 */
	public abstract void doSave(String uri, IProgressMonitor aProgressMonitor);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// Rebuilds commonCollectionProperties from the current widget values, all under the fixed
		// scm namespace.
		super.doSave(monitor);
		String namespaceText = "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/"; //$NON-NLS-1$
		TransportProperty currProperty;
		List<TransportProperty> pageProperties = new ArrayList<TransportProperty>();
		
		if (this.commonWidgetList == null) {
			return;
		}
		
		for (IWidgetSet currWidget : this.commonWidgetList) {
			currProperty = null;
			// List widgets build their value from the namespace. For other widgets, the property
			// named componentName is skipped and never saved.
			if (currWidget instanceof ListWidgetSet) {
				currProperty = new TransportProperty(namespaceText, currWidget.getPropertyName(), ((ListWidgetSet)currWidget).getPropertyValue(namespaceText), currWidget.isUserAdded());					
			}
			else if (!"componentName".equals(currWidget.getPropertyName())) { //$NON-NLS-1$
				currProperty = new TransportProperty(namespaceText, currWidget.getPropertyName(), currWidget.getPropertyValue(), currWidget.isUserAdded());
			}
			if (null != currProperty) {
				pageProperties.add(currProperty);	
			}
		}
		
		// The existing list object is refilled rather than replaced, so a list obtained earlier
		// from getPageProperties sees the saved values.
		if (!this.commonCollectionProperties.isEmpty()) {
			this.commonCollectionProperties.clear();
		}
		this.commonCollectionProperties.addAll(pageProperties);
	}
}
