/*
 * Room database implementation for one table, QRModel, at schema version 2. createOpenHelper wires
 * a RoomOpenHelper callback that creates the table on a fresh database, stores the identity hash
 * "qrmodel_v2" in Room's master table, and on every open compares the on-disk columns with the
 * entity so a mismatch fails the open. The invalidation tracker watches QRModel, and daoAccess
 * lazily builds a single DaoAccess_Impl shared by all callers.
 */
package com.galrifen.qrscanner.ui.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galrifen.qrscanner.ui.dao.DaoAccess;
import com.galrifen.qrscanner.ui.dao.DaoAccess_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room implementation of QRDatabase: the QRModel table (version 2) and the DAO over it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QRDatabase_Impl extends QRDatabase {
    // volatile so that the unlocked first check in daoAccess sees an instance fully built by
    // another thread.
    private volatile DaoAccess _daoAccess;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 is the schema version; a stored database at another version needs a migration from
        // the configuration, or Room may fall back to dropAllTables then createAllTables if
        // destructive migration is allowed.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id is the sole, autoincrementing primary key; created_at and isFavourite are NOT
                // NULL, and every TEXT column accepts null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `QRModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created_at` INTEGER NOT NULL, `qrContent` TEXT, `qrFormat` TEXT, `qrResultType` TEXT, `qrResultText` TEXT, `isFavourite` INTEGER NOT NULL, `qrBitmap` TEXT)");
                _db.execSQL(RoomMasterTable.CREATE_QUERY);
                // RoomOpenHelper compares this stored hash with the second constructor argument on
                // later opens, so the two strings must stay equal.
                _db.execSQL(RoomMasterTable.createInsertQuery("qrmodel_v2"));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `QRModel`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored before the tracker starts, since the tracker works on
                // this connection.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsQRModel = new HashMap<String, TableInfo.Column>(8);
                // Arguments are name, type, NOT NULL, and primary-key position (1 for id, 0
                // elsewhere); these must mirror createAllTables exactly.
                _columnsQRModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsQRModel.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsQRModel.put("qrContent", new TableInfo.Column("qrContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsQRModel.put("qrFormat", new TableInfo.Column("qrFormat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsQRModel.put("qrResultType", new TableInfo.Column("qrResultType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsQRModel.put("qrResultText", new TableInfo.Column("qrResultText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsQRModel.put("isFavourite", new TableInfo.Column("isFavourite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsQRModel.put("qrBitmap", new TableInfo.Column("qrBitmap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoQRModel = new TableInfo("QRModel", _columnsQRModel, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // read inspects the live table; equals also compares foreign keys and indices,
                // expected here to be none.
                final TableInfo _existingQRModel = TableInfo.read(_db, "QRModel");
                if (!_infoQRModel.equals(_existingQRModel)) {
                    return new RoomOpenHelper.ValidationResult(false, "QRModel(com.galrifen.qrscanner.ui.model.QRModel).\n"
                            + " Expected:\n" + _infoQRModel + "\n"
                            + " Found:\n" + _existingQRModel);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "qrmodel_v2");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "QRModel");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, because the delete below runs synchronously.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // An exception from the delete skips setTransactionSuccessful, so endTransaction in
            // finally rolls back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `QRModel`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public DaoAccess daoAccess() {
        // Double-checked locking: the fast path skips the lock once built, and the inner null test
        // stops two threads from both constructing a DAO.
        if (_daoAccess != null) {
            return _daoAccess;
        }
        synchronized (this) {
            if (_daoAccess == null) {
                _daoAccess = new DaoAccess_Impl(this);
            }
            return _daoAccess;
        }
    }
}
