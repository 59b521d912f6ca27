/*
 * Orders the report domain tree so folders come first, then reports, then queries, by ranking each
 * element and comparing ranks before anything else. Elements of the same kind are ordered by their
 * descriptor names. Among folders, a system folder whose item id matches the report-templates id
 * is placed after the others. Unrecognised elements rank with folders, and pairs not handled here
 * fall back to the default sorter behaviour.
 */
package com.ibm.team.reports.ide.ui.internal.domain;

import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.ide.ui.internal.nodes.FolderNode;
import com.ibm.team.reports.ide.ui.internal.nodes.QueryNode;
import com.ibm.team.reports.ide.ui.internal.nodes.ReportNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * The {@link ViewerSorter} for folders, reports and queries in the report domain tree.
 */
public final class ReportViewSorter extends ViewerSorter {
    /**
     * Unknown element types get rank 1, so they sort alongside folders rather than after queries.
     */
    public int category(Object element) {
        if (element instanceof FolderNode) {
            return 1;
        }
        if (element instanceof ReportNode) {
            return 2;
        }
        if (element instanceof QueryNode) {
            return 3;
        }
        return 1;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        int cat1 = category(e1);
        int cat2 = category(e2);

        // Ranks are only 1 to 3, so the subtraction cannot overflow. For example, a report (2)
        // against a query (3) gives -1, placing the report first.
        if (cat1 != cat2) {
            return cat1 - cat2;
        }

        
        if (e1 instanceof ReportNode && e2 instanceof ReportNode) {
            IReportDescriptor desc1 = ((ReportNode) e1).getDescriptor();
            IReportDescriptor desc2 = ((ReportNode) e2).getDescriptor();
            return compareStrings(desc1.getName(), desc2.getName());
        }
        if (e1 instanceof QueryNode && e2 instanceof QueryNode) {
            IReportQueryDescriptor desc1 = ((QueryNode) e1).getDescriptor();
            IReportQueryDescriptor desc2 = ((QueryNode) e2).getDescriptor();
            return compareStrings(desc1.getName(), desc2.getName());
        }
        if (e1 instanceof FolderNode && e2 instanceof FolderNode) {

            IFolderDescriptor folderDesc1 = ((FolderNode) e1).getDescriptor();
            IFolderDescriptor folderDesc2 = ((FolderNode) e2).getDescriptor();

            // special cases

            if (folderDesc1.isSystem() && folderDesc1.getItemId().equals(FolderNode.REPORT_TEMPLATES_FOLDER_ITEMID)) {
                // The first folder is checked before the second, so the report-templates folder
                // sorts after the other folder whatever the names are.
                return 1;
            }

            if (folderDesc2.isSystem() && folderDesc2.getItemId().equals(FolderNode.REPORT_TEMPLATES_FOLDER_ITEMID)) {
                return -1;
            }

            return compareStrings(folderDesc1.getName(), folderDesc2.getName());

        }
        // Reached when equal ranks come from different types, such as an unrecognised element
        // beside a folder.
        return super.compare(viewer, e1, e2);
    }

    private int compareStrings(String name1, String name2) {
        // Uses the comparator inherited from the sorter rather than plain String ordering.
        return getComparator().compare(name1, name2);
    }
}
