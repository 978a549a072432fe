/*
 * Keeps one lazily created instance of T for each string tag, built with T's no-argument
 * constructor. Every method synchronizes on the registry, so concurrent get calls for the same tag
 * receive the same object.
 */
package com.galvavel.util;

import com.galvavel.util.log.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Registry<T> {

    private static final Logger logger = Logger.getLogger(Registry.class);

    private Class<T> classInstance;
	private HashMap<String, T> map;
	
	public Registry(Class<T> classInstance) {
		this.classInstance = classInstance;
		map = new HashMap<String, T>();
	}
	
	/**
	 * Creates and stores an instance on the first request for a tag. If creation fails, the error
	 * is logged and null is returned with nothing stored, so the next call for that tag tries
	 * again.
	 */
	public synchronized T get(String tag) {
		T result = map.get(tag);
		if (result == null) {
			try {
				// Class.newInstance needs an accessible no-argument constructor; otherwise one of
				// the exceptions below is logged.
				result = classInstance.newInstance();
				map.put(tag, result);
			} catch (InstantiationException e) {
                logger.error("Cannot instantiate" + classInstance, e);
			} catch (IllegalAccessException e) {
                logger.error("Cannot instantiate" + classInstance, e);
            }
		}
		return result;
	}
	
	/**
	 * A copy taken under the lock, so it can be iterated while other threads call get.
	 */
	public synchronized Set<Map.Entry<String, T>> getEntrySet() {
		return new HashSet<Map.Entry<String, T>>(map.entrySet());
	}

	public synchronized int size() {
		return map.size();
	}
}
