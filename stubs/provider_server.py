#!/usr/bin/env python3
"""Stand-in for the network services SolsaBex talks to, which can't be reached here.

It replaces:
  * the translation providers' HTTP APIs: Google's free endpoint (GET /translate_a/single),
    Lingva (GET /api/v1/{src}/{tgt}/{text}), MyMemory (GET /get?q=..&langpair=src|tgt),
    Reverso (POST /translate/v1/translation) and DeepL (POST /v2/translate);
  * the LLM chat APIs: OpenAI (POST /v1/chat/completions), OpenRouter
    (POST /api/v1/chat/completions) and Anthropic (POST /v1/messages);
  * the app's OTA update server: GET /api/v1/ota/latest.json and GET /ota/<file>.

Translations are computed word by word from stubs/words_en_uk.tsv (English -> Ukrainian, and the
reverse for target "en"); unknown words pass through unchanged. LLM answers are built from the
prompt: a translation prompt gets the word-by-word translation (JSON for single words), an explain
prompt gets a short sentence naming the mode and the text.

Start it (Python 3 standard library only; binds 127.0.0.1):
    python3 stubs/provider_server.py --port 8765
    python3 stubs/provider_server.py --port 8765 --release-apk app.apk --version-code 2 --version-name 0.2.0
then point the app's provider base URL / OTA server URL at http://127.0.0.1:8765
(http://10.0.2.2:8765 from the Android emulator). Without --release-apk, latest.json answers 404.
"""

import argparse
import hashlib
import json
import os
import re
import time
import uuid
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
ARGS = None
FORWARD = {}  # english word -> (translations, part of speech)
REVERSE = {}  # ukrainian word -> (english words, part of speech)

THREE_LETTER = {"eng": "en", "ukr": "uk", "ger": "de", "deu": "de", "fra": "fr", "spa": "es", "rus": "ru"}
TRANSLIT = dict(zip("абвгґдеєжзиіїйклмнопрстуфхцчшщьюя",
                    "a b v h g d e ie zh z y i i i k l m n o p r s t u f kh ts ch sh shch ' iu ia".split()))


def load_words(path):
    with open(path, encoding="utf-8") as f:
        for line in f:
            if not line.strip() or line.startswith("#"):
                continue
            cols = line.rstrip("\n").split("\t") + ["", ""]
            word, pos = cols[0].strip().lower(), cols[2].strip() or None
            alts = [t.strip() for t in cols[1].split(",") if t.strip()]
            FORWARD[word] = (alts, pos)
            for t in alts:
                REVERSE.setdefault(t.lower(), ([], pos))[0].append(word)


def norm_lang(code):
    code = (code or "").strip().lower()
    return THREE_LETTER.get(code, code.split("-")[0].split("_")[0])


def table_for(target):
    return {"uk": FORWARD, "en": REVERSE}.get(norm_lang(target), {})


def match_case(src, word):
    if len(src) > 1 and src.isupper():
        return word.upper()
    return word[:1].upper() + word[1:] if src[:1].isupper() else word


def translate_text(text, target):
    """Word-by-word translation; unknown words pass through, words mapped to nothing are dropped."""
    table = table_for(target)

    def one(m):
        entry = table.get(m.group(0).lower())
        if entry is None:
            return m.group(0)
        return match_case(m.group(0), entry[0][0]) if entry[0] else ""

    out = re.sub(r"\w+", one, text)
    return re.sub(r"[ \t]{2,}", " ", out).strip() if out != text else out


def word_entry(text, target):
    """(translations, part of speech) for a single known word, else None."""
    words = re.findall(r"\w+", text)
    return table_for(target).get(words[0].lower()) if len(words) == 1 else None


def translit(text):
    return "".join(match_case(c, TRANSLIT[c.lower()]) if c.lower() in TRANSLIT else c for c in text)


def pronunciation(text):
    return "/" + text.strip().lower() + "/"


# ------------------------------------------------------------------ providers

def google(q):
    text, sl, tl = q.get("q", [""])[0], q.get("sl", ["auto"])[0], q.get("tl", [""])[0]
    if not tl:
        return 400, {"error": "missing tl"}
    dt = q.get("dt", [])
    out = translate_text(text, tl)
    src = "en" if sl == "auto" else sl
    segments = [[out, text, None, None, 10]]
    if "rm" in dt:
        segments.append([None, None, translit(out), pronunciation(text)])
    entry = word_entry(text, tl)
    dictionary = None
    if "bd" in dt and entry and entry[0]:
        alts, pos = entry
        dictionary = [[pos or "", alts, [[a, [text], None, 0.5] for a in alts], text.strip().lower(), 1]]
    return 200, [segments, dictionary, src, None, None, None, 1.0, [], [[src], None, [1.0], [src]]]


def lingva(src, tgt, text):
    for code, name in ((src, "source"), (tgt, "target")):
        if not re.fullmatch(r"[A-Za-z]{2,3}(-[A-Za-z]+)?|auto", code) or (name == "target" and code == "auto"):
            return 400, {"error": "Invalid %s language" % name}
    out = translate_text(text, tgt)
    body = {"translation": out}
    entry = word_entry(text, tgt)
    if entry is not None:
        alts, pos = entry
        body["info"] = {
            "detectedSource": "en" if src == "auto" else src,
            "pronunciation": {"query": pronunciation(text), "translation": translit(out)},
            "definitions": [], "examples": [], "similar": [],
            "extraTranslations": [{"type": pos or "", "list": [
                {"word": a, "article": None, "frequency": 3 - min(i, 2), "meanings": [text.strip()]}
                for i, a in enumerate(alts)]}],
        }
    return 200, body


def mymemory(q):
    text, pair = q.get("q", [""])[0], q.get("langpair", [""])[0]
    if "|" not in pair or not text:
        return 200, {"responseData": {"translatedText": None, "match": 0}, "responseStatus": "403",
                     "responseDetails": "INVALID LANGUAGE PAIR SPECIFIED. EXAMPLE: LANGPAIR=EN|IT" if text
                     else "NO QUERY SPECIFIED. EXAMPLE REQUEST: GET?Q=HELLO&LANGPAIR=EN|IT", "matches": []}
    src, tgt = pair.split("|", 1)
    out = translate_text(text, tgt)
    entry = word_entry(text, tgt)
    alts = entry[0] if entry else [out]
    matches = [{"id": str(i + 1), "segment": text, "translation": a, "source": src, "target": tgt,
                "quality": 80 - 10 * i, "match": 1 - 0.1 * i, "created-by": "stand-in"}
               for i, a in enumerate(alts)]
    return 200, {"responseData": {"translatedText": out, "match": 1 if entry else 0.85},
                 "quotaFinished": False, "responseDetails": "", "responseStatus": 200, "matches": matches}


def reverso(body):
    if not isinstance(body, dict) or not all(isinstance(body.get(k), str) for k in ("input", "from", "to")):
        return 400, {"error": "input, from and to are required"}
    text, frm, to = body["input"], body["from"], body["to"]
    out = translate_text(text, to)
    entry = word_entry(text, to)
    results = []
    if entry and (body.get("options") or {}).get("contextResults"):
        alts, pos = entry
        results = [{"translation": a, "sourceExamples": [], "targetExamples": [], "rude": False,
                    "colloquial": False, "partOfSpeech": pos, "frequency": 100 - i, "transliteration": translit(a)}
                   for i, a in enumerate(alts)]
    return 200, {"id": str(uuid.uuid4()), "from": frm, "to": to, "input": [text], "correctedText": None,
                 "translation": [out], "engines": ["NMT"],
                 "languageDetection": {"detectedLanguage": frm, "isDirectionChanged": False,
                                       "originalDirection": "%s-%s" % (frm, to)},
                 "contextResults": {"rudeWords": False, "colloquialisms": False, "riskyWords": False,
                                    "results": results, "totalContextCallsMade": 0},
                 "truncated": False, "timeTaken": 1}


def deepl(headers, body):
    auth = headers.get("Authorization", "")
    if not auth.startswith("DeepL-Auth-Key ") or not auth[len("DeepL-Auth-Key "):].strip():
        return 403, {"message": "Wrong or missing auth key"}
    texts, target, source = body.get("text"), body.get("target_lang"), body.get("source_lang")
    texts = [texts] if isinstance(texts, str) else texts
    if not texts or not isinstance(target, str) or not target:
        return 400, {"message": "Parameters 'text' and 'target_lang' are required"}
    return 200, {"translations": [{"detected_source_language": (source or "EN").upper(),
                                   "text": translate_text(t, target)} for t in texts]}


# ------------------------------------------------------------------ LLM chat

def content_text(content):
    if isinstance(content, list):
        return "".join(b.get("text", "") for b in content if isinstance(b, dict))
    return content if isinstance(content, str) else ""


def llm_reply(system, user):
    m = re.search(r"Translate the text in the user message from .*?\((\w+)\) to .*?\((\w+)\)", system)
    if m:
        target = m.group(2)
        out = translate_text(user, target)
        if "JSON" not in system:
            return out
        entry = word_entry(user, target)
        variants = [{"pos": entry[1] or "word", "words": entry[0]}] if entry and entry[0] else []
        return json.dumps({"translation": out, "transcription": pronunciation(user), "variants": variants},
                          ensure_ascii=False)
    m = re.search(r"Task \((\w+)\)", system)
    if m:
        t = re.search(r"answer in [^(\n]*\((\w+)\)", system)
        target = t.group(1) if t else "uk"
        mode = m.group(1).replace("_", " ").lower()
        return '%s of "%s": it translates as "%s" (stand-in explanation, %d word(s)).' % (
            mode.capitalize(), user.strip(), translate_text(user.strip(), target), len(user.split()))
    return 'Stand-in reply to "%s".' % user.strip()


def chat_completions(headers, body):
    if not headers.get("Authorization", "").startswith("Bearer ") or len(headers["Authorization"]) <= 7:
        return 401, {"error": {"message": "Missing or invalid API key", "type": "invalid_request_error",
                               "code": "invalid_api_key"}}
    msgs = body.get("messages")
    if not isinstance(msgs, list) or not msgs:
        return 400, {"error": {"message": "'messages' is required", "type": "invalid_request_error"}}
    system = "\n".join(content_text(m.get("content")) for m in msgs if m.get("role") in ("system", "developer"))
    user = next((content_text(m.get("content")) for m in reversed(msgs) if m.get("role") == "user"), "")
    reply = llm_reply(system, user)
    pt, ct = len((system + " " + user).split()), len(reply.split())
    return 200, {"id": "chatcmpl-" + uuid.uuid4().hex, "object": "chat.completion", "created": int(time.time()),
                 "model": body.get("model", ""), "choices": [{"index": 0, "finish_reason": "stop",
                                                              "message": {"role": "assistant", "content": reply}}],
                 "usage": {"prompt_tokens": pt, "completion_tokens": ct, "total_tokens": pt + ct}}


def anthropic_messages(headers, body):
    if not headers.get("x-api-key", "").strip():
        return 401, {"type": "error", "error": {"type": "authentication_error", "message": "x-api-key header is required"}}
    if not headers.get("anthropic-version"):
        return 400, {"type": "error", "error": {"type": "invalid_request_error", "message": "anthropic-version header is required"}}
    msgs = body.get("messages")
    if not isinstance(msgs, list) or not msgs or not body.get("max_tokens") or not body.get("model"):
        return 400, {"type": "error", "error": {"type": "invalid_request_error",
                                                "message": "model, max_tokens and messages are required"}}
    system = content_text(body.get("system", ""))
    user = next((content_text(m.get("content")) for m in reversed(msgs) if m.get("role") == "user"), "")
    reply = llm_reply(system, user)
    return 200, {"id": "msg_" + uuid.uuid4().hex, "type": "message", "role": "assistant", "model": body["model"],
                 "content": [{"type": "text", "text": reply}], "stop_reason": "end_turn", "stop_sequence": None,
                 "usage": {"input_tokens": len((system + " " + user).split()), "output_tokens": len(reply.split())}}


# ------------------------------------------------------------------ OTA

def ota_manifest(host):
    path = ARGS.release_apk
    if not path or not os.path.isfile(path):
        return 404, {"error": "no release published"}
    digest = hashlib.sha256()
    with open(path, "rb") as f:
        for chunk in iter(lambda: f.read(1 << 16), b""):
            digest.update(chunk)
    st = os.stat(path)
    name = ARGS.version_name or "%d.0" % ARGS.version_code
    return 200, {"version_code": ARGS.version_code, "version_name": name,
                 "apk_url": "http://%s/ota/%s" % (host, quote(os.path.basename(path))),
                 "sha256": digest.hexdigest(), "size_bytes": st.st_size,
                 "release_notes": "SolsaBex %s (build %d)" % (name, ARGS.version_code),
                 "published_at": datetime.fromtimestamp(st.st_mtime, timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ"),
                 "mandatory": ARGS.mandatory}


class Handler(BaseHTTPRequestHandler):
    server_version = "SolsaBexStandIn/1.0"

    def send_json(self, status, body):
        data = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def read_body(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        if "application/x-www-form-urlencoded" in self.headers.get("Content-Type", ""):
            return {k: (v if k == "text" else v[0]) for k, v in parse_qs(raw, keep_blank_values=True).items()}
        try:
            return json.loads(raw or "{}")
        except ValueError:
            return None

    def do_GET(self):
        url = urlsplit(self.path)
        q = parse_qs(url.query, keep_blank_values=True)
        parts = url.path.split("/")
        if url.path == "/api/v1/ota/latest.json":
            return self.send_json(*ota_manifest(self.headers.get("Host") or "127.0.0.1:%d" % ARGS.port))
        if url.path.startswith("/ota/") and ARGS.release_apk and \
                unquote(url.path[5:]) == os.path.basename(ARGS.release_apk) and os.path.isfile(ARGS.release_apk):
            return self.send_file(ARGS.release_apk)
        if url.path == "/translate_a/single":
            return self.send_json(*google(q))
        if url.path == "/get":
            return self.send_json(*mymemory(q))
        if len(parts) == 6 and parts[1:3] == ["api", "v1"]:
            return self.send_json(*lingva(unquote(parts[3]), unquote(parts[4]), unquote(parts[5])))
        self.send_json(404, {"error": "no such endpoint: " + url.path})

    def do_POST(self):
        path = urlsplit(self.path).path
        routes = {"/translate/v1/translation": lambda h, b: reverso(b), "/v2/translate": deepl,
                  "/v1/chat/completions": chat_completions, "/api/v1/chat/completions": chat_completions,
                  "/v1/messages": anthropic_messages}
        if path not in routes:
            return self.send_json(404, {"error": "no such endpoint: " + path})
        body = self.read_body()
        if not isinstance(body, dict):
            return self.send_json(400, {"error": {"message": "body must be a JSON object"}, "message": "bad body"})
        self.send_json(*routes[path](self.headers, body))

    def send_file(self, path):
        size = os.path.getsize(path)
        self.send_response(200)
        self.send_header("Content-Type", "application/vnd.android.package-archive")
        self.send_header("Content-Length", str(size))
        self.end_headers()
        with open(path, "rb") as f:
            for chunk in iter(lambda: f.read(1 << 16), b""):
                self.wfile.write(chunk)


def main():
    global ARGS
    p = argparse.ArgumentParser(description="Stand-in for the translation/LLM APIs and the OTA server.")
    p.add_argument("--port", type=int, default=8765)
    p.add_argument("--words", default=os.path.join(HERE, "words_en_uk.tsv"))
    p.add_argument("--release-apk", help="APK served as the latest OTA release")
    p.add_argument("--version-code", type=int, default=2, help="must exceed the installed versionCode (default 2)")
    p.add_argument("--version-name", help="default: '<version-code>.0'")
    p.add_argument("--mandatory", action="store_true")
    ARGS = p.parse_args()
    load_words(ARGS.words)
    server = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    print("stand-in provider server on http://127.0.0.1:%d" % ARGS.port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
