package com.ibm.team.enterprise.deployment.common.model.query.impl;

import com.ibm.team.build.internal.common.model.query.impl.BuildDefinitionQueryModelImpl;
import com.ibm.team.build.internal.common.model.query.impl.BuildResultQueryModelImpl;
import com.ibm.team.enterprise.deployment.common.model.query.BaseLoadInfoQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.workitem.common.internal.model.query.impl.WorkItemQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * Query model for the helper type holding load information, reached from a deployment through its
 * many-valued loadInfos reference. Its references are created lazily, like those on the deployment
 * model.
 */
public class LoadInfoQueryModelImpl extends HelperQueryModelImpl implements BaseLoadInfoQueryModel.ManyLoadInfoQueryModel, BaseLoadInfoQueryModel.LoadInfoQueryModel {
	public LoadInfoQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	/** @Override**/
	public WorkItemQueryModelImpl summaryWorkItem() {
		// The lock makes the null check and assignment one step, so every caller gets the same
		// child model.
		synchronized (this) {
			if (summaryWorkItem == null) {
				summaryWorkItem = new WorkItemQueryModelImpl(_implementation, "summaryWorkItem");
			}
			return summaryWorkItem;
		}
	}

	/** @Override**/
	public BuildDefinitionQueryModelImpl packageDefinition() {
		synchronized (this) {
			if (packageDefinition == null) {
				packageDefinition = new BuildDefinitionQueryModelImpl(_implementation, "packageDefinition");
			}
			return packageDefinition;
		}
	}

	/** @Override**/
	public StringField packageLocation() {
		// packageLocation is set only in initProperties, so this returns null before that runs.
		return packageLocation;
	}

	/** @Override**/
	public BuildResultQueryModelImpl buildResult() {
		synchronized (this) {
			if (buildResult == null) {
				buildResult = new BuildResultQueryModelImpl(_implementation, "buildResult");
			}
			return buildResult;
		}
	}

	/** @Override**/
	public BuildResultQueryModelImpl packageResult() {
		synchronized (this) {
			if (packageResult == null) {
				packageResult = new BuildResultQueryModelImpl(_implementation, "packageResult");
			}
			return packageResult;
		}
	}

	/**
	 * Inserts all field and reference names and their corresponding field or reference
	 * into the given collections.
	 * @param allFieldNames - collection of all field names
	 * @param allReferenceNames - collection of all reference names
	 * @param allFields - map from field names to corresponding fields
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// Inherited properties are registered before this class's own. The field and reference
		// names here must match those used in the accessors and getReference.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		allReferenceNames.add("summaryWorkItem");
		allReferenceNames.add("packageDefinition");
		// Only packageLocation is a plain field and is built eagerly. The other names are
		// references, created on demand.
		packageLocation = new StringField(_implementation, "packageLocation");
		allFieldNames.add("packageLocation");
		allFields.put("packageLocation", packageLocation);
		allReferenceNames.add("buildResult");
		allReferenceNames.add("packageResult");
	}

	/**
	 * Returns the reference of the given name.
	 * @param name - name of the reference
	 * @return - reference
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("summaryWorkItem".equals(name)) {
			return summaryWorkItem();
		} else if ("packageDefinition".equals(name)) {
			return packageDefinition();
		} else if ("buildResult".equals(name)) {
			return buildResult();
		} else if ("packageResult".equals(name)) {
			return packageResult();
		} else {
			return super.getReference(name);
		}
	}

	/** Field storing summaryWorkItem **/
	private WorkItemQueryModelImpl summaryWorkItem;
	/** Field storing packageDefinition **/
	private BuildDefinitionQueryModelImpl packageDefinition;
	/** Field storing packageLocation **/
	private StringField packageLocation;
	/** Field storing buildResult **/
	private BuildResultQueryModelImpl buildResult;
	/** Field storing packageResult **/
	private BuildResultQueryModelImpl packageResult;
}
