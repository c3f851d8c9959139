/*
 * Checks an HTTP(S) server for a newer APK, then downloads and verifies it. fetchLatestManifest
 * builds the manifest URL, reads the response and turns it into an OtaReleaseManifest through
 * parseManifestJson and the flat JSON parser at the end of the file. evaluateUpdate compares that
 * manifest with the installed version code. downloadAndVerifyApk streams the APK into a fixed
 * temporary file, reports percent progress, checks the SHA-256 when the manifest gives one, and
 * then moves the file to a name built from the version. Downloads into the same cache directory
 * share that temporary file, so they must not overlap.
 */
package com.solsabex.rs.ota

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * OTA update logic backed by a custom HTTP(S) OTA server.
 *
 * Server contract (configurable base URL, e.g. https://ota.example):
 *   GET  /api/v1/ota/latest.json
 *   Response JSON fields:
 *     version_code, version_name, apk_url, sha256, size_bytes, release_notes, published_at, mandatory
 */
object OtaUpdateLogic {

    private const val MANIFEST_PATH = "/api/v1/ota/latest.json"
    private const val CONNECT_TIMEOUT_MS = 10_000
    /**
     * Read timeout for the manifest request only; the APK download sets its own 60-second read
     * timeout.
     */
    private const val READ_TIMEOUT_MS = 30_000

    fun resolveManifestUrl(baseUrl: String): String {
        // Trailing slashes are dropped, so "https://ota.example/" gives ".../api/v1/..." and not "//api".
        val normalized = baseUrl.trim().trimEnd('/')
        // A blank base, or one made only of slashes such as "///", trims down to empty and fails
        // here with IllegalArgumentException.
        require(normalized.isNotEmpty()) { "OTA server URL cannot be empty" }
        return normalized + MANIFEST_PATH
    }

    fun resolveApkUrl(baseUrl: String, apkUrl: String): String {
        val trimmed = apkUrl.trim()
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            return trimmed
        }
        val normalizedBase = baseUrl.trim().trimEnd('/')
        return if (trimmed.startsWith("/")) {
            normalizedBase + trimmed
        } else {
            normalizedBase + "/" + trimmed
        }
    }

    /**
     * A non-positive version code or a blank apk_url gives Error. Only a strictly higher code
     * gives UpdateAvailable: current 41 with manifest 42 offers the update, while 42 against 42 is
     * UpToDate.
     */
    fun evaluateUpdate(
        currentVersionCode: Int,
        manifest: OtaReleaseManifest,
    ): OtaCheckResult {
        if (manifest.versionCode <= 0 || manifest.apkUrl.isBlank()) {
            return OtaCheckResult.Error("Invalid OTA manifest received from server")
        }
        return if (manifest.versionCode > currentVersionCode) {
            OtaCheckResult.UpdateAvailable(manifest)
        } else {
            OtaCheckResult.UpToDate
        }
    }

    /**
     * Each field arrives as text, so a quoted "42" and a bare 42 both parse as version_code. A
     * missing version_code, version_name or apk_url throws IllegalArgumentException, while the
     * other fields fall back to empty, 0 or false. mandatory is true only for the exact text
     * "true".
     */
    fun parseManifestJson(rawJson: String): OtaReleaseManifest {
        val fields = parseFlatJsonObject(rawJson)
        val versionCode = fields["version_code"]?.toIntOrNull()
            ?: throw IllegalArgumentException("Missing or invalid version_code")
        val versionName = fields["version_name"]?.takeIf { it.isNotBlank() }
            ?: throw IllegalArgumentException("Missing version_name")
        val apkUrl = fields["apk_url"]?.takeIf { it.isNotBlank() }
            ?: throw IllegalArgumentException("Missing apk_url")
        return OtaReleaseManifest(
            versionCode = versionCode,
            versionName = versionName,
            apkUrl = apkUrl,
            sha256 = fields["sha256"]?.lowercase() ?: "",
            sizeBytes = fields["size_bytes"]?.toLongOrNull() ?: 0L,
            releaseNotes = fields["release_notes"].orEmpty(),
            publishedAt = fields["published_at"].orEmpty(),
            mandatory = fields["mandatory"]?.toBooleanStrictOrNull() ?: false,
        )
    }

    /**
     * Blocking network call that parses the response or throws. A non-2xx status throws
     * IllegalStateException carrying the error body, and the connection is disconnected on every
     * path.
     */
    fun fetchLatestManifest(baseUrl: String): OtaReleaseManifest {
        val url = URL(resolveManifestUrl(baseUrl))
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = CONNECT_TIMEOUT_MS
            readTimeout = READ_TIMEOUT_MS
            setRequestProperty("Accept", "application/json")
        }
        return try {
            val code = conn.responseCode
            val stream = if (code in 200..299) {
                conn.inputStream
            } else {
                conn.errorStream
            }
            // errorStream can be null for an error response, which the safe calls turn into an
            // empty body.
            val body = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            if (code !in 200..299) {
                throw IllegalStateException("HTTP $code while checking updates: $body")
            }
            parseManifestJson(body)
        } finally {
            conn.disconnect()
        }
    }

    /**
     * onProgress is called only when a size is known and only when the whole percent changes, plus
     * one final call with 100 after the file is in place. Network, checksum and HTTP errors
     * propagate as exceptions.
     */
    fun downloadAndVerifyApk(
        baseUrl: String,
        manifest: OtaReleaseManifest,
        otaCacheDir: File,
        onProgress: (Int) -> Unit,
    ): File {
        if (!otaCacheDir.exists()) {
            otaCacheDir.mkdirs()
        }
        // Characters other than letters, digits, '.', '_' and '-' in the version name become '_'.
        val targetFile = File(
            otaCacheDir,
            "solsabex-${manifest.versionName.replace(Regex("[^A-Za-z0-9._-]"), "_")}-${manifest.versionCode}.apk",
        )
        // Fixed name reused by every download in this directory; FileOutputStream truncates any
        // earlier contents.
        val tempFile = File(otaCacheDir, "solsabex-download.tmp")

        val downloadUrl = URL(resolveApkUrl(baseUrl, manifest.apkUrl))
        val conn = (downloadUrl.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            // HttpURLConnection follows redirects only within the same protocol, not from http to
            // https.
            instanceFollowRedirects = true
            connectTimeout = CONNECT_TIMEOUT_MS
            readTimeout = 60_000
        }
        try {
            val code = conn.responseCode
            if (code !in 200..299) {
                throw IllegalStateException("HTTP $code while downloading APK")
            }
            val total = conn.contentLengthLong
            // Fall back to the manifest size when the server sends no content length
            val declaredSize = if (total > 0L) total else manifest.sizeBytes
            var downloaded = 0L
            val buffer = ByteArray(32 * 1024)
            var lastPct = -1

            conn.inputStream.use { input ->
                FileOutputStream(tempFile).use { output ->
                    while (true) {
                        val read = input.read(buffer)
                        if (read <= 0) break
                        output.write(buffer, 0, read)
                        downloaded += read
                        if (declaredSize > 0L) {
                            // With 1_000_000 declared bytes and 250_000 received, this gives 25.
                            // The clamp keeps the value at 100 when more bytes arrive than the
                            // declared size.
                            val pct = ((downloaded * 100L) / declaredSize).toInt().coerceIn(0, 100)
                            if (pct != lastPct) {
                                lastPct = pct
                                onProgress(pct)
                            }
                        }
                    }
                }
            }

            // A blank sha256 skips verification entirely. On a mismatch the temporary file is
            // deleted before the throw, so no partial APK is left behind.
            if (manifest.sha256.isNotBlank()) {
                val actualSha = computeSha256Hex(tempFile)
                if (!actualSha.equals(manifest.sha256.trim(), ignoreCase = true)) {
                    tempFile.delete()
                    throw IllegalStateException(
                        "APK checksum mismatch (expected ${manifest.sha256.take(12)}..., got ${actualSha.take(12)}...)",
                    )
                }
            }

            if (targetFile.exists()) {
                targetFile.delete()
            }
            // renameTo can fail, for example across file systems, so the code copies the file and
            // then removes the temporary one.
            if (!tempFile.renameTo(targetFile)) {
                tempFile.copyTo(targetFile, overwrite = true)
                tempFile.delete()
            }
            onProgress(100)
            return targetFile
        } finally {
            conn.disconnect()
        }
    }

    /**
     * Hashes the file in 64 KiB chunks, so memory use does not grow with the APK size.
     */
    fun computeSha256Hex(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(64 * 1024)
        FileInputStream(file).use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read <= 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Two lowercase hex digits per byte, the form the manifest's sha256 is compared in.
        return digest.digest().joinToString("") { b -> "%02x".format(b) }
    }
}

/** Minimal flat JSON object parser (no nested structures). */
private fun parseFlatJsonObject(raw: String): Map<String, String> {
    val src = raw.trim()
    require(src.startsWith("{") && src.endsWith("}")) { "Expected JSON object" }
    val result = mutableMapOf<String, String>()
    // Parsing starts after the opening brace, and n is the index of the closing brace, so no
    // reader ever consumes that brace.
    var idx = 1
    val n = src.length - 1

    fun skipWs() {
        while (idx < n && src[idx].isWhitespace()) idx++
    }

    fun readString(): String {
        require(idx < n && src[idx] == '"') { "Expected string at $idx" }
        idx++
        val sb = StringBuilder()
        while (idx < n) {
            val ch = src[idx++]
            when (ch) {
                '"' -> return sb.toString()
                '\\' -> {
                    require(idx < n) { "Unterminated escape" }
                    when (val esc = src[idx++]) {
                        '"', '\\', '/' -> sb.append(esc)
                        'b' -> sb.append('\b')
                        'f' -> sb.append('\u000C')
                        'n' -> sb.append('\n')
                        'r' -> sb.append('\r')
                        't' -> sb.append('\t')
                        'u' -> {
                            require(idx + 4 <= n) { "Invalid unicode escape" }
                            val hex = src.substring(idx, idx + 4)
                            sb.append(hex.toInt(16).toChar())
                            idx += 4
                        }
                        else -> throw IllegalArgumentException("Invalid escape \\$esc")
                    }
                }
                else -> sb.append(ch)
            }
        }
        throw IllegalArgumentException("Unterminated string")
    }

    // Reads an unquoted value up to a comma, brace or whitespace, keeping numbers, true, false and
    // null as their raw text.
    fun readLiteral(): String {
        val start = idx
        while (idx < n && src[idx] != ',' && src[idx] != '}' && !src[idx].isWhitespace()) {
            idx++
        }
        return src.substring(start, idx)
    }

    // Stray commas are skipped without complaint. A repeated key overwrites the earlier value, so
    // the last one wins.
    while (idx < n) {
        skipWs()
        if (idx >= n) break
        if (src[idx] == ',') {
            idx++
            continue
        }
        val key = readString()
        skipWs()
        require(idx < n && src[idx] == ':') { "Expected ':' after $key" }
        idx++
        skipWs()
        val value = when {
            idx < n && src[idx] == '"' -> readString()
            else -> readLiteral()
        }
        result[key] = value
        skipWs()
        if (idx < n && src[idx] == ',') idx++
    }
    return result
}
