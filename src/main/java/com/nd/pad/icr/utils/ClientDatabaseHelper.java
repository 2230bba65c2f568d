/*
 * Keeps the app's single local SQLite database, creating the tables for ClassData, BinaryData and
 * LoginHis through ORMLite. A fresh install gets all three tables in onCreate, while an older
 * install goes through onUpgrade, which adds only the tables its stored version lacks. getHelper
 * lazily builds one shared instance from the application context, and getDao hands out DAOs from
 * it. Errors are logged rather than thrown, so callers must handle a null DAO.
 */
package com.nd.pad.icr.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.ability.persistence.entity.BinaryData;
import com.nd.pad.icr.ability.persistence.entity.ClassData;
import com.nd.pad.icr.model.user.LoginHis;
import com.nd.pad.icr.utils.log.LogTag;

import java.sql.SQLException;

/**
 * 客户端数据库存储
 */
public class ClientDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "icr_stu.db"; //数据库名称
    /**
     * Raising this value makes the platform call onUpgrade with the stored version, so each new
     * table also needs a matching step there and a createTable call in onCreate.
     */
    private static final int DATABASE_VERSION = 4; //内部数据库版本升级（变更表定义需要加1）

    private static ClientDatabaseHelper instance;
    private static final LogTag[] TAG = {LogTag.CLIENT_DB_HELPER};

    public ClientDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create
     * the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            LogUtils.d(TAG, "onCreate");
            // All three tables share one try block, so if one createTable fails, the tables after
            // it are not created on a fresh install.
            TableUtils.createTable(connectionSource, ClassData.class);
            TableUtils.createTable(connectionSource, BinaryData.class);
            TableUtils.createTable(connectionSource, LoginHis.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "Can't create database", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
        LogUtils.d(TAG, "onUpgrade");
        // The steps cascade: a stored version of 2 skips this block and runs the steps for 3 and
        // 4, while version 1 runs all three, each adding one table.
        if (oldVersion < 2) {//如果老版本小于2，增加班级数据表
            updateToVersion2(sqLiteDatabase);
            oldVersion = 2;
        }

        if (oldVersion < 3) {//如果老版本小于3，增加BinaryData数据表
            updateToVersion3(sqLiteDatabase);
            oldVersion = 3;
        }

        if (oldVersion < 4) {//如果老版本小于4，增加登录数据表
            updateToVersion4(sqLiteDatabase);
        }
    }

    private void updateToVersion2(SQLiteDatabase sqLiteDatabase) {
        try {
            //增加班级数据表
            TableUtils.createTable(connectionSource, ClassData.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "updateToVersion2 error", e);
        }
    }

    private void updateToVersion3(SQLiteDatabase sqLiteDatabase) {
        try {
            //增加BinaryData数据表
            TableUtils.createTable(connectionSource, BinaryData.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "updateToVersion3 error", e);
        }
    }

    private void updateToVersion4(SQLiteDatabase sqLiteDatabase) {
        try {
            //增加登录数据表
            TableUtils.createTable(connectionSource, LoginHis.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "updateToVersion4 error", e);
        }
    }

    /**
     * Called only while holding the class lock through getHelper; if context is null, instance
     * stays null.
     */
    private synchronized static void init(Context context) {
        if (instance == null && context != null) {
            // The application context is used so the shared helper does not hold on to a
            // short-lived Context.
            instance = new ClientDatabaseHelper(context.getApplicationContext());
        }
    }

    public synchronized static ClientDatabaseHelper getHelper() {
        if (instance == null) {
            // If the application context is not available yet, init leaves instance unset and null
            // is returned.
            init(AppApplication.getAppContext());
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
        D dao = null;
        try {
            // On SQLException the error is logged and null is returned, so callers get null rather
            // than an exception.
            dao = (D) super.getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.d(TAG, "getDao error!");
        }
        return dao;
    }
}
