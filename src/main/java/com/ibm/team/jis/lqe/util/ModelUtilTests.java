/*
 * Checks that ModelUtil can serialize a Jena model to bytes and read it back without losing any
 * statements.
 */
package com.ibm.team.jis.lqe.util;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import org.junit.Assert;
import org.junit.Test;

public class ModelUtilTests {

    @Test
    public void testRoundTripSerialization() {
        // Builds a small model of RDF and RDFS vocabulary triples, so several subjects share the
        // same predicates and objects.
        Model input = ModelFactory.createDefaultModel();
        input.add(RDF.type, RDFS.range, RDFS.Class);
        input.add(RDFS.Resource, RDF.type, RDFS.Class);
        input.add(RDFS.Literal, RDF.type, RDFS.Class);
        input.add(RDF.Statement, RDF.type, RDFS.Class);

        input.add(RDF.nil, RDF.type, RDF.List);

        input.add(RDF.subject, RDF.type, RDF.Property);
        input.add(RDF.object, RDF.type, RDF.Property);
        input.add(RDF.predicate, RDF.type, RDF.Property);
        input.add(RDF.first, RDF.type, RDF.Property);
        input.add(RDF.rest, RDF.type, RDF.Property);

        byte[] blob = ModelUtil.serializeModel(input);

        Model output = ModelUtil.deserializeModel(blob);

        // difference keeps the statements that are in input but not in output, so the assertion
        // proves only that nothing was lost; extra statements in output would still pass.
        Model diff = input.difference(output);
        Assert.assertTrue("Input and output models must not be different", diff.isEmpty());
    }

}
