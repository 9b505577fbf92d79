/*
 * Three tutorial steps, each with its zero-based pos, 0–2.
 */
package com.galrifen.qrscanner.utils

enum class TutorialEnum(val pos: Int) {
    SCAN(0),
    CREATE(1),
    ACTION(2)
}
