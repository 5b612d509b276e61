/*
 * Android Studio preview of a Material TabRow inside a Surface, with index 0 selected but its
 * single "Tab" tab marked unselected and a click handler that does nothing.
 */
package tv.vhx.lists

import androidx.compose.material.Surface
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
private fun RoundedCornersTabRowPreview() {
    Surface {
        TabRow(
            selectedTabIndex = 0
        ) {
            Tab(
                selected = false,
                onClick = { },
                text = {
                    Text(
                        text = "Tab"
                    )
                }
            )
        }
    }
}
