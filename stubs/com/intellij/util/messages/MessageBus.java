// Stand-in for the IntelliJ Platform.
package com.intellij.util.messages;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each call on a topic's publisher to every handler subscribed to the topic, on the caller's thread. */
public class MessageBus {
    private final Map<Topic<?>, List<Object>> handlers = new ConcurrentHashMap<>();

    public <L> L syncPublisher(Topic<L> topic) {
        Class<L> type = topic.getListenerClass();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            for (Object handler : handlers.getOrDefault(topic, List.of())) {
                try {
                    method.invoke(handler, args);
                } catch (InvocationTargetException e) { throw e.getCause(); }
            }
            return null;
        }));
    }

    public MessageBusConnection connect() { return new MessageBusConnection(this); }

    <L> void subscribe(Topic<L> topic, L handler) {
        handlers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
    }
}
