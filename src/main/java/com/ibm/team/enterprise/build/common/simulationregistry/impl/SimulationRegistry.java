/*
 * Keeps registry files in a hash map that maps each file to itself, so lookups use the file's own
 * equals and hashCode, and findFile can return the stored instance for an equal probe.
 */
package com.ibm.team.enterprise.build.common.simulationregistry.impl;

import com.ibm.team.enterprise.build.common.simulationregistry.ISimulationRegistry;
import com.ibm.team.enterprise.build.common.simulationregistry.ISimulationRegistryFile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SimulationRegistry implements ISimulationRegistry {

  /**
   * Key and value start as the same object; after a repeated add of an equal file the map keeps
   * the first key but holds the newer file as its value.
   */
  private final Map<ISimulationRegistryFile, ISimulationRegistryFile> files;
  
  public SimulationRegistry() {
    files = new HashMap<ISimulationRegistryFile, ISimulationRegistryFile>();
  }
  
  @Override
  public int size() {
    return files.size();
  }

  @Override
  public Iterator<ISimulationRegistryFile> iterator() {
    return files.values().iterator();
  }

  @Override
  public boolean add(ISimulationRegistryFile file) {
    // Returns true only when an equal file was already present and its value was replaced; a first
    // insertion returns false.
    if (files.put(file, file) != null) {
      return true;
    }
    return false;
  }

  @Override
  public boolean remove(ISimulationRegistryFile file) {
    if (files.remove(file) != null) {
      return true;
    }
    return false;
  }

  @Override
  public boolean contains(ISimulationRegistryFile file) {
    return files.containsKey(file);
  }

  @Override
  public ISimulationRegistryFile findFile(ISimulationRegistryFile file) {
    return files.get(file);
  }

  @Override
  public void clear() {
    files.clear();
  }
  
  @Override
  public boolean equals(Object obj) {
    // Basic identity checks
    if (obj == this) {
      return true;
    }
    if (obj instanceof SimulationRegistry) {
      // Compare the registered files
      return files.keySet().equals(((SimulationRegistry) obj).files.keySet());
    }
    return false;
  }

  @Override
  public String toString() {
    return new StringBuilder("[size=").append(files.size()).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$
  }
}
