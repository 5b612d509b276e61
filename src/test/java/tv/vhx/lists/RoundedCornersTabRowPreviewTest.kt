/*
 * Renders the RoundedCornersTabRowPreview composable to a 200×100 PNG without a display. It
 * reaches the Compose Desktop preview facade through reflection, then samples three pixels to
 * check that the tab row fills the top and does not reach the bottom middle.
 */
package tv.vhx.lists

import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class RoundedCornersTabRowPreviewTest {
    /** Renders the preview as the IDE does, with no display. */
    @Test
    fun rendersTheTabRowAboveThePage() {
        val png = Class.forName("androidx.compose.desktop.ui.tooling.preview.runtime.NonInteractivePreviewFacade")
            .getMethod("render", String::class.java, Int::class.java, Int::class.java, Double::class.javaObjectType)
            .invoke(null, "tv.vhx.lists.RoundedCornersTabRowPreviewKt.RoundedCornersTabRowPreview", 200, 100, null)
        val image = ImageIO.read((png as ByteArray).inputStream())
        val primary = 0xFF6200EE.toInt()
        // Row 5 at both edges falls inside the tab row.
        assertEquals(primary, image.getRGB(0, 5))
        assertEquals(primary, image.getRGB(199, 5))
        // The point (100, 90) lies in the page below the row.
        assertNotEquals(primary, image.getRGB(100, 90))
    }
}
