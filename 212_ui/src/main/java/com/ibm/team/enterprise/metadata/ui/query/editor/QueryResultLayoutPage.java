/*
 * Result layout tab of the query editor, which stacks a columns section above a sorting section in
 * a form layout. The columns section fills the top half of the body, and the sorting section hangs
 * ten pixels below it down to the bottom. Each section stores a reference to its neighbour and has
 * an expansion listener that calls SectionUtils to re-attach the edges when a twistie is toggled.
 * After the first activation, every later activation refreshes both parts' available columns from
 * the editor's custom attributes.
 */
package com.ibm.team.enterprise.metadata.ui.query.editor;

import com.ibm.team.enterprise.metadata.ui.query.part.ColumnsPart;
import com.ibm.team.enterprise.metadata.ui.query.part.QueryEditorParts;
import com.ibm.team.enterprise.metadata.ui.query.part.SortingPart;
import com.ibm.team.enterprise.metadata.ui.query.util.SectionUtils;
import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class QueryResultLayoutPage extends TeamFormPage {
    
	public static final String PAGE_ID = "com.ibm.team.enterprise.metadata.ui.query.editor.resultLayout"; //$NON-NLS-1$
	
	/**
	 * Attached to the lower, sorting section; when it toggles, SectionUtils adjusts that section's
	 * top attachment using the new expansion state.
	 */
	private ExpansionAdapter bottomExpansionListener = new ExpansionAdapter() {
		public void expansionStateChanging(ExpansionEvent e) {
			SectionUtils.adaptTopAttachment((Section)e.getSource(), e.getState());
		}
    };
    
    /**
     * Attached to the upper, columns section; when it toggles, SectionUtils adjusts that section's
     * bottom attachment.
     */
    private ExpansionAdapter topExpansionListener = new ExpansionAdapter() {
		public void expansionStateChanging(ExpansionEvent e) {
			SectionUtils.adaptBottomAttachment((Section)e.getSource(), e.getState());
		}    	
    };
    
	private ColumnsPart columnsPart;
	private SortingPart sortingPart;
	/**
	 * Stays false through the first activation, which skips the refresh and sets it to true, so
	 * that only later activations refresh.
	 */
	private boolean refreshPage = false;
    
	public QueryResultLayoutPage() {
		super(PAGE_ID, Messages.QueryResultLayoutPage_RESULT_LAYOUT_TAB_NAME);
	}
	
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		Composite parent = form.getBody();
		
	    FormLayout layout = new FormLayout();
	    layout.marginHeight = 10;
	    layout.marginWidth = 10;
	    parent.setLayout(layout);
		
	    // Parts come from the QueryEditorParts registry by id and are cast, so this id must map to
	    // a ColumnsPart.
	    columnsPart = (ColumnsPart)QueryEditorParts.getInstance().createPart("com.ibm.team.enterprise.metadata.ui.query.part.columns"); //$NON-NLS-1$
	    TeamFormSectionPart columnsSection = new TeamFormSectionPart(managedForm,
				Section.TITLE_BAR | Section.EXPANDED | Section.TWISTIE, 
				Messages.QueryResultLayoutPage_COLUMNS_SECTION_NAME, new TeamFormPart[]{columnsPart});
	    
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        // The bottom edge sits at 50% of the body, which gives the columns section the upper half.
        data.bottom = new FormAttachment(50);
        columnsSection.getSection().setLayoutData(data);
	    addPart(columnsSection);

	    sortingPart = (SortingPart)QueryEditorParts.getInstance().createPart("com.ibm.team.enterprise.metadata.ui.query.part.sorting"); //$NON-NLS-1$
	    TeamFormSectionPart sortingSection = new TeamFormSectionPart(managedForm,
				Section.TITLE_BAR | Section.EXPANDED | Section.TWISTIE, 
				Messages.QueryResultLayoutPage_SORTING_SECTION_NAME, new TeamFormPart[]{sortingPart});
	    
        data = new FormData();
        // The top is tied to the columns section's bottom with a 10-pixel gap, so the sorting
        // section moves when the columns section resizes.
        data.top = new FormAttachment(columnsSection.getSection(), 10, SWT.BOTTOM); 
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(100);
        sortingSection.getSection().setLayoutData(data);
	    addPart(sortingSection);
	    
	    // listen for toggles
	    columnsSection.getSection().setData(SectionUtils.BOTTOM_SECTION, sortingSection.getSection());
	    columnsSection.getSection().addExpansionListener(topExpansionListener);
	    // Each section keeps its neighbour under a SectionUtils key, so SectionUtils can reach the
	    // other section starting from the event source.
	    sortingSection.getSection().setData(SectionUtils.TOP_SECTION, columnsSection.getSection());
	    sortingSection.getSection().addExpansionListener(bottomExpansionListener);
	    
		// Hands the editor input to the managed form so that its parts receive it.
		managedForm.setInput(getEditorInput());	
	}
	
	@Override
	public void setActive(boolean active) {
	    super.setActive(active);
	    if (active) {
		    if (refreshPage) {
		        // Both parts reload their choices from the owning editor's custom attributes,
		        // which requires getEditor to be a QueryEditor.
		        columnsPart.refreshAvailableColumns(((QueryEditor)getEditor()).getCustomAttributes());
		        sortingPart.refreshAvailableColumns(((QueryEditor)getEditor()).getCustomAttributes());
		    } else {
		        refreshPage = true;
		    }
			// The help context is registered again on every activation.
			PlatformUI.getWorkbench().getHelpSystem().setHelp(getManagedForm().getForm(), "com.ibm.team.filesystem.ide.ui.editor_resultLayout");
	    }
	}
}
