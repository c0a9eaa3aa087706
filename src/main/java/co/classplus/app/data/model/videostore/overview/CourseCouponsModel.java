package co.classplus.app.data.model.videostore.overview;

import java.util.ArrayList;

/** The coupons query's answer: the errors, when it failed. */
public class CourseCouponsModel {
    private ArrayList<CouponError> errors;

    public ArrayList<CouponError> getErrors() {
        return errors;
    }

    /** One error the query reported. */
    public static class CouponError {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
