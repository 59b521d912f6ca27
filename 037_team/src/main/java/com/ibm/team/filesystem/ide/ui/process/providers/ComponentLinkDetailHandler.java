/*
 * Handles links to a component. start parses the repository id and component id into a
 * ComponentLinkMemento. A click fetches the full component from its repository and then opens it
 * in the component editor. The fetch runs on the calling thread, while the editor is opened later
 * on the display thread through asyncExec.
 */
package com.ibm.team.filesystem.ide.ui.process.providers;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.editors.component.ComponentEditor;
import com.ibm.team.filesystem.ui.editors.component.ComponentEditorInput;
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

    public ITagMemento start(ITagDetailHandlerContext ctx, String uri, String localName, String qName, Attributes attributes) {
        ComponentLinkMemento memento = new ComponentLinkMemento(this);
        memento.extract(attributes);
        // component-uuid is read here because ComponentLinkMemento adds only this field to the
        // inherited repository handling.
        memento.componentId = UUID.valueOf(attributes.getValue("component-uuid"));//$NON-NLS-1$
        return memento;
    }

    @Override
    public void showClickResult(ComponentLinkMemento memento, final IWorkbenchWindow window, SubMonitor monitor) throws FileSystemException {

        // Without a workbench page there is nowhere to open the editor, so the click does nothing.
        final IWorkbenchPage page = findWorkbenchPage(window);
        if (page == null) {
            return;
        }
        IComponentHandle compHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(memento.componentId, null);
        ITeamRepository repo = memento.getRepository();
        IComponent comp;
        try {
            // Repository failures are rethrown wrapped in FileSystemException, which is the
            // exception type this method declares.
            comp = (IComponent) repo.itemManager().fetchCompleteItem(compHandle, 0, monitor);
        } catch (TeamRepositoryException e) {
            throw new FileSystemException(e);
        }
        final ComponentWrapper wrapper = new ComponentWrapper(repo, comp);
        Shell shell = window.getShell();
        if (shell == null) return;
        // asyncExec returns at once and the editor opens when the display thread gets to it, so no
        // result comes back to the caller.
        shell.getDisplay().asyncExec(new Runnable() {
            public void run() {
                ComponentEditor.open(page, ComponentEditorInput.newForEdit(wrapper));
            }
        });
    }
}
