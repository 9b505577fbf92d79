/*
 * Implements DaoAccess over a RoomDatabase for the QRModel table. The constructor builds three
 * statement adapters that hold the insert, delete-by-id and update SQL and bind a QRModel's fields
 * to their placeholders. insertTask, deleteTask and updateTask each run one adapter inside its own
 * transaction. The three fetch methods return LiveData from the database's invalidation tracker,
 * which re-runs a query callable after the QRModel table changes and maps each cursor row back
 * into a new QRModel. The write paths bind columns in the same order, and the read paths turn the
 * stored isFavourite integer back into a boolean.
 */
package com.galrifen.qrscanner.ui.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.qrscanner.ui.model.QRModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class DaoAccess_Impl implements DaoAccess {
    /**
     * Shared by every method: the adapters compile statements against it, the write methods open
     * transactions on it, and the fetch methods query it and register with its invalidation
     * tracker.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<QRModel> __insertionAdapterOfQRModel;

    /**
     * Both EntityDeletionOrUpdateAdapter fields are told apart only by their createQuery SQL and
     * bind code, so swapping them would swap delete and update behaviour with no type error.
     */
    private final EntityDeletionOrUpdateAdapter<QRModel> __deletionAdapterOfQRModel;

    private final EntityDeletionOrUpdateAdapter<QRModel> __updateAdapterOfQRModel;

    public DaoAccess_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfQRModel = new EntityInsertionAdapter<QRModel>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the id itself; for
                // example, a new QRModel with id 0 in a table whose last id is 4 would typically
                // be stored with id 5, while a non-zero id is written as given.
                return "INSERT OR ABORT INTO `QRModel` (`id`,`created_at`,`qrContent`,`qrFormat`,`qrResultType`,`qrResultText`,`isFavourite`,`qrBitmap`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, QRModel value) {
                stmt.bindLong(1, value.getId());
                // Placeholder numbers follow the column list in createQuery: 1 id, 2 created_at
                // from getQrTime, 3 qrContent, 4 qrFormat, 5 qrResultType, 6 qrResultText, 7
                // isFavourite, 8 qrBitmap; changing the column list means renumbering these binds
                // and the update adapter's.
                stmt.bindLong(2, value.getQrTime());
                // A null string field is bound with bindNull, so it is stored as SQL NULL and read
                // back as null by the fetch methods.
                if (value.getQrContent() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getQrContent());
                }
                if (value.getQrFormat() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getQrFormat());
                }
                if (value.getQrResultType() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getQrResultType());
                }
                if (value.getQrResultText() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getQrResultText());
                }
                final int _tmp;
                // The boolean is stored as exactly 1 or 0, which is what the isFavourite = 1
                // filter in fetchAllFavouriteItem matches.
                _tmp = value.isFavourite() ? 1 : 0;
                stmt.bindLong(7, _tmp);
                if (value.getQrBitmap() == null) {
                    stmt.bindNull(8);
                } else {
                    // qrBitmap is stored as a string, not as a blob.
                    stmt.bindString(8, value.getQrBitmap());
                }
            }
        };
        this.__deletionAdapterOfQRModel = new EntityDeletionOrUpdateAdapter<QRModel>(__db) {
            @Override
            public String createQuery() {
                // Only the id decides which row is deleted; the other fields of the passed QRModel
                // are ignored, and an id with no matching row removes nothing without an error.
                return "DELETE FROM `QRModel` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, QRModel value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfQRModel = new EntityDeletionOrUpdateAdapter<QRModel>(__db) {
            @Override
            public String createQuery() {
                // Nine placeholders: eight for the SET list, in the same order as the insert, and
                // one for the WHERE id.
                return "UPDATE OR ABORT `QRModel` SET `id` = ?,`created_at` = ?,`qrContent` = ?,`qrFormat` = ?,`qrResultType` = ?,`qrResultText` = ?,`isFavourite` = ?,`qrBitmap` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, QRModel value) {
                // Placeholder 1 and placeholder 9 both take getId(), so for id 5 the statement
                // updates the row where id = 5 and writes 5 back into id; the id itself never
                // changes here.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getQrTime());
                if (value.getQrContent() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getQrContent());
                }
                if (value.getQrFormat() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getQrFormat());
                }
                if (value.getQrResultType() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getQrResultType());
                }
                if (value.getQrResultText() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getQrResultText());
                }
                final int _tmp;
                _tmp = value.isFavourite() ? 1 : 0;
                stmt.bindLong(7, _tmp);
                if (value.getQrBitmap() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getQrBitmap());
                }
                // If no row has this id, the UPDATE changes nothing and raises no error.
                stmt.bindLong(9, value.getId());
            }
        };
    }

    @Override
    public long insertTask(final QRModel note) {
        // Asserts that the caller is not inside a suspending transaction before this blocking
        // transaction opens.
        __db.assertNotSuspendingTransaction();
        // The transaction makes the write all-or-nothing: if the adapter throws,
        // setTransactionSuccessful is skipped and endTransaction in finally rolls it back.
        __db.beginTransaction();
        try {
            // Returns the row id of the inserted row, which is the id SQLite chose when the
            // entity's id was 0.
            final long id = __insertionAdapterOfQRModel.insertAndReturnId(note);
            __db.setTransactionSuccessful();
            return id;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteTask(final QRModel note) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of affected rows, and that count is dropped here, so the
            // caller cannot tell whether a row was actually deleted.
            __deletionAdapterOfQRModel.handle(note);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateTask(final QRModel note) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Under UPDATE OR ABORT, a constraint violation throws here, so the transaction ends
            // without being marked successful and is rolled back.
            __updateAdapterOfQRModel.handle(note);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<QRModel>> fetchAllTasks() {
        // Newest first, since created_at holds the value of getQrTime.
        final String _sql = "SELECT * FROM QRModel ORDER BY created_at desc";
        // The statement takes no arguments (count 0). It is acquired once and reused for every
        // re-query of this LiveData, then returned to the pool in finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The LiveData watches the QRModel table; false means call() does not run inside a
        // transaction. The query runs when the LiveData is observed and again after writes
        // invalidate QRModel, including the three write methods above.
        return __db.getInvalidationTracker().createLiveData(new String[]{"QRModel"}, false, new Callable<List<QRModel>>() {
            @Override
            public List<QRModel> call() throws Exception {
                // false asks DBUtil not to copy the cursor, so rows are read straight from the
                // query result.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column indexes are looked up by name once per query, before the row loop; a
                    // missing column throws instead of reading the wrong field.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfQrTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
                    final int _cursorIndexOfQrContent = CursorUtil.getColumnIndexOrThrow(_cursor, "qrContent");
                    final int _cursorIndexOfQrFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "qrFormat");
                    final int _cursorIndexOfQrResultType = CursorUtil.getColumnIndexOrThrow(_cursor, "qrResultType");
                    final int _cursorIndexOfQrResultText = CursorUtil.getColumnIndexOrThrow(_cursor, "qrResultText");
                    final int _cursorIndexOfFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavourite");
                    final int _cursorIndexOfQrBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "qrBitmap");
                    // The list is sized from the row count, and an empty table yields an empty
                    // list, never null.
                    final List<QRModel> _result = new ArrayList<QRModel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final QRModel _item;
                        _item = new QRModel();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final long _tmpQrTime;
                        _tmpQrTime = _cursor.getLong(_cursorIndexOfQrTime);
                        _item.setQrTime(_tmpQrTime);
                        final String _tmpQrContent;
                        // Checking isNull first keeps a stored NULL as a Java null instead of
                        // whatever getString would give for it.
                        if (_cursor.isNull(_cursorIndexOfQrContent)) {
                            _tmpQrContent = null;
                        } else {
                            _tmpQrContent = _cursor.getString(_cursorIndexOfQrContent);
                        }
                        _item.setQrContent(_tmpQrContent);
                        final String _tmpQrFormat;
                        if (_cursor.isNull(_cursorIndexOfQrFormat)) {
                            _tmpQrFormat = null;
                        } else {
                            _tmpQrFormat = _cursor.getString(_cursorIndexOfQrFormat);
                        }
                        _item.setQrFormat(_tmpQrFormat);
                        final String _tmpQrResultType;
                        if (_cursor.isNull(_cursorIndexOfQrResultType)) {
                            _tmpQrResultType = null;
                        } else {
                            _tmpQrResultType = _cursor.getString(_cursorIndexOfQrResultType);
                        }
                        _item.setQrResultType(_tmpQrResultType);
                        final String _tmpQrResultText;
                        if (_cursor.isNull(_cursorIndexOfQrResultText)) {
                            _tmpQrResultText = null;
                        } else {
                            _tmpQrResultText = _cursor.getString(_cursorIndexOfQrResultText);
                        }
                        _item.setQrResultText(_tmpQrResultText);
                        final boolean _tmpIsFavourite;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfFavourite);
                        // Any non-zero value maps to true, so a stored 1 becomes true and 0
                        // becomes false.
                        _tmpIsFavourite = _tmp != 0;
                        _item.setFavourite(_tmpIsFavourite);
                        final String _tmpQrBitmap;
                        if (_cursor.isNull(_cursorIndexOfQrBitmap)) {
                            _tmpQrBitmap = null;
                        } else {
                            _tmpQrBitmap = _cursor.getString(_cursorIndexOfQrBitmap);
                        }
                        _item.setQrBitmap(_tmpQrBitmap);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed in finally, so it is released even when a column lookup
                    // or a setter throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Releases the shared RoomSQLiteQuery back to its pool only when this callable is
                // garbage-collected, since every re-query reuses it until then.
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<QRModel>> fetchAllFavouriteItem() {
        // Only rows whose isFavourite is exactly 1 come back, which are the rows the adapters
        // wrote for isFavourite() == true.
        final String _sql = "SELECT * FROM QRModel WHERE isFavourite = 1 ORDER BY created_at desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The same QRModel table is watched, so toggling a favourite through updateTask re-runs
        // this query and adds or removes that row.
        return __db.getInvalidationTracker().createLiveData(new String[]{"QRModel"}, false, new Callable<List<QRModel>>() {
            @Override
            public List<QRModel> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfQrTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
                    final int _cursorIndexOfQrContent = CursorUtil.getColumnIndexOrThrow(_cursor, "qrContent");
                    final int _cursorIndexOfQrFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "qrFormat");
                    final int _cursorIndexOfQrResultType = CursorUtil.getColumnIndexOrThrow(_cursor, "qrResultType");
                    final int _cursorIndexOfQrResultText = CursorUtil.getColumnIndexOrThrow(_cursor, "qrResultText");
                    final int _cursorIndexOfFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavourite");
                    final int _cursorIndexOfQrBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "qrBitmap");
                    // The row mapping below is the same as in fetchAllTasks; only the SQL in _sql
                    // differs.
                    final List<QRModel> _result = new ArrayList<QRModel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final QRModel _item;
                        _item = new QRModel();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final long _tmpQrTime;
                        _tmpQrTime = _cursor.getLong(_cursorIndexOfQrTime);
                        _item.setQrTime(_tmpQrTime);
                        final String _tmpQrContent;
                        if (_cursor.isNull(_cursorIndexOfQrContent)) {
                            _tmpQrContent = null;
                        } else {
                            _tmpQrContent = _cursor.getString(_cursorIndexOfQrContent);
                        }
                        _item.setQrContent(_tmpQrContent);
                        final String _tmpQrFormat;
                        if (_cursor.isNull(_cursorIndexOfQrFormat)) {
                            _tmpQrFormat = null;
                        } else {
                            _tmpQrFormat = _cursor.getString(_cursorIndexOfQrFormat);
                        }
                        _item.setQrFormat(_tmpQrFormat);
                        final String _tmpQrResultType;
                        if (_cursor.isNull(_cursorIndexOfQrResultType)) {
                            _tmpQrResultType = null;
                        } else {
                            _tmpQrResultType = _cursor.getString(_cursorIndexOfQrResultType);
                        }
                        _item.setQrResultType(_tmpQrResultType);
                        final String _tmpQrResultText;
                        if (_cursor.isNull(_cursorIndexOfQrResultText)) {
                            _tmpQrResultText = null;
                        } else {
                            _tmpQrResultText = _cursor.getString(_cursorIndexOfQrResultText);
                        }
                        _item.setQrResultText(_tmpQrResultText);
                        final boolean _tmpIsFavourite;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfFavourite);
                        // The filter already limits rows to 1, so every item built here has
                        // isFavourite set to true.
                        _tmpIsFavourite = _tmp != 0;
                        _item.setFavourite(_tmpIsFavourite);
                        final String _tmpQrBitmap;
                        if (_cursor.isNull(_cursorIndexOfQrBitmap)) {
                            _tmpQrBitmap = null;
                        } else {
                            _tmpQrBitmap = _cursor.getString(_cursorIndexOfQrBitmap);
                        }
                        _item.setQrBitmap(_tmpQrBitmap);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed after each run, while the statement stays alive for the
                    // next invalidation.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement is released here rather than after call(), because call() can run
                // many times over the LiveData's life.
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<QRModel>> fetchAllAscItem() {
        // Oldest first; apart from the sort order, this matches fetchAllTasks, which is newest
        // first.
        final String _sql = "SELECT * FROM QRModel ORDER BY created_at asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Observes the same table, so any insert, delete or update refreshes this list too.
        return __db.getInvalidationTracker().createLiveData(new String[]{"QRModel"}, false, new Callable<List<QRModel>>() {
            @Override
            public List<QRModel> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfQrTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
                    final int _cursorIndexOfQrContent = CursorUtil.getColumnIndexOrThrow(_cursor, "qrContent");
                    final int _cursorIndexOfQrFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "qrFormat");
                    final int _cursorIndexOfQrResultType = CursorUtil.getColumnIndexOrThrow(_cursor, "qrResultType");
                    final int _cursorIndexOfQrResultText = CursorUtil.getColumnIndexOrThrow(_cursor, "qrResultText");
                    final int _cursorIndexOfFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavourite");
                    final int _cursorIndexOfQrBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "qrBitmap");
                    // With no rows, moveToNext is false on the first call and the empty list is
                    // returned.
                    final List<QRModel> _result = new ArrayList<QRModel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final QRModel _item;
                        _item = new QRModel();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final long _tmpQrTime;
                        _tmpQrTime = _cursor.getLong(_cursorIndexOfQrTime);
                        _item.setQrTime(_tmpQrTime);
                        final String _tmpQrContent;
                        if (_cursor.isNull(_cursorIndexOfQrContent)) {
                            _tmpQrContent = null;
                        } else {
                            _tmpQrContent = _cursor.getString(_cursorIndexOfQrContent);
                        }
                        _item.setQrContent(_tmpQrContent);
                        final String _tmpQrFormat;
                        if (_cursor.isNull(_cursorIndexOfQrFormat)) {
                            _tmpQrFormat = null;
                        } else {
                            _tmpQrFormat = _cursor.getString(_cursorIndexOfQrFormat);
                        }
                        _item.setQrFormat(_tmpQrFormat);
                        final String _tmpQrResultType;
                        if (_cursor.isNull(_cursorIndexOfQrResultType)) {
                            _tmpQrResultType = null;
                        } else {
                            _tmpQrResultType = _cursor.getString(_cursorIndexOfQrResultType);
                        }
                        _item.setQrResultType(_tmpQrResultType);
                        final String _tmpQrResultText;
                        if (_cursor.isNull(_cursorIndexOfQrResultText)) {
                            _tmpQrResultText = null;
                        } else {
                            _tmpQrResultText = _cursor.getString(_cursorIndexOfQrResultText);
                        }
                        _item.setQrResultText(_tmpQrResultText);
                        final boolean _tmpIsFavourite;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfFavourite);
                        // Same conversion as the other fetch methods: a stored 0 becomes false and
                        // anything else becomes true.
                        _tmpIsFavourite = _tmp != 0;
                        _item.setFavourite(_tmpIsFavourite);
                        final String _tmpQrBitmap;
                        if (_cursor.isNull(_cursorIndexOfQrBitmap)) {
                            _tmpQrBitmap = null;
                        } else {
                            _tmpQrBitmap = _cursor.getString(_cursorIndexOfQrBitmap);
                        }
                        _item.setQrBitmap(_tmpQrBitmap);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally keeps the cursor from leaking when the mapping fails
                    // part-way.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the statement to its pool once the callable is collected.
                _statement.release();
            }
        });
    }

    public static List<Class<?>> getRequiredConverters() {
        // No type converters are listed, as each column maps directly to a long, int or String
        // binding.
        return Collections.emptyList();
    }
}
