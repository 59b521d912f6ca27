/*
 * Turns report resources into SPARQL graph-pattern text. Each Resource keeps an ordered list of
 * QueryStatement objects (plain text, RdfTriple or compound) plus separate bind statements.
 * appendStatements writes them into a StringBuilder, wrapping optional resources in an OPTIONAL
 * block and nesting the next path resource inside it. The constructor seeds the rdf:type triple
 * and the version-resolution statements. Version statements stay at the tail of the list through
 * keepCount, and every later insert is placed before them. The outer prefixes map and
 * configuration are shared by all nested instances, and both addProjectFilteringStatements and
 * appendStatements act only once per resource.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.metamodel.IProject;
import com.ibm.team.integration.reporting.model.filters.LimitScopeFilterItem;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QueryBuilderParser_SPARQL extends QueryBuilderParser {

    /**
     * Compared against a resource's meta type and its super types in
     * addProjectFilteringStatements; while null, the configuration-specific project extraction is
     * never used.
     */
    private IMetaType configuration = null;
    /**
     * Each matching character is replaced by an underscore in computePropertyVariable, one
     * character for one, so string indices computed on the unreplaced id still line up.
     */
    private static String REGEX_INVALID_VAR_CHARS = "[#%:.-]"; //$NON-NLS-1$
    /**
     * Matches a whole string that contains a '#'; RdfTriple uses it to detect a local name that
     * cannot stay in prefixed form.
     */
    private static String REGEX_INVALID_PROPERTY_ID_CHARS = ".*[#].*"; //$NON-NLS-1$
    /**
     * Shared by every Resource and RdfTriple of this parser; RdfTriple reads the value stored
     * under a prefix and prepends it to the local name when building a bracketed IRI.
     */
    private Map<String, String> prefixes = new HashMap<String, String>();

    /**
     * Chooses where addGraphStatement puts a new statement relative to the list start, the first
     * non-required statement, or an existing statement.
     */
    private enum GraphInsertPosition {
        AtStart,
        Compute,
        Append
    }

    /**
     * Decides how QueryStatement.appendStatement wraps its text: Required is written bare,
     * Optional inside OPTIONAL { }, and NotExists inside FILTER NOT EXISTS { }.
     */
    private enum QueryElementKind {
        Required,
        Optional,
        NotExists
    }

    /**
     * One piece of a graph pattern: raw SPARQL text plus the kind that decides its wrapper when
     * rendered.
     */
    private class QueryStatement {
        private String statement;
        private QueryElementKind kind;

        public QueryStatement(String statement) {
            this(statement, QueryElementKind.Required);
        }

        public QueryStatement(String statement, QueryElementKind kind) {
            setStatement(statement);
            this.kind = kind;
        }

        public void setStatement(String statement) {
            this.statement = statement;
        }

        public QueryElementKind getStatementKind() {
            return kind;
        }

        protected void setStatementKind(QueryElementKind newKind) {
            kind = newKind;
        }

        /**
         * Text and kind must both match; addGraphStatement and addBindStatement rely on this to
         * find an anchor statement and to skip duplicates.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof QueryStatement) {
                QueryStatement that = (QueryStatement) obj;
                if (this.statement.equals(that.statement) && this.kind == that.kind) {
                    return true;
                }
                return false;
            }
            return false;
        }

        /**
         * Starts with appendNewline at the given indent, so each statement begins on its own line.
         */
        public void appendStatement(StringBuilder query, int numSpaces) {
            appendNewline(query, numSpaces);
            if (kind == QueryElementKind.Required) {
                query.append(statement);
            } else if (kind == QueryElementKind.NotExists) {
                query.append("FILTER NOT EXISTS {").append(statement).append("}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else {
                query.append("OPTIONAL {").append(statement).append("}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }

        /**
         * Renders with zero indent, giving the same text that would appear in the query.
         */
        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            appendStatement(result, 0);
            return result.toString();
        }
    }

    /**
     * A single triple whose text is subject, predicate and object joined by spaces and ending in a
     * period, for example "?a_uri rdf:type oslc:Resource.".
     */
    private class RdfTriple extends QueryStatement {
        String subject;
        String propertyId;
        String object;

        public RdfTriple(String subject, String propertyId, String object) {
            this(subject, propertyId, object, QueryElementKind.Required);
        }

        public RdfTriple(String subject, String propertyId, String object, QueryElementKind kind) {
            super(subject + ' ' + propertyId + ' ' + object + '.', kind);
            this.subject = subject;
            this.propertyId = propertyId;
            this.object = object;

            // Add prefix if applicable
            int colonInd = propertyId.indexOf(":"); //$NON-NLS-1$
            // A colon at index 0 or no colon at all skips prefix handling, so only a non-empty
            // prefix is registered.
            if (colonInd > 0) {
                String prefix = propertyId.substring(0, colonInd);
                addPrefix(prefix);

                String postfix = propertyId.substring(colonInd + 1);
                // For "ns:foo#bar" the postfix "foo#bar" contains '#', so the statement text is
                // rebuilt with the predicate written as '<', the value stored for "ns", "foo#bar"
                // and '>'.
                if (postfix.matches(REGEX_INVALID_PROPERTY_ID_CHARS)) {
                    String predicate = new StringBuilder(String.valueOf(prefixes.get(prefix))).append(postfix).toString();
                    setStatement(subject + " <" + predicate + "> " + object + '.'); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
    }

    /**
     * Collects every statement for one queried resource type and renders them as one block,
     * optionally wrapped and with the next path resource nested inside.
     */
    private class Resource {
        // {0} = conceptUri
        // {1} = versionUri
        private static final String VERSION_URI_format = "{1} dcterms:isVersionOf {0}; rdf:type oslc_config:VersionResource."; //$NON-NLS-1$
        // {0} = resourceVar
        // {1} = conceptUri
        // {2} = versionUri
        private static final String VERSION_BIND_format = "BIND( IF (bound({2}), concat(str({1}), \"?oslc_config.context=\"), {1}) as {0})"; //$NON-NLS-1$
        // {0} = projectAreaVar
        private static final String ARCHIVED_PROJECT_FILTER_format = "FILTER( !bound({0}) || NOT EXISTS'{' {0} oslc:archived true. '}')"; //$NON-NLS-1$
        // {0} = conceptUri
        // {1} = projectAreaVar
        private static final String EXTRACT_CONFIG_PROJECT_format = "{0} oslc_config:component {0}_component. {0}_component process:projectArea {1}."; //$NON-NLS-1$

        private String domainId;
        private String domainLabel;
        private IMetaType metaType;
        private QueryElementKind resourceKind;
        /**
         * Base name from computeResourceVariable; conceptUri and versionUri are derived from it by
         * adding "_uri" and "_ver".
         */
        String resourceVar;
        String conceptUri;
        String versionUri;
        /**
         * One-shot guard so repeated calls to addProjectFilteringStatements add no second project
         * extract or filter.
         */
        private boolean addProjectFiltersToGraph = true;
        /**
         * One-shot guard for appendStatements so a resource reached by several paths is written
         * once; toString resets it temporarily.
         */
        protected boolean addGraphStatementsToQuery = true;

        // The last keepCount entries are the version statements
        private List<QueryStatement> graphStatements = new ArrayList<QueryStatement>();
        /**
         * Number of trailing graphStatements entries reserved for version statements;
         * addGraphStatement inserts before them by default, and getGraphStatements(false) leaves
         * them out.
         */
        private int keepCount = 0;
        /**
         * Rendered after the graph statements but kept out of graphStatements, so keepCount and
         * getGraphStatements do not see it.
         */
        private QueryStatement tempGraphStatement = null;
        /**
         * Only the first resource handed to addNextResourceInPath is kept and rendered inside this
         * block.
         */
        private Resource nextPathResource = null;
        /**
         * Kept apart from the graph statements and not written by appendStatements; callers read
         * them through getBindStatements.
         */
        private List<QueryStatement> bindStatements = new ArrayList<QueryStatement>();
        /**
         * Maps a property id to its variable name so each property gets one variable per resource.
         */
        private Map<String, String> propertyVars = new HashMap<String, String>();

        /**
         * Order matters: the type triple is appended while keepCount is still 0, then
         * addVersionStatements appends the version statement last and marks it as kept.
         */
        public Resource(String domainId, String domainLabel, IMetaType metaType) {
            resourceVar = computeResourceVariable(domainId, domainLabel);
            conceptUri = resourceVar + "_uri"; //$NON-NLS-1$
            versionUri = resourceVar + "_ver"; //$NON-NLS-1$
            this.domainId = domainId;
            this.domainLabel = domainLabel;
            this.metaType = metaType;
            resourceKind = QueryElementKind.Required;

            // Add specified prefix
            int colonIndex = domainId.indexOf(":"); //$NON-NLS-1$
            if (colonIndex > 0) {
                addPrefix(domainId.substring(0, colonIndex));
            }

            // By default, add rdf:type triple
            if (!domainId.equals("oslc:Resource") && !domainId.equals("oslc:Reference")) { //$NON-NLS-1$ //$NON-NLS-2$
                addGraphStatement(getRdfTypeTriple(), GraphInsertPosition.Append, null);
            }
            addVersionStatements();

            // Add standard prefixes
            addPrefix("rdf"); //$NON-NLS-1$
            addPrefix("rdfs"); //$NON-NLS-1$
            addPrefix("dcterms"); //$NON-NLS-1$
            addPrefix("merge"); //$NON-NLS-1$
            addPrefix("oslc"); //$NON-NLS-1$
            addPrefix("oslc_config"); //$NON-NLS-1$
            addPrefix("owl"); //$NON-NLS-1$
            addPrefix("process"); //$NON-NLS-1$
            addPrefix("skos"); //$NON-NLS-1$
            addPrefix("xsd"); //$NON-NLS-1$
        }

        /**
         * Adds an optional pattern linking the version variable to the concept variable, and a
         * bind that sets the resource variable to the concept URI with "?oslc_config.context="
         * appended when a version is bound, or to the concept URI itself otherwise.
         */
        protected void addVersionStatements() {
            // Add statements to resolve oslc_config context
            String versionUri = resourceVar + "_ver"; //$NON-NLS-1$
            // Inserted at size minus keepCount before the counter is raised, so it lands at the
            // very end and becomes the kept tail.
            String uriStatement = MessageFormat.format(VERSION_URI_format, conceptUri, versionUri);
            addGraphStatement(new QueryStatement(uriStatement, QueryElementKind.Optional), GraphInsertPosition.Append,
                    null);
            ++keepCount;

            String bindStatement = MessageFormat.format(VERSION_BIND_format, resourceVar, conceptUri, versionUri);
            addBindStatement(new QueryStatement(bindStatement, QueryElementKind.Required));
        }

        public String getDomainId() {
            return domainId;
        }

        public String getDomainLabel() {
            return domainLabel;
        }

        /**
         * Picks one of three type constraints from the meta model kind; any case not handled below
         * falls back to a plain "rdf:type" triple on the domain id.
         */
        public QueryStatement getRdfTypeTriple() {
            QueryStatement rdfTypeTriple = null;
            String typePredicate = "rdf:type"; //$NON-NLS-1$
            String typeId = getDomainId();

            // Merged shapes need two joined triples: the concept has an instance shape, and that
            // shape is a merge of the meta type's shape.
            if (metaType != null && metaType.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_MergedShape) {
                // @formatter:off
                /* Compound statement
                 *   concpetUri oslc:instanceShape instanceShapeVar.
                 *   instanceShapeVar merge:mergeShape metaType_URI
                 */
                // @formatter:on
                String instanceShapeVar = getConceptUriVariable() + "_instanceShape"; //$NON-NLS-1$
                CompoundStatement rdfTypeCompound = new CompoundStatement(QueryElementKind.Required);
                rdfTypeCompound.add(new RdfTriple(getConceptUriVariable(), "oslc:instanceShape", instanceShapeVar)); //$NON-NLS-1$

                typeId = convertShortId(typeId, metaType, null, null, false);
                // If the converted id contains '#', '.', '~' or ":-" it is not used as a prefixed
                // name, and the meta type URI in angle brackets is written instead.
                if (typeId.indexOf('#') >= 0 || typeId.indexOf('.') >= 0 || typeId.indexOf('~') >= 0
                        || typeId.indexOf(":-") >= 0) { //$NON-NLS-1$
                    typeId = new StringBuilder(String.valueOf('<')).append(metaType.getURI()).append('>').toString();
                }
                rdfTypeCompound.add(new RdfTriple(instanceShapeVar, "merge:mergeShape", typeId)); //$NON-NLS-1$
                rdfTypeTriple = rdfTypeCompound;
            } else if (metaType != null && (metaType.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_ResourceShape
                    || metaType.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_MetricShape)) {
                // Resource and metric shapes are matched through the instance shape rather than
                // rdf:type; here only a '#' past index 0 forces the bracketed URI.
                typePredicate = "oslc:instanceShape"; //$NON-NLS-1$
                typeId = convertShortId(typeId, metaType, null, null, false);
                if (typeId.indexOf('#') > 0) {
                    typeId = new StringBuilder(String.valueOf('<')).append(metaType.getURI()).append('>').toString();
                }
            } else if (typeId.equals("rtc_cm:WorkItem")) { //$NON-NLS-1$
                // Remove type constraint
                typePredicate = "rtc_cm:type"; //$NON-NLS-1$
                typeId = new StringBuilder(getConceptUriVariable()).append("_ignoreWIType").toString(); //$NON-NLS-1$
            }

            if (rdfTypeTriple == null) {
                rdfTypeTriple = new RdfTriple(getConceptUriVariable(), typePredicate, typeId);
            }
            return rdfTypeTriple;
        }

        /**
         * Runs once per resource. A project is kept when it is null, when ANY is among the
         * required types, or when one of its types (plus the GC type if it supports
         * configurations) is required. It then inserts a project-area extract and, when no project
         * scope is given, a filter excluding archived project areas; otherwise it adds a scope
         * filter.
         */
        public void addProjectFilteringStatements(Map<String, IProject> projectUris, ReportFilterItems dynamicFilters) {
            if (!addProjectFiltersToGraph)
                return;

            addProjectFiltersToGraph = false;
            Set<String> requiredProjectTypes = metaType.getMetaModel().getRequiredProjectTypes();
            List<String> validProjectUris = new ArrayList<String>();

            for (String projectUri : projectUris.keySet()) {
                IProject project = projectUris.get(projectUri);
                if (project == null || requiredProjectTypes.contains(QueryBuilderConstants.PROJECT_TYPE_ANY)) {
                    validProjectUris.add(projectUri);
                    continue;
                }
                List<String> projectTypes = project.getProjectTypes();
                if (project.getConfigSupport().equals(IProject.ConfigSupport.Config)) {
                    // Adds to the list returned by getProjectTypes, so the GC type is matched like
                    // any other project type.
                    projectTypes.add(QueryBuilderConstants.PROJECT_TYPE_GC);
                }
                for (String projectType : projectTypes) {
                    if (requiredProjectTypes.contains(projectType)) {
                        validProjectUris.add(projectUri);
                        break;
                    }
                }
            }

            // Setup extract of projectArea
            QueryElementKind projectExtractKind = projectUris.size() == 0 ? QueryElementKind.Optional
                    : QueryElementKind.Required;
            String projectAreaVar = resourceVar + "_paUri"; //$NON-NLS-1$
            QueryStatement extractProject = null;

            // Configurations require special handling
            if (configuration != null && (getMetaType().equals(configuration)
                    || getMetaType().getAllSuperTypes().contains(configuration))) {
                CompoundStatement projectCompound = new CompoundStatement(projectExtractKind);
                projectCompound.add(new QueryStatement( //
                        MessageFormat.format(EXTRACT_CONFIG_PROJECT_format, getConceptUriVariable(), projectAreaVar)));
                extractProject = projectCompound;
            } else {
                // Version resources, generic resources and references get no project extract and
                // therefore no project filter.
                if (!domainId.equals("oslc_config:VersionResource")//$NON-NLS-1$
                        && !domainId.equals("oslc:Resource") //$NON-NLS-1$
                        && !domainId.equals("oslc:Reference")) { //$NON-NLS-1$
                    extractProject = getProjectExtractStatement(projectExtractKind, projectAreaVar);
                }
            }

            if (extractProject != null) {
                // Add project extract statement
                addGraphStatement(extractProject,
                        validProjectUris.size() > 0 ? GraphInsertPosition.AtStart : GraphInsertPosition.Compute, null);

                if (projectUris.size() == 0) {
                    // Add filter to restrict projectArea to not be archived
                    QueryStatement projectFilter = new QueryStatement(
                            MessageFormat.format(ARCHIVED_PROJECT_FILTER_format, projectAreaVar));
                    // Anchored on the extract, so the filter sits directly after it and refers to
                    // an already bound variable.
                    addGraphStatement(projectFilter, GraphInsertPosition.Append, extractProject);
                } else {
                    // Add dynamic filter on this resource type
                    LimitScopeFilterItem dynamicProjectFilter = dynamicFilters.getGlobalDynamicProjectFilter();
                    if (dynamicProjectFilter != null) {
                        dynamicProjectFilter.addResourceType(metaType);
                    }

                    // Only required or optional resources get the project scope filter
                    if (resourceKind != QueryElementKind.Required && resourceKind != QueryElementKind.Optional)
                        return;

                    StringBuilder filterStmt = new StringBuilder("FILTER("); //$NON-NLS-1$
                    // With no valid project the filter is "!bound(var)"; with one it is
                    // "var=<uri>"; with uris a and b it is "var IN (<a>, <b>)", each item after
                    // the first on a new indented line.
                    if (validProjectUris.size() <= 0) {
                        filterStmt.append("!bound(").append(projectAreaVar).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
                    } else if (validProjectUris.size() == 1) {
                        filterStmt.append(projectAreaVar).append("=<").append(validProjectUris.get(0)).append('>'); //$NON-NLS-1$
                    } else {
                        filterStmt.append(projectAreaVar).append(" IN ("); //$NON-NLS-1$
                        for (int i = 0; i < validProjectUris.size(); ++i) {
                            if (i > 0) {
                                filterStmt.append(",\n            "); //$NON-NLS-1$
                            }
                            filterStmt.append("<").append(validProjectUris.get(i)).append(">"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        filterStmt.append(')');
                    }
                    filterStmt.append(')');
                    // Add filter as part of graph statement
                    QueryStatement projectFilter = new QueryStatement(filterStmt.toString());
                    addGraphStatement(projectFilter, GraphInsertPosition.Append, extractProject);
                }
            }
        }

        /**
         * Protected so a subclass can supply another extract; here it is one triple from the
         * concept variable to the project-area variable, carrying the given kind.
         */
        protected QueryStatement getProjectExtractStatement(QueryElementKind projectExtractKind, String projectAreaVar) {
            return new RdfTriple(getConceptUriVariable(), "process:projectArea", projectAreaVar, projectExtractKind);
        }

        /**
         * Required takes any new kind. NotExists drops to Optional for any other kind; for example
         * NotExists then Required gives Optional. Optional never changes again.
         */
        public void setResourceKind(QueryElementKind newKind) {
            switch (resourceKind) {
            case Required:
                resourceKind = newKind;
                break;
            case NotExists:
                if (newKind != QueryElementKind.NotExists) {
                    resourceKind = QueryElementKind.Optional;
                }
                break;
            default:
                break;
            }
        }

        public QueryElementKind getResourceKind() {
            return resourceKind;
        }

        public IMetaType getMetaType() {
            return metaType;
        }

        public String getVariableName() {
            return resourceVar;
        }

        public String getConceptUriVariable() {
            return conceptUri;
        }

        public String getVersionUriVariable() {
            return versionUri;
        }

        /**
         * The first name stored for a property wins, prefixed with '?'; null arguments are
         * ignored.
         */
        public void savePropertyVariable(String propertyId, String variableName) {
            if (propertyId == null || variableName == null)
                return;
            String variable = propertyVars.get(propertyId);
            if (variable == null) {
                variable = '?' + variableName;
                propertyVars.put(propertyId, variable);
            }
        }

        /**
         * Takes the id after the first ':' or, failing that, the last '/'. With resource variable
         * R, "dcterms:title" gives "R_title". If that name is taken, "R_title1", then "R_title2"
         * are tried. The result is cached for the property id.
         */
        public String computePropertyVariable(String propertyId) {
            String propertyVariable = propertyVars.get(propertyId);
            if (propertyVariable == null) {
                int index = propertyId.indexOf(':');
                if (index < 0) {
                    index = propertyId.lastIndexOf('/');
                }
                // Replace invalid SPARQL variable chars with underscore
                String tempId = propertyId.replaceAll(REGEX_INVALID_VAR_CHARS, "_"); //$NON-NLS-1$
                String variable = new StringBuilder(String.valueOf(getVariableName())).append('_')
                        .append(tempId.substring(index + 1)).toString();
                propertyVariable = variable;
                int counter = 1;
                // Is variableName already in use?
                while (propertyVars.values().contains(propertyVariable)) {
                    propertyVariable = new StringBuilder(variable).append(counter++).toString();
                }
                propertyVars.put(propertyId, propertyVariable);
                return propertyVariable;
            }
            return propertyVariable;
        }

        public boolean isOptional() {
            if (resourceKind == QueryElementKind.Optional) {
                return true;
            }
            return false;
        }

        /**
         * Later calls are ignored once a next resource is set, so a block nests at most one path
         * continuation.
         */
        public void addNextResourceInPath(Resource nextResource) {
            if (nextPathResource == null) {
                nextPathResource = nextResource;
            }
        }

        /**
         * Null and duplicate statements (equal text and kind) are skipped, keeping insertion
         * order.
         */
        public void addBindStatement(QueryStatement statement) {
            if (statement != null && !bindStatements.contains(statement)) {
                bindStatements.add(statement);
            }
        }

        /**
         * Returns the live list, so callers' changes affect this resource.
         */
        public List<QueryStatement> getBindStatements() {
            return bindStatements;
        }

        public void setTempGraphStatement(QueryStatement statement) {
            this.tempGraphStatement = statement;
        }

        /**
         * The default position is just before the kept tail. Append after a found existing
         * statement goes right after it, and AtStart goes to index 0 or just before the found
         * statement. Compute with a Required statement goes before the first non-required one. For
         * example [typeTriple, versionStmt] with keepCount 1 and Append with no anchor gives
         * [typeTriple, new, versionStmt].
         */
        public void addGraphStatement(QueryStatement statement, GraphInsertPosition posIndicator,
                QueryStatement existingStatement) {
            if (statement == null)
                return;

            int existingPos = -1;
            if (existingStatement != null) {
                for (int i = 0; i < graphStatements.size(); ++i) {
                    if (graphStatements.get(i).equals(existingStatement)) {
                        existingPos = i;
                        break;
                    }
                }
            }

            int insertPos = graphStatements.size() - keepCount;
            if (posIndicator == GraphInsertPosition.Append && existingPos >= 0) {
                // Insert after existing statement
                insertPos = existingPos + 1;
            } else if (posIndicator == GraphInsertPosition.AtStart) {
                // Insert at top of list
                insertPos = (existingPos < 0) ? 0 : existingPos;
            } else if (posIndicator == GraphInsertPosition.Compute
                    && statement.getStatementKind() == QueryElementKind.Required) {
                // Find first non-required statement and insert before it
                for (int i = 0; i < graphStatements.size(); ++i) {
                    if (graphStatements.get(i).getStatementKind() != QueryElementKind.Required) {
                        insertPos = i;
                        break;
                    }
                }
            }

            graphStatements.add(insertPos, statement);
        }

        /**
         * Returns a new list; with false it omits the trailing keepCount version statements.
         */
        public List<QueryStatement> getGraphStatements(boolean includeKeepStatements) {
            List<QueryStatement> statements = new ArrayList<QueryStatement>();
            if (!includeKeepStatements) {
                int num = graphStatements.size() - keepCount;
                for (int i = 0; i < num; ++i) {
                    statements.add(graphStatements.get(i));
                }
                return statements;
            }
            statements.addAll(graphStatements);
            return statements;
        }

        /**
         * Writes nothing for a NotExists resource or when only kept statements exist. Optional
         * resources open an OPTIONAL block indented two more spaces, and the next path resource is
         * written inside that block so it shares the optional scope.
         */
        public void appendStatements(StringBuilder query, int numSpaces) {
            if (!addGraphStatementsToQuery)
                return;
            addGraphStatementsToQuery = false;

            // Do not add statements if resource is filtered out
            if (resourceKind == QueryElementKind.NotExists
                    || graphStatements.size() <= keepCount)
                return;

            if (isOptional()) {
                appendNewline(query, numSpaces);
                query.append("OPTIONAL {"); //$NON-NLS-1$
                numSpaces += 2;
            }
            for (QueryStatement statement : graphStatements) {
                statement.appendStatement(query, numSpaces);
            }
            if (tempGraphStatement != null) {
                tempGraphStatement.appendStatement(query, numSpaces);
            }

            if (nextPathResource != null) {
                // Append the next resource in the path inside this block
                nextPathResource.appendStatements(query, numSpaces);
            }

            if (isOptional()) {
                numSpaces -= 2;
                appendNewline(query, numSpaces);
                query.append("}"); //$NON-NLS-1$
            }
        }

        /**
         * Forces rendering even after the resource was already written, then restores this
         * resource's own flag.
         */
        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            boolean saveAddGraphStatementsToQuery = addGraphStatementsToQuery;
            addGraphStatementsToQuery = true;
            appendStatements(result, 0);
            addGraphStatementsToQuery = saveAddGraphStatementsToQuery;
            return result.toString();
        }
    }

    /**
     * Holds resources in the order they were added.
     */
    private class ResourceGroup extends Group {
        private List<Resource> resources;

        private ResourceGroup() {
            this.resources = new ArrayList<Resource>();
        }

        public List<Resource> getResources() {
            return resources;
        }

        public void addResource(Resource resource) {
            resources.add(resource);
        }
    }

    private enum ReversibleLinkType {
        BIDIRECTIONAL,
        SRC_INCOMING,
        SRC_OUTGOING,
        REV_INCOMING,
        REV_OUTGOING
    }

}
