package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.Type;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Represents a path expression in a vap.
 */
public class Path implements ISqlGenerator
{
  private IMappingService mappingService;
  /**
   * The original path string provided.
   */
  private String fPath;
  /**
   * The ItemType/Entity that the path begins with.
   */
  private IItemType fStart;
  /**
   * The feature that is the end point in the path.
   */
  private EStructuralFeature fFeature;
  /**
   * The FeatureMap that is the end point in the path.
   */
  private FeatureMap fTerminalMap;
  
  static final String INHERITANCE_NOT_SUPPORTED_MSG = Messages.getServerString( "Path.HelperInheritanceIsNotSupported" ); //$NON-NLS-1$
  static final String UNKNOWN_FEATURE_MSG = Messages.getServerString( "Path.UnknownFeatureKind" ); //$NON-NLS-1$
  static final String CLASS_RETRIEVE_MSG = Messages.getServerString( "Path.UnableToRetrieveClass" ); //$NON-NLS-1$
  
  /**
   * Constructor
   * @param mappingService the mapping service
   * @param aPath The path given as a string: "this.that.it"
   * @param aRoot The first element in the probable sequence of EDatatypes: "this"
   */
  public Path( IMappingService mappingService, String aPath, IItemType aRoot )
  {
    this.mappingService = mappingService;
    start( aRoot );
    path( aPath );
  }
  
  /**
   * Set the path string for this path expression
   * @param p path string (eg, priority.name or (package#Class)step.name)
   */
  public void path( String p )
  {
    fPath = p;
  }
  
  /**
   * Set the starting EClas for this path expression
   * @param c starting EClass (eg, IWorkItem)
   */
  public void start( IItemType c )
  {
    fStart = c;
  }
  
  /**
   * Get the start type of this path expression
   * @return starting EClass (eg, IWorkItem)
   */
  public IItemType start()
  {
    return fStart;
  }
  
  /**
   * Get path string for this path expression
   * @return path string (eg, priority.name or (package#Class)step.name)
   */
  public String path()
  {
    return fPath;
  }
  
  /**
   * Get list of columns for this path expression
   * @return List<ColumnMap> list of columns forming leaf of this path expression
   * @throws InternalRepositoryException when path cannot be resolved at runtime
   */
  public List getColumnMapsForPath() throws InternalRepositoryException
  {
    // Cached after the first call, so repeated calls do not walk the path again.
    FeatureMap pathTerminalMap = getPathTerminalMap();
    List columnMaps; 
    // A reference terminal is represented by its key columns: item references use itemId, and
    // helper references use internalId.
    if ( pathTerminalMap.isItemRef() )
    {
      FeatureMap fMap2 = pathTerminalMap.getFeatureMap( RepositoryPackage.eINSTANCE.getItemHandle_ItemId() );
      columnMaps = fMap2.getColumnMaps();
    }
    else if ( pathTerminalMap.isHelperRef() )
    {
      FeatureMap fMap2 = pathTerminalMap.getFeatureMap( RepositoryPackage.eINSTANCE.getHelper_InternalId() );
      columnMaps = fMap2.getColumnMaps();
    }
    else
    {
      // Same cached map as pathTerminalMap.
      columnMaps = getPathTerminalMap().getColumnMaps();
    }
    return columnMaps;
  }
  
  /**
   * @throws InternalRepositoryException 
   * @return true if this is a reference to an inlined complex data type.
   */
  public boolean isInLinedRef() throws InternalRepositoryException
  {
    if ( isReference() && getPathTerminalMap().isInlined() )
    {
      return true;
    }
    return false;
  }
  
  /**
   * Get the rightmost leaf of this path expression. This concept is distinguished from the terminal map, because if the 
   * path represents a reference, the actual leaf node is the well-known itemId column.
   * @throws InternalRepositoryException 
   * @return the structural feature that is this paths right-most leaf 
   */
  private EStructuralFeature defaultPathTerminal() throws InternalRepositoryException
  {
    EStructuralFeature feature = null;
    Iterator tokens = tokenize().iterator();
    EClass pathStepEClass = ItemUtil.getTypeEClass( (Type) start() );
    EStructuralFeature answer = null; 
    while( tokens.hasNext() )
    {
      String pathStep = (String) tokens.next();
      feature = pathStepEClass.getEStructuralFeature( pathStepName( pathStep ) );
      // A reference in the last step ends the walk, and the reference itself becomes the terminal.
      if ( feature instanceof EReference )
      {
        if ( !tokens.hasNext() )
        {
          break;
        }
        // An explicit "(package#Class)" cast takes precedence over the declared reference type.
        pathStepEClass = pathStepClassCast( pathStep );
        if ( pathStepEClass == null )
        {
          pathStepEClass = ItemUtil.resolveReferenceTypeCompletely( (EReference) feature );
        }
      }
      else // an attribute ends the path
      {
        // An attribute ends the walk, so any later tokens are ignored.
        if ( feature instanceof EAttribute )
        {
          break;
        }
      }
    }
    answer = feature;
    return answer;
  }
    
  /**
   * Get the rightmost leaf's map of this path expression. 
   * If the FeatureMap is not a leaf, but has children, a null is returned and 
   * the actual leaf node is assumed to be the well-known itemId column.
   * @throws InternalRepositoryException
   * @return the structural feature map that is this paths right-most leaf
   */
  public FeatureMap getPathTerminalMap() throws InternalRepositoryException
  {
    // Computed once. Calling path() or start() afterwards does not clear this cache or fFeature.
    if ( fTerminalMap == null )
    {
      fTerminalMap = defaultPathTerminalMap();
    }
    return fTerminalMap;
  }
  
  /**
   * Get the rightmost leaf's structural feature of this path expression. 
   * If the FeatureMap is not a leaf, but has children, a null is returned and 
   * the actual leaf node is assumed to be the well-known itemId column.
   * @throws InternalRepositoryException
   * @return the EStructuralFeature that is this paths right-most leaf
   */
  public EStructuralFeature getPathTerminal() throws InternalRepositoryException
  {
    if ( fFeature == null )
    {
      fFeature = defaultPathTerminal();
    }
    return fFeature;
  }
  
  /**
   * @throws InternalRepositoryException
   * @return the feature map of the last step in the path
   */
  private FeatureMap defaultPathTerminalMap() throws InternalRepositoryException
  {
    FeatureMap map = null;
    Iterator tokens = tokenize().iterator();
    EClass pathStepEClass = ItemUtil.getTypeEClass( (Type) start() );
    AbstractORMap fMap = this.mappingService.getTableMapForEClass( pathStepEClass );
    EStructuralFeature feature = null;
    while( tokens.hasNext() )
    {
      String pathStep = (String) tokens.next();
      feature = pathStepEClass.getEStructuralFeature( pathStepName( pathStep ) );
      AbstractORMap traverse = fMap;
      // Looks the feature up in the previous step's map first. If it is not there, falls back to
      // the table map of the current step's class.
      fMap = traverse.getFeatureMap( feature );
      if ( fMap == null )
      {
        traverse = mappingService.getTableMapForEClass( pathStepEClass );
        fMap = traverse.getFeatureMap( feature );
      }
      if ( feature instanceof EReference )
      {
        if ( !tokens.hasNext() )
        {
          // Stops on a terminal reference, so fMap is the reference's own feature map, not the
          // target's.
          break;
        }
        pathStepEClass = pathStepClassCast( pathStep );
        if ( pathStepEClass == null )
        {
          pathStepEClass = ItemUtil.resolveReferenceTypeCompletely( (EReference) feature );
        }
      }
    }
    // Stays null when the path has no tokens.
    map = (FeatureMap) fMap;
    return map;
  }
  
  /**
   * @throws InternalRepositoryException
   * @return true iff this path expression represents the shorthand for: <ref>.itemId
   */
  public boolean isGenericPrimaryKey() throws InternalRepositoryException
  {
    boolean thisPathIsIn = false;
    EStructuralFeature terminal = getPathTerminal();
    
    // Only an attribute can be the itemId shorthand.
    if ( !(terminal instanceof EAttribute) )
    {
      thisPathIsIn = false;
      return thisPathIsIn;
    }
    
    Path previousPath = toPreviousStepPath();
    if ( previousPath == null )
    {
      return false;
    }
    // Assumes the step before the attribute is a reference. Any other feature kind fails this
    // cast.
    EReference terminalReference = (EReference) previousPath.getPathTerminal();
    if ( isGeneric(terminalReference) )
    {
      // For example, "owner.itemId" is true when owner's type is Item, Auditable, SimpleItem,
      // Versionable or UnmanagedItem.
      return terminal.getName().equals( "itemId" );
    }
    else
    {
      return false;
    }
  }

  /**
   * @return true iff the provided reference refers to one of the generic item types
   */
  private boolean isGeneric( EReference ref )
  {
    EClass terminalEClass = ItemUtil.resolveReferenceTypeCompletely( ref );
    String className = terminalEClass.getName();
    // Matches on the simple class name only, ignoring the package.
    if ( !( 
        className.equals( "Item" ) 
        || className.equals( "Auditable" )
        || className.equals( "SimpleItem" )
        || className.equals( "Versionable" )
        || className.equals( "UnmanagedItem" )
        ) )
    {
      return false;
    }
    return true;
  }

  /*
   * A path that terminates in a reference is never a primary key.
   * For items, only the itemId attribute is a primary key; otherwise all columns of the attribute must be in the table's primary key.
   */
  public boolean isPrimaryKey() throws InternalRepositoryException
  {
    if ( isGenericPrimaryKey() )
    {
      return true;
    }
    FeatureMap fMap = getPathTerminalMap();
    EStructuralFeature f = fMap.getFeature();
    if ( !(f instanceof EAttribute) ) // primary keys are never references
    {
      return false;
    }
    EClass aClass = f.getEContainingClass();
    // Handle classes are mapped to their item class so that the Item checks below apply.
    if ( ItemUtil.isHandle( aClass ) )
    {
      aClass = ItemUtil.getItemEClass( aClass );
    }
    // For Item and its subclasses, only itemId counts as a primary key, even if other columns sit
    // in the table's key.
    if ( aClass.getName().equals( "Item" ) || isItemSubclass( aClass ) )
    {
      if ( f.getName().equals( "itemId" ) )
      {
        return true;
      }
      return false;
    }
    else
    {
      // Check if the attribute column is part of the primary key
      List primaryKeyColumns = fMap.getTableMap().getTable().getPrimaryKey().getColumns();
      Iterator colMaps = fMap.getColumnMaps().iterator();
      while ( colMaps.hasNext() ) 
      {
        if ( !primaryKeyColumns.contains( ((ColumnMap) colMaps.next()).getColumn() ) )
        {
          return false;
        }
      }
      return true;
    }
  }
  
  /**
   * @return the data type of the attribute the path terminates in
   */
  protected DataType getDataTypeForPath() throws InternalRepositoryException
  {
    EStructuralFeature feature = null;
    Iterator tokens = tokenize().iterator();
    EClass pathStepEClass = ItemUtil.getTypeEClass( (Type) start() );
    while( tokens.hasNext() )
    {
      String pathStep = (String) tokens.next();
      feature = pathStepEClass.getEStructuralFeature( pathStepName( pathStep ) );
      if ( feature instanceof EReference )
      {
        if ( !tokens.hasNext() )
        {
          break;
        }
        pathStepEClass = pathStepClassCast( pathStep );
        if ( pathStepEClass == null )
        {
          pathStepEClass = ItemUtil.resolveReferenceTypeCompletely( (EReference) feature );
        }
      }
    }
    // Throws ClassCastException if the path ends in a reference, and NullPointerException if the
    // path is empty.
    EAttribute att = (EAttribute) feature;
    String type = att.getEAttributeType().getInstanceClassName();
    return DataType.getType( type, att.getEAttributeType().getInstanceClass() );
  }
  
  /**
   * @param aClass the class to check
   * @return true iff the class is a subclass of Item
   */
  private boolean isItemSubclass( EClass aClass )
  {
    return ItemUtil.isSubclass( ItemUtil.getEClass( "Item", "com.ibm.team.repository" ), aClass ); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * @return true iff the path is reducable to an attribute (primitive value) of the terminal 
   * @throws InternalRepositoryException
   */
  public boolean isAttribute() throws InternalRepositoryException
  {
    FeatureMap fMap = getPathTerminalMap();
    EStructuralFeature f = fMap.getFeature();
    return f instanceof EAttribute;
  }
  
  /**
   * @return true iff the wrapped feature is a reference whose type is abstract. 
   * @throws InternalRepositoryException
   */
  public boolean isAbstract() throws InternalRepositoryException
  {
    FeatureMap fTMap = getPathTerminalMap();
    // Kinds 2 and 3 are references with a target class. Kind 5 is rejected because helper
    // inheritance is not supported.
    switch( fTMap.getKind().getValue())
    {
      case 1:
      case 4:
        return false;
        
      case 2:
      case 3:
        EClass eRefType = fTMap.getEReferenceType();
        return eRefType.isAbstract();
        
      case 5: 
        throw new InternalRepositoryException( INHERITANCE_NOT_SUPPORTED_MSG );
        
      default:
        throw new InternalRepositoryException( NLS.bind(UNKNOWN_FEATURE_MSG, new Object[] {fTMap.getKind().getValue()} ) );
    }
  }
  
  /**
   * @return true iff the wrapped feature is a member of a class hierarchy; false for feature kind 4. 
   * @throws InternalRepositoryException
   */
  public boolean isMemberOfnheritanceHierarchy() throws InternalRepositoryException
  {
    FeatureMap fTMap = getPathTerminalMap();
    // Unlike isAbstract and hasSubclasses, kind 5 returns a value here instead of throwing.
    switch( fTMap.getKind().getValue())
    {
      case 1:
      case 2:
      case 3:
      case 5: 
        return true;
        
      case 4:
        return false;
        
      default:
        throw new InternalRepositoryException( NLS.bind(UNKNOWN_FEATURE_MSG, new Object[] {fTMap.getKind().getValue()} ) );
    }
  }
  
  /**
   * @return true iff the wrapped feature stands for a class hierarchy with multiple SQL tables.
   * @throws InternalRepositoryException
   */
  public boolean hasSubclasses() throws InternalRepositoryException
  {    
    FeatureMap fTMap = getPathTerminalMap();
    switch( fTMap.getKind().getValue())
    {
      case 1:
      case 4:
        return false;
        
      case 2:
      case 3:
        return true;
        
      case 5: 
        throw new InternalRepositoryException( INHERITANCE_NOT_SUPPORTED_MSG );
        
      default:
        throw new InternalRepositoryException( NLS.bind(UNKNOWN_FEATURE_MSG, new Object[] {fTMap.getKind().getValue()} ) );
    }
  }
  
  /**
   * @return true iff the wrapped feature stands for a generic feature which represents a class which is the Superclass in an inheritance hierarchy.
   * @throws InternalRepositoryException
   */
  public boolean isGeneric() throws InternalRepositoryException
  {
    FeatureMap fTMap = getPathTerminalMap();
    switch( fTMap.getKind().getValue())
    {
      case 1:
      case 3:
      case 4:
      case 5: 
        return false;
        
      case 2:
        return true;
        
      default:
        throw new InternalRepositoryException( NLS.bind(UNKNOWN_FEATURE_MSG, new Object[] {fTMap.getKind().getValue()} ) );
    }
  }
  
  /**
   * @return true iff the wrapped feature stands for a helper reference (ie, a reference to a helper object, also a complex core feature with very different structure than a leaf) 
   * @throws InternalRepositoryException
   */
  public boolean isHelper() throws InternalRepositoryException
  {
    FeatureMap fTMap = getPathTerminalMap();
    switch( fTMap.getKind().getValue())
    {
      case 4:
      case 5: 
        return true;
        
      default:
        return false;
    }
  }
  
  /**
   * @return true iff the path represents a reference (ie, it is "toRef" or "toRef.?*"). 
   * @throws InternalRepositoryException
   */
  public boolean isReference() throws InternalRepositoryException
  {
    // Any non-attribute terminal counts as a reference, including helper references.
    return !isAttribute();
  }
  
  /**
   * @return true iff the path represents a collection (ie, it is "toM" or "toM.?*"). 
   * @throws InternalRepositoryException
   */
  public boolean isMany() throws InternalRepositoryException
  {
    if ( !isReference() )
    {
      return false;
    }
    FeatureMap fTMap = getPathTerminalMap();
    return fTMap.isMany();
  }
  
  /**
   * @return true iff the path represents an attribute or a single-valued reference. 
   * @throws InternalRepositoryException
   */
  public boolean isSingle() throws InternalRepositoryException
  {
    if ( isAttribute() )
    {
      return true;
    }
    else
    {
      return !isMany();
    }
  }
  
  /**
   * @return the token list of this path
   */
  private List tokenize()
  {
    // Parses the path string again on every call. The token list is not cached.
    return parsePath(path());
  }
  
  /**
   * @return the number of tokens in the path
   */
  public int pathLength()
  {
    return tokenize().size();
  }
  
  /**
   * @return true iff the previous step in this path is a multi-valued reference 
   * @throws InternalRepositoryException
   */
  public boolean isPreviousManyStep() throws InternalRepositoryException
  {
    // A single step has no previous step.
    if ( pathLength() == 1 )
    {
      return false;
    }
    // Drops the last step, for example "a.b.c" becomes "a.b", and resolves it from the same start
    // type.
    Path prevPath = new Path( this.mappingService, path().substring( 0, path().lastIndexOf( "." ) ), start() ); //$NON-NLS-1$
    return prevPath.isMany();
  }

  /**
   * @return true iff the path string is identical to the passed path
   */
  public boolean isSameAs( String aPath )
  {
    return path().equals( aPath );
  }
  
  /**
   * @return a nice print representation of this path abstraction
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(getClass().getSimpleName()).append("(").append( start().getName() ).append(" ").append( "-" ).append(" ").append( path() ).append(")");
    return buffer.toString();
  }
  
  /**
   * @return the path without its last step (eg, a.b.c for a.b.c.d), or null for a single-step path
   * @throws InternalRepositoryException
   */
  public Path toPreviousStepPath() throws InternalRepositoryException
  {
    // Callers such as isGenericPrimaryKey rely on null here for a single-step path.
    if ( pathLength() == 1 )
    {
      return null;
    }
    Path prevPath = new Path( this.mappingService, path().substring( 0, path().lastIndexOf( "." ) ), start() ); //$NON-NLS-1$
    return prevPath;
  }
  
  /*
   * STATIC METHODS 
   */
  
  /**
   * @return the list of strings that are path step tokens in this path expression 
   */
  public static List<String> parsePath( String aString )
  {
    VapStringReader reader = new VapStringReader( aString );
    List<String> aList = new ArrayList<String>();
    char sep = '.';
    char sepClassCast = ')';
    String pathStep;
    StringBuffer sbuff = new StringBuffer();
    while( reader.hasNext() )
    {
      // A cast step keeps its "(package#Class)" prefix in the token, so pathStepName and
      // pathStepClassCast can split it later. For example, "(p#C)step.name" gives two tokens, with
      // "name" second.
      if ( reader.peek() == '(' )
      {
        String cast = reader.gatherUntil( sepClassCast );
        pathStep = sbuff
          .append(cast)
          .append( reader.gatherUntil(sep) )
          .toString();
        // Cleared so the next cast step does not carry over text from this one.
        sbuff.setLength( 0 ); // reset the buffer
      }
      else
        pathStep = reader.gatherUntil( sep );
      aList.add( pathStep );
      // Skips the '.' separator, but only when more input follows, so a trailing step ends the
      // loop cleanly.
      if ( reader.hasNext() )
      {
        reader.skip();
      }
    }
    return aList;
  }
  
  /**
   * @param aPathStep the path step string (eg., "isSubscribedBy" or "(package#Class)references" )
   * @return the name (eg, isSubscribedBy, or references)
   */
  public static String pathStepName( String aPathStep )
  {
    // An empty step throws StringIndexOutOfBoundsException here.
    if ( aPathStep.charAt(0) == '(' )
    {
      return aPathStep.substring( aPathStep.indexOf(")") + 1 ); //$NON-NLS-1$
    }
    else
      return aPathStep;
  }
  
  /**
   * @param aPathStep the path step string (eg., "isSubscribedBy" or "(package#Class)references" )
   * @return the EClass the user has cast the step to (the part in parentheses in the example), or null if there is no cast
   */
  public static EClass pathStepClassCast( String aPathStep )
  {
    if ( aPathStep.charAt(0) != '(' )
    {
      return null;
    }
    String aClassName = aPathStep.substring( aPathStep.indexOf("(") + 1, aPathStep.indexOf(")")); //$NON-NLS-1$
    EClass eClass;
    try
    {
      // The text after '#' is the class name and the text before it is the package. Without '#',
      // index is -1 and substring(0, -1) throws, which is reported below.
      int index = aClassName.indexOf("#"); //$NON-NLS-1$
      eClass = ItemUtil.getEClass( aClassName.substring( index + 1 ), aClassName.substring( 0, index) );
      
    }
    catch (Exception e)
    {
      // Every lookup failure becomes an IllegalStateException carrying the offending step. The
      // original exception is not attached.
      throw new IllegalStateException( CLASS_RETRIEVE_MSG + aPathStep );
    }
    return eClass;
  }

}
