/*
 * Turns a JSON command into a description of a message box: a close request, a common dialog with
 * up to two buttons, or a gray toast-style box with a timeout and a screen position. The
 * constructor is private, so createFromJsonObject is the only way to build one. It sets every
 * field once, and no setters exist. An unknown keyword, or a required key that is missing or of
 * the wrong type, makes it return null rather than a partial request.
 */
package com.nd.pad.icr.ui;

import com.nd.pad.icr.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoxRequest {
    private boolean isOpen;
    private String html;
    private String text;
    private String imageUrl;
    private boolean isToastStyle;
    private boolean isLeft = false;
    private boolean isRight = false;
    private boolean isTop = false;
    private boolean isBottom = false;
    /**
     * Stays -1 unless a gray request gives a timeout.
     */
    private long autoDisappearTime = -1;

    /**
     * Stays null for close and gray requests, and for a common request with no or an empty button
     * array; otherwise it holds one or two entries.
     */
    private ButtonDescription[] buttons;

    private MessageBoxRequest() {
    }

    /**
     * Reads "item" first. "close" returns at once with isOpen false and every other field at its
     * default, while "open" requires a "value" object. Returns null for a null argument, an
     * unknown item or type, or any JSONException, such as a missing item, value or layout key.
     */
    public static MessageBoxRequest createFromJsonObject(JSONObject jo) {
        try {
            if (jo != null) {
                MessageBoxRequest mbr = new MessageBoxRequest();
                String item = jo.getString("item");
                if ("close".equals(item)) {
                    mbr.isOpen = false;
                    return mbr;
                } else if ("open".equals(item)) {
                    mbr.isOpen = true;

                    JSONObject jsonObject = jo.getJSONObject("value");
                    // When html or text is absent, optString yields an empty string, while img
                    // falls back to null.
                    mbr.html = jsonObject.optString("html");
                    mbr.text = jsonObject.optString("text");
                    mbr.imageUrl = jsonObject.optString("img",null);

                    // A missing type counts as common.
                    String type = jsonObject.optString("type","common");
                    if ("common".equals(type)) {
                        mbr.isToastStyle = false;
                        JSONArray button = jsonObject.optJSONArray("button");
                        if (button != null) {
                            int size = button.length();
                            // Extra buttons are dropped: an array of three yields only buttons[0]
                            // and buttons[1].
                            if (size > 2) {
                                size = 2;
                            }
                            if (size > 0) {
                                mbr.buttons = new ButtonDescription[size];
                                for (int i = 0; i < size; ++i) {
                                    ButtonDescription bd = new ButtonDescription();
                                    JSONObject buttonData = button.getJSONObject(i);
                                    String style = buttonData.optString("style","default");
                                    if ("default".equals(style)) {
                                        bd.isConfirm = false;
                                    } else if ("primary".equals(style)) {
                                        bd.isConfirm = true;
                                    } else {
                                        LogUtils.w("Invalid style " + style);
                                        // One bad style discards the whole request, including
                                        // buttons already parsed.
                                        return null;
                                    }

                                    bd.html = buttonData.optString("html");
                                    bd.text = buttonData.optString("text");

                                    String target = buttonData.optString("target");
                                    // Any other target, including a missing one, leaves
                                    // sendToNative false.
                                    bd.sendToNative = "native".equals(target);

                                    JSONObject callback = buttonData.optJSONObject("callback");
                                    // A callback must carry both eventName and eventData, or the
                                    // thrown JSONException makes the whole result null. eventData
                                    // is kept as its JSON text.
                                    if (callback != null) {
                                        bd.eventName = callback.getString("eventName");
                                        bd.eventData = callback.getJSONObject("eventData").toString();
                                    }

                                    mbr.buttons[i] = bd;
                                }
                            }
                        } else {
                            // A common box without buttons is still returned, with buttons left
                            // null.
                            LogUtils.w("No button found, is it true?");
                        }

                        return mbr;
                    } else if ("gray".equals(type)) {
                        mbr.isToastStyle = true;
                        mbr.autoDisappearTime = jsonObject.optLong("timeout", -1);
                        // The layout needs at least two entries, or getString throws and null is
                        // returned. Order does not matter: ["bottom","left"] and ["left","bottom"]
                        // both set isLeft and isBottom.
                        JSONArray layout = jsonObject.getJSONArray("layout");
                        String first = layout.getString(0);
                        String second = layout.getString(1);

                        // If both left and right appear, left wins, and top likewise wins over
                        // bottom. A layout naming neither side of a pair leaves both of its flags
                        // false.
                        if ("left".equals(first)
                                || "left".equals(second)) {
                            mbr.isLeft = true;
                        } else if ("right".equals(first)
                                || "right".equals(second)) {
                            mbr.isRight = true;
                        }

                        if ("top".equals(first)
                                || "top".equals(second)) {
                            mbr.isTop = true;
                        } else if ("bottom".equals(first)
                                || "bottom".equals(second)) {
                            mbr.isBottom = true;
                        }

                        return mbr;
                    } else {
                        LogUtils.w("Invalid type " + type);
                    }
                } else {
                    LogUtils.w("Invalid item " + item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public String getHtml() {
        return html;
    }

    public String getText() {
        return text;
    }

    public boolean isToastStyle() {
        return isToastStyle;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public boolean isRight() {
        return isRight;
    }

    public boolean isTop() {
        return isTop;
    }

    public boolean isBottom() {
        return isBottom;
    }

    public long getAutoDisappearTime() {
        return autoDisappearTime;
    }

    public ButtonDescription[] getButtons() {
        return buttons;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Holds one parsed button. isConfirm is true only for the primary style, and eventName and
     * eventData stay null when the button had no callback.
     */
    public static class ButtonDescription{
        private String html;
        private String text;
        private boolean isConfirm;
        private String eventName;
        private String eventData;
        private boolean sendToNative;

        public String getHtml() {
            return html;
        }

        public String getText() {
            return text;
        }

        public String getEventName() {
            return eventName;
        }

        public String getEventData() {
            return eventData;
        }

        public boolean isConfirm() {
            return isConfirm;
        }

        public boolean isSendToNative() {
            return sendToNative;
        }
    }
}
