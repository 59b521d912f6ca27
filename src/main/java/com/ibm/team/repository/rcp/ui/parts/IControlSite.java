package com.ibm.team.repository.rcp.ui.parts;

import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;

/**
 * The site of a part in the UI framework. Child parts can get access to 
 * the main UI components that they will need to use to access other functionality like
 * selection, status, naming, etc. See the getters of this interface for a list, and <code>AbstractPart</code>.
 */
public interface IControlSite extends IBusyHandler, IMessageHandler {
    public Shell getShell();
    public IOperationRunner getOperationRunner();
    public Composite getParent();
    public void close();
    public void setSelectionProvider(ISelectionProvider selectionProvider);
    public ResourceManager getResources();
    public INameable getNameable();
    /**
     * ControlSiteDecorator passes both calls through unchanged, including the force flag and the
     * boolean result.
     */
    public void addInput(IWorkingCopy workingCopy);
    public boolean removeInput(IWorkingCopy toRemove, boolean force);
    public WidgetToolkit getToolkit();
    public void setDefaultButton(Button defaultButton);
    public MnemonicGenerator getMnemonicGenerator();
    public WidgetFactoryContext getContext();
    /**
     * AbstractViewWithInput restores its pin and link toggles from this memento.
     */
    public IMemento getMemento();
}
