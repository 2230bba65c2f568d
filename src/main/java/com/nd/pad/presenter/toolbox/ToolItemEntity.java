/*
 * Describes one toolbox button with plain fields. A group holds its child buttons in content, and
 * because each child is the same type, one class describes a whole tree of buttons; every field is
 * null until set.
 */
package com.nd.pad.presenter.toolbox;

import java.util.List;

/**
 * A toolbox button: its key, label, type, icon files and, for a group, its child buttons.
 */
public class ToolItemEntity {
    private String key;
    private String name;
    private String type;
    private String icon;
    private String disableIcon;
    /**
     * Null for a plain button unless it is set. Each child is itself a ToolItemEntity, so groups
     * can nest inside groups.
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public List<ToolItemEntity> getContent() {
        return content;
    }

    public void setContent(List<ToolItemEntity> content) {
        this.content = content;
    }
}
