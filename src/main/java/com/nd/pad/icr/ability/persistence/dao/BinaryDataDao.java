/*
 * ORMLite DAO for BinaryData rows, addressed by their c_key column rather than by the Long id.
 * saveData acts as an upsert keyed on c_key, getData returns the first row with a key, and
 * deleteData removes every row with it. SQL errors are caught, logged and passed to
 * ExceptionSubmitter with a reason for each operation, so callers see only null or false.
 */
package com.nd.pad.icr.ability.persistence.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.nd.pad.icr.ability.persistence.entity.BinaryData;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.ObjectUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.sql.SQLException;

/**
 * 二进制数据DAO
 */
public class BinaryDataDao extends BaseDaoImpl<BinaryData, Long> {
    private static final LogTag[] TAG = {LogTag.PERSIST};

    public BinaryDataDao(Class<BinaryData> dataClass) throws SQLException {
        super(dataClass);
    }

    public BinaryDataDao(ConnectionSource connectionSource, Class<BinaryData> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    public BinaryDataDao(ConnectionSource connectionSource,
            DatabaseTableConfig<BinaryData> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * 根据key查找数据
     *
     * @param key 键
     * @return 返回查询到的数据
     */
    public BinaryData getData(String key) {
        BinaryData classData = null;
        // A null or empty key skips the query and returns null, the same result as a key with no
        // row.
        if (ObjectUtils.isNotEmpty(key)) {
            try {
                // queryForFirst returns null when nothing matches; if several rows share a key,
                // the first one is used.
                classData = queryBuilder().where()
                        .eq("c_key", key).queryForFirst();
            } catch (SQLException e) {
                LogUtils.e(TAG, "查询失败，key = " + key, e);
                ExceptionSubmitter.getInstance().submitException(
                        ExceptionSubmitConstant.Reason.DATABASE_QUERY_FAILED, null, e);
            }
        }
        return classData;
    }

    /**
     * 保存数据
     *
     * @param data 要保存的数据
     * @return 返回是否成功
     */
    public boolean saveData(BinaryData data) {
        boolean result = false;

        // key和数据都不能为空
        if (ObjectUtils.isNotEmpty(data) && ObjectUtils.isNotEmpty(data.getKey())
                && ObjectUtils.isNotEmpty(data.getData())) {
            try {
                // Looks up the existing row so that its id can be copied into data; without this,
                // update would target whatever id data already carried.
                BinaryData existClassData = queryBuilder().where()
                        .eq("c_key", data.getKey()).queryForFirst();
                if (existClassData != null) {
                    data.setId(existClassData.getId());
                    // Saving key "a" twice creates one row and then updates that same row, so each
                    // key written through this method has a single row.
                    result = update(data) > 0;
                } else {
                    result = create(data) > 0;
                }
                // Also reached when update or create reports zero rows.
                if (!result) {
                    LogUtils.e(TAG, "保存数据失败 " + data);
                }
            } catch (SQLException e) {
                LogUtils.e(TAG, "保存数据异常 " + data, e);
                ExceptionSubmitter.getInstance().submitException(
                        ExceptionSubmitConstant.Reason.DATABASE_UPDATE_FAILED, null, e);
            }
        } else {
            LogUtils.w(TAG, "要保存的数据无效 " + data);
        }
        return result;
    }

    /**
     * 删除数据
     *
     * @param key 要删除的键
     * @return 返回删除是否成功
     */
    public boolean deleteData(String key) {
        boolean result;
        try {
            // The where is built from a query builder and then attached to the delete builder, so
            // the delete uses the same c_key condition.
            Where<BinaryData, Long> where = queryBuilder().where()
                    .eq("c_key", key);
            DeleteBuilder<BinaryData, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.setWhere(where);
            deleteBuilder.delete();
            // True whenever no SQLException occurred, including when no row matched the key.
            result = true;
        } catch (SQLException e) {
            result = false;
            LogUtils.e(TAG, "数据删除失败，key = " + key, e);
            ExceptionSubmitter.getInstance().submitException(
                    ExceptionSubmitConstant.Reason.DATABASE_DELETE_FAILED, null, e);
        }

        return result;
    }
}
