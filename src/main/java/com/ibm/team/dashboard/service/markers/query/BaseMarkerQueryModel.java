/*
 * Declares the query fields for Marker items, seven strings and one date-time, shared by a
 * single-item and a many-item query model; ROOT is where marker queries start.
 */
package com.ibm.team.dashboard.service.markers.query;

import com.ibm.team.dashboard.service.markers.query.impl.MarkerQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Query Object for 'markers' package
 */
public interface BaseMarkerQueryModel extends BaseSimpleItemQueryModel {
	/**
	 * Only these eight attributes get fields; data has none, and it also has no queryableProperty
	 * annotation.
	 */
	public IStringField label();
	public IStringField iconUri();
	public IStringField uri();
	public IStringField application();
	public IStringField type();
	public IStringField user();
	public IStringField project();
	public IDateTimeField timestamp();
	
	public interface MarkerQueryModel extends BaseMarkerQueryModel, ISingleItemQueryModel {
		
		/**
		 * Created once, when the interface is loaded, with null for both constructor arguments.
		 */
		public static final BaseMarkerQueryModel.MarkerQueryModel ROOT = new MarkerQueryModelImpl(null, null);	
	}
	
	public interface ManyMarkerQueryModel extends BaseMarkerQueryModel, IManyItemQueryModel {
		
	}

}
