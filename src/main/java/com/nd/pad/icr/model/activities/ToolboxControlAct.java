/*
 * Loads the toolbox menu configuration from two JSON files when the activity is initialised,
 * enriches it, and relays tool enable and disable commands to the courseware player. initToolBox
 * reads toolbox.json into ToolBoxData. initToolsData then reads tool.json into a map keyed by tool
 * key and uses it to fill icon paths and localised names into the menu items and their tools. All
 * output goes through onSendH5MessageToToolBox, which sends nothing until the courseware is
 * loaded. It holds back ToolsStateChanged until a ToolsConfigLoaded has been sent. Commands from
 * the network listener and from onSyncState are buffered in mCommand, so informState can resend
 * the configuration followed by any pending state.
 */
package com.nd.pad.icr.model.activities;

import android.content.res.Configuration;
import android.text.TextUtils;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.model.SessionContext;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.IStatefulActivity;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.SyncStateResult;
import com.nd.pad.icr.model.toolbox.ToolBoxCommand;
import com.nd.pad.icr.model.toolbox.ToolBoxData;
import com.nd.pad.icr.model.toolbox.ToolItemEntity;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ClassAct(actType = ActType.TOOLBOX_CONTROL, isSingleton = true)
public class ToolboxControlAct extends BaseClassAct implements IStatefulActivity {
    private static final LogTag[] TAG = new LogTag[]{LogTag.CLASS_ACTIVITY, LogTag.TOOL_BOX};

    /**
     * File names appended to the PathConf directories to locate the toolbox menu file and the tool
     * definition file.
     */
    private static final String TOOLBOX_DATA_FILE_KEY = "toolbox.json";
    private static final String TOOLS_DATA_FILE_KEY = "tool.json";

    /**
     * Suffixes inserted before an icon's extension: "pen.png" becomes "pen_72x72.png" for size and
     * "pen_disable.png" for the disabled icon.
     */
    private static final String SEPARATOR = "_";
    private static final String KEY_ICON_SIZE = SEPARATOR + "72x72";
    private static final String DISABLE_KEY = SEPARATOR + "disable";

    /**
     * Field names read from each entry of tool.json; the optional i18n object maps a language code
     * to a display name.
     */
    private static final String TOOL_KEY = "toolKey";
    private static final String TOOL_ICON = "icon";
    private static final String TOOL_NAME = "toolName";
    private static final String TOOL_118N = "i18n";

    /**
     * Assigned only when both files load, parse and are enriched; while it is null, informState
     * sends neither the configuration nor any buffered state.
     */
    private ToolBoxData mToolBoxInitData;
    /**
     * Latest tool-state command not yet delivered. The listener merges new commands into it, and
     * it is cleared once a ToolsStateChanged is actually sent, so undelivered commands accumulate
     * here.
     */
    private ToolBoxCommand mCommand;

    private ICommandReceivedListener mListener;

    /**
     * Set true when a ToolsConfigLoaded message is sent with the courseware loaded, and never
     * reset in this class; until then ToolsStateChanged messages stay buffered.
     */
    private boolean isInit = false;

    @Override
    public void onInit() {
        super.onInit();
        // The configuration is loaded once at init, before onBeforeStart, so informState can send
        // it whenever it is later asked to.
        initToolBox();
    }

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        boolean success = false;
        mListener = new ICommandReceivedListener() {
            @Override
            public void onMessageReceived(long sessionId, NetworkMessage message) {
                // Commands with a null or empty tool-state map are ignored. Otherwise the
                // command's entries are merged into any buffered command, with the later value
                // winning per key. The buffered command, merged or new, is passed on for sending.
                String properties = message.getProperties();
                // checkData rejects a null parse result and a null or empty tool-state map, so
                // only commands carrying at least one entry are buffered.
                ToolBoxCommand command = IcrJsonUtils.createFromJson(properties, ToolBoxCommand.class);
                if(checkData(command)){
                    if(mCommand!=null&&mCommand.getToolState()!=null){
                        Map<String, Boolean> toolState = command.getToolState();
                        if (toolState==null){
                            LogUtils.w(TAG, "工具箱状态数据为空");
                            return;
                        }
                        Set<String> strings = toolState.keySet();
                        // With buffered {pen:true} and incoming {pen:false, ruler:true}, the
                        // buffer becomes {pen:false, ruler:true}.
                        for (String key :strings){
                            boolean isEnable = toolState.get(key);
                            mCommand.getToolState().put(key,isEnable);
                        }
                    }else{
                        mCommand = command;
                    }
                    // If this send is held back because the courseware is not loaded or the
                    // configuration has not gone out yet, mCommand keeps the merged state for
                    // informState to send later.
                    onSendH5MessageToToolBox("ToolsStateChanged", mCommand);
                }
            }
        };

        //工具箱初始化和参数无关 所有state都可能进入
        success = true;
        return success;
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        return mListener;
    }

    @Override
    public void informState() {
        super.informState();
        // Without configuration data it returns before sending the buffered command too. Sending
        // the configuration first sets isInit when the courseware is loaded, which lets the
        // following ToolsStateChanged through.
        if (mToolBoxInitData == null) {
            LogUtils.w(TAG, "初始化工具箱数据为空");
            return;
        }
        onSendH5MessageToToolBox("ToolsConfigLoaded", mToolBoxInitData);
        if (mCommand != null) {
            onSendH5MessageToToolBox("ToolsStateChanged", mCommand);
        }
    }

    /**
     * Leaves mToolBoxInitData null when toolbox.json is empty or unreadable, when it fails to
     * parse, or when initToolsData reports failure.
     */
    private void initToolBox() {
        LogUtils.d(TAG, "初始化工具箱");
        String toolBoxInfoPath = PathConf.TOOLBOX_DATA + TOOLBOX_DATA_FILE_KEY;
        String toolBoxJsonStr = FileUtils.readTxtFile(toolBoxInfoPath);
        if (TextUtils.isEmpty(toolBoxJsonStr)) {
            LogUtils.w(TAG, "工具箱初始化数据为空");
            return;
        }
        ToolBoxData toolBoxData = IcrJsonUtils.createFromJson(toolBoxJsonStr, ToolBoxData.class);
        if (toolBoxData == null) {
            LogUtils.w(TAG, "工具箱初始化数据解析异常");
            return;
        }

        if (initToolsData(toolBoxData)) {
            // Published only after the tool data enriched it, so informState sees menu items with
            // full icon paths and localised names.
            mToolBoxInitData = toolBoxData;
        }
    }

    /**
     * Returns true only when tool.json is non-empty, parses as a JSON array and yields at least
     * one tool. In that case it rewrites the menu items of toolBoxData in place.
     */
    private boolean initToolsData(ToolBoxData toolBoxData) {
        boolean result = false;
        String toolsInfoPath = PathConf.TOOLS_DATA + TOOLS_DATA_FILE_KEY;

        String toolsJsonStr = FileUtils.readTxtFile(toolsInfoPath);
        if (TextUtils.isEmpty(toolsJsonStr)) {
            LogUtils.w(TAG, "工具数据为空");
        } else {

            Map<String, ToolItemEntity> toolItemMap = new HashMap<>();
            try {
                // Any entry missing toolKey, icon or toolName makes getString throw JSONException,
                // which aborts the whole load and returns false.
                JSONArray jsonArray = new JSONArray(toolsJsonStr);

                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObject_ = jsonArray.getJSONObject(i);
                    String key = jsonObject_.getString(TOOL_KEY);
                    String icon = jsonObject_.getString(TOOL_ICON);
                    String name = jsonObject_.getString(TOOL_NAME);

                    Map<String, String> i18nMap = new HashMap<>();

                    // i18n is optional; pairs with an empty key or value are skipped, so they
                    // never override the default name.
                    JSONObject i18n = jsonObject_.optJSONObject(TOOL_118N);
                    if (i18n != null) {
                        Iterator<String> iterator = i18n.keys();
                        if (iterator != null) {
                            while (iterator.hasNext()) {
                                String i18nKey = iterator.next();
                                String value = i18n.getString(i18nKey);
                                if (!TextUtils.isEmpty(i18nKey) && !TextUtils.isEmpty(value)) {
                                    i18nMap.put(i18nKey,value);
                                }
                            }
                        }
                    }

                    ToolItemEntity toolItemEntity = new ToolItemEntity();
                    toolItemEntity.setKey(key);
                    toolItemEntity.setIcon(icon);
                    toolItemEntity.setName(name);
                    toolItemEntity.setI18n(i18nMap);
                    // When two entries share a key, the later one replaces the earlier in the map.
                    toolItemMap.put(key, toolItemEntity);
                }
            } catch (JSONException e) {
                LogUtils.w(TAG, "工具初始化数据解析异常");
                return result;
            }

            if (toolItemMap.size() == 0) {
                LogUtils.w(TAG, "工具初始化无数据");
                return result;
            }

            List<ToolItemEntity> menu = toolBoxData.getMenu();

            for (ToolItemEntity menuItem : menu) {
                //菜单栏工具箱

                //丰富图标路径 包括执行状态下 提供给ui使用
                String url = PathConf.TOOLBOX_DATA + menuItem.getIcon();
                // The menu icon becomes TOOLBOX_DATA plus the relative path from toolbox.json, and
                // the disabled icon is derived from that full path.
                menuItem.setIcon(url);

                String disableUrl = getLocaleDisableUrl(url);
                menuItem.setDisableIcon(disableUrl);

                //i18n过滤
                String menuName = menuItem.getName();
                String localeName = getNameLocaleString(menuName,menuItem.getI18n());
                menuItem.setName(localeName);

                //工具集
                List<ToolItemEntity> toolItemEntityList = menuItem.getContent();
                if (toolItemEntityList != null) {

                    for (ToolItemEntity toolItem : toolItemEntityList) {

                        //从toolItemMap中取出图标等信息，填充到toolItem实体
                        String key = toolItem.getKey();
                        // Tools whose key does not appear in tool.json keep the name and icon they
                        // had in toolbox.json.
                        ToolItemEntity toolItemTemp = toolItemMap.get(key);
                        if (toolItemTemp != null) {

                            String name = toolItemTemp.getName();
                            String iconUrl = toolItemTemp.getIcon();

                            //丰富 图标资源url  加_72x72
                            iconUrl = onFixUrlAddSize(iconUrl);
                            // For example, an icon "pen.png" ends up as TOOLS_DATA +
                            // "pen_72x72.png".
                            String icon = PathConf.TOOLS_DATA + iconUrl;
                            name = getNameLocaleString(name,toolItemTemp.getI18n());
                            toolItem.setName(name);
                            toolItem.setIcon(icon);
                        }
                    }
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * Inserts the size suffix before the last dot by replacing an empty range: "icons/pen.png"
     * becomes "icons/pen_72x72.png". A path without a dot is returned unchanged.
     */
    private String onFixUrlAddSize(String url) {
        String iconUrl;
        int pointPosition = url.lastIndexOf(".");
        StringBuilder sb = new StringBuilder(url);
        if (pointPosition != -1) {
            sb.replace(pointPosition, pointPosition, KEY_ICON_SIZE);
            iconUrl = sb.toString();
        } else {
            iconUrl = url;
        }
        return iconUrl;
    }


    /**
     * Only ToolsStateChanged and ToolsConfigLoaded are handled; any other event name is built into
     * a message but never sent.
     */
    private void onSendH5MessageToToolBox(String eventName, Object object) {
        Message message = createMessage(eventName, object);
        SessionContext sessionContext = ClassroomManager.getInstance().getSessionContext();
        // While the courseware is not loaded nothing is sent and isInit stays false. The state
        // command survives in mCommand, and informState resends the configuration.
        boolean isLoaded = sessionContext.isCoursewareLoaded();
        if (isLoaded) {
            if ("ToolsStateChanged".equals(eventName)) {
                if (!isInit) {
                    LogUtils.w(TAG, "初始化消息未发送 先缓存不发送");
                    return;
                }
                activityManager.sendMessageToActivity(message);
                // Cleared after a successful send, so the next listener command starts a new
                // buffer instead of merging into state that was already delivered.
                mCommand = null;
                LogUtils.w(TAG, "发送给module" + IcrJsonUtils.toJson(object));
            } else if ("ToolsConfigLoaded".equals(eventName)) {
                isInit = true;
                LogUtils.w(TAG, "isInit true");
                activityManager.sendMessageToActivity(message);
                LogUtils.w(TAG, "发送给module" + IcrJsonUtils.toJson(object));
            }
        } else {
            LogUtils.w(TAG, "课件未加载 先缓存不发送");
        }
    }


    /**
     * The event data is serialised to a JSON string inside the PlayerEvent, and the event is
     * wrapped in an "ActivityPlayerEvent" message.
     */
    private Message createMessage(String eventName, Object eventData) {
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEventName(eventName);
        playerEvent.setEventData(IcrJsonUtils.toJson(eventData));
        return MessageFactory.createMessage("ActivityPlayerEvent", playerEvent);
    }

    @Override
    public SyncStateResult onSyncState(ActivityStateInfo stateInfo, String syncId) {
        NetworkMessage networkMessage = stateInfo.transToNetworkMessage();
        if (StringUtils.isNotBlank(networkMessage.getProperties())) {
            LogUtils.w(TAG,"onSyncState："+networkMessage.getProperties());
            ToolBoxCommand command = IcrJsonUtils.createFromJson(networkMessage.getProperties(), ToolBoxCommand.class);
            if (checkData(command)) {
                mCommand = command;
                onSendH5MessageToToolBox("ToolsStateChanged", command);
            } else {
                LogUtils.w("状态恢复数据异常！");
            }
        } else {
            LogUtils.w("状态恢复数据为空！");
        }

        return SyncStateResult.SUCCESS;
    }

    @Override
    public void onLostState() {
    }

    /**
     * True only for a non-null command whose tool-state map is non-null and has at least one
     * entry.
     */
    private boolean checkData(ToolBoxCommand command) {
        LogUtils.d(TAG, "checkToolBoxCommand…");
        if (command != null) {
            Map<String, Boolean> toolStateMap = command.getToolState();
            if (toolStateMap == null) {
                LogUtils.d(TAG, "工具状态信息为空");
                return false;
            }
            if (toolStateMap.size() == 0) {
                LogUtils.d(TAG, "没有任何工具状态信息");
                return false;
            }
            return true;
        } else {
            LogUtils.w(TAG, "command is null");
            return false;
        }
    }

    @MsgHandler(msgType = "StartToolBox")
    public void onToolBoxStart(Message msg) {
        LogUtils.d(TAG, "启动工具箱……");
    }
    /**
     * Looks up the device language code in the i18n map. With {"en":"Pen"} and language "en" it
     * returns "Pen"; a missing or empty entry, or an empty map, keeps the given name.
     */
    private String getNameLocaleString(String name,Map<String, String> i18n){
        if (i18n==null||i18n.size()==0){
            return name;
        }
        Configuration config = AppApplication.getAppContext().getResources().getConfiguration();
        Locale locale = config.locale;
        String language = locale.getLanguage();

        LogUtils.d(TAG,"language"+language);

        String localeName = i18n.get(language);


        if (!TextUtils.isEmpty(localeName)){
            name = localeName;
        }
        return name;
    }

    /**
     * For "/tb/pen.png" with language "en" it first builds "/tb/pen_disable.png". It then tries
     * "/tb/pen_disable_en.png" and uses that only if the file exists. A null or empty url, or one
     * without a dot, is returned unchanged.
     */
    private String getLocaleDisableUrl(String url) {
        if (!TextUtils.isEmpty(url)){

            Configuration config = AppApplication.getAppContext().getResources().getConfiguration();
            Locale locale = config.locale;
            String language = locale.getLanguage();

            LogUtils.d(TAG,"language"+language);

            int pointPosition = url.lastIndexOf(".");
            StringBuilder stringBuilder = new StringBuilder(url);


            //拼接禁用标识
            if (pointPosition != -1) {
                stringBuilder.replace(pointPosition,pointPosition,DISABLE_KEY);
                url = stringBuilder.toString();
            }
            //拼接语言标识，对应文件存在时使用
            int positionDot = url.lastIndexOf(".");
            if (positionDot != -1) {
                stringBuilder.replace(positionDot,positionDot,SEPARATOR+language);
                String localUrl = stringBuilder.toString();
                File file = new File(localUrl);
                if (file.exists()){
                    url = localUrl;
                }
            }
        }
        return url;
    }
}
