/*
 * Builds a fixed form for a work item editor: two host sections, each holding two application
 * subsections that show version, description and package timestamp labels above a deployed-objects
 * table. Every value comes from loop counters or literals, not from the input, so setInput,
 * updateReadOnly and isDirty change nothing. createContent takes its toolkit from the part's site.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationSortableTable;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

public class DeployedObjectsPart extends PresentationPart {
	
	public DeployedObjectsPart() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart#setInput(java.lang.Object)
	 */
	public void setInput(Object input) {
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart#updateReadOnly(boolean)
	 */
	protected void updateReadOnly(boolean isReadOnly) {

	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart#isDirty()
	 */
	protected boolean isDirty() {
		// No field on this part can be edited, so it never reports unsaved changes to the editor.
		return false;
	}
	
	
	@Override    
	public void createContent(ITeamFormLayout formLayout) {
		
		// The cast throws ClassCastException if the site's toolkit is not a WorkItemEditorToolkit.
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit)getSite().getToolkit();
		Composite parent = formLayout.getContainer();
		// This one-column layout and grid data pair is reused for the parent and for every section
		// and composite created below.
		GridLayout layout = new GridLayout(1, false);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayout(layout);
		parent.setData(data);
		
		Section fSection;
		Section subSection;
		
		//Sample host sections
		for (int i = 1; i < 3; i++) {
			
		    // The outer loop runs for i = 1 and 2, giving two host sections.
		    fSection = toolkit.createSection(parent, 50);
		    fSection.setLayout(layout);
			
		    GridDataFactory.fillDefaults()
		    .grab(true, false)
		    .span(1, 0)
		    .applyTo(fSection);
		    
		    // For i = 1 the section title is bound from "sample-host1.example".
		    String name = "sample-host" + i + ".example";
		    fSection.setText(NLS.bind(Messages.HOST_LABEL, name));
		    
			Composite sectionComposite = toolkit.createComposite(fSection);
			sectionComposite.setLayout(layout);	
			sectionComposite.setData(data);
			
			// Making the composite the section's client is what places the nested application
			// subsections inside this host section.
			fSection.setClient(sectionComposite);
			
			//Nest 1 level of application information
			for (int j = 1; j < 3; j++) {
			    
			    subSection = toolkit.createSection(sectionComposite, 50);
			    subSection.setLayout(layout);
					
			    GridDataFactory.fillDefaults()
			    .grab(true, false)
			    .span(1, 0)
			    .applyTo(subSection);
			    
			    String appName = "Test App " + j;
			    subSection.setText(NLS.bind(Messages.APPLICATION_NAME_LABEL, appName));
			    
		        Composite sectionComposite2 = toolkit.createComposite(subSection);
		        
		        sectionComposite2.setLayout(layout);	
		        sectionComposite2.setData(data);
		        subSection.setClient(sectionComposite2);
			
				// component version, description, and package created timestamp
				String version = j + ".0";
				toolkit.createLabel(sectionComposite2, NLS.bind(Messages.VERSION_LABEL, version));
				toolkit.createLabel(sectionComposite2, NLS.bind(Messages.DESCRIPTION_LABEL, "Some Description"));
				toolkit.createLabel(sectionComposite2, NLS.bind(Messages.PACKAGE_TIMESTAMP_LABEL, "TIMESTAMP"));
				
				// Each application subsection gets its own table, created after the three labels
				// so it lays out below them.
				AutomationSortableTable t1 = new DeployedObjectsZTable(toolkit, true, "");
				t1.createContents(sectionComposite2);

			}
			
		}						
	}
		
}
