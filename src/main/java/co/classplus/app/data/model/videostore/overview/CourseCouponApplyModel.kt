package co.classplus.app.data.model.videostore.overview

/** The answer to redeeming or reversing a coupon: the redemption, or the errors when it failed. */
class CourseCouponApplyModel(
    val errors: List<CourseCouponsModel.CouponError>? = null,
    val data: Redemption? = null
) {
    /** A redemption by its id. */
    class Redemption(val id: String? = null)
}
