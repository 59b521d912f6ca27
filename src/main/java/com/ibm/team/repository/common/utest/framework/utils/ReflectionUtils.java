package com.ibm.team.repository.common.utest.framework.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Provides several utility methods to inspect the structure of classes.
 * Methods that solely depend upon the Reflection API Java package.
 */
public class ReflectionUtils
{
    /**
     * Finds a method with the given name that can take the parameters supplied
     * in {@code oArgs} and returns the return type given in {@code cRet}.
     * 
     * @param inClass
     *            class to search for the desired method
     * @param sMethodName
     *            the name of the method to search for
     * @param oArgs
     *            the parameters to be passed to the method
     * @param cRet
     *            the return type of the method, which can be null if no return
     *            type is interesting
     * @return the method matching the given criteria
     */
    public static Method findMethod(Class<?> inClass, String sMethodName, Object[] oArgs, Class<?> cRet)
    {
        if (oArgs == null)
        {
            // A bare null binds to the Class<?>[] overload, the more specific of the two, so this
            // call does not come back here.
            return findMethod(inClass, sMethodName, null, cRet);
        }
        
        Class<?>[] cArgs = new Class[oArgs.length];
        for (int j = 0; j < oArgs.length; j++)
        {
            // Each argument's runtime class is used, so every element must be non-null. A boxed
            // value such as an Integer can still match an int parameter through isCompatible.
            cArgs[j] = oArgs[j].getClass();
        }
        return findMethod(inClass, sMethodName, cArgs, cRet);
    }
    
    /**
     * Searches for the desired method.
     * 
     * @param inClass
     *            the class in which to search
     * @param sMethodName
     *            the name of the method to find
     * @param cArgs
     *            the parameter types for the method
     * @param cRet
     *            the return value for the method
     * @return the desired method, if it was found
     */
    public static Method findMethod(Class<?> inClass, String sMethodName, Class<?>[] cArgs, Class<?> cRet)
    {
        // getMethods lists public methods only, inherited ones included, in no guaranteed order.
        // The first acceptable entry wins, so when several overloads fit, which one is returned
        // can vary.
        Method[] methods = inClass.getMethods();
        Method m = null;
        boolean bMatch;
        for (int i = 0; i < methods.length; i++)
        {
            // Don't look at this method unless the name and the return value
            // are compatible
            if (!methods[i].getName().equalsIgnoreCase(sMethodName))
                continue;
            // The declared return type is the expected side. cRet must be assignable to it, or be
            // Object, which fits any return type.
            if (cRet != null && !isCompatible(methods[i].getReturnType(), cRet))
                continue;
                
            // Test whether this method has the correct parameters
            bMatch = true;
            Class<?>[] cParams = methods[i].getParameterTypes();
            if (cArgs == null && cParams == null)
            {
                m = methods[i];
                break;
            }
            else if (cArgs != null && cParams != null && cArgs.length != cParams.length)
            {
                bMatch = false;
            }
            else if (cArgs != null && cParams != null)
            {
                for (int j = 0; j < cArgs.length; j++)
                {
                    // Parameters are compared by position. Each argument type must fit the
                    // declared parameter type or be the wrapper of a primitive one.
                    if (!isCompatible(cParams[j], cArgs[j]))
                    {
                        bMatch = false;
                        break;
                    }
                }
            }
            // With cArgs null, none of the branches above clears bMatch. The first method with a
            // fitting name and return type is then taken, whatever its parameters.
            if (bMatch)
            {
                m = methods[i];
                break;
            }
        }
        
        // If the method was not found, then try the super class
        if (m == null && inClass.getSuperclass() != null)
            m = findMethod(inClass.getSuperclass(), sMethodName, cArgs, cRet);
            
        // Null when neither this class nor any superclass has a match.
        return m;
    }
    
    /**
     * Returns true if an object of type {@code c2} can be used where {@code c1}
     * is expected, such as a parameter or return type.
     * 
     * @param c1
     *            the class that is expected
     * @param c2
     *            the class that will be sent
     * @return true if {@code c2} is {@code Object}, is assignable to
     *         {@code c1}, or is the wrapper type of the primitive {@code c1}
     */
    public static boolean isCompatible(Class<?> c1, Class<?> c2)
    {
        // Object as the sent type is accepted for every expected type, primitives included, so it
        // acts as a wildcard.
        if (c2 == Object.class)
            return true;
            
        // For primitives, isAssignableFrom is true only for the identical type, hence the wrapper
        // checks below.
        if (c1.isAssignableFrom(c2))
            return true;
            
        // Only boolean, int, double, float and long accept their wrappers. Byte, Short and
        // Character do not match their primitives.
        if (c1 == Boolean.TYPE && c2 == Boolean.class)
            return true;
            
        if (c1 == Integer.TYPE && c2 == Integer.class)
            return true;
            
        if (c1 == Double.TYPE && c2 == Double.class)
            return true;
            
        if (c1 == Float.TYPE && c2 == Float.class)
            return true;
            
        if (c1 == Long.TYPE && c2 == Long.class)
            return true;
            
        return false;
    }
    
    /**
     * Fills the given Set with all the interfaces possessed by the given class
     * or its super classes.
     * 
     * @param c
     *            the class whose interfaces should be recursed into
     * @param set
     *            the Set in which all interfaces will be stored
     */
    public static void allInterfaces(Class<?> c, Set<Class<?>> set)
    {
        Class<?>[] cInterfaces = c.getInterfaces();
        for (int i = 0; i < cInterfaces.length; i++)
        {
            set.add(cInterfaces[i]);
            // Recursing into each interface picks up the interfaces it extends. The Set drops
            // duplicates reached through several paths.
            allInterfaces(cInterfaces[i], set);
        }
        
        if (c.getSuperclass() != null)
            allInterfaces(c.getSuperclass(), set);
    }
    
    /**
     * Fills the given Set with all the super classes of the given class.
     * 
     * @param c
     *            the class to recurse into
     * @param set
     *            the Set in which all super classes will be stored
     */
    public static void allSuperClasses(Class<?> c, Set<Class<?>> set)
    {
        Class<?> cSuper = c.getSuperclass();
        // The class itself is never added. For an interface getSuperclass is null, so nothing is
        // added.
        if (cSuper != null)
        {
            set.add(cSuper);
            allSuperClasses(cSuper, set);
        }
    }
    
    /**
     * Fills the given Set with all the super classes and interfaces of the
     * given class.
     * 
     * @param c
     *            the class to recurse into
     * @param set
     *            the Set in which all super classes and interfaces will be stored
     */
    public static void allBases(Class<?> c, Set<Class<?>> set)
    {
        allInterfaces(c, set);
        // The set ends up with every supertype except c itself. For a class that includes Object.
        allSuperClasses(c, set);
    }
    
    /**
     * Retrieves all MethodSignature objects for all declared methods in the
     * given class, regardless of access modifiers.
     * 
     * @param c
     *            the class whose methods should be returned
     * @return an array of all declared methods in the given class as wrapped by
     *         MethodSignature objects
     */
    public static MethodSignature[] declaredMethodSignatures(Class<?> c)
    {
        // Covers declared methods of any access level, but nothing inherited and no constructors.
        Method[] declared = c.getDeclaredMethods();
        MethodSignature[] signatures = new MethodSignature[declared.length];
        for (int i = 0; i < declared.length; i++)
        {
            signatures[i] = new MethodSignature(declared[i]);
        }
        return signatures;
    }
    
    /**
     * Retrieves the public methods that are unique in the given class;
     * unique, that is, with respect to methods that are inherited.
     * 
     * @param c
     *            the class whose public methods are to be filtered
     * @return the public methods that are not inherited from a super class or
     *         interface
     */
    public static final Method[] getUniquePublicMethods(Class<?> c)
    {
        // Determine all of the base classes for this class and get its
        // declared methods
        Set<Class<?>> bases = new HashSet<Class<?>>();
        allBases(c, bases);
        // The cast needs filter to return an array whose runtime component type is
        // MethodSignature.
        MethodSignature[] declared = (MethodSignature[]) ArrayUtils.filter(declaredMethodSignatures(c),
                ClassFilters.ModifierFilterCriteria.PUBLIC);
        
        // Create a Set of all declared methods of all the base classes. This
        // will be the Set whose contents are filtered out of the declared
        // methods
        Set<Object> mAllSuper = new HashSet<Object>();
        for (Iterator<Class<?>> i = bases.iterator(); i.hasNext();)
        {
            // Whether a declared method counts as inherited rests on MethodSignature's equals and
            // hashCode, since lookup goes through this HashSet.
            mAllSuper.addAll(Arrays.asList(ArrayUtils.filter(declaredMethodSignatures(i.next()),
                    ClassFilters.ModifierFilterCriteria.PUBLIC)));
        }
        
        // Add all the declared methods that aren't inherited.
        List<Method> lMethods = new ArrayList<Method>(10);
        for (int j = 0; j < declared.length; j++)
        {
            // A public method is kept only if no base declares an equal public signature.
            if (!mAllSuper.contains(declared[j]))
                lMethods.add(declared[j].getMethod());
        }
        
        // Convert the List to an array of Method objects
        return (Method[]) ArrayUtils.toTypedArray(lMethods, Method.class);
    }
    
    /**
     * Retrieves all of the public methods declared for the given class.
     * 
     * @param c
     *            the class whose methods are to be retrieved
     * @return all public methods declared for the class
     */
    public static final Method[] getUniqueDeclaredPublicMethods(Class<?> c)
    {
        // Nothing is compared against base types here, unlike getUniquePublicMethods.
        return (Method[]) ArrayUtils.filter(c.getDeclaredMethods(), ClassFilters.ModifierFilterCriteria.PUBLIC);
    }
}
