/*
 * Keeps a last-in, first-out pool of views. obtain takes the most recently recycled view, or asks
 * the subclass's createView for a new one when the pool is empty, and recycle pushes a view back.
 */
package com.privolor.keyboard.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A pool of views: obtain hands out a recycled view, or a new one from createView when the pool is
 * empty.
 */
public abstract class ViewCache<T extends View> {
    private final Class<T> viewClass;
    private final Deque<T> pool = new ArrayDeque<>();

    public ViewCache(Class<T> viewClass) {
        this.viewClass = viewClass;
    }

    public abstract T createView(ViewGroup parent);

    public T obtain(ViewGroup parent) {
        T view = pool.poll();
        return view != null ? view : createView(parent);
    }

    public void recycle(T view) {
        // cast throws ClassCastException for a view that is not a T, so a view of the wrong type
        // fails here and never enters the pool.
        pool.push(viewClass.cast(view));
    }

    public int size() {
        return pool.size();
    }
}
