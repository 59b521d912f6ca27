package com.ibm.team.repository.rcp.ui.parts;

import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;

/**
 * A utility class to provide decorator support for the IControlSite interface.
 * 
 * This class is meant to be subclassed by classes that want to wrap the IControlSite interface and
 * provide different implementations for some of the methods.
 *
 */
public class ControlSiteDecorator implements IControlSite {

    /**
     * Every method not overridden by a subclass is forwarded here.
     */
    private IControlSite toDecorate;

    public ControlSiteDecorator(IControlSite toDecorate) {
        this.toDecorate = toDecorate;
    }

    /**
     * Creates a dynamic proxy implementation of IControlSite. The created object will favor any
     * methods implemented on <code>decorator</code> (the subclass of this class, presumably), and
     * fall back to the decorated site for other methods.
     * @param decorator the subclass of this class to use.
     * @param toDecorate control site to fall back to for methods that the other class doesn't implement
     * @return the hybrid dynamic proxy object.
     */
    public static IControlSite createDynamicDecorator(final IControlSite decorator, final IControlSite toDecorate) {
        //Calculate the interfaces needed to implement
        HashSet allInterfaces = new HashSet();
        // Collects the interfaces declared by the runtime class of toDecorate and all its
        // superclasses. Superinterfaces come along anyway, because a proxy implements them through
        // their subinterfaces.
        Class current = toDecorate.getClass();
        while (current != null) {
            allInterfaces.addAll(Arrays.asList(current.getInterfaces()));
            current = current.getSuperclass();
        }

        // The HashSet drops repeats, which Proxy.newProxyInstance would reject. The
        // ControlSiteDecorator class loader must be able to see every one of these interfaces.
        Class[] interfaces = (Class[]) allInterfaces.toArray(new Class[allInterfaces.size()]);
        
        //Create a dynamic proxy
        return (IControlSite) Proxy.newProxyInstance(ControlSiteDecorator.class.getClassLoader(), interfaces, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Dispatch goes by the interface that declares the method. Since decorator is an
                // IControlSite, all IControlSite, IBusyHandler and IMessageHandler methods go to
                // it, including ones it only inherits from this class. Object methods go to it
                // too.
                if (method.getDeclaringClass().isAssignableFrom(decorator.getClass())) {
                    // Exceptions thrown by the target arrive wrapped in InvocationTargetException
                    // and are not unwrapped here.
                    return method.invoke(decorator, args);
                } else {
                    return method.invoke(toDecorate, args);
                }
            }
        });
    }
    
    //For all methods, pass them on to the decorated part site
    public void addInput(IWorkingCopy newInput) {
        toDecorate.addInput(newInput);
    }

    public void close() {
        toDecorate.close();
    }

    public MnemonicGenerator getMnemonicGenerator() {
        return toDecorate.getMnemonicGenerator();
    }

    public INameable getNameable() {
        return toDecorate.getNameable();
    }

    public IOperationRunner getOperationRunner() {
        return toDecorate.getOperationRunner();
    }

    public Composite getParent() {
        return toDecorate.getParent();
    }

    public ResourceManager getResources() {
        return toDecorate.getResources();
    }

    public Shell getShell() {
        return toDecorate.getShell();
    }

    public WidgetToolkit getToolkit() {
        return toDecorate.getToolkit();
    }

    public boolean removeInput(IWorkingCopy toRemove, boolean force) {
        return toDecorate.removeInput(toRemove, force);
    }

    public void setSelectionProvider(ISelectionProvider selectionProvider) {
        toDecorate.setSelectionProvider(selectionProvider);   
    }

    /**
     * Status and busy calls are dropped rather than forwarded. Subclasses override these to handle
     * them.
     */
    public void setStatus(IStatus statusMessage) {
        //do nothing
    }

    public void setBusy(boolean isBusy) {
        //do nothing
    }

    public IMemento getMemento() {
        return toDecorate.getMemento();
    }

    public void setDefaultButton(Button defaultButton) {
        toDecorate.setDefaultButton(defaultButton);
    }

    public WidgetFactoryContext getContext() {
        return toDecorate.getContext();
    }
}
