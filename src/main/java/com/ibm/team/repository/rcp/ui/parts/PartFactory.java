package com.ibm.team.repository.rcp.ui.parts;

import com.ibm.team.repository.rcp.core.utils.ClassIdentifier;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.osgi.framework.Bundle;

/**
 * A factory for creating Part instances by reflection.
 * To create a part from a class directly, use 
 * createPart(Class toCreate, IControlSite site, Object input).
 *
 */
public class PartFactory extends PlatformObject implements IPartFactory, IPersistableElement  {

    /**
     * Either targetClass is set directly, or it stays null and createPart loads the class from
     * classId.
     */
    private ClassIdentifier classId = null;
    private Class targetClass = null;
    
    /**
     * Creates a part factory from a class.
     *
     * @param toCreateByReflection class to use to create the viewpart.    
     * @param plugin bundle where the class is defined
     */
    public PartFactory(Class toCreateByReflection, Bundle plugin) {
        targetClass = toCreateByReflection;
        // Records the bundle symbolic name and the class name, so saveState can persist the
        // factory by name.
        classId = new ClassIdentifier(plugin.getSymbolicName(), toCreateByReflection.getName()); 
    }
    
    /**
     * Creates a part factory from a class
     *
     * @param toCreateByReflection class to use to create the viewpart
     */
    public PartFactory(Class toCreateByReflection) {
        targetClass = toCreateByReflection;
        classId = new ClassIdentifier(targetClass); 
    }
    
    /**
     * Creates a part factory based on the given class id.
     *
     * @param classId class id to use to create the viewpart
     */
    public PartFactory(ClassIdentifier classId) {
        // The class is loaded from classId on every createPart call and is not cached.
        this.classId = classId;
    }
    
    /**
     * Given a class, construct a new AbstractPart for the given UI site and with the given input.
     */
    public static AbstractPart createPart(Class toCreate, IControlSite site, Object input) {
        //Sanity check - does this class implement AbstractPart?
        Class implementation = toCreate;
        // Checked before the constructor search, so a wrong class reports this instead of a
        // missing constructor.
        if (!(AbstractPart.class.isAssignableFrom(implementation))) {
            throw new RuntimeException(formatError(toCreate, NLS.bind("{0} is not an instance of {1}", implementation.getName(), AbstractPart.class.getName()))); //$NON-NLS-1$
        }

        //Find a constructor that accepts the correct type of input       
        Constructor targetConstructor = null;
        Class siteClass = site.getClass();
        // Only public constructors are considered.
        Constructor[] constructors = implementation.getConstructors();
        List inputTypes = new ArrayList();
        for (int i = 0; i < constructors.length; i++) {
            Constructor constructor = constructors[i]; 
            Class[] params = constructor.getParameterTypes();
            //We don't want a default constructor, and the constructor should accept the site class in its first argument
            if (params.length == 2 && params[0].isAssignableFrom(siteClass)) {
                inputTypes.add(params[1].getName());
                // A null input matches every candidate. The last match wins, and getConstructors
                // returns them in no particular order.
                if (input == null || params[1].isAssignableFrom(input.getClass())) {
                    targetConstructor = constructor;
                    //No need to 'break' since we want to include all possible input types in the error
                }
            }
        }
        //Missing constructor
        if (targetConstructor == null) {
            if (!inputTypes.isEmpty()) {
                // Joins every accepted input type for the message. For example, candidates taking
                // String and Integer give "java.lang.String, java.lang.Integer".
                StringBuffer buf = new StringBuffer();
                boolean first = true;
                for (Iterator iter = inputTypes.iterator(); iter.hasNext();) {
                    String next = (String) iter.next();
                    if (!first) 
                        buf.append(", "); //$NON-NLS-1$
                    buf.append(next);
                    first = false;
                }
                throw new RuntimeException(formatError(toCreate, NLS.bind("A {0} was given as input. This class accepts one of the following: {1}. To add an input type, add a constructor that takes a site as its first argument and the correct input type as the second argument.", input == null ? "null" : input.getClass().getName(), buf.toString()))); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                // Reached only when no constructor takes two parameters with the site class first.
                throw new RuntimeException(formatError(toCreate, NLS.bind("This class needs a constructor that takes an {0} as its first argument", IPartSite.class))); //$NON-NLS-1$
            }
        }
        
        //Create the part and return it, handling any exceptions cleanly
        try {
            return (AbstractPart) targetConstructor.newInstance(new Object[] { site, input });
        } catch (SecurityException e) {
            throw new RuntimeException(formatError(toCreate, NLS.bind("The constructor must be public in class {0}", implementation.getName()))); //$NON-NLS-1$
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // Runtime exceptions from the part's constructor are rethrown unchanged, and checked
            // ones are wrapped, so callers see the original failure.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                RuntimeException re = (RuntimeException) cause;
                throw re;
            } else {
                throw new RuntimeException(cause);
            }
        }
    }
    
    

    public AbstractPart createPart(IControlSite site, Object input) {
        Class targetClass = this.targetClass;
        if (targetClass == null) {
            try {
                targetClass = classId.loadClass();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return createPart(targetClass, site, input);
    }

    private static String formatError(Class classId, String string) {
        return NLS.bind("Error creating {0}: {1}", classId.getName(), string); //$NON-NLS-1$
    }

    public void setInitializationData(IConfigurationElement config,
            String propertyName, Object data) throws CoreException {
        // Called from an extension definition. data holds the class name, and the namespace comes
        // from the contributing element.
        classId = new ClassIdentifier(config.getNamespace(), (String)data);
    }

    /**
     * Equality and hash use classId alone, so factories built by different constructors for the
     * same class compare equal.
     */
    public boolean equals(Object obj) { 
        if (obj instanceof PartFactory) {
            PartFactory factory = (PartFactory)obj;
            return factory.classId.equals(classId);
        }
        return false;
    }
    
    public int hashCode() {
        return classId.hashCode();
    }

    /**
     * Id of the element factory that recreates this factory from the class and namespace keys
     * written by saveState.
     */
    public String getFactoryId() {
        return "com.ibm.team.repository.rcp.ui.partFactoryFactory"; //$NON-NLS-1$
    }

    public void saveState(IMemento memento) {
        memento.putString("class", classId.getTypeName()); //$NON-NLS-1$
        memento.putString("namespace", classId.getNamespace()); //$NON-NLS-1$
    }

}
