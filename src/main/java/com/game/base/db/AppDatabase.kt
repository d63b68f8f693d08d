/*
 * Room schema with one table holding the GameMember row, plus its DAO and the database class.
 */
package com.game.base.db

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.Update

/**
 * 推广会员信息（单条记录）
 */
@Entity
class GameMember {
    /**
     * Defaults to 1, so an insert with REPLACE overwrites the same row instead of adding another.
     */
    @PrimaryKey
    var id: Int = 1
    var member: String = ""
}

@Dao
interface GameMemberDao {
    /**
     * Returns a raw Cursor, which the caller must close.
     */
    @Query("SELECT * FROM GameMember")
    fun loadAll(): Cursor

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(member: GameMember): Long

    @Query("DELETE FROM GameMember")
    fun delete()

    @Update
    fun update(member: GameMember)
}

@Database(entities = [GameMember::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun gameMemberDao(): GameMemberDao
}
