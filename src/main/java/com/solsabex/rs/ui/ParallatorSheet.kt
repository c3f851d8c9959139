/*
 * Collects book details and two pasted texts in a bottom sheet, then turns them into a one-chapter
 * JSON book encoded as UTF-8 bytes. The composable keeps each input in remembered state. Its
 * create button derives a file name from the title, calls buildParallelSbJson, passes the name,
 * bytes and normalized language codes to onCreateBook, and then calls onDismiss. Paragraphs are
 * paired by position: the nth non-empty original line goes with the nth non-empty translated line.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.json.JSONArray
import org.json.JSONObject

fun buildParallelSbJson(
    title: String,
    author: String,
    sourceLang: String,
    targetLang: String,
    chapterTitle: String,
    originalText: String,
    translatedText: String,
): ByteArray {
    // Splitting on LF or CRLF, trimming and dropping empty lines makes blank lines irrelevant to
    // pairing, so "A\n\nB" yields [A, B]. A missing or extra non-empty line in one text shifts
    // every later pair.
    val origParagraphs = originalText.split(Regex("\\r?\\n")).map { it.trim() }.filter { it.isNotEmpty() }
    val transParagraphs = translatedText.split(Regex("\\r?\\n")).map { it.trim() }.filter { it.isNotEmpty() }

    val paragraphsArray = JSONArray()
    origParagraphs.forEachIndexed { index, orig ->
        val obj = JSONObject().apply {
            put("en", orig)
            // A translation is added only when one exists at the same index. Originals with no
            // partner carry only "en", and translated lines beyond the original count are dropped.
            // The keys stay "en" and "ru" whatever languages are chosen.
            transParagraphs.getOrNull(index)?.let { if (it.isNotBlank()) put("ru", it) }
        }
        paragraphsArray.put(obj)
    }

    val chapterObj = JSONObject().apply {
        // Blank titles, names and authors fall back to fixed defaults here, so the JSON never
        // holds empty metadata strings.
        put("chapterName", chapterTitle.ifBlank { "Chapter 1" })
        put("paragraphs", paragraphsArray)
    }

    val bookObj = JSONObject().apply {
        put("name", title.ifBlank { "Custom Parallel Book" })
        put("author", author.ifBlank { "SolsaBex Parallator" })
        // Inputs " EN " and "Uk" give "en-uk"; two blank codes give "-", because these raw values
        // get no default.
        put("direction", "${sourceLang.trim().lowercase()}-${targetLang.trim().lowercase()}")
        put("chapters", JSONArray().put(chapterObj))
    }

    return bookObj.toString().toByteArray(Charsets.UTF_8)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParallatorSheet(
    defaultSourceLang: String,
    defaultTargetLang: String,
    onCreateBook: (String, ByteArray, String, String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The defaults seed the language fields only on first composition; later changes to
    // defaultSourceLang or defaultTargetLang do not reset what the user typed.
    var title by remember { mutableStateOf("") }
    var author by remember { mutableStateOf("") }
    var sourceLang by remember { mutableStateOf(defaultSourceLang) }
    var targetLang by remember { mutableStateOf(defaultTargetLang) }
    var chapterTitle by remember { mutableStateOf("Chapter 1") }
    var originalText by remember { mutableStateOf("") }
    var translatedText by remember { mutableStateOf("") }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text("Create Parallel Book", style = MaterialTheme.typography.titleLarge)
            Text("Paste original paragraphs and line-aligned translations below to create a parallel SolsaBex.", color = SolsaBexColors.GrayText, style = MaterialTheme.typography.bodySmall)

            OutlinedTextField(value = title, onValueChange = { title = it }, label = { Text("Book Title") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                OutlinedTextField(value = author, onValueChange = { author = it }, label = { Text("Author") }, modifier = Modifier.weight(1.4f), singleLine = true)
                OutlinedTextField(value = sourceLang, onValueChange = { sourceLang = it }, label = { Text("Src") }, modifier = Modifier.weight(0.6f), singleLine = true)
                OutlinedTextField(value = targetLang, onValueChange = { targetLang = it }, label = { Text("Tgt") }, modifier = Modifier.weight(0.6f), singleLine = true)
            }
            OutlinedTextField(value = chapterTitle, onValueChange = { chapterTitle = it }, label = { Text("Chapter Title") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            // Each non-empty line here becomes one paragraph, so the translation field below must
            // keep the same line order for pairs to match.
            OutlinedTextField(value = originalText, onValueChange = { originalText = it }, label = { Text("English Text (Paragraphs)") }, modifier = Modifier.fillMaxWidth(), singleLine = false, maxLines = 6, minLines = 3)
            OutlinedTextField(value = translatedText, onValueChange = { translatedText = it }, label = { Text("Ukrainian Text (Translations)") }, modifier = Modifier.fillMaxWidth(), singleLine = false, maxLines = 6, minLines = 3)

            // Only the title and original text are required; the author, languages and translation
            // may be empty.
            val canCreate = title.isNotBlank() && originalText.isNotBlank()
            // The slug lowercases the trimmed title and turns runs of other characters into
            // underscores, so "My Book: Vol 2!" becomes "my_book_vol_2". A title with no a-z or
            // 0-9 characters falls back to "custom_parallel". Blank language codes default to
            // "en" and "uk", in the JSON's direction as in the callback, and the sheet closes only
            // after onCreateBook returns.
            Button(
                onClick = {
                    val safeSlug = title.trim().lowercase().replace(Regex("[^a-z0-9]+"), "_").trim('_').ifEmpty { "custom_parallel" }
                    val src = sourceLang.trim().lowercase().ifEmpty { "en" }
                    val dst = targetLang.trim().lowercase().ifEmpty { "uk" }
                    val bytes = buildParallelSbJson(
                        title = title.trim(),
                        author = author.trim(),
                        sourceLang = src,
                        targetLang = dst,
                        chapterTitle = chapterTitle.trim(),
                        originalText = originalText,
                        translatedText = translatedText,
                    )
                    onCreateBook("$safeSlug.sb", bytes, src, dst)
                    onDismiss()
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = canCreate,
                colors = ButtonDefaults.buttonColors(containerColor = SolsaBexColors.BrandBlue),
            ) {
                Text("Create Library Book")
            }

            // Adds space below the button so it does not sit against the sheet's bottom edge when
            // scrolled to the end.
            Spacer(Modifier.height(12.dp))
        }
    }
}
