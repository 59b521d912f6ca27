/*
 * Holds parallel lists of source and target columns for an equality join and writes them as SQL
 * conditions under two aliases. Entries may be Column objects or raw strings, while ColumnMaps are
 * unwrapped to their Column when added. The i-th source is paired with the i-th target, and pairs
 * are joined by " and ". When a repository property reports that version tables are being
 * populated, a source column whose logical name is stateId also matches against its table's itemId
 * column.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.lpa.common.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.Relationship;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Simple value object to hold sets of join columns.
 */
public class JoinRelation implements ISqlGenerator
{
    /**
     * Raw list of String or Column entries; equiJoinOn walks this list, so the target list needs
     * at least as many entries.
     */
    private List fColumns           = new ArrayList();

    private List fTargetColumns     = new ArrayList();

    /**
     * Set only by constructors with a Column, ColumnMap or child list; stays null when the target
     * is given as a string.
     */
    private Table fTargetTable;

    public JoinRelation(Relationship r)
    {
        this(r.getParentColumns(), r.getChildColumns());
    }

    /**
     * setTargetTable runs for every child entry, so the table of the last entry is the one kept.
     */
    public JoinRelation(List parent, List child)
    {

        for (Iterator it = parent.iterator(); it.hasNext();)
        {
            addColumn(it.next());
        }

        for (Iterator it = child.iterator(); it.hasNext();)
        {
            Object o = it.next();
            setTargetTable(o);
            addTargetColumn(o);
        }
    }

    public JoinRelation(Column col, Column target)
    {
        addColumn(col);
        setTargetTable(target);
        addTargetColumn(target);
    }

    /**
     * setTargetTable receives the ColumnMap itself and unwraps it to its column's table.
     */
    public JoinRelation(ColumnMap col, ColumnMap target)
    {
        addColumn(col.getColumn());
        setTargetTable(target);
        addTargetColumn(target.getColumn());
    }

    public JoinRelation(String col, Column target)
    {
        addColumn(col);
        setTargetTable(target);
        addTargetColumn(target);
    }

    /**
     * A string target carries no table, so targetTable() returns null for this relation.
     */
    public JoinRelation(Column col, String target)
    {
        addColumn(col);
        addTargetColumn(target);
    }

    public JoinRelation(String col, String target)
    {
        addColumn(col);
        addTargetColumn(target);
    }

    public JoinRelation(ColumnMap col, String target)
    {
        addColumn(col);
        addTargetColumn(target);
    }

    /**
     * A null argument clears the table; any other type, such as a String, leaves the previous
     * value unchanged.
     */
    public void setTargetTable(Object o)
    {
        if (o == null)
        {
            fTargetTable = null;
        }
        if (o instanceof ColumnMap)
        {
            fTargetTable = ((ColumnMap) o).getColumn().getTable();
        }
        else if (o instanceof Column)
        {
            fTargetTable = ((Column) o).getTable();
        }
        else if (o instanceof Table)
        {
            fTargetTable = (Table) o;
        }
    }

    /**
     * Null is silently dropped, which can leave the two lists with different lengths; any type
     * other than String or Column is cast to ColumnMap and throws ClassCastException otherwise.
     */
    public void addColumn(Object o)
    {
        if (o == null)
        {
            return;
        }
        if (o instanceof String)
        {
            columns().add(o);
        }
        else if (o instanceof Column)
        {
            columns().add(o);
        }
        else
        {
            columns().add(((ColumnMap) o).getColumn());
        }
    }

    public void addTargetColumn(Object o)
    {
        if (o == null)
        {
            return;
        }
        if (o instanceof String)
        {
            targetColumns().add(o);
        }
        else if (o instanceof Column)
        {
            targetColumns().add(o);
        }
        else
        {
            targetColumns().add(((ColumnMap) o).getColumn());
        }
    }

    /**
     * Returns the live list, so adding to it changes this relation.
     */
    public List columns()
    {
        return fColumns;
    }

    public List targetColumns()
    {
        return fTargetColumns;
    }

    /**
     * Replaces the list outright; the target list is not checked for a matching length.
     */
    public void columns(List c)
    {
        fColumns = c;
    }

    public void targetColumns(List c)
    {
        fTargetColumns = c;
    }

    public Table targetTable()
    {
        return fTargetTable;
    }

    /**
     * Strings are used verbatim as column names, and anything else must be a Column, whose
     * database name is used.
     */
    private String columnNameFrom(Object o)
    {
        if (o instanceof String)
        {
            return (String) o;
        }
        return ((Column) o).getDbName();
    }

    /**
     * Example with two pairs: "a.<c1> = t.<d1> and a.<c2> = t.<d2>"; a target list shorter than
     * the source list throws NoSuchElementException.
     */
    public void equiJoinOn(JazzStringBuilder b, String alias, String targetAlias)
    {
        for (Iterator it = columns().iterator(), it2 = targetColumns().iterator(); it.hasNext();)
        {
            Object leftColumn = it.next();
            Object rightColumn = it2.next();

            boolean checkItemIdAlso = false;
            // The property is read again for each column pair, not cached.
            if (isVersionTablePopulationInProgress())
            {
                if (leftColumn instanceof Column)
                {
                    // there is a logical possibility that this may access stateId column of version table,
                    // for which we need to check itemId column of base item table.
                    String logicalName = ((Column) leftColumn).getLogicalName();
                    if ("stateId".equals(logicalName))
                    {
                        checkItemIdAlso = true;
                    }
                }
            }

            // The parentheses keep the added "or" from binding to neighbouring " and " conditions.
            if (checkItemIdAlso)
            {
                b.append("(");
            }
            b.append(alias).append(".").append(columnNameFrom(leftColumn)).append(" = ").append(targetAlias).append(".")
                .append(columnNameFrom(rightColumn));
            if (checkItemIdAlso)
            {
                // The itemId name is looked up on the table containing the stateId column, giving
                // "(a.<stateId> = t.<x> or a.<itemId> = t.<x>)"; the string name passes through
                // columnNameFrom verbatim.
                String itemIdColumn = ((Table) ((Column) leftColumn).eContainer())
                    .getColumnName("itemId");
                b.append(" or ").append(alias).append(".").append(columnNameFrom(itemIdColumn)).append(" = ")
                    .append(targetAlias).append(".").append(columnNameFrom(rightColumn)).append(")");
            }
            if (it.hasNext())
                b.append(" and ");
        }
    }

    /*
     * Check for whether populating version tables task is in progress.
     */
    private boolean isVersionTablePopulationInProgress()
    {
        // Defaults to false when the property is absent.
        boolean populatingVersionTables = RepositoryServiceProperties.INSTANCE.getBooleanProperty(
            "com.ibm.team.repository.service.internal.populatingVersionTables", false);
        return populatingVersionTables;
    }

    /**
     * Right-hand sides are literal strings written without any alias, and the version-table
     * stateId check is not applied here.
     */
    public void equiJoinOn(JazzStringBuilder b, String alias, List<String> element)
    {
        for (Iterator it = columns().iterator(), it2 = element.iterator(); it.hasNext();)
        {
            b.append(alias).append(".").append(columnNameFrom(it.next())).append(" = ").append(it2.next());

            if (it.hasNext())
                b.append(" and ");
        }
    }

}
