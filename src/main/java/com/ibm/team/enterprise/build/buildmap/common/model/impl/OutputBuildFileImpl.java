package com.ibm.team.enterprise.build.buildmap.common.model.impl;

import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFileHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.OutputBuildFileImpl#getType <em>Type</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.OutputBuildFileImpl#getOutputType <em>Output Type</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.OutputBuildFileImpl#getDeployType <em>Deploy Type</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.OutputBuildFileImpl#getBuildFile <em>Build File</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.OutputBuildFileImpl#getBuildPath <em>Build Path</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.OutputBuildFileImpl#getModule <em>Module</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.OutputBuildFileImpl#getResourceDefinitionUUID <em>Resource Definition UUID</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.OutputBuildFileImpl#getResourceDefinitionStateUUID <em>Resource Definition State UUID</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.OutputBuildFileImpl#getTimestamp <em>Timestamp</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.OutputBuildFileImpl#getPromotionBuildPath <em>Promotion Build Path</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.OutputBuildFileImpl#isSequential <em>Sequential</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.OutputBuildFileImpl#getServiceProgram <em>Service Program</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.OutputBuildFileImpl#isConsumableAsSource <em>Consumable As Source</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.OutputBuildFileImpl#isArchived <em>Archived</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.OutputBuildFileImpl#getReserved <em>Reserved</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.OutputBuildFileImpl#isHFS <em>HFS</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.OutputBuildFileImpl#isEmpty <em>Empty</em>}</li>
 * </ul>
 * </p>
 * <p>
 * <!-- begin-user-doc --> <!-- end-user-doc -->
 * 
 * @generated
 */
@SuppressWarnings("nls")
public class OutputBuildFileImpl extends AuditableImpl implements OutputBuildFile
{
	/**
	 * Bit flags recording which features are set and the values of the boolean features.
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getType() <em>Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getType()
	 * @generated
	 * @ordered
	 */
	protected static final String TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getType()
	 * @generated
	 * @ordered
	 */
	protected String type = TYPE_EDEFAULT;

	/**
	 * This is true if the Type attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int TYPE_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #getOutputType() <em>Output Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getOutputType()
	 * @generated
	 * @ordered
	 */
	protected static final String OUTPUT_TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOutputType() <em>Output Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getOutputType()
	 * @generated
	 * @ordered
	 */
	protected String outputType = OUTPUT_TYPE_EDEFAULT;

	/**
	 * This is true if the Output Type attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int OUTPUT_TYPE_ESETFLAG = 1 << 15;

	/**
	 * The default value of the '{@link #getDeployType() <em>Deploy Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDeployType()
	 * @generated
	 * @ordered
	 */
	protected static final String DEPLOY_TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDeployType() <em>Deploy Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDeployType()
	 * @generated
	 * @ordered
	 */
	protected String deployType = DEPLOY_TYPE_EDEFAULT;

	/**
	 * This is true if the Deploy Type attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DEPLOY_TYPE_ESETFLAG = 1 << 16;

	/**
	 * The default value of the '{@link #getBuildFile() <em>Build File</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBuildFile()
	 * @generated
	 * @ordered
	 */
	protected static final String BUILD_FILE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getBuildFile() <em>Build File</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBuildFile()
	 * @generated
	 * @ordered
	 */
	protected String buildFile = BUILD_FILE_EDEFAULT;

	/**
	 * This is true if the Build File attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int BUILD_FILE_ESETFLAG = 1 << 17;

	/**
	 * The default value of the '{@link #getBuildPath() <em>Build Path</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBuildPath()
	 * @generated
	 * @ordered
	 */
	protected static final String BUILD_PATH_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getBuildPath() <em>Build Path</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBuildPath()
	 * @generated
	 * @ordered
	 */
	protected String buildPath = BUILD_PATH_EDEFAULT;

	/**
	 * This is true if the Build Path attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int BUILD_PATH_ESETFLAG = 1 << 18;

	/**
	 * The default value of the '{@link #getModule() <em>Module</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getModule()
	 * @generated
	 * @ordered
	 */
	protected static final String MODULE_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getModule() <em>Module</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getModule()
	 * @generated
	 * @ordered
	 */
	protected String module = MODULE_EDEFAULT;

	/**
	 * This is true if the Module attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int MODULE_ESETFLAG = 1 << 19;

	/**
	 * The default value of the '{@link #getResourceDefinitionUUID() <em>Resource Definition UUID</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getResourceDefinitionUUID()
	 * @generated
	 * @ordered
	 */
	protected static final UUID RESOURCE_DEFINITION_UUID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getResourceDefinitionUUID() <em>Resource Definition UUID</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getResourceDefinitionUUID()
	 * @generated
	 * @ordered
	 */
	protected UUID resourceDefinitionUUID = RESOURCE_DEFINITION_UUID_EDEFAULT;

	/**
	 * This is true if the Resource Definition UUID attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int RESOURCE_DEFINITION_UUID_ESETFLAG = 1 << 20;

	/**
	 * The default value of the '{@link #getResourceDefinitionStateUUID() <em>Resource Definition State UUID</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getResourceDefinitionStateUUID()
	 * @generated
	 * @ordered
	 */
	protected static final UUID RESOURCE_DEFINITION_STATE_UUID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getResourceDefinitionStateUUID() <em>Resource Definition State UUID</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getResourceDefinitionStateUUID()
	 * @generated
	 * @ordered
	 */
	protected UUID resourceDefinitionStateUUID = RESOURCE_DEFINITION_STATE_UUID_EDEFAULT;

	/**
	 * This is true if the Resource Definition State UUID attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int RESOURCE_DEFINITION_STATE_UUID_ESETFLAG = 1 << 21;

	/**
	 * The default value of the '{@link #getTimestamp() <em>Timestamp</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTimestamp()
	 * @generated
	 * @ordered
	 */
	protected static final Timestamp TIMESTAMP_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTimestamp() <em>Timestamp</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getTimestamp()
	 * @generated
	 * @ordered
	 */
	protected Timestamp timestamp = TIMESTAMP_EDEFAULT;

	/**
	 * This is true if the Timestamp attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int TIMESTAMP_ESETFLAG = 1 << 22;

	/**
	 * The default value of the '{@link #getPromotionBuildPath() <em>Promotion Build Path</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPromotionBuildPath()
	 * @generated
	 * @ordered
	 */
	protected static final String PROMOTION_BUILD_PATH_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPromotionBuildPath() <em>Promotion Build Path</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getPromotionBuildPath()
	 * @generated
	 * @ordered
	 */
	protected String promotionBuildPath = PROMOTION_BUILD_PATH_EDEFAULT;

	/**
	 * This is true if the Promotion Build Path attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int PROMOTION_BUILD_PATH_ESETFLAG = 1 << 23;

	/**
	 * The default value of the '{@link #isSequential() <em>Sequential</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #isSequential()
	 * @generated
	 * @ordered
	 */
	protected static final boolean SEQUENTIAL_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isSequential() <em>Sequential</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #isSequential()
	 * @generated
	 * @ordered
	 */
	protected static final int SEQUENTIAL_EFLAG = 1 << 24;

	/**
	 * This is true if the Sequential attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SEQUENTIAL_ESETFLAG = 1 << 25;

	/**
	 * The default value of the '{@link #getServiceProgram() <em>Service Program</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getServiceProgram()
	 * @generated
	 * @ordered
	 */
	protected static final String SERVICE_PROGRAM_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getServiceProgram() <em>Service Program</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getServiceProgram()
	 * @generated
	 * @ordered
	 */
	protected String serviceProgram = SERVICE_PROGRAM_EDEFAULT;

	/**
	 * This is true if the Service Program attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SERVICE_PROGRAM_ESETFLAG = 1 << 26;

	/**
	 * The default value of the '{@link #isConsumableAsSource() <em>Consumable As Source</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #isConsumableAsSource()
	 * @generated
	 * @ordered
	 */
	protected static final boolean CONSUMABLE_AS_SOURCE_EDEFAULT = true;

	/**
	 * The flag representing the value of the '{@link #isConsumableAsSource() <em>Consumable As Source</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #isConsumableAsSource()
	 * @generated
	 * @ordered
	 */
	protected static final int CONSUMABLE_AS_SOURCE_EFLAG = 1 << 27;

	/**
	 * This is true if the Consumable As Source attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CONSUMABLE_AS_SOURCE_ESETFLAG = 1 << 28;

	/**
	 * The default value of the '{@link #isArchived() <em>Archived</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #isArchived()
	 * @generated
	 * @ordered
	 */
	protected static final boolean ARCHIVED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isArchived() <em>Archived</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #isArchived()
	 * @generated
	 * @ordered
	 */
	protected static final int ARCHIVED_EFLAG = 1 << 29;

	/**
	 * This is true if the Archived attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ARCHIVED_ESETFLAG = 1 << 30;

	/**
	 * The default value of the '{@link #getReserved() <em>Reserved</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getReserved()
	 * @generated
	 * @ordered
	 */
	protected static final String RESERVED_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getReserved() <em>Reserved</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getReserved()
	 * @generated
	 * @ordered
	 */
	protected String reserved = RESERVED_EDEFAULT;

	/**
	 * This is true if the Reserved attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int RESERVED_ESETFLAG = 1 << 31;

	/**
	 * The default value of the '{@link #isHFS() <em>HFS</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #isHFS()
	 * @generated
	 * @ordered
	 */
	protected static final boolean HFS_EDEFAULT = false;

	/**
	 * Second set of bit flags, for the features that do not fit into ALL_FLAGS.
	 * @generated
	 */
	protected int ALL_FLAGS1 = 0;

	/**
	 * The flag representing the value of the '{@link #isHFS() <em>HFS</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #isHFS()
	 * @generated
	 * @ordered
	 */
	protected static final int HFS_EFLAG = 1 << 0;

	/**
	 * This is true if the HFS attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int HFS_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #isEmpty() <em>Empty</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #isEmpty()
	 * @generated
	 * @ordered
	 */
	protected static final boolean EMPTY_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isEmpty() <em>Empty</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #isEmpty()
	 * @generated
	 * @ordered
	 */
	protected static final int EMPTY_EFLAG = 1 << 2;

	/**
	 * This is true if the Empty attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int EMPTY_ESETFLAG = 1 << 3;

	// the feature ID shift for this component's features when mixed into a parent
	private static final int EOFFSET_CORRECTION = BuildmapPackage.Literals.OUTPUT_BUILD_FILE.getFeatureID(BuildmapPackage.Literals.OUTPUT_BUILD_FILE__TYPE) - 21;


	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected OutputBuildFileImpl()
	{
		super();
		this.ALL_FLAGS |= CONSUMABLE_AS_SOURCE_EFLAG;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass()
	{
		return BuildmapPackage.Literals.OUTPUT_BUILD_FILE;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getType()
	{
		return this.type;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setType(String newType)
	{
		String oldType = this.type;
		this.type = newType;
		boolean oldTypeESet = (this.ALL_FLAGS & TYPE_ESETFLAG) != 0;
		this.ALL_FLAGS |= TYPE_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldType, this.type, !oldTypeESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetType()
	{
		String oldType = this.type;
		boolean oldTypeESet = (this.ALL_FLAGS & TYPE_ESETFLAG) != 0;
		this.type = TYPE_EDEFAULT;
		this.ALL_FLAGS &= ~TYPE_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldType, TYPE_EDEFAULT, oldTypeESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetType()
	{
		if ((this.ALL_FLAGS & TYPE_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getOutputType()
	{
		return this.outputType;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setOutputType(String newOutputType)
	{
		String oldOutputType = this.outputType;
		this.outputType = newOutputType;
		boolean oldOutputTypeESet = (this.ALL_FLAGS & OUTPUT_TYPE_ESETFLAG) != 0;
		this.ALL_FLAGS |= OUTPUT_TYPE_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldOutputType, this.outputType, !oldOutputTypeESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetOutputType()
	{
		String oldOutputType = this.outputType;
		boolean oldOutputTypeESet = (this.ALL_FLAGS & OUTPUT_TYPE_ESETFLAG) != 0;
		this.outputType = OUTPUT_TYPE_EDEFAULT;
		this.ALL_FLAGS &= ~OUTPUT_TYPE_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldOutputType, OUTPUT_TYPE_EDEFAULT, oldOutputTypeESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetOutputType()
	{
		if ((this.ALL_FLAGS & OUTPUT_TYPE_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getDeployType()
	{
		return this.deployType;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setDeployType(String newDeployType)
	{
		String oldDeployType = this.deployType;
		this.deployType = newDeployType;
		boolean oldDeployTypeESet = (this.ALL_FLAGS & DEPLOY_TYPE_ESETFLAG) != 0;
		this.ALL_FLAGS |= DEPLOY_TYPE_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldDeployType, this.deployType, !oldDeployTypeESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetDeployType()
	{
		String oldDeployType = this.deployType;
		boolean oldDeployTypeESet = (this.ALL_FLAGS & DEPLOY_TYPE_ESETFLAG) != 0;
		this.deployType = DEPLOY_TYPE_EDEFAULT;
		this.ALL_FLAGS &= ~DEPLOY_TYPE_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldDeployType, DEPLOY_TYPE_EDEFAULT, oldDeployTypeESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetDeployType()
	{
		if ((this.ALL_FLAGS & DEPLOY_TYPE_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getBuildFile()
	{
		return this.buildFile;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setBuildFile(String newBuildFile)
	{
		String oldBuildFile = this.buildFile;
		this.buildFile = newBuildFile;
		boolean oldBuildFileESet = (this.ALL_FLAGS & BUILD_FILE_ESETFLAG) != 0;
		this.ALL_FLAGS |= BUILD_FILE_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldBuildFile, this.buildFile, !oldBuildFileESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetBuildFile()
	{
		String oldBuildFile = this.buildFile;
		boolean oldBuildFileESet = (this.ALL_FLAGS & BUILD_FILE_ESETFLAG) != 0;
		this.buildFile = BUILD_FILE_EDEFAULT;
		this.ALL_FLAGS &= ~BUILD_FILE_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldBuildFile, BUILD_FILE_EDEFAULT, oldBuildFileESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetBuildFile()
	{
		if ((this.ALL_FLAGS & BUILD_FILE_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getBuildPath()
	{
		return this.buildPath;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setBuildPath(String newBuildPath)
	{
		String oldBuildPath = this.buildPath;
		this.buildPath = newBuildPath;
		boolean oldBuildPathESet = (this.ALL_FLAGS & BUILD_PATH_ESETFLAG) != 0;
		this.ALL_FLAGS |= BUILD_PATH_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldBuildPath, this.buildPath, !oldBuildPathESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetBuildPath()
	{
		String oldBuildPath = this.buildPath;
		boolean oldBuildPathESet = (this.ALL_FLAGS & BUILD_PATH_ESETFLAG) != 0;
		this.buildPath = BUILD_PATH_EDEFAULT;
		this.ALL_FLAGS &= ~BUILD_PATH_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldBuildPath, BUILD_PATH_EDEFAULT, oldBuildPathESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetBuildPath()
	{
		if ((this.ALL_FLAGS & BUILD_PATH_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getModule()
	{
		return this.module;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setModule(String newModule)
	{
		String oldModule = this.module;
		this.module = newModule;
		boolean oldModuleESet = (this.ALL_FLAGS & MODULE_ESETFLAG) != 0;
		this.ALL_FLAGS |= MODULE_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldModule, this.module, !oldModuleESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetModule()
	{
		String oldModule = this.module;
		boolean oldModuleESet = (this.ALL_FLAGS & MODULE_ESETFLAG) != 0;
		this.module = MODULE_EDEFAULT;
		this.ALL_FLAGS &= ~MODULE_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldModule, MODULE_EDEFAULT, oldModuleESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetModule()
	{
		if ((this.ALL_FLAGS & MODULE_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public UUID getResourceDefinitionUUID()
	{
		return this.resourceDefinitionUUID;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setResourceDefinitionUUID(UUID newResourceDefinitionUUID)
	{
		UUID oldResourceDefinitionUUID = this.resourceDefinitionUUID;
		this.resourceDefinitionUUID = newResourceDefinitionUUID;
		boolean oldResourceDefinitionUUIDESet = (this.ALL_FLAGS & RESOURCE_DEFINITION_UUID_ESETFLAG) != 0;
		this.ALL_FLAGS |= RESOURCE_DEFINITION_UUID_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldResourceDefinitionUUID, this.resourceDefinitionUUID, !oldResourceDefinitionUUIDESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetResourceDefinitionUUID()
	{
		UUID oldResourceDefinitionUUID = this.resourceDefinitionUUID;
		boolean oldResourceDefinitionUUIDESet = (this.ALL_FLAGS & RESOURCE_DEFINITION_UUID_ESETFLAG) != 0;
		this.resourceDefinitionUUID = RESOURCE_DEFINITION_UUID_EDEFAULT;
		this.ALL_FLAGS &= ~RESOURCE_DEFINITION_UUID_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldResourceDefinitionUUID, RESOURCE_DEFINITION_UUID_EDEFAULT, oldResourceDefinitionUUIDESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetResourceDefinitionUUID()
	{
		if ((this.ALL_FLAGS & RESOURCE_DEFINITION_UUID_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public UUID getResourceDefinitionStateUUID()
	{
		return this.resourceDefinitionStateUUID;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setResourceDefinitionStateUUID(UUID newResourceDefinitionStateUUID)
	{
		UUID oldResourceDefinitionStateUUID = this.resourceDefinitionStateUUID;
		this.resourceDefinitionStateUUID = newResourceDefinitionStateUUID;
		boolean oldResourceDefinitionStateUUIDESet = (this.ALL_FLAGS & RESOURCE_DEFINITION_STATE_UUID_ESETFLAG) != 0;
		this.ALL_FLAGS |= RESOURCE_DEFINITION_STATE_UUID_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 28 + EOFFSET_CORRECTION, oldResourceDefinitionStateUUID, this.resourceDefinitionStateUUID, !oldResourceDefinitionStateUUIDESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetResourceDefinitionStateUUID()
	{
		UUID oldResourceDefinitionStateUUID = this.resourceDefinitionStateUUID;
		boolean oldResourceDefinitionStateUUIDESet = (this.ALL_FLAGS & RESOURCE_DEFINITION_STATE_UUID_ESETFLAG) != 0;
		this.resourceDefinitionStateUUID = RESOURCE_DEFINITION_STATE_UUID_EDEFAULT;
		this.ALL_FLAGS &= ~RESOURCE_DEFINITION_STATE_UUID_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 28 + EOFFSET_CORRECTION, oldResourceDefinitionStateUUID, RESOURCE_DEFINITION_STATE_UUID_EDEFAULT, oldResourceDefinitionStateUUIDESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetResourceDefinitionStateUUID()
	{
		if ((this.ALL_FLAGS & RESOURCE_DEFINITION_STATE_UUID_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Timestamp getTimestamp()
	{
		return this.timestamp;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setTimestamp(Timestamp newTimestamp)
	{
		Timestamp oldTimestamp = this.timestamp;
		this.timestamp = newTimestamp;
		boolean oldTimestampESet = (this.ALL_FLAGS & TIMESTAMP_ESETFLAG) != 0;
		this.ALL_FLAGS |= TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 29 + EOFFSET_CORRECTION, oldTimestamp, this.timestamp, !oldTimestampESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetTimestamp()
	{
		Timestamp oldTimestamp = this.timestamp;
		boolean oldTimestampESet = (this.ALL_FLAGS & TIMESTAMP_ESETFLAG) != 0;
		this.timestamp = TIMESTAMP_EDEFAULT;
		this.ALL_FLAGS &= ~TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 29 + EOFFSET_CORRECTION, oldTimestamp, TIMESTAMP_EDEFAULT, oldTimestampESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetTimestamp()
	{
		if ((this.ALL_FLAGS & TIMESTAMP_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getPromotionBuildPath()
	{
		return this.promotionBuildPath;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setPromotionBuildPath(String newPromotionBuildPath)
	{
		String oldPromotionBuildPath = this.promotionBuildPath;
		this.promotionBuildPath = newPromotionBuildPath;
		boolean oldPromotionBuildPathESet = (this.ALL_FLAGS & PROMOTION_BUILD_PATH_ESETFLAG) != 0;
		this.ALL_FLAGS |= PROMOTION_BUILD_PATH_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 30 + EOFFSET_CORRECTION, oldPromotionBuildPath, this.promotionBuildPath, !oldPromotionBuildPathESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetPromotionBuildPath()
	{
		String oldPromotionBuildPath = this.promotionBuildPath;
		boolean oldPromotionBuildPathESet = (this.ALL_FLAGS & PROMOTION_BUILD_PATH_ESETFLAG) != 0;
		this.promotionBuildPath = PROMOTION_BUILD_PATH_EDEFAULT;
		this.ALL_FLAGS &= ~PROMOTION_BUILD_PATH_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 30 + EOFFSET_CORRECTION, oldPromotionBuildPath, PROMOTION_BUILD_PATH_EDEFAULT, oldPromotionBuildPathESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetPromotionBuildPath()
	{
		if ((this.ALL_FLAGS & PROMOTION_BUILD_PATH_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSequential()
	{
		if ((this.ALL_FLAGS & SEQUENTIAL_EFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setSequential(boolean newSequential)
	{
		boolean oldSequential = (this.ALL_FLAGS & SEQUENTIAL_EFLAG) != 0;
		if (newSequential)
			this.ALL_FLAGS |= SEQUENTIAL_EFLAG;
		else
			this.ALL_FLAGS &= ~SEQUENTIAL_EFLAG;
		boolean oldSequentialESet = (this.ALL_FLAGS & SEQUENTIAL_ESETFLAG) != 0;
		this.ALL_FLAGS |= SEQUENTIAL_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 31 + EOFFSET_CORRECTION, oldSequential, newSequential, !oldSequentialESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetSequential()
	{
		boolean oldSequential = (this.ALL_FLAGS & SEQUENTIAL_EFLAG) != 0;
		boolean oldSequentialESet = (this.ALL_FLAGS & SEQUENTIAL_ESETFLAG) != 0;
		this.ALL_FLAGS &= ~SEQUENTIAL_EFLAG;
		this.ALL_FLAGS &= ~SEQUENTIAL_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 31 + EOFFSET_CORRECTION, oldSequential, SEQUENTIAL_EDEFAULT, oldSequentialESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetSequential()
	{
		if ((this.ALL_FLAGS & SEQUENTIAL_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getServiceProgram()
	{
		return this.serviceProgram;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setServiceProgram(String newServiceProgram)
	{
		String oldServiceProgram = this.serviceProgram;
		this.serviceProgram = newServiceProgram;
		boolean oldServiceProgramESet = (this.ALL_FLAGS & SERVICE_PROGRAM_ESETFLAG) != 0;
		this.ALL_FLAGS |= SERVICE_PROGRAM_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 32 + EOFFSET_CORRECTION, oldServiceProgram, this.serviceProgram, !oldServiceProgramESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetServiceProgram()
	{
		String oldServiceProgram = this.serviceProgram;
		boolean oldServiceProgramESet = (this.ALL_FLAGS & SERVICE_PROGRAM_ESETFLAG) != 0;
		this.serviceProgram = SERVICE_PROGRAM_EDEFAULT;
		this.ALL_FLAGS &= ~SERVICE_PROGRAM_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 32 + EOFFSET_CORRECTION, oldServiceProgram, SERVICE_PROGRAM_EDEFAULT, oldServiceProgramESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetServiceProgram()
	{
		if ((this.ALL_FLAGS & SERVICE_PROGRAM_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isConsumableAsSource()
	{
		if ((this.ALL_FLAGS & CONSUMABLE_AS_SOURCE_EFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setConsumableAsSource(boolean newConsumableAsSource)
	{
		boolean oldConsumableAsSource = (this.ALL_FLAGS & CONSUMABLE_AS_SOURCE_EFLAG) != 0;
		if (newConsumableAsSource)
			this.ALL_FLAGS |= CONSUMABLE_AS_SOURCE_EFLAG;
		else
			this.ALL_FLAGS &= ~CONSUMABLE_AS_SOURCE_EFLAG;
		boolean oldConsumableAsSourceESet = (this.ALL_FLAGS & CONSUMABLE_AS_SOURCE_ESETFLAG) != 0;
		this.ALL_FLAGS |= CONSUMABLE_AS_SOURCE_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 33 + EOFFSET_CORRECTION, oldConsumableAsSource, newConsumableAsSource, !oldConsumableAsSourceESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetConsumableAsSource()
	{
		boolean oldConsumableAsSource = (this.ALL_FLAGS & CONSUMABLE_AS_SOURCE_EFLAG) != 0;
		boolean oldConsumableAsSourceESet = (this.ALL_FLAGS & CONSUMABLE_AS_SOURCE_ESETFLAG) != 0;
		this.ALL_FLAGS |= CONSUMABLE_AS_SOURCE_EFLAG;
		this.ALL_FLAGS &= ~CONSUMABLE_AS_SOURCE_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 33 + EOFFSET_CORRECTION, oldConsumableAsSource, CONSUMABLE_AS_SOURCE_EDEFAULT, oldConsumableAsSourceESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetConsumableAsSource()
	{
		if ((this.ALL_FLAGS & CONSUMABLE_AS_SOURCE_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isArchived()
	{
		if ((this.ALL_FLAGS & ARCHIVED_EFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setArchived(boolean newArchived)
	{
		boolean oldArchived = (this.ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		if (newArchived)
			this.ALL_FLAGS |= ARCHIVED_EFLAG;
		else
			this.ALL_FLAGS &= ~ARCHIVED_EFLAG;
		boolean oldArchivedESet = (this.ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		this.ALL_FLAGS |= ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 34 + EOFFSET_CORRECTION, oldArchived, newArchived, !oldArchivedESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetArchived()
	{
		boolean oldArchived = (this.ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		boolean oldArchivedESet = (this.ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		this.ALL_FLAGS &= ~ARCHIVED_EFLAG;
		this.ALL_FLAGS &= ~ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 34 + EOFFSET_CORRECTION, oldArchived, ARCHIVED_EDEFAULT, oldArchivedESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetArchived()
	{
		if ((this.ALL_FLAGS & ARCHIVED_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getReserved()
	{
		return this.reserved;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setReserved(String newReserved)
	{
		String oldReserved = this.reserved;
		this.reserved = newReserved;
		boolean oldReservedESet = (this.ALL_FLAGS & RESERVED_ESETFLAG) != 0;
		this.ALL_FLAGS |= RESERVED_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 35 + EOFFSET_CORRECTION, oldReserved, this.reserved, !oldReservedESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetReserved()
	{
		String oldReserved = this.reserved;
		boolean oldReservedESet = (this.ALL_FLAGS & RESERVED_ESETFLAG) != 0;
		this.reserved = RESERVED_EDEFAULT;
		this.ALL_FLAGS &= ~RESERVED_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 35 + EOFFSET_CORRECTION, oldReserved, RESERVED_EDEFAULT, oldReservedESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetReserved()
	{
		if ((this.ALL_FLAGS & RESERVED_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isHFS()
	{
		if ((this.ALL_FLAGS1 & HFS_EFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setHFS(boolean newHFS)
	{
		boolean oldHFS = (this.ALL_FLAGS1 & HFS_EFLAG) != 0;
		if (newHFS)
			this.ALL_FLAGS1 |= HFS_EFLAG;
		else
			this.ALL_FLAGS1 &= ~HFS_EFLAG;
		boolean oldHFSESet = (this.ALL_FLAGS1 & HFS_ESETFLAG) != 0;
		this.ALL_FLAGS1 |= HFS_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 36 + EOFFSET_CORRECTION, oldHFS, newHFS, !oldHFSESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetHFS()
	{
		boolean oldHFS = (this.ALL_FLAGS1 & HFS_EFLAG) != 0;
		boolean oldHFSESet = (this.ALL_FLAGS1 & HFS_ESETFLAG) != 0;
		this.ALL_FLAGS1 &= ~HFS_EFLAG;
		this.ALL_FLAGS1 &= ~HFS_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 36 + EOFFSET_CORRECTION, oldHFS, HFS_EDEFAULT, oldHFSESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetHFS()
	{
		if ((this.ALL_FLAGS1 & HFS_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isEmpty()
	{
		if ((this.ALL_FLAGS1 & EMPTY_EFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setEmpty(boolean newEmpty)
	{
		boolean oldEmpty = (this.ALL_FLAGS1 & EMPTY_EFLAG) != 0;
		if (newEmpty)
			this.ALL_FLAGS1 |= EMPTY_EFLAG;
		else
			this.ALL_FLAGS1 &= ~EMPTY_EFLAG;
		boolean oldEmptyESet = (this.ALL_FLAGS1 & EMPTY_ESETFLAG) != 0;
		this.ALL_FLAGS1 |= EMPTY_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 37 + EOFFSET_CORRECTION, oldEmpty, newEmpty, !oldEmptyESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetEmpty()
	{
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetEmpty()
	{
		return true;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 21:
				return getType();
			case 22:
				return getOutputType();
			case 23:
				return getDeployType();
			case 24:
				return getBuildFile();
			case 25:
				return getBuildPath();
			case 26:
				return getModule();
			case 27:
				return getResourceDefinitionUUID();
			case 28:
				return getResourceDefinitionStateUUID();
			case 29:
				return getTimestamp();
			case 30:
				return getPromotionBuildPath();
			case 31:
				return isSequential() ? Boolean.TRUE : Boolean.FALSE;
			case 32:
				return getServiceProgram();
			case 33:
				return isConsumableAsSource() ? Boolean.TRUE : Boolean.FALSE;
			case 34:
				return isArchived() ? Boolean.TRUE : Boolean.FALSE;
			case 35:
				return getReserved();
			case 36:
				return isHFS() ? Boolean.TRUE : Boolean.FALSE;
			case 37:
				return isEmpty() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 21:
				setType((String) newValue);
				return;
			case 22:
				setOutputType((String) newValue);
				return;
			case 23:
				setDeployType((String) newValue);
				return;
			case 24:
				setBuildFile((String) newValue);
				return;
			case 25:
				setBuildPath((String) newValue);
				return;
			case 26:
				setModule((String) newValue);
				return;
			case 27:
				setResourceDefinitionUUID((UUID) newValue);
				return;
			case 28:
				setResourceDefinitionStateUUID((UUID) newValue);
				return;
			case 29:
				setTimestamp((Timestamp) newValue);
				return;
			case 30:
				setPromotionBuildPath((String) newValue);
				return;
			case 31:
				setSequential(((Boolean) newValue).booleanValue());
				return;
			case 32:
				setServiceProgram((String) newValue);
				return;
			case 33:
				setConsumableAsSource(((Boolean) newValue).booleanValue());
				return;
			case 34:
				setArchived(((Boolean) newValue).booleanValue());
				return;
			case 35:
				setReserved((String) newValue);
				return;
			case 36:
				setHFS(((Boolean) newValue).booleanValue());
				return;
			case 37:
				setEmpty(((Boolean) newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 21:
				unsetType();
				return;
			case 22:
				unsetOutputType();
				return;
			case 23:
				unsetDeployType();
				return;
			case 24:
				unsetBuildFile();
				return;
			case 25:
				unsetBuildPath();
				return;
			case 26:
				unsetModule();
				return;
			case 27:
				unsetResourceDefinitionUUID();
				return;
			case 28:
				unsetResourceDefinitionStateUUID();
				return;
			case 29:
				unsetTimestamp();
				return;
			case 30:
				unsetPromotionBuildPath();
				return;
			case 31:
				unsetSequential();
				return;
			case 32:
				unsetServiceProgram();
				return;
			case 33:
				unsetConsumableAsSource();
				return;
			case 34:
				unsetArchived();
				return;
			case 35:
				unsetReserved();
				return;
			case 36:
				unsetHFS();
				return;
			case 37:
				unsetEmpty();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 21:
				return isSetType();
			case 22:
				return isSetOutputType();
			case 23:
				return isSetDeployType();
			case 24:
				return isSetBuildFile();
			case 25:
				return isSetBuildPath();
			case 26:
				return isSetModule();
			case 27:
				return isSetResourceDefinitionUUID();
			case 28:
				return isSetResourceDefinitionStateUUID();
			case 29:
				return isSetTimestamp();
			case 30:
				return isSetPromotionBuildPath();
			case 31:
				return isSetSequential();
			case 32:
				return isSetServiceProgram();
			case 33:
				return isSetConsumableAsSource();
			case 34:
				return isSetArchived();
			case 35:
				return isSetReserved();
			case 36:
				return isSetHFS();
			case 37:
				return isSetEmpty();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == IOutputBuildFileHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == OutputBuildFileHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == IOutputBuildFile.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == OutputBuildFile.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				case 23: return 23 + EOFFSET_CORRECTION;
				case 24: return 24 + EOFFSET_CORRECTION;
				case 25: return 25 + EOFFSET_CORRECTION;
				case 26: return 26 + EOFFSET_CORRECTION;
				case 27: return 27 + EOFFSET_CORRECTION;
				case 28: return 28 + EOFFSET_CORRECTION;
				case 29: return 29 + EOFFSET_CORRECTION;
				case 30: return 30 + EOFFSET_CORRECTION;
				case 31: return 31 + EOFFSET_CORRECTION;
				case 32: return 32 + EOFFSET_CORRECTION;
				case 33: return 33 + EOFFSET_CORRECTION;
				case 34: return 34 + EOFFSET_CORRECTION;
				case 35: return 35 + EOFFSET_CORRECTION;
				case 36: return 36 + EOFFSET_CORRECTION;
				case 37: return 37 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString()
	{
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (type: ");
		if ((this.ALL_FLAGS & TYPE_ESETFLAG) != 0)
			result.append(this.type);
		else
			result.append("<unset>");
		result.append(", outputType: ");
		if ((this.ALL_FLAGS & OUTPUT_TYPE_ESETFLAG) != 0)
			result.append(this.outputType);
		else
			result.append("<unset>");
		result.append(", deployType: ");
		if ((this.ALL_FLAGS & DEPLOY_TYPE_ESETFLAG) != 0)
			result.append(this.deployType);
		else
			result.append("<unset>");
		result.append(", buildFile: ");
		if ((this.ALL_FLAGS & BUILD_FILE_ESETFLAG) != 0)
			result.append(this.buildFile);
		else
			result.append("<unset>");
		result.append(", buildPath: ");
		if ((this.ALL_FLAGS & BUILD_PATH_ESETFLAG) != 0)
			result.append(this.buildPath);
		else
			result.append("<unset>");
		result.append(", module: ");
		if ((this.ALL_FLAGS & MODULE_ESETFLAG) != 0)
			result.append(this.module);
		else
			result.append("<unset>");
		result.append(", resourceDefinitionUUID: ");
		if ((this.ALL_FLAGS & RESOURCE_DEFINITION_UUID_ESETFLAG) != 0)
			result.append(this.resourceDefinitionUUID);
		else
			result.append("<unset>");
		result.append(", resourceDefinitionStateUUID: ");
		if ((this.ALL_FLAGS & RESOURCE_DEFINITION_STATE_UUID_ESETFLAG) != 0)
			result.append(this.resourceDefinitionStateUUID);
		else
			result.append("<unset>");
		result.append(", timestamp: ");
		if ((this.ALL_FLAGS & TIMESTAMP_ESETFLAG) != 0)
			result.append(this.timestamp);
		else
			result.append("<unset>");
		result.append(", promotionBuildPath: ");
		if ((this.ALL_FLAGS & PROMOTION_BUILD_PATH_ESETFLAG) != 0)
			result.append(this.promotionBuildPath);
		else
			result.append("<unset>");
		result.append(", sequential: ");
		if ((this.ALL_FLAGS & SEQUENTIAL_ESETFLAG) != 0)
			result.append((this.ALL_FLAGS & SEQUENTIAL_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", serviceProgram: ");
		if ((this.ALL_FLAGS & SERVICE_PROGRAM_ESETFLAG) != 0)
			result.append(this.serviceProgram);
		else
			result.append("<unset>");
		result.append(", consumableAsSource: ");
		if ((this.ALL_FLAGS & CONSUMABLE_AS_SOURCE_ESETFLAG) != 0)
			result.append((this.ALL_FLAGS & CONSUMABLE_AS_SOURCE_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", archived: ");
		if ((this.ALL_FLAGS & ARCHIVED_ESETFLAG) != 0)
			result.append((this.ALL_FLAGS & ARCHIVED_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", reserved: ");
		if ((this.ALL_FLAGS & RESERVED_ESETFLAG) != 0)
			result.append(this.reserved);
		else
			result.append("<unset>");
		result.append(", HFS: ");
		if ((this.ALL_FLAGS1 & HFS_ESETFLAG) != 0)
			result.append((this.ALL_FLAGS1 & HFS_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", empty: ");
		if ((this.ALL_FLAGS1 & EMPTY_ESETFLAG) != 0)
			result.append((this.ALL_FLAGS1 & EMPTY_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //OutputBuildFileImpl
