// Stand-in for the IntelliJ Platform.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.util.messages.MessageBus;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;

/** Holds services, created on first use with a constructor that takes this manager and/or its coroutine scope. */
public abstract class ComponentManager implements Disposable {
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<Class<?>, Class<?>> implementations = new HashMap<>();
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null));
    private final MessageBus messageBus = new MessageBus();

    public synchronized <T> void registerService(Class<T> serviceInterface, Class<? extends T> implementation) {
        implementations.put(serviceInterface, implementation);
    }

    public synchronized <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            // A class with no registered implementation is built itself here, where the platform
            // gives null for a service that is not registered.
            service = create(implementations.getOrDefault(serviceClass, serviceClass));
            services.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }

    private Object create(Class<?> implementation) {
        for (Constructor<?> constructor : implementation.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == CoroutineScope.class ? scope : types[i].isInstance(this) ? this : null;
                if (args[i] == null) break;
            }
            if (types.length == 0 || args[types.length - 1] != null) {
                try {
                    return constructor.newInstance(args);
                } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
            }
        }
        throw new IllegalStateException("No usable constructor in " + implementation);
    }

    public MessageBus getMessageBus() { return messageBus; }

    /** Ends the coroutine scope and disposes the services. */
    public void dispose() {
        CoroutineScopeKt.cancel(scope, null);
        synchronized (this) {
            for (Object service : services.values()) { if (service instanceof Disposable) ((Disposable) service).dispose(); }
        }
    }
}
