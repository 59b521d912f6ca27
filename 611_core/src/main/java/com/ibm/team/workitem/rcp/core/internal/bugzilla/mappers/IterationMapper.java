/*
 * Sets a work item's iteration attribute from a Bugzilla value, creating development lines and
 * iterations in the project area when none match. copy first drops caches tied to a different
 * project area and then resolves the attribute. A "/"-prefixed value that has no value mapping is
 * tried as a path through existing iterations. Otherwise a segment path is built from value
 * mappings, a name search or the default development line. The first segment is always a
 * development line id and the rest are iteration ids, and findOrCreateIteration walks that path,
 * creating missing levels. Created iterations are cached by path, while the service clients stay
 * cached for the mapper's lifetime.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.DevelopmentLine;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.model.DefaultModel;
import com.ibm.team.workitem.common.internal.util.IterationsHelper;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;

public class IterationMapper extends AttributeMapper {

    /**
     * Iterations this mapper created, keyed by the "/seg1/seg2" string from getPathAsString.
     * Iterations that were found rather than created are never stored, and the map is cleared when
     * the project area changes.
     */
    private final Map<String, IIterationHandle> fIterations = new HashMap<String, IIterationHandle>();

    private IAttribute fAttribute;

    /**
     * Obtained lazily from the repository of the first handle seen; invalidateCachedValues never
     * resets this field or fAuditableClient.
     */
    private IProcessItemService fProcessItemService;

    private IAuditableClient fAuditableClient;

    public IterationMapper(BugzillaMapping.AttributeMapping attrMapping, BugzillaMapping.AttributeTypeMapping typeMapping) {
        super(attrMapping, typeMapping);
    }

    public XMLString copy(IWorkItem workItem, ReportData reportData, boolean newWorkItem, LocalizationContext localizationContext, IProgressMonitor monitor) throws TeamRepositoryException {
        IProjectAreaHandle projectArea = workItem.getProjectArea();
        // Must run before the attribute check, so an attribute cached for another project area is
        // dropped together with the iteration cache.
        invalidateCachedValues(projectArea);

        if (fAttribute == null) {
            fAttribute = getAttributeMapping().resolveTargetAttribute(projectArea, monitor);
        }

        if (fAttribute == null) {
            return null;
        }

        String targetId = reportData.getString(getAttributeMapping().getSourceId());

        // A null or empty source value leaves the attribute untouched.
        if (isInvalid(targetId)) {
            return null;
        }

        IIterationHandle iteration = null;

        // The unassigned target name, compared ignoring case, skips every lookup, so the attribute
        // is explicitly set to null below.
        if (!DefaultModel.UNASSIGNED_TARGET_NAME.equalsIgnoreCase(targetId)) {
            if (targetId.startsWith("/")) {
                // Only paths with no exact mapping and no empty-value prefix mapping are looked up
                // as existing hierarchy paths; a lookup failure is swallowed and path building
                // below takes over.
                if (!hasValueMapping(targetId)) {
                    // try to find matching iteration by project hierarchy
                    try {
                        IAuditableClient auditableClient = getAuditableClient(projectArea);
                        iteration = IterationsHelper.resolveIterationFromPath(projectArea, targetId, auditableClient, monitor);
                    } catch (TeamRepositoryException e) {
                        // do nothing
                    }
                }
            }

            if (iteration == null) {
                List<String> idPath = findIdPath(projectArea, targetId, monitor);
                // An empty path writes nothing, unlike the unassigned name, which writes null.
                if (idPath.isEmpty()) {
                    return null;
                }

                // may create hierarchy of iterations beneath the found development line, if needed
                iteration = findOrCreateIteration(projectArea, idPath, monitor);
            }
        }

        if (!workItem.hasAttribute(fAttribute)) {
            workItem.addCustomAttribute(fAttribute);
        }

        workItem.setValue(fAttribute, iteration);
        return null;
    }

    private void invalidateCachedValues(IProjectAreaHandle projectArea) {
        // Nothing is cached, or the cache already belongs to this project area, so it stays valid.
        if (fAttribute == null || fAttribute.getProjectArea().sameItemId(projectArea)) {
            return;
        }

        fAttribute = null;
        fIterations.clear();
    }

    /**
     * @param projectArea
     *            project area to search for matching iterations, if needed
     * @param id
     *            target identifier value to use for finding matching iterations
     * @param monitor
     *            a progress monitor
     * @return path to iteration given by the provided <code>id</code>
     * @throws TeamRepositoryException
     *             if any exception occurs during fetching iterations
     */
    protected List<String> findIdPath(IProjectAreaHandle projectArea, String id, IProgressMonitor monitor) throws TeamRepositoryException {
        // Value mappings take precedence; the project area is searched only when no mapping
        // applies.
        List<String> idPath = getIdPath(id);
        if (!idPath.isEmpty()) {
            return idPath;
        }

        return findIdPathFallback(projectArea, id, monitor);
    }

    /**
     * Checks the same two cases getIdPath uses: an exact mapping for the id, or a mapping for the
     * empty value that serves as a prefix.
     */
    private boolean hasValueMapping(String id) {
        BugzillaMapping.ValueMapping valueMapping = getValueMapping(id);
        if (valueMapping != null) {
            return true;
        }

        valueMapping = getValueMapping("");
        if (valueMapping != null) {
            return true;
        }

        return false;
    }

    /**
     * @param id
     *            target identifier value to use for finding matching iterations; if a mapping for it is specified, the mapped value is used as the path, otherwise, if a
     *            mapping for the empty value is specified, its mapped value is used as prefix of the identifier
     * @return tokenized path to iteration given by the provided <code>identifier</code>, or an empty list, if no mapping is found
     */
    protected List<String> getIdPath(String id) {
        BugzillaMapping.ValueMapping valueMapping = getValueMapping(id);
        if (valueMapping != null) {
            return cleanIdPath(valueMapping.getTargetId());
        }

        valueMapping = getValueMapping("");
        if (valueMapping != null) {
            // Example: an empty-value mapping with target "Main" and id "1.0/M1" gives ["Main",
            // "1.0", "M1"].
            return Arrays.asList((valueMapping.getTargetId() + "/" + id).split("/"));
        }

        return Collections.emptyList();
    }

    private List<String> cleanIdPath(String id) {
        if (id != null) {
            // A leading "/" is dropped so split does not produce an empty first segment; for
            // example, "/Main/1.0" becomes ["Main", "1.0"].
            int offSet = id.startsWith("/") ? 1 : 0;
            return Arrays.asList(id.substring(offSet).split("/"));
        }
        return Collections.emptyList();
    }

    /**
     * If <code>id</code> starts with '/', it is treated as a path whose first segment is the development line, which is created if missing.
     * 
     * Otherwise iterates all development lines contained in the given <code>projectArea</code> and searches for an iteration whose name (or Id, if it has no name) equals
     * the given <code>id</code>. If a match is found, its path is returned decomposed into segments.
     * 
     * If no match is found, the default development line of the project area (or the first one) is selected, and the result contains its id followed by <code>id</code>.
     * 
     * @param projectArea
     *            project area to resolve default development line containing the matching iteration
     * @param id
     *            an iteration identifier
     * @param monitor
     *            a progress monitor
     * @return items containing the development line id and the iteration path corresponding to <code>id</code>
     * @throws TeamRepositoryException
     */
    private List<String> findIdPathFallback(IProjectAreaHandle projectArea, String id, IProgressMonitor monitor) throws TeamRepositoryException {
        List<String> result = new LinkedList<String>();

        // The escape literal is a freshly generated UUID string, so it is unlikely to occur in the
        // input. Replacing on the reversed string makes a run of three slashes read as a delimiter
        // followed by an escaped slash. For example, "/Main/a///b" tokenizes to "Main", "a" and
        // "/b".
        if (id.startsWith("/")) {
            // treat id as a path
            String escapeLiteral = UUID.generate().getUuidValue();
            id = new StringBuilder(id).reverse().toString();
            // a '/' inside a path segment is escaped as '//'; replacing on the reversed string pairs the slashes from the end
            id = id.replace("//", new StringBuilder(escapeLiteral).reverse().toString());
            id = new StringBuilder(id).reverse().toString();

            StringTokenizer tokenizer = new StringTokenizer(id.substring(1), "/");

            // A path holding only a development line, such as "/Main", gives an empty result, so
            // copy writes nothing.
            if (!tokenizer.hasMoreTokens()) {
                return result;
            }

            String developmentLineId = tokenizer.nextToken().replace(escapeLiteral, "/");

            if (!tokenizer.hasMoreTokens()) {
                return result;
            }

            // The development line is looked up or created here as a side effect, before any
            // iteration is resolved.
            result.add(findOrCreateDevelopmentLine(projectArea, developmentLineId, monitor).getId());

            while (tokenizer.hasMoreTokens()) {
                String iterationId = tokenizer.nextToken().replace(escapeLiteral, "/");
                result.add(iterationId);
            }

            return result;
        }

        IAuditableClient auditableClient = getAuditableClient(projectArea);

        IProjectArea item = (IProjectArea) auditableClient.resolveAuditable(projectArea, ItemProfile.PROJECT_AREA_DEFAULT, monitor);
        // Only development lines the current user is permitted to read are considered.
        List<IDevelopmentLine> developmentLines = auditableClient.resolveAuditablesPermissionAware(Arrays.asList(item.getDevelopmentLines()), ItemProfile.DEVELOPMENT_LINE_DEFAULT,
                monitor);
        if (developmentLines.isEmpty()) {
            return result;
        }

        String path = null;
        for (IDevelopmentLine curDevLine : developmentLines) {
            List<IIteration> iterations = IterationsHelper.findAllIterations(auditableClient, curDevLine.getIterations(), ItemProfile.ITERATION_DEFAULT, false, monitor);
            for (IIteration curIter : iterations) {
                // Iterations are compared by name, or by id when the name is empty; the first
                // match across all lines wins.
                String curName = isInvalid(curIter.getName()) ? curIter.getId() : curIter.getName();
                if (curName.equals(id)) {
                    // Relies on fAuditableClient, which the getAuditableClient call above has
                    // already set.
                    path = IterationsHelper.createIterationPath(curIter, fAuditableClient, monitor);
                    if (!isInvalid(path)) {
                        // The path starts with "/" and is split only on slashes that have no slash
                        // on either side, so escaped "//" stays inside a segment and is then
                        // unescaped. For example, "/Main/Rel//A/M1" gives ["Main", "Rel/A", "M1"].
                        return Arrays.asList(deEscapeDelimiter(path.substring(1).split("(?<!/)/(?!/)")));
                    }
                    return Collections.emptyList();
                }
            }
        }
        // No match was found, so the id is placed directly under the default development line, or
        // the first permitted line. For example, "M5" yields [lineId, "M5"], and
        // findOrCreateIteration then creates M5 at top level.
        IDevelopmentLine defaultLine = auditableClient.findDefaultDevelopmentLine(projectArea, monitor);

        if (defaultLine == null && !developmentLines.isEmpty()) {
            defaultLine = developmentLines.get(0);
        }

        if (defaultLine != null) {
            result = new LinkedList<String>();
            result.add(defaultLine.getId());
            result.add(id);
        }

        return result;
    }

    /**
     * Modifies the passed array in place and returns the same array.
     */
    private String[] deEscapeDelimiter(String[] idPath) {
        for (int i = 0; i < idPath.length; i++) {
            idPath[i] = idPath[i].replace("//", "/");
        }
        return idPath;
    }

    protected IIterationHandle findOrCreateIteration(IProjectAreaHandle projectArea, List<String> idPath, IProgressMonitor monitor) throws TeamRepositoryException {
        if (idPath.isEmpty()) {
            return null;
        }
        // Only iterations created earlier are cached; anything else goes through the full walk
        // below.
        IIterationHandle iteration = fIterations.get(getPathAsString(idPath));
        if (iteration != null) {
            return iteration;
        }

        Iterator<String> idPathIter = idPath.iterator();

        IAuditableClient auditableClient = getAuditableClient(projectArea);

        // the first entry in the path is always the development line
        IDevelopmentLine developmentLine = findOrCreateDevelopmentLine(projectArea, idPathIter.next(), monitor);
        if (developmentLine == null) {
            return null;
        }

        // Each segment is matched among the current children by id or name. Once a segment has had
        // to be created, children is set to null, so every later segment is created beneath the
        // new iteration without searching.
        List<IIteration> children = auditableClient.resolveAuditablesPermissionAware(Arrays.asList(developmentLine.getIterations()), ItemProfile.ITERATION_DEFAULT, monitor);
        IIteration parent = null;

        // idx counts the segments consumed, including the development line, so subList(0, idx + 1)
        // ends at the current segment. For example, creating M1 in [Main, 1.0, M1] stores the key
        // "/Main/1.0/M1".
        int idx = 1;

        while (idPathIter.hasNext()) {
            String curId = idPathIter.next();
            IIteration current = (children != null) ? findIteration(curId, children) : null;
            if (current != null) {
                children = auditableClient.resolveAuditablesPermissionAware(Arrays.asList(current.getChildren()), ItemProfile.ITERATION_DEFAULT, monitor);
            } else {
                if (parent == null) { // create top-level iteration
                    current = createIteration(curId, developmentLine, monitor);
                } else { // create child of parent
                    current = createIteration(curId, parent, monitor);
                }

                fIterations.put(getPathAsString(idPath.subList(0, idx + 1)), current);
                children = null;
            }

            parent = current;
            idx += 1;
        }

        // With only a development line in the path, parent stays null and no iteration is
        // returned.
        return (parent != null) ? (IIterationHandle) parent.getItemHandle() : null;
    }

    /**
     * An existing line is matched by id only. Otherwise a new line, whose id and name are both
     * lineId, is added to a working copy of the project area, and both are saved together;
     * saved[0] is the line because it is first in the array passed to save.
     */
    protected IDevelopmentLine findOrCreateDevelopmentLine(IProjectAreaHandle projectArea, String lineId, IProgressMonitor monitor) throws TeamRepositoryException {
        if (isInvalid(lineId)) {
            return null;
        }

        IAuditableClient auditableClient = getAuditableClient(projectArea);

        IProjectArea item = (IProjectArea) auditableClient.resolveAuditable(projectArea, ItemProfile.PROJECT_AREA_DEFAULT, monitor);
        List<IDevelopmentLine> developmentLines = auditableClient.resolveAuditablesPermissionAware(Arrays.asList(item.getDevelopmentLines()), ItemProfile.DEVELOPMENT_LINE_DEFAULT,
                monitor);

        for (IDevelopmentLine developmentLine : developmentLines) {
            if (developmentLine.getId().equals(lineId)) {
                return developmentLine;
            }
        }

        IProcessItemService processService = getProcessItemService(item);

        IProjectArea projectAreaCopy = (IProjectArea) item.getWorkingCopy();

        IDevelopmentLine devLine = createDevelopmentLine(lineId, projectArea);
        projectAreaCopy.addDevelopmentLine(devLine);

        IProcessItem[] saved = processService.save(new IProcessItem[] { devLine, projectAreaCopy }, monitor);
        return (IDevelopmentLine) saved[0];
    }

    private IDevelopmentLine createDevelopmentLine(String lineId, IProjectAreaHandle projectArea) {
        DevelopmentLine result = (DevelopmentLine) getProcessItemService(projectArea).createDevelopmentLine();
        result.setId(lineId);
        result.setName(lineId);
        result.setProjectArea(projectArea);
        result.setOrigin(projectArea.getOrigin());
        return result;
    }

    /**
     * Builds an unsaved iteration whose id doubles as its name, with the deliverable flag set; a
     * null parent makes it top-level.
     */
    private IIteration createIteration(String id, IIteration parent, IDevelopmentLineHandle developmentLine) {
        IIteration result = getProcessItemService(developmentLine).createIteration();
        result.setDevelopmentLine(developmentLine);
        result.setHasDeliverable(true);
        result.setParent(parent);
        result.setId(id);
        result.setName(id);

        return result;
    }

    /**
     * The child is added to a working copy of the parent, and both are saved in one call; index 1
     * of the result is the new iteration, following the array order.
     */
    private IIteration createIteration(String id, IIteration parent, IProgressMonitor monitor) throws TeamRepositoryException {
        IIteration iteration = createIteration(id, parent, parent.getDevelopmentLine());

        parent = (IIteration) parent.getWorkingCopy();
        parent.addChild(iteration);

        return (IIteration) getProcessItemService(parent).save(new IProcessItem[] { parent, iteration }, monitor)[1];
    }

    /**
     * Same as the child case, but the new iteration is registered on a working copy of the
     * development line instead of a parent iteration.
     */
    private IIteration createIteration(String id, IDevelopmentLine developmentLine, IProgressMonitor monitor) throws TeamRepositoryException {
        IIteration iterationCopy = createIteration(id, null, (IDevelopmentLineHandle) developmentLine.getItemHandle());

        IDevelopmentLine devLineCopy = (IDevelopmentLine) developmentLine.getWorkingCopy();
        devLineCopy.addIteration(iterationCopy);

        return (IIteration) getProcessItemService(developmentLine).save(new IProcessItem[] { devLineCopy, iterationCopy }, monitor)[1];
    }

    private IIteration findIteration(String id, List<IIteration> iterations) {
        for (IIteration current : iterations) {
            // The first iteration in list order whose id or name equals the segment is returned.
            if (current.getId().equals(id) || current.getName().equals(id)) {
                return current;
            }
        }

        return null;
    }

    private boolean isInvalid(String str) {
        if (str == null || str.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * For example, ["Main", "1.0"] becomes "/Main/1.0", the key format used by fIterations.
     */
    private String getPathAsString(List<String> path) {
        StringBuilder builder = new StringBuilder();

        for (String segment : path) {
            builder.append("/").append(segment);
        }

        return builder.toString();
    }

    /**
     * Set from the repository of the first handle passed; later calls return that same client
     * whatever handle they receive.
     */
    private IAuditableClient getAuditableClient(IItemHandle handle) {
        if (fAuditableClient == null) {
            fAuditableClient = (IAuditableClient) ((ITeamRepository) handle.getOrigin()).getClientLibrary(IAuditableClient.class);
        }
        return fAuditableClient;
    }

    private IProcessItemService getProcessItemService(IItemHandle handle) {
        if (fProcessItemService == null) {
            fProcessItemService = (IProcessItemService) ((ITeamRepository) handle.getOrigin()).getClientLibrary(IProcessItemService.class);
        }
        return fProcessItemService;
    }
}
