package com.ibm.team.rtc.common.scriptengine.internal.util.jdojo;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * A value helper class to combine sets of interface classes
 */
class InterfaceSet {

  /**
   * Ordering by name gives one canonical array per set of types, so equals and hashCode do not
   * depend on the order types were added.
   */
  private static final Comparator<Class<?>> INTERFACE_ORDER = new Comparator<Class<?>>() {
    @Override
    public int compare(Class<?> o1, Class<?> o2) {
      return o1.getName().compareTo(o2.getName());
    }
  };

  public static final InterfaceSet EMPTY = new InterfaceSet();

  private final Class<?>[] fInterfaces;

  /**
   * Default constructor
   */
  private InterfaceSet() {
    fInterfaces = new Class[0];
  }

  /**
   * Constructor
   * @param source 
   * @param extension
   */
  private InterfaceSet(Class<?>[] source, Class<?>... extension) {
    // Sized at 1.5 times the input so the default 0.75 load factor needs no rehash. Duplicates
    // across both inputs collapse here.
    Set<Class<?>> allTypes = new HashSet<Class<?>>((int) ((source.length + extension.length) * 1.5));
    allTypes.addAll(Arrays.asList(source));
    allTypes.addAll(Arrays.asList(extension));
    
    fInterfaces = allTypes.toArray(new Class[allTypes.size()]);
    Arrays.sort(fInterfaces, INTERFACE_ORDER);
  }

  /**
   * Add the interfaces of an additional set to this set.<br>
   * Note: This method is an immutator.
   * @param additionalSet
   * @return A new instance containing this and additional
   */
  public InterfaceSet add(InterfaceSet additionalSet) {
    // additionalSet must not be null.
    return new InterfaceSet(fInterfaces, additionalSet.toArray());
  }

  /**
   * Add an additional type to the set.<br>
   * Note: This method is an immutator.
   * @param additionalType
   * @return A new instance containing this and additional
   */
  public InterfaceSet add(Class<?> additionalType) {
    return new InterfaceSet(fInterfaces, additionalType);
  }

  /**
   * Return all interfaces as an array
   */
  public Class<?>[] toArray() {
    // Returns the internal array, not a copy. Reordering or changing it breaks equality and
    // hashing of this set.
    return fInterfaces;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(fInterfaces);
  }

  @Override
  public boolean equals(Object obj) {
    if (this==obj) {
      return true;
    }
    if (obj==null) {
      return false;
    }
    if (!(obj instanceof InterfaceSet)) {
      return false;
    }
    return Arrays.equals(fInterfaces, ((InterfaceSet)obj).fInterfaces);
  }
}
