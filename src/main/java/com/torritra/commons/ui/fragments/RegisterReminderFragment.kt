/*
 * Shows a reminder to register, with a close button, a later button and a create-profile button.
 * The inflated view is kept in a field so that onActivityCreated can wire the buttons after
 * onCreateView has run. Close and later both remove the reminder from the host's back stack, and
 * create profile removes it and then opens RegisterActivity.
 */
package com.torritra.commons.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.torritra.R
import com.torritra.intro.ui.RegisterActivity

class RegisterReminderFragment: Fragment() {

    /**
     * Set in onCreateView. The !! reads in onActivityCreated depend on that call having come
     * first.
     */
    private var fragmentView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_register_reminder, container, false)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        fragmentView!!.findViewById<View>(R.id.iv_close).setOnClickListener {
            // popBackStack is asynchronous, so the reminder is removed on the fragment manager's
            // next pass, not at once.
            requireActivity().supportFragmentManager.popBackStack()
        }
        fragmentView!!.findViewById<View>(R.id.tv_later).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }
        fragmentView!!.findViewById<View>(R.id.tv_create_profile).setOnClickListener {
            // Pops this reminder synchronously before launching registration, so it is already
            // gone from the back stack when the user returns; the host, read first, starts it.
            val host = requireActivity()
            host.supportFragmentManager.popBackStackImmediate()
            host.startActivity(Intent(host, RegisterActivity::class.java))
        }
    }
}
