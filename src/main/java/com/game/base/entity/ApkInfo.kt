/*
 * Serialises its properties to JSON with Gson and writes that JSON as the ZIP archive comment of a
 * file, replacing any existing comment.
 */
package com.game.base.entity

import com.google.gson.Gson
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * APK配置信息，写入APK的zip注释（JSON）
 */
class ApkInfo {
    var appVersionName: String = ""
    var applicationId: String = ""
    var appLabelName: String = ""
    var appAgreeName: String = ""
    var sdkHttpHost: String = ""
    var share_hz: String = ""
    var channel: String = ""
    var memberId: String = ""

    fun writeApkFile(path: String) {
        val comment = Gson().toJson(this).toByteArray()
        RandomAccessFile(path, "rw").use { file ->
            val tail = ByteArray(minOf(file.length(), 22L + 0xFFFF).toInt())
            val start = file.length() - tail.size
            file.seek(start)
            file.readFully(tail)
            val buffer = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN)
            //查找中央目录结束记录
            val end = (tail.size - 22 downTo 0).first { buffer.getInt(it) == 0x06054b50 }
            file.seek(start + end + 20)
            // Offset 20 is the record's two-byte comment length, written little-endian: a 300-byte
            // comment gives 0x2C, 0x01.
            file.write(byteArrayOf(comment.size.toByte(), (comment.size shr 8).toByte()))
            file.write(comment)
            // Truncates whatever followed the old comment.
            file.setLength(file.filePointer)
        }
    }
}
