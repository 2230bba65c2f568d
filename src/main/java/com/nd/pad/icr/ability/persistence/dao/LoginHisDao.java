/*
 * ORMLite DAO for LoginHis rows, with a String id type, that finds, inserts and deletes records by
 * the user_id column. saveLoginHis inserts only when the user has no row yet, using
 * getLoginHisByUserId, the same lookup LoginHisPersistenceService runs before writing. For a blank
 * user ID the methods return 0 or null without touching the database, and SQLException reaches the
 * caller.
 */
package com.nd.pad.icr.ability.persistence.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.nd.pad.icr.model.user.LoginHis;
import com.nd.pad.icr.utils.StringUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 登录历史保存类
 */
public class LoginHisDao extends BaseDaoImpl<LoginHis, String> {
    public LoginHisDao(Class<LoginHis> dataClass) throws SQLException {
        super(dataClass);
    }

    public LoginHisDao(ConnectionSource connectionSource, Class<LoginHis> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    public LoginHisDao(ConnectionSource connectionSource, DatabaseTableConfig<LoginHis> dt)
            throws SQLException {
        super(connectionSource, dt);
    }

    /**
     * 插入登录信息
     *
     * @param loginHis 登录信息
     * @return 返回插入的条数
     * @throws SQLException SQL异常时抛出
     */
    public int saveLoginHis(LoginHis loginHis) throws SQLException {
        int result = 0;
        if (loginHis != null && StringUtils.isNotBlank(loginHis.getUserId())) {
            // Returns 0 without inserting when the user already has a row; changes to an existing
            // row go through updateLoginHis or update instead.
            LoginHis existLoginHis = getLoginHisByUserId(loginHis.getUserId());
            if (existLoginHis == null) {
                result = create(loginHis);
            }
        }
        return result;
    }

    /**
     * 获取登录信息
     *
     * @param userId 用户ID
     * @return 返回的登录信息
     * @throws SQLException SQL异常时抛出
     */
    public LoginHis getLoginHisByUserId(String userId) throws SQLException {
        LoginHis loginHis = null;
        if (StringUtils.isNotBlank(userId)) {
            // queryForFirst yields null when nothing matches, and the first row if several share
            // the user ID.
            loginHis = queryBuilder().where()
                    .eq("user_id", userId)
                    .queryForFirst();
        }
        return loginHis;
    }

    /**
     * 获取所有的登录信息
     *
     * @return 所有的登录信息
     * @throws SQLException SQL异常
     */
    public List<LoginHis> getAllLoginHis() throws SQLException {
        // No filter or ordering is applied, so every stored record is returned.
        return queryBuilder().query();
    }

    /**
     * 更新登录信息
     *
     * @param loginHis 登录信息
     * @return 更新的行数
     * @throws SQLException SQL异常时抛出
     */
    public int updateLoginHis(LoginHis loginHis) throws SQLException {
        int result = 0;
        if (loginHis != null && StringUtils.isNotBlank(loginHis.getUserId())) {
            // update matches the row by the entity's id as ORMLite maps it; the user ID check here
            // only rejects blank input.
            result = update(loginHis);
        }
        return result;
    }

    /**
     * 删除登录信息
     *
     * @param userId 用户ID
     * @return 返回删除记录条数
     * @throws SQLException SQL异常时抛出
     */
    public int deleteLoginHis(String userId) throws SQLException {
        int result = 0;
        if (StringUtils.isNotBlank(userId)) {
            DeleteBuilder<LoginHis, String> deleteBuilder = deleteBuilder();
            // Deletes every row with this user ID, and the returned count tells
            // LoginHisPersistenceService whether any existed.
            deleteBuilder.where()
                    .eq("user_id", userId);
            result = deleteBuilder.delete();
        }
        return result;
    }
}
