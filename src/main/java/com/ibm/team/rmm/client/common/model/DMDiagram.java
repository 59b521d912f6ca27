/*
 * Declares the diagram vocabulary in the dmdiagram namespace. Nested interfaces pair each term's
 * URI string with a Jena object built from it: PropertyUris and ResourceUris hold the strings, and
 * Properties and Resources wrap them.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

public final class DMDiagram {
    public static final String PREFIX = "dmdiagram"; //$NON-NLS-1$

    public static final String uri = "http://galbenia.net/ns/dm/diagram#"; //$NON-NLS-1$

    /**
     * The private constructor stops the class from being instantiated.
     */
    private DMDiagram() {
    }

    /**
     * Interface fields are implicitly public static final, so callers reach them as
     * DMDiagram.PropertyUris.diagramElement.
     */
    public interface PropertyUris {

        String diagramElement = uri + "diagramElement"; //$NON-NLS-1$
    }

    public interface ResourceUris {

        String Diagram = uri + "Diagram"; //$NON-NLS-1$

        String MappingState = uri + "MappingState"; //$NON-NLS-1$

    }

    public interface Properties {

        /**
         * Built from the PropertyUris string, so the object and its string always name one URI.
         */
        Property diagramElement = new PropertyImpl(PropertyUris.diagramElement);
    }

    public interface Resources {

        Resource Diagram = new ResourceImpl(ResourceUris.Diagram);

        Resource MappingState = new ResourceImpl(ResourceUris.MappingState);

    }

}
