/*
 * Converts contributor values between transport DTOs and Contributor models for two attribute
 * types that differ only in how values are written out. The binding for ContributorAttributeType
 * writes a slim UIItemDTO with id and label, while the one for SubscriberAttributeType writes a
 * full ContributorDTO. Both read three shapes: a ContributorDTO, a UIItemDTO, or anything else,
 * which becomes a fixed unassigned contributor. The label provider and resolver are the shared
 * generic item ones from ItemAttributeType.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.lang.Console;
import com.ibm.team.rtc.foundation.api.common.model.Location;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.workitem.web.client.dtos.ContributorDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;

public class ContributorAttributeType extends AbstractItemAttributeType<Contributor> {

	/**
	 * Constructs a {@link Contributor} attribute type. 
	 * 
	 * @param typeId the type ID of the attribute.
	 */
	public ContributorAttributeType(String typeId) {
		// Passing true selects UIItemDTO output for toLegacy and toLegacyId.
		super(typeId, new ItemAttributeType.ItemLabelProvider<Contributor>(), new ItemAttributeType.ItemResolver<Contributor>(), new ContributorBinding(true));
	}

	public static class SubscriberAttributeType extends AbstractItemAttributeType<Contributor> {

		/**
		 * Constructs a {@link Contributor} attribute type. 
		 * 
		 * @param typeId the type ID of the attribute.
		 */
		public SubscriberAttributeType(String typeId) {
			// Passing false selects full ContributorDTO output, including user id, image URL,
			// archived flag and location.
			super(typeId, new ItemAttributeType.ItemLabelProvider<Contributor>(), new ItemAttributeType.ItemResolver<Contributor>(), new ContributorBinding(false));
		}
		
	}
	
	static class ContributorBinding extends LegacyModelBinding<Contributor> {
		/**
		 * Set once at construction, this flag switches both toLegacy and toLegacyId between the
		 * two output shapes.
		 */
		private boolean _useUTIItemDTO;
		public ContributorBinding (boolean useUTIItemDTO)
		{
			_useUTIItemDTO = useUTIItemDTO;
		}
		
		@Override
		public Contributor fromLegacy(Object proxyValue) {
			ContributorDTO contributorValue = (ContributorDTO)proxyValue;
			// A non-null itemId marks the value as a full ContributorDTO. This branch is tried
			// first.
			if (contributorValue.itemId != null) {
				// translate the DTO into a model object
				Location location = null;
				// As in CommentBinding, a Location is built only when at least one URI is present.
				if (contributorValue.locationUri!=null || contributorValue.webUri!=null) {
					location = new Location(contributorValue.locationUri, contributorValue.webUri);
				}
				Contributor.ContributorBuilder builder = new Contributor.ContributorBuilder(contributorValue.itemId);
				builder.userId((contributorValue.userId!=null) ? contributorValue.userId : null);
				builder.imageUrl(contributorValue.imageUrl);
				builder.isArchived(contributorValue.archived);
				builder.location(location);
				builder.label(contributorValue.name);
				return (Contributor)builder.build();
			}
			// With no itemId, the same object is read again as a UIItemDTO, whose identifier field
			// is id.
			UIItemDTO contributorUiItem = (UIItemDTO)proxyValue;
			if (contributorUiItem.id != null) {
				Contributor.ContributorBuilder builder = new Contributor.ContributorBuilder(contributorUiItem.id);
				builder.label(contributorUiItem.label);
				return (Contributor)builder.build();
			}
			// The value may be an unassigned object (e.g. in query content);
			// in that case an unassigned Contributor is returned.
			Console.debug("[Value Conversion]: could not interpret "+proxyValue+" as a contributor. Returning as unassigned contributor.");
			// This is the fallback for any value with neither itemId nor id. The result always
			// carries this fixed item id and the label Unassigned.
			Contributor.ContributorBuilder builder = new Contributor.ContributorBuilder("_YNh4MOlsEdq4xpiOKg5hvA");
			builder.label("Unassigned");
			return (Contributor)builder.build();
		}

		@Override
		public Object toLegacy(Contributor modelValue) {
			// UIItemDTO output carries only id and label, so the image URL, user id, archived flag
			// and location are not written.
			if (_useUTIItemDTO)
			{
				UIItemDTO uiItemDTO = new UIItemDTO();
				Contributor contributor = (Contributor)modelValue;
				uiItemDTO.id = contributor.getItemId();
				uiItemDTO.label = contributor.getLabel();
				return uiItemDTO;
			}
			ContributorDTO dto = new ContributorDTO();
			Contributor contributor = (Contributor)modelValue;
			dto.itemId = contributor.getItemId();
			dto.name = contributor.getLabel();
			dto.userId = contributor.getUserId();
			dto.imageUrl = contributor.getImageUrl();
			dto.archived = contributor.isArchived();
			Location location = contributor.getLocation();
			// A null location leaves both URI fields unset.
			if (location!=null) {
				dto.locationUri = location.locationUri;
				dto.webUri = location.namedUri;
			}
			return dto;
		}

		@Override
		public String toLegacyId(Contributor modelValue) {
			// With UIItemDTO output, the inherited id conversion is used. Otherwise the id is the
			// itemId of the full DTO that toLegacy builds.
			if (_useUTIItemDTO)
			{
				return super.toLegacyId(modelValue);
			}
			else
			{
				return ((ContributorDTO)toLegacy(modelValue)).itemId;
			}
		}
		
	}
}
