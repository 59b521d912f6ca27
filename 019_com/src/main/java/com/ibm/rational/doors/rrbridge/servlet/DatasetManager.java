package com.ibm.rational.doors.rrbridge.servlet;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.tdb.base.file.Location;
import com.ibm.rational.doors.rrbridge.IConstants;
import com.ibm.rational.doors.rrbridge.dataset.DatasetLoader;
import com.ibm.rational.doors.rrbridge.dataset.IDatasetLoader;
import com.ibm.rational.doors.rrbridge.dataset.view.DatasetViewer;
import com.ibm.rational.doors.rrbridge.dataset.view.IDatasetViewer;
import com.ibm.rational.doors.rrbridge.dataset.view.builder.PojoBuilderFactory;
import com.ibm.rational.doors.rrbridge.logging.Logger;
import com.ibm.rational.doors.rrbridge.logging.LoggerFactory;
import com.ibm.rational.doors.rrbridge.logging.Message;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.wink.client.RestClient;

/**
 * This servlet listener class manages datasets for given users.
 */
public class DatasetManager implements ServletContextListener, IConstants
{
  private String tdbDirectoryName;
  
  /**
   * The <code>locationMap</code> contains the a map of <code>Location</code> objects keyed by user
   * names. New datasets are created by manually instantiating a <code>Location</code> object.
   */
  private final Map<String, Location> locationMap;
  
  /**
   * The <code>datasetViewerMap</code> contains the a map of <code>IDatasetViewer</code> objects keyed by
   * user names.  The values are used for displaying datasets. 
   */
  private final Map<String, IDatasetViewer> datasetViewerMap;
  
  /**
   * The <code>datasetLoaderMap</code> contains the a map of <code>IDatasetLoader</code> objects keyed by
   * user names.  The values are used for populating datasets.
   */
  private final Map<String, IDatasetLoader> datasetLoaderMap;
  
  private final PojoBuilderFactory builderFactory = PojoBuilderFactory.INSTANCE;
  
  /**
   * The <code>logger</code> is used to log and debug error and status messages.  The
   * message format comes from the {link com.ibm.rational.doors.rrbridge.logging.Message}
   * enum.  This variable is instantiated in the constructor and never modified.
   */
  private final Logger logger;

  /**
   * Class constructor, which initializes the maps and logger.
   * 
   * Under the hood, the logger is initialized by using the {@link LoggerFactory} and by using
   * this class as the specific class being logged.
   */
  public DatasetManager()
  {
    this(PojoBuilderFactory.INSTANCE,
         new HashMap<String, Location>(),
         new HashMap<String, IDatasetViewer>(),
         new HashMap<String, IDatasetLoader>(),
         LoggerFactory.getInstance().getLogger(DatasetManager.class));
  }

  /**
   * Class constructor, which initializes the maps and logger.
   * 
   * @param builderFactory
   * @param locationMap
   * @param datasetViewerMap
   * @param datasetLoaderMap
   * @param logger
   */
  DatasetManager(final PojoBuilderFactory builderFactory,
                 final Map<String, Location> locationMap,
                 final Map<String, IDatasetViewer> datasetViewerMap,
                 final Map<String, IDatasetLoader> datasetLoaderMap,
                 final Logger logger)
  {
    this.locationMap = locationMap;
    this.datasetViewerMap = datasetViewerMap;
    this.datasetLoaderMap = datasetLoaderMap;
    this.logger = logger;
  }

  /**
   * Method invoked when the application is started.  It initializes the tdb location for
   * this webapp and clears it if it already exists.
   * 
   * @param event
   */
  public void contextInitialized(ServletContextEvent event)
  {
    try
    {
      logger.traceEntry();

      event.getServletContext().setAttribute("dwa.rrv1.dataset.manager", this);
      
      StringBuffer directoryPath = new StringBuffer();
      
      String workDir = getWorkDir(event);
      
      directoryPath.append(workDir);
      directoryPath.append("/");
      directoryPath.append("tdb_translator");
      tdbDirectoryName = directoryPath.toString();
      
      File tdbDirectory = new File(tdbDirectoryName);
      
      if (logger.isDebugEnabled())
      {
        logger.debug("Creating new datastore directory at " + tdbDirectoryName);
      }
      
      // We need to ensure that an empty tdb directory exists from scratch.  Therefore, delete it
      // if a previous copy exists.
      if (tdbDirectory.exists())
      {
        try
        {
          forceDelete(tdbDirectory);
        }
        catch (IOException e)
        {
          logger.error(e, Message.UNABLE_TO_DELETE_TDB_DIR, tdbDirectory.toString());
          throw new RuntimeException(e);
        }
      }
      
      // Create a new directory.
      try
      {
        forceMkdir(tdbDirectory);
      }
      catch (IOException e)
      {
        logger.error(e, Message.UNABLE_TO_CREATE_TDB_DIR, tdbDirectory.toString());
        throw new RuntimeException(e);
      }
    }
    finally
    {
      logger.traceExit();
    }
  }

  /**
   * Returns the temp directory to be used as the work directory.
   * @param event
   * @return
   */
  String getWorkDir(ServletContextEvent event)
  {
    // Get the preferred tmp dir
    String workDir = System.getProperty("javax.servlet.context.tempdir");
    
    // If a tmp dir wasn't provided, fall back to the servlet context tmp dir
    if (workDir == null)
    {
      File tmpDir = (File)event.getServletContext().getAttribute("javax.servlet.context.tempdir");
      workDir = tmpDir.getAbsolutePath();
    }
    
    return workDir;
  }

  /**
   * Method invoked when the web application is undeployed.
   */
  public void contextDestroyed(ServletContextEvent event)
  {
    try
    {
      logger.traceEntry();
      
      for (IDatasetViewer viewer : datasetViewerMap.values())
      {
        viewer.destroy();
      }
      
      datasetViewerMap.clear();
     
      for (IDatasetLoader loader : datasetLoaderMap.values())
      {
        loader.stop();
      }
      datasetLoaderMap.clear();
      
      // Reset the state of the TDB JVM implementation to enable the possibility of being able
      // to re-deploy this webapp without restarting
      TDBFactory.reset();
      
      File tdbDirectory = new File(getTdbDirectoryName());
      if (tdbDirectory.exists()) 
      {
        try 
        {
          forceDelete(tdbDirectory);
        } catch (IOException e) 
        {
          if (logger.isDebugEnabled())
          {
            logger.debug("cannot delete directory at " + getTdbDirectoryName());
          }
        }
      }
    }
    finally
    {
      logger.traceExit();
    }
  }

  /**
   * Returns a dataset associated with the given user.  This method will automatically create a new
   * dataset if one doesn't already exist.
   * 
   * @param username
   * @param resetDataset - specifies that an existing dataset must be cleared (removed)
   * @return
   * @throws IOException 
   */
  public Location getLocation(final String username, final boolean resetDataset, 
                        final boolean includePrimaryText,
                        final boolean linkTypesOnly) throws IOException
  {
    try
    {
      logger.traceEntry();
      
      final File userTdbDir = getUserDatasetDirectory(username); 
      
      // Synchronise the Map.
      synchronized (locationMap)
      {
        Location location = locationMap.get(username);
        
        IDatasetViewer viewer = datasetViewerMap.get(username);

        //Has anything changed that requires us to recreate the model
        boolean clear = resetDataset || viewer != null && 
          (viewer.isPrimaryTextIncluded() != includePrimaryText ||
           viewer.isLinkTypesOnly() != linkTypesOnly);
      
        // If a previous Location exists, and we've specified that the dataset should
        // be cleared first, clear the dataset by stopping any existing viewer and loader
        // threads and by deleting all the data in the data set.
        if (clear && location != null)
        {
          if (viewer != null)
          {
            viewer.destroy();
            datasetViewerMap.remove(username);
          }
          
          IDatasetLoader loader = datasetLoaderMap.get(username);
          if (loader != null)
          {
            loader.stop();
            datasetLoaderMap.remove(username);
          }
          
          deleteLocationContent(location);
          location = null;
        }
  
        // The location should exist.  Otherwise create a new one.
        if (location == null)
        {
          if (logger.isInfoEnabled())
          {
            logger.info(Message.CREATING_NEW_DATASET, userTdbDir.toString());
          }
          {
            location = new Location(userTdbDir.toString());
          }
          locationMap.put(username, location);
          if (logger.isInfoEnabled())
          {
            logger.info(Message.CREATED_NEW_DATASET, userTdbDir.toString());
          }
        }
        return location;
      }
    }
    finally
    {
      logger.traceExit();
    }
  }
  
  /**
   * This method removes the data from the dataset given the model location.
   * 
   * @param location contains the location of the dataset.
   * @throws IOException if any i/o problems occur when attempting to delete the dataset.
   */
  private void deleteLocationContent(final Location location) throws IOException
  {
    try
    {
      logger.traceEntry();
      
      // Access the dataset for this Location
      Dataset dataset = TDBFactory.createDataset(location);
    
      try
      {
        // Start the transaction if applicable.
        if (dataset.supportsTransactions())
        {
          dataset.begin(ReadWrite.WRITE);
        }
    
        // Remove the default graph.
        Model model = dataset.getDefaultModel();
        model.removeAll();

        logger.debug("Removing default model content from the dataset");

        // Remove all named graphs
        Iterator<String> names = dataset.listNames();
        while(names.hasNext())
        {
          String name = names.next();
          dataset.removeNamedModel(name);

          logger.debug("Removing named graph: " + name);
        }

        // Commit the changes.
        dataset.commit();
      }
      finally
      {
        // End the transaction.
        if (dataset.supportsTransactions())
        {
          dataset.end();
        }
      }
    }
    finally
    {
      logger.traceExit();
    }
  }
  
  /**
   * This methods returns the data-set viewer for a given user.
   *  
   * @param location contains the location of the dataset.
   * @param modifiedSince contains the timestamp passed on to the dataset loader.
   * @param restClient contains the DWA REST client; its properties identify the user.
   * @param includePrimaryText specifies whether primary text is included.
   * @param linkTypesOnly specifies whether only link types are loaded.
   * @return the data-set viewer containing the current dataset.
   */
  public IDatasetViewer getDatasetViewer(final Location location,
                                         final Date modifiedSince,
                                         final RestClient restClient,
                                         final boolean includePrimaryText,
                                         final boolean linkTypesOnly)
  {
    try
    {
      logger.traceEntry();
      
      // The user name is the login name, not the visible name.  It is not going to be displayed, so 
      // it is safe to use it.
      final String username = restClient.getConfig().getProperties().getProperty("j_username");

      // Synchronise on the location map.
      synchronized(locationMap)
      {

        // Lookup the previous viewer.
        IDatasetViewer previousViewer = datasetViewerMap.get(username);

        // If no previous viewer existed, then we create a new one.
        if (previousViewer == null)
        {
          // Create a new loader.
          final IDatasetLoader loader = DatasetLoader.getLoader(location, 
            modifiedSince, restClient, linkTypesOnly);
          datasetLoaderMap.put(username, loader);
          
          // Create a new viewer.
          previousViewer = new DatasetViewer(location, loader,
                                             builderFactory.newBuildManager(includePrimaryText),
                                             includePrimaryText, linkTypesOnly);
          
          // start a thread for the loader
          final Thread loaderThread = new Thread(loader);
          final File userTdbDir = getUserDatasetDirectory(username); 
          loaderThread.setUncaughtExceptionHandler(new LoaderExceptionHandler(userTdbDir.toString(), logger));
          loaderThread.start();
          if (logger.isDebugEnabled())
          {
            logger.debug("started thread \"" + loaderThread.getName() + "\" for the dataset loader");
          }
          
          datasetViewerMap.put(username, previousViewer);
        }

        return previousViewer;
      }
    }
    finally
    {
      logger.traceExit();
    }
  }
  
  private File getUserDatasetDirectory(final String username)
  {
    try
    {
      // Build the user's tdb directory from a SHA-1 hash of the user's name so we don't
      // get any problems with bad characters in the directory name.
      logger.traceEntry();
      final String shaHex = DigestUtils.shaHex(username);
      final String filename = tdbDirectoryName + "/" + shaHex;
      final File file = new File(filename); 
      if (logger.isDebugEnabled())
      {
        logger.debug("The dataset directory for user " + username + " is " + file.toString());
      }
      return file;
    }
    finally
    {
      logger.traceExit();
    }
  }
  
  void forceDelete(File file) throws IOException
  {
    FileUtils.forceDelete(file);
  }
  
  void forceMkdir(File file) throws IOException
  {
    FileUtils.forceMkdir(file);
  }
  
  /**
   * @return the tdbDirectoryName
   */
  String getTdbDirectoryName()
  {
    return tdbDirectoryName;
  }

}
