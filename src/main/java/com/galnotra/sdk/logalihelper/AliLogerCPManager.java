/*
 * The game's (CP's) records in the SDK's log: raw logs, events with their values, and debug
 * logs with their level.
 */
package com.galnotra.sdk.logalihelper;

import java.util.List;
import java.util.Map;

public class AliLogerCPManager {

    private static final AliLogerCPManager INSTANCE = new AliLogerCPManager();

    public static AliLogerCPManager getInstance() {
        return INSTANCE;
    }

    public void cpReportLog(String tag, String content) {
        AliLogApplication.getInstance().upload("cp_log", AliLogApplication.fields("event", tag, "content", content), null);
    }

    /** The event with its values as event_value1, event_value2, … */
    public void cpReportEvents(String name, List<String> values) {
        Map<String, String> fields = AliLogApplication.fields("event", name);
        for (int i = 0; i < values.size(); i++) {
            fields.put("event_value" + (i + 1), values.get(i));
        }
        AliLogApplication.getInstance().upload("cp_event", fields, null);
    }

    public void gameCpReportLog(String tag, String message, int level) {
        AliLogApplication.getInstance().upload("cp_game_log",
                AliLogApplication.fields("event", tag, "content", message, "level", String.valueOf(level)), null);
    }
}
