/*
 * Holds the rows of an item query and turns a requested window of them into an ItemQueryPage of
 * item handles. Each row carries an item id string, a state id string and, optionally, a numeric
 * type discriminator. getPage takes a capped copy of rows from getSubset, and fetchHandles builds
 * one handle per row through createHandle. When a discriminator is present, the concrete type
 * comes from ItemTypesToDBIDs and must be a subtype of the query's return type, or a
 * TeamRepositoryException is thrown.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.internal.util.ObjectSizer;
import com.ibm.team.repository.common.model.ItemQueryPage;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.Type;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;

/**
 * A list of the fully fetched values of the ast query. THIS CLASS GETS SERIALIZED AND WE DON'T WANT TO LOOSE VARIABLES.
 *
 */
public class CachedItemQueryResult extends CachedQueryResult<Object[]> 
{

	private static final long serialVersionUID = 612991445016354180L;
	
	/**
	 * Stored in the string form from ItemUtil.itemType2String; getPage converts it back with
	 * string2ItemType on every call.
	 */
	private String returnType;
	
	public CachedItemQueryResult(IItemQuery ast, Object[][] result)
	{
		super(result);
		IItemType type = ((AstQuery)ast).getReturnType();
		returnType = ItemUtil.itemType2String(type);
	}
	@Override
	protected int getMaximumPageSize()
	{
		return 512;
	}

	@Override
	protected Object[][] createResultArray(int length) 
	{
		return new Object[length][];
	}

	@Override
	protected ItemQueryPage getPage(int starting, int size, UUID previousPageToken) throws TeamRepositoryException {
		IItemType type = ItemUtil.string2ItemType(returnType);
		
		Object[][] subset = getSubset(starting, size);
		IItemHandle[] pageresults = fetchHandles( subset, type );
		
		ItemQueryPage page = RepositoryFactory.eINSTANCE.createItemQueryPage();
		page.setResultSize(fullResult.length);
		// The size is taken from the subset, so it counts null rows too, while only non-null rows
		// add a handle below.
		page.setSize(subset.length);
		page.setStartPosition(starting);
		page.setToken(previousPageToken);

		for (int i = 0; i < subset.length; i++ ) {
			if ( subset[ i ] == null ) {
				continue;
			}
			// pageresults lines up index for index with subset, because fetchHandles makes one
			// handle per row.
			page.getItemHandles().add(pageresults[i]);
		}
		return page;
	}

	
	private IItemHandle[] fetchHandles( Object[][] subset, IItemType returnItemType ) throws TeamRepositoryException {
		IItemHandle [] handles = new IItemHandle[ subset.length ];

		for ( int i = 0; i < handles.length; i++ ) {
			handles[ i ] = createHandle( subset[ i ], returnItemType );
		}
		
		return handles;
	}
	
	
	private IItemHandle createHandle( Object[] dataRow, IItemType returnItemType ) throws TeamRepositoryException {
		Integer discriminator = getDiscriminator( dataRow );

		IItemType instanceType = returnItemType;
		
		// Column 0 holds the item id and column 1 the state id, both strings parsed by
		// UUID.valueOf. A null item id is only logged, and the handle is still created with it.
		UUID itemId = UUID.valueOf( ( String)dataRow[ 0 ] );
		if ( itemId == null ) {
			Log log = LogFactory.getLog( this.getClass() );
			log.warn( "Returned itemId is null" );
		}

		UUID stateId = UUID.valueOf( ( String)dataRow[ 1 ] );
	
		// Without a discriminator the handle takes the declared return type; with one, the stored
		// number selects the concrete type.
		if ( discriminator != null ) {
			instanceType = ItemTypesToDBIDs.INSTANCE.getType( discriminator );

			//validates subclassing
			if ( !isSubclass( instanceType, returnItemType ) ) {
				String pattern = "{0} is not an instance of return type: {1}";
				String message = NLS.bind( pattern, instanceType.getName(), new Object[] { returnItemType.getName() } );
				throw new TeamRepositoryException( message );
			}
		}
			
		return instanceType.createItemHandle( itemId, stateId );
	}
	
	
	private Integer getDiscriminator( Object[] row ) {
		// A row of only two columns has no discriminator, and a null third column also yields
		// null.
		boolean hasDiscriminator = ( row.length > 2 );
		 
		if ( !hasDiscriminator ) {
			return null;
		}

		if ( row[ 2 ] == null ) {
			return null;
		}
		
		int result = 0;
		// A BigDecimal discriminator is truncated to an int, e.g. 7 gives 7; any other value must
		// be an Integer, or the cast throws ClassCastException.
		if ( row[ 2 ] instanceof BigDecimal ) {
			result = ( ( BigDecimal )row[ 2 ] ).intValue();
		}
		else {
			result = ( Integer )row[ 2 ];
		}
		return result;
	}

	
	private boolean isSubclass( IItemType instanceType, IItemType returnItemType ) {
		// Compares the EMF classes behind the two types; isSuperTypeOf also returns true for the
		// same class, so an instance type equal to the return type passes.
		EClass supertype = ItemUtil.getTypeEClass( ( Type )returnItemType );
		EClass subtype = ItemUtil.getTypeEClass( ( Type )instanceType );
		return ( supertype.isSuperTypeOf( subtype ) );
	}
	
	@Override
	public long getObjectSize(ObjectSizer objectSizer)
	{
		// The size of the type string is added to the base class's size of the cached rows.
		long thisSize = objectSizer.getSize(returnType, 4L);
		return super.getObjectSize(objectSizer) + thisSize;
	}

}
