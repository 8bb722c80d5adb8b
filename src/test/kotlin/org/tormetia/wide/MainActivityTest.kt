package org.tormetia.wide

import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startsOnStreamTabWithFourTabs() {
        AppHost.launchMain().use {
            compose.onNode(isSelectable() and hasText("Stream")).assertIsSelected()
            listOf("Download", "Search", "Menu").forEach { compose.onNode(isSelectable() and hasText(it)).assertIsNotSelected() }
        }
    }
}
