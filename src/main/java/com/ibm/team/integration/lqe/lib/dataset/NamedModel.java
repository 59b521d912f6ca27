package com.ibm.team.integration.lqe.lib.dataset;

import com.hp.hpl.jena.rdf.model.Model;

/**
 * An RDF model with the name (graph URI) it has in a dataset. Two named models are equal when
 * they have the same name and are of the same class.
 */
public class NamedModel {

    private final String name;
    private Model model;

    /**
     * @param graphURI the name of the model in the dataset; must not be null
     * @param m the model, or null where there is none (as for a deletion)
     */
    public NamedModel(String graphURI, Model m) {
        if (graphURI == null) {
            throw new IllegalArgumentException("graphURI must not be null"); //$NON-NLS-1$
        }
        this.name = graphURI;
        this.model = m;
    }

    /**
     * @return the name (graph URI) of the model
     */
    public String getName() {
        return name;
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        return name.equals(((NamedModel) obj).name);
    }
}
