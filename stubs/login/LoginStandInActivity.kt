// Stand-in for the sign-in service's login and registration screen, which is not rebuilt here: it
// only says that sign-in is not available and names the step it was opened at.
package login

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class LoginStandInActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Sign-in is not available here (${intent.getStringExtra(PARAM_LEVEL)})" })
    }

    companion object {
        const val PARAM_LEVEL = "PARAM_LEVEL"
    }
}
