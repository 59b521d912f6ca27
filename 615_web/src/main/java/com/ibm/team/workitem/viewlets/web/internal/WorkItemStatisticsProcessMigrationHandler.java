/*
 * Rewrites dashboard statistics viewlet preferences inside a process specification's XML text when
 * the specification was exported at process version 8 or earlier and is being brought into a later
 * version. The XML is parsed into a model only to locate elements. Two walks reach each statistics
 * viewlet: one goes through dashboard templates down to page, column and viewlet, and the other
 * goes through viewlet entries. Each viewlet found is handed to processPreferences, which
 * regex-scans the raw text between the element's offsets and records a Replacement for the
 * parameter value. Replacements accumulate in one sorted set shared by every call and are applied
 * to the string only once, after all walks finish, so every recorded offset still refers to the
 * unmodified text.
 */
package com.ibm.team.workitem.viewlets.web.internal;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;
import com.ibm.team.process.internal.common.model.specification.DataElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;
import com.ibm.team.process.internal.service.migration.AbstractProcessMigrationHelper;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorkItemStatisticsProcessMigrationHandler extends AbstractProcessMigrationHelper {

    /**
     * Element and attribute names are compared against configuration element names; ATTRIBUTE_ID
     * is read on template viewlets and ATTRIBUTE_VIEWLET_ID on viewlet entries.
     */
    private static final String ELEMENT_DASHBOARD_TEMPLATE = "dashboard-template"; //$NON-NLS-1$
    private static final String ELEMENT_PAGE = "page"; //$NON-NLS-1$
    private static final String ELEMENT_COLUMN = "column"; //$NON-NLS-1$
    private static final String ELEMENT_VIEWLET = "viewlet"; //$NON-NLS-1$
    private static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
    private static final String ELEMENT_PREFERENCE = "preference"; //$NON-NLS-1$
    private static final String ELEMENT_VIEWLET_ENTRY = "viewlet-entry"; //$NON-NLS-1$
    private static final String ATTRIBUTE_VIEWLET_ID = "viewlet-id";    //$NON-NLS-1$

    /**
     * Both versions are looked up for the same process component id, and that pair alone decides
     * in isMigratingFrom whether any rewriting happens.
     */
    public String migrateSpecification(String specificationXml, String originalXml) throws TeamRepositoryException {
        String exportedVersion = getExportedVersion("com.ibm.team.process"); //$NON-NLS-1$
        String currentVersion = getCurrentVersion("com.ibm.team.process"); //$NON-NLS-1$
        
        return migrateSpecification(specificationXml, originalXml, exportedVersion, currentVersion);
    }

    private String migrateSpecification(String specificationXml, String originalXml, String exportedVersion, String currentVersion) throws TeamRepositoryException {
        
        // Shared accumulator: nested calls add to this set instead of editing the string, because
        // an edit would shift the offsets of elements not yet visited.
        SortedSet<Replacement> replacements = new TreeSet<Replacement>();
        ProcessSpecificationModel model = createSpecificationModel(specificationXml);
        
        ProjectConfigurationElement projectConfiguration = model.getProjectConfiguration();
        if (projectConfiguration != null) {
            DataElement data = projectConfiguration.getData();
            if (data != null) {
                ConfigurationDataElement[] configs = data.getConfigurationData();
                // Only the two dashboard configuration-data ids are visited; any other
                // configuration data is left as it is.
                for (int i = 0; i < configs.length; i++) {
                    ConfigurationDataElement config = configs[i];
                    if ("com.ibm.team.dashboard.configuration.templates".equals(config.getId())) { //$NON-NLS-1$
                        processDashboardTemplates(config, specificationXml, exportedVersion, currentVersion, replacements);
                    }
                    else if ("com.ibm.team.dashboard.configuration.entries".equals(config.getId())) { //$NON-NLS-1$
                        processViewletEntries(config, specificationXml, exportedVersion, currentVersion, replacements);
                    }
                }
            }
        }
        
        // With nothing recorded, the very string object that was passed in is returned.
        if (!replacements.isEmpty()) {
            specificationXml = processReplacements(specificationXml, replacements);
        }
        return specificationXml;
    }

    private void processViewletEntries(ConfigurationDataElement config, String specificationXml, String exportedVersion, String currentVersion, SortedSet<Replacement> replacements) {
        IProcessConfigurationElement[] children = config.getElements();

        for (int i = 0; i < children.length; i++) {
            IProcessConfigurationElement child = children[i];
            if (ELEMENT_VIEWLET_ENTRY.equals(child.getName())) {
                processViewletEntry(child, specificationXml, exportedVersion, currentVersion, replacements);
            }
        }
    }
    
    private void processViewletEntry(IProcessConfigurationElement elem, String specificationXml, String exportedVersion, String currentVersion, SortedSet<Replacement> replacements) { 
        // Viewlet entries name their definition in viewlet-id, whereas template viewlets use id;
        // in both cases the id must belong to the statistics definition set before preferences are
        // touched.
        if (isMigratingFrom("8", exportedVersion, currentVersion))  {         //$NON-NLS-1$
            String viewletId = elem.getAttribute(ATTRIBUTE_VIEWLET_ID);
            if (viewletId != null && WorkItemStatisticsViewletMigrationHandler.F_DEFINITION_ID_SET.contains(viewletId)) {
                processPreferences(elem, specificationXml, replacements);
            }
        }
    }

    private void processDashboardTemplates(ConfigurationDataElement config, String specificationXml, String exportedVersion, String currentVersion, SortedSet<Replacement> replacements) {
        IProcessConfigurationElement[] children = config.getElements();

        for (int i = 0; i < children.length; i++) {
            IProcessConfigurationElement child = children[i];
            if (ELEMENT_DASHBOARD_TEMPLATE.equals(child.getName())) {
                processDashboardTemplate(child, specificationXml, exportedVersion, currentVersion, replacements);
            }
        }
    }

    /**
     * Only direct children named page are followed; the template, page and column levels each
     * filter by element name before descending one level.
     */
    private void processDashboardTemplate(IProcessConfigurationElement elem, String specificationXml, String exportedVersion, String currentVersion, SortedSet<Replacement> replacements) {
        IProcessConfigurationElement[] children = elem.getChildren();
            
        for (int i = 0; i < children.length; i++) {
            IProcessConfigurationElement child = children[i];
            if (ELEMENT_PAGE.equals(child.getName())) {
                processPage(child, specificationXml, exportedVersion, currentVersion, replacements);
            }
        }        
    }

    private void processPage(IProcessConfigurationElement elem, String specificationXml, String exportedVersion, String currentVersion, SortedSet<Replacement> replacements) {
        IProcessConfigurationElement[] children = elem.getChildren();
            
        for (int i = 0; i < children.length; i++) {
            IProcessConfigurationElement child = children[i];
            if (ELEMENT_COLUMN.equals(child.getName())) {
                processColumn(child, specificationXml, exportedVersion, currentVersion, replacements);
            }
        }
    }
    
    private void processColumn(IProcessConfigurationElement elem, String specificationXml, String exportedVersion, String currentVersion, SortedSet<Replacement> replacements) {
        IProcessConfigurationElement[] children = elem.getChildren();
            
        for (int i = 0; i < children.length; i++) {
            IProcessConfigurationElement child = children[i];
            if (ELEMENT_VIEWLET.equals(child.getName())) {
                processViewlet(child, specificationXml, exportedVersion, currentVersion, replacements);
            }
        }        
    }
    
    private void processViewlet(IProcessConfigurationElement elem, String specificationXml, String exportedVersion, String currentVersion, SortedSet<Replacement> replacements) {
        
        if (isMigratingFrom("8", exportedVersion, currentVersion))  { //$NON-NLS-1$         
            String id = elem.getAttribute(ATTRIBUTE_ID);
            if (id != null && WorkItemStatisticsViewletMigrationHandler.F_DEFINITION_ID_SET.contains(id)) {
                processPreferences(elem, specificationXml, replacements);
            }
        }
        
    }

    private void processPreferences(IProcessConfigurationElement elem, String specificationXml, SortedSet<Replacement> replacements) {
        // Matches a preference tag only when id comes before value, with only whitespace around
        // the equals signs. Because .* does not cross line breaks, both attributes must sit on one
        // line, and the greedy groups stop at the last quote that still lets the rest of the
        // pattern match.
        Pattern pattern = Pattern.compile("<preference\\s*id\\s*=\\s*\"(.*)\"\\s*value\\s*=\\s*\"(.*)\"");     //$NON-NLS-1$
        Matcher matcher = pattern.matcher(specificationXml);
        // The region keeps the search inside this viewlet's element, while start and end are still
        // reported as indexes into the whole specification, so the Replacement offsets apply to
        // specificationXml directly.
        matcher.region(((AbstractElement)elem).getStartOffset(), ((AbstractElement)elem).getEndOffset());
        while (matcher.find()) {
            String id = matcher.group(1);
            // Preferences other than parameter are skipped; the loop ends at the first parameter
            // preference whether or not its value was mapped.
            if (!WorkItemStatisticsViewletMigrationHandler.F_PARAMETER_PREFERENCE_ID.equals(id)) {
                continue;
            }
            String oldValue = matcher.group(2);
            // Values already in the new attribute form are not map keys, so a specification
            // migrated twice is left alone: category becomes
            // com.ibm.team.workitem.attribute.category once and then stays.
            if (WorkItemStatisticsViewletMigrationHandler.F_PREFERENCE_MAP.containsKey(oldValue)) {
                String newValue = WorkItemStatisticsViewletMigrationHandler.F_PREFERENCE_MAP.get(oldValue);
                int startValue = matcher.start(2);
                int endValue = matcher.end(2);
                replacements.add(new Replacement(startValue, endValue, newValue));
            }
            break;
        }
    }
    
    /**
     * True when exportedVersion <= version < currentVersion. For example, exported 7.0 with
     * current 9 gives 7.0 <= 8 and 8 < 9, so migration runs. Exported 8 with current 8.0 fails the
     * second test, because the two compare as equal.
     */
    private boolean isMigratingFrom(String version, String exportedVersion, String currentVersion) {
        if (lessEqual(exportedVersion, version) && less(version, currentVersion)) {
            return true;
        }
        return false;
    }    
    
    private boolean less(String left, String right) {
        return less(left, right, false);
    }

    private boolean lessEqual(String left, String right) {
        return less(left, right, true); 
    }

    /**
     * Compares dot-separated numeric segments from left to right, treating a missing segment as 0:
     * less("8", "8.0.1", false) sees 8=8, then 0=0, then 0<1, and returns true. A segment that is
     * not an integer makes Integer.valueOf throw NumberFormatException.
     */
    private boolean less(String left, String right, boolean orEqual) { 
        String[] leftSegments = left.split("\\."); //$NON-NLS-1$
        String[] rightSegments = right.split("\\."); //$NON-NLS-1$
        int n = Math.max(leftSegments.length, rightSegments.length);
        for (int i =0; i < n; i++) {
            int l = (i < leftSegments.length) ? Integer.valueOf(leftSegments[i]).intValue() : 0;
            int r = (i < rightSegments.length) ? Integer.valueOf(rightSegments[i]).intValue() : 0;
            if (l > r) {
                return false;
            }
            else if (l < r) {
                return true;
            }
        }
        return orEqual; // versions are equal: true only for less than or equal
    }
    
}
