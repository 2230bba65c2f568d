/*
 * Holds the class-activity rules and applies them when activities start and finish. The
 * constructor fills three relation tables: flow transitions keyed by source type and exit code,
 * mutex pairs, and exclusive pairs. After that, the tables are only read. Before an activity is
 * added, checkBeforeAddActivity consults the exclusive table, gathers clashing running activities
 * into the caller's list, and resolves or creates the parent through the shared ClassActManager.
 * After an activity finishes, doAfterFinish maps its exit code to the next activity and starts it,
 * or starts a transition-exception activity if that fails.
 */
package com.nd.pad.icr.model.activities.common;

import com.nd.pad.icr.model.activities.TransExceptionHandlerAct;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClassActRuleEngine {
    /**
     * Both tags are attached to every log line this engine writes.
     */
    private static final LogTag[] TAG = {LogTag.CLASS_ACTIVITY,LogTag.ACT_LIFECYCLE};
    // 规则
    // 跳转关系
    private Map<ActType,Map<Integer,ActType>> flowActTypes = new HashMap<ActType, Map<Integer, ActType>>();

    //互斥活动
    private Map<ActType, Set<ActType>> mutexActTypes = new HashMap<ActType, Set<ActType>>();
    // 排他活动
    private Map<ActType,Set<ActType>> exclusiveActTypes = new HashMap<ActType, Set<ActType>>();

    /**
     * Supplies activity info, the running-activity snapshot and activity creation; every check and
     * transition goes through it.
     */
    private ClassActManager actMgr;


    public ClassActRuleEngine(ClassActManager classActManager) {
        actMgr = classActManager;
        // The rules are loaded here because every check reads the tables and nothing fills them
        // later.
        importRules();
    }

    private void importRules(){
        // ************* 前后连接活动 ******************
        // 开课头 -> 学生登录
        addFlowActType(ActType.CLASS_BEGIN, 2,ActType.STUDENT_LOGIN);
        // Each exit code is its own key, so a CLASS_BEGIN ending with 2 or 5 leads to
        // STUDENT_LOGIN, while one ending with -2 leads to CLASS_END.
        addFlowActType(ActType.CLASS_BEGIN, 5,ActType.STUDENT_LOGIN);
        addFlowActType(ActType.CLASS_BEGIN, -2,ActType.CLASS_END);


        // 学生登录 -> 学生课件播放
        addFlowActType(ActType.STUDENT_LOGIN, 1,ActType.STUDENT_COURSEWARE_PLAY);

        addFlowActType(ActType.CLASS_PREPARE, -2,ActType.CLASS_END);

        // 踢出 -> 学生登录
        addFlowActType(ActType.KICK_OFF, 3,ActType.STUDENT_LOGIN);
        addFlowActType(ActType.CLASS_STATE_SYNC, -2,ActType.CLASS_END);

        addFlowActType(ActType.LOG_OUT, 2,ActType.STUDENT_LOGIN);

        // ************* 互斥活动 ******************
        addMutexActType(ActType.EXERCISE, ActType.TEACHING);
        // Mutex entries work in one direction only: the key is the activity being added and the
        // value is a running type it clashes with. A two-way rule such as EXERCISE and TEACHING
        // therefore needs both entries written out.
        addMutexActType(ActType.EXERCISE, ActType.SYNC_SCREEN_SHOT);

        addMutexActType(ActType.TEACHING, ActType.EXERCISE);
        addMutexActType(ActType.TEACHING, ActType.SYNC_SCREEN_SHOT);
        addMutexActType(ActType.TEACHING, ActType.SUBJECTTOOL_SYNC);

        addMutexActType(ActType.SUBJECTTOOL_SYNC, ActType.TEACHING);
        addMutexActType(ActType.SUBJECTTOOL_SYNC, ActType.SYNC_SCREEN_SHOT);

        addMutexActType(ActType.SYNC_SCREEN_SHOT, ActType.TEACHING);

        // Only this direction is given, so adding VOTE collects a running SYNC_SCREEN_SHOT, but
        // adding SYNC_SCREEN_SHOT does not look for a running VOTE.
        addMutexActType(ActType.VOTE, ActType.SYNC_SCREEN_SHOT);

        // 点名提问与教学/练习/同步屏幕截屏/学科工具同步互斥
        addMutexActType(ActType.TEACHER_NAMEDCLASS, ActType.TEACHING);
        addMutexActType(ActType.TEACHER_NAMEDCLASS, ActType.SYNC_SCREEN_SHOT);
        addMutexActType(ActType.TEACHER_NAMEDCLASS, ActType.EXERCISE);
        addMutexActType(ActType.TEACHER_NAMEDCLASS, ActType.SUBJECTTOOL_SYNC);

        //随机点名与抢答互斥
        addMutexActType(ActType.RANDOM_ROLL_CALL,ActType.RESPONDER);
        addMutexActType(ActType.RESPONDER,ActType.RANDOM_ROLL_CALL);

        // 评讲时不能开同步屏幕截屏
        addMutexActType(ActType.EXERCISE_COMMENT, ActType.SYNC_SCREEN_SHOT);

    }

    /**
     * Builds the per-source map on first use. A second rule for the same source and exit code is
     * logged as an error and dropped, so the first registration wins.
     */
    private void addFlowActType(ActType sourceActType,Integer exitCode,ActType targetActType){
        if(flowActTypes.get(sourceActType)==null){
            Map<Integer,ActType> actTypes = new HashMap<Integer,ActType>();
            actTypes.put(exitCode,targetActType);
            flowActTypes.put(sourceActType,actTypes);
        }else{
            Map<Integer,ActType> actTypes = flowActTypes.get(sourceActType);
            if(actTypes.containsKey(exitCode)){
                LogUtils.e(TAG, "重复配置了活动"+sourceActType+"（退出代码为"+exitCode+"）的跳转");
            }else{
                actTypes.put(exitCode,targetActType);
            }
        }
    }

    /**
     * 新增互斥活动配置
     *
     * @param targetActType
     * @param aliveActType
     */
    private void addMutexActType(ActType targetActType,ActType aliveActType) {
        addActTypeRelation(mutexActTypes, targetActType, aliveActType);
    }

    /**
     * 新增排他活动配置
     */
    private void addExclusiveActType(ActType targetActType,ActType aliveActType){
        addActTypeRelation(exclusiveActTypes,targetActType,aliveActType);
    }

    /**
     * Shared by the mutex and exclusive tables. It creates the set for a new key on first use, and
     * a repeated pair leaves the set unchanged.
     */
    private void addActTypeRelation(Map<ActType,Set<ActType>> relationMap,ActType targetActType,ActType aliveActType){
        if(relationMap.get(targetActType)==null){
            Set<ActType> actTypes = new  HashSet<ActType>();
            actTypes.add(aliveActType);
            relationMap.put(targetActType,actTypes);
        }else{
            Set<ActType> actTypes = relationMap.get(targetActType);
            if(!actTypes.contains(aliveActType)){
                actTypes.add(aliveActType);
            }
        }
    }

    /**
     * 防止排他活动与互斥
     *
     * @param actType 当前待创建的活动
     * @param acitivty 当前待创建的活动
     * @return true 可以创建，false不能创建
     */
    public boolean checkBeforeAddActivity(ActType actType, List<BaseClassAct> mutexActivities, BaseClassAct acitivty) {
        // Order matters: an exclusive hit rejects at once, before any mutex collection or parent
        // creation happens.
        if (checkExistExclusive(actType)) {
            return false;
        } else {
            // The mutex check does not decide the answer; clashing running activities are only
            // appended to the caller's list for the caller to handle.
            checkMutex(actType, mutexActivities);
            // A true result means any parent link is already in place, because checkParent
            // attaches the child as a side effect.
            if (checkParent(actType, acitivty)){
                return true;
            }else{
                return false;
            }
        }

    }
    /**
     * 检查父子活动关系
     */
    private boolean checkParent(ActType actType,BaseClassAct childActivity){
        // Returns true when the new activity may proceed; with no parent type configured it
        // returns true and links nothing. CREATE reuses the first running parent, or else creates
        // and starts one with the child as trigger. DEPENDENCY rejects the child when no parent is
        // running. Child and parent are linked both ways only when the result is true and a parent
        // was found or made.
        ClassAct actInfo = actMgr.getInfoManager().getActivityInfoByType(actType);
        boolean doNext = true;
        BaseClassAct parentActivity = null;
        if(actInfo.parentActType()!= ActType.UNDEFINED){
            switch(actInfo.parentRef()){
                case CREATE:
                    // 创建父活动
                    List<BaseClassAct> parentActivities = actMgr.getCurrentActivityByType(actInfo.parentActType());
                    if(parentActivities==null||parentActivities.isEmpty()){
                        LogUtils.d(TAG,actType+"的父活动"+actInfo.parentActType()+"不存在，创建父活动");
                        parentActivity = actMgr.createActivity(actInfo.parentActType());
                        // 开始父活动
                        TriggerParams triggerParams = new TriggerParams(TriggerType.RULE_PARENT_CREATE);
                        triggerParams.setTriggerActivityType(actType);
                        triggerParams.setTriggerActivity(childActivity);
                        // If the manager cannot create the parent, doNext stays true and the child
                        // proceeds with no parent link.
                        if(null!=parentActivity){
                            // The new parent's start result decides whether the child may be
                            // created.
                            doNext=parentActivity.start(triggerParams);
                        }
                    }else{
                        // 父活动已存在，直接添加子活动关系
                        parentActivity = parentActivities.get(0);
                        doNext = true;
                    }
                    break;
                case DEPENDENCY:
                    // 简单的父子关系，需要保证创建时已存在父活动
                    parentActivities = actMgr.getCurrentActivityByType(actInfo.parentActType());
                    if(parentActivities==null||parentActivities.isEmpty()){
                        LogUtils.d(TAG,actType+"的父活动不存在，禁止创建");
                        doNext = false;
                    }else{
                        // 父活动已存在
                        parentActivity = parentActivities.get(0);
                    }
                    break;
                // An unhandled relation kind is only logged; doNext stays true and no parent is
                // linked.
                default:
                    LogUtils.e(TAG,"无法处理的父子课堂活动关系："+actInfo.parentRef());
                    break;
            }

        }
        // 关联到父活动
        if(doNext&&parentActivity!=null){
            childActivity.setParent(parentActivity);
            parentActivity.addChild(childActivity);
        }

        return doNext;
    }

    /**
     * For each mutex type of the new activity, scans a fresh snapshot of running activities and
     * appends every match to mutexActivites. Each running activity has one type and the set holds
     * distinct types, so this call appends a given activity at most once.
     */
    private void checkMutex(ActType actType, List<BaseClassAct> mutexActivites) {
        Set<ActType> actTypes = mutexActTypes.get(actType);
        if (actTypes != null && !actTypes.isEmpty()) {
            for (ActType mutexActType : actTypes) {
                // 遍历当前运行的活动
                BaseClassAct[] currentActivities = actMgr.getSafeCurrentActivities();
                for (BaseClassAct activity : currentActivities) {
                    if (mutexActType == activity.getActivityType()) {
                        mutexActivites.add(activity);
                    }
                }
            }
        }
    }

    /**
     * 笔记： 判断是否存在排他活动
     * @param actType
     * @return
     */
    private boolean checkExistExclusive(ActType actType) {
        // Returns true as soon as any running activity has a type listed as exclusive for actType.
        // With no entry for actType it returns false.
        Set<ActType> actTypes = exclusiveActTypes.get(actType);
        if (actTypes != null && !actTypes.isEmpty()) {
            for (ActType exclusiveActType : actTypes) {
                // 遍历当前运行的活动
                BaseClassAct[] currentActivities = actMgr.getSafeCurrentActivities();
                for (BaseClassAct activity : currentActivities) {
                    if (exclusiveActType == activity.getActivityType()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 笔记： 处理活动完成后的后续活动
     * @return  后续活动是否正常转换
     */
    public boolean doAfterFinish(BaseClassAct sourceActivity) {
        // A missing activity or activity type is reported as a failed transition.
        if(sourceActivity==null||sourceActivity.getActivityType()==null){
            LogUtils.e(TAG,"完成的活动类型为空");
            return false;
        }
        if(flowActTypes.containsKey(sourceActivity.getActivityType())){
            LogUtils.d(TAG,"处理"+ sourceActivity + "结束后续事宜");
            // 根据当前活动的退出代码，进行不同的转换
            Map<Integer,ActType> targetMap = flowActTypes.get(sourceActivity.getActivityType());
            // Example: a CLASS_BEGIN finishing with exit code 3 has no entry, so no transition
            // happens and the method falls through to return true.
            if(targetMap!=null&&targetMap.containsKey(sourceActivity.getExitCode())){
                ActType targetActType = targetMap.get(sourceActivity.getExitCode());
                if(targetActType!=null){
                    return transClassActivity(sourceActivity, targetActType);
                }
            }

        }
        // Reached when the type has no flow rules or its exit code has none; a finish without a
        // follow-on activity counts as success.
        return true;
    }

    /**
     * 笔记： 转换到目标课堂活动
     * @param sourceActivity
     * @param targetActType
     */
    private boolean transClassActivity(BaseClassAct sourceActivity, ActType targetActType) {
        // 根据活动规则，转换到新的活动
        boolean createResult;
        LogUtils.d(TAG,"源活动" + sourceActivity.getActivityType() + "（退出代码："+ sourceActivity.getExitCode()+"）完成，尝试转移到活动" +  targetActType);
        // Returns true only when the target is created and its start succeeds. Either failure
        // hands over to the exception activity and returns false.
        BaseClassAct activity = actMgr.createActivity(targetActType);
        if(null==activity){
            // A target exit code of 0 marks that the target could not even be created.
            createTransExceptionHandlerActivity(sourceActivity, targetActType, 0);
        }else{
            // 转移参数
            activity.setLastData(sourceActivity.getTransmitData());
            TriggerParams triggerParams = new TriggerParams(TriggerType.RULE_FLOW_CREATE);
            triggerParams.setTriggerActivity(sourceActivity);
            createResult = activity.start(triggerParams);
            if(createResult){
                LogUtils.d(TAG,"源活动" + sourceActivity.getActivityType() + "（退出代码："+ sourceActivity.getExitCode()+"）成功转移到活动" +  targetActType);
                return true;
            }else{
                // Passes the exit code the target set when its start failed, so the handler can
                // tell this case apart from a creation failure.
                createTransExceptionHandlerActivity(sourceActivity, targetActType, activity.getExitCode());
            }
        }
        return false;
    }

    /**
     * 笔记： 创建活动转换错误处理活动
     */
    private void createTransExceptionHandlerActivity(BaseClassAct sourceActivity,ActType targetActType,int targetExitCode){
        // Failures here are only logged; there is no further fallback.
        BaseClassAct activity = actMgr.createActivity(ActType.TRANS_EXCEPTION);
        if(activity==null){
            LogUtils.e(TAG,"异常转换活动创建失败");
        }else{
            TriggerParams triggerParams = new TriggerParams(TriggerType.RULE_FLOW_CREATE);
            triggerParams.setTriggerActivity(sourceActivity);
            boolean createResult = activity.start(triggerParams);
            if(createResult){
                // The cast assumes the manager builds a TransExceptionHandlerAct for
                // TRANS_EXCEPTION; any other type would throw ClassCastException.
                TransExceptionHandlerAct exHandleAct = (TransExceptionHandlerAct)activity;
                exHandleAct.handleException(sourceActivity.getActivityType(), targetActType,
                        sourceActivity.getExitCode(), targetExitCode);
            }else{
                LogUtils.e(TAG,"异常转换活动创建失败，退出代码："+activity.getExitCode());
            }
        }

    }
}
