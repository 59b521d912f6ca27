/*
 * Output bean for one server message, built by ServerMessageService from a stored change event and
 * serialized as the serverMessage XML element. Dates serialize as ISO-8601 strings; the nested
 * Pre403 copy writes them as epoch-millisecond longs instead. The active flag is computed once at
 * conversion and does not change as time passes.
 */
package com.ibm.team.repository.service.servermsg.dto;

import com.ibm.juno.core.ClassMeta;
import com.ibm.juno.core.annotation.BeanProperty;
import com.ibm.juno.core.filter.PojoFilter;
import com.ibm.juno.core.filters.DateFilter;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.xml.annotation.Xml;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.servermsg.ServerMessageLevel;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

@Xml(name="serverMessage")
public class ServerMessage {
	
	/**
	 * Built by the four-argument constructor from the public URL and item id; otherwise set only
	 * through setUri.
	 */
	protected URI uri;
	protected ServerMessageLevel level;
	protected String description, subType;
	protected Date startDate, endDate;
	protected UUID itemId, contributorId;
	protected String contributorUserId;
	/**
	 * Records whether the message was live at the moment it was converted.
	 */
	protected boolean active;
	
	/**
	 * Variant of this class that serializes date/time values as longs.
	 */
	public static class Pre403 extends ServerMessage {
		
		/**
		 * Converts a Date to milliseconds since the epoch and back; e.g. one second after the
		 * epoch becomes 1000.
		 */
		public static class DateToLongFilter extends PojoFilter<Date,Long> {
			@Override /* PojoFilter */
			public Long filter(Date o) {
				return o.getTime();
			}
			@Override /* PojoFilter */
			public Date unfilter(Long o, ClassMeta<?> hint) throws ParseException {
				return new Date(o);
			}
		}

		public Pre403() {}
		
		/**
		 * Assigns every field, so Date, URI and UUID objects are shared with the source.
		 */
		public Pre403(ServerMessage copyFrom) {
			this.uri = copyFrom.uri;
			this.description = copyFrom.description;
			this.subType = copyFrom.subType;
			this.startDate = copyFrom.startDate;
			this.endDate = copyFrom.endDate;
			this.itemId = copyFrom.itemId;
			this.level = copyFrom.level;
			this.contributorId = copyFrom.contributorId;
			this.contributorUserId = copyFrom.contributorUserId;
			this.active = copyFrom.active;
		}

		/**
		 * These overrides only swap in the long-valued date filter; they return the same fields.
		 */
		@Override
		@BeanProperty(filter=DateToLongFilter.class)
		public Date getStartDate() {
			return startDate;
		}

		@Override
		@BeanProperty(filter=DateToLongFilter.class)
		public Date getEndDate() {
			return endDate;
		}
		
	}

	public ServerMessage() {
	}
	
	public ServerMessage(String publicURI, UUID itemId, UUID contributorId, String contributorUserId) {
		try {
			// publicURI is used as-is, so it needs a trailing slash; a base ending in a slash
			// gives base + "serverMessages/" + the id. A malformed result is rethrown unchecked.
			this.uri = new URI(publicURI + "serverMessages/" + itemId.getUuidValue());
			this.itemId = itemId;
			this.contributorId = contributorId;
			this.contributorUserId = contributorUserId;
		}
		catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns a copy of this bean that serializes date/time values as longs.
	 */
	public Pre403 toPre403() {
		return new Pre403(this);
	}

	/**
	 * Marks this property as the bean's URI for the serializer.
	 */
	@BeanProperty(beanUri=true)
	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public UUID getItemId() {
		return itemId;
	}

	public void setItemId(UUID itemId) {
		this.itemId = itemId;
	}

	public ServerMessageLevel getLevel() {
		return level;
	}

	public void setLevel(ServerMessageLevel level) {
		this.level = level;
	}

	public UUID getContributorId() {
		return contributorId;
	}

	public void setContributorId(UUID contributorId) {
		this.contributorId = contributorId;
	}

	public String getContributorUserId() {
		return contributorUserId;
	}

	public void setContributorUserId(String contributorUserId) {
		this.contributorUserId = contributorUserId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	@BeanProperty(filter=DateFilter.ISO8601DTZ.class)
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	@BeanProperty(filter=DateFilter.ISO8601DTZ.class)
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
