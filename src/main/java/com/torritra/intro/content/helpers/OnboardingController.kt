/*
 * Keeps one shared set of onboarding answers, written screen by screen and read when registering.
 */
package com.torritra.intro.content.helpers

class OnboardingController {
    companion object {
        val instance: OnboardingController = OnboardingController()
    }

    var isRegister: Boolean = true
    var language: String? = null
    var topics: MutableSet<String> = mutableSetOf()
    var level: Int = 1
    var dailyGoal: Int = 0
}
