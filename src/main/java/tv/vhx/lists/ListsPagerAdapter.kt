/*
 * Lists the kinds of library tab, and the window shows their names as labels.
 */
package tv.vhx.lists

class ListsPagerAdapter {
    enum class Tab {
        MY_LIST,
        OFFLINE,
        PURCHASES
    }
}
