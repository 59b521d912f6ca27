/*
 * Holds a counter's group, name and facet labels in volatile fields, along with an id that is
 * fixed at construction; the constructor sets the labels and then calls the subclass's reset().
 */
package com.ibm.team.repository.service.internal.counters;

import java.util.UUID;

abstract public class AbstractCounterImpl implements IResettableCounter
{
  private volatile String group;
  private volatile String name;
  private volatile String facet;
  private volatile String id;
  
  public AbstractCounterImpl()
  {
    this(null, null, null);
  }
  
  public AbstractCounterImpl(String group, String name, String facet)
  {
    setGroup(group);
    setName(name);
    setFacet(facet);
    // The id is a random UUID and has no setter, so counters with identical labels still have
    // distinct ids.
    this.id = UUID.randomUUID().toString();
    
    reset();
  }
  
  public String getId()
  {
    return id;
  }
  
  public String getGroup()
  {
    return group;
  }
  
  public void setGroup(String newGroup)
  {
    group = newGroup;
  }
  
  public String getName()
  {
    return name;
  }

  public void setName(String newName)
  {
    name = newName;
  }

  public String getFacet()
  {
     return facet;
  }
  
  public void setFacet(String newFacet)
  {
    facet = newFacet;
  }
  
  public abstract void reset();
  protected abstract AbstractCounterImpl resetClone();
}
