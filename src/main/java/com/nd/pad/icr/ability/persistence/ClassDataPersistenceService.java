/*
 * Persists class data records through a DAO and offers save-or-update, query and delete
 * operations. Each takes a request JSON and returns a result JSON. Each operation checks the
 * request and turns parts of it into a ClassData or ClassDataFilter, then calls the DAO. It
 * records success, data or count, or an error code in a PersistentResult or QueryResult, and
 * finally fills the error message from that code. JSONException maps to PARAM_ERROR and
 * SQLException to SQL_ERROR instead of being thrown. The service is a lazily created singleton
 * that fetches its DAO once, in the constructor.
 */
package com.nd.pad.icr.ability.persistence;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.ability.persistence.dao.ClassDataDao;
import com.nd.pad.icr.ability.persistence.entity.ClassData;
import com.nd.pad.icr.ability.persistence.entity.ClassDataFilter;
import com.nd.pad.icr.ability.persistence.entity.PersistentResult;
import com.nd.pad.icr.ability.persistence.entity.QueryResult;
import com.nd.pad.icr.utils.ClientDatabaseHelper;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassDataPersistenceService {

	private static ClassDataPersistenceService instance = null;

	/**
	 * 分页查询的默认每页分页长度
	 */
	private static final int DEFAULT_PAGE_SIZE = 20;

	private static final LogTag[] TAG = { LogTag.ABILITY_CLASS_DATA_PERSIST };

	private ClassDataDao mClassDataDao = null;

	/**
	 * These codes are returned in the result JSON; getErrorMessage maps each one to a localized
	 * message.
	 */
	public static final String SQL_ERROR = "SQL_ERROR";

	public static final String PARAM_ERROR = "PARAM_ERROR";

	public static final String UNKNOW_ERROR = "UNKNOW_ERROR";

	public static final String MISS_PROPERTY_DATA_ID = "MISS_PROPERTY_DATA_ID";

	public static final String MISS_PROPERTY_DATA_TYPE = "MISS_PROPERTY_DATA_TYPE";

	public static final String DATA_BROKEN = "DATA_BROKEN";

	public static final String ALEADY_EXIST = "ALEADY_EXIST";

	/**
	 * Synchronized so that concurrent first calls build only one instance; the first call also
	 * fetches the DAO, so the database helper must be ready by then.
	 */
	public static synchronized ClassDataPersistenceService getInstance() {
		if (instance == null) {
			instance = new ClassDataPersistenceService();
		}
		return instance;
	}

	private ClassDataPersistenceService() {
		mClassDataDao = (ClassDataDao) ClientDatabaseHelper.getHelper().getDao(ClassData.class);
	}

	// 定义查询类型
	private static final String QUERY_TYPE_LIST = "list"; // list

	private static final String QUERY_TYPE_COUNT = "count"; // count

	/**
	 * 保存或更新
	 * 
	 * @param jsonObject
	 * @return
	 */
	public JSONObject saveOrUpdate(JSONObject jsonObject) {
		PersistentResult persistentResult = new PersistentResult();
		// A request without a non-null "data" object fails with PARAM_ERROR before any database
		// access.
		if (jsonObject != null && !jsonObject.isNull("data")) {

			try {
				// force_update defaults to true when the key is absent or null, so a plain request
				// overwrites existing data.
				boolean force_update = true;

				JSONObject dataObject = jsonObject.getJSONObject("data");
				if (dataObject != null) {
					if (!jsonObject.isNull("force_update")) {
						force_update = jsonObject.getBoolean("force_update");
					}
					// data_id is checked before data_type, so a record missing both reports only
					// MISS_PROPERTY_DATA_ID.
					if (dataObject.isNull("data_id")) {
						logDebug("data_id is null !");
						persistentResult.setResult(false);
						persistentResult.setErrorCode(MISS_PROPERTY_DATA_ID);
					} else if (dataObject.isNull("data_type")) {
						logDebug("data_type is null !");
						persistentResult.setResult(false);
						persistentResult.setErrorCode(MISS_PROPERTY_DATA_TYPE);
					} else {
						ClassData classData = ClassData.fromJsonObject(dataObject);
						logDebug("force_update :" + force_update);
						if (force_update) {
							// 强制更新
							// Update classData
							int result = mClassDataDao.updateClassData(classData);
							// In forced mode the update runs first; 0 affected rows means there is
							// no such record, so it is inserted. Both paths report success.
							if (result == 0) {
								logDebug("not exist data create");
								// no exist data, create
								mClassDataDao.saveClassData(classData);
								persistentResult.setResult(true);
							} else {
								logDebug("exist data update");
								// Has exist data
								persistentResult.setResult(true);
							}
						} else {
							// 非强制更新
							int result = mClassDataDao.saveClassData(classData);
							// In non-forced mode only the insert is tried; a return of 0 is read
							// as "record already exists" and gives ALEADY_EXIST with result false.
							if (result != 0) {
								logDebug("not exist data create");
								persistentResult.setResult(true);
							} else {
								logDebug("exist data do noting");
								persistentResult.setResult(false);
								persistentResult.setErrorCode(ALEADY_EXIST);
							}
						}
					}
				} else {
					logDebug("dataObject is null!");
					persistentResult.setResult(false);
					persistentResult.setErrorCode(PARAM_ERROR);
				}
			} catch (JSONException e) {
				logError(e.getMessage(), e);
				persistentResult.setResult(false);
				persistentResult.setErrorCode(PARAM_ERROR);
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				persistentResult.setResult(false);
				persistentResult.setErrorCode(SQL_ERROR);
			}
		} else {
			logDebug("jsonObject is null!");
			persistentResult.setResult(false);
			persistentResult.setErrorCode(PARAM_ERROR);
		}
		// The message is filled in after every branch; a blank code, as on success, gives an empty
		// message.
		persistentResult.setErrorMessage(getErrorMessage(persistentResult.getErrorCode()));
		return persistentResult.toJsonObject();
	}

	/**
	 * 查询
	 * 
	 * @param jsonObject
	 * @return
	 */
	public JSONObject query(JSONObject jsonObject) {
		QueryResult queryResult = new QueryResult();
		// A request must carry a non-null "filter"; query_type and page are optional.
		if (jsonObject != null && !jsonObject.isNull("filter")) {
			try {

				String queryType = "";

				if (!jsonObject.isNull("query_type")) {
					// 可选参数
					queryType = jsonObject.getString("query_type");
				}

				// Paging defaults to page 0 with 20 rows, and each key can be overridden on its
				// own; for example, {"page":{"page_size":50}} reads page 0 with 50 rows.
				int pageIndex = 0;
				int pageSize = DEFAULT_PAGE_SIZE;

				if (!jsonObject.isNull("page")) {
					// 可选参数
					JSONObject pageObject = jsonObject.getJSONObject("page");
					if (!pageObject.isNull("page_index")) {
						pageIndex = pageObject.getInt("page_index");
					}
					if (!pageObject.isNull("page_size")) {
						pageSize = pageObject.getInt("page_size");
					}
				}

				JSONObject filterObject = jsonObject.getJSONObject("filter");
				if (filterObject != null) {

					ClassDataFilter classDataFilter = ClassDataFilter.fromJsonObject(filterObject);

					// A filter that ClassDataFilter cannot build, shown by a null return, fails
					// with PARAM_ERROR and no query is run.
					if (classDataFilter == null) {
						logDebug("filter is null!");
						queryResult.setResult(false);
						queryResult.setErrorCode(PARAM_ERROR);
					} else {
						// Only the exact value "list" returns records; an empty, missing or any
						// other query_type, such as "count" or "size", returns a row count.
						if (QUERY_TYPE_LIST.equals(queryType)) {
							// 切换到根据条件查询
							List<ClassData> classDatas = mClassDataDao.queryClassDatas(classDataFilter, pageIndex, pageSize);
							queryResult.setResult(true);
							queryResult.setData(classDatas);
						} else {
							// 其他均为查找条数
							long count = mClassDataDao.countClassDatas(classDataFilter);
							queryResult.setResult(true);
							// The long count from the DAO is stored as an int in the result.
							queryResult.setCount((int) count);
						}
					}
				} else {
					logDebug("filterObject is null!");
					queryResult.setResult(false);
					queryResult.setErrorCode(PARAM_ERROR);
				}
			} catch (JSONException e) {
				logError(e.getMessage(), e);
				queryResult.setResult(false);
				queryResult.setErrorCode(PARAM_ERROR);
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				queryResult.setResult(false);
				queryResult.setErrorCode(SQL_ERROR);
			}
		} else {
			logDebug("jsonObject is null!");
			queryResult.setResult(false);
			queryResult.setErrorCode(PARAM_ERROR);
		}
		queryResult.setErrorMessage(getErrorMessage(queryResult.getErrorCode()));
		return queryResult.toJsonObject();
	}

	/**
	 * 删除
	 * 
	 * @param jsonObject
	 * @return
	 */
	public JSONObject delete(JSONObject jsonObject) {
		PersistentResult persistentResult = new PersistentResult();
		// Delete needs a non-null "filter"; on success, count holds the number of rows the DAO
		// reports as deleted.
		if (jsonObject != null && !jsonObject.isNull("filter")) {
			try {
				JSONObject filterObject = jsonObject.getJSONObject("filter");
				ClassDataFilter classDataFilter = ClassDataFilter.fromJsonObject(filterObject);
				if (classDataFilter == null) {
					logDebug("filter is null!");
					persistentResult.setResult(false);
					persistentResult.setErrorCode(PARAM_ERROR);
				} else {
					int count = mClassDataDao.deleteClassData(classDataFilter);
					persistentResult.setResult(true);
					persistentResult.setCount(count);
				}
			} catch (JSONException e) {
				logError(e.getMessage(), e);
				persistentResult.setResult(false);
				persistentResult.setErrorCode(PARAM_ERROR);
			} catch (SQLException e) {
				logError(e.getMessage(), e);
				persistentResult.setResult(false);
				persistentResult.setErrorCode(SQL_ERROR);
			}
		} else {
			logDebug("jsonObject is null!");
			persistentResult.setResult(false);
			persistentResult.setErrorCode(PARAM_ERROR);
		}
		persistentResult.setErrorMessage(getErrorMessage(persistentResult.getErrorCode()));
		return persistentResult.toJsonObject();
	}

	/**
	 * 获得错误提示
	 * 
	 * @param errorCode
	 * @return
	 */
	private String getErrorMessage(String errorCode) {
		// Known codes map to their own string resource, unknown non-blank codes map to a generic
		// undefined-error text, and a blank code gives "". The lookup goes through
		// AppApplication.getAppContext, so it needs onCreate to have run.
		String errorMessage = "";

		if (StringUtils.isNotBlank(errorCode)) {
			if (MISS_PROPERTY_DATA_ID.equals(errorCode)) {

				errorMessage = AppApplication.getAppContext().getString(R.string.persistence_error_miss_property_data_id);

			} else if (MISS_PROPERTY_DATA_TYPE.equals(errorCode)) {

				errorMessage = AppApplication.getAppContext().getString(R.string.persistence_error_miss_property_data_type);

			} else if (DATA_BROKEN.equals(errorCode)) {

				errorMessage = AppApplication.getAppContext().getString(R.string.persistence_error_data_broken);

			} else if (ALEADY_EXIST.equals(errorCode)) {

				errorMessage = AppApplication.getAppContext().getString(R.string.persistence_error_aleady_exist);

			} else if (SQL_ERROR.equals(errorCode)) {

				errorMessage = AppApplication.getAppContext().getString(R.string.persistence_error_sql_error);

			} else if (PARAM_ERROR.equals(errorCode)) {

				errorMessage = AppApplication.getAppContext().getString(R.string.persistence_error_param_error);

			} else if (UNKNOW_ERROR.equals(errorCode)) {

				errorMessage = AppApplication.getAppContext().getString(R.string.persistence_error_unknow_error);

			} else {

				// 没有定义的错误代码
				errorMessage = AppApplication.getAppContext().getString(R.string.persistence_error_undefine);

			}
		}
		return errorMessage;
	}

	/**
	 * Both helpers log under this service's tag.
	 */
	private void logDebug(String msg) {
		LogUtils.d(TAG, msg);
	}

	private void logError(String msg, Exception e) {
		LogUtils.e(TAG, msg, e);
	}
}
