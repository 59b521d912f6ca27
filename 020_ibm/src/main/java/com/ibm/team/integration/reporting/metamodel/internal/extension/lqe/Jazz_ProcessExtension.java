package com.ibm.team.integration.reporting.metamodel.internal.extension.lqe;

import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * In this extension, we do a few things:
 * <UL>
 * <LI>we hide the metamodel from the UI tree</LI>
 * <LI>hide properties identifier and subject</LI>
 * <LI>create reversible relationships between the types</LI>
 * 
 * </UL>
 * 
 * @description a meta-model extension for the LQE Jazz Process ontology
 */
public class Jazz_ProcessExtension extends AbstractLQEExtension
{

    @Override
    public String getOntologyURI()
    {
        return "http://galbenia.net/ns/process#";
    }

    @Override
    public String getOntologyName()
    {
        return "Jazz Foundation Process Ontology";
    }

    /**
     * Returning null leaves index 0 of the defaults null, so types in this ontology get no
     * reference ID property.
     */
    @Override
    protected MetaProperty getIdentifierProperty()
    {
        // there is no identifier in this ontology
        return null;
    }

    @Override
    protected List< MetaProperty > getDefaultProperties()
    {
        List< MetaProperty > defProperties = super.getDefaultProperties();
        // keep only 3
        // remove everything after
        for ( int index = defProperties.size() - 1; index >= 3; index-- )
        {
            // Removing from the end keeps the lower indices stable. What remains is the null
            // identifier, the title and the URL at positions 0 to 2.
            defProperties.remove( index );
        }
        return defProperties;
    }

    @Override
    public void updateProgrammatically( Map< String, IMetaModel > metaModels, BaseRestService restService )
    {
        // Fetched before the base pass and hidden only after it, so the types are still processed
        // while the whole ontology is hidden.
        IMetaModel metaModel = metaModels.get( getOntologyURI() );

        super.updateProgrammatically( metaModels, restService );

        metaModel.setHidden( true );
    }

    @Override
    public List< String > getHiddenProperties( IMetaType metaType )
    {
        // the properties that we want to hide from the UI
        List< String > result = new ArrayList< String >( 2 );
        // The same two properties are hidden for every type; metaType is ignored.
        result.add( "http://purl.org/dc/terms/identifier" );
        result.add( "http://purl.org/dc/terms/subject" );
        return result;
    }

    @Override
    public List< String > getReversibleProperties()
    {
        List< String > list = new ArrayList< String >( 8 );

        // Each listed property gets an _inv counterpart on the types it references.
        list.add( "http://galbenia.net/ns/process#parentIteration" );
        list.add( "http://galbenia.net/ns/process#parentTeamArea" );
        list.add( "http://galbenia.net/ns/process#projectArea" );

        return list;
    }

    @Override
    protected String getPrefix()
    {
        return "process";
    }

}
