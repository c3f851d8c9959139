/*
 * Composables for the action menu of a long-pressed paragraph, where every action first sets the
 * shared longPressedPara state to null and then passes the paragraph to a callback or another
 * state. Translate also copies the paragraph's original text into activeContext before calling
 * onTranslateParagraph. The TTS action passes the paragraph index, Edit stores the paragraph in
 * editingPara, and each highlight button passes a hex colour. DismissButton only clears
 * longPressedPara, and EditingTitle labels the edit view with a one-based paragraph number. The
 * MutableState holders come from the caller and are shared by these functions.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uniffi.solsabex_core.FfiReaderParagraphView

// This excerpt of ReaderScreenKt holds the composable bodies for the paragraph action
// buttons, the highlight colour labels, the dismiss button and the editing title.
// Members used here but declared elsewhere in the class:
// fun setActiveContext(activeContext: MutableState<String>, s: String)
// fun setLongPressedPara(longPressedPara: MutableState<FfiReaderParagraphView?>, view: FfiReaderParagraphView?)
// private fun setEditingPara(editingPara: MutableState<FfiReaderParagraphView?>, view: FfiReaderParagraphView?)
@Composable
fun ParagraphControls(
    para: FfiReaderParagraphView,
    onTranslateParagraph: (FfiReaderParagraphView) -> Unit,
    onStartTtsFrom: (UInt) -> Unit,
    longPressedPara: androidx.compose.runtime.MutableState<FfiReaderParagraphView?>,
    activeContext: androidx.compose.runtime.MutableState<String?>,
    editingPara: androidx.compose.runtime.MutableState<FfiReaderParagraphView?>,
    onHighlightParagraph: (FfiReaderParagraphView, String) -> Unit,
) {
    // The actions are stacked vertically with 8dp gaps and aligned to the start edge, and each
    // full-width button fills the column.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Run Translate: translate only this paragraph.
        Button(
            onClick = {
                longPressedPara.value = null
                activeContext.value = para.original
                onTranslateParagraph(para)
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Run Translate")
        }

        // Start TTS from this paragraph.
        OutlinedButton(
            onClick = {
                longPressedPara.value = null
                onStartTtsFrom(para.index)
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Start TTS from this paragraph")
        }

        // Edit this paragraph.
        OutlinedButton(
            onClick = {
                longPressedPara.value = null
                editingPara.value = para
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Edit paragraph text")
        }

        // Highlight colour picker row.
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each pair holds the hex colour string sent to onHighlightParagraph and the label
            // shown on its button, so a new colour needs only another pair here.
            val colors = listOf("#FFE082" to "Yellow", "#A5D6A7" to "Green", "#90CAF9" to "Blue")
            // Destructuring each Pair gives one button per entry, laid out in list order.
            colors.forEach { (hex, label) ->
                OutlinedButton(
                    onClick = {
                        longPressedPara.value = null
                        onHighlightParagraph(para, hex)
                    },
                ) {
                    Text(label)
                }
            }
        }
    }
}

/**
 * Closes the menu without acting on the paragraph and changes no other state.
 */
@Composable
fun DismissButton(
    longPressedPara: androidx.compose.runtime.MutableState<FfiReaderParagraphView?>,
) {
    // Dismiss.
    TextButton(
        onClick = { longPressedPara.value = null },
    ) { Text("Dismiss") }
}

@Composable
fun EditingTitle(para: FfiReaderParagraphView) {
    // para.index is a UInt, so the offset uses the unsigned literal 1u, and index 0 is shown as
    // "Paragraph #1".
    Text("Parallator — Paragraph #${para.index + 1u}")
}
