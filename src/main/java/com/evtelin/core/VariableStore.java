/*
 * String variables are kept as a map plus a list of names in first-insertion order, which toString
 * follows. Each collection has its own lock, and clear releases the list's lock before taking the
 * map's.
 */
package com.evtelin.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class VariableStore implements Serializable {
    public final Map<String, String> values = new Hashtable<>();
    public final List<String> keys = new ArrayList<>();

    public void clear() {
        synchronized (keys) {
            keys.clear();
        }
        synchronized (values) {
            values.clear();
        }
    }

    /**
     * Copies in the other store's insertion order. Each pair goes through put, so values already
     * here are overwritten and null values are skipped.
     */
    public void addAll(VariableStore storeToAdd) {
        if (storeToAdd != null) {
            for (int i = 0; i < storeToAdd.keys.size(); i++) {
                String name = storeToAdd.keys.get(i);
                put(name, storeToAdd.get(name));
            }
        }
    }

    /**
     * A null name or value is ignored. Example: put("a","1") then put("a","2") leaves the keys
     * list as [a] and the value as "2", so the list holds no duplicates.
     */
    public void put(String name, String value) {
        if (name != null && value != null) {
            synchronized (keys) {
                if (!keys.contains(name)) keys.add(name);
            }
            synchronized (values) {
                values.put(name, value);
            }
        }
    }

    public String get(String name) {
        if (name == null) { return null; }
        synchronized (values) {
            return values.get(name);
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("Vars:\n");
        synchronized (values) {
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                // Each entry becomes a line of the form "(name: value)" under the "Vars:" header.
                result.append("(").append(key).append(": ").append(get(key)).append(")").append("\n");
            }
        }
        return result.toString();
    }
}
