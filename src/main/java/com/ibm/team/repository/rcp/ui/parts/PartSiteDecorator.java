/*
 * Forwards each call of the part site interface to the site given at construction and keeps no
 * state of its own. Results, exceptions and any rules on call order come from the wrapped site.
 * Each method forwards on its own, so overriding one, such as getParent, leaves the others, such
 * as getShell, still answering from the wrapped site.
 */
package com.ibm.team.repository.rcp.ui.parts;

import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Wraps another part site and acts like it: every method passes to the wrapped site. Subclasses
 * override the methods they handle differently and reach the wrapped site through getOriginal().
 */
public class PartSiteDecorator implements IPartSite {

    /**
     * Final and set only by the constructor, so every forwarded call during this decorator's life
     * reaches the same site.
     */
    private final IPartSite original;

    /**
     * The argument is not checked; a null original makes each forwarded call throw
     * NullPointerException.
     */
    public PartSiteDecorator(IPartSite original) {
        this.original = original;
    }

    /**
     * @return the wrapped site
     */
    public IPartSite getOriginal() {
        return original;
    }

    public Shell getShell() {
        return original.getShell();
    }

    public IOperationRunner getOperationRunner() {
        return original.getOperationRunner();
    }

    public Composite getParent() {
        return original.getParent();
    }

    /**
     * A subclass that overrides this must call getOriginal().close() itself if the wrapped site is
     * still to close.
     */
    public void close() {
        original.close();
    }

    public void setSelectionProvider(ISelectionProvider selectionProvider) {
        original.setSelectionProvider(selectionProvider);
    }

    public ResourceManager getResources() {
        return original.getResources();
    }

    public INameable getNameable() {
        return original.getNameable();
    }

    public void addInput(IWorkingCopy workingCopy) {
        original.addInput(workingCopy);
    }

    /**
     * The force flag is passed unchanged, and the result is whatever the wrapped site decides.
     */
    public boolean removeInput(IWorkingCopy toRemove, boolean force) {
        return original.removeInput(toRemove, force);
    }

    public WidgetToolkit getToolkit() {
        return original.getToolkit();
    }

    public void setDefaultButton(Button defaultButton) {
        original.setDefaultButton(defaultButton);
    }

    public MnemonicGenerator getMnemonicGenerator() {
        return original.getMnemonicGenerator();
    }

    public WidgetFactoryContext getContext() {
        return original.getContext();
    }

    public IMemento getMemento() {
        return original.getMemento();
    }

    public void setBusy(boolean isBusy) {
        original.setBusy(isBusy);
    }

    public void setStatus(IStatus status) {
        original.setStatus(status);
    }

    public IWorkbenchPage getPage() {
        return original.getPage();
    }

    public IWorkbenchWindow getWorkbenchWindow() {
        return original.getWorkbenchWindow();
    }

    public IWorkbenchPart getPart() {
        return original.getPart();
    }

    /**
     * Forwards to the wrapped site's two-argument method, not to this class's three-argument one.
     * Overriding only the three-argument method in a subclass therefore leaves calls to this one
     * unaffected.
     */
    public void registerContextMenu(MenuManager menuMgr, ISelectionProvider selectionProvider) {
        original.registerContextMenu(menuMgr, selectionProvider);
    }

    /**
     * The menu id is passed as given, so its handling, including a null id, is up to the wrapped
     * site.
     */
    public void registerContextMenu(String menuId, MenuManager menuMgr, ISelectionProvider selectionProvider) {
        original.registerContextMenu(menuId, menuMgr, selectionProvider);
    }
}
