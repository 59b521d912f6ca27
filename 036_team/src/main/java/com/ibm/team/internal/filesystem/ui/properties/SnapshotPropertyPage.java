/*
 * Shows a snapshot property page built from the element's SnapshotWrapper. The page holds a
 * SnapshotEditPart for the snapshot, followed by a label and a sorted, single-column table. The
 * table's input is a SnapshotComponentsQuery made from the wrapper's repository, workspace and
 * snapshot, and that query is given a JobRunner. performOk writes nothing back and always returns
 * true, so this page saves nothing that was edited in the part.
 */
package com.ibm.team.internal.filesystem.ui.properties;

import com.ibm.team.filesystem.ui.queries.SnapshotComponentsQuery;
import com.ibm.team.filesystem.ui.views.TeamViewSorter;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.SnapshotEditPart;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class SnapshotPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

    /**
     * Package-visible. It is set in createControl and not read again by this class.
     */
    SnapshotEditPart snapshotPart;

    /**
     * Constructor for SnapshotPropertyPage.
     */
    public SnapshotPropertyPage() {
        super();
    }

    /**
     * Builds the page here instead of in createContents. The wrapper is used without a null check,
     * so the element must adapt to SnapshotWrapper.
     */
    public void createControl(Composite parent) {
        final IAdaptable element = getElement();
        final SnapshotWrapper snapshotWrapper = (SnapshotWrapper) element.getAdapter(SnapshotWrapper.class);
        Composite top = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(top);
        GridLayoutFactory.fillDefaults().applyTo(top);

        // Unlike the baseline page, null is passed as the third argument, so no listener is given
        // to the part.
        snapshotPart = new SnapshotEditPart(snapshotWrapper.getRepository(), snapshotWrapper.getSnapshot(), null);
        snapshotPart.createContents(top);

        Label label = new Label(top, SWT.NONE);
        label.setText(Messages.SnapshotPropertyPage_0);
        GridDataFactory.fillDefaults().applyTo(label);
        Table table = new Table(top, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        // With headers hidden, the column's title is not shown as a header.
        table.setHeaderVisible(false);
        SimpleTableViewer viewer = new SimpleTableViewer(table, null, null);
        new LabelColumn(viewer, Messages.SnapshotPropertyPage_1, -1);
        viewer.setSorter(TeamViewSorter.getSnapComparator());
        SnapshotComponentsQuery query = new SnapshotComponentsQuery(snapshotWrapper.getRepository(), snapshotWrapper.getWorkspace(), snapshotWrapper.getSnapshot(),
                new JobRunner(Messages.SnapshotPropertyPage_2, false));
        GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
        viewer.setInput(query);
        
        setControl(top);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.ibm.team.filesystem.ide.ui.property_page_snapshot"); //$NON-NLS-1$
    }

    @Override
    protected Control createContents(Composite parent) {
        // Never called to build this page, because createControl is overridden without calling the
        // superclass version that would call it.
        return null;
    }

    /*
     * @see IPreferencePage#performOk()
     */
    @Override
    public boolean performOk() {
        // Nothing is saved here, so OK always succeeds.
        return true;
    }

}
