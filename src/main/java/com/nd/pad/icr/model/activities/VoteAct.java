/*
 * Runs the student side of a vote: a vote arrives as a data transfer whose properties hold the
 * request and whose payload holds every candidate file, and a stop arrives as a command.
 * `onBeforeStart` must run first because it creates both listeners. For a start,
 * `VoteDataListener.onBegin` calls `doInitVote`, which sets `voteState` and `voteFile`; only then
 * can `onSuccess` call `doStartVote`, which depends on both. Player submissions go to the teacher,
 * and the outcome comes back as a `VoteResultCallback` event. On state sync, missing local files
 * are re-requested up to three times, tracked by `lastSyncId` and `requestVoteCount`.
 */
package com.nd.pad.icr.model.activities;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IDataReceivedListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.IStatefulActivity;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.TriggerType;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.exercise.SendRequest;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.model.playerevent.PlayerEventData;
import com.nd.pad.icr.model.playerevent.PlayerEventFactory;
import com.nd.pad.icr.model.playerevent.vote.Vote;
import com.nd.pad.icr.model.playerevent.vote.VoteCallback;
import com.nd.pad.icr.model.playerevent.vote.VoteResultCallback;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.state.SyncStateProgress;
import com.nd.pad.icr.model.state.SyncStateResult;
import com.nd.pad.icr.model.vote.VoteFile;
import com.nd.pad.icr.model.vote.VoteRequest;
import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.MD5Util;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

import java.io.File;

/**
 * 描述:(投票活动)
 */
@ClassAct(actType = ActType.VOTE)
public class VoteAct extends BaseClassAct implements IStatefulActivity {

    private static final LogTag[] TAG = new LogTag[]{LogTag.CLASS_ACTIVITY, LogTag.VOTE};

    // VoteRequest 的 Type 字段的值
    private static final String TYPE_START = "start"; // 发起投票
    private static final String TYPE_STOP = "stop"; // 停止投票
    private static final String TYPE_QUERY = "query"; //请求选项
    /**
     * `TYPE_SUBMIT` is compared with the type of the player's event data in `checkVoteData`, not
     * with a `VoteRequest`; `TYPE_QUERY` is only sent out, in `doQueryVote`.
     */
    private static final String TYPE_SUBMIT = "submit"; // 提交投票

    /**
     * Passed to `sendCommand` as the send timeout for a submission; `onTimeOut` then reports a
     * network timeout to the player.
     */
    private static final int MAX_SUBMIT_OUT_TIME = 5000;
    /**
     * `retryQueryVote` sends only while the counter is below this, so at most three queries go out
     * before the activity finishes.
     */
    private static final int REQUEST_VOTE_MAX_COUNT = 3;

    /**
     * Current vote: item holds the vote id, type holds start or stop, and value holds the
     * candidates and any user data. It stays null until `setVoteState` runs, and `getStateData`
     * serializes it.
     */
    private PlayerEventData<VoteCallback> voteState;

    /**
     * Per-vote directory, `PathConf.VOTE_DATA` plus the vote id, set in `doInitVote`;
     * `doStartVote` writes every candidate file into it.
     */
    private File voteFile;
    private ICommandReceivedListener cmdListener;
    private IDataReceivedListener dataListener;
    /**
     * Set only by `onSyncState` when it returns `NEED_CALLBACK`, and cleared in `onBeforeStart`;
     * `doStartVote` sends a sync progress report only while it is not blank.
     */
    private String lastSyncId;
    /**
     * Number of option queries sent so far; reset by `setVoteState` and by `onSyncState` before a
     * new round of queries.
     */
    private int requestVoteCount;

    public VoteAct() {
    }

    /**
     * Replaces `voteState` with the synced request and persists it. If the directory or any
     * candidate file is missing locally, it starts a query and answers `NEED_CALLBACK`; otherwise
     * it informs the player at once and answers `SUCCESS`. An invalid request leaves the result
     * `FAIL`.
     */
    @Override
    public SyncStateResult onSyncState(ActivityStateInfo stateInfo, String syncId) {
        NetworkMessage nm = stateInfo.transToNetworkMessage();
        VoteRequest request = nm.getPropertiesObject(VoteRequest.class);

        SyncStateResult result = SyncStateResult.FAIL;
        if (checkVoteRequest(request)) {
            if (this.checkNeedInform(nm)) {
                // 初始化或者更新投票活动数据
                setVoteState(request);
                // Persisting comes before the query, so the stored state already holds the new
                // vote while the files are re-fetched.
                activityManager.updateLocalState();

                // 判断是否有投票缓存
                if (checkNeedQuery()) {
                    // Kept so the outcome of this query round can later be reported against the
                    // same sync through `noticeSyncStateResult`.
                    lastSyncId = syncId;
                    requestVoteCount = 0;
                    retryQueryVote();
                    // The final answer comes later as a `ClassStateSyncProgress` message, sent by
                    // `doStartVote` or by `retryQueryVote` once attempts run out.
                    result = SyncStateResult.NEED_CALLBACK;
                } else {
                    informState();
                    result = SyncStateResult.SUCCESS;
                }
            } else {
                LogUtils.d(TAG, "数据一致，不需要上报");
                result = SyncStateResult.SUCCESS;
            }
        } else {
            LogUtils.d(TAG, "数据校验不正确");
            ExceptionSubmitter.getInstance()
                    .submitException(ExceptionSubmitConstant.Reason.VOTE_SYNC_DATA_INVALID, null, null);
        }

        return result;
    }

    /**
     * Marks the vote stopped and tells the player, so the vote view closes before the activity
     * finishes; with no vote data it only finishes.
     */
    @Override
    public void onLostState() {
        //投票数据不是必须的，没有投票数据也没关系。
        if (this.voteState != null) {
            this.voteState.setType("stop");
            informState();
        }
        this.finish();
    }

    /**
     * While the class is in the `HANDLE` state, only a start triggered by server state sync is
     * allowed. Each allowed start builds fresh listeners and clears any pending sync id.
     */
    @Override
    protected boolean onBeforeStart(TriggerParams param) {
        LogUtils.d(TAG, "创建..");

        ClassState currentActivityState = activityManager.getCurrentState();
        // 在挂起状态中只有服务端状态同步触发的创建可以进入
        if (currentActivityState == ClassState.HANDLE && param.getType() != TriggerType.STATE_SYNC_CREATE) {
            LogUtils.d(TAG, "挂起状态下只有服务端状态恢复允许进入，否则禁止");
            return false;
        } else {
            dataListener = new VoteDataListener();
            cmdListener = new VoteCmdListener();
            lastSyncId = null;
            return true;
        }
    }

    /**
     * Its return value is the answer to `onBegin`: 1 accepts the transfer and -1 rejects it.
     * Before returning 1, it requires a valid request, an id usable as a single directory name,
     * and a successfully created directory.
     */
    private int doInitVote(NetworkMessage message) {
        int result = -1;
        LogUtils.d(TAG, "开始投票准备..");
        String properties = message.getProperties();
        VoteRequest request = IcrJsonUtils.createFromJson(properties, VoteRequest.class);
        if (checkVoteRequest(request)) {
            if (!isPlainFileName(request.getId())) {
                LogUtils.d(TAG, "投票id无效：" + request.getId());
                return result;
            }
            // The id check just above keeps this directory directly under `VOTE_DATA`.
            final String votePath = PathConf.VOTE_DATA + request.getId();
            voteFile = new File(votePath);
            try {
                FileUtils.createDirectory(votePath);
                LogUtils.d(TAG, "创建文件夹成功，投票文件存放为" + votePath);
                setVoteState(request);
                result = 1;
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionSubmitter.getInstance()
                        .submitException(ExceptionSubmitConstant.Reason.VOTE_CREATE_DIRECTORY_FAIL, null, null);
                LogUtils.d(TAG, "创建文件夹失败");
            }
        } else {
            LogUtils.d(TAG, "请求数据出错");
            // An invalid request both rejects this transfer and asks the teacher again, counting
            // toward the three-attempt limit.
            retryQueryVote();
        }
        return result;
    }

    /**
     * Builds a new `voteState` rather than editing the old one, and resets the query counter
     * because a valid request has arrived.
     */
    private void setVoteState(VoteRequest request) {
        voteState = new PlayerEventData<VoteCallback>();
        voteState.setValue(request.getValue());
        voteState.setItem(request.getId());
        voteState.setType(request.getType());
        voteState.setSource(getActivityId());
        requestVoteCount = 0;
    }

    /**
     * The payload is every file laid end to end, in candidate order and then file order within
     * each candidate, each taking `file.getSize()` bytes. For example, with sizes 10 and 20, bytes
     * 0–9 are the first file and bytes 10–29 the second. The first MD5 mismatch, bad name or
     * failed write stops the whole vote; files already written stay on disk, and a pending sync is
     * told it failed.
     */
    private void doStartVote(byte[] byteData) {
        //byteData是所有文件得二进制综合， 进行md5校验所有的data文件; md5校验不通过则取消投票
        //所有传输文件的二进制数据

        LogUtils.d(TAG, "开始投票..");
        int startIndex = 0;
        int size = 0;
        for (VoteCallback.Candidates candidates : voteState.getValue().getCandidates()) {
            for (VoteFile file : candidates.getFiles()) {
                size = file.getSize();
                byte[] fileBuff = new byte[size];
                System.arraycopy(byteData, startIndex, fileBuff, 0, size);
                String md5 = MD5Util.bytes2MD5(fileBuff);
                // 校验md5码
                if (md5.equals(file.getMd5())) {
                    LogUtils.d(TAG, "md5校验成功，继续");
                    // 写入文件，但要先判断是否能正常写入
                    String plainName = file.getMd5() + file.getType();
                    if (!isPlainFileName(plainName)) {
                        LogUtils.d(TAG, "文件名无效，取消投票");
                        if (StringUtils.isNotBlank(lastSyncId)) {
                            noticeSyncStateResult(false);
                        }
                        return;
                    }
                    String fileName = voteFile.getPath() + File.separator + plainName;
                    boolean isSaveSuccess = FileUtils.writeToFile(fileName, fileBuff);
                    if (isSaveSuccess) {
                        // The stored url is what `checkNeedQuery` later tests for existence when
                        // deciding whether to re-query.
                        file.setUrl(fileName);
                        // The offset moves on only after a successful save; a failure returns
                        // before the next file is read.
                        startIndex += size;
                    } else {
                        LogUtils.d(TAG, "写入文件失败，取消投票");
                        if (StringUtils.isNotBlank(lastSyncId)) {
                            noticeSyncStateResult(false);
                        }
                        return;
                    }
                } else {
                    LogUtils.d(TAG, "md5校验失败，取消投票");
                    if (StringUtils.isNotBlank(lastSyncId)) {
                        noticeSyncStateResult(false);
                    }
                    return;
                }
            }
        }

        // Persisted only after every url has been set, so the saved state points to files that
        // exist.
        activityManager.updateLocalState();

        // If the courseware is not loaded yet, the player is not informed here; the student only
        // sees a toast saying the teacher has started a vote.
        if (ClassroomManager.getInstance().getSessionContext().isCoursewareLoaded()) {
            informState();
        } else {
            ActivityUtils.showToast(AppApplication.getAppContext(), AppApplication.getAppContext().getString(R.string.teacher_already_start_vote));
            LogUtils.d(TAG, "已收到人气投票指令，等待课件加载完成后显示。");
        }

        // A pending sync is reported as successful only after every file has passed its check and
        // been saved.
        if (StringUtils.isNotBlank(lastSyncId)) {
            noticeSyncStateResult(true);
        }
    }

    /**
     * Accepts only a non-empty single path segment other than "." or "..". For example, "../x"
     * fails because `new File("../x").getName()` is "x", and "a/b" fails because its name is "b".
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    /**
     * The counter goes up after each send, so counts 0, 1 and 2 send a query. The fourth call, at
     * count 3, finishes the activity and reports a failed sync.
     */
    private void retryQueryVote() {
        if (requestVoteCount < REQUEST_VOTE_MAX_COUNT) {
            doQueryVote();
            LogUtils.d(TAG, "向老师端请求发送答案:" + requestVoteCount);
            requestVoteCount++;
        } else {
            LogUtils.d(TAG, "已向老师请求3次答案失败，放弃");
            this.finish();
            noticeSyncStateResult(false);
        }
    }

    /**
     * Wraps `lastSyncId`, this activity's id and the outcome in a `ClassStateSyncProgress` message
     * sent to the activity side.
     */
    private void noticeSyncStateResult(boolean isSuccess) {
        SyncStateProgress syncStateProgress = new SyncStateProgress(lastSyncId, getActivityId(), isSuccess);
        Message r = MessageFactory.createMessage("ClassStateSyncProgress", syncStateProgress);
        activityManager.sendMessageToActivity(r);
    }

    /**
     * 请求选项数据
     *
     * @Title: doQueryVote
     * @Description: 请求选项数据
     */
    private void doQueryVote() {
        // The request carries only the query type and this activity's type code; it names no vote
        // id.
        NetworkMessage message = new NetworkMessage();
        message.setActivityType(this.getActivityType().getCode());
        SendRequest sendRequest = new SendRequest();
        sendRequest.setType(TYPE_QUERY);
        message.setProperties(IcrJsonUtils.toJson(sendRequest));
        activityManager.getNetworkBridge().sendCommand(message, new IMessageSendCallback() {
            @Override
            public void onSendComplete(boolean isSuccess, int errorCode) {
                // A failed send or a timeout re-enters `retryQueryVote`, so the counter also
                // bounds the chain of resends; a successful send does nothing here.
                if (!isSuccess) {
                    retryQueryVote();
                }
            }

            @Override
            public void onTimeOut() {
                retryQueryVote();
            }
        });
        LogUtils.d(TAG, "发送消息请求教师端发送学生答案");
    }

    /**
     * Sends the whole `voteState`, start or stop, to the player as a `VoteCallback` event. Calling
     * it with no vote only reports an exception and logs.
     */
    @Override
    public void informState() {
        if (voteState != null) {
            PlayerEvent playerEvent = PlayerEventFactory.createPlayerEvent("VoteCallback", voteState,
                    null);
            Message r = MessageFactory.createMessage("ActivityPlayerEvent", playerEvent);
            activityManager.sendMessageToActivity(r);
            LogUtils.d(TAG, "已向act发出 ACT_PLAYER_EVENT 消息:voteCallback:" + r.toString());
        } else {
            ExceptionSubmitter.getInstance()
                    .submitException(ExceptionSubmitConstant.Reason.VOTE_STATUS_INVALID, null, null);
            LogUtils.d(TAG, "投票活动无数据");
        }
    }

    /**
     * A stop is applied only if a vote exists, the request is valid with type stop, and its id
     * matches the current vote. The order is: mark stopped, persist, tell the player, then finish.
     */
    private void doStopVote(NetworkMessage message) {
        LogUtils.d(TAG, "结束..");
        if (voteState == null) {
            LogUtils.d(TAG, "之前没接收到发送投票指令的情况，不作处理");
            return;
        }

        String properties = message.getProperties();
        VoteRequest request = IcrJsonUtils.createFromJson(properties, VoteRequest.class);
        if (checkVoteRequest(request) && request.getType().equals(TYPE_STOP)) {
            if (request.getId().equals(voteState.getItem())) {
                //执行关闭投票操作
                voteState.setType("stop");
                activityManager.updateLocalState();
                informState();
                this.finish();
            } else {
                ExceptionSubmitter.getInstance()
                        .submitException(ExceptionSubmitConstant.Reason.VOTE_STOP_VOTE_ID_INVALID, null, null);
                LogUtils.d(TAG, "非本次投票");
                return;
            }
        } else {
            ExceptionSubmitter.getInstance()
                    .submitException(ExceptionSubmitConstant.Reason.VOTE_STOP_DATA_INVALID, null, null);
            LogUtils.d(TAG, "请求数据非结束");
        }
    }

    /**
     * Valid means non-null, with a non-blank id and type, where the type is start or stop and a
     * start also carries a value. For example, id "v1" with type "query" is rejected.
     */
    private boolean checkVoteRequest(VoteRequest request) {
        boolean result = false;
        if (request == null) {
            LogUtils.d(TAG, " Request is null.");
            return result;
        }
        if (StringUtils.isBlank(request.getId())) {
            LogUtils.d(TAG, " id为空.");
            return result;
        }
        String type = request.getType();
        if (StringUtils.isBlank(type)) {
            LogUtils.d(TAG, " Type为空.");
            return result;
        }
        if (type.equals(TYPE_START)) {
            if (request.getValue() == null) {
                LogUtils.d(TAG, " 投票内容为空.");
                return result;
            }
        } else if (!type.equals(TYPE_STOP)) {
            LogUtils.d(TAG, " Type无效：" + type);
            return result;
        }

        result = true;
        return result;
    }

    /**
     * Takes a Vote player event, checks it against the current vote, and records the user's choice
     * in `voteState` and persisted state before sending it to the teacher. Every path ends in a
     * pushed `VoteResultCallback`.
     */
    @MsgHandler(msgType = "PlayerEvent", eventType = "Vote", autoCreateActivity = false)
    public void doSubmit(Message message) {
        LogUtils.d(TAG, "提交 ...");
        PlayerEvent event = MessageFactory.createFromProperties(message, PlayerEvent.class);
        if (event == null || !"Vote".equals(event.getEventName())) {
            return;
        }

        PlayerEventData<Vote> data = PlayerEventFactory.getEventDataObject(event, Vote.class);
        // Filled by `checkVoteData` with a failure message when validation fails, and pushed as is
        // in that case.
        final VoteResultCallback response = new VoteResultCallback();
        if (checkVoteData(data, response)) {
            voteState.getValue().setUserData(data.getValue());
            activityManager.updateLocalState();
            activityManager.getNetworkBridge().sendCommand(creatSubmitRequest(data.getValue()), MAX_SUBMIT_OUT_TIME,
                    new IMessageSendCallback() {
                        // The send callback builds its own result object, with success or failure
                        // text matching the send outcome.
                        private VoteResultCallback response = new VoteResultCallback();

                        @Override
                        public void onSendComplete(boolean isSuccess, int errorCode) {
                            if (!isSuccess) {
                                response.setResult(false);
                                response.setMessage(AppApplication.getAppContext().getString(R.string.submit_fail));
                                pushVoteResult(response);
                                LogUtils.d(TAG, "提交失败");
                            } else {
                                response.setResult(true);
                                response.setMessage(AppApplication.getAppContext().getString(R.string.submit_success));
                                pushVoteResult(response);
                                LogUtils.d(TAG, "提交成功");
                            }
                        }

                        @Override
                        public void onTimeOut() {
                            response.setResult(false);
                            response.setMessage(AppApplication.getAppContext().getString(R.string.network_out_of_time));
                            pushVoteResult(response);
                            LogUtils.d(TAG, "自组网超时");
                        }
                    });
        } else {
            LogUtils.d(TAG, "提交数据无效");
            pushVoteResult(response);
        }
    }

    /**
     * Tags the result with the current vote id, so it belongs to the vote shown in the player.
     */
    private void pushVoteResult(VoteResultCallback response) {
        PlayerEventData<VoteResultCallback> eventData = new PlayerEventData<VoteResultCallback>();
        eventData.setValue(response);
        eventData.setSource(getActivityId());
        eventData.setItem(voteState.getItem());
        PlayerEvent r = PlayerEventFactory.createPlayerEvent("VoteResultCallback", eventData, null);
        Message m = MessageFactory.createMessage("ActivityPlayerEvent", r);
        activityManager.sendMessageToActivity(m);
        LogUtils.d(TAG, "推送投票结果消息");
    }

    /**
     * The submission sends the `Vote` as JSON properties, tagged with this activity's type code.
     */
    private NetworkMessage creatSubmitRequest(Vote vote) {
        NetworkMessage networkMessage = new NetworkMessage();
        networkMessage.setActivityType(this.getActivityType().getCode());
        networkMessage.setProperties(IcrJsonUtils.toJson(vote));
        return networkMessage;
    }

    /**
     * The checks run in order and the first failure wins: data present, item not blank, item equal
     * to the current vote id, type "submit", value present. Each failure sets result false with
     * its own message and submits the same exception reason.
     */
    private boolean checkVoteData(PlayerEventData<Vote> data, VoteResultCallback response) {
        boolean result = false;
        if (data == null) {
            response.setResult(false);
            response.setMessage(AppApplication.getAppContext().getString(R.string.vote_error_data_empty));
            ExceptionSubmitter.getInstance()
                    .submitException(ExceptionSubmitConstant.Reason.VOTE_SUBMIT_DATA_INVALID, null, null);
        } else if (StringUtils.isBlank(data.getItem())) {
            response.setResult(false);
            response.setMessage(AppApplication.getAppContext().getString(R.string.vote_error_item_invalid));
            ExceptionSubmitter.getInstance()
                    .submitException(ExceptionSubmitConstant.Reason.VOTE_SUBMIT_DATA_INVALID, null, null);
        } else if (!data.getItem().equals(voteState.getItem())) {
            response.setResult(false);
            response.setMessage(AppApplication.getAppContext().getString(R.string.vote_error_other_vote));
            ExceptionSubmitter.getInstance()
                    .submitException(ExceptionSubmitConstant.Reason.VOTE_SUBMIT_DATA_INVALID, null, null);
        } else if (StringUtils.isBlank(data.getType()) || !TYPE_SUBMIT.equals(data.getType())) {
            response.setResult(false);
            response.setMessage(AppApplication.getAppContext().getString(R.string.vote_error_type_invalid));
            ExceptionSubmitter.getInstance()
                    .submitException(ExceptionSubmitConstant.Reason.VOTE_SUBMIT_DATA_INVALID, null, null);
        } else if (data.getValue() == null) {
            response.setResult(false);
            response.setMessage(AppApplication.getAppContext().getString(R.string.vote_error_value_invalid));
            ExceptionSubmitter.getInstance()
                    .submitException(ExceptionSubmitConstant.Reason.VOTE_SUBMIT_DATA_INVALID, null, null);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 比较self.state.value和syncState.value
     * <p/>
     * {@link VoteAct#doInitVote(NetworkMessage)}
     * {@link VoteAct#doStartVote(byte[])}
     * {@link VoteAct#onSyncState(ActivityStateInfo, String)}
     */
    private boolean checkNeedInform(NetworkMessage msg) {
        VoteRequest syncState = msg.getPropertiesObject(VoteRequest.class);
        // 比较结果不影响返回值，始终上报
        if (voteState == null || voteState.getValue() == null || !syncState.getId().equals(voteState.getItem())
                || !syncState.getType().equals(voteState.getType()) || voteState.getValue().getUserData() != null
                || syncState.getValue().getUserData() == null) {
        }
        return true;
    }

    private boolean checkNeedQuery() {
        // A missing vote directory alone forces a query, whatever the value holds.
        File voteCacheFile = new File(PathConf.VOTE_DATA + voteState.getItem());
        if (!voteCacheFile.exists()) {
            LogUtils.d(TAG, "选项文件目录不存在");
            return true;
        } else {
            // With no value there are no candidate files to check, so no query is needed.
            if (voteState.getValue() == null) {
                return false;
            }
            for (VoteCallback.Candidates candidates : voteState.getValue().getCandidates()) {
                for (VoteFile file : candidates.getFiles()) {
                    // These urls are the saved file paths set by `doStartVote`, or whatever urls
                    // the synced value carried.
                    File tmp = new File(file.getUrl());
                    if (!tmp.exists()) {
                        LogUtils.d(TAG, "文件不存在");
                        return true;
                    }
                }
            }
            return false;
        }
    }

    @Override
    public void restoreLocalState(ActivityStateInfo stateInfo) {
        // 无须特别处理
    }

    /**
     * The serialized `voteState` is the activity's stored state, updated each time
     * `updateLocalState` is called above.
     */
    @Override
    public String getStateData() {
        return IcrJsonUtils.toJson(voteState);
    }

    /**
     * The same listener serves every session and transfer; it is null until `onBeforeStart` has
     * run.
     */
    @Override
    public IDataReceivedListener getDataReceivedListener(long sessionId, NetworkMessage dataInfo) {
        return dataListener;
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        return cmdListener;
    }

    /**
     * Handles the vote start transfer: `onBegin` decides whether to accept it, and `onSuccess` or
     * `onFail` then either installs the vote or asks the teacher again.
     */
    private class VoteDataListener implements IDataReceivedListener {

        @Override
        public int onBegin(long sessionId, NetworkMessage dataInfo, int totalSize) {
            // return 1 启动接收； -1 拒绝接收
            return doInitVote(dataInfo);
        }

        @Override
        public void onProgress(long sessionId, int totalSize, int receiveSize) {
            LogUtils.d(TAG, "receiveSize:" + receiveSize);
        }

        /**
         * An empty or null payload cannot hold any candidate file, so it is treated like a failed
         * transfer and re-queried.
         */
        @Override
        public void onSuccess(long sessionId, byte[] data) {
            // 如果data数据是空的话取消投票开始
            if (data != null && data.length > 0) {
                doStartVote(data);
            } else {
                retryQueryVote();
            }
        }

        @Override
        public void onFail(long sessionId) {
            retryQueryVote();
        }

        @Override
        public void onCancel(long sessionId) {
            LogUtils.d(TAG, "onCancel");
        }
    }

    /**
     * Every command received is passed to `doStopVote`, which ignores anything that is not a valid
     * stop for the current vote.
     */
    private class VoteCmdListener implements ICommandReceivedListener {

        @Override
        public void onMessageReceived(long sessionId, NetworkMessage message) {
            doStopVote(message);
        }

    }
}
