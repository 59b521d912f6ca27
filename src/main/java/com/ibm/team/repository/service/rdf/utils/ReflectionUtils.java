package com.ibm.team.repository.service.rdf.utils;

import java.lang.reflect.Method;
import java.util.Set;

public class ReflectionUtils {

	/**
	 * 
	 * Returns a match for a whole bunch of information. The parameter types are extrapoled from the Object[] passed in 
	 * 
	 * @param inClass the Class to find the Method in
	 * @param sMethodName The method name
	 * @param oArgs The (current) arguments passed in. Their runtime classes are used as the parameter types.
	 * 
	 * @param cRet The required return type, you may pass null to ignore this
	 * @return THe Method or null if no match
	 */
	public static Method findMethod(Class<?> inClass, String sMethodName,Object[] oArgs, Class<?> cRet){
		if(oArgs==null)
			return findMethod(inClass,sMethodName,null,cRet);
		
		Class<?>[] cArgs = new Class[oArgs.length];
		for(int j = 0;j<oArgs.length;j++)
			cArgs[j]=oArgs[j].getClass();
		
		return findMethod(inClass,sMethodName,cArgs,cRet);
	}
	
	/**
	 * 
	 * Returns a match for a whole bunch of information.
	 *
	 * @param inClass the Class to find the Method in
	 * @param sMethodName The method name
	 * @param cArgs the types to look for a method with (those can be subClasses or SAM as in the actual).
	 * @param cRet The required return type, you may pass null to ignore this
	 * @return THe Method or null if no match
	 */
	public static Method findMethod(Class<?> inClass, String sMethodName, Class<?>[] cArgs, Class<?> cRet){
		
		Method[] methods = inClass.getMethods();
		Method m = null;
		boolean bMatch =false;
		for(int i = 0;i<methods.length;i++){
			// Names match ignoring case, and the first method from getMethods that passes wins, so
			// overload choice follows that order, not the most specific signature.
			if(methods[i].getName().equalsIgnoreCase(sMethodName)){
				
				if(cRet==null||(isCompatible(methods[i].getReturnType(),cRet))){

					bMatch =true;
					Class<?>[] cParams = methods[i].getParameterTypes();
					if(cArgs==null&&cParams==null){
						//match!
						m =methods[i];
						break;
					}
					// When cArgs is null no parameter check runs, so any parameter list is
					// accepted.
					if(cArgs!=null&&cParams!=null&& cArgs.length!=cParams.length)
						bMatch=false;
					else if(cArgs!=null&&cParams!=null){			
						for(int j=0;j<cArgs.length;j++){	
							if(!isCompatible(cParams[j],cArgs[j])){
								bMatch=false;
								break;
							}
						}
					}
					if(bMatch){
						//again match!
						m=methods[i];
						break;
					}
				}
			}
		}
		// Only reached when nothing matched in this class.
		if(m==null&&inClass.getSuperclass()!=null)
			m = findMethod(inClass.getSuperclass(),sMethodName,cArgs,cRet);	

		return m;
	}
	
	/**
	 * c1 is the declared type, c2 the actual one. Object as c2 matches anything. Boxed values
	 * match their primitive only for boolean, int, double, float and long; a Short or Character
	 * against its primitive does not.
	 */
	public static boolean isCompatible(Class<?> c1, Class<?> c2) {
		if(c2!=Object.class&&!c1.isAssignableFrom(c2)
				&&!(c1==boolean.class&&c2==Boolean.class)
				&&!(c1==int.class&&c2==Integer.class)
				&&!(c1==double.class&&c2==Double.class)
				&&!(c1==float.class&&c2==Float.class)
				&&!(c1==long.class&&c2==Long.class))
			return false;
		return true;
	}
	
	/**
	 * Walks superinterfaces and superclasses; the set removes duplicates. Neither this nor
	 * allBases adds c itself.
	 */
	public static void allInterfaces(Class<?> c, Set<Class<?>> set) {
		Class<?>[] cInterfaces = c.getInterfaces();
		
		for(int i=0; i<cInterfaces.length;i++){
			set.add(cInterfaces[i]);
			allInterfaces(cInterfaces[i],set);
		}
		if(c.getSuperclass()!=null)
			allInterfaces(c.getSuperclass(),set);
	}
	
	public static void allSuperClasses(Class<?> c, Set<Class<?>> set) {
		Class<?> cSuper = c.getSuperclass();
		if(cSuper!=null){
			set.add(cSuper);
			allSuperClasses(cSuper,set);
		}
	}
	
	public static void allBases(Class<?> c, Set<Class<?>> set) {
		allInterfaces(c,set);
		allSuperClasses(c,set);
	}
	

}
