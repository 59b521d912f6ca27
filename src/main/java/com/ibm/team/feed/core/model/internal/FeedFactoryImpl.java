/*
 * Builds instances of the feed model's five classes for EMF and handles the one data type,
 * NEWS_ITEM_ARRAY. create maps an EClass's classifier ID to the matching implementation
 * constructor. createFromString and convertToString send NEWS_ITEM_ARRAY to methods that refuse
 * conversion. init first looks up the factory registered under the package's namespace URI in the
 * global EPackage registry. It builds a new instance only when that lookup yields null or throws.
 */
package com.ibm.team.feed.core.model.internal;

import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.Channels;
import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.feed.core.model.FeedModel;
import com.ibm.team.feed.core.model.FeedPackage;
import com.ibm.team.feed.core.model.NewsItem;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * The factory implementation
 */
public class FeedFactoryImpl extends EFactoryImpl implements FeedFactory {

	/**
	 * Never throws to the caller: a lookup failure is logged and a fresh factory is returned
	 * instead. Callers can therefore always use the result.
	 */
	public static FeedFactory init() {
		try {
			// A registered factory of another type makes this cast throw ClassCastException. The
			// catch below logs it, and control falls through to the new instance.
			FeedFactory theFeedFactory = (FeedFactory)EPackage.Registry.INSTANCE.getEFactory("http:///com/ibm/team/feed/core.ecore"); 
			if (theFeedFactory != null) {
				return theFeedFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new FeedFactoryImpl();
	}

	public FeedFactoryImpl() {
		super();
	}

	/**
	 * An EClass whose classifier ID matches none of the five feed classes, such as one from
	 * another package, ends in IllegalArgumentException and never returns null.
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case FeedPackage.FEED_MODEL: return (EObject)createFeedModel();
			case FeedPackage.CHANNELS: return (EObject)createChannels();
			case FeedPackage.CHANNEL: return (EObject)createChannel();
			case FeedPackage.NEWS_ITEM: return (EObject)createNewsItem();
			case FeedPackage.CUSTOM_FIELD_ENTRY: return (EObject)createCustomFieldEntry();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Every path throws. An unknown data type gives IllegalArgumentException, and NEWS_ITEM_ARRAY
	 * reaches a method that throws UnsupportedOperationException.
	 */
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case FeedPackage.NEWS_ITEM_ARRAY:
				return createNewsItemArrayFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case FeedPackage.NEWS_ITEM_ARRAY:
				return convertNewsItemArrayToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	public FeedModel createFeedModel() {
		FeedModelImpl feedModel = new FeedModelImpl();
		return feedModel;
	}

	public Channels createChannels() {
		ChannelsImpl channels = new ChannelsImpl();
		return channels;
	}

	public Channel createChannel() {
		ChannelImpl channel = new ChannelImpl();
		return channel;
	}

	public NewsItem createNewsItem() {
		NewsItemImpl newsItem = new NewsItemImpl();
		return newsItem;
	}

	/**
	 * Returns Map.Entry rather than a feed interface because the package declares Map.Entry as the
	 * instance class of CustomFieldEntry.
	 */
	public Map.Entry createCustomFieldEntry() {
		CustomFieldEntryImpl customFieldEntry = new CustomFieldEntryImpl();
		return customFieldEntry;
	}

	public NewsItem[] createNewsItemArrayFromString(EDataType eDataType, String initialValue) {
		// NewsItem arrays have no lexical representation
		throw new UnsupportedOperationException();
	}

	public String convertNewsItemArrayToString(EDataType eDataType, Object instanceValue) {
		// NewsItem arrays have no lexical representation
		throw new UnsupportedOperationException();
	}

	/**
	 * Casts whatever EPackage the base factory was given. The static getPackage below skips the
	 * instance and reads the interface constant directly.
	 */
	public FeedPackage getFeedPackage() {
		return (FeedPackage)getEPackage();
	}

	public static FeedPackage getPackage() {
		return FeedPackage.eINSTANCE;
	}

} //FeedFactoryImpl
