package com.brivonia.app.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Event posted on {@link EventBus}: a type (group) and a code within it, with optional extras.
 */
public class EventMessage {
    private final int type;
    private final int code;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, Object> data = new HashMap<>();

    public EventMessage(int type, int code) {
        this.type = type;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
