/*
 * Exposes a Room table of GameMember rows to other apps through a content provider with one
 * registered path, matched as code 1. onCreate builds the database and keeps its DAO, which every
 * other method uses. Each method first matches the URI and returns null or 0 when it is not code
 * 1; otherwise it delegates to the DAO. Insert and update read only the "member" key of the
 * ContentValues, and selection arguments are ignored throughout.
 */
package com.game.base.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import androidx.room.Room
import com.game.base.db.AppDatabase
import com.game.base.db.GameMember
import com.game.base.db.GameMemberDao

class AppContentProvider : ContentProvider() {
    /**
     * Assigned only in onCreate, so the query, insert, update and delete calls depend on onCreate
     * having returned true first.
     */
    private lateinit var mMemberDao: GameMemberDao

    /**
     * Only one path is registered, so match returns 1 for that authority and path and NO_MATCH for
     * any other URI, which every method treats as a rejected request.
     */
    private val sUriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        //authority：Provider的标识
        //path：分组名称
        //code：匹配成功时返回的标识
        addURI("com.game.xiaoben.fileProvider", "GameMember", 1)
    }

    override fun onCreate(): Boolean {
        // Without a context the provider reports failure and the DAO stays unassigned.
        val context = context ?: return false
        val db = Room.databaseBuilder(context, AppDatabase::class.java, "GTGame.db")//文件创建赋值给db

            //当数据库版本号发生变化的时候是否销毁原来的表(存在数据丢失的风险)，默认为false
            .fallbackToDestructiveMigration()
            // 允许在主线程操作 数据库 -- 默认不允许
            .allowMainThreadQueries()
            .build()
        mMemberDao = db.gameMemberDao()
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val match = sUriMatcher.match(uri)
        if (match != 1) return null
        // The projection, selection and sort order are ignored, and the DAO's cursor is returned
        // as it is.
        return mMemberDao.loadAll()
    }

    override fun getType(uri: Uri): String? {
        return when (sUriMatcher.match(uri)) {
            1 -> "GameMember"
            else -> null
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val match = sUriMatcher.match(uri)
        if (match != 1) return null
        val gameMember = GameMember()
        // A missing "member" value ends the call with null before anything is stored; a non-string
        // value is stored as its toString, e.g. 42 becomes "42".
        gameMember.member = values?.get("member")?.toString() ?: return null
        val rowId = mMemberDao.insert(gameMember)
        // Only a positive row id produces a result URI; for example, id 7 turns .../GameMember
        // into .../GameMember/7.
        if (rowId > 0) {
            //在已有的Uri后面拼接上新的ID数字，返回新的Uri
            return ContentUris.withAppendedId(uri, rowId)
        }
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val match = sUriMatcher.match(uri)
        when (match) {
            // The selection is ignored, and 1 is returned whatever number of rows the DAO removes.
            1 -> mMemberDao.delete()
            else -> return 0
        }
        return 1
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        val match = sUriMatcher.match(uri)
        if (match != 1) return 0
        val gameMember = GameMember()
        // The object given to the DAO carries only the member value, and 1 is reported regardless
        // of what the DAO changes.
        gameMember.member = values?.get("member")?.toString() ?: return 0
        mMemberDao.update(gameMember)
        return 1
    }
}
