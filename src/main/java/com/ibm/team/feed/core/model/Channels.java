/*
 * Declares a container of channels, exposing its raw contents list and a membership test.
 */
package com.ibm.team.feed.core.model;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

public abstract interface Channels extends IAdaptable
{
  public abstract List getInternalContents();

  public abstract boolean contains(Channel paramChannel);
}
