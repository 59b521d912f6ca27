/*
 * Supplies the text for the two-column history table: column 0 shows when an item was modified and
 * column 1 shows who modified it. The contributor name is looked up in the repository's item
 * manager. If it is not known yet, a background job fetches it and then refreshes just that row on
 * the UI thread, while the cell shows empty text in the meantime.
 */
package com.ibm.team.build.internal.ui.history;

import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;

public class AuditableHistoryLabelProvider extends LabelProvider implements ITableLabelProvider {

    /**
     * Viewer whose rows are labelled; the background contributor fetch uses it to reach the table
     * and to refresh a single row.
     */
    private final TableViewer fViewer;

    public AuditableHistoryLabelProvider(TableViewer viewer) {
        super();
        fViewer= viewer;
    }

    public Image getColumnImage(Object element, int columnIndex) {
        // not supported at this time
        return null;
    }

    /**
     * Column 0 gives the modification time and column 1 the modifier's name; an element that is
     * not an IItem, or any other column index, yields null.
     */
    public String getColumnText(Object element, int columnIndex) {
        if (element instanceof IItem) {
            final IItem item= (IItem)element;
            switch (columnIndex) {
            case 0:
                Date modified= item.modified();
                // A missing timestamp shows the localized unknown-time text instead of failing on
                // null.
                String dateString= modified != null
                        ? TimeFormatHelper.getDateString(modified.getTime())
                        : BuildUIHistoryMessages.AuditableHistoryLabelProvider_UNKNOWN_TIME;
                return dateString;
            case 1:
                final IContributorHandle modifiedBy= item.getModifiedBy();
                // Asks only for a copy the item manager already knows; null means the contributor
                // has not been fetched, which leads to the background fetch below.
                final IContributor contributor= (IContributor)((ITeamRepository)item.getOrigin()).itemManager().getSharedItemIfKnown(modifiedBy);
                if (contributor != null)
                    return contributor.getName();

                // fetch the contributor in the background and refresh the row once it is known
                new Job(BuildUIHistoryMessages.AuditableHistoryLabelProvider_FETCHING_CONTRIBUTOR) {
                    protected IStatus run(IProgressMonitor monitor) {
                        try {
                            // Runs on the job's thread, not the UI thread; the fetched item only
                            // serves as a signal, since the row update below calls getColumnText
                            // again to look the contributor up.
                            final IItem fetched= ((ITeamRepository)item.getOrigin()).itemManager().fetchCompleteItem(modifiedBy, 0, monitor);
                            final Table table= fViewer.getTable();
                            // The table may be disposed before the fetch ends, and widgets may
                            // only be touched on their display thread, hence this check plus the
                            // repeated one inside the runnable.
                            if (!table.isDisposed())
                                table.getDisplay().asyncExec(new Runnable() {
                                    public void run() {
                                        if (fetched != null && !table.isDisposed())
                                            fViewer.update(element, null);
                                    }
                                });
                        } catch (TeamRepositoryException e) {
                            // A failed fetch is logged, the cell stays blank and the job still
                            // returns OK.
                            BuildUIPlugin.log(e);
                        }

                        return Status.OK_STATUS;
                    }
                }.schedule();
                // Empty text stands in until the background update fills in the name.
                return "";
            default:
                // unknown column
                return null;
            }
        }
        return null;
    }
}
