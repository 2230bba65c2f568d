/*
 * Keeps a registry of the classroom activity handler classes and maps each one's @ClassAct
 * activity type to its class. The eagerly built singleton runs bindActClass from its constructor:
 * initClasses filters a fixed class list through registerClassAct into actClasses, and then each
 * registered class's @ClassAct annotation fills classActInfoMap (class to annotation) and
 * actTypeClassMap (type to class). The lookup methods only read these structures, so a class
 * counts only if it is in the list, passes registration and carries the annotation.
 */
package com.nd.pad.icr.model.activities.common;

import com.nd.pad.icr.model.activities.CheckVersionInfoAct;
import com.nd.pad.icr.model.activities.ClassBeginAct;
import com.nd.pad.icr.model.activities.ClassEndAct;
import com.nd.pad.icr.model.activities.ClassPrepareAct;
import com.nd.pad.icr.model.activities.ClassStateSyncAct;
import com.nd.pad.icr.model.activities.CoursewareBatchReceiveAct;
import com.nd.pad.icr.model.activities.CoursewarePlayAct;
import com.nd.pad.icr.model.activities.CoursewareReceiveAct;
import com.nd.pad.icr.model.activities.DeviceStatusSyncAct;
import com.nd.pad.icr.model.activities.KickOffAct;
import com.nd.pad.icr.model.activities.LoginAct;
import com.nd.pad.icr.model.activities.LogoutAct;
import com.nd.pad.icr.model.activities.ModuleAdHocActivity;
import com.nd.pad.icr.model.activities.NamedClassAct;
import com.nd.pad.icr.model.activities.NetworkStateAct;
import com.nd.pad.icr.model.activities.PlayVRAct;
import com.nd.pad.icr.model.activities.RandomRollCallAct;
import com.nd.pad.icr.model.activities.ResponderAct;
import com.nd.pad.icr.model.activities.RewardAct;
import com.nd.pad.icr.model.activities.StateRestoreAct;
import com.nd.pad.icr.model.activities.SubjectToolSyncAct;
import com.nd.pad.icr.model.activities.SyncScreenShotAct;
import com.nd.pad.icr.model.activities.TeachingAct;
import com.nd.pad.icr.model.activities.ToolboxControlAct;
import com.nd.pad.icr.model.activities.TransExceptionHandlerAct;
import com.nd.pad.icr.model.activities.VersionReportAct;
import com.nd.pad.icr.model.activities.VoteAct;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.activities.exercise.ExerciseAct;
import com.nd.pad.icr.model.activities.exercise.ExerciseCommentAct;
import com.nd.pad.icr.model.activities.exercise.ExerciseExitAct;
import com.nd.pad.icr.model.activities.exercise.ExerciseHandInAct;
import com.nd.pad.icr.model.activities.exercise.ExerciseProgressInfoAct;
import com.nd.pad.icr.model.activities.exercise.ExerciseResultAct;
import com.nd.pad.icr.model.activities.exercise.ExerciseStartAct;
import com.nd.pad.icr.model.activities.exercise.ExerciseStatusAct;
import com.nd.pad.icr.model.activities.exercise.ExerciseSubInfoAct;
import com.nd.pad.icr.model.activities.exercise.ExerciseSubmitAct;
import com.nd.pad.icr.model.activities.exercise.ExerciseSubmitDetailAct;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.lang.annotation.Annotation;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 管理器类。该类负责获取当前程序中所有使用注解标注的活动类，并将类与类型对应上。
 */
public class ClassActInfoManager {

    /**
     * 活动类所在包路径
     */
    private static final String ACTIVITY_PACKAGE_PATH = "com.nd.pad.icr.controller.activities";

    /**
     * 设置日志标签
     */
    private static final LogTag[] TAGS = { LogTag.CLASS_ACTIVITY, LogTag.CLASS_ACTIVITY_INFO };
    /**
     * 唯一实例
     */
    private static final ClassActInfoManager instance = new ClassActInfoManager();
    /**
     * 用来保存已注册的活动类集合
     */
    private Set<Class> actClasses = new HashSet<Class>();

    /**
     * 用来保存带@ClassAct注解的活动类的活动类型到活动类的映射
     */
    private Map<ActType, Class> actTypeClassMap = new HashMap<ActType, Class>();

    /**
     * 用来保存带@ClassAct注解的信息内容
     */
    private Map<Class, ClassAct> classActInfoMap = new HashMap<Class, ClassAct>();

    /**
     * 私有构造函数
     */
    private ClassActInfoManager() {
        // 绑定Activity
        bindActClass();
    }

    /**
     * 获取唯一实例
     * @return ClassActInfoManager唯一实例
     */
    public static ClassActInfoManager getInstance() {
        // The instance is built during static initialization of this class, so the whole scan has
        // already run by the time the first call returns.
        return instance;
    }

    /**
     * 将活动类"绑定"到活动类型上
     */
    public void bindActClass() {

        // 注册全部活动类
        initClasses();

        // 构造相关的集合
        for (Class clazz : actClasses) {
            // A registered class without @ClassAct stays in actClasses but never reaches either
            // map, so type lookups will not find it.
            Annotation anno = clazz.getAnnotation(ClassAct.class);
            // 获取活动类上的@ClassAct注解
            if (null != anno && ClassAct.class == anno.annotationType()) {
                ClassAct classActInfo = (ClassAct) anno;
                // This map is keyed by class, so one entry per annotated class is kept whatever
                // its type.
                classActInfoMap.put(clazz, classActInfo);
                // If two classes declare the same actType, the one iterated later overwrites the
                // earlier one, and HashSet iteration order is not defined.
                actTypeClassMap.put(classActInfo.actType(), clazz);
                LogUtils.d(TAGS, "扫描到活动类" + clazz.getName() + "，活动类型=" + classActInfo.actType());

            } else {
                // 如果缺失@ClassAct注解
                LogUtils.d(TAGS, "活动类" + clazz.getName() + "缺失@ClassAct标签，无法处理。");
            }
        }
        // This counts distinct activity types, so it can be lower than the number of registered
        // classes when some lack the annotation or share a type.
        LogUtils.d(TAGS, "共扫描到" + actTypeClassMap.size() + "个活动类");
    }

    /**
     * 注册初始化活动类，调用bindActClass()方法前必须注册全部活动类
     */
    private void initClasses() {

        // Only classes listed here are ever scanned; a handler left out has no type mapping, and
        // getClassByActType returns null for its type.
        Class[] clazz = { NetworkStateAct.class, TransExceptionHandlerAct.class, StateRestoreAct.class,
                CoursewarePlayAct.class, ClassPrepareAct.class, ClassBeginAct.class, CheckVersionInfoAct.class,
                LoginAct.class, DeviceStatusSyncAct.class, ClassStateSyncAct.class, ClassEndAct.class, KickOffAct.class,
                CoursewareReceiveAct.class, CoursewareBatchReceiveAct.class, TeachingAct.class, SyncScreenShotAct.class,
                ExerciseAct.class, ExerciseStartAct.class, ExerciseSubmitAct.class, ExerciseHandInAct.class,
                ExerciseResultAct.class, ExerciseExitAct.class, ExerciseStatusAct.class, ExerciseSubmitDetailAct.class,
                ExerciseCommentAct.class, ExerciseSubInfoAct.class, VoteAct.class, RewardAct.class, NamedClassAct.class,
                LogoutAct.class, ModuleAdHocActivity.class, SubjectToolSyncAct.class, ResponderAct.class,
                VersionReportAct.class, RandomRollCallAct.class, PlayVRAct.class, ToolboxControlAct.class,
                ExerciseProgressInfoAct.class };

        for (Class aClass : clazz) {
            // The boolean result is ignored, so a rejected class only leaves an error log behind.
            registerClassAct(aClass);
        }
    }

    /**
     * 手动注册指定类为类活动处理类。类要求：
     * 1、继承于BaseClassAct
     * 2、非抽象类
     * 3、指定类要在调用bindActClass()前注册
     * 4、已经注册过的类不用重复注册
     * 5、一般不建议注册成类活动处理类的类有
     * a、抽象类
     * b、接口
     * c、注解
     * d、数组类型
     * e、int、double、boolean等原子类型
     * 
     * @param clazz 类
     * @return 注册成功则返回true，注册失败则返回false
     */
    private boolean registerClassAct(Class clazz) {
        boolean returnValue = false;
        // A null class is rejected without any log and returns false.
        if (null != clazz) {
            // Checked first, so a class that is both unrelated and abstract is reported only as
            // not extending BaseClassAct; primitive and array classes also fail here.
            if (!BaseClassAct.class.isAssignableFrom(clazz)) {
                LogUtils.e(TAGS, "类" + clazz.getName() + "并非继承于BaseClassAct，无法注册为课堂活动类");
            } else if (Modifier.isAbstract(clazz.getModifiers())) {
                LogUtils.e(TAGS, "类" + clazz.getName() + "是抽象类，无法注册为课堂活动类");
            } else if (actClasses.contains(clazz)) {
                // For example, calling bindActClass a second time runs initClasses again, and
                // every class then lands here, logs a duplicate and returns false, while the maps
                // are rewritten with the same entries.
                LogUtils.e(TAGS, "类" + clazz.getName() + "已经注册为课堂活动类，无需重复注册");
            } else {
                actClasses.add(clazz);
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * 反注册指定的类活动类
     * 
     * @param clazz 待反注册的类
     * @return 反注册成功则返回true，否则返回false
     */
    private boolean unregisterClassAct(Class clazz) {
        boolean returnValue = false;
        // Null or an unregistered class returns false; only actClasses changes, and both maps keep
        // what bindActClass stored.
        if (null != clazz) {
            if (actClasses.contains(clazz)) {
                actClasses.remove(clazz);
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * 获取类对应的活动类型
     * 
     * @param clazz 类
     * @return ActType 活动类型
     */
    public ActType getActTypeByClass(Class clazz) {
        // An unannotated, unregistered or null class has no entry, so the result is null.
        ClassAct classActInfo = classActInfoMap.get(clazz);

        return classActInfo == null ? null : classActInfo.actType();
    }

    /**
     * 获取全部活动类的迭代器
     * 
     * @return Iterator<Class> 活动类的迭代器
     */
    public Iterator<Class> getActClasses() {
        // The iterator runs over the live set, so its remove() takes a class out of the registry.
        return actClasses.iterator();
    }

    /**
     * 根据活动类型获取对应的类
     * 
     * @param actType 活动类型
     * @return Class 类对象
     */
    public Class getClassByActType(ActType actType) {
        return actTypeClassMap.get(actType);
    }

    /**
     * 根据活动类型获取相关的信息
     * 
     * @param actType 活动类型
     * @return ClassAct 活动相关信息
     */
    public ClassAct getActivityInfoByType(ActType actType) {
        Class clazz = getClassByActType(actType);
        // Goes through two lookups, type to class and then class to annotation, and returns null
        // when no class is mapped to the type.
        return clazz == null ? null : classActInfoMap.get(clazz);
    }

    /**
     * 获取全部活动类型的集合
     * 
     * @return Set<ActType> 活动类型集合
     */
    public Set<ActType> getActTypes() {
        // Returns the map's live key-set view, not a copy, so removing from it also drops the
        // type-to-class mapping.
        return actTypeClassMap.keySet();
    }
}
