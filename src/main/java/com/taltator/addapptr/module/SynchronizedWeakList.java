/*
 * Keeps elements through weak references so that being listed never keeps them alive, with every
 * operation locked on the list instance. add wraps the element in a new reference. size first
 * purges entries whose referent was collected, so the count can drop between calls and earlier
 * indices may shift. get can still return null if an entry cleared after that purge, and
 * remove(Object) matches live elements by equals while skipping cleared ones.
 */
package com.taltator.addapptr.module;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;

/**
 * Implements a synchronized list of weak references, items contained in this list
 * are not retained hence they may be garbage collected. Null values may occur.
 */
public final class SynchronizedWeakList<E> extends AbstractList<E> {
    /**
     * Read and changed only inside blocks synchronized on this list, which is what keeps add,
     * purge and remove from interleaving.
     */
    private volatile ArrayList<WeakReference<E>> items = new ArrayList<>();

    @Override
    public void add(int index, E object) {
        synchronized (this) {
            items.add(index, new WeakReference<>(object));
        }
    }

    @Override
    public int size() {
        synchronized (this) {
            // Purging here means the count reflects only entries still alive at this moment, and
            // AbstractList iteration, which calls size, sees that trimmed length.
            clearReleased();
            return items.size();
        }
    }

    @Override
    public E get(int index) {
        synchronized (this) {
            final E object = items.get(index).get();
            if (object == null && Logger.isLoggable(Log.INFO)) {
                Logger.i(this, "returning null value, reference for index: " + index + " has been cleared");
            }
            return object;
        }
    }

    private void clearReleased() {
        synchronized (this) {
            // Dead references are gathered first and removed afterwards, because removing inside
            // the for-each would throw ConcurrentModificationException.
            final ArrayList<WeakReference<E>> referencesToClear = new ArrayList<>();
            for (WeakReference<E> item : items) {
                if (item.get() == null) {
                    referencesToClear.add(item);
                }
            }
            for (int i = 0; i < referencesToClear.size(); i++) {
                // WeakReference keeps Object's identity equals, so this removes that exact
                // reference object and never a different entry.
                items.remove(referencesToClear.get(i));
            }
        }
    }

    @Override
    public boolean remove(Object object) {
        synchronized (this) {
            // Reading the size once is enough, since the loop returns right after the only removal
            // it makes.
            final int size = items.size();
            for (int i = 0; i < size; i++) {
                final E item = items.get(i).get();
                if (item == null) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.i(this, "Found cleared reference at index " + i);
                    }
                    // Cleared entries are left in place here; only size purges them.
                    continue;
                }
                if (item.equals(object)) {
                    items.remove(i);
                    return true;
                }
            }
        }
        return false;
    }
}
