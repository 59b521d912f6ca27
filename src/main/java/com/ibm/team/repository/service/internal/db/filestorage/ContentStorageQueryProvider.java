/*
 * Supplies the SQL text used to read, write, count and delete rows of the content storage table,
 * with object names left in braces for later per-platform rewriting. The constructor resolves the
 * database vendor from the current database provider's name, and the setters can override it. Only
 * the metadata query starts differ by vendor, and callers append the uuid list after their
 * trailing "in ". Every other accessor returns the same constant whatever the vendor.
 */
package com.ibm.team.repository.service.internal.db.filestorage;

import com.ibm.team.repository.common.ContentStorageException;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.util.Locale;

public class ContentStorageQueryProvider {

    /**
     * Built during class initialization, so the current database must already be available the
     * first time this class is touched.
     */
    public static ContentStorageQueryProvider INSTANCE = new ContentStorageQueryProvider();
    
    /**
     * None of the vendor codes is zero, which lets dbVendor() treat zero as "not resolved yet".
     */
    public static int DERBY = 1;
    public static int DB2   = 2;	
    public static int SQLSERVER   = 3;
    public static int ORACLE = 4;

    /**
     * Matched as substrings of the upper-cased provider name in setDbVendor; for example, "db2
     * provider" becomes "DB2 PROVIDER", which contains DB2_NAME.
     */
    static final String DB2_NAME = "DB2";    	    
	static final String SQLSERVER_NAME = "SQLSERVER";
	static final String ORACLE_NAME = "ORACLE";

    /**
     * The DERBY default is overwritten at once by the constructor's detection.
     */
    private int fDbVendor = DERBY;
    
    
    public ContentStorageQueryProvider() {
        setDbVendor();
    }

    public int dbVendor() {
    	// Zero is only stored through dbVendor(0), since neither the default nor setDbVendor
    	// stores it; detection then runs again.
    	if (fDbVendor == 0) setDbVendor();  // vendor not resolved yet
        return fDbVendor;
    }
    
	/**
	 * Stores any int without checking; a value outside 1 to 4 makes every isX predicate false and
	 * sends metadataQueryStart to the non-SQL Server form.
	 */
	public void dbVendor(int vendor) {
		fDbVendor = vendor;
	}
	
	/**
	 * Each predicate reads through dbVendor(), so a zero vendor is re-resolved before comparing.
	 */
	public boolean isDerby() {
		if (dbVendor() == DERBY) return true;
		return false;
	}
	
	public boolean isDB2() {
		if (dbVendor() == DB2) return true;
		return false;
	}
	
    public boolean isOracle() {
        if (dbVendor() == ORACLE) return true;
        return false;
    }
	
	public boolean isSQLServer() {
		if (dbVendor() == SQLSERVER) return true;
		return false;
	}
    /**
     * Replaces the detected vendor; later predicate and metadataQueryStart calls see the new
     * value.
     */
    public void setToDerby() {
        dbVendor(DERBY);
    }

    public void setToDB2() {
        dbVendor(DB2);
    }
    
	public void setToSqlServer() {
		dbVendor(SQLSERVER);
	}
	
    public void setToOracle() {
        dbVendor(ORACLE);
    }

    
    /*
     * Object names are in braces as they need to be transformed for the different platforms' requirements.
     * Most "where" clauses select on uuid.
     */
    public static final String DELTA_PREDECESSOR_QUERY = 
        "select {delta_parent} from {REPOSITORY.CONTENT_STORAGE} where {uuid} = ?";
    
    /**
     * The column order fixes the result positions: content_bytes is column 1 and
     * character_encoding is column 10.
     */
    public static final String READ_QUERY  =
        "select {content_bytes}, {mime_type}, {file_size}, {delta_parent}, {owner_item_uuid}, {compression_method}, {modified}, {line_delimiter}, {content_hash_code}, {character_encoding} from {REPOSITORY.CONTENT_STORAGE} where {uuid} = ?";
    
    public static final String SIZE_QUERY  =
        "select {file_size} from {REPOSITORY.CONTENT_STORAGE} where {uuid} = ?";
    
    public static final String EXISTS_QUERY =
        "select 1 from {REPOSITORY.CONTENT_STORAGE} where {uuid} = ?";
    
    public static final String MIME_TYPE_QUERY =
        "select {mime_type} from {REPOSITORY.CONTENT_STORAGE} where {uuid} = ?";
    
	/* Metadata queries; the caller appends the uuid list after "in " */
	public static final String METADATA_QUERY_START_SQLSERVER =
	        "select {uuid}, {mime_type}, {file_size}, len({content_bytes}), {delta_parent}, {owner_item_uuid}, {compression_method}, {modified}, {line_delimiter}, {content_hash_code}, {character_encoding} from {REPOSITORY.CONTENT_STORAGE} where {uuid} in ";
	/**
	 * Matches the SQL Server form except for length() versus len() on content_bytes at column 4.
	 */
	public static final String METADATA_QUERY_START =    
	    "select {uuid}, {mime_type}, {file_size}, length({content_bytes}), {delta_parent}, {owner_item_uuid}, {compression_method}, {modified}, {line_delimiter}, {content_hash_code}, {character_encoding} from {REPOSITORY.CONTENT_STORAGE} where {uuid} in ";
	/**
	 * Adds content_bytes as column 11, which moves character_encoding to column 12.
	 */
	public static final String METADATA_PLUS_CONTENT_QUERY_START =	    
	    "select {uuid}, {mime_type}, {file_size}, length({content_bytes}), {delta_parent}, {owner_item_uuid}, {compression_method}, {modified}, {line_delimiter}, {content_hash_code}, {content_bytes}, {character_encoding} from {REPOSITORY.CONTENT_STORAGE} where {uuid} in ";
	public static final String METADATA_PLUS_CONTENT_QUERY_START_SQLSERVER =	    
	    "select {uuid}, {mime_type}, {file_size}, len({content_bytes}), {delta_parent}, {owner_item_uuid}, {compression_method}, {modified}, {line_delimiter}, {content_hash_code}, {content_bytes}, {character_encoding} from {REPOSITORY.CONTENT_STORAGE} where {uuid} in ";
    
    /**
     * Changes the owner only when the current owner equals the third parameter, so an update count
     * of zero means the row was missing or owned by another item.
     */
    public static final String UPDATE_CLAIM =
        "update {REPOSITORY.CONTENT_STORAGE} set {owner_item_uuid} = ? where {uuid} = ? and {owner_item_uuid} = ?";

    
    /**
     * The eleven placeholders follow the column list, so content_bytes is bound as parameter 8 and
     * character_encoding as parameter 11.
     */
    public static final String INSERT_QUERY = "insert into {REPOSITORY.CONTENT_STORAGE} ("
            + "{uuid}, {owner_item_uuid}, {file_size}, {mime_type}, {modified}, {delta_parent}, {compression_method}, {content_bytes}, {line_delimiter}, {content_hash_code}, {character_encoding} )"
            + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    public static final String DELETE_BY_ID  =
        "delete from {REPOSITORY.CONTENT_STORAGE} where {uuid} = ?";

    /**
     * Removes every row owned by the item, unlike DELETE_BY_ID_AND_OWNER, which removes one uuid
     * only if that item owns it.
     */
    public static final String DELETE_CONTENT_OF_ITEM  =
        "delete from {REPOSITORY.CONTENT_STORAGE} where {owner_item_uuid} = ?";    

    public static final String DELETE_BY_ID_AND_OWNER  =
        "delete from {REPOSITORY.CONTENT_STORAGE} where {uuid} = ? and {owner_item_uuid} = ?";    
    
    public static final String UPDATE_QUERY  =
        "update {REPOSITORY.CONTENT_STORAGE} set {content_bytes} = ? where {uuid} = ?";

    public static final String COUNT_QUERY = "select count(*) from {REPOSITORY.CONTENT_STORAGE}";
    public static final String UUID_QUERY = "select {uuid} from {REPOSITORY.CONTENT_STORAGE}";
    public static final String TOTAL_SIZE_QUERY= "select sum({file_size}) from {REPOSITORY.CONTENT_STORAGE}";
	/**
	 * Uses char_length for every vendor; no SQL Server variant is chosen here.
	 */
	public static final String  MAX_SIZE_QUERY = "select max(char_length({content_bytes})) from {REPOSITORY.CONTENT_STORAGE}";

    /**
     * These accessors return the constants unchanged and never throw the declared
     * ContentStorageException themselves.
     */
    public String readQuery() throws ContentStorageException {
        return READ_QUERY;
    }

	public String deltaParentQuery()  throws ContentStorageException {
       return DELTA_PREDECESSOR_QUERY;
    }

	public String deleteQuery() throws ContentStorageException {
         return DELETE_BY_ID;
    }
    
	public String deleteAllContentOfItemStmt() throws ContentStorageException {
        return DELETE_CONTENT_OF_ITEM;
   }

	public String deleteContentOfItemStmt() throws ContentStorageException {
        return DELETE_BY_ID_AND_OWNER;
   }
   
    public String insertQuery() throws ContentStorageException {
        return INSERT_QUERY;
    }
	
	public String countQuery() throws ContentStorageException {
       return COUNT_QUERY;
	}
    
    public String uuidQuery() throws ContentStorageException {
       return UUID_QUERY;
	}
    
	public String updateQuery() throws ContentStorageException {
       return UPDATE_QUERY;
	}

	public String sizeQuery() throws ContentStorageException {
		return SIZE_QUERY;
	}

	public String existsQuery() throws ContentStorageException {
		return EXISTS_QUERY;
	}
	
	public String maxSizeQuery() throws ContentStorageException  {
		return MAX_SIZE_QUERY;
	}
	
	public String totalSizeQuery() throws ContentStorageException  {
		return TOTAL_SIZE_QUERY;
	}
	
	/**
	 * For example, a SQLSERVER vendor with loadContent true yields
	 * METADATA_PLUS_CONTENT_QUERY_START_SQLSERVER, while DB2, Oracle and Derby all get the
	 * length() forms.
	 */
	public String metadataQueryStart(boolean loadContent) throws ContentStorageException {
       if (isSQLServer()) return metadataQueryStartSQLServer(loadContent);	
       else return metadataQueryStartOthers(loadContent);
	}

	private String metadataQueryStartOthers(boolean loadContent) throws ContentStorageException {
		return loadContent? METADATA_PLUS_CONTENT_QUERY_START : METADATA_QUERY_START;
	}

	/**
	 * Public, so a caller can take the SQL Server form directly without the vendor check.
	 */
	public String metadataQueryStartSQLServer(boolean loadContent) throws ContentStorageException {
		return loadContent ? METADATA_PLUS_CONTENT_QUERY_START_SQLSERVER: METADATA_QUERY_START_SQLSERVER;
	}

	public String updateClaimStmt() throws ContentStorageException {
	  return UPDATE_CLAIM;	
	}

	private void setDbVendor() {
    	// Locale.ENGLISH keeps upper-casing independent of the default locale. DB2 is tested
    	// first, so a name containing both DB2 and ORACLE resolves to DB2, and a name matching
    	// none falls back to DERBY.
    	String aName = RepositoryDatabase.getCurrentDatabase().getDbProvider().getName().toUpperCase(Locale.ENGLISH);
    	if (aName.contains(DB2_NAME))
    		dbVendor(DB2);
    	else if (aName.contains(ORACLE_NAME))
    		dbVendor(ORACLE);
    	else if (aName.contains(SQLSERVER_NAME))
    		dbVendor(SQLSERVER);
    	else
    	    dbVendor(DERBY);
	}
	
}
