/*
 * Wraps another control site and forwards every call to it except setStatus and setBusy, which it
 * drops. The static factory builds a different kind of wrapper at run time. That wrapper sends
 * each call either to a decorator object or to the wrapped site, depending on which of the two
 * declares the called method.
 */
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

public class ControlSiteDecorator implements IControlSite {

	private IControlSite toDecorate;

	public ControlSiteDecorator(IControlSite toDecorate) {
		this.toDecorate = toDecorate;
	}

	/**
	 * Returns a proxy rather than an instance of this class. It keeps any extra interfaces of
	 * toDecorate visible to callers, while the decorator overrides the methods its own type
	 * declares.
	 */
	public static IControlSite createDynamicDecorator(final IControlSite decorator,
			final IControlSite toDecorate) {
		HashSet allInterfaces = new HashSet();
		// Walks up the superclass chain because getInterfaces reports only the interfaces each
		// class names directly. Interfaces declared on superclasses would otherwise be missing
		// from the proxy.
		for (Class current = toDecorate.getClass(); current != null; current = current.getSuperclass())
			allInterfaces.addAll(Arrays.asList(current.getInterfaces()));
		Class[] interfaces = (Class[]) allInterfaces.toArray(new Class[allInterfaces.size()]);
		return (IControlSite) Proxy.newProxyInstance(ControlSiteDecorator.class.getClassLoader(),
				interfaces, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// Any method whose declaring type the decorator's class implements goes to
						// the decorator. That includes every IControlSite method and Object's
						// equals, hashCode and toString. Methods from interfaces only the wrapped
						// site implements fall through to toDecorate.
						if (method.getDeclaringClass().isAssignableFrom(decorator.getClass()))
							return method.invoke(decorator, args);
						return method.invoke(toDecorate, args);
					}
				});
	}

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
	 * Status messages are discarded rather than passed to the wrapped site.
	 */
	public void setStatus(IStatus statusMessage) {

	}

	/**
	 * Busy state is likewise not forwarded.
	 */
	public void setBusy(boolean isBusy) {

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
