package com.ibm.team.git.service.internal.util;

import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/**
 *
 *         Util class for the Process Model
 */
public class ProcessUtils {

    /**
     * Returns true if the process area represents a project area
     *
     * @param baseService
     * @param hProcessArea
     * @return
     * @throws TeamRepositoryException
     */
    public static boolean IsAProjectArea(AbstractService baseService, IProcessAreaHandle hProcessArea)
            throws TeamRepositoryException {
        GitServiceUtils.Assert(
                ((baseService != null) && (hProcessArea != null)),
                NLS.bind(Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
                        "ProcessUtils.IsAProjectArea()"), //$NON-NLS-1$
                IllegalArgumentException.class);

        IProcessArea pa = ItemUtils.FetchItemFromHandle(baseService, hProcessArea, IProcessArea.class);
        IProjectAreaHandle hProjectArea = pa.getProjectArea();
        // A project area's project area is itself, so the ids match only when hProcessArea is a
        // project area. A team area points to a different item.
        return (hProcessArea.sameItemId(hProjectArea));
    }

    /**
     * Builds the process area hierarchy (depth first)
     *
     * @param baseService
     * @param tah
     * @param hRoot
     * @param hProcessAreas
     * @throws TeamRepositoryException
     */
    public static void BuildProcessAreaHierarchy(AbstractService baseService, ITeamAreaHierarchy tah,
            IProcessAreaHandle hRoot, List<IProcessAreaHandle> hProcessAreas) throws TeamRepositoryException {
        GitServiceUtils.Assert(
                ((baseService != null) && (tah != null) && (hRoot != null) && (hProcessAreas != null)),
                NLS.bind(Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
                        "ProcessUtils.BuildProcessAreaHierarchy()"), //$NON-NLS-1$
                IllegalArgumentException.class);

        IProcessArea pa = ItemUtils.FetchItemFromHandle(baseService, hRoot, IProcessArea.class);

        // Skips if is already found
        if (hProcessAreas.contains(pa.getItemHandle()))
            return;

        // Recording the area before visiting its children keeps the list in depth-first pre-order,
        // root first. It also lets the contains check stop a second visit to an area reached
        // twice.
        hProcessAreas.add((IProcessAreaHandle) pa.getItemHandle());

        // A project area's children are the hierarchy's root team areas. Any other area is treated
        // as a team area, so hRoot must be a project area or a team area known to tah.
        Set children = (pa instanceof IProjectArea) ? tah.getRoots() : tah.getChildren((ITeamAreaHandle) pa);
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            // Each child is visited fully before the next sibling. Recursion depth equals the
            // depth of the team area tree.
            BuildProcessAreaHierarchy(baseService, tah, (IProcessAreaHandle) iterator.next(), hProcessAreas);
        }
    }

    /**
     * Returns true if both ProcessArea belong to the same ProjectArea
     *
     * @param baseService
     * @param hProcessArea1
     * @param hProcessArea2
     * @return
     */
    public static boolean BelongsToSameProjectArea(AbstractService baseService, IProcessAreaHandle hProcessArea1,
            IProcessAreaHandle hProcessArea2) throws TeamRepositoryException {
        GitServiceUtils.Assert(
                ((baseService != null) && (hProcessArea1 != null) && (hProcessArea2 != null)),
                NLS.bind(Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
                        "ProcessUtils.BelongsToSameProjectArea()"), //$NON-NLS-1$
                IllegalArgumentException.class);

        IProcessArea pa1 = ItemUtils.FetchItemFromHandle(baseService, hProcessArea1, IProcessArea.class);
        IProcessArea pa2 = ItemUtils.FetchItemFromHandle(baseService, hProcessArea2, IProcessArea.class);
        // Areas are compared by project area item id, not handle identity. Passing the same area
        // twice returns true.
        return pa1.getProjectArea().sameItemId(pa2.getProjectArea());
    }

    /**
     * Returns true if that ProcessArea is a child of the parent ProcessArea.
     *
     * @param baseService
     * @param tah         team area hierarchy holding area relationship
     * @param hParent     parent area
     * @param hChild      actual area
     * @return true if the hChild is descendant of the hParent
     * @throws TeamRepositoryException
     */
    public static boolean IsChildProcessArea(AbstractService baseService, ITeamAreaHierarchy tah,
            IProcessAreaHandle hParent, ITeamAreaHandle hChild) throws TeamRepositoryException {
        GitServiceUtils.Assert(
                ((baseService != null) && (tah != null) && (hParent != null) && (hChild != null)),
                NLS.bind(Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
                        "ProcessUtils.IsChildProcessArea()"), //$NON-NLS-1$
                IllegalArgumentException.class);

        ITeamAreaHandle hDirectParent;

        // Parent is project area?
        ITeamArea child = ItemUtils.FetchItemFromHandle(baseService, hChild, ITeamArea.class);
        // Every team area belongs to its project area, so a project-area parent matches without
        // walking the tree.
        if (child.getProjectArea().sameItemId(hParent))
            return true;

        // Move up the process area hierarchy until we reach the top of the hierarchy or find the parent area
        for (;;) {
            // Loops moving up
            hDirectParent = tah.getParent(hChild);
            // A null parent means the walk reached a root team area without meeting hParent. The
            // walk starts at hChild's parent, so hChild equal to a team area hParent gives false.
            if (hDirectParent == null)
                break;
            else if (hDirectParent.sameItemId(hParent))
                return true; // Yes it is
            else
                hChild = hDirectParent;
        }

        // Not found, not a child (could be a sibling)
        return false;
    }
}
