/*
 * Passes on only the update events whose ids appear in eventIds, splitting each one into onSuccess
 * or onFailure, which subclasses override.
 */
package com.galnotra.sdk;

import java.util.Map;

/**
 * 监听某些消息
 * 
 */
public class FilteredUpdateListener extends UpdateListener {

    public int[] eventIds;

    public FilteredUpdateListener(int[] eventIds) {
        this.eventIds = eventIds;
    }
    @Override
    public final void onUpdate(int eventId, Object[] data) {
        boolean listened = false;
        // A null or empty eventIds array filters out every event.
        if(!(eventIds == null || eventIds.length == 0)){
            for (int listenedId : eventIds) {
                if (eventId == listenedId) {
                    listened = true;
                    break;
                }
            }
        }else{
            return;
        }
        if(!listened){
            return;
        }
        // Expects data as Boolean success, Integer code, then a Map of params; a null or shorter
        // array is dropped silently, and other element types fail the casts.
        if (data != null && data.length >= 3) {
            boolean result = (Boolean) data[0];
            int errorCode = (Integer) data[1];
            Map<String, String> params = (Map<String, String>) data[2];
            if (result) {
                onSuccess(eventId, errorCode, params);
            }else{
                onFailure(eventId,errorCode,params);
            }
        }
    }
    
    public void onSuccess(int eventId, int statusCode, Map<String, String> param) {
    }

    public void onFailure(int eventId, int errorCode, Map<String, String> param) {
    }
}
