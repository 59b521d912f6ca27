/*
 * Builds or updates a packaging version definition, with its FMID items and scoped properties,
 * from the attributes and nested elements of an Ant task. A run first fills two name-to-UUID maps
 * from the project area's dataset and function definitions. It then checks every attribute and
 * nested rule against those maps, logging each problem and failing only after all checks have run.
 * When the checks pass, the inherited creation step uses the overridden hooks, which copy the
 * attributes onto the version, turn each FmidRule into a new or existing FMID item, resolve names
 * to item handles through the same maps, and pick the base FMID. Validation also looks up the
 * level-creator contributor that the later copy step reads, so both maps and validation must come
 * before creation.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.client.util.Contributor;
import com.ibm.team.build.extensions.common.util.Numerics;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingElements;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVersion;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IFmidItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IScopedProperty;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.LevelStatus;
import com.ibm.team.enterprise.systemdefinition.common.model.LevelType;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.OsPlatform;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractVersionDefinitionTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ScopedPropertyType;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.types.FmidRule;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.types.JclinRule;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.types.McsCpyrtRule;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.types.McsDelRule;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.types.McsNprRule;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.types.McsPreRule;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.types.McsReqRule;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.types.McsSupRule;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.types.McsVerRule;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.types.RelFileRule;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Creates a {@link IVersionDefinition} model item.
 */
public class CreateVersionDefinitionSmpeTask extends
		AbstractVersionDefinitionTask {

	// Attributes

	private String						baseFmid;
	/**
	 * Function definition name or UUID string. validate requires it to be a key of functionMap,
	 * and addVersionDefinition resolves it to a handle and uses it to pick the base FMID item.
	 */
	private String						baseFunction;
	private String						changeTeam;
	/**
	 * Must be exactly nine alphanumeric characters; addVersionDefinition stores its first four as
	 * the component prefix.
	 */
	private String						componentId;
	private String						copyright;
	/**
	 * Function definition name; validate requires it to be known in functionMap, and with
	 * singleFunction it must equal baseFunction.
	 */
	private String						defaultFunction;
	/**
	 * extendedService, generallyAvailable and outOfService all start false; validate rejects the
	 * run when more than one of the three is true.
	 */
	private boolean						extendedService			= Boolean.parseBoolean("false");
	private boolean						generallyAvailable		= Boolean.parseBoolean("false");
	/**
	 * Required; validate allows only alphanumeric text of at most four characters.
	 */
	private String						id;
	/**
	 * Kept as text so validate can check it is 13 characters long before addVersionDefinition
	 * parses it with Long.parseLong as milliseconds for a Timestamp.
	 */
	private String						levelCreated;
	/**
	 * Looked up as a repository contributor in validate; the lookup result is kept in
	 * levelCreatedByContributor.
	 */
	private String						levelCreatedBy;
	/**
	 * Filled only by validate and read by addVersionDefinition, so validate must run first or a
	 * non-blank levelCreatedBy stores a null creator.
	 */
	private IContributor				levelCreatedByContributor;
	/**
	 * Optional; when given, it must name a LevelStatus constant, and when blank the model default
	 * is stored.
	 */
	private String						levelStatus;
	private String						levelSupFile;
	private String						levelSupList;
	/**
	 * Optional; when given, it must name a LevelType constant, and when blank the model default is
	 * stored.
	 */
	private String						levelType;
	/**
	 * Copied straight to the version; validate does not check it.
	 */
	private boolean						neverSup				= Boolean.parseBoolean("false");
	private boolean						outOfService			= Boolean.parseBoolean("false");
	/**
	 * Required; alphanumeric, at most eight characters.
	 */
	private String						releaseId;
	/**
	 * When true, validate allows only one FmidRule and requires a non-blank defaultFunction to
	 * equal baseFunction.
	 */
	private boolean						singleFunction			= Boolean.parseBoolean("false");
	/**
	 * Required; exactly four alphanumeric characters.
	 */
	private String						systemRelease;
	/**
	 * Required; exactly two alphanumeric characters.
	 */
	private String						usermodPrefix;

	// Elements

	private final List<FmidRule>		fmidRules				= new ArrayList<FmidRule>();
	/**
	 * Nested scoped properties; validate requires a name on each, and addScopedProperties merges
	 * them into the version by name.
	 */
	private final List<ScopedPropertyType>	scopedProperties		= new ArrayList<ScopedPropertyType>();

	// Maps

	private final Map<String, String>	datasetMap				= new HashMap<String, String>();
	/**
	 * Function definition name to UUID string, filled by setFunctionMap and used for both
	 * validation and handle resolution.
	 */
	private final Map<String, String>	functionMap				= new HashMap<String, String>();

	/**
	 * Validates the task attributes and creates the version definition.
	 */
	@Override
	public void execute() {

		// Any exception from setup, validation or creation, including the validation failure
		// thrown below, is printed and rethrown as a BuildException so that Ant fails the target.
		try {

			// initialize comes first, since the maps read from initTask. The maps must then be
			// filled before validate, which checks names against them, and before creation, which
			// resolves names to handles through them.
			initialize();
			setDatasetMap();
			setFunctionMap();

			// validate runs every check before it returns, so one run logs all problems; only a
			// true result lets creation proceed.
			if (validate()) {
				createVersionDefinition();
			} else {
				throw new TeamRepositoryException(Messages.VND_INVALID_VERSION_DEFINITION);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BuildException(e);
		}
	}

	/**
	 * Adds the {@link IFmidItemDefinition} model items to the current version
	 * working copy.
	 * 
	 * @param packagingVersion
	 *            . The current version working copy.
	 */
	private final void addFmidItems(IPackagingVersion packagingVersion) {

		// The version's existing items are matched by name, so a rerun updates matching FMIDs
		// instead of adding a second item with the same name.
		List<IFmidItemDefinition> existingFmids = packagingVersion.getFmidItems();
		List<IFmidItemDefinition> fmidItems = new ArrayList<IFmidItemDefinition>();
		// Maps each item's UUID value to its state id; this map is passed with the item list to
		// PackagingFactory.
		Map<String, UUID> fmidStates = new HashMap<String, UUID>();
		for (FmidRule fmidRule : fmidRules) {
			// Returns a working copy of an existing FMID whose name matches ignoring case, or a
			// new item whose name is stored in upper case.
			IPackagingFmidItem packagingFmidItem = getFmidItemDefinition(existingFmids, fmidRule);
			if (Verification.isNonBlank(fmidRule.getAlias())) {
				// Alias, FESN and RFDSNPFX are stored in upper case. validate checked the value as
				// typed, so the stored value can differ from the input in case.
				packagingFmidItem.setAlias(fmidRule.getAlias().toUpperCase());
			} else {
				packagingFmidItem.setAlias("");
			}
			packagingFmidItem.setBase(fmidRule.isBase());
			if (Verification.isNonBlank(fmidRule.getFesn())) {
				packagingFmidItem.setFesn(fmidRule.getFesn().toUpperCase());
			} else {
				packagingFmidItem.setFesn("");
			}
			if (Verification.isNonBlank(fmidRule.getFunction())) {
				// Resolves the name through functionMap; a value that resolves to no UUID gives a
				// null handle.
				packagingFmidItem.setFunction(getFunctionDefinitionHandle(fmidRule.getFunction()));
			} else {
				packagingFmidItem.setFunction(IPackagingElements.EDEFAULT_FMIDITEM_FUNCTION);
			}
			packagingFmidItem.setIgnore(fmidRule.isIgnore());
			if (Verification.isNonBlank(fmidRule.getInitialRevision())) {
				// BigDecimal keeps the written scale, so "1" and "1.0" are stored with different
				// scales; a blank value falls back to 1.0.
				packagingFmidItem.setInitialRevision(new BigDecimal(fmidRule.getInitialRevision()));
			} else {
				packagingFmidItem.setInitialRevision(new BigDecimal("1.0"));
			}
			if (Verification.isNonBlank(fmidRule.getOsPlatform())) {
				// OsPlatform.getByString maps the text to a constant after validate has accepted
				// it with OsPlatform.isValid.
				packagingFmidItem.setOsPlatform(OsPlatform.getByString(fmidRule.getOsPlatform()));
			} else {
				packagingFmidItem.setOsPlatform(OsPlatform.getByString("ZOS"));
			}

			// Upper-cased when given; a blank prefix stores IBM.
			if (Verification.isNonBlank(fmidRule.getRfdsnpfx())) {
				packagingFmidItem.setRfdsnpfx(fmidRule.getRfdsnpfx().toUpperCase());
			} else {
				packagingFmidItem.setRfdsnpfx("IBM");
			}

			packagingFmidItem.setScp(fmidRule.isScp());

			// Each sub-element adder below reads at most the first rule of its list, except
			// relfiles, which take every rule. An empty list leaves the item's current values for
			// that part untouched.
			addJclin(fmidRule.getJclinRules(), packagingFmidItem);
			addMcsCpyrt(fmidRule.getMcsCpyrtRules(), packagingFmidItem);
			addMcsDel(fmidRule.getMcsDelRules(), packagingFmidItem);
			addMcsNpr(fmidRule.getMcsNprRules(), packagingFmidItem);
			addMcsPre(fmidRule.getMcsPreRules(), packagingFmidItem);
			addMcsReq(fmidRule.getMcsReqRules(), packagingFmidItem);
			addMcsSup(fmidRule.getMcsSupRules(), packagingFmidItem);
			addMcsVer(fmidRule.getMcsVerRules(), packagingFmidItem);
			addRelFiles(fmidRule.getRelFileRules(), packagingFmidItem);

			fmidItems.add(packagingFmidItem);
			// Recorded after all setters run, so the state id belongs to the working copy that was
			// just filled.
			fmidStates.put(packagingFmidItem.getItemId().getUuidValue(), packagingFmidItem.getStateId());
		}

		// With no FmidRule the factory is not called, and the version's FMID list stays as it was.
		if (fmidItems != null && !fmidItems.isEmpty()) {
			PackagingFactory.addAllFmidItemDefinition(packagingVersion, fmidItems, fmidStates);
		}

	}

	/**
	 * Add the JCLIN attributes of the first {@link JclinRule} to a
	 * {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem} model item.
	 * 
	 * @param jclinRules
	 *            . List of {@link JclinRule JclinRules}.
	 * @param packagingFmidItem
	 *            . The {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem}.
	 */
	private final void addJclin(List<JclinRule> jclinRules, IPackagingFmidItem packagingFmidItem) {
		// Only the first JclinRule counts; validate reports any extra ones.
		if (jclinRules.size() > 0) {
			JclinRule jclinRule = jclinRules.get(0);
			packagingFmidItem.setJclinCalllibs(jclinRule.isCalllibs());
			if (Verification.isNonBlank(jclinRule.getDistlib())) {
				// distlib and location are dataset names or UUIDs resolved through datasetMap; an
				// unknown name gives a null handle.
				packagingFmidItem.setJclinDistlib(getDatasetDefinitionHandle(jclinRule.getDistlib()));
			} else {
				packagingFmidItem.setJclinDistlib(IPackagingElements.EDEFAULT_FMIDITEM_JCLIN_DISTLIB);
			}
			if (Verification.isNonBlank(jclinRule.getId())) {
				packagingFmidItem.setJclinId(jclinRule.getId().toUpperCase());
			} else {
				packagingFmidItem.setJclinId("");
			}
			// The calllibs and in-source flags are copied from the rule as given, whether or not
			// any other JCLIN attribute is set.
			packagingFmidItem.setJclinInSource(jclinRule.isInSource());
			if (Verification.isNonBlank(jclinRule.GetLocation())) {
				packagingFmidItem.setJclinLocation(getDatasetDefinitionHandle(jclinRule.GetLocation()));
			} else {
				packagingFmidItem.setJclinLocation(IPackagingElements.EDEFAULT_FMIDITEM_JCLIN_LOCATION);
			}
		}
	}

	/**
	 * Add the MCS copyright attributes of the first {@link McsCpyrtRule} to a
	 * {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem} model item.
	 * 
	 * @param mcsCpyrtRules
	 *            . List of {@link McsCpyrtRule McsCpyrtRules}.
	 * @param packagingFmidItem
	 *            . The {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem}.
	 */
	private final void addMcsCpyrt(List<McsCpyrtRule> mcsCpyrtRules, IPackagingFmidItem packagingFmidItem) {
		if (mcsCpyrtRules.size() > 0) {
			McsCpyrtRule mcsCpyrtRule = mcsCpyrtRules.get(0);
			if (Verification.isNonBlank(mcsCpyrtRule.getId())) {
				packagingFmidItem.setMcscpyrtId(mcsCpyrtRule.getId().toUpperCase());
			} else {
				packagingFmidItem.setMcscpyrtId("");
			}
			if (Verification.isNonBlank(mcsCpyrtRule.GetLocation())) {
				// The location resolves through datasetMap like the JCLIN datasets.
				packagingFmidItem.setMcscpyrtLocation(getDatasetDefinitionHandle(mcsCpyrtRule.GetLocation()));
			} else {
				packagingFmidItem.setMcscpyrtLocation(IPackagingElements.EDEFAULT_FMIDITEM_MCSCPYRT_LOCATION);
			}
			if (Verification.isNonBlank(mcsCpyrtRule.getText())) {
				packagingFmidItem.setMcscpyrt(mcsCpyrtRule.getText());
			} else {
				packagingFmidItem.setMcscpyrt("");
			}
		}
	}

	/**
	 * Add the MCS DEL attributes of the first {@link McsDelRule} to a
	 * {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem} model item.
	 * 
	 * @param mcsDelRules
	 *            . List of {@link McsDelRule McsDelRules}.
	 * @param packagingFmidItem
	 *            . The {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem}.
	 */
	private final void addMcsDel(List<McsDelRule> mcsDelRules, IPackagingFmidItem packagingFmidItem) {
		// The DEL, NPR, PRE, REQ, SUP and VER adders share one pattern: the first rule's file and
		// text are copied verbatim, and a blank file or text is stored as an empty string.
		if (mcsDelRules.size() > 0) {
			McsDelRule mcsDelRule = mcsDelRules.get(0);
			if (Verification.isNonBlank(mcsDelRule.getFile())) {
				packagingFmidItem.setMcsDelFile(mcsDelRule.getFile());
			} else {
				packagingFmidItem.setMcsDelFile("");
			}
			if (Verification.isNonBlank(mcsDelRule.getText())) {
				packagingFmidItem.setMcsDel(mcsDelRule.getText());
			} else {
				packagingFmidItem.setMcsDel("");
			}
		}
	}

	/**
	 * Add the MCS NPR attributes of the first {@link McsNprRule} to a
	 * {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem} model item.
	 * 
	 * @param mcsNprRules
	 *            . List of {@link McsNprRule McsNprRules}.
	 * @param packagingFmidItem
	 *            . The {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem}.
	 */
	private final void addMcsNpr(List<McsNprRule> mcsNprRules, IPackagingFmidItem packagingFmidItem) {
		// Same first-rule pattern as addMcsDel, for the NPR file and text.
		if (mcsNprRules.size() > 0) {
			McsNprRule mcsNprRule = mcsNprRules.get(0);
			if (Verification.isNonBlank(mcsNprRule.getFile())) {
				packagingFmidItem.setMcsNprFile(mcsNprRule.getFile());
			} else {
				packagingFmidItem.setMcsNprFile("");
			}
			if (Verification.isNonBlank(mcsNprRule.getText())) {
				packagingFmidItem.setMcsNpr(mcsNprRule.getText());
			} else {
				packagingFmidItem.setMcsNpr("");
			}
		}
	}

	/**
	 * Add the MCS PRE attributes of the first {@link McsPreRule} to a
	 * {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem} model item.
	 * 
	 * @param mcsPreRules
	 *            . List of {@link McsPreRule McsPreRules}.
	 * @param packagingFmidItem
	 *            . The {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem}.
	 */
	private final void addMcsPre(List<McsPreRule> mcsPreRules, IPackagingFmidItem packagingFmidItem) {
		// Same first-rule pattern, for the PRE file and text.
		if (mcsPreRules.size() > 0) {
			McsPreRule mcsPreRule = mcsPreRules.get(0);
			if (Verification.isNonBlank(mcsPreRule.getFile())) {
				packagingFmidItem.setMcsPreFile(mcsPreRule.getFile());
			} else {
				packagingFmidItem.setMcsPreFile("");
			}
			if (Verification.isNonBlank(mcsPreRule.getText())) {
				packagingFmidItem.setMcsPre(mcsPreRule.getText());
			} else {
				packagingFmidItem.setMcsPre("");
			}
		}
	}

	/**
	 * Add the MCS REQ attributes of the first {@link McsReqRule} to a
	 * {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem} model item.
	 * 
	 * @param mcsReqRules
	 *            . List of {@link McsReqRule McsReqRules}.
	 * @param packagingFmidItem
	 *            . The {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem}.
	 */
	private final void addMcsReq(List<McsReqRule> mcsReqRules, IPackagingFmidItem packagingFmidItem) {
		// Same first-rule pattern, for the REQ file and text.
		if (mcsReqRules.size() > 0) {
			McsReqRule mcsReqRule = mcsReqRules.get(0);
			if (Verification.isNonBlank(mcsReqRule.getFile())) {
				packagingFmidItem.setMcsReqFile(mcsReqRule.getFile());
			} else {
				packagingFmidItem.setMcsReqFile("");
			}
			if (Verification.isNonBlank(mcsReqRule.getText())) {
				packagingFmidItem.setMcsReq(mcsReqRule.getText());
			} else {
				packagingFmidItem.setMcsReq("");
			}
		}
	}

	/**
	 * Add the MCS SUP attributes of the first {@link McsSupRule} to a
	 * {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem} model item.
	 * 
	 * @param mcsSupRules
	 *            . List of {@link McsSupRule McsSupRules}.
	 * @param packagingFmidItem
	 *            . The {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem}.
	 */
	private final void addMcsSup(List<McsSupRule> mcsSupRules, IPackagingFmidItem packagingFmidItem) {
		// Same first-rule pattern, for the SUP file and text.
		if (mcsSupRules.size() > 0) {
			McsSupRule mcsSupRule = mcsSupRules.get(0);
			if (Verification.isNonBlank(mcsSupRule.getFile())) {
				packagingFmidItem.setMcsSupFile(mcsSupRule.getFile());
			} else {
				packagingFmidItem.setMcsSupFile("");
			}
			if (Verification.isNonBlank(mcsSupRule.getText())) {
				packagingFmidItem.setMcsSup(mcsSupRule.getText());
			} else {
				packagingFmidItem.setMcsSup("");
			}
		}
	}

	/**
	 * Add the MCS VER attributes of the first {@link McsVerRule} to a
	 * {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem} model item.
	 * 
	 * @param mcsVerRules
	 *            . List of {@link McsVerRule McsVerRules}.
	 * @param packagingFmidItem
	 *            . The {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem}.
	 */
	private final void addMcsVer(List<McsVerRule> mcsVerRules, IPackagingFmidItem packagingFmidItem) {
		// Same first-rule pattern, for the VER file and text.
		if (mcsVerRules.size() > 0) {
			McsVerRule mcsVerRule = mcsVerRules.get(0);
			if (Verification.isNonBlank(mcsVerRule.getFile())) {
				packagingFmidItem.setMcsVerFile(mcsVerRule.getFile());
			} else {
				packagingFmidItem.setMcsVerFile("");
			}
			if (Verification.isNonBlank(mcsVerRule.getText())) {
				packagingFmidItem.setMcsVer(mcsVerRule.getText());
			} else {
				packagingFmidItem.setMcsVer("");
			}
		}
	}

	/**
	 * Add the dataset handles of the {@link RelFileRule RelFileRules} to the
	 * relfiles of a {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem} model item.
	 * 
	 * @param relFileRules
	 *            . List of {@link RelFileRule RelFileRules}.
	 * @param packagingFmidItem
	 *            . The {@link com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem}.
	 */
	private final void addRelFiles(List<RelFileRule> relFileRules, IPackagingFmidItem packagingFmidItem) {

		// A non-empty rule list replaces the whole relfile list, so relfiles dropped from the
		// script also leave the item; an empty list keeps the current relfiles.
		if ((relFileRules != null) & !relFileRules.isEmpty()) {
			// Clear the list, then add.
			packagingFmidItem.getRelfiles().clear();
		}

		for (RelFileRule relFileRule : relFileRules) {
			// Rules with a blank dsdef are skipped, and list order follows rule order.
			if (Verification.isNonBlank(relFileRule.getDsdef())) {
				packagingFmidItem.getRelfiles().add(getDatasetDefinitionHandle(relFileRule.getDsdef()));
			}
		}
	}

	/**
	 * Add {@link IScopedProperty} model items to a
	 * {@link IVersionDefinition} model item, updating existing properties of
	 * the same name.
	 * 
	 * @param versionDefinition
	 *            . The current version working copy.
	 */
	@Override
	protected final void addScopedProperties(IVersionDefinition versionDefinition) throws TeamRepositoryException {

		// The cast throws ClassCastException unless the definition implements IPackagingVersion.
		IPackagingVersion packagingVersion = (IPackagingVersion) versionDefinition;

		for (ScopedPropertyType newProperty : scopedProperties) {
			boolean found = false;
			// Names match case-sensitively, and the loop does not stop at the first match, so
			// every existing property with that name gets the new value and condition.
			for (IScopedProperty oldProperty : packagingVersion.getScopedProperties()) {
				if (oldProperty.getName().equals(newProperty.getName())) {
					found = true;
					oldProperty.setValue(newProperty.getValue());
					oldProperty.setCondition(newProperty.getCondition());
				}
			}
			// A new property is created only when no existing property had the same name; its
			// value and condition are copied from the nested element as given.
			if (!found) {
				IScopedProperty scopedProperty = ModelFactory.eINSTANCE.createScopedProperty();
				scopedProperty.setName(newProperty.getName());
				scopedProperty.setValue(newProperty.getValue());
				scopedProperty.setCondition(newProperty.getCondition());
				PackagingFactory.addScopedProperty(packagingVersion, scopedProperty);
			}
		}

	}

	/**
	 * Add a {@link IVersionDefinition} specific model attributes and
	 * configuration detail to a {@link IVersionDefinition} model item.
	 * 
	 * @param versionDefinition
	 *            . The current version working copy.
	 */
	@Override
	protected void addVersionDefinition(IVersionDefinition versionDefinition) {

		// Same cast as in addScopedProperties; the definition must implement IPackagingVersion.
		IPackagingVersion packagingVersion = (IPackagingVersion) versionDefinition;

		// Each text attribute is copied when non-blank and otherwise replaced by an empty string
		// or a model default. An attribute left out of the script therefore overwrites whatever
		// value the version held before.
		if (Verification.isNonBlank(getBaseFunction())) {
			packagingVersion.setBaseFunction(getFunctionDefinitionHandle(getBaseFunction()));
		} else {
			packagingVersion.setBaseFunction(IPackagingElements.EDEFAULT_VERSION_BASEFUNCTION);
		}

		if (Verification.isNonBlank(getChangeTeam())) {
			packagingVersion.setChangeTeam(getChangeTeam());
		} else {
			packagingVersion.setChangeTeam("");
		}

		if (Verification.isNonBlank(getComponentId())) {
			packagingVersion.setComponentId(getComponentId());
			// validate has required exactly nine characters, so substring(0, 4) is in range; for
			// componentId AB12C3456 the prefix is AB12.
			packagingVersion.setComponentPrefix(getComponentId().substring(0, 4));
		} else {
			packagingVersion.setComponentId("");
			// A blank componentId stores the literal text componentPrefix as the prefix.
			packagingVersion.setComponentPrefix("componentPrefix");
		}

		if (Verification.isNonBlank(getCopyright())) {
			packagingVersion.setCopyright(getCopyright());
		} else {
			packagingVersion.setCopyright("");
		}

		if (Verification.isNonBlank(getDefaultFunction())) {
			packagingVersion.setDefaultFunction(getFunctionDefinitionHandle(getDefaultFunction()));
		} else {
			packagingVersion.setDefaultFunction(IPackagingElements.EDEFAULT_VERSION_DEFAULTFUNCTION);
		}

		// The three service flags are copied as set; validate has already ensured that at most one
		// of them is true.
		packagingVersion.setExtendedService(isExtendedService());

		packagingVersion.setGenerallyAvailable(isGenerallyAvailable());

		if (Verification.isNonBlank(getId())) {
			packagingVersion.setId(getId());
		} else {
			packagingVersion.setId("");
		}

		if (Verification.isNonBlank(getLevelCreated())) {
			// Read as epoch milliseconds; Long.parseLong throws NumberFormatException on
			// non-digits, which execute turns into a BuildException.
			packagingVersion.setLevelCreated(new Timestamp(Long.parseLong(getLevelCreated())));
		} else {
			packagingVersion.setLevelCreated(IPackagingElements.EDEFAULT_VERSION_LEVELCREATED);
		}

		if (Verification.isNonBlank(getLevelCreatedBy())) {
			// Stores the contributor that validate looked up, not the text attribute itself.
			packagingVersion.setLevelCreatedBy(getLevelCreatedByContributor());
		} else {
			packagingVersion.setLevelCreatedBy(IPackagingElements.EDEFAULT_VERSION_LEVELCREATEDBY);
		}

		if (Verification.isNonBlank(getLevelStatus())) {
			// getByName turns the text into the enum constant that validate accepted with
			// LevelStatus.isValid.
			packagingVersion.setLevelStatus(LevelStatus.getByName(getLevelStatus()));
		} else {
			packagingVersion.setLevelStatus(IPackagingElements.EDEFAULT_VERSION_LEVELSTATUS);
		}

		if (Verification.isNonBlank(getLevelSupFile())) {
			packagingVersion.setLevelSupFile(getLevelSupFile());
		} else {
			packagingVersion.setLevelSupFile("");
		}

		if (Verification.isNonBlank(getLevelSupList())) {
			packagingVersion.setLevelSupList(getLevelSupList());
		} else {
			packagingVersion.setLevelSupList("");
		}

		if (Verification.isNonBlank(getLevelType())) {
			// getByName turns the text into the enum constant that validate accepted with
			// LevelType.isValid.
			packagingVersion.setLevelType(LevelType.getByName(getLevelType()));
		} else {
			packagingVersion.setLevelType(IPackagingElements.EDEFAULT_VERSION_LEVELTYPE);
		}

		packagingVersion.setNeverSup(isNeverSup());

		packagingVersion.setOutOfService(isOutOfService());

		if (Verification.isNonBlank(getReleaseId())) {
			packagingVersion.setReleaseId(getReleaseId());
		} else {
			packagingVersion.setReleaseId("");
		}

		packagingVersion.setSingleFunction(isSingleFunction());

		if (Verification.isNonBlank(getSystemRelease())) {
			packagingVersion.setSystemRelease(getSystemRelease());
		} else {
			packagingVersion.setSystemRelease("");
		}

		if (Verification.isNonBlank(getUsermodPrefix())) {
			packagingVersion.setUsermodPrefix(getUsermodPrefix());
		} else {
			// A blank prefix stores XX.
			packagingVersion.setUsermodPrefix("XX");
		}

		// Add FMID items to version definition.
		addFmidItems(packagingVersion);

		// Set Base FMID item.
		if (packagingVersion.hasBaseFunction()) {
			// With a base function, the base FMID is the first item whose function handle has the
			// same item id as the version's base function handle.
			for (IFmidItemDefinition fmidItem : packagingVersion.getFmidItems()) {
				if (fmidItem.getFunction().sameItemId(packagingVersion.getBaseFunction())) {
					packagingVersion.setBaseFmid(fmidItem);
					break;
				}
			}
		} else {
			// Without a base function, the first item flagged base becomes the base FMID; in this
			// case validate requires exactly one FmidRule flagged base.
			for (IFmidItemDefinition fmidItem : packagingVersion.getFmidItems()) {
				if (fmidItem.isBase()) {
					packagingVersion.setBaseFmid(fmidItem);
					break;
				}
			}
		}
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractVersionDefinitionTask#createNewVersionDefinition()
	 */
	@Override
	protected IVersionDefinition createNewVersionDefinition() {
		// A fresh definition from PackagingFactory; addVersionDefinition and addScopedProperties
		// later cast the definition to IPackagingVersion.
		IVersionDefinition definition = PackagingFactory.createVersionDefinition();
		return definition;
	}

	/**
	 * Get UUID and transform handle for dataset properties.
	 * 
	 * @param dataset
	 *            . The dataset resource definition name or UUID string.
	 * @return The dataset definition handle, or null if none is found.
	 */
	protected IDataSetDefinitionHandle getDatasetDefinitionHandle(String dataset) {
		// A non-UUID value is treated as a name and replaced by its mapped UUID string. For
		// example, a name mapped to a UUID string gives a handle on that UUID with a null state
		// id. The method returns null unless the resolved value passes Verification.isUUID.
		IDataSetDefinitionHandle handle = null;
		if (!Verification.isUUID(dataset)) {
			dataset = datasetMap.get(dataset);
		}
		if (Verification.isUUID(dataset)) {
			UUID uuid = UUID.valueOf(dataset);
			handle = (IDataSetDefinitionHandle) IDataSetDefinition.ITEM_TYPE.createItemHandle(uuid, null);
		}
		return handle;
	}

	/**
	 * Get an existing FMID item working copy or create a new FMID item.
	 * 
	 * @param existingFmids
	 *            . List of {@link IPackagingVersion} defined FMIDs.
	 * @param fmidRule
	 *            . The {@link FmidRule}.
	 * @return {@link IPackagingFmidItem} The FMID item definition.
	 */
	protected final IPackagingFmidItem getFmidItemDefinition(List<IFmidItemDefinition> existingFmids, FmidRule fmidRule) {
		// Only existing items are searched; a null or empty list always yields a new item.
		IPackagingFmidItem packagingFmidItem = null;
		if (existingFmids != null && !existingFmids.isEmpty()) {
			for (IFmidItemDefinition existingFmid : existingFmids) {
				// Matching ignores case, while the duplicate-name check in validate compares names
				// exactly.
				if (existingFmid.getName().equalsIgnoreCase(fmidRule.getName())) {
					log(NLS.bind(Messages.VND_UPDATE_FMID_DEFINITION, fmidRule.getName()), Project.MSG_INFO);
					// An existing FMID is edited through its working copy. Only the description
					// and non-impacting flag are set here; addFmidItems sets the rest.
					packagingFmidItem = (IPackagingFmidItem) existingFmid.getWorkingCopy();
					packagingFmidItem.setDescription(fmidRule.getDescription());
					packagingFmidItem.setNonImpacting(fmidRule.isNonImpacting());
					break;
				}
			}
		}
		if (packagingFmidItem == null) {
			log(NLS.bind(Messages.VND_CREATE_FMID_DEFINITION, fmidRule.getName()), Project.MSG_INFO);
			packagingFmidItem = (IPackagingFmidItem) PackagingFactory.createFmidItemDefinition();
			// New names are stored in upper case, so a later run finds them through the
			// case-insensitive match above.
			packagingFmidItem.setName(fmidRule.getName().toUpperCase());
			packagingFmidItem.setDescription(fmidRule.getDescription());
			packagingFmidItem.setNonImpacting(fmidRule.isNonImpacting());
			// New items take the project area handle held by the inherited task state.
			packagingFmidItem.setProjectArea(projectAreaHandle);
		}
		return packagingFmidItem;
	}

	/**
	 * Get UUID and transform handle for function properties.
	 * 
	 * @param function
	 *            . The function definition name or UUID string.
	 * @return The function definition handle, or null if none is found.
	 */
	protected IFunctionDefinitionHandle getFunctionDefinitionHandle(String function) {
		// Works like getDatasetDefinitionHandle but uses functionMap and function item handles;
		// the handle stays null unless the resolved value passes Verification.isUUID.
		IFunctionDefinitionHandle handle = null;
		if (!Verification.isUUID(function)) {
			function = functionMap.get(function);
		}
		if (Verification.isUUID(function)) {
			UUID uuid = UUID.valueOf(function);
			handle = (IFunctionDefinitionHandle) IFunctionDefinition.ITEM_TYPE.createItemHandle(uuid, null);
		}
		return handle;
	}

	/**
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractVersionDefinitionTask#getVersionDefinitionWorkingCopy(com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition)
	 */
	@Override
	protected IVersionDefinition getVersionDefinitionWorkingCopy(IVersionDefinition versionDefinition) {
		// Returns a packaging version that PackagingFactory builds from the stored definition's
		// working copy, which the later hooks then fill.
		return PackagingFactory.createVersionDefinition((IVersionDefinition) versionDefinition.getWorkingCopy());
	}

	/**
	 * <p>
	 * Set a map of dataset resource IDs with dataset resource names. These
	 * mappings allow {@link FmidRule}s to refer to datasets by user supplied
	 * names, as an alternative to UUIDs.
	 * </p>
	 * <p>
	 * All datasets in the current project area are returned. Cross project area
	 * datasets are <i>not</i> within the scope of this task.
	 * </p>
	 */
	private final void setDatasetMap() throws TeamRepositoryException {
		// Only the resource definitions of the current project area are mapped. Keys are names
		// compared case-sensitively, and when two definitions share a name, the one iterated later
		// wins.
		Set<IResourceDefinition> datasets = initTask.getResourceDefinitionsInThisProjectArea();
		for (IResourceDefinition dataset : datasets) {
			datasetMap.put(dataset.getName(), dataset.getItemId().getUuidValue());
		}
	}

	/**
	 * <p>
	 * Set a map of function definition IDs with function definition names.
	 * These mappings allow {@link FmidRule}s to refer to functions by user
	 * supplied names, as an alternative to UUIDs.
	 * </p>
	 * <p>
	 * All functions in the current project area are returned. Cross project area
	 * functions are <i>not</i> within the scope of this task.
	 * </p>
	 */
	private final void setFunctionMap() throws TeamRepositoryException {
		// Same mapping for the project area's function definitions; names that are not keys here
		// fail the function checks in validate.
		Set<IFunctionDefinition> functions = initTask.getFunctionDefinitionsInThisProjectArea();
		for (IFunctionDefinition function : functions) {
			functionMap.put(function.getName(), function.getItemId().getUuidValue());
		}
	}

	/**
	 * Given attribute values and valid {@link Map}s containing function and
	 * dataset UUID values, validate that all required, relational and
	 * conditional requirements are fulfilled.
	 * 
	 * @return boolean value to indicate successful validation.
	 * @throws TeamRepositoryException
	 */
	private final boolean validate() throws TeamRepositoryException {

		// isValid only moves from true to false, so every check runs and logs even after an
		// earlier failure.
		boolean isValid = true;

		// Records whether one of the three service flags has already been seen true; any later
		// true flag is reported.
		boolean isSet = false;

		// baseFmid is only required to be non-blank here; the base FMID item itself is chosen
		// later from the FMID rules.
		if (!Verification.isNonBlank(getBaseFmid())) {
			log(NLS.bind(Messages.VND_REQUIRED_VERSION_ATTRIBUTE, "baseFmid"), Project.MSG_ERR);
			isValid = false;
		}

		if (!Verification.isNonBlank(getBaseFunction())) {
			log(NLS.bind(Messages.VND_REQUIRED_VERSION_ATTRIBUTE, "baseFunction"), Project.MSG_ERR);
			isValid = false;
		} else if (!functionMap.containsKey(getBaseFunction())) {
			log(NLS.bind(Messages.VND_FUNCTION_NOT_FOUND, getBaseFunction(), "baseFunction"), Project.MSG_ERR);
			isValid = false;
		}

		if (!Verification.isNonBlank(getComponentId())) {
			log(NLS.bind(Messages.VND_REQUIRED_VERSION_ATTRIBUTE, "componentId"), Project.MSG_ERR);
			isValid = false;
		} else if (!Verification.isAlphaNumeric(getComponentId())) {
			log(NLS.bind(Messages.VND_INVALID_VERSION_ATTRIBUTE_COMPONENTID, getComponentId(), "componentId"),
					Project.MSG_ERR);
			isValid = false;
		} else if (getComponentId().length() != 9) {
			log(NLS.bind(Messages.VND_INVALID_VERSION_ATTRIBUTE_COMPONENTID, getComponentId(), "componentId"),
					Project.MSG_ERR);
			isValid = false;
		}

		if (!Verification.isNonBlank(getDefaultFunction())) {
			log(NLS.bind(Messages.VND_REQUIRED_VERSION_ATTRIBUTE, "defaultFunction"), Project.MSG_ERR);
			isValid = false;
		} else if (!functionMap.containsKey(getDefaultFunction())) {
			log(NLS.bind(Messages.VND_FUNCTION_NOT_FOUND, getDefaultFunction(), "defaultFunction"), Project.MSG_ERR);
			isValid = false;
		}

		// Checked in the order extendedService, generallyAvailable, outOfService. With
		// generallyAvailable and outOfService both true, the first sets isSet and the second logs
		// a service error.
		if (isExtendedService()) {
			if (isSet) {
				log(NLS.bind(Messages.VND_INVALID_VERSION_ATTRIBUTE_SERVICE, "extendedService"), Project.MSG_ERR);
				isValid = false;
			} else {
				isSet = true;
			}
		}

		if (isGenerallyAvailable()) {
			if (isSet) {
				log(NLS.bind(Messages.VND_INVALID_VERSION_ATTRIBUTE_SERVICE, "generallyAvailable"), Project.MSG_ERR);
				isValid = false;
			} else {
				isSet = true;
			}
		}

		if (!Verification.isNonBlank(getId())) {
			log(NLS.bind(Messages.VND_REQUIRED_VERSION_ATTRIBUTE, "id"), Project.MSG_ERR);
			isValid = false;
		} else if (!Verification.isAlphaNumeric(getId())) {
			log(NLS.bind(Messages.VND_INVALID_VERSION_ATTRIBUTE_ID, getId(), "id"), Project.MSG_ERR);
			isValid = false;
		} else if (getId().length() > 4) {
			log(NLS.bind(Messages.VND_INVALID_VERSION_ATTRIBUTE_ID, getId(), "id"), Project.MSG_ERR);
			isValid = false;
		}

		if (Verification.isNonBlank(getLevelCreated())) {
			// Rejected when Numerics.isInteger accepts the text or when the text is not exactly 13
			// characters long.
			if (Numerics.isInteger(getLevelCreated()) || getLevelCreated().length() != 13) {
				log(NLS.bind(Messages.VND_NOTVALID_VERSION_ATTRIBUTE, "levelCreated"), Project.MSG_ERR);
				isValid = false;
			}
		}

		if (Verification.isNonBlank(getLevelCreatedBy())) {
			// The lookup result is stored even when it is null, and addVersionDefinition reads it
			// back instead of repeating the lookup.
			IContributor contributor = Contributor.getContributor(getRepository(), getLevelCreatedBy());
			if (contributor == null) {
				log(NLS.bind(Messages.VND_NOTVALID_VERSION_ATTRIBUTE, "levelCreatedBy"), Project.MSG_ERR);
				isValid = false;
			}
			setLevelCreatedByContributor(contributor);
		}

		// Blank status and type values are allowed and fall back to model defaults later.
		if (Verification.isNonBlank(getLevelStatus()) && !LevelStatus.isValid(getLevelStatus())) {
			log(NLS.bind(Messages.VND_NOTVALID_VERSION_ATTRIBUTE, "levelStatus"), Project.MSG_ERR);
			isValid = false;
		}

		if (Verification.isNonBlank(getLevelType()) && !LevelType.isValid(getLevelType())) {
			log(NLS.bind(Messages.VND_NOTVALID_VERSION_ATTRIBUTE, "levelType"), Project.MSG_ERR);
			isValid = false;
		}

		// The name comes from the inherited task attributes and is required.
		if (!Verification.isNonBlank(getName())) {
			log(NLS.bind(Messages.VND_REQUIRED_VERSION_ATTRIBUTE, "name"), Project.MSG_ERR);
			isValid = false;
		}

		if (isOutOfService()) {
			if (isSet) {
				log(NLS.bind(Messages.VND_INVALID_VERSION_ATTRIBUTE_SERVICE, "outOfService"), Project.MSG_ERR);
				isValid = false;
			} else {
				isSet = true;
			}
		}

		if (!Verification.isNonBlank(getReleaseId())) {
			log(NLS.bind(Messages.VND_REQUIRED_VERSION_ATTRIBUTE, "releaseId"), Project.MSG_ERR);
			isValid = false;
		} else if (!Verification.isAlphaNumeric(getReleaseId())) {
			log(NLS.bind(Messages.VND_ALPHANUM_VERSION_ATTRIBUTE, "releaseId"), Project.MSG_ERR);
			isValid = false;
		} else if (getReleaseId().length() > 8) {
			log(NLS.bind(Messages.VND_NOTVALID_VERSION_ATTRIBUTE, "releaseId"), Project.MSG_ERR);
			isValid = false;
		}

		// With singleFunction, a default function that differs from the base function is rejected;
		// a blank default is allowed.
		if (isSingleFunction() && Verification.isNonBlank(getDefaultFunction())
				&& !getBaseFunction().equals(getDefaultFunction())) {
			log(NLS.bind(Messages.VND_INVALID_VERSION_ATTRIBUTE_SINGLEFUNCTION, "singleFunction", isSingleFunction()),
					Project.MSG_ERR);
			isValid = false;
		}

		if (!Verification.isNonBlank(getSystemRelease())) {
			log(NLS.bind(Messages.VND_REQUIRED_VERSION_ATTRIBUTE, "systemRelease"), Project.MSG_ERR);
			isValid = false;
		} else if (!Verification.isAlphaNumeric(getSystemRelease())) {
			log(NLS.bind(Messages.VND_INVALID_VERSION_ATTRIBUTE_SYSTEMRELEASE, getSystemRelease(), "systemRelease"),
					Project.MSG_ERR);
			isValid = false;
		} else if (getSystemRelease().length() != 4) {
			log(NLS.bind(Messages.VND_INVALID_VERSION_ATTRIBUTE_SYSTEMRELEASE, getSystemRelease(), "systemRelease"),
					Project.MSG_ERR);
			isValid = false;
		}

		if (!Verification.isNonBlank(getUsermodPrefix())) {
			log(NLS.bind(Messages.VND_REQUIRED_VERSION_ATTRIBUTE, "usermodPrefix"), Project.MSG_ERR);
			isValid = false;
		} else if (!Verification.isAlphaNumeric(getUsermodPrefix())) {
			log(NLS.bind(Messages.VND_INVALID_VERSION_ATTRIBUTE_USERMODPREFIX, getUsermodPrefix(), "usermodPrefix"),
					Project.MSG_ERR);
			isValid = false;
		} else if (getUsermodPrefix().length() != 2) {
			log(NLS.bind(Messages.VND_INVALID_VERSION_ATTRIBUTE_USERMODPREFIX, getUsermodPrefix(), "usermodPrefix"),
					Project.MSG_ERR);
			isValid = false;
		}

		// Each FmidRule is checked on its own; some version-wide checks also sit inside this loop
		// and repeat once per rule.
		for (FmidRule fmidRule : fmidRules) {

			// Each FMID's function must be a name known in functionMap; the base-function count
			// after the loop compares these names.
			if (!Verification.isNonBlank(fmidRule.getFunction())) {
				log(NLS.bind(Messages.VND_REQUIRED_FMID_ATTRIBUTE, "function"), Project.MSG_ERR);
				isValid = false;
			} else if (!functionMap.containsKey(fmidRule.getFunction())) {
				log(NLS.bind(Messages.VND_FUNCTION_NOT_FOUND, fmidRule.getFunction(), "function"), Project.MSG_ERR);
				isValid = false;
			}

			if (!Verification.isNonBlank(fmidRule.getName())) {
				log(NLS.bind(Messages.VND_REQUIRED_FMID_ATTRIBUTE, "name"), Project.MSG_ERR);
				isValid = false;
			} else if (!Verification.isAlphaNumeric(fmidRule.getName())) {
				log(NLS.bind(Messages.VND_ALPHANUM_FMID_ATTRIBUTE, "name"), Project.MSG_ERR);
				isValid = false;
			} else if (fmidRule.getName().length() > 7) {
				log(NLS.bind(Messages.VND_NOTVALID_FMID_ATTRIBUTE, "name"), Project.MSG_ERR);
				isValid = false;
			} else {
				// Check for duplicate names.
				List<String> names = new ArrayList<String>();
				// Collects the names of every other rule, skipping the current one by equals, and
				// compares them exactly, case included.
				for (FmidRule fmid : fmidRules) {
					if (!fmid.equals(fmidRule)) {
						names.add(fmid.getName());
					}
				}
				if (names.contains(fmidRule.getName())) {
					log(NLS.bind(Messages.VND_ORIGINAL_FMID_ATTRIBUTE, "name"), Project.MSG_ERR);
					isValid = false;
				}
			}

			if (Verification.isNonBlank(fmidRule.getAlias())) {
				if (!Verification.isAlphaNumeric(fmidRule.getAlias())) {
					log(NLS.bind(Messages.VND_ALPHANUM_FMID_ATTRIBUTE, "alias"), Project.MSG_ERR);
					isValid = false;
				} else if (fmidRule.getAlias().length() > 7) {
					log(NLS.bind(Messages.VND_NOTVALID_FMID_ATTRIBUTE, "alias"), Project.MSG_ERR);
					isValid = false;
				} else {
					// Check for duplicate names or nicknames.
					List<String> names = new ArrayList<String>();
					for (FmidRule fmid : fmidRules) {
						names.add(fmid.getName());
						if (!fmid.equals(fmidRule) && Verification.isNonBlank(fmid.getAlias())) {
							names.add(fmid.getAlias());
						}
					}
					if (names.contains(fmidRule.getAlias())) {
						log(NLS.bind(Messages.VND_ORIGINAL_FMID_ATTRIBUTE, "alias"), Project.MSG_ERR);
						isValid = false;
					}
				}
			}

			// FESN is optional, but when given it must be alphanumeric and at most seven
			// characters.
			if (Verification.isNonBlank(fmidRule.getFesn())) {
				if (!Verification.isAlphaNumeric(fmidRule.getFesn())) {
					log(NLS.bind(Messages.VND_ALPHANUM_FMID_ATTRIBUTE, "fesn"), Project.MSG_ERR);
					isValid = false;
				} else if (fmidRule.getFesn().length() > 7) {
					log(NLS.bind(Messages.VND_NOTVALID_FMID_ATTRIBUTE, "fesn"), Project.MSG_ERR);
					isValid = false;
				}
			}

			// initialRevision is required and must pass Numerics.isNumeric.
			if (!Verification.isNonBlank(fmidRule.getInitialRevision())) {
				log(NLS.bind(Messages.VND_REQUIRED_FMID_ATTRIBUTE, "initialRevision"), Project.MSG_ERR);
				isValid = false;
			} else if (!Numerics.isNumeric(fmidRule.getInitialRevision())) {
				log(NLS.bind(Messages.VND_NOTVALID_FMID_ATTRIBUTE, "initialRevision"), Project.MSG_ERR);
				isValid = false;
			}

			// This check is inside the rule loop, so with singleFunction and three FMID rules it
			// logs three errors.
			if (isSingleFunction() && fmidRules.size() > 1) {
				log(NLS.bind(Messages.VND_INVALID_VERSION_ATTRIBUTE_SINGLEFUNCTION, "singleFunction", isSingleFunction()),
						Project.MSG_ERR);
				isValid = false;
			}

			if (!Verification.isNonBlank(fmidRule.getOsPlatform())) {
				log(NLS.bind(Messages.VND_REQUIRED_FMID_ATTRIBUTE, "osPlatform"), Project.MSG_ERR);
				isValid = false;
			} else if (!OsPlatform.isValid(fmidRule.getOsPlatform())) {
				log(NLS.bind(Messages.VND_NOTVALID_FMID_ATTRIBUTE, "osPlatform"), Project.MSG_ERR);
				isValid = false;
			}

			// rfdsnpfx is required and must pass the dataset-name check.
			if (!Verification.isNonBlank(fmidRule.getRfdsnpfx())) {
				log(NLS.bind(Messages.VND_REQUIRED_FMID_ATTRIBUTE, "rfdsnpfx"), Project.MSG_ERR);
				isValid = false;
			} else if (!Verification.isDatasetName(fmidRule.getRfdsnpfx())) {
				log(NLS.bind(Messages.VND_NOTVALID_FMID_ATTRIBUTE, "rfdsnpfx"), Project.MSG_ERR);
				isValid = false;
			}

			/*
			 * JCLIN
			 */

			List<JclinRule> jclinRules = fmidRule.getJclinRules();

			// The size check is inside the element loop, so two jclin elements log the error
			// twice.
			for (JclinRule jclinRule : jclinRules) {

				if (jclinRules.size() > 1) {
					log(NLS.bind(Messages.VND_TOO_MANY_ELEMENTS, "jclin"), Project.MSG_ERR);
					isValid = false;
				}

				// The three JCLIN attributes go together: setting any one of id, distlib or
				// location requires the other two. distlib and location must name known datasets,
				// and id must be a member name of at most eight characters.
				if (Verification.isNonBlank(jclinRule.getId()) || Verification.isNonBlank(jclinRule.GetLocation())) {
					if (!Verification.isNonBlank(jclinRule.getDistlib())) {
						log(NLS.bind(Messages.VND_REQUIRED_JCLIN_ATTRIBUTE, "distlib"), Project.MSG_ERR);
						isValid = false;
					} else if (!datasetMap.containsKey(jclinRule.getDistlib())) {
						log(NLS.bind(Messages.VND_DATASET_NOT_FOUND, jclinRule.getDistlib(), "jclin", "distlib"),
								Project.MSG_ERR);
						isValid = false;
					}
				}

				if (Verification.isNonBlank(jclinRule.getDistlib()) || Verification.isNonBlank(jclinRule.GetLocation())) {
					if (!Verification.isNonBlank(jclinRule.getId())) {
						log(NLS.bind(Messages.VND_REQUIRED_JCLIN_ATTRIBUTE, "id"), Project.MSG_ERR);
						isValid = false;
					} else if (!Verification.isMemberName(jclinRule.getId())) {
						log(NLS.bind(Messages.VND_INVALID_JCLIN_ATTRIBUTE_ID, jclinRule.getId(), "id"), Project.MSG_ERR);
						isValid = false;
					} else if (jclinRule.getId().length() > 8) {
						log(NLS.bind(Messages.VND_INVALID_JCLIN_ATTRIBUTE_ID, jclinRule.getId(), "id"), Project.MSG_ERR);
						isValid = false;
					}
				}

				if (Verification.isNonBlank(jclinRule.getId()) || Verification.isNonBlank(jclinRule.getDistlib())) {
					if (!Verification.isNonBlank(jclinRule.GetLocation())) {
						log(NLS.bind(Messages.VND_REQUIRED_JCLIN_ATTRIBUTE, "location"), Project.MSG_ERR);
						isValid = false;
					} else if (!datasetMap.containsKey(jclinRule.GetLocation())) {
						log(NLS.bind(Messages.VND_DATASET_NOT_FOUND, jclinRule.GetLocation(), "jclin", "location"),
								Project.MSG_ERR);
						isValid = false;
					}
				}

			}

			/*
			 * MCSCPYRT
			 */

			List<McsCpyrtRule> mcsCpyrtRules = fmidRule.getMcsCpyrtRules();

			if (!Verification.isNonBlank(getCopyright()) && mcsCpyrtRules.isEmpty()) {
				log(Messages.VND_REQUIRED_MCSCPYRT_ELEMENT, Project.MSG_ERR);
				isValid = false;
			}

			for (McsCpyrtRule mcsCpyrtRule : mcsCpyrtRules) {

				if (mcsCpyrtRules.size() > 1) {
					log(NLS.bind(Messages.VND_TOO_MANY_ELEMENTS, "mcscpyrt"), Project.MSG_ERR);
					isValid = false;
				}

				if (!Verification.isNonBlank(getCopyright()) && !Verification.isNonBlank(mcsCpyrtRule.getText())) {
					if (!Verification.isNonBlank(mcsCpyrtRule.getId())) {
						log(NLS.bind(Messages.VND_REQUIRED_MCSCPYRT_ATTRIBUTE, "id"), Project.MSG_ERR);
						isValid = false;
					}
					if (!Verification.isNonBlank(mcsCpyrtRule.GetLocation())) {
						log(NLS.bind(Messages.VND_REQUIRED_MCSCPYRT_ATTRIBUTE, "location"), Project.MSG_ERR);
						isValid = false;
					}
				}

				// A location requires an id that is a member name of at most eight characters.
				if (Verification.isNonBlank(mcsCpyrtRule.GetLocation())) {
					if (!Verification.isNonBlank(mcsCpyrtRule.getId())) {
						log(NLS.bind(Messages.VND_REQUIRED_MCSCPYRT_ATTRIBUTE, "id"), Project.MSG_ERR);
						isValid = false;
					} else if (!Verification.isMemberName(mcsCpyrtRule.getId())) {
						log(NLS.bind(Messages.VND_INVALID_MCSCPYRT_ATTRIBUTE_ID, mcsCpyrtRule.getId(), "id"),
								Project.MSG_ERR);
						isValid = false;
					} else if (mcsCpyrtRule.getId().length() > 8) {
						log(NLS.bind(Messages.VND_INVALID_MCSCPYRT_ATTRIBUTE_ID, mcsCpyrtRule.getId(), "id"),
								Project.MSG_ERR);
						isValid = false;
					}
				}

				// An id requires a location that names a known dataset.
				if (Verification.isNonBlank(mcsCpyrtRule.getId())) {
					if (!Verification.isNonBlank(mcsCpyrtRule.GetLocation())) {
						log(NLS.bind(Messages.VND_REQUIRED_MCSCPYRT_ATTRIBUTE, "location"), Project.MSG_ERR);
						isValid = false;
					} else if (!datasetMap.containsKey(mcsCpyrtRule.GetLocation())) {
						log(NLS.bind(Messages.VND_DATASET_NOT_FOUND, mcsCpyrtRule.GetLocation(), "mcscpyrt",
								"location"), Project.MSG_ERR);
						isValid = false;
					}
				}
			}

			/*
			 * MCSDEL
			 */

			List<McsDelRule> mcsDelRules = fmidRule.getMcsDelRules();

			// The DEL, NPR, PRE, REQ, SUP and VER elements are optional but limited to one each
			// per FMID; only their count is checked.
			if (mcsDelRules.size() > 1) {
				log(NLS.bind(Messages.VND_TOO_MANY_ELEMENTS, "mcsdel"), Project.MSG_ERR);
				isValid = false;
			}

			/*
			 * MCSNPR
			 */

			List<McsNprRule> mcsNprRules = fmidRule.getMcsNprRules();

			if (mcsNprRules.size() > 1) {
				log(NLS.bind(Messages.VND_TOO_MANY_ELEMENTS, "mcsnpr"), Project.MSG_ERR);
				isValid = false;
			}

			/*
			 * MCSPRE
			 */

			List<McsPreRule> mcsPreRules = fmidRule.getMcsPreRules();

			if (mcsPreRules.size() > 1) {
				log(NLS.bind(Messages.VND_TOO_MANY_ELEMENTS, "mcspre"), Project.MSG_ERR);
				isValid = false;
			}

			/*
			 * MCSREQ
			 */

			List<McsReqRule> mcsReqRules = fmidRule.getMcsReqRules();

			if (mcsReqRules.size() > 1) {
				log(NLS.bind(Messages.VND_TOO_MANY_ELEMENTS, "mcsreq"), Project.MSG_ERR);
				isValid = false;
			}

			/*
			 * MCSSUP
			 */

			List<McsSupRule> mcsSupRules = fmidRule.getMcsSupRules();

			if (mcsSupRules.size() > 1) {
				log(NLS.bind(Messages.VND_TOO_MANY_ELEMENTS, "mcssup"), Project.MSG_ERR);
				isValid = false;
			}

			/*
			 * MCSVER
			 */

			List<McsVerRule> mcsVerRules = fmidRule.getMcsVerRules();

			if (mcsVerRules.size() > 1) {
				log(NLS.bind(Messages.VND_TOO_MANY_ELEMENTS, "mcsver"), Project.MSG_ERR);
				isValid = false;
			}

			/*
			 * RELFILE
			 */

			List<RelFileRule> relFileRules = fmidRule.getRelFileRules();

			// Each FMID needs at least one relfile, and each relfile must name a known dataset.
			if (relFileRules.isEmpty()) {
				log(NLS.bind(Messages.VND_REQUIRED_FMID_ELEMENT_RELFILE, "relfile"), Project.MSG_ERR);
				isValid = false;
			}

			for (RelFileRule relFileRule : relFileRules) {
				if (!Verification.isNonBlank(relFileRule.getDsdef())) {
					log(NLS.bind(Messages.VND_REQUIRED_RELFILE_ATTRIBUTE, "dsdef"), Project.MSG_ERR);
					isValid = false;
				} else if (!datasetMap.containsKey(relFileRule.getDsdef())) {
					log(NLS.bind(Messages.VND_DATASET_NOT_FOUND, relFileRule.getDsdef(), "relfile", "dsdef"),
							Project.MSG_ERR);
					isValid = false;
				}
			}

			/*
			 * SCOPEDPROPERTY
			 */

			for (ScopedPropertyType propertyType : scopedProperties) {
				// This scoped-property check sits inside the FMID loop, so it repeats for each
				// FmidRule and does not run when there are none.
				if (!Verification.isNonBlank(propertyType.getName())) {
					log(NLS.bind(Messages.VND_REQUIRED_VERSION_SCOPEDPROPERTY_ATTRIBUTE, "name"), Project.MSG_ERR);
					isValid = false;
				}
			}

		}

		/*
		 * Base function and Base FMID validations.
		 */

		if (Verification.isNonBlank(getBaseFunction())) {
			// multiFmid counts rules that use the base function; baseFmid counts rules flagged
			// base that use another function. For base function F1 with rule A on F1 and rule B on
			// F2 flagged base, the counts are 1 and 1, so too many base FMIDs is logged.
			int multiFmid = 0;
			int baseFmid = 0;
			for (FmidRule fmidRule : fmidRules) {
				if (fmidRule.getFunction().equals(getBaseFunction())) {
					multiFmid++;
				} else if (fmidRule.isBase()) {
					baseFmid++;
				}
			}
			// Exactly one rule must use the base function, and none of the others may be flagged
			// base.
			if (multiFmid == 0) {
				log(NLS.bind(Messages.VND_REQUIRED_FMID_BASEFUNCTION, getBaseFunction()), Project.MSG_ERR);
				isValid = false;
			} else if (multiFmid > 1) {
				log(NLS.bind(Messages.VND_MULTIPLE_FMID, getBaseFunction()), Project.MSG_ERR);
				isValid = false;
			} else if (baseFmid > 0) {
				log(Messages.VND_TOO_MANY_BASEFMID, Project.MSG_ERR);
				isValid = false;
			}
		}

		else {
			// Without a base function, exactly one rule must be flagged base; zero or two both
			// fail.
			int baseFmid = 0;
			for (FmidRule fmidRule : fmidRules) {
				if (fmidRule.isBase()) {
					baseFmid++;
				} 
			}
			if (baseFmid == 0) {
				log(Messages.VND_REQUIRED_FMID, Project.MSG_ERR);
				isValid = false;
			} else if (baseFmid > 1) {
				log(Messages.VND_TOO_MANY_BASEFMID, Project.MSG_ERR);
				isValid = false;
			}
		}

		return isValid;
	}

	//
	// Elements
	//

	public final void add(FmidRule fmidRule) throws TeamRepositoryException {
		// Each nested FmidRule is added in script order; nothing is checked until validate.
		fmidRules.add(fmidRule);
	}

	/**
	 * Nested scoped properties are kept in script order and merged into the version by
	 * addScopedProperties.
	 */
	public final void add(ScopedPropertyType scopedProperty) throws TeamRepositoryException {
		scopedProperties.add(scopedProperty);
	}

	//
	// Utility methods
	//

	private final IContributor getLevelCreatedByContributor() {
		// Returns the contributor found in validate, which is null when the lookup failed or did
		// not run.
		return levelCreatedByContributor;
	}

	/**
	 * Called only from validate, with the lookup result whether or not it is null.
	 */
	private final void setLevelCreatedByContributor(IContributor levelCreatedByContributor) {
		this.levelCreatedByContributor = levelCreatedByContributor;
	}

	//
	// Attributes
	//

	public String getBaseFmid() {
		return baseFmid;
	}

	/**
	 * Stored as text; validate only checks that it is non-blank.
	 */
	public void setBaseFmid(String baseFmid) {
		this.baseFmid = baseFmid;
	}

	public String getBaseFunction() {
		return baseFunction;
	}

	/**
	 * May be a function name or UUID string, but validate accepts only names known in functionMap.
	 */
	public void setBaseFunction(String baseFunction) {
		this.baseFunction = baseFunction;
	}

	public String getChangeTeam() {
		return changeTeam;
	}

	public void setChangeTeam(String changeTeam) {
		this.changeTeam = changeTeam;
	}

	public String getComponentId() {
		return componentId;
	}

	/**
	 * Stored unchecked until validate requires nine alphanumeric characters.
	 */
	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public String getCopyright() {
		return copyright;
	}

	/**
	 * When blank, validate requires an mcscpyrt element on every FMID.
	 */
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public String getDefaultFunction() {
		return defaultFunction;
	}

	public void setDefaultFunction(String defaultFunction) {
		this.defaultFunction = defaultFunction;
	}

	public boolean isExtendedService() {
		return extendedService;
	}

	/**
	 * Ant turns the attribute text into the boolean before it calls this setter.
	 */
	public void setExtendedService(boolean extendedService) {
		this.extendedService = extendedService;
	}

	public boolean isGenerallyAvailable() {
		return generallyAvailable;
	}

	public void setGenerallyAvailable(boolean generallyAvailable) {
		this.generallyAvailable = generallyAvailable;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLevelCreated() {
		return levelCreated;
	}

	/**
	 * Stored as text and not parsed until addVersionDefinition.
	 */
	public void setLevelCreated(String levelCreated) {
		this.levelCreated = levelCreated;
	}

	public String getLevelCreatedBy() {
		return levelCreatedBy;
	}

	/**
	 * Resolved to a contributor only in validate.
	 */
	public void setLevelCreatedBy(String levelCreatedBy) {
		this.levelCreatedBy = levelCreatedBy;
	}

	public String getLevelStatus() {
		return levelStatus;
	}

	public void setLevelStatus(String levelStatus) {
		this.levelStatus = levelStatus;
	}

	public String getLevelSupFile() {
		return levelSupFile;
	}

	public void setLevelSupFile(String levelSupFile) {
		this.levelSupFile = levelSupFile;
	}

	public String getLevelSupList() {
		return levelSupList;
	}

	public void setLevelSupList(String levelSupList) {
		this.levelSupList = levelSupList;
	}

	public String getLevelType() {
		return levelType;
	}

	public void setLevelType(String levelType) {
		this.levelType = levelType;
	}

	public boolean isNeverSup() {
		return neverSup;
	}

	public void setNeverSup(boolean neverSup) {
		this.neverSup = neverSup;
	}

	public boolean isOutOfService() {
		return outOfService;
	}

	public void setOutOfService(boolean outOfService) {
		this.outOfService = outOfService;
	}

	public String getReleaseId() {
		return releaseId;
	}

	public void setReleaseId(String releaseId) {
		this.releaseId = releaseId;
	}

	public boolean isSingleFunction() {
		return singleFunction;
	}

	/**
	 * Enables the one-FMID and same-function checks in validate.
	 */
	public void setSingleFunction(boolean singleFunction) {
		this.singleFunction = singleFunction;
	}

	public String getSystemRelease() {
		return systemRelease;
	}

	public void setSystemRelease(String systemRelease) {
		this.systemRelease = systemRelease;
	}

	public String getUsermodPrefix() {
		return usermodPrefix;
	}

	/**
	 * Stored as text; validate requires exactly two alphanumeric characters.
	 */
	public void setUsermodPrefix(String usermodPrefix) {
		this.usermodPrefix = usermodPrefix;
	}

}
