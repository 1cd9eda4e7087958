/*
 * Keeps per-user inventories in a MongoDB collection, one document per UUID. In that document each
 * storage name is a field holding a list of items, each with a name, expiry date, amount and
 * hidden flag. The shared instance needs init before use. Each public method reads the document,
 * drops expired items from the chosen storage and finds the item by name. Changes are saved by
 * writing the whole list back with $set, so the stored list is pruned only when a change is saved.
 */
package neko.NekoTypes.database;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import neko.NekoVars;
import neko.anc.contracts.abstracts.NekoConstructor;

import org.bson.Document;
import org.bson.conversions.Bson;

public class UserInventory extends NekoConstructor {
	public static final String className = "User Database (Inventory)";
	
	private static final UserInventory instance = new UserInventory();
	
	private MongoDatabase database;
	private MongoCollection<Document> collection;
	
	private UserInventory() {} // empty constructor
	
	public static UserInventory getInstance() {
		return instance;
	}
	
	@Override
	public void init() {
		database = NekoVars.client.getDatabase(NekoVars.serverCollection.getString("database", "user_database_name"));
		collection = database.getCollection(NekoVars.serverCollection.getString("database", "user_inventory_collection_name"));
	}
	
	public void addItemToUser(String uuid, String storage, String item, int amount, boolean hidden) {
		Calendar calendar = Calendar.getInstance();
		// Without an expiry date the item gets one far in the future, 31 December 9990, keeping
		// the current time of day.
		calendar.set(9990, Calendar.DECEMBER, 31);
		
		addItemToUser(uuid, storage, item, amount, hidden, calendar.getTime());
	}
	
	public void addItemToUser(String uuid, String storage, String item, int amount, boolean hidden, Date expired) {
		Bson filter = Filters.eq("_id", uuid);
		Document userInventory = getOrCreateUserInventory(filter, uuid);
		
		// A storage field that does not exist yet yields a fresh empty list.
		List<Document> inventoryList = userInventory.getList(storage, Document.class, new ArrayList<>());
		removeExpiredItems(inventoryList);
		
		Document itemDoc = findItem(inventoryList, item);
		if (itemDoc == null) {
			itemDoc = createItem(item, amount, hidden, expired);
			inventoryList.add(itemDoc);
		} else {
			// An existing item only gains the amount; its hidden flag and expiry stay as first
			// stored. Example: 3 held plus 2 added stores 5.
			itemDoc.put("amount", itemDoc.getInteger("amount") + amount);
		}
		
		updateInventoryField(filter, storage, inventoryList);
	}
	
	public boolean useItemFromUser(String uuid, String storage, String item, int amount) {
		Bson filter = Filters.eq("_id", uuid);
		Document userInventory = findUserInventory(filter);
		if (userInventory == null) return false;
		
		List<Document> inventoryList = userInventory.getList(storage, Document.class, new ArrayList<>());
		removeExpiredItems(inventoryList);
		
		Document itemDoc = findItem(inventoryList, item);
		// Fails without writing when there is no inventory, no such item, or too few of it.
		if (itemDoc == null || itemDoc.getInteger("amount") < amount) return false;
		
		int newAmount = itemDoc.getInteger("amount") - amount;
		// Example: holding 5 and using 3 stores 2; using all 5 removes the entry.
		if (newAmount == 0) inventoryList.remove(itemDoc);
		else                itemDoc.put("amount", newAmount);
		
		updateInventoryField(filter, storage, inventoryList);
		return true;
	}
	
	public boolean hasEnoughItems(String uuid, String storage, String item, int amount) {
		Bson filter = Filters.eq("_id", uuid);
		Document userInventory = findUserInventory(filter);
		if (userInventory == null) return false;
		
		List<Document> inventoryList = userInventory.getList(storage, Document.class, new ArrayList<>());
		// Expired items are pruned only in memory here; nothing is written back.
		removeExpiredItems(inventoryList);
		
		Document itemDoc = findItem(inventoryList, item);
		return itemDoc != null && itemDoc.getInteger("amount") >= amount;
	}
	
	private void removeExpiredItems(List<Document> inventoryList) {
		Date now = new Date();
		Iterator<Document> iterator = inventoryList.iterator();
		
		while (iterator.hasNext()) {
			Document item = iterator.next();
			Date expired = item.getDate("expired");
			// Items with no expiry date never expire, and an item expires once its date lies
			// strictly before now.
			if (expired != null && expired.before(now)) {
				iterator.remove();
			}
		}
	}
	
	private Document getOrCreateUserInventory(Bson filter, String uuid) {
		Document userInventory = findUserInventory(filter);
		if (userInventory == null) {
			userInventory = createUserInventory(uuid);
			insertUserInventory(userInventory);
		}
		return userInventory;
	}
	
	private Document findUserInventory(Bson filter) {
		return collection.find(filter).first();
	}
	
	private void updateInventoryField(Bson filter, String fieldName, List<Document> fieldValue) {
		collection.updateOne(filter, Updates.set(fieldName, fieldValue));
	}
	
	private void insertUserInventory(Document userInventory) {
		collection.insertOne(userInventory);
	}
	
	private Document createUserInventory(String uuid) {
		return new Document("_id", uuid); // Start with an empty inventory
	}
	
	/**
	 * A negative amount is stored as 0 for a new item.
	 */
	private Document createItem(String name, int amount, boolean hidden, Date expired) {
		return new Document("name", name)
				.append("expired", expired)
				.append("amount", Math.max(0, amount))
				.append("hidden", hidden);
	}
	
	private Document findItem(List<Document> inventoryList, String itemName) {
		for (Document item : inventoryList) {
			// The first item with a matching name is returned.
			if (item.getString("name").equals(itemName)) {
				return item;
			}
		}
		return null;
	}
}
