package com.mt.airad;

import java.lang.reflect.Field;

/**
 * Sets a private field of an object, looked up along its class chain.
 */
class ProgressBarReflector {
    /**
     * Walks from the object's own class up to Object, so the nearest declaration of the name wins.
     * Returns false when no class declares it or when the set fails, such as with a value of the
     * wrong type.
     */
    static boolean setField(Object object, String name, Object value) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(object, value);
                return true;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
