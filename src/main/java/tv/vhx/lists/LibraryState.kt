/*
 * Pairs the library's visible tabs with the index of the tab to open.
 */
package tv.vhx.lists

data class LibraryState(
    val activeTab: Int?,
    val tabs: List<ListsPagerAdapter.Tab>
)
