/*
 * Derives configuration hierarchy from the purpose dimension by reading the metadata model inside
 * MetadataModelManager.readAccess callbacks. A configuration's position is its point, a map from
 * dimension to value. Related configurations are found by copying that map, replacing the purpose
 * value and adding or removing the time-order or change-set dimensions, then requiring an exact
 * match. Each access callback stores metadata and conf in fields, and the helper methods read conf
 * from there, so helpers must run only after that assignment. Returned configurations are clones,
 * and lists are sorted with mutable ones first.
 */
package com.ibm.team.vvc.server.core.services.explorerViewpoints;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.ConfSpace;
import com.ibm.team.vvc.server.core.metadata.EnumValue;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.util.Tree;
import com.ibm.team.vvc.shared.core.models.Point;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PurposeDimensionBasedConfigurationTreeProvider implements IConfigurationTreeProvider
{
    private final String configurationUri;
    /**
     * Reassigned on every getChildren and getParent call, so the instance holds the last
     * configuration read.
     */
    private MetadataModel metadata;
    private Conf conf;

    PurposeDimensionBasedConfigurationTreeProvider( String configurationUri )
    {
        this.configurationUri = configurationUri;
    }

    @Override
    public List<Conf> getChildren()
    {
        return sort( MetadataModelManager.readAccess( new MetadataModelManager.Accessor<List<Conf>>()
        {

            @Override
            public List<Conf> access( MetadataModel metadataModel )
            {
                metadata = metadataModel;
                conf = metadata.getConf( configurationUri );
                List<Conf> res = Lists.newArrayList();
                // Mutable configurations under each child purpose value of this configuration's
                // purpose nodes become children.
                for ( Tree.Node<EnumValue> node : conf.enumValueNodes )
                {
                    if ( node.data.dimension.getUri().equals( "http://galbenia.net/ns/vvc/ootb#purpose" ) )
                    {
                        for ( Tree.Node<EnumValue> childPurposeNode : node.children )
                        {
                            findConfigurations( childPurposeNode.data, true, false, res );
                        }
                    }
                }
                // Immutable configurations with the same purpose plus a time-order value also
                // become children. For example, from {purpose=P, stream=S}, a mutable {purpose=Q,
                // stream=S} matches when Q is a child of P, and an immutable {purpose=P, stream=S,
                // timeOrder=t} matches too.
                findConfigurations( ExplorerUtils.getPurposeEnumValue( conf ), false, true, res );
                return res;
            }
        } ) );
    }

    /**
     * A candidate must have the requested mutability and exactly the required number of
     * properties, plus one that must be the time-order key when the flag is set. Every required
     * key must also have an equal value. The size check therefore rules out any other extra
     * dimension. For example, two required entries with the flag set need three properties
     * including time order.
     */
    protected void findConfigurations( EnumValue purposeEnumValue, boolean mutable, boolean isExtraTimeOrderDimensionValueRequired, List<Conf> res )
    {
        // Copied so that the purpose put below does not write into the map returned by the point.
        Map<String, Object> requiredProperties = new HashMap<String, Object>( conf.point.getDimensionsAndValues() );
        requiredProperties.put( "http://galbenia.net/ns/vvc/ootb#purpose", purposeEnumValue.asUri() );
        Collection<Conf> candidates = conf.space.enumValuesToConfs.get( purposeEnumValue );
        nextCandidate:
        for ( Conf candidate : candidates )
        {
            if ( candidate.mutable != mutable ) continue;
            Map<String, Object> props = candidate.point.getDimensionsAndValues();
            int expectedSize = requiredProperties.size();
            if ( isExtraTimeOrderDimensionValueRequired )
            {
                expectedSize++;
            }
            if ( expectedSize != props.size() || ( isExtraTimeOrderDimensionValueRequired && !props.containsKey( "http://galbenia.net/ns/vvc#timeOrder" ) ) )
            {
                continue;
            }
            for ( Map.Entry<String, Object> entry : requiredProperties.entrySet() )
            {
                if ( !Objects.equal( entry.getValue(), props.get( entry.getKey() ) ) ) continue nextCandidate;
            }
            res.add( candidate.clone() );
        }
    }

    @Override
    public Conf getParent()
    {
        // Checks change set, then workspace, then snapshot, and the first match decides. An
        // unknown URI or any other kind of configuration has no parent.
        return MetadataModelManager.readAccess( new MetadataModelManager.Accessor<Conf>()
        {

            @Override
            public Conf access( MetadataModel metadataModel )
            {
                metadata = metadataModel;
                conf = metadata.getConf( configurationUri );
                if ( conf == null ) return null;

                if ( ExplorerUtils.isChangesetConf( conf ) )
                {
                    return getChangesetConfParent();
                }

                if ( ExplorerUtils.isWorkspace( conf ) )
                {
                    return getWorkspaceParent();
                }

                if ( ExplorerUtils.isSnapshot( conf ) )
                {
                    return getSnapshotParent();
                }
                return null;
            }
        } );
    }

    /**
     * The snapshot's parent is the workspace with the same purpose and point, minus the time-order
     * dimension.
     */
    protected Conf getSnapshotParent()
    {
        EnumValue ev = ExplorerUtils.getPurposeEnumValue( conf );
        return findWorkspace( conf.point, ev, "http://galbenia.net/ns/vvc#timeOrder" );
    }

    /**
     * Looks one purpose level up. With no parent purpose value the result is null.
     */
    protected Conf getWorkspaceParent()
    {
        EnumValue ev = getParentPurposeEnumValue();
        if ( ev == null ) return null;
        return findWorkspace( conf.point, ev );
    }

    /**
     * Drops both the change-set and time-order dimensions before matching a workspace with the
     * same purpose.
     */
    protected Conf getChangesetConfParent()
    {
        EnumValue ev = ExplorerUtils.getPurposeEnumValue( conf );
        return findWorkspace( conf.point, ev, "http://galbenia.net/ns/vvc/ootb#changeSet", "http://galbenia.net/ns/vvc#timeOrder" );
    }

    /**
     * @return the parent value of the first purpose node that has a parent, or null
     */
    private EnumValue getParentPurposeEnumValue()
    {
        // Nodes are checked in enumValueNodes order, so the first purpose node that has a parent
        // decides.
        for ( Tree.Node<EnumValue> node : conf.enumValueNodes )
        {
            if ( node.data.dimension.getUri().equals( "http://galbenia.net/ns/vvc/ootb#purpose" ) && node.parent != null )
            {
                return node.parent.data;
            }
        }
        return null;
    }

    /**
     * Removes the given dimensions, sets the purpose, and returns a clone of the first workspace
     * whose properties equal the result exactly. For example, {purpose=P, stream=S, timeOrder=t}
     * with time order removed matches a workspace of exactly {purpose=P, stream=S}.
     */
    private Conf findWorkspace( Point point, EnumValue purposeEnumValue, String... prohibitedDimensions )
    {
        if ( purposeEnumValue == null ) return null;
        Map<String, Object> requiredProperties = new HashMap<String, Object>( point.getDimensionsAndValues() );
        for ( String dimension : prohibitedDimensions )
        {
            requiredProperties.remove( dimension );
        }
        requiredProperties.put( "http://galbenia.net/ns/vvc/ootb#purpose", purposeEnumValue.asUri() );
        Collection<Conf> candidates = conf.space.enumValuesToConfs.get( purposeEnumValue );
        nextCandidate:
        for ( Conf candidate : candidates )
        {
            if ( !ExplorerUtils.isWorkspace( candidate ) ) continue;
            Map<String, Object> properties = candidate.point.getDimensionsAndValues();
            if ( properties.size() != requiredProperties.size() ) continue;
            for ( Map.Entry<String, Object> entry : requiredProperties.entrySet() )
            {
                if ( !Objects.equal( properties.get( entry.getKey() ), entry.getValue() ) ) continue nextCandidate;
            }
            return candidate.clone();
        }
        return null;
    }

    @Override
    public List<Conf> getTopLevelConfigurations( final String spaceUri )
    {
        return sort( MetadataModelManager.readAccess( new MetadataModelManager.Accessor<List<Conf>>()
        {

            @Override
            public List<Conf> access( MetadataModel metadataModel )
            {
                List<Conf> res = Lists.newArrayList();
                ConfSpace space = metadataModel.getConfSpace( spaceUri );
                for ( Tree<EnumValue> tree : space.orderedDimValues )
                {
                    if ( tree.root.data.dimension.getUri().equals( "http://galbenia.net/ns/vvc/ootb#purpose" ) )
                    {
                        // Collects the workspaces at each purpose root value of the space, leaving
                        // out change-set configurations.
                        for ( Conf conf : space.enumValuesToConfs.get( tree.root.data ) )
                        {
                            if ( !ExplorerUtils.isWorkspace( conf ) || ExplorerUtils.isChangesetConf( conf ) ) continue;
                            res.add( conf.clone() );
                        }
                    }
                }

                return res;
            }
        } ) );
    }

    /**
     * Mutable configurations come before immutable ones. Within each group, titles are compared
     * right against left, so the order is descending, for example "B" before "A". sortedCopy
     * returns a new list and leaves the input unchanged.
     */
    private List<Conf> sort( List<Conf> confs )
    {
        return new Ordering<Conf>()
        {
            @Override
            public int compare( Conf left, Conf right )
            {
                if ( left.mutable && !right.mutable ) return -1;
                if ( !left.mutable && right.mutable ) return 1;

                return right.title.compareTo( left.title );
            }
        }.sortedCopy( confs );
    }
}
