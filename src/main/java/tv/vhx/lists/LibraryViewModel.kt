/*
 * Holds the library screen's tab list and selected tab index as a state flow. When collection
 * starts, it counts offline videos: with downloads and no network it selects OFFLINE and stops.
 * Otherwise it checks the first purchases page for a TVOD product, then adds or removes PURCHASES
 * and picks PURCHASES for non-subscribers or MY_LIST for subscribers. Later, refreshPurchaseTab
 * re-runs only the purchases check and changes the tab list but never the selection.
 */
package tv.vhx.lists

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.product.ProductType
import tv.vhx.api.models.product.type
import tv.vhx.controllers.UserController
import tv.vhx.util.ConnectivityHelper

class LibraryViewModel : ViewModel() {
    private val _state = MutableStateFlow(
        LibraryState(
            activeTab = null,
            tabs = arrayListOf(
                ListsPagerAdapter.Tab.MY_LIST,
                ListsPagerAdapter.Tab.OFFLINE
            )
        )
    )

    /**
     * Remembers the running refresh so refreshPurchaseTab ignores calls while it is still active.
     */
    private var refreshPurchaseTabJob: Job? = null

    /**
     * With WhileSubscribed(5000), onStart runs on the first subscriber and again after subscribers
     * have been gone for over five seconds, so the offline and purchase checks can repeat. An
     * error is printed and the flow falls back to emitting _state directly.
     */
    val state: StateFlow<LibraryState> = _state
        .onStart {
            val offlineVideos = withContext(Dispatchers.IO) {
                VimeoOTTApiClient.offlineContentApi.countOfflineVideos().await()
            }

            // Without a connection, open the offline tab when there is downloaded content
            if (offlineVideos > 0 && !ConnectivityHelper.hasNetworkAccess) {
                _state.update { current ->
                    current.copy(
                        activeTab = current.tabs.indexOf(ListsPagerAdapter.Tab.OFFLINE)
                    )
                }

                // Returning here skips the purchases check, so the chosen offline tab is not
                // overwritten.
                return@onStart
            }

            if (hasPurchases()) {
                _state.update { current ->
                    val tabs = if (ListsPagerAdapter.Tab.PURCHASES in current.tabs) {
                        current.tabs
                    } else {
                        current.tabs + ListsPagerAdapter.Tab.PURCHASES
                    }

                    // Example: with tabs [MY_LIST, OFFLINE, PURCHASES], a non-subscriber gets
                    // index 2 and a subscriber falls back to MY_LIST's index 0.
                    current.copy(
                        activeTab = tabs.indexOf(ListsPagerAdapter.Tab.PURCHASES)
                            .takeUnless { UserController.isSubscriber() || it == -1 }
                            ?: tabs.indexOf(ListsPagerAdapter.Tab.MY_LIST),
                        tabs = tabs
                    )
                }
            } else {
                // Subtracting an absent tab leaves the list as it was, and activeTab is left
                // untouched.
                _state.update { current ->
                    current.copy(
                        tabs = current.tabs - ListsPagerAdapter.Tab.PURCHASES
                    )
                }
            }
        }
        .catch { it.printStackTrace(); emitAll(_state) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), _state.value)

    /**
     * Only the first page is checked, so a TVOD product on a later page is not found; a missing
     * manager, request or page gives false.
     */
    private suspend fun hasPurchases(): Boolean {
        val purchasesManager = UserController.purchasesManager ?: return false
        val page = (purchasesManager.items(1) ?: return false).await()
        return page?.items?.any { it.type == ProductType.TVOD } ?: false
    }

    fun refreshPurchaseTab() {
        val job = refreshPurchaseTabJob
        if (job != null && job.isActive) {
            return
        }

        refreshPurchaseTabJob = viewModelScope.launch {
            // update retries its lambda if _state changed meanwhile, and each retry calls
            // hasPurchases again.
            _state.update {
                try {
                    val hasPurchases = hasPurchases()

                    when {
                        hasPurchases && ListsPagerAdapter.Tab.PURCHASES !in it.tabs -> {
                            it.copy(
                                tabs = it.tabs + ListsPagerAdapter.Tab.PURCHASES
                            )
                        }
                        !hasPurchases -> {
                            it.copy(
                                tabs = it.tabs - ListsPagerAdapter.Tab.PURCHASES
                            )
                        }
                        else -> it
                    }
                } catch (e: Exception) {
                    // On failure the current state is returned unchanged.
                    e.printStackTrace()
                    it
                }
            }
        }
    }
}
