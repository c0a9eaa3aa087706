package app

import co.lynde.ukfcw.R

/** Ids of views that code finds by id, under the names it uses. */
object ViewIds {
    val tvOptionTitle = R.id.tvOptionTitle
    val ivOptionIcon = R.id.ivOptionIcon
}
