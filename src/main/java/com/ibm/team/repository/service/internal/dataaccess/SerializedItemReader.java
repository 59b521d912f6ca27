/*
 * Reads serialized items from a table's ITEM_SELF column and turns each blob into an IItem. Each
 * public read method appends a WHERE clause, built from the constants below, to SELECT ITEM_SELF
 * FROM plus the table name. It binds UUID strings as parameters on the given connection and passes
 * every returned blob to decode, which demarshals it with the EObject literal marshaller. Every
 * query requires DELETED = 0, and the current variants also require CURRENT_FLAG = 1. SQL and
 * marshalling failures are logged and rethrown as InternalRepositoryException with a message
 * naming the operation key.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.util.NLS;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SerializedItemReader {
    
    /**
     * Shared static logger; every catch block in the read methods logs the cause here before
     * wrapping it.
     */
    public static Log logger = LogFactory.getLog(SerializedItemReader.class);

    private static final String IN = " IN("; //$NON-NLS-1$
    /**
     * The JDBC positional placeholder, used both in the fixed WHERE constants and in
     * createInPredicate.
     */
    private static final String PARM = "?"; //$NON-NLS-1$
    private static final String DOT = "."; //$NON-NLS-1$
    private static final String COMMA_SPACE = ", "; //$NON-NLS-1$
    private static final String CLOSE_PAREN = ")"; //$NON-NLS-1$
    /**
     * Column names shared by the fixed WHERE constants and by the IN predicate that
     * createInPredicate builds.
     */
    private static final String STATE_UUID = "STATE_UUID";
    private static final String ITEM_UUID = "ITEM_UUID";
    
    private static final String WHERE = " WHERE "; //$NON-NLS-1$
    private static final String AND = " AND "; //$NON-NLS-1$

    /**
     * Every query starts with this prefix and selects only ITEM_SELF, which is why the read
     * methods always fetch blob column 1.
     */
    public static final String SELECT_ITEM = "SELECT ITEM_SELF FROM "; //$NON-NLS-1$

    /**
     * Selects the current, undeleted state of one item; the single parameter is the item UUID.
     */
    public static final String WHERE_FOR_CURRENT = WHERE + ITEM_UUID + " = " + PARM + AND  //$NON-NLS-1$
        + "CURRENT_FLAG = 1" + AND + "DELETED = 0 "; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Has no parameter and ends with a space, so readMultipleCurrents can append AND and an IN
     * predicate directly.
     */
    public static final String WHERE_FOR_ALL_CURRENT = WHERE + "CURRENT_FLAG = 1" + AND + "DELETED = 0 "; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Selects a state by STATE_UUID, whether or not it is flagged current.
     */
    public static final String WHERE_FOR_STATE = WHERE + STATE_UUID + " = " + PARM + AND  //$NON-NLS-1$
            + "DELETED = 0 "; //$NON-NLS-1$

    /**
     * Same text as WHERE_FOR_SIMPLE_ITEM: matches ITEM_UUID against every undeleted row, with no
     * CURRENT_FLAG filter, so all states of the item are returned.
     */
    public static final String WHERE_FOR_ALL_STATES = WHERE + ITEM_UUID + " = " + PARM + AND //$NON-NLS-1$
        + "DELETED = 0 "; //$NON-NLS-1$

    /**
     * readState uses this in place of WHERE_FOR_STATE when isSimpleItem is true, matching the
     * given id against ITEM_UUID.
     */
    public static final String WHERE_FOR_SIMPLE_ITEM = WHERE + ITEM_UUID + " = " + PARM + AND //$NON-NLS-1$
        + "DELETED = 0 "; //$NON-NLS-1$
    
    /**
     * Appended after an IN predicate that already follows WHERE, so it starts with AND.
     */
    public static final String NOT_DELETED = AND + "DELETED = 0"; //$NON-NLS-1$
    
    /**
     * Message templates bound with one argument. The READ_ constants below are plain strings
     * passed as that argument to name the operation that failed.
     */
    static final String SQL_ERROR_MSG = Messages.getServerString("SerializedItemReader.sqlError"); //$NON-NLS-1$
    static final String MARSHALLING_ERROR_MSG =  Messages.getServerString("SerializedItemReader.marshallingError"); //$NON-NLS-1$
    static final String READ_CURRENT = "SerializedItemReader.readCurrent"; //$NON-NLS-1$
    static final String READ_ALL_CURRENTS = "SerializedItemReader.readAllCurrents"; //$NON-NLS-1$
    static final String READ_ALL_STATES = "SerializedItemReader.readAllStates"; //$NON-NLS-1$
    static final String READ_MULTIPLE_STATES = "SerializedItemReader.readMultipleStates"; //$NON-NLS-1$
    static final String READ_MULTIPLE_CURRENTS = "SerializedItemReader.readMultipleCurrents"; //$NON-NLS-1$
    static final String READ_STATE = "SerializedItemReader.readState"; //$NON-NLS-1$

    /*
     * Read a frozen (current) state from the repository
     */
    public IItem readCurrent(Connection conn, UUID itemId, String aTable) throws InternalRepositoryException {
            
        // SELECT ITEM_SELF FROM ITEM WHERE ITEM_UUID = ? AND CURRENT_FLAG = 1 AND DELETED = 0
        StringBuffer b = new StringBuffer();
        // The table name is concatenated into the SQL text, while the item UUID is bound as
        // parameter 1.
        b.append(SELECT_ITEM).append(aTable).append(WHERE_FOR_CURRENT);
        IItem anItem = null;
            
        try {
            
            PreparedStatement ps = conn.prepareStatement(b.toString());
            
            // set the parameter value
            ps.setString(1, itemId.getUuidValue());
            
            ResultSet rs = ps.executeQuery();
            
            // Only the first matching row is decoded; if no row matches, the method returns null.
            if(rs.next()) {
                
                // decode the item
                Blob aBlob = rs.getBlob(1);
                // JDBC blob positions start at 1, and the whole blob is read by passing its length
                // converted to int.
                anItem = decode(aBlob.getBytes((long)1, (int)aBlob.length()));
            }
            
            rs.close();
            ps.close();
            
            return anItem;
            
        } catch (SQLException  e1) {
            // Logged and then wrapped with READ_CURRENT, so the message says which read failed; a
            // marshalling failure is handled the same way below.
            logger.error(e1);
            throw new InternalRepositoryException(NLS.bind(SQL_ERROR_MSG, 
                new Object[] {READ_CURRENT}), e1);
        } catch (MarshallingException e2) {
            logger.error(e2);
            throw new InternalRepositoryException(NLS.bind(MARSHALLING_ERROR_MSG, 
                new Object[] {READ_CURRENT}), e2); 		
        }
    }

    
    /*
     * Read all frozen (current) items within one itemtype
     */
    public List readAllCurrents(Connection conn, String aTable) throws InternalRepositoryException {
        
        // SELECT ITEM_SELF FROM ITEM WHERE CURRENT_FLAG = 1 AND DELETED = 0 
        StringBuffer b = new StringBuffer();
        // No parameter is bound: every current, undeleted row in the table is returned.
        b.append(SELECT_ITEM).append(aTable).append(WHERE_FOR_ALL_CURRENT);
        
        List aList = new ArrayList();
        
        try {
            
            PreparedStatement ps = conn.prepareStatement(b.toString());
            ResultSet rs = ps.executeQuery();
            
            // Each row is decoded and added in the order the database returns it. A table with no
            // matching rows gives an empty list, not null.
            while(rs.next()) {
                
                // decode the item
                Blob aBlob = rs.getBlob(1);
                        
                aList.add(decode(aBlob.getBytes((long)1, (int)aBlob.length())));
            }
           
            ps.close();
            rs.close();
            
            return aList;
            
        } catch (SQLException    e1) {
            logger.error(e1);
            throw new InternalRepositoryException(NLS.bind(SQL_ERROR_MSG, 
                new Object[] {READ_ALL_CURRENTS}), e1);
        } catch (MarshallingException e2) { 
            logger.error(e2);
            throw new InternalRepositoryException(NLS.bind(MARSHALLING_ERROR_MSG,
                new Object[] {READ_ALL_CURRENTS}), e2);
        }
    }
    
    
    /*
     * Read all states for one item within one itemtype
     */
    public List readAllStates(Connection conn, UUID itemId, String aTable) throws InternalRepositoryException {
        
        // SELECT ITEM_SELF FROM ITEM WHERE ITEM_UUID = ? AND DELETED = 0
        StringBuffer b = new StringBuffer();
        // Unlike readCurrent, no CURRENT_FLAG filter is applied, so every undeleted state of the
        // item comes back.
        b.append(SELECT_ITEM).append(aTable).append(WHERE_FOR_ALL_STATES); 

        List aList = new ArrayList();
        
        try {
            
            PreparedStatement ps = conn.prepareStatement(b.toString());
            
            // set the parameter value
            ps.setString(1, itemId.getUuidValue());

            ResultSet rs = ps.executeQuery();
            
            // Each matching state is decoded into its own IItem; with no matching state the list
            // stays empty.
            while(rs.next()) {
                
                // decode the item
                Blob aBlob = rs.getBlob(1);
                        
                aList.add(decode(aBlob.getBytes((long)1, (int)aBlob.length())));
            }
                
            rs.close();
            ps.close();
            
            return aList;
            
        } catch (SQLException    e1) {
            logger.error(e1);
            throw new InternalRepositoryException(NLS.bind(SQL_ERROR_MSG, 
                new Object[] {READ_ALL_STATES}), e1);
        } catch (MarshallingException e2) {
            logger.error(e2);
            throw new InternalRepositoryException(NLS.bind(MARSHALLING_ERROR_MSG,
                new Object[] {READ_ALL_STATES}), e2);
        }
    }

    
    /*
     * Read a group of states within one itemtype 
     */
    public List readMultipleStates(Connection conn, List stateIds, String aTable, boolean isSimpleItem) 
            throws InternalRepositoryException {
        
        // SELECT ITEM_SELF FROM ITEM WHERE ITEM.STATE_UUID IN(?, ...) AND DELETED = 0
        // or SELECT ITEM_SELF FROM SIMPLE_ITEM WHERE SIMPLE_ITEM.ITEM_UUID IN(?, ...) AND DELETED = 0
        StringBuffer b = new StringBuffer();
        // For table X, three ids and isSimpleItem false, this builds SELECT ITEM_SELF FROM X WHERE
        // X.STATE_UUID IN(?, ?, ?) AND DELETED = 0. With isSimpleItem true the column is
        // ITEM_UUID.
        b.append(SELECT_ITEM).append(aTable).append(WHERE)
            .append(createInPredicate(aTable, stateIds.size(), isSimpleItem))
            .append(NOT_DELETED);

        List aResult = new ArrayList();

        try {
            
            PreparedStatement ps = conn.prepareStatement(b.toString());
            
            // set the parameter value
            for (int i=0; i < stateIds.size(); i++) {
                // Placeholders are numbered from 1, so the id at list index i binds to parameter
                // i+1. Every element must be a UUID for the cast to succeed.
                ps.setString(i+1, ((UUID)stateIds.get(i)).getUuidValue());
            }
            
            ResultSet rs = ps.executeQuery();
            
            // Results follow database order, not the order of stateIds, and ids with no undeleted
            // row are simply absent from the list.
            while(rs.next()) {
                
                // decode the item
                Blob aBlob = rs.getBlob(1);
                        
                aResult.add(decode(aBlob.getBytes((long)1, (int)aBlob.length())));
            }

            rs.close();
            ps.close();
            
            return aResult;
            
        } catch (SQLException    e1) {
            logger.error(e1);
            throw new InternalRepositoryException(NLS.bind(SQL_ERROR_MSG, 
                new Object[] {READ_MULTIPLE_STATES}), e1);
        } catch (MarshallingException e2) {
            logger.error(e2);
            throw new InternalRepositoryException(NLS.bind(MARSHALLING_ERROR_MSG,
                new Object[] {READ_MULTIPLE_STATES}), e2);
        }
    }
    
    
    /*
     * Read a group of currents within one itemtype 
     */
    public List readMultipleCurrents(Connection conn, List itemIds, String aTable) 
            throws InternalRepositoryException {
        
        // SELECT ITEM_SELF FROM ITEM WHERE CURRENT_FLAG = 1 AND DELETED = 0 AND ITEM.STATE_UUID IN(?, ...)
        StringBuffer b = new StringBuffer();
        // Builds SELECT ITEM_SELF FROM X WHERE CURRENT_FLAG = 1 AND DELETED = 0, then AND
        // X.STATE_UUID IN(?, ...). isSimpleItem is passed as false, so each id in itemIds is
        // compared with the STATE_UUID column.
        b.append(SELECT_ITEM).append(aTable).append(WHERE_FOR_ALL_CURRENT).append(AND)
            .append(createInPredicate(aTable, itemIds.size(), false));

        List aResult = new ArrayList();

        try {
            
            PreparedStatement ps = conn.prepareStatement(b.toString());
            
            // set the parameter value
            for (int i=0; i < itemIds.size(); i++) {
                // One parameter per id in list order, starting at index 1, matching the
                // placeholders createInPredicate produced.
                ps.setString(i+1, ((UUID)itemIds.get(i)).getUuidValue());
            }
            
            ResultSet rs = ps.executeQuery();
            
            // Only rows that pass both the current and the IN filters are decoded; the list can be
            // shorter than itemIds.
            while(rs.next()) {
                
                // decode the item
                Blob aBlob = rs.getBlob(1);
                        
                aResult.add(decode(aBlob.getBytes((long)1, (int)aBlob.length())));
            }

            rs.close();
            ps.close();
            
            return aResult;
            
        } catch (SQLException    e1) {
            logger.error(e1);
            throw new InternalRepositoryException(NLS.bind(SQL_ERROR_MSG, 
                new Object[] {READ_MULTIPLE_CURRENTS}), e1);
        } catch (MarshallingException e2) {
            logger.error(e2);
            throw new InternalRepositoryException(NLS.bind(MARSHALLING_ERROR_MSG,
                new Object[] {READ_MULTIPLE_CURRENTS}), e2);
        }
    }

    
    /*
     * Read an item state from the repository
     * Assumes that this method is generic handle all item and auditable types
     */
    public IItem readState(Connection conn, UUID stateId, String aTable, boolean isSimpleItem) throws InternalRepositoryException {
        
        // Select ITEM_SELF from ITEM where STATE_UUID = ? AND DELETED = 0
        //or Select ITEM_SELF from SIMPLE_ITEM where ITEM_UUID = ? AND DELETED = 0
        
        StringBuffer b = new StringBuffer();
        // isSimpleItem picks the filter: ITEM_UUID for simple items, STATE_UUID otherwise. In both
        // cases stateId fills the single parameter.
        b.append(SELECT_ITEM).append(aTable).append(isSimpleItem ? WHERE_FOR_SIMPLE_ITEM : WHERE_FOR_STATE);
            
        IItem anItem = null;
        
        try {
            
            PreparedStatement ps = conn.prepareStatement(b.toString());
            
            // set the parameter value
            ps.setString(1, stateId.getUuidValue());
           
            
            ResultSet rs = ps.executeQuery();
            
            // Only the first row is decoded; null is returned when nothing matches.
            if(rs.next()) {
                
                // decode the item
                Blob aBlob = rs.getBlob(1);
                anItem = decode(aBlob.getBytes((long)1, (int)aBlob.length()));
            }

            rs.close();
            ps.close();
            
            return anItem;
            
        } catch (SQLException    e1) {
            logger.error(e1);
            throw new InternalRepositoryException(NLS.bind(SQL_ERROR_MSG, 
                new Object[] {READ_STATE}), e1);
        } catch (MarshallingException e2) {
            logger.error(e2);
            throw new InternalRepositoryException(NLS.bind(MARSHALLING_ERROR_MSG,
                new Object[] {READ_STATE}), e2);
        }
    }
    
    /*
     * Creates an IN predicate on the item or state id column having
     * the given number of parameters
     * @param aTable table name
     * @param args number of parameters
     * @param isSimpleItem whether to use ITEM_UUID instead of STATE_UUID
     */
    private String createInPredicate(String aTable, int args, boolean isSimpleItem) {
        
        StringBuffer b = new StringBuffer();
        
        // Qualifies the id column with the table name; for table X with isSimpleItem true this
        // starts X.ITEM_UUID IN(.
        b.append(aTable).append(DOT).append(isSimpleItem ? ITEM_UUID : STATE_UUID).append(IN);

        // A count of 1 or less, including 0, produces a single placeholder. Larger counts produce
        // that many placeholders separated by a comma and a space, with none after the last; for
        // example, 3 gives ?, ?, ?.
        if(args > 1) {
            
            for (int i=0;i < args; i++){
                
                b.append(PARM);
            
                if (i < args - 1)
                    b.append(COMMA_SPACE);
            }
            
        } else {
            
            b.append(PARM);
        }
        
        b.append(CLOSE_PAREN);
        
        return b.toString();
    }
    
    // =============== Utilities =====================
    
    /*
     * Converts bytes into an IItem
     */
    private IItem decode(byte[] bytes)throws MarshallingException {
        
        IItem item = null;
        
        // A marshaller of type EOBJECT_LITERAL is fetched on each call. It reads from a stream
        // wrapping the blob bytes, and the resulting object is cast to IItem.
        Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.EOBJECT_LITERAL);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        
        item = (IItem)marshaller.demarshalInputStreamToObject(inputStream);
        
        return item;
    }
}
