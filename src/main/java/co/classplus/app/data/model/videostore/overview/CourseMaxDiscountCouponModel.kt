package co.classplus.app.data.model.videostore.overview

/** The best coupon a student can use on a course, with the discount it gives. */
class CourseMaxDiscountCouponModel(val data: Data? = null) {
    /** The query's data. */
    class Data(val optimumCoupon: OptimumCoupon? = null)

    /** The coupon's code and its discount. */
    class OptimumCoupon(val coupon: CourseCouponsModel.Coupon? = null, val maxDiscount: Double? = null)
}
