package com.ibm.team.vvc.server.core.services.explorerViewpoints;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import java.util.HashMap;
import java.util.Map;

/**
 * ExplorerViewpointFactory provides a factory that lets you instantiate explorer viewpoint classes and register new ones
 * 
 */
public class ExplorerViewpointFactory
{
    private static ExplorerViewpointFactory instance;
    private static Map<String, String> viewpoints;

    public ExplorerViewpointFactory()
    {
    }

    /**
     * Get a new instance of the requested viewpoint class
     * 
     * @param viewpointAction the viewpoint action that is being requested by the user
     * @return the new viewpoint object
     */
    public VvcViewpoint get( String viewpointAction )
    {
        try
        {
            // An unknown name finds no class in the map. That failure, like any instantiation
            // error, is reported as an unrecognized viewpoint without keeping the cause.
            return ExplorerViewpoint.viewpoints.get( viewpointAction ).newInstance();
        }
        catch ( Exception e )
        {
            throw new ServerRuntimeException( "The requested viewpoint '" + viewpointAction + "' was not recognized." );
        }
    }

    /**
     * Get static instance of this factory
     * 
     * @return static instance of the factory
     */
    public static final ExplorerViewpointFactory factory()
    {
        // Creates one shared factory lazily on the first call and returns it afterwards.
        if ( instance == null )
        {
            instance = new ExplorerViewpointFactory();
        }

        return instance;
    }

    /**
     * Register a new viewpoint
     * 
     * @param viewpointQueryParam the query parameter code of this new viewpoint
     * @param clazz the class that implements the viewpoint
     */
    public static final void registerViewpoint( String viewpointQueryParam, String clazz )
    {
        // The map is created on first registration. Keys are query parameter codes and values are
        // class names.
        if ( viewpoints == null )
        {
            viewpoints = new HashMap<String, String>( 2 );
        }

        viewpoints.put( viewpointQueryParam, clazz );
    }
}
