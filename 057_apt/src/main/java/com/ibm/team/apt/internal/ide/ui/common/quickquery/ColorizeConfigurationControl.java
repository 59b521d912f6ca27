/*
 * Presents an editable table of colorize descriptions, where each row has an enabled flag, a
 * color, a label and an expression, beside Add, Remove, Up and Down buttons. The list passed in is
 * the working model: the table shows it in list order, and every edit mutates it directly. Each
 * edit goes through added, removed, contentChanged or enablementChanged, which record it in four
 * sets that callers read afterwards to persist only what changed. The expected sequence is to
 * construct the control, call createControls, let the user edit, then call getConfigurations,
 * getStatus and the change getters, and finally call dispose. Subclasses supply new entries
 * through createConfig.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.common.plantype.IColorizeDescription;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.quickquery.QuickQueryParser;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Abstract only because createConfig must be supplied; the table, the buttons and the change
 * tracking are all implemented here.
 */
public abstract class ColorizeConfigurationControl {
    
    /**
     * Pairs a palette RGB value with the display name used for its radio item in the color popup
     * menu.
     */
    private static class ColorDefinition {
        public final RGB fValue;
        public final String fName;
        public ColorDefinition(RGB color, String name) {
            fValue = color;
            fName = name;
        }
    }
    
    /**
     * The fixed palette offered by fillMenu, listed in menu order; a palette item shows as checked
     * when its RGB equals the parsed color of the clicked entry.
     */
    private static ColorDefinition[] DEFAULT_COLORS = {
        new ColorDefinition(new RGB(0x8D, 0xC6, 0x3F), Messages.AbstractSelectQuickColorizeColorAction_GREEN),
        new ColorDefinition(new RGB(0xF7, 0x94, 0x1D), Messages.AbstractSelectQuickColorizeColorAction_ORANGE),
        new ColorDefinition(new RGB(0xE4, 0xD7, 0x3D), Messages.AbstractSelectQuickColorizeColorAction_GOLD),
        new ColorDefinition(new RGB(0x5a, 0xb3, 0xa3), Messages.AbstractSelectQuickColorizeColorAction_TURQUOISE),
        new ColorDefinition(new RGB(0x79, 0x79, 0x79), Messages.AbstractSelectQuickColorizeColorAction_GRAY),
        new ColorDefinition(new RGB(0x34, 0x7a, 0xab), Messages.AbstractSelectQuickColorizeColorAction_DARK_TURQUOISE),
        new ColorDefinition(new RGB(0x43, 0x59, 0xa0), Messages.AbstractSelectQuickColorizeColorAction_BLUE),
        new ColorDefinition(new RGB(0xc7, 0x63, 0x63), Messages.AbstractSelectQuickColorizeColorAction_RED)
    };

    /**
     * Held by reference and mutated in place by add, remove and reorder, so the caller's list
     * reflects every edit; its index order is also the display order and, after getConfigurations,
     * the priority.
     */
    private List<IColorizeDescription> fConfigurations;
    /**
     * Entries created in this session. An entry found here is never also put into fContentChanged
     * or fEnablementChanged, and removing it simply drops it from this set.
     */
    private Set<IColorizeDescription> fAdded = new HashSet<IColorizeDescription>();
    /**
     * Entries that existed before and were deleted; removed clears any content or enablement
     * record for them when they are added here.
     */
    private Set<IColorizeDescription> fRemoved = new HashSet<IColorizeDescription>();
    /**
     * Pre-existing entries whose label, expression, color or priority changed.
     */
    private Set<IColorizeDescription> fContentChanged = new HashSet<IColorizeDescription>();
    /**
     * Pre-existing entries whose enabled flag was toggled; kept apart from fContentChanged so
     * callers can handle the two kinds of change separately.
     */
    private Set<IColorizeDescription> fEnablementChanged = new HashSet<IColorizeDescription>();
    
    /**
     * Forwards the editor's content-assist command to the expression text field; it starts
     * disabled and is enabled only while the expression cell editor control is active.
     */
    private class ContentAssistAction extends Action {
        public ContentAssistAction() {
            setEnabled(false);
        }
        
        @Override
        public void run() {
            // The query text field is created lazily with the first expression cell editor, so
            // before any expression edit it is null.
            if ((fQueryTextField == null) || (fQueryTextField.isDisposed())) {
                return;
            }
            IAction delegate = fQueryTextField.getAction("org.eclipse.ui.edit.text.contentAssist.proposals"); //$NON-NLS-1$
            delegate.run();
        }
    }
    
    /**
     * Returned by getAction, so a host can bind the content-assist key to the expression editor.
     */
    private ContentAssistAction fContentAssistAction = new ContentAssistAction();
    private TableViewer fTableViewer;
    /**
     * Wraps the Text of the expression cell editor; it is set once, on the first getCellEditor
     * call of the expression column.
     */
    private QuickQueryTextField fQueryTextField;
    private Button fAddButton;
    private Button fRemoveButton;
    private Button fUpButton;
    private Button fDownButton;
    /**
     * The current color popup menu; a new click on the color column replaces it.
     */
    private Menu fColorMenu;
    private final QuickQueryParser fQuickQueryParser;
    
    /**
     * Owns every image created by the label providers and the color menu; those images live until
     * dispose.
     */
    private LocalResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    
    public ColorizeConfigurationControl(QuickQueryParser quickQueryParser, List<IColorizeDescription> configurations) {
        fQuickQueryParser = quickQueryParser;
        fConfigurations = configurations;
    }

    /**
     * Treats the new list as a fresh baseline by clearing all four change sets; the viewer is
     * refreshed only when createControls has already built it.
     */
    public void setConfigurations(List<IColorizeDescription> configurations) {
        fConfigurations = configurations;
        fAdded.clear();
        fRemoved.clear();
        fContentChanged.clear();
        fEnablementChanged.clear();
        if (fTableViewer != null) {
            fTableViewer.setInput(fConfigurations);
        }
    }
    
    /**
     * Renumbers priorities so that each one equals the entry's list index, and marks each
     * renumbered entry as changed. For example, removing A from [A(0), B(1), C(2)] leaves B(1) at
     * index 0 and C(2) at index 1; both are reset and recorded. Marking goes through
     * contentChanged, which updates the viewer, so this relies on createControls having run.
     */
    public List<IColorizeDescription> getConfigurations() {
        for (int i = 0; i < fConfigurations.size(); i++) {
            IColorizeDescription configuration = fConfigurations.get(i);
            if (configuration.getPriority() != i) {
                configuration.setPriority(i);
                contentChanged(configuration);
            }
        }
        return fConfigurations;
    }
    
    /**
     * These getters return the live tracking sets, which later edits and setConfigurations keep
     * changing.
     */
    public Collection<IColorizeDescription> getAddedConfigs() {
        return fAdded;
    }
    
    public Collection<IColorizeDescription> getContentChangedConfigs() {
        return fContentChanged;
    }
    
    public Collection<IColorizeDescription> getEnablementChangedConfigs() {
        return fEnablementChanged;
    }
    
    public Collection<IColorizeDescription> getRemovedConfigs() {
        return fRemoved;
    }
    
    /**
     * Reports an error for the first entry whose expression is null or only whitespace, passing
     * its zero-based index to the message; an empty list, or one where every entry has a nonblank
     * expression, yields OK.
     */
    public IStatus getStatus() {
        for (int i = 0; i < fConfigurations.size(); i++) {
            IColorizeDescription configuration = fConfigurations.get(i);
            String expression = configuration.getExpression();
            if (expression == null || expression.trim().length() == 0) {
                return new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), 0, MessageFormat.format(Messages.ColorizeDialog_MESSAGE_MISSING_EXPRESSION, i), null);
            }
        }
        return Status.OK_STATUS;
    }
    
    /**
     * Only the content-assist command id is served; any other id yields null.
     */
    public Action getAction(String id) {
        if ("org.eclipse.ui.edit.text.contentAssist.proposals".equals(id)) { //$NON-NLS-1$
            return fContentAssistAction;
        }
        return null;
    }

    /**
     * Builds a two-column grid with the table on the left and the button column on the right, then
     * sets the input last, once every column and listener exists.
     */
    public void createControls(final Composite parent) {
        Composite tableGroup = new Composite(parent, SWT.NONE);
        tableGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(tableGroup);
        tableGroup.setBackground(parent.getBackground());
        
        // MULTI lets Remove act on several rows at once; Up and Down need exactly one selected
        // row.
        fTableViewer = new TableViewer(tableGroup, SWT.MULTI|SWT.BORDER|SWT.FULL_SELECTION|SWT.V_SCROLL);
        fTableViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        Table table = fTableViewer.getTable();
        GridData gridData = new GridData(GridData.FILL_BOTH);
        table.setLayoutData(gridData);
        fTableViewer.setContentProvider(new ArrayContentProvider());
        // The sorter orders rows by their index in fConfigurations, so a refresh after reordering
        // shows the new order.
        fTableViewer.setSorter(new ConfigurationSorter());
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        // The column creators cast table.getLayout() to TableLayout, so it must be installed
        // before they run.
        TableLayout tableLayout = new TableLayout();
        table.setLayout(tableLayout);

        // Column order matters: the mouse listener treats column 0 as enablement and column 1 as
        // color.
        createEnablementColumn(fTableViewer);
        createColorColumn(fTableViewer);
        createLabelColumn(fTableViewer);
        createExpressionColumn(fTableViewer);
        
        fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                updateActions(selection);
            }
        });

        // clicks on the first two columns toggle enablement or open the color menu
        table.addListener(SWT.MouseUp, new Listener() { 
            // Reacts only to the left button (1) and the right button (3); any other button is
            // ignored.
            public void handleEvent (Event event) {
               if (event.button != 1 && event.button != 3) { 
                   return;
               }
               TableItem item = table.getItem (new Point (event.x, event.y));
               if (item == null) {
                   return; 
               }
               // Finds the column under the click by summing column widths from the left. For
               // example, with widths 22 and 22, x=30 lies between 22 and 44 and so hits column 1.
               // The bounds are exclusive, so a click exactly on a column edge hits no column.
               int startX = 0;
               TableColumn[] columns = table.getColumns();
               for (int i = 0; i < columns.length; i++) {
                   TableColumn tableColumn = columns[i];
                   int endX = startX + tableColumn.getWidth();
                   if (event.x > startX && event.x < endX) {
                       IColorizeDescription config = (IColorizeDescription) item.getData();
                       switch (i) {
                       case 0:
                           // The flag is toggled on the model directly, and enablementChanged then
                           // records it and redraws the row.
                           config.setEnabled(!config.isEnabled());
                           enablementChanged(config);
                           return;
                       case 1: {
                           // Only one color menu is kept; the previous one is disposed before a
                           // new one is built for the clicked entry.
                           if (fColorMenu != null && !fColorMenu.isDisposed()) {
                               fColorMenu.dispose();
                           }
                           fColorMenu = new Menu(table);
                           fillMenu(fColorMenu, config);
                           // Places the popup 16 pixels right of the column's left edge and 16
                           // pixels below the row top, converted to display coordinates through
                           // the table's parent.
                           Point loc = table.getParent().toDisplay(startX + 16, item.getBounds().y + 16);
                           fColorMenu.setLocation(loc.x, loc.y);
                           fColorMenu.setVisible(true);
                           return;
                       }
                       }
                       // Clicks in the label or expression columns fall through here; their
                       // editing support handles them.
                       return;
                   }
                    startX = endX;
               }
            }
         });
        
        Composite buttonContainer = new Composite(tableGroup, SWT.NONE);
        buttonContainer.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        GridLayoutFactory.fillDefaults().applyTo(buttonContainer);
        buttonContainer.setBackground(tableGroup.getBackground());
        
        fAddButton = new Button(buttonContainer, SWT.NONE);
        fAddButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fAddButton.setText(Messages.ColorizeDialog_BUTTON_ADD);
        fAddButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Appends the new entry at the end, records it as added, and selects it and
                // scrolls it into view.
                IColorizeDescription newConfig = createConfig();
                added(newConfig);
            }
        });

        fRemoveButton = new Button(buttonContainer, SWT.NONE);
        fRemoveButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fRemoveButton.setText(Messages.ColorizeDialog_BUTTON_REMOVE);
        fRemoveButton.addSelectionListener(new SelectionAdapter() {
            @SuppressWarnings("unchecked") //$NON-NLS-1$
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each selected entry is removed from the list and the viewer, and its change
                // records are settled by removed.
                StructuredSelection selection = (StructuredSelection) fTableViewer.getSelection();
                for (Iterator<IColorizeDescription> it = selection.iterator(); it.hasNext();) {
                    IColorizeDescription deleted = it.next();
                    removed(deleted);
                }
            }
        });
        
        fUpButton = new Button(buttonContainer, SWT.NONE);
        fUpButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fUpButton.setText(Messages.ColorizeDialog_BUTTON_UP);
        fUpButton.addSelectionListener(new SelectionAdapter() {
            @SuppressWarnings("unchecked") //$NON-NLS-1$
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Relies on updateActions, which enables Up only for a single selection at index >
                // 0. For example, the entry at index 2 swaps priority with the one at index 1 and
                // then moves to index 1.
                IColorizeDescription selectedConfig = (IColorizeDescription) ((StructuredSelection) fTableViewer
                        .getSelection()).getFirstElement();
                int index = fConfigurations.indexOf(selectedConfig);
                swapPriority(fConfigurations.get(index), fConfigurations.get(index - 1));
                fConfigurations.remove(index);
                fConfigurations.add(index - 1, selectedConfig);
                // The refresh re-sorts by the new list order, and the buttons are re-evaluated
                // because the selected entry's index has changed.
                fTableViewer.refresh();
                updateActions((IStructuredSelection) fTableViewer.getSelection());
            }
        });

        fDownButton = new Button(buttonContainer, SWT.NONE);
        fDownButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fDownButton.setText(Messages.ColorizeDialog_BUTTON_DOWN);
        fDownButton.addSelectionListener(new SelectionAdapter() {
            @SuppressWarnings("unchecked") //$NON-NLS-1$
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Mirror of Up: enabled only when the single selected entry is not last, and it
                // moves to index + 1 after swapping priorities.
                IColorizeDescription selectedConfig = (IColorizeDescription) ((StructuredSelection) fTableViewer
                        .getSelection()).getFirstElement();
                int index = fConfigurations.indexOf(selectedConfig);
                swapPriority(fConfigurations.get(index), fConfigurations.get(index + 1));
                fConfigurations.remove(index);
                fConfigurations.add(index + 1, selectedConfig);
                fTableViewer.refresh();
                updateActions((IStructuredSelection) fTableViewer.getSelection());
            }
        });
        fTableViewer.setInput(fConfigurations);
    }
    
    /**
     * Releases only the images held by the resource manager; the widgets belong to the parent
     * composite.
     */
    public void dispose() {
        fResourceManager.dispose();
    }

    /**
     * Exchanges the two priorities and marks both entries as changed, so persisting them stores
     * the new order.
     */
    protected void swapPriority(IColorizeDescription c1, IColorizeDescription c2) {
        int p1 = c1.getPriority();
        c1.setPriority(c2.getPriority());
        c2.setPriority(p1);
        contentChanged(c1);
        contentChanged(c2);
    }

    /**
     * A fixed 22-pixel column showing an on or off icon; clicks in it are handled by the table's
     * mouse listener, not by editing support.
     */
    private void createEnablementColumn(TableViewer tableViewer) {
        Table table = tableViewer.getTable();
        TableColumn column = new TableColumn(tableViewer.getTable(), SWT.LEFT);
        TableLayout tableLayout = (TableLayout) table.getLayout();
        tableLayout.addColumnData(new ColumnPixelData(22));
        TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, column);
        viewerColumn.setLabelProvider(new CellLabelProvider() {

            @Override
            public void update(ViewerCell cell) {
                IColorizeDescription config = (IColorizeDescription) cell.getElement();
                boolean enabled = config.isEnabled();
                // The resource manager caches the image per descriptor, so repeated updates do not
                // create new images.
                cell.setImage(fResourceManager.createImage(enabled ? ImagePool.COLORIZE_ON : ImagePool.COLORIZE_OFF));
            }
            
        });
    }

    /**
     * A fixed 22-pixel column showing a swatch of the entry's stored color string, parsed to RGB.
     */
    private void createColorColumn(TableViewer tableViewer) {
        Table table = tableViewer.getTable();
        TableColumn column = new TableColumn(tableViewer.getTable(), SWT.LEFT);
        TableLayout tableLayout = (TableLayout) table.getLayout();
        tableLayout.addColumnData(new ColumnPixelData(22));
        TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, column);
        viewerColumn.setLabelProvider(new CellLabelProvider() {

            @Override
            public void update(ViewerCell cell) {
                IColorizeDescription config = (IColorizeDescription) cell.getElement();
                String colorCode = config.getValue();
                RGB color = QuickQueryColorUtil.parseColor(colorCode);
                cell.setImage(fResourceManager.createImage(new ColorSelectionImageDescriptor(fResourceManager.getDevice(), color)));
            }
            
        });
    }

    /**
     * The label column takes weight 30 of the remaining width and edits its text in place.
     */
    private void createLabelColumn(TableViewer tableViewer) {
        Table table = tableViewer.getTable();
        TableColumn column = new TableColumn(tableViewer.getTable(), SWT.LEFT);
        column.setText(Messages.ColorizeDialog_COLUMN_LABEL);
        TableLayout tableLayout = (TableLayout) table.getLayout();
        tableLayout.addColumnData(new ColumnWeightData(30));
        TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, column);
        viewerColumn.setEditingSupport(new EditingSupport(tableViewer) {
            
            // One text editor is created lazily and reused for every row in this column.
            private CellEditor fCellEditor;

            @Override
            protected void setValue(Object element, Object value) {
                // The viewer passes the row element and the text editor's String value; any other
                // types fail the legality assertions before the model is touched.
                Assert.isLegal(element instanceof IColorizeDescription);
                Assert.isLegal(value instanceof String);
                ((IColorizeDescription) element).setLabel((String) value);
                contentChanged((IColorizeDescription) element);
            }

            @Override
            protected Object getValue(Object element) {
                return ((IColorizeDescription) element).getLabel();
            }

            @Override
            protected CellEditor getCellEditor(Object element) {
                if (fCellEditor == null) {
                    fCellEditor = new TextCellEditor(fTableViewer.getTable());
                }
                return fCellEditor;
            }

            @Override
            protected boolean canEdit(Object element) {
                return true;
            }
            
        });
        viewerColumn.setLabelProvider(new CellLabelProvider() {

            @Override
            public void update(ViewerCell cell) {
                cell.setText(((IColorizeDescription) cell.getElement()).getLabel());
            }
            
        });
    }

    /**
     * The expression column takes weight 60 and edits through a text editor that also offers query
     * content assist.
     */
    private void createExpressionColumn(TableViewer tableViewer) {
        Table table = tableViewer.getTable();
        TableColumn column = new TableColumn(tableViewer.getTable(), SWT.LEFT);
        column.setText(Messages.ColorizeDialog_COLUMN_EXPRESSION);
        TableLayout tableLayout = (TableLayout) table.getLayout();
        tableLayout.addColumnData(new ColumnWeightData(60));
        TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, column);
        viewerColumn.setEditingSupport(new EditingSupport(tableViewer) {
            
            private CellEditor fCellEditor;

            @Override
            protected void setValue(Object element, Object value) {
                Assert.isLegal(element instanceof IColorizeDescription);
                Assert.isLegal(value instanceof String);
                ((IColorizeDescription) element).setExpression((String) value);
                contentChanged((IColorizeDescription) element);
            }

            @Override
            protected Object getValue(Object element) {
                return ((IColorizeDescription) element).getExpression();
            }

            @Override
            protected CellEditor getCellEditor(Object element) {
                if (fCellEditor == null) {
                    // The editor subclass keeps the cell editor open while focus moves to the
                    // completion proposal popup.
                    fCellEditor = new TextCellEditor(fTableViewer.getTable()) {

                        @Override
                        protected void focusLost() {
                            // Losing focus to the proposal popup must not commit and close the
                            // editor; any other focus loss goes through the normal handling.
                            if (!fQueryTextField.hasProposalPopupFocus()) {
                                super.focusLost();
                            }
                        }

                        @Override
                        protected boolean dependsOnExternalFocusListener() {
                            // let focusLost() decide, so the completion proposal popup
                            // can take focus without closing the editor
                            return false;
                        }
                        
                        
                    };
                    // Enables the content-assist action only while the editor's control is active,
                    // so the shortcut does nothing outside expression editing.
                    Control control = fCellEditor.getControl();
                    Listener listener= new Listener() {
                        public void handleEvent(Event event) {
                            if (event.type == SWT.Activate) {
                                fContentAssistAction.setEnabled(true);
                            } else if (event.type == SWT.Deactivate) {
                                fContentAssistAction.setEnabled(false);
                            }
                        }
                    };
                    control.addListener(SWT.Activate, listener);
                    control.addListener(SWT.Deactivate, listener);

                    // Wraps the editor's Text so that the parser can drive completion proposals
                    // for expressions.
                    fQueryTextField = new QuickQueryTextField((Text) control);
                    fQueryTextField.setQuickQueryParser(fQuickQueryParser);
                }
                return fCellEditor;
            }

            @Override
            protected boolean canEdit(Object element) {
                return true;
            }
            
        });
        viewerColumn.setLabelProvider(new CellLabelProvider() {

            @Override
            public void update(ViewerCell cell) {
                cell.setText(((IColorizeDescription) cell.getElement()).getExpression());
            }
            
        });
    }
    
    /**
     * Subclasses return a new, unsaved entry; added then assigns its priority and registers it.
     */
    protected abstract IColorizeDescription createConfig();
    
    /**
     * The priority equals the list size, so the new entry is last. For example, with three entries
     * it gets priority 3 and index 3.
     */
    protected void added(IColorizeDescription configuration) {
        configuration.setPriority(fConfigurations.size());
        fConfigurations.add(configuration);
        fAdded.add(configuration);
        fTableViewer.add(configuration);
        fTableViewer.setSelection(new StructuredSelection(configuration), true);
    }
    
    /**
     * Entries already in fAdded are not recorded, because they will be saved whole; the assertion
     * requires that a removed entry is never edited.
     */
    protected void contentChanged(IColorizeDescription configuration) {
        if (!fAdded.contains(configuration)) {
            Assert.isTrue(!fRemoved.contains(configuration));
            fContentChanged.add(configuration);
        }
        fTableViewer.update(configuration, null);
    }
    
    /**
     * Follows the same rules as contentChanged, but records in the enablement set so that toggles
     * stay distinguishable.
     */
    protected void enablementChanged(IColorizeDescription configuration) {
        if (!fAdded.contains(configuration)) {
            Assert.isTrue(!fRemoved.contains(configuration));
            fEnablementChanged.add(configuration);
        }
        fTableViewer.update(configuration, null);
    }
    
    /**
     * A new entry that is removed again leaves no record at all. For a pre-existing entry, any
     * pending content or enablement change is dropped and only the removal is kept.
     */
    protected void removed(IColorizeDescription configuration) {
        fConfigurations.remove(configuration);
        if (!fAdded.remove(configuration)) {
            fContentChanged.remove(configuration);
            fEnablementChanged.remove(configuration);
            fRemoved.add(configuration);
        }
        fTableViewer.remove(configuration);
    }
    
    /**
     * Remove works on any non-empty selection, while Up and Down need exactly one row. With three
     * entries, index 0 enables Down only, index 2 enables Up only, and an entry not in the list
     * (index -1) enables neither.
     */
    protected void updateActions(IStructuredSelection selection) {
        fRemoveButton.setEnabled(selection.size() > 0);
        if (selection.size() == 1) {
            IColorizeDescription configuration = (IColorizeDescription) selection.getFirstElement();
            int selectionIndex = fConfigurations.indexOf(configuration);
            fUpButton.setEnabled(selectionIndex > 0);
            fDownButton.setEnabled(selectionIndex != -1 && selectionIndex < fConfigurations.size() - 1);
        } else {
            fUpButton.setEnabled(false);
            fDownButton.setEnabled(false);
        }
    }
    
    /**
     * Orders rows by position in the backing list, so the display always mirrors fConfigurations.
     */
    private class ConfigurationSorter extends ViewerSorter {

        @Override
        @SuppressWarnings("unchecked")
        public int compare(Viewer viewer, Object e1, Object e2){
            return fConfigurations.indexOf(e1) - fConfigurations.indexOf(e2);
        }

    }
    
    /**
     * Adds one radio item per palette color, carrying its RGB as item data, then a separator and a
     * final item whose null data marks it as the custom-color dialog entry.
     */
    private void fillMenu(Menu menu, final IColorizeDescription config) {
        ColorMenuListener menuListener = new ColorMenuListener(config);
        for (ColorDefinition colorDefinition : DEFAULT_COLORS) {
            MenuItem item = new MenuItem(menu, SWT.RADIO);
            item.setData(colorDefinition.fValue);
            item.setSelection(colorDefinition.fValue.equals(QuickQueryColorUtil.parseColor(config.getValue())));
            item.setText(colorDefinition.fName);
            item.addSelectionListener(menuListener);
            ImageDescriptor imageDescriptor = new ColorSelectionImageDescriptor(fTableViewer.getTable().getDisplay(), colorDefinition.fValue);
            item.setImage(fResourceManager.createImageWithDefault(imageDescriptor));
        }
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem item = new MenuItem(menu, SWT.NONE);
        item.setData(null);
        item.addSelectionListener(menuListener);
        item.setText(Messages.AbstractSelectQuickColorizeColorAction_MENUITEM_OPEN_COLORDIALOG);
    }

    /**
     * Bound to a single entry, so every item in one menu recolors the entry that was clicked.
     */
    private class ColorMenuListener extends SelectionAdapter {
        private final IColorizeDescription fConfig;

        ColorMenuListener(IColorizeDescription config) {
            fConfig = config;
        }

        @SuppressWarnings("unchecked") //$NON-NLS-1$
        @Override
        public void widgetSelected(SelectionEvent e) {
            // Perform action if the selection is true.
            MenuItem item = (MenuItem) e.widget;
            // Null data identifies the dialog item; cancelling the dialog returns null and leaves
            // the color unchanged.
            if (item.getData() == null) {
                ColorDialog colorDialog = new ColorDialog(fTableViewer.getTable().getShell());
                colorDialog.setText(Messages.AbstractSelectQuickColorizeColorAction_COLORDIALOG_TITLE);
                RGB color = colorDialog.open();
                if (color != null) {
                    setColor(color);
                }
            } else if (item.getSelection()) {
                setColor((RGB) item.getData());
            }
        }

        /**
         * Stores the color as its serialized string form and records the entry as content changed,
         * which also redraws its swatch.
         */
        private void setColor(RGB color) {
            fConfig.setValue(QuickQueryColorUtil.serializeColor(color));
            contentChanged(fConfig);
        }
    }

}
