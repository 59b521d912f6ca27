/*
 * Models a work item attachment as an Item with a numeric id, a creator, a creation date string, a
 * content type and a content length. Instances come only from the nested AttachmentBuilder,
 * because the constructor is protected. Each builder setter writes straight into the builder's
 * _item and returns the builder for chaining.
 */
package com.ibm.team.workitem.web.model;

import com.ibm.team.rtc.foundation.api.common.model.IContributor;
import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.workitem.api.common.IAttachment;

public class Attachment extends Item implements IAttachment {
	public static class AttachmentBuilder extends Item.AbstractItemBuilder<Attachment> {

		public AttachmentBuilder(String itemId) {
			super(itemId);
		}

		/**
		 * The typeId argument is ignored; an Attachment is created from the item id alone.
		 */
		@Override
		protected Attachment _create(String itemId, String typeId) {
			Attachment result = new Attachment(itemId);
			return result;
		}

		public AttachmentBuilder id(int id) {
			_item._id = id;
			return this;
		}

		public AttachmentBuilder creator(IContributor creator) {
			_item._creator = creator;
			return this;
		}

		public AttachmentBuilder creationDate(String creationDate) {
			_item._creationDate = creationDate;
			return this;
		}

		public AttachmentBuilder contentType(String contentType) {
			_item._contentType = contentType;
			return this;
		}

		public AttachmentBuilder contentLength(int contentLength) {
			_item._contentLength = contentLength;
			return this;
		}

	}

	/**
	 * Attachment has no setters of its own; only the builder assigns these fields, and unset int
	 * fields stay 0.
	 */
	private int _id;
	private IContributor _creator;
	private String _creationDate;
	private String _contentType;
	private int _contentLength;


	protected Attachment(String itemId) {
		super(itemId);
	}

	public int getId() {
		return _id;
	}

	public IContributor getCreator() {
		return _creator;
	}

	public String getCreationDate() {
		return _creationDate;
	}

	public String getContentType() {
		return _contentType;
	}

	public int getContentLength() {
		return _contentLength;
	}

}
