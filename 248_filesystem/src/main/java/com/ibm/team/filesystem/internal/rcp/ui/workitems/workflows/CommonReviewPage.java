/*
 * Builds a wizard page that gathers reviewers, a subject, a due date and a comment for a review,
 * and checks them before the wizard may move on. createControl builds the widgets once and then
 * calls updateWidgets, which switches labels and hides or shows the subject and due-date area
 * depending on shouldShowCodeReviewWidgets. Widget listeners copy user input into fields
 * (reviewers, approvalSubjectString, due, dueException, comment) and then call updatePageStatus,
 * which runs the checks in a fixed order and sets the error message and page completion from the
 * first failure. Subclasses switch on code-review behaviour by overriding the protected hooks and
 * the methods that return null or false here. Subject history is read from instance-scope
 * preferences in the constructor and written back in dispose with the latest subject prepended.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.ImagePool;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.util.Daystamp;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.TextBox;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.calendar.DatePicker;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.osgi.service.prefs.Preferences;

/**
 * Common approval page used to gather common approval information.
 */
public class CommonReviewPage extends WizardPage
{
    
    /**
     * Horizontal indent in pixels, applied through GridData to the subject and due-date text
     * fields so they sit slightly apart from their labels.
     */
    public final static int INDENT = 5;
    
    /**
     * Name of the preference child node that holds the subject history, stored under keys value0,
     * value1 and so on.
     */
    private static final String MRU_COMMENTS = "MruComments";
    
    /**
     * Upper bound on how many history entries loadMruComments reads back; reading stops at this
     * count even if more keys exist.
     */
    private static final int MAX_MRU_COMMENTS = 10;
    
    /**
     * Kept so updateWidgets can check for disposal and relayout the whole page after changing
     * texts or hiding controls.
     */
    private Composite pageParent;
    
    /**
     * Owns the toolbar images; it is created in createControl and disposed in dispose.
     */
    private ResourceManager fResourceManager;
    
    private TableViewer reviewersViewer;
    
    private Group commentGroup;
    
    private Label commentLabel;
    
    /**
     * Latest text of the comment box, updated only by the text.changed property event; stays null
     * until that event fires.
     */
    private String comment;
    
    private TextBox commentText;
    
    /**
     * Acts as the caption above the reviewers table; updateWidgets replaces its text for each
     * mode.
     */
    private Link reviewerLabel;
    
    /**
     * Both flags start false and turn true once the user has used a picker; until then
     * updatePageStatus leaves the page incomplete without showing an error message.
     */
    private boolean approvalPickerDialogOpened = false;
    private boolean codeReviewTargetPickerDialogOpened = false;
    
    private Button pickReviewer;
    
    private Button removeReviewer;
    
    /**
     * Repository used by the reviewer picker dialog and for fetching the full contributor items it
     * returns.
     */
    private final ITeamRepository repo;
    
    /**
     * Created only when subject and due-date widgets are built (review mode at build time), so it
     * stays null in code-review mode and updateWidgets checks for that.
     */
    private Composite subjectAndDueDateComposite;
    
    /**
     * May be null; updateWidgets then replaces it with a default text and keeps that default.
     */
    private String reviewersListText;
   
    /**
     * May be null; updateWidgets substitutes a default title the same way.
     */
    private String approvalGroupTitle;
    
    private Group approvalGroup;
    
    /**
     * Exists only alongside subjectAndDueDateComposite; updatePageStatus reads it only when not in
     * code-review mode.
     */
    private Text subjectText;
    
    private Text dueText;
    private ControlDecoration dueTextDecoration;
    
    /**
     * Parses and formats the due date in medium style and holds the chosen value returned by
     * getDueDate.
     */
    private Daystamp due = new Daystamp(DateFormat.MEDIUM);
    
    /**
     * Result of the last parse of the due text; non-null shows the error decoration and, when
     * reviewers are required, keeps the page incomplete.
     */
    private ParseException dueException = null;
    
    /**
     * Current subject, kept in step with the subject field by its modify listener; getSubject maps
     * null to an empty string.
     */
    private String approvalSubjectString;
    
    /**
     * Default subject kept apart from the editable value so the subject field can be seeded with
     * it.
     */
    private final String approvalSubjectDefaultString;
    
    private boolean shouldAddReview = false;

    /**
     * Recent subjects loaded at construction, offered as auto-completion in the subject field and
     * saved again in dispose.
     */
    private LinkedList<String> historySubjects;
    
    /**
     * Serves directly as the table viewer's input, so handlers change this list and then call
     * refresh to update the table.
     */
    private List<IContributor> reviewers = new ArrayList<IContributor>();
    
    /**
     * Chooses between the two comment label texts, both at build time and in updateWidgets.
     */
    private final boolean multipleWorkItems;
    
    /**
     * When true the page starts complete and updatePageStatus skips the reviewer, due-date and
     * subject checks.
     */
    private final boolean reviewersOptional;
    
    /**
     * Creates a new {@link CommonReviewPage}.
     * 
     * @param repo {@link ITeamRepository}
     * @param wizardPageTitle
     * @param message
     * @param reviewersListText the text that shows up right above the reviewers list
     * @param approvalGroupTitle the label for the group box encompassing the subject, due date
     * and reviewers list
     * @param reviewCheckName
     * @param approvalSubjectString the default text to use for the subject
     * @param reviewersOptional whether the page is complete without reviewers
     * @param multipleWorkItems whether the review covers multiple work items
     */
    protected CommonReviewPage(ITeamRepository repo, 
                               String wizardPageTitle, 
                               String message,
                               String reviewersListText, 
                               String approvalGroupTitle,
                               String reviewCheckName,
                               String approvalSubjectString,
                               boolean reviewersOptional,
                               boolean multipleWorkItems)
    {
        super(wizardPageTitle);
        this.repo = repo;
        this.reviewersListText = reviewersListText;
        this.approvalGroupTitle = approvalGroupTitle;
        this.approvalSubjectDefaultString = approvalSubjectString;
        this.approvalSubjectString = approvalSubjectString;
        this.reviewersOptional = reviewersOptional;
        this.multipleWorkItems = multipleWorkItems;
        // Loaded before any control exists so the subject field's auto-completion has its entries
        // when addSubjectAndDueDateWidgets runs.
        historySubjects = loadMruComments();
        setTitle(wizardPageTitle);
        setMessage(message);
    }

    /**
     * Builds the page top to bottom: subclass options, code-review target controls, the approval
     * group and the comment group; the two hooks run first so their controls appear above the
     * groups.
     */
    public void createControl(Composite parent)
    {
        pageParent = parent;
        Composite composite = new Composite(parent, SWT.NONE);
        // Registered against the page composite so its resources go with it; dispose also disposes
        // it explicitly.
        fResourceManager = new LocalResourceManager(JFaceResources.getResources(), composite);
        
        contributeOptions(composite);
        createCodeReviewTargetStreamControls(composite);
        
        approvalGroup = new Group(composite, SWT.NONE);
        approvalGroup.setText(approvalGroupTitle);
        createReviewControls(approvalGroup);
        
        commentGroup = new Group(composite, SWT.NONE);
        commentGroup.setText(Messages.CommonReviewPage_CommentGroupLabel);
        
        // Gets its mode-specific text here and again from updateWidgets, which may replace it for
        // code review.
        commentLabel = new Label(commentGroup, SWT.WRAP);
        if (multipleWorkItems)
            commentLabel.setText(Messages.CommonReviewPage_1);
        else
            commentLabel.setText(Messages.CommonReviewPage_2);

        commentText = new TextBox(commentGroup, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP, "", ""); //$NON-NLS-1$ //$NON-NLS-2$

        // TextBox reports through property events: text.changed carries the new text, which
        // becomes the comment, and ok.requested advances the wizard; other properties are ignored.
        commentText.addPropertyChangeListener(new IPropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent event)
            {
                if (event.getProperty().equals("text.changed")) //$NON-NLS-1$
                {
                    comment = (String) event.getNewValue();
                }
                else if (event.getProperty().equals("ok.requested")) //$NON-NLS-1$
                {
                    AdvanceableWizard.advance(getWizard());
                }
            }
        });

        // pickReviewer is created inside createReviewControls, so focus can only be set after that
        // call above.
        pickReviewer.setFocus();
        
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(approvalGroup);
        // The 75 by 75 hint sets the comment box's preferred size, and grab lets it take spare
        // space in both directions.
        GridDataFactory.defaultsFor(commentText.getComposite()).hint(75, 75).grab(true, true).applyTo(commentText.getComposite());
        
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(commentGroup);
        
        // Lays out the page's child controls in a single column with wizard page margins.
        GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);
        setControl(composite);
        
        // Applies the mode-specific texts and visibility before the user sees the page; completion
        // then starts as reviewersOptional, so required reviewers mean an incomplete page until a
        // check passes.
        updateWidgets();
        setPageComplete(reviewersOptional);
    }

    /**
     * Create and lay out all reviewer-related GUI components
     * @param composite
     */
    private void createReviewControls(Composite composite) {
        // A Link is used as the caption above the table; updateWidgets may change its text later.
        reviewerLabel = new Link(composite, SWT.WRAP);
        reviewerLabel.setText(reviewersListText);
        
        final Composite reviewersComposite = new Composite(composite, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).generateLayout(reviewersComposite);
        GridDataFactory.defaultsFor(reviewersComposite).hint(75, 150).grab(true, true).applyTo(reviewersComposite);
        
        // Multi-selection lets Remove drop several reviewers at once.
        Table reviewersTable = new Table(reviewersComposite, SWT.MULTI | SWT.BORDER);
        GridDataFactory.defaultsFor(reviewersTable).align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(reviewersTable);
        
        reviewersViewer = new TableViewer(reviewersTable);
        // Rows are labelled by the shared label provider, and the ViewerSorter orders them by that
        // label text.
        reviewersViewer.setLabelProvider(LabelProviders.createLabelProvider(new ElementRemovedNotifierImpl()));
        reviewersViewer.setContentProvider(new ArrayContentProvider());
        reviewersViewer.setSorter(new ViewerSorter());
        reviewersViewer.getControl().setEnabled(true);
        reviewersViewer.setInput(reviewers);
        // Selection changes go through updatePageStatus so the Remove button follows the current
        // selection.
        reviewersViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                updatePageStatus();
            }
        });
        new TooltipSupport(reviewersViewer.getControl(), true, true);
        
        Composite buttonComposite = new Composite(reviewersComposite, SWT.NONE);
        GridLayoutFactory.fillDefaults().generateLayout(buttonComposite);
        GridDataFactory.defaultsFor(buttonComposite).align(SWT.END, SWT.BEGINNING).applyTo(buttonComposite);
        
        pickReviewer = new Button(buttonComposite, SWT.PUSH);
        GridDataFactory.defaultsFor(pickReviewer).applyTo(pickReviewer);
        pickReviewer.setText(Messages.CommonReviewPage_5);  
        // Opens the contributor picker without current reviewers and any subclass extras, fetches
        // full items for the chosen handles, appends them and refreshes the table; page status is
        // refreshed whether or not the dialog was confirmed.
        pickReviewer.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                Shell shell = getShell();
                List<IContributorHandle> usersToIgnore = new ArrayList<IContributorHandle>();
                usersToIgnore.addAll(reviewers);
                // Subclasses may return null here, hence the check before adding.
                List<IContributorHandle> otherUsersToIgnore = getExtraApproversToIgnore();
                if (otherUsersToIgnore != null) {
                    usersToIgnore.addAll(otherUsersToIgnore);
                }
                TeamContributorSelectionDialog dialog= new TeamContributorSelectionDialog(shell, repo, usersToIgnore, true);
                dialog.setShellTitle(getApprovalPickerDialogTitle());
                dialog.setTitle(getApprovalPickerDialogTitle());
                dialog.setMessage(getApprovalPickerDialogMessage());
                if (dialog.open() == Window.OK) {
                    // Set as soon as the dialog is confirmed, even if the fetch below then fails
                    // or is cancelled.
                    approvalPickerDialogOpened = true;
                    final IContributorHandle contributorResult[] = dialog.getContributorResult();
                    // One-element array so the runnable's inner class can hand its result back to
                    // this method.
                    final List fetchResult[] = new List[1];
                    final ITeamRepository repository = repo;
                    try {
                        // Runs forked and cancellable under the wizard's progress monitor, so the
                        // fetch does not block the UI thread.
                        getContainer().run(true, true, new IRunnableWithProgress() {
                            
                            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                                try {
                                    fetchResult[0] = repository.itemManager().fetchCompleteItems(Arrays.asList(contributorResult), IItemManager.DEFAULT, monitor);
                                } catch (TeamRepositoryException e) {
                                    // Wrapped so run rethrows it; the catch below logs it and
                                    // shows an error dialog.
                                    throw new InvocationTargetException(e);
                                }
                            }
                        });
                    } catch (InvocationTargetException e) {
                        // Status is built from the wrapped exception, so the dialog shows the
                        // repository failure itself.
                        IStatus status = StatusUtil.newStatus(this, e.getTargetException());
                        StatusUtil.log(status);
                        ErrorDialog.openError(shell, Messages.CommonReviewPage_7, null, status);
                    } catch (InterruptedException e) {
                        // cancelled 
                    }
                    // Stays null after a failure or cancel, leaving the reviewers list unchanged;
                    // null elements in a successful result are skipped.
                    if (fetchResult[0] != null) {
                        Iterator i = fetchResult[0].iterator();
                        while (i.hasNext()) {
                            IContributor contrib = (IContributor) i.next();
                            if (contrib != null) {
                                reviewers.add(contrib);
                            }
                        }
                        reviewersViewer.refresh();
                    }
                }
                // Runs even when the dialog was cancelled so enablement and messages stay current.
                updatePageStatus();
            }
        });
        
        removeReviewer = new Button(buttonComposite, SWT.PUSH);
        GridDataFactory.defaultsFor(removeReviewer).applyTo(removeReviewer);
        removeReviewer.setText(Messages.CommonReviewPage_8);
        removeReviewer.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Removes every selected contributor from the backing list; with an empty
                // selection nothing changes.
                List removed = ((IStructuredSelection) reviewersViewer.getSelection()).toList();
                reviewers.removeAll(removed);
                reviewersViewer.refresh();
                updatePageStatus();
            }
        });
        
        // Subject and due-date widgets are only built in review mode; if they are not built here,
        // updateWidgets has nothing to show later.
        if (!shouldShowCodeReviewWidgets()) {
            addSubjectAndDueDateWidgets(reviewersComposite);
        }
        // Remove starts disabled because the list is empty and nothing is selected yet.
        updateRemoveApprovalButtonEnablement();
    }

    /**
     * Builds a two-column grid of label and field pairs, the subject first and the due date with
     * its calendar and clear buttons second, and returns that composite.
     */
    private Composite addSubjectAndDueDateWidgets(final Composite reviewersComposite) {
        subjectAndDueDateComposite = new Composite(reviewersComposite, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(subjectAndDueDateComposite);
        GridDataFactory.defaultsFor(subjectAndDueDateComposite).applyTo(subjectAndDueDateComposite);
        
        Label reviewerSubject = new Label(subjectAndDueDateComposite, SWT.NONE);
        reviewerSubject.setText(Messages.CommonReviewPage_9);
        subjectText = new Text(subjectAndDueDateComposite, SWT.SINGLE | SWT.BORDER );
        // Seeded before the modify listener is attached, so this does not fire it;
        // approvalSubjectString already holds the same default from the constructor.
        subjectText.setText(approvalSubjectDefaultString);
        
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.horizontalIndent = INDENT;
        subjectText.setLayoutData(data);

        subjectText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
        	approvalSubjectString = subjectText.getText();
        	updatePageStatus();
            }
        });
        
        /* Give content assist to the subject input box with the history subjects */
        new AutoCompleteField(subjectText, new TextContentAdapter(), historySubjects.toArray(new String[0]));

        // Tooltip text gets the approval group title bound into the message and is shared by the
        // subject label and field.
        String subjectTooltip = NLS.bind(Messages.CommonReviewPage_10,
                approvalGroupTitle);
        reviewerSubject.setToolTipText(subjectTooltip);
        subjectText.setToolTipText(subjectTooltip);
        
        // due date
        Label label = new Label(subjectAndDueDateComposite, SWT.NONE);
        // This label is not tied to the field for accessibility, so the due field gets its own
        // accessible name below.
        label.setText(Messages.CommonReviewPage_11);
        
        Composite dueComposite = new Composite(subjectAndDueDateComposite, SWT.NULL);

        final Text text = new Text(dueComposite, SWT.SINGLE | SWT.BORDER );
        // Read-only, so the due text changes only through the calendar and clear buttons; each
        // change fires the modify listener below.
        text.setEditable(false);
        dueText = text;
        dueTextDecoration = new ControlDecoration(dueText, SWT.LEFT);
        // Set before the listener is added, so the initial text is not parsed again.
        dueText.setText(due.getText());
        dueText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // Each change re-parses into due and stores the parse error, or null, which drives
                // the decoration and completion checks.
                dueException = due.setText(dueText.getText());
                updatePageStatus();
            }
        });
        
        dueText.getAccessible().addAccessibleListener(new AccessibleAdapter() { 
            public void getName (AccessibleEvent evt) { 
                evt.result = Messages.CommonReviewPage_11; 
            }
        });
        
        data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.horizontalIndent = INDENT;
        dueText.setLayoutData(data);

        // Holds the calendar and clear buttons beside the due field.
        final ToolBar toolBar = new ToolBar (dueComposite, SWT.FLAT);
        data = new GridData(SWT.END, SWT.FILL, false, true);
        toolBar.setLayoutData(data);
        
        final ToolItem calendarButton = new ToolItem(toolBar, SWT.PUSH);
        calendarButton.setToolTipText(Messages.CommonReviewPage_12);
        calendarButton.getParent().getAccessible().addAccessibleListener(new AccessibleAdapter() { 
            public void getName (AccessibleEvent evt) { 
                evt.result = Messages.CommonReviewPage_12; 
            }   
        });

        ToolItem clearButton = new ToolItem(toolBar, SWT.PUSH);
        clearButton.setToolTipText(Messages.CommonReviewPage_14);
        clearButton.getParent().getAccessible().addAccessibleListener(new AccessibleAdapter() { 
            public void getName (AccessibleEvent evt) { 
                evt.result = Messages.CommonReviewPage_14; 
            }
        });
        clearButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Putting due's empty text into the field fires the modify listener, which
                // re-parses it and updates page status.
                text.setText(due.getEmpty());
            }
        });

        calendarButton.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.DATE));
        clearButton.setImage(JazzResources.getImageWithDefault(fResourceManager, com.ibm.team.jface.internal.ImagePool.CLEAR));

        calendarButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // The calendar button stays disabled from here until the end of this handler.
                calendarButton.setEnabled(false);
                
                Rectangle rect = calendarButton.getBounds();
                // Places the picker under the button's bottom-left corner: with bounds x=10, y=2,
                // height=22 the toolbar point (10, 24) is converted to display coordinates.
                Point pt = toolBar.toDisplay(new Point(rect.x, rect.y + rect.height));
                DatePicker picker = new DatePicker(getShell(), DateFormat.MEDIUM);       
                picker.setLocation(pt.x, pt.y);

                try
                {
                    // Starts the picker on the current date text; if that text does not parse,
                    // such as when it is empty, the picker keeps its own starting date.
                    picker.setDate(DateFormat.getDateInstance(DateFormat.MEDIUM).parse(text.getText()));
                }
                catch (ParseException ignore) {}

                picker.open();
                Date date = picker.getDateObject();

                // A null date means nothing was chosen, and the field is left as it was.
                if (date != null)
                {
                    // Setting the formatted date fires the due field's modify listener, which
                    // re-parses it into due and updates page status.
                    text.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(date));
                    text.setFocus();
                }

                calendarButton.setEnabled(true);
                clearButton.setEnabled(true);
            }
        }); 
        
        // Two columns: the text field fills the first and the toolbar sits at the end of the
        // second.
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(dueComposite);
        return subjectAndDueDateComposite;
    }
    
    /**
     * The title of the dialog opened to pick reviewers/approvers
     *
     * @return Title of the dialog opened to pick reviewers/approvers
     */
    protected String getApprovalPickerDialogTitle() {
        // Overridable; the value is used as both shell title and dialog title of the reviewer
        // picker.
        return Messages.CommonReviewPage_6;
    }
    
    /**
     * The message of the dialog opened to pick reviewers/approvers
     *
     * @return Message of the dialog opened to pick reviewers/approvers
     */
    protected String getApprovalPickerDialogMessage() {
        // Overridable message shown in the reviewer picker dialog.
        return Messages.CommonReviewPage_GenericApprovalPickerMessage;
    }

    /**
     * Switches captions between code-review and review modes and hides or shows the subject and
     * due-date area; returns at once if the page's parent is disposed and skips any widget that
     * was not created.
     */
    public void updateWidgets()
    {
        if (pageParent.isDisposed())
            return;

        if (shouldShowCodeReviewWidgets())
        {
            setMessage(Messages.SubmitForReviewPage_SubmitForCodeReviewWizardDescription);
            if (commentGroup != null)
            {
                commentGroup.setText(Messages.CommonReviewPage_SubmitCommentGroupLabel);
                commentLabel.setText(Messages.SubmitForReviewPage_SubmitCommentTitle);
            }
            if (approvalGroup != null)
            {
                approvalGroup.setText(Messages.SubmitForReviewPage_SubmitForCodeReviewReviewersGroup);
            }
            if (reviewerLabel != null)
            {
                reviewerLabel.setText(Messages.SubmitForReviewPage_SubmitForCodeReviewApprovalDescription);
            }
            if (subjectAndDueDateComposite != null)
            {
                subjectAndDueDateComposite.setVisible(false);
                GridData gridData = (GridData) subjectAndDueDateComposite.getLayoutData();
                // Excluding the hidden composite from the grid layout stops it from reserving
                // empty space; the relayout at the end applies this.
                gridData.exclude = true;
            }
        }
        else // show review case
        {
            setMessage(Messages.SubmitForReviewPage_1);
            if (commentGroup != null)
            {
                commentGroup.setText(Messages.CommonReviewPage_CommentGroupLabel);
                if (multipleWorkItems)
                    commentLabel.setText(Messages.CommonReviewPage_1);
                else
                    commentLabel.setText(Messages.CommonReviewPage_2);
            }
            if (approvalGroup != null)
            {
                // fill in defaults for values that were not provided
                if (this.approvalGroupTitle == null)
                {
                    // The default is written back into the field, so later calls reuse it.
                    this.approvalGroupTitle = Messages.SubmitForReviewPage_3;
                }
                approvalGroup.setText(approvalGroupTitle);
            }
            if (reviewerLabel != null)
            {
                if(this.reviewersListText == null)
                {
                    this.reviewersListText = Messages.SubmitForReviewPage_2;
                }
                reviewerLabel.setText(reviewersListText);
            }
            if (subjectAndDueDateComposite != null)
            {
                subjectAndDueDateComposite.setVisible(true);
                GridData gridData = (GridData) subjectAndDueDateComposite.getLayoutData();
                gridData.exclude = false;
            }
        }
        // Passing true flushes cached sizes, which is needed after texts changed and a composite
        // was excluded or included.
        pageParent.layout(true);
    }

    /**
     * Add any additional controls and options.
     */
    protected void contributeOptions(Composite parent)
    {
        // currently nothing to add
    }

    /**
     * Hook called from createControl before the approval group is built; it adds nothing here.
     */
    protected void createCodeReviewTargetStreamControls(Composite parent)
    {
        // code review specific
    }
    
    /**
     * Lets subclasses record that their target picker was used, which updatePageStatus treats like
     * approvalPickerDialogOpened.
     */
    protected void setCodeReviewTargetPickerDialogOpened(boolean codeReviewTargetPickerDialogOpened)
    {
        this.codeReviewTargetPickerDialogOpened = codeReviewTargetPickerDialogOpened;
    }

    /**
     * Returning null makes updatePageStatus skip all code-review checks.
     */
    public SubmitForReviewPage.CodeReviewPartInput getCodeReviewInput()
    {
        // not code review specific 
        return null;
    }

    /**
     * No target stream here; this value is only consulted when getCodeReviewInput returns a value
     * whose shouldShowWidgets is true.
     */
    public TeamPlaceWrapper getCodeReviewTargetStream()
    {
        // not code review specific
        return null;
    }
    
    /**
     * Get extra approvers to filter out of the large list of approvers
     * @return extra approvers to filter out for the extra user selection dialog
     */
    protected List<IContributorHandle> getExtraApproversToIgnore()
    {
        // Null means no extra exclusions; the pick handler checks for null before adding.
        return null;
    }

    
    /**
     * Decides which widgets are built and which captions and checks apply; it is false here and
     * meant to be overridden.
     */
    public boolean shouldShowCodeReviewWidgets()
    {
        return false;
    }
    
    /**
     * Shows the error decoration with the status message when getDueStatus reports an error and
     * hides it otherwise; an empty message leaves the previous description text in place.
     */
    private void validateDueDateStatus() {
        // Due date text decoration processing
        IStatus dueStatus = getDueStatus();
        Image image = null;
        if (dueStatus.getSeverity() == IStatus.ERROR) {
            image = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
        }
        if (dueTextDecoration != null) {
            if (image != null) {
                String message = dueStatus.getMessage();
                if (message != null && message.length() > 0) {
                    dueTextDecoration.setDescriptionText(message);
                }
                dueTextDecoration.setImage(image);
                dueTextDecoration.show();
            } else {
                dueTextDecoration.setDescriptionText(null);
                dueTextDecoration.hide();
            }
        }
    }
    
    /**
     * Reports an error only in review mode, when the due field is enabled and the last parse
     * failed; the mode test comes first because dueText exists only when those widgets were built.
     */
    private IStatus getDueStatus() {
        if (! shouldShowCodeReviewWidgets()) {
            if (dueText.isEnabled()) {
                if (dueException != null) {
                    return new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.ui.workitems", dueException.getLocalizedMessage()); //$NON-NLS-1$
                }
            }
        }
        return Status.OK_STATUS;
    }
    
    /**
     * Preferences for this class
     */
    private static Preferences getPreference()
    {
        // Instance-scope node, with a child named after this class, so the history is kept per
        // workspace.
        IEclipsePreferences prefs = new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui"); //$NON-NLS-1$
        return prefs.node(CommonReviewPage.class.getName());
    }

    /**
     * Saves application dependent history subject strings.
     * @param comments Most used strings
     */
    private static void saveMruComments(List<String> comments) {
        // Entries go under value0, value1 and so on in list order, so index 0 is the newest
        // subject; null entries leave their index unwritten.
        Preferences prefs = getPreference();
        prefs.remove(MRU_COMMENTS);
        prefs = prefs.node(MRU_COMMENTS);

        for (int i = 0; i < comments.size(); ++i)
        {
            String string = comments.get(i);
            if (string != null)
            {
                prefs.put("value" + i, string); //$NON-NLS-1$
            }
        }
    }

    /**
     * Loads the application dependent history subject strings.
     * @return LinkedList<String>
     */
    private static LinkedList<String> loadMruComments() {
        // Reads value0 upward and stops at the first missing key or after MAX_MRU_COMMENTS
        // entries; for example, stored keys value0 to value2 give a three-element list.
        LinkedList<String> list = new LinkedList<String>();

        Preferences prefs = getPreference().node(MRU_COMMENTS);

        for (int i = 0; i < MAX_MRU_COMMENTS; ++i)
        {
            String value = prefs.get("value" + i, null); //$NON-NLS-1$
            if (value == null)
            {
                break;
            }
            list.add(value);
        }
        return list;
    }

    public ITeamRepository getRepository()
    {
        return repo;
    }

    /**
     * Null if the comment box never reported a change.
     */
    public String getComment()
    {
        return comment;
    }

    public String getSubject()
    {
        // Never null; an unset subject is returned as an empty string.
        return approvalSubjectString == null ? "" : approvalSubjectString; //$NON-NLS-1$
    }

    public boolean getAddReview()
    {
        return shouldAddReview;
    }

    public Timestamp getDueDate()
    {
        return due.getTimestamp();
    }

    public IContributorHandle[] getReviewers()
    {
        // Returns a new array holding the current reviewers, typed as IContributor, which the
        // handle return type accepts.
        return reviewers.toArray(new IContributor[reviewers.size()]);
    }

    /**
     * The resource manager that should be used to manage any image resources
     * used on the page.
     */
    protected ResourceManager getResourceManager()
    {
        return fResourceManager;
    }

    /**
     * Central check run after every input change: it refreshes Remove enablement, clears the
     * error, updates the due decoration, then runs the code-review checks and the reviewer,
     * due-date and subject checks, and the first failing check sets the error and returns. For
     * example, with required reviewers, an empty list and no picker used, isComplete becomes false
     * with no message, and completion is set to false at the end.
     */
    protected void updatePageStatus() {
        updateRemoveApprovalButtonEnablement();
        boolean isComplete = true;

        setErrorMessage(null);
        validateDueDateStatus();

        // code review specific code
        final SubmitForReviewPage.CodeReviewPartInput codeReviewInput = getCodeReviewInput();
        if (codeReviewInput != null && codeReviewInput.shouldShowWidgets())
        {
            if (getCodeReviewTargetStream() == null)
            {
                // The error appears only after the user has used a picker; before that the page is
                // simply incomplete.
                if (approvalPickerDialogOpened || codeReviewTargetPickerDialogOpened)
                {
                    setPageComplete(false);
                    setErrorMessage(Messages.CommonReviewPage_MissingReviewerOrTargetMessage);
                    return;
                }
                isComplete = false;
            }
            // Collects each work item whose owner is not the logged-in user; items whose origin is
            // not a repository are skipped.
            Map<IWorkItem, IContributorHandle> workItemsNotOwnedByUser = new HashMap<IWorkItem, IContributorHandle>();
            Map<UUID, IWorkItem> allCodeReviewEnabledWorkItems = codeReviewInput.getCodeReviewEnabledWorkItems();

            // group the work items by repository and collect those not owned by the logged in user
            Map<ITeamRepository, List<IWorkItemHandle>> workItemsByRepo = new HashMap<ITeamRepository, List<IWorkItemHandle>>();

            for (IWorkItem workItem: allCodeReviewEnabledWorkItems.values()) {
                if (workItem.getOrigin() instanceof ITeamRepository) {
                    // This local shadows the repo field and refers to the work item's own
                    // repository.
                    ITeamRepository repo = (ITeamRepository)workItem.getOrigin();
                    List<IWorkItemHandle> workItems = workItemsByRepo.get(repo);
                    if (workItems == null)
                    {
                        workItems = new ArrayList<IWorkItemHandle>();
                        workItemsByRepo.put(repo, workItems);
                    }
                    workItems.add(workItem);
                    // A work item with no owner counts as not owned by the user.
                    if (workItem.getOwner() == null || !workItem.getOwner().sameItemId(repo.loggedInContributor())) {
                        workItemsNotOwnedByUser.put(workItem, workItem.getOwner());
                    }
                }
            }
            
            if (!workItemsNotOwnedByUser.isEmpty()) {
                // The current user does not own all of the work items
                setPageComplete(false);
                setErrorMessage(SubmitForReviewAction.getNotWorkItemOwnerMessage(workItemsNotOwnedByUser, allCodeReviewEnabledWorkItems));
                return;
            }
            
            // Show a message if any of the work items have already performed code reviews
            if (!codeReviewInput.getWorkItemsWithCodeReviews().isEmpty()) {
                
                setPageComplete(false);
                // With exactly one work item, the map's key is used as a UUID to look up that work
                // item, whose id goes into the message.
                if (codeReviewInput.getWorkItemsWithCodeReviews().size() == 1) {
                    
                    // Only one work item with existing code review
                    Map.Entry<?, ?> firstEntry = codeReviewInput.getWorkItemsWithCodeReviews().entrySet().iterator().next();
                    UUID workItemUUID = (UUID) firstEntry.getKey();
                    IWorkItem workItem = codeReviewInput.getCodeReviewEnabledWorkItems().get(workItemUUID);

                    setErrorMessage(NLS.bind(Messages.SubmitForReviewAction_CodeReviewExistsWarningDescription, workItem.getId()));
                } else {
                    // More than one work item with existing code reviews
                    setErrorMessage(Messages.SubmitForReviewAction_CodeReviewsExistWarningDescription);
                }
                return;
            }

        }
        // end code review specific code
      
        if (!reviewersOptional) {
            // Reached only when reviewers are required.
            if (reviewers.isEmpty())
            {
                // As above, a missing-reviewer message is shown only after a picker was used.
                if (approvalPickerDialogOpened || codeReviewTargetPickerDialogOpened)
                {
                    setPageComplete(false);
                    String errorMessage;
                    if (shouldShowCodeReviewWidgets()) {
                        errorMessage = Messages.CommonReviewPage_MissingReviewerOrTargetMessage;
                    } else {
                        errorMessage = Messages.CommonReviewPage_0;
                    }
                    setErrorMessage(errorMessage);
                    return;
                }
                isComplete = false;
            }
            
            // the due date only applies when not performing a code review
            if (! shouldShowCodeReviewWidgets()) {
                if (dueException != null)
                {
                    setPageComplete(false);
                    setErrorMessage(Messages.CommonReviewPage_13);
                    return;
                }
            }
            
            if (! shouldShowCodeReviewWidgets()) {
                // An empty subject blocks completion and reuses the same message as the
                // missing-reviewer case.
                if (subjectText.getText().isEmpty()) {
                    setPageComplete(false);
                    setErrorMessage(Messages.CommonReviewPage_0);
                    return;
                }
            }
        }
        // May still be false when reviewers or a target are missing and no picker was used, which
        // leaves the page incomplete without an error message.
        setPageComplete(isComplete);
    }

    private void updateRemoveApprovalButtonEnablement() {
        int size = reviewers.size();
        // Remove is enabled only when the list is not empty and at least one row is selected.
        removeReviewer.setEnabled(size > 0 && !reviewersViewer.getSelection().isEmpty());
    }
    
    /**
     * Prepends the current subject to the history unless it is empty or already present, saves the
     * history, then releases the resources; for example, history [a, b] with subject c becomes [c,
     * a, b], while subject a leaves it unchanged.
     */
    public void dispose()
    {
        if (historySubjects != null)
        {
           String subject = getSubject();
           if (!subject.isEmpty() && !historySubjects.contains(subject))
           {
              historySubjects.addFirst(subject);
           }
           // The history is saved even when nothing was added.
           saveMruComments(historySubjects);
        }
        
        if (fResourceManager != null)
        {
            // Frees the toolbar images created through this manager.
            fResourceManager.dispose();
        }
        super.dispose();
    }


}
