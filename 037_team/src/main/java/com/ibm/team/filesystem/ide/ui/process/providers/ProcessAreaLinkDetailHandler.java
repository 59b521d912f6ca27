/*
 * Turns a process-area-link tag in advisor markup into a link that opens a project area or team
 * area editor. start reads the tag's attributes into a new memento, and end writes the collected
 * link text either as plain text or as a hyperlink carrying the memento's runnable.
 * showClickResult takes such a memento and opens the matching editor for the stored UUID and
 * repository.
 */
package com.ibm.team.filesystem.ide.ui.process.providers;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.IWorkbenchWindow;
import org.xml.sax.Attributes;

/**
 * <code>
 * &lt;process-area-link name="..." process-area-uuid="..." process-area-type="team|project"/&gt;
 * </code>
 *
 */
public class ProcessAreaLinkDetailHandler extends AbstractLinkDetailHandler<ProcessAreaLinkMemento> {
    @Override
    public ITagMemento start(ITagDetailHandlerContext ctx, String uri, String localName, String qName, Attributes attr) {
        ProcessAreaLinkMemento memento = new ProcessAreaLinkMemento(this);
        memento.name = attr.getValue("name");
        memento.paUuid = UUID.valueOf(attr.getValue("process-area-uuid"));
        String type = attr.getValue("process-area-type");
        
        // Any value other than exactly "project" or "team", including a missing attribute, gives
        // UNKNOWN; end then writes the text without a link, and showClickResult does nothing.
        if ("project".equals(type)) {
            memento.type = ProcessAreaLinkMemento.LinkType.PROJECT_AREA;
        } else if ("team".equals(type)) {
            memento.type = ProcessAreaLinkMemento.LinkType.TEAM_AREA;
        } else {
            memento.type = ProcessAreaLinkMemento.LinkType.UNKNOWN;
        }
        
        memento.extract(attr);
        return memento;
    }
    
    @Override
    public void showClickResult(ProcessAreaLinkMemento memento, IWorkbenchWindow window, SubMonitor monitor) throws FileSystemException {
        if (memento.type == ProcessAreaLinkMemento.LinkType.PROJECT_AREA) {
            // The handle is created with no state id, then tied to the memento's repository
            // through setOrigin before the editor opens on its processAreaOverview page.
            IProjectAreaHandle paHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(memento.paUuid, null);
            ((ItemHandle)paHandle).setOrigin(memento.getRepository());
            EditorUtilities.openProjectAreaEditor(window.getActivePage(), paHandle, "processAreaOverview");
        } else if (memento.type == ProcessAreaLinkMemento.LinkType.TEAM_AREA) {
            ITeamAreaHandle taHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(memento.paUuid, null);
            ((ItemHandle)taHandle).setOrigin(memento.getRepository());
            EditorUtilities.openTeamAreaEditor(window.getActivePage(), taHandle, "processAreaOverview");
        }
    }

    @Override
    public void end(ITagDetailHandlerContext ctx, ProcessAreaLinkMemento memento) {
        // Unknown links keep their text as is; the others become hyperlinks with a fixed tooltip.
        if (memento.type == ProcessAreaLinkMemento.LinkType.UNKNOWN) {
            ctx.getOutputBuffer().append(memento.linkText);
        } else {
            ctx.getLinkWriter().writeHyperlink(memento.linkText.toString(), "Open Process Area", ctx.getOutputBuffer(), memento.getRunnable());
        }
    }
}
