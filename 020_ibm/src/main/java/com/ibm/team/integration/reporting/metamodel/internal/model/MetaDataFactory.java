/*
 * Maps a metamodel type to a concrete metamodel instance: the type's category selects a
 * DwMetaModel, an LqeMetaModel or a base MetaModel.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model;

import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.metamodel.internal.extension.MetaModelExt;
import com.ibm.team.integration.reporting.metamodel.internal.model.lqe.LqeMetaModel;
import com.ibm.team.integration.reporting.metamodel.internal.model.sql.DwMetaModel;

public class MetaDataFactory {
	
	public static IMetaModel newMetaModel(MetamodelType metamodelType, String ontologyUri, String name,
			String revision, MetaModelExt ext, BaseRestService service) {
		
		// Categories are checked in order, and metamodelType must be non-null since getCategory is
		// called on it directly.
		if (metamodelType.getCategory() == MetamodelType.MetamodelCategory.DWSQL_Metamodel) {
			return new DwMetaModel(metamodelType, ontologyUri, name, null, null, service);
		} else if (metamodelType.getCategory() == MetamodelType.MetamodelCategory.LQE_SPARQL_Metamodel) {
			return new LqeMetaModel(metamodelType, ontologyUri, name, null, null, service);
		} else {
			// Any other category gets a plain MetaModel whose kind is fixed to Unknown.
			return new MetaModel(metamodelType, ontologyUri, name, IMetaModel.MetaModelKind.Unknown, null, null, service);
		}
	}
}
