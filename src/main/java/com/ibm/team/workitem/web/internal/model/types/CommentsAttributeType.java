/*
 * Defines the attribute type for a list of work item comments and converts between comment DTOs
 * and model comments. The list type is assembled from an element type, a list label provider that
 * joins each comment's label, no value resolver, and a list binding that hands each element to a
 * single-comment binding. Reading goes from ListDTO to each CommentDTO to a Comment, with a built
 * Contributor as its creator, and writing reverses that path. The element type and the list
 * binding each hold their own CommentBinding instance.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.model.Location;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.workitem.web.client.dtos.CommentDTO;
import com.ibm.team.workitem.web.client.dtos.ContributorDTO;
import com.ibm.team.workitem.web.client.dtos.ListDTO;
import com.ibm.team.workitem.web.internal.model.Comment;
import com.ibm.team.workitem.web.model.types.AttributeType;

/**
 * Comments attribute type; represents a list of {@link Comment} objects.
 */

public class CommentsAttributeType extends ListAttributeType<Comment> {

	public CommentsAttributeType(String typeId) {
		// The resolver argument is null, and the explicit CommentsBinding replaces the default
		// ListBinding that the parent constructor would otherwise build from the element type.
		super(typeId, new CommentType("comment"), new ListAttributeType.ListLabelProvider<Comment>(new CommentLabelProvider()),
				null, new CommentsBinding(new CommentBinding()));
	}
	
	/**
	 * Element type of the list, returned by getBaseType. Like the list type, it passes no
	 * resolver.
	 */
	private static class CommentType extends AttributeType<Comment> {

		public CommentType(String typeId) {
			super(typeId, new CommentLabelProvider(), null, new CommentBinding());
		}
	}

	/**
	 * Label provider for {@link Comment} objects. Returns the comment content XML text as the object label.
	 */
	private static class CommentLabelProvider extends DojoObject implements ILabelProvider<Comment> {
		public ILabel getLabel(Comment object) {
			// Assumes a non-null comment with non-null content, and uses the XML text unchanged as
			// the label.
			return new Label(object.getContent().getXMLText());
		}
	}
	
	/**
	 * Value binding for {@link Comment} objects.
	 */
	private static class CommentBinding extends LegacyModelBinding<Comment> {

		@Override
		public Comment fromLegacy(Object proxyValue) {
			// The creator field must be set, because it is dereferenced without a null check.
			CommentDTO dto = (CommentDTO)proxyValue;
			
			// translate the DTO content data into a model object
			ContributorDTO contributorValue = dto.creator;
			Location location = null;
			// A Location is made only if at least one of the two URIs is present, so a creator
			// with neither gets a null location.
			if (contributorValue.locationUri!=null || contributorValue.webUri!=null) {
				location = new Location(contributorValue.locationUri, contributorValue.webUri);
			}
			Contributor.ContributorBuilder builder = new Contributor.ContributorBuilder(contributorValue.itemId);
			builder.userId((contributorValue.userId!=null) ? contributorValue.userId : null);
			builder.imageUrl(contributorValue.imageUrl);
			builder.location(location);
			builder.label(contributorValue.name);
			
			Contributor contributor = (Contributor)builder.build();
			
			// return the comment model value
			Comment.CommentBuilder commentBuilder = new Comment.CommentBuilder();
			commentBuilder.content(XMLString.createFromXMLText(dto.content));
			commentBuilder.creator(contributor);
			// The creation date arrives as an ISO string and is parsed by TimestampAttributeType,
			// the same helper toLegacy uses to format it back.
			commentBuilder.date(TimestampAttributeType.createFromIsoString(dto.creationDate));
			commentBuilder.isNew(dto.isNew);
			return commentBuilder.build();
		}
		
		@Override
		public Object toLegacy(Comment comment) {
			CommentDTO commentDTO = new CommentDTO();
			
			// This is the reverse of fromLegacy: content is written back as XML text and the date
			// as an ISO string.
			commentDTO.content = comment.getContent().getXMLText();
			commentDTO.creationDate = TimestampAttributeType.toIsoString(comment.getCreationDate());
			commentDTO.isNew = comment.isNew();
			
			Contributor contributor = comment.getCreator();
			ContributorDTO cDTO = new ContributorDTO();
			commentDTO.creator = cDTO;
			
			cDTO.itemId = contributor.getItemId();
			cDTO.name = contributor.getLabel();
			// Optional contributor fields are copied only when non-null, so a missing value leaves
			// the DTO field untouched.
			if (contributor.getUserId() != null) {
				cDTO.userId = contributor.getUserId();
			}
			// The location's namedUri maps back to the DTO's webUri, mirroring how fromLegacy
			// builds the Location.
			Location location = contributor.getLocation();
			if (location != null) {
				if (location.locationUri != null) {
					cDTO.locationUri = location.locationUri;
				}
				if (location.namedUri != null) {
					cDTO.webUri = location.namedUri;
				}
			}
			
			return commentDTO;
		}		
	}
	
	/**
	 * Value binding for a list of {@link Comment} objects.
	 */
	private static class CommentsBinding extends LegacyModelBinding<IList<Comment>> {

		/**
		 * This binding is applied to every element, in both directions.
		 */
		private final LegacyModelBinding<Comment> _baseBinding;

		public CommentsBinding(LegacyModelBinding<Comment> baseBinding) {
			_baseBinding = baseBinding;
		}
		
		@Override
		public IList<Comment> fromLegacy(Object proxyValue) {
			IList<Comment> comments = new ArrayList<Comment>();
			ListDTO listDto = (ListDTO)proxyValue;
			Object[] items = listDto.items;
			// A missing items array yields an empty list rather than null.
			if (items != null) {
				for (int i = 0; i < items.length; ++i) {
					comments.add(_baseBinding.fromLegacy(items[i]));
				}
			}
			return comments;
		}

		@Override
		public Object toLegacy(IList<Comment> modelValue) {
			ListDTO commentsDto = new ListDTO();
			// Only items is filled. Unlike ListBinding.toLegacy, no content array of element ids
			// is written.
			commentsDto.items = JSArrays.create();
			for (Comment comment : modelValue) {
				JSArrays.push(commentsDto.items, _baseBinding.toLegacy(comment));
			}
			return commentsDto;
		}
	}
}
