/*
 * Single-method callback that is handed a SwipeMenu to populate or configure.
 */
package cn.com.melvono.hiayi.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
