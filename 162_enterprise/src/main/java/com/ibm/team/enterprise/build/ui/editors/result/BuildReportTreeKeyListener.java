/*
 * Triggers the shared cell handling when Enter is pressed in the build report tree. The action
 * depends on the focus cell's column, as decided in doEvent. The constructor passes every argument
 * straight to the shared base class.
 */
package com.ibm.team.enterprise.build.ui.editors.result;

import com.ibm.team.enterprise.internal.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.repository.client.ITeamRepository;

import java.net.URI;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/**
 * SWT Key listener for the build report tree page.
 */
public class BuildReportTreeKeyListener extends BuildReportTreeEventListener implements KeyListener {

    /**
     * Constructor.
     *
     * @param cellManager
     * @param teamRepository
     * @param buildDefUUID
     * @param buildmapMap
     * @param uuidStateIDVersionIDMap
     * @param componentUUIDNameMap
     * @param sysDefCache
     * @param needInputs
     * @param resourcePrefix
     * @param isZos
     */
    public BuildReportTreeKeyListener(
            TreeViewerFocusCellManager cellManager,
            ITeamRepository teamRepository,
            String buildDefUUID,
            Map<URI, IBuildMap> buildmapMap,
            Map<String, String> uuidStateIDVersionIDMap,
            Map<String, String> componentUUIDNameMap,
            Map<String, ISystemDefinition> sysDefCache,
            boolean needInputs,
            String resourcePrefix,
            boolean personal,
            boolean isZos,
            boolean isFailed) {
        super(cellManager, teamRepository, buildDefUUID, buildmapMap, uuidStateIDVersionIDMap, componentUUIDNameMap, sysDefCache, needInputs, resourcePrefix, personal, isZos, isFailed);
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
     */
    public void keyPressed(KeyEvent e) {
        // Only the carriage return key code runs doEvent. Every other key is ignored.
        if (SWT.CR == e.keyCode) {
            doEvent();
        }
    }

    /**
     * Key releases are ignored. All handling happens on key press.
     */
    public void keyReleased(KeyEvent e) {
    }

}
