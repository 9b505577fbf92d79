/*
 * Room entity stored in qr_table. An id of 0 marks a new row, so an insert assigns the generated
 * key. It is Serializable, so a whole record can be passed as an Intent extra.
 */
package com.galrifen.qrscanner.ui.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "qr_table")
class QRModel : Serializable {
    @PrimaryKey(autoGenerate = true)
    var id: Int=0
    @ColumnInfo(name = "qr_time")
    var qrTime: Long=0
    @ColumnInfo(name = "qr_content")
    var qrContent: String?=null
    @ColumnInfo(name = "qr_format")
    var qrFormat: String?=null
    @ColumnInfo(name = "qr_result_type")
    var qrResultType: String?=null
    @ColumnInfo(name = "qr_result_text")
    var qrResultText: String?=null
    @ColumnInfo(name = "qr_favourite")
    var isFavourite: Boolean=false
    @ColumnInfo(name = "qr_bitmap")
    var qrBitmap: String?=null
}
