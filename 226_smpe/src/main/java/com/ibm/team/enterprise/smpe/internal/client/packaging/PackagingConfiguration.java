package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheFactory;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingDataset;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingDetail;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVersion;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.Mcstype;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.SubMonitor;

/**
 * This class builds the packaging maps for data sets, functions and languages.
 */
public class PackagingConfiguration
{
  private final IDebugger dbg;

  private final String    simpleName;

  private final IProjectArea projectArea;

  private final ITeamRepository repository;

  private final SubMonitor monitor;

  /**
   * Existing property element, language definitions
   */
  private final List<IZosLanguageDefinition> languages;
  
  /**
   * Packaging version created from the input version definition.
   */
  private final IPackagingVersion packagingVersion;
  
  /**
   * Mapping of data set names to UUID of the data set definitions. A key is the data set definitions name in uppercase and the value is the data set definitions UUID 
   */
  private final Map<String,String> datasetNameToKeyMap =new HashMap<String,String>();
  
  /**
   * Item map for data sets. The key is data set definitions UUID and the value is a packaging data set. This is obtained by extending data set definitions for the target vendor. 
   */
  private final Map<String,IPackagingDataset> packagingDatasetMap=new HashMap<String,IPackagingDataset>();

  
  /**
   * Function SYSMOD item map. The key is function definitions UUID and the value is a FunctionPackaging. This is obtained by extending function definitions for the target vendor.   
   */
  private final Map<String,IPackagingFmidItem> packagingFmidItemMap=new HashMap<String,IPackagingFmidItem>();
  
  /**
   * Language definitions item map. The key is language definitions UUID or a default pattern in uppercase and the value is a LanguagePackaging. This is obtained by extending language definitions for the target vendor.    
   */
  private final Map<String,IPackagingItem> packagingLanguageMap=new HashMap<String,IPackagingItem>();
  
  /**
   * Function SYSMOD relfile map. The key is function definition UUID and the value is a Map for relfiles. The relfile mapping Map key is artifact type and value is number of files for that artifact type.   
   */
  private final Map<String,Map<String,Integer>> packagingRelfileMap=new HashMap<String,Map<String,Integer>>();
 
  /**
   * Function SYSMOD relfile map. The key is function definition UUID and the value is a Map for relfiles. The relfile mapping Map key is artifact type and value is data set definition.   
   */
  private final Map<String,Map<String,IPackagingDataset>> packagingRelfileItemMap=new HashMap<String,Map<String,IPackagingDataset>>();
  
  /**
   * Function SYSMOD relfile type map. The key is function definition UUID and the value is a Map for relfiles. The relfile mapping Map key is artifact type and value is Set of Mcstype used. 
   */
  private final Map<String,Map<String,Set<Mcstype>>> packagingRelfileTypeMap=new HashMap<String,Map<String,Set<Mcstype>>>();

  /**
   * Constructor
   * @param repository Existing repository
   * @param projectArea Processing project area for this build
   * @param version Input version being built
   * @param languages Input list of language definitions for files being built 
   * @param monitor Monitor to report progress
   * @param dbg Debugger for tracing and information
   */
  public PackagingConfiguration(ITeamRepository repository, IProjectArea projectArea, IVersionDefinition version, List<IZosLanguageDefinition> languages, SubMonitor monitor, IDebugger dbg)
  {

    this.repository = repository;
    this.projectArea = projectArea;
    // The packaging version, and therefore the FMID items later read by
    // createPackagingFmidItemMap, is built once here from the input version definition.
    this.packagingVersion = (IPackagingVersion) PackagingFactory.createVersionDefinition(version, dbg);
    this.languages = languages;
    this.monitor = monitor;
    this.dbg = dbg;

    simpleName = getClass().getSimpleName();

    if (dbg.isFlow())
    {
      Debug.setup(dbg, simpleName);
    }
  }

  /**
   * Create packaging data set map.
   * @throws TeamRepositoryException
   */
  public final void createPackagingDatasetMap() throws TeamRepositoryException
  {
    if (dbg.isFlow())
    {
      Debug.enter(dbg, simpleName, new MethodName() {}.getName());
    }

    // This must run before createPackagingFmidItemMap and createPackagingLanguageMap. Those
    // methods reuse the packaging data sets stored here by UUID, and they only create and register
    // new ones for UUIDs not yet present.
    for (IResourceDefinition dataset : ItemCacheFactory.getDataset(repository, projectArea).getItemList())
    {
      // Only usage types 0 and 1 are packaged
      if((dataset.getUsageType()==0) || (dataset.getUsageType()==1))
      {
        IPackagingDataset packagingDataset = (IPackagingDataset) PackagingFactory.createDatasetDefinition((IDataSetDefinition)dataset, dbg);
        // Names are uppercased so lookups are case-insensitive. Two data sets whose names differ
        // only in case map to the same key, and the later one wins. Data sets added later by the
        // FMID and language methods never appear in this name map.
        datasetNameToKeyMap.put(packagingDataset.getName().toUpperCase(), packagingDataset.getUuid());
        packagingDatasetMap.put(packagingDataset.getUuid(), packagingDataset);
      }
    }
    
    if (dbg.isFlow())
    {
      Debug.leave(dbg, simpleName, new MethodName() {}.getName());
    }
  }
  
  /**
   * Create packaging fmid map.
   * @throws TeamRepositoryException
   */
  public final void createPackagingFmidItemMap() throws TeamRepositoryException
  {
    if (dbg.isFlow())
    {
      Debug.enter(dbg, simpleName, new MethodName() {}.getName());
    }    
    
    for (IPackagingFmidItem fmid : packagingVersion.getFmidItems())
    {      
      // Each data set reference is replaced with the single packaging data set registered under
      // its UUID. An unseen one is wrapped and registered so that later references, in any FMID or
      // language, share the same instance.
      if(fmid.hasJclinDistlib())
      {
        if(packagingDatasetMap.containsKey(fmid.getJclinDistlib().getUuid()))
        {
          fmid.setJclinDistlib((IDataSetDefinitionHandle)packagingDatasetMap.get(fmid.getJclinDistlib().getUuid()));
        }
        else
        {
          fmid.setJclinDistlib(PackagingFactory.createDatasetDefinition((IDataSetDefinition)fmid.getJclinDistlib()));
          packagingDatasetMap.put(fmid.getJclinDistlib().getUuid(), (IPackagingDataset)fmid.getJclinDistlib());
        }
      }

      if(fmid.hasJclinLocation())
      {
        if(packagingDatasetMap.containsKey(fmid.getJclinLocation().getUuid()))
        {
          fmid.setJclinLocation((IDataSetDefinitionHandle)packagingDatasetMap.get(fmid.getJclinLocation().getUuid()));
        }
        else
        {
          fmid.setJclinLocation(PackagingFactory.createDatasetDefinition((IDataSetDefinition)fmid.getJclinLocation()));
          packagingDatasetMap.put(fmid.getJclinLocation().getUuid(), (IPackagingDataset)fmid.getJclinLocation());
        }
      }

      if(fmid.hasMcscpyrtLocation())
      {
        if(packagingDatasetMap.containsKey(fmid.getMcscpyrtLocation().getUuid()))
        {
          fmid.setMcscpyrtLocation((IDataSetDefinitionHandle)packagingDatasetMap.get(fmid.getMcscpyrtLocation().getUuid()));
        }
        else
        {
          fmid.setMcscpyrtLocation(PackagingFactory.createDatasetDefinition((IDataSetDefinition)fmid.getMcscpyrtLocation()));
          packagingDatasetMap.put(fmid.getMcscpyrtLocation().getUuid(), (IPackagingDataset)fmid.getMcscpyrtLocation());
        }
      }
      
      // An index loop is used so each relfile slot can be replaced in place. A null slot is
      // written back as null, so the positions of the remaining relfiles do not shift.
      for(int i=0;i<fmid.getRelfiles().size();i++)
      {
        IDataSetDefinition relfile=(IDataSetDefinition)fmid.getRelfiles().get(i);
        
        if(relfile!=null)
        {
          relfile=PackagingFactory.createDatasetDefinition(relfile);
          
          if(packagingDatasetMap.containsKey(relfile.getUuid()))
          {
            relfile=(IDataSetDefinition)packagingDatasetMap.get(relfile.getUuid());
          }
          else
          {
            relfile=PackagingFactory.createDatasetDefinition(relfile);
            packagingDatasetMap.put(relfile.getUuid(), (IPackagingDataset)relfile);
          }
        }
        
        fmid.getRelfiles().set(i, relfile);
      }
      
      // All four maps are keyed by the function UUID. A later FMID item with the same function
      // UUID replaces the earlier one in every map.
      packagingFmidItemMap.put(fmid.getFunction().getUuid(), fmid);
      packagingRelfileMap.put(fmid.getFunction().getUuid(), fmid.getRelfileMap());
      packagingRelfileItemMap.put(fmid.getFunction().getUuid(), fmid.getRelfileItemMap());
      packagingRelfileTypeMap.put(fmid.getFunction().getUuid(), fmid.getRelfileTypeMap());
    }
    
    if (dbg.isFlow())
    {
      Debug.leave(dbg, simpleName, new MethodName() {}.getName());
    }
  }

  /**
   * Create packaging language map.
   * @throws TeamRepositoryException
   */
  public final void createPackagingLanguageMap() throws TeamRepositoryException
  {
    if (dbg.isFlow())
    {
      Debug.enter(dbg, simpleName, new MethodName() {}.getName());
    }
    
    for (IZosLanguageDefinition language : languages)
    {      
      if(!language.hasSmpePackagingItem())
      {
        continue;
      }
            
      // The cast goes through Object so the compiler accepts converting between these types. If
      // the packaging object is not an IPackagingItemDefinition, this throws ClassCastException at
      // run time.
      IPackagingItem packagingItem = (IPackagingItem) PackagingFactory.createLanguagePackagingItemDefinition((IPackagingItemDefinition) (Object) language.getSmpePackaging(), dbg);
      
      // A language packaging item without its own FMID falls back to the version's default
      // function.
      if(!packagingItem.hasFmid())
      {
        packagingItem.setFmid(packagingVersion.getDefaultFunction());
      }
      
      // Each language gets its own extension instance, bound to the repository with no task.
      PackagingClientExtension packagingClientExtension = new PackagingClientExtension(dbg);
      packagingClientExtension.setTask(null);
      packagingClientExtension.setRepository(repository);
      
      packagingItem.setExtension(packagingClientExtension);
      
      packagingItem.setLanguage(language);
      
      // Same UUID reuse as for FMID data sets. Distlib, location and syslib across all languages
      // share one packaging data set per UUID.
      for(IPackagingDetail packagingDetail : packagingItem.getDetails())
      {
        if(packagingDetail.hasDistlib())
        {
          if(packagingDatasetMap.containsKey(packagingDetail.getDistlib().getUuid()))
          {
            packagingDetail.setDistlib((IDataSetDefinitionHandle)packagingDatasetMap.get(packagingDetail.getDistlib().getUuid()));
          }
          else
          {
            packagingDetail.setDistlib(PackagingFactory.createDatasetDefinition((IDataSetDefinition)packagingDetail.getDistlib()));
            packagingDatasetMap.put(packagingDetail.getDistlib().getUuid(), (IPackagingDataset)packagingDetail.getDistlib());
          }
        }

        if(packagingDetail.hasLocation())
        {
          if(packagingDatasetMap.containsKey(packagingDetail.getLocation().getUuid()))
          {
            packagingDetail.setLocation((IDataSetDefinitionHandle)packagingDatasetMap.get(packagingDetail.getLocation().getUuid()));
          }
          else
          {
            packagingDetail.setLocation(PackagingFactory.createDatasetDefinition((IDataSetDefinition)packagingDetail.getLocation()));
            packagingDatasetMap.put(packagingDetail.getLocation().getUuid(), (IPackagingDataset)packagingDetail.getLocation());
          }
        }

        if(packagingDetail.hasSyslib())
        {
          if(packagingDatasetMap.containsKey(packagingDetail.getSyslib().getUuid()))
          {
            packagingDetail.setSyslib((IDataSetDefinitionHandle)packagingDatasetMap.get(packagingDetail.getSyslib().getUuid()));
          }
          else
          {
            packagingDetail.setSyslib(PackagingFactory.createDatasetDefinition((IDataSetDefinition)packagingDetail.getSyslib()));
            packagingDatasetMap.put(packagingDetail.getSyslib().getUuid(), (IPackagingDataset)packagingDetail.getSyslib());
          }
        }
      }      
            
      // This map mixes two kinds of keys: uppercased default patterns and language UUIDs. A
      // pattern listed by two languages maps to whichever language is processed last.
      if(language.getDefaultPatterns().size()>0)
      {
        for(IStringHelper pattern : language.getDefaultPatterns())
        {
          packagingLanguageMap.put(pattern.getValue().toUpperCase(),packagingItem);
        }
      }
      
      packagingLanguageMap.put(getUuid(language),packagingItem);
    }
    
    if (dbg.isFlow())
    {
      Debug.leave(dbg, simpleName, new MethodName() {}.getName());
    }
  }
  
  /**
   * Get data set name to UUID map
   * @return Map of data set name to UUID
   */
  public final Map<String,String> getDatasetNameToKeyMap()
  {
    return datasetNameToKeyMap;
  }
  
  /**
   * Get data set map. The key is data set definitions UUID and the value is a packaging data set. This is obtained by extending data set definitions for the target vendor.
   * @return Value of packagingDatasetMap
   */
  public final Map<String, IPackagingDataset> getPackagingDatasetMap()
  {
    return packagingDatasetMap;
  }

  /**
   * Get Function map. The key is function definitions UUID and the value is a FunctionPackaging. This is obtained by extending function definitions for the target vendor.
   * @return Value of packagingFmidItemMap
   */
  public final Map<String, IPackagingFmidItem> getPackagingFmidItemMap()
  {
    return packagingFmidItemMap;
  }
  
  /**
   * Get Function map keys
   * @return IPackagingFmidItem map keys
   */
  public final List<String> getPackagingFmidItemKeys()
  {
    // This is a copy in HashMap order, not sorted. Use getPackagingFmidItemSortedKeys for name
    // order.
    return new ArrayList<String>(packagingFmidItemMap.keySet());
  }
  
  /**
   * Get sorted Function map keys
   * @return List of IPackagingFmidItem sorted map keys
   */
  public final List<String> getPackagingFmidItemSortedKeys()
  {
    List<String> result=new ArrayList<String>();

    for(Entry<String,IPackagingFmidItem> entry : getPackagingFmidItemSortedSet())
    {
      result.add(entry.getKey());
    }
    
    return result;
  }
  
  /**
   * Get Function map sorted set
   * @return Set of IPackagingFmidItem entries sorted by value name
   */
  public final SortedSet<Entry<String,IPackagingFmidItem>> getPackagingFmidItemSortedSet()
  {
    // The TreeSet treats entries with equal FMID names as duplicates, so only the first one added
    // is kept. The sorted set and sorted key list can therefore hold fewer entries than
    // packagingFmidItemMap.
    SortedSet<Entry<String,IPackagingFmidItem>> result=new TreeSet<Entry<String,IPackagingFmidItem>>(new Comparator<Entry<String,IPackagingFmidItem>>(){
      public int compare(Entry<String,IPackagingFmidItem> e1, Entry<String,IPackagingFmidItem> e2)
      {
        String e1Key=((IPackagingFmidItem)e1.getValue()).getName();
        String e2Key=((IPackagingFmidItem)e2.getValue()).getName();
        return e1Key.compareTo(e2Key);
      }
    });

    result.addAll(packagingFmidItemMap.entrySet());
    
    return result;
  }

  /**
   * Get language definitions map. The key is language definitions UUID or a default pattern in uppercase and the value is a LanguagePackaging. This is obtained by extending language definitions for the target vendor.
   * @return Value of packagingLanguageMap
   */
  public final Map<String, IPackagingItem> getPackagingLanguageMap()
  {
    // Returns the live map. Changes by the caller alter this object's state.
    return packagingLanguageMap;
  }

  /**
   * Get FMID relfile item map. The key is function definition UUID and the value is a Map for relfiles. The relfile mapping Map key is artifact type and value is the data set definition.
   * @return Value of packagingRelfileItemMap
   */
  public final Map<String, Map<String, IPackagingDataset>> getPackagingRelfileItemMap()
  {
    return packagingRelfileItemMap;
  }

  /**
   * Get FMID relfile map. The key is function definition UUID and the value is a Map for relfiles. The relfile mapping Map key is artifact type and value is number of files for that artifact type.
   * @return Value of packagingRelfileMap
   */
  public final Map<String, Map<String, Integer>> getPackagingRelfileMap()
  {
    return packagingRelfileMap;
  }
  
  /**
   * Get FMID relfile type map. The key is function definition UUID and the value is a Map for relfiles. The relfile mapping Map key is artifact type and value is Set of Mcstype used.
   * @return Value of packagingRelfileTypeMap
   */
  public final Map<String, Map<String, Set<Mcstype>>> getPackagingRelfileTypeMap()
  {
    return packagingRelfileTypeMap;
  }

  /**
   * Get packaging version
   * @return IPackagingVersion that is built from the input IVersionDefinition
   */
  public final IPackagingVersion getPackagingVersion()
  {
    return packagingVersion;
  }
    
  /**
   * Get a UUID.
   * @param itemHandle Item handle to process
   * @return String value UUID value
   */
  private final String getUuid(IItemHandle itemHandle)
  {
    return itemHandle.getItemId().getUuidValue();
  }
}
