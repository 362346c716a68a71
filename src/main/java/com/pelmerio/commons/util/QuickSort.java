package com.pelmerio.commons.util;

import java.util.Collections;
import java.util.List;

/**
 * Quicksort over indexed items; a subclass says how to compare and swap two of them.
 */
public abstract class QuickSort {

    protected abstract int getCount();
    protected abstract int compare(int i, int j);
    protected abstract void swap(int i, int j);

    public void sort() {
        sort(0,getCount()-1);
    }

    private void sort(int lo, int hi) {
        if(lo>=hi) {
            return;
        }
        // The middle item is the pivot, moved to hi while the range is partitioned
        swap((lo+hi)>>>1,hi);
        int store = lo;
        for(int i=lo; i<hi; i++) {
            if(compare(i,hi)<0) {
                swap(i,store++);
            }
        }
        swap(store,hi);
        sort(lo,store-1);
        sort(store+1,hi);
    }

    /**
     * Sorts a list of Comparable items in place.
     */
    public static class JavaList extends QuickSort {
        private List<?> list;
        public JavaList(List<?> list) {
            this.list = list;
        }
        @Override
        protected int getCount() {
            return list.size();
        }
        @Override
        @SuppressWarnings({ "unchecked", "rawtypes" })
        protected int compare(int i, int j) {
            return ((Comparable)list.get(i)).compareTo(list.get(j));
        }
        @Override
        protected void swap(int i, int j) {
            Collections.swap(list,i,j);
        }
    }
}
