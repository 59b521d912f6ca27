/*
 * Maps Java type names to domain adapter contributions read from the extension point, and creates
 * the adapters lazily. The constructor records, for each child of each adapter element, that
 * child's class attribute mapped to the adapter element; a later contribution for the same name
 * replaces an earlier one. Lookup walks the object's class, then its superclasses, then its
 * interfaces, depth first, and returns the first adapter found. Each created adapter is cached by
 * type name.
 */
package com.ibm.team.jface.preview;

import com.ibm.team.jface.internal.JFacePlugin;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Manages all registered domain adapter.
 * <p>
 * Extension point:
 * <blockquote><code>
 * <pre>
 * &lt;extension point="com.ibm.team.jface.domainAdapter"&gt;
 *     &lt;adapter class="com.ibm.team.jface.preview.IDomainAdapter"&gt;
 *        &lt;type class="java.lang.Object" /&gt;
 *     &lt;/adapter&gt;
 * &lt;/extension&gt;  
 * </pre>
 * </code></blockquote> 
 * </p>
 * 
 */
public class DomainAdapterRegistry {
	
	/**
	 * Key is the type name from a child element; value is the adapter element that declared it.
	 */
	private HashMap<String, IConfigurationElement> fRegistry = new HashMap<String, IConfigurationElement>();
	/**
	 * Holds only successfully created adapters. An adapter element listed for several types is
	 * instantiated once per type name, giving separate instances.
	 */
	private HashMap<String, IDomainAdapter> fDomainAdapterCache = new HashMap<String, IDomainAdapter>();
	private static final String EXTENSION_POINT_ID = "com.ibm.team.jface.domainAdapter"; //$NON-NLS-1$
	
	public DomainAdapterRegistry(){
		//read contributions to extension point
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		// With no extension registry the maps stay empty, and every lookup returns null.
		if (extensionRegistry != null) {
			IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(EXTENSION_POINT_ID);
			if (extensionPoint != null){
				IExtension[] extensions = extensionPoint.getExtensions();
				
				for(int i=0; i < extensions.length; i++){
					IExtension ext = extensions[i];
					IConfigurationElement[] elems = ext.getConfigurationElements();
					for(int j=0; j < elems.length; j++){
						IConfigurationElement domainAdapter = elems[j];
						// Every child is treated as a type element and read through its class
						// attribute.
						IConfigurationElement[] types = domainAdapter.getChildren();
						for(int k=0; k < types.length; k++){
							IConfigurationElement type = types[k];
							String clazz = type.getAttribute("class"); //$NON-NLS-1$
							// put replaces any earlier element registered for the same type name.
							fRegistry.put(clazz, domainAdapter);
						}
					}
				}
			}
		}		
	}
	
	/**
	 * gets domain adapter for object
	 * @param object
	 * @return IDomainApater for object or null
	 */
	public IDomainAdapter getDomainAdapter(Object object){
		// A null object has no adapter.
		if(object != null){
			Class clazz = object.getClass();
			return getDomainAdapter1(clazz);
		}
		
		return null;
	}
	
	/**
	 * Order: the exact class, then the whole superclass chain (each level also trying its own
	 * interfaces), then this class's interfaces. Example: for ArrayList, the check runs ArrayList,
	 * AbstractList, AbstractCollection, Object, then Collection and Iterable, and only then List,
	 * so an adapter for Collection wins over one for List.
	 */
	private IDomainAdapter getDomainAdapter1(Class clazz) {
		//1. check for match
		IDomainAdapter domainAdapter = getDomainAdapter2(clazz);
		if(domainAdapter != null)
			return domainAdapter;
		
		//2. check for superclass match
		Class superclass = clazz.getSuperclass();
		if(superclass != null){
			domainAdapter = getDomainAdapter1(superclass);
			if(domainAdapter != null)
				return domainAdapter;
		}
		
		//3. check for interface match
		Class[] ifaces = clazz.getInterfaces();
		for(int i=0; i < ifaces.length; i++){
			domainAdapter = getDomainAdapter1(ifaces[i]);
			if(domainAdapter != null)
				return domainAdapter;
		}
		
		return null;
	}

	private IDomainAdapter getDomainAdapter2(Class clazz) {
		String name = clazz.getName();
		// Failed creations are not cached, so a broken contribution is retried on every lookup.
		if(fDomainAdapterCache.containsKey(name)){
			return fDomainAdapterCache.get(name);
		}
		else{
			IConfigurationElement element = fRegistry.get(name);
			if(element != null){
				try{
					// Instantiates the class named by the adapter element's class attribute.
					Object object = element.createExecutableExtension("class"); //$NON-NLS-1$
					IDomainAdapter domainAdapter = (IDomainAdapter) object;
					fDomainAdapterCache.put(name, domainAdapter);
					return domainAdapter;
				}
				catch(CoreException x){
					// The failure is logged and null is returned, so lookup goes on with
					// supertypes.
					JFacePlugin.getDefault().log("can't create IDomainAdapter", x); //$NON-NLS-1$
				}
			}
		}
		
		return null;
	}
}
