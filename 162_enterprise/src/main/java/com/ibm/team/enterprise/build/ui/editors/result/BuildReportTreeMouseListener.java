/*
 * Triggers the shared cell handling when a cell of the build report tree is double-clicked. The
 * action depends on the focus cell's column, as decided in doEvent. The constructor passes every
 * argument straight to the shared base class.
 */
package com.ibm.team.enterprise.build.ui.editors.result;

import com.ibm.team.enterprise.internal.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.repository.client.ITeamRepository;

import java.net.URI;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewerFocusCellManager;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

/**
 * SWT Mouse Listener for the build report tree page.
 */
public class BuildReportTreeMouseListener extends BuildReportTreeEventListener implements MouseListener {

    /**
     * Constructor.
     *
     * @param cellManager
     * @param teamRepository
     * @param buildDefUUID
     * @param buildMapMap
     * @param uuidStateIDVersionIDMap
     * @param componentUUIDNameMap
     * @param sysDefCache
     * @param needInputs
     * @param resourcePrefix
     * @param isZos
     */
    public BuildReportTreeMouseListener(
            TreeViewerFocusCellManager cellManager,
            ITeamRepository teamRepository,
            String buildDefUUID,
            Map<URI, IBuildMap> buildMapMap,
            Map<String, String> uuidStateIDVersionIDMap,
            Map<String, String> componentUUIDNameMap,
            Map<String, ISystemDefinition> sysDefCache,
            boolean needInputs,
            String resourcePrefix,
            boolean personal,
            boolean isZos,
            boolean isFailed) {
        super(cellManager, teamRepository, buildDefUUID, buildMapMap, uuidStateIDVersionIDMap, componentUUIDNameMap, sysDefCache, needInputs, resourcePrefix, personal, isZos, isFailed);
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
     */
    public void mouseDoubleClick(MouseEvent e) {
        // doEvent reads the cell manager's focus cell rather than this event's coordinates.
        doEvent();
    }

    /**
     * Single clicks do nothing here. Only mouseDoubleClick acts.
     */
    public void mouseDown(MouseEvent e) {
    }

    public void mouseUp(MouseEvent e) {
    }

}
