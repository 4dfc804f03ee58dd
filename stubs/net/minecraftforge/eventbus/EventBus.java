// Stand-in for Forge's EventBus: keeps listeners in order and calls those whose event type the posted event is.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        // A lambda keeps no record of its event type: it is learned from the cast that fails on a wrong event.
        this.listeners.add(new Listener(null, null, listener));
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                throw new IllegalArgumentException("Method " + method + " must take exactly one Event");
            }
            // The priority and receiveCanceled settings of @SubscribeEvent are not read here,
            // unlike Forge.
            this.listeners.add(new Listener(parameters[0], method, statics ? null : target));
        }
    }

    @Override
    public boolean post(Event event) {
        // Listeners run in the order they were added and stop at the first cancel, whereas Forge
        // orders them by EventPriority and still calls those marked to receive canceled events.
        for (Listener listener : new ArrayList<>(this.listeners)) {
            if (event.isCanceled()) {
                break;
            }
            listener.call(event);
        }
        return event.isCanceled();
    }

    private static final class Listener {
        private final Class<?> eventType;
        private final Method method;
        private final Object target;
        private final Set<Class<?>> rejected = new HashSet<>();

        Listener(Class<?> eventType, Method method, Object target) {
            this.eventType = eventType;
            this.method = method;
            this.target = target;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        void call(Event event) {
            if (this.method != null) {
                if (!this.eventType.isInstance(event)) {
                    return;
                }
                try {
                    this.method.invoke(this.target, event);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(e.getCause());
                }
                return;
            }
            if (this.rejected.contains(event.getClass())) {
                return;
            }
            try {
                ((Consumer) this.target).accept(event);
            } catch (ClassCastException e) {
                StackTraceElement[] trace = e.getStackTrace();
                if (trace.length == 0 || !trace[0].getClassName().equals(Listener.class.getName())) {
                    throw e;
                }
                this.rejected.add(event.getClass());
            }
        }
    }
}
