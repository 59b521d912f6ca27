/*
 * Builds a parameterized insert that stores one ArbitraryProperties document under a string key in
 * the blackboard arbitrary-properties table. The SQL text is built once in a static block and
 * shared by every instance. setParameters binds the key first, then an encoding flag and the
 * document, using compressed or plain storage according to the inherited useGZIP flag.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;

import java.sql.PreparedStatement;

public class ArbitraryPropertiesInserter extends AbstractBlackboardItemInserter
{
    private final static String insertArbitraryPropertiesSQL;

    static
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Insert Into {");
        buffer.append("BLACKBOARD.ARBITRARY_PROPERTIES");
        buffer.append("} ");
        buffer.append("({KEY_COL}, {VAL_ENCODING}, {ARBITRARY_PROPERTIES_VALUE})");
        // setParameters binds the three placeholders in this column order: key at index 1,
        // encoding at index 2, value at index 3.
        buffer.append(" VALUES (?, ?, ?)");

        insertArbitraryPropertiesSQL = buffer.toString();

    }

    private String key;
    private ArbitraryProperties arbitraryProperties;

    public ArbitraryPropertiesInserter(String key, ArbitraryProperties arbitraryProperties)
    {
        this.key = key;
        this.arbitraryProperties = arbitraryProperties;
    }

    @Override
    public String getSQL()
    {
        return insertArbitraryPropertiesSQL;
    }

    @Override
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException
    {
        setString(ps, "KEY_COL", 1, key);
        
        // The encoding written at index 2 must match how the document at index 3 is stored: 2 goes
        // with the GZIP form and 1 with the plain form.
        if (useGZIP)
        {
            setInt(ps, "VAL_ENCODING", 2, 2);
            setDocumentGZIP(ps, "ARBITRARY_PROPERTIES_VALUE", 3, arbitraryProperties);
        }
        else
        {
            setInt(ps, "VAL_ENCODING", 2, 1);
            setDocument(ps, "ARBITRARY_PROPERTIES_VALUE", 3, arbitraryProperties);
        }

    }

    @Override
    public boolean needsRewrite()
    {
        return true;
    }

}
