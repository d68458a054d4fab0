/*
 * Implements the database's SQLite setup. A RoomOpenHelper creates both cart tables on first open,
 * checks the stored schema identity and the live table layout on every open, and reports creation
 * and destructive migrations to registered callbacks. Changes to either table refresh observed
 * queries, clearAllTables empties both in one transaction, and getDao lazily builds one DAO.
 */
package com.torremex.www.naturallooks.roomdatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class TakreemDataBase_Impl extends TakreemDataBase {
  /**
   * Volatile so a DAO published by one thread is fully visible to threads that read it without
   * taking the lock in getDao.
   */
  private volatile DaoAccess _daoAccess;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 here must equal the @Database version. The first string after the delegate is the
    // same one written into room_master_table, and Room compares the two on open to detect a
    // changed schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // uniqueId is a plain INTEGER primary key without AUTOINCREMENT, so its value always comes
        // from the caller; text columns are nullable and numeric ones NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CartItem` (`uniqueId` INTEGER NOT NULL, `id` INTEGER NOT NULL, `name` TEXT, `url` TEXT, `price` REAL NOT NULL, `offerPrice` REAL NOT NULL, `priceId` INTEGER NOT NULL, `priceUnit` TEXT, `priceName` TEXT, `brandId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `brandName` TEXT, `instucutions` TEXT, `quantity` INTEGER NOT NULL, `hasOptions` INTEGER NOT NULL, `totalPrice` REAL NOT NULL, `totalOfferPrice` REAL NOT NULL, PRIMARY KEY(`uniqueId`))");
        // Option ids are assigned by SQLite; itemUniqueId links to CartItem.uniqueId only by
        // value, with no foreign key or index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CartItemOption` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `optionId` INTEGER NOT NULL, `itemUniqueId` INTEGER NOT NULL, `price` REAL NOT NULL, `name` TEXT, `parentId` INTEGER NOT NULL, `parentName` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b9f87ff20a018f901c621051dbec485e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Losing both tables discards every cart row; callbacks hear of it only after the drops.
        _db.execSQL("DROP TABLE IF EXISTS `CartItem`");
        _db.execSQL("DROP TABLE IF EXISTS `CartItemOption`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle and invalidation tracker are set before user callbacks run, so those
        // callbacks can already query and observe.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears Room's full-text-search sync triggers before any migration; neither table here is
        // declared as full-text.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected CartItem layout. Each Column gives name, SQL type, NOT NULL flag and
        // primary-key position, where 1 marks uniqueId as the only key column and 0 marks the
        // rest.
        final HashMap<String, TableInfo.Column> _columnsCartItem = new HashMap<String, TableInfo.Column>(17);
        _columnsCartItem.put("uniqueId", new TableInfo.Column("uniqueId", "INTEGER", true, 1, null, 1));
        _columnsCartItem.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
        _columnsCartItem.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsCartItem.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsCartItem.put("price", new TableInfo.Column("price", "REAL", true, 0, null, 1));
        _columnsCartItem.put("offerPrice", new TableInfo.Column("offerPrice", "REAL", true, 0, null, 1));
        _columnsCartItem.put("priceId", new TableInfo.Column("priceId", "INTEGER", true, 0, null, 1));
        _columnsCartItem.put("priceUnit", new TableInfo.Column("priceUnit", "TEXT", false, 0, null, 1));
        _columnsCartItem.put("priceName", new TableInfo.Column("priceName", "TEXT", false, 0, null, 1));
        _columnsCartItem.put("brandId", new TableInfo.Column("brandId", "INTEGER", true, 0, null, 1));
        _columnsCartItem.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
        _columnsCartItem.put("brandName", new TableInfo.Column("brandName", "TEXT", false, 0, null, 1));
        _columnsCartItem.put("instucutions", new TableInfo.Column("instucutions", "TEXT", false, 0, null, 1));
        _columnsCartItem.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, 1));
        _columnsCartItem.put("hasOptions", new TableInfo.Column("hasOptions", "INTEGER", true, 0, null, 1));
        _columnsCartItem.put("totalPrice", new TableInfo.Column("totalPrice", "REAL", true, 0, null, 1));
        _columnsCartItem.put("totalOfferPrice", new TableInfo.Column("totalOfferPrice", "REAL", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCartItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCartItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCartItem = new TableInfo("CartItem", _columnsCartItem, _foreignKeysCartItem, _indicesCartItem);
        // Reads the table as it exists on disk. Any difference in columns, types, nullability or
        // keys fails the open with the Expected/Found message instead of reading mismatched data.
        final TableInfo _existingCartItem = TableInfo.read(_db, "CartItem");
        if (! _infoCartItem.equals(_existingCartItem)) {
          return new RoomOpenHelper.ValidationResult(false, "CartItem(com.torremex.www.naturallooks.roomdatabase.CartItem).\n"
                  + " Expected:\n" + _infoCartItem + "\n"
                  + " Found:\n" + _existingCartItem);
        }
        // Same check for CartItemOption, with id as the key column.
        final HashMap<String, TableInfo.Column> _columnsCartItemOption = new HashMap<String, TableInfo.Column>(7);
        _columnsCartItemOption.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCartItemOption.put("optionId", new TableInfo.Column("optionId", "INTEGER", true, 0, null, 1));
        _columnsCartItemOption.put("itemUniqueId", new TableInfo.Column("itemUniqueId", "INTEGER", true, 0, null, 1));
        _columnsCartItemOption.put("price", new TableInfo.Column("price", "REAL", true, 0, null, 1));
        _columnsCartItemOption.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsCartItemOption.put("parentId", new TableInfo.Column("parentId", "INTEGER", true, 0, null, 1));
        _columnsCartItemOption.put("parentName", new TableInfo.Column("parentName", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCartItemOption = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCartItemOption = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCartItemOption = new TableInfo("CartItemOption", _columnsCartItemOption, _foreignKeysCartItemOption, _indicesCartItemOption);
        final TableInfo _existingCartItemOption = TableInfo.read(_db, "CartItemOption");
        if (! _infoCartItemOption.equals(_existingCartItemOption)) {
          return new RoomOpenHelper.ValidationResult(false, "CartItemOption(com.torremex.www.naturallooks.roomdatabase.CartItemOption).\n"
                  + " Expected:\n" + _infoCartItemOption + "\n"
                  + " Found:\n" + _existingCartItemOption);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b9f87ff20a018f901c621051dbec485e", "00900d3313620c6a1cc98924bce92354");
    // Uses the file name and open-helper factory carried by the configuration, with the callback
    // above driving create, open and migrate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // A write to either table marks it changed so LiveData queries over it run again; there are no
    // shadow or view tables to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CartItem","CartItemOption");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the deletes and VACUUM block on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CartItem`");
      _db.execSQL("DELETE FROM `CartItemOption`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs whether or not the transaction succeeded; the full checkpoint flushes the write-ahead
      // log into the main file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DaoAccess getDao() {
    // Lock-free path once the DAO exists; the second null check under the lock stops two threads
    // from each building one.
    if (_daoAccess != null) {
      return _daoAccess;
    } else {
      synchronized(this) {
        if(_daoAccess == null) {
          _daoAccess = new DaoAccess_Impl(this);
        }
        return _daoAccess;
      }
    }
  }
}
