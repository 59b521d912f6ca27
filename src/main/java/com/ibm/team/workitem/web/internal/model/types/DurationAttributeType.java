package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.rtc.foundation.web.util.JsonIO;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.ScriptValueResolver;
import com.ibm.team.workitem.web.model.DurationFormat;
import com.ibm.team.workitem.web.model.types.AttributeType;

/**
 * Duration values are exchanged with legacy code as UIItemDTOs whose id is the numeric value as a
 * string.
 */
public class DurationAttributeType extends AttributeType<Duration> {

	static class DurationBinding extends LegacyModelBinding<Duration> {

		@Override
		public Duration fromLegacy(Object legacy) {
			UIItemDTO durationDto = (UIItemDTO)legacy;
			if (durationDto.id != null) {
				// The id is parsed as an integer; for example, id "3600000" gives a Duration of
				// 3600000.
				Duration duration = new Duration(JSNumbers.parseInt(durationDto.id));
				return duration;
			}
			// The value may be an unassigned duration object (e.g. in query content);
			// in that case a duration of -1 is returned.
			Console.debug("[Value Conversion]: could not interpret "+JsonIO.stringify(legacy)+" as a duration. Returning as -1."); //$NON-NLS-1$
			// -1 marks the unassigned duration. toLegacy writes it back with id "-1".
			return new Duration((long)-1);
		}

		@Override
		public Object toLegacy(Duration duration) {
			UIItemDTO durationDTO = new UIItemDTO();
			durationDTO.id = JSNumbers.toString(duration.longValue());
			// The label is the DurationFormat text, so the DTO carries display text next to the
			// raw value.
			durationDTO.label = new DurationLabelProvider().getLabel(duration).getLabel();
			return durationDTO;
		}
		
	}
	
	static class DurationResolver extends ScriptValueResolver<Duration> {
		@Override
		protected Duration _resolve(Object base, IList<Duration> currentValues) {
			// Only string input resolves. Any other value gives null, and currentValues is
			// ignored.
			if (dojo.isString(base)) {
				return new Duration(JSNumbers.parseInt((String)base));
			}
			return null;
		}
		
	};
	
	private static class DurationLabelProvider extends DojoObject implements ILabelProvider<Duration> {

		@Override
		public ILabel getLabel(Duration object) {
			return new Label(DurationFormat.format(object));
		}

	};
	
	public DurationAttributeType(String typeId) {
		super(typeId, new DurationLabelProvider(), new DurationResolver(), new DurationBinding());
	}
	
	@Override
	public boolean compareValue(Duration value1, Duration value2) {
		// Two nulls are equal, and null never equals a non-null value. Otherwise values are
		// compared by longValue, not by identity.
		if (value1 == null){
			if (value2 == null){
				return true;
			} else {
				return false;
			}
		} else {
			if (value2 == null){
				return false;
			} else {
				if (value1.longValue() == value2.longValue()) {
					return true;
				}
				return false;
			}
		}
	}

}
