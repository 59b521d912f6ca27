package com.ibm.team.repository.service.internal.rdb;

/**
 * This interface contains constants relevant to the Repository Properties
 * table.
 *
 */

public interface IRepoPropertiesConstants {

	/**
	 * Property name used to get the expected database repository ID
	 */
	public static final String CONFIG_PROPERTY_DB_SCHEMA_LOCK = "db.repoLockId";
	
	/** 
	 * Property name used to configure if the repo lock ID checking should not be executed in the server. 
	 */
	public static final String CONFIG_PROPERTY_DB_SCHEMA_LOCK_SKIP = CONFIG_PROPERTY_DB_SCHEMA_LOCK + ".skipCheck"; //$NON-NLS-1$
	
	/**
    * The name of the properties table.
    */
   public static final String PROP_TABLE = "JAZZ.PROPERTIES";
   
   /**
    * The unqualified property table name.
    */
   public static final String UNQUALIFIED_PROP_TABLE = "PROPERTIES";

   /**
    * The name of the key column.
    */
   public static final String LOGICAL_KEY_NAME = "KEY";
   
   /**
    * The name of the value column.
    */
   public static final String LOGICAL_VALUE_NAME = "VALUE";
   
   /**
    * The query to see if a key exists.  A value of 1 is returned if true.
    *
    */
   public static final String KEY_EXISTS_QUERY = "select 1 from {" + PROP_TABLE + "} where {" + LOGICAL_KEY_NAME + "} = ?";

   /**
    * The query to see if a value is present in the table.  A value of 1 is returned if true.
    */
   public static final String VALUE_EXISTS_QUERY = "select 1 from {" + PROP_TABLE + "} where {" + LOGICAL_VALUE_NAME + "} = ?";
   
   /**
    * The query to see if a null value is present in the table.  A value of 1 is returned if true.
    */
   public static final String NULL_VALUE_EXISTS_QUERY = "select 1 from {" + PROP_TABLE + "} where {" + LOGICAL_VALUE_NAME + "} is null";

   /**
    * The query used to select a value from a table.
    */
   public static final String SELECT_VALUE = "select {" + LOGICAL_VALUE_NAME + "} from {" + PROP_TABLE + "} where {" + LOGICAL_KEY_NAME + "} = ?";
   
   /**
    * The query used to update a value.
    */
   public static final String UPDATE_VALUE = "update {" + PROP_TABLE + "} set {" + LOGICAL_VALUE_NAME + "} = ? where {" + LOGICAL_KEY_NAME + "} = ?";
   
   /**
    * The query used to insert a value
    */
   public static final String INSERT_PROPERTY = "insert into {" + PROP_TABLE + "} values(?, ?)";
   
   /**
    * The query used to delete a property.
    */
   public static final String DELETE_PROPERTY = "delete from {" + PROP_TABLE + "} where {" + LOGICAL_KEY_NAME + "} = ?";
   
   /**
    * The query used to select all properties and values.
    */
   public static final String SELECT_ALL_PROPS_AND_VALUES = "select {" + LOGICAL_KEY_NAME + "}, {" + LOGICAL_VALUE_NAME + "} from {" + PROP_TABLE + "}";
   
   /**
    * The query used to count the properties.
    */
   public static final String SELECT_SIZE = "select count(*) from {" + PROP_TABLE + "}";

   
}
