/*
 * Wraps one parsed push message for subscribers; there is no setter, so the message is fixed at
 * construction.
 */
package cn.ixnolin.student.event;

import cn.ixnolin.student.model.JPushMessage;

/**
 * 收到推送消息事件，带着解析后的推送内容
 */
public class JPushEvent {

    private JPushMessage jPushMessage;

    public JPushEvent(JPushMessage jPushMessage) {
        this.jPushMessage = jPushMessage;
    }

    public JPushMessage getjPushMessage() {
        return jPushMessage;
    }
}
