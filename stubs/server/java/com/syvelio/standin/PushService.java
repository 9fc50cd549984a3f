// Stand-in server: the push service's click log.
package com.syvelio.standin;

import org.json.JSONArray;
import org.json.JSONObject;

class PushService {

    private static final String COOKIE = "ralterel_id";

    static void register(final StandInServer s) {
        s.on("click-log", clickLog(s, false));
        s.on("button-click-log", clickLog(s, true));
    }

    /**
     * Records a tap on a notification the site sent (or on one of its buttons) under the device's
     * token; a device without one is given a new token in a cookie.
     */
    private static StandInServer.Handler clickLog(final StandInServer s, final boolean button) {
        return new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject answer = new JSONObject().put("status", "rejected");
                JSONObject notification = s.row("pushNotifications", "notificationId", r.param("notification_id"));
                if (notification == null || !notification.getString("websiteId").equals(r.param("website_id"))
                        || !notification.getString("apiKey").equals(r.param("api_key")))
                    return answer;
                if (button && !contains(notification.getJSONArray("buttons"), r.param("button_id")))
                    return answer;
                String token = r.param("ralterel_token");
                String cookie = r.headers.get("Cookie");
                if (token == null && cookie != null && cookie.startsWith(COOKIE + "="))
                    token = cookie.substring(COOKIE.length() + 1).replace(";", "").trim();
                if (token == null) {
                    token = "device-" + (s.table("pushClicks").length() + 1);
                    r.answerHeaders.put("Set-Cookie", COOKIE + "=" + token + "; Path=/");
                }
                s.table("pushClicks").put(new JSONObject().put("notificationId", notification.get("notificationId"))
                        .put("buttonId", button ? r.param("button_id") : JSONObject.NULL).put("token", token));
                return answer.put("status", "recorded");
            }
        };
    }

    private static boolean contains(JSONArray values, String value) {
        for (int i = 0; i < values.length(); i++)
            if (String.valueOf(values.opt(i)).equals(value))
                return true;
        return false;
    }
}
