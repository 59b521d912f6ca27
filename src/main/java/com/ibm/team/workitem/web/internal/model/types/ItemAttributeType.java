/*
 * Defines an attribute type whose values can be any Item, plus the label provider and resolver
 * that other item-based types reuse. Its binding inspects each incoming value. DTOs tagged as work
 * items or contributors go to the bindings taken from the supplied work item and contributor
 * types. Anything else falls through to the inherited item handling, where a UIItemDTO with an
 * empty id becomes an unassigned placeholder. On the way out, only work items get their own
 * conversion.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.workitem.web.client.dtos.ParameterDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.ScriptValueResolver;
import com.ibm.team.workitem.web.model.WorkItem;
import com.ibm.team.workitem.web.model.types.AttributeType;

/**
 * An attribute type containing {@link Item} values which may be any instance of a model object derived from Item.
 */
public class ItemAttributeType extends AbstractItemAttributeType<Item> {
	
	protected static class ItemLabelProvider<T extends Item> extends DojoObject implements ILabelProvider<T> {
		@Override
		public ILabel getLabel(T item) {
			// The label text, icon URL and link URL all come from the item itself.
			return new Label(item.getLabel()).iconUrl(item.getIconUrl()).url(item.getUrl());
		}
	};

	protected static class ItemResolver<T extends Item> extends ScriptValueResolver<T> {
		
		protected T _resolve(Object id, IList<T> list) {
			// Only string ids are matched, against each item's id in list order. The first match
			// wins, and a non-string id or no match gives null.
			if (dojo.isString(id)) {
				for(T item : list) {
					if (id == item.getItemId()) {
						return item;
					}
				}
			}	
			return (T)null;
		};
		
	};
	
	private static class ItemBinding extends AbstractItemBinding<Item> {
		private final LegacyModelBinding<WorkItem> _workItemBinding;
		private final LegacyModelBinding<Contributor> _contributorBinding;
		
		private ItemBinding(LegacyModelBinding<WorkItem> workItemAttributeType, LegacyModelBinding<Contributor> contributorAttributeType) {
			_workItemBinding = workItemAttributeType;
			_contributorBinding = contributorAttributeType;
		}
		
		@Override
		public Item fromLegacy(Object value) {
			// Dispatch is on the DTO's _eQualifiedClassName property. Values without it, or with
			// any other class name, go to the inherited conversion.
			if (Properties.getProperty(value, "_eQualifiedClassName") == "com.ibm.team.workitem.rest.dto:WorkItemDTO")
				return _workItemBinding.fromLegacy(value);
			if (Properties.getProperty(value, "_eQualifiedClassName") == "com.ibm.team.workitem.rest.dto:ContributorDTO")
				return _contributorBinding.fromLegacy(value);
			return super.fromLegacy(value);
		}

		@Override
		protected Item _createItem(ParameterDTO parameterDto) {
			UIItemDTO dto = (UIItemDTO)parameterDto;
			// A null or empty id means no item is set, so the unassigned placeholder is returned
			// instead of an item with an empty id.
			if (dto.id == null || dto.id == "") {
				return _createUnassignedItem();
			} else {
				Item.ItemBuilder builder = new Item.ItemBuilder(dto.id);
				builder.label(dto.label);
				builder.iconUrl(_getIconUrl(dto.iconUrl));
				return builder.build();
			}
		}
		
		@Override
		protected Item _createUnassignedItem() {
			// The placeholder always has this fixed id and label and is marked with isNull(true).
			Item.ItemBuilder builder = new Item.ItemBuilder("__Unassigned__");
			builder.label("Unassigned");
			builder.isNull(true);
			return builder.build();
		}
		
		@Override
		public Object toLegacy(Item value) {
			// Only WorkItem values are routed to their own binding. Contributors and plain items
			// go to the inherited conversion, so the contributor binding is used only when
			// reading.
			if (value instanceof WorkItem)
				return _workItemBinding.toLegacy((WorkItem)value);
			return super.toLegacy(value);
		}
		
		public String toLegacyId(Item value) {
			if (value instanceof WorkItem)
				return _workItemBinding.toLegacyId((WorkItem)value);
			return super.toLegacyId(value);
		}
	}
	
	public ItemAttributeType(String typeId, AttributeType<WorkItem> workItemAttributeType, AttributeType<Contributor> contributorType) {
		// The bindings are read from the given types during construction, so both types must
		// already exist and be non-null.
		super(typeId, new ItemLabelProvider<Item>(), new ItemResolver<Item>(),
				new ItemBinding(workItemAttributeType.getLegacyModelBinding(), contributorType.getLegacyModelBinding()));
	}

}
