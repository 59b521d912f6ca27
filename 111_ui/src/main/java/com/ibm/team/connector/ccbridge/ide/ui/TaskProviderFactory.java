/*
 * Acts as an Eclipse executable extension factory that builds task provider proxies and records
 * itself in a static map under its configured id. The platform sets the id through
 * setInitializationData before create runs. create then registers the factory and returns a
 * TaskProviderHandler proxy for whichever interfaces can be loaded. Other code finds a factory
 * through getFactory and reads or sets the two callback objects it holds.
 */
package com.ibm.team.connector.ccbridge.ide.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;

/**
 * This class instantiates an ITaskProvider or IScmTaskProvider.  The latter is
 * used when the extension point parameter of the corresponding location under 
 * plugin.xml is specified with "SCMAdapter".
 */
public class TaskProviderFactory implements IExecutableExtensionFactory, IExecutableExtension {

	public static final String SCM_ADAPTER_ID = "SCMAdapter"; //$NON-NLS-1$
	/**
	 * Holds one factory per id; a later create under the same id replaces the earlier entry.
	 */
	private static Map<String, TaskProviderFactory> theFactories = new HashMap<String, TaskProviderFactory>();
	private String id;
	
	private Object m_AssociationCallback = null;
	private Object m_TaskActivationCallback = null;
	
	public Object create() throws CoreException {
		
		// Registration happens before any class lookup, so the factory can still be found even
		// when create returns null.
		theFactories.put(id, this);
		
		try {
			if (SCM_ADAPTER_ID.equals(id)) {
				return TaskProviderHandler.newInstance(
						new Class[] { WorkItemActionUtils.getJazzTaskProviderSCMInterface() },
						WorkItemActionUtils.BRIDGE_TYPE.SCM_ADAPTER);
			}
			
			Class<?> taskProviderInterface = WorkItemActionUtils.getJazzTaskProviderInterface();
			Class[] interfaces = null;
			
			// If the association interface cannot be loaded, the proxy implements only the task
			// provider interface.
			try {
				interfaces = new Class[] {
						WorkItemActionUtils.getJazzTaskAssociationProviderInterface(),
						taskProviderInterface };
			} catch(ClassNotFoundException cnfe) {
				interfaces = new Class[] { taskProviderInterface };
			}
			
			return TaskProviderHandler.newInstance(interfaces, WorkItemActionUtils.getJazzTaskProviderType());
			
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static TaskProviderFactory getFactory(String id) {
		return theFactories.get(id);
	}
	
	public static TaskProviderFactory getFactory() {
		// Looks up the same key that setInitializationData assigns when its data is not a String.
		return theFactories.get(new String());
	}
	
	/**
	 * Callbacks are stored as plain Object and stay null until set; TaskProviderCallbackProxy
	 * reads the association callback and calls its methods by reflection.
	 */
	public void setAssociationCallback(Object callback) {
		m_AssociationCallback = callback;
	}
	
	public Object getAssociationCallback() {
		return m_AssociationCallback;
	}
	
	public void setTaskActivationCallback(Object callback) {
		m_TaskActivationCallback = callback;
	}
	
	public Object getTaskActivationCallback() {
		return m_TaskActivationCallback;
	}

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		
		if (data instanceof String)
			id = (String)data;
		else
			id = new String();
	}

}
