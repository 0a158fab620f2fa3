/*
 * Each call returns a new PushMessageProcessor bound to the given service.
 */
package com.talderex.push.processor;

import com.talderex.push.service.PushService;

public final class MessageProcessorFactory {
    public static MessageProcessor newProcessor(PushService service) {
        return new PushMessageProcessor(service);
    }
}
