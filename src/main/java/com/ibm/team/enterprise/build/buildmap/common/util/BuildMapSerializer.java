package com.ibm.team.enterprise.build.buildmap.common.util;

import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.repository.common.internal.util.ItemUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

/**
 * Serializes a BuildMap Work Item and all its referenced items in 
 * an XML file
 *
 */
public class BuildMapSerializer {
    
    /**
     * Recursively adds the given Object to the given Resource. If obj is the owner of EReferences, then those references 
     * are also added
     * 
     * @param resource resource to which to add eObjects
     * @param obj Object, either EObject or EList<{EObject}> to add
     */
    protected void addEObjects(Resource resource, Object obj) {
        // Anything other than an EObject or an EList, including null and plain attribute values,
        // ends the recursion here.
        if (obj == null || (!(obj instanceof EObject) && !(obj instanceof EList<?>)))
            return;
        
        if (obj instanceof EObject) {
            EObject eobj = (EObject) obj;
            // Every object reached becomes a root of the resource. The build map passed to
            // serialize is added first, so it is always root 0, which deserialize relies on.
            resource.getContents().add(eobj);
            
            //References are only followed for classes of the BuildmapPackage
            if (!eobj.eClass().getEPackage().getName().equals(BuildmapPackage.eINSTANCE.getName()))
                return;
            
            // getEAllReferences includes inherited references. A value is a single EObject or, for
            // many-valued references, an EList; both are handled by the recursive call.
            for (int i = 0; i < eobj.eClass().getEAllReferences().size(); i++) {
                EReference eReference = eobj.eClass().getEAllReferences().get(i);
                Object value = eobj.eGet(eReference);
                addEObjects(resource, value);
            }
        } else if (obj instanceof EList<?>) {
            EList<?> list = (EList<?>) obj;
            for (Object objItems: list) {
                addEObjects(resource, objItems);
            } 
        }
    }
    
    /**
     * Serializes the given <code>IBuildMap</code>'s BuildMap, BuildFiles and BuildLogs in an XML file
     * @param uri location of XML file
     * @param buildMap BuildMap to serialize
     * @throws IOException
     */
    public void serialize(URI uri, IBuildMap buildMap) throws IOException {
       
        Resource resource = new XMIResourceFactoryImpl().createResource(uri);
        Map<String, String> options = new HashMap<String, String>(2);
        options.put(XMIResource.OPTION_ENCODING, "UTF-8"); //$NON-NLS-1$
        // With the RECORD setting, a reference to an object outside this resource is recorded as a
        // resource error instead of stopping the save or load.
        options.put(XMIResource.OPTION_PROCESS_DANGLING_HREF, XMIResource.OPTION_PROCESS_DANGLING_HREF_RECORD);
        
        addEObjects(resource, buildMap);
        resource.save(options);
            
    }
    
    /**
     * Creates a Resource for the given <code>uri</code>, loads it and returns the <code>IBuildMap</code>
     * @param uri URI that has the BuildMap
     * @return BuildMap from resource
     * @throws IOException
     */
    public IBuildMap deserialize(URI uri) throws IOException {
        
        Resource resource = new XMIResourceFactoryImpl().createResource(uri);
        Map<String, String> options = new HashMap<String, String>(2);
        options.put(XMIResource.OPTION_ENCODING, "UTF-8"); //$NON-NLS-1$
        options.put(XMIResource.OPTION_PROCESS_DANGLING_HREF, XMIResource.OPTION_PROCESS_DANGLING_HREF_RECORD);
        resource.load(options);
        // Root 0 is the build map because serialize adds it first. A file with no contents makes
        // get(0) throw IndexOutOfBoundsException.
        EObject eobject = resource.getContents().get(0);
        if ( eobject instanceof IBuildMap ) {
			List<?> features = eobject.eClass().getEAllStructuralFeatures();
			Iterator<?> i = features.iterator();
			while( i.hasNext() ) {
				EStructuralFeature feature = (EStructuralFeature) i.next();
				// Persistent many-valued features that the file left unset are set to an empty
				// list, so they read as set.
				if ( feature.isMany() && !eobject.eIsSet(feature) && ItemUtil.isPersistent(eobject.eClass(), feature)) {
					eobject.eSet(feature,Collections.EMPTY_LIST);
					
				}
			}
			((IBuildMap) eobject).protect();
			return (IBuildMap) eobject;
        }
        // Returned when the first root is not an IBuildMap.
        return null;
    }
}
