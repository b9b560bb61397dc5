// Small working stand-in for the SwipeMenuListView library, written from the app's calls.
package com.baoyz.swipemenulistview;

/** Fills the menu that a row of a {@link SwipeMenuListView} reveals when swiped left. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
