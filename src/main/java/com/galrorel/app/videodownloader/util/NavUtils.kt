package com.galrorel.app.videodownloader.util

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController

import com.umix.app.musicplayer.R

/**
 * Navigates the host this fragment sits in.
 */
fun Fragment.go(directions: NavDirections) = findNavController().navigate(directions)

/**
 * Navigates the activity's main host, whatever host this fragment sits in.
 */
fun Fragment.goByActivity(actionId: Int, args: Bundle? = null) =
    requireActivity().findNavController(R.id.nav_host_main).navigate(actionId, args)
