package com.ibm.team.integration.reporting.model.utils;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Singleton class for managing the description and attributes of the data source types
 * supported by JRS.
 */
public class DataSourceTypeRegistry
{
   /**
    * Nested class for data source type declaration.
    */
   public static class DataSourceType
   {
      private final String   dsTypeId;  // unique data source type identifier
      private final String   name;      // message key of the display name
      private final boolean  isSPARQL;  // flag whether the specified data source type is SPARQL-based or not (SQL)
      private final boolean  isSPARQL_LQE;  // flag whether the specified data source type is SPARQL-based and LQE or not
      private final boolean  isSQL_DW;  // flag whether the specified data source type is SQL format DW or not
      
      /**
       * Constructs a data source type descriptor.
       * @param dsTypeId
       * @param name
       */
      public DataSourceType (final String dsTypeId, final String name)
      {
         this.dsTypeId = dsTypeId;
         this.name = name;
         // Three type ids count as SPARQL, including "ds.sparql.dw", even though that type is
         // registered only when enabled. "ds.sql" and "ds.sql.dw" are not SPARQL.
         this.isSPARQL = dsTypeId.equals("ds.sparql") || dsTypeId.equals("ds.sparql.lqe") || dsTypeId.equals("ds.sparql.dw");
         this.isSPARQL_LQE = dsTypeId.equals("ds.sparql.lqe");
         // Only the exact id "ds.sql.dw" counts as a SQL data warehouse. "ds.sparql.dw" does not.
         this.isSQL_DW = dsTypeId.equals("ds.sql.dw");
      }
      
      /**
       * Gets the name of the data source type to be displayed in the data source definition UI.
       * @return The display name, as a message key.
       */
      public String getNameKey()
      {
         return this.name;
      }

      /**
       * Gets the name of the data source type to be displayed in the data source definition UI.
       * @return The localized display name, in a "safe" HTML form.
       */
      public String getName4UI(final HttpServletRequest request)
      {
         String name = SGSMessages.getClientString(getNameKey(), request);
         // The localized name is escaped for HTML before it reaches the UI.
         return Utils.getSafeHTMLStr(name);
      }
      
      /**
       * Gets the data source typeId used by JRS to identify the specifics of a data source for a given data source type class.
       */
      public String getTypeId()
      {
         return this.dsTypeId;
      }
      
      /**
       * Determine whether the queries used by this data source type returns RDF-typed data (SPARQL endpoint).
       */
      public boolean isSPARQL()
      {
         return this.isSPARQL;
      }
      
      /**
       * Determine whether the queries used by this data source type returns RDF-typed data from an LQE LDP
       * service document (SPARQL endpoint).
       * @return true, if the type is SPARQL and an LDP data source.
       */
      public boolean isSPARQL_LQE()
      {
         return this.isSPARQL_LQE;
      }
      
      /**
       * Determine whether the queries used by this data source type returns RDF-typed data from a 
       * data warehouse with a SQL endpoint
       * @return true, if the type is SQL_DW
       */
      public boolean isSQL_DW()
      {
         return this.isSQL_DW;
      }
      
   }
   
    public static class DataSourceTypeList {
       private List<DataSourceType> members = new ArrayList<DataSourceType>();
       /**
        * Members are sorted lazily on the next getMembers call after an addition.
        */
       private boolean sorted = false; // flag set whether members are sorted or not
       
       private void addMember(DataSourceType dsType)
       {
          members.add(dsType);
          sorted = false;
       }
       
       public DataSourceType[] getMembers()
       {
          if (!sorted)
          {
             // The order follows the message keys under the default locale collator, not the
             // localized display names.
             Collections.sort(members, dsTypeSorter);
             sorted = true;
          }
          // A new array is returned each time, so callers cannot change the internal list through
          // it.
          DataSourceType[] list = new DataSourceType[members.size()];
          list = members.toArray(list);
          return list;
       }
    }

   private static DataSourceTypeRegistry instance = null;
   private final static Object LOCK = new Object();
   private final DataSourceTypeList dsTypeList;
   private final Map<String, DataSourceType> dsTypes;
   
   /**
    * Gets an instance of the DataSourceTypeRegistry instance
    */
   public static DataSourceTypeRegistry getInstance ()
   {
      // The singleton is created once, on first use.
      synchronized (LOCK)
      {
         if (instance == null)
         {
            instance = new DataSourceTypeRegistry();
         }
      }
      return instance;
   }
   
   private DataSourceTypeRegistry()
   {
      dsTypeList = new DataSourceTypeList();
      dsTypes = new HashMap<String, DataSourceType>();
      
      addDataSourceType("ds.sparql", "DsTypeName_SPARQL");
      addDataSourceType("ds.sparql.lqe", "DsTypeName_SPARQL_LQE");
      addDataSourceType("ds.sql", "DsTypeName_SQL");
      addDataSourceType("ds.sql.dw", "DsTypeName_SQL_DW");

      // The SPARQL DW type is only registered when enabled in the configuration
      boolean allowSparqlDW = AppConfiguration.getInstance().isDWSparqlEndpointSupported();
      // The setting is read only when the singleton is built. Later configuration changes don't
      // add or remove the SPARQL DW type.
      if (allowSparqlDW)
      {
    	  addDataSourceType("ds.sparql.dw", "DsTypeName_SPARQL_DW");
      }
    }
   
   private void addDataSourceType(final String dsTypeId, final String name)
   {
      final DataSourceType dsType = new DataSourceType(dsTypeId, name);
      dsTypes.put(dsTypeId, dsType);
      dsTypeList.addMember(dsType);
   }
   
   /**
    * Gets the full list of data source types supported by JRS.
    */
   public DataSourceTypeList getDataSourceTypes()
   {
      return this.dsTypeList;
   }
   
   /**
    * Gets the full data source type description for the specified data source type ID.
    * @param dsTypeId
    */
   public DataSourceType getDataSourceType (final String dsTypeId)
   {
      // Both a null id and an unregistered id return null.
      DataSourceType dsType = null;
      if (dsTypeId != null)
      {
         dsType = dsTypes.get(dsTypeId);
      }
      return dsType;
   }
   
   /**
    * Determines whether the specified data source endpoint is for querying SPARQL or not.
    * @param endpoint (must not be null)
    * @return true, if the endpoint is a SPARQL endpoint, or for a null endpoint or an unknown data source type.
    *         false, otherwise
    */
   public static boolean isSparqlDataSource(final EndpointBean endpoint)
   {
      // The default is true. A null endpoint and an unregistered type, including "ds.sparql.dw"
      // when it is not enabled, count as SPARQL.
      boolean result = true;
      if (endpoint != null)
      {
         final DataSourceTypeRegistry dsTypeRegistry = DataSourceTypeRegistry.getInstance();
         final DataSourceType dsType = dsTypeRegistry.getDataSourceType(endpoint.getDataSourceType());
         if (dsType != null)
         {
            result = dsType.isSPARQL();
         }
      }
      return result;
   }

   /**
    * Determines whether the specified data source endpoint is for querying a SPARQL endpoint on an LDP service document
    * @param endpoint (must not be null)
    * @return true, if the endpoint is a SPARQL endpoint on an LDP service document, or for a null endpoint
    *         or an unknown data source type.
    *         false, otherwise
    */
   public static boolean isSparqlLqeDataSource(final EndpointBean endpoint)
   {
      // The default is true here too. A null endpoint or an unregistered type counts as an LQE
      // source.
      boolean result = true;
      if (endpoint != null)
      {
         final DataSourceTypeRegistry dsTypeRegistry = DataSourceTypeRegistry.getInstance();
         final DataSourceType dsType = dsTypeRegistry.getDataSourceType(endpoint.getDataSourceType());
         if (dsType != null)
         {
            result = dsType.isSPARQL_LQE();
         }
      }
      return result;
   }

   /**
    * Determines whether the specified data source endpoint is for querying a SQL data warehouse endpoint or not.
    * @param endpoint (must not be null)
    * @return true, if the endpoint is a SQL endpoint.
    *         false, otherwise, or for an invalid data source type
    */
   public static boolean isSqlDwDataSource(final EndpointBean endpoint)
   {
      // Unlike the two checks above, the default is false. A null endpoint or an unregistered type
      // is not treated as a SQL data warehouse.
      boolean result = false;
      if (endpoint != null)
      {
         final DataSourceTypeRegistry dsTypeRegistry = DataSourceTypeRegistry.getInstance();
         final DataSourceType dsType = dsTypeRegistry.getDataSourceType(endpoint.getDataSourceType());
         if (dsType != null)
         {
            result = dsType.isSQL_DW();
         }
      }
      return result;
   }

   private static Comparator<DataSourceType> dsTypeSorter = new Comparator<DataSourceType>()
   {
      @Override
      public int compare(DataSourceType t1, DataSourceType t2)
      {
          // The collator is fetched for the default locale on each comparison.
          return Collator.getInstance().compare(t1.getNameKey(), t2.getNameKey());
      }
      
   };
}
