/*
 * Builds a tree: each item can hold child items of the same type in content, so menus and tools
 * nest to any depth.
 */
package com.nd.pad.icr.model.toolbox;

import java.util.List;
import java.util.Map;

/**
 * A toolbox menu item or tool (toolbox.json, tool.json), as sent to the toolbox.
 */
public class ToolItemEntity {
    private String key;
    private String name;
    private String icon;
    private String disableIcon;
    /**
     * The map is stored and returned as given, not copied; it is null until set.
     */
    private Map<String,String> i18n;
    /**
     * Child items of this same type; when unset it is null rather than empty, so code walking the
     * tree must check for null before iterating.
     */
    private List<ToolItemEntity> content;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDisableIcon() {
        return disableIcon;
    }

    public void setDisableIcon(String disableIcon) {
        this.disableIcon = disableIcon;
    }

    public Map<String,String> getI18n() {
        return i18n;
    }

    public void setI18n(Map<String,String> i18n) {
        this.i18n = i18n;
    }

    public List<ToolItemEntity> getContent() {
        return content;
    }

    public void setContent(List<ToolItemEntity> content) {
        this.content = content;
    }
}
