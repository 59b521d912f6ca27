/*
 * Builds the SQL predicate that limits rows of a mapped item table to the discriminator value of
 * one EClass. The constructor sets the mapping service, then lets initialize record the
 * discriminator column and, only when the class is a subclass within its table, the class's
 * database id, and finally stores the alias. hasDiscriminator is true only when both a column and
 * at least one value are present, which are the two things addDiscriminator reads.
 * addDiscriminator writes either an equality or an in-list against the aliased column.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

public class DiscriminatorCollection implements ISqlGenerator {

    private Column fColumn;
    /**
     * values() hands out this list itself, not a copy, so values added by other code through it
     * also appear in the generated predicate.
     */
    private List fValues = new ArrayList();
    private String fAlias;

    private IMappingService mappingService;
    
    public DiscriminatorCollection(
            IMappingService mappingService,
            ColumnMap         discrimColumnMap,
            EClass            eClazz,
            String            anAlias) throws InternalRepositoryException {
        super();
        
        // Must be assigned before initialize runs, because initialize looks up the table map
        // through it.
        this.mappingService = mappingService;
        
        initialize(discrimColumnMap, eClazz);
        alias(anAlias);
    }


    private void column(Column column) {
        fColumn = column;
    }
    
    public Column column() {
        return fColumn;
    }
    
    public List values() {
        return fValues;
    }
    
    public void alias(String alias) {
        fAlias = alias;
    }
    
    public String alias() {
        return fAlias;
    }

    /*
     * A discriminator value is only recorded when the class is a subclass
     * within the table it is mapped to.
     */
    protected void initialize(ColumnMap discrimColumnMap, EClass clazz) 
            throws InternalRepositoryException {

        ItemTableMap itemTable = mappingService.getTableMapForEClass(clazz);
        column(discrimColumnMap.getColumn());
        if (itemTable.isSubclass(clazz)) {
            // A class that is not a subclass within its table adds nothing, leaving the list empty
            // so hasDiscriminator reports false.
            values().add(ItemTypesToDBIDs.INSTANCE.getDBID(clazz));
        }
    }

    public boolean hasDiscriminator() {
        if (fColumn == null) {
            return false;
        } else if (values().isEmpty()) {
            return false;
        }
       return true;
    }

    public void addDiscriminator(StringBuffer b) {
        
        b
          .append(alias())
          .append(".")
          .append(column().getDbName());
          
        // One value gives an equality, for example alias "t1", column "DISC" and value 5 give
        // "t1.DISC = 5"; values are appended unquoted via their string form.
        if (values().size() == 1) {
            b
              .append(" = ")
              .append(values().get(0));
            return;
        }
        
        // Several values give an in-list, for example 3 and 7 give "t1.DISC in(3, 7)".
        Iterator it = values().iterator(); 
        
        b
          .append(" in")
          .append("(");
        
        while(it.hasNext()) {
            b.append(it.next());
            if (it.hasNext()) b.append(", ");
        }
        
        b
          .append(")");
    }

    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(getClass().getSimpleName()).append("(");
        // Column and values are shown only when a discriminator would actually be generated.
        if (hasDiscriminator()) {
            b.append(column()).append(", ").append(values());
        }
        b.append(")");
        return b.toString();
    }
        
}
