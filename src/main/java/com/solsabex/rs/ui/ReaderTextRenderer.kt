/*
 * Turns one paragraph from the core library into styled, tappable reader text and lays it out with
 * an optional image, translate and speak icons, and an optional parallel translation. Word and
 * emphasis positions arrive as UTF-8 byte offsets, so they are first converted to string indices.
 * Emphasis backgrounds, learning-word styling, bionic bold and per-word click links are then
 * layered onto one AnnotatedString, which the composable caches and renders. A word tap reports
 * the word's surface text, while long press, translate and speak report the whole paragraph;
 * tapping a loaded image opens a zoom dialog driven by local state.
 */
package com.solsabex.rs.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import uniffi.solsabex_core.FfiAnnotatedWord
import uniffi.solsabex_core.FfiEmphasisSpan
import uniffi.solsabex_core.FfiReaderParagraphView
import uniffi.solsabex_core.FfiWordStatus

/**
 * Decodes the byte prefix and takes its length, which yields the UTF-16 index Compose needs. For
 * example, in "héllo" the é takes two bytes, so byte offset 3 decodes to "hé" and gives index 2.
 * Offsets past the end are clamped to the whole string.
 */
internal fun utf8ByteOffsetToCharIndex(text: String, byteOffset: Int): Int {
    if (byteOffset <= 0) return 0
    val bytes = text.toByteArray(Charsets.UTF_8)
    val clamped = byteOffset.coerceAtMost(bytes.size)
    return String(bytes, 0, clamped, Charsets.UTF_8).length
}

/**
 * A 6-digit color gets alpha 0x88 OR'd in, so "#FFE082" becomes 0x88FFE082. An 8-digit value is
 * used as full ARGB, and any other length falls back to the fixed default.
 */
internal fun parseHighlightColor(hex: String): Color {
    val clean = hex.trim().removePrefix("#")
    // Empty or non-hex input fails to parse here and returns the default color.
    val argb = clean.toLongOrNull(16) ?: return Color(0x88FFE082)
    return when (clean.length) {
        6 -> Color(0x88000000L or argb)
        8 -> Color(argb)
        else -> Color(0x88FFE082)
    }
}

fun buildParagraphAnnotatedString(
    text: String,
    words: List<FfiAnnotatedWord>,
    emphases: List<FfiEmphasisSpan>,
    theme: ReaderThemeMode,
    bionicReading: Boolean = false,
    onWordTap: (String) -> Unit,
): AnnotatedString = buildAnnotatedString {
    // The full text is appended before any styling, because every style and link below is a char
    // range into this same text.
    append(text)

    // Emphasis backgrounds are added first, and word styles added later stack on top of them over
    // the same ranges.
    for (emphasis in emphases) {
        val start = utf8ByteOffsetToCharIndex(text, emphasis.startByte.toInt()).coerceIn(0, text.length)
        // End is clamped to at least start, so a reversed or out-of-range span collapses to empty
        // and is skipped.
        val end = utf8ByteOffsetToCharIndex(text, emphasis.endByte.toInt()).coerceIn(start, text.length)
        if (end > start) {
            addStyle(
                SpanStyle(background = parseHighlightColor(emphasis.colorHex)),
                start,
                end,
            )
        }
    }

    for (word in words) {
        val start = utf8ByteOffsetToCharIndex(text, word.startByte.toInt()).coerceIn(0, text.length)
        val end = utf8ByteOffsetToCharIndex(text, word.endByte.toInt()).coerceIn(start, text.length)
        // Words whose range is empty after clamping get no style and no link.
        if (end <= start) continue

        // Only LEARNING words are recolored; words with any other status still get bionic bolding
        // and a link.
        if (word.status == FfiWordStatus.LEARNING) {
            addStyle(
                SpanStyle(
                    color = theme.learningWord,
                    fontWeight = FontWeight.Medium,
                ),
                start,
                end,
            )
        }

        // Bionic Reading: bold leading ~half of each word's characters.
        if (bionicReading && end - start >= 2) {
            // Bolds about half the word, with at least 1 and at most 5 chars. A 7-char word gives
            // (7+1)/2 = 4 bold chars, a 2-char word gives 1, and a 12-char word gives 6, which is
            // capped to 5.
            val boldEnd = (start + ((end - start + 1) / 2)).coerceIn(start + 1, minOf(end, start + 5))
            addStyle(SpanStyle(fontWeight = FontWeight.Bold), start, boldEnd)
        }

        // The callback gets the word's surface text rather than its position, so repeated words
        // report the same value.
        addLink(
            LinkAnnotation.Clickable(
                tag = word.surface,
                linkInteractionListener = { onWordTap(word.surface) },
            ),
            start,
            end,
        )
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ReaderParagraphBlock(
    paragraph: FfiReaderParagraphView,
    preferences: ReaderPreferences,
    showParallel: Boolean,
    isTtsActive: Boolean = false,
    onWordTap: (String) -> Unit,
    onParagraphLongPress: (FfiReaderParagraphView) -> Unit = {},
    onTranslateParagraph: (FfiReaderParagraphView) -> Unit = {},
    onSpeakParagraph: (FfiReaderParagraphView) -> Unit = {},
    loadMediaBytes: (String) -> ByteArray? = { null },
    modifier: Modifier = Modifier,
) {
    val theme = preferences.theme
    // The string is rebuilt only when text, words, emphases, theme or the bionic flag change.
    // onWordTap is not a key, so the links keep the callback captured at the last rebuild.
    val annotated = remember(
        paragraph.original,
        paragraph.words,
        paragraph.emphases,
        theme,
        preferences.bionicReading,
    ) {
        buildParagraphAnnotatedString(
            paragraph.original,
            paragraph.words,
            paragraph.emphases,
            theme,
            preferences.bionicReading,
            onWordTap,
        )
    }

    // A non-null value shows the zoom dialog at the bottom; dismissing the dialog resets it to
    // null.
    var zoomImageBytes by remember { mutableStateOf<ByteArray?>(null) }
    // The no-op onClick is required by combinedClickable, so that only the long press acts on the
    // paragraph.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .then(
                if (isTtsActive) {
                    // While TTS is reading this paragraph, it gets a faint accent background with
                    // padding.
                    Modifier
                        .background(theme.accent.copy(alpha = 0.14f))
                        .padding(horizontal = 8.dp, vertical = 6.dp)
                } else {
                    Modifier
                },
            )
            .combinedClickable(
                onLongClick = { onParagraphLongPress(paragraph) },
                onClick = {},
            ),
    ) {
        val imageRef = paragraph.imageRef
        if (!imageRef.isNullOrBlank()) {
            // Keying on imageRef loads the bytes once per reference instead of on every
            // recomposition. If the bytes are null, onClick is null and the image cannot be
            // zoomed.
            val imageBytes = remember(imageRef) { loadMediaBytes(imageRef) }
            BookImage(
                imageBytes = imageBytes,
                imageRef = imageRef,
                contentDescription = "Book illustration",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .padding(bottom = 8.dp),
                onClick = imageBytes?.let { bytes -> { zoomImageBytes = bytes } },
            )
        }
        Row(modifier = Modifier.fillMaxWidth()) {
            // Headings get neither the translate icon nor the speak icon.
            if (!paragraph.isHeading) {
                Icon(
                    imageVector = Icons.Default.Translate,
                    contentDescription = "Translate paragraph",
                    modifier = Modifier
                        .padding(top = 4.dp, end = 4.dp)
                        .size(18.dp)
                        .clickable { onTranslateParagraph(paragraph) },
                    tint = theme.textSecondary.copy(alpha = 0.55f),
                )
            }
            // Weight 1 gives the text the width left between the two icons.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = annotated,
                    modifier = Modifier.fillMaxWidth(),
                    color = theme.textPrimary,
                    fontSize = if (paragraph.isHeading) {
                        (preferences.fontSizeSp + 4f).sp
                    } else {
                        // Headings render 4sp larger, but the line height below always uses the
                        // base size times the multiplier.
                        preferences.fontSizeSp.sp
                    },
                    fontWeight = if (paragraph.isHeading) FontWeight.Bold else FontWeight.Normal,
                    fontFamily = preferences.fontFamily.composeFont,
                    lineHeight = (preferences.fontSizeSp * preferences.lineHeightMultiplier).sp,
                )

                // The blank check also ensures that translation is non-null for the !! below.
                if (showParallel && !paragraph.translation.isNullOrBlank()) {
                    Spacer(Modifier.height(4.dp))
                    HorizontalDivider(
                        thickness = 0.5.dp,
                        color = theme.textSecondary.copy(alpha = 0.25f),
                    )
                    Spacer(Modifier.height(4.dp))
                    // The translation is 2sp smaller than the body text, but never below 12sp: 16
                    // gives 14, and 13 gives 12. Its line height is 1.35 times that size, so 14
                    // gives 18.9sp.
                    Text(
                        text = paragraph.translation!!,
                        color = theme.textSecondary,
                        fontSize = (preferences.fontSizeSp - 2f).coerceAtLeast(12f).sp,
                        fontStyle = FontStyle.Italic,
                        fontFamily = preferences.fontFamily.composeFont,
                        lineHeight = ((preferences.fontSizeSp - 2f).coerceAtLeast(12f) * 1.35f).sp,
                    )
                }
            }
            if (!paragraph.isHeading) {
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = "Speak paragraph",
                    modifier = Modifier
                        .padding(start = 4.dp, top = 4.dp)
                        .size(18.dp)
                        .clickable { onSpeakParagraph(paragraph) },
                    tint = if (isTtsActive) theme.accent else theme.textSecondary.copy(alpha = 0.55f),
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // A faint divider separates this paragraph from the next one.
        HorizontalDivider(thickness = 0.4.dp, color = theme.textSecondary.copy(alpha = 0.14f))
    }

    // The dialog sits outside the Column, so it is composed only while a zoom is pending.
    zoomImageBytes?.let { bytes ->
        ZoomableImageDialog(imageBytes = bytes, onDismiss = { zoomImageBytes = null })
    }
}

/**
 * Shows a book image from its raw bytes, decoded once per byte array. Bytes that are missing or
 * cannot be decoded show a placeholder with the image reference instead. A non-null onClick makes
 * the image clickable.
 */
@Composable
fun BookImage(
    imageBytes: ByteArray?,
    imageRef: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    val bitmap = remember(imageBytes) {
        imageBytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    }
    val clickModifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    if (bitmap != null) {
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = contentDescription,
            contentScale = ContentScale.Fit,
            modifier = modifier.then(clickModifier),
        )
    } else {
        Box(
            modifier = modifier
                .clip(RoundedCornerShape(8.dp))
                .background(Color.LightGray.copy(alpha = 0.3f))
                .then(clickModifier),
            contentAlignment = Alignment.Center,
        ) {
            Text("🖼 $imageRef", color = Color.Gray, fontSize = 12.sp)
        }
    }
}

/**
 * Full-screen dialog over a black backdrop showing the image, which can be pinched to zoom
 * (1x to 5x) and dragged while zoomed. A tap closes it, as does the back button.
 */
@Composable
fun ZoomableImageDialog(imageBytes: ByteArray, onDismiss: () -> Unit) {
    val bitmap = remember(imageBytes) { BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size) }
    var scale by remember { mutableFloatStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .pointerInput(Unit) {
                    detectTransformGestures { _, pan, zoom, _ ->
                        scale = (scale * zoom).coerceIn(1f, 5f)
                        offset = if (scale > 1f) offset + pan else Offset.Zero
                    }
                }
                .pointerInput(Unit) { detectTapGestures(onTap = { onDismiss() }) },
            contentAlignment = Alignment.Center,
        ) {
            if (bitmap != null) {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "Zoomed illustration",
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .fillMaxWidth()
                        .graphicsLayer(scaleX = scale, scaleY = scale, translationX = offset.x, translationY = offset.y),
                )
            } else {
                Text("Image cannot be shown", color = Color.White)
            }
        }
    }
}
