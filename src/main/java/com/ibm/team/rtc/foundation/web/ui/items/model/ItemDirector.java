package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;

public class ItemDirector extends DojoObject {
	/**
	 * Created lazily by getInstance; setInstance replaces it.
	 */
	private static ItemDirector INSTANCE = null;
	private final ItemClient fItemClient;
	private final IInstanceCreator fInstanceCreator;
	private final ItemStore fItemStore;
	private final EventBus fEventMeister;
	private final Future<ItemModel> fItemModel;

	private ItemDirector(ItemClient itemClient, IInstanceCreator instanceCreator) {
		fItemClient = itemClient;
		fInstanceCreator = instanceCreator;
		fEventMeister = new EventBus();
		fItemStore = new ItemStore(fEventMeister, this);
		fItemModel = (Future<ItemModel>) Future.<ItemModel>namedFuture("itemModel");
		// fItemModel is resolved only in the innermost callback, after the types have arrived and
		// every implemented attribute has been instantiated.
		fItemClient.getItemTypes().adaptTo(fItemModel, new Future.ICallback<ItemTypeDTO[]>() {
		    @Override
		    public void call(final ItemTypeDTO[] itemTypes) {
		       final CountDownFutureBuilder futureBuilder = new CountDownFutureBuilder();
		       final AttributeRegistry.ResolvedItemType[] resolvedItemTypes = new AttributeRegistry.ResolvedItemType[itemTypes.length];
		       for (int i = 0; i < itemTypes.length; i++) {
			       ItemTypeDTO itemType = itemTypes[i];
			       final AttributeRegistry.ResolvedItemType resolvedItemType = new AttributeRegistry.ResolvedItemType(itemType.getIdentifier());
			       AttributeDTO[] attributeDTOs = itemType.getAttributes();
			       for (int j = 0; j < attributeDTOs.length; j++) {
				       final AttributeDTO attributeDTO = attributeDTOs[j];
				       // An attribute without impl gets a plain Attribute right away. One with
				       // impl is created asynchronously and added to this same ResolvedItemType
				       // when it is ready.
				       if (attributeDTO.impl == null) {
				    	   resolvedItemType.addAttribute(new Attribute(resolvedItemType.getIdentifier(), attributeDTO.identifier));
				       }else {
					       futureBuilder.add(loadAttributeInstance(resolvedItemType, attributeDTO.identifier, attributeDTO.impl));
				       }   
			       }
			      // The array holds the object itself, so attributes added later by
			      // loadAttributeInstance are also seen through it.
			      resolvedItemTypes[i] = resolvedItemType; // Assume future got resolved
		       }
		       // The AttributeRegistry is built only after the collected attribute futures, so it
		       // sees the complete item types.
		       futureBuilder.build().adaptTo(fItemModel, new Future.ICallback<Void>() {
					@Override
					public void call(Void x) {
						fItemModel.success(new ItemModel(fItemClient, fItemStore,
									 fEventMeister, new AttributeRegistry(resolvedItemTypes)));
					}
		       });
		   }
	    });
	}

	/**
	 * Creates an instance of the attribute implementation asynchronously and adds it to the
	 * given item type once it has been created.
	 */
	private Future<Attribute> loadAttributeInstance(final AttributeRegistry.ResolvedItemType itemType, final String attrId, final String attrImpl) {
		// The future resolves only after the instance has been added to the item type.
		final Future<Attribute> result = (Future<Attribute>) Future.<Attribute>namedFuture("loadAttributeInstance:" + attrId);
		fInstanceCreator.newInstance(attrImpl, new Types.INewInstanceCallback<Attribute>() {
			@Override
			public void onInstance(Attribute instance) {
				itemType.addAttribute(instance);
				result.success(instance);
			}
		}, new Object[] { itemType.getIdentifier(), attrId });
		return result;
	}

	public Item getItem(final Handle handle) {
		return fItemStore.getItem(handle);
	}
	

	/**
	 * Forwards the initialize call to {@link ItemModel#initialize(Item, Profile, boolean, Future)}
	 * @param item The item to initialize
	 * @param profile The profile containing the attributes to load
	 * @param forceRefresh passed on to the item model
	 * @return A future which then is resolved, when initialization is done
	 */
	public Future<Item> initialize(final Item item, final Profile profile, final boolean forceRefresh) {
		// Callers may call this before the item model exists; the work is deferred until
		// fItemModel resolves.
		final Future<Item> result = Future.<Item>namedFuture("initialize");
		fItemModel.adaptTo(result, new Future.ICallback<ItemModel>() {
			@Override
			public void call(final ItemModel itemModel) {
				itemModel.initialize(item, profile, forceRefresh, result);
			}
		});
		return result;
	}


	/**
	 * Save all the contained values
	 * @param profile 
	 *         		an object describing dtoElement to save
	 * @return <code>Promise</code> for the result of the save operation. 
	 */
	@SuppressWarnings("unchecked")
	public Future<Item> save(final Item item, final Profile profile) {
			final Future<Item> result = (Future<Item>)Future.<Item>defaultFuture();
			Future<Object> rsp = fItemClient.writeItems(new ItemClient.ItemRequest[] {new ItemClient.ItemRequest(item, profile)});
			// writeItems yields no value, so the saved item itself becomes the result.
			rsp.adaptTo(result, new Future.ICallback<Object>() {
					@Override
					public void call(final Object obj) {
							result.success(item);
					}
			});
			return result;
	}


	public static ItemDirector getInstance() {
		if (INSTANCE == null) {
		  // The first call creates the default ItemClient, which starts the item type request.
		  INSTANCE = new ItemDirector(new ItemClient(), new WebInstanceCreator());
		}
		return INSTANCE;
	}
	
	public static void setInstance(ItemClient itemClient, IInstanceCreator instanceCreator) {
		// Code that already holds the previous instance keeps using it.
		INSTANCE = new ItemDirector(itemClient, instanceCreator); 
	}

}
