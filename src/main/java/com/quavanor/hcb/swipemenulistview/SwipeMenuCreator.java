package com.quavanor.hcb.swipemenulistview;

/**
 * Creates a swipe menu.
 */
public interface SwipeMenuCreator {

    /**
     * In this function, add items to the menu.
     */
    public void create(SwipeMenu menu);

}
