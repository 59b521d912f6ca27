/*
 * Converts iteration values between Iteration model objects and IterationDTOs, reusing the generic
 * item label provider and resolver. The DTO's arguments field carries a slash-separated path.
 * _createItem splits that path into parent and id, and _createDto rebuilds it with _toPath. A
 * missing or empty DTO id maps to the "__Unassigned__" iteration, which is written back with an
 * empty id; dates cross as ISO strings through Stamp.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.api.process.model.Iteration;
import com.ibm.team.workitem.web.client.dtos.IterationDTO;
import com.ibm.team.workitem.web.client.dtos.ParameterDTO;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

public class IterationAttributeType extends AbstractItemAttributeType<Iteration> {

	private static class IterationBinding extends AbstractItemAttributeType.AbstractItemBinding<Iteration> {

		protected Iteration _createItem(final ParameterDTO proxyValue) {
			IterationDTO dto = (IterationDTO)proxyValue;
			if (dto.id == null || dto.id == "") {
				return this._createUnassignedItem();
			}
			String[] pair = _splitIterationPath(dto.arguments);
			// The icon depends only on whether the DTO marks the iteration as current.
			String iconUrl = dto.current ? ImagePool.ITERATION_CURRENT.toUri() : ImagePool.ITERATION.toUri();
			// When the split path yields an empty id, the DTO id is used instead.
			return (Iteration)new Iteration.IterationBuilder(dto.id).id(pair[1].length() > 0 ? pair[1] : dto.id).parentId(pair[0]).current(dto.current).
					startDate(dto.startDate != null ? Stamp.fromISOString(dto.startDate) : null).
					endDate(dto.endDate != null ? Stamp.fromISOString(dto.endDate) : null).
					iconUrl(iconUrl).
					label(dto.label).build();
		}

		protected Iteration _createUnassignedItem() {
			return (Iteration)new Iteration.IterationBuilder("__Unassigned__").id("__Unassigned__").label("Unassigned").isNull(true).build();
		}

		protected Object _createDto(final Iteration modelValue) {
			IterationDTO dto = new IterationDTO();
			dto.id = "__Unassigned__" == modelValue.getItemId() ? "" : modelValue.getItemId();
			dto.label = modelValue.getLabel();
			dto.current = modelValue.isCurrent();
			dto.arguments = this._toPath(modelValue);
			dto.iconUrl = modelValue.getIconUrl();
			dto.startDate = modelValue.getStartDate() != null ? Stamp.toISOString(modelValue.getStartDate()) : null;
			dto.endDate = modelValue.getEndDate() != null ? Stamp.toISOString(modelValue.getEndDate()) : null;
			return dto;
		}

		/**
		 * Returns a pair of [parent, id]. Null gives two empty strings, and a path without a slash
		 * is all id. Otherwise the leading character and the first segment are removed and the
		 * parent is everything before the last slash. For example, "/tl/r1/s2" is sliced to
		 * "tl/r1/s2", the regex leaves "r1/s2", and the result is ["r1", "r1/s2"].
		 */
		protected static String[] _splitIterationPath(final String path) {
			if (path == null) {
				return new String[] { "", "" };
			}
			if (path.indexOf('/') == -1) {
				return new String[] { "", path };
			}
			String result = JSStrings.slice(path, 1);
			result = JSStrings.replace(result, new JSRegExp("^[^/]+/"), "");
			return new String[] {
					result.substring(0, result.lastIndexOf('/')),
					result
			};
		}

		/**
		 * Prefixes the parent id only when it is non-empty; for example, parent "r1" and id "s2"
		 * give "r1/s2".
		 */
		protected String _toPath(final Iteration iter) {
			String result = iter.getId();
			if (iter.getParentId() != null && iter.getParentId().length() > 0) {
				result = iter.getParentId() + "/" + result;
			}
			return result;
		}

	}


	public IterationAttributeType(final String typeId) {
		super(typeId, new ItemAttributeType.ItemLabelProvider<Iteration>(), new ItemAttributeType.ItemResolver<Iteration>(), new IterationBinding());
	}

}
