/*
 * First wizard page of check-in-and-deliver: asks for a change set comment and offers recently
 * used comments to copy in. When outgoing change sets were passed in, a bold warning row with an
 * icon is shown above the fields. The comment field is kept current by property-change events from
 * the text box, and getComment hands it to the wizard. The page counts as complete from the start.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.ui.changes.RenameChangeSetUtil;
import com.ibm.team.internal.filesystem.ui.TextBox;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CheckinAndDeliverPage extends WizardPage {

    private TextBox commentText;
    /**
     * Starts empty and changes only on text-change events, so getComment returns an empty string
     * if the user never types.
     */
    private String comment = "";
    private Combo combo;
    /**
     * Used both as the label beside the combo and as the combo's initial text.
     */
    private final static String previous = Messages.CheckinAndDeliverPage_LABEL_PREVIOUS_COMMENT;

    private final List<IChangeSet> outgoingChangeSets;
    
    protected CheckinAndDeliverPage(List<IChangeSet> outgoingChangeSets) {
        super(Messages.CheckinAndDeliverPage_TITLE);
        this.outgoingChangeSets = outgoingChangeSets;
        setTitle(Messages.CheckinAndDeliverPage_TITLE_WINDOW);
        setMessage(Messages.CheckinAndDeliverPage_TITLE_MESSAGE);
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // The warning row is added only for a non-empty list; the list itself must be non-null.
        if(outgoingChangeSets.size() > 0) {
            Composite warningComposite = new Composite(composite, SWT.NONE);
            GridLayout layout = new GridLayout();
            layout.numColumns = 2;
            layout.marginHeight = 0;
            layout.marginHeight = 0;
            warningComposite.setLayout(layout);
            GridData data = new GridData(GridData.FILL_HORIZONTAL);
            data.horizontalSpan = 3;
            warningComposite.setLayoutData(data);
            Label warningLabel = new Label(warningComposite, SWT.NONE);
            warningLabel.setImage(Dialog.getImage("dialog_messasge_warning_image")); //$NON-NLS-1$
            warningLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING));
            Label warningText = new Label(warningComposite, SWT.WRAP);
            warningText.setText(Messages.CheckinAndDeliverPage_WARNING_OUTGOING_CHANGES);
            warningText.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            data = new GridData(GridData.FILL_HORIZONTAL);
            // A width hint lets the wrapping label break into lines instead of widening the page
            // to fit the whole message.
            data.widthHint = 300;
            warningText.setLayoutData(data);
        }
        Label commentLabel = new Label(composite, SWT.WRAP);
        commentLabel.setText(Messages.CheckinAndDeliverPage_LABEL_COMMENT_TEXT);
        commentText = new TextBox(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
        commentText.addPropertyChangeListener(new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // Text changes keep the comment field in sync; an "ok.requested" event from the
                // box moves the wizard forward.
                if (event.getProperty().equals("text.changed")) { //$NON-NLS-1$
                    comment = (String) event.getNewValue();
                } else if (event.getProperty().equals("ok.requested")) { //$NON-NLS-1$
                    AdvanceableWizard.advance(getWizard());
                }
            }
        });
        
        Label mruLabel = new Label(composite, SWT.WRAP);
        mruLabel.setText(previous);
        
        combo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
        GridData comboData = new GridData(SWT.FILL, SWT.FILL, true, false);
        combo.setLayoutData(comboData);
        
        // The list keeps each comment in full, while the combo shows it with line endings replaced
        // by spaces; both are filled in the same order, so a combo index is also a list index.
        final List<String> comments= RenameChangeSetUtil.loadMruComments();
        for (String comment : comments)
        	combo.add(ChangeSetLocationFactory.replaceLineEnding(comment, " ")); //$NON-NLS-1$
        combo.setText(previous);
        
        combo.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				// NO-OP
			}

			public void widgetSelected(SelectionEvent e) {
				// Copies the full, multi-line comment at the same index into the box; the box then
				// fires its text-change event, which updates the comment field.
				commentText.setText(comments.get(combo.getSelectionIndex()));
				commentText.setFocus();
			}
        	
        });
        
        // A 75 by 75 hint and vertical grab let the comment box take the page's spare height.
        GridDataFactory.defaultsFor(commentText.getComposite()).hint(75, 75).grab(false, true).applyTo(commentText.getComposite());
        GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);
        // Marked complete at once, so finishing with an empty comment is allowed.
        setPageComplete(true);
        setControl(composite);
    }

    public String getComment() {
        return comment;
    }
}
