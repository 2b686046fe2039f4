// Stand-in for the com.baoyz swipemenulistview library: builds the menu of a row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
