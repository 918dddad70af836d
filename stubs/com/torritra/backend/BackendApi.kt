// Stand-in for the app's back end (which is not available here): every REST call of the app's
// Retrofit services (commons/network/api) routed to a handler that works on the in-memory
// BackendState and answers JSON in the shapes the app's Gson models and converters read. Served
// by BackendStandIn, which the README's start command and the tests start.
package com.torritra.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale

class Req(val method: String, val url: HttpUrl, val body: String, val user: Account?, val params: Map<String, String>) {
    fun p(name: String) = params.getValue(name)
    fun q(name: String): String? = url.queryParameter(name)?.takeIf { it.isNotEmpty() }
    fun qs(name: String): List<String> = url.queryParameterValues(name).filterNotNull().flatMap { it.split(',') }.filter { it.isNotBlank() }
    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(body).takeIf { it.isJsonObject }?.asJsonObject }.getOrNull() ?: JsonObject()
    }
    val form: Map<String, String> by lazy {
        body.split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
    }
    val me get() = user!!
}

/** A JSON answer, or [bytes] of the given content [type] (a lesson's audio). */
class Reply(val code: Int, val body: JsonElement?, val bytes: ByteArray? = null, val type: String? = null)

private class Route(val method: String, pattern: String, val open: Boolean, val handler: (Req) -> Reply) {
    val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
    val regex = Regex("/api/v2/" + pattern.replace(Regex("\\{(\\w+)}")) {
        when (it.groupValues[1]) { "language" -> "([a-z]{2}(?:-[a-z]+)?)"; "id", "pk" -> "(\\d+)"; else -> "([^/]+)" }
    })
}

class BackendApi(private val s: BackendState) {
    private fun ok(body: Any?) = Reply(200, jv(body))
    private fun created(body: Any?) = Reply(201, jv(body))
    private fun error(code: Int, detail: String) = Reply(code, obj("detail" to detail))
    private fun invalid(vararg fields: Pair<String, String>) = Reply(400, jv(fields.groupBy({ it.first }, { it.second })))
    private val now get() = Instant.now()
    private val today get() = LocalDate.now(ZoneOffset.UTC)

    private val routes = listOf(
        // accounts and profile (ProfileService)
        Route("POST", "auth/login/", true) { login(it) },
        Route("POST", "auth/facebook/", true) { social(it, "facebook", it.form["access_token"]) },
        Route("POST", "auth/google/", true) { social(it, "google", it.form["id_token"]) },
        Route("POST", "auth/register/", true) { register(it) },
        Route("POST", "auth/password/reset/", true) { r ->
            val email = r.form["email"].orEmpty().trim()
            if (s.accounts.values.none { it.email.equals(email, ignoreCase = true) }) invalid("email" to "No account has this e-mail address.")
            else { s.passwordResets += email; ok(obj("detail" to "A password reset e-mail has been sent to $email.")) }
        },
        Route("GET", "me/", false) { ok(profile(it.me, true)) },
        Route("PATCH", "me/", false) { updateProfile(it, it.me) },
        Route("GET", "me/languages/", false) { ok(languageContexts(it.me)) },
        Route("POST", "me/purchases/", false) { purchase(it) },
        Route("GET", "profiles/{pk}/", false) { r -> s.accounts[r.p("pk").toInt()]?.let { ok(profile(it, it.id == r.me.id)) } ?: error(404, "Not found.") },
        Route("PATCH", "profiles/{pk}/", false) { r ->
            if (r.p("pk").toInt() != r.me.id) error(403, "You can only change your own profile.") else updateProfile(r, r.me)
        },
        Route("GET", "{language}/progress/", false) { ok(studyStats(it.me, it.p("language"))) },
        Route("POST", "{language}/progress/", false) { updateProgress(it) },
        // cards (CardService)
        Route("POST", "{language}/cards/", false) { createCard(it) },
        Route("PATCH", "{language}/cards/{id}/", false) { r -> ownCard(r) { updateCard(r, it); ok(cardJson(it)) } },
        Route("GET", "{language}/cards/", false) { cardsPage(it) },
        Route("GET", "{language}/cards/{id}/cloze/", false) { r -> ownCard(r) { ok(cloze(it)) } },
        Route("GET", "{language}/cards/{id}/examples/", false) { r -> ownCard(r) { ok(examples(it.language, it.term)) } },
        Route("GET", "{language}/tags/", false) { r -> ok(s.cardsOf(r.me.id, r.p("language")).flatMap { it.tags }.distinct().sorted()) },
        Route("GET", "questions/", false) { r ->
            ok(s.questions.filter { q -> r.q("term")?.lowercase()?.let { q.str("term") == it } ?: true }
                .map { q -> q.deepCopy().also { it.addProperty("url", "/questions/${q.int("id")}/") } })
        },
        // words and hints (WordService)
        Route("GET", "{language}/hints/", false) { r ->
            ok(communityHints(r.p("language"), r.q("term")?.lowercase() ?: "", r.me.id, r.q("popular") == "true"))
        },
        Route("POST", "{language}/words/known/", false) { setWords(it, WordStatus.KNOWN) },
        Route("POST", "{language}/words/ignored/", false) { setWords(it, WordStatus.IGNORED) },
        // lessons (LessonService)
        Route("GET", "{language}/lessons/{id}/", false) { r -> lesson(r) { s.lessonUse(r.me.id, it.id).opened = now; ok(lessonContent(r.me, it)) } },
        Route("GET", "{language}/lessons/recent/", false) { recentLessons(it) },
        Route("POST", "{language}/lessons/import/", false) { importLesson(it) },
        Route("POST", "{language}/playlist/order/", false) { playlistOrder(it) },
        Route("POST", "{language}/playlist/{id}/", false) { r -> lesson(r) { l ->
            val list = s.userLanguage(r.me.id, l.collection.language).playlist
            if (l.id !in list) list += l.id
            created(obj("lessons" to list))
        } },
        Route("DELETE", "{language}/playlist/{id}/", false) { r -> lesson(r) { l ->
            if (s.userLanguage(r.me.id, l.collection.language).playlist.remove(l.id)) Reply(204, null) else error(404, "Not in the playlist.")
        } },
        Route("POST", "lessons/{id}/save/", false) { r -> saveLesson(r, true) },
        Route("POST", "lessons/{id}/unsave/", false) { r -> saveLesson(r, false) },
        // a seeded lesson's audio: what its `audio` URL names, fetched without a token as from a file host
        Route("GET", "{language}/lessons/{id}/audio/", true) { r -> lesson(r) { l ->
            if (l.duration > 0) Reply(200, null, lessonAudio(l), "audio/wav") else error(404, "This lesson has no audio.")
        } },
        Route("POST", "{language}/lessons/{id}/rose/", false) { r -> lesson(r) { l ->
            if (r.me.id in l.rosesBy) error(400, "You already gave this lesson a rose.")
            else { l.rosesBy[r.me.id] = now; ok(obj("rosesCount" to l.rosesBy.size)) }
        } },
        Route("POST", "{language}/lessons/{id}/complete/", false) { r -> lesson(r) { l ->
            l.completedBy[r.me.id] = now; s.markActive(r.me.id, l.collection.language)
            ok(obj("isCompleted" to true, "lessons" to s.completedLessons(r.me.id)))
        } },
        Route("POST", "{language}/lessons/{id}/stats/", false) { r -> lesson(r) { l ->
            val use = s.lessonUse(r.me.id, l.id)
            use.readTimes += r.json.field("readTimes")?.asInt ?: 0
            use.listenTimes += r.json.field("listenTimes")?.asInt ?: 0
            s.markActive(r.me.id, l.collection.language)
            ok(obj("readTimes" to use.readTimes, "listenTimes" to use.listenTimes))
        } },
        Route("POST", "{language}/lessons/{id}/bookmark/", false) { r -> lesson(r) { l ->
            val index = r.json.field("wordIndex")?.asInt ?: return@lesson invalid("word_index" to "This field is required.")
            val use = s.lessonUse(r.me.id, l.id)
            use.bookmarkIndex = index; use.bookmarkTimestamp = r.json.field("timestamp")?.asString ?: iso(now)
            ok(bookmark(use))
        } },
        // collections (CollectionService)
        Route("GET", "{language}/collections/counters/", false) { collectionCounters(it) },
        Route("GET", "{language}/collections/", false) { searchCollections(it) },
        Route("GET", "{language}/shelves/", false) { r ->
            val held = s.collections.values.filter { it.language == r.p("language") }.flatMap { it.shelves }.toSet()
            ok(obj("language" to r.p("language"), "results" to s.shelves.filterKeys { it in held }.map { (id, name) -> obj("id" to id, "name" to name) }))
        },
        Route("GET", "{language}/collections/{id}/", false) { r ->
            s.collections[r.p("id").toInt()]?.takeIf { it.language == r.p("language") }?.let { ok(collectionJson(r.me, it)) }
                ?: error(404, "Not found.")
        },
        // dictionaries (DictionaryService)
        Route("GET", "{language}/user_dictionaries/", false) { ok(userDictionaries(it.me, it.p("language"))) },
        Route("GET", "dictionary_locales/", false) {
            ok(obj("pk" to "all", "locales" to s.dictionaryLocales.map { (code, title) -> obj("code" to code, "title" to title) }))
        },
        Route("POST", "{language}/user_dictionaries/order/", false) { orderDictionaries(it) },
        Route("POST", "{language}/user_dictionaries/", false) { addDictionary(it) },
        Route("DELETE", "{language}/user_dictionaries/{id}/", false) { r ->
            if (s.userLanguage(r.me.id, r.p("language")).dictionaries.remove(r.p("id").toInt())) Reply(204, null) else error(404, "Not found.")
        },
        // phrases and translation (PhraseService)
        Route("GET", "{language}/phrases/related/", false) { relatedPhrases(it) },
        Route("POST", "{language}/translate/", false) { translate(it) },
        // challenges, milestones, badges (ChallengeService)
        Route("GET", "challenges/", false) { r ->
            page(s.challenges.values.filter { it.language == (r.q("language") ?: it.language) && it.isActive(now) }.map { challengeJson(r.me, it) }, 1, 100, r)
        },
        Route("GET", "challenges/past/", false) { r ->
            val joinedOnly = r.q("joined") == "true"
            page(s.challenges.values.filter { it.language == (r.q("language") ?: it.language) && it.isPast(now) && (!joinedOnly || r.me.id in it.participants) }
                .map { challengeJson(r.me, it) }, r.q("page")?.toIntOrNull() ?: 1, r.q("page_size")?.toIntOrNull() ?: 25, r)
        },
        Route("GET", "challenges/{code}/rankings/", false) { r -> challenge(r) { rankings(r, it) } },
        Route("GET", "challenges/{code}/stats/", false) { r -> challenge(r) { ok(challengeStats(r.me, it)) } },
        Route("GET", "challenges/{code}/me/", false) { r -> challenge(r) { ch ->
            if (r.me.id in ch.participants) ok(joinedStats(r.me, ch)) else error(404, "You have not joined this challenge.")
        } },
        Route("GET", "challenges/{code}/preview/", false) { r -> challenge(r) { ok(joinedStats(r.me, it)) } },
        Route("POST", "challenges/{code}/signup/", false) { r -> challenge(r) { ch ->
            when {
                !ch.isActive(now) -> error(400, "This challenge is not open for sign-up.")
                r.me.id in ch.participants -> error(400, "You already joined this challenge.")
                else -> { ch.participants[r.me.id] = now; created(challengeJson(r.me, ch)) }
            }
        } },
        Route("POST", "{language}/milestones/{slug}/meet/", false) { meetMilestone(it) },
        Route("GET", "{language}/badges/", false) { ok(badgesJson(it.me, it.p("language"))) },
        Route("GET", "{language}/milestones/", false) { ok(milestonesJson(it.me, it.p("language"))) },
    )

    /** Routes the request; without a valid "Authorization: Token ..." only sign-in and register answer. */
    fun handle(method: String, url: HttpUrl, authorization: String?, body: String): Reply {
        val path = url.encodedPath.let { URLDecoder.decode(it, "UTF-8") }
        val matches = routes.mapNotNull { r -> r.regex.matchEntire(path)?.let { r to it } }
        if (matches.isEmpty()) return error(404, "Not found.")
        val (route, m) = matches.firstOrNull { it.first.method == method } ?: return error(405, "Method \"$method\" not allowed.")
        val user = s.userByToken(authorization?.removePrefix("Token ")?.trim())
        if (!route.open && user == null) {
            return error(401, if (authorization == null) "Authentication credentials were not provided." else "Invalid token.")
        }
        val params = route.names.zip(m.groupValues.drop(1)).toMap()
        params["language"]?.let { if (it !in s.languages) return error(404, "Unknown language.") }
        return route.handler(Req(method, url, body, user, params))
    }

    // ---- accounts ----------------------------------------------------------------------------------

    private fun signIn(a: Account): Reply {
        val token = s.issueToken(a)
        val newUser = !a.signedInBefore
        a.signedInBefore = true
        return ok(obj("token" to token, "key" to token, "keyIdentifier" to "Token", "new_user" to newUser, "is_free" to (a.level == 0)))
    }

    private fun login(r: Req): Reply {
        val a = s.account(r.form["username"] ?: "")
        if (a == null || a.password != r.form["password"] || a.social != null && r.form["password"].isNullOrEmpty()) {
            return Reply(400, obj("detail" to "Unable to log in with provided credentials.",
                "non_field_errors" to listOf("Unable to log in with provided credentials.")))
        }
        return signIn(a)
    }

    private fun social(r: Req, provider: String, token: String?): Reply {
        if (token.isNullOrBlank()) return invalid("non_field_errors" to "A $provider token is required.")
        val key = "$provider:$token"
        val a = s.accounts.values.firstOrNull { it.social == key } ?: run {
            val id = s.newId()
            Account(id, "${provider}_$id", "${provider}_$id@social.example", "").also { it.social = key; it.languages += it.language; s.accounts[id] = it }
        }
        return signIn(a)
    }

    private val USERNAME = Regex("[A-Za-z0-9_.+-]{3,30}")
    private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

    private fun register(r: Req): Reply {
        val f = r.form
        val username = f["username"]?.trim() ?: ""; val email = f["email"]?.trim() ?: ""; val password = f["password"] ?: ""
        val errors = mutableListOf<Pair<String, String>>()
        when {
            username.isEmpty() -> errors += "username" to "This field may not be blank."
            !USERNAME.matches(username) -> errors += "username" to "Enter a valid username: 3 to 30 letters, digits or . + - _."
            s.accounts.values.any { it.username.equals(username, true) } -> errors += "username" to "A user with that username already exists."
        }
        when {
            email.isEmpty() -> errors += "email" to "This field may not be blank."
            !EMAIL.matches(email) -> errors += "email" to "Enter a valid email address."
            s.accounts.values.any { it.email.equals(email, true) } -> errors += "email" to "A user with that email already exists."
        }
        if (password.length < 6) errors += "password" to "Ensure this field has at least 6 characters."
        if (errors.isNotEmpty()) return invalid(*errors.toTypedArray())
        val a = Account(s.newId(), username, email, password)
        a.firstName = f["first_name"] ?: ""; a.country = f["nationality"]; a.languageLevel = f["level"]?.toIntOrNull() ?: 0
        a.language = f["lang_code"]?.takeIf { it in s.languages } ?: a.language
        a.languages += a.language
        giveDictionaries(a, a.language)
        s.accounts[a.id] = a
        return created(JsonObject())
    }

    /** A language the user has no dictionaries for gets those into the user's dictionary locale. */
    private fun giveDictionaries(a: Account, language: String) {
        val list = s.userLanguage(a.id, language).dictionaries
        if (list.isEmpty()) list += s.dictionaries.values.filter { it.from == language && it.to == a.dictionaryLocale }.map { it.id }
    }

    private fun profile(a: Account, self: Boolean) = obj(
        "id" to a.id, "username" to a.username, "email" to a.email.takeIf { self }, "first_name" to a.firstName, "last_name" to a.lastName,
        "level" to a.level, "lessons" to s.completedLessons(a.id), "vocabulary_size" to cardLimit(a),
        "points" to a.languages.sumOf { s.coins(a.id, it) }, "country" to a.country, "description" to a.description,
        "locale" to a.locale, "language" to a.language, "native_language" to a.nativeLanguage, "membership_groups" to emptyList<String>(),
        "userDictionaries" to userDicts(a, a.language), "dictionary_languages" to a.dictionaryLanguages, "dictionary_locale" to a.dictionaryLocale,
        "user_level" to if (a.level > 0) "premium" else "free", "all_time_cards_created" to a.cardsCreated,
        "all_time_cards_known" to s.cards.values.count { it.userId == a.id && it.shownStatus == 4 },
        "all_time_cards_recognized" to s.cards.values.count { it.userId == a.id && it.shownStatus >= 1 },
        "can_import_lesson" to (a.level > 0), "all_time_private_imports" to 0, "timezone" to a.timezone)

    private fun cardLimit(a: Account) = if (a.level > 0) 1_000_000 else FREE_CARD_LIMIT

    /** Applies the fields of a RequestUserModel (by Kotlin or snake_case name) that it carries. */
    private fun updateProfile(r: Req, a: Account): Reply {
        val b = r.json
        b.field("language")?.asString?.let {
            if (it !in s.languages) return invalid("language" to "\"$it\" is not a valid choice.")
            a.language = it; a.languages += it; s.markActive(a.id, it)
            giveDictionaries(a, it)
        }
        b.field("dictionaryLanguages")?.takeIf { it.isJsonArray }?.let { arr ->
            a.dictionaryLanguages.clear(); arr.asJsonArray.forEach { a.dictionaryLanguages += it.asString }
        }
        b.field("dictionaryLocale")?.asString?.let { a.dictionaryLocale = it }
        b.field("firstName")?.asString?.let { a.firstName = it }
        b.field("lastName")?.asString?.let { a.lastName = it }
        b.field("nativeLanguage")?.asString?.let { a.nativeLanguage = it }
        b.field("country")?.asString?.let { a.country = it }
        b.field("description")?.asString?.let { a.description = it }
        b.field("timezone")?.asString?.let { a.timezone = it }
        b.field("locale")?.asString?.let { a.locale = it }
        b.field("dailyGoal")?.asInt?.let { a.dailyGoal = it }
        return ok(profile(a, true))
    }

    /** Records the receipt; only a receipt with a purchase token raises the user's level. */
    private fun purchase(r: Req): Reply {
        val receipt = r.json.field("receipt")?.takeIf { it.isJsonObject }?.asJsonObject
        val token = receipt?.field("purchaseToken")?.asString
        val granted = !token.isNullOrBlank()
        s.purchases += Purchase(r.me.id, receipt, granted, now)
        if (!granted) return invalid("receipt" to "A receipt with a purchase token is required.")
        r.me.level = maxOf(r.me.level, 2)
        return ok(profile(r.me, true))
    }

    private fun languageContexts(a: Account) = obj("key" to "contexts_${a.id}", "count" to a.languages.size, "results" to
        a.languages.mapIndexed { i, code ->
            val lang = s.languages[code]!!
            obj("pk" to a.id * 100 + i, "intense" to "normal", "repetition_lingqs" to 0, "use_feed" to true, "lotd_dates" to emptyList<String>(),
                "site_notifications" to obj("lotd" to "on", "weekly" to "on"), "email_notifications" to obj("lotd" to "off", "weekly" to "on"),
                "url" to "/api/v2/contexts/${a.id * 100 + i}/",
                "language" to obj("code" to code, "title" to lang.str("title"), "lastUsed" to iso(s.userLanguage(a.id, code).lastUsed),
                    "knownWords" to s.knownWords(a.id, code), "supported" to (lang.get("supported")?.asBoolean ?: false),
                    "grammarResourceSlug" to lang.str("grammar"),
                    "dictionariesLocaleActive" to obj("code" to a.dictionaryLocale, "title" to s.dictionaryLocales[a.dictionaryLocale])))
        })

    private fun studyStats(a: Account, language: String) = obj(
        "language" to language, "streakDays" to s.streak(a.id, language), "dailyGoal" to a.dailyGoal, "coins" to s.coins(a.id, language),
        "notificationsCount" to 0, "knownWords" to s.knownWords(a.id, language), "isAvatarUpgraded" to (a.level > 0),
        "activityApple" to "${minOf(s.cardsCreatedOn(a.id, language, today), a.dailyGoal)}/${a.dailyGoal}",
        "lingqs" to (6 downTo 0).map { today.minusDays(it.toLong()) }.map { d ->
            obj("date" to d.toString(), "lingqsCreated" to s.cardsCreatedOn(a.id, language, d),
                "dayOfWeek" to d.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.ENGLISH))
        })

    private fun updateProgress(r: Req): Reply {
        val ul = s.userLanguage(r.me.id, r.p("language"))
        val day = ul.progress.getOrPut(today) { linkedMapOf() }
        for ((k, v) in r.json.entrySet()) {
            if (!v.isJsonPrimitive || !v.asJsonPrimitive.isNumber) return invalid(k to "A number is required.")
            day[k] = (day[k] ?: 0.0) + v.asDouble
        }
        s.markActive(r.me.id, r.p("language"))
        return ok(ul.progress.values.flatMap { it.entries }.groupBy({ it.key }, { it.value }).mapValues { it.value.sum() })
    }

    // ---- cards --------------------------------------------------------------------------------------

    private fun hintJson(h: Hint, term: String, popularity: Int = 0, google: Boolean = false) =
        obj("id" to h.id, "locale" to h.locale, "text" to h.text, "term" to term, "popularity" to popularity, "is_google_translate" to google)

    private fun cardJson(c: Card) = obj(
        "pk" to c.id, "term" to c.term, "status" to c.status, "extended_status" to c.extendedStatus, "importance" to c.importance,
        "notes" to c.notes, "fragment" to c.fragment, "url" to "/${c.language}/cards/${c.id}/", "language" to c.language,
        "hints" to c.hints.map { hintJson(it, c.term) }, "tags" to c.tags, "words" to BackendState.wordsIn(c.term).map { it.lowercase() },
        "transliteration" to emptyList<String>(), "altScript" to emptyList<String>(),
        "last_reviewed_correct" to c.lastReviewedCorrect, "srs_due_date" to c.srsDue)

    private fun ownCard(r: Req, then: (Card) -> Reply): Reply =
        s.cards[r.p("id").toInt()]?.takeIf { it.userId == r.me.id && it.language == r.p("language") }?.let(then) ?: error(404, "Not found.")

    private fun createCard(r: Req): Reply {
        val language = r.p("language")
        val term = r.json.field("term")?.asString?.trim()?.lowercase()
        if (term.isNullOrEmpty()) return invalid("term" to "This field may not be blank.")
        s.card(r.me.id, language, term)?.let { updateCard(r, it); return ok(cardJson(it)) }
        if (r.me.cardsCreated >= cardLimit(r.me)) {
            return error(403, "You have reached the card limit of a free account.")
        }
        val card = s.createCard(r.me.id, language, term)
        card.fragment = s.lessonsWith(language, term).flatMap { it.sentences }.firstOrNull { s.containsWords(it.text, term) }?.text
        card.importance = minOf(3, s.lessonsWith(language, term).size)
        s.userLanguage(r.me.id, language).words.remove(term)
        updateCard(r, card)
        s.markActive(r.me.id, language)
        return created(cardJson(card))
    }

    /** Applies the fields a RequestCardModel carries: status, extended status, hints, tags, notes, fragment. */
    private fun updateCard(r: Req, c: Card) {
        val b = r.json
        b.field("status")?.asInt?.let { status ->
            if (status > c.status) c.lastReviewedCorrect = now
            c.status = status.coerceIn(-1, 4)
            c.srsDue = now.plus(SRS_DAYS[c.shownStatus.coerceIn(0, 4)], ChronoUnit.DAYS)
        }
        b.field("extendedStatus")?.asInt?.let { c.extendedStatus = it; c.srsDue = now.plus(SRS_DAYS[c.shownStatus.coerceIn(0, 4)], ChronoUnit.DAYS) }
        if (c.status == -1) {   // an ignored card is no card: the word is ignored instead
            s.cards.remove(c.id); s.userLanguage(c.userId, c.language).words[c.term] = WordStatus.IGNORED
        }
        b.field("fragment")?.asString?.takeIf { it.isNotBlank() }?.let { c.fragment = it }
        b.field("notes")?.asString?.let { c.notes = it }
        b.field("importance")?.asInt?.let { c.importance = it.coerceIn(0, 3) }
        b.field("tags")?.takeIf { it.isJsonArray }?.let { tags -> c.tags.clear(); tags.asJsonArray.forEach { c.tags += it.asString } }
        b.field("hints")?.takeIf { it.isJsonArray }?.let { hints ->
            val old = c.hints.toList(); c.hints.clear()
            hints.asJsonArray.map { it.asJsonObject }.forEach { h ->
                val text = h.field("text")?.asString ?: return@forEach
                val locale = h.field("locale")?.asString ?: r.me.dictionaryLocale
                c.hints += old.firstOrNull { it.text == text && it.locale == locale } ?: Hint(s.newId(), locale, text)
            }
        }
    }

    private fun cardsPage(r: Req): Reply {
        val language = r.p("language")
        var list = s.cardsOf(r.me.id, language)
        r.q("search")?.lowercase()?.let { q -> list = list.filter { c -> q in c.term || c.hints.any { q in it.text.lowercase() } } }
        r.qs("tags").takeIf { it.isNotEmpty() }?.let { tags -> list = list.filter { c -> c.tags.any { it in tags } } }
        r.qs("status").mapNotNull { it.toIntOrNull() }.takeIf { it.isNotEmpty() }?.let { st -> list = list.filter { it.shownStatus in st } }
        r.q("extended_status")?.toIntOrNull()?.let { e -> list = list.filter { it.extendedStatus == e } }
        if (r.q("srs_due") == "true") list = list.filter { !it.srsDue.isAfter(now) }
        r.q("lesson")?.toIntOrNull()?.let { id -> val l = s.lessons[id]; list = list.filter { l != null && s.containsWords(l.text, it.term) } }
        r.q("collection")?.toIntOrNull()?.let { id ->
            val texts = s.collections[id]?.lessons?.map { it.text } ?: emptyList()
            list = list.filter { c -> texts.any { s.containsWords(it, c.term) } }
        }
        val sort = r.q("sort") ?: "alpha"
        list = when (sort.removePrefix("-")) {
            "date" -> list.sortedByDescending { it.created }
            "status" -> list.sortedWith(compareBy<Card> { it.shownStatus }.thenBy { it.term })
            "importance" -> list.sortedWith(compareByDescending<Card> { it.importance }.thenBy { it.term })
            "srs" -> list.sortedBy { it.srsDue }
            else -> list.sortedBy { it.term }
        }
        if (sort.startsWith("-")) list = list.reversed()
        return page(list.map { cardJson(it) }, r.q("page")?.toIntOrNull() ?: 1, r.q("page_size")?.toIntOrNull() ?: 25, r, "language" to language)
    }

    private fun page(all: List<JsonObject>, page: Int, size: Int, r: Req, vararg extra: Pair<String, Any?>): Reply {
        val from = ((page - 1) * size).coerceAtLeast(0)
        if (from > 0 && from >= all.size) return error(404, "Invalid page.")
        fun link(p: Int) = r.url.newBuilder().setQueryParameter("page", p.toString()).build().toString()
        return ok(obj("count" to all.size, "next" to (if (from + size < all.size) link(page + 1) else null),
            "previous" to (if (page > 1) link(page - 1) else null), "results" to all.drop(from).take(size), *extra))
    }

    /** A sentence with the card's term cut out, and three other terms of the user's to choose from. */
    private fun cloze(c: Card): JsonObject {
        val sentence = listOfNotNull(c.fragment).plus(s.lessonsWith(c.language, c.term).flatMap { l -> l.sentences.map { it.text } })
            .firstOrNull { s.containsWords(it, c.term) }
            ?: return obj("found" to false, "fragments" to emptyList<Any>(), "incorrect_answers" to emptyList<String>())
        val fragments = mutableListOf<JsonObject>()
        val at = Regex("(?i)(?<![\\p{L}\\p{Nd}])" + Regex.escape(c.term) + "(?![\\p{L}\\p{Nd}])")
        var last = 0
        for (m in at.findAll(sentence)) {
            if (m.range.first > last) fragments += obj("text" to sentence.substring(last, m.range.first), "occurrence" to false)
            fragments += obj("text" to m.value, "occurrence" to true); last = m.range.last + 1
        }
        if (last < sentence.length) fragments += obj("text" to sentence.substring(last), "occurrence" to false)
        val others = (s.cardsOf(c.userId, c.language).map { it.term } + (s.glossary[c.language]?.keys ?: emptySet()))
            .filter { it != c.term && ' ' !in it && !s.containsWords(sentence, it) }.distinct().sortedBy { (it + c.id).hashCode() }.take(3)
        return obj("found" to true, "fragments" to fragments, "incorrect_answers" to others)
    }

    private fun examples(language: String, term: String) = s.lessonsWith(language, term).flatMap { l ->
        l.sentences.filter { s.containsWords(it.text, term) }.map { obj("collection_id" to l.collection.pk, "content_id" to l.id, "fragment" to it.text) }
    }.take(5)

    // ---- words, hints and phrases -------------------------------------------------------------------

    /** Hints other users gave for the term, counted by text, and the glossary's translation. */
    private fun communityHints(language: String, term: String, me: Int, popular: Boolean): List<JsonObject> {
        val given = s.cards.values.filter { it.language == language && it.term == term && it.userId != me }.flatMap { it.hints }
            .groupBy { it.locale to it.text }.map { (_, hs) -> hintJson(hs.first(), term, hs.size) }
        val glossary = s.glossary[language]?.get(term)?.takeIf { g -> given.none { it.str("text") == g } }
            ?.let { hintJson(Hint(s.wordId(language, term), "en", it), term, 0, true) }
        val all = given + listOfNotNull(glossary)
        return if (popular) all.sortedByDescending { it.int("popularity") }.take(10) else all.sortedBy { it.str("text") }
    }

    private fun setWords(r: Req, status: String): Reply {
        val language = r.p("language")
        val ids = r.json.field("words")?.takeIf { it.isJsonArray }?.asJsonArray ?: return invalid("words" to "This field is required.")
        val ul = s.userLanguage(r.me.id, language)
        val changed = ids.mapNotNull { id -> (id.asString.toIntOrNull()?.let { s.wordTerm(language, it) } ?: id.asString.lowercase()).takeIf { it.isNotBlank() } }
            .filter { s.card(r.me.id, language, it) == null }
        changed.forEach { ul.words[it] = status }
        s.markActive(r.me.id, language)
        return ok(obj("words" to changed, "status" to status, "knownWords" to s.knownWords(r.me.id, language)))
    }

    private fun relatedPhrases(r: Req): Reply {
        val language = r.p("language")
        val term = r.q("term")?.lowercase() ?: return invalid("term" to "This field is required.")
        val sentence = r.q("sentence")?.lowercase() ?: ""
        val phrases = (s.cards.values.filter { it.language == language }.map { it.term } + (s.glossary[language]?.keys ?: emptySet()))
            .filter { ' ' in it && it != term && s.containsWords(it, term) }.distinct()
            .sortedWith(compareByDescending<String> { s.containsWords(sentence, it) }.thenBy { it })
        return ok(phrases.map { p -> obj("term" to p, "normalizedTerm" to p, "hints" to communityHints(language, p, r.me.id, true)) })
    }

    /** Word-by-word (longest phrase first) lookup in the glossary; words it lacks stay as they are. */
    private fun translate(r: Req): Reply {
        val text = r.json.field("text")?.asString ?: return invalid("text" to "This field is required.")
        val source = r.json.field("source")?.asString ?: r.p("language")
        val glossary = if ((r.json.field("target")?.asString ?: "en") == "en") s.glossary[source] ?: emptyMap() else emptyMap()
        val tokens = Regex("[\\p{L}\\p{M}\\p{Nd}]+(?:['’][\\p{L}\\p{M}]+)*|[^\\p{L}\\p{M}\\p{Nd}]+").findAll(text).map { it.value }.toList()
        val out = StringBuilder(); var i = 0
        while (i < tokens.size) {
            val hit = (5 downTo 1).firstNotNullOfOrNull { n ->
                if (i + n > tokens.size || !tokens[i][0].isLetterOrDigit()) null
                else glossary[tokens.subList(i, i + n).joinToString("").lowercase()]?.let { n to it }
            }
            if (hit == null) { out.append(tokens[i]); i++; continue }
            val (n, t) = hit
            out.append(if (tokens[i][0].isUpperCase()) t.replaceFirstChar { it.uppercase() } else t); i += n
        }
        return ok(obj("translations" to listOf(obj("translatedText" to out.toString()))))
    }

    // ---- lessons and collections --------------------------------------------------------------------

    private fun lesson(r: Req, then: (Lesson) -> Reply): Reply =
        s.lessons[r.p("id").toInt()]?.takeIf { l -> r.params["language"]?.let { it == l.collection.language } ?: true }?.let(then)
            ?: error(404, "Not found.")

    private fun saveLesson(r: Req, save: Boolean): Reply = lesson(r) { l ->
        val other = r.json.field("lesson")?.asInt
        if (other != null && other != l.id && s.lessons[other] == null) return@lesson invalid("lesson" to "Unknown lesson.")
        s.lessonUse(r.me.id, other ?: l.id).saved = save
        ok(obj("lesson" to (other ?: l.id), "saved" to save))
    }

    private fun playlistOrder(r: Req): Reply {
        val list = s.userLanguage(r.me.id, r.p("language")).playlist
        val order = r.json.field("lessons")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asInt } ?: return invalid("lessons" to "This field is required.")
        if (order.any { it !in list }) return invalid("lessons" to "Every lesson must be in the playlist.")
        val rest = list.filter { it !in order }
        list.clear(); list += order.distinct() + rest
        return ok(obj("lessons" to list))
    }

    private fun cardsIn(a: Account, l: Lesson) = s.cardsOf(a.id, l.collection.language).filter { s.containsWords(l.text, it.term) }
    private fun newWords(a: Account, l: Lesson) = l.terms.count { s.wordStatus(a.id, l.collection.language, it) == WordStatus.NEW }
    private fun percent(a: Account, l: Lesson): Double = if (a.id in l.completedBy) 100.0
        else s.lessonUse(a.id, l.id).bookmarkIndex?.let { (100.0 * it / l.wordCount.coerceAtLeast(1)).coerceIn(0.0, 100.0) } ?: 0.0
    private fun neighbours(l: Lesson) = l.collection.lessons.let { ls ->
        val i = ls.indexOf(l); (ls.getOrNull(i - 1)?.id ?: 0) to (ls.getOrNull(i + 1)?.id ?: 0)
    }
    private fun bookmark(u: LessonUse) = u.bookmarkIndex?.let { obj("timestamp" to u.bookmarkTimestamp, "client" to "android", "wordIndex" to it) }
    private fun lastCompleted(l: Lesson) = l.completedBy.entries.lastOrNull()?.let { obj("username" to s.accounts[it.key]?.username, "completed" to iso(it.value)) }
    private fun lastLiked(l: Lesson) = l.rosesBy.entries.lastOrNull()?.let { obj("username" to s.accounts[it.key]?.username, "liked" to iso(it.value)) }

    /** The fields a lesson shares as a lesson of a collection (HomeLessonModel) and as content. */
    private fun lessonBase(a: Account, l: Lesson): JsonObject {
        val lang = l.collection.language; val use = s.lessonUse(a.id, l.id); val (prev, next) = neighbours(l)
        val newWords = newWords(a, l); val cards = cardsIn(a, l).size
        return obj("contentId" to l.id, "collectionId" to l.collection.pk, "collectionTitle" to l.collection.title, "pos" to l.pos,
            "title" to l.title, "url" to "/$lang/lessons/${l.id}/", "duration" to l.duration,
            "audio" to (if (l.duration > 0) "${BackendStandIn.url}api/v2/$lang/lessons/${l.id}/audio/" else null), "level" to l.collection.level,
            "status" to "shared", "wordCount" to l.wordCount, "uniqueWordCount" to l.terms.size, "newWordsCount" to newWords, "newWords" to newWords,
            "cardsCount" to cards, "isCompleted" to (a.id in l.completedBy), "percentCompleted" to percent(a, l),
            "isFavorite" to (l.id in s.userLanguage(a.id, lang).playlist), "isRoseGiven" to (a.id in l.rosesBy), "rosesCount" to l.rosesBy.size,
            "readTimes" to use.readTimes, "listenTimes" to use.listenTimes, "previousLessonId" to prev, "nextLessonId" to next,
            "tags" to l.tags, "sharedByName" to l.collection.owner, "isCanEdit" to (l.collection.owner == a.username), "isOpened" to (use.readTimes > 0),
            "price" to 0, "difficulty" to newWords.toDouble() / l.terms.size.coerceAtLeast(1), "description" to l.text.take(80),
            "text" to l.text, "normalizedText" to l.normalizedText, "lastUserLiked" to lastLiked(l), "isAvailable" to true)
    }

    /**
     * The lesson's audio, as long as its `duration`: a square-wave tone (its pitch set by the
     * lesson's id) as 4 kHz mono 8-bit PCM in a WAV file, 4 kB a second. Samples of 0x80 +- 40 never
     * hold a 0xFF byte, so no extractor mistakes the data for MPEG frames.
     */
    private fun lessonAudio(l: Lesson): ByteArray {
        val rate = 4000; val samples = rate * l.duration; val period = rate / (200 + l.id % 100 * 4)
        val out = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        out.put("RIFF".toByteArray()).putInt(36 + samples).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(rate).putInt(rate).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(samples)
        for (i in 0 until samples) out.put((if (i % period < period / 2) 0x80 + 40 else 0x80 - 40).toByte())
        return out.array()
    }

    private fun lessonContent(a: Account, l: Lesson): JsonObject {
        val lang = l.collection.language
        val o = lessonBase(a, l)
        o.add("words", jv(l.terms.associate { term ->
            val status = s.wordStatus(a.id, lang, term)
            s.wordId(lang, term).toString() to obj("text" to term, "status" to status, "importance" to minOf(3, s.lessonsWith(lang, term).size),
                "cardId" to s.card(a.id, lang, term)?.id, "tags" to emptyList<String>(),
                "hints" to if (status == WordStatus.NEW) communityHints(lang, term, a.id, true).take(3) else emptyList())
        }))
        o.add("cards", jv(cardsIn(a, l).associate { it.term to cardJson(it) }))
        o.add("tokenizedText", jv(l.paragraphs.map { p -> p.map { sentence ->
            obj("index" to sentence.index, "text" to sentence.text, "normalizedText" to sentence.text.lowercase(), "timestamp" to sentence.timestamp,
                "tokens" to sentence.tokens.map { t ->
                    val status = t.term?.let { s.wordStatus(a.id, lang, it) }
                    obj("text" to t.text, "punct" to t.punct, "wordId" to (t.term?.let { s.wordId(lang, it) } ?: 0), "index" to t.index,
                        "indexInSentence" to t.indexInSentence, "isUnknown" to (status == WordStatus.NEW),
                        "isKnown" to (status == WordStatus.KNOWN), "isIgnored" to (status == WordStatus.IGNORED))
                })
        } }))
        o.add("transliteration", JsonObject()); o.add("altScript", JsonObject())
        bookmark(s.lessonUse(a.id, l.id))?.let { o.add("bookmark", it) }
        o.addProperty("printUrl", "/$lang/lessons/${l.id}/print/")
        return o
    }

    /** The lessons of the language that the user opened, the last opened first, with how far they read. */
    private fun recentLessons(r: Req): Reply {
        val opened = s.lessonsIn(r.p("language")).mapNotNull { l -> s.lessonUse(r.me.id, l.id).opened?.let { l to it } }.sortedByDescending { it.second }
        return ok(obj("count" to opened.size, "next" to null, "previous" to null, "results" to opened.map { (l, at) ->
            val (prev, next) = neighbours(l)
            obj("contentId" to l.id, "collectionId" to l.collection.pk, "collectionTitle" to l.collection.title, "title" to l.title,
                "percentCompleted" to percent(r.me, l), "isCompleted" to (r.me.id in l.completedBy), "previousLessonId" to prev,
                "nextLessonId" to next, "accessTime" to iso(at))
        }))
    }

    private fun collectionJson(a: Account, c: Collection): JsonObject {
        val lessons = c.lessons.map { l -> lessonBase(a, l).also { o -> lastCompleted(l)?.let { o.add("lastUserCompleted", it) } } }
        return obj("pk" to c.pk, "title" to c.title, "url" to "/${c.language}/collections/${c.pk}/", "owner" to c.owner, "sharedByName" to c.owner,
            "level" to c.level, "description" to c.description, "price" to 0, "isAvailable" to true, "lessons" to lessons,
            "lessonsCount" to c.lessons.size, "cardsCount" to lessons.sumOf { it.int("cardsCount") },
            "newWordsCount" to c.lessons.flatMap { it.terms }.toSet().count { s.wordStatus(a.id, c.language, it) == WordStatus.NEW },
            "rosesCount" to c.lessons.sumOf { it.rosesBy.size },
            "completedRatio" to c.lessons.count { a.id in it.completedBy }.toDouble() / c.lessons.size.coerceAtLeast(1),
            "difficulty" to lessons.map { it.get("difficulty").asDouble }.average().takeIf { !it.isNaN() })
    }

    /** A library section (type; 1 = the whole feed) or shelf, narrowed by text and levels (1..6), sorted. */
    private fun searchCollections(r: Req): Reply {
        val levels = listOf("Beginner 1", "Beginner 2", "Intermediate 1", "Intermediate 2", "Advanced 1", "Advanced 2")
        val type = r.q("type")?.toIntOrNull(); val shelf = r.q("shelf")?.toIntOrNull(); val text = r.q("q")?.lowercase()
        val wanted = r.qs("level").mapNotNull { it.toIntOrNull() }.mapNotNull { levels.getOrNull(it - 1) }
        var list = s.collections.values.filter { c ->
            c.language == r.p("language") && (shelf?.let { it in c.shelves } ?: (type == 1 || type in c.types)) &&
                (text == null || text in c.title.lowercase() || text in c.description.lowercase()) && (wanted.isEmpty() || c.level in wanted)
        }
        list = when (r.q("sortBy")) {
            "alphabetical" -> list.sortedBy { it.title.lowercase() }
            "recentlyAdded" -> list.sortedByDescending { it.pk }
            "mostLiked" -> list.sortedByDescending { c -> c.lessons.sumOf { it.rosesBy.size } }
            else -> list
        }
        val page = list.take(r.q("page_size")?.toIntOrNull() ?: 50)
        return ok(obj("count" to list.size, "next" to null, "previous" to null, "results" to page.map { collectionJson(r.me, it) }))
    }

    /** Reads the page at the url (its title and paragraphs) into a new lesson of the user's course of that title. */
    private fun importLesson(r: Req): Reply {
        val url = r.form["url"] ?: return invalid("url" to "This field is required.")
        val html = runCatching {
            java.net.URL(url).openConnection().apply { connectTimeout = 5000; readTimeout = 5000 }.getInputStream().use { it.readBytes().toString(Charsets.UTF_8) }
        }.getOrNull() ?: return invalid("url" to "The page could not be read.")
        fun plain(h: String) = h.replace(Regex("(?is)<(script|style)\\b.*?</\\1>"), " ").replace(Regex("(?i)</p>|<br\\s*/?>"), "\n\n")
            .replace(Regex("<[^>]*>"), " ").replace("&nbsp;", " ").replace("&quot;", "\"").replace("&#39;", "'")
            .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
            .split(Regex("\n\\s*\n")).map { it.replace(Regex("\\s+"), " ").trim() }.filter { it.isNotEmpty() }.joinToString("\n\n")
        val title = Regex("(?is)<title[^>]*>(.*?)</title>").find(html)?.groupValues?.get(1)?.let { plain(it) }?.ifEmpty { null } ?: url
        val body = plain(Regex("(?is)<body[^>]*>(.*)</body>").find(html)?.groupValues?.get(1) ?: html.replace(Regex("(?is)<title[^>]*>.*?</title>"), ""))
        if (body.isEmpty()) return invalid("url" to "The page has no text.")
        val language = r.p("language"); val courseTitle = r.form["collectionTitle"]?.ifBlank { null } ?: "Imported"
        val course = s.collections.values.firstOrNull { it.language == language && it.owner == r.me.username && it.title == courseTitle }
            ?: Collection(s.newId(), language, courseTitle, "", r.me.username, "").also { s.collections[it.pk] = it }
        return created(lessonBase(r.me, s.addLesson(course, s.newId(), title, body, 0, emptyList())))
    }

    private fun collectionCounters(r: Req): Reply {
        val ids = r.qs("collection").mapNotNull { it.toIntOrNull() }
        return ok(ids.mapNotNull { id -> s.collections[id]?.takeIf { it.language == r.p("language") } }.associate { c ->
            val o = collectionJson(r.me, c)
            c.pk.toString() to obj("pk" to c.pk, "lessonsCount" to c.lessons.size, "cardsCount" to o.int("cardsCount"),
                "newWordsCount" to o.int("newWordsCount"), "difficulty" to o.get("difficulty")?.asDouble, "rosesCount" to o.int("rosesCount"))
        })
    }

    // ---- dictionaries -------------------------------------------------------------------------------

    private fun dictJson(d: Dictionary) = obj("id" to d.id, "name" to d.name, "title" to d.name, "url" to d.url, "languageFrom" to d.from, "languageTo" to d.to)
    private fun userDicts(a: Account, language: String) = s.userLanguage(a.id, language).dictionaries.mapNotNull { s.dictionaries[it] }.map { dictJson(it) }

    private fun userDictionaries(a: Account, language: String): JsonObject {
        val available = s.dictionaries.values.filter { it.from == language }
        return obj("language" to language, "userDicts" to userDicts(a, language),
            "availableDicts" to available.groupBy { it.to }.mapValues { (_, ds) -> ds.map { dictJson(it) } },
            "langs" to available.map { it.to }.distinct().associateWith { s.dictionaryLocales[it] ?: it })
    }

    private fun addDictionary(r: Req): Reply {
        val id = r.json.field("translationId")?.asInt ?: return invalid("translation_id" to "This field is required.")
        val d = s.dictionaries[id]?.takeIf { it.from == r.p("language") } ?: return invalid("translation_id" to "No such dictionary for this language.")
        val list = s.userLanguage(r.me.id, r.p("language")).dictionaries
        if (d.id !in list) list += d.id
        return created(obj("userDicts" to userDicts(r.me, r.p("language"))))
    }

    private fun orderDictionaries(r: Req): Reply {
        val list = s.userLanguage(r.me.id, r.p("language")).dictionaries
        val order = r.json.field("userDicts")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asInt } ?: return invalid("user_dicts" to "This field is required.")
        if (order.any { it !in list }) return invalid("user_dicts" to "Every dictionary must be one of the user's.")
        val rest = list.filter { it !in order }
        list.clear(); list += order.distinct() + rest
        return ok(obj("userDicts" to userDicts(r.me, r.p("language"))))
    }

    // ---- challenges, milestones and badges --------------------------------------------------------------

    private fun challenge(r: Req, then: (Challenge) -> Reply): Reply = s.challenges[r.p("code")]?.let(then) ?: error(404, "Not found.")

    private fun challengeJson(a: Account, ch: Challenge): JsonObject {
        val days = ChronoUnit.DAYS.between(now, ch.end).coerceAtLeast(0)
        return obj("pk" to ch.pk, "code" to ch.code, "title" to ch.title, "screen_title" to ch.title, "description" to ch.description,
            "prize" to ch.prize, "language" to ch.language, "challenge_type" to ch.type, "duration" to ChronoUnit.DAYS.between(ch.start, ch.end),
            "start_date" to ch.start, "end_date" to ch.end, "signup_start" to ch.start, "signup_deadline" to ch.end, "time_left" to "$days days",
            "is_permanent" to false, "is_active" to ch.isActive(now), "is_past" to ch.isPast(now), "is_disabled" to false,
            "is_completed" to (a.id in ch.participants && s.challengeAmount(ch, a.id, s.challengeKey(ch)) >= ch.target),
            "participants_count" to ch.participants.size, "context_participants" to ch.participants.size, "comment_count" to "0",
            "badge_url" to "/static/badges/${ch.code}.png", "isContextual" to false,
            "lingqs" to s.challengeAmount(ch, a.id, "lingqs"), "knownWords" to s.knownWords(a.id, ch.language),
            "challenger" to (if (a.id in ch.participants) joinedStats(a, ch) else null),
            "social_settings" to obj("signup" to obj("title" to "I joined ${ch.title}", "description" to ch.description)))
    }

    private fun challengeStats(a: Account, ch: Challenge) = listOf("CC" to "Cards created", "KW" to "Known words").map { (code, title) ->
        val value = if (code == "CC") s.challengeAmount(ch, a.id, "lingqs") else s.knownWords(a.id, ch.language)
        obj("code" to code, "title" to title, "value" to value, "actual" to value.toString(), "target" to ch.target.toString(),
            "progress" to minOf(100, value * 100 / ch.target.coerceAtLeast(1)).toString(), "is_displayed" to "true", "is_timed" to false, "is_managed" to false)
    }

    private fun joinedStats(a: Account, ch: Challenge): JsonObject {
        val rank = s.ranking(ch, s.challengeKey(ch)).indexOfFirst { it.first.id == a.id } + 1
        return obj("rank" to rank, "lingqs" to s.challengeAmount(ch, a.id, "lingqs"), "stats" to challengeStats(a, ch))
    }

    private fun rankings(r: Req, ch: Challenge): Reply {
        val sortBy = r.q("sort") ?: s.challengeKey(ch)
        val ranked = s.ranking(ch, sortBy)
        val leader = ranked.firstOrNull()?.second ?: 0
        return page(ranked.mapIndexed { i, (a, amount) ->
            obj("rank" to i + 1, "amount" to amount, "amount_behind_leader" to leader - amount, "is_completed" to (amount >= ch.target),
                "profile" to obj("id" to a.id, "username" to a.username, "activity_index" to s.streak(a.id, ch.language),
                    "description" to a.description, "isDeleted" to false))
        }, 1, 100, r, "challengeAndType" to "${ch.code}_$sortBy")
    }

    private fun goalJson(g: Goal, language: String, metAt: Instant?) =
        obj("languageAndSlug" to "${language}_${g.slug}", "language" to language, "slug" to g.slug, "name" to g.name, "goal" to g.goal,
            "stat" to g.stat, "metAt" to metAt)

    /**
     * Pending milestones: for known words and levels the next goal above the user's known words
     * (the app posts the ones it passed and lacks), for daily ones those not met today.
     */
    private fun milestonesJson(a: Account, language: String): JsonObject {
        val met = s.userLanguage(a.id, language).milestonesMet
        val known = s.knownWords(a.id, language)
        val pending = s.milestones.groupBy { it.slug.substringBefore('.') }.flatMap { (prefix, goals) ->
            if (prefix == "daily") goals.filter { g -> met[g.slug]?.let { LocalDate.ofInstant(it, ZoneOffset.UTC) != today } ?: true }
            else listOfNotNull(goals.sortedBy { it.goal }.firstOrNull { it.goal > known })
        }
        return obj("language" to language, "stats" to obj("lingqs" to s.statValue(a.id, language, "lingqs"),
            "lingqs_daily" to s.statValue(a.id, language, "lingqs_daily"), "known_words" to known),
            "pending" to pending.map { goalJson(it, language, null) })
    }

    /** Records that the user met a milestone (again, for a daily one); its badge is then listed. */
    private fun meetMilestone(r: Req): Reply {
        val language = r.p("language")
        val g = s.milestones.firstOrNull { it.slug == r.p("slug") } ?: return error(404, "No such milestone.")
        val met = s.userLanguage(r.me.id, language).milestonesMet
        if (g.slug.startsWith("daily.") || g.slug !in met) met[g.slug] = now
        return ok(goalJson(g, language, met[g.slug]).also { it.addProperty("reached", s.statValue(r.me.id, language, g.stat) >= g.goal) })
    }

    /** The badges of a language: the milestones the user met, with when. */
    private fun badgesJson(a: Account, language: String): JsonObject {
        val met = s.userLanguage(a.id, language).milestonesMet
        val badges = met.mapNotNull { (slug, at) -> s.milestones.firstOrNull { it.slug == slug }?.let { g ->
            goalJson(g, language, at).also { it.addProperty("gained_at", iso(at)) }
        } }
        return obj("language" to language, "count" to badges.size, "results" to badges)
    }

    companion object {
        const val FREE_CARD_LIMIT = 100
        /** Days to the next review for each card status 0..4. */
        private val SRS_DAYS = longArrayOf(1, 3, 7, 14, 30)
    }
}
