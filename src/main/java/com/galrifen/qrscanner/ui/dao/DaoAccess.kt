/*
 * Room data access for the qr_data table: single-row insert, update and delete, plus three
 * observable queries whose LiveData results are emitted again when the table changes.
 */
package com.galrifen.qrscanner.ui.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.galrifen.qrscanner.ui.model.QRModel

@Dao
interface DaoAccess {

    /**
     * Returns the new row's id.
     */
    @Insert
    fun insertTask(model: QRModel): Long

    @Update
    fun updateTask(model: QRModel)

    @Delete
    fun deleteTask(model: QRModel)

    @Query("SELECT * FROM qr_data ORDER BY id DESC")
    fun fetchAllTasks(): LiveData<List<QRModel>>

    @Query("SELECT * FROM qr_data ORDER BY id ASC")
    fun fetchAllAscItem(): LiveData<List<QRModel>>

    @Query("SELECT * FROM qr_data WHERE favourite=1")
    fun fetchAllFavouriteItem(): LiveData<List<QRModel>>
}
