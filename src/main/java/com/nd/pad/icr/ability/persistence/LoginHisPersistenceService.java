/*
 * Keeps one login history record per user ID through LoginHisDao, turning SQL failures into logged
 * false or null results instead of exceptions. saveOrUpdate looks the user up first and then
 * updates or inserts, and either path needs a non-blank user ID. The class is a lazily created
 * singleton whose DAO comes from the shared database helper when the instance is built.
 */
package com.nd.pad.icr.ability.persistence;

import com.nd.pad.icr.ability.persistence.dao.LoginHisDao;
import com.nd.pad.icr.model.user.LoginHis;
import com.nd.pad.icr.utils.ClientDatabaseHelper;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.sql.SQLException;
import java.util.List;

/**
 * 提供登录历史的存储服务
 */
public class LoginHisPersistenceService {
    /**
     * 服务名称
     */
    public static final String SERVICE_NAME = "login_his_persist_service";

    private static LoginHisPersistenceService instance;
    private static final LogTag[] TAG = {LogTag.ABILITY_LOGIN_HIS_PERSIST};

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized LoginHisPersistenceService getInstance() {
        if (instance == null) {
            instance = new LoginHisPersistenceService();
        }
        return instance;
    }

    private LoginHisPersistenceService() {
    }

    /**
     * Field initializers run before the private constructor body, so the DAO exists as soon as
     * getInstance returns.
     */
    private LoginHisDao mLoginHisDao = (LoginHisDao) ClientDatabaseHelper.getHelper().getDao(
            LoginHis.class);

    public boolean saveOrUpdate(LoginHis loginHis) {
        boolean isSuccess = true;

        if (loginHis == null || !StringUtils.isNotBlank(loginHis.getUserId())) {
            LogUtils.e(TAG, "登录历史数据异常！");
            isSuccess = false;
        } else {
            try {
                // The lookup and the write are separate statements, not one transaction.
                LoginHis exist = mLoginHisDao.getLoginHisByUserId(loginHis.getUserId());
                if (exist != null) {
                    LogUtils.d(TAG, "更新数据：" + loginHis.getUserId());
                    // Uses the DAO's base update, which matches the row by the id of loginHis, not
                    // by the record just looked up.
                    int result = mLoginHisDao.update(loginHis);
                    if (result == 0) {
                        isSuccess = false;
                    }
                } else {
                    LogUtils.d(TAG, "插入数据：" + loginHis.getUserId());
                    // saveLoginHis returns 0 if a row for this user appeared since the lookup, and
                    // that is reported as failure.
                    int result = mLoginHisDao.saveLoginHis(loginHis);
                    if (result == 0) {
                        isSuccess = false;
                    }
                }
            } catch (SQLException e) {
                LogUtils.e(TAG, "数据库操作异常", e);
                isSuccess = false;
            }
        }

        return isSuccess;
    }

    public boolean deleteLoginHis(String userId) {
        boolean isSuccess = false;
        if (StringUtils.isNotBlank(userId)) {
            try {
                int result = mLoginHisDao.deleteLoginHis(userId);
                // Zero deleted rows, for example for an unknown user, counts as failure.
                if (result != 0) {
                    isSuccess = true;
                }
            } catch (SQLException e) {
                LogUtils.e(TAG, "数据库操作异常", e);
            }
        } else {
            LogUtils.e(TAG, "userId不能为空");
        }

        return isSuccess;
    }

    public List<LoginHis> getAllLoginHis() {
        List<LoginHis> loginHises = null;
        try {
            loginHises = mLoginHisDao.getAllLoginHis();
        } catch (SQLException e) {
            LogUtils.e(TAG, "数据库操作异常", e);
        }
        // Null only when the query threw; an empty table gives an empty list.
        return loginHises;
    }

}
