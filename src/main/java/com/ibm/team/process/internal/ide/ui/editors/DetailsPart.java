/*
 * Builds a form part with a labeled summary field and a labeled description field, each a
 * TextViewer inside a bordered container, and binds them to the process item the editor input
 * supplies. createContent lays out a single-column grid, calls the overridable createContents and
 * then update(). setInput records either a partial item from a ProcessItemEditorInputFuture or a
 * working copy from a ProcessItemEditorInput. update() then shows the partial item's summary
 * read-only, attaches the working copy's documents for editing, or clears both viewers. A resize
 * listener on the enclosing Section re-lays out the description container.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessItemWorkingCopy;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.ui.editor.TeamFormPart;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class DetailsPart extends TeamFormPart {

    /**
     * After setInput at most one of fProcessItemWorkingCopy and fPartialProcessItem is non-null,
     * and update() checks the partial item first.
     */
    protected IProcessItemWorkingCopy fProcessItemWorkingCopy;
    protected IProcessItem fPartialProcessItem;
    protected TextViewer fSummary;
    protected TextViewer fDescription;
    /**
     * A line count of 1 or less makes the matching viewer single-line; larger values set the field
     * height to that many text lines.
     */
    private final int fMinLinesSummary;
    private final int fMinLinesDescription;
    /**
     * Passed to setTextLimit on the summary's text widget.
     */
    private final int fMaxSummarySize;

    public DetailsPart(int minLinesSummary, int minLinesDescription, int maxSummarySize) {
		super();
		fMinLinesSummary = minLinesSummary;
		fMinLinesDescription = minLinesDescription;
		fMaxSummarySize = maxSummarySize;
	}

	public void createContent(Composite parent) {
		parent.setLayout(new FillLayout());
		
        Composite container = new WidthConstrainedComposite(parent, SWT.NONE);
        
		FormToolkit toolkit = getSite().getToolkit();
		toolkit.paintBordersFor(container);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
                layout.marginTop = 3;
		layout.marginBottom = 5;
		layout.verticalSpacing = 5;
		container.setLayout(layout);
                
		createContents(container, toolkit);
		// Fills the new viewers from the current input, or clears them when no input has been set.
		update();
	}

	protected void createContents(Composite container, FormToolkit toolkit) {
		createSummaryGroup(container, toolkit);
		createDescriptionGroup(container, toolkit);
	}
	
	/**
	 * Sets up the same single-column grid as createContent and returns the container for the
	 * caller to fill.
	 */
	protected Composite createContainer(Composite parent, FormToolkit toolkit) {
		parent.setLayout(new FillLayout());
		
        Composite container = new WidthConstrainedComposite(parent, SWT.NONE);
        
		toolkit.paintBordersFor(container);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
                layout.marginTop = 3;
		layout.marginBottom = 5;
		layout.verticalSpacing = 5;
		container.setLayout(layout);
		return container;
	}

	protected void createDescriptionGroup(Composite parent, FormToolkit toolkit) {
		Label label = toolkit.createLabel(parent, Messages.DetailsPart_0);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        Composite descriptionContainer= new Composite(parent, SWT.NONE);
        FillLayout fillLayout = new FillLayout();
		fillLayout.marginWidth = 2;
		descriptionContainer.setLayout(fillLayout);
        descriptionContainer.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		// With a minimum of 1 line or less the field is single-line, with no wrapping and no
		// scroll bar.
		fDescription = new TextViewer(descriptionContainer, fMinLinesDescription <= 1 ? SWT.SINGLE : SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		final Control control= fDescription.getControl();
		toolkit.adapt(control, false, false);
		GridData data= new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// heightHint is the widget's line height times the line count; e.g. a 15-pixel line and 4
		// lines give 60 pixels.
		if (fMinLinesDescription > 1)
			data.heightHint = fDescription.getTextWidget().getLineHeight() * fMinLinesDescription;

		// The accessible name is taken from the label text, so the text control is announced by
		// the caption shown above it.
		control.getAccessible().addAccessibleListener(new AccessibleAdapter() {
		      public void getName(AccessibleEvent e) {
		        e.result = label.getText();
		      }
		});
		
		// restrict the width of this thing to prevent it from blowing up when the text gets long
	    data.widthHint = 1;
        // The description grabs both extra width and extra height.
        descriptionContainer.setLayoutData(data);

        // Re-layout the container whenever the enclosing section is resized
        hookResizeHandler(descriptionContainer);
	}

	protected void createSummaryGroup(Composite parent, FormToolkit toolkit) {
		Label label = toolkit.createLabel(parent, Messages.DetailsPart_1);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));	
        Composite summaryContainer= new Composite(parent, SWT.NONE);
        FillLayout fillLayout = new FillLayout();
		fillLayout.marginWidth = 2;
		summaryContainer.setLayout(fillLayout);
        summaryContainer.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		fSummary = new TextViewer(summaryContainer, fMinLinesSummary <= 1 ? SWT.SINGLE : SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		fSummary.getTextWidget().setTextLimit(fMaxSummarySize);
		final Control control= fSummary.getControl();
		toolkit.adapt(control, false, false);
		// Unlike the description, the summary grabs extra width but not extra height.
		GridData data= new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		if (fMinLinesSummary > 1)
			data.heightHint = fSummary.getTextWidget().getLineHeight() * fMinLinesSummary;
		
		// restrict the width of this thing to prevent it from blowing up when the text gets long
	    data.widthHint = 1;
        summaryContainer.setLayoutData(data);


		control.getAccessible().addAccessibleListener(new AccessibleAdapter() {
		      public void getName(AccessibleEvent e) {
		        e.result = label.getText();
		      }
		});
	}
	
	/**
	 * Does nothing when the composite has no enclosing Section.
	 */
	private void hookResizeHandler(Composite composite) {
	    final Section section= getSection(composite);
        
        if (section == null)
            return;
        
        // Resize events can come in bursts; the flag keeps at most one asyncExec pending, and the
        // runnable clears it in finally so a failed layout does not block later ones.
        section.addListener(SWT.Resize, new Listener() {
            /*
             * Used to ensure that two events are queued in rapid succession
             * do not cause multiple re-layouts.
             */
            private boolean fResizeHandlerQueued= false;
            
            private Runnable fResizeHandler= new Runnable() {
                public void run() {
                    try {
                        // The runnable runs later on the UI thread, by which time the composite
                        // may have been disposed.
                        if (!composite.isDisposed())
                            composite.layout(true);
                    }
                    finally {
                        fResizeHandlerQueued= false;
                    }
                }
            };
            
            public void handleEvent(Event event) {
                if (!fResizeHandlerQueued) {
                    fResizeHandlerQueued= true;
                    composite.getDisplay().asyncExec(fResizeHandler);
                }
            }
        });
    }
    
    /**
     * Returns the nearest Section, starting with the control itself and moving up through its
     * parents, or null when there is none.
     */
    private Section getSection(Control control) {
        while (control != null && !(control instanceof Section))
            control= control.getParent();
        return (Section) control;
    }

    public void setInput(Object input) {
	    // A future supplies only a partial item, so the working copy is cleared and update() makes
	    // the fields read-only.
	    if ( input instanceof ProcessItemEditorInputFuture ) {
           ProcessItemEditorInputFuture future = (ProcessItemEditorInputFuture)input;
           fPartialProcessItem = future.getPartialProcessItem();
           fProcessItemWorkingCopy = null;
        } else if(input instanceof ProcessItemEditorInput){
            ProcessItemEditorInput piei = (ProcessItemEditorInput)input;
            fPartialProcessItem = null;
            fProcessItemWorkingCopy = piei.getWorkingCopy();
        } else {
            fPartialProcessItem = null;
            fProcessItemWorkingCopy = null;
        }
        update();
	}
	
	protected void update() {		
		// The summary is copied into a fresh Document only when the descriptionSummary property is
		// set on the partial item; otherwise the summary field shows empty.
		if (fPartialProcessItem != null) {
            IDocument summary = new Document();
            if ( fPartialProcessItem.isPropertySet(fPartialProcessItem.getPropertyName("descriptionSummary")) ) { //$NON-NLS-1$
                summary.set(fPartialProcessItem.getDescription().getSummary());
            }
            fSummary.setEditable(false);
            fSummary.setDocument(summary);
			fDescription.setEditable(false);
		} else if (fProcessItemWorkingCopy != null) {
                // The working copy's own documents are attached, so text typed into the viewers
                // changes those documents directly.
                fSummary.setDocument(fProcessItemWorkingCopy.getSummary());
                fSummary.setEditable(true);
                fDescription.setDocument(fProcessItemWorkingCopy.getDescription());
                fDescription.setEditable(true);
		} else {
			// With no usable input both viewers are detached and made read-only.
			fSummary.setDocument(null);
			fSummary.setEditable(false);
			fDescription.setDocument(null);
			fDescription.setEditable(false);
		}
	}
	
	/**
	 * Both stretch methods return true, so the part asks for extra space in both directions.
	 */
	public boolean stretchVertically() {
		return true;
	}

	public boolean stretchHorizontally() {
		return true;
	}

	public TextViewer getSummaryViewer() {
		return fSummary;
	}
	public TextViewer getDescriptionViewer() {
		return fDescription;
	}
}
