/*
 * Builds immutable contributor items through ContributorBuilder and caches the signed-in user as
 * one. build marks the fixed unassigned item id as the null contributor and fills in a default
 * photo URL before the Item checks run. getAuthenticatedContributor builds from Session data on
 * its first call and returns that same object afterwards.
 */
package com.ibm.team.rtc.foundation.web.api.model;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.repository.web.client.session.Session;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;
import com.ibm.jdojox.util.IllegalArgumentException;
import com.ibm.team.rtc.foundation.api.common.model.IContributor;
import com.ibm.team.rtc.foundation.api.common.model.Location;

/**
 * Client representation of a contributor. This representation is immutable.
 * 
 */
public class Contributor extends Item implements IContributor {

	public static class ContributorBuilder extends AbstractItemBuilder<Contributor> {

		@Overload
		public ContributorBuilder(String itemId) {
			this(itemId, (String) JSConstants.VOID);
		}

		public ContributorBuilder(String itemId, String stateId) {
			super(itemId, stateId);
			if (stateId != null) {
				// ItemHandle.equals also compares state ids, so a contributor built with a state
				// id never equals one built without it.
				Console.warn("stateId has not been adopted to contributor items. Adopting it for one place and not for others might cause equality checks to fail, affecting list operations like remove and contains");
			}
		}

		public ContributorBuilder userId(String userId) {
			_item._userId = userId;
			return this;
		}

		public ContributorBuilder imageUrl(String imageUrl) {
			_item._imageUrl = imageUrl;
			return this;
		}

		public ContributorBuilder emailAddress(String emailAddress) {
			_item._emailAddress = emailAddress;
			return this;
		}

		public ContributorBuilder isArchived(boolean isArchived) {
			_item._isArchived = isArchived;
			return this;
		}

		@Override
		protected Contributor _create(String itemId, String stateId) {
			return new Contributor(itemId, stateId);
		}

		@Override
		protected void _check() {
			// build sets the null flag for the unassigned id before this runs, so only an explicit
			// isNull(true) with another id can fail here.
			if(_item.isNull() && _item.getItemId() != "_YNh4MOlsEdq4xpiOKg5hvA") {
				throw new IllegalArgumentException("Null contributor should always have Unassigned item id - _YNh4MOlsEdq4xpiOKg5hvA");
			}
			super._check();
		}

		@Override
		public Contributor build() {
			if(_item.getItemId() == "_YNh4MOlsEdq4xpiOKg5hvA") {
				_item._isNull = true;
			}
			// Without an explicit imageUrl, the URL is the service prefix, then
			// MEMBER_PHOTO_SERVICE, then "?itemId=" and the item id. For item _abc it ends in
			// "com.ibm.team.rtc.common.service.IMemberPhotoService?itemId=_abc".
			_item._imageUrl = _item._imageUrl != null ? _item._imageUrl : TeamServerClient._getServicePrefix() + MEMBER_PHOTO_SERVICE + "?itemId=" + _item.getItemId();
			return super.build();
		}

	}

	private static Contributor _AUTHENTICATED_CONTRIBUTOR_ = null;

	public static Contributor getAuthenticatedContributor() {
		if (_AUTHENTICATED_CONTRIBUTOR_ == null) {
			final Session.ContributorData data = Session.getAuthenticatedContributor();
			// The session URI serves as both arguments of the Location. The label comes from the
			// contributor's name, so Item's label check applies to it.
			_AUTHENTICATED_CONTRIBUTOR_ = new ContributorBuilder(data.itemId).userId(data.userId).emailAddress(data.emailAddress).isArchived(data.archived).label(data.name)
					.location(new Location(Session.getAuthenticatedContributorUri(), Session.getAuthenticatedContributorUri())).build();
		}
		return _AUTHENTICATED_CONTRIBUTOR_;
	}

	private String _userId = null;
	private String _emailAddress = null;
	private boolean _isArchived = false;
	private String _imageUrl = null;

	@Overload
	protected Contributor(String itemId) {
		this(itemId, (String) JSConstants.VOID);
	}

	protected Contributor(String itemId, String stateId) {
		super(itemId, stateId);
	}

	public String getUserId() {
		return _userId;
	}

	public String getImageUrl() {
		return _imageUrl;
	}

	public String getEmailAddress() {
		return _emailAddress;
	}

	public boolean isArchived() {
		return _isArchived;
	}

	@Override
	public boolean equals(Object o) {
		// Anything other than a Contributor is unequal; otherwise Item's rules compare the item
		// and state ids.
		if (o == null || !(o instanceof Contributor)) {
			return false;
		}
		return super.equals(o);
	}

	private static final String MEMBER_PHOTO_SERVICE = "com.ibm.team.rtc.common.service.IMemberPhotoService";

}
