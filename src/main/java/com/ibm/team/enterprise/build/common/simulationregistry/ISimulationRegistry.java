/*
 * Defines a collection of simulation registry files with set-like add, remove and contains, plus
 * findFile, which returns the stored entry matching a probe file.
 */
package com.ibm.team.enterprise.build.common.simulationregistry;

import java.util.Iterator;

public interface ISimulationRegistry {

  public int size();

  public Iterator<ISimulationRegistryFile> iterator();

  public boolean add(ISimulationRegistryFile file);

  public boolean remove(ISimulationRegistryFile file);

  public boolean contains(ISimulationRegistryFile file);

  public ISimulationRegistryFile findFile(ISimulationRegistryFile file);

  public void clear();
}
