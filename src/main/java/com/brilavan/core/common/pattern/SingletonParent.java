/*
 * Keeps one lazily created instance per class, keyed by the Class object. Under the class lock,
 * the first request for a class builds the instance through its no-argument constructor, and every
 * later request returns the stored instance.
 */
package com.brilavan.core.common.pattern;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个子类一个实例
 */
public class SingletonParent {
    private static final Map<Class<?>, Object> instances = new HashMap<>();

    public static synchronized <T> T getInstance(Class<T> clazz) {
        Object instance = instances.get(clazz);
        if (instance == null) {
            try {
                java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
                // Allows private constructors, so a class can keep outside code from calling new
                // while still being created here.
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                // A class without a no-argument constructor, or one whose constructor throws,
                // fails here and nothing is stored, so the next call tries again.
                throw new IllegalStateException(e);
            }
            instances.put(clazz, instance);
        }
        return clazz.cast(instance);
    }
}
