/*
 * Edits a copy of an orchestrator action in a title-area dialog made of an action combo and two
 * read-only argument fields, each with browse and clear buttons. The constructor copies the
 * caller's action with newCopy, and every listener then writes straight into that copy, which
 * callers read back through getDialogObject. createDialogArea builds the rows and wires the
 * listeners: changing the combo clears both arguments, and browsing opens a nested data set
 * definition selection dialog only for the COPY action. The okPressed flag changes how later
 * browse and clear clicks update the error decorations, and the dialog closes only when validation
 * passes.
 */
package com.ibm.team.enterprise.smpe.ui.dialogs;

import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemBandC;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.smpe.common.IOrchestratorAction;
import com.ibm.team.enterprise.smpe.internal.common.OrchestratorAction;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.NarrowTitleAreaDialog;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("restriction")
public class OrchestratedActionDialog extends NarrowTitleAreaDialog {

  // Dialog default size
  private static final int MinimumDialogW = 300;
  /**
   * Minimum width and height handed to the NarrowTitleAreaDialog constructor.
   */
  private static final int MinimumDialogH = 150;

  // Controller field sizes
  private static final int SWG_WIDTH_COMBO = 200;

  /**
   * Width hint for the read-only argument text fields built by createBrowseItem.
   */
  private static final int SWG_WIDTH_FIELD = 200;

  /**
   * Width hint shared by the labels of the combo row and the argument rows.
   */
  private static final int SWG_WIDTH_LABEL = 90;

  /**
   * Height hint used only on the combo row; the argument rows pass -1 and keep the default height.
   */
  private static final int SWG_HEIGHT = 18;

  /**
   * Label texts are read from Messages once, when the class is initialised.
   */
  private static final String actionLabel = Messages.OrchestratedAction_Dialog_Label_Action;

  private static final String argument1Label = Messages.OrchestratedAction_Dialog_Label_Argument1;

  private static final String argument2Label = Messages.OrchestratedAction_Dialog_Label_Argument2;

  // Dialog fields
  private final IOrchestratorAction action;

  /**
   * Passed unchanged to the nested data set definition selection dialog.
   */
  private final IProjectAreaHandle projectAreaHandle;

  private final ITeamRepository teamRepository;

  /**
   * Handed to the data set definition selection dialog so it can look up definitions from this
   * cache.
   */
  private final ISystemDefinitionCache systemDefinitionCache;

  /**
   * Kept as the parent of the help message boxes and of the nested selection dialog.
   */
  private final Shell parentShell;

  /**
   * Shown in the title area by createDialogArea, whereas the window text is set from a fixed
   * message in configureShell.
   */
  private final String title;

  // Track whether the OK button was pressed
  private boolean okPressed = false;

  // Child page widgets
  private FormToolkit toolkit;

  /**
   * Combo row whose selection index maps into OrchestratorAction.Action.getArray().
   */
  private DialogComboItem actionItem;

  /**
   * Row for the first argument; its text only changes through the browse and clear buttons,
   * because the field is not editable.
   */
  private DialogTextItemBandC argument1Item;

  private DialogTextItemBandC argument2Item;

  /**
   * Constructor for OrchestratedActionDialog
   */
  public OrchestratedActionDialog(Shell parentShell, ITeamRepository teamRepository,
                                  IProjectAreaHandle projectArea,
                                  ISystemDefinitionCache systemDefinitionCache,
                                  IOrchestratorAction original, String title) {

    // The minimum size is passed on so the base dialog can enforce it.
    super(parentShell, MinimumDialogW, MinimumDialogH);

    this.parentShell = parentShell;
    this.teamRepository = teamRepository;
    this.projectAreaHandle = projectArea;
    this.systemDefinitionCache = systemDefinitionCache;
    // Working on a copy means the caller's object is never modified here; a null original throws
    // NullPointerException at this call.
    this.action = original.newCopy();
    this.title = title;
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
   */
  @Override
  protected final void configureShell(Shell shell) {

    super.configureShell(shell);
    // The window text is always this fixed message, whatever title was passed in.
    shell.setText(Messages.OrchestratedBuild_Dialog_Title);

  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected final Control createDialogArea(Composite parent) {

    // Initialize
    toolkit = new FormToolkit(Display.getDefault());
    toolkit.setBackground(null);

    // Create the top-level SWG composite for the dialog
    Composite composite = (Composite) super.createDialogArea(parent);
    // Four columns match a browse row: label, text field, browse button and clear button.
    composite.setLayout(new GridLayout(4, false));
    GridData gridData = new GridData(GridData.FILL_BOTH);
    gridData.horizontalSpan = 4;
    composite.setLayoutData(gridData);

    // set title and description
    setTitle(title);
    // The title area shows the caller's title plus a fixed description, and the help button is
    // turned on.
    setMessage(Messages.OrchestratedAction_Dialog_Title_Message);
    setHelpAvailable(true);

    // add the subitem page
    Composite itemComposite = new Composite(composite, SWT.NONE);
    gridData = new GridData(GridData.FILL_BOTH);
    gridData.horizontalSpan = 4;
    itemComposite.setLayoutData(gridData);
    // The inner composite repeats the four-column grid so each item row lines up across label,
    // field and both buttons.
    GridLayout gridLayout = new GridLayout(4, false);
    gridLayout.marginTop = 5;
    gridLayout.marginHeight = 0;
    gridLayout.horizontalSpacing = 7;
    gridLayout.verticalSpacing = 5;
    itemComposite.setLayout(gridLayout);

    // Create the item controller(s)
    actionItem = createComboboxItem(itemComposite,
                                    actionLabel,
                                    OrchestratorAction.Action.getLabels(),
                                    OrchestratorAction.Action.getIndex(action.getAction()));
    // Initial field text comes from the copy's current arguments, which is empty unless the action
    // is COPY and the argument is set.
    argument1Item = createBrowseItem(itemComposite,
                                     argument1Label,
                                     getArgument1Text(action));
    argument2Item = createBrowseItem(itemComposite,
                                     argument2Label,
                                     getArgument2Text(action));

    // Plug in a modify listener for the pulldown
    actionItem.item.addModifyListener(new ModifyListener() {
      // The selection index is used directly into getArray(), so getLabels() and getArray() must
      // list the actions in the same order.
      public void modifyText(ModifyEvent event) {

        // Clear and set the object to the new enum type
        action.setAction(OrchestratorAction.Action.getArray()[actionItem.item.getSelectionIndex()]);

        // Reset the arguments for the new enumeration type
        action.setArgument1(null);
        // Arguments chosen for the previous action type no longer apply, so both are cleared and
        // all three decorations reset, even after an OK attempt.
        argument1Item.item.setText(getArgument1Text(action));
        setItemMessage(argument1Item.deco, null);
        action.setArgument2(null);
        argument2Item.item.setText(getArgument2Text(action));
        setItemMessage(argument2Item.deco, null);
        setItemMessage(actionItem.deco, null);

        // Update enablement of argument browsers
        setEnablement();

      }
    });

    // Plug in the selection listener for the browser buttons
    argument1Item.browse.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // setArgument1 leaves the argument unchanged if the nested dialog is cancelled; the text
        // is refreshed either way.
        setArgument1(action);
        argument1Item.item.setText(getArgument1Text(action));
        // Either re-validates the COPY arguments or just clears the decoration, depending on
        // whether OK was already pressed.
        resetArgument1();
      }
    });
    argument1Item.clear.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Clearing sets the argument to null, so getArgument1Text returns an empty string for the
        // field.
        action.setArgument1(null);
        argument1Item.item.setText(getArgument1Text(action));
        resetArgument1();
      }
    });
    argument2Item.browse.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        setArgument2(action);
        argument2Item.item.setText(getArgument2Text(action));
        resetArgument2();
      }
    });
    argument2Item.clear.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        action.setArgument2(null);
        argument2Item.item.setText(getArgument2Text(action));
        resetArgument2();
      }
    });

    // Add the help listeners for the controller
    actionItem.item.addHelpListener(new HelpListener() {
      public void helpRequested(HelpEvent e) {
        // Help requests on each control open a question box with a fixed label and text, parented
        // to the caller's shell.
        MessageBox helpDialog = new MessageBox(parentShell, SWT.ICON_QUESTION |
            SWT.OK);
        helpDialog.setText(Messages.OrchestratedAction_Dialog_HelpLbl_Action);
        helpDialog.setMessage(Messages.OrchestratedAction_Dialog_HelpTxt_Action);
        helpDialog.open();
      }
    });
    argument1Item.item.addHelpListener(new HelpListener() {
      public void helpRequested(HelpEvent e) {
        MessageBox helpDialog = new MessageBox(parentShell, SWT.ICON_QUESTION |
            SWT.OK);
        helpDialog.setText(Messages.OrchestratedAction_Dialog_HelpLbl_Argument1);
        helpDialog.setMessage(Messages.OrchestratedAction_Dialog_HelpTxt_Argument1);
        helpDialog.open();
      }
    });
    argument2Item.item.addHelpListener(new HelpListener() {
      public void helpRequested(HelpEvent e) {
        MessageBox helpDialog = new MessageBox(parentShell, SWT.ICON_QUESTION |
            SWT.OK);
        helpDialog.setText(Messages.OrchestratedAction_Dialog_HelpLbl_Argument2);
        helpDialog.setMessage(Messages.OrchestratedAction_Dialog_HelpTxt_Argument2);
        helpDialog.open();
      }
    });

    // Set the enablement of the controls
    setEnablement();

    // Apply the composite font to all controls
    applyDialogFont(itemComposite);

    // Pass back the top-level composite
    return composite;

  }

  /**
   * Builds one four-cell row (label, read-only text, browse button, clear button) and returns the
   * widgets together, so the listeners and validators can reach each part through one object.
   */
  private final DialogTextItemBandC createBrowseItem(Composite composite,
                                                     String label,
                                                     String value) {

    // Create the data structure to return
    DialogTextItemBandC dialogItem = new DialogTextItemBandC();

    // Add the argument label(s)
    dialogItem.label = new Label(composite, SWT.NONE);
    dialogItem.label.setText(label);
    GridDataFactory.fillDefaults()
                   .hint(SWG_WIDTH_LABEL, -1)
                   .align(SWT.BEGINNING, SWT.CENTER)
                   .applyTo(dialogItem.label);

    // Add the argument field itself
    dialogItem.item = new Text(composite, SWT.LEFT |
        SWT.SINGLE |
        SWT.BORDER);
    dialogItem.item.setText(value);
    dialogItem.item.setEditable(false);
    // A white background keeps the non-editable field looking like an input even though only the
    // buttons change it.
    dialogItem.item.setBackground(Display.getCurrent()
                                         .getSystemColor(SWT.COLOR_WHITE));
    GridDataFactory.fillDefaults()
                   .hint(SWG_WIDTH_FIELD, -1)
                   .applyTo(dialogItem.item);

    // Add the browse button(s)
    dialogItem.browse = new Button(composite, SWT.PUSH | SWT.FLAT);
    dialogItem.browse.setText(DialogTextItemBandC.BrowseLabel);
    GridDataFactory.fillDefaults()
                   .hint(-1, dialogItem.browse.computeSize(10, 10).y)
                   .applyTo(dialogItem.browse);

    // Add the clear button(s)
    dialogItem.clear = new Button(composite, SWT.PUSH | SWT.FLAT);
    dialogItem.clear.setImage(DialogTextItemBandC.ClearImage);
    GridDataFactory.fillDefaults()
                   .hint(-1, dialogItem.clear.computeSize(10, 10).y)
                   .applyTo(dialogItem.clear);

    // Add the control decorator(s)
    dialogItem.deco = new ControlDecoration(dialogItem.item,
                                            SWT.TOP | SWT.LEFT,
                                            composite);

    // Pass back the dialog element
    return dialogItem;

  }

  /**
   * Builds the combo row: label, read-only combo and two placeholders, so the row still fills all
   * four columns of the grid.
   */
  private final DialogComboItem createComboboxItem(Composite composite,
                                                   String label,
                                                   String[] values,
                                                   Integer index) {

    // Create the data structure to return
    DialogComboItem dialogItem = new DialogComboItem();

    // Add the action label(s)
    dialogItem.label = new Label(composite, SWT.NONE);
    dialogItem.label.setText(label);
    GridDataFactory.fillDefaults()
                   .hint(SWG_WIDTH_LABEL, SWG_HEIGHT)
                   .align(SWT.BEGINNING, SWT.CENTER)
                   .applyTo(dialogItem.label);

    // Add the value/argument(s)
    dialogItem.item = new Combo(composite, SWT.READ_ONLY);
    dialogItem.item.setItems(values);
    // select takes an int, so a null index from getIndex would throw NullPointerException while
    // unboxing.
    dialogItem.item.select(index);
    GridDataFactory.fillDefaults()
                   .hint(SWG_WIDTH_COMBO, SWG_HEIGHT)
                   .applyTo(dialogItem.item);

    // Fill the remaining two columns of the row
    GridTools.createPlaceholder(composite);
    GridTools.createPlaceholder(composite);

    // Add the control decorator
    dialogItem.deco = new ControlDecoration(dialogItem.item,
                                            SWT.TOP | SWT.LEFT,
                                            composite);

    // Pass back the data widget and label
    return dialogItem;

  }

  /**
   * Returns the name of the first argument, cast to IResourceDefinition, when the action is COPY
   * and the argument is set; in every other case it returns an empty string, so Text.setText is
   * never given null.
   */
  private final String getArgument1Text(IOrchestratorAction action) {

    String result = "";
    if (action.hasAction()) {
      switch (action.getAction()) {
        case COPY:
          // @formatter:off
          if (action.getArgument1() != null) {
            result = ((IResourceDefinition)action.getArgument1()).getName();
          }
          break;
        default:
          // No extra handlers needed, just don't create arguments
          break;
          // @formatter:on
      }
    }
    return result;

  }

  /**
   * Same result as getArgument1Text, but for the second argument.
   */
  private final String getArgument2Text(IOrchestratorAction orchestratorAction) {

    String result = "";
    if (action.hasAction()) {
      switch (action.getAction()) {
        case COPY:
          // @formatter:off
          if (action.getArgument2() != null) {
            result = ((IResourceDefinition)action.getArgument2()).getName();
          }
          break;
        default:
          // No extra handlers needed, just don't create arguments
          break;
          // @formatter:on
      }
    }
    return result;

  }

  /**
   * Opens the nested modal selection dialog and returns the chosen definition, or null when it is
   * cancelled or a TeamRepositoryException is thrown; callers treat null as "keep the current
   * argument".
   */
  private final IResourceDefinition getDataSetDefinition() {

    // Initialize
    IResourceDefinition dsdef = null;

    try {

      // Create the dialog
      DataSetDefinitionSelectionDialog dialog = new DataSetDefinitionSelectionDialog(parentShell,
          teamRepository,
          projectAreaHandle,
          getDataSetDefinitionFilter(),
          Messages.PackagingDetails_Dialog_HelpDlg_DsDef,
          new ArrayList<Integer>(2) {
            // The anonymous ArrayList subclass fills itself in an instance initializer, and since
            // ArrayList is Serializable it declares a serialVersionUID.
            private static final long serialVersionUID = 1L;
            {
              add(Integer.valueOf(0));
              add(Integer.valueOf(1));
            }
          },
          true,
          systemDefinitionCache);

      // Return the selected definition
      if (dialog.open() == OK) {
        dsdef = dialog.getSelectedDataDefinition();
      }

    } catch (TeamRepositoryException e1) {
      // Return null
    }

    // Pass back the data structure
    return dsdef;

  }

  /**
   * Elements that are not data set definitions always pass, so the other nodes in the viewer stay
   * visible.
   */
  private final ViewerFilter getDataSetDefinitionFilter() {

    return new ViewerFilter() {
      public boolean select(Viewer viewer, Object parentElement, Object element) {

        if (!(element instanceof IDataSetDefinition)) {
          return true;
        }
        IDataSetDefinition dsd = (IDataSetDefinition)element;

        // Hide data set definitions with usage type 2 or 3
        if (dsd.getUsageType() == 2) {
          return false;
        }
        if (dsd.getUsageType() == 3) {
          return false;
        }

        return true;

      }
    };

  }

  /**
   * Retrieve the object associated with this dialog
   */
  public final IOrchestratorAction getDialogObject() {
    // Listeners change this copy as soon as the user acts, so it holds those edits even after
    // Cancel; callers should use it only after OK.
    return action;
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#okPressed()
   */
  @Override
  protected final void okPressed() {

    // Remember that OK was pressed
    okPressed = true;

    // Perform the dialog field validations
    boolean ok = true;

    // Validate the action
    if (action == null || action.hasAction()) {
      // With an action chosen, the action error is cleared; with none, a required-action error is
      // shown and the dialog stays open.
      setItemMessage(actionItem.deco, null);
    } else {
      setItemMessage(actionItem.deco, Messages.OrchestratedAction_Dialog_Error_Required_Action);
      ok = false;
    }

    // Validate the arguments
    if (action != null && action.hasAction()) {
      // Only COPY has argument rules; any other action passes with whatever arguments it holds.
      switch (action.getAction()) {
        case COPY:
          // @formatter:off
          if (!validateArgumentsCopy()) {
            ok = false;
          }
          break;
        default:
          // No extra handlers needed
          break;
          // @formatter:on
      }
    }

    // Close the dialog if all OK
    if (ok) {
      // Reached only when every check passed; the base implementation closes the dialog with the
      // OK return code.
      super.okPressed();
    }

  }

  /**
   * Called after browse or clear on the first argument. Before any OK attempt it only clears that
   * field's error. After one, COPY re-runs validateArgumentsCopy, which updates both fields, so
   * errors follow the user's changes.
   */
  private final void resetArgument1() {

    if (action != null && action.hasAction()) {
      switch (action.getAction()) {
        case COPY:
          if (okPressed) {
            validateArgumentsCopy();
          } else {
            setItemMessage(argument1Item.deco, null);
          }
          break;
        default:
          // No extra handlers needed
          setItemMessage(argument1Item.deco, null);
          break;
      }
    } else if (argument1Item != null) {
      setItemMessage(argument1Item.deco, null);
    }

  }

  /**
   * Mirror of resetArgument1 for the second argument, with the same split between clearing only
   * and re-validating once OK was pressed.
   */
  private final void resetArgument2() {

    if (action != null && action.hasAction()) {
      switch (action.getAction()) {
        case COPY:
          if (okPressed) {
            validateArgumentsCopy();
          } else {
            setItemMessage(argument2Item.deco, null);
          }
          break;
        default:
          // No extra handlers needed
          setItemMessage(argument2Item.deco, null);
          break;
      }
    } else if (argument2Item != null) {
      setItemMessage(argument2Item.deco, null);
    }

  }

  /**
   * Only COPY opens the browser. For any other action, or when no action is set, nothing happens
   * and the argument stays as it was.
   */
  private final void setArgument1(IOrchestratorAction action) {

    if (action.hasAction()) {
      switch (action.getAction()) {
        case COPY:
          // @formatter:off
          Object obj;
          // A null result, from Cancel or a repository error, keeps the previous first argument
          // rather than clearing it.
          if ((obj = getDataSetDefinition()) != null) {
            action.setArgument1(obj);
          }
          break;
        default:
          // No extra handlers needed, just don't create arguments
          break;
          // @formatter:on
      }
    }

  }

  private final void setArgument2(IOrchestratorAction action) {

    if (action.hasAction()) {
      switch (action.getAction()) {
        case COPY:
          // @formatter:off
          Object obj;
          // Same rule as for the first argument: a null result leaves the second argument
          // untouched.
          if ((obj = getDataSetDefinition()) != null) {
            action.setArgument2(obj);
          }
          break;
        default:
          // No extra handlers needed, just don't create arguments
          break;
          // @formatter:on
      }
    }

  }

  /**
   * COPY enables all four argument buttons and no action disables them all. Any other action type
   * leaves the buttons in whatever state they already had.
   */
  private final void setEnablement() {

    if (action.hasAction()) {
      switch (action.getAction()) {
        case COPY:
          // @formatter:off
          argument1Item.browse.setEnabled(true);
          argument1Item.clear.setEnabled(true);
          argument2Item.browse.setEnabled(true);
          argument2Item.clear.setEnabled(true);
          break;
        default:
          // No extra handlers needed, just don't create arguments
          break;
          // @formatter:on
      }
    } else {
      argument1Item.browse.setEnabled(false);
      argument1Item.clear.setEnabled(false);
      argument2Item.browse.setEnabled(false);
      argument2Item.clear.setEnabled(false);
    }

  }

  /**
   * A non-null message shows the standard error image with the message as hover text. Null removes
   * the image, and the final show() leaves the decoration shown so a later error image appears
   * without another show call.
   */
  private final void setItemMessage(ControlDecoration controlDecoration,
                                    String message) {

    if (message != null) {
      controlDecoration.setImage(FieldDecorationRegistry.getDefault()
                                                        .getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
                                                        .getImage());
      controlDecoration.setDescriptionText(message);
    } else {
      controlDecoration.hide();
      controlDecoration.setImage(null);
      controlDecoration.show();
    }

  }

  /**
   * Checks each COPY argument in turn. A missing argument gets a required error. Two set arguments
   * with the same item id each get a same-item error. Otherwise the field's error is cleared.
   * Example: both arguments set to one definition marks both fields and returns false; any error
   * makes the result false.
   */
  private final boolean validateArgumentsCopy() {

    // Perform the dialog field validations
    boolean ok = true;

    // Validate the copy DSN1
    if (argument1Item != null && !action.hasArgument1()) {
      setItemMessage(argument1Item.deco, Messages.OrchestratedAction_Dialog_Error_Required_CopyArg1);
      ok = false;
    } else if ((argument1Item != null && argument2Item != null) && ((IResourceDefinition)action.getArgument1()).sameItemId((IResourceDefinition)action.getArgument2())) {
      setItemMessage(argument1Item.deco, Messages.OrchestratedAction_Dialog_Error_SameItem_CopyArg1);
      ok = false;
    } else {
      setItemMessage(argument1Item.deco, null);
    }

    // Validate the copy DSN2
    if (argument2Item != null && !action.hasArgument2()) {
      setItemMessage(argument2Item.deco, Messages.OrchestratedAction_Dialog_Error_Required_CopyArg2);
      ok = false;
    } else if ((argument1Item != null && argument2Item != null) && ((IResourceDefinition)action.getArgument1()).sameItemId((IResourceDefinition)action.getArgument2())) {
      setItemMessage(argument2Item.deco, Messages.OrchestratedAction_Dialog_Error_SameItem_CopyArg2);
      ok = false;
    } else {
      setItemMessage(argument2Item.deco, null);
    }

    // Pass back status
    return ok;

  }

}
