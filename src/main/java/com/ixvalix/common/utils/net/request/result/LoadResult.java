/*
 * All four fields are final and there are only getters, so a result cannot be changed after it is
 * built.
 */
package com.ixvalix.common.utils.net.request.result;

/**
 * Result of one request: the caller's request id, the error code (0 on success), the message and the data.
 */
public class LoadResult {

    private final int requestId;
    private final int errorCode;
    private final String message;
    /**
     * Declared as Object, so callers cast to the type they expect for their request id.
     */
    private final Object data;

    public LoadResult(int requestId, int errorCode, String message, Object data) {
        this.requestId = requestId;
        this.errorCode = errorCode;
        this.message = message;
        this.data = data;
    }

    public int getRequestId() {
        return requestId;
    }

    /**
     * Returns the same request id as getRequestId.
     */
    public int getRequestType() {
        return requestId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
