/*
 * A message with a subject, a body and a creation time. Only the time is transformed when read: it
 * is converted to Persian digits, while the stored value keeps its original digits.
 */
package com.syvelio.mobileapp.bean;

import leo.utils.string.StringUtils;

/**
 * A message for MessageListAdapterOLD. The date is returned with Persian digits.
 */
public class MessageBean {
    private String subject;
    private String content;
    private String createDateTime;

    public MessageBean(String subject, String content, String createDateTime) {
        this.subject = subject;
        this.content = content;
        this.createDateTime = createDateTime;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getConverterCreateDateTime() {
        return StringUtils.convertNumberToPersian(createDateTime);
    }
}
