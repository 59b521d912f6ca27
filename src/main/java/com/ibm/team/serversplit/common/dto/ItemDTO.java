/*
 * Wraps an item with two flags and an optional context object. Only getters exist, so every value
 * is fixed once the constructor runs.
 */
package com.ibm.team.serversplit.common.dto;

import com.ibm.team.repository.common.IItem;

public class ItemDTO {
    
  private IItem item;
  private boolean isCurrent;
  private boolean isInConfig;
  /**
   * Typed as Object, so callers must know the real context type and cast it.
   */
  private Object context;

  public ItemDTO(IItem item, boolean isCurrent, boolean isInConfig, Object context) {
    this.item = item;
    this.isCurrent = isCurrent;
    this.isInConfig = isInConfig;
    this.context = context;
  }
  
  /**
   * Leaves context null, so getContext returns null for objects built through this constructor.
   */
  public ItemDTO(IItem item, boolean isCurrent, boolean isInConfig) {
    this.item = item;
    this.isCurrent = isCurrent;
    this.isInConfig = isInConfig;
  }

  /**
   * @return the item
   */
  public IItem getItem() {
    return item;
  }
  /**
   * @return the isCurrent
   */
  public boolean isCurrent() {
    return isCurrent;
  }
  /**
   * @return the isInConfig
   */
  public boolean isInConfig() {
    return isInConfig;
  }
  /**
   * @return the context
   */
  public Object getContext() {
    return context;
  }
  
  
    
}
