/*
 * Builds the query-path model for Deployment items, so queries can filter on a deployment's one
 * string field and navigate its references to build definitions, a build engine, build results,
 * deploy and load infos and typed extension entries. The only string field is created eagerly in
 * initProperties, while each reference model is created lazily by its accessor under this object's
 * lock and then cached for later calls. initProperties publishes the names, and getReference
 * resolves a name back to the matching accessor, deferring unknown names to the auditable
 * superclass. The name strings in initProperties, getReference and the accessors must stay
 * identical for lookup by name to work.
 */
package com.ibm.team.enterprise.deployment.common.model.query.impl;

import com.ibm.team.build.internal.common.model.query.impl.BuildDefinitionQueryModelImpl;
import com.ibm.team.build.internal.common.model.query.impl.BuildEngineQueryModelImpl;
import com.ibm.team.build.internal.common.model.query.impl.BuildResultQueryModelImpl;
import com.ibm.team.enterprise.deployment.common.model.query.BaseDeploymentQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * Implements both the single and the many variant of the deployment query model, so one class
 * serves as a root extent and as a reference target.
 */
public class DeploymentQueryModelImpl extends AuditableQueryModelImpl implements BaseDeploymentQueryModel.ManyDeploymentQueryModel, BaseDeploymentQueryModel.DeploymentQueryModel {
	public DeploymentQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Binds this model to the Deployment item type in the deployment namespace, after the
		// superclass constructor has run.
		_implementation.setItemType("Deployment", "com.ibm.team.enterprise.deployment");
	}

	/** @Override**/
	public StringField rollbackLocation() {
		// Not lazy: returns whatever initProperties assigned, so this is null if called before
		// initProperties has run.
		return rollbackLocation;
	}

	/** @Override**/
	public BuildDefinitionQueryModelImpl packageDefinition() {
		// Locking on this makes check-then-create atomic, so concurrent callers get one shared
		// child model instead of racing to build two; every lazy accessor here uses the same lock.
		synchronized (this) {
			if (packageDefinition == null) {
				// The child is rooted at this model's _implementation with the reference name as
				// its path segment, so conditions on it are expressed relative to the deployment.
				packageDefinition = new BuildDefinitionQueryModelImpl(_implementation, "packageDefinition");
			}
			return packageDefinition;
		}
	}

	/** @Override**/
	public BuildEngineQueryModelImpl buildAgent() {
		synchronized (this) {
			if (buildAgent == null) {
				buildAgent = new BuildEngineQueryModelImpl(_implementation, "buildAgent");
			}
			return buildAgent;
		}
	}

	/** @Override**/
	public BuildDefinitionQueryModelImpl deploymentDefinition() {
		synchronized (this) {
			if (deploymentDefinition == null) {
				deploymentDefinition = new BuildDefinitionQueryModelImpl(_implementation, "deploymentDefinition");
			}
			return deploymentDefinition;
		}
	}

	/** @Override**/
	public BuildResultQueryModelImpl rollbackDeployResult() {
		synchronized (this) {
			if (rollbackDeployResult == null) {
				// rollbackDeployResult, rollbackDeployInfo and packageResult all use the build
				// result model type, each under its own path name.
				rollbackDeployResult = new BuildResultQueryModelImpl(_implementation, "rollbackDeployResult");
			}
			return rollbackDeployResult;
		}
	}

	/** @Override**/
	public DeployInfoQueryModelImpl deployInfos() {
		synchronized (this) {
			if (deployInfos == null) {
				deployInfos = new DeployInfoQueryModelImpl(_implementation, "deployInfos");
				// Unlike the single-valued references above, each collection reference sets
				// single-value-ref to false once, right after creation and still inside the lock.
				// Example: the first deployInfos() call builds the model and clears the flag, and
				// a second call returns the same instance without touching the flag again.
				getImplementation(deployInfos).setSingleValueRef(false);
			}
			return deployInfos;
		}
	}

	/** @Override**/
	public LoadInfoQueryModelImpl loadInfos() {
		synchronized (this) {
			if (loadInfos == null) {
				loadInfos = new LoadInfoQueryModelImpl(_implementation, "loadInfos");
				// Same one-time, many-valued setup as deployInfos, here for the loadInfos path.
				getImplementation(loadInfos).setSingleValueRef(false);
			}
			return loadInfos;
		}
	}

	/** @Override**/
	public BuildResultQueryModelImpl rollbackDeployInfo() {
		synchronized (this) {
			if (rollbackDeployInfo == null) {
				rollbackDeployInfo = new BuildResultQueryModelImpl(_implementation, "rollbackDeployInfo");
			}
			return rollbackDeployInfo;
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

	/** @Override**/
	public BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
		synchronized (this) {
			if (bigDecimalExtensions == null) {
				bigDecimalExtensions = new BigDecimalExtensionEntryQueryModelImpl(_implementation, "bigDecimalExtensions");
				// Each extension-entry accessor from here down follows the deployInfos pattern: it
				// is created on first use and flagged many-valued, one per value type.
				getImplementation(bigDecimalExtensions).setSingleValueRef(false);
			}
			return bigDecimalExtensions;
		}
	}

	/** @Override**/
	public BooleanExtensionEntryQueryModelImpl booleanExtensions() {
		synchronized (this) {
			if (booleanExtensions == null) {
				booleanExtensions = new BooleanExtensionEntryQueryModelImpl(_implementation, "booleanExtensions");
				getImplementation(booleanExtensions).setSingleValueRef(false);
			}
			return booleanExtensions;
		}
	}

	/** @Override**/
	public IntExtensionEntryQueryModelImpl intExtensions() {
		synchronized (this) {
			if (intExtensions == null) {
				intExtensions = new IntExtensionEntryQueryModelImpl(_implementation, "intExtensions");
				getImplementation(intExtensions).setSingleValueRef(false);
			}
			return intExtensions;
		}
	}

	/** @Override**/
	public LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
		synchronized (this) {
			if (largeStringExtensions == null) {
				largeStringExtensions = new LargeStringExtensionEntryQueryModelImpl(_implementation, "largeStringExtensions");
				getImplementation(largeStringExtensions).setSingleValueRef(false);
			}
			return largeStringExtensions;
		}
	}

	/** @Override**/
	public LongExtensionEntryQueryModelImpl longExtensions() {
		synchronized (this) {
			if (longExtensions == null) {
				longExtensions = new LongExtensionEntryQueryModelImpl(_implementation, "longExtensions");
				getImplementation(longExtensions).setSingleValueRef(false);
			}
			return longExtensions;
		}
	}

	/** @Override**/
	public MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
		synchronized (this) {
			if (mediumStringExtensions == null) {
				mediumStringExtensions = new MediumStringExtensionEntryQueryModelImpl(_implementation, "mediumStringExtensions");
				getImplementation(mediumStringExtensions).setSingleValueRef(false);
			}
			return mediumStringExtensions;
		}
	}

	/** @Override**/
	public StringExtensionEntryQueryModelImpl stringExtensions() {
		synchronized (this) {
			if (stringExtensions == null) {
				stringExtensions = new StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions");
				getImplementation(stringExtensions).setSingleValueRef(false);
			}
			return stringExtensions;
		}
	}

	/** @Override**/
	public TimestampExtensionEntryQueryModelImpl timestampExtensions() {
		synchronized (this) {
			if (timestampExtensions == null) {
				timestampExtensions = new TimestampExtensionEntryQueryModelImpl(_implementation, "timestampExtensions");
				getImplementation(timestampExtensions).setSingleValueRef(false);
			}
			return timestampExtensions;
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
		// Calling super first lets the inherited auditable fields and references be registered
		// before the deployment-specific names are appended.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// The only eager field in this class; the string fields are built here rather than on
		// first access, which is why rollbackLocation() has no null check.
		rollbackLocation = new StringField(_implementation, "rollbackLocation");
		allFieldNames.add("rollbackLocation");
		// The field is entered both in the ordered name list and in the name-to-field map, so a
		// lookup by name finds the same StringField instance the accessor returns.
		allFields.put("rollbackLocation", rollbackLocation);
		// References are registered by name only, with no object put into allFields, because their
		// models do not exist yet; they are created on demand through getReference.
		allReferenceNames.add("packageDefinition");
		allReferenceNames.add("buildAgent");
		allReferenceNames.add("deploymentDefinition");
		allReferenceNames.add("rollbackDeployResult");
		allReferenceNames.add("deployInfos");
		allReferenceNames.add("loadInfos");
		allReferenceNames.add("rollbackDeployInfo");
		allReferenceNames.add("packageResult");
		// Each extension name added here must match a branch in getReference, or a name-based
		// lookup would fall through to the superclass.
		allReferenceNames.add("bigDecimalExtensions");
		allReferenceNames.add("booleanExtensions");
		allReferenceNames.add("intExtensions");
		allReferenceNames.add("largeStringExtensions");
		allReferenceNames.add("longExtensions");
		allReferenceNames.add("mediumStringExtensions");
		allReferenceNames.add("stringExtensions");
		allReferenceNames.add("timestampExtensions");
	}

	/**
	 * Returns the reference of the given name.
	 * @param name - name of the reference
	 * @return - reference
	 */
	protected AbstractQueryPathModel getReference(String name) {
		// Maps each registered reference name to its lazy accessor, so a lookup creates the child
		// model if needed. Example: getReference("loadInfos") calls loadInfos(), which builds a
		// LoadInfoQueryModelImpl on the loadInfos path on first use and returns the cached one
		// afterwards.
		if ("packageDefinition".equals(name)) {
			return packageDefinition();
		} else if ("buildAgent".equals(name)) {
			return buildAgent();
		} else if ("deploymentDefinition".equals(name)) {
			return deploymentDefinition();
		} else if ("rollbackDeployResult".equals(name)) {
			return rollbackDeployResult();
		} else if ("deployInfos".equals(name)) {
			return deployInfos();
		} else if ("loadInfos".equals(name)) {
			return loadInfos();
		} else if ("rollbackDeployInfo".equals(name)) {
			return rollbackDeployInfo();
		} else if ("packageResult".equals(name)) {
			return packageResult();
		} else if ("bigDecimalExtensions".equals(name)) {
			return bigDecimalExtensions();
		} else if ("booleanExtensions".equals(name)) {
			return booleanExtensions();
		} else if ("intExtensions".equals(name)) {
			return intExtensions();
		} else if ("largeStringExtensions".equals(name)) {
			return largeStringExtensions();
		} else if ("longExtensions".equals(name)) {
			return longExtensions();
		} else if ("mediumStringExtensions".equals(name)) {
			return mediumStringExtensions();
		} else if ("stringExtensions".equals(name)) {
			return stringExtensions();
		} else if ("timestampExtensions".equals(name)) {
			return timestampExtensions();
		} else {
			// Names not declared here, including null since every equals test above is false for
			// it, are resolved by the auditable superclass.
			return super.getReference(name);
		}
	}

	/** Field storing rollbackLocation **/
	private StringField rollbackLocation;
	/** Field storing packageDefinition **/
	private BuildDefinitionQueryModelImpl packageDefinition;
	/** Field storing buildAgent **/
	private BuildEngineQueryModelImpl buildAgent;
	/** Field storing deploymentDefinition **/
	private BuildDefinitionQueryModelImpl deploymentDefinition;
	/** Field storing rollbackDeployResult **/
	private BuildResultQueryModelImpl rollbackDeployResult;
	/** Field storing deployInfos **/
	private DeployInfoQueryModelImpl deployInfos;
	/** Field storing loadInfos **/
	private LoadInfoQueryModelImpl loadInfos;
	/** Field storing rollbackDeployInfo **/
	private BuildResultQueryModelImpl rollbackDeployInfo;
	/** Field storing packageResult **/
	private BuildResultQueryModelImpl packageResult;
	/** Field storing bigDecimalExtensions **/
	private BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;
	/** Field storing booleanExtensions **/
	private BooleanExtensionEntryQueryModelImpl booleanExtensions;
	/** Field storing intExtensions **/
	private IntExtensionEntryQueryModelImpl intExtensions;
	/** Field storing largeStringExtensions **/
	private LargeStringExtensionEntryQueryModelImpl largeStringExtensions;
	/** Field storing longExtensions **/
	private LongExtensionEntryQueryModelImpl longExtensions;
	/** Field storing mediumStringExtensions **/
	private MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;
	/** Field storing stringExtensions **/
	private StringExtensionEntryQueryModelImpl stringExtensions;
	/** Field storing timestampExtensions **/
	private TimestampExtensionEntryQueryModelImpl timestampExtensions;
}
