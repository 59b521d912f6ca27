/*
 * Shows and edits a work item's constraint date. In read-only mode it shows a text line, which can
 * be followed by a contributor hyperlink. Otherwise it shows an editable date field with a
 * calendar button. createContent builds one of the two control sets, and setInput binds the
 * working copy, registers the listeners and fills the controls from the model through
 * handleDateChanged. Typing only validates the text and marks the working copy dirty; losing focus
 * or picking a date commits the parsed timestamp through updateAttribute. The constraint type
 * attribute enables or disables the part and sets its required markers, and a change of type
 * clears the stored date.
 */
package com.ibm.team.apt.internal.ide.ui.resource.parts;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.jface.calendar.DatePicker;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormConfiguration;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.model.ConfigurationItem;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.util.Daystamp;
import com.ibm.team.workitem.common.model.ChangeDetails;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedFormsText;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.AttributePart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.Messages;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.RequiredPropertyLabel;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.TeamFormUtil;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.UIWorkItemListener;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * An attribute part whose visible controls depend on isReadOnly at creation time, so several
 * fields below stay null in one of the two modes.
 */
public class ConstraintDateAttributePart extends AttributePart {

    /**
     * Shown for a missing date or contributor, and also accepted as valid input by the date
     * validation.
     */
    private static final String NONE = Messages.TimestampAttributePart_NONE;

    /** the attribute name */
    private RequiredPropertyLabel fAttributeName;
    /**
     * Created only in editable mode and null in read-only mode, which is why its users check for
     * null.
     */
    private DecoratedFormsText fAttributeContent;

    // the read only content
    private Text fReadOnlyContent;
    // the date and time format used for the read only tooltip
    private DateFormat fDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    // the date format used for editing
    private DateFormat fDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    /**
     * Shared by updateAttribute, handleDateTextChanged and handleDateChanged to convert between
     * text and timestamps; each of them sets its text or stored timestamp before reading it,
     * because the previous call leaves its own state behind.
     */
    private Daystamp fDaystamp = new Daystamp(2);
    /**
     * Cache filled by getContributorAttribute and resolved again when the working copy's project
     * area differs from the cached attribute's.
     */
    private IAttribute fContributorAttribute;
    /**
     * Exists only in read-only mode when a contributor is configured; setContributor assumes it is
     * non-null.
     */
    private StandardControlLabelProvider fROLabeledHyperlink;
    /**
     * Shown in place of the hyperlink when the contributor has no value; setContributor swaps the
     * width hints of the two controls.
     */
    private Label fNoContributorLabel;

    /**
     * Holds the controls of either mode; setDisabled enables or disables it to block input.
     */
    private Composite fContainer;
    /**
     * Exists only in editable mode; disabled while the picker is open and whenever the part is
     * read-only.
     */
    private ToolItem fCalendarButton;

    /**
     * Registered for this part's own presentation in addListeners. It forwards visibility,
     * required, read-only, status and attribute-change notifications to the controls and skips any
     * that are null or disposed.
     */
    private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {

        @Override
        public void setVisible(boolean isVisible) {
            // Only controls that were actually toggled are passed on, so the form relayouts just
            // those.
            List<Control> changedControls = new ArrayList<Control>();

            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), isVisible);
                changedControls.add(fAttributeName.getLayoutControl());
            }
            if (fContainer != null && !fContainer.isDisposed()) {
                TeamFormUtil.setVisible(fContainer, isVisible);
                changedControls.add(fContainer);
            }

            // Called even when the list is empty, for instance when neither control exists yet.
            Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
        }

        @Override
        public void setRequired(boolean required) {

            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                fAttributeName.setRequired(required);
            }
        }

        @Override
        public void setReadOnly(boolean readOnly) {

            updateReadOnly(readOnly);
        }

        @Override
        public void setStatus(IStatus status) {

            if (fAttributeContent != null && !fAttributeContent.getLayoutControl().isDisposed()) {
                fAttributeContent.setStatus(status);
            }
        }

        @Override
        public void attributeChanged(final WorkItemChangeEvent event) {
            // Refreshes from the model only while the controls exist, so events arriving after
            // disposal are ignored.
            if (fContainer != null && !fContainer.isDisposed()) {
                handleDateChanged();
            }
        }
    };

    /**
     * Registered only when a contributor attribute is configured and resolves; it refreshes the
     * hyperlink whenever that attribute changes.
     */
    private IPresentationUpdater fContributorUpdater = new AbstractPresentationUpdater() {
        @Override
        public void attributeChanged(WorkItemChangeEvent event) {
            setContributor();
        }
    };

    /**
     * Builds the read-only or the editable controls, depending on isReadOnly at this moment. The
     * values themselves are filled in later by setInput.
     */
    public void createContent(ITeamFormLayout formLayout) {

        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();

        Composite parent = formLayout.getContainer();

        // Without a visible label fAttributeName stays null, and every later use of it checks for
        // that.
        if (isLabelVisible()) {
            fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
            formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
        }

        fContainer = toolkit.createComposite(parent, SWT.NONE, getBackgroundStyle());

        if (isReadOnly()) {

            // Read-only branch: an outer two-column grid holds an inner row that spans both
            // columns.
            TeamFormLayouts.setLayoutData(fContainer, SINGLE_LINE_GROW_READONLY_TEXT);
            Util.addWidthHint(fContainer);
            formLayout.add(fContainer, "content"); //$NON-NLS-1$
            fContainer.setLayout(new GridLayout(2, false));
            ((GridLayout) fContainer.getLayout()).marginWidth = 0;
            ((GridLayout) fContainer.getLayout()).marginHeight = 0;

            Composite content = toolkit.createComposite(fContainer, SWT.NONE, getBackgroundStyle());
            // Four columns hold the date text, the separator label, the contributor hyperlink and
            // the "none" label.
            GridLayout layout = new GridLayout(4, false);
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            layout.horizontalSpacing = 0;
            content.setLayout(layout);
            content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

            fReadOnlyContent = toolkit.createReadOnlyText(content, "", SWT.NONE, getBackgroundStyle()); //$NON-NLS-1$
            initAccessible(fReadOnlyContent);

            GridData data;
            // With a contributor the date text keeps its natural width so the separator and link
            // follow it directly; otherwise it spans all four columns and takes the spare width.
            if (showContributor()) {
                data = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
            } else {
                data = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
            }
            fReadOnlyContent.setLayoutData(data);

            // if a contributor property exists, then a hyperlink needs to be provided
            if (showContributor()) {
                Label l = toolkit.createLabel(content, Messages.TimestampAttributePart_DATE_CONTRIBUTOR_SEPARATOR, SWT.NONE, getBackgroundStyle());
                l.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false));

                fROLabeledHyperlink = toolkit.createDecoratedHyperlink(this, content, null, getBackgroundStyle());
                fROLabeledHyperlink.setLabelProvider(new StandardLabelProvider(new LabelProvider(), new ElementRemovedNotifierImpl()));
                data = new GridData(SWT.LEFT, SWT.FILL, false, false);
                data.horizontalIndent = 3;
                // Starts collapsed; setContributor gives the width to either this link or the
                // "none" label, so only one of them shows.
                data.widthHint = 0;
                fROLabeledHyperlink.getControl().setLayoutData(data);

                fNoContributorLabel = toolkit.createLabel(content, Messages.TimestampAttributePart_NONE, SWT.NONE, getBackgroundStyle());
                data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
                data.horizontalIndent = 1;
                fNoContributorLabel.setLayoutData(data);
            }

        } else {
            // Editable branch: an inner form layout places the text field and the calendar toolbar
            // side by side.
            ITeamFormLayout innerLayout = TeamFormLayouts.createLayout(fContainer, ITeamFormConfiguration.EMPTY_CONFIGURATION);

            fAttributeContent = new DecoratedFormsText(fContainer, getSite(), SWT.NONE, 0, getBackgroundStyle());
            initAccessible(fAttributeContent.getText());
            ITeamFormData layoutData = TeamFormLayouts.getLayoutData(fAttributeContent.getLayoutControl())
                    .maxVertOffset(ITeamFormData.BUTTON);
            TeamFormLayouts.setLayoutData(fContainer, layoutData);
            Util.addNarrowWidthHint(fContainer);

            formLayout.add(fContainer, "content"); //$NON-NLS-1$
            innerLayout.add(fAttributeContent.getLayoutControl(), "text"); //$NON-NLS-1$

            // Every keystroke is validated and may mark the copy dirty, but the attribute is
            // written only on focus loss or a picked date.
            fAttributeContent.getText().addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    handleDateTextChanged();
                }
            });

            fAttributeContent.getText().addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent event) {

                    // Commits the typed text to the work item when the field loses focus.
                    updateAttribute();
                }
            });

            // Tied to the text widget, so the calendar image is released when that widget is
            // disposed.
            ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), fAttributeContent.getText());

            final ToolBar toolBar = new ToolBar(fContainer, SWT.FLAT);
            innerLayout.add(toolBar, "button", ITeamFormData.BUTTON); //$NON-NLS-1$
            toolkit.adapt(toolBar, getBackgroundStyle());

            fCalendarButton = new ToolItem(toolBar, SWT.PUSH);

            fCalendarButton.setToolTipText(Messages.TimestampAttributePart_PICK_DATE);
            Image image = JazzResources.getImageWithDefault(resourceManager, ImagePool.DATE);
            fCalendarButton.setImage(image);

            fCalendarButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {

                    // Blocks a second picker while this one is open; the button is enabled again
                    // after the picker returns.
                    fCalendarButton.setEnabled(false);
                    Rectangle rect = fCalendarButton.getBounds();
                    // The picker is anchored at the button's bottom-left corner, converted to
                    // display coordinates.
                    Point pt = new Point(rect.x, rect.y + rect.height);
                    pt = toolBar.toDisplay(pt);

                    final DatePicker picker;

                    IWorkbenchPage workbenchPage = getSite().getWorkbenchPage();
                    IWorkbenchWindow workbenchWindow = workbenchPage != null ? workbenchPage.getWorkbenchWindow() : null;
                    // Without a page or window the shell is null, the picker gets no parent shell,
                    // and the position is not clamped.
                    Shell shell = workbenchWindow != null ? workbenchWindow.getShell() : null;
                    picker = new DatePicker(shell, 2);
                    Point loc = new Point(pt.x, pt.y);
                    if (shell != null) {
                        Rectangle sB = shell.getBounds();
                        Rectangle dB = shell.getMonitor().getBounds();
                        // The usable right edge is the nearer of the shell's and the monitor's
                        // right edges, less a 3-pixel margin; the bottom edge is found the same
                        // way.
                        int maxX = Math.min(sB.x + sB.width, dB.x + dB.width) - 3;
                        int maxY = Math.min(sB.y + sB.height, dB.y + dB.height) - 3;
                        // The picker's size is estimated per windowing platform, because it is
                        // only known after the picker opens.
                        int sizeX = SWT.getPlatform().equals("gtk") ? 312 : 200; //$NON-NLS-1$
                        int sizeY = SWT.getPlatform().equals("gtk") ? 230 : SWT.getPlatform().equals("carbon") ? 150 : 200; //$NON-NLS-1$ //$NON-NLS-2$
                        // Shifts left when the picker would overflow; with maxX 1000, sizeX 200
                        // and pt.x 900, loc.x becomes 800.
                        if (pt.x > maxX - sizeX) {
                            loc.x = maxX - sizeX;
                        }
                        // Moving the picker up would cover the button, so it is also moved
                        // sideways. With loc.x 800 and a limit of 800, 832 exceeds the limit and
                        // loc.x becomes pt.x - 200 = 700; with loc.x 500 it becomes 532.
                        if (pt.y > maxY - sizeY) {
                            loc.y = maxY - sizeY;
                            //check if can still pad out
                            if ((loc.x + 32) > (maxX - sizeX)) {
                                //put to left
                                loc.x = pt.x - sizeX;
                            } else {
                                //pad out a little bit
                                loc.x += 32;
                            }
                        }
                    }
                    picker.setLocation(loc.x, loc.y);
                    try {
                        // Preselects the date currently typed in the field; text that does not
                        // parse leaves the picker at its own default.
                        picker.setDate(fDateFormat.parse(fAttributeContent.getText().getText()));
                    } catch (ParseException e1) {
                        // do nothing
                    }
                    picker.open();
                    // A null result means no date was chosen, and the field is left unchanged.
                    Date date = picker.getDateObject();
                    if (date != null) {
                        // Writes the chosen date in the edit format and commits it at once,
                        // without waiting for a focus change.
                        fAttributeContent.getText().setText(fDateFormat.format(date));
                        fAttributeContent.getText().setFocus();
                        updateAttribute();
                    }
                    fCalendarButton.setEnabled(true);
                }
            });

        }

    }

    /**
     * Parses the trimmed field text through fDaystamp and stores the resulting timestamp only when
     * it differs from the resolved work item's current value, so refocusing without a change does
     * not modify the item.
     */
    protected void updateAttribute() {
        fDaystamp.setText(fAttributeContent.getText().getText().trim());
        Timestamp value = fDaystamp.getTimestamp();
        // Avoid unnecessary modifications if the timestamp hasn't changed
        if (fWorkingCopy != null) {
            WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
            ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
            // equal treats two nulls as the same value, so an empty field over an unset attribute
            // writes nothing.
            if (!equal(workItem.getValue(getAttribute()), value)) {
                fWorkingCopy.getWorkItem().setValue(getAttribute(), value);
            }
        }
        // Validates again and updates the dirty flag against the value that may just have been
        // stored.
        handleDateTextChanged();
    }

    /**
     * Only the editable controls react; in read-only mode both fields are null and nothing
     * changes.
     */
    @Override
    protected void doUpdateReadOnly(boolean readOnly) {

        if (fAttributeContent != null && !fAttributeContent.getLayoutControl().isDisposed()) {
            fAttributeContent.getLayoutControl().setEnabled(!readOnly);
        }
        if (fCalendarButton != null && !fCalendarButton.isDisposed()) {
            fCalendarButton.setEnabled(!readOnly);
        }

    }

    /**
     * Relayouts the date and contributor row only in contributor mode, the only mode in which that
     * row has varying widths.
     */
    private void layoutDateAndContributor() {
        if (!showContributor()) {
            return;
        }
        fReadOnlyContent.getParent().layout();
    }

    /**
     * Does two independent things: it marks the working copy dirty when the text no longer matches
     * the stored value, and it sets a validation status on the field.
     */
    private void handleDateTextChanged() {
        if (fWorkingCopy != null) {
            // ensure the working copy is dirty if the text != the operational
            // behavior value
            if (!fWorkingCopy.isDirty()) {
                WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
                ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
                fDaystamp.setStoredTimestamp((Timestamp) workItem.getValue(getAttribute()));
                String string = fDaystamp.getText();
                if (!fAttributeContent.getText().getText().equals(string)) {
                    ((WorkItemWorkingCopyImpl) fWorkingCopy).setDirty(true);
                }
            }

        }

        // Validation applies only in editable mode with a live text widget.
        if (!isReadOnly() && fAttributeContent != null && !fAttributeContent.getText().isDisposed()) {
            // A separate stamp is used so that validating leaves fDaystamp's state untouched.
            Daystamp stamp = new Daystamp(2);
            String string = fAttributeContent.getText().getText().trim();
            stamp.setText(string);
            // Empty text, the NONE text and any text that parses are accepted; anything else, such
            // as half-typed input, gets a warning status and no error.
            if (stamp.getTimestamp() != null || NONE.equals(string) || "".equals(string)) { //$NON-NLS-1$ 
                fAttributeContent.setStatus(Status.OK_STATUS);
            } else {
                fAttributeContent.setStatus(new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                        Messages.LongAttributePart_VALUE_NOT_VALID));
            }
        }
    }

    /**
     * Copies the stored date into whichever control exists and then sets the enabled and required
     * state from the constraint type. It returns early without a working copy or when either
     * attribute is missing, so in that case the enabled state is not touched either.
     */
    private void handleDateChanged() {
        if (fWorkingCopy == null) {
            return;
        }
        WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
        ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
        IAttribute constraintDateAttribute = getAttribute();
        IAttribute constraintTypeAttribute = workItem.findAttribute(CONSTRAINT_TYPE_IDENTIFIER);
        if (constraintDateAttribute == null || constraintTypeAttribute == null) {
            return;
        }

        // Read-only text shows the date alone next to a contributor and the date with time
        // otherwise; in contributor mode the tooltip carries the full date and time.
        if (isReadOnly()) {
            String string = getReadOnlyDateString((Timestamp) (workItem.getValue(constraintDateAttribute)));
            if (!fReadOnlyContent.getText().equals(string)) {
                fReadOnlyContent.setText(string);

                if (showContributor()) {
                    fReadOnlyContent.setToolTipText(getFullDateTime((Timestamp) (workItem.getValue(constraintDateAttribute))));

                    layoutDateAndContributor();
                }
            }
        } else {
            fDaystamp.setStoredTimestamp((Timestamp) (workItem.getValue(constraintDateAttribute)));
            String string = fDaystamp.getText();
            // Comparing first avoids setText when nothing changed, because setText fires the
            // modify listener and with it validation and dirty marking.
            if (!fAttributeContent.getText().getText().equals(string)) {
                fAttributeContent.getText().setText(string);

            }
        }

        ConfigurationItem constraintType = (ConfigurationItem) workItem.getValue(constraintTypeAttribute);
        // The part is disabled when no constraint type is set or when the type is ASAP.
        setDisabled(constraintType == null || constraintType.getIdentifier().equals(CONSTRAINT_TYPE_ASAP));
    }

    /**
     * Formats with medium date and short time, or returns NONE for a null date.
     */
    private String getFullDateTime(Date date) {
        if (date == null) {
            return NONE;
        }
        return fDateTimeFormat.format(date);
    }

    /**
     * Medium date only when a contributor follows the date, otherwise date with time; NONE for
     * null.
     */
    private String getReadOnlyDateString(Date date) {
        if (date == null) {
            return NONE;
        }
        if (showContributor()) {
            return fDateFormat.format(date);
        }
        return fDateTimeFormat.format(date);
    }

    /**
     * Null-safe equality: the same reference or two nulls are equal, and a null left side is
     * unequal to any non-null right side.
     */
    private boolean equal(Object left, Object right) {
        if (left == right) {
            return true;
        }
        if (left == null) {
            return false;// right is not null
        }
        return left.equals(right);
    }

    /**
     * Returns the cached attribute without a working copy. With one, it resolves the attribute
     * again from the contributorAttributeId presentation property when nothing is cached or the
     * project areas differ. It returns null when that property is absent, and leaves the old cache
     * in place in that case.
     */
    private IAttribute getContributorAttribute() {
        WorkItemWorkingCopy copy = fWorkingCopy;
        if (copy == null) {
            return fContributorAttribute;
        }
        if (fContributorAttribute == null || !copy.getWorkItem().getProjectArea().sameItemId(fContributorAttribute.getProjectArea())) {
            WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) copy.getAdapter(IWorkItemUIWorkingCopy.class);
            if (getPresentation().getProperties() != null && getPresentation().getProperties().get("contributorAttributeId") != null) { //$NON-NLS-1$
                fContributorAttribute = uiCopy.getResolvedWorkItem().findAttribute(
                        WorkItemAttributes.getPropertyIdentifier((String) getPresentation().getProperties().get("contributorAttributeId"))); //$NON-NLS-1$
            } else {
                return null;
            }
        }
        return fContributorAttribute;
    }

    /**
     * True only when the presentation exists and its properties contain a contributorAttributeId
     * entry; whether that attribute resolves is not checked here.
     */
    private boolean showContributor() {
        if (getPresentation() == null) {
            return false;
        }
        if (getPresentation().getProperties() == null) {
            return false;
        }
        String contributor = (String) getPresentation().getProperties().get("contributorAttributeId"); //$NON-NLS-1$
        if (contributor != null) {
            return true;
        }
        return false;
    }

    /**
     * Reads the contributor value only when the working copy has the resolved contributor
     * attribute, and otherwise treats it as null. It requires the hyperlink and the "none" label,
     * which exist only in read-only contributor mode.
     */
    private void setContributor() {
        Object value = null;
        if (fWorkingCopy != null && getContributorAttribute() != null && fWorkingCopy.getWorkItem().hasAttribute(getContributorAttribute())) {
            WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
            ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
            value = workItem.getValue(getContributorAttribute());
        }

        // toggle flexible space allocation on the link
        Control linkControl = fROLabeledHyperlink.getControl();
        GridData linkData = (GridData) linkControl.getLayoutData();
        GridData labelData = (GridData) fNoContributorLabel.getLayoutData();
        if (value != null) {
            // -1 is SWT.DEFAULT, which gives the link its preferred width, while 0 collapses the
            // "none" label; a null value reverses the two.
            linkData.widthHint = -1;
            labelData.widthHint = 0;
        } else {
            linkData.widthHint = 0;
            labelData.widthHint = -1;
        }

        fROLabeledHyperlink.setElement(value);
        layoutDateAndContributor();
    }

    /**
     * Focus goes to the text field only in editable mode, and read-only parts ignore the request.
     */
    @Override
    public void setFocus() {
        if (!isReadOnly() && fAttributeContent != null && !fAttributeContent.getText().isDisposed()) {
            fAttributeContent.getText().setFocus();
        }
    }

    /**
     * Removes the old listeners first so that repeated calls never register twice. Input that is
     * not a resolved work item input, or a part without an attribute, clears the working copy and
     * leaves the listeners removed.
     */
    @Override
    public void setInput(Object input) {
        removeListeners();
        if (input instanceof WorkItemEditorInput && (((WorkItemEditorInput) input).isResolved()) && getAttribute() != null) {
            WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
            fWorkingCopy = workItemEditorInput.getWorkingCopy();
            addListeners();
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                // The label text is formed by binding the attribute's label into ATTRNAME_COLON.
                fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel(), new Object[0]));
                fAttributeName.setTooltip(getDescription());
                fAttributeName.layout();
            }
            // In editable mode the hyperlink does not exist, so setContributor must not run there.
            if (isReadOnly() && showContributor()) {
                setContributor();
            }
            // Fills the controls and sets the enabled state from the newly bound working copy.
            handleDateChanged();
        } else {
            fWorkingCopy = null;
        }
    }

    /**
     * Kept in a field so removeListeners can unregister the same instance that addListeners
     * registered.
     */
    private WorkItemListener fWorkItemListener = new WorkItemListener();

    /**
     * Passes each attribute change on to performOnAttributeChange; dependency changes are ignored.
     */
    private class WorkItemListener implements IWorkItemListener {
        public void workItemAttributeChanged(WorkItemChangeEvent event) {
            String[] changedAttributes = event.getChangedAttributes();
            performOnAttributeChange(event, changedAttributes);
        }

        public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {

        }
    }

    private final String CONSTRAINT_TYPE_IDENTIFIER = "com.ibm.team.apt.attribute.constrainttype"; //$NON-NLS-1$
    private final String CONSTRAINT_TYPE_ASAP = "constraintEnum.literal.asap"; //$NON-NLS-1$

    private boolean fReadOnly = true;
    /**
     * Reacts only to changes of the constraint type. A non-null new value sets the disabled state,
     * true for ASAP, and clears the stored date; a change to null leaves both unchanged.
     */
    private void performOnAttributeChange(WorkItemChangeEvent event, String[] changedAttributes) {

        for (int cnt = 0; cnt < changedAttributes.length; cnt++) {
            String changed = changedAttributes[cnt];
            if (changedAttributes[cnt].equals(CONSTRAINT_TYPE_IDENTIFIER)) {

                ChangeDetails object = (ChangeDetails) event.getAttributeChangeDetails(changed);
                ConfigurationItem changedValue = (ConfigurationItem) object.getNewValue();

                if (changedValue != null) {
                    fReadOnly = changedValue.getIdentifier().equals(CONSTRAINT_TYPE_ASAP);
                    setDisabled(fReadOnly);
                    // the constraint type changed, so clear the date
                    fWorkingCopy.getWorkItem().setValue(getAttribute(), null);
                }
            }
        }
    }

    /**
     * Disabling the container blocks input, and the required markers on the label and the text
     * field are removed together.
     */
    private void setDisabled(boolean disabled) {
        fContainer.setEnabled(!disabled);
        setRequired(!disabled);
        if (fAttributeContent != null) {
            fAttributeContent.setRequired(!disabled);
        }
    }

    /*
     * Updates only the required marker of the attribute label.
     */
    public void setRequired(boolean required) {
        if (fAttributeName != null && !fAttributeName.isDisposed()) {
            fAttributeName.setRequired(required);
        }
    }

    /**
     * The presentation updater is registered whenever a handler manager exists. The contributor
     * updater gets a descriptor built from the contributor attribute's property identifier, so it
     * receives only that attribute's changes.
     */
    private void addListeners() {
        PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
        if (mgr != null) {
            mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
            if (showContributor() && getContributorAttribute() != null) {
                mgr.addPresentationUpdater(fContributorUpdater, new PresentationDescriptor(null, null, null,
                        WorkItemAttributes.getPropertyIdentifier(getContributorAttribute().getIdentifier()), new HashMap<>()));
            }
        }
        if (getSite() != null) {
            UIWorkItemListener uiWorkItemListener = (UIWorkItemListener) getSite().getAdapter(UIWorkItemListener.class);
            if (uiWorkItemListener != null) {
                uiWorkItemListener.addListener(fWorkItemListener);
            }
        }
    }

    /**
     * Requires a site. The contributor updater is removed whenever a contributor is configured,
     * including when it was never added because the attribute did not resolve.
     */
    private void removeListeners() {
        if (getSite() != null) {
            PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
            if (mgr != null) {
                mgr.removePresentationUpdater(fPresentationUpdater);
                if (showContributor()) {
                    mgr.removePresentationUpdater(fContributorUpdater);
                }
            }
            UIWorkItemListener uiWorkItemListener = (UIWorkItemListener) getSite().getAdapter(UIWorkItemListener.class);
            if (uiWorkItemListener != null && fWorkItemListener != null) {
                uiWorkItemListener.removeListener(fWorkItemListener);
            }
        }
    }

    /**
     * Listeners are removed while the site can still be reached, and then the working copy is
     * released.
     */
    @Override
    public void dispose() {
        removeListeners();
        fWorkingCopy = null;
        super.dispose();
    }

    /**
     * Resolved against the current working copy, so the result can change after setInput binds
     * another copy.
     */
    @Override
    public IAttribute getAttribute() {
        return getAttribute(fWorkingCopy);
    }

}
