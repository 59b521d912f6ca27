/*
 * Lets the user edit notification triggers in a two-column preference page: a tree of event
 * categories and their types on the left, and on the right a checkbox table of the triggers for
 * the chosen tree node, above option groups for the trigger chosen in the table. Picking a tree
 * node sets the table's input. Picking a table row enables the option groups and copies that
 * trigger's notifier, text filter, minimum priority and severity flags into the widgets. Each
 * widget edit writes straight back to the selected trigger object held by NotificationManager.
 * Those edits are kept only when performOk calls saveSettings.
 */
package com.ibm.team.jface.internal.notifications;

import com.ibm.team.foundation.rcp.core.internal.notification.EventCategory;
import com.ibm.team.foundation.rcp.core.internal.notification.EventType;
import com.ibm.team.foundation.rcp.core.internal.notification.NotificationManager;
import com.ibm.team.foundation.rcp.core.notification.NotificationTrigger;
import com.ibm.team.foundation.rcp.core.notification.Notifier;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for configuring notifications. 
 * Notifications are configured based on event types and event categories. One or more
 * notification actions can be configured for each type. Also, events can be filtered based on an String and a
 * minimum priority and/or severity level. 
 */
@SuppressWarnings("restriction")
public class NotificationsPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * The id of this preference page
	 */
	public static final String ID = "NotificationsPreferencePage"; //$NON-NLS-1$
	
	/**
	 * Lower bound on the page width, applied in doComputeSize.
	 */
	private static final int PREFERRED_WIDTH = 640;
	/**
	 * True when SWT runs on one of its two Mac ports, "carbon" or "cocoa"; getFilteredNotifiers
	 * uses it to decide whether a Mac-only notifier is offered.
	 */
	private static final boolean IS_MAC = "carbon".equals(SWT.getPlatform()) || "cocoa".equals(SWT.getPlatform()); //$NON-NLS-1$ //$NON-NLS-2$ 
	
	/**
	 * Left-hand tree whose input is the array of EventCategory objects; its selection drives the
	 * trigger table's input.
	 */
	private TreeViewer fEventsViewer;	
	/**
	 * Right-hand checkbox table of NotificationTrigger objects; a row's check state mirrors that
	 * trigger's enabled flag.
	 */
	private CheckboxTableViewer fTriggerViewer;
	private LocalResourceManager fResources;
	private Group fNotificationOptionsGroup;
	private Group fEventOptionsGroup;
	/**
	 * Locale-sensitive collator used by the events tree sorter so category and type names sort in
	 * natural order for the user's locale.
	 */
	private final Collator fCollator;
	
	public NotificationsPreferencesPage() {
		fCollator= Collator.getInstance();
		// Created here and released in dispose, so its lifetime matches the page's.
		fResources= new LocalResourceManager(JFaceResources.getResources());
	}
	
	@Override
	public void applyData(Object data) {
		// Invoked when there is a preference page container is created and data is passed
		// from the container to the preference page
		if (data != null && data instanceof String) {
			// The container passes a trigger id; an id that the manager does not know leaves the
			// page unchanged.
			String triggerId= (String)data;
			NotificationManager manager= NotificationManager.getInstance();
			NotificationTrigger trigger= manager.getTrigger(triggerId);
			if (trigger != null) {
				
				String category= trigger.getCategory();
				String type= trigger.getType();
				
				EventType eventType;
				// A trigger with a type that resolves is shown under that type; otherwise the page
				// falls back to its category. Setting the tree selection fires the tree listener
				// registered in createTriggerViewer, which loads the table input, so the trigger
				// is already in the table when the next statement selects it.
				if (type != null && (eventType= manager.getEventType(type)) != null) {
					fEventsViewer.setSelection(new StructuredSelection(eventType), true);
				} else {
					EventCategory eventCategory= manager.getCategory(category);
					if (eventCategory != null) {
						fEventsViewer.setSelection(new StructuredSelection(eventCategory), true);
					}
				}
				// Selecting the row fires the table listeners, which enable the option groups and
				// fill them from this trigger.
				fTriggerViewer.setSelection(new StructuredSelection(trigger));
			}
		}
	}

	public void init(IWorkbench workbench) {
		// Invoked when there is a preference page container is created
		
	}
	
	/**
	 * Asks for confirmation first; only a YES answer restores defaults, while NO and CANCEL leave
	 * every trigger as it was.
	 */
	@Override
	protected void performDefaults() {
		// Invoked when user clicks on the "Restore Defaults" button
		MessageBox box= new MessageBox(getShell(), SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
		box.setText(Messages.NotificationsPreferencesPage_PLEASE_CONFIRM);
		box.setMessage(Messages.NotificationsPreferencesPage_CONFIRM_RESTORE_DEFAULTS); 
		if (box.open() == SWT.YES) {
			NotificationManager.getInstance().restoreDefaults();
			// The manager's categories and triggers may change after a restore, so the tree is
			// rebuilt before the table is re-synced with whatever node is still selected.
			setInputToEventsViewer();
			// update the triggers for the current selection
			IStructuredSelection selection= (IStructuredSelection)fEventsViewer.getSelection();
			if (! selection.isEmpty()) {
				fTriggerViewer.setInput(selection.getFirstElement());
			} else {
				fTriggerViewer.setInput(null);
			}
			// The table's trigger selection is not kept across the new input, so the option groups
			// are disabled until a row is picked again.
			setOptionsEnabled(false);
			updateTriggerCheckedState(selection);
		}
	}
	
	/**
	 * Writes all trigger edits made on this page through the manager; returning true lets the
	 * dialog close.
	 */
	@Override
	public boolean performOk() {
		// Invoked when the Ok button is clicked in the Preferences dialog
		NotificationManager.getInstance().saveSettings();
		return true;
	}
	
	/**
	 * Build order matters: the events tree must exist before createTriggerViewer adds a listener
	 * to it, and the trigger table must exist before createOptions registers its listeners on that
	 * table.
	 */
	@Override
	protected Control createContents(Composite parent) {
		((GridLayout)parent.getLayout()).marginWidth = 0;
		((GridLayout)parent.getLayout()).marginHeight = 0;
		
		final SashForm form= new SashForm(parent, SWT.SMOOTH);
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		form.setOrientation(SWT.HORIZONTAL);
			
		createEventsViewer(form);

		Composite secondCol= new Composite(form, SWT.NONE);
		secondCol.setLayout(new GridLayout(1, false));
		((GridLayout)secondCol.getLayout()).marginWidth = 3;
		((GridLayout)secondCol.getLayout()).marginHeight = 0;

		createTriggerViewer(secondCol);
		createOptions(secondCol);
				
		// Splits the width 40 to 60 between the events tree and the trigger column.
		form.setWeights(new int[] {40, 60});

		applyDialogFont(form);
		return form;
	}	
	
	/**
	 * The groups start disabled because no trigger is selected yet; the table selection listeners
	 * enable them later.
	 */
	private void createOptions(Composite parent) {
		Composite composite= new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		((GridLayout)composite.getLayout()).marginHeight = 0;
		((GridLayout)composite.getLayout()).marginWidth = 0;
		
		createEventOptions(composite);
		createNotificationOptions(composite);
		
		setOptionsEnabled(false);
		
	}

	/**
	 * Builds the notifier chooser. The combo's item order matches the array from
	 * getFilteredNotifiers, so a combo index can be used directly as an array index and the
	 * reverse.
	 */
	private void createNotificationOptions(Composite parent) {
		// create actions
		fNotificationOptionsGroup= new Group(parent, SWT.NONE);
		fNotificationOptionsGroup.setLayout(new GridLayout(2, false));
		fNotificationOptionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fNotificationOptionsGroup.setText(Messages.NotificationsPreferencesPage_OPTIONS); 
		
		Label typeLabel= new Label(fNotificationOptionsGroup, SWT.NONE);
		typeLabel.setText(Messages.NotificationsPreferencesPage_NOTIFIER); 
		
		final Combo notifierList= new Combo(fNotificationOptionsGroup, SWT.READ_ONLY);
		notifierList.setVisibleItemCount(15);
		notifierList.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// Filled once, when the page is created; later changes to the manager's notifier list are
		// not reflected in the combo.
		Notifier[] notifiers= getFilteredNotifiers();
		for (int i= 0; i < notifiers.length; i++) {
			Notifier notifier= notifiers[i];
			notifierList.add(notifier.getName());
		}
		
		notifierList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection= (IStructuredSelection)fTriggerViewer.getSelection();
				NotificationTrigger trigger= (NotificationTrigger)selection.getFirstElement();
				
				// The notifier list is filtered again here and indexed by the combo's selection,
				// which only lines up because the filter returns notifiers in the same order each
				// time.
				Notifier[] notifiers= getFilteredNotifiers();
				trigger.setNotifierId(notifiers[notifierList.getSelectionIndex()].getId());
				// Refreshes the edited row's label so the table shows the new notifier at once.
				fTriggerViewer.update(trigger, null);
			}
		});
		
		fTriggerViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection= (IStructuredSelection)event.getSelection();
				setOptionsEnabled(!selection.isEmpty());
				
				if (! selection.isEmpty()) {
					NotificationTrigger trigger= (NotificationTrigger)selection.getFirstElement();
					Notifier[] notifiers= getFilteredNotifiers();
					// Looks up the trigger's notifier id in the filtered list; if none matches,
					// the combo keeps its previous selection.
					for (int i= 0; i < notifiers.length; i++) {
						Notifier notifier= notifiers[i];
						if (notifier.getId().equals(trigger.getNotifierId())) {
							notifierList.select(i);
							return;
						}							
					}					
				}
			}
		});
		
	}

	/**
	 * Returns the manager's notifiers, in the manager's order, leaving out the one notifier id
	 * that is only offered on Mac platforms when IS_MAC is false.
	 */
	private Notifier[] getFilteredNotifiers() {
		Notifier[] notifiers= NotificationManager.getInstance().getNotifier(true);
		List<Notifier> notifierList= new ArrayList<Notifier>(notifiers.length);
		for (Notifier notifier : notifiers) {
			// the Growl notifier is only offered on Mac platforms
			if ("com.ibm.team.jface.GrowlNotifier".equals(notifier.getId())) { //$NON-NLS-1$
				if  (IS_MAC) {
					notifierList.add(notifier);
				}					
			} else {
				notifierList.add(notifier);
			}			
		}
		return notifierList.toArray(new Notifier[notifierList.size()]);
	}

	/**
	 * Builds the match-string, priority and severity widgets. Each listener reads the first
	 * selected trigger from the table and writes one field of that trigger.
	 */
	private void createEventOptions(Composite parent) {
		// add filter fields
		fEventOptionsGroup= new Group(parent, SWT.NONE);
		fEventOptionsGroup.setLayout(new GridLayout(2, false));
		fEventOptionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fEventOptionsGroup.setText(Messages.NotificationsPreferencesPage_CONDITIONS); 
		
		Label textFilterLabel= new Label(fEventOptionsGroup, SWT.NONE);
		textFilterLabel.setText(Messages.NotificationsPreferencesPage_MATCH_STRING); 
		textFilterLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		
		final Text filterInput= new Text(fEventOptionsGroup, SWT.BORDER);
		filterInput.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));

		Label priorityFilterLabel= new Label(fEventOptionsGroup, SWT.NONE);
		priorityFilterLabel.setText(Messages.NotificationsPreferencesPage_PRIORITY); 
	
		final Combo priorityCombo= new Combo(fEventOptionsGroup, SWT.READ_ONLY);
		priorityCombo.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// Item order sets the priority scale: index 0 is the highest priority and index 4 the
		// lowest.
		priorityCombo.add(Messages.NotificationsPreferencesPage_HIGHEST); 
		priorityCombo.add(Messages.NotificationsPreferencesPage_HIGH); 
		priorityCombo.add(Messages.NotificationsPreferencesPage_NORMAL); 
		priorityCombo.add(Messages.NotificationsPreferencesPage_LOW); 
		priorityCombo.add(Messages.NotificationsPreferencesPage_LOWEST); 
		
		Label  severityFilterLabel= new Label(fEventOptionsGroup, SWT.NONE);
		severityFilterLabel.setText(Messages.NotificationsPreferencesPage_SEVERITY); 
		
		// Holds the three severity check boxes in one row, 10 pixels apart, filling the second
		// column next to the severity label.
		Composite c= new Composite(fEventOptionsGroup, SWT.NONE);
	    RowLayout layout= new RowLayout();
	    layout.spacing= 10;
	    c.setLayout(layout);
	    
	    final Button infoFilterCheck= new Button(c, SWT.CHECK);
	    infoFilterCheck.setText(Messages.NotificationsPreferencesPage_INFORMATION); 
	    infoFilterCheck.addSelectionListener(new SelectionAdapter() {
	    	@Override
			public void widgetSelected(SelectionEvent e) {
	 			IStructuredSelection selection= (IStructuredSelection)fTriggerViewer.getSelection();
				NotificationTrigger trigger= (NotificationTrigger)selection.getFirstElement();

				// Each severity box sets one flag on the trigger: information, warning or error.
				trigger.setShowInfo(infoFilterCheck.getSelection());
				fTriggerViewer.update(trigger, null);

	    	}
 		});
	    
	    final Button warningFilterCheck= new Button(c, SWT.CHECK);
	    warningFilterCheck.setText(Messages.NotificationsPreferencesPage_WARNING);
	    warningFilterCheck.addSelectionListener(new SelectionAdapter() {
	    	@Override
			public void widgetSelected(SelectionEvent e) {
	 			IStructuredSelection selection= (IStructuredSelection)fTriggerViewer.getSelection();
				NotificationTrigger trigger= (NotificationTrigger)selection.getFirstElement();

				trigger.setShowWarning(warningFilterCheck.getSelection());
				fTriggerViewer.update(trigger, null);

	    	}
 		});
	    
	    final Button errorFilterCheck= new Button(c, SWT.CHECK);
	    errorFilterCheck.setText(Messages.NotificationsPreferencesPage_ERROR); 
	    errorFilterCheck.addSelectionListener(new SelectionAdapter() {
	    	@Override
			public void widgetSelected(SelectionEvent e) {
	 			IStructuredSelection selection= (IStructuredSelection)fTriggerViewer.getSelection();
				NotificationTrigger trigger= (NotificationTrigger)selection.getFirstElement();

				trigger.setShowError(errorFilterCheck.getSelection());
				fTriggerViewer.update(trigger, null);

	    	}
 		});
		
		// Copies every keystroke into the trigger's text filter, so the trigger is updated while
		// the user types.
		filterInput.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				IStructuredSelection selection= (IStructuredSelection)fTriggerViewer.getSelection();
				NotificationTrigger trigger= (NotificationTrigger)selection.getFirstElement();
				
				trigger.setTextFilter(filterInput.getText());
				fTriggerViewer.update(trigger, null);
			}
		});
		
		priorityCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
	 			IStructuredSelection selection= (IStructuredSelection)fTriggerViewer.getSelection();
				NotificationTrigger trigger= (NotificationTrigger)selection.getFirstElement();

				// Converts a combo index to a stored priority: index 0 (highest) gives 5, index 2
				// (normal) gives 3 and index 4 (lowest) gives 1.
				trigger.setMinPriority(5 - priorityCombo.getSelectionIndex());
				fTriggerViewer.update(trigger, null);
			}
		});
		
		filterInput.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				IStructuredSelection selection= (IStructuredSelection)fTriggerViewer.getSelection();
				NotificationTrigger trigger= (NotificationTrigger)selection.getFirstElement();
				
				trigger.setTextFilter(filterInput.getText());
				fTriggerViewer.update(trigger, null);
			}
		});

		// Fills the condition widgets from the newly selected trigger. Setting the text fires the
		// filter modify listeners, which write the same value back to that trigger.
		fTriggerViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection= (IStructuredSelection)event.getSelection();
				setOptionsEnabled(!selection.isEmpty());
				
				if (! selection.isEmpty()) {
					NotificationTrigger trigger= (NotificationTrigger)selection.getFirstElement();
					if (trigger.getTextFilter() != null) {
						filterInput.setText(trigger.getTextFilter());
					} else {
						// A trigger with a null text filter shows an empty field.
						filterInput.setText(""); //$NON-NLS-1$
					}
					
					// The inverse of the combo mapping: a stored minimum priority of 5 selects
					// index 0, and 1 selects index 4.
					priorityCombo.select(5 - trigger.getMinPriority());
					
					infoFilterCheck.setSelection(trigger.isShowInfo());				
					warningFilterCheck.setSelection(trigger.isShowWarning());
					errorFilterCheck.setSelection(trigger.isShowError());
					
				}
			}
		});	
	}

	
	/**
	 * Enables or disables both option groups together, and every widget inside them.
	 */
	private void setOptionsEnabled(boolean enabled) {
		setOptionsEnabled(fNotificationOptionsGroup, enabled);
		setOptionsEnabled(fEventOptionsGroup, enabled);
	}
	
	/**
	 * Walks the control tree depth-first, setting the flag on the control itself and, for a
	 * composite, on each descendant, so nested widgets such as the severity check boxes follow
	 * their group.
	 */
	private void setOptionsEnabled(Control c, boolean enabled) {
		c.setEnabled(enabled);
		if (c instanceof Composite) {
			Composite composite= (Composite)c;
			Control[] children= composite.getChildren();
			for (Control child : children) {
				setOptionsEnabled(child, enabled);
			}
		} else {
			return;
		}
	}
	
	/**
	 * Builds the trigger table with Add and Remove buttons below it, and registers the listeners
	 * that tie the table to the events tree.
	 */
	private void createTriggerViewer(Composite parent) {
		Group group= new Group(parent, SWT.NONE);
		group.setText(Messages.NotificationsPreferencesPage_NOTIFICATIONS); 
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setLayout(new GridLayout(1, true));
		((GridLayout)group.getLayout()).marginHeight = 5;
		((GridLayout)group.getLayout()).marginWidth = 5;

		int style= SWT.MULTI | SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION;
		fTriggerViewer= new CheckboxTableViewer(new Table(group, style));
		fTriggerViewer.setLabelProvider(new TriggerLabelProvider());
		fTriggerViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fTriggerViewer.setContentProvider(new TriggerContentProvider());
		
		// Sorts contributed triggers ahead of user-added ones: a contributed trigger gets category
		// -1 and any other trigger gets 1. Two triggers with the same category compare as 0.
		fTriggerViewer.setSorter(new ViewerSorter() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				int cat1= category(e1);
				int cat2= category(e2);
				
				if (cat1 != cat2)
					return cat1 - cat2;
					
				return 0;
			}
			@Override
			public int category(Object element) {
				if (element instanceof NotificationTrigger) {
					NotificationTrigger t= (NotificationTrigger)element;
					return t.isContributed() ? -1 : 1;
				}
				return super.category(element);
			}
		});
			
		// On a new tree node the table is reloaded and the options are disabled, because no
		// trigger is selected in the new content.
		fEventsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection= (IStructuredSelection)event.getSelection();
				Object firstElem= selection.getFirstElement();
				fTriggerViewer.setInput(firstElem);
				
				// update options
				setOptionsEnabled(false);
				
				// Check boxes are set after setInput, since the triggers must be in the table
				// before their rows can be checked.
				updateTriggerCheckedState(selection);
			}

		});
		
		// Checking or unchecking a row turns that trigger on or off.
		fTriggerViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				((NotificationTrigger)event.getElement()).setEnabled(event.getChecked());
				fTriggerViewer.update(event.getElement(), null);
			}
		});
		
		Composite buttonContainer= new Composite(group, SWT.NONE);
		buttonContainer.setLayout(new GridLayout(2, false));
		((GridLayout)buttonContainer.getLayout()).marginWidth = 0;
		((GridLayout)buttonContainer.getLayout()).marginHeight = 0;
		buttonContainer.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, true, false));
		
		Button add= new Button(buttonContainer, SWT.PUSH);
		add.setToolTipText(Messages.NotificationsPreferencesPage_ADD_NOTIFICATION); 
		add.setText(Messages.NotificationsPreferencesPage_ADD); 
		
	    setButtonLayoutData(add);
	    ((GridData)add.getLayoutData()).horizontalAlignment= SWT.END;
	    add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleTriggerAdded();
			}
		});
	    
		// Remove starts disabled and is only enabled for a selection whose first trigger is not
		// contributed, so contributed triggers cannot be removed through this button.
		final Button remove= new Button(buttonContainer, SWT.PUSH);
		remove.setToolTipText(Messages.NotificationsPreferencesPage_REMOVE_NOTIFICATION); 
		remove.setEnabled(false);
		remove.setText(Messages.NotificationsPreferencesPage_REMOVE); 
	    setButtonLayoutData(remove);
	    ((GridData)remove.getLayoutData()).horizontalAlignment= SWT.END;
		remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleTriggerRemoved();
			}
		});
		
		fTriggerViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection= (StructuredSelection)event.getSelection();
				if (! selection.isEmpty()) {
					remove.setEnabled(! ((NotificationTrigger)selection.getFirstElement()).isContributed());
				} else {
					remove.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Sets each row's check box from its trigger's enabled flag. The triggers are fetched from the
	 * manager for the selected node, taken as an EventCategory or else an EventType.
	 */
	private void updateTriggerCheckedState(IStructuredSelection selection) {
		if (selection.isEmpty())
			return;

		Object firstElem= selection.getFirstElement();
		NotificationTrigger[] triggers;
		if (firstElem instanceof EventCategory) {
			triggers= NotificationManager.getInstance().getTriggerForCategory((EventCategory)firstElem);
		} else {
			triggers= NotificationManager.getInstance().getTriggerForType((EventType)firstElem);
		}
		
		for (int i= 0; i < triggers.length; i++) {
			fTriggerViewer.setChecked(triggers[i], triggers[i].isEnabled());
		}
	}
	
	/**
	 * Adds a trigger under the selected tree node; with nothing selected it does nothing. The new
	 * trigger uses the manager's default notifier, shows all three severities and starts enabled.
	 */
	private void handleTriggerAdded() {
		IStructuredSelection selection= (IStructuredSelection)fEventsViewer.getSelection();
		if (selection.isEmpty())
			return;
		
		String notifierId= NotificationManager.getInstance().getDefaultNotifier().getId();
		
		NotificationTrigger newTrigger;
		
		if (selection.getFirstElement() instanceof EventCategory) {
			EventCategory category= (EventCategory)selection.getFirstElement();
			// The trigger id is the current time in milliseconds as a decimal string; for example
			// a clock value of 123456 gives the id "123456". A category-level trigger has no type.
			newTrigger= new NotificationTrigger(String.valueOf(System.currentTimeMillis()), category.getId(), notifierId);
		} else {
			EventType type= (EventType)selection.getFirstElement(); 
			// A type-level trigger also records the category that owns the type.
			newTrigger= new NotificationTrigger(String.valueOf(System.currentTimeMillis()), type.getCategory().getId(), type.getId(), notifierId);
		}
		
		newTrigger.setShowInfo(true);
		newTrigger.setShowWarning(true);
		newTrigger.setShowError(true);
		newTrigger.setEnabled(true);
		// Registered with the manager before it is added to the table. Selecting it afterwards
		// fires the table listeners, which enable the options and fill them from the new trigger.
		NotificationManager.getInstance().addTrigger(newTrigger);
		fTriggerViewer.add(newTrigger);
		fTriggerViewer.setSelection(new StructuredSelection(newTrigger));
		fTriggerViewer.setChecked(newTrigger, true);
	}
	
	/**
	 * Removes every selected trigger, not just the first, from both the manager and the table.
	 */
	private void handleTriggerRemoved() {
		IStructuredSelection triggerSelection= (IStructuredSelection)fTriggerViewer.getSelection();
		if (! triggerSelection.isEmpty()) {
			Object[] triggers= triggerSelection.toArray();
			for (int i= 0; i < triggers.length; i++) {
				NotificationTrigger trigger= (NotificationTrigger)triggers[i];
				NotificationManager.getInstance().removeTrigger(trigger);
				fTriggerViewer.remove(trigger);
			}
		}
	}
	
	private void createEventsViewer(Composite parent) {
		Group group= new Group(parent, SWT.NONE);
		group.setText(Messages.NotificationsPreferencesPage_EVENTS); 
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setLayout(new FillLayout());
		((FillLayout)group.getLayout()).marginHeight = 5;
		((FillLayout)group.getLayout()).marginWidth = 5;
		
		fEventsViewer= new TreeViewer(group, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		fEventsViewer.setContentProvider(new EventsContentProvider());
		fEventsViewer.setLabelProvider(new EventsLabelProvider());
		// Two categories, or two types, are sorted by name with the collator; a pair of mixed
		// kinds falls back to the default sorter.
		fEventsViewer.setSorter(new ViewerSorter() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				if (e1 instanceof EventCategory && e2 instanceof EventCategory) {
					return fCollator.compare(((EventCategory)e1).getName(), ((EventCategory)e2).getName());
				} else if (e1 instanceof EventType && e2 instanceof EventType) {
					return fCollator.compare(((EventType)e1).getName(), ((EventType)e2).getName());
				} else {
					return super.compare(viewer, e1, e2);
				}
			}
		});
		setInputToEventsViewer();
	}

	/**
	 * Loads the tree from the manager's current categories and expands every node, so all event
	 * types are visible without manual expanding.
	 */
	private void setInputToEventsViewer() {
		EventCategory[] categories= NotificationManager.getInstance().getCategories();
		fEventsViewer.setInput(categories);
		fEventsViewer.expandAll();
	}

		@Override
	public void dispose() {
		// Releases the page's local resource manager after the widgets are disposed.
		super.dispose();
		fResources.dispose();
	}

	@Override
	protected Point doComputeSize() {
		Point point= super.doComputeSize();
		// Enforces the minimum width and keeps the computed height; for example a computed 500 by
		// 400 becomes 640 by 400, while 700 by 400 is unchanged.
		return new Point(Math.max(PREFERRED_WIDTH, point.x), point.y);
	}
	
}
