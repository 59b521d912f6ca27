package com.ibm.team.integration.lqe.lib.dataset.util;

import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Utilities for the special handling of shape merge-definitions
 *
 */
public class ConstructUtils {

	/*
	 * This is a semi-hack to allow the graph construction from the tdb
	 * to recreate the exact runtime shape of the merged shape.  We do not have
	 * enough context to fully recreate these shapes from the tdb, so we have
	 * to pass in a series of construct queries instead
	 */
	public static final String SHAPE_PARTITION_CONSTRUCTOR1;
	public static final String SHAPE_PARTITION_CONSTRUCTOR2;
	
	static {
		// Both query texts are read once, at class load. An IOException becomes an
		// IllegalStateException, which fails class initialization, so no method of ConstructUtils
		// can be used after that.
		try {
			SHAPE_PARTITION_CONSTRUCTOR1 = IOUtils.toString(ConstructUtils.class.getResourceAsStream("shapes.construct1.sparql")); //$NON-NLS-1$
			SHAPE_PARTITION_CONSTRUCTOR2 = IOUtils.toString(ConstructUtils.class.getResourceAsStream("shapes.construct2.sparql")); //$NON-NLS-1$
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public static Model executeConstruct(String constructTransformer, Model model) throws DatasetProviderException {
		// SHAPE_PARTITION_CONSTRUCTOR acts as a marker. If the caller passes that exact text, the
		// two-stage merge rebuild runs instead of running the text as one query. Any other string
		// is run as a CONSTRUCT query against the model.
		if (DatasetConstants.SHAPE_PARTITION_CONSTRUCTOR.equals(constructTransformer)) {
			return createMergeShape(model);
		}
		
		return QueryExecutionFactory.create(constructTransformer, model).execConstruct();
	}
	
	/**
	 * Holds what the second query needs for each merge property: the decoded merge definition URI,
	 * the shape's service provider (may be null) and the original shape URI.
	 */
	private static final class Pair {
		private String mergeDefUri;
		private Resource serviceProvider;
		private String shapeUri;
		
		private Pair (String mergeDefUri, Resource serviceProvider, String shapeUri) {
			this.mergeDefUri = mergeDefUri;
			this.serviceProvider = serviceProvider;
			this.shapeUri = shapeUri;
		}
	}
	
	public static Model createMergeShape(Model in) throws DatasetProviderException {
		/*
		 * This function takes in the partition model and creates the reconstructed
		 * shape views from the existing ones
		 */
		
		/* construct 1 gets the shapes and the merge definition data for the original shapes */
		Model mergeShapeModel = QueryExecutionFactory.create(SHAPE_PARTITION_CONSTRUCTOR1, in).execConstruct();
		// Keyed by merge property URI, so a property seen twice keeps only the last Pair put for
		// it.
		Map<String, Pair> mergePairs = new HashMap<String, Pair>();
		//Iterate through shapes requiring merge, drop the orig tags and save the set of mergePairs
		ResIterator shapes = mergeShapeModel.listResourcesWithProperty(
				mergeShapeModel.getProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),  //$NON-NLS-1$
				mergeShapeModel.getResource("http://galbenia.net/ns/lqe/merge/Shape")); //$NON-NLS-1$
		Property serviceProviderProperty = mergeShapeModel.getProperty("http://galbenia.net/ns/lqe/merge/serviceProvider"); //$NON-NLS-1$
		Property mergeProperty = mergeShapeModel.getProperty("http://galbenia.net/ns/lqe/merge/property"); //$NON-NLS-1$
		Property origProperty = mergeShapeModel.getProperty("http://galbenia.net/ns/lqe/merge/orig"); //$NON-NLS-1$
		
		while (shapes.hasNext()) {
			Resource shape = shapes.next();
			String shapeUri = shape.getURI();
			Resource serviceProvider = shape.getPropertyResourceValue(serviceProviderProperty);
			Resource origShape = shape.getPropertyResourceValue(origProperty);
			String origShapeUri = origShape.getURI();
			StmtIterator itr = shape.listProperties(mergeProperty);
			String def;
			while (itr.hasNext()) {
				String mergePr = itr.next().getObject().asResource().getURI();
				//the property is just shapeURI + separator + mergeDefUri (encoded with %hh)
				try {
					def = URLDecoder.decode(mergePr.substring(shapeUri.length() + 1),"UTF8"); //$NON-NLS-1$
				} catch (UnsupportedEncodingException e) {
					throw new DatasetProviderException(e);
				}
				
				mergePairs.put(mergePr, new Pair(def, serviceProvider, origShapeUri));
			}
			//clear out the orig properties at this point, they were only added for this stage
			shape.removeAll(origProperty);
		}		
		// Every second-stage query runs against the input model, not mergeShapeModel, so the
		// result of one merge never feeds another.
		List<Model> toAdd = new ArrayList<Model>(mergePairs.size());
		for (Map.Entry<String, Pair> e : mergePairs.entrySet()) {
			String mergePropertyUri = e.getKey();
			Pair pair = e.getValue();
			// The four %s slots are positional: property URI, merge definition URI, original shape
			// URI, then the merge definition URI again. Any literal % in the query file must be
			// written as %%.
			Model pm = QueryExecutionFactory.create(String.format(SHAPE_PARTITION_CONSTRUCTOR2, mergePropertyUri,pair.mergeDefUri, pair.shapeUri, pair.mergeDefUri), in).execConstruct();
			if (pair.serviceProvider != null) {
				// The service provider is attached to the merged property resource only when the
				// shape had one.
				pm.add(mergeShapeModel.getResource(mergePropertyUri),pm.createProperty("http://galbenia.net/ns/lqe/merge/serviceProvider"),pair.serviceProvider);
			}
			toAdd.add(pm);
		}
		for (Model m : toAdd) {
			mergeShapeModel.add(m);
		}
		return mergeShapeModel;
	}
	
}
