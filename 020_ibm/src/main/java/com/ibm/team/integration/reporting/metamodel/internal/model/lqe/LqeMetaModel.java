/*
 * Models an LQE RDF metamodel by overriding the MetaModel factory hooks, so the types it creates
 * are LqeMetaType and its domain-less properties are LqeMetaProperty. One constructor fixes the
 * kind to LQE_RDF with a null model prefix. The other lets the caller choose both the kind and the
 * prefix.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model.lqe;

import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.metamodel.internal.extension.MetaModelExt;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModel;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaType;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetamodelType;

public class LqeMetaModel extends MetaModel {
	
	public LqeMetaModel(MetamodelType metamodelType, String ontologyUri, String name, String revision, MetaModelExt ext, BaseRestService restService) {
		// Same as the longer constructor, with kind LQE_RDF and a null model prefix.
		super(metamodelType, ontologyUri, name, IMetaModel.MetaModelKind.LQE_RDF, revision, ext, null, restService);
	}
	
	public LqeMetaModel(MetamodelType metamodelType, String ontologyUri, String name, IMetaModel.MetaModelKind metaModelKind, String revision, MetaModelExt ext, String modelPrefix, BaseRestService restService) {
		super(metamodelType, ontologyUri, name, metaModelKind, revision, ext, modelPrefix, restService);
	}

	@Override
	protected MetaType doCreateMetaType(MetaModel owningModel, String iUri,
			String shortName, String iTypePrefix) {
		// The new type is always owned by this model, not by the owningModel argument, which is
		// ignored.
		return new LqeMetaType(this, iUri, shortName, iTypePrefix);
	}
	
	/**
	 * This is only used when the domain of a relationship property cannot be resolved.
	 */
	@Override
	protected MetaProperty createPropertyWithNoDomain(String propertyUri, String propertyName, String iPropertyPrefix) {
		// The property is built with a null owner because no domain type could be resolved to own
		// it.
		return new LqeMetaProperty(null, propertyUri, propertyName, iPropertyPrefix);
	}
}
