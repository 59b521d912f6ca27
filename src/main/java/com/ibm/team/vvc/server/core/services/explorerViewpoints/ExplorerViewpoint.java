/*
 * Builds explorer views from a set of root configurations and writes them as JSON. getView passes
 * the roots through the optional filter chain and asks the subclass to build one tree per
 * remaining configuration with buildTreeView. getViewAsJson and viewsToJson then write each tree
 * root as a field keyed by its URI, with an array of its direct child URIs. A static registry maps
 * viewpoint names to implementing classes, which the factory instantiates. Call setup, and
 * optionally setupFilters and setupGlobalConfigurations, before getView, because rootConfigs stays
 * null until setup runs.
 */
package com.ibm.team.vvc.server.core.services.explorerViewpoints;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.util.Tree;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

/**
 * ExplorerViewpoint is an abstract class that defines a main view and optionally a set of filters to be applied and a set of
 * configurations to be used as root configurations
 * 
 */
public abstract class ExplorerViewpoint implements VvcViewpoint
{
    /**
     * Filled once by the static block with the flow and dependency views. The factory creates
     * instances with newInstance, so each registered class needs an accessible no-argument
     * constructor.
     */
    public static final Map<String, Class<? extends VvcViewpoint>> viewpoints = new HashMap<String, Class<? extends VvcViewpoint>>( 2 );
    /**
     * Because getClass() is evaluated per instance, log output is named after the concrete
     * subclass.
     */
    protected Logger log = Logger.getLogger( getClass() );
    protected Collection<Conf> rootConfigs;
    protected boolean includeArchived;
    protected Collection<String> configurationTypes;
    /**
     * Names written as empty JSON arrays at the end of getViewAsJson; null means none are written.
     */
    protected Collection<String> globalConfigurations;
    /**
     * Shared by every serialization; each call creates its own generator from it.
     */
    private static final JsonFactory jsonFactory;

    static
    {
        viewpoints.put( ExplorerViewFlow.viewpointName(), ExplorerViewFlow.class );
        viewpoints.put( ExplorerViewDependency.viewpointName(), ExplorerViewDependency.class );

        jsonFactory = new JsonFactory();
    }

    /**
     * Keeps the collection reference as given, so later changes to it show up in the next getView.
     */
    public void setup( Collection<Conf> rootConfigs )
    {
        this.rootConfigs = rootConfigs;
    }

    public void setupGlobalConfigurations( Collection<String> globalConfigurations )
    {
        this.globalConfigurations = globalConfigurations;
    }

    /**
     * Filtering happens before trees are built, so trees exist only for surviving configurations.
     * For example, three roots with one removed by a filter give two trees, in the filtered
     * collection's order.
     */
    public Collection<Tree<Conf>> getView()
    {
        Collection<Tree<Conf>> results = new ArrayList<Tree<Conf>>();

        Collection<Conf> configs = applyFilters( rootConfigs );

        for ( Conf c : configs )
        {
            results.add( buildTreeView( c ) );
        }

        return results;
    }

    /**
     * Get the view that represents this explorer representation in JSON format
     * 
     * @return - the explorer content in JSON format
     */
    public String getViewAsJson()
    {
        Collection<Tree<Conf>> confs = getView();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            JsonGenerator generator = jsonFactory.createJsonGenerator( baos, JsonEncoding.UTF8 );
            generator.writeStartObject();

            for ( Tree<Conf> tree : confs )
            {
                // Only the root and its direct children are written. For example, root A with
                // children B and C becomes "A":["B","C"].
                nodeToJson( tree.root, generator );
            }

            // write global configurations placeholders
            if ( globalConfigurations != null )
            {
                // Each placeholder follows the tree fields, e.g. {"A":["B"],"G":[]} for a global
                // configuration G.
                for ( String gc : globalConfigurations )
                {
                    generator.writeArrayFieldStart( gc );
                    generator.writeEndArray();
                }
            }

            generator.writeEndObject();
            generator.flush();
            generator.close();
        }
        catch ( Exception e )
        {
            // Any failure, including I/O from the generator, is rethrown unchecked with the cause
            // attached.
            throw new ServerRuntimeException( "Could not generate the JSON results", e );
        }

        return baos.toString();
    }

    /**
     * Writes one field per call: the node's URI as key and its direct children's URIs as the
     * array. A node without children yields an empty array, and grandchildren are never written.
     */
    private static void nodeToJson( Tree.Node<Conf> node, JsonGenerator generator ) throws Exception
    {
        generator.writeArrayFieldStart( node.data.getUri() );
        if ( !node.children.isEmpty() )
        {
            for ( Tree.Node<Conf> child : node.children )
            {
                generator.writeString( child.data.getUri() );
            }
        }
        generator.writeEndArray();
    }

    /**
     * Stays null until setupFilters is called; null means no filtering.
     */
    private List<VvcExplorerFilter> filters;

    /**
     * Register the explorer filters
     * 
     * @param filters the filters to set up
     */
    public void setupFilters( List<VvcExplorerFilter> filters )
    {
        this.filters = filters;
    }

    /**
     * Each filter receives the previous filter's output, so list order matters. With a null or
     * empty filter list the input collection itself is returned.
     */
    public Collection<Conf> applyFilters( Collection<Conf> configurations )
    {
        Collection<Conf> results = configurations;
        if ( filters != null )
        {
            for ( VvcExplorerFilter filter : filters )
            {
                results = filter.doFilter( results );
            }
            return results;
        }

        return results;
    }

    /**
     * Convert an array of explorer views to a JSON array object
     * 
     * @param viewpoints the explorer views we want to convert into a single JSON object
     * @return the JSON representation of the multiple explorer views
     */
    public static String viewsToJson( Collection<VvcViewpoint> viewpoints )
    {
        // Merges the trees of all given viewpoints into one JSON object, in iteration order.
        // Global configuration placeholders are not written here.
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            JsonGenerator generator = jsonFactory.createJsonGenerator( baos, JsonEncoding.UTF8 );
            generator.writeStartObject();
            for ( VvcViewpoint viewpoint : viewpoints )
            {

                Collection<Tree<Conf>> confs = viewpoint.getView();

                for ( Tree<Conf> tree : confs )
                {
                    nodeToJson( tree.root, generator );
                }
            }
            generator.writeEndObject();
            generator.flush();

            return baos.toString();
        }
        catch ( Exception e )
        {
            throw new ServerRuntimeException( "Error trying to convert multiple explorer views to json", e );
        }
    }
}
