/*
 * Turns a work item link tag into a memento and, when the link is clicked, opens an editor for
 * each work item it names. start reads the tag once, storing the common link data through extract
 * and the parsed UUID list on the memento. showClickResult later builds one work item handle per
 * UUID against the memento's repository and passes the opening to the UI thread, keeping the order
 * of UUIDs in the tag.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.detailhandler;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ide.ui.process.providers.AbstractLinkDetailHandler;
import com.ibm.team.filesystem.ide.ui.process.providers.ITagDetailHandlerContext;
import com.ibm.team.filesystem.ide.ui.process.providers.ITagMemento;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.ArrayList;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.xml.sax.Attributes;

/**
 * Handler for workitem link tags
 * 
 */
@SuppressWarnings({ "restriction", "nls" })
public class WorkItemDetailLinkHandler extends AbstractLinkDetailHandler<WorkItemLinkMemento> {

    public ITagMemento start(ITagDetailHandlerContext ctx, String uri, String localName, String qName, Attributes atts) {
        WorkItemLinkMemento memento = new WorkItemLinkMemento(this);
        memento.extract(atts);
        // The attribute holds UUIDs separated by whitespace, so "a b" gives two ids, and a run of
        // spaces or tabs counts as one separator.
        String[] ids = atts.getValue("uuids").split("\\s+"); //$NON-NLS-1$ //$NON-NLS-2$
        memento.uuids = new ArrayList<UUID>(ids.length);
        for (String id : ids) {
            memento.uuids.add(UUID.valueOf(id));
        }
        return memento;
    }

    @Override
    public void showClickResult(WorkItemLinkMemento memento, final IWorkbenchWindow wbw, SubMonitor monitor) throws FileSystemException {
        // With no page there is nowhere to open editors, so the click does nothing.
        final IWorkbenchPage page = findWorkbenchPage(wbw);
        if (page == null) {
            return;
        }
        final ArrayList<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>(memento.uuids.size());
        final ITeamRepository repo = memento.getRepository();
        for (UUID uuid : memento.uuids) {
            IWorkItemHandle handle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(repo, uuid, null);
            handles.add(handle);
        }
        Shell shell = wbw.getShell();
        if (shell == null) {
            return;
        }
        // Editors must be opened on the display thread; asyncExec queues the work and returns
        // without waiting, which is why page and handles are final.
        shell.getDisplay().asyncExec(new Runnable() {

            public void run() {
                for (IWorkItemHandle handle : handles) {
                    WorkItemUI.openEditor(page, handle);
                }
            }
        });

    }
}
