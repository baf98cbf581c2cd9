package com.flurry.android.impl.analytics.proton.report;

/**
 * What set a pulse callback off: a logged event (the report then carries the event's data) or
 * the session. The ints are persisted, so existing numbers must not change.
 */
public enum TriggerType {
    EVENT(1),
    SESSION(2);

    private final int mValue;

    TriggerType(int value) {
        mValue = value;
    }

    /**
     * Returns null for any value that is not a trigger type's.
     */
    public static TriggerType getTriggerType(int value) {
        for (TriggerType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return null;
    }

    public int getValue() {
        return mValue;
    }
}
