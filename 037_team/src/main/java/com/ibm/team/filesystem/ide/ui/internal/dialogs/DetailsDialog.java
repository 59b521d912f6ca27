/*
 * Shows a modal, resizable message dialog with an optional system icon, wrapping message text, an
 * optional check box and a configurable row of buttons, one of which can expand a details area
 * below the button row. The constructor fixes the title, shell style and button map, and the
 * initialize methods must be called before the dialog opens, since contents are built from those
 * fields. Pressing the details button adds or removes the drop-down area and resizes the shell,
 * while any other button records its id as the return code and closes. The check box state can
 * persist the chosen button id in a preference store, letting later calls return that id without
 * showing the dialog.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs;

import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This class is very similar to MessageDialog/Dialog, except that details area is
 * a fixed size button on the bottom row, which expands to a details area when the button is pushed.
 * This provides the show details button in the proper place position regardless of whether the the dialog
 * has details or not.
 */
public class DetailsDialog extends TrayDialog {
    
	/**
	 * Each constant selects a fixed set of buttons, in the order they are placed in the map by
	 * initializeButtons(ButtonBar).
	 */
	public enum ButtonBar {
		Ok, OkCancel, OkDetails, OkCancelDetails, YesNoDetails
	};
    
    private String message = null;
    private int imageKey = 0;
    private String title;
    private Composite detailsComposite;
    /**
     * Maps button id to label; insertion order is kept so buttons appear left to right in the
     * order they were added.
     */
    private LinkedHashMap<Integer, String> buttons;
    /**
     * Zero is IDialogConstants.OK_ID, so OK is the default button unless setDefaultButtonId is
     * called before the button bar is created.
     */
    private int defaultButtonId = 0;
   	private String toggleMessage;
   	private Button toggleButton;
   	/**
   	 * Starts from the value given to initializeToggleButton and is updated live by the check box
   	 * listener, so it still holds the user's choice after the dialog closes.
   	 */
   	private boolean toggleState;
   	private IPreferenceStore prefStore;
   	private String prefKey;
	
	protected DetailsDialog(Shell parentShell, String dialogTitle, ButtonBar buttonBar) {
		super(parentShell);
		this.title = dialogTitle;
		// Both calls happen here so subclasses can override initializeStyle or replace the map
		// later through initializeButtons(LinkedHashMap) before opening.
		initializeStyle();
		initializeButtons(buttonBar);
     }
	
	private void initializeButtons(ButtonBar buttonBar) {
	    LinkedHashMap<Integer, String> buttons = new LinkedHashMap<Integer, String>(); 
	    switch (buttonBar) {
	    case OkCancel:
	        buttons.put(IDialogConstants.OK_ID, IDialogConstants.OK_LABEL);
	        buttons.put(IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL);
	        break;
	    case OkDetails:
	        buttons.put(IDialogConstants.OK_ID, IDialogConstants.OK_LABEL);
            // The details label is fetched through an overridable method, so a subclass's
            // getDetailsButtonLabelShow is used from construction on.
            buttons.put(IDialogConstants.DETAILS_ID, getDetailsButtonLabelShow());
	        break;
	    case OkCancelDetails:
	        buttons.put(IDialogConstants.OK_ID, IDialogConstants.OK_LABEL);
            buttons.put(IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL);
            buttons.put(IDialogConstants.DETAILS_ID, getDetailsButtonLabelShow());
	        break;
	    case YesNoDetails:
	        buttons.put(IDialogConstants.YES_ID, IDialogConstants.YES_LABEL);
	        buttons.put(IDialogConstants.NO_ID, IDialogConstants.NO_LABEL);
            buttons.put(IDialogConstants.DETAILS_ID, getDetailsButtonLabelShow());
	        break;
	    // Ok and any other value fall through to a single OK button.
	    default:
	        buttons.put(IDialogConstants.OK_ID, IDialogConstants.OK_LABEL);
	        break;
	    }
	    initializeButtons(buttons);
	}
	
	public DetailsDialog(Shell parent, String dialogTitle, String message, int imageKey, ButtonBar buttonBar) {
		this(parent, dialogTitle, buttonBar);
		initializeMessage(message, imageKey);
		setHelpAvailable(false);
	}
	
	/**
	 * The check box starts unchecked; if the user checks it, openOrGetPreference stores the
	 * pressed button id under prefKey.
	 */
	public static DetailsDialog newInformationWithToggle(Shell parent, String title, String message, IPreferenceStore prefStore, String prefKey) {
	    DetailsDialog dialog = new DetailsDialog(parent, title, message, SWT.ICON_INFORMATION, ButtonBar.Ok);
	    dialog.initializeToggleButtonDontShowMeThisAgain(prefStore, prefKey);
	    return dialog;
	}
	
	protected void initializeStyle() {
	    // APPLICATION_MODAL blocks input to every window of the application, and RESIZE lets the
	    // user widen the shell so the wrapped message reflows.
	    setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);		
	}

	public void initializeButtons(LinkedHashMap<Integer, String> buttons) {
		this.buttons = buttons;
	}
	
	public void initializeMessage(String message, int imageKey) {
		this.message = message;
		this.imageKey = imageKey;
	}
	
	public void initializeToggleButton(String message, boolean toggleState, IPreferenceStore prefStore, String prefKey) {
		this.toggleMessage = message;
		this.toggleState = toggleState;
		this.prefStore = prefStore;
		this.prefKey = prefKey;
	}

	public void initializeToggleButtonRememberMyDecision(IPreferenceStore prefStore, String prefKey) {
		initializeToggleButton(Messages.DetailsDialog_RememberMyDecision, false, prefStore, prefKey);
	}

	public void initializeToggleButtonDontShowMeThisAgain(IPreferenceStore prefStore, String prefKey) {
		initializeToggleButton(Messages.DetailsDialog_DontShowMeThisAgain, false, prefStore, prefKey);
	}

   	@Override
	protected void buttonPressed(int id) {
		// The details button never closes the dialog; every other id becomes the return code,
		// including YES_ID and NO_ID, which reach close() without a hook.
		if(id == IDialogConstants.DETAILS_ID) {
			toggleDetailsArea();
		} else {
		    // The return code is set before the hooks run, because the overridden okPressed and
		    // cancelPressed below do nothing and close nothing.
		    setReturnCode(id);
		    if(id == IDialogConstants.OK_ID) {
		        okPressed();
		    } else if(id == IDialogConstants.CANCEL_ID) {
		        cancelPressed();
		    }
			close();
		}
	}

    /**
     * Left empty so the inherited behavior, which would set the code and close a second time, does
     * not run; buttonPressed handles both.
     */
    @Override
    protected void cancelPressed() {
    }

    @Override
    protected void okPressed() {
    }

    @Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
        String helpContextId = getHelpContextId();
        if (helpContextId != null) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, helpContextId);
        }
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		
		// The check box is added to the parent before the button composite, so with the parent's
		// single-column layout it sits on its own row above the buttons.
		if(toggleMessage != null) { 
			toggleButton = new Button(parent, SWT.CHECK);
			toggleButton.setText(toggleMessage);
			toggleButton.setSelection(toggleState);
			toggleButton.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}
				public void widgetSelected(SelectionEvent e) {
					toggleState = toggleButton.getSelection();
				}
			});
	        applyDialogFont(toggleButton);
	        GridDataFactory.defaultsFor(toggleButton).indent(convertHorizontalDLUsToPixels(7), 0).applyTo(toggleButton);
		}
		
		Composite composite = new Composite(parent, SWT.NONE);
	    // The negative right margin pulls the button row out by one horizontal spacing unit.
	    GridLayoutFactory.fillDefaults().extendedMargins(0, -LayoutConstants.getSpacing().x, 0, 0).applyTo(composite);
	    // Add the buttons to the button bar.
	    if (isHelpAvailable()) {
	        createHelpControl(composite);
	    }
	    Composite buttonSection = new Composite(composite, SWT.NONE);
	    GridLayoutFactory.fillDefaults().applyTo(buttonSection);
	    createButtonsForButtonBar(buttonSection);
	    // Grabbing horizontal space and aligning END keeps the buttons right-aligned however wide
	    // the shell is.
	    GridDataFactory.defaultsFor(buttonSection).grab(true, false).align(SWT.END, SWT.CENTER).applyTo(buttonSection);
	    return composite;
	}

    @Override
	protected void createButtonsForButtonBar(Composite parent) {
		Iterator iterator = buttons.entrySet().iterator();
		while(iterator.hasNext()) {
			// Entries come out in insertion order; JFace's createButton increments the parent
			// GridLayout's column count, so all buttons end up in one row.
			Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) iterator.next();
			Integer buttonId = entry.getKey();
			String label = entry.getValue();
			// The int id is compared with the unboxed Integer key, so the match is by value.
			boolean setDefault = getDefaultButtonId() == buttonId;
			createButton(parent, buttonId, label, setDefault);
		}
		this.enableButtons();
        // getButton returns only buttons created above, so the default id must be one of the map's
        // keys.
        final Button defaultButton = getButton(getDefaultButtonId());
        defaultButton.setFocus();
        // Give the focus back to the default button once when the shell loses it
        final FocusListener resetFocus = new FocusListener() {
            public void focusGained(FocusEvent e) {
            }
            // The listener removes itself first, so focus is pushed back to the default button
            // only the first time the shell loses focus.
            public void focusLost(FocusEvent e) {
                getShell().removeFocusListener(this);
                defaultButton.setFocus();
            }
        };
        getShell().addFocusListener(resetFocus);
	}

    protected void enableButtons() {
        for (Integer buttonId : buttons.keySet()) {
            Button button = getButton(buttonId);
            button.setEnabled(true);
        }
    }
        
    protected String getDetailsButtonLabelShow() {
    	return IDialogConstants.SHOW_DETAILS_LABEL;
    }
    
    protected String getDetailsButtonLabelHide() {
    	return IDialogConstants.HIDE_DETAILS_LABEL;
    }

	@Override
	protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        initializeDialogUnits(composite);

        dialogArea = createDialogArea(composite);
        // isMainGrabVertical decides whether extra height goes to the message area; the button bar
        // below never grabs vertically.
        GridDataFactory.defaultsFor(dialogArea).align(SWT.FILL, SWT.FILL).grab(true, isMainGrabVertical()).applyTo(dialogArea);
        
        buttonBar = createButtonBar(composite);
        GridDataFactory.defaultsFor(buttonBar).align(SWT.FILL, SWT.END).grab(true, false).applyTo(buttonBar);

        applyDialogFont(composite);
        GridDataFactory.defaultsFor(composite).grab(true, true).applyTo(composite);
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(composite);
        
        String helpContextId = getHelpContextId();
        if (helpContextId != null) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, helpContextId);
        }
        return composite;
	}
	
	protected Image getImage() {
        // Keys above zero are treated as SWT system icon constants such as SWT.ICON_INFORMATION;
        // zero, the field default, means no icon.
        if (getImageKey() > 0) {
           return getShell().getDisplay().getSystemImage(getImageKey());
        }
        return null;
	}
	
	protected int getImageKey() {
	    return imageKey;
	}
	
	protected String getHelpContextId() {
	    return null;
	}
	
	protected boolean isMainGrabVertical() {
	    return true;
	}
	
	@Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        
        int numColumns = 0;
        Image image = getImage();
        if (image != null) {
        	numColumns++;
            Label imageLabel = new Label(composite, SWT.NONE);
            image.setBackground(imageLabel.getBackground());
            imageLabel.setImage(image);
            GridDataFactory.defaultsFor(imageLabel).align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
        }

        if (message != null) {
        	numColumns++;
            createWrappingLabel(composite, message);
        }
        
        Point spacing = LayoutConstants.getSpacing();
        // The column count equals the number of children created above, so icon and message lie
        // side by side in one row, with twice the normal horizontal gap.
        GridLayoutFactory.fillDefaults().numColumns(numColumns).spacing(spacing.x * 2, spacing.y).generateLayout(composite);
        
        return composite;
    }
    
	/**
	 * Returns null here; a subclass offering a details button must override it to return the
	 * composite to show, which toggleDetailsArea then lays out below the button bar.
	 */
	protected Composite createDropDownDialogArea(Composite parent) {
	    return null;
	}
	
    private void toggleDetailsArea() {
        Point windowSize = getShell().getSize();
        // Preferred sizes are measured before and after the change, so only the height difference
        // is applied to the shell.
        Point oldSize = getContents().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Button detailsButton = getButton(IDialogConstants.DETAILS_ID);
        if (isDetailsVisible()) {
            detailsComposite.dispose();
            detailsComposite = null;
            detailsButton.setText(getDetailsButtonLabelShow());
        } else {
            detailsComposite = createDropDownDialogArea((Composite) getContents());
            GridDataFactory.defaultsFor(detailsComposite).align(SWT.FILL, SWT.END).grab(true, false).applyTo(detailsComposite);
        	detailsButton.setText(getDetailsButtonLabelHide());
        }

        applyDialogFont(getContents());

        // Compute difference in widget
        Point newSize = getContents().computeSize(SWT.DEFAULT, SWT.DEFAULT);

        // Keep width of window intact
        getShell().setSize(new Point(windowSize.x, windowSize.y + (newSize.y - oldSize.y)));
    }
    
	/**
	 * Create a wrapping label which fills the dialog width.
	 */
	protected Label createWrappingLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.WRAP | SWT.LEFT);
		label.setText(text);
	    GridData data = new GridData();
	    data.horizontalSpan = 1;
	    data.horizontalAlignment = SWT.FILL;
	    data.horizontalIndent = 0;
	    data.grabExcessHorizontalSpace = true;
        // A fixed width hint of 300 dialog units makes long text wrap onto more lines instead of
        // widening the dialog.
        data.widthHint = convertHorizontalDLUsToPixels(300);
	    label.setLayoutData(data);
		label.setFont(parent.getFont());
		return label;
	}
	
    protected boolean isDetailsVisible() {
        if (detailsComposite != null) {
            return true;
        }
        return false;
    }

    public int getDefaultButtonId() {
		return defaultButtonId;
	}

	public void setDefaultButtonId(int defaultButtonId) {
		this.defaultButtonId = defaultButtonId;
	}

	public boolean getToggleState() {
		return toggleState;
	}

	public int getLastButtonIdPreference() {
	    if (prefStore != null && prefKey != null) {
	        return prefStore.getInt(prefKey);
	    }
	    // -1 signals no preference source; openOrGetPreference treats it as the cue to show the
	    // dialog.
	    return -1;
	}
	
	public void savePreferenceIfToggled() {
	    if (getToggleState() && prefStore != null && prefKey != null) {
	        // The stored value is the return code, i.e. the id of the button that closed the
	        // dialog, and it is written only when the check box was checked.
	        prefStore.setValue(prefKey, getReturnCode());
	    }
	}
	
	/**
	 * If a preference exists this returns that preference without showing the dialog.
	 * Otherwise it opens the dialog and sets the preference if toggled.
	 */
    public int openOrGetPreference(Display display) {
        int id = getLastButtonIdPreference();
        if (id != -1) {
            return id;
        }
        id = open(display);
        savePreferenceIfToggled();
        return id;
    }
        
	/**
	 * Off the display's thread the caller blocks in syncExec until the dialog closes; the
	 * one-element array carries the code out of the anonymous Runnable.
	 */
	public int open(Display display) {
        if (Display.getCurrent() != display) {
            DialogUtil.pauseIfNeededBeforeShowingDialog();
            final int[] code = new int[1];
            display.syncExec(new Runnable() {
                public void run() {
                    code[0] = open();
                }
            });
            return code[0];
        } else {
            return open();
        }
	}
	
    /**
     * Nothing is returned here, so callers must read getReturnCode or getToggleState from the
     * dialog after it has closed.
     */
    public void openAsync(Display display) {
        SWTUtil.greedyExec(display, new Runnable() {
            public void run() {
                open();
            }
        });
    }

}
