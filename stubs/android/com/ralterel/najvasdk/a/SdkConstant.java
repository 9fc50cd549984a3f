// Stand-in for the push SDK's enum SdkConstant: click types carried in the notification intent
// and the names of the SDK's files under filesDir/ralterelFileDir.
package com.ralterel.najvasdk.a;

public enum SdkConstant {
    BUTTON_CLICK_TYPE("button_click"),
    ORIGINAL_CLICK_TYPE("original_click"),
    RALTEREL_COOKIE_FILE_NAME("ralterel_cookie"),
    CLICK_LOGS_FILE_NAME("click_logs"),
    BUTTON_CLICK_LOGS_FILE_NAME("button_click_logs");

    private final String value;

    SdkConstant(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
