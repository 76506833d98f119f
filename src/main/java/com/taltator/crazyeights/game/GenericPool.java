/*
 * Reuses objects made by an Allocator: acquire hands out a free object or allocates one, and
 * release moves it back to the free list. Both are synchronized, so one pool can be shared across
 * threads.
 */
package com.taltator.crazyeights.game;

import android.util.Log;

import java.util.ArrayList;

public final class GenericPool<T> {
	
	private static final String TAG = "GenericPool";

	private ArrayList<T> freeObjects;
	private ArrayList<T> usedObjects;
	private Allocator<T> allocator;
	
	public GenericPool(Allocator<T> allocator) {
		this.allocator = allocator;
		freeObjects = new ArrayList<T>(5);
		usedObjects = new ArrayList<T>(5);
	}
	
	public synchronized T acquire() {
		T object;
		int lastIndex = freeObjects.size() - 1;
		if (lastIndex >= 0) {
			// Taking the last element avoids shifting the list.
			object = freeObjects.remove(lastIndex);
			usedObjects.add(object);
		}
		else {
			// allocate a new object
			object = allocator.make();
			usedObjects.add(object);
			Log.d(TAG, String.format("Allocating %s#%x", object.getClass().getSimpleName(), object.hashCode()));
		}
		return object;
	}
	
	public synchronized void release(T object) {
		// Throws for an object not acquired from this pool or already released.
		if (!usedObjects.remove(object)) {
			throw new RuntimeException("Object is not managed by the pool.");
		}
		freeObjects.add(object);
	}
	
}
