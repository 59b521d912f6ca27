/*
 * Collects an approval's type, name, due date and approvers, and checks each edit against a set of
 * existing descriptors. The constructor sets defaults, then reads the last-used type and a name
 * history from the plugin's dialog settings. createDialogArea builds the type, name and due
 * combos, a date-picker button and an add-approver link. Every edit of type, name or due text goes
 * through validateInput, which marks the combos and enables OK and the link. Callers must call
 * setDueDates before the dialog opens and read the getters after OK; okPressed then saves the type
 * and the name history.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.calendar.DatePicker;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.common.internal.util.Daystamp;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.rcp.ui.internal.ApprovalInfoSet.DescriptorInfo;

import java.net.URL;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class NewApprovalDescriptorDialog extends Dialog {

	private static final String DIALOG_SETTINGS_KEY = "newApprovalDescriptor"; //$NON-NLS-1$
	private static final String TYPE_KEY = "descriptorType"; //$NON-NLS-1$
	private static final String NAME_HISTORY_KEY = "descriptorNameHistory"; //$NON-NLS-1$
	/**
	 * Upper bound on stored names; storeSettings trims the most-recent-first history to this many
	 * entries.
	 */
	private static final int MAX_NAME_HISTORY = 5;
	
	private IDialogSettings fDialogSettings;
	private IApprovalType fType;
	private String fName;
	private List<String> fNameHistory;
	/**
	 * Formatted due dates from setDueDates, oldest first. They are offered in the due combo, and
	 * more than one entry makes the combo start on the multiple-dates placeholder.
	 */
	private List<String> fDueChoices;
	private String fInitialName;
	/**
	 * Holds the due date; each accepted edit of the due text is parsed into it, and getDueDate
	 * reads its timestamp.
	 */
	private Daystamp fDue;
	/**
	 * Parse failure from the last due-text edit, or null; getDueStatus turns a non-null value into
	 * an error that disables OK.
	 */
	private ParseException fDueException;
	/**
	 * Approvers picked through the link. Each OK in the selection dialog replaces the whole set,
	 * so a second pick discards the first.
	 */
	private Set<IContributorHandle> fContribHandles;
	private ITeamRepository fTeamRepository;
    /**
     * Descriptors that a name and type pair must not duplicate; while null, no duplicate check is
     * made.
     */
    private Set<DescriptorInfo> fExisting;
    private DecoratedCombo fTypeCombo;
    private DecoratedCombo fNameText;
    private DecoratedCombo fDueText;
    private ResourceManager fResourceManager;
    /**
     * Takes precedence over the name history and the type name in defaultInitialValue.
     */
    private String fDefaultName;
    private boolean fEdit;
    private Hyperlink fLink;
    
	public NewApprovalDescriptorDialog(Shell parentShell, String defaultName, ITeamRepository teamRepository, boolean edit) {
		super(parentShell);
		// Defaults to the first registered type; loadSettings below may replace it with the last
		// stored type.
		fType = (IApprovalType) WorkItemApprovals.getTypes().get(0);
		fName = ""; //$NON-NLS-1$
		fNameHistory = new ArrayList<String>();
		fDueChoices = new ArrayList<String>();
		fDue = new Daystamp(2);
		fDue.setDateTimeMode(Daystamp.DateTimeModes.DATETIME);
		fDueException = null;
		fContribHandles = null;
		fTeamRepository = null;
		fExisting = null;
		fDefaultName = defaultName;
		fEdit = edit;
		
		// Starts as an empty set rather than null, so getContributorHandles returns an empty set
		// when no approver was picked.
		fContribHandles = Collections.emptySet();
		this.fTeamRepository = teamRepository;
		// Must run after fNameHistory is created, because loadSettings appends the stored names to
		// it.
		loadSettings();
	}

	public IApprovalType getType() {
		return fType;
	}
	
	public void setType(IApprovalType type) {
		this.fType = type;
	}
	
	public String getName() {
		return fName;
	}
	
	public void setName(String name) {
		Assert.isNotNull(name);
		this.fName = name;
	}
	
	public void setExisting(Set<DescriptorInfo> existing) {		
		this.fExisting = existing;
	}
	
	public Set<IContributorHandle> getContributorHandles() {
		return fContribHandles;
	}
	
	public Timestamp getDueDate() {
		return fDue.getTimestamp();
	}
	
	public void setDueDate(Timestamp dueDate) {
		fDue.setStoredTimestamp(dueDate);
	}
	
	/**
	 * Each call appends to fDueChoices rather than replacing it. Call it before the dialog area is
	 * built, because the due combo copies the choices only once.
	 */
	public void setDueDates(Set<Timestamp> dueDates) {
		
	    // Sort the due dates chronologically
	    Set<Timestamp> sorted = new TreeSet<Timestamp>(new Comparator<Timestamp>() {
	        public int compare(Timestamp first, Timestamp second) {
	            return first.compareTo(second);
	        }
	    });
	    // The TreeSet drops timestamps that compare equal, so an instant given twice is listed
	    // once.
	    sorted.addAll(dueDates);
	    
		for(Timestamp dueDate : sorted) {
			fDueChoices.add(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(dueDate));
		}
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(fEdit ? Messages.NewApprovalDescriptorDialog_EDIT_APPROVAL_SHELL_DIALOG : Messages.NewApprovalDescriptorDialog_NEW_APPROVAL_SHELL_DIALOG);
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
        Composite composite = new Composite(container, SWT.NONE);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = convertHorizontalDLUsToPixels(300);
        composite.setLayoutData(data);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 9;
        composite.setLayout(layout);
        
        // Type icons are created through this manager, which is tied to the composite and releases
        // them when it is disposed.
        fResourceManager = new LocalResourceManager(JFaceResources.getResources(), composite);
                
        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.NewApprovalDescriptorDialog_TYPE_LABEL);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        fTypeCombo = new DecoratedCombo(composite, SWT.READ_ONLY, 1);
        fTypeCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fTypeCombo.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof IApprovalType) {
					return ((IApprovalType)element).getDisplayName();
				}
				return super.getText(element);
			}
			public Image getImage(Object element) {
				if (element instanceof IApprovalType) {
					URL iconURL = ((IApprovalType)element).getIconURL();
					// A missing icon URL passes a null descriptor, so createImageWithDefault
					// returns its default image instead.
					return fResourceManager.createImageWithDefault(iconURL != null ? ImageDescriptor.createFromURL(iconURL) : null);
				}
				return super.getImage(element);
			}
        });
		fTypeCombo.setValueSet(WorkItemApprovals.getTypes().toArray());
		// Preselects fType, which may be the type restored from settings.
		fTypeCombo.setValue(this.fType);
        fTypeCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				// The duplicate check depends on both type and name, so a type change revalidates
				// too.
				fType = (IApprovalType) fTypeCombo.getValue();
				validateInput();
			}
		});
		fTypeCombo.getCombo().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent evt) {
				evt.result = Messages.NewApprovalDescriptorDialog_TYPE_LABEL;
			}
		});
		
        label = new Label(composite, SWT.NONE);
        label.setText(Messages.NewApprovalDescriptorDialog_NAME_LABEL);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        
        fNameText = new DecoratedCombo(composite, SWT.NONE);
        data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.horizontalIndent = 16;
        fNameText.getLayoutControl().setLayoutData(data);
        fNameText.getCombo().setFocus();
        fNameText.getCombo().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fName = fNameText.getCombo().getText();
				validateInput();
			}
        });
        fNameText.getCombo().getAccessible().addAccessibleListener(new AccessibleAdapter() {
        	public void getName(AccessibleEvent evt) {
        		evt.result = Messages.NewApprovalDescriptorDialog_NAME_LABEL;
        	}
        });
        
        label = new Label(composite, SWT.NONE);
        label.setText(Messages.NewApprovalDescriptorDialog_DUE_LABEL);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        
        // Composite to contain due-date info
        Composite dueContainer = new Composite(composite, SWT.NONE);
        dueContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        dueContainer.setLayout(layout);
        
        fDueText = new DecoratedCombo(dueContainer, SWT.BORDER | SWT.DROP_DOWN);
        data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.horizontalIndent = 15;
        
        fDueText.getLayoutControl().setLayoutData(data);
        fDueText.setValueSet(fDueChoices.toArray());
        fDueText.getCombo().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
			    String comboText = fDueText.getCombo().getText();
			    
				// With several due dates, the multiple-dates placeholder is not parsed, so fDue
				// and fDueException keep their values. Any other text, including a date picked
				// from the list, is parsed into fDue.
				if(fDueChoices.isEmpty() || !comboText.equals(Messages.NewApprovalDescriptorDialog_MULTIPLE_DUE_DATES)) {
				    fDueException = fDue.setText(fDueText.getCombo().getText());
					validateInput();
				}
			}
		});
		fDueText.getCombo().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent evt) {
				evt.result = Messages.NewApprovalDescriptorDialog_DUE_LABEL;
			}
		});

		final ToolBar toolBar = new ToolBar(dueContainer, SWT.FLAT);
		toolBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		final ToolItem calendarButton = new ToolItem(toolBar, SWT.PUSH);
		calendarButton.setToolTipText(Messages.NewApprovalDescriptorDialog_DATE_PICKER_LABEL);
		calendarButton.getParent().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent evt) {
				evt.result = Messages.NewApprovalDescriptorDialog_DATE_PICKER_LABEL;
			}
		});
		ResourceManager resourceManager = new LocalResourceManager(JFaceResources
				.getResources(), toolBar);
		Image image = JazzResources.getImageWithDefault(resourceManager,
				ImagePool.DATE);
		calendarButton.setImage(image);
		calendarButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The button stays disabled while the picker is open, so a second click cannot
				// open another picker.
				calendarButton.setEnabled(false);
				Rectangle rect = calendarButton.getBounds();
				// Anchors the picker at the button's bottom-left corner, converted to display
				// coordinates.
				Point pt = new Point(rect.x, rect.y + rect.height);
				pt = toolBar.toDisplay(pt);
				DatePicker picker = new DatePicker(getShell(), 2,
						DatePicker.ViewModes.DATETIME);
				picker.setLocation(pt.x, pt.y);
				
				try {
				    String comboText = fDueText.getCombo().getText();
	                String noneText = new Daystamp(2).getText();

	                // The text of a fresh Daystamp(2), kept in noneText, and the multiple-dates
	                // placeholder are not parsed, so the picker opens on its own default date.
	                if(!comboText.equals(noneText) && !comboText.equals(Messages.NewApprovalDescriptorDialog_MULTIPLE_DUE_DATES)) {
	                    picker.setDate(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).parse(fDueText.getCombo().getText()));
	                }
				} catch(java.text.ParseException parseException) {
				    // Text that does not match the medium-date, short-time format is only logged;
				    // the picker still opens.
				    WorkItemRCPUIPlugin.getDefault().log("Exception caught parsing date in New Approval dialog in Approvals bulk edit", parseException); //$NON-NLS-1$
				}
				picker.open();
				
				Date date = picker.getDateObject();
				if (date != null) {
					// Setting the text fires the due modify listener, which parses the date into
					// fDue and revalidates.
					fDueText.getCombo().setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date));
					fDueText.getCombo().setFocus();
				}
				calendarButton.setEnabled(true);
			}
		});
		
		fLink = new Hyperlink(composite, SWT.NONE);
		fLink.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		fLink.setText(Messages.NewApprovalDescriptorDialog_ADD_APPROVER_LABEL);
		fLink.setToolTipText(Messages.NewApprovalDescriptorDialog_ADD_APPROVER_LABEL);
		fLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(getShell(), fTeamRepository, Collections.emptyList(), true);

				dialog.setTitle(Messages.NewApprovalDescriptorDialog_ADD_APPROVER_DIALOG_HEADER);
				dialog.setShellTitle(Messages.NewApprovalDescriptorDialog_ADD_APPROVER_SHELL_DIALOG_TITLE);
				dialog.setMessage(Messages.NewApprovalDescriptorDialog_SELECT_USERS);
				
				int retVal = dialog.open();
				// Cancel keeps the previous approvers; only OK replaces them.
				if(retVal == IDialogConstants.OK_ID) {
					IContributorHandle[] contributorResult = dialog.getContributorResult();
					fContribHandles = new HashSet<IContributorHandle>(Arrays.asList(contributorResult));
				}
			}
		});
		fLink.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent evt) {
				evt.result = Messages.NewApprovalDescriptorDialog_ADD_APPROVER_LABEL;
			}
		});
		
		HyperlinkGroup hyperlinkGroup = new HyperlinkGroup(Display.getCurrent());
		hyperlinkGroup.add(fLink);

		// Setting this text fires the name modify listener, which copies it into fName and runs
		// validateInput. A given name is fully selected, so typing replaces it.
		if(fName.equals("")) { //$NON-NLS-1$
            IApprovalType type = (IApprovalType) fTypeCombo.getValue();
            fNameText.getCombo().setText(type.getDisplayName());
		} else {
		    fNameText.getCombo().setText(fName);
		    fNameText.getCombo().setSelection(new Point(0, fName.length()));
		}
		// Stored history names become the drop-down choices; with no history, the current text is
		// the only choice.
		for (String name : fNameHistory) {
			fNameText.getCombo().add(name);
		}
		if (fNameHistory.isEmpty()) {
		    fNameText.getCombo().add(fNameText.getCombo().getText());
		}
		
		// Several due dates show the placeholder, which the modify listener ignores, so fDue keeps
		// any date set through setDueDate.
		if(fDueChoices.size() > 1) {
            fDueText.setValue(Messages.NewApprovalDescriptorDialog_MULTIPLE_DUE_DATES);
		} else {
			// The listener parses this text back into fDue, so fDue and the combo start in
			// agreement.
			fDueText.setValue(fDue.getText());
		}
		
		applyDialogFont(container);
		
        return container;
	}

	/**
	 * The type status only marks the type combo. Enablement depends on name and due status, where
	 * ERROR or CANCEL disables both OK and the add-approver link.
	 */
	private void validateInput() {

		IStatus typeStatus = getTypeStatus();
		fTypeCombo.setStatus(typeStatus);

		IStatus nameStatus = getNameStatus();
		fNameText.setStatus(nameStatus);
		
		IStatus dueStatus = getDueStatus();
		fDueText.setStatus(dueStatus);
		
		// Enable the buttons only while name and due date are valid
		boolean enabled = nameStatus.getSeverity() != IStatus.ERROR && nameStatus.getSeverity() != IStatus.CANCEL;
		enabled &= dueStatus.getSeverity() != IStatus.ERROR && dueStatus.getSeverity() != IStatus.CANCEL;

		Button okButton = getButton(IDialogConstants.OK_ID);
		// validateInput can run while the dialog area is still being built, before JFace creates
		// the button bar, so the OK button may not exist yet.
		if (okButton != null) {
			okButton.setEnabled(enabled);
		}
		
		if (fLink != null) {
			fLink.setEnabled(enabled);
		}
	}

	private void setInitialName() {
        fInitialName = defaultInitialValue((IApprovalType) fTypeCombo.getValue());
        fNameText.getCombo().setText(fInitialName);
        fNameText.getCombo().setSelection(new Point(0, fInitialName.length()));
	}
	
	/**
	 * A linear scan where a match needs an equal name and an equal type. For example, an existing
	 * ("Review", A) blocks "Review" with type A but not with type B.
	 */
	private boolean equivalentExists(String name, IApprovalType type) {
	    if (this.fExisting != null) {
	        Iterator<DescriptorInfo> iterator = this.fExisting.iterator();
	        while (iterator.hasNext()) {
	            DescriptorInfo info = iterator.next();
	            if (info.getName().equals(name) && info.getType().equals(type)) {
	                return true;
	            }
	        }
	    }
	    return false;
	}
    
    /**
     * Reads the combo text directly rather than fName. An empty name is reported before a
     * duplicate.
     */
    private IStatus getNameStatus() {
    	String name = fNameText.getCombo().getText();
    	IApprovalType type = ((IApprovalType) fTypeCombo.getValue());
    	if (name.length() == 0)
    		return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", //$NON-NLS-1$
    				Messages.NewApprovalDescriptorDialog_EMPTY_APPROVAL_NAME);
    	if (equivalentExists(name, type))
    		return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", //$NON-NLS-1$
    				Messages.NewApprovalDescriptorDialog_APPROVAL_ALREADY_EXISTS);
		return Status.OK_STATUS;
	}
    
    /**
     * Repeats the duplicate check so that the type combo also shows the error when the pair
     * already exists.
     */
    private IStatus getTypeStatus() {
    	String name = fNameText.getCombo().getText();
    	IApprovalType type = ((IApprovalType) fTypeCombo.getValue());
    	if (equivalentExists(name, type))
    		return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", //$NON-NLS-1$
    				Messages.NewApprovalDescriptorDialog_APPROVAL_ALREADY_EXISTS);
		return Status.OK_STATUS;
    }
	
    /**
     * Precedence is the given default name, then the most recent history entry, then the type's
     * display name.
     */
    private String defaultInitialValue(IApprovalType type) {
        if (this.fDefaultName != null) {
            return this.fDefaultName;
        }
        if (!fNameHistory.isEmpty()) {
            return fNameHistory.get(0);
        }
        return type.getDisplayName();
    }

    private IStatus getDueStatus() {
    	if(fDueException != null) {
    		// The parse exception's localized message becomes the error shown on the due combo.
    		return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", fDueException.getLocalizedMessage()); //$NON-NLS-1$
    	}
    	return Status.OK_STATUS;
    }
    
	/**
	 * super.okPressed closes the dialog first. storeSettings works afterwards because it uses only
	 * fields, not widgets.
	 */
	protected void okPressed() {
		super.okPressed();
		storeSettings();
	}
	
	/**
	 * An unknown stored type identifier keeps the default type. A missing section leaves
	 * fDialogSettings null, and storeSettings then creates it.
	 */
	private void loadSettings() {		
		fDialogSettings = WorkItemRCPUIPlugin.getDefault().getDialogSettings().getSection(DIALOG_SETTINGS_KEY);
		if (fDialogSettings != null && fDialogSettings.get(TYPE_KEY) != null) {
			IApprovalType type = WorkItemApprovals.getType(fDialogSettings.get(TYPE_KEY));
			if (type != null) {
				this.fType = type;
			}
		}
		if (fDialogSettings != null && fDialogSettings.getArray(NAME_HISTORY_KEY) != null) {
			fNameHistory.addAll(Arrays.asList(fDialogSettings.getArray(NAME_HISTORY_KEY)));
		}
	}
	
	private void storeSettings() {
		if (fDialogSettings == null) {
			fDialogSettings = WorkItemRCPUIPlugin.getDefault().getDialogSettings().addNewSection(DIALOG_SETTINGS_KEY);
		}
		fDialogSettings.put(TYPE_KEY, this.fType.getIdentifier());
		while (fNameHistory.remove(this.fName));
		fNameHistory.add(0, this.fName);
		// Example: history [A,B,C,D,E] with name F becomes [F,A,B,C,D,E], which is trimmed to
		// [F,A,B,C,D]. With name C it becomes [C,A,B,D,E], with no trim needed.
		if (fNameHistory.size() > MAX_NAME_HISTORY) {
			fNameHistory = new ArrayList<String>(fNameHistory.subList(0, MAX_NAME_HISTORY));
		}
		fDialogSettings.put(NAME_HISTORY_KEY, fNameHistory.toArray(new String[fNameHistory.size()]));
	}
	
}
