package com.ibm.team.server.monitoring.resources.expressions;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.resources.IActiveResource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Resolves dotted attribute paths against one active resource by chaining public getters found
 * through reflection.
 */
public class ActiveResourceVariableResolver implements IVariableResolver {

    /**
     * Shared by all instances. Maps a full attribute path to its getter chain, or to null once a
     * segment failed to match, so each path is looked up once.
     */
    private static Map<String, List<Method>> propertyToMethodMap = new HashMap<String, List<Method>>();
    

    private IActiveResource resource = null;

    private static final Log LOGGER = Activator.getLog(ActiveResourceVariableResolver.class);

    public ActiveResourceVariableResolver(IActiveResource resource) {
        this.resource = resource;
    }

    /**
     * Matches on the name only, case-insensitively, after dropping a leading "get" or "is". For
     * example, "dueDate" matches getDueDate, isDueDate or dueDate. Returns the first match in
     * getMethods() order, or null when none matches.
     */
    Method findMethod(Class<?> owner, String attributeName) {
        Method[] methods = owner.getMethods();
        String methodName;
        for (Method m : methods) {
            methodName = m.getName();
            
            if (methodName.startsWith("get")) {
                methodName = methodName.substring(3);
            }
            else if (methodName.startsWith("is")) {
                methodName = methodName.substring(2);
            }
            if (methodName.toLowerCase().equals(attributeName.toLowerCase())) {
                return m;
            }
        }
        
        return null;
    }

    @Override
    public Object resolveVariable(String variableName) {
        
        Object value = null;
        List<Method> methodsToCall = null;
        // On a cache miss the chain is built. For example, "issue.dueDate.rank" yields three
        // getters, each found on the previous getter's return type.
        if(propertyToMethodMap.containsKey(variableName) == false){
            String[] segments = variableName.split("\\.");

            methodsToCall = new ArrayList<Method>();

            
            Class<?> owner = this.resource.getClass();
            for (String segment : segments) {

                // a Method match must be found for each property in the attribute path
                // attribute paths are of the form issue.dueDate.rank, etc where you're navigating to
                // dueDate from the issue object and then rank from the dueDate object
                Method m = findMethod(owner, segment);

                if (m == null) {
                    LOGGER.error("Could not find a method for property name: " + segment + ", in the attribute path: "
                        + variableName + ".  This is most likely due to an error with the expression key.  Check " +
                        		"to make sure that the expression is correct.");
                    
                    // Records the failure as a null entry, so later calls skip both the lookup and
                    // the error log.
                    propertyToMethodMap.put(variableName, null);
                    return null;
                }
                methodsToCall.add(m);

                // traverse to the next "owner" resource, this is the node whose methods will be analyzed
                // for the next property in the attribute path.  This traversal is performed by pulling the
                // return type of the current method.
                owner = m.getReturnType();
            }
            
            propertyToMethodMap.put(variableName, methodsToCall);
        }
        else{
            methodsToCall = propertyToMethodMap.get(variableName);
        }
        
        
        

        // A null chain means an earlier lookup failed, and the value stays null.
        if (methodsToCall != null) {
            
            Object methodOwner = this.resource;
            

            Iterator<Method> methodIter = methodsToCall.iterator();
            Method m;
            while (methodIter.hasNext()) {
                m = methodIter.next();
                try {
                    // Each getter runs on the previous result. A null intermediate makes this
                    // invoke throw, and the catch below turns that into null.
                    value = m.invoke(methodOwner);

                    // only update the method owner if there are more methods to pull
                    // from the current method.  
                    if (methodIter.hasNext()) {
                    methodOwner = value;
                    }
                }
                catch (Exception e) {
                    // Any reflective failure resolves the whole path to null.
                    LOGGER.error("Could not obtain the value for method: " + m.getName());
                    return null;
                }
            }
        }
        return value;
    }

    public IActiveResource getActiveResource() {
        return this.resource;
    }
}
