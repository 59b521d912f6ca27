/*
 * Lets a client fill an ItemViewUIConfigurer through a single configure callback.
 */
package com.ibm.team.jface.itemview;

public interface IItemViewUIAdvisor {

    public void configure(ItemViewUIConfigurer configurer);
    
}
