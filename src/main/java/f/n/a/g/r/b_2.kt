package f.n.a.g.r

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** material's BottomSheetDialogFragment, under the name the code imports it by. */
open class b_2 : BottomSheetDialogFragment()
