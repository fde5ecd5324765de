/*
 * Shows a star-rating dialog whose bar starts from the view model's rate value and whose two
 * buttons decide what happens next. A rating above 4 closes the dialog, sets the
 * "isShowRateToUser" flag in the disk cache and opens the store page for this app's package. A
 * lower rating, or Cancel, raises the stored "minTotalSuccess" step. The low-rating path then
 * offers a prefilled feedback email.
 */
package com.galrorel.app.videodownloader.ui.rate

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import by.kirich1409.viewbindingdelegate.viewBinding
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.databinding.FragmentRateBinding
import com.galrorel.app.videodownloader.ext.runWithTryCatch
import com.galrorel.app.videodownloader.util.StoreUtils
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class RateFragment : Hilt_RateFragment() {

    val binding by viewBinding(FragmentRateBinding::bind)
    private val viewModel by viewModels<RateViewModel>()

    /**
     * Strips the title bar from the dialog window created by the superclass before it is returned.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each rate the view model posts is copied onto the bar, and tying it to
        // viewLifecycleOwner stops updates once the view is destroyed.
        viewModel.rate.observe(viewLifecycleOwner) {
            binding.ratingBar.rating = it
        }
        viewModel.guideRate()
        binding.btnOk.setOnClickListener {
            // The check is strictly greater than 4, so a rating of 4.0 takes the feedback branch
            // and 5.0 goes to the store.
            if (binding.ratingBar.rating > 4) {
                dismiss()
                CacheDiskStaticUtils.put("isShowRateToUser", "1")
                StoreUtils.openStoreWithPackage(requireContext(), requireContext().packageName)
            } else {
                // A missing or non-numeric value counts as 1. A stored 1 becomes "5" and any other
                // value becomes "10", so repeated low ratings move it 1 → 5 → 10 and it stays
                // there.
                val minTotalSuccess =
                    CacheDiskStaticUtils.getString("minTotalSuccess", "1").toIntOrNull() ?: 1
                CacheDiskStaticUtils.put("minTotalSuccess", if (minTotalSuccess == 1) "5" else "10")
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.feedback)
                    .setMessage(R.string.msg_feedback)
                    .setNegativeButton(android.R.string.cancel) { _, _ ->
                        dismiss()
                    }
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        dismiss()
                        val appInfo = "App: 3.2 / 32"
                        val model = "Device: " + Build.MODEL
                        val subject =
                            "[" + getString(R.string.feedback) + "] " + getString(R.string.app_name)
                        val text =
                            appInfo + "\n" + model + "\n---\n\n" + ("[" + getString(R.string.feedback) + "]") + "\n"
                        val intent = Intent(Intent.ACTION_SENDTO).apply {
                            data = Uri.parse("mailto:")
                            putExtra(
                                Intent.EXTRA_EMAIL,
                                arrayOf("feedback@mail.example")
                            )
                            putExtra(Intent.EXTRA_SUBJECT, subject)//主题
                            putExtra(Intent.EXTRA_TEXT, text)//默认内容
                        }
                        // With no app that handles mailto, resolveActivity returns null and the OK
                        // button only closes the dialog.
                        if (intent.resolveActivity(requireContext().packageManager) != null) {
                            runWithTryCatch {
                                startActivity(intent)
                            }
                        }
                    }
                    .show()
            }
        }
        // Cancel applies the same 1 → 5 → 10 step as a low rating but skips the feedback prompt.
        binding.btnCancel.setOnClickListener {
            val minTotalSuccess =
                CacheDiskStaticUtils.getString("minTotalSuccess", "1").toIntOrNull() ?: 1
            CacheDiskStaticUtils.put("minTotalSuccess", if (minTotalSuccess == 1) "5" else "10")
            dismiss()
        }
    }

}
