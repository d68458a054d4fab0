/*
 * Stores and reads a shopping cart kept in two SQLite tables through Room. The tables are CartItem
 * rows, keyed by uniqueId, and CartItemOption rows that point back to an item through
 * itemUniqueId. The constructor builds one insert, delete or update adapter or shared statement
 * per write, and each write method runs its statement inside its own transaction on the one
 * RoomDatabase. Each read method wraps a query in LiveData, which Room's invalidation tracker runs
 * again when a watched table changes. Reads that return items with their options first collect the
 * item keys, then load every matching option row in batched IN queries and attach them to their
 * item.
 */
package com.torremex.www.naturallooks.roomdatabase;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every adapter and shared statement is built once in the constructor against the same database
 * and reused by all later calls, so the SQL text and the bind order live in one place per
 * operation.
 */
public final class DaoAccess_Impl implements DaoAccess {
  /**
   * The database that every adapter, shared statement and query runs against; it also owns the
   * transactions that each method begins and ends.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter for CartItem using INSERT OR REPLACE, so inserting an item whose uniqueId
   * already exists overwrites that row instead of failing.
   */
  private final EntityInsertionAdapter<CartItem> __insertionAdapterOfCartItem;

  /**
   * Insert adapter for CartItemOption using INSERT OR IGNORE, so a row that hits a constraint
   * conflict is skipped rather than raising an error.
   */
  private final EntityInsertionAdapter<CartItemOption> __insertionAdapterOfCartItemOption;

  /**
   * Deletes a CartItem by its uniqueId alone; all other fields of the passed object play no part
   * in the match.
   */
  private final EntityDeletionOrUpdateAdapter<CartItem> __deletionAdapterOfCartItem;

  /**
   * Deletes a CartItemOption by its id alone.
   */
  private final EntityDeletionOrUpdateAdapter<CartItemOption> __deletionAdapterOfCartItemOption;

  /**
   * Rewrites every column of the CartItem row whose uniqueId matches the passed item.
   */
  private final EntityDeletionOrUpdateAdapter<CartItem> __updateAdapterOfCartItem;

  /**
   * Rewrites every column of the CartItemOption row whose id matches the passed option.
   */
  private final EntityDeletionOrUpdateAdapter<CartItemOption> __updateAdapterOfCartItemOption;

  /**
   * Reusable statement that empties the CartItem table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCartItems;

  /**
   * Reusable statement that empties the CartItemOption table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCartItemOptions;

  /**
   * Reusable statement that changes only the totals and quantity of one CartItem row.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateCartItem;

  public DaoAccess_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCartItem = new EntityInsertionAdapter<CartItem>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the parameter indexes used in bind below, 1 for uniqueId
        // through 17 for totalOfferPrice; adding or moving a column means renumbering every bind
        // call to match.
        return "INSERT OR REPLACE INTO `CartItem` (`uniqueId`,`id`,`name`,`url`,`price`,`offerPrice`,`priceId`,`priceUnit`,`priceName`,`brandId`,`categoryId`,`brandName`,`instucutions`,`quantity`,`hasOptions`,`totalPrice`,`totalOfferPrice`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CartItem value) {
        // Primitive fields are bound directly because they can never be null; only the String
        // fields need the null branches below.
        stmt.bindLong(1, value.getUniqueId());
        stmt.bindLong(2, value.getId());
        // A null String is bound with bindNull, so the column gets SQL NULL and the getString
        // read-back in the queries returns null again.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        stmt.bindDouble(5, value.getPrice());
        stmt.bindDouble(6, value.getOfferPrice());
        stmt.bindLong(7, value.getPriceId());
        if (value.getPriceUnit() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPriceUnit());
        }
        if (value.getPriceName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPriceName());
        }
        stmt.bindLong(10, value.getBrandId());
        stmt.bindLong(11, value.getCategoryId());
        if (value.getBrandName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getBrandName());
        }
        if (value.getInstucutions() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getInstucutions());
        }
        stmt.bindLong(14, value.getQuantity());
        // SQLite has no boolean type, so hasOptions is stored as 1 or 0; the queries read it back
        // as true for any nonzero value.
        final int _tmp;
        _tmp = value.isHasOptions() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        stmt.bindDouble(16, value.getTotalPrice());
        stmt.bindDouble(17, value.getTotalOfferPrice());
      }
    };
    this.__insertionAdapterOfCartItemOption = new EntityInsertionAdapter<CartItemOption>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an option that has not been given an id is
        // inserted with a NULL id, which lets SQLite pick the key when id is the integer primary
        // key. For example, an option with id 0 gets the next free row id, while one with id 7 is
        // inserted as 7, and is silently skipped if 7 already exists.
        return "INSERT OR IGNORE INTO `CartItemOption` (`id`,`optionId`,`itemUniqueId`,`price`,`name`,`parentId`,`parentName`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CartItemOption value) {
        // The id is bound as is; the nullif in the SQL, not this code, handles the 0 case.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getOptionId());
        stmt.bindLong(3, value.getItemUniqueId());
        stmt.bindDouble(4, value.getPrice());
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        stmt.bindLong(6, value.getParentId());
        if (value.getParentName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getParentName());
        }
      }
    };
    this.__deletionAdapterOfCartItem = new EntityDeletionOrUpdateAdapter<CartItem>(__db) {
      @Override
      public String createQuery() {
        // Only the uniqueId is bound, so any object that carries the right key removes the row.
        // This statement touches the CartItem table only.
        return "DELETE FROM `CartItem` WHERE `uniqueId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CartItem value) {
        stmt.bindLong(1, value.getUniqueId());
      }
    };
    this.__deletionAdapterOfCartItemOption = new EntityDeletionOrUpdateAdapter<CartItemOption>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so an option with id 0 matches no row unless a row was stored with
        // that id.
        return "DELETE FROM `CartItemOption` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CartItemOption value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCartItem = new EntityDeletionOrUpdateAdapter<CartItem>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail this statement and raise an error, which then
        // ends the surrounding transaction without it being marked successful.
        return "UPDATE OR ABORT `CartItem` SET `uniqueId` = ?,`id` = ?,`name` = ?,`url` = ?,`price` = ?,`offerPrice` = ?,`priceId` = ?,`priceUnit` = ?,`priceName` = ?,`brandId` = ?,`categoryId` = ?,`brandName` = ?,`instucutions` = ?,`quantity` = ?,`hasOptions` = ?,`totalPrice` = ?,`totalOfferPrice` = ? WHERE `uniqueId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CartItem value) {
        stmt.bindLong(1, value.getUniqueId());
        stmt.bindLong(2, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        stmt.bindDouble(5, value.getPrice());
        stmt.bindDouble(6, value.getOfferPrice());
        stmt.bindLong(7, value.getPriceId());
        if (value.getPriceUnit() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPriceUnit());
        }
        if (value.getPriceName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPriceName());
        }
        stmt.bindLong(10, value.getBrandId());
        stmt.bindLong(11, value.getCategoryId());
        if (value.getBrandName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getBrandName());
        }
        if (value.getInstucutions() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getInstucutions());
        }
        stmt.bindLong(14, value.getQuantity());
        final int _tmp;
        _tmp = value.isHasOptions() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        stmt.bindDouble(16, value.getTotalPrice());
        stmt.bindDouble(17, value.getTotalOfferPrice());
        // Parameter 18 is the WHERE key. It takes the same uniqueId as parameter 1, so the key
        // column is written back unchanged and only the other columns change.
        stmt.bindLong(18, value.getUniqueId());
      }
    };
    this.__updateAdapterOfCartItemOption = new EntityDeletionOrUpdateAdapter<CartItemOption>(__db) {
      @Override
      public String createQuery() {
        // Same pattern as the CartItem update: all seven columns are set and the eighth parameter
        // selects the row by id.
        return "UPDATE OR ABORT `CartItemOption` SET `id` = ?,`optionId` = ?,`itemUniqueId` = ?,`price` = ?,`name` = ?,`parentId` = ?,`parentName` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CartItemOption value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getOptionId());
        stmt.bindLong(3, value.getItemUniqueId());
        stmt.bindDouble(4, value.getPrice());
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        stmt.bindLong(6, value.getParentId());
        if (value.getParentName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getParentName());
        }
        // The WHERE id is the same value as parameter 1, so an update never moves an option to a
        // different id.
        stmt.bindLong(8, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllCartItems = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every cart item row is removed; option rows are not touched
        // by this statement.
        final String _query = "DELETE FROM CartItem";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllCartItemOptions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every option row, whatever item it belongs to.
        final String _query = "DELETE FROM CartItemOption";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCartItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The four placeholders are filled in the order totalPrice, totalOfferPrice, quantity,
        // uniqueId by updateCartItem; the remaining columns keep their stored values.
        final String _query = "UPDATE CartItem SET totalPrice = ?,totalOfferPrice = ?, quantity = ? WHERE uniqueId =?";
        return _query;
      }
    };
  }

  @Override
  public Long insertItem(final CartItem item) {
    // Room's guard that fails fast if this blocking call is made while a suspending transaction is
    // open on the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId returns the row id SQLite reports for the insert; with REPLACE that is
      // the id of the new row that took the old one's place.
      final Long _result = __insertionAdapterOfCartItem.insertAndReturnId(item);
      // Marking the transaction successful before endTransaction commits it; if the insert throws,
      // this line is skipped and endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ending the transaction in finally keeps the database from being left inside an open
      // transaction when the insert throws.
      __db.endTransaction();
    }
  }

  @Override
  public Long insertOption(final CartItemOption itemOption) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is whatever row id SQLite reports for this INSERT OR IGNORE, including the case
      // where the row was skipped.
      final Long _result = __insertionAdapterOfCartItemOption.insertAndReturnId(itemOption);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItem(final CartItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the item's uniqueId and runs the delete; a key with no matching row deletes
      // nothing and raises no error.
      __deletionAdapterOfCartItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOption(final CartItemOption option) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by option id inside the same begin, mark, end pattern used by every write method
      // here.
      __deletionAdapterOfCartItemOption.handle(option);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateItem(final CartItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The update is matched on uniqueId, so an item that was never inserted changes nothing
      // rather than creating a row.
      __updateAdapterOfCartItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOption(final CartItemOption itemOption) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matched on the option's id; an unknown id leaves the table unchanged.
      __updateAdapterOfCartItemOption.handle(itemOption);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllCartItems() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and released only after it
    // ends, so the same prepared statement can be reused by the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCartItems.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release goes last in finally so the statement returns to the shared slot even when the
      // delete throws.
      __preparedStmtOfDeleteAllCartItems.release(_stmt);
    }
  }

  @Override
  public void deleteAllCartItemOptions() {
    __db.assertNotSuspendingTransaction();
    // Same acquire, run, release order as deleteAllCartItems, against the option table.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCartItemOptions.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllCartItemOptions.release(_stmt);
    }
  }

  @Override
  public void updateCartItem(final double totalPrice, final double totalOfferPrice,
      final int quantity, final int uniqueId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCartItem.acquire();
    // All four values are bound before the transaction begins; the indexes follow the placeholder
    // order in the SQL.
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, totalPrice);
    _argIndex = 2;
    _stmt.bindDouble(_argIndex, totalOfferPrice);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, quantity);
    _argIndex = 4;
    // uniqueId is the only row selector. For example, updateCartItem(30.0, 25.0, 3, 12) sets
    // totalPrice to 30.0, totalOfferPrice to 25.0 and quantity to 3 on the row whose uniqueId is
    // 12, and does nothing if no such row exists.
    _stmt.bindLong(_argIndex, uniqueId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The shared statement is released after the transaction ends, whether the update succeeded
      // or threw.
      __preparedStmtOfUpdateCartItem.release(_stmt);
    }
  }

  @Override
  public LiveData<List<CartItemWithOptions>> getAllCartItemsWithOptions() {
    // The query is acquired once for the life of the returned LiveData; every re-run of call below
    // reuses it, and finalize releases it.
    final String _sql = "SELECT * FROM CartItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are watched because the result combines them: a change to either an item or an
    // option makes the tracker run call again. The true flag runs it inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"CartItemOption",
        "CartItem"}, true, new Callable<List<CartItemWithOptions>>() {
      @Override
      public List<CartItemWithOptions> call() throws Exception {
        // The transaction makes the item read and the option read in the relationship fetch see
        // the same state of the database.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // getColumnIndexOrThrow fails at once if the SELECT * result lacks a column the
            // mapping below needs, instead of reading a wrong index.
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            final int _cursorIndexOfOfferPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "offerPrice");
            final int _cursorIndexOfPriceId = CursorUtil.getColumnIndexOrThrow(_cursor, "priceId");
            final int _cursorIndexOfPriceUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "priceUnit");
            final int _cursorIndexOfPriceName = CursorUtil.getColumnIndexOrThrow(_cursor, "priceName");
            final int _cursorIndexOfBrandId = CursorUtil.getColumnIndexOrThrow(_cursor, "brandId");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
            final int _cursorIndexOfBrandName = CursorUtil.getColumnIndexOrThrow(_cursor, "brandName");
            final int _cursorIndexOfInstucutions = CursorUtil.getColumnIndexOrThrow(_cursor, "instucutions");
            final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
            final int _cursorIndexOfHasOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "hasOptions");
            final int _cursorIndexOfTotalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPrice");
            final int _cursorIndexOfTotalOfferPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "totalOfferPrice");
            // Maps each item's uniqueId to the list that will receive its options; the first pass
            // over the cursor only creates these keys and empty lists.
            final LongSparseArray<ArrayList<CartItemOption>> _collectionOptions = new LongSparseArray<ArrayList<CartItemOption>>();
            while (_cursor.moveToNext()) {
              // A row with a NULL key cannot own options, so it gets no entry and no part in the
              // option query.
              if (!_cursor.isNull(_cursorIndexOfUniqueId)) {
                final long _key = _cursor.getLong(_cursorIndexOfUniqueId);
                ArrayList<CartItemOption> _tmpOptionsCollection = _collectionOptions.get(_key);
                // Two rows with the same key share one list, so that key is looked up only once in
                // the option query.
                if (_tmpOptionsCollection == null) {
                  _tmpOptionsCollection = new ArrayList<CartItemOption>();
                  _collectionOptions.put(_key, _tmpOptionsCollection);
                }
              }
            }
            // Rewinding to before the first row makes the next loop start at row 0 again;
            // moveToPosition(-1) is needed because moveToNext advances from the current position.
            _cursor.moveToPosition(-1);
            // Fills the lists already in the map in place, so the lookups below see the loaded
            // options.
            __fetchRelationshipCartItemOptionAscomTorremexWwwNaturallooksRoomdatabaseCartItemOption(_collectionOptions);
            // Sized to the row count because each cursor row becomes exactly one
            // CartItemWithOptions.
            final List<CartItemWithOptions> _result = new ArrayList<CartItemWithOptions>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final CartItemWithOptions _item;
              final CartItem _tmpCartItem;
              // The item is left null only when every column is NULL; a row with any value, even
              // just a key, becomes a CartItem.
              if (_cursor.isNull(_cursorIndexOfUniqueId) && _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfOfferPrice) && _cursor.isNull(_cursorIndexOfPriceId) && _cursor.isNull(_cursorIndexOfPriceUnit) && _cursor.isNull(_cursorIndexOfPriceName) && _cursor.isNull(_cursorIndexOfBrandId) && _cursor.isNull(_cursorIndexOfCategoryId) && _cursor.isNull(_cursorIndexOfBrandName) && _cursor.isNull(_cursorIndexOfInstucutions) && _cursor.isNull(_cursorIndexOfQuantity) && _cursor.isNull(_cursorIndexOfHasOptions) && _cursor.isNull(_cursorIndexOfTotalPrice) && _cursor.isNull(_cursorIndexOfTotalOfferPrice)) {
                _tmpCartItem = null;
              } else {
                _tmpCartItem = new CartItem();
                _tmpCartItem.setUniqueId(_cursor.getInt(_cursorIndexOfUniqueId));
                _tmpCartItem.setId(_cursor.getInt(_cursorIndexOfId));
                _tmpCartItem.setName(_cursor.getString(_cursorIndexOfName));
                _tmpCartItem.setUrl(_cursor.getString(_cursorIndexOfUrl));
                _tmpCartItem.setPrice(_cursor.getDouble(_cursorIndexOfPrice));
                _tmpCartItem.setOfferPrice(_cursor.getDouble(_cursorIndexOfOfferPrice));
                _tmpCartItem.setPriceId(_cursor.getInt(_cursorIndexOfPriceId));
                _tmpCartItem.setPriceUnit(_cursor.getString(_cursorIndexOfPriceUnit));
                _tmpCartItem.setPriceName(_cursor.getString(_cursorIndexOfPriceName));
                _tmpCartItem.setBrandId(_cursor.getInt(_cursorIndexOfBrandId));
                _tmpCartItem.setCategoryId(_cursor.getInt(_cursorIndexOfCategoryId));
                _tmpCartItem.setBrandName(_cursor.getString(_cursorIndexOfBrandName));
                _tmpCartItem.setInstucutions(_cursor.getString(_cursorIndexOfInstucutions));
                _tmpCartItem.setQuantity(_cursor.getInt(_cursorIndexOfQuantity));
                final boolean _tmpHasOptions;
                final int _tmp;
                // Any nonzero stored value reads as true, matching the 1 or 0 written by the
                // insert and update adapters.
                _tmp = _cursor.getInt(_cursorIndexOfHasOptions);
                _tmpHasOptions = _tmp != 0;
                _tmpCartItem.setHasOptions(_tmpHasOptions);
                _tmpCartItem.setTotalPrice(_cursor.getDouble(_cursorIndexOfTotalPrice));
                _tmpCartItem.setTotalOfferPrice(_cursor.getDouble(_cursorIndexOfTotalOfferPrice));
              }
              // The options list comes from the map filled above. For example, with items 5 and 9
              // and options stored only for item 5, item 5 gets its loaded list and item 9 gets
              // the empty list created in the first pass.
              ArrayList<CartItemOption> _tmpOptionsCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfUniqueId)) {
                final long _key_1 = _cursor.getLong(_cursorIndexOfUniqueId);
                _tmpOptionsCollection_1 = _collectionOptions.get(_key_1);
              }
              // Only a row with a NULL key reaches this branch, so each result always carries a
              // non-null options list.
              if(_tmpOptionsCollection_1 == null) {
                _tmpOptionsCollection_1 = new ArrayList<CartItemOption>();
              }
              _item = new CartItemWithOptions();
              _item.cartItem = _tmpCartItem;
              _item.options = _tmpOptionsCollection_1;
              _result.add(_item);
            }
            // The transaction only reads, but it is marked successful so that endTransaction
            // finishes normally instead of rolling back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed before the transaction ends, including when mapping throws.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<CartItemWithOptions>> getItemWithOption(final int id) {
    // Filters on id rather than on the uniqueId key, so several cart rows can match, such as one
    // product added under different price ids, and all of them are returned.
    final String _sql = "SELECT * FROM CartItem WHERE id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once, when the LiveData is made; every re-run of the query uses this same
    // value.
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"CartItemOption",
        "CartItem"}, true, new Callable<List<CartItemWithOptions>>() {
      @Override
      public List<CartItemWithOptions> call() throws Exception {
        // Same two-pass flow as getAllCartItemsWithOptions, restricted to the rows with the given
        // id.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            final int _cursorIndexOfOfferPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "offerPrice");
            final int _cursorIndexOfPriceId = CursorUtil.getColumnIndexOrThrow(_cursor, "priceId");
            final int _cursorIndexOfPriceUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "priceUnit");
            final int _cursorIndexOfPriceName = CursorUtil.getColumnIndexOrThrow(_cursor, "priceName");
            final int _cursorIndexOfBrandId = CursorUtil.getColumnIndexOrThrow(_cursor, "brandId");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
            final int _cursorIndexOfBrandName = CursorUtil.getColumnIndexOrThrow(_cursor, "brandName");
            final int _cursorIndexOfInstucutions = CursorUtil.getColumnIndexOrThrow(_cursor, "instucutions");
            final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
            final int _cursorIndexOfHasOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "hasOptions");
            final int _cursorIndexOfTotalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPrice");
            final int _cursorIndexOfTotalOfferPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "totalOfferPrice");
            // Keys are collected only from the matching rows, so the option query asks only for
            // their options.
            final LongSparseArray<ArrayList<CartItemOption>> _collectionOptions = new LongSparseArray<ArrayList<CartItemOption>>();
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfUniqueId)) {
                final long _key = _cursor.getLong(_cursorIndexOfUniqueId);
                ArrayList<CartItemOption> _tmpOptionsCollection = _collectionOptions.get(_key);
                if (_tmpOptionsCollection == null) {
                  _tmpOptionsCollection = new ArrayList<CartItemOption>();
                  _collectionOptions.put(_key, _tmpOptionsCollection);
                }
              }
            }
            // Rewinds so the mapping loop reads the filtered rows from the first one again.
            _cursor.moveToPosition(-1);
            __fetchRelationshipCartItemOptionAscomTorremexWwwNaturallooksRoomdatabaseCartItemOption(_collectionOptions);
            final List<CartItemWithOptions> _result = new ArrayList<CartItemWithOptions>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final CartItemWithOptions _item;
              final CartItem _tmpCartItem;
              if (_cursor.isNull(_cursorIndexOfUniqueId) && _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfOfferPrice) && _cursor.isNull(_cursorIndexOfPriceId) && _cursor.isNull(_cursorIndexOfPriceUnit) && _cursor.isNull(_cursorIndexOfPriceName) && _cursor.isNull(_cursorIndexOfBrandId) && _cursor.isNull(_cursorIndexOfCategoryId) && _cursor.isNull(_cursorIndexOfBrandName) && _cursor.isNull(_cursorIndexOfInstucutions) && _cursor.isNull(_cursorIndexOfQuantity) && _cursor.isNull(_cursorIndexOfHasOptions) && _cursor.isNull(_cursorIndexOfTotalPrice) && _cursor.isNull(_cursorIndexOfTotalOfferPrice)) {
                _tmpCartItem = null;
              } else {
                _tmpCartItem = new CartItem();
                _tmpCartItem.setUniqueId(_cursor.getInt(_cursorIndexOfUniqueId));
                _tmpCartItem.setId(_cursor.getInt(_cursorIndexOfId));
                _tmpCartItem.setName(_cursor.getString(_cursorIndexOfName));
                _tmpCartItem.setUrl(_cursor.getString(_cursorIndexOfUrl));
                _tmpCartItem.setPrice(_cursor.getDouble(_cursorIndexOfPrice));
                _tmpCartItem.setOfferPrice(_cursor.getDouble(_cursorIndexOfOfferPrice));
                _tmpCartItem.setPriceId(_cursor.getInt(_cursorIndexOfPriceId));
                _tmpCartItem.setPriceUnit(_cursor.getString(_cursorIndexOfPriceUnit));
                _tmpCartItem.setPriceName(_cursor.getString(_cursorIndexOfPriceName));
                _tmpCartItem.setBrandId(_cursor.getInt(_cursorIndexOfBrandId));
                _tmpCartItem.setCategoryId(_cursor.getInt(_cursorIndexOfCategoryId));
                _tmpCartItem.setBrandName(_cursor.getString(_cursorIndexOfBrandName));
                _tmpCartItem.setInstucutions(_cursor.getString(_cursorIndexOfInstucutions));
                _tmpCartItem.setQuantity(_cursor.getInt(_cursorIndexOfQuantity));
                final boolean _tmpHasOptions;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHasOptions);
                _tmpHasOptions = _tmp != 0;
                _tmpCartItem.setHasOptions(_tmpHasOptions);
                _tmpCartItem.setTotalPrice(_cursor.getDouble(_cursorIndexOfTotalPrice));
                _tmpCartItem.setTotalOfferPrice(_cursor.getDouble(_cursorIndexOfTotalOfferPrice));
              }
              // A matched item with no options gets the empty list created in the first pass, not
              // null.
              ArrayList<CartItemOption> _tmpOptionsCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfUniqueId)) {
                final long _key_1 = _cursor.getLong(_cursorIndexOfUniqueId);
                _tmpOptionsCollection_1 = _collectionOptions.get(_key_1);
              }
              if(_tmpOptionsCollection_1 == null) {
                _tmpOptionsCollection_1 = new ArrayList<CartItemOption>();
              }
              _item = new CartItemWithOptions();
              _item.cartItem = _tmpCartItem;
              _item.options = _tmpOptionsCollection_1;
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Integer> getBasketQuantity() {
    // SUM over an empty table is NULL in SQLite, so an empty cart yields a null value rather than
    // 0.
    final String _sql = "SELECT SUM(quantity) FROM CartItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only CartItem is watched because options do not affect the sum; false runs the single query
    // without a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"CartItem"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // An aggregate query without GROUP BY returns one row even on an empty table, so in
          // practice moveToFirst succeeds and null comes from the NULL sum below.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            // For example, quantities 2 and 3 give 5, and an empty cart gives null, which
            // observers must handle.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<CartNumber> getBasketQuantityAndPrice() {
    // The total takes each row's offer price when it is above zero and its full price otherwise.
    // For example, rows with totals 20 and 10 and offer totals 15 and 0 give 15 + 10 = 25.
    // currency is a bare column in an aggregate, so SQLite takes priceUnit from one of the rows.
    final String _sql = "SELECT (priceUnit) as currency ,SUM(quantity) as quantity, SUM( CASE WHEN totalOfferPrice>0 then totalOfferPrice else totalPrice end) as total  FROM CartItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches only CartItem, since every value here comes from that table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"CartItem"}, false, new Callable<CartNumber>() {
      @Override
      public CartNumber call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The result columns are found by the aliases currency, quantity and total set in the
          // SQL; renaming an alias there breaks these lookups.
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
          final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
          final CartNumber _result;
          if(_cursor.moveToFirst()) {
            _result = new CartNumber();
            // On an empty cart currency is read as null, along with the null quantity and total
            // below.
            _result.setCurrency(_cursor.getString(_cursorIndexOfCurrency));
            final Integer _tmpQuantity;
            // NULL sums become null boxed values rather than 0, so an empty cart is told apart
            // from one with zero quantity.
            if (_cursor.isNull(_cursorIndexOfQuantity)) {
              _tmpQuantity = null;
            } else {
              _tmpQuantity = _cursor.getInt(_cursorIndexOfQuantity);
            }
            _result.setQuantity(_tmpQuantity);
            final Double _tmpTotal;
            // The total is NULL when the cart is empty.
            if (_cursor.isNull(_cursorIndexOfTotal)) {
              _tmpTotal = null;
            } else {
              _tmpTotal = _cursor.getDouble(_cursorIndexOfTotal);
            }
            _result.setTotal(_tmpTotal);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Integer> getMaxUniqueId() {
    // MAX over an empty table is NULL, so this yields null for an empty cart and the largest
    // stored key otherwise.
    final String _sql = "SELECT MAX(uniqueId) FROM CartItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs inside a transaction, unlike the two sum queries, though it reads only one statement.
    return __db.getInvalidationTracker().createLiveData(new String[]{"CartItem"}, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final Integer _result;
            if(_cursor.moveToFirst()) {
              final Integer _tmp;
              // A NULL maximum, meaning an empty cart, becomes null; callers must not unbox it
              // unchecked.
              if (_cursor.isNull(0)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(0);
              }
              _result = _tmp;
            } else {
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<CartItemWithOptions> getSameItemWithOption(final int id, final int priceId,
      final boolean hasOptions) {
    // Looks for a cart row with the same product id, the same price id and the same hasOptions
    // flag, so the result tells whether an equivalent line is already in the cart.
    final String _sql = "SELECT * FROM CartItem WHERE id =? AND priceId=? AND hasOptions=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, priceId);
    _argIndex = 3;
    final int _tmp;
    // The boolean is bound as 1 or 0 so it compares equal to the value stored by the adapters.
    _tmp = hasOptions ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Returns one item, not a list; observers get null when nothing matches.
    return __db.getInvalidationTracker().createLiveData(new String[]{"CartItemOption",
        "CartItem"}, true, new Callable<CartItemWithOptions>() {
      @Override
      public CartItemWithOptions call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            final int _cursorIndexOfOfferPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "offerPrice");
            final int _cursorIndexOfPriceId = CursorUtil.getColumnIndexOrThrow(_cursor, "priceId");
            final int _cursorIndexOfPriceUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "priceUnit");
            final int _cursorIndexOfPriceName = CursorUtil.getColumnIndexOrThrow(_cursor, "priceName");
            final int _cursorIndexOfBrandId = CursorUtil.getColumnIndexOrThrow(_cursor, "brandId");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
            final int _cursorIndexOfBrandName = CursorUtil.getColumnIndexOrThrow(_cursor, "brandName");
            final int _cursorIndexOfInstucutions = CursorUtil.getColumnIndexOrThrow(_cursor, "instucutions");
            final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
            final int _cursorIndexOfHasOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "hasOptions");
            final int _cursorIndexOfTotalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPrice");
            final int _cursorIndexOfTotalOfferPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "totalOfferPrice");
            // Keys are collected from every matching row, so options are loaded for all of them
            // even though only the first row is returned below.
            final LongSparseArray<ArrayList<CartItemOption>> _collectionOptions = new LongSparseArray<ArrayList<CartItemOption>>();
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfUniqueId)) {
                final long _key = _cursor.getLong(_cursorIndexOfUniqueId);
                ArrayList<CartItemOption> _tmpOptionsCollection = _collectionOptions.get(_key);
                if (_tmpOptionsCollection == null) {
                  _tmpOptionsCollection = new ArrayList<CartItemOption>();
                  _collectionOptions.put(_key, _tmpOptionsCollection);
                }
              }
            }
            // Rewinds before reading the first row again for mapping.
            _cursor.moveToPosition(-1);
            __fetchRelationshipCartItemOptionAscomTorremexWwwNaturallooksRoomdatabaseCartItemOption(_collectionOptions);
            final CartItemWithOptions _result;
            // Only the first matching row is mapped; any further matches are ignored, and no match
            // gives a null result.
            if(_cursor.moveToFirst()) {
              final CartItem _tmpCartItem;
              if (_cursor.isNull(_cursorIndexOfUniqueId) && _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfOfferPrice) && _cursor.isNull(_cursorIndexOfPriceId) && _cursor.isNull(_cursorIndexOfPriceUnit) && _cursor.isNull(_cursorIndexOfPriceName) && _cursor.isNull(_cursorIndexOfBrandId) && _cursor.isNull(_cursorIndexOfCategoryId) && _cursor.isNull(_cursorIndexOfBrandName) && _cursor.isNull(_cursorIndexOfInstucutions) && _cursor.isNull(_cursorIndexOfQuantity) && _cursor.isNull(_cursorIndexOfHasOptions) && _cursor.isNull(_cursorIndexOfTotalPrice) && _cursor.isNull(_cursorIndexOfTotalOfferPrice)) {
                _tmpCartItem = null;
              } else {
                _tmpCartItem = new CartItem();
                _tmpCartItem.setUniqueId(_cursor.getInt(_cursorIndexOfUniqueId));
                _tmpCartItem.setId(_cursor.getInt(_cursorIndexOfId));
                _tmpCartItem.setName(_cursor.getString(_cursorIndexOfName));
                _tmpCartItem.setUrl(_cursor.getString(_cursorIndexOfUrl));
                _tmpCartItem.setPrice(_cursor.getDouble(_cursorIndexOfPrice));
                _tmpCartItem.setOfferPrice(_cursor.getDouble(_cursorIndexOfOfferPrice));
                _tmpCartItem.setPriceId(_cursor.getInt(_cursorIndexOfPriceId));
                _tmpCartItem.setPriceUnit(_cursor.getString(_cursorIndexOfPriceUnit));
                _tmpCartItem.setPriceName(_cursor.getString(_cursorIndexOfPriceName));
                _tmpCartItem.setBrandId(_cursor.getInt(_cursorIndexOfBrandId));
                _tmpCartItem.setCategoryId(_cursor.getInt(_cursorIndexOfCategoryId));
                _tmpCartItem.setBrandName(_cursor.getString(_cursorIndexOfBrandName));
                _tmpCartItem.setInstucutions(_cursor.getString(_cursorIndexOfInstucutions));
                _tmpCartItem.setQuantity(_cursor.getInt(_cursorIndexOfQuantity));
                final boolean _tmpHasOptions;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHasOptions);
                _tmpHasOptions = _tmp != 0;
                _tmpCartItem.setHasOptions(_tmpHasOptions);
                _tmpCartItem.setTotalPrice(_cursor.getDouble(_cursorIndexOfTotalPrice));
                _tmpCartItem.setTotalOfferPrice(_cursor.getDouble(_cursorIndexOfTotalOfferPrice));
              }
              // As in the list queries, the options come from the map, with an empty list as the
              // fallback for a NULL key.
              ArrayList<CartItemOption> _tmpOptionsCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfUniqueId)) {
                final long _key_1 = _cursor.getLong(_cursorIndexOfUniqueId);
                _tmpOptionsCollection_1 = _collectionOptions.get(_key_1);
              }
              if(_tmpOptionsCollection_1 == null) {
                _tmpOptionsCollection_1 = new ArrayList<CartItemOption>();
              }
              _result = new CartItemWithOptions();
              _result.cartItem = _tmpCartItem;
              _result.options = _tmpOptionsCollection_1;
            } else {
              _result = null;
            }
            // Marked successful so the read transaction ends with a commit, not a rollback.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Fills each list in the given map with the CartItemOption rows whose itemUniqueId equals that
   * list's key. The map's existing list objects are filled in place, so callers read the results
   * from the same lists they passed in; nothing is returned.
   */
  private void __fetchRelationshipCartItemOptionAscomTorremexWwwNaturallooksRoomdatabaseCartItemOption(
      final LongSparseArray<ArrayList<CartItemOption>> _map) {
    // With no keys there is nothing to ask for, and an empty IN () list is avoided.
    if (_map.isEmpty()) {
      return;
    }
    // Split large key sets into chunks that fit SQLite's bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Handles more keys than one statement may bind by copying them into chunks of at most
      // MAX_BIND_PARAMETER_CNT and calling this method for each chunk. For example, if the limit
      // were 999, 2003 keys would be fetched as 999, 999 and 5.
      LongSparseArray<ArrayList<CartItemOption>> _tmpInnerMap = new LongSparseArray<ArrayList<CartItemOption>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Each value copied is the caller's own list object, so options loaded for a chunk land in
        // the caller's map too.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is fetched at once and replaced with a fresh map, so no key is queried
        // twice.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipCartItemOptionAscomTorremexWwwNaturallooksRoomdatabaseCartItemOption(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<CartItemOption>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Fetches the last, partly filled chunk; with an exact multiple of the limit this count is 0
      // and nothing more is queried.
      if (_tmpIndex > 0) {
        __fetchRelationshipCartItemOptionAscomTorremexWwwNaturallooksRoomdatabaseCartItemOption(_tmpInnerMap);
      }
      // Returning here keeps the oversized map itself from being queried after its chunks have
      // been handled.
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`optionId`,`itemUniqueId`,`price`,`name`,`parentId`,`parentName` FROM `CartItemOption` WHERE `itemUniqueId` IN (");
    final int _inputSize = _map.size();
    // Appends one placeholder per key, so the IN list length always matches the number of values
    // bound below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in map order starting at index 1, one per placeholder.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // No transaction is opened here; the calling query's transaction covers this read.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 when the column is absent; without the key column no option can
      // be matched to an item, so nothing is added.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "itemUniqueId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfOptionId = CursorUtil.getColumnIndex(_cursor, "optionId");
      final int _cursorIndexOfItemUniqueId = CursorUtil.getColumnIndex(_cursor, "itemUniqueId");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndex(_cursor, "price");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndex(_cursor, "parentId");
      final int _cursorIndexOfParentName = CursorUtil.getColumnIndex(_cursor, "parentName");
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          // The lookup is null only for a key that was not requested; such a row is skipped.
          final ArrayList<CartItemOption> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final CartItemOption _item_1;
            _item_1 = new CartItemOption();
            // Each field is set only when its column is present in the result, so a missing column
            // leaves that field at its default.
            if (_cursorIndexOfId != -1) {
              _item_1.setId(_cursor.getInt(_cursorIndexOfId));
            }
            if (_cursorIndexOfOptionId != -1) {
              _item_1.setOptionId(_cursor.getInt(_cursorIndexOfOptionId));
            }
            if (_cursorIndexOfItemUniqueId != -1) {
              _item_1.setItemUniqueId(_cursor.getInt(_cursorIndexOfItemUniqueId));
            }
            if (_cursorIndexOfPrice != -1) {
              _item_1.setPrice(_cursor.getDouble(_cursorIndexOfPrice));
            }
            if (_cursorIndexOfName != -1) {
              _item_1.setName(_cursor.getString(_cursorIndexOfName));
            }
            if (_cursorIndexOfParentId != -1) {
              _item_1.setParentId(_cursor.getInt(_cursorIndexOfParentId));
            }
            if (_cursorIndexOfParentName != -1) {
              _item_1.setParentName(_cursor.getString(_cursorIndexOfParentName));
            }
            // Options are appended in cursor order; the query has no ORDER BY, so the order of an
            // item's options is whatever SQLite returns.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // The cursor is closed even if mapping throws; the query object acquired above is not
      // released here.
      _cursor.close();
    }
  }
}
