/*
 * Shows a credits-exhausted message in a TextView, optionally followed by a tappable recharge
 * call-to-action that opens a deeplink. If a call-to-action object is present, its text is
 * appended after a space and styled as an accent-coloured, underlined link. If no call-to-action
 * object is present, the view shows the message alone or hides itself when the message fails
 * isValid.
 */
package app.ui.credits

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import co.classplus.app.data.model.liveClasses.CreditsExhaustedMessage
import co.lynde.ukfcw.R
import app.ui.common.ext.isValid
import app.util.AppNavigator

fun TextView.bindCreditsExhaustedMessage(creditsExhaustedMessage: CreditsExhaustedMessage, context: Context) {
    creditsExhaustedMessage.let {
        visibility = View.VISIBLE

        // A null message becomes an empty string, so the span offsets below can still use its
        // length.
        val messageText = it.text ?: ""

        if(it.rechargeCta != null){
            val ctaText = it.rechargeCta.text
            var spannableString : SpannableString? = null

            // The spannable is built only when the call-to-action text passes isValid; otherwise
            // it stays null and the run branch shows the plain message, even an empty one, with
            // the view left visible.
            if (ctaText != null && ctaText.isValid())
                spannableString = SpannableString("$messageText $ctaText")

            val clickableSpan = object: ClickableSpan(){
                override fun onClick(textView: View) {
                    it.rechargeCta.deeplink?.let{deeplink->
                        AppNavigator.instance.openDeeplink(context, deeplink, null)
                    }
                }

                override fun updateDrawState(textPaint: TextPaint) {
                    super.updateDrawState(textPaint)

                    textPaint.isUnderlineText = true

                    textPaint.color = context.resources.getColor(R.color.colorAccent)
                }
            }

            spannableString?.apply{
                // The span skips the joining space: for message "No credits" (10 chars) and
                // call-to-action "Recharge" (8 chars), it covers indices 11 to 19, exactly the
                // second word.
                setSpan (
                    clickableSpan,
                    messageText.length + 1,
                    messageText.length + 1 + (ctaText?.length ?: 0),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                text = this
                // Without LinkMovementMethod, the TextView does not pass taps to the
                // ClickableSpan.
                movementMethod = LinkMovementMethod.getInstance()
                // A highlight colour of 0 is fully transparent, so no coloured box flashes behind
                // the link when it is tapped.
                highlightColor = 0
            } ?: run { text = messageText }
        }else{
            if (messageText.isValid()){
                text = messageText
            }else{
                // Only the branch without a call-to-action hides the view.
                visibility = View.GONE
            }
        }
    }
}
