/*
 * Gives the tags field a drop-down of suggestions from the tag_suggestions array as soon as the
 * loader is built, leaving out any suggestion equal to the project's name. dispose removes the
 * adapter, and isDisposed then reports true.
 */
package com.talrerel.osmose.android.util

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import com.talrerel.osmose.android.activities.MainActivity
import com.talrerel.osmose.android.maisonsdumonde.R
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.disposables.Disposable

/** Offers the shipped tag suggestions, less the project's name, in the tags field until disposed. */
class TagsSuggestionsLoader(
    context: Context?,
    project: Project,
    private val editTexts: Map<ProjectInputs.Input, EditText>,
    controller: MainActivity
) : Disposable {
    private var disposed = false

    /**
     * Does nothing if the tags field is missing or is not an AutoCompleteTextView. Resources come
     * from the given context, or from the controller when that context is null.
     */
    init {
        (editTexts[ProjectInputs.Input.TAGS] as? AutoCompleteTextView)?.let { field ->
            val tags = (context ?: controller).resources.getStringArray(R.array.tag_suggestions).filter { it != project.name() }
            // Example: with suggestions [a, b] and a project named a, the drop-down shows only b.
            field.setAdapter(ArrayAdapter(field.context, android.R.layout.simple_dropdown_item_1line, tags))
        }
    }

    /**
     * A typed null is passed so the generic setAdapter call compiles; disposing twice just repeats
     * the same assignments.
     */
    override fun dispose() {
        (editTexts[ProjectInputs.Input.TAGS] as? AutoCompleteTextView)?.setAdapter(null as ArrayAdapter<String>?)
        disposed = true
    }

    override fun isDisposed() = disposed
}
