package com.ibm.team.repository.rcp.core.preferences;

import com.ibm.team.repository.rcp.core.internal.PrefSerializableRegistry;
import com.ibm.team.repository.rcp.core.operations.IStatusCollector;
import com.ibm.team.repository.rcp.core.utils.ClassIdentifier;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Utility class for serializing IPrefSerializable objects to/from preference stores.
 */
public class PrefSerializableUtil {
	/**
	 * Holds the registry id of the stored object's class. saveNode writes it and loadNode reads
	 * it.
	 */
	private static final String ATT_CLASSNAME = "prefserializable.classname"; //$NON-NLS-1$
	@SuppressWarnings("unused")
	private static final String ATT_BUNDLE = "prefserializable.bundle"; //$NON-NLS-1$
	
	/**
	 * Serialize an ordered list of itesm to a preference store.
	 * @param toSave collection serializable to child 0-N of the supplied node
	 * @throws CoreException
	 */
	public void saveList(SerializationContext prefs, List<? extends IPrefSerializable> toSave, IProgressMonitor monitor) throws CoreException{
		SubMonitor progress = SubMonitor.convert(monitor, toSave.size());
		int counter = 0;
		for(IPrefSerializable next : toSave){
			// Children are named 0, 1, 2 and so on in list order. loadList depends on this
			// numbering.
			SerializationContext child = prefs.node(counter++ +""); //$NON-NLS-1$
			saveNode(child, next, progress.newChild(1));
		}
	}
	
	/**
	 * Reconstitutes the items in the node.
	 * @param prefs node to load
	 * @param elementType expected type of items.  Will throw an exception if the class associated with a node
	 * id cannot be cast to the expected type.
	 * @param monitor progress monitor
	 * @return the objects in the node.
	 * @throws CoreException if operation fails
	 */
	public static <T> List<T> loadList(SerializationContext prefs, Class<T> elementType, IProgressMonitor monitor) throws CoreException{
		// Keeps only the first reported status whose exception is a CoreException. It is thrown
		// after every node has been tried.
		final CoreException[] toThrow = new CoreException[1];
		IStatusCollector statusCollector = new IStatusCollector(){
			public void reportProblem(IStatus toReport) {
				if(toThrow[0] != null) return;
				if(!(toReport.getException() instanceof CoreException)) return;
				toThrow[0] = (CoreException)toReport.getException();
			}
		};
		
		List<T> result = loadList(prefs, elementType, statusCollector, monitor);
		if(toThrow[0] != null) throw toThrow[0];
		return result;
	}
	
	/**
	 * Reconstitutes the items in the node.
	 * @param prefs node to load
	 * @param elementType expected type of items.  Will throw an exception if the class associated with a node
	 * id cannot be cast to the expected type.
	 * @param monitor progress monitor
	 * @return the objects in the node.  Nodes failing to load will be ignored
	 * @throws CoreException if operation fails
	 */
	public static <T> List<T> loadList(SerializationContext prefs, Class<T> elementType, IStatusCollector problems, IProgressMonitor monitor) throws CoreException{
		try {
			SubMonitor progress = SubMonitor.convert(monitor, prefs.getPrefs().childrenNames().length);
			List<T> result = new ArrayList<T>();
			int counter = 0;
			// Stops at the first missing index, so a gap hides all later nodes. A node that fails
			// to load is reported and skipped rather than ending the loop.
			while(true){
				String nodeName = counter++ +""; //$NON-NLS-1$
				if(!prefs.getPrefs().nodeExists(nodeName)) break;
				SerializationContext node = prefs.node(nodeName);
				try{
					result.add(loadNode(node, elementType, progress.newChild(1)));
				}catch (CoreException e) {
					problems.reportProblem(StatusUtil.newStatus(PrefSerializableUtil.class, e));
				}
			}
			return result;
		} catch (BackingStoreException e) {
			throw new CoreException(StatusUtil.newStatus(PrefSerializableUtil.class, e));
		}
	}
	
	/**
	 * Load object to the supplied node
	 */
	public static <T> T loadNode(SerializationContext node, Class<T> expectedType, IProgressMonitor monitor) throws CoreException{
		String className = node.getPrefs().get(ATT_CLASSNAME, ""); //$NON-NLS-1$
		final ClassIdentifier classId = PrefSerializableRegistry.lookupClass(className);
		
		// Every failure in this block, including the CoreException for a type mismatch, is
		// rewrapped in a new CoreException.
		try{
			Class clazz = classId.loadClass();
			// The type is checked before construction, so a mismatched class is never
			// instantiated.
			if(!expectedType.isAssignableFrom(clazz)) throw new CoreException(StatusUtil.newStatus(PrefSerializableUtil.class, NLS.bind("Expecting object of type {0}, but found type {1}", expectedType.getName(), clazz.getName()))); //$NON-NLS-1$
			// Requires the (SerializationContext, IProgressMonitor) constructor described in
			// IPrefSerializable.
			Constructor<T> constructor = clazz.getDeclaredConstructor(SerializationContext.class, IProgressMonitor.class);
			
			return constructor.newInstance(node, monitor);
		} catch(Exception e){
			throw new CoreException(StatusUtil.newStatus(PrefSerializableUtil.class, e));
		}
	}
	
	/**
	 * Serialize item to the supplied preferences node.
	 */
	public static void saveNode(SerializationContext prefs, IPrefSerializable toSave, IProgressMonitor monitor) throws CoreException{
		final ClassIdentifier classId = new ClassIdentifier(toSave.getClass());
		final String className = PrefSerializableRegistry.lookupName(classId);
		// The class id is written before save, so loadNode can later find the class to construct.
		prefs.getPrefs().put(ATT_CLASSNAME, className);
		toSave.save(prefs, monitor);
		
	}
}
