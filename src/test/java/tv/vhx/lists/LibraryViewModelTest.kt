/*
 * Checks which tabs LibraryViewModel offers and which tab it opens on. It mocks the connectivity
 * check, the offline video count and page one of purchases. Each test starts online, with no
 * offline videos and a page one that holds only SVOD products. open subscribes to state, waits for
 * a settle condition and a pass of the Swing event queue, then returns the current state.
 */
package tv.vhx.lists

import androidx.lifecycle.viewModelScope
import io.mockk.clearMocks
import io.mockk.every
import io.mockk.mockkObject
import io.mockk.unmockkAll
import io.mockk.verify
import io.reactivex.Single
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import javax.swing.SwingUtilities
import kotlinx.coroutines.flow.launchIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.vhx.api.client.Page
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.product.Product
import tv.vhx.controllers.UserController
import tv.vhx.lists.ListsPagerAdapter.Tab.MY_LIST
import tv.vhx.lists.ListsPagerAdapter.Tab.OFFLINE
import tv.vhx.lists.ListsPagerAdapter.Tab.PURCHASES
import tv.vhx.util.ConnectivityHelper

class LibraryViewModelTest {
    /**
     * Both fields are read before init runs, so mockkObject wraps these exact instances.
     */
    private val offline = VimeoOTTApiClient.offlineContentApi
    private val purchases = UserController.purchasesManager!!

    init {
        mockkObject(ConnectivityHelper, UserController, offline, purchases)
        every { ConnectivityHelper.hasNetworkAccess } returns true
        every { offline.countOfflineVideos() } returns Single.just(0)
        pageOne("SVOD")
    }

    @After
    fun unmock() = unmockkAll()

    private fun pageOne(vararg types: String) {
        // Stubs only page 1, with one product for each type string given.
        every { purchases.items(1) } returns Single.just(Page(types.map(::Product)))
    }

    /** Returns the state of the opened screen once [settled] returns. */
    private fun open(
        viewModel: LibraryViewModel = LibraryViewModel(),
        settled: () -> Unit = { verify(timeout = 5000) { purchases.items(1) } }
    ): LibraryState {
        // Clears the recorded calls but keeps the stubbed answers, so settled verifies only the
        // calls made by this opening.
        clearMocks(ConnectivityHelper, purchases, answers = false)
        viewModel.state.launchIn(viewModel.viewModelScope)
        settled()
        // An empty invokeAndWait returns only after the events already queued on the Swing thread
        // have run.
        SwingUtilities.invokeAndWait { }
        return viewModel.state.value
    }

    @Test
    fun opensOnPurchasesForANonSubscriberWithATvodOnPageOne() {
        pageOne("SVOD", "TVOD")
        // The non-subscriber has a TVOD product, so purchases appears and is active at index 2.
        assertEquals(LibraryState(2, listOf(MY_LIST, OFFLINE, PURCHASES)), open())
    }

    @Test
    fun opensWithoutPurchasesOnMyListForASubscriberAndOnOfflineWithoutNetwork() {
        // With an SVOD-only page one there is no purchases tab and no active tab.
        assertEquals(LibraryState(null, listOf(MY_LIST, OFFLINE)), open())
        pageOne("TVOD")
        every { UserController.isSubscriber() } returns true
        // A subscriber with a TVOD product gets the tab but opens on MY_LIST.
        assertEquals(LibraryState(0, listOf(MY_LIST, OFFLINE, PURCHASES)), open())

        every { ConnectivityHelper.hasNetworkAccess } returns false
        every { offline.countOfflineVideos() } returns Single.just(3)
        // Offline with 3 downloads, the screen opens on OFFLINE; settling waits for the
        // connectivity check, because purchases is never requested.
        assertEquals(LibraryState(1, listOf(MY_LIST, OFFLINE)), open { verify(timeout = 5000) { ConnectivityHelper.hasNetworkAccess } })
        verify(exactly = 0) { purchases.items(any()) }
    }

    @Test
    fun refreshPurchaseTabFollowsPageOneAndKeepsTheTabsOnAFailingRequest() {
        val viewModel = LibraryViewModel()
        // The latch opens when the view model prints the failure, which shows that the error has
        // been handled.
        val failure = Failure(CountDownLatch(1))
        every { offline.countOfflineVideos() } returns Single.error(failure)
        assertEquals(LibraryState(null, listOf(MY_LIST, OFFLINE)), open(viewModel) { assertTrue(failure.printed.await(5, SECONDS)) })
        // Refreshes on the Swing thread, then reads the tabs right after.
        val resumed = {
            SwingUtilities.invokeAndWait(viewModel::refreshPurchaseTab)
            viewModel.state.value.tabs
        }
        pageOne("TVOD")
        assertEquals(listOf(MY_LIST, OFFLINE, PURCHASES), resumed())
        // A thrown request keeps the purchases tab that was already shown.
        every { purchases.items(1) } throws Failure(CountDownLatch(1))
        assertEquals(listOf(MY_LIST, OFFLINE, PURCHASES), resumed())
        pageOne("SVOD")
        assertEquals(listOf(MY_LIST, OFFLINE), resumed())
    }
}

/** Tells when it is printed; its constructor keeps coroutines from copying it. */
private class Failure(val printed: CountDownLatch) : IOException() {
    /**
     * Counts down instead of printing, so tests can wait for the report.
     */
    override fun printStackTrace() = printed.countDown()
}
