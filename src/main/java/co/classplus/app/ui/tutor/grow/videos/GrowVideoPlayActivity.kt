/*
 * Shows, as plain text, the title of the template it was opened with and, on the next line, the
 * category. createIntent builds the matching intent with the template, the source and the
 * category.
 */
package co.classplus.app.ui.tutor.grow.videos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.data.model.grow.videos.VideoTemplate

/** A video template's play screen: it shows the template it was opened with and its category. */
class GrowVideoPlayActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val template = intent.getParcelableExtra<VideoTemplate>(PARAM_TEMPLATE)
        setContentView(TextView(this).apply {
            // listOfNotNull drops a missing title or category, so with only a category the text is
            // that category alone, with no blank first line.
            text = listOfNotNull(template?.title, intent.getStringExtra(PARAM_CATEGORY)).joinToString("\n")
        })
    }

    companion object {
        const val PARAM_TEMPLATE = "PARAM_TEMPLATE"
        const val PARAM_SOURCE = "PARAM_SOURCE"
        const val PARAM_CATEGORY = "PARAM_CATEGORY"

        /**
         * category may be null, and the screen then shows the title alone.
         */
        fun createIntent(context: Context, template: VideoTemplate, source: String, category: String?): Intent =
            Intent(context, GrowVideoPlayActivity::class.java)
                .putExtra(PARAM_TEMPLATE, template)
                .putExtra(PARAM_SOURCE, source)
                .putExtra(PARAM_CATEGORY, category)
    }
}
