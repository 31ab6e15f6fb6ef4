/*
 * Contract for adapters that supply a swipe layout id per position.
 */
package com.bm.surveyor.templates.swipe.interfaces;

public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);
    void notifyDatasetChanged();
}
