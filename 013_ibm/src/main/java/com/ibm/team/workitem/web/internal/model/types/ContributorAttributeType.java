/*
 * Converts contributor attribute values between the model's Contributor objects and the two DTO
 * shapes a work item proxy carries. The nested binding can read either shape. When writing, it
 * produces one shape or the other according to a flag fixed at construction. The outer type writes
 * the UIItemDTO shape and the nested subscriber type writes the ContributorDTO shape, and both use
 * the same item label provider and resolver.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.lang.Console;
import com.ibm.team.workitem.shared.common.Contributor;
import com.ibm.team.workitem.web.client.dtos.ContributorDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;

public class ContributorAttributeType extends
		AbstractItemAttributeType<Contributor> {

	static class ContributorBinding extends LegacyModelBinding<Contributor> {

		/**
		 * Set once in the constructor. It chooses the outgoing DTO shape in toLegacy and the
		 * source of the id in toLegacyId.
		 */
		private boolean _useUTIItemDTO;
		
		public ContributorBinding(boolean useUTIItemDTO) {
			_useUTIItemDTO = useUTIItemDTO;
		}
		
		/**
		 * Reading ignores the flag. A non-null itemId means the ContributorDTO reading is used,
		 * then a non-null id means the UIItemDTO reading, and anything else gives a contributor
		 * with empty id and label instead of null.
		 */
		@Override
		public Contributor fromLegacy(Object proxyValue) {
			// the proxy value might be either an abbreviated contributor or
			// the UTI-style UIItemDTO.
			//
			
			//
			// Check first if it is the abbreviated contributor
			//
			ContributorDTO saveContributor = (ContributorDTO)proxyValue;
			// A value that has an itemId is read as a ContributorDTO even if it also has an id
			// field.
			if (saveContributor.itemId != null) {
				Contributor c = new Contributor(saveContributor.itemId, saveContributor.name);
				if (saveContributor.userId != null) {
					c.setUserId(saveContributor.userId);
				}
				if (saveContributor.locationUri != null) {
					c.setLocationUri(saveContributor.locationUri);
				}
				if (saveContributor.webUri != null) {
					c.setWebUri(saveContributor.webUri);
				}
				// The archived flag is copied without a null check, unlike the three optional
				// fields above.
				c.setArchived(saveContributor.archived);
				return c;
			}
			
			
			//
			// Now check if it is the ItemUI variant
			//
			UIItemDTO contributorUiItem = (UIItemDTO) proxyValue;
            // Reached only when itemId was null, and only the id and label carry over into the
            // contributor.
            if (contributorUiItem.id != null) {
                Contributor uiContributor = new Contributor(contributorUiItem.id, contributorUiItem.label);
                return uiContributor;
            }
			
			//
			// Give up and return an empty contributor
			//
			Console.debug("[Value Conversion]: could not interpret " + proxyValue + " as a contributor. Returning as empty contributor.");
            return new Contributor("", "");
		}
		
		/**
		 * Only the contributor's item id and label are written to the new DTO, as id/label in the
		 * UIItemDTO shape or itemId/name in the ContributorDTO shape.
		 */
		@Override
		public Object toLegacy(Contributor modelValue) {
			Contributor contributor = modelValue;
			
			if (_useUTIItemDTO) {
				UIItemDTO dto = new UIItemDTO();
				dto.id = contributor.getItemId();
				dto.label = contributor.getLabel();
				
				return dto;
			} else {
				ContributorDTO saveContributor = new ContributorDTO();
				saveContributor.itemId = contributor.getItemId();
				saveContributor.name = contributor.getLabel();
				
				if(saveContributor.userId != null) {
					contributor.setUserId(saveContributor.userId);
				}
				
				if (saveContributor.locationUri != null ) {
					contributor.setLocationUri(saveContributor.locationUri);
				}
				
				if (saveContributor.webUri != null) {
					contributor.setWebUri(saveContributor.webUri);
				}
				
				return saveContributor;
			}
		}
		
		/**
		 * In the ContributorDTO shape the legacy id is the contributor's item id, obtained by
		 * building the DTO through toLegacy.
		 */
		@Override
		public String toLegacyId(Contributor modelValue) {
			if (_useUTIItemDTO) {
				return super.toLegacyId(modelValue);
			} else {
				ContributorDTO legacyDto = (ContributorDTO) toLegacy(modelValue);
				return legacyDto.itemId;
			}
		}
		
	}
		
	public ContributorAttributeType(String typeId) {
		// Contributor attributes of this type are written back in the UIItemDTO shape.
		super(typeId,new ItemAttributeType.ItemLabelProvider(),new ItemAttributeType.ItemResolver(), new ContributorBinding(true));
	}

	public static class SubscriberAttributeType extends
			AbstractItemAttributeType<Contributor> {

		public SubscriberAttributeType(String typeId) {
			// Subscriber attributes are written back in the ContributorDTO shape.
			super(typeId,new ItemAttributeType.ItemLabelProvider(),new ItemAttributeType.ItemResolver(), new ContributorBinding(false));

		}

	}

}
