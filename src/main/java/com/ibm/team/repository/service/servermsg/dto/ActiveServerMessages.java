/*
 * Holds a snapshot of the active server messages, with the time it was built and the time it goes
 * stale. Dates serialize as ISO-8601 strings; the nested Pre403 copy writes them as
 * epoch-millisecond longs and converts each message the same way.
 */
package com.ibm.team.repository.service.servermsg.dto;

import com.ibm.juno.core.annotation.BeanProperty;
import com.ibm.juno.core.filters.DateFilter;
import com.ibm.juno.core.xml.annotation.Xml;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@Xml(name="activeServerMessages")
public class ActiveServerMessages {
	
	/**
	 * A null expireTime makes ServerMessageService treat the snapshot as stale and rebuild it.
	 */
	protected Date createTime, expireTime;
	protected ServerMessage[] items;
	
	/**
	 * Variant of this class that serializes date/time values as longs.
	 */
	public static class Pre403 extends ActiveServerMessages {
		/**
		 * Hides the inherited field, so getItems and setItems here read and write this array of
		 * converted copies.
		 */
		private ServerMessage.Pre403[] items;

		public Pre403() {}
		
		public Pre403(ActiveServerMessages copyFrom) {
			this.createTime = copyFrom.createTime;
			this.expireTime = copyFrom.expireTime;
			// copyFrom.items must be non-null, which both outer constructors ensure.
			this.items = new ServerMessage.Pre403[copyFrom.items.length];
			for (int i = 0; i < copyFrom.items.length; i++)
				this.items[i] = copyFrom.items[i].toPre403();
		}

		@Override
		@BeanProperty(filter=ServerMessage.Pre403.DateToLongFilter.class)
		public Date getCreateTime() {
			return createTime;
		}

		@Override
		@BeanProperty(filter=ServerMessage.Pre403.DateToLongFilter.class)
		public Date getExpireTime() {
			return expireTime;
		}

		@Override
		public ServerMessage.Pre403[] getItems() {
			return items;
		}

		public void setItems(ServerMessage.Pre403[] items) {
			this.items = items;
		}

		
	}

	public ActiveServerMessages() {
		// An empty list with null times, so the first read counts as expired.
		this(Collections.EMPTY_LIST, null, null);
	}
	
	public ActiveServerMessages(List<ServerMessage> items, Timestamp createTime, Timestamp expireTime) {
		// Copies the list into an array; the list itself must be non-null.
		this.items = items.toArray(new ServerMessage[items.size()]);
		this.createTime = createTime;
		this.expireTime = expireTime;
	}
	
	/**
	 * Returns a copy of this bean that serializes date/time values as longs.
	 */
	public Pre403 toPre403() {
		return new Pre403(this);
	}

	@BeanProperty(filter=DateFilter.ISO8601DTZ.class)
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@BeanProperty(filter=DateFilter.ISO8601DTZ.class)
	public Date getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Date expireTime) {
		this.expireTime = expireTime;
	}

	public ServerMessage[] getItems() {
		return items;
	}

	public void setItems(ServerMessage[] items) {
		this.items = items;
	}

}
