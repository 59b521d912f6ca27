/*
 * Maps a contributor to a queryable combo entry and back, carrying item id, label and the
 * contributor's URL.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.rtc.foundation.api.common.model.Location;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;

public class ContributorToComboBinder extends AttributeViewModelBinder<QueryableComboAction, Contributor> {

	@Override
	public QueryableComboAction asViewValue(final Contributor contributor) {
		QueryableComboAction viewValue =  new QueryableComboAction(contributor.getItemId(), contributor.getLabel());
		// When the contributor has a URL it is stored as both locationUri and webUri; without one,
		// both keep the entry's defaults.
		if (contributor.getUrl() != null) {
			viewValue.locationUri = (String)contributor.getUrl();
			viewValue.webUri = (String)contributor.getUrl();
		}
		
		return viewValue;
	}

	@Override
	public Contributor asModelValue(QueryableComboAction viewValue) {
		Contributor.ContributorBuilder builder = (Contributor.ContributorBuilder)new Contributor.ContributorBuilder(viewValue.id)
														.label(viewValue.getLabel());
		// Only webUri is read back, wrapped as a Location with a null first argument; an entry
		// without webUri gets no location from this method.
		if (viewValue.webUri != null) {
			builder.location(new Location(null, viewValue.webUri));
		}
		return (Contributor) builder.build();
	}
	
}
