/*
 * Turns a component link tag into a memento that holds the component's UUID, and when the link is
 * clicked it fetches the complete component from the memento's repository and opens it in the
 * component editor. start runs while the tag is parsed and only records the id. showClickResult
 * runs later with a progress monitor, does the fetch, and then hands the opening of the editor to
 * the display thread.
 */
package com.ibm.team.filesystem.ide.ui.process.providers;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditorInput;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.xml.sax.Attributes;

public class ComponentLinkDetailHandler extends AbstractLinkDetailHandler<ComponentLinkMemento> {

    public ComponentLinkDetailHandler() {
    }

    @Override
    public ITagMemento start(ITagDetailHandlerContext ctx, String uri, String localName, String qName, Attributes attr) {
        final ComponentLinkMemento m = new ComponentLinkMemento(this);
        m.extract(attr);
        // The id is read after extract, and showClickResult later builds the component handle from
        // it.
        m.componentId = UUID.valueOf(attr.getValue("component-uuid")); //$NON-NLS-1$
        return m;
    }

    @Override
    public void showClickResult(ComponentLinkMemento m, final IWorkbenchWindow window, SubMonitor monitor) throws FileSystemException {
        final IWorkbenchPage page = findWorkbenchPage(window);
        // Without a page there is nowhere to open the editor, so the click does nothing and
        // nothing is fetched.
        if (page == null) {
            return;
        }
        // The handle is created without a state id, so the fetch is keyed only on the component's
        // item id.
        IComponentHandle compHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(m.componentId, null);
        final ITeamRepository repo = m.getRepository();
        final IComponent comp;
        try {
            comp = (IComponent) repo.itemManager().fetchCompleteItem(compHandle, 0, monitor);
        } catch (TeamRepositoryException e) {
            // Repository failures are wrapped so that callers only need to handle
            // FileSystemException.
            throw new FileSystemException(e);
        }
        final ComponentWrapper wrapper = new ComponentWrapper(repo, comp);
        final Shell shell = window.getShell();
        if (shell == null) {
            return;
        }
        // The editor is opened through asyncExec so that it runs on the display's UI thread, and
        // this method returns without waiting for it.
        shell.getDisplay().asyncExec(new Runnable() {

            public void run() {
                ComponentEditor.open(page, ComponentEditorInput.newForEdit(wrapper));
            }
        });
    }

}
