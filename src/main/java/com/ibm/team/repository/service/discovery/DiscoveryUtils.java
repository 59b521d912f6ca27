package com.ibm.team.repository.service.discovery;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;

public class DiscoveryUtils {

    /**
     * Determine whether this {@link Model} is an OSLC Root Services document
     * 
     * TODO: We need to replace this with something that actually examines the document
     * and determines that it is indeed a Root Services document.
     * 
     * @param model The RDF/XML Root Services {@link Model}
     * @return <code>true</code> if the {@link Model} is a Root Services document.
     */
    public static boolean isRootServicesModel(Model model) {
        // For now all we want to know is if there is a service URI contained in this document
        ResIterator iter = model.listSubjects();
        // Any one named (URI) subject is enough; blank-node subjects are skipped. An empty model,
        // or one holding only blank-node subjects, yields false.
        while(iter.hasNext()) {
            Resource resource = iter.nextResource();
            if (resource.isURIResource()) {
                return true;
            }
        }
        return false;
    }
}
