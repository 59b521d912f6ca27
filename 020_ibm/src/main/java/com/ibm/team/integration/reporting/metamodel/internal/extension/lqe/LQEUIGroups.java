package com.ibm.team.integration.reporting.metamodel.internal.extension.lqe;

import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.metamodel.IUIGroup;
import com.ibm.team.integration.reporting.metamodel.internal.extension.UIGroup;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the report-builder metamodel groups for LQE data sources. Each resource shape model is
 * offered to the groups in a fixed order (CM, QM, RM, AM), and a group that claims a shape removes
 * it from the shared pool, so the order decides which group owns a shape.
 */
public class LQEUIGroups {


	public static List<IUIGroup> getGroups(Map<String,IMetaModel> metaModels,EndpointBean dataSource) {

		List<IUIGroup> uiGroups = new ArrayList<IUIGroup>();

		// get all the resource shape metamodels
		List<IMetaModel> shapeModels = new ArrayList<IMetaModel>();
		// Only resource, merged and metric shape models take part in grouping; every other
		// metamodel kind is left to the fixed URIs added below.
		for (IMetaModel metaModel : metaModels.values()) {
			if (metaModel.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_ResourceShape ||
				metaModel.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_MergedShape ||
				metaModel.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_MetricShape) {
				shapeModels.add(metaModel);
			}
		}


		UIGroup uiGroup = new LQEUIGroup("Metamodelgroup_CM");
		uiGroup.addMetaModelURI("http://open-services.net/ns/core#");
		uiGroup.addMetaModelURI("http://open-services.net/ns/cm#");
		uiGroup.addMetaModelURI("http://galbenia.net/ns/scm#");
		uiGroup.addMetaModelURI("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/");
		uiGroup.addMetaModelURI("http://galbenia.net/ns/lqe/metric#");
		// CM claims shapes first, so a shape matching both "/cm/" and a later group's pattern ends
		// up in CM only.
		addShapeModelsToGroup(uiGroup,shapeModels,"http://open-services.net/ns/cm#","/cm/");
		addShapeModelsToGroup(uiGroup,shapeModels,"http://galbenia.net/ns/scm#");
		// Without configuration awareness, the configuration metamodel and the generated stream
		// and snapshot shapes go into the CM group. A null OSLC URI means only the URI patterns
		// are tried.
		if (!dataSource.isConfigurationAware()) {
			// add Configuration metamodel
			uiGroup.addMetaModelURI("http://open-services.net/ns/config#");
			// add standard generated Streams and Snapshots metamodels
			addShapeModelsToGroup(uiGroup,shapeModels,null,"gc/type/artifact","gensym/config/","gensym/gc%2F");
		}
		uiGroups.add(uiGroup);

		uiGroup = new LQEUIGroup("Metamodelgroup_QM");
		uiGroup.addMetaModelURI("http://open-services.net/ns/qm#");
		uiGroup.addMetaModelURI("http://galbenia.net/ns/qm/rqm#");
		uiGroup.addMetaModelURI("http://galbenia.net/ns/lqe/metric#");
		addShapeModelsToGroup(uiGroup,shapeModels,"http://open-services.net/ns/qm#","/qm/");
		uiGroups.add(uiGroup);

		uiGroup = new LQEUIGroup("Metamodelgroup_RM");
		uiGroup.addMetaModelURI("http://open-services.net/ns/rm#");
		uiGroup.addMetaModelURI("http://galbenia.net/ns/lqe/metric#");
		addShapeModelsToGroup(uiGroup,shapeModels,"http://open-services.net/ns/rm#","/rm/");
		uiGroups.add(uiGroup);

		uiGroup = new LQEUIGroup("Metamodelgroup_AM");
		uiGroup.addMetaModelURI("http://open-services.net/ns/am#");
		addShapeModelsToGroup(uiGroup,shapeModels,"http://open-services.net/ns/am#","/dm/");
		// The AM group has no fixed metric namespace, so it can end up with no types at all; an
		// empty AM group is dropped.
		List<IMetaType> types = uiGroup.getSortedTypes(metaModels,null);
		// the AM group is only shown when it has types
		if (types.size()>0) {
			uiGroups.add(uiGroup);
		}

		return uiGroups;
	}

	/**
	 * adds to the given uiGroup all metamodels from the shapeModels list
	 * whose uris match one of the given uriPatterns, or whose base type
	 * is inherited from the given oslc metamodel uri.  The elements that are
	 * added are removed from the shapeModels list (except merged models) so
	 * that they are not added to another uigroup.  Hidden metamodels are not
	 * added to the group even if they match.
	 * @param uiGroup
	 * @param shapeModels
	 * @param oslcMetaModelUri
	 * @param uriPatterns
	 */
	private static void addShapeModelsToGroup(UIGroup uiGroup,List<IMetaModel> shapeModels, String oslcMetaModelUri,String ... uriPatterns) {
		// A set, so a model matching both a pattern and the supertype test is added once.
		Set<IMetaModel> shapeModelsToAdd = new HashSet<IMetaModel>();
		for (IMetaModel metaModel : shapeModels) {
			boolean metaModelAdded = false;
			for (String uriPattern : uriPatterns) {
				if (metaModel.getURI().indexOf(uriPattern)>0) {
					shapeModelsToAdd.add(metaModel);
					metaModelAdded = true;
					break;
				}
			}
			// The supertype test only runs when no pattern matched and an OSLC URI is given. One
			// type inheriting from that namespace is enough to claim the whole model.
			if (!metaModelAdded && oslcMetaModelUri!=null) {
				typeLoop : for (IMetaType metaType : metaModel.getTypes()) {
					for (IMetaType superType : metaType.getAllSuperTypes()) {
						if (oslcMetaModelUri.equals(superType.getMetaModel().getURI())) {
							shapeModelsToAdd.add(metaModel);
							break typeLoop;
						}
					}
				}
			}
		}
		// now remove them from the primary list so that the only remaining shapes are not grouped
		for (IMetaModel metaModel : shapeModelsToAdd) {
			// Hidden models are still removed from the pool, so no other group can claim them.
			if (!metaModel.isHidden()) {
				uiGroup.addMetaModelURI(metaModel.getURI());
			}
			if (!metaModel.getPrefix().equals("lqe_merged")) {
				// merged models stay in the list so that they can be reused
				// when constructing a different uiGroup
				shapeModels.remove(metaModel);
			}
		}

	}

}
