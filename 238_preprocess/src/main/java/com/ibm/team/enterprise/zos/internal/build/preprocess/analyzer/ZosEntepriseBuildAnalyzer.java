/*
 * Records, in an Enterprise build analysis report, which z/OS data set definitions a translator
 * depends on and which output files a build of each language definition produces.
 * addSearchPathComponents resolves the data set definitions referenced by a translator, its DD
 * allocations and its concatenations, and stores each one's name and revision in the report's
 * build components, keyed by UUID string. computeOutputsForLangDefs walks the report's languages
 * to build and turns output allocations into IOutputBuildFile items added to the report. Both
 * methods read substitution-variable values from the report's managed build properties and raise
 * capability flags there through BuildCapabilitiesUtil, so those properties must be filled before
 * either method runs.
 */
package com.ibm.team.enterprise.zos.internal.build.preprocess.analyzer;

import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPlatformAnalyzer;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.internal.build.preprocess.service.exceptions.MissingPropertyException;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildCapabilitiesUtil;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.enterprise.zos.systemdefinition.common.IConcatenation;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDDAllocation;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDataSetDefinition;
import com.ibm.team.enterprise.zos.systemdefinition.common.IZosTranslator;
import com.ibm.team.enterprise.zos.systemdefinition.common.internal.impl.ZosTranslator;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The analyzer for z/OS platform generic packaging information for Enterprise build.
 * 
 */
public class ZosEntepriseBuildAnalyzer implements IEntepriseBuildPlatformAnalyzer {
    
    // Property name keys for the build inputs from Language Definitions
    private static final String OUTPUT_MEMBER_NAME = "output.member.name"; //$NON-NLS-1$

    /**
     * Wrapped by attribute() to give the placeholder @{source.member.name}, which becomes the
     * member of a member allocation whose data set definition names no member.
     */
    private static final String SOURCE_MEMBER_NAME = "source.member.name"; //$NON-NLS-1$
    
    /**
     * The class holds no instance state, so one instance can serve any number of reports and
     * calls.
     */
    public ZosEntepriseBuildAnalyzer() {
        
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPlatformAnalyzer#addSearchPathComponents(com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport, com.ibm.team.enterprise.systemdefinition.common.ITranslator, com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService)
     */
    @Override
    public void addSearchPathComponents(IEnterpriseBuildAnalysisReport report, ITranslator translator, IServerSideSystemDefinitionService sysDefsService) throws TeamRepositoryException {
        // The cast is unchecked: a translator that is not an IZosTranslator makes this throw
        // ClassCastException before anything is added to the report.
        IZosTranslator zTranslator = (IZosTranslator) translator;
        UUID             dsdUUID = null;
        IDataSetDefinition dsd = null;

        // add the DSD referenced by the translator itself
        dsdUUID = zTranslator.getDataDefinitionUuid();
        // A translator with no data set definition of its own goes straight to its DD allocations,
        // and a UUID the service cannot resolve to a definition is passed over silently.
        if (dsdUUID != null) {
            dsd = (IDataSetDefinition)sysDefsService.getResourceDefinition(dsdUUID);
            if (dsd != null) {
                // The state-ID map doubles as the set of definitions already recorded, so a
                // definition reached from several places is stored once, with the name and
                // revision read on its first visit.
                if (!report.getBuildComponents().getResourceDefStateIDs().containsKey(dsdUUID.getUuidValue())) {
                    report.getBuildComponents().getResourceDefNames().put(dsdUUID.getUuidValue(), dsd.getName());
                    report.getBuildComponents().getResourceDefStateIDs().put(dsdUUID.getUuidValue(), sysDefsService.getResourceDefinitionRevision(dsdUUID));
                }
            }
        }
        // Save away DD names already handled.
        Set<String> seenDDs = new HashSet<String>();
        List<IDDAllocation> allocations = zTranslator.getDDAllocations();
        for (IDDAllocation allocation : allocations) {
            // DD names are deduplicated only in preview mode; outside preview every allocation is
            // processed, even when several share a name, and the set stays empty.
            if (report.isPreview()) {
                String ddName = allocation.getName().toUpperCase();    // DD names are case insensitive
                if (seenDDs.contains(ddName)) {
                    continue;    // only first occurance of DD name is used
                }
                seenDDs.add(ddName);
            }
                // Cleared on every pass so that an entry of another kind, such as an instream
                // constant, cannot reuse the UUID left by the previous allocation.
                dsdUUID = null;                          // check the primary entry
                IDataDefinitionEntry ddEntry = allocation.getDataDefinitionEntry();
                // An instream entry only raises capability flag 4 in the managed properties; it
                // names no data set definition, so dsdUUID stays null and nothing is recorded for
                // it.
                if (ddEntry.getKind().equals("com.ibm.teamz.langdef.entry.constant.instream")) { //$NON-NLS-1$
                    // This allocation requires that instream data must be uploaded to the agent
                    BuildCapabilitiesUtil.setBuildCapabilityRequired(
                            report.getManagedBuildProperties(), 
                            4);
                }
                if (ddEntry.getKind().equals("com.ibm.teamz.langdef.entry.data_definition")) {  //$NON-NLS-1$
                    dsdUUID = UUID.valueOf(ddEntry.getValue());
                } else if (ddEntry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) { //$NON-NLS-1$
                    // The entry value is a reference such as ${my.dsd}; getPropertyName reduces it
                    // to my.dsd, and that property's value must be the UUID string of a data set
                    // definition.
                    String property = getPropertyName(ddEntry.getValue());
                    String value = (String)report.getManagedBuildProperties().get(property);
                    // A missing property aborts the whole method with MissingPropertyException
                    // naming the build definition and the property; definitions recorded before
                    // this point stay in the report.
                    if (value == null) {
                        throw new MissingPropertyException(report.getBuildRequest().getBuildDefinitionInstance().getBuildDefinitionId(), property);
                    }
                    dsdUUID = UUID.valueOf(value);
                }
                if (dsdUUID != null) {
                    dsd = (IDataSetDefinition)sysDefsService.getResourceDefinition(dsdUUID);
                    if (dsd != null) {
                        if (!report.getBuildComponents().getResourceDefStateIDs().containsKey(dsdUUID.getUuidValue())) {
                            report.getBuildComponents().getResourceDefNames().put(dsdUUID.getUuidValue(), dsd.getName());
                            report.getBuildComponents().getResourceDefStateIDs().put(dsdUUID.getUuidValue(), sysDefsService.getResourceDefinitionRevision(dsdUUID));
                        }
                    }
                }
        }
        
        // Also check for any DDs used in concatenations
        List<IConcatenation> concatenations = zTranslator.getConcatenations();
        // Concatenation names share seenDDs with the allocations, so in preview a concatenation
        // whose name matches an earlier allocation is skipped entirely, along with all of its
        // entries.
        for (IConcatenation concatenation : concatenations) {
            if (report.isPreview()) {
                String ddName = concatenation.getName().toUpperCase();    // DD names are case insensitive
                if (seenDDs.contains(ddName)) {
                    continue;    // only first occurance of DD name is used
                }
                seenDDs.add(ddName);
            }
            List<IDataDefinitionEntry> entries = concatenation.getDataDefinitionEntries();
            // Every entry of a concatenation is recorded, not only the first, and each one resets
            // dsdUUID for the same reason as in the allocation loop.
            for (IDataDefinitionEntry ddEntry : entries) {
                dsdUUID = null;
                if (ddEntry.getKind().equals("com.ibm.teamz.langdef.entry.data_definition")) {  //$NON-NLS-1$
                    dsdUUID = UUID.valueOf(ddEntry.getValue());
                } else {
                    String property = getPropertyName(ddEntry.getValue());
                    String value = (String)report.getManagedBuildProperties().get(property);
                    if (value == null) {
                        throw new MissingPropertyException(report.getBuildRequest().getBuildDefinitionInstance().getBuildDefinitionId(), property);
                    }
                    dsdUUID = UUID.valueOf(value);
                }
                if (dsdUUID != null) {
                    dsd = (IDataSetDefinition)sysDefsService.getResourceDefinition(dsdUUID);
                    if (dsd != null) {
                        if (!report.getBuildComponents().getResourceDefStateIDs().containsKey(dsdUUID.getUuidValue())) {
                            report.getBuildComponents().getResourceDefNames().put(dsdUUID.getUuidValue(), dsd.getName());
                            report.getBuildComponents().getResourceDefStateIDs().put(dsdUUID.getUuidValue(), sysDefsService.getResourceDefinitionRevision(dsdUUID));
                        }
                    }
                }
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPlatformAnalyzer#computeOutputsForLangDefs(com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport, com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService)
     */
    @Override
    public void computeOutputsForLangDefs(IEnterpriseBuildAnalysisReport report, IServerSideSystemDefinitionService sysDefsService) throws TeamRepositoryException {
        // compute the outputs for each sysDef
        Map<ILanguageDefinition, List<ITranslator>> sysDefsToCompute = report.getLangsToBuild();
        // Each language in the map is paired with its translators, and outputs from all of them
        // are filed under that language's UUID.
        for (Map.Entry<ILanguageDefinition, List<ITranslator>> entry : sysDefsToCompute.entrySet()) {
            List<ITranslator> translators = entry.getValue();
            // An index loop is used because i is needed both to find the matching translator entry
            // on the language definition and as the fallback part of a computed output name.
            for(int i = 0; i < translators.size(); i++) {
                ITranslator translator = translators.get(i);
                // Null translators are skipped without breaking the count, so i keeps matching
                // positions in the language definition's own translator list.
                if (translator != null) {
                    final ZosTranslator zosTranslator = (ZosTranslator) translator;
                    // compute the outputs for this language definition (one for loop and one if statement below)
                    List<IDDAllocation> allocations = zosTranslator.getDDAllocations();
                    // j counts from 1 so that the allocation number written into a computed output
                    // name is one-based, while get(j-1) still reads from zero.
                    for (int j = 1; j <= allocations.size(); j++) {
                        IDDAllocation allocation = allocations.get(j-1);
                        // if the allocation is an output, we need to publish to it (one if statement below)
                        if (allocation.isOutput()) {
                            // Outputs are recorded only for dependency builds; otherwise each
                            // output allocation is skipped and raises no capability flag.
                            // Allocations that are not outputs are never turned into files.
                            if (!report.isDependencyBuild()) {
                                continue;
                            }
                            IDataDefinitionEntry ddEntry = allocation.getDataDefinitionEntry();
                            // An output allocation without an entry produces no file.
                            if (ddEntry != null) {
                                if ("com.ibm.teamz.langdef.entry.constant.instream".equals(ddEntry.getKind())) { //$NON-NLS-1$
                                    // This allocation requires that instream data must be uploaded to the agent
                                    BuildCapabilitiesUtil.setBuildCapabilityRequired(
                                            report.getManagedBuildProperties(), 
                                            4);
                                }
                                // Only data set definition references and substitution variables
                                // name a definition; an instream or other entry adds no output,
                                // though an instream one has already raised flag 4.
                                if ("com.ibm.teamz.langdef.entry.data_definition".equals(ddEntry.getKind())
                                        || "com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(ddEntry.getKind())) { //$NON-NLS-1$ //$NON-NLS-2$
                                    // Always reassigned below, since the enclosing test admits
                                    // only the two kinds that the branch handles.
                                    String uuidString = ""; //$NON-NLS-1$
                                    if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(ddEntry.getKind())) { //$NON-NLS-1$
                                        String propertyName = getPropertyName(ddEntry.getValue());
                                        String propertyValue =(String) report.getManagedBuildProperties().get(propertyName);
                                        if (propertyValue == null) {
                                             throw new MissingPropertyException(report.getBuildDefinition().getId(), propertyName);
                                        }
                                        uuidString = propertyValue;
                                    } else {
                                        uuidString = ddEntry.getValue();
                                    }
                                    // The UUID string comes either from the named property or
                                    // straight from the entry, and the definition is loaded
                                    // through the service by that UUID.
                                    IDataSetDefinition dsDef = (IDataSetDefinition)sysDefsService.getResourceDefinition(UUID.valueOf(uuidString));
                                    String dsName = dsDef.getDsName();
                                    // A definition without a data set name yields no output file
                                    // for this allocation.
                                    if (dsName != null) {
                                        String dsMember = dsDef.getDsMember();
                                        String outputMemberName = null;
                                        // Any output name kind other than SAME_AS_INPUT raises
                                        // capability flag 0 and builds a computed placeholder
                                        // name; with SAME_AS_INPUT, outputMemberName stays null
                                        // and the member comes from the definition or the source.
                                        if (allocation.getOutputNameKind() != ITranslator.OutputNameKind.SAME_AS_INPUT) {
                                            BuildCapabilitiesUtil.setBuildCapabilityRequired(
                                                    report.getManagedBuildProperties(), 0);
                                            // The step name is read from the translator entry at
                                            // index i of the language definition itself, so that
                                            // list must have an entry at every index of the map's
                                            // translator list. For step name LINK, i = 0 and j =
                                            // 2, the result is output.member.name.LINK.LINK.2.
                                            outputMemberName = computeOutputName(((ITranslatorEntry)entry.getKey().getTranslators().get(i)).getStepName(), i, j);
                                        }
                                        // A member allocation whose definition names no member, or
                                        // only blanks, takes the placeholder
                                        // @{source.member.name}, so the output member follows the
                                        // input's name.
                                        if (allocation.isMember() && (dsMember == null || dsMember.trim().length() == 0)) {
                                            dsMember = attribute(SOURCE_MEMBER_NAME);
                                        }
                                        String buildFileMemberName = dsMember;
                                        // A computed name overrides the member, giving for example
                                        // @{output.member.name.LINK.LINK.2}; otherwise the file
                                        // keeps dsMember, which may still be null for a non-member
                                        // allocation.
                                        if (outputMemberName != null && !outputMemberName.isEmpty()) {
                                            buildFileMemberName = attribute(outputMemberName);
                                        }
                                        // Flag 8 is raised only for a non-empty deploy type; the
                                        // deploy type itself, even null or empty, is still copied
                                        // onto the file below.
                                        if (allocation.getDeployType() != null && !allocation.getDeployType().isEmpty()) {
                                            // Record that a deploy type was specified.
                                            BuildCapabilitiesUtil.setBuildCapabilityRequired( report.getManagedBuildProperties(), 8 );
                                        }
                                        boolean prefix = dsDef.isPrefixDSN();
                                        String dsDefStateUUID = dsDef.getStateId();
                                        IOutputBuildFile file =
                                                (IOutputBuildFile) IOutputBuildFile.ITEM_TYPE.createItem();
                                        // Build path and promotion build path receive the same
                                        // name, prefixed with the resource-prefix variable when
                                        // the definition asks for it.
                                        file.setBuildPath(buildDataSetName(dsName, prefix));
                                        file.setBuildFile(buildFileMemberName);
                                        file.setSequential(allocation.isSequential());
                                        file.setPromotionBuildPath(buildDataSetName(dsName, prefix));
                                        // The definition's UUID is set only from a non-empty
                                        // string, and its state UUID only when the definition
                                        // reports one.
                                        if (uuidString != null && uuidString.length() > 0) {
                                            file.setResourceDefinitionUUID(UUID.valueOf(uuidString));
                                        }
                                        if (dsDefStateUUID != null && dsDefStateUUID.length() > 0) {
                                            file.setResourceDefinitionStateUUID(UUID.valueOf(dsDefStateUUID));
                                        }
                                        file.setDeployType(allocation.getDeployType());

                                        // The file is filed under the language definition's UUID
                                        // together with the allocation's DD name.
                                        report.addOutput(
                                            UUID.valueOf(entry.getKey().getUuid()),
                                            file, allocation.getName());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Assembles output.member.name, then the step name or translator index, then the step name,
     * then the allocation number, joined by dots. When stepName is null or empty, the zero-based
     * translator index takes its place in the first of those parts.
     */
    private String computeOutputName(String stepName, int translatorCountInLang, int allocCountInTrans) {
        final String translatorCountOrName;
        if (stepName != null && stepName.length() > 0) {
            translatorCountOrName = stepName;
        }
        else {
            translatorCountOrName = Integer.toString(translatorCountInLang);
        }
        StringBuilder buf = new StringBuilder(50);
        buf.append(OUTPUT_MEMBER_NAME);
        buf.append('.');
        buf.append(translatorCountOrName);
        buf.append('.');
        buf.append(stepName);
        buf.append('.');
        buf.append(allocCountInTrans);
        return buf.toString();
    }
    
    /**
     * Trims whitespace, then strips a leading ${ and a trailing } independently: "  ${my.dsd} "
     * gives my.dsd, and a bare my.dsd comes back unchanged. Null is returned as null.
     */
    private String getPropertyName(String s){
        if (s == null) {
            return s; 
        }
        s = s.trim();
        if (s.startsWith("${")) { //$NON-NLS-1$
            s = s.substring(2);
        }
        if (s.endsWith("}")) { //$NON-NLS-1$
            s = s.substring(0, s.length()-1);
        }
        return s;
    }
    
    /**
     * With prefix set, a data set name LOAD becomes ${team.enterprise.scm.resourcePrefix}.LOAD;
     * without it the name is returned unchanged.
     */
    private String buildDataSetName(String dsName, boolean prefix) {
        String s = dsName;
        if (prefix) {
            s = new StringBuilder("${team.enterprise.scm.resourcePrefix}.").append(s).toString(); //$NON-NLS-1$
        }
        return s;
    }
    
    /**
     * Wraps a name as @{name}, so source.member.name becomes @{source.member.name}.
     */
    private static String attribute(String s) {
        return new StringBuilder("@{").append(s).append("}").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    
}
