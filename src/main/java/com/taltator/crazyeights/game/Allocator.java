package com.taltator.crazyeights.game;

/**
 * Makes new objects for a GenericPool.
 */
public interface Allocator<T> {
	T make();
}
