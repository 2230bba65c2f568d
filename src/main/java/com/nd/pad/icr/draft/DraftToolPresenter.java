/*
 * Hosts the draft panel inside a container view and connects it to a message processor. create
 * inflates a layout holding a DraftView and a DraftButton, and wires them together with this
 * presenter as their processor and status listener. onReceive turns incoming events into drawing,
 * clearing or point queries, and replies and open/close notices go back through sendMessage to the
 * processor set by setProcessor. View work is posted to the view's message queue, and each posted
 * task rechecks its field for null because destroy may clear that field first.
 */
package com.nd.pad.icr.draft;

import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.pad.icr.plugins.Line;
import com.nd.pad.module.presenter.IPresenter;
import com.nd.pad.module.presenter.IProcessor;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftToolPresenter implements IPresenter, IProcessor,
		DraftStatusListener {
	private ViewGroup mContainer;
	/**
	 * Inflated layout added to mContainer; it is null before the first create task runs and after
	 * destroy's task runs.
	 */
	private ViewGroup DraftContainer;
	private DraftView mDraftView;
	private DraftButton mDraftButton;
	private IProcessor processor;
	
	
	/**
	 * Event names shared with the processor; each query event's reply uses the same name it
	 * arrived with.
	 */
	private static final String EVENT_DRAWLINE = "DCE_DrawLine";// 画笔画
	private static final String EVENT_GETPOINTS = "DCE_GetPoint";// 获取所有点
	private static final String EVENT_GETLINESBYPOINT = "DCE_GetLine";// 根据point选取line
	private static final String EVENT_OPENORCLOSE = "DraftCanvasEvent";// 打开和关闭事件


	@Override
	public void create(ViewGroup container, String initData) {
		this.mContainer = container;
		// Detaches listeners from any earlier views before a new layout is built, so old views no
		// longer call back into this presenter.
		destroySubView();
		mContainer.post(new Runnable() {
			@Override
			public void run() {
				if (DraftContainer != null) {
					mContainer.removeView(DraftContainer);
				}
				// Inflating with a null root ignores the layout's own root params, so explicit
				// MATCH_PARENT params are passed to addView instead.
				DraftContainer = (ViewGroup) LayoutInflater.from(
						mContainer.getContext()).inflate(
						R.layout.mod_draft_container, null);
				initViewInView();
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				mContainer.addView(DraftContainer, params);
			}
		});
	}

	/**
	 * Needs DraftContainer inflated; links the button and view both ways and makes this presenter
	 * the view's processor and status listener.
	 */
	private void initViewInView() {
		mDraftView = (DraftView) DraftContainer.findViewById(R.id.dv_draft_view);
		mDraftView.setProcessor(this);
		mDraftButton = (DraftButton) DraftContainer.findViewById(R.id.db_draft_button);
		mDraftButton.setDraftView(mDraftView);
		mDraftView.setDraftButton(mDraftButton);
		mDraftView.setDraftStatusListener(this);
	}

	@Override
	public void destroy() {
		// References are dropped at once, but the view is removed later, on the container's queue.
		destroySubView();
		if (mContainer != null) {
			mContainer.post(new Runnable() {
				@Override
				public void run() {
					if (DraftContainer != null) {
						mContainer.removeView(DraftContainer);
						DraftContainer = null;
					}
				}
			});
		}
	}

	private void destroySubView() {
		if (mDraftView != null) {
			mDraftView.setProcessor(null);
			mDraftView.setDraftButton(null);
			mDraftView.setDraftStatusListener(null);
			mDraftView = null;
		}
		if (mDraftButton != null) {
			mDraftButton.setDraftView(null);
			mDraftButton = null;
		}
	}

	@Override
	public void setVisibility(boolean visibility) {
		if (DraftContainer != null) {
			if (visibility) {
				DraftContainer.post(new Runnable() {
					@Override
					public void run() {
						if (DraftContainer != null) {
							DraftContainer.setVisibility(View.VISIBLE);
						}
					}
				});
			} else {
				DraftContainer.post(new Runnable() {
					@Override
					public void run() {
						if (DraftContainer != null) {
							DraftContainer.setVisibility(View.GONE);
						}
					}
				});
			}
		}
	}


	@Override
	public void onReceive(String eventName, String eventData) {
		// Dispatch is by exact event name; eventName must not be null, and unknown names are
		// ignored.
		if (eventName.equals("NativeDraft")) {
			nativeDraft(eventData);
		} else if (eventName.equals("DoClearAll")) {
			doClearAll();
		} else if (eventName.equals(EVENT_DRAWLINE)) {
			doDrawLine(eventData);
		} else if (eventName.equals(EVENT_GETPOINTS)) {
			doGetPoints();
		} else if (eventName.equals(EVENT_GETLINESBYPOINT)) {
			doGetLinesByPoint(eventData);
		}
	}

	private void doDrawLine(String data) {
		try {
			JSONObject jObject = new JSONObject(data);
			JSONObject beginObject = jObject.optJSONObject("beginPoint");
			JSONObject endObject = jObject.optJSONObject("endPoint");
			// Missing fields default to thickness 8, color 0 and toolType 1; DraftView skips
			// toolType 1 while in pen input mode.
			int thickness = jObject.optInt("thickness", 8);
			int color = jObject.optInt("color", 0);
			final int toolType = jObject.optInt("toolType", 1);

			// Both points must be present with numeric x and y values; a missing object or an
			// unparsable number throws an unchecked exception that the catch below does not
			// handle. For example {"x":"10","y":"20"} becomes PointF(10, 20).
			final PointF beginPoint = new PointF(Float.valueOf(beginObject.optString("x")), Float.valueOf(beginObject.optString("y")));
			final PointF endPoint = new PointF(Float.valueOf(endObject.optString("x")), Float.valueOf(endObject.optString("y")));

			final int tempThickness = thickness;
			final int tempColor = color;
				if (mDraftView != null) {
				mDraftView.post(new Runnable() {
					@Override
					public void run() {
						if (mDraftView != null) {
							mDraftView.doDrawLine(toolType, beginPoint, endPoint,
									tempThickness, tempColor);
						}
					}
				});
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private synchronized void doGetPoints() {
		try {
			// Replies with an array of x/y objects, e.g. [{"x":1.5,"y":2}]; with no DraftView or a
			// null point set, the reply is "{}".
			Set<PointF> points = mDraftView != null ? mDraftView.getSmartHandWriting().getPoints() : null;
			JSONArray pointsArray = null;
			JSONObject pObject = null;
			if (points != null) {
				pointsArray = new JSONArray();
				for (PointF p : points) {
					pObject = new JSONObject();
					pObject.put("x", p.x);
					pObject.put("y", p.y);
					pointsArray.put(pObject);
				}
				String pointsData = pointsArray.toString();
				sendMessage(EVENT_GETPOINTS, pointsData);
			} else {
				sendMessage(EVENT_GETPOINTS, "{}");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private synchronized void doGetLinesByPoint(String data) {
		try {
			// Expects {"point":{"x":..,"y":..}}; each matching line is returned as
			// {"beginPoint":{x,y},"endPoint":{x,y}}, and a missing point or DraftView gives "{}".
			JSONObject pObject = new JSONObject(data).optJSONObject("point");
			if(pObject != null && mDraftView != null) {
				PointF p = new PointF(Float.valueOf(pObject.optString("x")), Float.valueOf(pObject.optString("y")));
				List<Line> lines = mDraftView.getSmartHandWriting().getLinesByPoint(p);
				JSONArray lineArray = new JSONArray();
				JSONObject lineObject = null;
				JSONObject beginObject = null;
				JSONObject endObject = null;
				for (Line line : lines) {					
					lineObject = new JSONObject();
					beginObject = new JSONObject();
					endObject= new JSONObject();
					beginObject.put("x", line.getBeginPoint().x);
					beginObject.put("y", line.getBeginPoint().y);
					endObject.put("x", line.getEndPoint().x);
					endObject.put("y", line.getEndPoint().y);
					lineObject.put("beginPoint", beginObject);
					lineObject.put("endPoint", endObject);
					lineArray.put(lineObject);
				}
				String linesData = lineArray.toString();
				sendMessage(EVENT_GETLINESBYPOINT, linesData);
			}else {
				sendMessage(EVENT_GETLINESBYPOINT, "{}");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setProcessor(IProcessor processor) {
		this.processor = processor;
	}

	/**
	 * 响应从Native下发的主动笔记
	 * 
	 * @param data
	 */
	private void nativeDraft(String data) {
		try {
			JSONObject jData = new JSONObject(data);
			// optBoolean yields false for absent keys, so an empty object disables and hides the
			// button.
			final boolean enabled = jData.optBoolean("enabled");
			final String content = jData.optString("contentId");
			final boolean isButtonShow = jData.optBoolean("isButtonShow");
			// The container is only made visible here, never hidden.
			if (enabled && DraftContainer != null) {
				DraftContainer.post(new Runnable() {
					@Override
					public void run() {
						if (DraftContainer != null) {
							DraftContainer.setVisibility(View.VISIBLE);
						}
					}
				});
			}
			if (mDraftButton != null) {
				mDraftButton.post(new Runnable() {
					@Override
					public void run() {
						if (mDraftButton != null) {
							mDraftButton
									.nativeDraft(enabled, content, isButtonShow);
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void doClearAll() {
		if (mDraftView != null) {
			mDraftView.post(new Runnable() {
				@Override
				public void run() {
					if (mDraftView != null && mDraftView.getDialogListeners() != null) {
						// Runs the confirm listener (index 1) of the clear dialog directly, wiping
						// the handwriting and marking the page empty without asking.
						mDraftView.getDialogListeners()[1].onClick(null);
					}
				}
			});
		}		
	}

	@Override
	public void sendMessage(String eventName, String eventData) {
		if (processor != null) {
			processor.sendMessage(eventName, eventData);
		}
	}

	@Override
	public void onDraftClose() {
		if (processor != null) {
			// Sent when DraftView starts hiding, before its out-animation runs.
			processor.sendMessage(EVENT_OPENORCLOSE, "{\"isVisible\":false}");
		}
	}

	@Override
	public void onDraftShow() {
		if (processor != null) {
			processor.sendMessage(EVENT_OPENORCLOSE, "{\"isVisible\":true}");
		}
	}
}
