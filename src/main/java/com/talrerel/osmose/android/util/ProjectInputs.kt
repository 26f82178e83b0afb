/*
 * Creates the project's input fields, one AutoCompleteTextView per Input in enum order, adds each
 * to the container and records it in the caller's map. Edits flow back through a TextWatcher: only
 * the name field writes into the project, and every field calls onChange after each edit.
 */
package com.talrerel.osmose.android.util

import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import com.talrerel.osmose.android.maisonsdumonde.R
import com.talrerel.osmose.core.model.objects.runtime.Project

/** The project's text inputs: one field each, put into a container. */
object ProjectInputs {
    enum class Input(val hint: Int) { NAME(R.string.project_name), TAGS(R.string.project_tags) }

    enum class Subscription { TAGS_SUGGESTIONS }

    /** Fills editTexts with a new field per input in the container, and calls onChange on each edit. */
    fun setup(project: Project, editTexts: MutableMap<Input, EditText>, container: ViewGroup, isCreation: Boolean, onChange: () -> Unit) {
        // The enum order is the order on screen: name first, then tags.
        Input.values().forEach { input ->
            val field = AutoCompleteTextView(container.context).apply {
                setHint(input.hint)
                isSingleLine = true
                // On creation, only the name field asks for focus.
                if (isCreation && input == Input.NAME) requestFocus()
            }
            field.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    // Tags are not written to the project here.
                    if (input == Input.NAME) project.name = s.toString()
                    onChange()
                }
            })
            container.addView(field)
            // An existing entry for the input is replaced, so calling setup twice leaves the map
            // pointing at the newer fields while both sets stay in the container.
            editTexts[input] = field
        }
    }
}
