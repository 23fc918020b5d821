/*
 * Fills a report dialog's list with a prompt row followed by one checkbox row per reason string,
 * and keeps at most one reason selected. Checking a box calls selectReason, which resets
 * selections, marks the chosen reason, enables the dialog's positive button and redraws the list.
 * Every dialog call is null-safe, so the button and keyboard changes happen only after the caller
 * assigns dialog. getSelectedReason later turns the selection into a numbered string.
 */
package app.report.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.CompoundButton
import app.report.databinding.ReportItemBinding
import ui.resources.R

class ReportReasonAdapter(private val context: Context): BaseAdapter() {
    var dialog: AlertDialog? = null
    /**
     * This order sets both the row order (row i shows reasons[i - 1]) and the number that
     * getSelectedReason puts in front of each reason.
     */
    private val reasons = context.let {
        arrayListOf(
            it.getString(R.string.rtbsdk_report_reason_layout_issue),
            it.getString(R.string.rtbsdk_report_reason_missing_ad),
            it.getString(R.string.rtbsdk_report_reason_undesirable_ad),
            it.getString(R.string.rtbsdk_report_reason_malicious_ad),
            it.getString(R.string.rtbsdk_report_reason_other)
        )
    }

    /**
     * Keyed by reason text, and every key starts false so the !! lookups elsewhere always find a
     * value.
     */
    private val selections by lazy {
        HashMap<String, Boolean>().apply {
            reasons.forEach {
                this[it] = false
            }
        }
    }
    private val checkBoxes = ArrayList<CompoundButton>()
    /**
     * Holds the last text typed in the other-reason input, and keeps it while the input is hidden.
     */
    private var otherText = ""

    private fun onReasonChecked(item: String, button: CompoundButton, checked: Boolean) {
        // Unchecking a box leaves selections unchanged, so a choice is only replaced by checking
        // another box.
        if (checked) { selectReason(item) }
   }

    private fun onOtherFocusChanged(view: View, hasFocus: Boolean) {
        // Let the soft keyboard show for the text input inside the dialog
        if (hasFocus) {
            dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    private fun selectReason(reason: String) {
        // Resetting every entry first leaves at most one true value, which getSelectedReason
        // relies on when it returns the first match.
        reasons.forEach { selections[it] = false }
        selections[reason] = true
        dialog?.getButton(Dialog.BUTTON_POSITIVE)?.isEnabled = true
        // Redraws the rows so the other boxes show unchecked and the other-reason input shows or
        // hides.
        this.notifyDataSetChanged()
    }

    fun getSelectedReason(): String {
        reasons.forEach {
            // Example: with the third reason selected, index is 3 and the result is "3 - "
            // followed by that reason's text.
            if (selections[it]!!) {
                val index = reasons.indexOf(it) + 1
                val name = "$index - $it"
                return when (it) {
                    // Example: the other reason is fifth, so typed text abc gives "5 - <reason> -
                    // "abc"".
                    context.getString(R.string.rtbsdk_report_reason_other) -> "$name - \"$otherText\""
                    else -> name
                }
            }
        }

        return ""
    }

    /**
     * One extra row for the prompt at position 0.
     */
    override fun getCount(): Int = reasons.size + 1
    override fun getItem(i: Int) = ""
    override fun getItemId(p0: Int) = 0L
    override fun getView(i: Int, convertView: View?, parent: ViewGroup?): View {
        val binding = when (convertView) {
            null -> ReportItemBinding.inflate(LayoutInflater.from(context), parent, false)
            else -> ReportItemBinding.bind(convertView)
        }

        when (convertView) {
            null -> LayoutInflater.from(context).inflate(R.layout.rtbsdk_report_alert_layout, parent, false)
        }

        when (i) {
            0 -> {
                binding.checkBox.visibility = View.GONE
                binding.otherReasonInput.visibility = View.GONE
                binding.reasonLabel.setText(R.string.rtbsdk_report_reason_prompt)
            }
            else -> {
                val reason = reasons[i - 1]
                // The old listener is detached before isChecked is set, so a reused view does not
                // fire the previous row's listener and select the wrong reason.
                binding.checkBox.setOnCheckedChangeListener(null)
                binding.checkBox.visibility = View.VISIBLE
                binding.checkBox.isChecked = selections[reason]!!
                binding.checkBox.setOnCheckedChangeListener { button, checked -> onReasonChecked(reason, button, checked) }
                checkBoxes.add(binding.checkBox)

                if (reason == context.getString(R.string.rtbsdk_report_reason_other)) {
                    if (selections[reason]!!) {
                        // With the other reason selected, the button stays disabled until some
                        // text is typed, which overrides the enabling done in selectReason.
                        dialog?.getButton(Dialog.BUTTON_POSITIVE)?.isEnabled = otherText.count() > 0
                        binding.otherReasonInput.visibility = View.VISIBLE
                        binding.otherReasonInput.addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(char: CharSequence?, start: Int, before: Int, count: Int) {}
                            override fun onTextChanged(char: CharSequence?, start: Int, before: Int, count: Int) {
                                // Follows the live text, so emptying the input disables the button
                                // again.
                                dialog?.getButton(Dialog.BUTTON_POSITIVE)?.isEnabled = char != null && char.count() > 0
                            }
                            override fun afterTextChanged(editable: Editable?) {
                                otherText = editable?.toString() ?: ""
                            }
                        })

                        binding.otherReasonInput.setOnFocusChangeListener { view, hasFocus ->
                            onOtherFocusChanged(view, hasFocus)
                        }
                    } else {
                        binding.otherReasonInput.visibility = View.GONE
                    }
                } else {
                    binding.otherReasonInput.visibility = View.GONE
                }
                binding.reasonLabel.text = reason
            }
        }

        return binding.root
    }
}
