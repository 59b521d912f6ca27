/*
 * Orders the children of the query navigator. When both elements have the identical class and are
 * query descriptors or team-area folders, they are compared by name with a locale-aware collator.
 * Otherwise each class is looked up in a fixed rank table, and unranked classes sort after ranked
 * ones.
 */
package com.ibm.team.workitem.rcp.ui.internal.navigator;

import com.ibm.icu.text.Collator;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class QueryDomainViewerSorter extends ViewerSorter {
    private Collator fCollator;
    
    /**
     * Lower ranks sort first; lookups use getClass(), so only an element whose exact class is a
     * key receives a rank.
     */
    private static Map<Class<?>, Integer> fgOrderMap;
    static {
        fgOrderMap = new HashMap<Class<?>, Integer>();
        fgOrderMap.put(PendingUpdateAdapter.class, 0);
        fgOrderMap.put(IQueryDescriptor.class, 10);
        fgOrderMap.put(PersonalQueryFolder.class, 20);
        fgOrderMap.put(SharedQueryFolder.class, 30);
        fgOrderMap.put(ProjectAreaQueryFolder.class, 40);
        fgOrderMap.put(TeamAreaQueryFolder.class, 50);
        fgOrderMap.put(IndividuallySharedQueryFolder.class, 60);
    }

    public QueryDomainViewerSorter() {
        super();
        // Collator for the default locale, so names compare by language rules rather than by
        // character codes.
        fCollator = Collator.getInstance();
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        // Name comparison needs identical classes; same-class elements of any other type fall
        // through to the rank table.
        if (e1.getClass().equals(e2.getClass())) {
            if (e1 instanceof IQueryDescriptor) {
                IQueryDescriptor qd1 = (IQueryDescriptor) e1;
                IQueryDescriptor qd2 = (IQueryDescriptor) e2;
                return fCollator.compare(qd1.getName(), qd2.getName());
            } else if (e1 instanceof TeamAreaQueryFolder) {
                ITeamArea ta1 = ((TeamAreaQueryFolder)e1).getTeamArea();
                ITeamArea ta2 = ((TeamAreaQueryFolder)e2).getTeamArea();
                return fCollator.compare(ta1.getName(), ta2.getName());
            }
        }
        // sort known element types into a fixed order; unknown types go last
        Integer i1 = fgOrderMap.get(e1.getClass());
        Integer i2 = fgOrderMap.get(e2.getClass());
        // Returns 1 whenever e1 is unranked, whatever e2 is; for two ranked elements such as a
        // personal folder (20) and a shared folder (30), 20.compareTo(30) is negative, so the
        // personal folder comes first.
        if (i1 == null) return 1;
        if (i2 == null) return -1;
        return i1.compareTo(i2);
    }
}
