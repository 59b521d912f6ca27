/*
 * Declares the query contract for Friend items: four string fields, one boolean field and eight
 * many-valued extension-entry references, each returned as a node that queries are built from. Two
 * nested interfaces separate the single-item role from the many-item role, and
 * FriendQueryModelImpl implements both, so one object can serve either.
 */
package com.ibm.team.repository.internal.friends.model.query;

import com.ibm.team.repository.internal.friends.model.query.impl.FriendQueryModelImpl;

/** Base query model for fields and references of the Friend model interface */
public interface BaseFriendQueryModel extends com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel {

	public static interface FriendQueryModel extends BaseFriendQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel {
		/**
		 * One shared instance, created once when the interface is initialized, with a null extent
		 * and a null field name passed to FriendQueryModelImpl.
		 */
		FriendQueryModel ROOT = new FriendQueryModelImpl(null, null);
	}

	/**
	 * Adds no members of its own; it only combines the Friend members with the many-item marker
	 * interface.
	 */
	public static interface ManyFriendQueryModel extends BaseFriendQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel {}
	
	public com.ibm.team.repository.common.query.ast.IStringField title();
	
	public com.ibm.team.repository.common.query.ast.IStringField id();
	
	public com.ibm.team.repository.common.query.ast.IStringField rootServicesLocation();
	
	public com.ibm.team.repository.common.query.ast.IBooleanField internal();
	
	public com.ibm.team.repository.common.query.ast.IStringField hostConsumerKey();
	
	/**
	 * Each extension accessor returns a Many* model, because a Friend can hold any number of
	 * entries of each kind.
	 */
	public com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();
	
	public com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();
	
	public com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();
	
	public com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();
	
	public com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();
	
	public com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();
	
	public com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();
	
	public com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();
}
