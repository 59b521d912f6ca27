/*
 * Builds an SWT form for editing a baseline's name and comment and, when an existing baseline is
 * given, shows its id, creator, creation date and modification date above the fields.
 * `createContents` must run before `setNameText`, `setCommentText` or `setFocus`, because those
 * use the text widgets it creates. Modify listeners copy each edit into string fields, so
 * `getName` and `getComment` return stored values rather than reading widgets. For an existing
 * baseline, a background job fetches the creator's contributor record and posts the formatted name
 * to the UI thread. Ctrl+Return in the comment box is passed to the open listener.
 */
package com.ibm.team.internal.filesystem.ui;

import com.ibm.team.internal.filesystem.ui.labelproviders.BaselineLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.scm.common.IBaseline;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.fieldassist.IControlCreator;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IOpenEventListener;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.fieldassist.ContentAssistField;

public class BaselineEditPart {
	private Text nameText;
	private Text commentText;
    /**
     * Both start empty and are overwritten only by the modify listeners, so a field never edited
     * reads back as "".
     */
    private String nameName = ""; //$NON-NLS-1$
    private String commentName = ""; //$NON-NLS-1$
    private final IBaseline baseline;
    private Label creatorLabel;
    private final ITeamRepository repo;
    private final IOpenEventListener openListener;

    /**
     * Form for a new baseline: with no repository or baseline, `createContents` skips the details
     * rows and the creator-fetch job.
     */
    public BaselineEditPart(IOpenEventListener openListener) {
        this.repo = null;
        this.baseline = null;
        this.openListener = openListener;
    }
    
    /**
     * The repository and baseline must be non-null, but `openListener` may be null, which the
     * traverse listener checks.
     */
    public BaselineEditPart(final ITeamRepository repo, IBaseline baseline, IOpenEventListener openListener) {
        this.openListener = openListener;
        Assert.isNotNull(repo);
        Assert.isNotNull(baseline);
        this.repo = repo;
        this.baseline = baseline;
    }
	
    /**
     * Children are added in row order for a two-column grid applied at the end, so each caption
     * label must be followed by its value control.
     */
    public Control createContents (Composite top) {

    	Composite parent = new Composite(top, SWT.NONE);

		Label label;

        if(baseline != null) {
            label = new Label(parent, SWT.NONE);
            label.setText(Messages.BaselineEditPart_2);
            label = new Label(parent, SWT.NONE);
            // Concatenating with "" turns the id into its string form.
            label.setText("" + baseline.getId()); //$NON-NLS-1$
            label = new Label(parent, SWT.NONE);
            label.setText(Messages.BaselineEditPart_4);
            
            // Shows placeholder text until the background job replaces it with the creator's name.
            creatorLabel = new Label(parent, SWT.NONE);
            creatorLabel.setText(Messages.BaselineEditPart_5);
            GridDataFactory.defaultsFor(creatorLabel)
                            .grab(true, false)
                            .applyTo(creatorLabel);
            
            label = new Label(parent, SWT.NONE);
            label.setText(Messages.BaselineEditPart_6);
            label = new Label(parent, SWT.NONE);
            label.setText(BaselineLabelProvider.getDate(baseline.getCreationDate()));
            label = new Label(parent, SWT.NONE);
            label.setText(Messages.BaselineEditPart_7);
            label = new Label(parent, SWT.NONE);
            label.setText(BaselineLabelProvider.getDate(baseline.modified()));
            
            // Captured here on the UI thread because the job below runs on a worker thread and
            // needs the display to post its update back.
            final Display display = top.getDisplay();
            
            // Fetch the creator's name in the background and update the label when available
            new Job(Messages.BaselineEditPart_8) {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    // Used as the label text if the fetch fails, so the placeholder is still
                    // replaced.
                    String contributorName = Messages.BaselineEditPart_9;
                    try {
                        // Turns the creator handle into the full contributor item; a repository
                        // exception skips the name formatting and keeps the default text.
                        IContributor contributor = (IContributor) repo.itemManager().fetchCompleteItem(baseline.getCreator(), 0, monitor);
                        contributorName = NLS.bind(Messages.BaselineEditPart_1, contributor.getName(), contributor.getUserId());
                    } catch (TeamRepositoryException e) {
                        StatusUtil.log(this, "Error fetching baseline creator", e); //$NON-NLS-1$
                    }
                    final String contributorLabel = contributorName;
                    // Widgets may only be touched on the display's thread, so the label update is
                    // handed to it.
                    SWTUtil.greedyExec(display, new Runnable() {
                        public void run() {
                            // The form may have been closed before the fetch finished, so a
                            // disposed label is left alone.
                            if (creatorLabel != null && !creatorLabel.isDisposed())
                                creatorLabel.setText(contributorLabel);
                        }
                    });
                    // Returns OK even after a failed fetch, since that error has already been
                    // logged.
                    return Status.OK_STATUS;
                }
            }.schedule();
            
        }
        label = new Label(parent, SWT.NONE);
        label.setText(Messages.BaselineEditPart_13);

        // `ContentAssistField` creates the control through this creator, which stores it in
        // `nameText`, so `nameText` is set by the time the constructor below returns.
        IControlCreator cc = new IControlCreator() {

            public Control createControl(Composite parent2, int style) {
            	nameText = new Text(parent2,SWT.SINGLE|SWT.BORDER);
            	return nameText;
            }};
        // Offers three fixed message strings as completions; the two nulls leave the command id
        // and the auto-activation characters unset.
        ContentAssistField nameField = new ContentAssistField(parent, SWT.SINGLE|SWT.BORDER, cc, new TextContentAdapter(),
    			new SimpleContentProposalProvider(
    					new String[] { 
    					Messages.BaselineEditPart_14, 
    					Messages.BaselineEditPart_15 , 
    					Messages.BaselineEditPart_16 }), null, null);
        // Layout data goes on the field's layout control, which wraps the text, not on `nameText`
        // itself.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).indent(-5, 0)
        		.grab(true, false).applyTo(nameField.getLayoutControl());

        nameText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
            	nameName = nameText.getText();
            }});
        label = new Label(parent, SWT.NONE);
        label.setText(Messages.BaselineEditPart_17);
        // Makes the comment caption span both columns, so the comment box starts on its own row.
        GridDataFactory.generate(label,2,1);

    	commentText = new Text(parent,SWT.MULTI|SWT.WRAP|SWT.BORDER|SWT.V_SCROLL);
        // Requests about 200x70 pixels, spans both columns, and grows in both directions with the
        // form.
        GridDataFactory.defaultsFor(commentText).hint(200,70).grab(true,true).span(2,1).applyTo(commentText);
        commentText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                commentName = commentText.getText();
            }});
        
        commentText.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                // Only Ctrl+Return is acted on; it sends the open listener a synthetic selection
                // event whose widget is the comment box.
                boolean ctrl = (e.stateMask & SWT.CTRL) != 0;
                boolean traverse_return = e.detail == SWT.TRAVERSE_RETURN;
                if (ctrl && traverse_return) {
                    Event event = new Event();
                    event.widget = e.widget;
                    if (openListener != null)
                        openListener.handleOpen(new SelectionEvent(event));
                }
                
            }
            
        });
        
        // Set after the modify listeners are attached, so the baseline's current name and comment
        // are copied into `nameName` and `commentName`.
        if(baseline != null) {
            nameText.setText(baseline.getName());
            commentText.setText(baseline.getComment());
        }
        // Generates grid data for children that have none and arranges them in two columns of
        // unequal width.
        GridLayoutFactory.fillDefaults()
                         .numColumns(2)
                         .equalWidth(false)
                         .generateLayout(parent);
        return parent;
    }
        
    /**
     * Setting the text fires the modify listener, so `getName` reflects the new value.
     */
    public void setNameText(String name) {
        nameText.setText(name);
    }
    
    public void setCommentText(String comment) {
        commentText.setText(comment);
    }

    public String getName() {
        return nameName;
    }
    
    public String getComment() {
        return commentName;
    }
    
    /**
     * Gives keyboard focus to the name field.
     */
    public void setFocus() {
        nameText.setFocus();
    }
    
}
