/*
 * Shows a desktop window whose tab row follows the view model's state, collected as Compose state
 * so that each new state recomposes the window. A null active tab counts as index 0. Each
 * lifecycle resume asks the view model to refresh the purchases tab.
 */
package tv.vhx.lists

import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.lifecycle.compose.LifecycleResumeEffect

/** Like a pager, the Library window selects the last tab when activeTab is past it. */
fun main() {
    val viewModel = LibraryViewModel()
    application {
        Window(onCloseRequest = ::exitApplication, title = "Library") {
            val state by viewModel.state.collectAsState()
            // For example, with tabs [MY_LIST, OFFLINE] and a null activeTab, the index is 0.
            val selectedTabIndex = (state.activeTab ?: 0).coerceAtMost(state.tabs.lastIndex)
            // The refresh runs on every resume, and the pause callback does nothing.
            LifecycleResumeEffect(viewModel) {
                viewModel.refreshPurchaseTab()
                onPauseOrDispose { }
            }
            // Keying on the tab list rebuilds the tab row whenever the list changes, instead of
            // reusing the row built for the old list.
            key(state.tabs) {
                TabRow(
                    selectedTabIndex = selectedTabIndex
                ) {
                    state.tabs.forEachIndexed { index, tab ->
                        Tab(
                            selected = index == selectedTabIndex,
                            onClick = { },
                            text = { Text(text = tab.name) }
                        )
                    }
                }
            }
        }
    }
}
