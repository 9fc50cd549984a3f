// Stand-in for the push SDK's enum ApiEndpoint: the click-log URLs, under the server named by the
// system property "ralterel.server" (read at each call).
package com.ralterel.najvasdk.a;

public enum ApiEndpoint {
    CLICK_LOG("/notification/click-log/"),
    BUTTON_CLICK_LOG("/notification/button-click-log/");

    private static final String DEFAULT_SERVER = "https://push.ralterel.example";

    private final String path;

    ApiEndpoint(String path) {
        this.path = path;
    }

    public String getUrl() {
        String base = System.getProperty("ralterel.server", DEFAULT_SERVER);
        if (base.endsWith("/"))
            base = base.substring(0, base.length() - 1);
        return base + path;
    }
}
