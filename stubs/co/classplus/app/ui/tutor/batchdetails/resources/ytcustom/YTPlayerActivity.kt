// Stand-in for the video-site player screen, whose player library no registry here serves: it shows
// the video's title and key instead of playing it.
package co.classplus.app.ui.tutor.batchdetails.resources.ytcustom

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.ui.common.appSharability.data.AppSharingData

/** The video-site player stand-in: the video's title and key. */
class YTPlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val share = intent.getParcelableExtra<AppSharingData>(PARAM_SHAREABILITY_DATA)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = share?.templateData?.title })
            addView(TextView(context).apply { text = intent.getStringExtra(PARAM_VIDEO_KEY) })
        })
    }

    companion object {
        const val PARAM_VIDEO_KEY = "PARAM_VIDEO_KEY"
        const val PARAM_SHAREABILITY_DATA = "PARAM_SHAREABILITY_DATA"

        fun launch(context: Context, isYoutubeHtml: Boolean, speedControl: Boolean, key: String?, sourceId: String?, source: String?, id: Int, shareData: AppSharingData?): Intent =
            Intent(context, YTPlayerActivity::class.java).putExtra(PARAM_VIDEO_KEY, key).putExtra("PARAM_IS_YOUTUBE_HTML", isYoutubeHtml)
                .putExtra("PARAM_SPEED_CONTROL", speedControl).putExtra("PARAM_SOURCE_ID", sourceId).putExtra("PARAM_SOURCE", source)
                .putExtra("PARAM_VIDEO_RESOURCE_ID", id).putExtra(PARAM_SHAREABILITY_DATA, shareData)
    }
}
