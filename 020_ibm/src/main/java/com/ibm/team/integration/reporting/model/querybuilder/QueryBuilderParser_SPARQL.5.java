/*
 * Builds the SPARQL graph pattern that links query resources to one filter or column property.
 * addGraphTripleForFilterOrColumn turns the property short id into a predicate and chooses how
 * enumeration values are dereferenced. For each graph resource it adds a triple (direct or through
 * an intermediate property), plus label, parent and BIND statements that compute the column value.
 * It skips this when findExistingPropertyStatement finds the same property already present. The
 * filterKind field decides whether an optional filtered property gets an extra "no value" union
 * branch.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

import com.hp.hpl.jena.sparql.vocabulary.FOAF;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import java.text.MessageFormat;
import java.util.List;
import java.util.Set;
import org.codehaus.jackson.JsonNode;

public class QueryBuilderParser_SPARQL extends QueryBuilderParser
	{
	
	/**
	 * Read when computing useUnion; only USE_VALUES turns on the union with a NOT EXISTS branch,
	 * and the field starts out null.
	 */
	private FilterKind filterKind = null;

	private enum FilterKind
		{
		ONE_FILTER, AFTER_PROPERTY, USE_VALUES
		}

	/**
	 * Appends 1, 2, ... to the name until it is free. For example, with {"?a", "?a1"} and "?a":
	 * "?a1" is taken, so the result is "?a2". The chosen name is not added to the set, so two
	 * calls with the same set return the same name.
	 */
	private String generateUniqueColumnVariable (Set<String> modifierVariables, String columnVariable)
		{
		if (modifierVariables.contains (columnVariable))
			{
			int suffix = 1;
			String newModifierVariable = columnVariable + suffix++;
			while (modifierVariables.contains (newModifierVariable))
				newModifierVariable = columnVariable + suffix++;
			columnVariable = newModifierVariable;
			}
		return columnVariable;
		}

	/**
	 * Returns the variable a filter should test when valueNode is given, otherwise the column
	 * variable. Every graph shares the variable computed from the first graph, so all graphs must
	 * use the same property naming.
	 */
	private String addGraphTripleForFilterOrColumn (List<Resource> graphs, String propertyId, JsonNode valueNode, boolean optional, SelectStatement modifierSubquery)
		{
		// dcterms:title is forced to Required even for optional columns; the title case on
		// oslc:Resource below relaxes this again per graph.
		QueryElementKind elementKind = optional && ! propertyId.equals ("dcterms:title") ? QueryElementKind.Optional : QueryElementKind.Required;
		String object = graphs.get (0).computePropertyVariable (propertyId);
		String predicate;

		IMetaType graphResourceType = graphs.get (0).getMetaType ();
		IMetaProperty graphResourceProperty = graphResourceType.getPropertyForShortId (propertyId, null);
		// One-element array used as an out-parameter. The null check below handles the case where
		// convertShortId leaves it empty.
		QueryStatement sourcePredicateUnion[] = new QueryStatement [1];
		predicate = convertShortId (propertyId, graphResourceProperty, sourcePredicateUnion, elementKind, false);
		
		String actualPredicate = predicate;

		// When a union statement was produced, the property is converted a second time as Required
		// into a separate array. The resulting predicate is used only to look for an existing
		// statement.
		if (sourcePredicateUnion[0] != null)
			{
			QueryStatement rangePredicateUnion[] = new QueryStatement [1];
			actualPredicate = convertShortId(propertyId, graphResourceProperty, rangePredicateUnion, QueryElementKind.Required, false);
		}

		// Properties whose type is foaf:Person are always dereferenced, whatever enum kind the
		// metamodel gives them.
		boolean isUserProperty = FOAF.Person.getURI().equals(graphResourceProperty.getTypeURI());

		IMetaProperty.EnumPropertyKind enumPropertyKind =
		        isUserProperty ? IMetaProperty.EnumPropertyKind.DEREF_VALUES : graphResourceProperty.getEnumPropertyKind();

		// For dereferenced kinds, the raw resource is bound to object_enumValue, so that the plain
		// object variable stays free for the display value computed by a later BIND.
		String actualObject =
		        (enumPropertyKind == IMetaProperty.EnumPropertyKind.DEREF_VALUES ||
		            enumPropertyKind == IMetaProperty.EnumPropertyKind.DEREF_TREE_VALUES) ? (object + "_enumValue") : object;

		boolean isUserValuekind = false;

		boolean isUserValueNot = false;
		// Only the first filter value is inspected. The operator is expected to be present
		// whenever a value is.
		if(isUserProperty && valueNode != null &&  valueNode.get (QueryBuilderConstants.filterValue) != null) {
			JsonNode values = valueNode.get (QueryBuilderConstants.filterValue);
			if(values.size() > 0)  {
				String textValue = values.get (0).getTextValue();
				String operator = valueNode.get (QueryBuilderConstants.filterOperator).getTextValue();
				// A value that does not start with "http" (for example "abc") is matched against
				// foaf:mbox rather than as a URI. Negated operators make that mbox triple
				// optional.
				isUserValuekind = textValue.indexOf ("http") != 0;
				isUserValueNot = operator.equals (QueryBuilderConstants.filterIsNot) || operator.equals (QueryBuilderConstants.filterIsNotAnyOf);
			}
		}

		String predicateValueVariable = actualObject;

   		boolean lookForStabeUri = false;
		boolean enumIsMergedShapeUri = false;
		if(valueNode != null) {

	        // With a filter on a dereferenced property, comparisons go to object_enumFilterValue.
	        // Type filters through oslc:instanceShape match the merged shape, and all others match
	        // the value itself or an owl:sameAs alias.
	        if (enumPropertyKind == IMetaProperty.EnumPropertyKind.DEREF_VALUES ||
	            enumPropertyKind == IMetaProperty.EnumPropertyKind.DEREF_TREE_VALUES) {

	                predicateValueVariable = object + "_enumFilterValue";

	                if(propertyId.equals("jrs:type") && predicate.equals("oslc:instanceShape")) {
	                    enumIsMergedShapeUri = true;
	                } else {
	                    lookForStabeUri = true;
	                }
			}
		}

		// The union is built only for an optional property that also has a filter, and only under
		// USE_VALUES.
		boolean useUnion = valueNode != null && optional && filterKind == FilterKind.USE_VALUES;

		// Non-null only when the property belongs to another type that exactly one property of
		// this type leads to; the triple then goes through that property.
		String throughPredicate = getIndirectPropertyId (graphResourceType, graphResourceProperty);

		for (Resource graph : graphs)
			{
			// A matching statement blocks a plain column. For a filter, it blocks only when its
			// text already contains the filter variable.
			QueryStatement existingStatement = findExistingPropertyStatement (graph, actualPredicate, throughPredicate);
            boolean addStatementToChart = existingStatement == null || valueNode != null;
            if(existingStatement != null && valueNode != null) {
                String stmtStr = existingStatement.toString();
                if(stmtStr.indexOf (predicateValueVariable) > 0)
                    addStatementToChart = false;
            }

			if(addStatementToChart) {
                boolean isTitle = false;
                // Titles of generic resources are read into object_tmp as optional, so that the
                // COALESCE below can fall back to the resource URI.
                if(predicate.equals ("dcterms:title") && graph.getDomainId ().equals ("oslc:Resource")) {
                    isTitle = true;
                    actualObject = object + "_tmp";
                    elementKind = QueryElementKind.Optional;
                }

                CompoundStatement noneclause = null;
                // Alternative branch for rows without the property: it binds the column to an
                // empty string and requires that no value exists.
                if(useUnion) {
                    elementKind = QueryElementKind.Required;
                    noneclause = new CompoundStatement(elementKind);
                    String bindSource = MessageFormat.format ("BIND( \"\" as {0})", actualObject);
                    noneclause.add (new QueryStatement(bindSource));
                    noneclause.add (sourcePredicateUnion[0]);
                    noneclause.add (new RdfTriple(graph.getConceptUriVariable (), predicate, actualObject + "_none", QueryElementKind.NotExists));
                }

                String broader = "skos:broader";

                // Iteration hierarchies are walked through process:parentIteration; all other
                // trees use skos:broader.
                if ("process:iteration".equals (predicate)) {
                    broader = "process:parentIteration";
                }
                String valueName = object + "_enumName";
                String qualifier = object + "_enumQualifier";
                String valueParent = object + "_enumParent";
                String valueParentUri = object + "_enumParentUri";
                // The "|" is a SPARQL property path alternative, so either label predicate
                // matches.
                String namePredicate = isUserProperty ? "foaf:name" : "rdfs:label|dcterms:title";

                QueryStatement bindStatement = new QueryStatement ("");
                String bindTemplate;

                CompoundStatement pqr = new CompoundStatement (elementKind);
                QueryStatement qr = null;

                // Two-hop pattern: concept to midVar through throughPredicate, then midVar to the
                // value through predicate.
                if (throughPredicate != null)
                    {
                    qr = new CompoundStatement (QueryElementKind.Required);
                    String midVar = graph.computePropertyVariable (throughPredicate);
                    ((CompoundStatement)qr).add (new RdfTriple (graph.getConceptUriVariable (), throughPredicate, midVar));
                    ((CompoundStatement)qr).add (new RdfTriple (midVar, predicate, actualObject));
                    }
                else
                    qr = new RdfTriple (graph.getConceptUriVariable (), predicate, actualObject);

                // The source union, if any, goes before the triple so both end up inside the same
                // group of kind elementKind.
                pqr.add (sourcePredicateUnion[0]);
                pqr.add (qr);

                CompoundStatement pr = new CompoundStatement (QueryElementKind.Optional);

                UnionStatement union = new UnionStatement ();
                UnionStatement enumValueIsHeaderMatchVariableNames = new UnionStatement ();

                // Cases follow the declaration order of EnumPropertyKind
                switch (enumPropertyKind.ordinal ())
                    {
                    // An ordinal above 3 matches no case, so nothing is added for that graph.
                    case 0:
                    case 1:
                        // values are used as they are
                        if (modifierSubquery != null)
                            modifierSubquery.add (pqr);
                        else if(useUnion) {
                            union.add (pqr);
                            union.add (noneclause);
                            graph.addGraphStatement (union, GraphInsertPosition.Compute, null);
                        }
                        else
                            graph.addGraphStatement (pqr, GraphInsertPosition.Compute, null);

                        // Example: with no title bound, COALESCE yields the concept URI, so the
                        // column is never empty.
                        if(isTitle) {
                            bindTemplate = "BIND( COALESCE({0}, {1}) as {2})";
                            String sr = MessageFormat.format (bindTemplate, actualObject, graph.getConceptUriVariable (), object);
                            bindStatement = new QueryStatement(sr);
                            graph.addBindStatement (bindStatement);
                        }
                        break;

                    case 2:
                        // DEREF_VALUES
                        if (isUserValuekind) {
                            QueryElementKind mboxKind = isUserValueNot ? QueryElementKind.Optional : QueryElementKind.Required;
                            pqr.add (new RdfTriple(actualObject, "foaf:mbox", predicateValueVariable, mboxKind));
                        } else if (lookForStabeUri) {
                            bindTemplate = "BIND({0} as {1})";
                            String sr = MessageFormat.format (bindTemplate, actualObject, predicateValueVariable);
                            enumValueIsHeaderMatchVariableNames.add(new QueryStatement (sr));
                            enumValueIsHeaderMatchVariableNames.add(new RdfTriple(actualObject, "owl:sameAs", predicateValueVariable));
                            pqr.add (enumValueIsHeaderMatchVariableNames);
                        } else if (enumIsMergedShapeUri) {
                            RdfTriple extractMergeUri = new RdfTriple(actualObject, "merge:mergeShape", predicateValueVariable);
                            pqr.add (extractMergeUri);
                        }

                        // Inside a modifier subquery only the matching pattern is needed, so no
                        // label lookup or display BIND is built. bindStatement then stays the
                        // empty statement.
                        if (modifierSubquery == null)
                            {
                            RdfTriple enumName = new RdfTriple(actualObject, namePredicate, valueName, QueryElementKind.Optional);
                            pqr.add (enumName);

                            // Display value: the label if found, else the enum URI, else the empty
                            // string.
                            bindTemplate = "BIND( IF(bound({0}), {0}, IF(bound({1}), {1}, \"\")) as {2})";
                            String sr = MessageFormat.format (bindTemplate, valueName, actualObject, object);
                            bindStatement = new QueryStatement (sr);
                            }

                        if (modifierSubquery != null)
                            modifierSubquery.add (pqr);
                        else if(useUnion) {
                            // In the union case the BIND sits inside the value branch, because the
                            // none branch binds its own empty string.
                            pqr.add (bindStatement);
                            union.add (pqr);
                            union.add (noneclause);
                            graph.addGraphStatement (union, GraphInsertPosition.Compute, null);
                        }
                        else
                            {
                            graph.addGraphStatement (pqr, GraphInsertPosition.Compute, null);
                            graph.addBindStatement (bindStatement);
                            }

                        break;

                    case 3:
                        // DEREF_TREE_VALUES
                        if(lookForStabeUri) {
                            // valueNode is non-null here, since lookForStabeUri is only set when a
                            // filter was given.
                            String filterOp = valueNode.get (QueryBuilderConstants.filterOperator).getTextValue();
                            // "In subtree" matches when the value or any ancestor along broader*
                            // (directly or through owl:sameAs) equals the filter value.
                            if (QueryBuilderConstants.filterIsInSubtree.equals (filterOp))  {
                                enumValueIsHeaderMatchVariableNames.add(new RdfTriple(actualObject, broader + "*", predicateValueVariable));
                                enumValueIsHeaderMatchVariableNames.add(new RdfTriple(actualObject, broader + "*/owl:sameAs", predicateValueVariable));
                                pqr.add (enumValueIsHeaderMatchVariableNames);
                            } else if (QueryBuilderConstants.filterIsNotInSubtree.equals (filterOp)) {

                                // "Not in subtree" keeps rows for which no ancestor equals any
                                // listed value. It uses a separate _tmp variable so that NOT
                                // EXISTS does not bind the outer filter variable.
                                CompoundStatement notExistClause = new CompoundStatement (QueryElementKind.NotExists);

                                String precountPredicateValueVariable = predicateValueVariable + "_tmp";

                                enumValueIsHeaderMatchVariableNames.add(new RdfTriple(actualObject, broader + "*", precountPredicateValueVariable));
                                enumValueIsHeaderMatchVariableNames.add(new RdfTriple(actualObject, broader + "*/owl:sameAs", precountPredicateValueVariable));
                                notExistClause.add (enumValueIsHeaderMatchVariableNames);

                                JsonNode values = valueNode.get (QueryBuilderConstants.filterValue);
                                // For values ["a","b"] this yields FILTER(?v_tmp = <a> || ?v_tmp =
                                // <b>), with each value percent-encoded first.
                                StringBuilder filterStatement = new StringBuilder( "FILTER(");
                                for(int i = 0; i < values.size(); i++) {
                                    if(i > 0)
                                        filterStatement.append (" || ");
                                    filterStatement.append (precountPredicateValueVariable + " = <" + encodeIriReference (values.get(i).getTextValue()) + ">");
                                }
                                filterStatement.append (')');
                                notExistClause.add (new QueryStatement (filterStatement.toString ()));
                                CompoundStatement compound = new CompoundStatement (QueryElementKind.Required);
                                compound.add (notExistClause);
                                bindTemplate = "BIND({0} as {1})";
                                String sr = MessageFormat.format (bindTemplate, actualObject, predicateValueVariable);
                                compound.add (new QueryStatement (sr.toString ()));
                                pqr.add (compound);

                            } else {
                                StringBuilder filterStatement = new StringBuilder( "BIND (" + actualObject + " AS " + predicateValueVariable + ")" );
                                enumValueIsHeaderMatchVariableNames.add(new QueryStatement (filterStatement.toString ()));
                                enumValueIsHeaderMatchVariableNames.add(new RdfTriple(actualObject, "owl:sameAs", predicateValueVariable));
                                pqr.add (enumValueIsHeaderMatchVariableNames);
                            }
                        }

                        // Unlike the flat case, the name triple is required here, while the parent
                        // link and its title are grouped as optional.
                        if (modifierSubquery == null)
                            {
                            RdfTriple enumName = new RdfTriple(actualObject, namePredicate, valueName);
                            RdfTriple enumRqmQualifier = new RdfTriple(actualObject, "dcterms:subject", qualifier, QueryElementKind.Optional);
                            pr.add (new RdfTriple(actualObject, broader, valueParentUri));
                            pr.add (new RdfTriple(valueParentUri, "dcterms:title", valueParent));
                            if("skos:broader".equals (broader))
                                pr.add (new RdfTriple(valueParentUri, broader, valueParentUri + "_ignore"));

                            pqr.add (enumName);
                            pqr.add (enumRqmQualifier);
                            pqr.add (pr);

                            // Qualifier first: name "/" qualifier. Otherwise parent "/" name; for
                            // example, parent "Release 1" and name "Sprint 2" give "Release
                            // 1/Sprint 2". Otherwise just the name, or "".
                            bindTemplate = "BIND( IF(bound({2}), concat( str({0}),  \"/\", str({2})), IF(bound({1}), concat(str({1}),  \"/\", str({0})), IF(bound({0}), {0}, \"\"))) as {3})";
                            String sr = MessageFormat.format (bindTemplate, valueName, valueParent, qualifier, object);
                            bindStatement = new QueryStatement (sr);
                            }

                        if (modifierSubquery != null)
                            modifierSubquery.add (pqr);
                        else if(useUnion) {
                            pqr.add (bindStatement);
                            union.add (pqr);
                            union.add (noneclause);
                            graph.addGraphStatement (union, GraphInsertPosition.Compute, null);
                        }
                        else
                            {
                            graph.addGraphStatement (pqr, GraphInsertPosition.Compute, null);
                            graph.addBindStatement (bindStatement);
                            }

                        break;
                    }
				}
			}
		// A filter caller gets the variable the filter must compare; a column caller gets the
		// display variable.
		return valueNode != null ? predicateValueVariable : object;
		}


	// Percent-encodes the characters that may not appear inside a SPARQL IRI reference
	private static String encodeIriReference (String iri)
		{
		// Null passes straight through; an empty string yields an empty string.
		if (iri == null)
			return null;
		StringBuilder encoded = new StringBuilder (iri.length ());
		for (int i = 0; i < iri.length (); i++)
			{
			char c = iri.charAt (i);
			// Control characters, space and the listed delimiters become %XX in upper-case hex,
			// for example "a b" becomes "a%20b". Characters above 0x20 that are not listed,
			// including non-ASCII, stay unchanged.
			if (c <= 0x20 || "<>\"{}|^`\\".indexOf (c) >= 0)
				encoded.append (String.format ("%%%02X", (int) c));
			else
				encoded.append (c);
			}
		return encoded.toString ();
		}

	/**
	 * Returns null unless the property's owner is a different, non-super type of the resource and
	 * exactly one property of the resource type is returned for the owner's URI. Zero or several
	 * candidates give no hop.
	 */
	private String getIndirectPropertyId (IMetaType graphResourceType, IMetaProperty graphResourceProperty)
	{
		String indirectPropertyId = null;
		if (graphResourceProperty.getOwner () != null &&
			! graphResourceProperty.getOwner ().equals (graphResourceType) &&
			! graphResourceType.getSuperTypes ().contains (graphResourceProperty.getOwner ()))
			{
			List<IMetaProperty> pr = graphResourceType.getPropertiesForType (null, graphResourceProperty.getOwner ().getURI ());
			if (pr.size () == 1)
				indirectPropertyId = pr.get (0).getShortID ();
			}
		return indirectPropertyId;
	}
	


	/**
	 * Only Compute is passed in this code.
	 */
	private enum GraphInsertPosition
		{
		AtStart, Compute, Append
		}

	/**
	 * Kind of a triple or group: plain, OPTIONAL or NOT EXISTS.
	 */
	private enum QueryElementKind
		{
		Required, Optional, NotExists
		}

	/**
	 * Searches the graph's top-level statements in order and returns the first match, or null.
	 */
	private QueryStatement findExistingPropertyStatement (Resource graph, String propertyId, String nestingPropertyId)
		{
		for (QueryStatement graphStatement : graph.getGraphStatements (false))
			{
			QueryStatement propStatement = findNestedPropertyStatement (graphStatement, graph.getConceptUriVariable (), propertyId, nestingPropertyId);
			if (propStatement != null)
				return propStatement;
			}
		return null;
		}

	// Returns the triple, or the compound holding it, that assigns propertyId to conceptUri
	private QueryStatement findNestedPropertyStatement (QueryStatement statement, String conceptUri, String propertyId, String indirectPropertyId)
		{
		// A triple matches only on both predicate and subject, so the same predicate on another
		// variable does not count.
		if (statement instanceof RdfTriple)
			{
			RdfTriple triple = (RdfTriple) statement;
			if (triple.propertyId.equals (propertyId) && triple.subject.equals (conceptUri))
				return triple;
			}
		else
			{
			// Inside a union, the matching member is returned, not the union.
			if (statement instanceof UnionStatement)
				{
				UnionStatement union = (UnionStatement) statement;
				for (QueryStatement s : union.statements)
					{
					QueryStatement propStatement = findNestedPropertyStatement (s, conceptUri, propertyId, indirectPropertyId);
					if (propStatement != null)
						return propStatement;
					}
				return null;
				}
			if (statement instanceof CompoundStatement)
				{
				CompoundStatement compound = (CompoundStatement) statement;
				// Recognises a two-triple through pattern: the first triple leads from the concept
				// via the indirect property to a middle variable. A second search, using that
				// variable as subject, finds the property triple, and the whole compound is
				// returned.
				if (indirectPropertyId != null && compound.statements.size () == 2
						&& compound.statements.get (0) instanceof RdfTriple
						&& compound.statements.get (1) instanceof RdfTriple
						&& findNestedPropertyStatement (compound.statements.get (0), conceptUri, indirectPropertyId, null) != null)
					{
					RdfTriple nestedProperty = (RdfTriple) compound.statements.get (0);
					if (findNestedPropertyStatement (compound, nestedProperty.object, propertyId, null) != null)
						return compound;
					}
				// Any direct match nested in a compound returns the compound itself, so callers
				// see the full group.
				for (QueryStatement s : compound.statements)
					{
					QueryStatement propStatement = findNestedPropertyStatement (s, conceptUri, propertyId, indirectPropertyId);
					if (propStatement != null)
						return compound;
					}
				return null;
				}
			}
		// Statements that are neither triples, unions nor compounds never match.
		return null;
		}

	}
