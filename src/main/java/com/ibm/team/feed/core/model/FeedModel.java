/*
 * Declares the model root, which holds one Channels container through a getter and a setter.
 */
package com.ibm.team.feed.core.model;

import org.eclipse.core.runtime.IAdaptable;

public abstract interface FeedModel extends IAdaptable
{
  public abstract Channels getChannels();

  public abstract void setChannels(Channels paramChannels);
}
