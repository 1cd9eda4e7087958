/*
 * Keeps one user document per UUID in a MongoDB collection, with the UUID as _id and fields for
 * name, permission, join date and language. A single shared instance is used. init must run first,
 * to resolve the database and collection names from the server settings. Permission and language
 * reads and updates go through ensureUserExists, which inserts a default User-level document when
 * none is found. So looking up an unknown UUID creates a record for it.
 */
package neko.NekoTypes.database;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.util.Calendar;

import neko.NekoTypes.enums.UserPermisson;
import neko.NekoVars;
import neko.anc.contracts.abstracts.NekoConstructor;

import org.bson.Document;
import org.bson.conversions.Bson;

public class UserDatabase extends NekoConstructor {
	public static final String className = "User Database (Master)";
	
	private static final UserDatabase instance = new UserDatabase();
	
	private MongoDatabase database;
	private MongoCollection<Document> collection;
	
	private UserDatabase() {} // empty constructor
	
	public static UserDatabase getInstance() {
		return instance;
	}
	
	@Override
	public void init() {
		database = NekoVars.client.getDatabase(NekoVars.serverCollection.getString("database", "user_database_name"));
		collection = database.getCollection(NekoVars.serverCollection.getString("database", "user_collection_name"));
	}
	
	public void checkingUser(String uuid, String name, String languageSpecific) {
		ensureUserExists(uuid, name, languageSpecific);
		// Runs on every check, so the stored name follows the player's current name even for an
		// existing user.
		updateUserField(Filters.eq("_id", uuid), "name", name); // Update username
	}
	
	public void removeUser(String uuid) {
		Bson filter = Filters.eq("_id", uuid);
		collection.deleteOne(filter);
	}
	
	public boolean isValidUser(String uuid) {
		return findUserByFilter(Filters.eq("_id", uuid)) != null;
	}
	
	public UserPermisson getPermission(String uuid) {
		// An unknown UUID is inserted with an empty name and language "en". valueOf throws
		// IllegalArgumentException if the stored text is not a UserPermisson constant name.
		Document user = ensureUserExists(uuid, "", "en");
		return UserPermisson.valueOf(user.getString("permission"));
	}
	
	public String getLanguage(String uuid) {
		Document user = ensureUserExists(uuid, "", "en");
		return user.getString("language");
	}
	
	public void updatePermission(String uuid, UserPermisson newPermission) {
		// updateOne only changes an existing document, so the user is created first to make the
		// update land.
		ensureUserExists(uuid, "", "en");
		updateUserField(Filters.eq("_id", uuid), "permission", newPermission.name());
	}
	
	public void updateLanguage(String uuid, String newLanguage) {
		ensureUserExists(uuid, "", "en");
		updateUserField(Filters.eq("_id", uuid), "language", newLanguage);
	}
	
	private Document findUserByFilter(Bson filter) {
		return collection.find(filter).first();
	}
	
	private void updateUserField(Bson filter, String fieldName, String fieldValue) {
		collection.updateOne(filter, Updates.set(fieldName, fieldValue));
	}
	
	private void insertUser(Document user) {
		collection.insertOne(user);
	}
	
	private Document createUserDocument(String uuid, String name, String languageSpecific) {
		return new Document("_id", uuid)
				.append("name", name)
				.append("permission", UserPermisson.User.name())
				.append("join_date", Calendar.getInstance().getTime())
				.append("language", languageSpecific);
	}
	
	private Document ensureUserExists(String uuid, String name, String languageSpecific) {
		Bson filter = Filters.eq("_id", uuid);
		Document user = findUserByFilter(filter);
		// Returns the document as read, or the newly built one after inserting it, so callers see
		// the defaults for a new user.
		if (user == null) {
			user = createUserDocument(uuid, name, languageSpecific);
			insertUser(user);
		}
		return user;
	}
	
}
