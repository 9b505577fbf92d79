/*
 * Room database holding the QRModel table at schema version 2, exposing its DaoAccess queries.
 */
package com.galrifen.qrscanner.ui.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.galrifen.qrscanner.ui.dao.DaoAccess
import com.galrifen.qrscanner.ui.model.QRModel

@Database(entities = [QRModel::class], version = 2,exportSchema = false)
abstract class QRDatabase: RoomDatabase() {
    abstract fun  daoAccess(): DaoAccess
}
