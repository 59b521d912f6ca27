/*
 * Maps enumeration values between ILiteral model objects and legacy UIItemDTOs, supplies labels
 * with icons, and resolves script values to literals. In the model, an unassigned value is the
 * literal "__Unassigned__"/"Unassigned". On the legacy side it is a DTO with an empty id and the
 * label "Unassigned", and LiteralBinding converts between the two forms in both directions. The
 * constructor passes the three helpers to AttributeType.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.workitem.api.common.ILiteral;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.ScriptValueResolver;
import com.ibm.team.workitem.web.model.Literal;
import com.ibm.team.workitem.web.model.types.AttributeType;

/**
 * <p>
 * Represents the type of an enumeration.
 * </p>
 * 
 */
public class EnumerationAttributeType extends AttributeType<ILiteral> {


	static class LiteralBinding extends LegacyModelBinding<ILiteral> {

		public Literal fromLegacy(final Object proxyValue) {
			UIItemDTO enumerationDto = (UIItemDTO) proxyValue;
			// Both the generic unassigned map and a DTO without an id become the unassigned
			// literal, so fromLegacy never returns null.
			if (_isGenericUnassigned(proxyValue) || enumerationDto.id == null) {
				return new Literal("__Unassigned__", "Unassigned");
			}
			// The icon URL passes through _getIconUrl, which drops the placeholder "none" icon.
			return (Literal) new Literal(enumerationDto.id, enumerationDto.label).iconUrl(this._getIconUrl(enumerationDto.iconUrl));
		}

		public Object toLegacy(final ILiteral modelValue) {
			// The unassigned literal is written with an empty id rather than its "__Unassigned__"
			// identifier, which is the form _isGenericUnassigned recognises.
			if (modelValue.getIdentifier() == "__Unassigned__") {
				UIItemDTO unAssignedDto = new UIItemDTO();
				unAssignedDto.id = "";
				unAssignedDto.label = "Unassigned";
				return unAssignedDto;
			}
			UIItemDTO uiItemDTO = new UIItemDTO();
			Literal enumerationAttribute = (Literal)  modelValue;
			uiItemDTO.id = enumerationAttribute.getIdentifier();
			uiItemDTO.label = enumerationAttribute.getLabel();
			// Leaves iconUrl unset when the literal has no icon.
			if (enumerationAttribute.getIconUrl() != null) {
				uiItemDTO.iconUrl = enumerationAttribute.getIconUrl();
			}
			return uiItemDTO;
		}

	}

	static class LiteralLabelProvider extends DojoObject implements ILabelProvider<ILiteral> {

		public ILabel getLabel(final ILiteral literal) {
			return new Label(literal.getLabel()).iconUrl(literal.getIconUrl());
		}

	}

	static class LiteralResolver extends ScriptValueResolver<ILiteral> {

		@Override
		protected ILiteral _resolve(Object value, IList<ILiteral> values) {
			// A string is matched against the known values by identifier. If nothing matches, it
			// still becomes a new literal that uses the string as both identifier and label, so
			// only non-string input yields null.
			if (dojo.isString(value)) {
				for (final ILiteral literalValue : values) {
					if (literalValue.getIdentifier() == value) {
						return literalValue;
					}
				}
				return new Literal((String)value, (String)value);
			}
			return null;
		}
		
	}

	public EnumerationAttributeType(String typeId) {
		super(typeId, new LiteralLabelProvider(), new LiteralResolver(), new LiteralBinding());
	}

}
