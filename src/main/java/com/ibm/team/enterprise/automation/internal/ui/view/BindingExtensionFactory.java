/*
 * Reads the contributions to the com.ibm.team.enterprise.automation.ui.view.results extension
 * point once. It then answers, per namespace and binding name, which action handler, value handler
 * and resource bundle apply to a query result column. The single instance is built on the first
 * getInstance call, which scans the registry. Each "default" element becomes its namespace's
 * default entry, and each "binding" element joins its namespace's list. Lookups go through a
 * hashtable keyed by namespace: default lookups stop at the namespace, while binding lookups try
 * the namespace first and fall back to the wildcard namespace "*". Every getter returns null when
 * nothing matches.
 */
package com.ibm.team.enterprise.automation.internal.ui.view;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class BindingExtensionFactory {
    
    /**
     * Set once by getInstance; the registry is read only at that moment, so contributions added
     * later are not seen by this instance.
     */
    private static BindingExtensionFactory instance;
    /**
     * Maps each namespace attribute value to its entry; Hashtable rejects null keys, so a
     * contribution or lookup with a null namespace throws NullPointerException.
     */
    private Hashtable<String, ExtensionElementInfo> extensionElementInfoHash;
    
    private BindingExtensionFactory() {
        this.extensionElementInfoHash = new Hashtable<String, BindingExtensionFactory.ExtensionElementInfo>();
    }
    
    public static BindingExtensionFactory getInstance() {
        // The first call builds and initializes the instance; each later call returns it without
        // rescanning the registry.
        if(instance==null) {
            instance = new BindingExtensionFactory();
            instance.init();
        }
        return instance;
    }
    
    private void init() {
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IExtensionPoint extPoint = reg.getExtensionPoint("com.ibm.team.enterprise.automation.ui.view.results");
        IConfigurationElement[] elements = extPoint.getConfigurationElements();
        // Elements are processed in registry order; elements named anything other than "default"
        // or "binding" are ignored.
        for(int i=0; i<elements.length; i++) {
            IConfigurationElement element = elements[i];
            if(element.getName().equals("default")) {
                String namespace = element.getAttribute("namespace");
                // Creates the namespace entry on first use, so a namespace that appears only in
                // binding elements still gets an entry, with a null default.
                ExtensionElementInfo extensionElementInfo = getExtensionElementInfo(namespace);
                IDefaultActionHandlerAction defaultHandlerAction = createDefaultHandlerAction(element);
                IValueHandler valueHandler = createValueHandler(element);
                IResourceBundle resourceBundle = createResourceBundle(element);
                DefaultElementInfo defaultElementInfo = new DefaultElementInfo(namespace);
                defaultElementInfo.setDefaultHandlerAction(defaultHandlerAction);
                defaultElementInfo.setValueHandler(valueHandler);
                defaultElementInfo.setResourceBundler(resourceBundle);
                // A second "default" element for the same namespace replaces the first, since this
                // is a plain set.
                extensionElementInfo.setDefaultElementInfo(defaultElementInfo);
            } else if(element.getName().equals("binding")) {
                String namespace = element.getAttribute("namespace");
                String bindingName = element.getAttribute("name");
                ExtensionElementInfo extensionElementInfo = getExtensionElementInfo(namespace);
                IDefaultActionHandlerAction defaultHandlerAction = createDefaultHandlerAction(element);
                IValueHandler valueHandler = createValueHandler(element);
                IResourceBundle resourceBundle = createResourceBundle(element);
                BindingElementInfo bindingElementInfo = new BindingElementInfo(namespace, bindingName);
                bindingElementInfo.setDefaultHandlerAction(defaultHandlerAction);
                bindingElementInfo.setResourceBundler(resourceBundle);
                bindingElementInfo.setValueHandler(valueHandler);

                // Bindings are appended, so several with the same name can coexist in one
                // namespace; lookup returns the earliest registered one.
                extensionElementInfo.addBindingElementInfo(bindingElementInfo);
            }
        }
    }

    public IDefaultActionHandlerAction getDefaultHandlerAction(String namespace) {
        DefaultElementInfo defaultElementInfo = getDefaultElementInfo(namespace);
        if(defaultElementInfo != null){
            return defaultElementInfo.getDefaultHandlerAction();
        }
        return null;
    }
    
    /**
     * Uses only binding-level entries: a binding without its own handler yields null here, not the
     * namespace default, which callers get from the one-argument overload.
     */
    public IDefaultActionHandlerAction getDefaultHandlerAction(String namespace, String bindingName) {
        BindingElementInfo bindingElementInfo = getBindingElementInfo(namespace, bindingName);
        if(bindingElementInfo != null){
            return bindingElementInfo.getDefaultHandlerAction();
        }
        return null;
    }

    public IValueHandler getValueHandler(String namespace) {
        DefaultElementInfo defaultElementInfo = getDefaultElementInfo(namespace);
        if(defaultElementInfo != null){
            return defaultElementInfo.getValueHandler();
        }
        return null;
    }
    
    public IValueHandler getValueHandler(String namespace, String bindingName) {
        BindingElementInfo bindingElementInfo = getBindingElementInfo(namespace, bindingName);
        if(bindingElementInfo != null){
            return bindingElementInfo.getValueHandler();
        }
        return null;
    }
    
    public IResourceBundle getResourceBundle(String namespace) {
        DefaultElementInfo defaultElementInfo = getDefaultElementInfo(namespace);
        if(defaultElementInfo != null){
            return defaultElementInfo.getResourceBundle();
        }
        return null;
    }
    
    public IResourceBundle getResourceBundle(String namespace, String bindingName) {
        BindingElementInfo bindingElementInfo = getBindingElementInfo(namespace, bindingName);
        if(bindingElementInfo != null){
            return bindingElementInfo.getResourceBundle();
        }
        return null;
    }
    
    private DefaultElementInfo getDefaultElementInfo(String namespace) {
        ExtensionElementInfo extensionElementInfo = extensionElementInfoHash.get(namespace);
        if(extensionElementInfo!=null){
            return extensionElementInfo.getDefaultElementInfo();
        }
        return null;
    }
    
    private BindingElementInfo getBindingElementInfo(String namespace, String bindingName) {
        BindingElementInfo result = null;
        ExtensionElementInfo extensionElementInfo = extensionElementInfoHash.get(namespace);
        if(extensionElementInfo!=null) {
            result = extensionElementInfo.getBindingElementInfo(bindingName);
        }
        // Falls back to the wildcard namespace only when no binding entry exists; a matching entry
        // whose handler is null is still returned. Example: with a "pkg" binding registered only
        // under "*", getValueHandler("ns1", "pkg") misses ns1 and returns the handler from "*".
        if(result==null) {
            extensionElementInfo = extensionElementInfoHash.get("*");
            if(extensionElementInfo!=null) {
                result = extensionElementInfo.getBindingElementInfo(bindingName);
            }
        }
        return result;
    }
    
    /**
     * Get-or-create, used only while scanning the registry; the lookup methods call get directly
     * and so never add entries.
     */
    private ExtensionElementInfo getExtensionElementInfo(String namespace) {
        ExtensionElementInfo extensionElementInfo = extensionElementInfoHash.get(namespace);
        if(extensionElementInfo==null) {
            extensionElementInfo = new ExtensionElementInfo();
            extensionElementInfoHash.put(namespace, extensionElementInfo);
        }
        return extensionElementInfo;
    }
    
    /**
     * Instantiates the class named by the defaultHandlerAction attribute; a CoreException or an
     * object of another type yields null, so one failing attribute does not stop the other two
     * from loading.
     */
    private IDefaultActionHandlerAction createDefaultHandlerAction(IConfigurationElement element) {
        try{
            Object obj = element.createExecutableExtension("defaultHandlerAction");
            if(obj instanceof IDefaultActionHandlerAction){
                return (IDefaultActionHandlerAction)obj;
            }
        } catch (CoreException e) {
            return null;
        }
        return null;        
    }

    /**
     * Same contract for the valueHandler attribute; a null here makes getValueHandler return null
     * for this entry.
     */
    private IValueHandler createValueHandler(IConfigurationElement element) {
        try{
            Object obj = element.createExecutableExtension("valueHandler");
            if(obj instanceof IValueHandler){
                return (IValueHandler)obj;
            }
        } catch (CoreException e) {
            return null;
        }
        return null;        
    }

    private IResourceBundle createResourceBundle(IConfigurationElement element) {
        try{
            Object obj = element.createExecutableExtension("resourceBundle");
            if(obj instanceof IResourceBundle){
                return (IResourceBundle)obj;
            }
        } catch (CoreException e) {
            return null;
        }
        return null;        
    }

    
    /**
     * Per-namespace entry: at most one default and an ordered list of binding entries.
     */
    class ExtensionElementInfo {
        private DefaultElementInfo defaultElementInfo;
        private List<BindingElementInfo> bindingElementInfos;
        
        public ExtensionElementInfo() {
            this.bindingElementInfos = new ArrayList<BindingExtensionFactory.BindingElementInfo>();
        }
    
        public void setDefaultElementInfo(DefaultElementInfo defaultElementInfo) {
            this.defaultElementInfo = defaultElementInfo;
        }
    
        public DefaultElementInfo getDefaultElementInfo() {
            return this.defaultElementInfo;
        }
        
        public void addBindingElementInfo(BindingElementInfo bindingElementInfo) {
            this.bindingElementInfos.add(bindingElementInfo);
        }
        
        /**
         * Linear scan in registration order using equals on the stored name; the first match wins,
         * and null means the namespace has no such binding.
         */
        public BindingElementInfo getBindingElementInfo(String bindingName) {
            Iterator<BindingElementInfo> iter = this.bindingElementInfos.iterator();
            while(iter.hasNext()) {
                BindingElementInfo bindingElementInfo = iter.next();
                if(bindingElementInfo.getBindingName().equals(bindingName)) {
                    return bindingElementInfo;
                }
            }
            return null;
        }
    }
    
    /**
     * Common holder for the three extension objects created from one configuration element; any of
     * them may be null when its attribute failed to load.
     */
    class ElementInfo {
        private String namespace;
        private IDefaultActionHandlerAction defaultHandlerAction;
        private IValueHandler valueHandler;
        private IResourceBundle resourceBundle;
    
        public ElementInfo(String namespace) {
            this.namespace = namespace;
        }
        
        public void setDefaultHandlerAction(IDefaultActionHandlerAction defaultHandlerAction) {
            this.defaultHandlerAction = defaultHandlerAction;
        }
    
        public IDefaultActionHandlerAction getDefaultHandlerAction() {
            return this.defaultHandlerAction;
        }
        
        public void setValueHandler(IValueHandler valueHandler) {
            this.valueHandler = valueHandler;
        }
        
        public IValueHandler getValueHandler() {
            return this.valueHandler;
        }
    
        public void setResourceBundler(IResourceBundle resourceBundle) {
            this.resourceBundle = resourceBundle;
        }
        
        public IResourceBundle getResourceBundle() {
            return this.resourceBundle;
        }
        
        public String getNamespace() {
            return this.namespace;
        }
       
    }
    
    /**
     * Adds nothing to ElementInfo; the separate type marks entries filed as a namespace default.
     */
    class DefaultElementInfo extends ElementInfo {
    
        public DefaultElementInfo(String namespace) {
            super(namespace);
        }
        
    }

    
    /**
     * Adds the binding name that getBindingElementInfo matches against.
     */
    class BindingElementInfo extends ElementInfo{
    
        private String bindingName;
    
        public BindingElementInfo(String namespace, String bindingName) {
            super(namespace);
            this.bindingName = bindingName;
        }
    
        public String getBindingName() {
            return this.bindingName;
        }
    }
}
