/*
 * Shows and edits the display settings of a flow diagram in a tabbed property sheet: layout
 * direction, edge router, animation speed, the node-count warning limit and four display toggles.
 * Each user change is sent through the diagram's command stack as a SetPropertyCommand; the layout
 * button sends a LayoutCommand instead. The section also observes the diagram model, and each
 * property notification refreshes only the matching control. setInput must run first to supply the
 * edit part. aboutToBeShown and aboutToBeHidden add and remove the model observer, so they must
 * stay paired.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.properties;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.LayoutCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.SetPropertyCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisDiagramEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram.PropertyId;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

public class DiagramPropertySection extends AbstractPropertySection implements Observer {
    
    /**
     * Set by setInput and read by every other method except createControls. refresh,
     * aboutToBeShown, aboutToBeHidden and all widget listeners need it to be set.
     */
    private FlowVisDiagramEditPart diagramEditPart;
    private CCombo layoutDirection;
    private CCombo router;
    private Text animationText;
    private Text warnAddingFlowNodes;
    private Button showRepositoryWorkspaceNames;
    private Button showStreamOwners;
    private Button showDefaultLabels;
    private Button showOnlyCurrent;

    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        TabbedPropertySheetWidgetFactory widgetFactory = getWidgetFactory();
        Composite composite = widgetFactory.createComposite(parent);

        Composite layoutComposite = widgetFactory.createComposite(composite);
        widgetFactory.createCLabel(layoutComposite, Messages.DiagramPropertySection_0);
        layoutDirection = widgetFactory.createCCombo(layoutComposite);
        // Each row pairs an item label with the direction constant that the command stores. A
        // row's position is also the combo item index.
        final Object[][] comboData = new Object[][] {
            { Messages.DiagramPropertySection_1, PositionConstants.SOUTH }, 
            { Messages.DiagramPropertySection_2, PositionConstants.EAST }
        };
        // the combo data maps each value to its item index
        for (int i = 0; i < comboData.length; i++) {
            Object[] data = comboData[i];
            layoutDirection.add(data[0].toString());
            // CCombo data keys are strings, so the constant is stored as its decimal string.
            // refreshLayoutDirection builds the same key from the model's integer to find the item
            // to select.
            layoutDirection.setData(data[1].toString(), i);
        }
        layoutDirection.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                // The selected index picks a row, so item 1 sends PositionConstants.EAST. Going
                // through the command stack makes the change undoable, under label _3.
                Integer direction = (Integer) comboData[layoutDirection.getSelectionIndex()][1];
                getDiagram().getUtil()
                    .getCommandStack()
                    .execute(new SetPropertyCommand(getDiagram(),
                            PropertyId.LAYOUT_DIRECTION, direction, Messages.DiagramPropertySection_3));
            }
        });
        // The button runs a LayoutCommand on the edit part and reads no combo value or model field
        // itself.
        Button layoutButton = widgetFactory.createButton(layoutComposite, Messages.DiagramPropertySection_4, SWT.PUSH);
        layoutButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                getDiagram().getUtil()
                    .getCommandStack()
                    .execute(new LayoutCommand(diagramEditPart));
            }
        });
        GridDataFactory.fillDefaults().applyTo(layoutButton);
        // Three columns put the label, the combo and the button on one line.
        GridLayoutFactory.fillDefaults().spacing(5, 4).numColumns(3).generateLayout(layoutComposite);

        Composite routerComposite = widgetFactory.createComposite(composite);
        widgetFactory.createCLabel(routerComposite, Messages.DiagramPropertySection_5);
        router = widgetFactory.createCCombo(routerComposite);
        // The router values are 0 and 1, in item order. The same string-key scheme lets
        // refreshRouter map a model value of 1 back to item 1.
        final Object[][] routerComboData = new Object[][] {
            { Messages.DiagramPropertySection_6, 0 }, 
            { Messages.DiagramPropertySection_7, 1 }
        };
        for (int i = 0; i < routerComboData.length; i++) {
            Object[] data = routerComboData[i];
            router.add(data[0].toString());
            router.setData(data[1].toString(), i);
        }
        router.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                // The selected index picks the router value from routerComboData, and the change
                // is executed as an undoable command.
                Integer direction = (Integer) routerComboData[router.getSelectionIndex()][1];
                getDiagram().getUtil()
                    .getCommandStack()
                    .execute(new SetPropertyCommand(getDiagram(),
                            PropertyId.ROUTER, direction, Messages.DiagramPropertySection_8));
            }
        });
        // The label and combo fill the first two of the three cells.
        GridLayoutFactory.fillDefaults().spacing(5, 4).numColumns(3).generateLayout(routerComposite);

        Composite animationComposite = widgetFactory.createComposite(composite);
        widgetFactory.createCLabel(animationComposite, Messages.DiagramPropertySection_9);
        animationText = widgetFactory.createText(animationComposite, "");
        // These bounds (0 and 999) match the ones setAnimationSpeed passes to verifyInteger, so
        // typing and committing use the same range.
        animationText.addVerifyListener(new IntegerVerifyListener(0, 999));
        // The value is committed only on focus loss or on Return (the traverse listener below),
        // not on every keystroke.
        animationText.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                setAnimationSpeed();
            }
        });
        animationText.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_RETURN) {
                    setAnimationSpeed();
                }
            }
        });
        GridLayoutFactory.fillDefaults().spacing(5, 4).numColumns(3).generateLayout(animationComposite);
        
        Composite warnAddingFlowsNodesComposite = widgetFactory.createComposite(composite);
        widgetFactory.createCLabel(warnAddingFlowsNodesComposite, Messages.DiagramPropertySection_11);
        warnAddingFlowNodes = widgetFactory.createText(warnAddingFlowsNodesComposite, "");
        // Lower bound -1 and no upper bound (null), the same bounds that setWarnAddingFlowNodes
        // uses when committing.
        warnAddingFlowNodes.addVerifyListener(new IntegerVerifyListener(-1, null));
        warnAddingFlowNodes.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                setWarnAddingFlowNodes();
            }
        });
        warnAddingFlowNodes.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_RETURN) {
                    setWarnAddingFlowNodes();
                }
            }
        });
        GridLayoutFactory.fillDefaults().spacing(5, 4).numColumns(3).generateLayout(warnAddingFlowsNodesComposite);

        // The check buttons sit below the row composites. Each toggle sends its own
        // SetPropertyCommand with the button's new state.
        showRepositoryWorkspaceNames = widgetFactory.createButton(composite, Messages.DiagramPropertySection_13, SWT.CHECK);
        showRepositoryWorkspaceNames.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                boolean isShowWorkspaceNames = showRepositoryWorkspaceNames.getSelection();
                // The command label depends on the new state, so the undo entry distinguishes
                // switching on from switching off.
                String label = isShowWorkspaceNames ? Messages.DiagramPropertySection_14 : Messages.DiagramPropertySection_15;
                getDiagram().getUtil().getCommandStack().execute(
                        new SetPropertyCommand(getDiagram(),
                                PropertyId.SHOW_REPOSITORY_WORKSPACE_NAME, isShowWorkspaceNames, label));
            }
        });

        showStreamOwners = widgetFactory.createButton(composite, Messages.DiagramPropertySection_24, SWT.CHECK);
        showStreamOwners.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                boolean isShowStreamOwners = showStreamOwners.getSelection();
                String label = isShowStreamOwners ? Messages.DiagramPropertySection_25 : Messages.DiagramPropertySection_26;
                getDiagram().getUtil().getCommandStack().
                    execute(new SetPropertyCommand(getDiagram(),
                                PropertyId.SHOW_STREAM_OWNER, isShowStreamOwners, label));
            }
        });

        showDefaultLabels = widgetFactory.createButton(composite, Messages.DiagramPropertySection_16, SWT.CHECK);
        showDefaultLabels.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }
            
            public void widgetSelected(SelectionEvent e) {
                boolean isShowDefaultLabels = showDefaultLabels.getSelection();
                String label = isShowDefaultLabels ? Messages.DiagramPropertySection_17 : Messages.DiagramPropertySection_18;
                getDiagram().getUtil().getCommandStack().execute(new SetPropertyCommand(
                        getDiagram(), PropertyId.SHOW_DEFAULT_LABELS, isShowDefaultLabels, label));
            }
        });

        showOnlyCurrent = widgetFactory.createButton(composite, Messages.DiagramPropertySection_19, SWT.CHECK);
        showOnlyCurrent.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }
            
            public void widgetSelected(SelectionEvent e) {
                boolean isShowOnlyCurrent = showOnlyCurrent.getSelection();
                String label = isShowOnlyCurrent ? Messages.DiagramPropertySection_20 : Messages.DiagramPropertySection_21; 
                getDiagram().getUtil().getCommandStack().execute(new SetPropertyCommand(
                        getDiagram(), PropertyId.SHOW_ONLY_CURRENT, isShowOnlyCurrent, label));
            }
        });

        // With the default single column, each row composite and each check button stacks
        // vertically, with 6-pixel margins around them.
        GridLayoutFactory.fillDefaults().margins(6, 6).spacing(5, 4).generateLayout(composite);
    }

    /**
     * The model is read from the edit part on each call, so the listeners act on whatever edit
     * part setInput last supplied.
     */
    private FlowVisDiagram getDiagram() {
        return diagramEditPart.getModel();
    }
    
    /**
     * Accepts only a structured selection whose first element is a FlowVisDiagramEditPart; any
     * later elements are ignored. Any other selection or element raises IllegalArgumentException
     * naming the rejected class.
     */
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sSelection = (IStructuredSelection) selection;
            Object input = sSelection.getFirstElement();
            if (input instanceof FlowVisDiagramEditPart) {
                diagramEditPart = (FlowVisDiagramEditPart) input;
            } else
                throw new IllegalArgumentException(input.getClass().toString());
        } else
            throw new IllegalArgumentException(selection.getClass().toString());
    }

    /**
     * Resyncs all eight controls from the model, whereas update does this for only one property at
     * a time.
     */
    public void refresh() {
        refreshLayoutDirection();
        refreshRouter();
        refreshAnimationSpeed();
        refreshWarnAddingFlowNodes();
        refreshShowRepositoryWorkspaceNames();
        refreshShowStreamOwners();
        refreshShowDefaultLabels();
        refreshShowOnlyCurrent();
    }

    private void refreshShowOnlyCurrent() {
        showOnlyCurrent.setSelection(getDiagram().isShowOnlyCurrent());
    }

    private void refreshShowDefaultLabels() {
        showDefaultLabels.setSelection(getDiagram().isShowDefaultLabels());
    }

    private void refreshShowRepositoryWorkspaceNames() {
        showRepositoryWorkspaceNames.setSelection(getDiagram().isShowRepositoryWorkspaceName());
    }

    private void refreshShowStreamOwners() {
        showStreamOwners.setSelection(getDiagram().isShowStreamOwner());
    }

    private void refreshWarnAddingFlowNodes() {
        // Writes the model value back into the field, replacing any uncommitted text.
        warnAddingFlowNodes.setText(Integer.toString(getDiagram().getWarnAddingFlowNodes()));
    }

    private void refreshAnimationSpeed() {
        animationText.setText(Integer.toString(getDiagram().getAnimationSpeed()));
    }

    /**
     * Looks up the item index stored under the string form of the model's direction. If the model
     * holds a constant that has no combo row, getData returns null and item 0 is selected.
     */
    private void refreshLayoutDirection() {
        int index = 0;
        int direction = getDiagram().getLayoutDirection();
        Object indexObj = layoutDirection.getData(Integer.toString(direction));
        if (indexObj != null && indexObj instanceof Integer) {
            index = (Integer) indexObj;
        }
        layoutDirection.select(index);
    }

    /**
     * Same lookup as refreshLayoutDirection: a model router value of 1 finds key "1" and selects
     * item 1, while an unknown value falls back to item 0.
     */
    private void refreshRouter() {
        int index = 0;
        int direction = getDiagram().getRouter();
        Object indexObj = router.getData(Integer.toString(direction));
        if (indexObj != null && indexObj instanceof Integer) {
            index = (Integer) indexObj;
        }
        router.select(index);
    }

    /**
     * Removes the observer added by aboutToBeShown, so a hidden section receives no model
     * notifications.
     */
    public void aboutToBeHidden() {
        diagramEditPart.getModel().deleteObserver(this);
    }

    public void aboutToBeShown() {
        diagramEditPart.getModel().addObserver(this);
    }

    /**
     * getArg extracts a PropertyId from the notification argument. A null result, or an id not
     * handled by the switch, leaves every control unchanged.
     */
    public void update(Observable o, Object arg) {
        PropertyId id = FlowVisEditPart.getArg(PropertyId.class, arg);
        if (id != null) {
            switch (id) {
            case ROUTER:
                refreshRouter();
                break;
            case LAYOUT_DIRECTION:
                refreshLayoutDirection();
                break;
            case ANIMATION_SPEED:
                refreshAnimationSpeed();
                break;
            case WARN_ADDING_FLOWS_NODES:
                refreshWarnAddingFlowNodes();
                break;
            case SHOW_REPOSITORY_WORKSPACE_NAME:
                refreshShowRepositoryWorkspaceNames();
                break;
            case SHOW_STREAM_OWNER:
                refreshShowStreamOwners();
                break;
            case SHOW_DEFAULT_LABELS:
                refreshShowDefaultLabels();
                break;
            case SHOW_ONLY_CURRENT:
                refreshShowOnlyCurrent();
                break;
            }
        }
    }

    /**
     * Example: the model speed is 200. A field reading "200" only refreshes the text, and no
     * command is added to the undo stack. A field reading "350" executes a command with 350.
     * Return followed by focus loss calls this twice; once the model holds 350, the second call
     * just refreshes. A null verify result restores the model's value into the field.
     */
    private void setAnimationSpeed() {
        Integer speed = IntegerVerifyListener.verifyInteger(animationText.getText(), 0, 999);
        if (speed == null || speed.intValue() == getDiagram().getAnimationSpeed()) {
            refreshAnimationSpeed();
        } else {
            getDiagram().getUtil().getCommandStack()
                .execute(new SetPropertyCommand(getDiagram(),
                        PropertyId.ANIMATION_SPEED, speed, Messages.DiagramPropertySection_22));
        }
    }

    /**
     * Same commit rule as setAnimationSpeed, with -1 as the lowest accepted limit and no upper
     * bound. A rejected or unchanged value puts the model's limit back into the field instead of
     * executing a command.
     */
    private void setWarnAddingFlowNodes() {
        Integer warnAddingFlowNodesLimit = IntegerVerifyListener.verifyInteger(warnAddingFlowNodes.getText(), -1, null);
        if (warnAddingFlowNodesLimit == null || warnAddingFlowNodesLimit.intValue() == getDiagram().getWarnAddingFlowNodes()) {
            refreshWarnAddingFlowNodes();
        } else {
            getDiagram().getUtil().getCommandStack()
                .execute(new SetPropertyCommand(getDiagram(),
                        PropertyId.WARN_ADDING_FLOWS_NODES, warnAddingFlowNodesLimit, Messages.DiagramPropertySection_23));
        }
    }
}
