/*
 * Builds the data warehouse meta model's types from the class list that the per-endpoint
 * DwMetaManager groups under this model's URI. Visible classes go through the normal type
 * creation, while hidden ones are still built as DwMetaType objects but are kept apart in a
 * hidden-types map. Each type is bound to its D2rqClass by mapping the type URI back to a class
 * key. The hidden map is written to and read from the model cache next to the base metadata.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model.sql;

import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.metamodel.internal.extension.MetaModelExt;
import com.ibm.team.integration.reporting.metamodel.internal.extension.dw.Rational_DWExtension;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModel;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelCache;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaType;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetamodelType;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DwMetaModel extends MetaModel {
	/**
	 * Keyed by the converted, usable type name; created lazily by getHiddenTypes or when it is
	 * read from the cache.
	 */
	private HashMap<String, DwMetaType> hiddenTypes;

	
	public DwMetaModel(MetamodelType metamodelType, String ontologyUri, String name, String revision, MetaModelExt ext, BaseRestService service)
	{
		super(metamodelType, ontologyUri, name, IMetaModel.MetaModelKind.DW, revision, ext, service);
	}

	@Override
	protected void createTypes(BaseRestService baseRestService) {

		try {
			DwMetaManager manager = DwMetaManager.getInstance(getMetamodelType().getEndpoint());
			// The model URI is the group key used by DwMetaManager, so a URI it never grouped
			// yields null and no types are created.
			List<D2rqClass> classes = manager.getD2rqClassList(getURI());

			if ( classes != null )
				{
					for (D2rqClass cls: classes) {
						String typeUri = getURI() + cls.getMetaTypeUri();
						String name = cls.getMetaTypeUri();
						
						if (!Rational_DWExtension.isHidden(name))
						{
							createType(typeUri, name);
						}
						else
						{
							MetamodelType metamodelType = getMetamodelType();
							String typeName = convertToUseableName(metamodelType.computeDataName(typeUri, name));
							// Hidden types skip createType, so only this map and the hidden flag
							// keep track of them.
							MetaType metaType = doCreateMetaType(this, typeUri, typeName, name);
							if ( metaType instanceof DwMetaType )
							{
								getHiddenTypes().put(typeName, (DwMetaType)metaType);
								metaType.setHidden(true);
							}
						}
					}
				}
			} catch ( Exception e ) {
				// Any failure while building the types is printed and stops the loop, leaving the
				// types created up to that point.
				e.printStackTrace();
			}

	}
	
	protected MetaType doCreateMetaType(MetaModel owner, String typeUri, String typeName, String name)
	{
		// Everything up to and including the first "/" is dropped, for example "ns/TABLE" becomes
		// "TABLE" before fixOdsTableName; with no "/", indexOf gives -1 and the whole URI is kept.
		String r2dqTypeUri = QueryBuilderConstants.fixOdsTableName(typeUri.substring(typeUri.indexOf("/") + 1));
		D2rqClass d2rqClass = DwMetaManager.getInstance(getMetamodelType().getEndpoint()).getMetaTypeUriToClassMap().get(r2dqTypeUri);
			// The class may be null when no mapping matches; the type is created anyway.
			return new DwMetaType(this, typeUri, typeName, name,d2rqClass);
	}
	
	protected MetaProperty createPropertyWithNoDomain(String propertyUri, String propertyName, String displayName)
	{
		return new DwMetaProperty(null/* no owner */, propertyUri, propertyName, displayName);
	}
	
	public HashMap<String, DwMetaType> getHiddenTypes()
	{
		if (hiddenTypes == null)
		{
			hiddenTypes = new HashMap<String, DwMetaType>();
		}
		return hiddenTypes;
	}
	
	@Override
	public void writeMetaDataToCache(MetaModelCache cache) throws Exception {
		super.writeMetaDataToCache(cache);
		// Only a non-empty map is written, so a cache without the entry is read back as no hidden
		// types.
		if (hiddenTypes != null && hiddenTypes.size() > 0) {
			cache.writeAttributeMap("hiddenTypes", hiddenTypes);
		}
	}

	@Override
	public void readMetaDataFromCache(MetaModelCache cache) throws Exception {
		super.readMetaDataFromCache(cache);
		
		@SuppressWarnings("unchecked")
		Map<String, DwMetaType> mapValue = (Map<String, DwMetaType>) cache.readAttributeMap("hiddenTypes", MetaModelCache.Attr_Kind.MetaType);
		if (mapValue != null) {
			if (hiddenTypes == null) {
				hiddenTypes = new HashMap<String, DwMetaType>();
			}
			// Entries read from the cache are merged into any hidden types already present, not
			// put in their place.
			hiddenTypes.putAll(mapValue);
		}
	}

}
