package com.galrifen.qrscanner.ui.repository

import android.content.Context
import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.room.Room
import com.galrifen.qrscanner.ui.database.QRDatabase
import com.galrifen.qrscanner.ui.model.QRModel

class QRRepository(context: Context) {
    private val DB_NAME = "qr_db"
    /**
     * Each repository instance builds its own Room database handle on the same file.
     */
    private val qrDatabase: QRDatabase = Room.databaseBuilder(
        context,
        QRDatabase::class.java, DB_NAME
    )
        .build()

    fun insertQR(qr:QRModel) {

        // Writes run on a background thread because Room rejects main-thread queries by default.
        // The call waits for the write and puts the new row's id on the model, so a page opened
        // with it can edit or delete the stored record.
        qr.id = object:AsyncTask<Void,Void,Long>(){
            override fun doInBackground(vararg p0: Void?): Long {

                return qrDatabase.daoAccess().insertTask(qr)
            }
        }.execute().get().toInt()
    }

    fun updateQR(qr:QRModel) {

        object:AsyncTask<Void,Void,Void>(){
            override fun doInBackground(vararg voids: Void?): Void? {
                qrDatabase.daoAccess().updateTask(qr)
                return null
            }
        }.execute()
    }

    fun deleteQR(qr:QRModel) {
        object:AsyncTask<Void,Void,Void>(){
            override fun doInBackground(vararg voids: Void?): Void?  {
                qrDatabase.daoAccess().deleteTask(qr)
                return null
            }
        }.execute()
    }
    /**
     * The returned LiveData re-emits whenever the table changes while it is observed.
     */
    fun getAllQR(): LiveData<List<QRModel>>? {
        return qrDatabase.daoAccess().fetchAllTasks()
    }

    fun getFavouriteQR(): LiveData<List<QRModel>>? {
        return qrDatabase.daoAccess().fetchAllFavouriteItem()
    }


    fun getAscendingQR(): LiveData<List<QRModel>>? {
        return qrDatabase.daoAccess().fetchAllAscItem()
    }

}
