/*
 * Ten QR content types, each with its zero-based pos, 0–9.
 */
package com.galrifen.qrscanner.utils

enum class CreateQREnum(val pos:Int) {
    Address(0),
    Email(1),
    Product(2),
    URL(3),
    Text(4),
    GEO(5),
    Contact(6),
    SMS(7),
    Calendar(8),
    WIFI(9)
}
