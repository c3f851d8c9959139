/*
 * Draws the chapter bar only while the reader chrome is visible and a neighbouring chapter exists.
 * Chapter moves go to the caller through onSelectChapter, with the path of the adjacent
 * table-of-contents entry and null as the second argument. The parallel toggle writes to a
 * MutableState the caller owns, so the label and the caller's view recompose together.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uniffi.solsabex_core.FfiChapterConfig

// Chapter navigation bar shown with the reader chrome: previous chapter,
// parallel/original toggle and next chapter.
@Composable
private fun ChapterNavigationBar(
    hasPrevChapter: Boolean,
    hasNextChapter: Boolean,
    theme: ReaderThemeMode,
    showChrome: Boolean,
    onSelectChapter: (String, String?) -> Unit,
    toc: List<FfiChapterConfig>,
    currentIdx: Int,
    showParallel: MutableState<Boolean>,
) {
    // When both flags are false nothing is emitted, so a one-chapter book shows no bar even with
    // chrome visible.
    if (showChrome && (hasPrevChapter || hasNextChapter)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(theme.surface),
        ) {
            HorizontalDivider(color = SolsaBexColors.CardBorder, thickness = 0.5.dp)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The index arithmetic assumes hasPrevChapter is true only when currentIdx - 1 is
                // a valid toc index. For example, at currentIdx 0 of three chapters, Prev is
                // disabled and Next selects toc[1].path.
                TextButton(
                    onClick = {
                        onSelectChapter(toc[currentIdx - 1].path, null)
                    },
                    enabled = hasPrevChapter,
                ) {
                    Text(
                        "< Prev",
                        color = theme.textPrimary,
                    )
                }

                // Flipping the caller's state switches the reader between parallel and original
                // text without touching the chapter.
                TextButton(
                    onClick = { showParallel.value = !showParallel.value },
                ) {
                    // The label names the mode now showing, not the mode a tap would switch to.
                    Text(
                        if (showParallel.value) "\u21C4 Parallel" else "Original",
                        color = SolsaBexColors.BrandBlue,
                    )
                }

                // Next is composed even when disabled, so SpaceBetween keeps the toggle centred.
                TextButton(
                    onClick = {
                        onSelectChapter(toc[currentIdx + 1].path, null)
                    },
                    enabled = hasNextChapter,
                ) {
                    Text(
                        "Next >",
                        color = theme.textPrimary,
                    )
                }
            }
        }
    }
}
