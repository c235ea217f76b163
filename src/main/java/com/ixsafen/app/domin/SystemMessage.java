package com.ixsafen.app.domin;

/**
 * A system notice (系统通知) of the message centre. The list reply is the same one that carries
 * SalesPromotion entries; add_time is in seconds.
 */
public class SystemMessage {

    private String message_title;// 标题
    private String message_content;// 内容
    /**
     * Multiply by 1000 for milliseconds: 1600000000 s becomes 1600000000000 ms, past int range.
     */
    private long add_time;// 时间

    public String getMessage_title() {
        return message_title;
    }

    public String getMessage_content() {
        return message_content;
    }

    public long getAdd_time() {
        return add_time;
    }
}
