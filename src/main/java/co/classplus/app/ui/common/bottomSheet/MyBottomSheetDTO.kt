package co.classplus.app.ui.common.bottomSheet

/** A row of a bottom sheet's pick list: its name, an optional image and the id it stands for. */
class MyBottomSheetDTO(val name: String, val imageUrl: String?, val id: Int)
