/*
 * Stores values under string keys: strings, JSON-encoded objects and string sets go to the persist
 * SharedPreferences, and byte arrays go to a BinaryData table through BinaryDataDao. Every public
 * method first checks for a null key; on a null key it logs and returns false or null, or does
 * nothing. Saving a null object, set or byte array calls delete, which clears the key from both
 * stores, so callers need not know which store held it. Objects are written as JSON and read back
 * by query(key, clazz), which fetches the string and parses it.
 */
package com.nd.pad.icr.ability.persistence;

import com.nd.pad.icr.ability.persistence.dao.BinaryDataDao;
import com.nd.pad.icr.ability.persistence.entity.BinaryData;
import com.nd.pad.icr.utils.ClientDatabaseHelper;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.SharedPreferencePersister;
import com.nd.pad.icr.utils.log.LogTag;

import java.util.Set;

/**
 * 数据持久化：文本存于SharedPreferences，二进制数据存于数据库
 */
public class DataPersister implements DataPersistService {

    private static final LogTag[] TAG = {LogTag.PERSIST};

    /**
     * The DAO is fetched once per instance from the shared database helper; save(byte[]),
     * queryBytes and delete all go through it.
     */
    private BinaryDataDao binaryDataDao = (BinaryDataDao) ClientDatabaseHelper.getHelper().getDao(
            BinaryData.class);

    @Override
    public boolean save(String key, String data) {
        boolean isSuccess = true;

        if (key == null) {
            isSuccess = false;
            LogUtils.d(TAG, "要保存的key为空");
        } else {
            // apply() writes asynchronously, so true means the edit was queued, not that it
            // reached disk; unlike the other overloads, null data is not routed to delete here.
            SharedPreferencePersister.getPersistSharedPreference().edit()
                    .putString(key, data).apply();
        }

        return isSuccess;
    }

    @Override
    public boolean save(String key, Object data) {
        boolean isSuccess = true;

        if (key == null) {
            isSuccess = false;
            LogUtils.d(TAG, "要保存的key为空");
        } else if (data == null) {
            LogUtils.d(TAG, "数据为空，按删除处理");
            // A delete returns true, so the caller cannot tell it apart from a successful save.
            delete(key);
        } else {
            // A null from toJson is the only conversion failure checked; the stored value is then
            // left unchanged.
            String dataToSave = IcrJsonUtils.toJson(data);
            if (dataToSave == null) {
                isSuccess = false;
                LogUtils.w(TAG, "数据转换失败，无法存储：" + data);
            } else {
                SharedPreferencePersister.getPersistSharedPreference().edit()
                        .putString(key, dataToSave).apply();
            }
        }

        return isSuccess;
    }

    @Override
    public boolean save(String key, Set<String> data) {
        boolean isSuccess = true;

        if (key == null) {
            isSuccess = false;
            LogUtils.d(TAG, "要保存的key为空");
        } else if (data == null) {
            LogUtils.d(TAG, "数据为空，按删除处理");
            delete(key);
        } else {
            // The JSON string is only checked for null; the set itself is then stored with
            // putStringSet, which is the form querySet reads back.
            String dataToSave = IcrJsonUtils.toJson(data);
            if (dataToSave == null) {
                isSuccess = false;
                LogUtils.w(TAG, "数据转换失败，无法存储：" + data);
            } else {
                SharedPreferencePersister.getPersistSharedPreference().edit()
                        .putStringSet(key, data).apply();
            }
        }

        return isSuccess;
    }

    @Override
    public boolean save(String key, byte[] data) {
        boolean isSuccess = true;

        if (key == null) {
            isSuccess = false;
            LogUtils.d(TAG, "要保存的key为空");
        } else if (data == null) {
            LogUtils.d(TAG, "数据为空，按删除处理");
            delete(key);
        } else {
            BinaryData binaryData = new BinaryData();
            binaryData.setKey(key);
            binaryData.setData(data);

            // saveData inserts a row or overwrites the one with this key, and its boolean becomes
            // this method's result.
            isSuccess = binaryDataDao.saveData(binaryData);
        }

        return isSuccess;
    }

    @Override
    public String query(String key) {
        String data = null;

        if (key == null) {
            LogUtils.d(TAG, "要查询的key为空");
        } else {
            try {
                data = SharedPreferencePersister.getPersistSharedPreference().
                        getString(key, null);
            } catch (ClassCastException e) {
                // A key saved through save(String, Set) holds a string set, so reading it as a
                // string throws here and the method returns null.
                LogUtils.e(TAG, "查询失败，key = " + key + " 对应的类型不是字符串", e);
            }
        }

        return data;
    }

    @Override
    public <T> T query(String key, Class<T> clazz) {
        T result = null;

        if (key == null) {
            LogUtils.d(TAG, "要查询的key为空");
        } else {
            // Delegates to query(key), so a missing key or a key holding a set yields null without
            // any parsing.
            String dataToParse = query(key);
            if (dataToParse != null) {
                result = IcrJsonUtils.createFromJson(dataToParse, clazz);
                if (result == null) {
                    LogUtils.w(TAG, "数据转换失败，key = " + key + "，要转换的类型 = " + clazz +
                        "，dataToParse = " + dataToParse);
                }
            }
        }

        return result;
    }

    @Override
    public Set<String> querySet(String key) {
        Set<String> set = null;

        if (key == null) {
            LogUtils.d(TAG, "要查询的key为空");
        } else {
            try {
                set = SharedPreferencePersister.getPersistSharedPreference()
                        .getStringSet(key, null);
            } catch (ClassCastException e) {
                // The same happens for a key that holds a plain string or JSON.
                LogUtils.e(TAG, "查询失败，key = " + key + " 对应的类型不是字符串", e);
            }
        }

        return set;
    }

    @Override
    public byte[] queryBytes(String key) {
        byte[] bytes = null;

        if (key == null) {
            LogUtils.d(TAG, "要查询的key为空");
        } else {
            BinaryData result = binaryDataDao.getData(key);
            if (result != null) {
                bytes = result.getData();
            }
        }

        return bytes;
    }

    @Override
    public void delete(String key) {
        if (key == null) {
            LogUtils.d(TAG, "要删除的key为空");
        } else {
            // Removes the key from both stores because the caller does not say which one holds it;
            // the DAO's result is ignored.
            SharedPreferencePersister.getPersistSharedPreference().edit().remove(key).apply();
            binaryDataDao.deleteData(key);
        }
    }
}
