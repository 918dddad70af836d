/*
 * Holds the mutable filter state for a content search and turns its toggle maps into the lists
 * sent with a query. The filters are sections, sort order, page size, level and resource toggles,
 * and a few flags. The constructor's screenType decides whether resource flags exist, always
 * starts with all six levels selected, and seeds sections and sort for types 2, 9, 5, 6 and 7.
 * Callers flip map entries, then call buildLevelArray and buildResourcesArray to read the
 * selections out.
 */
package com.torritra.home.content

import android.content.Context

import com.torritra.R

/**
 * Query filter state for content search; screenType only picks the starting sections,
 * resource flags and sort order.
 */
class SearchQuery(screenType: Int) {
    /**
     * The string constants are the values placed in sections, sortBy and the resource list, and
     * LEVEL_* 0 to 5 are both the keys of the level map and the indices into getLevelStr.
     */
    companion object {
        const val SECTION_ALL = "all"
        const val SECTION_PRIVATE = "private"
        const val SECTION_SHARED = "shared"
        const val SECTION_TAKEN = "taken"
        const val SECTION_NEW = "new"
        const val SECTION_PREMIUM = "premium"
        const val SORT_OPENED = "recentlyOpened"
        const val SORT_ADDED = "recentlyAdded"
        const val SORT_ALPHA = "alphabetical"
        const val SORT_LIKED = "mostLiked"
        const val RESOURCE_EXERCISES = "exercises"
        const val RESOURCE_LESSON_NOTES = "lesson_notes"
        const val RESOURCE_VIDEOS = "videos"
        const val RESOURCE_SCRIPT_CONVERSIONS = "script_conversions"
        const val RESOURCE_ATTACHMENTS = "attachments"
        const val RESOURCE_TRANSLATIONS = "translations"
        const val LEVEL_BEGINNER_1 = 0
        const val LEVEL_BEGINNER_2 = 1
        const val LEVEL_INTERMEDIATE_1 = 2
        const val LEVEL_INTERMEDIATE_2 = 3
        const val LEVEL_ADVANCED_1 = 4
        const val LEVEL_ADVANCED_2 = 5
        const val SEARCH_PAGE_SIZE_DEFAULT = 50

        /**
         * Builds the six labels in LEVEL_* order, so an index maps straight to its level; for
         * example, index 3 gives the intermediate label followed by " 2". Any index outside 0 to 5
         * throws IndexOutOfBoundsException.
         */
        fun getLevelStr(context: Context, index: Int): String {
            val levelStrings = arrayListOf<String>()
            levelStrings.add("${context.getString(R.string.levels_beginner)} 1")
            levelStrings.add("${context.getString(R.string.levels_beginner)} 2")
            levelStrings.add("${context.getString(R.string.levels_intermediate)} 1")
            levelStrings.add("${context.getString(R.string.levels_intermediate)} 2")
            levelStrings.add("${context.getString(R.string.levels_advanced)} 1")
            levelStrings.add("${context.getString(R.string.levels_advanced)} 2")
            return levelStrings[index]
        }
    }

    /**
     * Starts empty and is filled only for some screen types; because the adds use ?., setting this
     * to null makes them do nothing.
     */
    var sections: ArrayList<String>? = arrayListOf()
    var pageSize = SEARCH_PAGE_SIZE_DEFAULT
    var isImportsOnly = false
    /**
     * Types 5, 6 and 7 replace this default with SORT_LIKED.
     */
    var sortBy: String? = SORT_OPENED
    var isFriendsOnly = false
    /**
     * Maps each LEVEL_* key to whether that level is selected; init always fills it.
     */
    var level: HashMap<Int, Boolean>? = null
    /**
     * Screen type 1 keeps this empty map, so buildResourcesArray returns an empty list until
     * entries are set to true.
     */
    var resources: HashMap<String, Boolean>? = hashMapOf()
    var isIncludeMedia = false

    init {
        // Type 1 starts with an empty resource filter
        if (screenType != 1) {
            resources = hashMapOf(
                Pair(RESOURCE_EXERCISES, false),
                Pair(RESOURCE_LESSON_NOTES, false),
                Pair(RESOURCE_SCRIPT_CONVERSIONS, false),
                Pair(RESOURCE_TRANSLATIONS, false),
                Pair(RESOURCE_ATTACHMENTS, false),
                Pair(RESOURCE_VIDEOS, false)
            )
        }
        // With every level selected, buildLevelArray returns an empty list right after
        // construction.
        level = hashMapOf(
            Pair(LEVEL_BEGINNER_1, true),
            Pair(LEVEL_BEGINNER_2, true),
            Pair(LEVEL_INTERMEDIATE_1, true),
            Pair(LEVEL_INTERMEDIATE_2, true),
            Pair(LEVEL_ADVANCED_1, true),
            Pair(LEVEL_ADVANCED_2, true)
        )

        // Any other screen type keeps empty sections and the SORT_OPENED order.
        when (screenType) {
            2, 9 -> {
                sections?.addAll(arrayListOf(
                    SECTION_PRIVATE,
                    SECTION_SHARED,
                    SECTION_TAKEN))
            }
            5, 6, 7 -> {
                sections?.addAll(arrayListOf(
                    SECTION_NEW,
                    SECTION_PREMIUM))
                sortBy = SORT_LIKED
            }
        }
    }

    /**
     * Returns each selected level shifted up by one, or an empty list when all six are selected.
     * For example, if only keys 1 and 4 are true, the result is [2, 5]. With nothing selected, the
     * result is also empty.
     */
    fun buildLevelArray(): ArrayList<Int> {
        val levelArray = arrayListOf<Int>()
        // A null map is replaced by an all-selected map and stored back in the field, so later
        // reads see it too.
        if (level == null) {
            level = hashMapOf(
                Pair(LEVEL_BEGINNER_1, true),
                Pair(LEVEL_BEGINNER_2, true),
                Pair(LEVEL_INTERMEDIATE_1, true),
                Pair(LEVEL_INTERMEDIATE_2, true),
                Pair(LEVEL_ADVANCED_1, true),
                Pair(LEVEL_ADVANCED_2, true))
        }
        // Levels are sent one-based
        if (level!![LEVEL_BEGINNER_1] == true) levelArray.add(LEVEL_BEGINNER_2)
        if (level!![LEVEL_BEGINNER_2] == true) levelArray.add(LEVEL_INTERMEDIATE_1)
        if (level!![LEVEL_INTERMEDIATE_1] == true) levelArray.add(LEVEL_INTERMEDIATE_2)
        if (level!![LEVEL_INTERMEDIATE_2] == true) levelArray.add(LEVEL_ADVANCED_1)
        if (level!![LEVEL_ADVANCED_1] == true) levelArray.add(LEVEL_ADVANCED_2)
        // The highest level is sent as 6, one past LEVEL_ADVANCED_2.
        if (level!![LEVEL_ADVANCED_2] == true) levelArray.add(6)

        // All levels selected means no level filter
        if (levelArray.size == 6) levelArray.clear()

        return levelArray
    }

    /**
     * Collects the resource keys whose value is true, always in a fixed order that does not depend
     * on the map. Missing or false keys are skipped, and the all-selected case is not cleared as
     * it is for levels.
     */
    fun buildResourcesArray(): ArrayList<String> {
        val resourcesArray = arrayListOf<String>()
        if (resources == null) {
            resources?.put(RESOURCE_ATTACHMENTS, false)
            resources?.put(RESOURCE_EXERCISES, false)
            resources?.put(RESOURCE_LESSON_NOTES, false)
            resources?.put(RESOURCE_SCRIPT_CONVERSIONS, false)
            resources?.put(RESOURCE_TRANSLATIONS, false)
            resources?.put(RESOURCE_VIDEOS, false)
        }
        if (resources?.get(RESOURCE_ATTACHMENTS) == true) resourcesArray.add(RESOURCE_ATTACHMENTS)
        if (resources?.get(RESOURCE_EXERCISES) == true) resourcesArray.add(RESOURCE_EXERCISES)
        if (resources?.get(RESOURCE_LESSON_NOTES) == true) resourcesArray.add(RESOURCE_LESSON_NOTES)
        if (resources?.get(RESOURCE_TRANSLATIONS) == true) resourcesArray.add(RESOURCE_TRANSLATIONS)
        if (resources?.get(RESOURCE_VIDEOS) == true) resourcesArray.add(RESOURCE_VIDEOS)
        if (resources?.get(RESOURCE_SCRIPT_CONVERSIONS) == true) resourcesArray.add(RESOURCE_SCRIPT_CONVERSIONS)

        return resourcesArray
    }
}
