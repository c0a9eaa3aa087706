/*
 * Builds one checkbox per tag passed in PARAM_SELECTABLE_LIST, each starting from the tag's
 * isSelected, and writes every toggle straight back into that tag. Done returns the same list, now
 * carrying the ticks, under PARAM_ITEMS with RESULT_OK.
 */
package co.classplus.app.ui.common.freeresources.selecttags

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import co.classplus.app.data.model.base.NameId
import co.classplus.app.ui.base.BaseActivity
import co.lynde.ukfcw.R

/** Lets the user tick tags of the list it is given; answers the list with the ticks in PARAM_ITEMS. */
class SelectTagsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_tags)
        // Without the extra the screen shows no boxes, and Done answers with an empty list.
        val tags = intent.getParcelableArrayListExtra<NameId>(PARAM_SELECTABLE_LIST) ?: ArrayList()
        val container = findViewById<LinearLayout>(R.id.llTags)
        tags.forEach { tag ->
            container.addView(CheckBox(this).apply {
                text = tag.name
                isChecked = tag.isSelected
                // The tag objects themselves hold the state, so no separate selection list is
                // kept.
                setOnCheckedChangeListener { _, checked -> tag.isSelected = checked }
            })
        }
        findViewById<Button>(R.id.btnDone).setOnClickListener {
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra(PARAM_ITEMS, tags))
            finish()
        }
    }

    companion object {
        const val PARAM_SELECTABLE_LIST = "param_selectable_list"
        const val PARAM_SHOW_ADD_OPTION = "PARAM_SHOW_ADD_OPTION"
        const val PARAM_ITEMS = "PARAM_ITEMS"
    }
}
