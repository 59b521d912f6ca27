/*
 * Builds the editor for the time tracking process aspect as two stacked areas in one grid column:
 * a section with a check box bound to the time-spent sync flag held in a TimetrackingElement, and
 * a scrolled managed form hosting a time code part. init must run before createEditorArea, because
 * the check box reads its initial state from that element. createEditorArea must run before
 * inputChanged, which pushes the element list from readElements into the managed form it creates.
 * commit writes the flag and then the element list into the memento.
 */
package com.ibm.team.tpt.ide.ui.internal.aspecteditor.timetracking;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.tpt.ide.ui.internal.aspecteditor.AbstractTptAspectEditor;
import com.ibm.team.tpt.ide.ui.internal.aspecteditor.IAspectEditor;
import com.ibm.team.tpt.ide.ui.internal.aspecteditor.TptAspectPart;
import com.ibm.team.tpt.ide.ui.internal.aspecteditor.TptElement;
import com.ibm.team.tpt.ide.ui.internal.aspecteditor.TptManager;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The ASPECT_ID string equals TimetrackingElement.ID.
 */
public class TimetrackingAspectEditor extends AbstractTptAspectEditor implements IAspectEditor {

    public static final String ASPECT_ID = "com.ibm.team.tpt.timetracking"; //$NON-NLS-1$

    private TimetrackingElement fTimetrackingConfiguration;
    private Composite fContainer;
    private ManagedForm fManagedForm;
    private TptAspectPart fTptPart;

    /**
     * Used by processAspect in project-area to initialize the aspect editor to the right values for the current project-area
     * @param site the site within which this aspect is displayed
     * @param aspect the aspect to initialize the editor from
     */
    @Override
    public void init(IProcessAspectEditorSite site, ProcessAspect aspect) {
        super.init(site, aspect);
        ModelElement element = aspect.getConfigurationElement();
        // With no stored configuration, the no-argument TimetrackingElement starts with the sync
        // flag set to true.
        if (element == null) {
            fTimetrackingConfiguration = new TimetrackingElement();
        } else {
        	// The stored flag comes from the timeTrackingSpecification child; Boolean.parseBoolean
        	// turns a missing or non-"true" attribute into false.
        	fTimetrackingConfiguration = new TimetrackingElement(element);
        }
    }


    /**
     * Constructor
     *
     * @param dataId
     */
    public TimetrackingAspectEditor(String dataId) {
        super(dataId);
        setHelpContextId("com.ibm.team.workitem.ide.ui.aspect_time_tracking");
    }

    @Override
    protected void createEditorArea(Composite parent, FormToolkit toolkit) {
    	// The container to adapt size of composites
        fContainer = parent;
        // A single-column grid stacks the time tracking section above the time code form created
        // next.
        GridLayoutFactory.fillDefaults().applyTo(parent);
        // Create the time tracking section
        Composite timeTrackingComposite = createTimetrackingSection(toolkit);
        // Both this section and the time code form grab extra space, so they share the container's
        // free height.
        GridDataFactory.fillDefaults().grab(true, true).applyTo(timeTrackingComposite);
        createTimecodeSection(toolkit);
    }
    
    private void createTimecodeSection(FormToolkit toolkit) {
        // The managed form owns its scrolled form, and its input later reaches the parts added to
        // it.
        fManagedForm = new ManagedForm(toolkit, toolkit.createScrolledForm(fContainer));
        ScrolledForm form = fManagedForm.getForm();
        // The 300 by 400 hint sets a preferred size for the scrolled form.
        GridDataFactory.fillDefaults().grab(true, true).hint(300, 400).applyTo(form);
        Composite body = form.getBody();
        FormLayout layout = new FormLayout();
        layout.spacing = 5;
        body.setLayout(layout);

        fTptPart = new TptAspectPart(this, this);

        // The section wraps fTptPart and shows the time code title bar.
        TeamFormSectionPart enumerationSection = new TeamFormSectionPart(fManagedForm,
                ExpandableComposite.TITLE_BAR, Messages.TptAspectEditor_TIMECODE,
                new TeamFormPart[] { fTptPart });
        FormData formData = new FormData();
        // Offsets 0 and 100 stretch the section across the full form width, with its top pinned to
        // the top edge.
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        formData.top = new FormAttachment(0);

        // Attach the time code section to the top of the form
        enumerationSection.getSection().setLayoutData(formData);

        // Registering the section lets the managed form pass its input and lifecycle calls to it.
        fManagedForm.addPart(enumerationSection);
    }
    
    private Composite createTimetrackingSection(FormToolkit toolkit) {
        // Create the section
        Section section = toolkit.createSection(fContainer, ExpandableComposite.TITLE_BAR);
        section.setText(Messages.TimeTrackingAspectEditor_SYNC_TIMESPENTWITHTIMETRACKINGLABEL);

        // Composite that contains all of the controls for the time spent work item attribute
        Composite container = toolkit.createComposite(section);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);
        section.setClient(container);

        // Create the label and check box for the time spent synchronization
        Label label = new Label(container, SWT.RIGHT);
        label.setText(Messages.TimeTrackingAspectEditor_SYNC_TIMESPENTWITHTIMETRACKING);
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(label);

        // The variable is final so the anonymous listener can read its selection.
        final Button button = new Button(container, SWT.CHECK);
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(button);
        // This dereferences fTimetrackingConfiguration without a check, so init must already have
        // set it.
        button.setSelection(fTimetrackingConfiguration.getTimespentSync());
        
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	// setDirty runs before the null check, so the editor is marked dirty even when no
            	// configuration object exists.
            	setDirty();
            	if (fTimetrackingConfiguration !=null){
            		fTimetrackingConfiguration.setTimespentSync(button.getSelection());
            		// A dialog opens on every toggle, and its wording depends on the new state.
            		showPopMessage(button.getSelection());
            	}
            }
        });

        return section;
    }

    private void showPopMessage(boolean timeSpentFlag) {
  	  // The two conditions are exclusive, so exactly one information dialog opens per call.
  	  if(timeSpentFlag)
  		MessageDialog.openInformation(fContainer.getShell(), Messages.TptAspectEditor_SYNC_TIMESPENTWITHTIMETRACKING_INFO, Messages.TptAspectEditor_SYNC_TIMESPENTWITHTIMETRACKING_TRUE);
  	  if(!timeSpentFlag)
  		MessageDialog.openInformation(fContainer.getShell(), Messages.TptAspectEditor_SYNC_TIMESPENTWITHTIMETRACKING_INFO, Messages.TptAspectEditor_SYNC_TIMESPENTWITHTIMETRACKING_FALSE);
		
	}

	@Override
    protected List<TptElement> readElements(ModelElement configurationElement) {
        List<TptElement> elementList = TptManager.readEnumerations(configurationElement);
        // When nothing is stored, a fresh list with a single "timecode" element replaces the empty
        // result, so this method never returns an empty list.
        if (elementList.isEmpty()) {
            TptElement ele = new TptElement("timecode");
            elementList = new ArrayList<TptElement>();
            elementList.add(ele);
        }

        return elementList;
    }

    @Override
    protected void inputChanged(List<TptElement> newElement) {
        // This requires createTimecodeSection to have run; the list becomes the managed form's
        // input.
        fManagedForm.setInput(newElement);
    }

    /**
     * Prepare this aspect for saving (the base class writes to the stream)
     * 
     */
    @Override
    protected void commit(List<TptElement> elements, IMemento memento) {

        // The flag is written as a timeTrackingSpecification child holding "true" or "false",
        // before the enumerations.
        if (fTimetrackingConfiguration != null) {
            fTimetrackingConfiguration.writeTo(memento);
        }
        // An empty list writes no enumerations at all.
        if (!elements.isEmpty()) {
            TptManager.writeEnumerations(memento, elements);
        }
    }

    /**
     * Clear all locally used resources
     * 
     */
    @Override
    public void doDispose() {

        // The guard skips a widget that is already disposed, and nulling the field makes a
        // repeated call a no-op.
        if (fContainer != null && !fContainer.isDisposed()) {
            fContainer.dispose();
            fContainer = null;
        }
    }

}
