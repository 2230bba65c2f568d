/*
 * ORMLite DAO for ClassData rows. Inserts and updates identify a row by its data type and data ID
 * pair, while queries, counts and deletes filter by a ClassDataFilter. getQueryWhere turns each
 * non-blank field of the filter into an equality test joined by AND, and queryClassDatas,
 * countClassDatas and deleteClassData attach that condition to their own builders. SQLException
 * propagates to the caller, while blank keys or a null filter return 0 or null without touching
 * the database.
 */
package com.nd.pad.icr.ability.persistence.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.nd.pad.icr.ability.persistence.entity.ClassData;
import com.nd.pad.icr.ability.persistence.entity.ClassDataFilter;
import com.nd.pad.icr.utils.StringUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 课堂数据DAO
 */
public class ClassDataDao extends BaseDaoImpl<ClassData, Long> {
    public ClassDataDao(Class<ClassData> dataClass) throws SQLException {
        super(dataClass);
    }

    public ClassDataDao(ConnectionSource connectionSource, Class<ClassData> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    public ClassDataDao(ConnectionSource connectionSource, DatabaseTableConfig<ClassData> dt)
            throws SQLException {
        super(connectionSource, dt);
    }

    /**
     * 插入课堂数据
     *
     * @param classData 课堂数据
     * @return 返回插入的条数
     * @throws SQLException SQL异常时抛出
     */
    public int saveClassData(ClassData classData) throws SQLException {
        // A result of 0 means nothing was inserted: either the type or ID was blank, or a row with
        // that pair already exists.
        int result = 0;
        if (classData != null && StringUtils.isNotBlank(classData.getDataId()) &&
                StringUtils.isNotBlank(classData.getDataType())) {
            // The existence check keeps one row per type and ID pair for inserts made through this
            // method; it runs as a separate query, not in one statement.
            ClassData existClassData = getClassData(classData.getDataType(), classData.getDataId());
            if (existClassData == null) {
                result = create(classData);
            }
        }
        return result;
    }

    /**
     * 获取课堂数据
     *
     * @param dataType 数据类型
     * @param dataId 数据ID
     * @return 返回的课堂数据
     * @throws SQLException SQL异常时抛出
     */
    public ClassData getClassData(String dataType, String dataId) throws SQLException {
        ClassData classData = null;
        // Both parts of the pair are required; if either is blank, the method returns null without
        // querying.
        if (StringUtils.isNotBlank(dataType) && StringUtils.isNotBlank(dataId)) {
            classData = queryBuilder().where()
                    .eq("data_type", dataType)
                    .and()
                    .eq("data_id", dataId).queryForFirst();
        }
        return classData;
    }

    /**
     * 更新课堂数据
     *
     * @param classData 课堂数据
     * @return 更新的行数
     * @throws SQLException SQL异常时抛出
     */
    public int updateClassData(ClassData classData) throws SQLException {
        int result = 0;
        if (classData != null && StringUtils.isNotBlank(classData.getDataId()) &&
                StringUtils.isNotBlank(classData.getDataType())) {
            // The stored row's id is copied into classData so that update, which matches by id,
            // rewrites that row; a pair with no row returns 0.
            ClassData existClassData = getClassData(classData.getDataType(), classData.getDataId());
            if (existClassData != null) {
                classData.setId(existClassData.getId());
                result = update(classData);
            }
        }
        return result;
    }

    /**
     * 删除课堂数据
     *
     * @param classDataFilter 课堂数据过滤条件
     * @return 返回删除课堂记录条数
     * @throws SQLException SQL异常时抛出
     */
    public int deleteClassData(ClassDataFilter classDataFilter) throws SQLException {
        int result = 0;
        // A null filter deletes nothing and returns 0.
        if (classDataFilter != null) {
            Where<ClassData, Long> where = getQueryWhere(classDataFilter);
            DeleteBuilder<ClassData, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.setWhere(where);
            result = deleteBuilder.delete();
        }
        return result;
    }

    /**
     * 查询课堂数据集
     *
     * @param classDataFilter 课堂数据过滤条件,为null时返回null
     * @param pageIndex       分页索引
     * @param pageSize        分页条数
     * @return 返回的课堂记录list
     * @throws SQLException SQL异常时抛出
     */
    public List<ClassData> queryClassDatas(ClassDataFilter classDataFilter,
            int pageIndex, int pageSize) throws SQLException {
        List<ClassData> classDatas = null;
        if (classDataFilter != null) {
            Where<ClassData, Long> where = getQueryWhere(classDataFilter);
            QueryBuilder<ClassData, Long> queryBuilder = queryBuilder();
            queryBuilder.setWhere(where);
            // pageIndex is zero-based: pageIndex 2 with pageSize 20 gives offset 40 and limit 20,
            // the 41st to 60th matching rows. Casting pageIndex to long before the multiplication
            // keeps the product from overflowing int.
            queryBuilder.offset((long) pageIndex * pageSize)
                    .limit((long) pageSize);
            classDatas = queryBuilder.query();
        }
        return classDatas;
    }

    /**
     * 获得课堂数据的总条数
     *
     * @param classDataFilter 课堂数据过滤条件
     * @return 返回符合条件的课堂记录条数
     * @throws SQLException SQL异常时抛出
     */
    public long countClassDatas(ClassDataFilter classDataFilter) throws SQLException {
        long count = 0;
        if (classDataFilter != null) {
            Where<ClassData, Long> where = getQueryWhere(classDataFilter);
            QueryBuilder<ClassData, Long> queryBuilder = queryBuilder();
            queryBuilder.setWhere(where);
            // Uses the same condition as queryClassDatas, so it gives the total to compare against
            // the paged results.
            count = queryBuilder.countOf();
        }
        return count;
    }

    /**
     * 获取查询的Where
     *
     * @param classDataFilter 过滤条件
     * @return 返回Where
     * @throws SQLException SQL异常时抛出
     */
    private Where<ClassData, Long> getQueryWhere(ClassDataFilter classDataFilter)
            throws SQLException {
        // A fresh query builder supplies the Where; callers move it onto their own builder with
        // setWhere.
        Where<ClassData, Long> where = queryBuilder().where();
        if (classDataFilter != null) {
            // isNeedAnd records that a clause already exists, so and() is inserted only between
            // clauses and never before the first. Example: a filter with only dataId "d1" and
            // classId "c1" builds data_id = 'd1', then and(), then class_id = 'c1'.
            boolean isNeedAnd = false;
            if (StringUtils.isNotBlank(classDataFilter.getDataId())) {
                where.eq("data_id", classDataFilter.getDataId());
                isNeedAnd = true;
            }
            if (StringUtils.isNotBlank(classDataFilter.getDataType())) {
                if (isNeedAnd) {
                    where.and();
                }
                isNeedAnd = true;
                where.eq("data_type", classDataFilter.getDataType());
            }
            if (StringUtils.isNotBlank(classDataFilter.getTeacherId())) {
                if (isNeedAnd) {
                    where.and();
                }
                isNeedAnd = true;
                where.eq("teacher_id", classDataFilter.getTeacherId());
            }
            if (StringUtils.isNotBlank(classDataFilter.getClassId())) {
                if (isNeedAnd) {
                    where.and();
                }
                isNeedAnd = true;
                where.eq("class_id", classDataFilter.getClassId());
            }
            if (StringUtils.isNotBlank(classDataFilter.getCoursewareId())) {
                if (isNeedAnd) {
                    where.and();
                }
                isNeedAnd = true;
                where.eq("courseware_id", classDataFilter.getCoursewareId());
            }
            if (StringUtils.isNotBlank(classDataFilter.getStudentId())) {
                if (isNeedAnd) {
                    where.and();
                }
                isNeedAnd = true;
                where.eq("student_id", classDataFilter.getStudentId());
            }
            // lesson_id is the last field, so isNeedAnd is not set after it.
            if (StringUtils.isNotBlank(classDataFilter.getLessonId())) {
                if (isNeedAnd) {
                    where.and();
                }
                where.eq("lesson_id", classDataFilter.getLessonId());
            }
        }
        return where;
    }
}
