/*
 * Describes how to navigate configuration hierarchies: the parent, the children, and the top-level
 * configurations of a space. Providers are created per configuration URI through the shared
 * factory field, which decides which implementation applies.
 */
package com.ibm.team.vvc.server.core.services.explorerViewpoints;

import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.Dim;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;

import java.util.List;

public interface IConfigurationTreeProvider
{
    /**
     * @return the parent configuration, or null if there is none
     */
    public abstract Conf getParent();

    public abstract List<Conf> getChildren();

    public abstract List<Conf> getTopLevelConfigurations( String spaceUri );

    public interface Factory
    {
        public IConfigurationTreeProvider instance( String configurationUri );
    }

    /**
     * Returns a purpose-based provider for a null URI, which still works for
     * getTopLevelConfigurations because that method ignores the URI. It also returns one when the
     * configuration's space includes the purpose dimension. It returns null for an unknown URI or
     * a space without purpose, so callers must handle null.
     */
    public static IConfigurationTreeProvider.Factory factory = new IConfigurationTreeProvider.Factory()
    {
        public IConfigurationTreeProvider instance( String configurationUri )
        {
            if ( configurationUri == null )
            {
                return new PurposeDimensionBasedConfigurationTreeProvider( configurationUri );
            }
            Conf conf = MetadataModelManager.getConf( configurationUri );
            if ( conf != null )
            {
                for ( Dim dim : conf.space.dimensions )
                {
                    // Compares by identity with the shared purpose dimension instance.
                    if ( dim == Dim.purpose )
                    {
                        return new PurposeDimensionBasedConfigurationTreeProvider( configurationUri );
                    }
                }
            }
            return null;
        }
    };
}
