/*
 * Gives PromotePackageDialog its Hilt entry point so injection works when it is shown.
 */
package com.galrorel.app.videodownloader.util

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class PromotePackageDialog : Hilt_PromotePackageDialog()
