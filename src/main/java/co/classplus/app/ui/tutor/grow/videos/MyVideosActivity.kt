package co.classplus.app.ui.tutor.grow.videos

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.lynde.ukfcw.R

/** The user's own videos screen, in its plainest form: its title. */
class MyVideosActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in code, with no layout: the screen shows only this string.
        setContentView(TextView(this).apply { setText(R.string.my_videos) })
    }
}
