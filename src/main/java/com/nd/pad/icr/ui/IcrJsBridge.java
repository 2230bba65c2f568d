/*
 * Bridges a web page and native Android code: methods marked @JsMethod take a JSONObject from page
 * script and return a JSONObject or JSON string, while triggerEvent pushes named events back
 * through a JsEventCenter once one is set. One eagerly created instance holds the shared state.
 * That state is the registered NativeMessageBoxHelper screen, which message boxes, input-area
 * notices and screenshots go through, and a PresenterManager whose containers come from
 * setProcessor. A screen calls setProcessor to enable those features and removeProcessor with the
 * same object to tear them down. Student events from script pass the AddonEventFilter whitelist
 * and travel through UIManager as "PlayerEvent" messages, the key under which
 * mPlayerEventProcessor is registered to turn them back into page events. Asynchronous results
 * such as saved files come back as callback events carrying the taskId that the starting call
 * returned.
 */
package com.nd.pad.icr.ui;

import android.graphics.RectF;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.model.screen.JsScreenShotInfo;
import com.nd.pad.icr.model.screen.JsScreenShotResult;
import com.nd.pad.icr.model.screen.LockScreenHelper;
import com.nd.pad.icr.model.toolbox.ComponentInfo;
import com.nd.pad.icr.model.user.UserInfo;
import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.ObjectUtils;
import com.nd.pad.icr.utils.SaveFilesTask;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.SystemTimeUtil;
import com.nd.pad.icr.utils.VibratorUtil;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.icr.view.common.IUIProcessor;
import com.nd.pad.icr.view.common.UIManager;
import com.nd.pad.module.presenter.IProcessor;
import com.nd.pad.module.presenter.PresenterManager;
import com.nd.pad.smartclass.R;
import com.nd.smartcan.frame.js.INativeContext;
import com.nd.smartcan.frame.js.annotation.JsMethod;
import com.nd.smartclass.webview.JsEventCenter;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IcrJsBridge {
	/**
	 * Sink for every outgoing page event; it stays null until setJsEventCenter is called, and
	 * triggerEvent drops events while it is null.
	 */
	private JsEventCenter mJsEventCenter;

	/**
	 * Keys of an event payload, read from script in sendEvent and written when a message-box
	 * button forwards its event to sendEvent.
	 */
	private static final String EVENT_NAME = "eventName";
	private static final String EVENT_DATA = "eventData";

	/**
	 * Keys of the result objects returned to script; SUCCESS usually starts false and REASON
	 * carries a readable cause when one is known.
	 */
	private static final String SUCCESS = "success";
	private static final String REASON = "reason";

	/**
	 * Accepted values of the level field in log; comparison is exact, so "D" or "debug" counts as
	 * a wrong level.
	 */
	private static final String LOG_LEVEL_D = "d";
	private static final String LOG_LEVEL_W = "w";
	private static final String LOG_LEVEL_E = "e";

	private static final String TASK_ID = "taskId";

	/**
	 * Screen currently registered by setProcessor, or null. Message boxes, input-area notices and
	 * screenshots all go through it, and the public entry points check it for null before use.
	 */
	private NativeMessageBoxHelper mProcessor;
	/**
	 * Registered with UIManager under "PlayerEvent" while a screen is set; it rebuilds a
	 * PlayerEvent from the message properties and re-emits it as a page event, skipping messages
	 * that do not parse.
	 */
	private IUIProcessor mPlayerEventProcessor = new IUIProcessor() {

		@Override
		public void process(Message message) {
			PlayerEvent playerEvent = IcrJsonUtils.createFromJson(
					message.getProperties(), PlayerEvent.class);
			if (playerEvent != null) {
				triggerEvent(playerEvent.getEventName(),
						playerEvent.getEventData());
			}
		}
	};

	/**
	 * Names under which setProcessor hands the three view groups to the presenter manager;
	 * createPresenter falls back to DEFAULT_CONTAINER when script gives no containerName.
	 */
	private static final String DEFAULT_CONTAINER = "ENHANCE";

	private static final String TOOLS_CONTAINER = "TOOLS";

	private static final String TOOLBOX_CONTAINER = "TOOLBOX";

	public void setJsEventCenter(JsEventCenter jsEventCenter){
		mJsEventCenter = jsEventCenter;
	}

	/**
	 * Runs once, for sInstance. Instance field initializers run before this body whatever their
	 * position in the file, so mPresenterManager already exists here. The default processor lets
	 * presenters send events to the page through triggerEvent, so those events are also dropped
	 * until an event center is set.
	 */
	private IcrJsBridge() {
		mPresenterManager.setContext(AppApplication.getAppContext());
		mPresenterManager.scanPresenters();
		mPresenterManager.setDefaultProcessor(new IProcessor() {

			@Override
			public void sendMessage(String eventName, String eventData) {
				IcrJsBridge.this.triggerEvent(eventName, eventData);
			}
		});
	}

	/**
	 * Created when the class is initialized, so getInstance never returns null and the presenter
	 * scan in the constructor happens on first use of the class.
	 */
	private static IcrJsBridge sInstance = new IcrJsBridge();

	public static IcrJsBridge getInstance() {
		return sInstance;
	}

	/**
	 * 插件容器
	 */
	private PresenterManager mPresenterManager = new PresenterManager();

	/**
	 * Makes processor the current screen and hands its three view groups to the presenter manager.
	 * A later call replaces the screen without tearing the earlier one down, and the UI processor
	 * is registered again each time.
	 */
	public void setProcessor(NativeMessageBoxHelper processor,
			ViewGroup enhanceContainer, ViewGroup toolsContainer,
			ViewGroup toolboxContainer) {
		LogUtils.d("注册课件播放界面 " + processor, LogTag.UI,
				LogTag.COURSEWARE_DISPLAY);
		mProcessor = processor;
		if (mPresenterManager != null) {
			mPresenterManager.addContainer(DEFAULT_CONTAINER, enhanceContainer);
			mPresenterManager.addContainer(TOOLS_CONTAINER, toolsContainer);
			mPresenterManager.addContainer(TOOLBOX_CONTAINER, toolboxContainer);
		}

		// 注册UI处理器，接收课件播放器事件
		UIManager.getInstance().registerProcessor(
				"PlayerEvent", mPlayerEventProcessor);
	}

	/**
	 * Only the object last passed to setProcessor can unregister, so a screen replaced by a newer
	 * one cannot clear the newer one's state. Containers are cleared first, then every presenter
	 * is destroyed, then the UI processor is removed.
	 */
	public void removeProcessor(NativeMessageBoxHelper processor) {
		if (mProcessor != processor) {
			LogUtils.w("不是同一个界面，不允许反注册", LogTag.UI,
					LogTag.COURSEWARE_DISPLAY);
		} else {
			LogUtils.d("反注册课件播放界面 " + processor, LogTag.UI,
					LogTag.COURSEWARE_DISPLAY);
			mProcessor = null;
			mPresenterManager.clearContainer();
			mPresenterManager.destroyAllPresenter();
			UIManager.getInstance().unRegisterProcessor(mPlayerEventProcessor);
		}
	}

	/**
	 * 激发课件事件
	 * 
	 * @param nativeContext
	 * @param jsonToSend
	 *            包含 eventName 和 eventData 的事件，仅允许学生端事件
	 * @return
	 */
	@JsMethod
	public JSONObject sendEvent(INativeContext nativeContext,
			JSONObject jsonToSend) {
		// success means the payload parsed: it stays false for a null payload or a missing
		// eventName, and becomes true once parsing passes, even when the filter drops the event; a
		// missing eventData only fails an allowed event.
		JSONObject result = new JSONObject();
		try {
			result.put(SUCCESS, false);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (jsonToSend != null) {
			try {
				String eventName = jsonToSend.getString(EVENT_NAME);
				// Only names in AddonEventFilter are forwarded; for example "Vote" goes on, while
				// "vote" or any other name is only logged.
				if (AddonEventFilter.allowSend(eventName)) {
					String eventData = jsonToSend.getString(EVENT_DATA);
					PlayerEvent playerEvent = new PlayerEvent();
					playerEvent.setEventName(eventName);
					playerEvent.setEventData(eventData);
					// The "PlayerEvent" type matches the key under which setProcessor registers
					// mPlayerEventProcessor, which re-emits the event to the page.
					Message message = MessageFactory.createMessage(
							"PlayerEvent",
							playerEvent);
					UIManager.getInstance().sendMessage(message);
				} else {
					LogUtils.d("Filter event " + jsonToSend.toString());
				}

				result.put(SUCCESS, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@JsMethod
	public JSONObject getCurrentUserInfo(INativeContext nativeContext,
			JSONObject data) {
		// Returns an empty object when the session has no user; otherwise only studentId comes
		// from the session, and the other fields are fixed, with userType always STUDENT.
		JSONObject result = new JSONObject();
		try {
			UserInfo userInfo = ClassroomManager.getInstance()
					.getSessionContext().getUserInfo();
			if (userInfo != null) {
				result.put("userType", "STUDENT");
				result.put("studentId", userInfo.getUserId());
				result.put("name", "");
				result.put("group", "");
				result.put("isProjector", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e("Failed to get user info" + '\n' + e.getMessage());
		}
		return result;
	}

	@JsMethod
	public JSONObject getPlayMode(INativeContext nativeContext, JSONObject data) {
		JSONObject result = new JSONObject();
		try {
			result.put("isPreview", false);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e("Failed to get play mode" + '\n' + e.getMessage());
		}
		return result;
	}

	/**
	 * 显示信息框
	 * 
	 * @param nativeContext
	 * @param param
	 * @return
	 */
	@JsMethod
	public JSONObject showMessageBox(INativeContext nativeContext,
			JSONObject param) {
		JSONObject result = new JSONObject();
		try {
			result.put(SUCCESS, false);
			// Without a registered screen or with a null param, the call returns success false
			// with no reason. An unparsable request adds a localized reason and reports the bad
			// data to ExceptionSubmitter.
			if (mProcessor != null && param != null) {
				MessageBoxRequest mbr = MessageBoxRequest
						.createFromJsonObject(param);
				if (mbr != null) {
					showOrHideMessageBox(mbr);
					result.put(SUCCESS, true);
				} else {
					LogUtils.w("Invalid parem passed to showMessageBox, param = "
							+ param.toString());
					result.put(REASON, nativeContext.getContext().getString(R.string.invalid_parameter));
					ExceptionSubmitter
							.getInstance()
							.submitException(
									ExceptionSubmitConstant.Reason.JS_BRIDGE_DATA_INVALID,
									null, null);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	@JsMethod
	public void nativeLockScreen(INativeContext nativeContext, JSONObject param) {
		LogUtils.d("设置native 锁屏的显示/隐藏状态", true);
		// A missing lock field counts as true, so an empty param object locks the screen.
		LockScreenHelper.screenlockOp(param.optBoolean("lock", true));
	}

	/**
	 * 根据不同的事件spec显示不同的消息框
	 * 
	 * @param messageBoxRequest
	 */
	private void showOrHideMessageBox(MessageBoxRequest messageBoxRequest) {
		// A request whose open flag is false only hides any shown box, whatever else it carries.
		if (messageBoxRequest.isOpen()) {
			if (messageBoxRequest.isToastStyle()) {
				// The toast takes the HTML when it is non-empty and passes it unchanged, while the
				// dialog below converts HTML to plain text first.
				mProcessor.showH5MessageBoxToast(
						ObjectUtils.isEmpty(messageBoxRequest.getHtml()) ? messageBoxRequest.getText() : messageBoxRequest.getHtml(),
						messageBoxRequest.getAutoDisappearTime(),
						messageBoxRequest.isLeft(), messageBoxRequest.isRight(),
						messageBoxRequest.isTop(),
						messageBoxRequest.isBottom());
			} else {
				// These stay null when there are no buttons, so the dialog then receives null
				// arrays rather than empty ones.
				String buttonText[] = null;
				boolean isConfirmStyles[] = null;
				View.OnClickListener clickListeners[] = null;

				final MessageBoxRequest.ButtonDescription bds[] = messageBoxRequest
						.getButtons();
				// 按钮
				if (bds != null && bds.length > 0) {
					// The three arrays are parallel: index i holds the label, confirm style and
					// listener of button i, with the label taken from HTML when that is non-empty.
					int len = bds.length;
					buttonText = new String[len];
					isConfirmStyles = new boolean[len];
					clickListeners = new View.OnClickListener[len];

					for (int i = 0; i < len; i++) {
						buttonText[i] = ObjectUtils.isEmpty(bds[i].getHtml()) ? bds[i].getText() : bds[i].getHtml();
						isConfirmStyles[i] = bds[i].isConfirm();
						final String eventName = bds[i].getEventName();
						final String eventData = bds[i].getEventData();
						final boolean sendToNative = bds[i].isSendToNative();

						JSONObject temp = null;
						// Only buttons that send to native get a prebuilt payload; if building it
						// fails, the payload is null and a click only hides the box.
						if (sendToNative) {
							try {
								temp = new JSONObject();
								temp.put(EVENT_NAME, eventName);
								temp.put(EVENT_DATA, eventData);
							} catch (JSONException e) {
								LogUtils.w("show message box fail"
										+ '\n' + Log.getStackTraceString(e));
								temp = null;
							}
						}
						final JSONObject eventToNative = temp;
						clickListeners[i] = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// mProcessor is read at click time, so a click after
								// removeProcessor does nothing. The box is hidden before any event
								// goes out, and a button without an eventName only closes it.
								if (mProcessor != null) {
									mProcessor.hideH5MessageBox();

									if (eventName != null) {
										if (sendToNative) {
											if (eventToNative != null) {
												// Routing through sendEvent applies the
												// student-event whitelist and the PlayerEvent path;
												// the null context is accepted because sendEvent
												// never reads it.
												sendEvent(null, eventToNative);
											}
										} else {
											// Buttons that do not send to native skip the
											// whitelist and send their event straight to the page.
											triggerEvent(eventName,
													eventData);
										}
									}
								}
							}
						};
					}
				}
				// For example, the HTML "<b>Done</b>" shows as "Done", because
				// Html.fromHtml(...).toString() drops the markup.
				mProcessor.showH5MessageBoxDialog(
						ObjectUtils.isEmpty(messageBoxRequest.getHtml()) ? messageBoxRequest.getText() : Html.fromHtml(messageBoxRequest.getHtml()).toString(), buttonText,
						isConfirmStyles, clickListeners,
						messageBoxRequest.getImageUrl());
			}
		} else {
			mProcessor.hideH5MessageBox();
		}
	}

	@JsMethod
	public void log(INativeContext nativeContext, JSONObject data) {
		// optString yields an empty string for a missing field, so a missing level falls into the
		// wrong-level warning, which then reads "Wrong level() passed to JSBridge log".
		String level = data.optString("level");
		String message = data.optString("message");
		if (message != null) {
			if (LOG_LEVEL_D.equals(level)) {
				LogUtils.d(message, true);
			} else if (LOG_LEVEL_W.equals(level)) {
				LogUtils.w(message);
			} else if (LOG_LEVEL_E.equals(level)) {
				LogUtils.e(message);
			} else {
				LogUtils.w("Wrong level(" + level + ") passed to JSBridge log");
			}
		} else {
			LogUtils.w("Empty string passed to JSBridge log");
		}
	}

	@JsMethod
	public void logForTest(INativeContext nativeContext, JSONObject data) {
		// A missing message becomes an empty string through optString and is still passed to
		// LogUtils.dTest.
		String message = data.optString("message");
		if (message != null) {
			LogUtils.dTest(message);
		} else {
			LogUtils.w("Empty string passed to JSBridge logForTest");
		}
	}

	@JsMethod
	public void vibrate(INativeContext nativeContext, JSONObject jsonObject) {
		// Uses the application context rather than the page's own context; the JSON argument is
		// not read.
		VibratorUtil.vibrate(nativeContext.getContext().getApplicationContext());
	}

	@JsMethod
	public JSONObject getAppVersion(INativeContext nativeContext,
			JSONObject jsonObject) {
		JSONObject version = new JSONObject();
		try {
			// The version is looked up for this app's own package name; on a JSON error the object
			// is returned empty.
			version.put("version", ActivityUtils.getAppVersion(
					nativeContext.getContext(),
					nativeContext.getContext().getPackageName()));
		} catch (JSONException e) {
			LogUtils.e("Get app version failed:"
					+ '\n' + Log.getStackTraceString(e));
		}
		return version;
	}

	@JsMethod
	public JSONObject getAppInfo(INativeContext nativeContext,
			JSONObject jsonObject) {
		JSONObject info = new JSONObject();
		try {
			// A missing appId throws here, so the returned object is empty instead of holding
			// isInstalled false.
			String appId = jsonObject.getString("appId");
			info.put("isInstalled",
					ActivityUtils.isAppInstalled(nativeContext.getContext(),
							appId));
		} catch (JSONException e) {
			LogUtils.e("Get app info failed:"
					+ '\n' + Log.getStackTraceString(e));
		}
		return info;
	}

	@JsMethod
	public JSONObject createPresenter(INativeContext nativeContext,
			JSONObject param) {
		JSONObject resultJson = new JSONObject();
		try {
			if (mPresenterManager == null) {
				resultJson.put(SUCCESS, false);
				resultJson.put(REASON, "Native module not support");
			} else {
				// containerName defaults to the ENHANCE container registered by setProcessor;
				// presenterId and instanceId are required, and each absence fails with its own
				// reason and an exception report.
				String containerName = param.optString("containerName", DEFAULT_CONTAINER);
				String presenterId = param.optString("presenterId", null);
				if (presenterId == null) {
					resultJson.put(SUCCESS, false);
					resultJson.put(REASON, "Param invalid, presenterId not specified");
					ExceptionSubmitter
							.getInstance()
							.submitException(
									ExceptionSubmitConstant.Reason.JS_BRIDGE_DATA_INVALID,
									null, null);
				} else {
					String instanceId = param.optString("instanceId", null);
					if (instanceId == null) {
						resultJson.put(SUCCESS, false);
						resultJson.put(REASON, "Param invalid, instanceId not specified");
						ExceptionSubmitter
								.getInstance()
								.submitException(
										ExceptionSubmitConstant.Reason.JS_BRIDGE_DATA_INVALID,
										null, null);
					} else {
						// initData is optional and passes through as null when absent; success
						// reflects the manager's answer.
						String initData = param.optString("initData", null);
						boolean success = mPresenterManager.createPresenter(containerName,
								presenterId, instanceId, initData);
						resultJson.put(SUCCESS, success);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultJson;
	}

	@JsMethod
	public JSONObject destroyPresenter(INativeContext nativeContext,
			JSONObject param) {
		JSONObject resultJson = new JSONObject();
		try {
			if (mPresenterManager == null) {
				resultJson.put(SUCCESS, false);
				resultJson.put(REASON, "Native module not support");
			} else {
				// Only instanceId is needed; success is true as soon as the manager is called,
				// whether or not a presenter had that id.
				String instanceId = param.optString("instanceId", null);
				if (instanceId == null) {
					resultJson.put(SUCCESS, false);
					resultJson.put(REASON, "Param invalid, instanceId not specified");
					ExceptionSubmitter
							.getInstance()
							.submitException(
									ExceptionSubmitConstant.Reason.JS_BRIDGE_DATA_INVALID,
									null, null);
				} else {
					mPresenterManager.destroyPresenter(instanceId);
					resultJson.put(SUCCESS, true);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultJson;
	}

	@JsMethod
	public JSONObject setPresenterVisibility(INativeContext nativeContext,
			JSONObject param) {
		JSONObject resultJson = new JSONObject();
		try {
			if (mPresenterManager == null) {
				resultJson.put(SUCCESS, false);
				resultJson.put(REASON, "Native module not support");
			} else {
				String instanceId = param.optString("instanceId", null);
				if (instanceId == null) {
					resultJson.put(SUCCESS, false);
					resultJson.put(REASON, "Param invalid, instanceId not specified");
					ExceptionSubmitter
							.getInstance()
							.submitException(
									ExceptionSubmitConstant.Reason.JS_BRIDGE_DATA_INVALID,
									null, null);
				} else {
					// has() separates an absent flag, which is reported with a reason, from one
					// that is present but not boolean: getBoolean then throws and the result is
					// returned without a success key.
					if (!param.has("visible")) {
						resultJson.put(SUCCESS, false);
						resultJson.put(REASON, "Param invalid, visibility not specified");
						ExceptionSubmitter
								.getInstance()
								.submitException(
										ExceptionSubmitConstant.Reason.JS_BRIDGE_DATA_INVALID,
										null, null);
					} else {
						boolean visibile = param.getBoolean("visible");
						mPresenterManager.setPresenterVisibility(instanceId,
								visibile);
						resultJson.put(SUCCESS, true);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultJson;
	}

	@JsMethod
	public JSONObject sendToPresenter(INativeContext nativeContext,
			JSONObject param) {
		JSONObject resultJson = new JSONObject();
		try {
			if (mPresenterManager == null) {
				resultJson.put(SUCCESS, false);
				resultJson.put(REASON, "Native module not support");
			} else {
				String instanceId = param.optString("instanceId", null);
				if (instanceId == null) {
					resultJson.put(SUCCESS, false);
					resultJson.put(REASON, "Param invalid, instanceId not specified");
					ExceptionSubmitter
							.getInstance()
							.submitException(
									ExceptionSubmitConstant.Reason.JS_BRIDGE_DATA_INVALID,
									null, null);
				} else {
					// type is required, while data may be absent and then reaches the presenter as
					// null.
					String type = param.optString("type", null);
					if (type == null) {
						resultJson.put(SUCCESS, false);
						resultJson.put(REASON, "Param invalid, type not specified");
						ExceptionSubmitter
								.getInstance()
								.submitException(
										ExceptionSubmitConstant.Reason.JS_BRIDGE_DATA_INVALID,
										null, null);
					} else {
						String data = param.optString("data", null);
						mPresenterManager.sendToPresenter(instanceId, type,
								data);
						resultJson.put(SUCCESS, true);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultJson;
	}

	@JsMethod
	public JSONObject getMasterSystemTime(INativeContext nativeContext,
			JSONObject jsonObject) {
		JSONObject time = new JSONObject();
		try {
			time.put("time", SystemTimeUtil.getUserTime());
		} catch (JSONException e) {
			LogUtils.e("Get master system time failed:"
					+ '\n' + Log.getStackTraceString(e));
		}
		return time;
	}

	/**
	 * Native-side entry that tells the page about an input method change as an "InputMethod"
	 * event; for example, change 1 is sent as the string {"change":1}.
	 */
	public void triggerInputMethodPopup(final int change) {
		JSONObject json = new JSONObject();
		try {
			json.put("change", change);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		triggerEvent("InputMethod", json);
	}

	@JsMethod
	public void notifyCurrentInputArea(INativeContext nativeContext,
			JSONObject param) {
		try {
			// Nothing happens unless isInputElement is true. pageHeight and all four edges are
			// then required; any missing or non-numeric field aborts the call with a log entry,
			// and nothing reaches the screen.
			boolean isInputElement = param.optBoolean("isInputElement", false);
			if (isInputElement) {
				int pageHeight = param.getInt("pageHeight");
				RectF elementRect = new RectF();
				// Edges are read as doubles and narrowed to float for the RectF, so fractional
				// page coordinates are kept.
				float left = (float) param.getDouble("left");
				float top = (float) param.getDouble("top");
				float right = (float) param.getDouble("right");
				float bottom = (float) param.getDouble("bottom");
				elementRect.set(left, top, right, bottom);
				if(mProcessor!=null){
					mProcessor.notifyCurrentInputArea(elementRect, pageHeight);
				}
			}
		} catch (JSONException e) {
			LogUtils.e("Get master system time failed:"
					+ '\n' + Log.getStackTraceString(e));
		}
	}

	@JsMethod
	public String screenShot(INativeContext nativeContext, JSONObject params) {
		JsScreenShotResult jsScreenShotResult = new JsScreenShotResult();
		try {
			// All eight size fields are required; if one is missing, the result holds only the
			// localized JSON-error reason and no taskId. quality defaults to 100 when absent.
			int screenshotX = params.getInt("left");
			int screenshotY = params.getInt("top");
			int screenshotWidth = params.getInt("width");
			int screenshotHeight = params.getInt("height");

			int scaleWidth = params.getInt("outputWidth");
			int scaleHeight = params.getInt("outputHeight");

			int pageWidth = params.getInt("pageWidth");
			int pageHeight = params.getInt("pageHeight");

			int quality = params.optInt("quality", 100);

			JsScreenShotInfo jsScreenShotInfo = new JsScreenShotInfo();
			jsScreenShotInfo.setScreenshotX(screenshotX);
			jsScreenShotInfo.setScreenshotY(screenshotY);
			jsScreenShotInfo.setScreenshotHeight(screenshotHeight);
			jsScreenShotInfo.setScreenshotWidth(screenshotWidth);
			jsScreenShotInfo.setQuality(quality);
			// Needs a registered processor, otherwise the result carries a reason. The output size
			// and page size go to it separately from the capture rectangle.
			NativeMessageBoxHelper processor = mProcessor;
			// mProcessor is read once into a local, so the null check and the call use the same
			// screen even if removeProcessor runs in between.
			if (processor != null) {
				String taskId = processor.screenShot(jsScreenShotInfo, scaleWidth,
						scaleHeight, pageWidth, pageHeight);
				LogUtils.d("生成指定区域截图 taskId:" + taskId, true);
				jsScreenShotResult.setTaskId(taskId);
			} else {
				jsScreenShotResult.setReason("Native module not support");
			}
		} catch (JSONException e) {
			LogUtils.e("JS screenShot error:"
					+ '\n' + Log.getStackTraceString(e));
			jsScreenShotResult.setReason(nativeContext.getContext().getString(R.string.text_reason_json_error));
		}
		// Returned as a JSON string of JsScreenShotResult that holds either the taskId from the
		// screen or a reason.
		return IcrJsonUtils.toJson(jsScreenShotResult);
	}

	@JsMethod
	public String saveFile(INativeContext nativeContext, JSONObject param) {
		LogUtils.d("存储本地文件", LogTag.UI);
		JsScreenShotResult jsScreenShotResult = new JsScreenShotResult();
		// The taskId is generated up front and is returned even when data is missing or not an
		// array, together with a reason in those cases.
		final String taskId = UUID.randomUUID().toString();
		jsScreenShotResult.setTaskId(taskId);
		if (!param.isNull("data")) {
			try {
				JSONArray jsonArray = param.getJSONArray("data");
				// SaveFilesTask is started with execute(); its callback passes the taskId and file
				// list to sendSaveFileCallback, which emits a SaveFileCallback event that script
				// can match to the returned taskId.
				new SaveFilesTask(taskId, jsonArray,
						new SaveFilesTask.ISaveFileCallback() {

							@Override
							public void saveFileCallback(String taskId,
									List<String> fileList) {
								sendSaveFileCallback(taskId, fileList);
							}
						}).execute();
			} catch (JSONException e) {
				LogUtils.e("存储本地文件：无法解析数据", e);
				jsScreenShotResult.setReason(nativeContext.getContext().getString(R.string.text_reason_invalid_data));
			}
		} else {
			LogUtils.e("存储本地文件：无法读取data数据");
			jsScreenShotResult.setReason(nativeContext.getContext().getString(R.string.text_reason_unable_data));
		}
		return IcrJsonUtils.toJson(jsScreenShotResult);
	}

	/**
	 * Sends an empty JSON object, which reaches the page as the string {}.
	 */
	public void getCurrentInputArea(){
		JSONObject json = new JSONObject();
		triggerEvent("GetCurrentInputArea", json);
	}

	/**
	 * Emits a "ScreenShotCallback" event that pairs a taskId with a file path, for example
	 * {"taskId":"t1","file":"a.jpg"}.
	 */
	public void screenShotCallback(final String taskId, final String filePath){
		JSONObject json = new JSONObject();
		try {
			json.put("taskId", taskId);
			json.put("file", filePath);
			triggerEvent("ScreenShotCallback", json);
		} catch (JSONException e) {
			LogUtils.e("screenShotCallback error:\n", e);
		}
	}

	/**
	 * Builds {"taskId":...,"files":[...]} with files in list order; an empty list gives an empty
	 * files array, and the event is still sent.
	 */
	public void sendSaveFileCallback(final String taskId,
			final List<String> fileList){
		LogUtils.d("saveFileCallback taskId:" + taskId);
		JSONObject json = new JSONObject();
		try {
			json.put("taskId", taskId);
			JSONArray jsonArray = new JSONArray();
			for (String filePath : fileList) {
				jsonArray.put(filePath);
			}
			json.put("files", jsonArray);
			triggerEvent("SaveFileCallback", json);
		} catch (JSONException e) {
			LogUtils.e("SaveFileCallback error:\n", e);
		}
	}

	@JsMethod
	public JSONObject prepareSaveWebLog(INativeContext nativeContext,
			JSONObject param) {
		JSONObject json = new JSONObject();
		try {
			json.put(TASK_ID, "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@JsMethod
	public void cancelSaveWebLog(INativeContext nativeContext, JSONObject param) {
	}

	/**
	 * 获取数字双师学科工具信息
	 * 
	 * @param param
	 */
	@JsMethod
	public String getSubjectToolInfo(INativeContext nativeContext,
			JSONObject param) {
		// Returns the string {} when toolKey is missing, blank or unknown, or when the component
		// cache is empty; otherwise it returns a JSON string with moduleCode, url (the component
		// href) and version.
		String resultObject = "{}";
		try {
			if (!param.isNull("toolKey")) {
				String toolKey = param.getString("toolKey");
				ComponentInfo componentInfo = getComponentInfoFromSession(toolKey);
				if (componentInfo != null) {
					JSONObject subjectToolInfo = new JSONObject();
					subjectToolInfo.put("moduleCode",
							componentInfo.getModuleCode());
					subjectToolInfo.put("url", componentInfo.getHref());
					subjectToolInfo.put("version", componentInfo.getVersion());
					resultObject = subjectToolInfo.toString();
				}
			} else {
				LogUtils.w("参数错误，未找到参数toolKey");
			}
		} catch (JSONException e) {
			LogUtils.e("getSubjectToolInfo error:\n", e);
		}

		return resultObject;
	}

	/**
	 * 从缓存中获取数字双师学科工具的地址
	 * 
	 * @param toolKey
	 * @return
	 */
	private String getSubjectToolUrl(String toolKey) {
		String url = "";
		ComponentInfo componentInfo = getComponentInfoFromSession(toolKey);
		if (componentInfo != null) {
			url = componentInfo.getHref();
		}
		return url;
	}

	private void triggerEvent(String eventName, Object eventData) {
		//发送web事件
		if(null!=mJsEventCenter){
			// Events are dropped until setJsEventCenter has been called. eventData is sent in its
			// string form, so a JSONObject arrives as serialized JSON and null arrives as "null".
			mJsEventCenter.triggerEvent(eventName, String.valueOf(eventData));
		}
	}

	/**
	 * 从组件缓存component.json中获取toolKey对应的tool
	 * 
	 * @param toolKey
	 * @return
	 */
	private ComponentInfo getComponentInfoFromSession(String toolKey) {
		// Each failure path (blank key, null or empty cache, unknown key) logs its own warning and
		// yields null; a key that maps to null also yields null.
		ComponentInfo componentInfo = null;
		if (StringUtils.isNotBlank(toolKey)) {
			Map<String, ComponentInfo> map = ClassroomManager.getInstance()
					.getSessionContext().getMap();
			if (map == null || map.size() == 0) {
				LogUtils.w("component.json未成功缓存");
			} else {
				if (map.containsKey(toolKey)) {
					componentInfo = map.get(toolKey);
				} else {
					LogUtils.w("toolKey有误，component.json中没有对应tool");
				}
			}
		} else {
			LogUtils.w("toolKey为空");
		}
		return componentInfo;
	}

	/**
	 * Implemented by the screen passed to setProcessor. The bridge calls it for message boxes,
	 * input-area notices and screenshots, and supplies the button listeners that the dialog must
	 * attach.
	 */
	public interface NativeMessageBoxHelper {
		/**
		 * 显示吐司样式的消息框
		 * 
		 * @param text
		 *            文字内容
		 * @param autoDisappearTime
		 *            自动消失的毫秒数
		 * @param left
		 * @param right
		 * @param top
		 * @param bottom
		 *            指定是否显示在上下左右各个位置
		 */
		void showH5MessageBoxToast(String text, long autoDisappearTime,
				boolean left, boolean right, boolean top, boolean bottom);

		/**
		 * 显示对话框样式的消息框
		 * 
		 * @param text
		 *            文字内容
		 * @param confirmButText
		 *            对话框上的按钮文字
		 * @param isConfirmStyles
		 *            各按钮是否为确认样式
		 * @param clickListeners
		 *            对话框上的按钮事件处理
		 * @param imageUrl
		 *            如果不为空，则使用卡通形象
		 */
		void showH5MessageBoxDialog(String text, String[] confirmButText,
				boolean isConfirmStyles[],
				View.OnClickListener[] clickListeners, String imageUrl);

		/**
		 * 隐藏消息框
		 */
		void hideH5MessageBox();

		/**
		 * 通知输入到的框区域，目的是这个输入框需要能够不被虚拟键盘遮挡住
		 * 
		 * @param elementRect
		 *            输入框区域
		 * @param pageHeight
		 *            输入框所在的页面的高度
		 */
		void notifyCurrentInputArea(RectF elementRect, int pageHeight);

		/**
		 * 截取指定区域，返回截图任务的taskId
		 * 
		 * @param jsScreenShotInfo
		 * @param scaleWidth
		 * @param scaleHeight
		 * @param pageWidth
		 * @param pageHeight
		 * @return
		 */
		String screenShot(JsScreenShotInfo jsScreenShotInfo, int scaleWidth,
				int scaleHeight, int pageWidth, int pageHeight);
	}

	/**
	 * Whitelist for sendEvent: only these eight event names may leave the page as PlayerEvent
	 * messages.
	 */
	public static class AddonEventFilter {
		/**
		 * 用户发起的事件列表
		 */
		private static final HashSet<String> STUDENT_EVENTS = new HashSet<String>();
		static {
			STUDENT_EVENTS.add("Submit");
			STUDENT_EVENTS.add("Vote");
			STUDENT_EVENTS.add("ExamProgress");
			STUDENT_EVENTS.add("ExamSubInfo");
			STUDENT_EVENTS.add("ExamStatusReport");
			STUDENT_EVENTS.add("SubmitDetail");
			STUDENT_EVENTS.add("Stuff");
			STUDENT_EVENTS.add("Comment");
		}

		/**
		 * Exact, case-sensitive lookup; for example "Submit" passes and "submit" is rejected.
		 */
		private static boolean allowSend(String eventName) {
			return STUDENT_EVENTS.contains(eventName);
		}
	}

}
