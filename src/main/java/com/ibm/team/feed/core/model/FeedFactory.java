/*
 * Declares creation calls for the feed model types. The shared factory is held in eINSTANCE,
 * obtained from FeedFactoryImpl.init when the interface is initialized.
 */
package com.ibm.team.feed.core.model;

import com.ibm.team.feed.core.model.internal.FeedFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public abstract interface FeedFactory extends EFactory
{
  public static final FeedFactory eINSTANCE = FeedFactoryImpl.init();

  public abstract FeedModel createFeedModel();

  public abstract Channels createChannels();

  public abstract Channel createChannel();

  public abstract NewsItem createNewsItem();

  public abstract FeedPackage getFeedPackage();
}
