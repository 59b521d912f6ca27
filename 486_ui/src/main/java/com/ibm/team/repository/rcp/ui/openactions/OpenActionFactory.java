/*
 * Acts as an Eclipse executable extension and adapter factory that adapts objects to one shared
 * IOpenAction whose runnable is created on demand. The platform calls setInitializationData first.
 * It checks that the declaring XML has exactly one child named "adapter" whose type is
 * IOpenAction. It then records the runnable class named in the extension's data string. Each
 * getAdapter call goes through getRunnable, which loads and instantiates that class at most once
 * and caches it. If that fails, the error is logged, the runnable stays null and no adapter is
 * returned.
 */
package com.ibm.team.repository.rcp.ui.openactions;

import com.ibm.team.repository.rcp.core.utils.ClassIdentifier;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.osgi.util.NLS;

/**
 * <p>
 * Can be used to create an action adapter for {@link Object} to 
 * {@link IOpenAction}.
 * <p>
 * Declaration of this class in the XML looks as follows:
 * <pre>
 * <adapterFactory class="com.ibm.team.repository.rcp.ui.openactions.OpenActionFactory:com.ibm.NameOfYourWorkbenchRunnable"
 *           adaptableType="com.ibm.NameOfAnArtifactClass">
 *        <adapter type="com.ibm.team.repository.rcp.ui.openactions.IOpenAction"/>
 *</adapterFactory>
 * <pre>
 * 
 *
 */
public final class OpenActionFactory implements IExecutableExtension, IAdapterFactory {
    private IConfigurationElement element;
    private ClassIdentifier runnableClass;
    private IWorkbenchRunnable runnable;
    private IOpenAction openAction = new IOpenAction() {
        public IWorkbenchRunnable getRunnable() {
            return OpenActionFactory.this.getRunnable();
        }
    };
    /**
     * Set before the load is attempted, so a failing class is tried only once and every later call
     * returns the cached null.
     */
    private boolean initialized;
    
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
        this.element = config;
        IConfigurationElement[] children = element.getChildren();
        // throwException always throws, so children[0] below is read only when there is exactly
        // one child.
        if (children.length != 1) {
            throwException(config, 
                 NLS.bind("{0} adapters found in the XML. OpenActionFactory expects exactly 1 adapter of type {1}", 
                     children.length + "", IWorkbenchRunnable.class.getName()));
        }
        IConfigurationElement child = children[0];
        if (!child.getName().equals("adapter")) {
            throwException(config, NLS.bind("Unknown element type {0}. Expecting one element of type {1}", 
                    child.getName(), "adapter"));
        }
        String className = child.getAttribute("type");
        if (className == null ||!className.equals(IOpenAction.class.getName())) {
            throwException(config, 
                    NLS.bind("OpenActionFactory expects one adapter of type {0}. Found " +
                    			"incorrect adapter of type {1}", 
                            IOpenAction.class.getName(), className));
        }
        
        // data is the text after the colon in the declaring class attribute; a missing or empty
        // name is rejected here rather than failing later at load time.
        if (data instanceof String == false || ((String)data).length() == 0) {
            throwException(config,
                NLS.bind("OpenActionFactory needs to specify the name of an IWorkbenchRunnable class. " + 
                		"Correct usage: '{0}:com.ibm.NameOfALabelProviderClass", 
                        OpenActionFactory.class.getName()));            
        }
        // The class name is resolved against the declaring plugin's namespace, not this plugin's.
        this.runnableClass = new ClassIdentifier(config.getNamespace(), (String) data);
    }

    protected IWorkbenchRunnable getRunnable() {
        if (initialized == false) {
            initialized = true;
            try {
                Class clazz = runnableClass.loadClass();
                this.runnable = (IWorkbenchRunnable) clazz.newInstance();
            } catch (Exception e) {
                RepositoryUiPlugin.log(e); 
            }
        }
        
        return runnable;
    }

    private void throwException(IConfigurationElement config, String message) throws CoreException {
        throw new CoreException(StatusUtil.newStatus(config.getNamespace(), formatError(message), null)); 
    }
    
    /**
     * Reads element, which setInitializationData assigns before any check can call throwException.
     */
    private String formatError(String message) {
        return NLS.bind("Error in the OpenActionFactory declared in plugin {0}: {1}",
                element.getNamespace(), message); 
    }
    
    
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        // The identity test accepts only IOpenAction.class itself. The first matching request
        // triggers the class load, so a runnable that cannot be created yields null instead of an
        // action.
        if (adapterType == IOpenAction.class && getRunnable() != null) {
            return openAction;
        }
        
        return null;
    }

    public final Class[] getAdapterList() {
        return new Class[] { IOpenAction.class };
    }
}
