/*
 * Builds a parameterized update that replaces the encoding flag and the stored ArbitraryProperties
 * document in the row for one key in the blackboard arbitrary-properties table. The SQL text is
 * built once in a static block. setParameters binds the new values first and the key last,
 * following the placeholder order of the Set and Where clauses.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;

import java.sql.PreparedStatement;

public class ArbitraryPropertiesUpdater extends AbstractBlackboardItemInserter
{

    private final static String updateArbitraryPropertiesSQL;

    static
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Update {");
        buffer.append("BLACKBOARD.ARBITRARY_PROPERTIES");
        buffer.append("} Set ");
        buffer.append("{VAL_ENCODING} = ?, {ARBITRARY_PROPERTIES_VALUE} = ? Where {KEY_COL} = ?");
        updateArbitraryPropertiesSQL = buffer.toString();

    }

    private String key;
    private ArbitraryProperties arbitraryProperties;

    public ArbitraryPropertiesUpdater(String key, ArbitraryProperties arbitraryProperties)
    {
        this.key = key;
        this.arbitraryProperties = arbitraryProperties;
    }

    @Override
    public String getSQL()
    {
        return updateArbitraryPropertiesSQL;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException
    {
       

        // This uses the same pairing as the insert: encoding 2 goes with the GZIP document and 1
        // with the plain one, so the stored flag matches the form of the value.
        if (useGZIP)
        {
            setInt(ps, "VAL_ENCODING", 1, 2);
            setDocumentGZIP(ps, "ARBITRARY_PROPERTIES_VALUE", 2, arbitraryProperties);
        }
        else
        {
            setInt(ps, "VAL_ENCODING", 1, 1);
            setDocument(ps, "ARBITRARY_PROPERTIES_VALUE", 2, arbitraryProperties);
        }

        // The key goes at index 3 because the Where placeholder comes after both Set placeholders.
        // Binding it earlier would move the values into the wrong positions.
        setString(ps, "KEY_COL", 3, key);

    }

    @Override
    public boolean needsRewrite()
    {
        return true;
    }
}
