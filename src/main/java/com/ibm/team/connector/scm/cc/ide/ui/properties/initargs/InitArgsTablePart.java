/*
 * Builds the init args section of a properties page: a caption, a sorted single-selection table,
 * and a button that starts editing the selected row. Rows come from a map as InitArgsRow objects,
 * and InitArgsTableColumns supplies the columns, labels and elements through the shared providers.
 * Only the value column can be edited, through the cell modifier and a text cell editor. That
 * modifier also records whether anything changed. Callers read the edited rows back with
 * getUpdatedInitArgsList and check hasInitArgsChanged.
 */
package com.ibm.team.connector.scm.cc.ide.ui.properties.initargs;

import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.common.ScmConnContentProvider;
import com.ibm.team.connector.scm.cc.ide.ui.common.ScmConnTableViewer;
import com.ibm.team.connector.scm.cc.ide.ui.common.ScmConnViewerLabelProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * InitArgsTablePart is the part of the UI for the init args table and its button 
 * 
 *
 */
public class InitArgsTablePart
{
    private static final int NUM_VISIBLE_TABLEROWS = 10;

    private ScmConnTableViewer m_viewer;
    private Button m_changeButton;
    private boolean m_bArgsChanged = false;

    /**
     * The parent is laid out with GridData, and both labels span nNumColumns so they take whole
     * rows. map is iterated directly by populateTable, so it must not be null.
     */
    public InitArgsTablePart(Composite parent, int nNumColumns, Map<String, String> map)
    {
        // An empty label used as a blank spacer row above the caption.
        Label label = new Label(parent, SWT.NONE);
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = nNumColumns;
        label.setLayoutData(data);

        label = new Label(parent, SWT.NONE);
        label.setText(Messages.InitArgsTablePart_INITARGS_TABLE_LABEL);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = nNumColumns;
        label.setLayoutData(data);

        // Make and set up the table viewer 
        m_viewer = new ScmConnTableViewer(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        Table table = m_viewer.getTable();
        InitArgsTableColumns columns = new InitArgsTableColumns();
        columns.createTableColumns(table);
        m_viewer.setLabelProvider(new ScmConnViewerLabelProvider(columns));
        m_viewer.setContentProvider(new ScmConnContentProvider(columns));
        
        // Set size for table
        data = new GridData(GridData.FILL_HORIZONTAL);
        // Asks for room for ten rows: with an item height of 20 that is 200 pixels, and
        // computeTrim adds the header and borders to get the height hint.
        int tableHeight = m_viewer.getTable().getItemHeight() * NUM_VISIBLE_TABLEROWS;
        Rectangle trim = m_viewer.getTable().computeTrim(0, 0, 0, tableHeight);
        data.heightHint = trim.height;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        data.verticalAlignment = SWT.FILL;
        data.verticalSpan = 4;
        data.horizontalSpan = 2;
        m_viewer.getTable().setLayoutData(data);

        // Editing is checked per column property. That property is an enum constant name, set
        // below by setColumnProperties.
        m_viewer.setCellModifier(new ICellModifier()
        {
            public boolean canModify(Object element, String property)
            {
                return InitArgsTableColumns.isColumnEditable(property);
            }

            // Returns the value for any property, since only the value column has a cell editor.
            public Object getValue(Object element, String property)
            {
                InitArgsRow row = (InitArgsRow) element;
                return row.getValue();
            }

            public void modify(Object element, String property, Object value)
            {
                // When editing happens in the table, JFace passes the TableItem. Only this path
                // marks the part as changed and refreshes the row's labels.
                if (element instanceof TableItem)
                {
                    TableItem item = ((TableItem) element);
                    InitArgsRow rowElement = (InitArgsRow) item.getData();
                    // Concatenating with the empty string turns the editor's object back into a
                    // String.
                    rowElement.setNewValue(property, value + InteropConstants.EMPTY_STRING); // Convert back to a string
                    m_bArgsChanged = true;
                    m_viewer.update(item.getData(), null);
                }
                else if (element instanceof InitArgsRow)
                {
                    InitArgsRow rowElement = (InitArgsRow) element;
                    rowElement.setNewValue(property, value + InteropConstants.EMPTY_STRING); // Convert back to a string
                }
            }
        });

        // Property names must line up by index with the cell editors. Index 0 (name) has no
        // editor, and index 1 (value) gets a text editor.
        InitArgsTableColumns.setColumnProperties(m_viewer);
        m_viewer.setCellEditors(new CellEditor[] {
                null, new TextCellEditor(m_viewer.getTable())
        });

        // Only sort the elements based on the friendly name
        m_viewer.setComparator(new ViewerComparator()
        {
            // Rows are compared by friendly name only, so "q.alpha" sorts before "p.zeta" because
            // "alpha" comes before "zeta".
            @Override
            public int compare(Viewer viewer, Object e1, Object e2)
            {
                if (e1 instanceof InitArgsRow)
                {
                    e1 = ((InitArgsRow) e1).getFriendlyName();
                }

                if (e2 instanceof InitArgsRow)
                {
                    e2 = ((InitArgsRow) e2).getFriendlyName();
                }

                return super.compare(viewer, e1, e2);
            }
        });

        // Run after the providers and comparator are set, so the first input is already labelled
        // and sorted.
        populateTable(map);

        m_changeButton = new Button(parent, SWT.NONE);
        m_changeButton.setText(Messages.InitArgsTablePart_CHANGE_VALUE_BUTTON);
        // Starts disabled, and the selection listener below turns it on once a row is selected.
        m_changeButton.setEnabled(false);
        m_changeButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Opens an editor on every editable column of the selected row. With the current
                // columns that is only the value column, ordinal 1.
                for (InitArgsTableColumns.InitArgsColumns col : InitArgsTableColumns.InitArgsColumns.values())
                {
                    if (col.isEditable())
                    {
                        m_viewer.editElement(m_viewer.getElementAt(m_viewer.getTable().getSelectionIndex()), col.ordinal());
                    }
                }
            }
        });

        m_viewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                // getSelectionIndex is -1 when nothing is selected, which keeps the button off.
                m_changeButton.setEnabled(m_viewer.getTable().getSelectionIndex() >= 0);
            }
        });

        // Trailing filler label after the button in the grid.
        label = new Label(parent, SWT.NONE);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        label.setLayoutData(data);
    }

    /**
     * Populate the viewer with the initargs from the properties retrieved
     */
    public void populateTable(Map<String, String> map)
    {
        // Each map entry becomes one row, and the new list replaces the viewer input. The changed
        // flag is not reset.
        ArrayList<InitArgsRow> list = new ArrayList<InitArgsRow>();
        
        Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
        
        while (iter.hasNext())
        {
            Map.Entry<String, String> entry = iter.next();
            list.add(new InitArgsRow(entry.getKey(), entry.getValue()));
        }

        m_viewer.setInput(list);
    }

    /**
     * @return - Get the updated init args list
     */
    public ArrayList<InitArgsRow> getUpdatedInitArgsList()
    {
        // Rows are read from the table items in their sorted display order. These are the same
        // InitArgsRow objects the cell modifier edits, so they carry the current values.
        ArrayList<InitArgsRow> list = new ArrayList<InitArgsRow>();
        TableItem[] rows = m_viewer.getTable().getItems();
        
        for (TableItem row : rows)
        {
            Object obj = row.getData();
            if (obj instanceof InitArgsRow)
            {
                list.add((InitArgsRow) obj);
            }
        }

        return list;
    }

    /**
     * @return - True if there has been any change to the init args list
     *           False otherwise
     */
    public boolean hasInitArgsChanged()
    {
        // Set only by an in-table edit, and it stays true even if a value is edited back to what
        // it was.
        return m_bArgsChanged;
    }

    public void setControlsDisabled(boolean bDisabled)
    {
        // Disables the table and the change button together.
        m_viewer.getTable().setEnabled(!bDisabled);
        m_changeButton.setEnabled(!bDisabled);
    }
}
