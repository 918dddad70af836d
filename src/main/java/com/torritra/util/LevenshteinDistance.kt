/*
 * Computes the edit distance between two strings: the fewest single-character insertions,
 * deletions or substitutions that turn one into the other, returned as a Double.
 */
package com.torritra.util

import kotlin.math.min

object LevenshteinDistance {
    fun distance(str1: String?, str2: String?): Double {
        if (str1 == null) {
            throw NullPointerException("s1 must not be null")
        }
        if (str2 == null) {
            throw NullPointerException("s2 must not be null")
        }
        if (str1 == str2) {
            return 0.0
        }
        if (str1.isEmpty()) {
            return str2.length.toDouble()
        }
        if (str2.isEmpty()) {
            return str1.length.toDouble()
        }
        // Only two table rows are kept, v0 for the previous row and v1 for the current; the swap
        // at each row's end leaves the answer in v0.
        var v0 = IntArray(str2.length + 1)
        var v1 = IntArray(str2.length + 1)

        for (i in v0.indices) {
            v0[i] = i
        }

        for (i in str1.indices) {
            v1[0] = i + 1

            for (j in str2.indices) {
                val cost = if ((str1[i] == str2[j])) 0 else 1
                // Takes the cheapest of insert, delete or substitute, so "cat" to "cut" gives 1.
                v1[j + 1] = min(
                    min(
                        v1[j] + 1,
                        v0[j + 1] + 1
                    ), v0[j] + cost
                )
            }

            val vTemp = v0
            v0 = v1
            v1 = vTemp
        }

        return v0[str2.length].toDouble()
    }
}
