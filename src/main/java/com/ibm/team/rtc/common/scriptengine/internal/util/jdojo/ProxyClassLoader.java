/*
 * A class loader for proxy creation that can see interface types from several loaders. prepare
 * stores each interface of a set by name and remembers its defining loader. findClass answers from
 * that registry first, then asks each remembered loader. Both methods lock on this loader, which
 * guards the shared map and set.
 */
package com.ibm.team.rtc.common.scriptengine.internal.util.jdojo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class ProxyClassLoader extends ClassLoader {
  private final Map<String, Class<?>> fClasses = new HashMap<String, Class<?>>();
  private final Set<ClassLoader> fClassLoaders = new HashSet<ClassLoader>();

  public synchronized void prepare(InterfaceSet interfaceSet) {
    for (Class<?> proxyType : interfaceSet.toArray()) {
      fClasses.put(proxyType.getName(), proxyType);
      // bootstrap classes have no class loader
      if (proxyType.getClassLoader() != null) {
        fClassLoaders.add(proxyType.getClassLoader());
      }
    }
  }
  
  @Override
  protected synchronized Class<?> findClass(String name) throws ClassNotFoundException {
    Class<?> result = fClasses.get(name);
    if (result != null) {
      return result;
    }
    
    // HashSet iteration order decides which loader is asked first, so if two loaders both define a
    // name, which class is returned is unspecified.
    for (ClassLoader classLoader : fClassLoaders) {
      try {
        return classLoader.loadClass(name);
      } catch (ClassNotFoundException e) {
      }
    }
    // Reached when no stored class or remembered loader matches; the inherited findClass throws
    // ClassNotFoundException.
    return super.findClass(name);
  }
}
