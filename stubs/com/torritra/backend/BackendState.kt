// Stand-in for the app's back end (which is not available here): the in-memory state of the
// server in BackendStandIn.kt, seeded from stubs/backend-seed.json. Started by the README's start
// command and by the tests; tests read back what the app changed through BackendStandIn.state.
package com.torritra.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.UUID

/** Word statuses as the app's WordModel carries them (a card makes a word "card", yellow). */
object WordStatus {
    const val NEW = "new"
    const val KNOWN = "known"
    const val IGNORED = "ignored"
    const val CARD = "card"
}

class Account(val id: Int, var username: String, var email: String, var password: String) {
    var firstName = ""; var lastName = ""
    var language = "es"
    val languages = linkedSetOf<String>()
    var level = 0                       // 0 is free; a verified purchase raises it
    var languageLevel = 0               // the level given at registration
    var nativeLanguage = "en"; var dictionaryLocale = "en"
    val dictionaryLanguages = mutableListOf("en")
    var country: String? = null; var description: String? = null; var timezone = "UTC"; var locale = "en"
    var dailyGoal = 20
    var cardsCreated = 0                // all-time count, deleted (ignored) cards included
    var social: String? = null          // "facebook:<token>" or "google:<token>" for social accounts
    var signedInBefore = false
    val joined: Instant = Instant.now()
}

class Hint(val id: Int, var locale: String, var text: String)

class Card(val id: Int, val userId: Int, val language: String, val term: String, val created: Instant) {
    var status = 0; var extendedStatus: Int? = null; var importance = 0
    var notes: String? = null; var fragment: String? = null
    val hints = mutableListOf<Hint>(); val tags = mutableListOf<String>()
    var lastReviewedCorrect: Instant? = null; var srsDue: Instant = created
    /** 0..3 as stored; 4 when status 3 carries extended status 3 (known), as the app computes it. */
    val shownStatus get() = if (status == 3 && extendedStatus == 3) 4 else status
}

class Tok(val text: String?, val punct: String?, val index: Int, val indexInSentence: Int) {
    val term get() = text?.lowercase()
}
class Sentence(val index: Int, val text: String, val tokens: List<Tok>, val timestamp: Float)

class Lesson(val id: Int, val collection: Collection, val pos: Int, val title: String, val text: String,
             val duration: Int, val tags: List<String>) {
    lateinit var paragraphs: List<List<Sentence>>
    val sentences get() = paragraphs.flatten()
    val terms get() = sentences.flatMap { s -> s.tokens.mapNotNull { it.term } }.toSet()
    val wordCount get() = sentences.sumOf { s -> s.tokens.count { it.text != null } }
    val normalizedText: String get() = text.lowercase()
    val rosesBy = linkedMapOf<Int, Instant>(); val completedBy = linkedMapOf<Int, Instant>()
}

class Collection(val pk: Int, val language: String, val title: String, val level: String, val owner: String,
                 val description: String) {
    val lessons = mutableListOf<Lesson>()
    val types = mutableSetOf<Int>()    // the library sections that list it (CollectionsActivity's TYPE_* values)
    val shelves = mutableSetOf<Int>()  // the shelves (group ids) that hold it
}

class Dictionary(val id: Int, val name: String, val from: String, val to: String, val url: String)

class Challenge(val pk: Int, val code: String, val title: String, val type: String, val language: String,
                val start: Instant, val end: Instant, val prize: String, val description: String, val target: Int) {
    val participants = linkedMapOf<Int, Instant>()
    fun isActive(now: Instant) = !now.isBefore(start) && now.isBefore(end)
    fun isPast(now: Instant) = !now.isBefore(end)
}

class Goal(val slug: String, val name: String, val goal: Int, val stat: String)

class Purchase(val userId: Int, val receipt: JsonObject?, val granted: Boolean, val at: Instant)

/** What one user did in one lesson. */
class LessonUse {
    var readTimes = 0; var listenTimes = 0; var saved = false
    var opened: Instant? = null          // when the reader last fetched it
    var bookmarkIndex: Int? = null; var bookmarkTimestamp: String? = null
}

/** What one user keeps for one language. */
class UserLanguage(val language: String) {
    val words = linkedMapOf<String, String>()               // term -> known / ignored
    val dictionaries = mutableListOf<Int>()
    val playlist = mutableListOf<Int>()
    val milestonesMet = linkedMapOf<String, Instant>()
    val progress = sortedMapOf<LocalDate, MutableMap<String, Double>>()
    val activeDays = sortedSetOf<LocalDate>()
    var lastUsed: Instant? = null
}

class BackendState(seedText: String) {
    val seed: JsonObject = JsonParser.parseString(seedText).asJsonObject
    val languages = linkedMapOf<String, JsonObject>()
    val dictionaryLocales = linkedMapOf<String, String>()
    val dictionaries = linkedMapOf<Int, Dictionary>()
    val accounts = linkedMapOf<Int, Account>()
    val tokens = linkedMapOf<String, Int>()
    val cards = linkedMapOf<Int, Card>()
    val collections = linkedMapOf<Int, Collection>()
    val lessons = linkedMapOf<Int, Lesson>()
    val glossary = linkedMapOf<String, Map<String, String>>()
    val questions = mutableListOf<JsonObject>()
    val shelves = linkedMapOf<Int, String>()            // group id -> name; collections name the ones that hold them
    val challenges = linkedMapOf<String, Challenge>()
    /** Milestones "known_words.<goal>", "level.<name>" (known words) and "daily.<name>" (cards a day). */
    val milestones = mutableListOf<Goal>()
    val purchases = mutableListOf<Purchase>()
    val passwordResets = mutableListOf<String>()         // e-mails a reset was asked for
    private val userLanguages = linkedMapOf<Pair<Int, String>, UserLanguage>()
    private val lessonUses = linkedMapOf<Pair<Int, Int>, LessonUse>()
    private val wordIds = linkedMapOf<Pair<String, String>, Int>()   // (language, term) -> id
    private val wordTerms = linkedMapOf<Int, Pair<String, String>>()
    private var nextId = 10_000

    fun newId() = nextId++

    init {
        val now = Instant.now()
        seed.arr("languages").forEach { languages[it.asJsonObject.str("code")!!] = it.asJsonObject }
        seed.obj("dictionary_locales")?.entrySet()?.forEach { dictionaryLocales[it.key] = it.value.asString }
        seed.arr("dictionaries").map { it.asJsonObject }.forEach {
            dictionaries[it.int("id")] = Dictionary(it.int("id"), it.str("name")!!, it.str("from")!!, it.str("to")!!, it.str("url")!!)
        }
        seed.obj("glossary")?.entrySet()?.forEach { (lang, g) -> glossary[lang] = g.asJsonObject.entrySet().associate { it.key to it.value.asString } }
        seed.arr("questions").forEach { questions += it.asJsonObject }
        seed.arr("shelves").map { it.asJsonObject }.forEach { shelves[it.int("id")] = it.str("name")!! }
        seed.obj("milestones")?.let { m ->
            m.arr("known_words").forEach { milestones += Goal("known_words.${it.asInt}", "${it.asInt} known words", it.asInt, "known_words") }
            m.arr("level").map { it.asJsonArray }.forEach { milestones += Goal("level.${it[0].asString}", it[1].asString, it[2].asInt, "known_words") }
            m.arr("daily").map { it.asJsonArray }.forEach { milestones += Goal("daily.${it[0].asString}", it[1].asString, it[2].asInt, "lingqs_daily") }
        }
        for (c in seed.arr("collections").map { it.asJsonObject }) {
            val collection = Collection(c.int("pk"), c.str("language")!!, c.str("title")!!, c.str("level") ?: "",
                c.str("owner") ?: "", c.str("description") ?: "")
            collections[collection.pk] = collection
            c.arr("types").forEach { collection.types += it.asInt }
            c.arr("shelves").forEach { collection.shelves += it.asInt }
            c.arr("lessons").map { it.asJsonObject }.forEach { l ->
                addLesson(collection, l.int("id"), l.str("title")!!, l.str("text")!!, l.int("duration"), l.arr("tags").map { it.asString })
            }
        }
        for (c in seed.arr("challenges").map { it.asJsonObject }) {
            challenges[c.str("code")!!] = Challenge(c.int("pk"), c.str("code")!!, c.str("title")!!, c.str("type")!!,
                c.str("language")!!, now.plus(c.int("start").toLong(), ChronoUnit.DAYS), now.plus(c.int("end").toLong(), ChronoUnit.DAYS),
                c.str("prize") ?: "", c.str("description") ?: "", c.int("target"))
        }
        for (u in seed.arr("users").map { it.asJsonObject }) {
            val a = Account(u.int("id"), u.str("username")!!, u.str("email")!!, u.str("password")!!)
            a.firstName = u.str("first_name") ?: ""; a.language = u.str("language") ?: "es"
            u.arr("languages").forEach { a.languages += it.asString }; a.languages += a.language
            a.nativeLanguage = u.str("native_language") ?: "en"; a.dictionaryLocale = u.str("dictionary_locale") ?: "en"
            a.dictionaryLanguages.clear(); u.arr("dictionary_languages").forEach { a.dictionaryLanguages += it.asString }
            a.country = u.str("country"); a.dailyGoal = u.int("daily_goal", 20); a.level = u.int("level")
            a.signedInBefore = true
            accounts[a.id] = a
            u.obj("dictionaries")?.entrySet()?.forEach { (lang, ids) -> ids.asJsonArray.forEach { userLanguage(a.id, lang).dictionaries += it.asInt } }
            u.obj("known")?.entrySet()?.forEach { (lang, ws) -> ws.asJsonArray.forEach { userLanguage(a.id, lang).words[it.asString] = WordStatus.KNOWN } }
            u.obj("playlist")?.entrySet()?.forEach { (lang, ids) -> ids.asJsonArray.forEach { userLanguage(a.id, lang).playlist += it.asInt } }
            for (c in u.arr("cards").map { it.asJsonObject }) {
                val card = createCard(a.id, c.str("language")!!, c.str("term")!!, now.plus(c.int("days").toLong(), ChronoUnit.DAYS))
                card.status = c.int("status"); card.fragment = c.str("fragment"); card.importance = c.int("importance")
                c.arr("hints").map { it.asJsonObject }.forEach { card.hints += Hint(newId(), it.str("locale")!!, it.str("text")!!) }
                c.arr("tags").forEach { card.tags += it.asString }
            }
            u.arr("completed").forEach { lessons[it.asInt]?.completedBy?.put(a.id, now.minus(1, ChronoUnit.DAYS)) }
            u.arr("roses").forEach { lessons[it.asInt]?.rosesBy?.put(a.id, now.minus(1, ChronoUnit.DAYS)) }
            u.arr("challenges").forEach { challenges[it.asString]?.participants?.put(a.id, now.minus(20, ChronoUnit.DAYS)) }
            u.obj("milestones_met")?.entrySet()?.forEach { (lang, slugs) ->
                slugs.asJsonArray.forEach { userLanguage(a.id, lang).milestonesMet[it.asString] = now.minus(3, ChronoUnit.DAYS) }
            }
        }
    }

    /** Adds a lesson at the end of the collection, split into sentences and words. */
    fun addLesson(collection: Collection, id: Int, title: String, text: String, duration: Int, tags: List<String>): Lesson {
        val lesson = Lesson(id, collection, collection.lessons.size + 1, title, text, duration, tags)
        lesson.paragraphs = tokenize(lesson.text, lesson.duration)
        lesson.terms.forEach { wordId(collection.language, it) }
        collection.lessons += lesson; lessons[lesson.id] = lesson
        return lesson
    }

    // ---- lookups -------------------------------------------------------------------------------

    fun account(username: String): Account? =
        accounts.values.firstOrNull { it.username.equals(username, true) || it.email.equals(username, true) }

    fun userByToken(token: String?): Account? = token?.let { tokens[it] }?.let { accounts[it] }

    /** Issues a new token for the user, as a sign-in does (tests may sign in this way too). */
    fun issueToken(account: Account): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = account.id }

    fun userLanguage(userId: Int, language: String) = userLanguages.getOrPut(userId to language) { UserLanguage(language) }

    fun lessonUse(userId: Int, lessonId: Int) = lessonUses.getOrPut(userId to lessonId) { LessonUse() }

    fun wordId(language: String, term: String) = wordIds.getOrPut(language to term) { newId().also { wordTerms[it] = language to term } }

    fun wordTerm(language: String, id: Int): String? = wordTerms[id]?.takeIf { it.first == language }?.second

    fun cardsOf(userId: Int, language: String) = cards.values.filter { it.userId == userId && it.language == language }

    fun card(userId: Int, language: String, term: String) =
        cards.values.firstOrNull { it.userId == userId && it.language == language && it.term == term.lowercase() }

    fun createCard(userId: Int, language: String, term: String, at: Instant = Instant.now()): Card =
        Card(newId(), userId, language, term.lowercase().trim(), at).also { cards[it.id] = it; accounts[userId]?.let { a -> a.cardsCreated++ } }

    /** A word's status for a user: a card makes it "card" (yellow); else known, ignored or new (blue). */
    fun wordStatus(userId: Int, language: String, term: String): String =
        if (card(userId, language, term) != null) WordStatus.CARD
        else userLanguage(userId, language).words[term] ?: WordStatus.NEW

    fun knownWords(userId: Int, language: String): Int =
        userLanguage(userId, language).words.values.count { it == WordStatus.KNOWN } +
            cardsOf(userId, language).count { it.shownStatus == 4 }

    fun lessonsIn(language: String) = lessons.values.filter { it.collection.language == language }

    fun completedLessons(userId: Int, language: String? = null) =
        lessons.values.count { userId in it.completedBy && (language == null || it.collection.language == language) }

    fun markActive(userId: Int, language: String) {
        val ul = userLanguage(userId, language)
        ul.activeDays += LocalDate.now(ZoneOffset.UTC); ul.lastUsed = Instant.now()
    }

    // ---- computed stats -----------------------------------------------------------------------

    fun cardsCreatedOn(userId: Int, language: String, day: LocalDate) =
        cardsOf(userId, language).count { LocalDate.ofInstant(it.created, ZoneOffset.UTC) == day }

    fun coins(userId: Int, language: String): Int {
        val ul = userLanguage(userId, language)
        val read = ul.progress.values.sumOf { it["readWords"] ?: 0.0 }
        return cardsOf(userId, language).size * 2 + knownWords(userId, language) + completedLessons(userId, language) * 5 +
            (read / 100).toInt()
    }

    fun streak(userId: Int, language: String): Int {
        val days = userLanguage(userId, language).activeDays +
            cardsOf(userId, language).map { LocalDate.ofInstant(it.created, ZoneOffset.UTC) }
        var day = LocalDate.now(ZoneOffset.UTC)
        if (day !in days) day = day.minusDays(1)
        var n = 0
        while (day in days) { n++; day = day.minusDays(1) }
        return n
    }

    /** The value of a stat ("lingqs", "lingqs_daily", "known_words", "lessons", "earned_coins") for a user. */
    fun statValue(userId: Int, language: String, stat: String): Int = when (stat) {
        "lingqs" -> cardsOf(userId, language).size
        "lingqs_daily" -> cardsCreatedOn(userId, language, LocalDate.now(ZoneOffset.UTC))
        "known_words" -> knownWords(userId, language)
        "lessons" -> completedLessons(userId, language)
        "earned_coins", "coins" -> coins(userId, language)
        else -> 0
    }

    /** A challenge participant's score on a ranking key: cards made during it, known words or coins. */
    fun challengeAmount(ch: Challenge, userId: Int, sortBy: String): Int = when (sortBy) {
        "lingqs" -> cardsOf(userId, ch.language).count { !it.created.isBefore(ch.start) && it.created.isBefore(ch.end) }
        else -> statValue(userId, ch.language, sortBy)
    }

    fun challengeKey(ch: Challenge) = when (ch.type) {
        "thousand_words" -> "known_words"; "monthly_lingqing" -> "lingqs"; else -> "earned_coins"
    }

    /** Participants ranked by the key, highest first; ties keep the order they joined in. */
    fun ranking(ch: Challenge, sortBy: String): List<Pair<Account, Int>> =
        ch.participants.keys.mapNotNull { accounts[it] }.map { it to challengeAmount(ch, it.id, sortBy) }.sortedByDescending { it.second }

    // ---- lesson text ------------------------------------------------------------------------------

    companion object {
        private val SENTENCE_END = Regex("(?<=[.!?…])\\s+")
        private val TOKEN = Regex("[\\p{L}\\p{M}\\p{Nd}]+(?:['’][\\p{L}\\p{M}]+)*|\\S")

        /** Splits a text into paragraphs (blank lines), sentences and word or punctuation tokens. */
        fun tokenize(text: String, duration: Int): List<List<Sentence>> {
            var sentenceIndex = 0; var tokenIndex = 0; var charsBefore = 0
            val total = text.length.coerceAtLeast(1)
            return text.split(Regex("\\n\\s*\\n")).map { it.trim() }.filter { it.isNotEmpty() }.map { paragraph ->
                paragraph.split(SENTENCE_END).filter { it.isNotBlank() }.map { s ->
                    val tokens = TOKEN.findAll(s).mapIndexed { i, m ->
                        val word = m.value[0].isLetterOrDigit()
                        Tok(if (word) m.value else null, if (word) null else m.value, tokenIndex++, i)
                    }.toList()
                    Sentence(sentenceIndex++, s, tokens, duration * charsBefore.toFloat() / total).also { charsBefore += s.length + 1 }
                }
            }
        }

        fun wordsIn(text: String): List<String> = TOKEN.findAll(text).map { it.value }.filter { it[0].isLetterOrDigit() }.toList()
    }

    /** True when the phrase occurs in the text as whole words. */
    fun containsWords(text: String, phrase: String): Boolean {
        val t = wordsIn(text.lowercase()); val p = wordsIn(phrase.lowercase())
        return p.isNotEmpty() && t.windowed(p.size).any { it == p }
    }

    /** Lesson ids whose text holds the term (a word or a phrase). */
    fun lessonsWith(language: String, term: String) = lessonsIn(language).filter { containsWords(it.text, term) }
}

// ---- small JSON helpers (used by the state and the server) ----------------------------------------

internal fun JsonObject.arr(k: String): JsonArray = get(k)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
internal fun JsonObject.obj(k: String): JsonObject? = get(k)?.takeIf { it.isJsonObject }?.asJsonObject
internal fun JsonObject.str(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
internal fun JsonObject.int(k: String, def: Int = 0): Int = get(k)?.takeIf { it.isJsonPrimitive }?.asInt ?: def

/** A request field read by its Kotlin name or by its snake_case form, whichever the bean sends. */
internal fun JsonObject.field(camel: String): JsonElement? =
    (get(camel) ?: get(camel.replace(Regex("([A-Z])")) { "_" + it.value.lowercase() }))?.takeIf { !it.isJsonNull }

internal fun iso(i: Instant?): String? = i?.truncatedTo(ChronoUnit.SECONDS)?.toString()

/** Builds Gson trees from Kotlin values; null values are left out, so Gson keeps each field's default. */
internal fun jv(v: Any?): JsonElement = when (v) {
    null -> com.google.gson.JsonNull.INSTANCE
    is JsonElement -> v
    is String -> com.google.gson.JsonPrimitive(v)
    is Number -> com.google.gson.JsonPrimitive(v)
    is Boolean -> com.google.gson.JsonPrimitive(v)
    is Instant -> com.google.gson.JsonPrimitive(iso(v))
    is Map<*, *> -> JsonObject().also { o -> v.forEach { (k, x) -> if (x != null) o.add(k.toString(), jv(x)) } }
    is Iterable<*> -> JsonArray().also { a -> v.forEach { a.add(jv(it)) } }
    else -> com.google.gson.JsonPrimitive(v.toString())
}

internal fun obj(vararg p: Pair<String, Any?>): JsonObject = jv(linkedMapOf(*p)) as JsonObject
