/*
 * Supplies an extension of the abstract base that describes work item data for the metamodel. It
 * provides a namespace URI, a block of extra schema statements, lists of properties and types to
 * hide, a short prefix and a post-processing step. getMetaProperties returns text statements that
 * give domains, ranges and labels for terms in the work item namespace and in several shared
 * vocabularies. getHiddenProperties picks a hide list by matching the given type's URI, and
 * getHiddenTypes adds three of those same types to the superclass's hidden list.
 * updateProgrammatically runs the superclass update first, then looks up the model keyed by
 * getOntologyURI and sets a comma-and-space separator on each type's subject property.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension.lqe;

import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extension for RTC work items
 */
public class Rational_CMExtension extends AbstractLQEExtension {

    /*
     * (non-Javadoc)
     * @see com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.AbstractLQEExtension#getOntologyURI()
     */
    @Override
    public String getOntologyURI() {
        // The namespace returned here is used in two other places. It is the key that
        // updateProgrammatically uses to find this extension's model, and it is the prefix of most
        // terms declared in getMetaProperties and getHiddenProperties. If it changes, those
        // strings and the map key no longer agree.
        return "http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/"; //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.AbstractLQEExtension#getMetaProperties()
     */
    @Override
    public String getMetaProperties() {
        // Builds one string of statements, each written as subject, predicate and object in angle
        // brackets, with literal values in single quotes. Every piece after the first begins with
        // the " .\n" that ends the previous statement, and a final piece ends the last one. A new
        // piece must therefore start with that terminator, or two statements run together. Many
        // properties get a domain, a range and a label. timeSpent is given two domains, several
        // properties get only a range, and type and status also carry a mayNeedRefresh 'yes' flag.
        return "<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/timeSpent><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/timeSpent><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/TimeSheetEntry>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/filedAgainst><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/foundIn><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/repository><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/core#Resource>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/teamArea><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/core#Resource>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/progressTracking><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/core#Resource>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/timeSheet><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/core#Resource>"
                        + " .\n<http://open-services.net/ns/cm#status><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://open-services.net/ns/cm#status><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.build.linktype.includedWorkItems.com.ibm.team.build.common.link.includedInBuilds><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.build.linktype.includedWorkItems.com.ibm.team.build.common.link.includedInBuilds><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/core#Resource>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.build.linktype.includedWorkItems.com.ibm.team.build.common.link.includedInBuilds><http://www.w3.org/2000/01/rdf-schema#label>'included in builds'"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.build.linktype.reportedWorkItems.com.ibm.team.build.common.link.reportedAgainstBuilds><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.build.linktype.reportedWorkItems.com.ibm.team.build.common.link.reportedAgainstBuilds><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/core#Resource>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.build.linktype.reportedWorkItems.com.ibm.team.build.common.link.reportedAgainstBuilds><http://www.w3.org/2000/01/rdf-schema#label>'reported against builds'"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.enterprise.promotion.linktype.resultWorkItem.promoted><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.enterprise.promotion.linktype.resultWorkItem.promoted><http://www.w3.org/2000/01/rdf-schema#range><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.enterprise.promotion.linktype.resultWorkItem.promoted><http://www.w3.org/2000/01/rdf-schema#label>'Promoted Work Item'"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.enterprise.promotion.linktype.resultWorkItem.result><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.enterprise.promotion.linktype.resultWorkItem.result><http://www.w3.org/2000/01/rdf-schema#range><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.enterprise.promotion.linktype.resultWorkItem.result><http://www.w3.org/2000/01/rdf-schema#label>'Work Item in Promotion'"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.scm.svn.linkType.workItem.s><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.scm.svn.linkType.workItem.s><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/core#Resource>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.scm.svn.linkType.workItem.s><http://www.w3.org/2000/01/rdf-schema#label>'SVN Revisions'"
                        + " .\n<http://purl.org/dc/terms/type><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://purl.org/dc/terms/type><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string>"
                        + " .\n<http://purl.org/dc/terms/type><http://www.w3.org/2000/01/rdf-schema#label>'Type'"
                        + " .\n<http://purl.org/dc/terms/type><mayNeedRefresh>'yes'"
                        + " .\n<http://open-services.net/ns/cm#status><mayNeedRefresh>'yes'"
                        + " .\n<http://open-services.net/ns/cm-x#severity><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://open-services.net/ns/cm-x#severity><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string>"
                        + " .\n<http://open-services.net/ns/cm-x#severity><http://www.w3.org/2000/01/rdf-schema#label>'Severity'"
                        + " .\n<http://open-services.net/ns/cm-x#priority><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://open-services.net/ns/cm-x#priority><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string>"
                        + " .\n<http://open-services.net/ns/cm-x#priority><http://www.w3.org/2000/01/rdf-schema#label>'Priority'"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/archived><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/archived><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#boolean>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/archived><http://www.w3.org/2000/01/rdf-schema#label>'Archived'"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/businessvalue><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/businessvalue><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/businessvalue><http://www.w3.org/2000/01/rdf-schema#label>'Business Value'"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/com.ibm.team.apt.attribute.acceptance><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/com.ibm.team.apt.attribute.acceptance><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/com.ibm.team.apt.attribute.acceptance><http://www.w3.org/2000/01/rdf-schema#label>'Acceptance Description'"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/com.ibm.team.rtc.attribute.impact><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/com.ibm.team.rtc.attribute.impact><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/com.ibm.team.rtc.attribute.impact><http://www.w3.org/2000/01/rdf-schema#label>'Impact'"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/com.ibm.team.apt.attribute.complexity><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/com.ibm.team.apt.attribute.complexity><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/com.ibm.team.apt.attribute.complexity><http://www.w3.org/2000/01/rdf-schema#label>'Story Points'"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/state><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/state><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/state><http://www.w3.org/2000/01/rdf-schema#label>'Status'"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/risk><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/risk><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/risk><http://www.w3.org/2000/01/rdf-schema#label>'Risk'"
                        + " .\n<http://galbenia.net/ns/process#projectArea><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/ns/process#projectArea><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string>"
                        + " .\n<http://galbenia.net/ns/process#projectArea><http://www.w3.org/2000/01/rdf-schema#label>'Project Area'"
                        + " .\n<http://galbenia.net/ns/process#teamArea><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/ns/process#teamArea><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string>"
                        + " .\n<http://galbenia.net/ns/process#teamArea><http://www.w3.org/2000/01/rdf-schema#label>'Team Area'"
                        + " .\n<http://galbenia.net/ns/process#iteration><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/ns/process#iteration><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string>"
                        + " .\n<http://galbenia.net/ns/process#iteration><http://www.w3.org/2000/01/rdf-schema#label>'Iteration'"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.workitem.linktype.blocksworkitem.dependsOn><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.workitem.linktype.blocksworkitem.dependsOn><http://www.w3.org/2000/01/rdf-schema#range><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.workitem.linktype.blocksworkitem.dependsOn><http://www.w3.org/2000/01/rdf-schema#label>'Depends On'"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.workitem.linktype.resolvesworkitem.resolvedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.workitem.linktype.resolvesworkitem.resolvedBy><http://www.w3.org/2000/01/rdf-schema#range><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.workitem.linktype.resolvesworkitem.resolvedBy><http://www.w3.org/2000/01/rdf-schema#label>'Resolved By'"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.workitem.linktype.resolvesworkitem.resolves><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.workitem.linktype.resolvesworkitem.resolves><http://www.w3.org/2000/01/rdf-schema#range><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.workitem.linktype.resolvesworkitem.resolves><http://www.w3.org/2000/01/rdf-schema#label>'Resolves'"
                        + " .\n<http://open-services.net/ns/cm#trackedWorkItem><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://open-services.net/ns/cm#trackedWorkItem><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/cm#ChangeRequest>"
                        + " .\n<http://open-services.net/ns/cm#trackedWorkItem><http://www.w3.org/2000/01/rdf-schema#label>'Contributes To'"
                        + " .\n<http://open-services.net/ns/cm#tracksWorkItem><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem>"
                        + " .\n<http://open-services.net/ns/cm#tracksWorkItem><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/cm#ChangeRequest>"
                        + " .\n<http://open-services.net/ns/cm#tracksWorkItem><http://www.w3.org/2000/01/rdf-schema#label>'Tracks'"
                        + " .\n";
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.AbstractLQEExtension#getHiddenProperties(com.ibm.team
     * .integration.reporting.common.metamodel.IMetaType)
     */
    @Override
    public List<String> getHiddenProperties(IMetaType type) {
        // A new list is built on every call, so callers may change it freely. The capacity of 10
        // only sizes the first array: the WorkItem branch adds 11 entries, so the list grows once,
        // and the result is the same either way.
        List<String> hiddenProperties = new ArrayList<>(10);
        // Branches are chosen by exact, case-sensitive string equality on the type URI, and at
        // most one branch runs. ApprovalTask and Approval share the same eight-entry list. A type
        // that matches none of the four URIs gets an empty list, never null, so nothing is hidden
        // for it.
        if (type.getURI().equals("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/ApprovalTask") //$NON-NLS-1$
                        || type.getURI().equals("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/Approval") //$NON-NLS-1$
        ){
            // These entries are Dublin Core terms plus the core shortTitle property. Each is a
            // full property URI, so a property is hidden only when its URI matches the string
            // exactly.
            hiddenProperties.add("http://purl.org/dc/terms/identifier"); //$NON-NLS-1$
            hiddenProperties.add("http://purl.org/dc/terms/created"); //$NON-NLS-1$
            hiddenProperties.add("http://purl.org/dc/terms/creator"); //$NON-NLS-1$
            hiddenProperties.add("http://purl.org/dc/terms/description"); //$NON-NLS-1$
            hiddenProperties.add("http://purl.org/dc/terms/modified"); //$NON-NLS-1$
            hiddenProperties.add("http://purl.org/dc/terms/contributor"); //$NON-NLS-1$
            hiddenProperties.add("http://purl.org/dc/terms/subject"); //$NON-NLS-1$
            hiddenProperties.add("http://open-services.net/ns/core#shortTitle"); //$NON-NLS-1$
        } else if (type.getURI().equals("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/TimeSheetEntry")) { //$NON-NLS-1$
            // TimeSheetEntry hides the same properties as the approval branch except creator,
            // which leaves seven entries. Because the branches are separate, changing one list
            // does not change the other.
            hiddenProperties.add("http://purl.org/dc/terms/identifier"); //$NON-NLS-1$
            hiddenProperties.add("http://purl.org/dc/terms/created"); //$NON-NLS-1$
            hiddenProperties.add("http://purl.org/dc/terms/description"); //$NON-NLS-1$
            hiddenProperties.add("http://purl.org/dc/terms/modified"); //$NON-NLS-1$
            hiddenProperties.add("http://purl.org/dc/terms/contributor"); //$NON-NLS-1$
            hiddenProperties.add("http://purl.org/dc/terms/subject"); //$NON-NLS-1$
            hiddenProperties.add("http://open-services.net/ns/core#shortTitle"); //$NON-NLS-1$                
        } else if (type.getURI().equals("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem")) { //$NON-NLS-1$
            // The work item branch hides eleven properties, mostly link and bookkeeping terms from
            // the work item namespace. Several of them, such as repository, progressTracking,
            // timeSheet and state, are also given ranges or labels in getMetaProperties, so a
            // property can be declared there and still be hidden here.
            hiddenProperties.add("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.build.linktype.includedWorkItems.com.ibm.team.build. common.link.includedInBuilds"); //$NON-NLS-1$
            hiddenProperties.add("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.build.linktype.reportedWorkItems.com.ibm.team.build. common.link.reportedAgainstBuilds"); //$NON-NLS-1$
            hiddenProperties.add("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/state"); //$NON-NLS-1$
            hiddenProperties.add("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.scm.svn.linkType.workItem.s"); //$NON-NLS-1$
            hiddenProperties.add("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/com.ibm.team.filesystem.workitems.change_set.com.ibm.team.scm.ChangeSet"); //$NON-NLS-1$
            hiddenProperties.add("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/plannedFor"); //$NON-NLS-1$
            hiddenProperties.add("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/progressTracking"); //$NON-NLS-1$
            hiddenProperties.add("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/repository"); //$NON-NLS-1$
            hiddenProperties.add("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/schedule"); //$NON-NLS-1$
            hiddenProperties.add("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/timeSheet"); //$NON-NLS-1$
            hiddenProperties.add("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/type"); //$NON-NLS-1$
        }
        // If the type matched no branch, the list returned here is the empty list created at the
        // start.
        return hiddenProperties;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.AbstractLQEExtension#getHiddenTypes()
     */
    @Override
    public List<String> getHiddenTypes() {
        // The superclass's entries are copied into a fresh list instead of being added to
        // directly. This means the three adds below never change whatever list the superclass
        // returned.
        List<String> hiddenTypes = new ArrayList<>();
        // A null result from the superclass is treated as an empty list. In that case the method
        // returns only the three types added below.
        List<String> hiddenTypesSuper = super.getHiddenTypes();
        // The guard is needed because addAll would throw on a null argument.
        if (hiddenTypesSuper != null){
            hiddenTypes.addAll(hiddenTypesSuper);
        }
        // Entries are added without a duplicate check. If the superclass already lists one of
        // these URIs, it appears twice in the result. The three types added here are the same ones
        // whose properties getHiddenProperties trims.
        hiddenTypes.add("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/TimeSheetEntry"); //$NON-NLS-1$
        hiddenTypes.add("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/ApprovalTask"); //$NON-NLS-1$
        hiddenTypes.add("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/Approval"); //$NON-NLS-1$
        return hiddenTypes;
    }

    /**
     * Post-processes the loaded models after the superclass's own update has run. It only touches
     * the model stored under this extension's namespace, and other entries in the map are left as
     * they are. On that model it walks every type and sets the multi-value separator on the
     * subject property wherever the type has one.
     */
    @Override
    public void updateProgrammatically(Map<String, IMetaModel> metaModels, BaseRestService initiator) {
        // The superclass update is called first. Any changes it makes to the models are in place
        // before the separators are set below, and the superclass cannot overwrite them afterwards
        // within this call.
        super.updateProgrammatically(metaModels, initiator);
        // The map is looked up with the same string getOntologyURI returns. The lookup therefore
        // depends on the models being keyed by namespace URI.
        IMetaModel mm = metaModels.get(getOntologyURI());
        // Every type in the model is visited, not only work items. This includes the types that
        // getHiddenTypes hides.
        for (IMetaType type : mm.getTypes()) {
            // The property is found by its short prefixed id rather than by its full URI. The
            // initiator is passed through unchanged to the lookup.
            IMetaProperty prop = type.getPropertyForShortId("dcterms:subject", initiator); //$NON-NLS-1$
            // Types that have no subject property return null here and are skipped, so only types
            // that carry subject get a separator.
            if (prop != null) {
                // The separator is a comma followed by a single space. It is set separately on
                // each type's own property object.
                prop.setMultiValueStringSeparator(", "); //$NON-NLS-1$
            }
        }   
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.AbstractLQEExtension#getPrefix()
     */
    @Override
    protected String getPrefix() {
        // The prefix string is returned as a fixed value, and the superclass reads it through this
        // protected override.
        return "rtc_cm"; //$NON-NLS-1$
    }
}
