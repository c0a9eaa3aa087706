package co.classplus.app.data.model.videostore.overview;

import java.util.ArrayList;

/** The coupons query's answer: a page of coupons, or the errors when it failed. */
public class CourseCouponsModel {
    /**
     * A failed query can leave data null, so check errors before reading data.
     */
    private ArrayList<CouponError> errors;
    private CouponsData data;

    public ArrayList<CouponError> getErrors() {
        return errors;
    }

    public CouponsData getData() {
        return data;
    }

    /** One error the query reported. */
    public static class CouponError {
        private String message;

        public String getMessage() {
            return message;
        }
    }

    /** One page of coupons. */
    public static class CouponsData {
        private ArrayList<Coupon> coupons;

        public ArrayList<Coupon> getCouponsList() {
            return coupons;
        }
    }

    /** A coupon by its id and code. */
    public static class Coupon {
        /**
         * The id is a string here, as it is in a coupon's Redemption, not an int as elsewhere.
         */
        private String id;
        private String code;

        public String getId() {
            return id;
        }

        public String getCode() {
            return code;
        }
    }
}
