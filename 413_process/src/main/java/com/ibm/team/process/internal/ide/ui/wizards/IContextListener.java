/*
 * Single-method callback that receives a ContextChangedEvent through contextChanged.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

public interface IContextListener
{
   void contextChanged(ContextChangedEvent event);
}
