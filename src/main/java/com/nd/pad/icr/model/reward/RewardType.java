package com.nd.pad.icr.model.reward;

/**
 * The reward items; a RewardRequest's item is one of their type strings.
 */
public enum RewardType {
    FLOWER("FLOWER"),
    THUMBS_UP("THUMBS_UP"),
    THANKS("THANKS");

    private final String type;

    RewardType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /** Whether the item names one of the rewards. */
    public static boolean isValid(String type) {
        for (RewardType rewardType : values()) {
            if (rewardType.type.equals(type)) {
                return true;
            }
        }
        return false;
    }
}
