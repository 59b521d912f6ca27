/*
 * Turns a LanguageRule and its PackagingRule entries into the SMPE packaging item of a z/OS
 * language definition, inside an Ant build. doExecute first loads two name-to-UUID maps for the
 * project area's data set and function definitions. It then runs validate, which logs every
 * problem it finds against those maps and the allowed enum values. Only if nothing failed does it
 * call addLanguageExtension, which takes a working copy of the existing packaging item or a new
 * one, fills each attribute from the rule or a fixed default, matches packaging details to
 * existing ones by name, and stores the item back on the language definition. Names in the rule
 * become item handles through the two maps, and any failure ends as a BuildException.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageExtensionType;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingDetail;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingElements;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingItem;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.Packaging;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.Disttype;
import com.ibm.team.enterprise.systemdefinition.common.model.Hfsdata;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingDetailDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.Id;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
import com.ibm.team.enterprise.systemdefinition.common.model.Mcstype;
import com.ibm.team.enterprise.systemdefinition.common.model.Processor;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractLanguageExtensionTask;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.types.LanguageRule;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.types.PackagingRule;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * One instance keeps the language definition and both lookup maps across calls, so doExecute must
 * run before the helper methods that read them.
 */
public class CreateLanguageExtensionSmpeTask extends AbstractLanguageExtensionTask {

    /**
     * Set by doExecute and read by getPackagingDetail, for the project area of new details, and by
     * validate, for extension and folder lookups; it is null until doExecute runs.
     */
    private ILanguageDefinition languageDefinition;
    /**
     * Maps data set definition name to item UUID string and is filled by setDatasetMap from the
     * project area's resource definitions. validate checks distlib, location, syslib and their
     * original variants against its keys, and getDatasetDefinitionHandle uses its values. The map
     * is never cleared, so a second doExecute on the same instance adds to or overwrites earlier
     * entries.
     */
    private final Map<String, String> datasetMap = new HashMap<String, String>();
    /**
     * Maps function definition name to item UUID string and is filled by setFunctionMap. It backs
     * the fmid, originalFmid, fmidoverride and originalFmidoverride checks and handle lookups, and
     * like datasetMap it is never cleared.
     */
    private final Map<String, String> functionMap = new HashMap<String, String>();

    /**
     * Order matters: the field and both maps must be in place before validate, which checks names
     * against the maps, and before addLanguageExtension, which turns names into handles. A failed
     * validation is raised as a TeamRepositoryException so the catch below can turn it into a
     * BuildException after printing its stack trace. Any other exception is handled the same way,
     * including a ClassCastException from a rule that is not a LanguageRule. In every such case
     * setSmpePackaging is never reached.
     */
    @Override
    public void doExecute(ILanguageDefinition languageDefinition, ILanguageExtensionType languageExtensionType) {
        this.languageDefinition = languageDefinition;
        try {
            setDatasetMap();
            setFunctionMap();
            // validate returns false instead of throwing, so all of its errors are logged before
            // this one exception is raised.
            if (!validate(languageExtensionType)) {
                throw new TeamRepositoryException(Messages.LED_INVALID_LANGUAGE_DEFINITION);
            }
            addLanguageExtension(languageDefinition, languageExtensionType);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException(e);
        }
    }

    /**
     * Method to add a new {@link ILanguageExtension}
     *
     * @param languageDefinition
     * @param languageExtensionType - {@link ILanguageExtensionType}
     */
    @Override
    protected void addLanguageExtension(ILanguageDefinition languageDefinition, ILanguageExtensionType languageExtensionType) {
        // The cast assumes the extension type is a LanguageRule, the same cast validate made
        // earlier. Each attribute below follows one pattern: a non-blank rule value is parsed or
        // resolved, otherwise a fixed default is written. As a result, every attribute set here
        // replaces whatever a reused working copy held.
        LanguageRule languageRule = (LanguageRule) languageExtensionType;
        IPackagingItem packagingItem = getPackagingItem(languageDefinition, languageRule);        
        if (Verification.isNonBlank(languageRule.getClazz())) {
            packagingItem.setClazz(languageRule.getClazz());
        } else {
        	packagingItem.setClazz("");
        }
       // Boolean.parseBoolean yields true only for "true" ignoring case, and any other text gives
       // false. validate has already rejected deleted values that fail isTrueFalseEmptyIsh, and a
       // blank value gives false.
       if (Verification.isNonBlank(languageRule.getDeleted())) {
    		packagingItem.setDeleted(Boolean.parseBoolean(languageRule.getDeleted()));
       } else {
    		packagingItem.setDeleted(Boolean.parseBoolean("false"));
       }
        // A given disttype is looked up with getByString, otherwise the literal named "B" is used.
        // validate checks disttype only when shipped is true, so when shipped is not true this
        // lookup is the first place the value is tried.
        if (Verification.isNonBlank(languageRule.getDisttype())) {
            packagingItem.setDisttype(Disttype.getByString(languageRule.getDisttype()));
        } else {
            packagingItem.setDisttype(Disttype.getByName("B"));
        }
        // A non-blank fmid is resolved through functionMap by getFunctionDefinitionHandle. For
        // example, "FMID1" mapped to a UUID string becomes a handle with that UUID and a null
        // state id; a blank fmid uses the interface default.
        if (Verification.isNonBlank(languageRule.getFmid())) {
        	packagingItem.setFmid(getFunctionDefinitionHandle(languageRule.getFmid()));
        } else {
            packagingItem.setFmid(IPackagingElements.EDEFAULT_LANGUAGE_FMID);
        }
        if (Verification.isNonBlank(languageRule.getFolders())) {
            packagingItem.setFolders(languageRule.getFolders());
        } else {
            packagingItem.setFolders("");
        }
        // hfsdata and itemtype follow the same parse-or-default shape. validate rejects a
        // non-blank hfsdata that getByString cannot match, but checks itemtype only when shipped
        // is true.
        if (Verification.isNonBlank(languageRule.getHfsdata())) {
        	packagingItem.setHfsdata(Hfsdata.getByString(languageRule.getHfsdata()));
        } else {
        	packagingItem.setHfsdata(Hfsdata.getByName("NONE"));
        }
        if (Verification.isNonBlank(languageRule.getHfspath())) {
        	packagingItem.setHfspath(languageRule.getHfspath());
        } else {
        	packagingItem.setHfspath("");
        }
        if (Verification.isNonBlank(languageRule.getItemtype())) {
        	packagingItem.setItemtype(Itemtype.getByString(languageRule.getItemtype()));
        } else {
            packagingItem.setItemtype(IPackagingElements.EDEFAULT_LANGUAGE_ITEMTYPE);
        }
        // jclincs gets no isTrueFalseEmptyIsh check in validate, so any non-blank text other than
        // "true" in any case is stored as false.
        if (Verification.isNonBlank(languageRule.getJclincs())) {
        	packagingItem.setJclincs(Boolean.parseBoolean(languageRule.getJclincs()));
        } else {
        	packagingItem.setJclincs(Boolean.parseBoolean("false"));
        }
        if (Verification.isNonBlank(languageRule.getLeparm())) {
            packagingItem.setLeparm(languageRule.getLeparm());
        } else {
            packagingItem.setLeparm("");
        }
        // The default goes through getByString("MAC") rather than getByName, so it relies on
        // getByString matching that text. validate checks mcsclass only when shipped is true.
        if (Verification.isNonBlank(languageRule.getMcsclass())) {
        	packagingItem.setMcsclass(Mcstype.getByString(languageRule.getMcsclass()));
        } else {
        	packagingItem.setMcsclass(Mcstype.getByString("MAC"));
        }
        if (Verification.isNonBlank(languageRule.getOriginalFmid())) {
        	packagingItem.setOriginalFmid(getFunctionDefinitionHandle(languageRule.getOriginalFmid()));
        } else {
            packagingItem.setOriginalFmid(IPackagingElements.EDEFAULT_LANGUAGE_ORIGINALFMID);
        }
        // validate has already tested a non-blank originalStateId with isUUID, so UUID.valueOf is
        // reached only with text that passed that check.
        if (Verification.isNonBlank(languageRule.getOriginalStateId())) {
            packagingItem.setOriginalStateId(UUID.valueOf(languageRule.getOriginalStateId()));
        } else {
            packagingItem.setOriginalStateId(IPackagingElements.EDEFAULT_LANGUAGE_ORIGINALSTATEID);
        }
        // shipped is the one boolean here that defaults to true: a blank shipped value is stored
        // as true.
        if (Verification.isNonBlank(languageRule.getShipped())) {
            packagingItem.setShipped(Boolean.parseBoolean(languageRule.getShipped()));
        } else {
            packagingItem.setShipped(Boolean.parseBoolean("true"));
        }
        if (Verification.isNonBlank(languageRule.getTransform())) {
            packagingItem.setTransform(Boolean.parseBoolean(languageRule.getTransform()));
        } else {
            packagingItem.setTransform(Boolean.parseBoolean("false"));
        }
        if (Verification.isNonBlank(languageRule.getUpdated())) {
            packagingItem.setUpdated(Boolean.parseBoolean(languageRule.getUpdated()));
        } else {
            packagingItem.setUpdated(Boolean.parseBoolean("false"));
        }
        if (Verification.isNonBlank(languageRule.getVpl())) {
            packagingItem.setVpl(Boolean.parseBoolean(languageRule.getVpl()));
        } else {
            packagingItem.setVpl(Boolean.parseBoolean("false"));
        }
        // existingDetails is taken from the item before any rule is applied and is only searched
        // by name. packagingDetails collects one detail per rule in rule order.
        // packagingDetailStates records each detail's state id keyed by its item UUID string, and
        // both collections go to PackagingFactory at the end.
        List<IPackagingDetailDefinition> existingDetails = packagingItem.getDetails();
        List<IPackagingDetailDefinition> packagingDetails = new ArrayList<IPackagingDetailDefinition>();
        Map<String, UUID> packagingDetailStates = new HashMap<String, UUID>();
        
        // With no packaging rules the loop is skipped; validate requires at least one rule only
        // when shipped is true.
        if (Verification.isNonEmpty(languageRule.getPackagingRules())) {
            for (PackagingRule packagingRule : languageRule.getPackagingRules()) {
                // Reuses the working copy of an existing detail with the same name, or creates a
                // new one. Because validate rejects duplicate rule names, no two rules can select
                // the same existing detail.
                IPackagingDetailDefinition packagingDetail = getPackagingDetail(existingDetails, packagingRule);
                // Detail attributes follow the same value-or-default pattern as the item. The data
                // set attributes (distlib, location, originalDistlib, originalSyslib, syslib)
                // resolve names through getDatasetDefinitionHandle, and the function attributes
                // through getFunctionDefinitionHandle.
                if (Verification.isNonBlank(packagingRule.getBinary())) {
            		packagingDetail.setBinary(Boolean.parseBoolean(packagingRule.getBinary()));
                } else {
            		packagingDetail.setBinary(Boolean.parseBoolean("false"));
                }
                if (Verification.isNonBlank(packagingRule.getDistlib())) {
                	packagingDetail.setDistlib(getDatasetDefinitionHandle(packagingRule.getDistlib()));
                } else {
                    packagingDetail.setDistlib(IPackagingElements.EDEFAULT_PACKAGING_DISTLIB);
                }
                if (Verification.isNonBlank(packagingRule.getExtension())) {
                	packagingDetail.setExtension(packagingRule.getExtension());
                } else {
                	packagingDetail.setExtension("");
                }
                if (Verification.isNonBlank(packagingRule.getFmidoverride())) {
                	packagingDetail.setFmidoverride(getFunctionDefinitionHandle(packagingRule.getFmidoverride()));
		        } else {
		        	packagingDetail.setFmidoverride(IPackagingElements.EDEFAULT_PACKAGING_FMIDOVERRIDE);
		        }
		        if (Verification.isNonBlank(packagingRule.getFolder())) {
		        	packagingDetail.setFolder(packagingRule.getFolder());
		        } else {
		        	packagingDetail.setFolder("");
		        }
		        // id is the only attribute tested with isNonNull instead of isNonBlank. An empty
		        // id string is therefore passed to Id.getByString rather than taking the
		        // getByName("") default.
		        if (Verification.isNonNull(packagingRule.getId())) {
		        	packagingDetail.setId(Id.getByString(packagingRule.getId()));
		        } else {
		        	packagingDetail.setId(Id.getByName(""));
		        }
		        if (Verification.isNonBlank(packagingRule.GetLocation())) {
		        	packagingDetail.setLocation(getDatasetDefinitionHandle(packagingRule.GetLocation()));
		        } else {
		        	packagingDetail.setLocation(IPackagingElements.EDEFAULT_PACKAGING_LOCATION);
		        }
            	if (Verification.isNonBlank(packagingRule.getMcstype())) {
            		packagingDetail.setMcstype(Mcstype.getByString(packagingRule.getMcstype()));
                } else {
                	packagingDetail.setMcstype(Mcstype.getByName(""));
                }
                if (Verification.isNonBlank(packagingRule.getOriginalDistlib())) {
                	packagingDetail.setOriginalDistlib(getDatasetDefinitionHandle(packagingRule.getOriginalDistlib()));
		        } else {
		        	packagingDetail.setOriginalDistlib(IPackagingElements.EDEFAULT_PACKAGING_ORIGINALDISTLIB);
		        }
		        if (Verification.isNonBlank(packagingRule.getOriginalFmidoverride())) {
		        	packagingDetail.setOriginalFmidoverride(getFunctionDefinitionHandle(packagingRule.getOriginalFmidoverride()));
		        } else {
		        	packagingDetail.setOriginalFmidoverride(IPackagingElements.EDEFAULT_PACKAGING_ORIGINALFMIDOVERRIDE);
		        }
		        if (Verification.isNonBlank(packagingRule.getOriginalSyslib())) {
		        	packagingDetail.setOriginalSyslib(getDatasetDefinitionHandle(packagingRule.getOriginalSyslib()));
		        } else {
		        	packagingDetail.setOriginalSyslib(IPackagingElements.EDEFAULT_PACKAGING_ORIGINALSYSLIB);
		        }
		        if (Verification.isNonBlank(packagingRule.getProcessor())) {
	            	packagingDetail.setProcessor(Processor.getByString(packagingRule.getProcessor()));
	            } else {
	            	packagingDetail.setProcessor(Processor.getByName(""));
	            }
		        
		        if (Verification.isNonBlank(packagingRule.getSyslib())) {
		        	packagingDetail.setSyslib(getDatasetDefinitionHandle(packagingRule.getSyslib()));
		        } else {
		        	packagingDetail.setSyslib(IPackagingElements.EDEFAULT_PACKAGING_SYSLIB);
		        }
		        
                packagingDetails.add(packagingDetail);
                // Keyed by the item UUID string, so each detail's state id travels with it to
                // addAllPackagingDetailDefinition.
                packagingDetailStates.put(packagingDetail.getItemId().getUuidValue(), packagingDetail.getStateId());
            }
        }
        // Details are handed over only when at least one rule produced one. setSmpePackaging below
        // then stores the item on the language definition whether or not details were added.
        if ((packagingDetails != null) && !packagingDetails.isEmpty()) {
            PackagingFactory.addAllPackagingDetailDefinition(packagingItem, packagingDetails,packagingDetailStates);
        }
        ((IZosLanguageDefinition) languageDefinition).setSmpePackaging(packagingItem);
    }

    /**
     * Accepts either a UUID string or a data set definition name. A name is replaced by its
     * datasetMap value, and a name that is not a key yields null from the lookup. A handle with a
     * null state id is built only when the resulting string passes isUUID; otherwise null is
     * returned. Example: "MY.LOADLIB" mapped to a UUID string yields a handle for that UUID.
     */
    protected IDataSetDefinitionHandle getDatasetDefinitionHandle(String dataset) {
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
     * Same resolution as getDatasetDefinitionHandle, but against functionMap and producing
     * function definition handles. An unmapped name leads to a null lookup result, and a handle is
     * created only when isUUID accepts the string.
     */
    protected IFunctionDefinitionHandle getFunctionDefinitionHandle(String function) {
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
     * Matches names with exact, case-sensitive String.equals, and the first existing detail with
     * that name wins. Its working copy is returned with name, description and nonImpacting taken
     * from the rule. When nothing matches, a new language packaging detail is created and, unlike
     * a reused one, also given the project area of the definition stored by doExecute.
     */
    protected final IPackagingDetail getPackagingDetail(List<IPackagingDetailDefinition> existingDetails, PackagingRule packagingRule) {
        IPackagingDetail packagingDetail = null;
        if (Verification.isNonEmpty(existingDetails)) {
            for (IPackagingDetailDefinition existingDetail : existingDetails) {
                if (existingDetail.getName().equals(packagingRule.getName())) {
                    log(NLS.bind(Messages.LED_UPDATE_PACKAGING_DETAIL_DEFINITION, packagingRule.getName()), Project.MSG_INFO);
                    packagingDetail = (IPackagingDetail) existingDetail.getWorkingCopy();
                    packagingDetail.setName(packagingRule.getName());
                    packagingDetail.setDescription(packagingRule.getDescription());
                    packagingDetail.setNonImpacting(packagingRule.isNonImpacting());
                    break;
                }
            }
        }
        if (packagingDetail == null) {
            packagingDetail = (IPackagingDetail) PackagingFactory.createLanguagePackagingDetailDefinition();
            packagingDetail.setName(packagingRule.getName());
            packagingDetail.setDescription(packagingRule.getDescription());
            packagingDetail.setNonImpacting(packagingRule.isNonImpacting());
            packagingDetail.setProjectArea(languageDefinition.getProjectArea());
        }        
        return packagingDetail;
    }

    /**
     * An existing SMPE packaging item is not edited directly: its working copy is wrapped by
     * createLanguagePackagingItemDefinition and returned. Without one, a new item is created and
     * given the definition's project area. In both branches name, description and nonImpacting are
     * copied from the rule. The cast assumes a z/OS language definition.
     */
    protected final IPackagingItem getPackagingItem(ILanguageDefinition languageDefinition, LanguageRule languageRule) {
        IZosLanguageDefinition zosLanguageDefinition = (IZosLanguageDefinition) languageDefinition;
        IPackagingItemDefinition smpePackaging = (IPackagingItemDefinition) zosLanguageDefinition.getSmpePackaging();
        IPackagingItem packagingItem = null;
        if (smpePackaging != null) {
            packagingItem = (IPackagingItem) PackagingFactory.createLanguagePackagingItemDefinition((IPackagingItemDefinition) smpePackaging.getWorkingCopy());
            packagingItem.setName(languageRule.getName());
            packagingItem.setDescription(languageRule.getDescription());
            packagingItem.setNonImpacting(languageRule.isNonImpacting());
        } else {
            packagingItem = (IPackagingItem) PackagingFactory.createLanguagePackagingItemDefinition();
            packagingItem.setName(languageRule.getName());
            packagingItem.setDescription(languageRule.getDescription());
            packagingItem.setNonImpacting(languageRule.isNonImpacting());
            packagingItem.setProjectArea(languageDefinition.getProjectArea());
        }
        return packagingItem;
    }

    /**
     * Reads the project area's resource definitions from the InitTask singleton, so InitTask must
     * already hold them. Definitions sharing a name overwrite each other in the map, and which one
     * remains depends on the set's iteration order.
     */
    private final void setDatasetMap() throws TeamRepositoryException {
        Set<IResourceDefinition> datasets = InitTask.getInstance().getResourceDefinitionsInThisProjectArea();
        for (IResourceDefinition dataset : datasets) {
            datasetMap.put(dataset.getName(), dataset.getItemId().getUuidValue());
        }
    }

    /**
     * Does the same as setDatasetMap for function definitions, with the same last-one-wins result
     * for repeated names.
     */
    private final void setFunctionMap() throws TeamRepositoryException {
        Set<IFunctionDefinition> functions = InitTask.getInstance().getFunctionDefinitionsInThisProjectArea();
        for (IFunctionDefinition function : functions) {
            functionMap.put(function.getName(), function.getItemId().getUuidValue());
        }
    }
    

    /**
     * Checks every attribute and keeps going after a failure, logging each problem at error level
     * and clearing ok, so one run reports all mistakes at once. Several checks apply only when
     * Verification.isTrue accepts shipped. In that case disttype, itemtype and mcsclass become
     * required and must parse, at least one packaging rule is required, and each packaging id
     * becomes required.
     */
    private final boolean validate(ILanguageExtensionType languageExtensionType) throws TeamRepositoryException {
        LanguageRule languageRule = (LanguageRule) languageExtensionType;
        boolean ok = true;
        log(NLS.bind(Messages.LED_CREATE_LANGUAGE_DEFINITION, languageRule.getName()), Project.MSG_INFO);
        
        if (!Verification.isTrueFalseEmptyIsh(languageRule.getDeleted())) {
            log(NLS.bind(Messages.LED_INVALID_BOOLEAN_VALUE, languageRule.getDeleted(), "deleted"), Project.MSG_ERR); //$NON-NLS-1$
            ok = false;
        }
        // The else-if means a missing value is reported only as required, never also as invalid.
        // Example: shipped "true" with disttype "" logs the required error, and with a disttype
        // getByString cannot match it logs the invalid error. With shipped "false" neither check
        // runs.
        if (Verification.isTrue(languageRule.getShipped()) && !Verification.isNonBlank(languageRule.getDisttype())) {
            log(NLS.bind(Messages.LED_REQUIRED_LANGUAGE_ATTRIBUTE, "disttype"), Project.MSG_ERR); //$NON-NLS-1$
            ok = false;
        } else if (Verification.isTrue(languageRule.getShipped()) && (Disttype.getByString(languageRule.getDisttype()) == null)) {
            log(NLS.bind(Messages.LED_INVALID_LANGUAGE_ATTRIBUTE_DISTTYPE, languageRule.getDisttype()), Project.MSG_ERR);
            ok = false;
        }
        // Function names are checked only against functionMap keys, so a non-blank fmid that is
        // not a function definition name in this project area fails here.
        if (Verification.isNonBlank(languageRule.getFmid()) && !functionMap.containsKey(languageRule.getFmid())) {
            log(NLS.bind(Messages.LED_FUNCTION_NOT_FOUND, languageRule.getFmid(), "fmid"), Project.MSG_ERR); //$NON-NLS-1$
            ok = false;
        }
        if (Verification.isNonBlank(languageRule.getHfsdata()) && (Hfsdata.getByString(languageRule.getHfsdata()) == null)) {
            log(NLS.bind(Messages.LED_INVALID_LANGUAGE_ATTRIBUTE_HFSDATA, languageRule.getHfsdata()), Project.MSG_ERR);
            ok = false;
        }

        if (Verification.isTrue(languageRule.getShipped()) && !Verification.isNonBlank(languageRule.getItemtype())) {
            log(NLS.bind(Messages.LED_REQUIRED_LANGUAGE_ATTRIBUTE, "itemtype"), Project.MSG_ERR); //$NON-NLS-1$
            ok = false;
        } else if (Verification.isTrue(languageRule.getShipped()) && (Itemtype.getByString(languageRule.getItemtype()) == null)) {
            log(NLS.bind(Messages.LED_INVALID_LANGUAGE_ATTRIBUTE_ITEMTYPE, languageRule.getItemtype()), Project.MSG_ERR);
            ok = false;
        }

        if (Verification.isTrue(languageRule.getShipped()) && !Verification.isNonBlank(languageRule.getMcsclass())) {
            log(NLS.bind(Messages.LED_REQUIRED_LANGUAGE_ATTRIBUTE, "mcsclass"), Project.MSG_ERR); //$NON-NLS-1$
            ok = false;
        } else if (Verification.isTrue(languageRule.getShipped()) && (Mcstype.getByString(languageRule.getMcsclass()) == null)) {
            log(NLS.bind(Messages.LED_INVALID_LANGUAGE_ATTRIBUTE_MCSCLASS, languageRule.getMcsclass()), Project.MSG_ERR);
            ok = false;
        }
        if (!Verification.isNonBlank(languageRule.getName())) {
            log(NLS.bind(Messages.LED_REQUIRED_LANGUAGE_ATTRIBUTE, "name"), Project.MSG_ERR); //$NON-NLS-1$
            ok = false;
        }
        if (Verification.isNonBlank(languageRule.getOriginalFmid()) && !functionMap.containsKey(languageRule.getOriginalFmid())) {
            log(NLS.bind(Messages.LED_FUNCTION_NOT_FOUND, languageRule.getOriginalFmid(), "originalFmid"), Project.MSG_ERR); //$NON-NLS-1$
            ok = false;
        }
        // Only a non-blank originalStateId is tested. It must pass isUUID, since
        // addLanguageExtension feeds it to UUID.valueOf.
        if (Verification.isNonBlank(languageRule.getOriginalStateId()) && !Verification.isUUID(languageRule.getOriginalStateId())) {
            log(NLS.bind(Messages.LED_INVALID_LANGUAGE_ATTRIBUTE_STATEID, languageRule.getOriginalStateId(), "originalStateid"), Project.MSG_ERR); //$NON-NLS-1$
            ok = false;
        }
        if (!Verification.isTrueFalseEmptyIsh(languageRule.getShipped())) {
            log(NLS.bind(Messages.LED_INVALID_BOOLEAN_VALUE, languageRule.getShipped(), "shipped"), Project.MSG_ERR); //$NON-NLS-1$
            ok = false;
        }
        // getPackagingRules is dereferenced without a null check here and below, so the rule must
        // supply a list, even an empty one.
        if (Verification.isTrue(languageRule.getShipped()) && (languageRule.getPackagingRules().size() == 0)) {
            log(NLS.bind(Messages.LED_REQUIRED_ELEMENT, "packaging"), Project.MSG_ERR); //$NON-NLS-1$
            ok = false;
        }
        if (!Verification.isTrueFalseEmptyIsh(languageRule.getUpdated())) {
            log(NLS.bind(Messages.LED_INVALID_BOOLEAN_VALUE, languageRule.getUpdated(), "updated"), Project.MSG_ERR); //$NON-NLS-1$
            ok = false;
        }
        if (!Verification.isTrueFalseEmptyIsh(languageRule.getTransform())) {
            log(NLS.bind(Messages.LED_INVALID_BOOLEAN_VALUE, languageRule.getTransform(), "transform"), Project.MSG_ERR); //$NON-NLS-1$
            ok = false;
        }
        if (!Verification.isTrueFalseEmptyIsh(languageRule.getVpl())) {
            log(NLS.bind(Messages.LED_INVALID_BOOLEAN_VALUE, languageRule.getVpl(), "vpl"), Project.MSG_ERR); //$NON-NLS-1$
            ok = false;
        }
        // Every rule gets checks on id, a unique non-blank name, extension and folder. Further
        // checks depend on the id: OBJ and SRC require distlib, location, mcstype, processor and
        // syslib, while LST requires location and forbids the rest. Any other id gets no attribute
        // checks. dupCheck holds the names seen so far in this language rule.
        if (languageRule.getPackagingRules().size() > 0) {
            Set<String> dupCheck = new HashSet<String>();
            for (PackagingRule packagingRule : languageRule.getPackagingRules()) {
                log(NLS.bind(Messages.LED_CREATE_PACKAGING_DEFINITION, packagingRule.getId()), Project.MSG_INFO);
                // When shipped is true, a blank id is reported as required. In every other case,
                // including a blank id with shipped not true, the id is passed to Id.getByString
                // and reported if that returns null.
                if (Verification.isTrue(languageRule.getShipped()) && !Verification.isNonBlank(packagingRule.getId())) {
                    log(NLS.bind(Messages.LED_REQUIRED_PACKAGING_ATTRIBUTE, "id"), Project.MSG_ERR); //$NON-NLS-1$
                    ok = false;
                } else if (Id.getByString(packagingRule.getId()) == null) {
                    log(NLS.bind(Messages.LED_INVALID_PACKAGING_ATTRIBUTE_ID, packagingRule.getId()), Project.MSG_ERR);
                    ok = false;
                }
                // HashSet.add returns false for a name already seen, so with two rules named
                // "OBJ1" the second one is reported. A blank name is reported as required and is
                // not added.
                if (!Verification.isNonBlank(packagingRule.getName())) {
                    log(NLS.bind(Messages.LED_REQUIRED_PACKAGING_ATTRIBUTE, "name"), Project.MSG_ERR); //$NON-NLS-1$
                    ok = false;
                } else if (!dupCheck.add(packagingRule.getName())) {
                    log(NLS.bind(Messages.LED_INVALID_PACKAGING_ATTRIBUTE_NAME, packagingRule.getName()), Project.MSG_ERR);
                    ok = false;
                }
                // A blank extension is allowed and skipped. Otherwise it must be a single value
                // without a comma, and Packaging.containsExtension must find it on the language
                // definition stored by doExecute.
                if (!Verification.isNonBlank(packagingRule.getExtension())){
                }else if (packagingRule.getExtension().contains(",")) {
                    log(NLS.bind(Messages.LED_INVALID_PACKAGING_ATTRIBUTE_EXTENSION, packagingRule.getExtension()), Project.MSG_ERR);
                    ok = false;
                } else if (!Packaging.containsExtension(languageDefinition, packagingRule.getExtension()) ) {
                    log(NLS.bind(Messages.LED_NOTFOUND_PACKAGING_ATTRIBUTE_EXTENSION, packagingRule.getExtension()), Project.MSG_ERR);
                    ok = false;
                }
                // Same shape as the extension check, but the folder is looked up with
                // Packaging.containsFolder together with the language rule's folders value.
                if (!Verification.isNonBlank(packagingRule.getFolder())){
                }else if (packagingRule.getFolder().contains(",")) {
                    log(NLS.bind(Messages.LED_INVALID_PACKAGING_ATTRIBUTE_FOLDER, packagingRule.getFolder()), Project.MSG_ERR);
                    ok = false;
                } else if (!Packaging.containsFolder(languageDefinition, languageRule.getFolders(),packagingRule.getFolder())) {
                    log(NLS.bind(Messages.LED_NOTFOUND_PACKAGING_ATTRIBUTE_FOLDER, packagingRule.getFolder()), Project.MSG_ERR);
                    ok = false;
                }
                
                // Id.getByString is evaluated again here rather than reused. An id that failed
                // above therefore matches neither OBJ, SRC nor LST and skips all attribute checks.
                if ((Id.OBJ_LITERAL.equals(Id.getByString(packagingRule.getId())) ||
                    (Id.SRC_LITERAL.equals(Id.getByString(packagingRule.getId()))))) {
                    
                    // binary is optional for OBJ and SRC, and only a non-blank value is tested
                    // with isTrueFalseEmptyIsh.
                    if (Verification.isNonBlank(packagingRule.getBinary()) && !Verification.isTrueFalseEmptyIsh(packagingRule.getBinary())) {
                        log(NLS.bind(Messages.LED_INVALID_BOOLEAN_VALUE, packagingRule.getBinary(), "binary"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }
                    if (!Verification.isNonBlank(packagingRule.getDistlib())) {
                        log(NLS.bind(Messages.LED_REQUIRED_PACKAGING_ATTRIBUTE_OBJSRC, "distlib"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    } else if (!datasetMap.containsKey(packagingRule.getDistlib())) {
                        log(NLS.bind(Messages.LED_DATASET_NOT_FOUND, packagingRule.getDistlib(), "distlib"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }
                    
                    // The optional references fmidoverride, originalDistlib, originalFmidoverride
                    // and originalSyslib are checked against the maps only when non-blank.
                    if (Verification.isNonBlank(packagingRule.getFmidoverride()) && !functionMap.containsKey(packagingRule.getFmidoverride())) {
                        log(NLS.bind(Messages.LED_FUNCTION_NOT_FOUND, packagingRule.getFmidoverride(), "fmidoverride"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }
                    
                    if (!Verification.isNonBlank(packagingRule.GetLocation())) {
                        log(NLS.bind(Messages.LED_REQUIRED_PACKAGING_ATTRIBUTE_OBJSRC, "location"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    } else if (!datasetMap.containsKey(packagingRule.GetLocation())) {
                        log(NLS.bind(Messages.LED_DATASET_NOT_FOUND, packagingRule.GetLocation(), "location"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }
                    if (!Verification.isNonBlank(packagingRule.getMcstype())) {
                        log(NLS.bind(Messages.LED_REQUIRED_PACKAGING_ATTRIBUTE_OBJSRC, "mcstype"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    } else if (Mcstype.getByString(packagingRule.getMcstype()) == null) {
                        log(NLS.bind(Messages.LED_INVALID_PACKAGING_ATTRIBUTE_MCSTYPE, packagingRule.getMcstype()), Project.MSG_ERR);
                        ok = false;
                    }
                    
                    if (Verification.isNonBlank(packagingRule.getOriginalDistlib()) && !datasetMap.containsKey(packagingRule.getOriginalDistlib())) {
                        log(NLS.bind(Messages.LED_DATASET_NOT_FOUND, packagingRule.getOriginalDistlib(), "originalDistlib"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }
                    if (Verification.isNonBlank(packagingRule.getOriginalFmidoverride()) && !functionMap.containsKey(packagingRule.getOriginalFmidoverride())) {
                        log(NLS.bind(Messages.LED_FUNCTION_NOT_FOUND, packagingRule.getOriginalFmidoverride(), "originalFmidoverride"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }
                    if (Verification.isNonBlank(packagingRule.getOriginalSyslib()) && !datasetMap.containsKey(packagingRule.getOriginalSyslib())) {
                        log(NLS.bind(Messages.LED_DATASET_NOT_FOUND, packagingRule.getOriginalSyslib(), "originalSyslib"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }
                    if (!Verification.isNonBlank(packagingRule.getProcessor())) {
                        log(NLS.bind(Messages.LED_REQUIRED_PACKAGING_ATTRIBUTE_OBJSRC, "processor"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    } else if (Processor.getByString(packagingRule.getProcessor()) == null) {
                        log(NLS.bind(Messages.LED_INVALID_PACKAGING_ATTRIBUTE_PROCESSOR, packagingRule.getProcessor()), Project.MSG_ERR);
                        ok = false;
                    }
                    if (!Verification.isNonBlank(packagingRule.getSyslib())) {
                        log(NLS.bind(Messages.LED_REQUIRED_PACKAGING_ATTRIBUTE_OBJSRC, "syslib"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    } else if (!datasetMap.containsKey(packagingRule.getSyslib())) {
                        log(NLS.bind(Messages.LED_DATASET_NOT_FOUND, packagingRule.getSyslib(), "syslib"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }                  
                }

                // For LST only location is allowed, and it is required and must name a data set in
                // datasetMap. Every other attribute checked below is reported if it is non-blank.
                if (Id.LST_LITERAL.equals(Id.getByString(packagingRule.getId()))) {
                    
                    if (Verification.isNonBlank(packagingRule.getBinary())) {
                        log(NLS.bind(Messages.LED_NOTALLOW_PACKAGING_ATTRIBUTE_LST, "binary"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }
                    
 
                    if (Verification.isNonBlank(packagingRule.getDistlib())) {
                        log(NLS.bind(Messages.LED_NOTALLOW_PACKAGING_ATTRIBUTE_LST, "distlib"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }
                    
                    if (Verification.isNonBlank(packagingRule.getFmidoverride())) {
                        log(NLS.bind(Messages.LED_NOTALLOW_PACKAGING_ATTRIBUTE_LST, "fmidoverride"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }
                    
                    if (!Verification.isNonBlank(packagingRule.GetLocation())) {
                        log(NLS.bind(Messages.LED_REQUIRED_PACKAGING_ATTRIBUTE_LST, "location"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    } else if (!datasetMap.containsKey(packagingRule.GetLocation())) {
                        log(NLS.bind(Messages.LED_DATASET_NOT_FOUND, packagingRule.GetLocation(), "location"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }
                    
                    if (Verification.isNonBlank(packagingRule.getMcstype())) {
                        log(NLS.bind(Messages.LED_NOTALLOW_PACKAGING_ATTRIBUTE_LST, "mcstype"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }
                    
                    if (Verification.isNonBlank(packagingRule.getOriginalDistlib())) {
                        log(NLS.bind(Messages.LED_NOTALLOW_PACKAGING_ATTRIBUTE_LST, "originalDistlib"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }
                    
                    
                    if (Verification.isNonBlank(packagingRule.getOriginalFmidoverride())) {
                        log(NLS.bind(Messages.LED_NOTALLOW_PACKAGING_ATTRIBUTE_LST, "originalFmidoverride"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }
                    
                    if (Verification.isNonBlank(packagingRule.getOriginalSyslib())) {
                        log(NLS.bind(Messages.LED_NOTALLOW_PACKAGING_ATTRIBUTE_LST, "originalSyslib"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }
                   

                    if (Verification.isNonBlank(packagingRule.getProcessor())) {
                        log(NLS.bind(Messages.LED_NOTALLOW_PACKAGING_ATTRIBUTE_LST, "processor"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }
                    
                    if (Verification.isNonBlank(packagingRule.getSyslib())) {
                        log(NLS.bind(Messages.LED_NOTALLOW_PACKAGING_ATTRIBUTE_LST, "syslib"), Project.MSG_ERR); //$NON-NLS-1$
                        ok = false;
                    }                  

                }

            }
        }
        // False when any check above failed; doExecute then aborts before addLanguageExtension
        // runs.
        return ok;
    }
}
