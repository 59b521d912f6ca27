/*
 * Describes the repository component for the source side of a server split. It supplies a list of
 * item types that are excluded from copying and a per-type lookup of the query model linking items
 * to a project area. The lookup map is built empty, so the project-area lookup returns null for
 * every type.
 */
package com.ibm.team.repository.service.serversplit;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorGroup;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.AuditableBaseline;
import com.ibm.team.repository.common.model.FloatingLicenseLease;
import com.ibm.team.repository.common.model.FloatingLicensePolicy;
import com.ibm.team.repository.common.model.JPIMapping;
import com.ibm.team.repository.common.model.LicenseKey;
import com.ibm.team.repository.common.model.MappingEvent;
import com.ibm.team.repository.common.model.OAuthConsumerRegistration;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.serversplit.handler.internal.AbstractComponentSourceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositoryServerSplitSourceHandler extends
		AbstractComponentSourceHandler {

	// Maps an IItemType to the ISingleItemQueryModel that relates it to a
	// project area. IItemType acts as the key of the HashMap.
    private Map<IItemType, ISingleItemQueryModel> projectAreaQueryModelMap = initprojectAreaQueryModelMapMap();
	/**
	 * Adds no entries, so the map stays empty.
	 */
	private static Map<IItemType, ISingleItemQueryModel>  initprojectAreaQueryModelMapMap(){
		Map<IItemType, ISingleItemQueryModel>  projectAreaQueryModelMap = new HashMap<IItemType,ISingleItemQueryModel>();
		
		return projectAreaQueryModelMap;

	}

	//Item types in this list will not be copied.
	public static List<IItemType> initExcludedItemTypes(){
		// Builds a new list of 15 item types on each call; three of them are looked up by name in
		// the repository namespace through the registry rather than through an ITEM_TYPE constant.
		List<IItemType> itemTypesNotMove = new ArrayList<IItemType>();
		itemTypesNotMove.add(IContributorDetails.ITEM_TYPE);
		itemTypesNotMove.add(AuditableBaseline.ITEM_TYPE);
		itemTypesNotMove.add(RepositoryRoot.ITEM_TYPE);
		itemTypesNotMove.add(IContributor.ITEM_TYPE);
		itemTypesNotMove.add(IItemType.IRegistry.INSTANCE.getItemType(RepositoryPackage.eINSTANCE.getServerVersionRecord().getName(),"com.ibm.team.repository"));
		itemTypesNotMove.add(OAuthConsumerRegistration.ITEM_TYPE);
		itemTypesNotMove.add(LicenseKey.ITEM_TYPE);
		itemTypesNotMove.add(FloatingLicenseLease.ITEM_TYPE);
		itemTypesNotMove.add(FloatingLicensePolicy.ITEM_TYPE);
		itemTypesNotMove.add(IContributorRecord.ITEM_TYPE);
		itemTypesNotMove.add(IContributorGroup.ITEM_TYPE);
		itemTypesNotMove.add(JPIMapping.ITEM_TYPE);
		itemTypesNotMove.add(MappingEvent.ITEM_TYPE);
		itemTypesNotMove.add(IItemType.IRegistry.INSTANCE.getItemType(RepositoryPackage.eINSTANCE.getConfigurationAwareAuditable().getName(),"com.ibm.team.repository"));
		itemTypesNotMove.add(IItemType.IRegistry.INSTANCE.getItemType(RepositoryPackage.eINSTANCE.getConfigurationAwareSimpleItem().getName(),"com.ibm.team.repository"));
		return itemTypesNotMove;
	}
	/**
	 * Each handler instance holds one list built at construction.
	 */
	private final List<IItemType> EXCLUDED_ITEM_TYPES = initExcludedItemTypes();
	

	@Override
	public ISingleItemQueryModel getProjectAreaQueryModel(IItemType itemType) {
		return projectAreaQueryModelMap.get(itemType);
	}

	@Override
	public List<IItemType> getExcludedItemTypes() {
		// Returns the instance's own list, not a copy.
		return EXCLUDED_ITEM_TYPES;
	}

}
