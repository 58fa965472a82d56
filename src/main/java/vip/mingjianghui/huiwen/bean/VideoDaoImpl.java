/*
 * Keeps chapters marked for download in a single-table SQLite database, video.db at version 1. The
 * table has no key or unique constraint, so avoiding duplicate rows depends on callers checking
 * findByVideoId before insert, as the class note says.
 */
package vip.mingjianghui.huiwen.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 已标记下载章节的数据库；调用方先按章节ID查询，未存过才插入
 */
public class VideoDaoImpl extends SQLiteOpenHelper {
    private static final String TABLE = "video";

    public VideoDaoImpl(Context context) {
        // Version 1 with an empty onUpgrade: raising the version without filling in onUpgrade
        // leaves the table as it is.
        super(context, "video.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (videoId TEXT, videoName TEXT, videoUrl TEXT, chapterName TEXT, videoType TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored rows of this chapter ID. */
    public Cursor findByVideoId(String id) {
        // A null column list selects every column; the caller owns the returned cursor and must
        // close it.
        return getReadableDatabase().query(TABLE, null, "videoId = ?", new String[]{id}, null, null, null);
    }

    public void insert(VideoData data) {
        ContentValues values = new ContentValues();
        values.put("videoId", data.getVideoId());
        values.put("videoName", data.getVideoName());
        values.put("videoUrl", data.getVideoUrl());
        values.put("chapterName", data.getChapterName());
        values.put("videoType", data.getVideoType());
        // Fields that are null are stored as SQL NULL in their columns.
        getWritableDatabase().insert(TABLE, null, values);
    }
}
